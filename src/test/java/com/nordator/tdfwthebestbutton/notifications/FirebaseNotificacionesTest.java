/*
 * Robolectric tests of FirebaseNotificaciones.onMessageReceived, fed through the RemoteMessage
 * stub. Every call goes through notificar, which clears the notification manager first, so the
 * single notification read back is the one just posted. The tests check the title, the text taken
 * from the data's message, then the notification body, then a default text, and the extras of the
 * intent that opens ActividadPrincipal.
 */
package com.nordator.tdfwthebestbutton.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.nordator.tdfwthebestbutton.ActividadPrincipal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificacionesTest {

    private final FirebaseNotificaciones servicio = Robolectric.setupService(FirebaseNotificaciones.class);

    @Test
    public void unMensajePublicaUnaNotificacionQueAbreLaApp() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Hola");
        data.put("link", "https://example.com/app");
        data.put("app_name", "Momo");

        // The data's message wins over the notification body "Cuerpo".
        Notification notificacion = notificar(new RemoteMessage(data, "Cuerpo"));

        assertEquals("Big Button", notificacion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hola", notificacion.extras.getString(Notification.EXTRA_TEXT));
        // The shadow of the PendingIntent exposes the intent it wraps, so its target and extras
        // can be read.
        Intent intent = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(ActividadPrincipal.class.getName(), intent.getComponent().getClassName());
        assertEquals("notification", intent.getStringExtra("from"));
        assertEquals("https://example.com/app", intent.getStringExtra("link"));
        assertEquals("Momo", intent.getStringExtra("app_name"));

        Thread.sleep(1);
        data.put("link", "https://example.com/otra");
        // The second message differs only in its link, and the intent must carry the new link
        // rather than the first one's extras.
        intent = shadowOf(notificar(new RemoteMessage(data, null)).contentIntent).getSavedIntent();
        assertEquals("https://example.com/otra", intent.getStringExtra("link"));
    }

    @Test
    public void sinMensajeUsaElCuerpoDeLaNotificacionYSinCuerpoElTextoPorDefecto() {
        // With empty data, the text falls back to the notification body, and with no body either,
        // to the fixed default.
        Map<String, String> sinDatos = Collections.emptyMap();

        assertEquals("Cuerpo", notificar(new RemoteMessage(sinDatos, "Cuerpo")).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Troll your friends!", notificar(new RemoteMessage(sinDatos, null)).extras.getString(Notification.EXTRA_TEXT));
    }

    private Notification notificar(RemoteMessage mensaje) {
        NotificationManager manager = (NotificationManager) servicio.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll runs before posting so that get(0) is always the notification from this call.
        manager.cancelAll();
        servicio.onMessageReceived(mensaje);
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
