/*
 * Tests ScoreManager against a per-test temporary folder: loading a missing or broken score_file,
 * inserting into the ten-entry table, and writing the table back and reloading it.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir() {
		// ScoreManager is given the folder as a path ending in a slash; writeFile puts score_file
		// in that same folder.
		return tmp.getRoot().getAbsolutePath() + "/";
	}

	private void writeFile(String text) throws IOException {
		try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "score_file"))) {
			w.write(text);
		}
	}

	private static String table(ScoreManager m) {
		StringBuilder sb = new StringBuilder();
		for (ScoreManager.Score s : m.getScores()) {
			sb.append(s.getName()).append('=').append(s.getValue()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void missingMalformedOrShortFileGivesTenSortedEntries() throws IOException {
		ScoreManager empty = new ScoreManager(dir());
		assertEquals(10, empty.getScores().size());
		assertEquals("yourname", empty.getScores().getFirst().getName());
		assertEquals(0, empty.getBestScore());

		// Lines without a space, with a non-number score, or empty are dropped, and "al b 50"
		// keeps "al b" as the name. The two good lines sort first, then yourname 0 fills up to
		// ten.
		writeFile("ann 30\r\nnospace\r\nbob x\r\n\r\nal b 50\r\n");
		ScoreManager shortFile = new ScoreManager(dir());
		assertEquals(10, shortFile.getScores().size());
		assertTrue(table(shortFile).startsWith("al b=50;ann=30;yourname=0;"));
		assertEquals(50, shortFile.getBestScore());
	}

	@Test
	public void insertKeepsOrderGoesAfterEqualsAndDropsLowest() {
		ScoreManager m = new ScoreManager(dir());
		for (int i = 1; i <= 10; i++) {
			m.insertScore("p" + i, i * 10);
		}
		assertFalse(m.isInTop10(10));
		assertTrue(m.isInTop10(11));
		// p1 to p10 hold 10 to 100. low ties the last entry and lands after it, so it drops out;
		// tie lands after p5 at index 6, pushing p1 out, so p2 ends at index 9.
		m.insertScore("low", 10);
		m.insertScore("tie", 50);
		List<ScoreManager.Score> s = m.getScores();
		assertEquals(10, s.size());
		assertEquals("p5", s.get(5).getName());
		assertEquals("tie", s.get(6).getName());
		assertEquals("p2", s.get(9).getName());
		assertEquals(100, m.getBestScore());
	}

	@Test
	public void writeThenReloadGivesTheSameTable() {
		ScoreManager m = new ScoreManager(dir());
		m.insertScore("Jo Ann", 120);
		m.insertScore("max", 70);
		m.writeToFile();
		assertEquals(table(m), table(new ScoreManager(dir())));
	}
}
