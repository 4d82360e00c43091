// Stand-in for Chartboost's delegate: the callbacks that Chartboost (the stand-in) makes.
package com.chartboost.sdk

import com.chartboost.sdk.Model.CBError

/**
 * Each callback does nothing by default, and both should-methods return true.
 */
abstract class ChartboostDelegate {
    open fun shouldRequestInterstitial(location: String): Boolean = true
    open fun didCacheInterstitial(location: String) {}
    open fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {}
    open fun shouldDisplayInterstitial(location: String): Boolean = true
    open fun willDisplayInterstitial(location: String) {}
    open fun didDisplayInterstitial(location: String) {}
    open fun didCloseInterstitial(location: String) {}
    open fun didDismissInterstitial(location: String) {}
    open fun didClickInterstitial(location: String) {}
    open fun didFailToRecordClick(uri: String, error: CBError.CBClickError) {}
    open fun willDisplayVideo(location: String) {}
}
