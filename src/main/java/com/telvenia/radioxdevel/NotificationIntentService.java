/*
 * Runs one notification button press per start. It reads the action, changes the shared player
 * state through MyBass and PlayerState, then rebuilds the notification and stops itself for that
 * start id. Unknown actions change nothing but still refresh the notification.
 */
package com.telvenia.radioxdevel;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.telvenia.radioxdevel.utils.MyBass;

import java.util.List;

import model.StationItem;
import player.PlayerState;

/** Handles the notification's buttons, then refreshes the notification. */
public class NotificationIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyBass bass = MyBass.instance;
        // String.valueOf turns a null action into "null", which matches no case instead of
        // throwing in the switch.
        switch (String.valueOf(intent.getAction())) {
            case "com.example.radioplayer.play":
                if (MyBass.isStoppedOrPaused()) {
                    bass.resolveAndPlay(true);
                } else {
                    bass.stopPlayback();
                }
                break;
            // Example: at volume 5, a press stores 5 in volumeLevel and sets 0; the next press
            // sets 5 again. The new value is then applied to the music stream.
            case "com.example.radioplayer.volume":
                // Mute keeps the volume in volumeLevel, to bring it back on the next press.
                if (MyBass.currentVolume > 0) {
                    MyBass.volumeLevel = MyBass.currentVolume;
                    MyBass.currentVolume = 0;
                } else {
                    MyBass.currentVolume = MyBass.volumeLevel;
                }
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, MyBass.currentVolume, 0);
                break;
            case "com.example.radioplayer.prev":
            case "com.example.radioplayer.next":
                List<StationItem> stations = RadioTelveniaApplication.getInstance().getStations();
                // Example with three stations and the current one at index 0: next gives (0+1+3)%3
                // = 1 and prev gives (0-1+3)%3 = 2, so both ends wrap around. A current station
                // missing from the list (indexOf -1) makes next pick index 0.
                int step = intent.getAction().endsWith("next") ? 1 : -1;
                int index = (stations.indexOf(PlayerState.currentStation) + step + stations.size()) % stations.size();
                PlayerState.setStation(stations.get(index));
                // Stopping first ends the old stream before the new station's URL is opened.
                bass.stopPlayback();
                bass.playUrl(PlayerState.currentStation.url, true);
                break;
            case "com.example.radioplayer.favorite":
                // With no current song the press changes nothing.
                if (PlayerState.currentSong != null) {
                    PlayerState.currentSong.favorite = !PlayerState.currentSong.favorite;
                }
                break;
        }
        bass.updateNotification();
        // Stopping by startId leaves the service running if a newer press has already started it
        // again.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
