/*
 * Receives Firebase Cloud Messaging messages, logs each receipt to Amplitude when esTDFW holds,
 * and posts a system notification that opens ActividadPrincipal. onMessageReceived reads message,
 * link and app name from the data payload, or only the body from the notification payload.
 * mostrarNotificacion packs these into intent extras, and generarNotificacion wraps that intent in
 * a PendingIntent and posts it.
 */
package com.nordator.tdfwthebestbutton.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.nordator.tdfwthebestbutton.ActividadPrincipal;
import com.nordator.tdfwthebestbutton.BuildConfig;
import com.nordator.tdfwthebestbutton.R;
import com.nordator.tdfwthebestbutton.tracking.AmplitudeTracker;
import com.nordator.tdfwthebestbutton.tracking.Event;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseNotificaciones extends FirebaseMessagingService {

    /**
     * Same check as in ActividadPrincipal, and true for the BuildConfig shown.
     */
    private boolean esTDFW() {
        return "com.general.third.venom".equals(BuildConfig.APPLICATION_ID);
    }

    private void logEvent(Event event, Map<String, String> props) {
        if (esTDFW()) {
            String eventName = event.toString().toLowerCase();
            AmplitudeTracker.logEvent(eventName, props);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String message = null;
        String applicationName = null;
        String link = null;

        Map<String, String> data = remoteMessage.getData();
        // The data payload wins whenever it has any entries, even one without "message". The
        // message stays null when neither payload supplies one.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            message = data.get("message");
            link = data.get("link");
            applicationName = data.get("app_name");
        } else if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
        }

        Map<String, String> props = new HashMap<>();
        // The logged "message" property may be null.
        props.put("message", message);

        logEvent(Event.NOTIFICACION_RECIBIDA, props);

        mostrarNotificacion(message, link, applicationName);
    }

    private void mostrarNotificacion(String message, String link, String applicationName) {
        Intent intent = new Intent(this, ActividadPrincipal.class);
        // ActividadPrincipal checks this pair to log the open. The link and app name are added
        // only when non-empty, so the activity sees no key rather than an empty value.
        intent.putExtra("from", "notification");

        if (link != null && !link.isEmpty()) 
            intent.putExtra("link", link);

        if (applicationName!= null && !applicationName.isEmpty()) 
            intent.putExtra("app_name", applicationName);

        // If ActividadPrincipal is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        generarNotificacion(message, intent);
    }

    private void generarNotificacion(String mensaje, Intent intent) {
        // The current time, truncated to int, is used as both the request code and the
        // notification ID. Each message therefore gets its own PendingIntent with its own extras
        // and its own notification, rather than replacing an earlier one. FLAG_ONE_SHOT lets the
        // PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(mensaje == null ? "Troll your friends!" : mensaje)
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the manager is unavailable, nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
