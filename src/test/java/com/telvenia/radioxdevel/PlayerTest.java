/*
 * Drives the player end to end through the screen, MyBass and the local station. It covers
 * start-up, play and notification, stream titles, errors, pause and stop, the logo spin, podcast
 * end and the video hand-off. Effects that arrive on BASS threads and are posted back to the main
 * looper are waited for with await.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.UdineDeveloper.supersix.R;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import broadcast.LocalBroadcaster;

import model.PodcastItem;
import player.PlayerState;

/** The jobs that start on the player screen. */
public class PlayerTest extends AppTestBase {

    /**
     * Returns the first active notification; indexing throws if none is shown.
     */
    private Notification shown() {
        return app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
    }

    /**
     * Start-up: the fragment is MyBass's callback, the first station's name is shown, mode is 1,
     * the BASS network buffers are pinned at 10 and 15000, and notification channel "478" exists.
     */
    @Test
    public void startShowsPlayerAndSetsUpBass() {
        assertTrue(fragment.isAdded());
        assertSame(fragment, ReflectionHelpers.getField(MyBass.instance, "callback"));
        assertEquals("Radio Telvenia", fragment.stationText.getText().toString());
        assertEquals(1, fragment.mode);
        assertEquals(10, BASS.BASS_GetConfig(BASS.BASS_CONFIG_NET_PREBUF));
        assertEquals(15000, BASS.BASS_GetConfig(BASS.BASS_CONFIG_NET_BUFFER));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("478"));
    }

    @Test
    public void startWithoutSoundDeviceShowsError() {
        BASS.BASS_Free();
        // With no sound device BASS cannot initialize, so a new activity must show the initialize
        // error.
        BASS.devices = 0;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms a second activity was built rather than the first one reused.
        assertNotSame(activity, again);
        String shown = ((PlayFragment) again.getFragmentManager()
                .findFragmentById(R.id.play_fragment)).errorText.getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.cant_initialize_error_msg)));
    }

    @Test
    public void playStartsStreamServiceAndNotification() {
        // The play button goes through playUrl, which starts PlayService; the test then runs that
        // service.
        fragment.playButton.performClick();
        MyBass.PlayService service = runPlayService();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING && "Stop".equals(fragment.playButton.getText().toString()));
        // While playing, the third notification action reads "STOP", and the foreground
        // notification has id 478 with the station name as its title.
        await(() -> "STOP".contentEquals(shadowOf(service).getLastForegroundNotification().actions[2].title));
        assertEquals(478, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Radio Telvenia", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Playing also requested audio focus.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void streamTitleReachesScreenNotificationAndLogo() {
        play(liveUrl);
        await(() -> "Artist One - Song One".equals(fragment.songText.getText().toString()));
        // A new server title must reach the screen and then the notification, with title and
        // artist in separate fields.
        station.setTitle("Artist Two - Song Two");
        await(() -> "Artist Two - Song Two".equals(fragment.songText.getText().toString()));
        assertEquals("Artist Two", PlayerState.currentSong.artist);
        assertEquals("Song Two", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist Two", shown().extras.getString(Notification.EXTRA_TEXT));
        // No cover art is set here, so the logo swap falls back to the default and tags it
        // "radioLogoTag".
        await(() -> "radioLogoTag".equals(fragment.logoView.getTag()));

        // A title without " - " shows alone, with no artist prefix.
        station.setTitle("Only A Title");
        await(() -> "Only A Title".equals(fragment.songText.getText().toString()));
        assertEquals("Only A Title", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unplayableUrlShowsWhy() {
        // Every error starts with the can't-play text and a blank line, then the reason.
        String cantPlay = app.getString(R.string.cant_play_error_msg) + "\n\n";
        // A "/gone/" path in place of "/live/" makes the stream fail; the reason depends on
        // context: station offline, podcast unavailable, or no network.
        MyBass.instance.playUrl(liveUrl.replace("/live/", "/gone/"), true);
        runPlayService();
        await(() -> fragment.errorText.getVisibility() == View.VISIBLE);
        assertEquals(cantPlay + app.getString(R.string.radio_offline_msg), fragment.errorText.getText().toString());

        RadioTelveniaApplication.currentPodcast = new PodcastItem("Episode");
        MyBass.instance.playUrl(liveUrl.replace("/live/", "/gone/"), true);
        runPlayService();
        await(() -> fragment.errorText.getText().toString().endsWith(app.getString(R.string.podcast_not_available_msg)));

        // With no active network the reason becomes the check-connection text, and the button is
        // back to Play.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MyBass.instance.playUrl(liveUrl.replace("/live/", "/gone/"), true);
        runPlayService();
        await(() -> fragment.errorText.getText().toString().equals(cantPlay + app.getString(R.string.splash_dialog_check_connection_msg)));
        assertEquals("Play", fragment.playButton.getText().toString());
    }

    @Test
    public void pauseResumesSameChannelAndStopEndsForeground() {
        MyBass.PlayService service = play(liveUrl);
        int channel = MyBass.getChannel();
        // pauseUi pauses without freeing the channel, so the next click resumes the same handle.
        fragment.pauseUi();
        assertEquals(BASS.BASS_ACTIVE_PAUSED, state());
        fragment.playButton.performClick();
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
        assertEquals(channel, MyBass.getChannel());

        // A click while playing stops the channel at once.
        fragment.playButton.performClick();
        assertEquals(BASS.BASS_ACTIVE_STOPPED, state());
        // The service leaves the foreground within 250 ms of looper time, and notification 478 is
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(478));

        // Once the system has destroyed the stopped service, a later resume's "startforeground" misses it
        service.onDestroy();
        LocalBroadcaster.getInstance(app).sendBroadcast(new Intent().setAction("com.example.radioplayer.startforeground"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void rotateLogoSwapsImageAndBlursUnlessSkipped() {
        // A 40x40 cover exercises the bitmap branch with blur.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        fragment.rotateLogo(cover, false);
        // The blur is async, so the test waits for logoTarget to get a drawable.
        await(() -> fragment.logoTarget.getDrawable() != null);
        assertSame(cover, fragment.logoView.getTag());
        assertSame(cover, ((BitmapDrawable) fragment.backgroundLogo.getDrawable()).getBitmap());
        // onAnimationEnd has cleared the animation.
        assertNull(fragment.logoView.getAnimation());

        fragment.logoTarget.setImageDrawable(null);
        fragment.rotateLogo(null, true);
        // 1100 ms covers the swap at 700 ms and the animation end at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("radioLogoTag", fragment.logoView.getTag());
        assertSame(PlayFragment.defaultLogo, ((BitmapDrawable) fragment.logoView.getDrawable()).getBitmap());
        // skipLoad left logoTarget empty, since no blur ran.
        assertNull(fragment.logoTarget.getDrawable());
        assertNull(fragment.logoView.getAnimation());
    }

    @Test
    public void podcastPlaysToItsEnd() {
        RadioTelveniaApplication.currentPodcast = new PodcastItem("Episode 1");
        // Example: ".../live/anything" becomes ".../podcast/episode1.mp3" on the same server.
        MyBass.instance.playUrl(liveUrl.replaceAll("/live/.*", "/podcast/episode1.mp3"), true);
        runPlayService();
        await(() -> app.getString(R.string.podcast_ended_msg).equals(fragment.songText.getText().toString()));
        // logEvent writes events at info level under the RadioTelveniaApp tag, which ShadowLog
        // records.
        assertTrue(ShadowLog.getLogsForTag("RadioTelveniaApp").stream().anyMatch(l -> l.msg.contains("PODCAST_end")));
    }

    @Test
    public void videoOpensInPlaceOfAudioWhenConfigured() throws Exception {
        // The config JSON is edited in place, and ConfigHelper's static readers look it up on each
        // call, so the next playUrl sees the change.
        app.config.getJson().put("videoEnabled", true).put("audio_live", "http://localhost/video.m3u8");
        MyBass.instance.playUrl(liveUrl, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // With video enabled, no play service starts.
        assertNull(shadowOf(app).getNextStartedService());
        VideoView view = (VideoView) ((android.view.ViewGroup) Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The video's URI is the configured "audio_live" value.
        assertEquals("http://localhost/video.m3u8", shadowOf(view).getVideoURIString());

        app.config.getJson().put("audio_live", "");
        // After audio_live is reset, the same URL reaches playing as audio again.
        play(liveUrl);
    }
}
