// Stand-in for AndEngine's BaseGameActivity: loads everything in onCreate; onResume/onPause resume/pause the engine.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.gartelix.api.util.ErrorHandler;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;

	public abstract Engine onLoadEngine();

	protected abstract void onSetContentView();

	public abstract void onLoadResources();

	/** May return null; the scene can be set later with Engine.setScene. */
	public abstract Scene onLoadScene();

	public void onLoadComplete() {
	}

	/** Title and apology for the crash report, or null for none. */
	protected String[] getBugReportInfo() {
		return null;
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		final String[] bugReportInfo = this.getBugReportInfo();
		if(bugReportInfo != null) {
			ErrorHandler.getInstance(this).register(bugReportInfo[0], bugReportInfo[1]);
		}
		this.mEngine = this.onLoadEngine();
		this.onSetContentView();
		this.onLoadResources();
		final Scene scene = this.onLoadScene();
		if(scene != null) {
			this.mEngine.setScene(scene);
		}
		this.onLoadComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mEngine.stop();
	}

	/** True when the display leaves room for the banner above a surface of the given height. */
	protected boolean hasEnoughHeightForAd(final ViewGroup.LayoutParams pSurfaceLayoutParams, final int pBannerHeightPx) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels - pSurfaceLayoutParams.height >= pBannerHeightPx;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
