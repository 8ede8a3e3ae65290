/*
 * Plays network streams and podcasts through the BASS library on one shared channel, and mirrors
 * the player's state into a media session, a media-style notification, Android Auto fields and a
 * PlayerCallback. playUrl either opens a video activity, calls playMusic at once when PlayService
 * is already foreground, or starts that service, whose onStartCommand calls playMusic through the
 * static instance. playMusic runs a UrlPlayer on a worker thread, which opens or resumes the
 * stream, attaches sync callbacks and broadcasts a foreground request; stopPlayer broadcasts the
 * reverse. Sync callbacks and the stallChecker poller react to stalls, metadata, stream end and
 * finished downloads, and may reconnect through resolveAndPlay. initBass must run before playback.
 */
package com.telvenia.radioxdevel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.UdineDeveloper.supersix.R;
import com.un4seen.bass.BASS;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.MyAndroidAutoMusicService;
import com.telvenia.radioxdevel.NotificationIntentService;
import com.telvenia.radioxdevel.NotificationPlayerActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.nio.ByteBuffer;
import java.util.Objects;

import broadcast.LocalBroadcaster;

import helpers.ConfigHelper;
import helpers.NetworkUtils;

import player.PlayerState;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class MyBass {

    private static final String logTag = "MyBass";
    // Handle of the single BASS stream that every instance acts on. It is 0 before any stream is
    // opened and after a failed open, and only UrlPlayer.play assigns it, under lock.
    private static int channel;
    // Set by the constructor and read by the static helpers, such as buildNotification and
    // cancelNotification, which have no instance to hand.
    private static Context appContext;
    // restartPlayback calls playMusic through this field, so it must point at the live player
    // before PlayService or BackupWorker run.
    public static MyBass instance;
    @SuppressLint("StaticFieldLeak")
    public static AudioManager audioManager;
    // initBass fills maxVolume and currentVolume from the music stream. buildNotification unboxes
    // currentVolume, so initBass must have run before any notification is built.
    public static Integer maxVolume, currentVolume, volumeLevel = 5;
    // isForeground tells playUrl whether to play at once or start PlayService first; stopPlayer
    // clears it. isForegroundStarted records a successful startForeground and decides whether the
    // stop broadcast also stops the service. checkEndSync gates the retries in endSyncCheck.
    public static Boolean isForeground = false, isForegroundStarted = false, isPaused = false, checkEndSync = false;
    public NotificationManagerCompat notificationManager;
    // Static, so buildNotification can attach its session token on versions before R; the
    // constructor replaces it for all instances.
    static MediaSessionCompat mediaSession;
    private static SourceType sourceType = null;
    // Last metadata sent to the media session; updateMediaMetadata rebuilds metadata only when one
    // of these differs.
    private static String lastTitle = "", lastArtist = "", lastAlbum = "";
    // Starts at -1, which matches neither paused nor playing, so the first updatePlaybackState
    // call always publishes a state.
    private static int lastState = -1;
    // Polling runnable built in initBass; the stall sync and each play or resume post it to
    // handler.
    Runnable stallChecker;
    PlayerCallback callback;
    Handler handler = new Handler();
    // Incremented by each UrlPlayer.play call; a stream whose session number is no longer current
    // is freed instead of becoming the channel.
    int bufferSession;
    // Guards bufferSession and the assignment of channel, which play calls on different worker
    // threads reach concurrently.
    Object lock = new Object();
    // Counts consecutive polls in which the channel was neither playing nor stopped; it is reset
    // to 0 when either state is seen.
    double stallCount = 0;
    // Last URL given to playUrl or setStreamUrl; playMusic takes a copy of it for each UrlPlayer.
    private String streamUrl;
    // Set by downloadSyncProc when a live download ends, and read by endSyncProc to choose a
    // reconnect check over a plain stop.
    private Boolean connectionLost = false;
    // Channel state captured at the most recent focus loss or duck; the AUDIOFOCUS_GAIN branch
    // compares it with the current state.
    private int playbackStatus;

    // Registered by requestFocus. Both loss kinds only ask the UI to pause, and only when the
    // channel is playing; a duck lowers the system music volume; a gain restores any saved volume.
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(logTag, "AUDIOFOCUS focusChange " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(logTag, "AUDIOFOCUS_LOSS");
                    // Storing the state here lets a later AUDIOFOCUS_GAIN know whether the channel
                    // was playing when focus went away.
                    playbackStatus = BASS.BASS_ChannelIsActive(getChannel());
                    if (playbackStatus != BASS.BASS_ACTIVE_PLAYING) {
                        break;
                    }
                    callback.pauseUi();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT");
                    playbackStatus = BASS.BASS_ChannelIsActive(getChannel());
                    if (playbackStatus != BASS.BASS_ACTIVE_PLAYING) {
                        break;
                    }
                    callback.pauseUi();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    playbackStatus = BASS.BASS_ChannelIsActive(getChannel());
                    if (playbackStatus == BASS.BASS_ACTIVE_PLAYING) {
                        Objects.requireNonNull(audioManager);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Only volumes above 1 are saved and lowered. At 7 the volume drops to 1
                        // and 7 is kept in savedVolume; at 1 or 0 nothing changes and a gain has
                        // nothing to restore.
                        if (currentVolume > 1) {
                            savedVolume = currentVolume;
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(logTag, "AUDIOFOCUS_GAIN");
                    int state = BASS.BASS_ChannelIsActive(getChannel());
                    // pauseUi runs here only when the channel was playing at the last loss or duck
                    // and is now stopped or paused.
                    if (playbackStatus == BASS.BASS_ACTIVE_PLAYING && (state == BASS.BASS_ACTIVE_STOPPED || state == BASS.BASS_ACTIVE_PAUSED)) {
                        callback.pauseUi();
                    }
                    if (savedVolume != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        // Clearing it stops a second gain from restoring an old level over a
                        // volume the user set meanwhile.
                        savedVolume = null;
                    }
                    break;
                default:
                    Log.d(logTag, "AUDIOFOCUS focusChange2 " + focusChange);
                    break;
            }
        }
    };

    // Music volume saved before a duck; null means nothing to restore.
    private Integer savedVolume;

    // context and ms go into static fields, so constructing another MyBass swaps them for every
    // instance and for the static helpers.
    public MyBass(PlayerCallback callback, Context context, MediaSessionCompat ms) {
        this.callback = callback;
        appContext = context;
        mediaSession = ms;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private int requestFocus() {
        // Asks for lasting focus on the music stream. Callers ignore the result, so playback goes
        // on even when focus is refused.
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(logTag, "requestAudioFocus AUDIOFOCUS REQUEST GRANTED");
        } else {
            Log.d(logTag, "requestAudioFocus AUDIOFOCUS REQUEST NOTGRANTED " + result);
        }
        return result;
    }

    private void updateCarMetadata(String artist, String title, String album) {
        // Track fields and playback state are compared and broadcast separately, so a title change
        // alone sends only the cover-update action and a pause alone sends only the state-update
        // action.
        if (!artist.equals(MyAndroidAutoMusicService.currentArtist) || !title.equals(MyAndroidAutoMusicService.currentTitle) || !album.equals(MyAndroidAutoMusicService.currentAlbum)) {
            MyAndroidAutoMusicService.currentArtist = artist;
            MyAndroidAutoMusicService.currentTitle = title;
            MyAndroidAutoMusicService.currentAlbum = album;
            Intent iACover = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateCover");
            LocalBroadcaster.getInstance(appContext).sendBroadcast(iACover);
        }
        int state = BASS.BASS_ChannelIsActive(PlayerState.getActiveChannel());
        // Only stopped and paused map to PAUSED; a stalled channel counts as PLAYING. The state
        // comes from PlayerState.getActiveChannel, not from channel.
        final int playbackstatus = (state == BASS.BASS_ACTIVE_STOPPED || state == BASS.BASS_ACTIVE_PAUSED) ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;
        if (playbackstatus != MyAndroidAutoMusicService.currentPlaybackState) {
            MyAndroidAutoMusicService.currentPlaybackState = playbackstatus;
            Intent iAPlayBack = new Intent("AndroidAutoNotifyIntentFilter").setAction("AndroidAutoIntentActionUpdateState");
            LocalBroadcaster.getInstance(appContext).sendBroadcast(iAPlayBack);
        }
    }

    private void updateMediaMetadata(String title, String artist, String album, long duration, long position, long count) {
        // Metadata is rebuilt only on a change of title, artist or album, while
        // updatePlaybackState below is reached on every call and keeps its own change check.
        if (!title.equals(lastTitle) || !artist.equals(lastArtist) || !album.equals(lastAlbum)) {
            lastTitle = title;
            lastArtist = artist;
            lastAlbum = album;
            @SuppressLint("Recycle") MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, album);

            // defaultArt fills art and display icon; album art prefers coverArt and falls back to
            // defaultArt, so with both null no bitmap is sent.
            Bitmap art = PlayerState.defaultArt;
            if (art != null) {
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ART, art);
                metadata.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, PlayerState.defaultArt);
            }
            art = PlayerState.coverArt;
            if (art == null) {
                art = PlayerState.defaultArt;
                if (art != null) {
                    metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art);
                }
            } else {
                metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art);
            }

            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadata.build()));
        }

        updatePlaybackState(position);
    }

    // Static entry point for PlayService and BackupWorker, which hold no reference to a player.
    public static void restartPlayback() {
        instance.playMusic();
    }

    // The state is PAUSED when the channel is stopped or paused, otherwise PLAYING.
    // It is published only when it differs from the static lastState, which all instances share.
    // Previous/next actions are offered only with more than one station.
    private void updatePlaybackState(long position) {
        final int state = isStoppedOrPaused() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;
        if (state != lastState) {
            lastState = state;

            PlaybackState.Builder pb = new PlaybackState.Builder();
            long actions = RadioTelveniaApplication.getInstance().getStations().size() > 1
                    ? PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    : PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
            pb.setActions(actions);

            String str = "";
            if (PlaybackStateCompat.STATE_PAUSED == state) {
                // Speed 0 freezes the reported position; speed 1 in the playing branch lets
                // controllers advance it from position in real time.
                pb.setState(PlaybackState.STATE_PAUSED, position, 0f);
                str = "mediasession STATE_PAUSED";
            } else {
                pb.setState(PlaybackState.STATE_PLAYING, position, 1);
                str = "mediasession STATE_PLAYING";
            }
            Log.d(logTag, str);

            mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(pb.build()));
        }
    }


    private void notifyBluetooth(String title, String artist, String album) {
        Log.d(logTag, "bluetoothNotifyChange 1");
        // The manager is fetched again if the static field is null, since the Bluetooth check
        // below needs it.
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mediaSession == null)
            Log.d(logTag, "bluetoothNotifyChange 2a mMediaSession is NULL");
        else
            Log.d(logTag, "bluetoothNotifyChange 2b mMediaSession NOT NULL");
        if (audioManager != null) {
            // Metadata goes out only while A2DP is on or MainActivity reports a Bluetooth
            // connection, with position -1 passed on to the playback state unchanged.
            if (audioManager.isBluetoothA2dpOn() || MainActivity.isBluetoothConnected()) {
                Log.d(logTag, "bluetoothNotifyChange 3");
                updateMediaMetadata(title, artist, album, 0, -1, 0);
            }
        }
    }

    // Builds notification 478 on channel "478" from PlayerState, the channel state and the
    // application's settings; updateNotification, PlayService.onStartCommand and the
    // startforeground broadcast use it.
    public static Notification buildNotification() {
        int icon, playpauseicon, favoriteIcon, volumeIcon;
        String playpausedesc, favoritedesc, volumedesc;
        MediaStyle mediaStyle;
        int compact = 0;

        Intent playerIntent = new Intent(getContext(), NotificationPlayerActivity.class);
        // Every pending intent uses request code 0; the commands stay distinct because each intent
        // has its own action string.
        PendingIntent playerPendingIntent = PendingIntent.getActivity(getContext(), 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        //favorite command
        Intent favoriteIntent = new Intent(getContext(), NotificationIntentService.class);
        favoriteIntent.setAction("com.example.radioplayer.favorite");
        favoriteIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        PendingIntent favoritePendingIntent = PendingIntent.getService(getContext(), 0, favoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        //play/pause command
        Intent playIntent = new Intent(getContext(), NotificationIntentService.class);
        playIntent.setAction("com.example.radioplayer.play");
        playIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        PendingIntent playPendingIntent = PendingIntent.getService(getContext(), 0, playIntent, PendingIntent.FLAG_MUTABLE);

        //volume command
        Intent volumeIntent = new Intent(getContext(), NotificationIntentService.class);
        volumeIntent.setAction("com.example.radioplayer.volume");
        volumeIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        PendingIntent volumePendingIntent = PendingIntent.getService(getContext(), 0, volumeIntent, PendingIntent.FLAG_MUTABLE);

        //prev command
        Intent prevIntent = new Intent(getContext(), NotificationIntentService.class);
        prevIntent.setAction("com.example.radioplayer.prev");
        prevIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        PendingIntent prevPendingIntent = PendingIntent.getService(getContext(), 0, prevIntent, PendingIntent.FLAG_MUTABLE);

        //next command
        Intent nextIntent = new Intent(getContext(), NotificationIntentService.class);
        nextIntent.setAction("com.example.radioplayer.next");
        nextIntent.putExtra(NotificationCompat.EXTRA_NOTIFICATION_ID, 0);
        PendingIntent nextPendingIntent = PendingIntent.getService(getContext(), 0, nextIntent, PendingIntent.FLAG_MUTABLE);

        icon = R.drawable.ic_music_note_white_24dp;
        if (PlayerState.currentSong != null && PlayerState.currentSong.isFavorite()) {
            favoriteIcon = R.drawable.ic_ms_heart_filled;
            favoritedesc = "REMOVE";
        } else {
            favoriteIcon = R.drawable.ic_ms_heart;
            favoritedesc = "ADD";
        }

        int status = BASS.BASS_ChannelIsActive(PlayerState.getActiveChannel());
        // A stalled channel counts as playing here, so the button shows STOP while buffering.
        if (status == BASS.BASS_ACTIVE_STOPPED || status == BASS.BASS_ACTIVE_PAUSED) {
            playpauseicon = R.drawable.ic_if_notification_play;
            playpausedesc = "PLAY";
        } else {
            playpauseicon = R.drawable.ic_if_notification_pause;
            playpausedesc = "STOP";
        }

        if (currentVolume <= 0) {
            volumeIcon = R.drawable.ic_volume_0_24dp;
            volumedesc = "VOLUME UP";
        } else {
            volumeIcon = R.drawable.ic_volume_3_24dp;
            volumedesc = "SILENCE";
        }

        // Without a current song the station name and subtitle stand in for title and artist.
        String title = PlayerState.currentSong != null ? PlayerState.currentSong.title : PlayerState.stationName;
        String artist = PlayerState.currentSong != null ? PlayerState.currentSong.artist : PlayerState.stationSubtitle;
        Bitmap largeIcon = PlayerState.coverArt != null ? PlayerState.coverArt : PlayerState.defaultArt;

        @SuppressLint("Recycle") NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "478")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(icon)
                .setColor(MainActivity.notificationColor)
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(largeIcon);

        // compact ends as the index of the play/pause action. Favorite plus prev/play/next gives
        // [fav, prev, play, next], compact 2; prev/play/next alone gives compact 1; favorite with
        // one station gives [fav, play], compact 1; neither gives [play], compact 0.
        if (!MyAndroidAutoMusicService.isCarUiMode(getContext())) {
            builder.setContentIntent(playerPendingIntent);
            compact = 0;
            if (RadioTelveniaApplication.currentPodcast == null && RadioTelveniaApplication.getInstance().isFavoritesEnabled()) {
                builder.addAction(favoriteIcon, favoritedesc, favoritePendingIntent);
                compact++;
            }
            if (RadioTelveniaApplication.currentPodcast != null || RadioTelveniaApplication.getInstance().getStations().size() > 1) {
                builder.addAction(R.drawable.ic_skip_previous_32dp, "PREV", prevPendingIntent)
                        .addAction(playpauseicon, playpausedesc, playPendingIntent)
                        .addAction(R.drawable.ic_skip_next_32dp, "NEXT", nextPendingIntent);
                compact++;

            } else {
                builder.addAction(playpauseicon, playpausedesc, playPendingIntent);
            }
            // Podcasts get no volume action; it is appended after play, so it never shifts
            // compact.
            if (RadioTelveniaApplication.currentPodcast == null)
                builder.addAction(volumeIcon, volumedesc, volumePendingIntent);
            // From R on, the session token is not given to the style; earlier versions get
            // mediaSession's token, so mediaSession must be set before this runs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mediaStyle = new MediaStyle().setShowActionsInCompactView(compact);
            } else {
                //noinspection deprecation
                mediaStyle = new MediaStyle().setShowActionsInCompactView(compact).setMediaSession(mediaSession.getSessionToken());
            }
        } else {
            // In car UI mode the notification gets no actions and no content intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mediaStyle = new MediaStyle();
            } else {
                //noinspection deprecation
                mediaStyle = new MediaStyle().setMediaSession(mediaSession.getSessionToken());
            }
        }
        builder.setStyle(mediaStyle);

        Notification notification = builder.build();
        // Clearing defaults drops the default sound, vibration and light flags from the built
        // notification.
        notification.defaults = 0;

        return notification;
    }

    public static void cancelNotification() {
        try {
            // Same id that updateNotification and PlayService post under, so this removes that
            // notification.
            int notifyID = Integer.parseInt("478");
            NotificationManagerCompat nm = NotificationManagerCompat.from(appContext);
            nm.cancel(notifyID);
        } catch (NullPointerException e) {
            Log.e(logTag, e.toString());
        }
    }

    private static Context getContext() {
        return appContext;
    }

    public static int getChannel() {
        return channel;
    }

    // This returns false while the channel plays or stalls.
    public static boolean isStoppedOrPaused() {
        // Queries BASS on each call rather than caching, so the answer follows the current channel
        // handle.
        int state = BASS.BASS_ChannelIsActive(getChannel());
        return (state == BASS.BASS_ACTIVE_STOPPED || state == BASS.BASS_ACTIVE_PAUSED);
    }

    private static void openVideo(String url) {
        Activity ctx = MainActivity.getInstance();
        // The first station's URL always goes to the video activity, whatever station is current,
        // together with the configured video URL and "audio".
        String stationUrl = RadioTelveniaApplication.getInstance().getStations().get(0).url;
        PlayVideoActivity.open(ctx, stationUrl, url, "audio");
    }

    public void playMusic() {
        // The URL is copied before the thread starts, so a later setStreamUrl does not change what
        // this request opens.
        final String url = String.valueOf(streamUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int state = BASS.BASS_ChannelIsActive(channel);
                UrlPlayer up = new UrlPlayer(url);
                // Stopped opens a fresh stream and paused resumes the same channel; a playing or
                // stalled channel is left alone.
                switch (state) {
                    case BASS.BASS_ACTIVE_STOPPED:
                        Log.d(logTag, "playMusic play");
                        up.play();
                        break;
                    case BASS.BASS_ACTIVE_PAUSED:
                        Log.d(logTag, "playMusic resume");
                        up.resume();
                        break;
                }
            }
        }).start();
    }

    public void playDefault() {
        resolveAndPlay(true);
    }

    public void playUrl(String url, boolean main) {

        // Null or empty URLs are ignored without touching streamUrl.
        if (url == null || url.equals(""))
            return;

        // Stored before the video branch, so a later resolveAndPlay reuses this URL even when
        // video was opened instead.
        streamUrl = url;

        if (!MyAndroidAutoMusicService.isCarUiMode(appContext)
                && main && ConfigHelper.isVideoEnabled()) {

            String videourl = PlayerState.isPodcast() ? ConfigHelper.getValue("audio_on_demand") : ConfigHelper.getValue("audio_live");
            if (videourl != null && !videourl.equals("")) {
                // Opens the video 250 ms later on the main thread and returns without starting
                // audio, the analytics event or the service.
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> openVideo(videourl), 250);
                return;
            }
        }

        String evnt;
        Bundle bundle;
        if (PlayerState.isPodcast()) {
            bundle = new Bundle();
            bundle.putString("title", RadioTelveniaApplication.currentPodcast.title);
            evnt = "PODCAST_play";
        } else {
            bundle = new Bundle();
            bundle.putString("ViewTitle", PlayerState.stationName);
            evnt = "ONAIR_play_audio_stream";
        }
        // One analytics event per audio request: the podcast title for podcasts, the station name
        // for live streams.
        RadioTelveniaApplication.logEventWithBundle(evnt, bundle);

        // Once PlayService is foreground playback starts directly; otherwise the service is
        // started and its onStartCommand calls playMusic through instance.
        if (isForeground) {
            playMusic();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (appContext != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                appContext.startForegroundService(new Intent(appContext, PlayService.class));
                            } else {
                                appContext.startService(new Intent(appContext, PlayService.class));
                            }
                        } catch (IllegalStateException e) {
                            Log.e(logTag, e.toString());
                        }
                    }
                }
            }).start();
        }
    }

    // Falls back to the current station's URL when no stream URL is set
    public void resolveAndPlay(boolean main) {
        Log.d(logTag, "playMusicService 1 " + streamUrl);
        if (streamUrl == null && PlayerState.currentStation != null) {
            streamUrl = PlayerState.currentStation.url;
        }
        Log.d(logTag, "playMusicService 2 " + streamUrl);
        // main is true from playDefault but false on the reconnect paths in downloadSyncProc and
        // endSyncCheck, so reconnects never divert to video.
        if (streamUrl != null) {
            playUrl(streamUrl, main);
        }
    }

    // Needs createNotificationChannel to have set notificationManager. It reposts notification 478
    // when notifications are enabled, then pushes track data to Android Auto or to the Bluetooth
    // media session.
    public void updateNotification() {
        try {
            if (RadioTelveniaApplication.getInstance().isNotificationEnabled()) {
                Notification notification = buildNotification();
                notificationManager.notify(Integer.valueOf("478"), notification);

                String title = PlayerState.currentSong != null ? PlayerState.currentSong.title : PlayerState.stationName;
                String artist = PlayerState.currentSong != null ? PlayerState.currentSong.artist : PlayerState.stationSubtitle;
                // An empty station name falls back to the application name for the album field.
                String album = !PlayerState.stationName.equals("") ? PlayerState.stationName : RadioTelveniaApplication.getInstance().getAppName();


                if (MyAndroidAutoMusicService.isCarUiMode(getContext())) {
                    Log.d(logTag, "IsCarUiMode 6a true");
                    // updateCarMetadata takes the artist first, so artist is passed before title here.
                    updateCarMetadata(artist, title, album);
                } else {
                    Log.d(logTag, "IsCarUiMode 6b false");
                    notifyBluetooth(title, artist, album);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(logTag, e.toString());
        }

    }

    public void setStreamUrl(String url) {
        Log.d(logTag, "setUrlStream 1 " + url);
        // Only stores the URL; playback starts on the next playMusic or resolveAndPlay.
        this.streamUrl = url;
    }

    public void stopPlayback() {
        // Stops without cancelling the notification.
        stopPlayer(false);
    }

    public void stopPlayer(boolean cancelNotification) {
        BASS.BASS_ChannelStop(channel);
        callback.onStopped();
        callback.onIdle();
        // Clearing the flag makes the next playUrl start PlayService again rather than play
        // directly.
        isForeground = false;

        Intent iPService = new Intent("com.example.radioplayer.playservice")
                .setAction("com.example.radioplayer.stopforeground");
        // PlayService's receiver reacts to this broadcast by leaving the foreground and possibly
        // stopping itself.
        LocalBroadcaster.getInstance(appContext).sendBroadcast(iPService);
        if (cancelNotification) {
            // The delayed cancel posts to the looper of the calling thread and runs 200 ms after
            // the stop broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelNotification();
                }
            }, 200);
        }

    }

    void showError(String msg) {
        // The logged line adds the BASS error code, while the callback receives only the plain
        // message.
        String m = String.format(appContext.getString(R.string.error_code_log_msg), msg, BASS.BASS_ErrorGetCode());
        Log.e(logTag, m);
        callback.showError(msg);
    }

    @SuppressWarnings("deprecation")
    public void createNotificationChannel() {
        // notificationManager is set on every version; the channel itself is created only from O
        // on.
        notificationManager = NotificationManagerCompat.from(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                CharSequence name = RadioTelveniaApplication.getInstance().getAppName();
                String description = RadioTelveniaApplication.getInstance().getAppDescription();
                @SuppressLint({"LocalSuppress", "WrongConstant"}) int importance = NotificationManagerCompat.IMPORTANCE_LOW;
                // Channel id "478" is the one buildNotification posts to, at low importance.
                NotificationChannel channel = new NotificationChannel("478", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }

        }
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public void initBass() {
        createNotificationChannel();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // If BASS was already initialised this returns at once, so the configuration and the
        // stallChecker setup below are skipped.
        if (!(BASS.BASS_Init(-1, 44100, 131072))) {
            if (BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY) {
                return;
            }
            String msg = appContext.getString(R.string.cant_initialize_error_msg) + "\n\n" + appContext.getString(R.string.splash_dialog_check_connection_msg);
            showError(msg);
            callback.onIdle();
            return;
        }

        // Defaults apply when BASSConfig is missing; optInt also falls back per key when a key is
        // absent or not a number.
        int netPrebuffer = 20, netBuffer = 25000;
        JSONObject bassConfig = RadioTelveniaApplication.getInstance().config.getJson().optJSONObject("BASSConfig");
        if (bassConfig != null) {
            netPrebuffer = bassConfig.optInt("NetPrebuffer", 20);
            netBuffer = bassConfig.optInt("NetBuffer", 25000);
        }

        Log.d(logTag, "step1 Init2 - netPrebuffer: " + netPrebuffer + " - netBuffer: " + netBuffer);

        // These settings apply to streams created afterwards, which is why they come before any
        // UrlPlayer.play.
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1); // enable playlist processing
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF_WAIT, 1); // wait for prebuffering


        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, netPrebuffer);

        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, netBuffer);
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, "RadioPlayer/Android"); // User-Agent
        BASS.BASS_PluginLoad("libbasshls.so", 0); // load HLS plugin
        BASS.BASS_PluginLoad("libbass_ssl.so", 0); // load SSL plugin
        callback.setMode(1);

        // Stopped: idle and stop polling. Playing: loading, onPlaying, and stop polling. Any other
        // state, including paused, marks buffering and polls again every 50 ms; after 200 reposts,
        // about 10 s, it stops and restarts the default stream.
        stallChecker = new Runnable() {
            @Override
            public void run() {

                int state = BASS.BASS_ChannelIsActive(channel);

                if (state == BASS.BASS_ACTIVE_STOPPED) {
                    Log.d(logTag, "mtimer step2 " + state);
                    callback.onIdle();
                    stallCount = 0;
                } else if (state == BASS.BASS_ACTIVE_PLAYING) {
                    Log.d(logTag, "mtimer step3 " + state);

                    callback.showLoading();
                    stallCount = 0;
                    callback.onPlaying();
                } else {
                    Log.d(logTag, "mtimer step4a buffering active " + state);
                    if (BASS.BASS_ChannelIsActive(channel) != BASS.BASS_ACTIVE_PLAYING) {
                        Log.d(logTag, "mtimer step4b buffering active " + state);
                        callback.setBuffering(true);
                    }
                    stallCount++;
                    Log.d(logTag, "mtimer step4c mStallCount " + stallCount);
                    // Counts 1 to 200 repost the check; the 201st stalled poll resets the counter
                    // and restarts playback from the stored or station URL.
                    if (stallCount <= 200) {
                        handler.postDelayed(stallChecker, 50);
                    } else {
                        stallCount = 0;
                        stopPlayback();
                        playDefault();
                    }
                }

            }

        };

    }

    public void pausePlayback() {
        // Pausing keeps the channel, so the next playMusic sees BASS_ACTIVE_PAUSED and resumes it
        // instead of reopening the URL.
        BASS.BASS_ChannelPause(channel);
        callback.onStopped();
        callback.onIdle();
    }

    // Hands metadata changes to the main thread, where podcasts refresh their info and live
    // streams report playing.
    BASS.SYNCPROC metaSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "MetaSync dometa 3");

                    if (PlayerState.isPodcast()) {
                        callback.showPodcastInfo();
                    } else {
                        callback.onPlaying();
                    }
                }
            });

        }
    };

    // handler belongs to the thread that built this object, so the stall checker runs there, not
    // on the thread BASS calls syncs on.
    BASS.SYNCPROC stallSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "StallSync mtimer step5a");
            if (data == 0) {
                Log.d(logTag, "StallSync mtimer step5b");
                // With BASS_SYNC_STALL, data 0 means playback stalled and 1 means it resumed. Only
                // a stall starts polling, 100 ms later, in place of any polling still pending; a
                // resume is seen by the checker itself.
                handler.removeCallbacks(stallChecker);
                handler.postDelayed(stallChecker, 100);
            }
        }
    };

    // Acts only when data is 0, and only for live streams: it reconnects at once through
    // resolveAndPlay(false) and flags the connection as lost for endSyncProc.
    BASS.SYNCPROC downloadSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "DownloadSync mtimer step7a");
            if (data == 0) {
                Log.d(logTag, "DownloadSync mtimer step7b");
                if (!PlayerState.isPodcast()) {
                    RadioTelveniaApplication.logEvent("PLAYER_sync_download");
                    resolveAndPlay(false);
                    connectionLost = true;
                    Log.d(logTag, "DownloadSync mtimer step7c connectionLost " + connectionLost);
                }
            }
        }
    };

    // Consecutive offline checks in endSyncCheck; reset when the network returns, when retries run
    // out, or when checkEndSync is false.
    int endSyncRetries = 0;

    private Runnable endSyncCheck = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "EndSync mtimer step6d");
            if (checkEndSync) {

                // Connectivity is rechecked on each run; the first failed check logs one analytics
                // event.
                connectionLost = !NetworkUtils.isConnected(getContext());
                Log.d(logTag, "EndSync mtimer step6d connectionLost " + connectionLost);
                if (connectionLost) {
                    endSyncRetries++;
                    Log.d(logTag, "EndSync mtimer step6d1 connectionLost " + connectionLost +" "+ endSyncRetries);
                    if (endSyncRetries == 1) {
                        RadioTelveniaApplication.logEvent("PLAYER_after_sync_download_failed");
                    }
                    // Up to 60 further checks 1.5 s apart, about 90 s in all, before playback
                    // stops.
                    if (endSyncRetries <= 60)
                        new Handler().postDelayed(endSyncCheck, 1500);
                    else {
                        endSyncRetries = 0;
                        stopPlayback();
                    }
                } else {
                    endSyncRetries = 0;
                    Log.d(logTag, "EndSync mtimer step6d2 connectionLost " + connectionLost);
                    resolveAndPlay(false);
                }
            } else {
                endSyncRetries = 0;
                connectionLost = false;
            }
        }
    };

    // On stream end, podcasts log an event and call onEnded. A live stream whose download was
    // flagged lost clears the flag and runs endSyncCheck after 500 ms; otherwise playback stops.
    BASS.SYNCPROC endSyncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Log.d(logTag, "EndSync mtimer step6");
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PlayerState.isPodcast()) {
                        Log.d(logTag, "EndSync mtimer step6a");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", RadioTelveniaApplication.currentPodcast.title);
                        RadioTelveniaApplication.logEventWithBundle("PODCAST_end", bundle);
                        callback.onEnded(1, true);

                    } else {
                        Log.d(logTag, "EndSync mtimer step6b");
                        if (connectionLost) {
                            Log.d(logTag, "EndSync mtimer step6c");
                            connectionLost = false;
                            callback.setBuffering(false);
                            new Handler().postDelayed(endSyncCheck, 500);
                        } else {
                            Log.d(logTag, "EndSync mtimer step6e");
                            stopPlayback();
                        }
                    }

                }
            });
        }
    };

    BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
        }
    };

    // One is built per playMusic call with a copy of the URL: play opens a new stream on the
    // worker thread, and resume restarts the existing channel.
    public class UrlPlayer {

        String url;

        UrlPlayer(String httpUrl) {
            url = httpUrl;
        }

        public void play() {

            int session;
            synchronized (lock) {
                // Each play() call takes a new session number under the lock. It is also passed to
                // BASS_StreamCreateURL as the user value, so only the most recent request may take
                // over the channel.
                session = ++bufferSession;
            }

            // The current stream is freed before the new one is opened, so a failed open leaves no
            // channel playing.
            BASS.BASS_StreamFree(channel);
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // UI calls go to the main thread, since play runs on the worker thread started by
            // playMusic.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setBuffering(false);
                    if (PlayerState.isPodcast()) {
                        callback.showPodcastInfo();
                    }
                }
            });

            Log.d(logTag, "OpenUrl step12 play " + url);

            int combinedFlags;

            // Podcasts are opened without BASS_STREAM_BLOCK; both kinds use auto-free and status
            // reporting.
            if (PlayerState.isPodcast()) {
                combinedFlags = BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE;
            } else {
                combinedFlags = BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_AUTOFREE;
            }

            // stream is 0 when the URL cannot be opened; that case is handled after the session check.
            int stream = BASS.BASS_StreamCreateURL(url, 0, combinedFlags, downloadProc, session);

            Log.e(logTag, "BASS Error: " + BASS.BASS_ErrorGetCode());

            // A newer request has started meanwhile: drop this stream
            synchronized (lock) {
                if (session != bufferSession) {
                    if (stream != 0) BASS.BASS_StreamFree(stream);
                    return;

                }

                channel = stream;

            }

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(channel, info);

            // A zero channel means the open failed; the message names no network first, then an
            // unavailable podcast, else an offline station.
            if (channel == 0) {

                String message = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!NetworkUtils.isConnected(appContext)) {
                    message += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else if (PlayerState.isPodcast()) {
                    message += appContext.getString(R.string.podcast_not_available_msg);
                } else {
                    message += appContext.getString(R.string.radio_offline_msg);
                }

                showError(message);

                stopPlayback();
            } else {
                // Polling starts 100 ms later and moves the UI from buffering to playing or idle.
                handler.postDelayed(stallChecker, 100);


                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_META, 0, metaSyncProc, 0); // Shoutcast
                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_OGG_CHANGE, 0, metaSyncProc, 0);
                BASS.BASS_ChannelSetSync(channel, 66304, 0, metaSyncProc, 0); // HLS segment
                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_STALL, 0, stallSyncProc, 0); // Network stall/resume
                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, endSyncProc, 0); // end of stream
                BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_DOWNLOAD, 0, downloadSyncProc, 0); // download finished

                BASS.BASS_ChannelPlay(channel, false); // play it!
                PlayerState.stopped = false;


                // Focus is requested after the channel starts, and the result is not checked.
                requestFocus();

                if (MyAndroidAutoMusicService.isCarUiMode(appContext)) {
                    callback.showLoading();
                }
                callback.onResumed();

                Intent iPService = new Intent("com.example.radioplayer.playservice")
                        .setAction("com.example.radioplayer.startforeground");
                // PlayService's receiver calls startForeground again with a freshly built
                // notification.
                LocalBroadcaster.getInstance(appContext).sendBroadcast(iPService);
            }
        }

        public void resume() {
            // Unlike play, these UI calls run directly on the calling worker thread.
            callback.setBuffering(false);
            if (PlayerState.isPodcast()) {
                callback.showPodcastInfo();
            }

            Log.d(logTag, "OpenUrl step12 resume " + url);

            BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
            BASS.BASS_ChannelGetInfo(channel, info);
            // Reached when no stream was ever opened or the last open failed, giving the same
            // error path as play.
            if (channel == 0) {

                String message = appContext.getString(R.string.cant_play_error_msg) + "\n\n";
                if (!NetworkUtils.isConnected(appContext)) {
                    message += appContext.getString(R.string.splash_dialog_check_connection_msg);
                } else if (PlayerState.isPodcast()) {
                    message += appContext.getString(R.string.podcast_not_available_msg);
                } else {
                    message += appContext.getString(R.string.radio_offline_msg);
                }

                showError(message);

                stopPlayback();
            } else {
                handler.postDelayed(stallChecker, 100);

                // The channel keeps the syncs that play() set on it.
                BASS.BASS_ChannelPlay(channel, false); // play it!
                PlayerState.stopped = false;

                requestFocus();

                if (MyAndroidAutoMusicService.isCarUiMode(appContext)) {
                    callback.showLoading();
                }
                callback.onResumed();

                Intent iPService = new Intent("com.example.radioplayer.playservice")
                        .setAction("com.example.radioplayer.startforeground");
                LocalBroadcaster.getInstance(appContext).sendBroadcast(iPService);
            }
        }

    }

    // UI side of the player. Opening calls setBuffering(false) then onResumed; polling calls
    // setBuffering(true), showLoading with onPlaying, or onIdle; stopping and pausing call
    // onStopped then onIdle.
    public interface PlayerCallback {
        void onPlaying();

        void onResumed();

        void showPodcastInfo();

        void setMode(int mode);

        void setBuffering(Boolean buffering);

        void pauseUi();

        void showError(String msg);

        void onEnded(int primaryChoiceButtonResId, boolean close);

        void onStopped();

        void showLoading();

        void onIdle();
    }

    // On each start command, the service marks itself foreground, restarts playback, shows
    // notification 478 in the foreground and registers its receiver, which onDestroy unregisters.
    // START_STICKY lets the system recreate it after it is killed.
    public static class PlayService extends Service {

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Returning null makes the service start-only; it cannot be bound.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();

        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            try {
                Log.d(logTag, "play step 8");
                // Set before playback so later playUrl calls play directly; the catch clears it,
                // so the next playUrl tries the service again.
                isForeground = true;
                restartPlayback();
                Log.d(logTag, "play step 10 478");
                isForegroundStarted = true;
                startForeground(Integer.valueOf("478"),
                        buildNotification());

                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction("com.example.radioplayer.startforeground");
                intentFilter.addAction("com.example.radioplayer.stopforeground");
                // Registered on each start command and unregistered once in onDestroy.
                LocalBroadcaster.getInstance(this).registerReceiver(foregroundReceiver, intentFilter);

            } catch (NullPointerException | ForegroundServiceStartNotAllowedException e) {
                Log.e(logTag, "PlayService onStartCommand " + e.toString());
                isForeground = false;
            }

            return Service.START_STICKY;

        }

        @Override
        public void onDestroy() {
            LocalBroadcaster.getInstance(this).unregisterReceiver(foregroundReceiver);
            super.onDestroy();
        }

        /**
         * Stop leaves the foreground: from N on the notification stays shown, and the service
         * stops itself only if startForeground had succeeded or the version is below O. Start
         * re-enters the foreground with a fresh notification.
         */
        final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.example.radioplayer.stopforeground")) {
                    Log.d(logTag, "stopMusicService 1");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_DETACH);
                    } else {
                        stopForeground(true);
                    }
                    if (isForegroundStarted || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Log.d(logTag, "stopMusicService 2a");
                        stopSelf();
                    } else {
                        Log.d(logTag, "stopMusicService 2b");
                    }
                    isForegroundStarted = false;
                } else if (intent.getAction().equals("com.example.radioplayer.startforeground")) {
                    try {
                        Log.d(logTag, "PlayService 1");

                        startForeground(Integer.valueOf("478"), buildNotification());
                        isForegroundStarted = true;
                    } catch (NumberFormatException | ForegroundServiceStartNotAllowedException e) {
                        Log.e(logTag, e.toString());
                    }
                }
            }
        };
    }

    public enum SourceType {
        /**
         * Kinds of source; the sourceType field starts as null.
         */
        STREAM, PODCAST
    }

    // WorkManager job that restarts playback through the static instance and always reports
    // success.
    public static class BackupWorker extends Worker {

        public BackupWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
            super(appContext, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Log.d(logTag, "play step 8a");
            restartPlayback();
            return Result.success();
        }
    }

}
