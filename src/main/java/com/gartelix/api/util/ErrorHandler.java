/*
 * Turns an uncaught exception into a prefilled crash-report email, then hands the exception to the
 * default handler that existed before. getInstance creates the single instance and records that
 * earlier handler. register stores the subject and apology text and installs the instance as the
 * default handler. On a crash, uncaughtException renders the stack trace to a string and feedback
 * builds a mailto intent from the apology, device details and trace. The previous handler then
 * runs, so the usual crash behaviour still follows.
 */
package com.gartelix.api.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Recipient placed in the mailto URI built by feedback.
	 */
	private static final String recipients = "bugreport@mail.example";
	private static final String TAG = "ErrorHandler";
	private static ErrorHandler sInstance;
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mOriginal;
	private String mSubject = null, mApologyStr = null;

	private ErrorHandler(Context ctx) {
		mContext = ctx;
		// Captured at construction, so the handler chained to is whichever default was set when
		// getInstance first ran.
		mOriginal = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ErrorHandler getInstance(Context ctx) {
		if ( sInstance == null ) {
			sInstance = new ErrorHandler(ctx);
		}

		return sInstance;
	}
	
	public void register(){
		register("Bug Report", "Sorry, app crashed. Send us a report to help us fix it. Thanks!");
	}
	
	public void register(String subject, String apologyStr){
		mSubject = subject;
		mApologyStr = apologyStr;
		
		Thread.setDefaultUncaughtExceptionHandler(sInstance);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The trace is printed into a buffer so it can go into the email body as text.
		ex.printStackTrace(new PrintStream(os));

		feedback(mContext, mSubject, mApologyStr, os.toString());

		if ( mOriginal != null ) {
			mOriginal.uncaughtException( thread, ex );
		}
	}
	
	/**
	 * Body layout: the apology and a star divider if an apology is set, then model, firmware,
	 * brand and app version joined by commas, then a newline and the trace.
	 */
	private void feedback(Context ctx, String subject, String apology, String body) {				
		String emailBody = "";
		if (!TextUtils.isEmpty(apology)) {
			emailBody += apology;
			emailBody += "\n***********************\n\n";
		}

		ArrayList<String> list = new ArrayList<String>( 10 );

		list.add("Device model: " + Build.MODEL);
		list.add("Firmware-version: " + Build.VERSION.RELEASE);
		list.add("Brand: " + Build.BRAND);
		list.add("App-version:" + getVersion(ctx));

		String phoneInfo = StringUtils.join(list, ',');

		emailBody += phoneInfo;
		Log.i(TAG, "device info: " + phoneInfo + ", subject: " + subject );

		Intent fbIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipients));
		// NEW_TASK is needed because the stored context may not be an activity.
		fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fbIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		if (!TextUtils.isEmpty(body)) {
			emailBody += "\n" + body;
		}
		fbIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		try {
			ctx.startActivity(fbIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static String getVersion(Context context) {
		final PackageManager pkgMgr = context.getPackageManager();
		// Falls back to "1.0" when the package lookup fails.
		String ret = "1.0";
		try {
			final PackageInfo pkgInfo = pkgMgr.getPackageInfo(
					context.getPackageName(), 0);
			ret = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// swallow
		}

		return ret;
	}
}
