/*
 * Static player state shared by the screen, the notification service and the application: the
 * current station and song, their display texts and the art.
 */
package player;

import android.graphics.Bitmap;

import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.MyBass;

import model.SongItem;
import model.StationItem;

public class PlayerState {
    public static Bitmap defaultArt, coverArt;
    /**
     * Starts true, so the player begins stopped.
     */
    public static Boolean stopped = true;
    public static SongItem currentSong;
    public static StationItem currentStation;
    public static String stationName = "", stationSubtitle = "";

    public static int getActiveChannel() {
        return MyBass.getChannel();
    }

    public static boolean isPodcast() {
        return RadioTelveniaApplication.currentPodcast != null;
    }

    // A new station has no song yet: its name and subtitle are shown until a title comes.
    public static void setStation(StationItem station) {
        currentStation = station;
        stationName = station.name;
        stationSubtitle = station.subtitle;
        // Clearing the song makes the screen fall back to the station subtitle.
        currentSong = null;
    }
}
