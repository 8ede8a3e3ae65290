/*
 * Opens MainActivity and closes itself at once, so only the player screen remains shown.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The notification's tap: brings the player screen to the front. */
public class NotificationPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
