/*
 * Runs a single screen where each press plays a bundled song from its start and swaps a GIF for as
 * long as the song lasts, with a banner below and occasional interstitials. onCreate sets up the
 * Chartboost interstitial SDK and the mobile ads banner, then cargar builds the player and GIF
 * state that reproducirSonido and chutarGif share. Presses go through playUapo, which may show a
 * cached interstitial; the delegate's callbacks then rebuild the player and flag the return so
 * onRestart does not leave the screen. Consent handling reads the EEA status and stores the user's
 * choice through TipoAnuncios, which decides whether ad requests are non-personalized.
 */
package wtf.spartanbuttons.wtfbutton

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import java.net.MalformedURLException
import java.net.URL
import java.util.Random

import pl.droidsonroids.gif.GifImageView

class MainActivity : AppCompatActivity() {
    private var handler: Handler? = null
    private var gif: GifImageView? = null
    private var mp: MediaPlayer? = null
    private var r: Random? = null
    /**
     * Holds the last random draw from playUapo. It is reset to 0 by cargar and to null after an
     * interstitial is requested, and it is compared only right after a fresh draw.
     */
    private var num: Int? = null
    private var mAdView: AdView? = null
    /**
     * Becomes true once Chartboost reports a cached interstitial; playUapo shows one only while
     * this is true.
     */
    private var cargado: Boolean = false
    /**
     * Set when an interstitial closes and read by onRestart to tell a return from an ad apart from
     * any other restart.
     */
    private var vengoDeFull: Boolean = false

    lateinit var form:ConsentForm
    lateinit var consentInformation:ConsentInformation

    /**
     * Chartboost location name, used for both caching and showing, so the interstitial shown is
     * the one that was cached.
     */
    private var location:String = "Default"


    lateinit private var tipoAnuncios:TipoAnuncios
    private var currentActivity: Context? = null
    /**
     * Song length in milliseconds plus 300, used as the delay before the GIF reverts. For example,
     * a 2000 ms song gives 2300.
     */
    private var duracion: Int= 0
    /**
     * Counts presses since the last interstitial request; playUapo only draws for an ad once it
     * exceeds 2.
     */
    private var contador = 0
    /**
     * Counts banner reload attempts after failures and is reset when an ad is opened.
     */
    private var contadorBanner = 0

    /**
     * Receives Chartboost interstitial events. It is registered only once, in onCreate, so
     * swapping it through setChartboostDelegate later does not re-register it.
     */
    private var delegate:ChartboostDelegate  = object : ChartboostDelegate() {
        override fun shouldRequestInterstitial(location: String): Boolean {
            return true
        }


        override fun didCacheInterstitial(location: String) {
            println("Cargado el full")
            cargado = true



        }

        override fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {
            println("Fallo al cargar "+location+" "+error.name)

        }

        override fun didDismissInterstitial(location: String) {

        }

        override fun didCloseInterstitial(location: String) {


            // Without this flag, the restart that follows the ad would be treated as a fresh
            // launch and onRestart would finish this activity.
            vengoDeFull =true

        }

        override fun didClickInterstitial(location: String) {

        }

        override fun shouldDisplayInterstitial(location: String): Boolean {


            return true
        }


        // The song is paused and rewound while the ad covers the screen. cargar then replaces the
        // player and resets the GIF, and a new interstitial is cached so a later press can show
        // another.
        override fun didDisplayInterstitial(location: String) {
            mp!!.pause()
            mp!!.seekTo(0)
            cargar()
            Chartboost.cacheInterstitial(location)




        }

        override fun didFailToRecordClick(uri: String, error: CBError.CBClickError) {

        }

        override fun willDisplayVideo(location: String) {
        }

        override fun willDisplayInterstitial(location: String) {
        }


    }

    /**
     * tipoAnuncios must be assigned before banner, because cargarPubli reads it to choose the
     * request type. Chartboost is started and given its delegate before the first
     * cacheInterstitial call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // fullscreen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        tipoAnuncios = TipoAnuncios(this)



        // With automatic activity callbacks off, every lifecycle method below forwards itself to
        // Chartboost by hand.
        Chartboost.setActivityCallbacks(false);

        // Chartboost data collection is restricted only here, so a consent change made later in
        // the session reaches Chartboost only on the next launch.
        if(tipoAnuncios.getTypeAds()==Tipos.NON_PERSONALIZED) Chartboost.restrictDataCollection(this, true)
        Chartboost.setDelegate(delegate);
        Chartboost.startWithAppId(this,
                resources.getString(R.string.appIDCharboost) ,
                resources.getString(R.string.appSignatureCharboost));

        cargarMediacion()
        banner()
        cargar()
        Chartboost.cacheInterstitial(location)



        Chartboost.onCreate(this);


    }

    override fun onStart() {
        super.onStart()

        Chartboost.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        // A stopped MediaPlayer cannot start again until it is prepared, which is why onRestart
        // calls prepare after an ad.
        if(this.mp!=null)mp!!.stop()


        Chartboost.onStop(this)


    }


    override fun onRestart() {
        super.onRestart()




        // Any restart not caused by an interstitial opens PermisionActivity and finishes this one;
        // the flag is cleared so it applies to a single restart, and the player that onStop
        // stopped is prepared again.
        if(vengoDeFull){
            vengoDeFull=false
            mp!!.prepare()
        }
        else{
            goToSplash()
        }

    }

    override fun onResume() {
        super.onResume()

        Chartboost.onResume(this)

    }

    override fun onDestroy() {


        super.onDestroy()
        // The player is stopped and released here so its native resources are freed with the
        // activity.
        if(this.mp!=null){mp!!.stop(); mp!!.release()}

        Chartboost.onDestroy(this)


    }


    /**
     * Shows the settings button only when the request location is in the EEA or unknown. It then
     * resets the random source, counter and handler, shows the idle GIF, and replaces the player.
     * On the first call mp is still null, so mp!! throws, the empty catch swallows it, and finally
     * creates the player anyway.
     */
    fun cargar(){
        consentInformation = ConsentInformation.getInstance(baseContext)
        println("Ahora el estado de europa es: "+consentInformation.isRequestLocationInEeaOrUnknown)
        if(consentInformation.isRequestLocationInEeaOrUnknown)findViewById<Button>(R.id.settings).visibility = View.VISIBLE
        else findViewById<Button>(R.id.settings).visibility = View.INVISIBLE

        r = Random()
        num = 0
        handler = Handler()
        gif = findViewById<GifImageView>(R.id.gif)
        gif!!.setImageResource(R.drawable.mar)

        try {

            mp!!.release()
        }
        catch (e:NullPointerException){

        }
        finally {
            this.mp = MediaPlayer.create(this, R.raw.song)

        }
        duracion=this.mp!!.duration+300
    }
    fun cargarMediacion(){


        // Initialises the mobile ads SDK with the app id from resources; cargarPubli repeats this
        // call before each banner load.
        MobileAds.initialize(this, getString(R.string.app))


    }

    fun startFull(){
        // Shows the interstitial cached under the shared location; the delegate's callbacks decide
        // what happens next.
        Chartboost.showInterstitial(location);
    }

    override fun onPause() {
        super.onPause()

        Chartboost.onPause(this);

    }
    /**
     * Shows the active GIF and schedules a switch back to the idle one. Pending callbacks are
     * removed first, so repeated presses restart the timer. With duracion 2300, presses at 0 and
     * 1000 ms revert at 3300 ms.
     */
    fun chutarGif(milisegundos:Int){
        gif!!.setImageResource(R.drawable.marcianito)
        println("Me llaman")
        handler!!.removeCallbacksAndMessages(null)
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                println("Me ejecuto")
                gif!!.setImageResource(R.drawable.mar)



            }
        }, milisegundos.toLong())

    }


    /**
     * Takes a View so it can serve as a click handler. It shares plain text with a store link
     * built from this app's package name, through a chooser.
     */
    fun compartir(v:View){
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download "+getString(R.string.app_name)+" from Google play. https://play.google.com/store/apps/details?id="+packageName+"\n Follow us on twitter https://twitter.com/ExampleStudio")
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share with:"))




    }
    /**
     * A press while the song is playing rewinds it to the start, so each press restarts the sound
     * instead of queueing it. The GIF timer is restarted on every press as well.
     */
    fun reproducirSonido(){

        if(this.mp!=null) {


            chutarGif(duracion)
            println("La duracion es: "+duracion)


        if (mp!!.isPlaying) {//si se esta reprodociendo un sonido

            mp!!.seekTo(0)//volver inicio para nuevo sonido
            mp!!.start()


        } else {
            println("Me reproduzco")

            mp!!.start()
        }
        }
        else println("NO me reproduzco")

    }
    /**
     * Presses one and two never draw; from the third on, each press draws 0 to 23 and shows an
     * interstitial only on 4 with one cached, about 1 in 24. The sound still plays after
     * startFull; didDisplayInterstitial pauses it once the ad appears.
     */
    fun playUapo(v:View) {

        System.out.print(contador)
        contador++

        if(contador>2) {

            num = r!!.nextInt(24);
            println("El num es:"+num+" ")
            if (num ==  4 && cargado) {

                startFull();
                println("Vuelvo a num = null ")
                num = null
                contador = 0




            }

        }
        reproducirSonido();
        System.out.println(contador)


    }
   /**
    * Uses mAdView, so cargarPubli must have run first. A failed load is retried only while online
    * and while contadorBanner is at most 30, giving up to 31 reloads until an ad is opened and the
    * count resets.
    */
   fun comprobarPubli(){

        mAdView!!.setAdListener(object: AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                if(isOnlineNet(baseContext)  && contadorBanner<=30){
                    contadorBanner++
                    cargarPubli()
                    println("Vuelvo a cargar")
                }
            }

            override fun onAdOpened() {
                contadorBanner = 0
            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {
            }

            override fun onAdLeftApplication() {
            }
        })
    }
    /**
     * Both branches register the same test devices. The non-personalized branch adds the npa=1
     * extras bundle for the AdMob adapter, which marks the request as non-personalized. The type
     * is read on every call, including retries.
     */
    fun cargarPubli(){

        currentActivity = this

        MobileAds.initialize(this, getString(R.string.app))


         mAdView  = findViewById<AdView>(R.id.ad_view)


        val request: AdRequest?
        if(this.tipoAnuncios.getTypeAds() == Tipos.NON_PERSONALIZED){
            println("no soy personalizado")

            val extras = Bundle()
            extras.putString("npa", "1");

             request = AdRequest.Builder()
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

                    .build()
        }
        else {
            println("soy personalizado")
            request = AdRequest.Builder()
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
                    .build()
        }


        mAdView!!.loadAd(request)

    }
    /**
     * cargarPubli runs first because it assigns mAdView, which comprobarPubli dereferences.
     */
    fun banner(){

        cargarPubli()
        comprobarPubli();

    }

    /**
     * Chartboost returns true when it handles the back press itself, such as closing a showing
     * interstitial; only otherwise does the activity go back.
     */
    override fun onBackPressed() {

        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }


    /**
     * Returns false when there is no active network, and otherwise only when it is both available
     * and connected.
     */
    fun isOnlineNet(context: Context): Boolean {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo ?: return false

        return info.isAvailable && info.isConnected

    }

    fun getChartboostDelegate(): ChartboostDelegate {
        return delegate
    }


    fun setChartboostDelegate(delegate: ChartboostDelegate) {
        this.delegate = delegate
    }

    /**
     * Replaces this screen with PermisionActivity; finish keeps it from staying on the back stack.
     */
    fun goToSplash(){
        startActivity(Intent(baseContext, PermisionActivity::class.java))
        finish()
    }
    /**
     * Takes a View so it can serve as a click handler for the consent flow.
     */
    fun consentTocoOus(view: View){

        consentSDK()
    }
    /**
     * Outside the EEA nothing is requested. Inside it, a successful update opens the form whatever
     * the returned status is, and a failure shows a toast. The local consentInformation shadows
     * the field of the same name.
     */
    fun consentSDK(){

        tipoAnuncios = TipoAnuncios(this)

        val consentInformation = ConsentInformation.getInstance(baseContext)
        val publisherIds = arrayOf("pub-0000000000000000")




        if(!consentInformation.isRequestLocationInEeaOrUnknown){
            println("No estás en Europa menos mal")

        }
        else{
            println("Estas en europa")
            consentInformation.requestConsentInfoUpdate(publisherIds, object:ConsentInfoUpdateListener{
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                    consentForm();

                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {

                    Toast.makeText(baseContext,"Error inesperado, contacta con nosotros",Toast.LENGTH_SHORT).show()
                }

            }   )



        }

    }

    /**
     * A malformed privacy URL is only logged, and the builder then receives null. The form is
     * shown from onConsentFormLoaded, so it appears only after load completes.
     */
    fun consentForm() {
        var privacyUrl : URL? = null
        try {
            privacyUrl  =  URL(getString(R.string.politicaPrivacidad))
        } catch (e:MalformedURLException  )  {
            e.printStackTrace()
        }

         form  =  ConsentForm.Builder(this, privacyUrl)
                .withListener(object:ConsentFormListener(){




                    override fun onConsentFormLoaded() {
                        form.show()
                    }

                    override fun onConsentFormOpened() {
                        println("Se ha abierto")

                    }

                    /**
                     * Called when consent form is closed.
                     *  Consent status.
                     * User prefers AdFree? True - AdFree, False - non Ad Free
                     */
                    override fun onConsentFormClosed(consentStatus: ConsentStatus , userPrefersAdFree : Boolean) {
                        println("El estado ahora es: "+consentStatus)
                        println("¿El usuario prefiere pagar?: "+userPrefersAdFree)
                        println("Antes: "+tipoAnuncios.getTypeAds())
                        // Stores the enum's name, such as NON_PERSONALIZED, through TipoAnuncios.
                        // Chartboost picks up the change only in onCreate, which is why the toast
                        // asks for a restart.
                        tipoAnuncios.setTypeAds(consentStatus.name);
                        println("Después: "+tipoAnuncios.getTypeAds())
                        Toast.makeText(baseContext,"Reinicia la apliación para aplicar los cambios.",Toast.LENGTH_SHORT).show()

                    }

                    /**
                     * Called when consent form error.
                     */
                    override fun onConsentFormError(errorDescription :  String  ) {
                        println("El error es: "+errorDescription)
                        Toast.makeText(baseContext,"Erro inesperado, contacta con nosotros",Toast.LENGTH_SHORT).show()
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()

        // load must come after form is assigned, because the loaded callback calls form.show.
        form.load()


    }









    }
