/*
 * Robolectric tests that drive ActividadPrincipal through its launch screen, play button, shake
 * sensor, share action, menu and notification launch. They check results through shadows, not real
 * services. setUp clears Amplitude's per-process caches, registers an accelerometer, gives every
 * audio a fixed length and builds a fresh activity, so tests share no state. Ad and Firebase
 * effects are read back from the log lines the stub classes write, and Amplitude events from its
 * SQLite store after its log thread is drained. Private activity fields such as the media player
 * are read by reflection.
 */
package com.nordator.tdfwthebestbutton;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ActividadPrincipalTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensores = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private ActividadPrincipal actividad;

    @Before
    public void setUp() throws Exception {
        // Amplitude keeps one client per process: each test gets its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Amplitude.class, "instances")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("com.amplitude.api.DatabaseHelper"), "instances")).clear();
        // The shake detector registers on the default accelerometer, so without this sensor the
        // shake test would have no listener to deliver events to.
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every audio lasts 1000 ms with no preparation delay, so idling 2 seconds after a click
        // plays one audio to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, resume and visible, so the screen, the dialog, the ad loads
        // and the topic subscriptions already exist when each test starts.
        actividad = Robolectric.buildActivity(ActividadPrincipal.class).setup().get();
    }

    @Test
    public void arrancaConLaPantallaElDialogoShakeLaPublicidadYLosTemas() {
        for (int vista : new int[]{R.id.boton, R.id.boton_compartir, R.id.adView}) {
            assertTrue(actividad.findViewById(vista).isShown());
        }
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals(context.getString(R.string.mensaje_shake), texto(dialogo, android.R.id.message));
        assertEquals("OK", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("banner loaded", logs("AdView"));
        // The interstitial stub logs its ad unit id after "loaded ", so only the fixed prefix is
        // checked.
        assertTrue(logs("InterstitialAd").startsWith("loaded ca-app-pub-"));
        // Log lines are joined in the order they were written, so this also checks that the
        // general topic is subscribed before general-en.
        assertEquals("subscribed to general, subscribed to general-en", logs("FirebaseMessaging"));
        // A plain launch opens nothing; the notification test below expects a started activity
        // instead.
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void elBotonReproduceElAudioYLoEmpiezaDeNuevoSiYaSuena() {
        actividad.findViewById(R.id.boton).performClick();
        MediaPlayer primero = reproductor();
        assertEquals(R.raw.audio, shadowOf(primero).getSourceResId());
        assertEquals(State.STARTED, shadowOf(primero).getState());

        actividad.findViewById(R.id.boton).performClick();
        // The second click must release the first player, which reaches END, and put a new started
        // player in the same field.
        assertEquals(State.END, shadowOf(primero).getState());
        assertEquals(State.STARTED, shadowOf(reproductor()).getState());
    }

    @Test
    public void elIntersticialSeMuestraAlTercerAudioYComoMuchoUnaVezCada20Segundos() {
        // Two finished audios show no interstitial; the third finished audio is the one that shows
        // it.
        reproducirHastaElFinal(2);
        assertFalse(logs("InterstitialAd").contains("shown"));
        reproducirHastaElFinal(1);
        assertTrue(logs("InterstitialAd").contains("shown"));
        // Clearing the log leaves only lines written after the first show for the next checks.
        ShadowLog.clear();
        // These three audios end within about 6 seconds of the show, so the 20 second spacing must
        // block a second show.
        reproducirHastaElFinal(3);
        assertFalse(logs("InterstitialAd").contains("shown"));

        // The clock moves 20 seconds further, about 26 seconds past the first show, so the next
        // third audio may show it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        reproducirHastaElFinal(3);
        assertTrue(logs("InterstitialAd").contains("shown"));
    }

    @Test
    public void unaSacudidaFuerteReproduceElAudioYUnaDebilNo() {
        Sensor acelerometro = sensores.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // In the detector stub this vector gives 30 / 9.81 ≈ 3.06 g; no player may be created, so
        // the activity's sensibility must lie above that.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[]{0, 0, 30}).build());
        assertNull(reproductor());

        // No shake was counted before, so the interval does not apply; 40 / 9.81 ≈ 4.08 g must
        // start playback.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, new float[]{0, 0, 40}).build());
        assertEquals(State.STARTED, shadowOf(reproductor()).getState());

        // A second activity that is created and then destroyed must unregister its detector,
        // leaving only the first activity's listener.
        Robolectric.buildActivity(ActividadPrincipal.class).setup().destroy();
        assertEquals(1, shadowOf(sensores).getListeners().size());
    }

    @Test
    public void compartirAbreElSelectorConElMensajeYElEnlace() {
        actividad.findViewById(R.id.boton_compartir).performClick();

        Intent selector = shadowOf(actividad).getNextStartedActivity();
        assertEquals(context.getString(R.string.compartir_usando), selector.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", envio.getType());
        assertEquals(context.getString(R.string.app_name), envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.mensaje_descarga_aplicacion)
                + "https://play.google.com/store/apps/details?id=com.general.third.venom\n\n", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void masAppsAbreElDialogoYCadaAppSuEnlace() throws Exception {
        // clickMenuItem returns true only when the activity handles the item with id mas.
        assertTrue(shadowOf(actividad).clickMenuItem(R.id.mas));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from appcompat's alertTitle view because the dialog is the
        // support-library AlertDialog.
        assertEquals(context.getString(R.string.mas_nordator), texto(dialogo, android.support.v7.appcompat.R.id.alertTitle));

        dialogo.findViewById(R.id.nope_item).performClick();
        Intent enlace = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=", enlace.getDataString());
        // The tap must also log ver_app with the app's name as its property.
        assertTrue(eventosGuardados().contains("ver_app{\"name\":\"Nope\"}"));

        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dismiss is processed before isShowing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void abiertaDesdeUnaNotificacionAbreSuEnlaceYLoRegistra() throws Exception {
        Robolectric.buildActivity(ActividadPrincipal.class, new Intent(context, ActividadPrincipal.class)
                .putExtra("from", "notification").putExtra("link", "https://example.com/app").putExtra("app_name", "Momo")).setup();

        assertEquals("https://example.com/app", shadowOf(actividad).getNextStartedActivity().getDataString());
        // Events come in store order, each followed by a space; notificacion_abierta carries an
        // empty property object.
        assertEquals("notificacion_abierta{} notificacion{\"application\":\"Momo\"} ", eventosGuardados());
    }

    private MediaPlayer reproductor() {
        // Null until the first playback creates a player.
        return ReflectionHelpers.getField(actividad, "mediaPlayer");
    }

    private void reproducirHastaElFinal(int veces) {
        // Each click is followed by 2 seconds of idle time, twice the 1000 ms audio length, so
        // every round reaches the end of its audio.
        for (int i = 0; i < veces; i++) {
            actividad.findViewById(R.id.boton).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private static String logs(String tag) {
        // Messages for the tag are joined with ", " in the order they were logged; an empty string
        // means none.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining(", "));
    }

    private static String texto(AlertDialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    /** The events in Amplitude's store, as name and properties. */
    private String eventosGuardados() throws Exception {
        // Amplitude writes events on its looper thread named logThread; idling that looper flushes
        // pending writes before the database is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("logThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        StringBuilder eventos = new StringBuilder();
        String archivo = context.getDatabasePath("com.amplitude.api").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(archivo, null, 0);
             Cursor cursor = db.rawQuery("SELECT event FROM events", null)) {
            while (cursor.moveToNext()) {
                JSONObject evento = new JSONObject(cursor.getString(0));
                // Each event becomes its type followed directly by its properties JSON and a
                // space, as in ver_app{"name":"Nope"}.
                eventos.append(evento.get("event_type")).append(evento.get("event_properties")).append(' ');
            }
        }
        return eventos.toString();
    }
}
