// Stand-in for the ad screen that both ad SDK stand-ins open: a solid full-screen placeholder with
// its label. Back closes it and tells whoever opened it.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * Only a centered label in this stub, whereas the SDK's AdActivity shows the actual ad.
 */
class AdActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        view.text = intent.getStringExtra(LABEL)
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28))
        setContentView(view)
        screen = this
    }

    override fun onBackPressed() {
        if (!close()) super.onBackPressed()
    }

    companion object {
        private const val LABEL = "label"
        private var screen: AdActivity? = null
        private var onClose: (() -> Unit)? = null

        fun label(nonPersonalized: Boolean) = if (nonPersonalized) "Ad · non-personalized" else "Ad"

        fun open(context: Context, nonPersonalized: Boolean, onClose: () -> Unit) {
            this.onClose = onClose
            context.startActivity(Intent(context, AdActivity::class.java).putExtra(LABEL, label(nonPersonalized)))
        }

        /** Closes the open ad screen and tells its opener; false when none is open. */
        fun close(): Boolean {
            val closed = onClose ?: return false
            onClose = null
            screen?.finish()
            screen = null
            closed()
            return true
        }
    }
}

/** The network as the app judges it: an active network, available and connected. */
fun isOnline(context: Context): Boolean {
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    return info != null && info.isAvailable && info.isConnected
}
