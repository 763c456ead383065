// Stand-in for Firebase Cloud Messaging's message: its data and the body of its notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String notificationBody;

    /**
     * Takes the map and body directly; the library builds messages from a Bundle.
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data;
        this.notificationBody = notificationBody;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notificationBody == null ? null : new Notification();
    }

    public class Notification {
        public String getBody() {
            return notificationBody;
        }
    }
}
