/*
 * Static wrappers around the shared Amplitude client. init must run first, setting the client up
 * with the application's API key string and turning on foreground session tracking; both logEvent
 * overloads then send to that same client.
 */
package com.nordator.tdfwthebestbutton.tracking;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.nordator.tdfwthebestbutton.R;

import org.json.JSONObject;

import java.util.Map;

public class AmplitudeTracker {

    public static void init(Application application) {
        Amplitude.getInstance()
                .initialize(application, application.getString(R.string.amplitude_api_key))
                .enableForegroundTracking(application);
    }

    public static void logEvent(String eventName) {
        Amplitude.getInstance().logEvent(eventName);
    }

    public static void logEvent(String eventName, Map<String, String> props) {
        // The string map becomes a JSONObject, so every property reaches Amplitude as a string
        // value.
        Amplitude.getInstance().logEvent(eventName, new JSONObject(props));
    }
}
