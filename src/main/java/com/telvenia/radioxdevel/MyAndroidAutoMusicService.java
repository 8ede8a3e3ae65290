/*
 * Mirrors the player's state onto a separate media session for Android Auto. The session token is
 * published in onCreate so car clients can connect. A receiver registered with LocalBroadcaster
 * rebuilds the session's metadata or playback state from the static current* fields whenever one
 * of the two update actions is broadcast. Browsing offers a single empty root. The receiver must
 * stay paired between onCreate and onDestroy, since LocalBroadcaster keeps it in its map until it
 * is removed.
 */
package com.telvenia.radioxdevel;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import broadcast.LocalBroadcaster;

/** Android Auto's media service: it shows what MyBass plays on its own media session. */
public class MyAndroidAutoMusicService extends MediaBrowserServiceCompat {
    /**
     * Read when a broadcast is delivered on the main thread, not when it is sent, so they must
     * hold the new values before the broadcast goes out.
     */
    public static String currentArtist, currentTitle, currentAlbum;
    public static int currentPlaybackState;
    public MediaSessionCompat session;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the cover update is taken as a state update; the filter admits
            // only these two actions.
            if ("AndroidAutoIntentActionUpdateCover".equals(intent.getAction())) {
                session.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentArtist)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentAlbum)
                        .build());
            } else {
                // Position is reported as unknown and speed as 1; currentPlaybackState must be one
                // of PlaybackStateCompat's STATE_ constants.
                session.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)
                        .setState(currentPlaybackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                        .build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "AndroidAuto");
        session.setActive(true);
        setSessionToken(session.getSessionToken());
        IntentFilter filter = new IntentFilter("AndroidAutoIntentActionUpdateCover");
        filter.addAction("AndroidAutoIntentActionUpdateState");
        LocalBroadcaster.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcaster.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    // The browse tree is the root alone.
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The list is always empty, so Auto has nothing to browse and only controls the current
        // session.
        result.sendResult(new ArrayList<>());
    }

    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only while the device is in car UI mode.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
