/*
 * Stand-in for androidx.media.app.NotificationCompat (androidx media is not served here): the
 * MediaStyle members the app calls, handed on to the framework's Notification.MediaStyle.
 */
package androidx.media.app;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public class NotificationCompat {
    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {
        private final Notification.MediaStyle style = new Notification.MediaStyle();

        public MediaStyle() {
            frameworkStyle = style;
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            style.setShowActionsInCompactView(actions);
            return this;
        }

        /**
         * A null token throws here, while the library's MediaStyle stores whatever token it is
         * given, null included.
         */
        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            style.setMediaSession((MediaSession.Token) token.getToken());
            return this;
        }
    }
}
