/*
 * Process-wide setup and config access. At start it loads config.json from the assets, builds the
 * station list from its "stations" array, loads the default art and makes the first station
 * current. Other classes reach it through the static instance. Flags and texts are read straight
 * from the parsed JSON on each call, so edits to that JSON take effect at once.
 */
package com.telvenia.radioxdevel;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.UdineDeveloper.supersix.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import helpers.ConfigHelper;
import model.PodcastItem;
import model.StationItem;
import player.PlayerState;

public class RadioTelveniaApplication extends Application {
    private static final String TAG = "RadioTelveniaApp";
    private static RadioTelveniaApplication instance;
    public static PodcastItem currentPodcast;
    public ConfigHelper config;
    private final List<StationItem> stations = new ArrayList<>();

    public static RadioTelveniaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since ConfigHelper's static readers reach the config through
        // this instance.
        instance = this;
        config = new ConfigHelper(this, "config.json");
        JSONArray list = config.getJson().optJSONArray("stations");
        // A missing "stations" array leaves the list empty, and then no station is made current.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject station = list.optJSONObject(i);
            // Missing name, subtitle or url fields become empty strings through optString.
            stations.add(new StationItem(station.optString("name"), station.optString("subtitle"), station.optString("url")));
        }
        PlayerState.defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.radio_logo);
        if (!stations.isEmpty()) {
            // Making the first station current at start gives the player a URL before any choice
            // is made.
            PlayerState.setStation(stations.get(0));
        }
    }

    /**
     * The same mutable list is returned; NotificationIntentService indexes into it for prev and
     * next.
     */
    public List<StationItem> getStations() {
        return stations;
    }

    public boolean isFavoritesEnabled() {
        return config.getJson().optBoolean("favoritesEnabled");
    }

    public boolean isNotificationEnabled() {
        return config.getJson().optBoolean("notificationEnabled");
    }

    public String getAppName() {
        // Falls back to the app_name string resource when the key is absent.
        return config.getJson().optString("appName", getString(R.string.app_name));
    }

    public String getAppDescription() {
        return config.getJson().optString("appDescription");
    }

    // There is no analytics service here: events go to the log.
    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEventWithBundle(String event, Bundle bundle) {
        Log.i(TAG, "event " + event + " " + bundle);
    }
}
