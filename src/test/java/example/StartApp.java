/*
 * Boots the app from its launcher activity under Robolectric and serves a station on the port of
 * the current station's URL. After each step it prints the player screen and the active
 * notifications; the steps are start, play, a title change, stop and a BackupWorker run. The main
 * looper advances only through run, which also sleeps so the stream threads get real time, and the
 * play service is created by hand from the intent the app recorded. BASS is freed before the
 * station closes so that no stream thread is left reading.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.work.WorkerParameters;

import com.UdineDeveloper.supersix.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.utils.MyBass;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;

import player.PlayerState;
import station.StationServer;

/**
 * Starts the app from its launcher activity in Robolectric, against the station stand-in on the
 * port the shipped config names, and prints what the player screen and the notification show.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        RadioTelveniaApplication app = RadioTelveniaApplication.getInstance();
        int port = URI.create(PlayerState.currentStation.url).getPort();
        // try-with-resources closes the server even when a step throws.
        try (StationServer station = new StationServer(port, "Udine Band - Morning Song")) {
            // Robolectric's device starts with the music volume at 0
            app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PlayFragment screen = (PlayFragment) activity.getFragmentManager().findFragmentById(R.id.play_fragment);
            show("started", screen);
            // The first tap only starts the play service; the stream begins after that service has
            // been run below.
            screen.playButton.performClick();
            run(500);
            // Robolectric records the service the app starts; run it as the system would
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildService(MyBass.PlayService.class, service).create().startCommand(0, 1);
            run(2000);
            show("playing", screen);
            station.setTitle("Telvenia Trio - Evening Song");
            run(2000);
            show("new title", screen);
            // A second tap on the same button stops playback.
            screen.playButton.performClick();
            run(500);
            show("stopped", screen);
            // WorkManager's part: it runs the BackupWorker, which restarts the current stream
            System.out.println("BackupWorker: " + new MyBass.BackupWorker(app, new WorkerParameters()).doWork());
            run(2000);
            show("after BackupWorker", screen);
            // This frees every stream: each one is marked freed and disconnected, so its reader
            // thread ends without firing syncs.
            BASS.BASS_Free();
        }
    }

    // The main looper's clock goes with real time while the stream's threads work.
    private static void run(long millis) throws InterruptedException {
        // The loop works in 20 ms steps. For example, run(500) makes 25 steps, each idling the
        // looper 20 ms and sleeping 20 ms, so about 500 ms pass on both clocks.
        for (long i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void show(String when, PlayFragment screen) {
        System.out.println("[" + when + "] screen: " + screen.stationText.getText() + " | " + screen.songText.getText()
                + " | button " + screen.playButton.getText()
                + (screen.buffering.getVisibility() == View.VISIBLE ? " | buffering" : "")
                + (screen.errorText.getVisibility() == View.VISIBLE ? " | error: " + screen.errorText.getText() : ""));
        // Each notification the NotificationManager currently shows is printed as one line with
        // its id, title, text and button titles.
        StatusBarNotification[] shown = screen.getActivity().getSystemService(NotificationManager.class).getActiveNotifications();
        for (StatusBarNotification n : shown) {
            Notification notification = n.getNotification();
            System.out.println("  notification " + n.getId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT) + " "
                    + Arrays.toString(Arrays.stream(notification.actions).map(a -> a.title).toArray()));
        }
        if (shown.length == 0) System.out.println("  no notification");
    }
}
