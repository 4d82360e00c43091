/*
 * Plays the Android host in Robolectric tests, where started intents are only recorded: next
 * builds each recorded activity, and launchToMain chains those builds from the launcher to
 * MainActivity. Every helper acts on shared Robolectric state: the current application, the main
 * looper that idle drains and the latest alert dialog. registerSong must run before any screen
 * plays the song.
 */
package wtf.spartanbuttons.wtfbutton

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdActivity
import com.karumi.dexter.DexterActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import javax.sound.sampled.AudioSystem

/** The host's part under Robolectric: it starts what the app asks for, as Android would. */
object Host {
    /**
     * This is a getter, not a stored value, because the object outlives each test while
     * Robolectric makes a new application for every test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sets the active network: null is offline. */
    fun network(info: NetworkInfo?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)

    /** Robolectric's MediaPlayer reads no file: R.raw.song gets the length read from the file. */
    fun registerSong() {
        val format = AudioSystem.getAudioFileFormat(File("src/main/res/raw/song.wav"))
        // The length is frameLength times 1000 over frames per second, truncated; for example,
        // 88200 frames at 44100 Hz give 2000 ms.
        val millis = (format.frameLength * 1000 / format.format.frameRate).toInt()
        // ShadowMediaPlayer looks media info up by data source, so this entry is what a player
        // opened on R.raw.song's resource URI reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.song}"),
                ShadowMediaPlayer.MediaInfo(millis, 0))
    }

    /** Starts the launcher activity that the manifest names. */
    fun launch(): ActivityController<Activity> = build(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Builds the activity that the app started, from its recorded intent; null when none was. */
    fun next(): ActivityController<Activity>? = shadowOf(app).nextStartedActivity?.let { build(it) }

    @Suppress("UNCHECKED_CAST")
    private fun build(intent: android.content.Intent): ActivityController<Activity> {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The activity is built with its own intent, so its getIntent carries the extras it was
        // started with.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The consent form, when it shows. */
    fun consentForm(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** Picks option [which] of the consent form, as the user would. */
    fun choose(which: Int) {
        shadowOf(consentForm()!!).clickOnItem(which)
        idle()
    }

    /**
     * Goes from the launcher through the screens that the app starts, as a user would: the first
     * consent option, the permission granted, the ad closed with Back; [log] hears each screen.
     */
    fun launchToMain(log: (String) -> Unit): MainActivity {
        var screen: Activity? = launch().get()
        while (screen != null && screen !is MainActivity) {
            log(screen.javaClass.simpleName)
            idle()
            // consentForm skips dismissed dialogs, so a form already answered on an earlier screen
            // is not answered again.
            if (consentForm() != null) {
                log("consent form")
                choose(0)
            }
            if (screen is DexterActivity) answerPermission(screen, true)
            if (screen is AdActivity) {
                log("ad: " + adLabel(screen))
                screen.onBackPressed()
            }
            screen = next()?.get()
        }
        // Lets MainActivity's posted answers, such as the banner's load, arrive before the
        // activity is returned.
        idle()
        return screen as MainActivity
    }

    /** What the ad screen shows. */
    fun adLabel(ad: Activity) = (ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()

    /** Answers Dexter's request for the location, granted or denied, as the user would. */
    fun answerPermission(dexter: Activity, granted: Boolean) {
        val request = shadowOf(dexter).lastRequestedPermission
        // The grant is also set on the application, so later permission checks agree with the
        // answer.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Only one result is sent, so Dexter's request must ask for a single permission.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }
}
