/*
 * Shows one full-screen interstitial ad before opening MainActivity. onCreate calls next, which
 * initialises the ads SDK and then branches on connectivity. Offline, a background thread waits
 * two seconds and opens MainActivity. Online, fullScreenUapo creates the interstitial, requests it
 * and attaches a listener. The listener shows the ad as soon as it loads and opens MainActivity
 * when the ad closes or leads out of the app. Failed loads are retried a bounded number of times
 * before giving up. Ad personalisation follows the consent string stored by TipoAnuncios.
 */
package wtf.spartanbuttons.wtfbutton

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.chartboost.sdk.Chartboost
import com.google.ads.consent.ConsentForm
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.chartboost.ChartboostAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class SplashScreen : AppCompatActivity() {


    /**
     * Number of failed interstitial loads so far, used by onAdFailedToLoad to cap retries.
     */
    private var contador = 0

    private lateinit var tipoAnuncios: TipoAnuncios
    lateinit var form: ConsentForm

    /**
     * Set by inicializarFull; cargarFull and the listener both touch it only after that.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        tipoAnuncios = TipoAnuncios(this)
        next()
    }

    fun next() {

        cargarMediacion()

        // Offline devices skip the ad and reach MainActivity after a fixed two-second delay
        // instead.
        if (isOnlineNet(this)) {

            fullScreenUapo()

        } else {
            object : Thread() {
                override fun run() {
                    try {
                        // The wait runs on its own thread, so the UI thread stays free while the
                        // splash layout is shown.
                        sleep(2000)
                        val next = Intent(baseContext, MainActivity::class.java)
                        next.putExtra("soyYo", "creampie")
                        startActivity(next)
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


            }.start()
        }

    }








    fun inicializarFull() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.fullUapo)


    }

    /**
     * Builds and starts one interstitial request, with the stored consent choice picking the
     * variant. When TipoAnuncios holds "NON_PERSONALIZED", AdMob extras add npa=1 to ask for
     * non-personalised ads. Any other value, including the default "UNKNOWN", sends the request
     * without that flag. Both variants register the same test devices and Chartboost mediation
     * extras. onAdFailedToLoad calls this again for each retry, reusing the same InterstitialAd.
     */
    private fun cargarFull() {



        val chartboostExtras = ChartboostAdapter.ChartboostExtrasBundleBuilder()
                .setFramework(Chartboost.CBFramework.CBFrameworkOther, "1.2.3")
                .build()
        val request: AdRequest

        if (tipoAnuncios.getTypeAds() == Tipos.NON_PERSONALIZED) {
            val extras = Bundle()
            extras.putString("npa", "1")

            request = AdRequest.Builder()
                    .addTestDevice("EB7ED54751B2B196817476CA46D6A735")
                    .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                    .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                    .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                    .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                    .addTestDevice("094F39325946E5E9CC42C859AA924466")
                    .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .addNetworkExtrasBundle(ChartboostAdapter::class.java, chartboostExtras)
                    .build()

        } else {
            request = AdRequest.Builder()
                    .addTestDevice("EB7ED54751B2B196817476CA46D6A735")
                    .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                    .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                    .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                    .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                    .addTestDevice("094F39325946E5E9CC42C859AA924466")
                    .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .addNetworkExtrasBundle(ChartboostAdapter::class.java, chartboostExtras)
                    .build()


        }
        mInterstitialAd.loadAd(request)

    }

    /**
     * Runs before the connectivity check, so the SDK is initialised on both the online and offline
     * paths.
     */
    fun cargarMediacion() {
        MobileAds.initialize(this, getString(R.string.app))
    }

    fun fullScreenUapo() {

        // inicializarFull must come first: cargarFull loads into the lateinit mInterstitialAd.
        inicializarFull()
        cargarFull()



        // All navigation out of the online path happens in these callbacks.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Shows the ad the moment it is ready, so the splash lasts only as long as the
                // load.
                mInterstitialAd.show()
            }

            override fun onAdOpened() {
                findViewById<ConstraintLayout>(R.id.splash).setBackgroundColor(Color.BLACK)
            }

            override fun onAdClosed() {
                val next = Intent(baseContext, MainActivity::class.java)

                startActivity(next)
                // finishAfterTransition exists only from API 21 (Lollipop); older versions fall
                // back to a plain finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition()
                } else {
                    finish()
                }

            }

            // Leaving the app through the ad opens the main screen too, as closing it does.
            override fun onAdLeftApplication() {
                val next = Intent(baseContext, MainActivity::class.java)

                startActivity(next)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition()
                } else {
                    finish()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Retries while contador is 0 through 5. Six failures each trigger another
                // cargarFull; the seventh failure, with contador at 6, gives up and opens
                // MainActivity.
                if (contador <= 5) {

                    contador += 1

                    cargarFull()

                } else {
                    val next = Intent(baseContext, MainActivity::class.java)
                    next.putExtra("soyYo", "creampie")
                    startActivity(next)
                    finish()
                }
            }
        }
    }

    //Checking Internet connection
    fun isOnlineNet(context: Context): Boolean {

        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline; otherwise the network must be both available and
        // connected.
        val info = cm.activeNetworkInfo ?: return false
        return info.isAvailable && info.isConnected

    }


}
