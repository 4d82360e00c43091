// Stand-in for the AdMob mediation adapter: only the key under which AdRequest keeps its extras.
package com.google.ads.mediation.admob

/**
 * Empty here, unlike the real AdMob mediation adapter.
 */
class AdMobAdapter
