/*
 * Exercises MainActivity under Robolectric: the play button's sound and gif, interstitials, Back,
 * sharing, consent settings, the banner and leaving the screen. open keeps the controller so that
 * tests can pause, stop and restart the activity. The create listener records every MediaPlayer,
 * so players.last() is always the newest. Time moves only through the main looper's clock in
 * later, which runs the delayed tasks as they fall due.
 */
package wtf.spartanbuttons.wtfbutton

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val players = ArrayList<MediaPlayer>()
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun song() {
        Host.registerSong()
        // Every MediaPlayer created from here on, including those made after a restart, lands in
        // players in creation order.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    private fun open() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.idle()
    }

    private fun click(id: Int) {
        main.findViewById<View>(id).performClick()
        Host.idle()
    }

    /**
     * createdFromResId is the resource the shadow drawable was made from, which lets tests compare
     * the gif by id.
     */
    private fun gif() = shadowOf(main.findViewById<pl.droidsonroids.gif.GifImageView>(R.id.gif).drawable).createdFromResId

    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The gif shows marcianito for the sound's 2000 ms + 300 ms, then mar again. */
    private fun marcianitoThenMar() {
        // 2299 ms still shows marcianito and 1 ms more shows mar, which pins the switch to exactly
        // 2300 ms after the press.
        later(2299)
        assertEquals(R.drawable.marcianito, gif())
        later(1)
        assertEquals(R.drawable.mar, gif())
    }

    /** Presses the big button until the interstitial shows; the number of presses it took. */
    private fun pressUntilInterstitial(): Int {
        for (press in 1..1000) {
            click(R.id.play)
            // Peeked so that adLabel can still take and build the ad screen; the returned count is
            // the press that opened it.
            if (shadowOf(Host.app).peekNextStartedActivity()?.component?.className == AdActivity::class.java.name) return press
        }
        throw AssertionError("no interstitial in 1000 presses")
    }

    private fun adLabel() = Host.adLabel(Host.next()!!.get())

    @Test
    fun bigButtonPlaysTheSoundAndShowsMarcianitoForItsLength() {
        open()
        click(R.id.play)
        assertTrue(players.last().isPlaying)
        assertEquals(R.drawable.marcianito, gif())
        marcianitoThenMar()
    }

    @Test
    fun aPressWhilePlayingRestartsTheSoundAndTheTimer() {
        open()
        click(R.id.play)
        // The second press at 1000 ms resets the position to 0 and restarts the 2300 ms timer, so
        // mar returns 3300 ms after the first press.
        later(1000)
        click(R.id.play)
        assertEquals(0, players.last().currentPosition)
        marcianitoThenMar()
    }

    @Test
    fun chartboostInterstitialFromTheThirdPressThenClosedKeepsTheScreen() {
        open()
        val player = players.last()
        assertTrue(pressUntilInterstitial() >= 3)
        // By the time the ad shows, the player from open has stopped and a newer one exists.
        assertFalse(player.isPlaying)
        assertTrue(players.last() !== player)
        adLabel()
        controller.pause().stop()
        // Back closes the interstitial and keeps the screen, even after the restart.
        main.onBackPressed()
        controller.restart().start().resume()
        assertFalse(main.isFinishing)
        assertNull(shadowOf(Host.app).nextStartedActivity)
        // As on a device, a start that the player's state doesn't allow leaves it silent.
        shadowOf(players.last()).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        click(R.id.play)
        assertTrue(players.last().isPlaying)
        // The next one was cached, and shows again no sooner than the third press.
        assertTrue(pressUntilInterstitial() >= 3)
    }

    @Test
    fun backWithNoInterstitialFinishes() {
        open()
        main.onBackPressed()
        // With no interstitial showing, nothing takes Back, so the activity finishes.
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareSendsTheAppsNameAndStoreLink() {
        open()
        click(R.id.share)
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Sound Button"))
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=wtf.spartanbuttons.wtfbutton"))
    }

    @Test
    fun settingsStoresTheNewChoiceAndAsksToRestart() {
        open()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.settings).visibility)
        click(R.id.settings)
        Host.choose(1)
        assertEquals(Tipos.NON_PERSONALIZED, TipoAnuncios(Host.app).getTypeAds())
        assertEquals("Reinicia la apliación para aplicar los cambios.", ShadowToast.getTextOfLatestToast())
        // Offline, the update fails with an error toast.
        Host.network(null)
        // The failed update is answered during idle; it toasts an error and shows no form.
        click(R.id.settings)
        assertEquals("Error inesperado, contacta con nosotros", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsButtonHiddenOutsideTheEea() {
        // Set before open so that it is in place when MainActivity is set up; hidden means
        // INVISIBLE, so the button keeps its space in the layout.
        ConsentInformation.getInstance(Host.app).isRequestLocationInEeaOrUnknown = false
        open()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.settings).visibility)
    }

    @Test
    fun bannerLoadsAtStart() {
        open()
        assertEquals("Ad", main.findViewById<AdView>(R.id.ad_view).text)
    }

    @Test
    fun nonPersonalizedAdsEverywhere() {
        TipoAnuncios(Host.app).setTypeAds(Tipos.NON_PERSONALIZED)
        // On idle the splash's interstitial loads and opens AdActivity, whose label adLabel then
        // reads.
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        Host.idle()
        // The non-personalized mark comes from npa=1 in an AdMob request's extras or from
        // Chartboost's restricted flag, so every ad here must carry the stored choice.
        assertEquals("Ad · non-personalized", adLabel())
        open()
        assertEquals("Ad · non-personalized", main.findViewById<AdView>(R.id.ad_view).text)
        pressUntilInterstitial()
        assertEquals("Ad · non-personalized", adLabel())
    }

    @Test
    fun leavingAndComingBackOpensPermisionActivity() {
        open()
        click(R.id.play)
        controller.pause().stop()
        assertFalse(players.last().isPlaying)
        // Coming back after the stop starts the consent path again: PermisionActivity is started
        // and MainActivity finishes.
        controller.restart()
        assertEquals(".PermisionActivity", shadowOf(Host.app).nextStartedActivity.component!!.shortClassName)
        assertTrue(main.isFinishing)
    }
}
