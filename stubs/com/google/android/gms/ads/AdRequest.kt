// Stand-in for Google Mobile Ads' request: it keeps the extras given for each mediation adapter.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {

    /** Non-personalized when the AdMob extras hold npa=1. */
    internal val nonPersonalized: Boolean
        get() = extras[AdMobAdapter::class.java]?.getString("npa") == "1"

    /**
     * Answers after a post to the main looper, judging the network then: online, [loaded] runs and
     * the listener hears onAdLoaded; offline, it hears a network error.
     */
    internal fun answer(context: Context, listener: () -> AdListener?, loaded: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (isOnline(context)) {
                loaded()
                listener()?.onAdLoaded()
            } else {
                listener()?.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)
            }
        }
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }

    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        /**
         * Ignores the device id here; the real addTestDevice makes that device receive test ads.
         */
        fun addTestDevice(deviceId: String): Builder = this

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder {
            extras[adapterClass] = networkExtras
            return this
        }

        fun build() = AdRequest(extras)
    }
}
