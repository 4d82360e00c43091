/*
 * Walks the app's start-up screens under Robolectric: Chapuza, PermisionActivity with its consent
 * form, Dexter's permission request, SplashScreen with its interstitial, then MainActivity.
 * Robolectric only records the intents a screen starts. So each test builds one screen, idles the
 * main looper to deliver the answers that the consent and ad classes post there, and then checks
 * the recorded next intent or builds it through Host. Going offline with Host.network(null) counts
 * when a posted answer runs, not when it was requested.
 */
package wtf.spartanbuttons.wtfbutton

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdActivity
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    @Before
    fun song() = Host.registerSong()

    private inline fun <reified T : Activity> start(): T = Robolectric.buildActivity(T::class.java).setup().get()

    /**
     * Peeks without taking, so a later nextStartedActivity or Host.next still finds the intent;
     * null when nothing was started.
     */
    private fun nextName() = shadowOf(Host.app).peekNextStartedActivity()?.component?.shortClassName

    /** Answers the permission that PermisionActivity asked for, and checks it leads to SplashScreen. */
    private fun answerPermission(granted: Boolean) {
        // Host.next takes the recorded Dexter intent and builds that screen, so the check below
        // reads the intent started by the answer itself.
        Host.answerPermission(Host.next()!!.get() as DexterActivity, granted)
        assertEquals(".SplashScreen", shadowOf(Host.app).nextStartedActivity.component!!.shortClassName)
    }

    @Test
    fun launcherReachesMainActivity() {
        val screens = ArrayList<String>()
        Host.launchToMain { screens.add(it) }
        assertEquals(listOf("Chapuza", "PermisionActivity", "consent form", "DexterActivity", "SplashScreen", "AdActivity", "ad: Ad"), screens)
    }

    @Test
    fun chapuzaOpensPermisionActivityAndFinishesOnlineOrNot() {
        // The second pass is offline; nextStartedActivity takes the intent, so each pass checks
        // only what its own Chapuza started.
        for (online in listOf(true, false)) {
            if (!online) Host.network(null)
            val chapuza = start<Chapuza>()
            assertEquals(".PermisionActivity", shadowOf(Host.app).nextStartedActivity.component!!.shortClassName)
            assertTrue(chapuza.isFinishing)
        }
    }

    @Test
    fun firstRunShowsTheFormAndStoresTheChoiceThenPermissionGrantedLeadsToSplash() {
        start<PermisionActivity>()
        Host.idle()
        assertNull(nextName())
        // ConsentForm lists its options in declaration order, which puts non-personalized at index
        // 1.
        Host.choose(1)
        assertEquals(Tipos.NON_PERSONALIZED, TipoAnuncios(Host.app).getTypeAds())
        assertEquals("com.karumi.dexter.DexterActivity", shadowOf(Host.app).peekNextStartedActivity().component!!.className)
        answerPermission(true)
    }

    @Test
    fun storedPersonalizedSkipsTheFormAndPermissionDeniedStillLeadsToSplash() {
        start<PermisionActivity>()
        Host.idle()
        Host.choose(0)
        answerPermission(false)
        // This start finds the stored choice, so no form shows and Dexter comes next.
        start<PermisionActivity>().also { Host.idle() }
        assertNull(Host.consentForm())
        answerPermission(false)
    }

    @Test
    fun consentFailuresAndOutsideTheEea() {
        // A failed update shows the form; the network is back before the form loads.
        val network = Host.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        Host.network(null)
        // Only create runs, and one task is delivered: the consent update, which fails offline.
        // The network is back before idle delivers the form's load, so the form shows.
        Robolectric.buildActivity(PermisionActivity::class.java).create()
        shadowOf(Looper.getMainLooper()).runOneTask()
        Host.network(network)
        Host.idle()
        assertNotNull(Host.consentForm())
        Host.choose(2)
        answerPermission(false)
        // A form that cannot load toasts and goes on.
        Host.network(null)
        start<PermisionActivity>()
        Host.idle()
        assertEquals("Error, contacta con nosotros", ShadowToast.getTextOfLatestToast())
        answerPermission(false)
        // Outside the EEA, no form.
        ConsentInformation.getInstance(Host.app).isRequestLocationInEeaOrUnknown = false
        ShadowToast.reset()
        start<PermisionActivity>()
        Host.idle()
        assertNull(ShadowToast.getLatestToast())
        answerPermission(false)
    }

    @Test
    fun splashShowsTheInterstitialOnBlackThenMainActivity() {
        val splash = start<SplashScreen>()
        Host.idle()
        val ad = Host.next()!!.get() as AdActivity
        assertEquals(Color.BLACK, (splash.findViewById<android.view.View>(R.id.splash).background as ColorDrawable).color)
        assertNull(nextName())
        // Back runs AdActivity's close callback and so reaches the splash's ad listener, which
        // starts MainActivity without soyYo and finishes the splash.
        ad.onBackPressed()
        val main = shadowOf(Host.app).nextStartedActivity
        assertEquals(".MainActivity", main.component!!.shortClassName)
        assertNull(main.getStringExtra("soyYo"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOfflineWaitsTwoSecondsThenMainActivity() {
        // Real time passes here, not the looper clock: nothing has started after 1.5 s, and
        // MainActivity with soyYo has started by 4.5 s.
        Host.network(null)
        start<SplashScreen>()
        Thread.sleep(1500)
        assertNull(nextName())
        Thread.sleep(3000)
        assertEquals("creampie", shadowOf(Host.app).nextStartedActivity.getStringExtra("soyYo"))
    }

    @Test
    fun splashGivesUpAfterSevenFailedLoads() {
        // The load requested in create is answered only later and is judged offline then; six
        // failed answers start nothing, and the seventh starts MainActivity with soyYo.
        Robolectric.buildActivity(SplashScreen::class.java).create()
        Host.network(null)
        repeat(6) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertNull(nextName())
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals("creampie", shadowOf(Host.app).nextStartedActivity.getStringExtra("soyYo"))
    }
}
