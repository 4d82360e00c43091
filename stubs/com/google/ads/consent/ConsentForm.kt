// Stand-in for Google's consent form: an AlertDialog with the options that were asked for. A choice
// is stored as the consent status and reported to the listener.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.isOnline
import java.net.URL

class ConsentForm private constructor(private val builder: Builder) {

    internal enum class Option(val label: String, val status: ConsentStatus, val adFree: Boolean) {
        PERSONALIZED("Personalized ads", ConsentStatus.PERSONALIZED, false),
        NON_PERSONALIZED("Non-personalized ads", ConsentStatus.NON_PERSONALIZED, false),
        AD_FREE("Ad-free version", ConsentStatus.UNKNOWN, true)
    }

    /** Answers after a post to the main looper: an error with no privacy URL or no network. */
    fun load() {
        Handler(Looper.getMainLooper()).post {
            when {
                builder.privacyUrl == null -> builder.listener?.onConsentFormError("No privacy policy URL")
                !isOnline(builder.context) -> builder.listener?.onConsentFormError("No network connection")
                else -> builder.listener?.onConsentFormLoaded()
            }
        }
    }

    /**
     * Shows even when load never succeeded, unlike the real ConsentForm, which reports an error to
     * the listener instead.
     */
    fun show() {
        val options = builder.options.sorted()
        AlertDialog.Builder(builder.context)
                .setTitle("Ads")
                .setCancelable(false)
                .setItems(options.map { it.label }.toTypedArray()) { _, which ->
                    val option = options[which]
                    ConsentInformation.getInstance(builder.context).consentStatus = option.status
                    builder.listener?.onConsentFormClosed(option.status, option.adFree)
                }
                .show()
        builder.listener?.onConsentFormOpened()
    }

    class Builder(internal val context: Context, internal val privacyUrl: URL?) {
        internal var listener: ConsentFormListener? = null
        internal val options = HashSet<Option>()

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { options.add(Option.PERSONALIZED) }
        fun withNonPersonalizedAdsOption() = apply { options.add(Option.NON_PERSONALIZED) }
        fun withAdFreeOption() = apply { options.add(Option.AD_FREE) }
        fun build() = ConsentForm(this)
    }
}
