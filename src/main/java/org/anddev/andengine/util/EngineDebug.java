/*
 * Provides static logging helpers that write to Android's Log under the tag "AndEngine". They do
 * nothing unless the Debug._debug flag is set. The single-argument w and e variants pass the
 * default messages "Warning" and "Error".
 */
package org.anddev.andengine.util;

import android.util.Log;

import com.gartelix.api.util.Debug;

import org.anddev.andengine.util.constants.Constants;

/**
 * <b>AndEngine调试日志输出，受Debug._debug控制</b>
 */
public class EngineDebug implements Constants {

	public static void v(String pMessage) {
		if (Debug._debug) Log.v("AndEngine", pMessage);
	}
	
	public static void d(final String pMessage) {
		if (Debug._debug) Log.d("AndEngine", pMessage);
	}

	public static void i(final String pMessage) {
		if (Debug._debug) Log.i("AndEngine", pMessage);
	}

	public static void w(final Throwable pThrowable) {
		EngineDebug.w("Warning", pThrowable);
	}

	public static void w(final String pMessage, final Throwable pThrowable) {
		if (Debug._debug) {
    			// With no throwable, a new Exception's stack trace is printed so the calling site
    			// can still be traced.
    			if (pThrowable == null) {
    				Log.w("AndEngine", pMessage);
    				(new Exception()).printStackTrace();
    			} else {
    				Log.w("AndEngine", pMessage, pThrowable);
    			}
		}
	}

	public static void e(final Throwable pThrowable) {
		EngineDebug.e("Error", pThrowable);
	}

	public static void e(final String pMessage, final Throwable pThrowable) {
		if (Debug._debug) {
			// As in w, when no throwable is given, a new Exception supplies the caller's stack
			// trace.
			if (pThrowable == null) {
				Log.e("AndEngine", pMessage);
				(new Exception()).printStackTrace();
			} else {
				Log.e("AndEngine", pMessage, pThrowable);
			}
		}
	}
	
}
