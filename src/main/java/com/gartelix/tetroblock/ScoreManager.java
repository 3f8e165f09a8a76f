/*
 * Keeps a ten-entry high-score table in memory, sorted highest first, and saves it as a UTF-8 text
 * file with one "name score" line per entry. The constructor creates the directory and loads the
 * file. On any failure it falls back to ten placeholder entries. insertScore ranks new results
 * against the list, and writeToFile must be called to keep them. isInTop10 reads the last entry
 * and getBestScore the first, so both depend on the descending order.
 */
package com.gartelix.tetroblock;

import android.text.TextUtils;

import com.gartelix.api.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class ScoreManager {
	private static final String TAG = "ScoreLog";

	private final String SCORE_PATH;
	private static final String SCORE_FILE = "score_file";
	private static final String NO_NAME = "yourname";
	private static final int SCORE_CNT = 10;
	
	/**
	 * pkgFilePath is joined to the file name with no separator, so it must end with one for the
	 * file to sit inside the directory created here.
	 */
	public ScoreManager(final String pkgFilePath) {
		SCORE_PATH = pkgFilePath;
		Debug.i(TAG, "score path: " + SCORE_PATH);
		final File scorePath = new File(SCORE_PATH);
		if (!scorePath.exists()) {
			if (!scorePath.mkdirs()) {
				mScores.clear();
				fillEmptyScores(0);
				return;
			}
		}
		
		// mScores is usable here although it is declared below, because field initializers run
		// before the constructor body.
		try {
			this.loadScores(SCORE_PATH + SCORE_FILE);
		} catch (IOException e) {
			e.printStackTrace();
			mScores.clear();
			fillEmptyScores(0);
		}
	}
	
	/**
	 * Appends placeholders from pos up to ten, so passing the current size pads the list to
	 * exactly ten entries, and a size of ten or more adds nothing.
	 */
	private void fillEmptyScores(int pos) {
		for (int i = pos; i < SCORE_CNT; i++) {
			mScores.addLast(new Score(NO_NAME, 0));
		}
	}
	
	private final LinkedList<Score> mScores = new LinkedList<Score>(); 
	
	public static class Score {
		String _name = NO_NAME;
		int _score = 0;
		
		public Score() {
			
		}
		
		public Score(String name, int score) {
			_name = name;
			_score = score;
		}
		
		public String getName() {
			return _name;
		}
		
		public int getValue() {
			return _score;
		}
		
		@Override
		public String toString() {
			return _name + " " + _score;
		}
	}
	
	/**
	 * Returns the live list, so changes made by a caller alter the ranking and what writeToFile
	 * saves.
	 */
	public LinkedList<Score> getScores() {
		return mScores;
	}
	
	public void clear() {
		mScores.clear();
	}
	
	/**
	 * A score must strictly beat the lowest entry: with 500 last, 500 is rejected and 501
	 * accepted. An empty list accepts any score.
	 */
	public boolean isInTop10(final int score) {
		if (!mScores.isEmpty()) {
			Score tScore = mScores.getLast();
			if (tScore != null) {
				if (score <= tScore._score) {
					return false;
				} else {
					return true;
				}
			} else {
				mScores.clear();
			}
		}
		return true;
	}
	
	public int getBestScore() {
		if (!mScores.isEmpty()) {
			Score tScore = mScores.getFirst();
			if (tScore != null) {
				return tScore._score;
			} else {
				mScores.clear();
			}
		}
		return 0;
	}
	
	public void insertScore(String name, int score) {
		Debug.i(TAG, "insertScore called with score: " + score);
		if (!this.isInTop10(score)) {
			return;
		}
		
		fillEmptyScores(mScores.size());
		
		int i = 0;
		// Stops at the first entry lower than score, so a new score lands after equal ones. With
		// 900, 700, 500 at the top, 600 gives i = 2.
		for (i = 0; i < SCORE_CNT; i++) {
			if (mScores.get(i)._score >= score) {
				continue;
			} else {
				break;
			}
		}
		
		// i reaches ten only when no entry is lower, for example a score of 0 after clear() on a
		// list padded with zeros. Removing the last entry keeps the list at ten.
		if (i <= SCORE_CNT - 1) {
			// reuse the lowest entry for the new score
			Score tScore = mScores.removeLast();
			tScore._name = name;
			tScore._score = score;
			Debug.i(TAG, "insertScore(" + name + ", " + score + ", at: " + i);
			mScores.add(i, tScore);
		}
	}
	
	public void writeToFile() {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(SCORE_PATH + SCORE_FILE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Each line is written as "name score", which loadScores splits at the last space, so
			// names with inner spaces read back intact.
			for (Score item : mScores) {
				byte[] itemBytes = item.toString().getBytes("utf-8");
				fos.write(itemBytes);
				fos.write("\r\n".getBytes());
			}
			fos.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadScores(String scorePath) throws FileNotFoundException, IOException {
		if (TextUtils.isEmpty(scorePath)) {
			mScores.clear();
			fillEmptyScores(0);
			return;
		}
		File scoreFile = new File(scorePath);
		
		if (!scoreFile.exists()) {
			mScores.clear();
			fillEmptyScores(0);
			return;
		}
		
		mScores.clear();
		FileReader fr = new FileReader(scorePath);
		BufferedReader br = new BufferedReader(fr);
		// i stays one above the number of accepted lines. Blank lines, lines without a space and
		// non-numeric scores are skipped without counting, and reading stops after ten accepted
		// lines.
		int i;
		String line;
		// each line is "<name> <score>"; the name may contain spaces
		for (i = 1; (line = br.readLine()) != null; ) {
			if (i > SCORE_CNT) {
				break;
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			int ix = line.lastIndexOf(" ");
			if (ix < 0) {
				continue;
			}
			String name = line.substring(0, ix);
			String nscore = line.substring(ix + 1);
			int score;
			try {
				score = Integer.parseInt(nscore);
			} catch (NumberFormatException e) {
				continue;
			}
			mScores.addLast(new Score(name, score));
			i++;
		}
		// Pads the list to ten entries; for example, three good lines leave i at 4 and add seven
		// placeholders.
		for (; i <= SCORE_CNT; i++) {
			mScores.addLast(new Score(NO_NAME, 0));
		}
		fr.close();
		br.close();
		// Sorts highest first whatever order the file held, since insertScore, isInTop10 and
		// getBestScore rely on that order.
		Collections.sort(mScores, new Comparator<Score>() {
			@Override
			public int compare(Score lhs, Score rhs) {
				return rhs._score - lhs._score;
			}
		});
	}
	
}
