// Stand-in for the old AdMob SDK's AdView: a grey placeholder View of the banner's size; no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(final Activity pActivity, final AdSize pAdSize, final String pAdUnitId) {
		super(pActivity);
		this.mAdSize = pAdSize;
		this.setBackgroundColor(Color.DKGRAY);
	}

	public void setAdListener(final AdListener pAdListener) {
		this.mAdListener = pAdListener;
	}

	/** Every request "receives" the placeholder at once. */
	public void loadAd(final AdRequest pAdRequest) {
		if(this.mAdListener != null) {
			this.mAdListener.onReceiveAd(this);
		}
	}

	public void destroy() {
		this.mAdListener = null;
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		final float density = this.getResources().getDisplayMetrics().density;
		this.setMeasuredDimension(resolveSize((int) (this.mAdSize.getWidth() * density), pWidthMeasureSpec), resolveSize((int) Math.ceil(this.mAdSize.getHeight() * density), pHeightMeasureSpec));
	}
}
