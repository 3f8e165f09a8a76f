/*
 * Drives GameActivity under Robolectric, mostly through GameDriver taps and Looper time, to check
 * three things. The ad banner is made at start, loaded after the loading picture, loaded again
 * when a location arrives, and shown over menus and windows but hidden in play. The looping music
 * follows the music option and the game over. An uncaught exception on any thread starts a
 * crash-report mail.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.gartelix.api.util.ErrorHandler;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.anddev.andengine.audio.music.MusicManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdMusicCrashTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void adBannerIsMadeAtStartLoadedAfterTheLoadingPictureAndAgainWhenALocationArrives() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Set before the activity is built, so a last known location exists at start; the later
		// place(2) is a different one.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(1));
		RuntimeEnvironment.setQualifiers(GameDriver.SCREEN_15);
		// Robolectric's player needs media info for each track before the game loads its music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(GameDriver.MUSIC_MILLIS, 0));
		// Built directly rather than through GameDriver, so no Looper time has passed and the load
		// count can be seen at zero.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		AdView ad = GameDriver.read(game, "mAdView");
		// A one-element array lets the anonymous listener increment a count held by this method.
		int[] loads = new int[1];
		ad.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad pAd) {
				loads[0]++;
			}

			@Override
			public void onFailedToReceiveAd(Ad pAd, AdRequest.ErrorCode pErrorCode) {
			}

			@Override
			public void onPresentScreen(Ad pAd) {
			}

			@Override
			public void onDismissScreen(Ad pAd) {
			}

			@Override
			public void onLeaveApplication(Ad pAd) {
			}
		});
		// The banner sits in the activity's own window view tree.
		assertSame(ad.getRootView(), game.getWindow().getDecorView());
		assertEquals(View.VISIBLE, GameDriver.<View>read(game, "mImageViewInfo").getVisibility());
		assertEquals(0, loads[0]);

		// After 1000 ms the loading picture hides and the banner is loaded for the first time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.INVISIBLE, GameDriver.<View>read(game, "mImageViewInfo").getVisibility());
		assertEquals(1, loads[0]);

		// A new location loads the banner a second time, and afterwards no listener is left, so
		// location updates stop once one arrives.
		shadowOf(locations).simulateLocation(place(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, loads[0]);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void adBannerShowsOverMenusAndWindowsButNotDuringPlayWithoutSpareHeight() {
		// On SCREEN_15 the game reports no spare height for the ad, so the banner must hide during
		// play.
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		View ad = driver.field("mAdView");
		assertFalse(driver.<Boolean>field("mHasEnoughHeightForAd"));
		assertEquals(View.VISIBLE, ad.getVisibility());

		driver.tap(446, 526); // Play (gesture)
		driver.tap(320, 876); // Play on the level select
		assertEquals(4, driver.game.mState);
		assertEquals(View.INVISIBLE, ad.getVisibility());

		// Back opens the pause window, which brings the banner back; the second Back resumes play
		// and hides it again.
		driver.back(); // the pause window
		driver.advance(1000);
		assertEquals(View.VISIBLE, ad.getVisibility());
		driver.back(); // resume
		driver.advance(300);
		assertEquals(View.INVISIBLE, ad.getVisibility());

		GameOverJobsTest.playUntilGameOver(driver);
		driver.advance(1000);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void musicLoopsWhileOnStaysOffWhenTurnedOffAndStopsForTheGameOver() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		// Music is on by default and already playing after GameDriver's first second.
		assertTrue(musicPlays(driver));

		driver.tap(153, 807); // Options
		driver.tap(514, 328); // the music box
		assertFalse(musicPlays(driver));
		// A pause and resume of the activity must not restart music that the option turned off.
		driver.controller.pause().resume();
		driver.advance(300);
		assertFalse(musicPlays(driver));
		driver.tap(514, 328);
		assertTrue(musicPlays(driver));
		driver.tap(320, 878); // Back

		// The game over stops the music; within 5000 ms the looping track plays again.
		GameOverJobsTest.playUntilGameOver(driver);
		assertFalse(musicPlays(driver));
		driver.advance(5000);
		assertTrue(musicPlays(driver));
	}

	@Test
	public void anUncaughtExceptionStartsTheReportMail() throws Exception {
		// The handler is one per process and keeps the first context it gets: forget one that an
		// earlier test's activity made in this JVM, so the game registers it as at a fresh start.
		Field instance = ErrorHandler.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Cleared so the handler that the game sets at start is the one that runs.
		Thread.setDefaultUncaughtExceptionHandler(null);
		new GameDriver(GameDriver.SCREEN_15);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// Joining waits until the thread's handler has run before the started activity is read.
		crashing.join();
		// The mail is a SENDTO intent whose subject is crash_report_title and whose body starts
		// with crash_apology and names the exception with its message.
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:bugreport@mail.example"), mail.getData());
		assertEquals(app.getString(R.string.crash_report_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith(app.getString(R.string.crash_apology)));
		assertTrue(body.contains("IllegalStateException: boom"));
	}

	/** True while the game's music manager holds a looping track that plays. */
	private static boolean musicPlays(GameDriver driver) {
		List<?> tracks = GameDriver.read(driver.<MusicManager>field("mMusicManager"), "mMusics");
		for (Object track : tracks) {
			MediaPlayer player = GameDriver.read(track, "mMediaPlayer");
			// A track counts only while it both plays and loops.
			if (player.isPlaying() && player.isLooping()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A network-provider location at the given latitude and longitude 2, so different latitudes
	 * give distinct places.
	 */
	private static Location place(double latitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(2);
		return location;
	}
}
