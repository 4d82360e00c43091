/*
 * Host.launchToMain does the walking, and registerSong comes first so that the sound MainActivity
 * plays has a length. The lines printed after MainActivity read the banner's text, which is set
 * once its load answers, and the settings button's visibility.
 */
package wtf.spartanbuttons.wtfbutton

import android.view.View
import android.widget.Button
import com.google.android.gms.ads.AdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start under Robolectric (`mvn -q test -Dtest=Start`): it launches the app and goes through
 * its screens as a user would until MainActivity shows, printing each screen, then what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Host.registerSong()
        val main = Host.launchToMain { println("== $it") }
        println("== MainActivity")
        println("  banner: " + main.findViewById<AdView>(R.id.ad_view).text)
        println("  settings button: " + if (main.findViewById<Button>(R.id.settings).visibility == View.VISIBLE) "shown" else "hidden")
    }
}
