// Stand-in for Google Mobile Ads' entry point: nothing to set up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Does nothing here; the real call initializes the Mobile Ads SDK.
     */
    fun initialize(context: Context, applicationCode: String) {}
}
