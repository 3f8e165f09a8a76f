/*
 * Decides when to show a rating prompt by keeping a launch counter, a delay multiplier and a rated
 * flag in the default shared preferences, and opens store pages through view intents. Callers bump
 * the counter with addLaunchCount on each launch and ask shouldRate. They then call rateNextTime
 * when the user postpones, or setRated when the user rates. The launch counter is never reset, so
 * each postponement raises the threshold by another LAUNCH_VALVE_COUNT launches. The static
 * goRate, goRateMeiZu and download methods do not touch the counters and swallow any failure to
 * start the activity.
 */
package com.gartelix.api.clientprompt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

public class RateUtil {
	/**
	 * Preference keys whose values persist across launches and are read by any RateUtil built on
	 * the same default preferences.
	 */
	private static final String DELAY_COUNT = "delay_count";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String RATED = "rated";
	private static final String MEIZU_APP_LINK = "mstore:http://app.meizu.com/phone/apps/";

	private final SharedPreferences mProjectPreference;
	
	// launch_valve_count变量控制每次弹出rate dialog所需要的次数.
	// 例如LAUNCH_VALVE_COUNT设置为10,第一次弹出前,需要启动app(调用addLaunchCount())10次.
	// 第一次焦点己弹出,并且不评价(调用rateNextTime()),则需要再启动app(调用addLaunchCount())10次,程序才再弹出.
	// 若用户最后决定评价app(调用setRated()),程序就不会再弹出.
 	private int LAUNCH_VALVE_COUNT = -1;
		
	public RateUtil(Context ctx, int launch_valve_count) {		
		mProjectPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
		LAUNCH_VALVE_COUNT = launch_valve_count;
	}
	
	/**
	 * 若大于LAUNCH_VALVE_COUNT * DELAY_COUNT, 且未曾评价过(rated), 则显示评价对话框.
	 */
	public synchronized boolean shouldRate(Context ctx) {
		// rated also returns true when nothing can handle a view intent, so no prompt is offered
		// on such a device.
		if ( rated(ctx) )
			return false;
		
		int launch_count = mProjectPreference.getInt(LAUNCH_COUNT, 0);
		// The threshold is the valve times the delay count, which starts at 1. With a valve of 10
		// the prompt first qualifies at 10 launches, and after one rateNextTime (delay 2) at 20. A
		// valve of 0 makes this true whenever the app is not rated.
		if (launch_count >= LAUNCH_VALVE_COUNT * getDelayCount()) {
			return true;
		}
		
		return false;
	}
	
	public synchronized void rateNextTime() {
		addDelayCount();
	}	
	
	public synchronized void addLaunchCount(){		
		int old = mProjectPreference.getInt(LAUNCH_COUNT, 0);
		// commit writes synchronously, so the new count is stored before the method returns;
		// synchronized keeps concurrent increments on this instance from losing a step.
		mProjectPreference.edit().putInt(LAUNCH_COUNT, old + 1).commit();	
	}

	public synchronized boolean rated(Context ctx) {
		//检测一下机器上面有没有安装评论软件，如果没有的话，就不给用户去弹评论的东西了
		if ( !couldRate(ctx) )
			return true;
		
		return mProjectPreference.getBoolean(RATED, false);	
	}	
	
		
	public synchronized void setRated(){
		mProjectPreference.edit().putBoolean(RATED, true).commit();		
	}
	
	private int getDelayCount(){
		return mProjectPreference.getInt(DELAY_COUNT, 1);
	}
		
	private void addDelayCount(){
		int old = getDelayCount();
		mProjectPreference.edit().putInt(DELAY_COUNT, old + 1).commit();		
	}
	
	/**
	 * A null context counts as unable to rate, which makes rated report true.
	 */
	private boolean couldRate(Context ctx) {
		if (null == ctx)
			return false;
		return isIntentAvailable(ctx, Intent.ACTION_VIEW);
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// Only activities matching MATCH_DEFAULT_ONLY are counted, the same set an implicit
		// startActivity would consider.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
		
	public static void goRate(Activity act){
		try{
			// Any Throwable, including having no app for the market scheme, is printed and
			// dropped, so the caller gets no signal that nothing opened.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getMarketUri(act))));
		}catch (Throwable tr){
			tr.printStackTrace();
		}
	}
	
	public static void goRate(Activity act, String pkgName){
		try{
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getMarketUri(pkgName))));
		}catch (Throwable tr){
			tr.printStackTrace();
		}
	}
	
	public static void goRateMeiZu(Activity act, String appId){
		try{
			// appId is appended to MEIZU_APP_LINK as given, without encoding.
			Uri uri = Uri.parse(MEIZU_APP_LINK + appId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			act.startActivity(intent);
		}catch (Throwable tr){
			tr.printStackTrace();
		}
	}
	
	public static void download(Activity act, String uri){
		try{
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}catch (Throwable tr){
			tr.printStackTrace();
		}
	}
	
	private static String getMarketUri(Activity act){
		return getMarketUri(act.getPackageName());
	}
	
	/**
	 * Builds a market details URI, which is resolved by whichever installed app handles the market
	 * scheme.
	 */
	private static String getMarketUri(String pkg){
		return "market://details?id=" + pkg;
	}
}
