/*
 * Keeps one ongoing notification for a service and changes it in place. A single
 * NotificationCompat.Builder is made on first use and shared by show, setText and updateSpeed, so
 * text set by one call stays in the notifications the others post, all under the same id. show
 * creates the "service" channel on API 26 and above and makes the service run in the foreground,
 * so on those versions the other calls rely on show having run first. close takes the service out
 * of the foreground and removes the notification.
 */
package com.talleto.speedx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import providers.NotificationChannelOutline;

import androidx.annotation.StringRes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import apilevels.Api26;

/**
 * Helper class to work with notifications in service.
 */
final public class ServiceNotification {
    @NotNull
    final private Service service;
    @NotNull
    final private Lazy<NotificationCompat.Builder> notificationBuilder$delegate;
    private boolean receiverRegistered;

    @NotNull
    private static final String TAG = "ServiceNotification";
    @NotNull
    private static final String notificationChannel = "service";
    /**
     * setText, updateSpeed and show all post under this id, so they address the same
     * notification.
     */
    private static final int notificationId = 1;

    /**
     * Immutable PendingIntents are used for both the tap action and the close action, and
     * Companion.getFlags exposes the same value to other code.
     */
    private static final int flags;

    @NotNull
    public static final Companion Companion = new Companion(null);

    static {
        flags = PendingIntent.FLAG_IMMUTABLE;
    }

    public ServiceNotification(@NotNull Service service) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
        // Building is deferred to the first getNotificationBuilder call, and that one builder is
        // reused afterwards, so every setter call changes what later posts show.
        notificationBuilder$delegate = LazyKt.lazy(() -> createNotificationBuilder(ServiceNotification.this));
    }

    private final NotificationCompat.Builder getNotificationBuilder() {
        return this.notificationBuilder$delegate.getValue();

    }

    private static final NotificationCompat.Builder createNotificationBuilder(ServiceNotification serviceNotification) {
        // The channel id must match the channel that show creates, or the notification has no
        // channel on API 26 and above.
        NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(serviceNotification.service, notificationChannel)
                .setShowWhen(false).setOngoing(true)
                .setContentTitle("SpeedX").setOnlyAlertOnce(true)
                .setCategory("service")
                .setSmallIcon(R.mipmap.ic_launcher);
        Intent intent = new Intent(serviceNotification.service, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity to the top instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        NotificationCompat.Builder builder = baseBuilder
                .setContentIntent(PendingIntent.getActivity(serviceNotification.service, 0, intent, flags))
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // The action has no icon (0) and uses the app name as its label; setPackage limits the
        // SERVICE_CLOSE broadcast to receivers in this app's package.
        NotificationCompat.Action closeAction = new NotificationCompat.Action.Builder(0, serviceNotification.service.getText(R.string.app_name),
                                    PendingIntent.getBroadcast(serviceNotification.service, 0,
                new Intent("com.talleto.speedx.SERVICE_CLOSE").setPackage(serviceNotification.service.getPackageName()),flags)).build();
        builder.addAction(closeAction);
        Intrinsics.checkNotNullExpressionValue(builder, "apply(...)");
        return builder;
    }

    /**
     * Null arguments are concatenated as the text "null"; for example, "1 MB/s" and "5 MB/s" give
     * the sub text "Up 1 MB/s, Down 5 MB/s".
     */
    public final void updateSpeed(@Nullable String upload, @Nullable String download) {
        // The figures go on the sub text, which nothing else sets, so the status text stays.
        MyApplication.Companion.getNotification().notify(notificationId,
                getNotificationBuilder().setSubText("Up " + upload + ", Down " + download).build());
    }

    /**
     * The content text stays on the shared builder, so later updateSpeed posts keep it.
     */
    public final void setText(int resId) {
        MyApplication.Companion.getNotification().notify(notificationId, getNotificationBuilder()
                .setContentText(MyApplication.Companion.getInstance().getString(resId)).build());
    }

    public final void show(@StringRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notification = MyApplication.Companion.getNotification();
            Api26.prepare();
            NotificationChannel channel = NotificationChannelOutline.createChannel(notificationChannel, "Service Notifications",
                NotificationManager.IMPORTANCE_LOW);
            notification.createNotificationChannel(channel);
        }

        // The three-argument startForeground with a foreground service type exists only from API
        // 29, so older versions take the plain call with the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Notification foregroundNotification = getNotificationBuilder()
                .setContentTitle("SpeedX")
                .setContentText(service.getString(resId)).build();
            service.startForeground(notificationId, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
        } else {
            Notification foregroundNotification = getNotificationBuilder()
                .setContentTitle("SpeedX")
                .setContentText(service.getString(resId)).build();
            service.startForeground(notificationId, foregroundNotification);
        }
    }

    public final void close() {
        // STOP_FOREGROUND_REMOVE also clears the notification; the service itself keeps running.
        ServiceCompat.stopForeground(this.service, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final boolean checkPermission() {
            // Below API 33 there is no runtime notification permission, so posting is treated as
            // allowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return true;
            }

            return MyApplication.Companion.getNotification().areNotificationsEnabled();
        }

        public final int getFlags() {
            return ServiceNotification.flags;
        }
    }
}
