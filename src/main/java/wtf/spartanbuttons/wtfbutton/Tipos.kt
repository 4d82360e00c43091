/*
 * String constants matching ConsentStatus names; VIRGEN is the default when nothing is stored.
 */
package wtf.spartanbuttons.wtfbutton

object Tipos {
    val PERSONALIZED = "PERSONALIZED"
    val UNKNOWN = "UNKNOWN"
    val VIRGEN = UNKNOWN
    val NON_PERSONALIZED = "NON_PERSONALIZED"
}
