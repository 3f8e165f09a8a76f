/*
 * Checks that ScreenUtil.getScreenResolution sorts portrait sizes into screen classes by their
 * height-to-width ratio, and returns null for landscape or distant ratios.
 */
package com.gartelix.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilTest {
	private static ScreenUtil.SCREEN of(int width, int height) {
		DisplayMetrics dm = new DisplayMetrics();
		dm.widthPixels = width;
		dm.heightPixels = height;
		return ScreenUtil.getScreenResolution(dm);
	}

	@Test
	public void ratioPicksTheScreenClass() {
		assertEquals(ScreenUtil.SCREEN.SCREEN_15, of(640, 960));
		assertEquals(ScreenUtil.SCREEN.SCREEN_1667, of(480, 800));
		// 1000/720 is about 1.39, still the 1.5 class; 1100/1000 is 1.1 and matches none.
		assertEquals(ScreenUtil.SCREEN.SCREEN_15, of(720, 1000));
		assertNull(of(800, 480));
		assertNull(of(1000, 1100));
	}
}
