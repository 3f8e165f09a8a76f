/*
 * Shares an image with text through an ACTION_SEND intent. shareImage first copies a named asset
 * to a cached JPEG under the external image directory from ApiHelpers. It then passes the absolute
 * path to shareImageWithAbsDir, which wraps it as a file URI for shareImageImpl. When the
 * directory lookup or the copy fails, the path is null and the share falls back to plain text.
 * getShareContentInfo separately fills a string resource's format with the app, device and link.
 */
package com.gartelix.api.clientprompt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartelix.api.util.ApiHelpers;
import com.gartelix.api.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareUtil {
	private static final String TAG = "UtilShare";
	public static void shareImage(Activity atv, String subject, String message, String filename) {
		String filePath = getSdcardFilePath(atv, filename);
		shareImageWithAbsDir(atv, subject, message, filePath);
	}
	
	public static void shareImageWithAbsDir(Activity atv, String subject, String message, String filename) {
		if (atv != null) {
			// An empty or null path, which is what a failed asset copy yields, still sends a
			// text-only share; a null activity sends nothing.
			if ( !TextUtils.isEmpty(filename) ) {
				Uri uri = Uri.parse("file://" + filename);
				shareImageImpl(atv, subject, message, uri);
			} else {
				shareImageImpl(atv, subject, message, null);
			}
		}
	}
	
	private static final int BUFF_SIZE = 1024;
	/**
	 * Returns the absolute path of the copied asset, or null when the name is empty, no external
	 * directory can be made, or the copy fails.
	 */
	private static String getSdcardFilePath(Context ctx, String filename){
		if (TextUtils.isEmpty(filename)){
			return null;
		}
		
		String dir = ApiHelpers.getGamempireExternalImgDir();
		if (dir == null)
			return null;
		
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		File file;
		// The cache name is the package name plus the version code: a package p at version 7 gives
		// dir + "p7.jpg", so a new app version writes a fresh copy. The directory already ends in
		// a slash.
		if( pi != null )
			file = new File( dir + ctx.getPackageName() + pi.versionCode + ".jpg");
		else
			file = new File( dir + ctx.getPackageName() + ".jpg");
		
		// An existing file is reused as it is, skipping the asset read entirely.
		if (file.exists()) {
			Debug.i(TAG, "file already exists, return simply");
			return file.getAbsolutePath();
		}
		
		// copy the asset out to external storage so it can be shared
		InputStream is = null;
		OutputStream stream = null;
		byte[] b = new byte[BUFF_SIZE];
		try{
			is = ctx.getAssets().open(filename);
			stream = new FileOutputStream(file);
			// read returns -1 at the end of the stream, so any non-positive length ends the loop.
			while (true){
				int len = is.read(b, 0, BUFF_SIZE);
				if (len > 0){
					stream.write(b, 0, len);
				}else{
					break;
				}				
			}
		}catch (IOException e){
			e.printStackTrace();
			// A missing or partial copy is removed, so it is neither shared nor reused later.
			file.delete();
			return null;
		}finally{
			try{
				if (is != null)
					is.close();
				if (stream != null)
					stream.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		
		return file.getAbsolutePath();
	}
	
	
	
	private static void shareImageImpl(Activity atv, String subject, String message, Parcelable stream) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if( stream != null){
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			intent.setType("image/*");
			intent.putExtra("sms_body", message);
		}
		else{
			intent.setType("text/plain");
		}
		
		if (!TextUtils.isEmpty(subject))
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		// The message goes in EXTRA_TEXT in both cases, so text-only targets still receive it.
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		atv.startActivity(intent);
	}		
	
	public static String getShareContentInfo(Resources res, int formatId, String app, String device , String googleLink){
		// The resource string must hold three format specifiers, which are filled in the order
		// app, device, googleLink.
		String format = res.getString(formatId);
		return String.format(format, app, device , googleLink);
	}	

}
