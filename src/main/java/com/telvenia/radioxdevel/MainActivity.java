/*
 * Sets up the player screen and the shared audio player: the layout's fragment becomes MyBass's
 * callback, and a media session is opened for it. It also reports whether an A2DP audio device is
 * connected.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.UdineDeveloper.supersix.R;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.utils.MyBass;

public class MainActivity extends Activity {
    public static int notificationColor = 0xFF1565C0;
    private static MainActivity instance;
    public MediaSessionCompat mediaSession;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance works for code that runs during the rest of onCreate.
        instance = this;
        setContentView(R.layout.activity_main);
        // The fragment is declared in the layout, so it exists once setContentView returns.
        PlayFragment fragment = (PlayFragment) getFragmentManager().findFragmentById(R.id.play_fragment);
        mediaSession = new MediaSessionCompat(this, "RadioPlayer");
        mediaSession.setActive(true);
        // MyBass.instance must be assigned before initBass; the fragment and the notification
        // service reach the player through this static field.
        MyBass.instance = new MyBass(fragment, getApplicationContext(), mediaSession);
        MyBass.instance.initBass();
    }

    // An A2DP device, such as a car or a headset, is connected.
    public static boolean isBluetoothConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // A SecurityException, as raised when the Bluetooth permission is missing, counts as
            // not connected.
            return false;
        }
    }
}
