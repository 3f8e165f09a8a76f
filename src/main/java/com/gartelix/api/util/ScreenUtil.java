/*
 * Reports display density and screen size details from the display metrics captured by a single
 * shared instance. It also sorts a portrait screen's height-to-width ratio into one of two SCREEN
 * modes. The string methods map numeric density and size-bucket constants to readable names.
 * getScreenResolution is static, works on any DisplayMetrics, and its result is the mode
 * ApiHelpers.createSurfaceViewLayoutParams expects.
 */
package com.gartelix.api.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtil {
	public static enum SCREEN{
		/**
		 * 屏幕比例为1.5， 引申意为实际让游戏界面高宽比例为1.5的比例
		 */
		SCREEN_15,
		
		/**
		 * 屏幕比例为5/3， 引申意为实际让游戏界面高宽比例为5/3的比例
		 */
		SCREEN_1667
	}
	
	private static ScreenUtil instance = null;
	
	/**
	 * The first call fixes the context and its DisplayMetrics for every later call.
	 */
	public static ScreenUtil getInstance(Context ctx) {
		if (null == instance) {
			instance = new ScreenUtil(ctx);
		}
		
		return instance;
	}
	
	private final DisplayMetrics dm;
	private final Context context;
	
	private ScreenUtil(Context ctx) {
		context = ctx;
		dm = ctx.getResources().getDisplayMetrics();
	}
	
	public float density() {
		
		return dm.density;
	}
	
	public int densityBucket() {
		return dm.densityDpi;
	}
	
	public String densityBucketString() {
		String ret = "null";
		
		// Any density not listed gives "null".
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			ret = "density_low";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			ret = "density_medium";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ret = "density_high";
			break;
		case DisplayMetrics.DENSITY_TV:
			ret = "density_tv";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			ret = "density_xhigh";
			break;
		}
		
		return ret ;
	}
	
	public int getWidthPixels() {
		return dm.widthPixels;
	}
	
	public int getHeightPixels() {
		return dm.heightPixels;
	}
	
	public int screenBucket() {
		int ret = -1;	
	
		if ( context != null ) {
			Resources resource = context.getResources();
			// Masking keeps only the size bits of screenLayout, which leaves one of the
			// SCREENLAYOUT_SIZE constants.
			ret = resource.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		}
		
		return ret;
		
	}
	
	public String screenBucketString() {
		String ret = "null";

		int bucket = screenBucket();
		
		// Any value not listed here leaves "null".
		switch( bucket ) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			ret = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			ret = "normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			ret = "undefined";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			ret = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			ret = "xlarge";
			break;
		}
		
		return ret;
	}
	
	/**
	 * 求屏幕高宽比例 height/width
	 * @param dm
	 * @return 屏幕比例 ， 目前我们只区别1.5， 5/3这两种， 所以当传入null时，默认返回1.5
	 */
	public static SCREEN getScreenResolution(DisplayMetrics dm) {
		SCREEN result = null;
		if (dm == null) {
			result = SCREEN.SCREEN_15;
		} else {
			float height = dm.heightPixels;
			float width = dm.widthPixels;
			if (height < width) {
				// 横屏时视为错误
				return null;
			}
	
			// Examples: 960x640 gives 1.5, so SCREEN_15; 800x480 gives about 1.667 and 854x480
			// about 1.78, both SCREEN_1667.
			float ratio = height / width;
			if (1.43f <= ratio && ratio <= 1.6) {
				// 基本上ratio 与1.5相近就是1.5的
				result = SCREEN.SCREEN_15;
			} else if (1.6 < ratio) {
				// 大于1.6的
				result = SCREEN.SCREEN_1667;
			} else {
				// 比例低于1.43时, 看高度与1.5或5/3比例的误差是否在高度的10%以内
				float lowScale = 1.5f * width;
				// For example, 700x500 (ratio 1.4) gives 1.5 x 500 = 750, which is off by 50 and
				// within 70, so the result is SCREEN_15. 1024x768 misses both checks and returns
				// null.
				if ( Math.abs((height - lowScale)) <= 0.1f * height){
					result = SCREEN.SCREEN_15;
				}else{
					lowScale = 1.66667f * width;
					if ( Math.abs((height - lowScale)) <= 0.1f * height){
						result = SCREEN.SCREEN_1667;
					}
				}
			}
		}
		
		return result;
	}
	
}
