/*
 * Checks under Robolectric that RateUtil asks for a rating only once the launch count reaches the
 * valve given to its constructor (3 here) and only while some activity answers a view intent. It
 * also checks that a postponed prompt comes back after the same number of launches, and that
 * marking it rated stops it for good.
 */
package com.gartelix.api.clientprompt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUtilTest {
	/**
	 * Counts that many app launches, one addLaunchCount call each.
	 */
	private static void launch(RateUtil rate, int times) {
		for (int i = 0; i < times; i++) {
			rate.addLaunchCount();
		}
	}

	@Test
	public void promptIsDueAtValveTimesDelayUntilRated() {
		Application app = RuntimeEnvironment.getApplication();
		RateUtil rate = new RateUtil(app, 3);
		launch(rate, 3);
		assertFalse("no store on the device: never prompt", rate.shouldRate(app));

		// Registers an activity whose filter takes ACTION_VIEW in the default category, so a view
		// intent now resolves as it would with a store installed.
		ComponentName store = new ComponentName("store.app", "store.app.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
		assertTrue(rate.shouldRate(app));

		// Postponing restarts the count: two more launches are not enough, the third makes the
		// prompt due again.
		rate.rateNextTime();
		launch(rate, 2);
		assertFalse(rate.shouldRate(app));
		launch(rate, 1);
		assertTrue(rate.shouldRate(app));

		rate.setRated();
		launch(rate, 10);
		// A fresh instance on the same application still sees the rated mark, so it outlives the
		// object.
		assertFalse(new RateUtil(app, 3).shouldRate(app));
	}
}
