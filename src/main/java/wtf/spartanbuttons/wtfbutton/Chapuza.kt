/*
 * Entry screen for consent. It asks the consent library to refresh the status for the listed
 * publisher ID, then opens PermisionActivity whatever the answer, including when the update fails.
 * PermisionActivity therefore starts only after this request has answered.
 */
package wtf.spartanbuttons.wtfbutton

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class Chapuza : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapuza)

        val consentInformation = ConsentInformation.getInstance(baseContext)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                if (consentStatus === ConsentStatus.UNKNOWN || consentStatus === ConsentStatus.NON_PERSONALIZED) {
                    goToSplash()
                } else {

                    goToSplash()
                }

            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                goToSplash()
            }
        })

    }

    /**
     * finish() drops this screen from the back stack, so Back from the next screen does not return
     * here.
     */
    fun goToSplash() {
        val next = Intent(baseContext, PermisionActivity::class.java)
        startActivity(next)
        finish()
    }
}
