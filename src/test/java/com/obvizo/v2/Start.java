/*
 * Runs the app under Robolectric and prints what a user would see. open starts
 * SplashscreenActivity, with a deep link when a section is given, builds RootActivity from the
 * intent the splash started and flattens the screen to text. play sends a media id to
 * MusicService's session and reads its notification. settle pumps the main looper until
 * AsyncTask's pool stays idle, so results are read only after background loads end.
 */
package com.obvizo.v2;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.*;
import android.widget.*;

import com.obvizo.v2.core.common.activities.*;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.views.CircleBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its Android host (not a test): see README.md. Its helpers,
 * which the tests share, are the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	ActivityController<RootActivity> mScreen;
	/**
	 * Built on the first play and reused, so later plays and posted act on the same service.
	 */
	ServiceController<MusicService> mService;

	@Test
	public void start() throws Exception {
		// Without the section property open gets null and starts as the launcher does.
		System.out.println("screen: " + open(System.getProperty("section")));
		System.out.println("notification: " + play(System.getProperty("play", "3")));
	}

	// Opens the app as the launcher does, or a deep link to a section, and returns what it shows.
	String open(String section) throws Exception {
		ContentServer.start();
		Intent link = new Intent(Intent.ACTION_VIEW, section == null ? null : Uri.parse("entrenadorvocal://#!section=" + section + "&item=0"));
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, link).setup().get();
		// RootActivity gets the very intent the splash started, so it sees only what the splash
		// put in it.
		mScreen = Robolectric.buildActivity(RootActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		settle();
		return shown(view(android.R.id.content));
	}

	View view(int id) {
		return mScreen.get().findViewById(id);
	}

	// Plays a section on fake audio, as a controller of the service's session asks.
	String play(String sectionId) throws Exception {
		ContentServer.start();
		if (mService == null)
			mService = Robolectric.buildService(MusicService.class).create();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports 180000 ms of audio and a 10 ms preparation delay, so
				// playback needs no real file.
				return new ShadowMediaPlayer.MediaInfo(180000, 10);
			}
		});
		new MediaControllerCompat(mService.get(), mService.get().getSessionToken()).getTransportControls().playFromMediaId(sectionId, null);
		return notification();
	}

	// Runs the main looper until no background task has run for a while.
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Each pass advances the looper 10 ms of fake time, then sleeps 5 ms. A busy or queued
		// pool resets the count, so 20 quiet passes in a row are needed and the loop never ends
		// while tasks keep coming.
		for (int quiet = 0; quiet < 20; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
	}

	// The texts that a view shows, with all the rows of its lists, in layout order; * marks a selected circle.
	static String shown(View v) {
		String shown = "";
		// AdapterView is tested before ViewGroup because it is one; this lists every adapter item,
		// as "a, b, ", not just the rows laid out.
		if (v instanceof AdapterView)
			for (int i = 0; i < ((AdapterView<?>) v).getCount(); i++)
				shown += ((AdapterView<?>) v).getItemAtPosition(i) + ", ";
		else if (v instanceof TextView)
			shown = (v.getBackground() instanceof ShapeDrawable
					&& ((ShapeDrawable) v.getBackground()).getPaint().getColor() == CircleBand.SELECTED_COLOR ? "*" : "") + ((TextView) v).getText() + ", ";
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				shown += shown(((ViewGroup) v).getChildAt(i));
		// A view that is not VISIBLE drops its whole text, children included.
		return v.getVisibility() == View.VISIBLE ? shown : "";
	}

	Notification posted() {
		// Only the notification posted under id 5 is read.
		return shadowOf(mService.get().getSystemService(NotificationManager.class)).getNotification(5);
	}

	// The media notification's title, text and actions.
	String notification() throws Exception {
		settle();
		Notification n = posted();
		// A posted notification gives "title / text:" and then each action's title after a space;
		// with none the result is just "none".
		String shown = n == null ? "none" : n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT) + ":";
		for (int i = 0; n != null && i < n.actions.length; i++)
			shown += " " + n.actions[i].title;
		return shown;
	}
}
