/*
 * Exercises the app's background paths under Robolectric: the media notification that MyBass
 * builds, the media sessions read over Bluetooth and by Android Auto, the notification buttons run
 * as NotificationIntentService commands, audio focus changes, recovery from a stall and from the
 * end of a download, and the backup worker. Each test changes shared static state (PlayerState,
 * RadioTelveniaApplication.currentPodcast, MyBass statics, the app config and the station list)
 * step by step, so its later assertions rely on the earlier steps having run in that order.
 * Streams come from the base class's station, and await polls until the player threads have caught
 * up before anything is checked.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import model.PodcastItem;
import model.SongItem;
import player.PlayerState;

/** The jobs that run in services, callbacks and the notification. */
public class ServiceTest extends AppTestBase {

    private static String[] titles(Notification notification) {
        // An empty array, not null, stands for a notification without buttons, so the car-mode
        // length check works.
        return notification.actions == null ? new String[0]
                : Arrays.stream(notification.actions).map(a -> a.title.toString()).toArray(String[]::new);
    }

    private static int[] compact(Notification notification) {
        // These are indexes into the action list that MediaStyle shows in the compact view. For
        // example, {2} in the five-button case points at PLAY.
        return notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS);
    }

    // Taps the notification's button as the system would: its PendingIntent starts NotificationIntentService.
    private void press(String title) {
        // A fresh notification is built on each press because the buttons and their titles change
        // with the player state, as REMOVE appearing after ADD shows below.
        for (Notification.Action action : MyBass.buildNotification().actions) {
            if (action.title.toString().equals(title)) {
                // startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start id 1
                // on this thread, so the tests can assert as soon as press returns.
                Robolectric.buildService(NotificationIntentService.class, shadowOf(action.actionIntent).getSavedIntent()).create().startCommand(0, 1);
                return;
            }
        }
        fail("no button " + title);
    }

    @Test
    public void notificationActionsFollowStationsFavoritesPodcastAndCarMode() throws Exception {
        // In the default state, with favorites on and the two stations the NEXT steps below rely
        // on, all five buttons show. Only PLAY is in the compact view, and a content intent opens
        // the player.
        Notification full = MyBass.buildNotification();
        assertArrayEquals(new String[]{"ADD", "PREV", "PLAY", "NEXT", "SILENCE"}, titles(full));
        assertArrayEquals(new int[]{2}, compact(full));
        assertNotNull(full.contentIntent);

        // Without favorites ADD goes, and with one station left PREV and NEXT go, so PLAY moves to
        // index 0 of the compact view.
        app.config.getJson().put("favoritesEnabled", false);
        app.getStations().remove(1);
        assertArrayEquals(new String[]{"PLAY", "SILENCE"}, titles(MyBass.buildNotification()));
        assertArrayEquals(new int[]{0}, compact(MyBass.buildNotification()));

        // A podcast swaps the set to PREV, PLAY and NEXT with no SILENCE, even though favorites
        // are off and only one station is left. PLAY then sits at compact index 1.
        RadioTelveniaApplication.currentPodcast = new PodcastItem("Episode");
        assertArrayEquals(new String[]{"PREV", "PLAY", "NEXT"}, titles(MyBass.buildNotification()));
        assertArrayEquals(new int[]{1}, compact(MyBass.buildNotification()));

        // In car mode the notification carries neither buttons nor a content intent.
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        assertEquals(0, titles(MyBass.buildNotification()).length);
        assertNull(MyBass.buildNotification().contentIntent);
    }

    @Test
    public void bluetoothGetsMetadataAndStateOnTheMediaSession() {
        PlayerState.currentSong = new SongItem("Bluetooth Song", "Bluetooth Artist");
        MyBass.instance.updateNotification();
        // Without Bluetooth A2DP the update leaves the session's metadata unset.
        assertNull(metadataOf(activity.mediaSession));

        // Once A2DP is on, the same update fills in the title, the artist and the fixed album
        // name. The state is PAUSED because nothing is playing.
        audio.setBluetoothA2dpOn(true);
        MyBass.instance.updateNotification();
        MediaMetadataCompat metadata = metadataOf(activity.mediaSession);
        assertEquals("Bluetooth Song", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Bluetooth Artist", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Radio Telvenia", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, activity.mediaSession.getController().getPlaybackState().getState());
    }

    @Test
    public void carModeReachesAndroidAutoSession() {
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        // A service that was created and then destroyed must not receive updates; its session is
        // checked at the end and still has no metadata.
        MyAndroidAutoMusicService ended = Robolectric.buildService(MyAndroidAutoMusicService.class).create().destroy().get();
        MyAndroidAutoMusicService auto = Robolectric.buildService(MyAndroidAutoMusicService.class).create().get();
        play(liveUrl);
        // This is polled because the state and the title reach the session from the stream's
        // threads and may arrive in either order.
        await(() -> auto.session.getController().getPlaybackState() != null
                && auto.session.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && metadataOf(auto.session) != null
                && "Song One".equals(metadataOf(auto.session).getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertEquals("Artist One", metadataOf(auto.session).getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Radio Telvenia", metadataOf(auto.session).getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertNull(metadataOf(ended.session));
    }

    @Test
    public void notificationButtonsDoTheirActions() {
        // SILENCE sets both the system music volume and MyBass.currentVolume to 0. The VOLUME UP
        // button offered afterwards brings the volume back to 5.
        press("SILENCE");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, (int) MyBass.currentVolume);
        press("VOLUME UP");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        PlayerState.currentSong = new SongItem("Song", "Artist");
        // ADD marks the current song as a favourite, and the button then reads REMOVE, which
        // clears the mark again.
        press("ADD");
        assertTrue(PlayerState.currentSong.isFavorite());
        press("REMOVE");
        assertTrue(!PlayerState.currentSong.isFavorite());

        // With two stations NEXT wraps: it goes from index 0 to 1, then from 1 back to 0, and PREV
        // from 0 goes back to 1.
        press("NEXT");
        assertSame(app.getStations().get(1), PlayerState.currentStation);
        press("NEXT");
        assertSame(app.getStations().get(0), PlayerState.currentStation);
        press("PREV");
        assertSame(app.getStations().get(1), PlayerState.currentStation);
        // The presses only pick the station. The stream plays once the play service they started
        // has been run, and its URL is then the chosen station's.
        runPlayService();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
        assertEquals(app.getStations().get(1).url, MyBass.instance.getStreamUrl());

        press("STOP");
        assertEquals(BASS.BASS_ACTIVE_STOPPED, state());
        // This clears Robolectric's record of started services, so the next runPlayService finds
        // only what PLAY starts.
        shadowOf(app).clearStartedServices();
        press("PLAY");
        runPlayService();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);

        // Tapping the notification body opens NotificationPlayerActivity, which starts
        // MainActivity and finishes itself.
        NotificationPlayerActivity tapped = Robolectric.buildActivity(NotificationPlayerActivity.class,
                shadowOf(MyBass.buildNotification().contentIntent).getSavedIntent()).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void audioFocusPausesDucksAndRestoresOnce() {
        play(liveUrl);
        // This is the listener the app passed with its latest focus request; calling it stands in
        // for the system changing focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses the stream, and here playback is resumed with the play button.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, state());
        fragment.playButton.performClick();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);

        // Ducking lowers the music volume to 1, and the next gain brings back the 5 it had before.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A gain that comes after the volume was already restored leaves the user's 3 alone,
        // because the saved level is put back only once.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, state());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, state());
    }

    @Test
    public void stallOverTwoHundredPollsRestartsDefaultStream() {
        play(liveUrl);
        // The station stops sending, so reads time out and the player stalls and shows the
        // buffering indicator.
        station.setPaused(true);
        await(() -> state() == BASS.BASS_ACTIVE_STALLED && fragment.buffering.getVisibility() == View.VISIBLE);
        // Cleared so that only services started after the stall are on record for the
        // runPlayService below.
        shadowOf(app).clearStartedServices();
        // The restart comes between 9 and 11 seconds of main-looper time after the stall: at 9 s
        // the channel is still stalled, and at 11 s it has been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(BASS.BASS_ACTIVE_STALLED, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BASS.BASS_ACTIVE_STOPPED, state());
        // Once the station sends again, running the play service brings playback back.
        station.setPaused(false);
        runPlayService();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
    }

    @Test
    public void downloadEndOnLiveStreamReconnects() throws Exception {
        play(liveUrl);
        // pausing and resuming leaves one set of syncs on the channel
        for (int i = 0; i < 2; i++) {
            fragment.pauseUi();
            fragment.playButton.performClick();
            await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
        }
        MyBass.checkEndSync = true;
        // The channel handle and the station's live connection count are kept so the test can
        // prove that both a new connection and a new channel follow.
        int channel = MyBass.getChannel(), connections = station.liveConnections.get();
        // Ending the live body makes the stream fire its download and end syncs, which the app
        // must answer by reconnecting.
        station.endLive();
        await(() -> station.liveConnections.get() > connections && state() == BASS.BASS_ACTIVE_PLAYING);
        assertNotEquals(channel, MyBass.getChannel());
    }

    @Test
    public void backupWorkerRestartsCurrentStream() throws Exception {
        // Only the stream URL is set here; playback has to come from the worker.
        MyBass.instance.setStreamUrl(liveUrl);
        // WorkManager's default factory creates the worker from its (Context, WorkerParameters) constructor
        ListenableWorker.Result result = MyBass.BackupWorker.class.getConstructor(Context.class, WorkerParameters.class)
                .newInstance(app, new WorkerParameters()).doWork();
        // assertSame holds because success() in the ListenableWorker stub always returns one
        // shared instance.
        assertSame(ListenableWorker.Result.success(), result);
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
    }
}
