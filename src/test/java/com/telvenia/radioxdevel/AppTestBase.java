/*
 * Shared setup for app tests under Robolectric. Each test gets a fresh MainActivity, a newly
 * initialized MyBass, and a local station server on the port of the first configured station's
 * URL. The helpers start the service that Robolectric only records and wait in real time while
 * pumping the main looper. They also read the channel's state from BASS.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.UdineDeveloper.supersix.R;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import player.PlayerState;
import station.StationServer;

/** Starts the app as its launcher does, against the station stand-in on the port the config names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StationServer station;
    protected RadioTelveniaApplication app;
    protected AudioManager audio;
    protected MainActivity activity;
    protected PlayFragment fragment;
    protected String liveUrl;

    @Before
    public void launch() throws Exception {
        // Static MyBass and podcast flags outlive a test, so they are reset before each one.
        MyBass.isForeground = false;
        MyBass.checkEndSync = false;
        RadioTelveniaApplication.currentPodcast = null;
        app = RadioTelveniaApplication.getInstance();
        // The current station is the first from config, set by the application at start.
        liveUrl = PlayerState.currentStation.url;
        // The server is static and created once; only its title is reset per test.
        if (station == null) {
            station = new StationServer(URI.create(liveUrl).getPort(), "Artist One - Song One");
        }
        station.setTitle("Artist One - Song One");
        audio = app.getSystemService(AudioManager.class);
        // A nonzero starting volume, so mute and restore have a value to keep.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (PlayFragment) activity.getFragmentManager().findFragmentById(R.id.play_fragment);
    }

    @After
    public void freeBass() {
        // Frees BASS after each test; devices goes back to 1 because one test sets it to 0.
        BASS.BASS_Free();
        BASS.devices = 1;
        station.setPaused(false);
    }

    /** Robolectric records a started service without running it: this runs PlayService as the system would. */
    protected MyBass.PlayService runPlayService() {
        // One-element array so the lambda can hand the found intent back.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(MyBass.PlayService.class, started[0]).create().startCommand(0, 1).get();
    }

    protected MyBass.PlayService play(String url) {
        MyBass.instance.playUrl(url, true);
        MyBass.PlayService service = runPlayService();
        // Returns only once BASS reports the channel playing.
        await(() -> state() == BASS.BASS_ACTIVE_PLAYING);
        return service;
    }

    protected static int state() {
        return BASS.BASS_ChannelIsActive(MyBass.getChannel());
    }

    /** Runs the main looper with its clock in step with real time until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 15 s. Each round advances the looper clock 20 ms and sleeps 20 ms, so
        // posted delays and BASS's own threads stay in step.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Robolectric's media session keeps no metadata for controllers: read what the compat session holds.
    protected static MediaMetadataCompat metadataOf(MediaSessionCompat session) {
        // Reads the private mMetadata field of the session's mImpl object by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
    }
}
