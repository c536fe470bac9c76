package providers;

import android.app.NotificationChannel;

/**
 * Compiler-made helper (an API outline) that ServiceNotification calls to create its channel.
 */
public final class NotificationChannelOutline {
    private NotificationChannelOutline() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
