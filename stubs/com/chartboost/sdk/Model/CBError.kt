// Stand-in for Chartboost's error model: the two error kinds that ChartboostDelegate reports.
package com.chartboost.sdk.Model

class CBError {
    /**
     * One value here; the real enum has many.
     */
    enum class CBImpressionError { INTERNET_UNAVAILABLE }
    enum class CBClickError { INTERNAL }
}
