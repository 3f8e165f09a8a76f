// Stand-in for the old AdMob SDK's AdRequest: nothing is sent anywhere.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	/** Nothing is targeted: the location is not used. */
	public AdRequest setLocation(final Location pLocation) {
		return this;
	}
}
