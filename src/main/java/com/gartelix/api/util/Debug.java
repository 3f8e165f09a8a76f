/*
 * Wraps android.util.Log so that each call logs only while the static _debug flag is true, which
 * it is not by default.
 */
package com.gartelix.api.util;

import android.util.Log;

public class Debug {
	public static boolean _debug = false;
	
	public static void i(String tag, String msg){
		if ( _debug ) 
			Log.i(tag, msg);
	}
	
	public static void w(String tag, String msg){
		if ( _debug ) 
			Log.w(tag, msg);
	}
	
	public static void e(String tag, String msg){
		if ( _debug ) 
			Log.e(tag, msg);
	}
	
	/**
	 * Logs the exception's stack trace with an empty tag and message.
	 */
	public static void e(Exception tr){
		if ( _debug ) 
			Log.e("", "", tr);
	}
	
	public static void e(String tag, String msg, Throwable tr){
		if ( _debug ) 
			Log.e(tag, msg, tr);
	}	
}
