// Stand-in for Google's consent SDK: the consent status kept on the device, one per app. No location
// server can be asked here, so the request location counts as in the EEA or unknown; only a test
// sets isRequestLocationInEeaOrUnknown to false.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.isOnline

class ConsentInformation private constructor(private val app: Context) {
    var isRequestLocationInEeaOrUnknown = true

    private val prefs = app.getSharedPreferences("consent", Context.MODE_PRIVATE)

    internal var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(prefs.getString(STATUS, null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = prefs.edit().putString(STATUS, value.name).apply()

    /** Answers, after a post to the main looper, with the stored status, or fails offline. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        // publisherIds go unused and no server is asked, unlike the real SDK, which fetches
        // consent data for them online.
        Handler(Looper.getMainLooper()).post {
            if (isOnline(app)) listener.onConsentInfoUpdated(consentStatus)
            else listener.onFailedToUpdateConsentInfo("No network connection")
        }
    }

    companion object {
        private const val STATUS = "status"
        private var instance: ConsentInformation? = null

        fun getInstance(context: Context): ConsentInformation {
            val app = context.applicationContext
            return instance?.takeIf { it.app === app } ?: ConsentInformation(app).also { instance = it }
        }
    }
}
