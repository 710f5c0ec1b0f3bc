package com.obvizo.v2;

import android.app.*;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.obvizo.entrenadorvocal.R;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String PAGE = "Aire, Apoyo, Boca, Cuello, Eco, Labios, Nariz, Sirena, Soplo, Tono, ";

    private ActivityController<RootActivity> mScreen;
    private ServiceController<MusicService> mService = Robolectric.buildService(MusicService.class);

    private View view(int id) {
        return mScreen.get().findViewById(id);
    }

    // The space under the navbar, what the screen shows, then the tracked events.
    private String shown() throws Exception {
        Start.settle();
        String shown = view(R.id.under_navbar).getLayoutParams().height + " " + Start.shown(view(android.R.id.content)) + "|";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsManager"))
            shown += " " + item.msg + ";";
        return shown;
    }

    private String tap(int id, int index) throws Exception {
        ((ViewGroup) view(id)).getChildAt(index).performClick();
        return shown();
    }

    private ListView scrollToEnd() throws Exception {
        ListView list = (ListView) view(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        Start.settle();
        return list;
    }

    @Test
    public void opensTheFirstSectionWithItsSelector() throws Exception {
        mScreen = Start.launch(null);
        assertEquals("56 *Voz, Escalas, " + PAGE + "Ad, Ejercicios, |", shown());
    }

    @Test
    public void pickingASubsectionShowsItsItems() throws Exception {
        mScreen = Start.launch(null);
        assertEquals("56 Voz, *Escalas, Mayor, Menor, Ad, Ejercicios, | Category / Did Appear / Escalas;", tap(R.id.circle_band, 1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWhileThereIsOne() throws Exception {
        mScreen = Start.launch(null);
        scrollToEnd();
        scrollToEnd();
        assertEquals("56 *Voz, Escalas, " + PAGE + "Eje, Voz, Ritmo, Ad, Ejercicios, |", shown());
    }

    @Test
    public void pullingReloadsFromTheServer() throws Exception {
        mScreen = Start.launch(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) scrollToEnd().getParent();
        // What the pull gesture ends in: the spinner shows and the refresh listener is called.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(13, ((ListView) view(android.R.id.list)).getCount());
        assertEquals("56 *Voz, Escalas, " + PAGE + "Ad, Ejercicios, | Section / Refreshed / Ejercicios;", shown());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theBannerIsRefreshedAfterStopAndResume() throws Exception {
        mScreen = Start.launch(null);
        View banner = ((ViewGroup) view(R.id.ad_container)).getChildAt(0);
        mScreen.pause().stop().restart().start().resume();
        assertEquals("Ad, ", Start.shown(view(R.id.ad_container)));
        assertNotSame(banner, ((ViewGroup) view(R.id.ad_container)).getChildAt(0));
    }

    @Test
    public void deepLinksOpenTheirSectionWithItsTemplate() throws Exception {
        mScreen = Start.launch("4");
        assertEquals("0 En directo, Radio, |", shown());
        mScreen = Start.launch("2");
        assertNotNull(((TextView) view(R.id.navbar)).getCompoundDrawables()[2]);
        assertEquals("56 *Pistas, Archivo, Pista 1, Pista 2, Pista 3, Sin aviso, |", shown());
        mScreen = Start.launch("3");
        ((Spinner) view(R.id.dropdown)).setSelection(1);
        assertEquals("56 Pistas, Escalas, Mayor, Menor, Canciones, | Category / Did Appear / Escalas;", shown());
    }

    @Test
    public void aFailedLoadIsToldAndTheScreenStaysUsable() throws Exception {
        mScreen = Start.launch("2");
        assertEquals("56 Pistas, *Archivo, Pista 1, Pista 2, Pista 3, Sin aviso, | Category / Did Appear / Archivo;", tap(R.id.icon_circle_band, 1));
        assertEquals("Could not load the list: no answer", ShadowToast.getTextOfLatestToast());
    }

    private Notification notification() {
        return shadowOf((NotificationManager) mService.get().getSystemService("notification")).getNotification(5);
    }

    private String press(String label) throws Exception {
        for (Notification.Action action : notification().actions)
            if (action.title.equals(label))
                action.actionIntent.send();
        return Start.shown(mService.get());
    }

    @Test
    public void playingShowsTheTrackInTheForegroundWhereTheSectionAllows() throws Exception {
        assertEquals("none", Start.play(mService.create().get(), "2"));
        assertEquals("Pista 1 / Básico: Pause Next", Start.play(mService.get(), "3"));
        assertEquals("entrenadorvocal://#!section=3&item=300", shadowOf(notification().contentIntent).getSavedIntent().getDataString());
        assertFalse(shadowOf(mService.get()).isForegroundStopped());
        assertEquals(48, notification().getLargeIcon().getBitmap().getWidth());
    }

    @Test
    public void buttonsPauseResumeAndSkipOnce() throws Exception {
        Start.play(mService.create().get(), "3");
        assertEquals("Pista 1 / Básico: Play Next", press("Pause"));
        press("Play");
        assertEquals("Pista 2 / Medio: Previous Pause Next", press("Next"));
        assertEquals("Pista 1 / Básico: Pause Next", press("Previous"));
        new MediaControllerCompat(mService.get(), mService.get().getSessionToken()).getTransportControls().stop();
        Start.play(mService.get(), "3");
        assertEquals("Pista 2 / Medio: Previous Pause Next", press("Next"));
    }

    @Test
    public void liveStopResetsTheStreamOrStopsAsTheSectionSays() throws Exception {
        Start.play(mService.create().get(), "4");
        assertEquals(R.drawable.ic_stop_white_24dp, notification().actions[0].getIcon().getResId());
        assertFalse(notification().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals("En directo / Radio: Play", press("Pause"));
        Start.play(mService.get(), "5");
        assertEquals("En directo / Radio: Pause", press("Pause"));
        assertTrue(shadowOf(mService.get()).isForegroundStopped());
        assertEquals("none", Start.shown(mService.destroy().get()));
    }
}
