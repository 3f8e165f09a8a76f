/*
 * Holds fixed store links and the package name they refer to; getGoogleLink builds the store page
 * link from two of these constants.
 */
package com.gartelix.api.clientprompt;

/**
 * 
 * <p>针对不同应用商店的包名称的区别</p>
 */
public class Publisher {
	public static final String NEW_PKG_NAME = "com.gamempire.tretais";
	
	public static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
	
	public static final String DL120 = "http://android.d.cn/game/25123.html";
	public static final String HIAPK121 = "http://apk.hiapk.com/html/2013/02/1217965.html?module=256& info=aFGwZcRPV3%2BvZbllV1c%3D";
	public static final String ANZHI121 = "http://www.anzhi.com/soft_686364.html";
	
	/**
	 * The result is GOOGLE_PLAY followed directly by NEW_PKG_NAME, because the prefix already ends
	 * with the id parameter.
	 */
	public static String getGoogleLink(){
		return GOOGLE_PLAY + NEW_PKG_NAME;
	}
	
}
