/*
 * Keeps a media-style notification in step with a MusicService's media session and turns its
 * buttons back into transport commands. The constructor gets the session token, builds a
 * controller and prepares one broadcast PendingIntent per button. startNotification snapshots
 * metadata and playback state, builds the notification, registers the controller callback and this
 * receiver, and puts the service in the foreground. From then on the callback rebuilds and reposts
 * the notification on each state or metadata change, and onReceive maps button broadcasts to
 * TransportControls calls. Every post, the foreground call and the cancel use id 5, so each update
 * replaces the same notification.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.entrenadorvocal.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver
{
    private MusicService mMusicService;

    private MediaControllerCompat.TransportControls mTransportControls;
    /**
     * createNotification yields null unless both this and mPlaybackState are non-null; they are
     * filled by startNotification and by the callbacks.
     */
    private MediaMetadataCompat mMetadata;
    private PlaybackStateCompat mPlaybackState;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;

    private NotificationManagerCompat mNotificationManager;
    /**
     * All five share request code 100 and FLAG_CANCEL_CURRENT, yet they stay separate
     * PendingIntents because each Intent carries a different action.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    /**
     * Refreshed from the metadata on every createNotification, so they describe the track shown
     * last.
     */
    private String mPlaylistId;
    private String mSectionId;
    private boolean mStarted, mIsLiveStream;

    private final int mNotificationColor;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback()
    {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            mPlaybackState = state;
            // STOPPED and NONE only lift the foreground status; passing false keeps the
            // notification on screen, and the receiver and callback stay registered.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE)
            {
                setStarted(false);
                mMusicService.stopForeground(false);
            }
            else
            {
                // Any other state rebuilds from the new state plus the last metadata; if metadata
                // is still missing the result is null and nothing is posted.
                Notification notification = createNotification();
                if (notification != null)
                {
                    mNotificationManager.notify(5, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null)
            {
                mNotificationManager.notify(5, notification);
            }
        }

        @Override
        public void onSessionDestroyed()
        {
            super.onSessionDestroyed();
            // The session was replaced, so the controller is rebuilt from the service's current
            // token; a RemoteException is dropped so the callback never throws.
            try
            {
                updateSessionToken();
            }
            catch (RemoteException e)
            {
            }
        }
    };

    public MusicNotificationManager(MusicService service) throws RemoteException
    {
        mMusicService = service;
        // Must run before anything else. mSessionToken is still null here, so any non-null token
        // creates mController and mTransportControls; mStarted is false, so the callback is not
        // registered yet.
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.entrenadorvocal.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.entrenadorvocal.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.entrenadorvocal.stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.entrenadorvocal.prev").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.entrenadorvocal.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        mNotificationManager.cancelAll();
    }

    public void startNotification(String sectionId, String playlistId)
    {
        // Does nothing when the section disables the player notification, or when already started
        // on the same playlist. Example: started on "p1", then a call with "p1" is a no-op and a
        // call with "p2" rebuilds and re-registers. playlistId must be non-null once mStarted is
        // true, because equals is called on it.
        if (!Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId) &&
                (!mStarted || !playlistId.equals(mPlaylistId)))
        {
            // createNotification reads only these fields, so they are loaded from the controller
            // first.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            Notification notification = createNotification();
            if (notification != null)
            {
                mController.unregisterCallback(mCb); // a stop or a playlist change left it registered
                mController.registerCallback(mCb);
                // The filter is built after createNotification because that call sets
                // mIsLiveStream. Live streams listen for stop and others for pause, which matches
                // the intent addPlayPauseAction attaches to the button.
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.entrenadorvocal.next");
                filter.addAction(mIsLiveStream ? "com.obvizo.entrenadorvocal.stop" : "com.obvizo.entrenadorvocal.pause");
                filter.addAction("com.obvizo.entrenadorvocal.play");
                filter.addAction("com.obvizo.entrenadorvocal.prev");
                try
                {
                    // Likewise: registered twice, each button would act twice.
                    mMusicService.unregisterReceiver(this);
                }
                catch (IllegalArgumentException ex)
                {
                    // not registered yet.
                }
                mMusicService.registerReceiver(this, filter);

                // Same id 5 as the callback's notify calls, so later updates replace this
                // foreground notification.
                mMusicService.startForeground(5, notification);
                // Set only after the build above, so that build ran with mStarted false and took
                // the early return in setNotificationPlaybackState.
                setStarted(true);
            }
        }
    }

    public void stopNotification()
    {
        // Also cleans up after a stop, which cleared mStarted only; repeated calls are harmless.
        if (mController != null)
        {
            setStarted(false);
            mController.unregisterCallback(mCb);
            // Passing true removes the notification along with the foreground status; cancel(5)
            // then clears a notification left by an earlier stopForeground(false).
            mMusicService.stopForeground(true);
            try
            {
                mNotificationManager.cancel(5);
                mMusicService.unregisterReceiver(this);
            }
            catch (IllegalArgumentException ex)
            {
                // ignore if the receiver is not registered.
            }
        }
    }

    public void setStarted(boolean started)
    {
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // Unknown actions match no case and are ignored.
        switch (action)
        {
            case "com.obvizo.entrenadorvocal.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.entrenadorvocal.play":
                // Play restarts the current media through its media id, taken from the stored
                // metadata.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case "com.obvizo.entrenadorvocal.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.entrenadorvocal.prev":
                mTransportControls.skipToPrevious();
                break;
            case "com.obvizo.entrenadorvocal.stop":
                // The stop broadcast is only registered for live streams; a section setting
                // chooses between the custom "ACTION_RESET" action and a plain stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                }
                else
                {
                    mTransportControls.stop();
                }
                break;
        }
    }

    private void updateSessionToken() throws RemoteException
    {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // Acts only when the token changed. Traces: null to T builds a controller; T to T does
        // nothing; T to U unregisters the callback from the old controller and builds a new one; T
        // to null clears the token but keeps the old mController. The callback moves to a new
        // controller only while started.
        if ((mSessionToken == null && freshToken != null) || (mSessionToken != null && !mSessionToken.equals(freshToken)))
        {
            if (mController != null)
            {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null)
            {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mStarted)
                {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description)
    {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // SINGLE_TOP keeps a running splash activity on top from being stacked again; the deep
        // link travels as the intent data.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(
                mMusicService, 100, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String createInternalLink(MediaDescriptionCompat description)
    {
        // Stays empty unless both ids are non-empty. Example: media id "s1" and item "i9" give the
        // custom scheme followed by "#!section=s1&item=i9".
        String internalLink = "";
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId))
        {
            internalLink = String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }
        return internalLink;
    }

    private Notification createNotification()
    {
        Notification notification;
        if (mMetadata != null && mPlaybackState != null)
        {
            mSectionId = mMetadata.getString("__SECTION_ID__");
            mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
            mIsLiveStream = Settings.getGbsettingsSectionsType(mSectionId) == SettingsConstants.ModuleType.LIVE;

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService);
            // Index of play/pause among the added actions, which is the one shown in compact view.
            // With previous, the order is [prev, play/pause, next] and the index is 1; without it,
            // [play/pause, next] gives 0.
            int playPauseButtonPosition = 0;
            if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
            {
                notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                        mMusicService.getString(R.string.label_previous), mPreviousIntent);
                playPauseButtonPosition = 1;
            }
            addPlayPauseAction(notificationBuilder);
            if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
            {
                notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                        mMusicService.getString(R.string.label_next), mNextIntent);
            }

            MediaDescriptionCompat description = mMetadata.getDescription();
            String fetchArtUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
            Bitmap art;
            // A non-empty URL uses the cached big image, or falls back to the track icon while it
            // is not cached; no URL uses the app icon.
            if (fetchArtUrl != null && !fetchArtUrl.isEmpty())
            {
                art = AlbumArtCache.getInstance().getBigImage(fetchArtUrl);
                if (art == null)
                {
                    art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
                }
            }
            else
            {
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
            }

            notificationBuilder
                    .setStyle(new NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(playPauseButtonPosition)
                            .setMediaSession(mSessionToken)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(createActionIntent()))
                    .setColor(mNotificationColor)
                    .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(createContentIntent(description))
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(art);

            // The chronometer is turned on here for non-live media, and
            // setNotificationPlaybackState may then turn it off or leave it untouched.
            if (!mIsLiveStream)
            {
                notificationBuilder.setUsesChronometer(true);
            }

            setNotificationPlaybackState(notificationBuilder);

            // The builder is handed over so the async fetch can repost it with the downloaded art.
            if (fetchArtUrl != null)
            {
                fetchBitmapFromURLAsync(fetchArtUrl, notificationBuilder);
            }
            notification = notificationBuilder.build();
        }
        else
        {
            notification = null;
        }
        return notification;
    }

    // Creates the media button intent sent by the notification's cancel button
    private PendingIntent createActionIntent()
    {
        Intent actionIntent = new Intent("android.intent.action.MEDIA_BUTTON");
        actionIntent.setPackage(mMusicService.getPackageName());
        actionIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        // The stop key event goes through the standard media button broadcast, not through this
        // receiver's actions.
        return PendingIntent.getBroadcast(mMusicService, 0, actionIntent, 0);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder)
    {
        String label;
        int icon;
        PendingIntent intent;
        // While playing, live streams get a stop icon and intent and other media get pause, both
        // under the pause label; in any other state the button plays.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING)
        {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        }
        else
        {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new android.support.v4.app.NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder)
    {
        // When not started, the method leaves the foreground but keeps the notification and skips
        // the time, chronometer and ongoing settings, so the builder keeps whatever
        // createNotification set.
        if (mPlaybackState == null || !mStarted)
        {
            mMusicService.stopForeground(false);
            return;
        }

        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0)
        {
            // Backdates the start time by the position. Example: at position 30000 ms, when = now
            // - 30000, so the chronometer reads 0:30.
            builder
                    .setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) builder.setUsesChronometer(true);
        }
        else
        {
            // Outside active playback, no time or running chronometer is shown.
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }

    private void fetchBitmapFromURLAsync(final String bitmapUrl, final NotificationCompat.Builder builder)
    {
        AlbumArtCache.getInstance().fetch(bitmapUrl, new AlbumArtCache.FetchListener()
        {
            @Override
            public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon)
            {
                // Metadata may have changed while the fetch ran; the art is applied only if the
                // current thumbnail URL still equals the fetched one.
                if (mMetadata != null && mMetadata.getString("__LARGE_THUMBNAIL__") != null)
                {
                    // If the media is still the same, update the notification:
                    if (mMetadata.getString("__LARGE_THUMBNAIL__").equals(artUrl))
                    {
                        builder.setLargeIcon(bitmap);
                        // Rebuilds from the builder captured at creation, so the reposted
                        // notification shows that moment's buttons and state with the new art.
                        mNotificationManager.notify(5, builder.build());
                    }
                }
            }
        });
    }
}
