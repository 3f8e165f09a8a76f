/*
 * Android helpers for four jobs: resolving and creating the app's folders on external storage,
 * sizing a surface view to a fixed aspect ratio, capturing and saving a screenshot, and swapping a
 * view background without losing its padding. The directory getters all go through
 * getGamempireDir, which returns either a path ending in a slash or null. Callers therefore append
 * file names directly and must handle null. takeScreenShot yields a bitmap that savePic can write
 * as a JPEG, for example to getGamempireScreenShotFilePath.
 */
package com.gartelix.api.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApiHelpers {
	
	private static final String SAMSUNG_SDCARD = "/storage/sdcard0/";
	private static final String COOLPAD_SDCARD = "/udisk/";	
	private static final String GAMEMPIRE_IMAGE_DIR = "gamempire/imgs/";
	private static final String GAMEMPIRE_FILE_DIR = "gamempire/files/";

	/**
	 * Resolves dstPath under the external storage root and creates the folders as needed; an empty
	 * dstPath returns the root itself without creating anything.
	 */
	private static String getGamempireDir(String dstPath){
		String sdCardRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if ( TextUtils.isEmpty( dstPath ) )
			return sdCardRootDir;
		
		String tmpDir = dstPath.startsWith("/") ? dstPath.substring(1) : dstPath; //去掉起始的"/", 更加灵活, "/abc"和"abc"都可以

		// Avoids a doubled slash: root "/r" with "gamempire/imgs/" gives "/r/gamempire/imgs/"
		// either way.
		if (sdCardRootDir.endsWith("/")) 
		{
			dstPath = sdCardRootDir + tmpDir;
		}
		else {
			dstPath = sdCardRootDir + "/" + tmpDir;
		}
		File folder = new File(dstPath);
		
		
		// If the folder is missing and cannot be created, the same relative path is tried under
		// COOLPAD_SDCARD and then under SAMSUNG_SDCARD. A result of null means all three attempts
		// failed.
		if (!folder.exists() &&!folder.mkdirs()) {

			dstPath = COOLPAD_SDCARD + tmpDir;
			folder = new File(dstPath);

			if (!folder.exists() && !folder.mkdirs()) {

				dstPath = SAMSUNG_SDCARD + tmpDir;
				folder = new File(dstPath);

				if (!folder.exists() && !folder.mkdirs()) {
					dstPath = null;
				}
			}
		}

		return dstPath;
	}
	
	public static String getGamempireExternalImgDir(){
		return getGamempireDir(GAMEMPIRE_IMAGE_DIR);
	}
	
	public static String getGamempireExternalFileDir(){
		return getGamempireDir(GAMEMPIRE_FILE_DIR);
	}
	
	public static String getGamempireScreenShotFilePath(){
		String temp = getGamempireExternalImgDir();
		// A null or blank directory gives null rather than a bare file name.
		return (temp == null || temp.trim().length() == 0) ? null : (temp + "screen_shot.jpg");
	}
	
	/**
	 * The width always fills the screen; the height is the width times the mode's height/width
	 * ratio, capped at the screen height. For example, 480 px wide gives 720 for SCREEN_15 and 800
	 * for SCREEN_1667; on a 762 px tall screen the latter becomes 762. A null or unknown mode, or
	 * non-positive metrics, return null.
	 */
	public static ViewGroup.LayoutParams createSurfaceViewLayoutParams(ScreenUtil.SCREEN mode, DisplayMetrics dm){
		if (mode == null || dm == null || dm.widthPixels <= 0 || dm.heightPixels <= 0){
			return null;
		}
		float ratio = 0f;
		if (ScreenUtil.SCREEN.SCREEN_15 == mode){
			ratio = 1.5f;
		}else if (ScreenUtil.SCREEN.SCREEN_1667 == mode){
			ratio = 500F/300;
		}else{
			return null;
		}
		float tempHeight = dm.widthPixels * ratio;
		if (dm.heightPixels < tempHeight){
			tempHeight = dm.heightPixels;
		}
		return new ViewGroup.LayoutParams(dm.widthPixels, (int)tempHeight);
	}
	
	/**
	 * 截屏
	 * @param act
	 * @return Bitmap 
	 */
	public static Bitmap takeScreenShot(Activity act) {
		// Reads the decor view's drawing cache, then crops it using the visible frame's top as the
		// status bar height.
		View topDecorView = act.getWindow().getDecorView();
		topDecorView.setDrawingCacheEnabled(true);
		topDecorView.buildDrawingCache();
		Bitmap b1 = topDecorView.getDrawingCache();
		Rect frame = new Rect();
		act.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = act.getWindowManager().getDefaultDisplay()
				.getWidth();

		// The crop starts at row statusBarHeight and keeps the display height minus that, so it
		// spans from below the status bar to the bottom of the display, at full display width.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
				act.getWindowManager().getDefaultDisplay()
						.getHeight() - statusBarHeight);
		// The cache is released only after the cropped bitmap has been created from it.
		topDecorView.destroyDrawingCache();
		
		return b;
	}
	
	/**
	 * 截屏保存到本地
	 * @param b
	 * @param quality
	 * @param strFileName
	 * @return 是否保存成功
	 */
	public static boolean savePic(Bitmap b,int quality, String strFileName) {
		// Stays true unless opening, writing or closing the file throws.
		boolean ret = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// Closed here as well, so a failed flush or compress does not keep the file open.
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}	
	
	public static void setBackgroundDrawable(View view, Drawable d){
		if( view != null && d != null ){
			// Padding is read before the swap and restored after, because setting a background
			// drawable can replace the view's padding with the drawable's own; if either argument
			// is null, nothing changes.
			int pl = view.getPaddingLeft();
			int pt = view.getPaddingTop();
			int pr = view.getPaddingRight();
			int pb = view.getPaddingBottom();
			
			view.setBackgroundDrawable(d);
			view.setPadding(pl, pt, pr, pb);
		}		
	}
}
