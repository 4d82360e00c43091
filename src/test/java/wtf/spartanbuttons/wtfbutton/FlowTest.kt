package wtf.spartanbuttons.wtfbutton

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    @Before
    fun song() = Host.registerSong()

    @Test
    fun launcherReachesMainActivity() {
        val screens = ArrayList<String>()
        Host.launchToMain { screens.add(it) }
        assertEquals(listOf("Chapuza", "PermisionActivity", "consent form", "DexterActivity", "SplashScreen", "AdActivity", "ad: Ad"), screens)
    }
}
