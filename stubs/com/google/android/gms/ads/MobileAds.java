// Stand-in for Google Mobile Ads (an ad service that can't run here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing; the library starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
