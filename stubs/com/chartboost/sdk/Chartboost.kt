// Stand-in for the Chartboost SDK: it caches and shows a plain interstitial (AdActivity) and tells
// the delegate, judging the network from ConnectivityManager when it answers.
package com.chartboost.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.Model.CBError
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.isOnline

object Chartboost {
    enum class CBFramework { CBFrameworkOther }

    private const val PREFS = "chartboost"
    private const val RESTRICTED = "restrictDataCollection"

    private var activity: Activity? = null
    private var delegate: ChartboostDelegate? = null
    private val cached = HashSet<String>()
    private var showing = false

    fun setActivityCallbacks(enabled: Boolean) {}

    /** Kept, as the SDK keeps it, until it is set again. */
    fun restrictDataCollection(context: Context, restrict: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(RESTRICTED, restrict).apply()
    }

    fun setDelegate(delegate: ChartboostDelegate) {
        this.delegate = delegate
    }

    /**
     * appId and appSignature go unused here, while the real startWithAppId starts the SDK with
     * them.
     */
    fun startWithAppId(activity: Activity, appId: String, appSignature: String) {
        this.activity = activity
        cached.clear()
        showing = false
    }

    fun onCreate(activity: Activity) { this.activity = activity }
    fun onStart(activity: Activity) { this.activity = activity }
    fun onResume(activity: Activity) { this.activity = activity }
    fun onPause(activity: Activity) {}
    fun onStop(activity: Activity) {}
    fun onDestroy(activity: Activity) { if (this.activity === activity) this.activity = null }

    /**
     * No ad is fetched in this stub: being online when the posted answer runs is enough to cache,
     * whereas the real SDK downloads the interstitial.
     */
    fun cacheInterstitial(location: String) {
        val d = delegate ?: return
        if (!d.shouldRequestInterstitial(location)) return
        val context = activity ?: return
        Handler(Looper.getMainLooper()).post {
            if (isOnline(context)) {
                cached.add(location)
                d.didCacheInterstitial(location)
            } else {
                d.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE)
            }
        }
    }

    fun showInterstitial(location: String) {
        val d = delegate ?: return
        val context = activity ?: return
        if (location !in cached || !d.shouldDisplayInterstitial(location)) return
        cached.remove(location)
        d.willDisplayInterstitial(location)
        val restricted = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(RESTRICTED, false)
        showing = true
        AdActivity.open(context, restricted) {
            showing = false
            d.didCloseInterstitial(location)
            d.didDismissInterstitial(location)
        }
        d.didDisplayInterstitial(location)
    }

    /** Closes a showing interstitial and returns true; false when none shows. */
    fun onBackPressed(): Boolean = showing && AdActivity.close()
}
