/*
 * Keeps the ad-consent choice as a string in private SharedPreferences. Reads return Tipos.VIRGEN,
 * the string "UNKNOWN", until a value is stored.
 */
package wtf.spartanbuttons.wtfbutton

import android.content.Context
import android.content.SharedPreferences

class TipoAnuncios(var context: Context) {
    private val PREFS_FILENAME = "SEXO_ANAL"
    private val TYPE_ADS = "TYPE_ADS"

    val prefs: SharedPreferences? = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun getTypeAds(): String {
        return prefs!!.getString(TYPE_ADS, Tipos.VIRGEN)
    }

    fun setTypeAds(value: String) {
        val editor = prefs!!.edit()
        editor.putString(TYPE_ADS, value)
        editor.apply()
    }

}
