/*
 * A player driven by a media session that plays a section's items. A controller asks for a section
 * id through onPlayFromMediaId. The service then loads that section's first subsection through
 * DataManager, keeps it as the playlist, and prepares one item at a time with an asynchronous
 * MediaPlayer. onPrepared starts playback, and every change is published as session metadata and
 * as a playback state whose allowed actions depend on the position in the playlist. All paths
 * share mPrepared, which decides whether to resume, pause or prepare again.
 */
package com.obvizo.v2.core.common.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.io.IOException;
import java.util.ArrayList;

// Plays the items of a section; its media session takes section ids as media ids.
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {

	private static final String TAG = MusicService.class.getSimpleName();

	private MediaSessionCompat mSession;
	private MediaPlayer mPlayer;
	private MusicNotificationManager mNotificationManager;

	private ArrayList<GBItem> mPlaylist = new ArrayList<GBItem>();
	/**
	 * The section whose items fill mPlaylist; a play request for the same id resumes instead of
	 * reloading.
	 */
	private String mSectionId;
	/**
	 * The position in mPlaylist of the item being played or prepared.
	 */
	private int mIndex;
	// The player holds the current item, ready to start.
	private boolean mPrepared;

	private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
		@Override
		public void onPlayFromMediaId(final String mediaId, Bundle extras) {
			// Same section: a prepared player resumes at its position; after a reset, the current
			// item is prepared again.
			if (mediaId.equals(mSectionId)) {
				if (mPrepared)
					start();
				else
					play(mIndex);
				return;
			}
			// Another section: its subsection 0 is loaded, with the cache allowed, and playback
			// restarts from its first item. The fields change only once the items arrive, and a
			// failed load leaves the current playlist and state untouched.
			DataManager.instance().getItems(new IDataManager.ItemsListener() {
				@Override
				public void onItemsLoaded(ArrayList<GBItem> items, String nextPage, boolean append) {
					mSectionId = mediaId;
					mPlaylist = items;
					play(0);
				}

				@Override
				public void onItemsFailed(String message) {
				}
			}, mediaId, 0, true);
		}

		@Override
		public void onPause() {
			pause(PlaybackStateCompat.STATE_PAUSED);
		}

		@Override
		public void onStop() {
			// Stop only pauses the player and keeps mPrepared, so a later play of the same section
			// resumes where it stopped.
			pause(PlaybackStateCompat.STATE_STOPPED);
		}

		@Override
		public void onSkipToNext() {
			// These bounds match the actions that setState offers, so a skip past either end does
			// nothing.
			if (mIndex + 1 < mPlaylist.size())
				play(mIndex + 1);
		}

		@Override
		public void onSkipToPrevious() {
			if (mIndex > 0)
				play(mIndex - 1);
		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// Drops the stream's buffer: the next play prepares it afresh.
			if ("ACTION_RESET".equals(action)) {
				mPlayer.reset();
				// With mPrepared false, the pause that follows does not call into the reset
				// player.
				mPrepared = false;
				pause(PlaybackStateCompat.STATE_PAUSED);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSession = new MediaSessionCompat(this, TAG);
		mSession.setCallback(mCallback);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		try {
			// A RemoteException here is only logged, and the service goes on.
			mNotificationManager = new MusicNotificationManager(this);
		} catch (RemoteException e) {
			GBLog.w(TAG, e.toString());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; clients reach the session through getSessionToken.
		return null;
	}

	public MediaSessionCompat.Token getSessionToken() {
		return mSession.getSessionToken();
	}

	private void play(int index) {
		mIndex = index;
		// Cleared first, so that pause and setState treat the player as not ready while it
		// prepares.
		mPrepared = false;
		GBItem item = mPlaylist.get(index);
		// Every id key carries the section id, except __UNFORMATTED_ID__, which carries the item's
		// own id.
		mSession.setMetadata(new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
				.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title)
				.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
				.putString("__SECTION_ID__", mSectionId)
				.putString("__PLAYLIST_ID__", mSectionId)
				.putString("__LARGE_THUMBNAIL__", item.thumbnailUrl)
				.putString("__UNFORMATTED_ID__", item.id)
				.build());
		// Reset returns the player to its idle state, the only state in which MediaPlayer allows
		// setDataSource.
		mPlayer.reset();
		try {
			mPlayer.setDataSource(item.mediaUrl);
			// The player prepares without blocking the main thread, and onPrepared starts playback
			// once it is ready.
			mPlayer.prepareAsync();
			setState(PlaybackStateCompat.STATE_BUFFERING);
		} catch (IOException e) {
			GBLog.w(TAG, e.toString());
			setState(PlaybackStateCompat.STATE_ERROR);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mPrepared = true;
		start();
	}

	private void start() {
		mPlayer.start();
		setState(PlaybackStateCompat.STATE_PLAYING);
		mNotificationManager.startNotification(mSectionId, mSectionId);
	}

	private void pause(int state) {
		// MediaPlayer rejects pause while it is idle or still preparing, so the player is paused
		// only once prepared; the session state changes either way.
		if (mPrepared)
			mPlayer.pause();
		setState(state);
	}

	private void setState(int state) {
		// Example: at index 0 of three items, previous is left out and next is added; at index 2,
		// only previous is added.
		long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
		if (mIndex > 0)
			actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
		if (mIndex + 1 < mPlaylist.size())
			actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
		mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
				.setState(state, mPrepared ? mPlayer.getCurrentPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build());
	}

	@Override
	public void onDestroy() {
		// The notification is stopped first, and then the player and the session are released.
		mNotificationManager.stopNotification();
		mPlayer.release();
		mSession.release();
		super.onDestroy();
	}
}
