// Stand-in for the Google Mobile Ads SDK entry point, which no registry serves in this form.
// It contacts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
