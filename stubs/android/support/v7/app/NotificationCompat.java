// Stand-in for the support library's NotificationCompat: builds the framework notification, on a channel where the platform needs one.
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel("playback", "Playback",
                        NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, "playback");
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setStyle(MediaStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder a(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        public Builder a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Builder b(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }

    /**
     * The cancel button only ever showed before Lollipop; on the framework style the notification's
     * delete intent does that work.
     */
    public static class MediaStyle {
        final Notification.MediaStyle style = new Notification.MediaStyle();

        public MediaStyle setShowActionsInCompactView(int... actions) {
            style.setShowActionsInCompactView(actions);
            return this;
        }

        public MediaStyle setShowCancelButton(boolean show) {
            return this;
        }

        public MediaStyle setCancelButtonIntent(PendingIntent intent) {
            return this;
        }
    }
}
