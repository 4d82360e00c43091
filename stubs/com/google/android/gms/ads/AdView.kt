// Stand-in for Google Mobile Ads' banner: a one-line plain banner, shown once it loads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView in this stub; the real AdView is a ViewGroup.
 */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        request.answer(context, { listener }) { text = AdActivity.label(request.nonPersonalized) }
    }
}
