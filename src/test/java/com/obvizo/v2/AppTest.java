/*
 * Robolectric tests that drive the whole app through the Start helper: opening sections, tapping
 * subsection selectors, scrolling, refreshing, lifecycle changes and media playback. Most
 * assertions compare one string built by shown(). It holds the spacer height under the navbar, a
 * rendering of the content view, and the StatsManager events logged so far. Playback tests send
 * notification actions through press() and compare the notification rendering, which lists the
 * title, the subtitle and the button labels.
 */
package com.obvizo.v2;

import android.app.*;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.obvizo.entrenadorvocal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The titles on the first page of the default subsection, in the order they appear.
	 */
	private static final String PAGE = "Aire, Apoyo, Boca, Cuello, Eco, Labios, Nariz, Sirena, Soplo, Tono, ";

	private final Start mApp = new Start();

	// The space under the navbar, what the screen shows, then the tracked events.
	private String shown() throws Exception {
		Start.settle();
		// Example: "56 *Voz, Escalas, ...|", followed by " Category / Did Appear / Escalas;" for
		// each logged event.
		String shown = mApp.view(R.id.under_navbar).getLayoutParams().height + " " + Start.shown(mApp.view(android.R.id.content)) + "|";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsManager"))
			shown += " " + item.msg + ";";
		return shown;
	}

	private String tap(int id, int index) throws Exception {
		((ViewGroup) mApp.view(id)).getChildAt(index).performClick();
		return shown();
	}

	private ListView scrollToEnd() throws Exception {
		ListView list = (ListView) mApp.view(android.R.id.list);
		// Selecting the last row makes it visible, which is what the list's scroll listener needs
		// before it loads more.
		list.setSelection(list.getCount() - 1);
		Start.settle();
		return list;
	}

	private String press(String label) throws Exception {
		// Sends the PendingIntent of every posted action with that title, as a tap on the button
		// would.
		for (Notification.Action action : mApp.posted().actions)
			if (action.title.equals(label))
				action.actionIntent.send();
		return mApp.notification();
	}

	@Test
	public void opensTheFirstSectionWithItsSelector() throws Exception {
		mApp.open(null);
		assertEquals("56 *Voz, Escalas, " + PAGE + "Ad, Ejercicios, |", shown());
	}

	@Test
	public void pickingASubsectionShowsItsItems() throws Exception {
		mApp.open(null);
		// After tapping index 1, the asterisk moves to Escalas, that subsection's items replace
		// the page, and one Did Appear event is logged.
		assertEquals("56 Voz, *Escalas, Mayor, Menor, Ad, Ejercicios, | Category / Did Appear / Escalas;", tap(R.id.circle_band, 1));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageWhileThereIsOne() throws Exception {
		mApp.open(null);
		scrollToEnd();
		scrollToEnd();
		// Two scrolls append only one more page, of three items.
		assertEquals("56 *Voz, Escalas, " + PAGE + "Eje, Voz, Ritmo, Ad, Ejercicios, |", shown());
	}

	@Test
	public void pullingReloadsFromTheServer() throws Exception {
		mApp.open(null);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) scrollToEnd().getParent();
		// What the pull gesture ends in: the spinner shows and the refresh listener is called.
		swipe.setRefreshing(true);
		// The listener is read by reflection because the support view has no public way to fire
		// it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// After the refresh, the list is back to its first page and a Refreshed event is logged
		// for the section.
		assertEquals(13, ((ListView) mApp.view(android.R.id.list)).getCount());
		assertEquals("56 *Voz, Escalas, " + PAGE + "Ad, Ejercicios, | Section / Refreshed / Ejercicios;", shown());
		// The answer also stops the spinner that the test turned on.
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void theBannerIsRefreshedAfterStopAndResume() throws Exception {
		mApp.open(null);
		View banner = ((ViewGroup) mApp.view(R.id.ad_container)).getChildAt(0);
		mApp.mScreen.pause().stop().restart().start().resume();
		assertEquals("Ad, ", Start.shown(mApp.view(R.id.ad_container)));
		// A different view instance shows that a new banner was loaded rather than the old one
		// kept.
		assertNotSame(banner, ((ViewGroup) mApp.view(R.id.ad_container)).getChildAt(0));
	}

	@Test
	public void deepLinksOpenTheirSectionWithItsTemplate() throws Exception {
		mApp.open("4");
		// Section 4 is expected to leave no space under the navbar.
		assertEquals("0 En directo, Radio, |", shown());
		mApp.open("2");
		// Index 2 is the right-hand drawable, the arrow that showCircleBandArrow sets.
		assertNotNull(((TextView) mApp.view(R.id.navbar)).getCompoundDrawables()[2]);
		assertEquals("56 *Pistas, Archivo, Pista 1, Pista 2, Pista 3, Sin aviso, |", shown());
		mApp.open("3");
		((Spinner) mApp.view(R.id.dropdown)).setSelection(1);
		assertEquals("56 Pistas, Escalas, Mayor, Menor, Canciones, | Category / Did Appear / Escalas;", shown());
	}

	@Test
	public void aFailedLoadIsToldAndTheScreenStaysUsable() throws Exception {
		mApp.open("2");
		assertEquals("56 Pistas, *Archivo, Pista 1, Pista 2, Pista 3, Sin aviso, | Category / Did Appear / Archivo;", tap(R.id.icon_circle_band, 1));
		// "no answer" is the message DataManager gives when the download returned nothing.
		assertEquals("Could not load the list: no answer", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playingShowsTheTrackInTheForegroundWhereTheSectionAllows() throws Exception {
		// "none" means no notification was posted for section 2.
		assertEquals("none", mApp.play("2"));
		// At the first item there is no Previous button, only Pause and Next.
		assertEquals("Pista 1 / Básico: Pause Next", mApp.play("3"));
		// The content intent carries a deep link in the form that SplashscreenActivity parses.
		assertEquals("entrenadorvocal://#!section=3&item=300", shadowOf(mApp.posted().contentIntent).getSavedIntent().getDataString());
		assertFalse(shadowOf(mApp.mService.get()).isForegroundStopped());
		assertEquals(48, mApp.posted().getLargeIcon().getBitmap().getWidth());
	}

	@Test
	public void buttonsPauseResumeAndSkipOnce() throws Exception {
		mApp.play("3");
		assertEquals("Pista 1 / Básico: Play Next", press("Pause"));
		press("Play");
		assertEquals("Pista 2 / Medio: Previous Pause Next", press("Next"));
		assertEquals("Pista 1 / Básico: Pause Next", press("Previous"));
		// Stop keeps the prepared player, so playing section 3 again resumes item 1 and Next moves
		// on to item 2.
		new MediaControllerCompat(mApp.mService.get(), mApp.mService.get().getSessionToken()).getTransportControls().stop();
		mApp.play("3");
		assertEquals("Pista 2 / Medio: Previous Pause Next", press("Next"));
	}

	@Test
	public void liveStopResetsTheStreamOrStopsAsTheSectionSays() throws Exception {
		mApp.play("4");
		// For the live section, the first action shows the stop icon and no chronometer.
		assertEquals(R.drawable.ic_stop_white_24dp, mApp.posted().actions[0].getIcon().getResId());
		assertFalse(mApp.posted().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
		assertEquals("En directo / Radio: Play", press("Pause"));
		assertEquals("En directo / Radio: Pause", press("Play"));
		mApp.play("5");
		assertEquals("En directo / Radio: Pause", press("Pause"));
		// For section 5, pausing leaves the Pause button in place and takes the service out of the
		// foreground.
		assertTrue(shadowOf(mApp.mService.get()).isForegroundStopped());
		mApp.mService.destroy();
		assertEquals("none", mApp.notification());
		// Destroying the service removes the notification and leaves no broadcast receivers
		// registered.
		assertEquals(0, shadowOf(mApp.mService.get().getApplication()).getRegisteredReceivers().size());
	}
}
