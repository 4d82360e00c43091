// Stand-in for Google's consent SDK: the consent states.
package com.google.ads.consent

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
