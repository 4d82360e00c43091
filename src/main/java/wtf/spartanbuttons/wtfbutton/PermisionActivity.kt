/*
 * Settles ad consent and then location permission before handing over to SplashScreen. consentSDK
 * picks the route: outside the EEA it goes straight to chutarPermisos. Inside it, consent is
 * refreshed, and the consent form is shown only when the status is UNKNOWN or the refresh fails.
 * The form's result is stored through TipoAnuncios, which SplashScreen reads to choose ad
 * personalisation. Each branch, including errors and a denied permission, ends in chutarPermisos
 * and then goToSplash.
 */
package wtf.spartanbuttons.wtfbutton

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.net.MalformedURLException
import java.net.URL

class PermisionActivity : AppCompatActivity() {

    /**
     * Assigned in consentForm before load() is called, so it is set by the time the loaded
     * callback calls show() on it.
     */
    lateinit var form: ConsentForm
    /**
     * Created at the start of consentSDK; onConsentFormClosed writes the chosen status into it.
     */
    private lateinit var tipoAnuncios: TipoAnuncios

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        consentSDK()

    }


    fun consentSDK() {

        tipoAnuncios = TipoAnuncios(this)

        val consentInformation = ConsentInformation.getInstance(baseContext)
        System.out.println("Ahora el estado de europa es: " + consentInformation.isRequestLocationInEeaOrUnknown)
        val publisherIds = arrayOf("pub-0000000000000000")

        // The location flag is read before this activity's own update request, but Chapuza has
        // already completed one by now. False means the device is known to be outside the EEA, so
        // no form is needed.
        if (!consentInformation.isRequestLocationInEeaOrUnknown) {
            chutarPermisos()
        } else {
            System.out.println("Estas en europa")
            consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                    System.out.println("El estado es: " + consentStatus)
                    // A stored choice, PERSONALIZED or NON_PERSONALIZED, skips the form; only
                    // UNKNOWN asks again.
                    if (consentStatus !== ConsentStatus.UNKNOWN) {
                        System.out.println("Debería estar aquí dentro")
                        chutarPermisos()
                    } else {
                        consentForm()

                    }

                }

                // When the status cannot be fetched, the form is shown anyway, so consent is asked
                // rather than assumed.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    consentForm()
                }
            })
        }
    }

    fun consentForm() {
        // If the privacy-policy string is not a valid URL, the exception is only printed and the
        // builder receives null.
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(getString(R.string.politicaPrivacidad))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        form = ConsentForm.Builder(this@PermisionActivity, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        form.show()

                    }

                    override fun onConsentFormOpened() {

                    }

                    override fun onConsentFormClosed(
                            consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {

                        // Stores the enum name, so NON_PERSONALIZED becomes the string
                        // "NON_PERSONALIZED" that SplashScreen compares with
                        // Tipos.NON_PERSONALIZED.
                        tipoAnuncios.setTypeAds(consentStatus.name)

                        chutarPermisos()

                    }

                    // A form error still lets the user continue; nothing is stored, so
                    // TipoAnuncios keeps its previous or default value.
                    override fun onConsentFormError(errorDescription: String) {
                        System.out.println("El error es: " + errorDescription)
                        Toast.makeText(baseContext, "Error, contacta con nosotros", Toast.LENGTH_SHORT).show()
                        chutarPermisos()
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()

        form.load()
    }

    fun chutarPermisos() {
        System.out.println("Entro aquí")

        // Runtime permission requests exist from Android 6.0 (API 23); older versions grant
        // manifest permissions at install, so those devices go straight to the splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            System.out.println("Me ha dado permisos")
                            goToSplash()
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                            System.out.println("No me ha dado persmisos")
                            goToSplash()
                        }

                        // No explanation is shown; the request is just resumed so the system
                        // dialog appears.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                            token!!.continuePermissionRequest()
                        }
                    }).check()
        } else {
            System.out.println("Usuario con android < 6.0")
            goToSplash()
        }
    }

    /**
     * finish() removes this screen so Back from the splash does not return to the permission step.
     */
    fun goToSplash() {
        val next = Intent(baseContext, SplashScreen::class.java)
        startActivity(next)
        finish()
    }


}
