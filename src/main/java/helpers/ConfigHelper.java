/*
 * Loads a JSON asset once into memory and exposes it. The static helpers read the application's
 * own config through RadioTelveniaApplication, so they work only after the application has been
 * created.
 */
package helpers;

import android.content.Context;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The app's config, a JSON file shipped in its assets. */
public class ConfigHelper {
    private final JSONObject json;

    public ConfigHelper(Context context, String asset) {
        // The whole asset is read as UTF-8 and closed by try-with-resources.
        try (InputStream in = context.getAssets().open(asset)) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed file stops construction with an unchecked exception, so the
            // app cannot start without valid config.
            throw new IllegalStateException("config " + asset + ": " + e, e);
        }
    }

    public JSONObject getJson() {
        return json;
    }

    private static JSONObject appConfig() {
        return RadioTelveniaApplication.getInstance().config.getJson();
    }

    public static boolean isVideoEnabled() {
        return appConfig().optBoolean("videoEnabled");
    }

    // null when the key is not set
    public static String getValue(String key) {
        return appConfig().optString(key, null);
    }
}
