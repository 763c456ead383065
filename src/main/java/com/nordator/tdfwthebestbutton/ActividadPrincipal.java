/*
 * Drives the app's single screen. A button press or a device shake plays a bundled sound, and
 * every third finished playback may show an AdMob interstitial. A share icon and an overflow menu
 * offer sharing the store link or a dialog of other store listings. onCreate sets things up in a
 * fixed order: Amplitude and notification-extra handling (only when esTDFW holds), ad loading,
 * Firebase topic subscriptions, a shake hint dialog, the button listener and the shake detector,
 * which onDestroy stops. The extras "from", "link" and "app_name" come from the notifications
 * FirebaseNotificaciones builds, and every logEvent call does nothing unless esTDFW is true.
 */
package com.nordator.tdfwthebestbutton;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nordator.tdfwthebestbutton.tracking.AmplitudeTracker;
import com.nordator.tdfwthebestbutton.tracking.Event;
import com.nordator.tdfwthebestbutton.tracking.Property;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import safety.com.br.android_shake_detector.core.ShakeCallback;
import safety.com.br.android_shake_detector.core.ShakeDetector;
import safety.com.br.android_shake_detector.core.ShakeOptions;

public class ActividadPrincipal extends AppCompatActivity implements ShakeCallback {

    /**
     * Gate for the interstitial: it is cleared when one is shown and set back to true 20 seconds
     * after each mostrarIntersticial call.
     */
    private boolean debeMostrarPublicidad = true;
    /**
     * Count of completed playbacks since the last interstitial attempt; it goes back to 0 when it
     * reaches 3.
     */
    private int vecesReproducido = 0;

    /**
     * Non-null only from the start of a playback until its completion listener releases it, or
     * until a new press replaces it.
     */
    private MediaPlayer mediaPlayer;
    private InterstitialAd interstitialAd;
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.actividad_principal);

        if (esTDFW()) {
            AmplitudeTracker.init(getApplication());
            // Extras are read only on the first creation. On a recreation savedInstanceState is
            // non-null and null is passed, so the open is not logged twice and the link is not
            // reopened.
            Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : null;
            trackNotificationOpen(bundle);
            openNotificationLink(bundle);
        }

        ImageView btnCompartir = findViewById(R.id.boton_compartir);
        btnCompartir.setOnClickListener(view -> {
            // Sharing is logged to both Firebase Analytics and, through logEvent, Amplitude.
            FirebaseAnalytics.getInstance(this).logEvent("Compartir", null);
            logEvent(Event.COMPARTIR);
            compartirAplicacion();
        });

        /**
         * Inicializando publicidad AdMob.
         */
        MobileAds.initialize(this, getString(R.string.admob_id_aplicacion));
        cargarPublicidad();

        subscribeToFirebaseTopics();

        // The shake hint appears on every creation, but is skipped when the activity is already
        // finishing.
        if (!this.isFinishing()) {
            mostrarDialogoShake();
        }

        ImageButton boton = findViewById(R.id.boton);
        boton.setOnClickListener(view -> {
            logEvent(Event.BOTON_PRESIONADO);
            reproducirAudio();
        });

        // Started last and stopped in onDestroy; it drives onShake below.
        inicializarShake();
    }

    @Override
    protected void onDestroy() {
        // shakeDetector is assigned at the end of onCreate, so this relies on onCreate having run
        // to completion.
        shakeDetector.stop();
        super.onDestroy();
    }

    private void subscribeToFirebaseTopics() {
        // Subscribes to the base topic and a per-language one: a base topic T on an English
        // default locale gives the topics T and T-en.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.canal_firebase));
        String currentLanguage = Locale.getDefault().getLanguage();
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.canal_firebase) + "-" + currentLanguage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the "mas" item is handled here; every other item falls through to the default
        // handling.
        if (item.getItemId() != R.id.mas) {
            return super.onOptionsItemSelected(item);
        }

        showMoreApps();
        logEvent(Event.VER_MAS_APPS);

        return true;
    }

    private void showMoreApps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = this.getLayoutInflater().inflate(R.layout.dialog_more_apps, null);
        builder.setTitle(R.string.mas_nordator);
        builder.setView(content);

        View haGayItem = content.findViewById(R.id.ha_gay_item);
        View nopeItem = content.findViewById(R.id.nope_item);
        View mcDineroItem = content.findViewById(R.id.mcdinero_item);
        View momoItem = content.findViewById(R.id.momo_item);
        View tdfwBestItem = content.findViewById(R.id.tdfwbest_item);

        haGayItem.setOnClickListener(v -> {
            showAppOnGooglePlay("Ha Gay", "https://play.google.com/store/apps/details?id=");
        });

        nopeItem.setOnClickListener(v -> {
            showAppOnGooglePlay("Nope", "https://play.google.com/store/apps/details?id=");
        });

        mcDineroItem.setOnClickListener(v -> {
            showAppOnGooglePlay("McDinero", "https://play.google.com/store/apps/details?id=");
        });

        momoItem.setOnClickListener(v -> {
            showAppOnGooglePlay("Momo", "https://play.google.com/store/apps/details?id=");
        });

        tdfwBestItem.setOnClickListener(v -> {
            showAppOnGooglePlay("TDFW Old", "https://play.google.com/store/apps/details?id=");
        });

        // The OK button logs OK_MAS_APPS before dismissing; each list row instead opens its store
        // page and logs VER_APP.
        builder.setPositiveButton(R.string.aceptar, (dialog, which) -> {
            logEvent(Event.OK_MAS_APPS);
            dialog.dismiss();
        }).create();

        builder.show();
    }

    /**
     * Opens the link first, then logs VER_APP with the lower-cased Property.NAME text as key and
     * the display name as value.
     */
    private void showAppOnGooglePlay(String name, String link) {
        openLink(link);
        Map<String, String> props = new HashMap<>();
        props.put(
                Property.NAME.toString().toLowerCase(),
                name
        );

        AmplitudeTracker.logEvent(
                Event.VER_APP.toString().toLowerCase(),
                props
        );
    }

    /**
     * Logs NOTIFICACION_ABIERTA only when "from" equals "notification", the value
     * FirebaseNotificaciones sets. A null, empty or mismatched bundle logs nothing.
     */
    private void trackNotificationOpen(Bundle bundle) {
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                if (bundle.containsKey("from")) {
                    String source = bundle.getString("from");
                    if (source != null) {
                        if (source.equals("notification"))
                            logEvent(Event.NOTIFICACION_ABIERTA);
                    }
                }
            }
        }
    }

    /**
     * ACTION_VIEW with the BROWSABLE category hands the URI to whichever installed app can show
     * it, such as a browser or the store app.
     */
    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * The link and the app name are handled independently, so a bundle may carry either, both or
     * neither. The app name is logged under the key "application".
     */
    private void openNotificationLink(Bundle bundle) {
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                if (bundle.containsKey("link")) {
                    String link = bundle.getString("link");
                    openLink(link);
                }
                if (bundle.containsKey("app_name")) {
                    String appName = bundle.getString("app_name");
                    Map<String, String> props = new HashMap<>();
                    props.put("application", appName);
                    AmplitudeTracker.logEvent(
                            Event.NOTIFICACION.toString().toLowerCase(),
                            props
                    );
                }
            }
        }
    }

    /**
     * True only when the build's application ID equals the fixed ID, which holds for the
     * BuildConfig shown. It gates all Amplitude setup and logging in this class.
     */
    private boolean esTDFW() {
        return "com.general.third.venom".equals(BuildConfig.APPLICATION_ID);
    }

    /**
     * Amplitude event names are the lower-cased enum text.
     */
    private void logEvent(Event event) {
        if (esTDFW()) {
            String eventName = event.toString().toLowerCase();
            AmplitudeTracker.logEvent(eventName);
        }
    }

    private void compartirAplicacion() {

        // The store URL is built from this app's own package name.
        String url = "https://play.google.com/store/apps/details?id=" + this.getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
        // The shared text is the download message immediately followed by the URL and two
        // newlines.
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.mensaje_descarga_aplicacion) + url + "\n\n");
        startActivity(Intent.createChooser(sendIntent, this.getString(R.string.compartir_usando)));
    }

    private void inicializarShake() {
        // Listens even in the background, with a 1000 ms interval, one shake per trigger and
        // sensibility 3.5.
        ShakeOptions options = new ShakeOptions()
                .background(true)
                .interval(1000)
                .shakeCount(1)
                .sensibility(3.5f);

        shakeDetector = new ShakeDetector(options);
        shakeDetector.start(this, this);
    }

    /**
     * Loads the banner and the first interstitial. The listener requests a new interstitial each
     * time one is closed, so one can be ready for a later mostrarIntersticial call.
     */
    private void cargarPublicidad() {
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice("F52307213ABFACDC4A950BBCE251A4F6")
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_intersticial_id));

        AdRequest interstitialRequest = new AdRequest
                .Builder()
                .addTestDevice("F52307213ABFACDC4A950BBCE251A4F6")
                .build();
        interstitialAd.loadAd(interstitialRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    private void mostrarIntersticial() {
        // Shows only when an ad has loaded and the gate is open.
        if (interstitialAd.isLoaded() && debeMostrarPublicidad) {
            interstitialAd.show();
            logEvent(Event.MOSTRAR_INTERSTITIAL);
            debeMostrarPublicidad = false;
        }

        // The reset is posted on every call, even one that showed nothing. For example, a show at
        // t=0 reopens the gate at t=20 s.
        new Handler().postDelayed(() -> {
            debeMostrarPublicidad = true;
        }, (1000 * 20));
    }

    private void mostrarDialogoShake() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contenido = this.getLayoutInflater().inflate(R.layout.dialogo_shake, null);
        builder.setTitle("SHAKE!");
        builder.setMessage(R.string.mensaje_shake);
        builder.setView(contenido);

        builder.setPositiveButton(R.string.aceptar, (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    @Override
    public void onShake() {
        logEvent(Event.SHAKE);
        reproducirAudio();
    }

    private void reproducirAudio() {
        // A player that is still playing is stopped and released before a new one is made, so
        // rapid presses restart the sound instead of overlapping it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.audio);
        mediaPlayer.start();
        // Only a playback that reaches its end runs this listener, which frees the player and
        // counts the playback.
        mediaPlayer.setOnCompletionListener(player -> {

            logEvent(Event.AUDIO_FINALIZADO);

            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }

            mediaPlayer = null;
            vecesReproducido++;

            // On counts 1 and 2 nothing happens; on 3 the interstitial is tried and the count goes
            // back to 0, whether or not an ad was shown.
            if (vecesReproducido == 3) {
                mostrarIntersticial();
                vecesReproducido = 0;
            }
        });
    }
}
