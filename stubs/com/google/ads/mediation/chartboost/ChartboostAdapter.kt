// Stand-in for the Chartboost mediation adapter: the key of its extras and their builder.
package com.google.ads.mediation.chartboost

import android.os.Bundle
import com.chartboost.sdk.Chartboost

class ChartboostAdapter {
    class ChartboostExtrasBundleBuilder {
        private val extras = Bundle()

        fun setFramework(framework: Chartboost.CBFramework, version: String): ChartboostExtrasBundleBuilder {
            extras.putString("framework", framework.name)
            extras.putString("frameworkVersion", version)
            return this
        }

        fun build(): Bundle = extras
    }
}
