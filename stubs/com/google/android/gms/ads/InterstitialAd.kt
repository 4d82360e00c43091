// Stand-in for Google Mobile Ads' interstitial: it loads when online and shows the plain ad screen.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var loaded: AdRequest? = null

    /**
     * adUnitId is never checked here; the real loadAd throws while it is unset.
     */
    fun loadAd(request: AdRequest) {
        request.answer(context, { adListener }) { loaded = request }
    }

    fun show() {
        val request = loaded ?: return
        loaded = null
        AdActivity.open(context, request.nonPersonalized) { adListener?.onAdClosed() }
        adListener?.onAdOpened()
    }
}
