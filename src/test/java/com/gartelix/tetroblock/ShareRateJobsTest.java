/*
 * Taps the share buttons and the rate window through GameDriver and reads the intents recorded by
 * the application's shadow. Sharing sends an image with text built from string resources: a fresh
 * screenshot from the top-10 window, or a copy of a locale-specific asset from the main menu.
 * Whether the rate window shows depends on launch_count and delay_count in the default shared
 * preferences and on some activity answering view intents, which givePhoneAStore provides.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.gartelix.api.util.ApiHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareRateJobsTest {
	/**
	 * The store page link expected as the last argument of both share texts.
	 */
	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.gartelix.tetroblock";
	// Camera points on SCREEN_15: the main menu's Share (initSprite15), the top-10 window's Share, and
	// the rate window's buttons (at (63.936, 319.14) scaled by 0.888).
	private static final float MAIN_SHARE_X = 491, MAIN_SHARE_Y = 807;
	private static final float TOP10_SHARE_X = 318, TOP10_SHARE_Y = 752;
	private static final float RATE_OK_X = 220, RATE_NEXT_TIME_X = 421, RATE_Y = 575;

	/**
	 * Its shadow records each started activity, read in order by getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shareOnTheTop10WindowSendsTheScreenshotWithTheTop10Text() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		// Ends on the top-10 window, state 11.
		GameOverJobsTest.playUntilGameOver(driver);
		assertEquals(11, driver.game.mState);

		driver.tap(TOP10_SHARE_X, TOP10_SHARE_Y);
		Intent sent = shadowOf(app).getNextStartedActivity();
		String shot = ApiHelpers.getGamempireScreenShotFilePath();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		// The stream is a file URI of the screenshot path, and the screenshot must exist on disk.
		assertEquals(Uri.parse("file://" + shot), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(Files.exists(Paths.get(shot)));
		assertEquals(app.getString(R.string.share_subject_top10), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// Text arguments: the hashtag, the device model and the store link.
		assertEquals(app.getString(R.string.share_content_top10, "#Tetroblock#", Build.MODEL, STORE_LINK),
				sent.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing leaves the top-10 window open.
		assertEquals(11, driver.game.mState);
	}

	@Test
	public void shareOnTheMainMenuSendsACopyOfTheSharePicture() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(MAIN_SHARE_X, MAIN_SHARE_Y);
		Intent sent = shadowOf(app).getNextStartedActivity();
		// The main menu shares a copy of share_en.jpg written under the image folder with this
		// fixed name; its bytes are compared to the asset.
		String copy = ApiHelpers.getGamempireExternalImgDir() + "com.gartelix.tetroblock1.jpg";
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals(Uri.parse("file://" + copy), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(asset("share_en.jpg"), Files.readAllBytes(Paths.get(copy)));
		assertEquals(app.getString(R.string.share_game_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_content, "#Tetroblock#", Build.MODEL, STORE_LINK),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOnTheMainMenuInChineseSendsTheChinesePicture() throws IOException {
		// The zh-rCN qualifier before the screen selects Chinese resources, so share_cn.jpg is the
		// one copied.
		GameDriver driver = new GameDriver("zh-rCN-" + GameDriver.SCREEN_15);
		driver.tap(MAIN_SHARE_X, MAIN_SHARE_Y);
		Uri stream = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(asset("share_cn.jpg"), Files.readAllBytes(Paths.get(stream.getPath())));
	}

	@Test
	public void thirdStartShowsTheRateWindowAndOkOpensTheStoreForGood() {
		givePhoneAStore();
		// launch_count 2 makes this start the third, which opens the rate window in state 14.
		prefs().edit().putInt("launch_count", 2).commit();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		assertEquals(14, driver.game.mState);
		assertTrue(driver.game.mRateWindowSprite.isVisible());

		driver.tap(RATE_OK_X, RATE_Y);
		// OK starts a view intent on the market URI for this package and closes the window.
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.gartelix.tetroblock"), store.getData());
		assertEquals(0, driver.game.mState);
		assertFalse(driver.game.mRateWindowSprite.isVisible());
		driver.controller.pause().stop().destroy();

		// After OK, a start with launch_count 8 shows no window.
		prefs().edit().putInt("launch_count", 8).commit();
		GameDriver later = new GameDriver(GameDriver.SCREEN_15);
		assertEquals(0, later.game.mState);
		assertFalse(later.game.mRateWindowSprite.isVisible());
	}

	@Test
	public void nextTimeClosesTheRateWindowAndPushesItOut() {
		givePhoneAStore();
		prefs().edit().putInt("launch_count", 2).commit();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(RATE_NEXT_TIME_X, RATE_Y);
		assertEquals(0, driver.game.mState);
		assertFalse(driver.game.mRateWindowSprite.isVisible());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Next time sends nothing and sets delay_count to 2; the default 1 would only show if the
		// key were absent.
		assertEquals(2, prefs().getInt("delay_count", 1));
		driver.controller.pause().stop().destroy();

		// With that delay the next start, the fourth, shows no window.
		GameDriver fourth = new GameDriver(GameDriver.SCREEN_15);
		assertEquals(0, fourth.game.mState);
		assertFalse(fourth.game.mRateWindowSprite.isVisible());
	}

	/** RateUtil prompts only where something can view intents, as on a phone with a store. */
	private void givePhoneAStore() {
		// A made-up activity with a VIEW filter in the default category lets view intents resolve
		// in the shadow package manager.
		ComponentName store = new ComponentName("store.app", "store.app.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private byte[] asset(String name) throws IOException {
		try (InputStream in = app.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}
}
