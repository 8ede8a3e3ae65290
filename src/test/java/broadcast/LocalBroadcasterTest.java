/*
 * Checks that delivery waits for the main looper and is filtered by action.
 */
package broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalBroadcasterTest {
    @Test
    public void deliversOnMainThreadOnlyToReceiversOfTheAction() {
        List<String> got = new ArrayList<>();
        LocalBroadcaster broadcaster = LocalBroadcaster.getInstance(RuntimeEnvironment.getApplication());
        // One receiver per action, each recording its own action and the one received, so a wrong
        // match would show as "start:stop".
        for (String action : new String[]{"start", "stop"}) {
            broadcaster.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    got.add(action + ":" + intent.getAction());
                }
            }, new IntentFilter(action));
        }
        // setAction replaces "playservice", so the intent carries "stop".
        broadcaster.sendBroadcast(new Intent("playservice").setAction("stop"));
        // Nothing arrives before the main looper runs, since sendBroadcast only posts.
        assertEquals(List.of(), got);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the "stop" receiver fired, and only once.
        assertEquals(List.of("stop:stop"), got);
    }
}
