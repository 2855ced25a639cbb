/*
 * Lets a tester switch six verification flags from a screen and exposes them to other code by
 * string key. The activity inflates its layout, finds six switches and gives each one a listener
 * that copies its checked state into one companion-object flag. The flags live in the companion,
 * so they are shared across the process and start false until a switch changes. Callers read them
 * through isFeatureEnabled, which maps each of six fixed key strings to one flag.
 */
package com.belbera.utils

import android.app.Activity
import android.os.Bundle
import android.widget.Switch
import com.belbera.R

class FirebaseSimulator : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firebase_simulator)

        val swOptional = findViewById<Switch>(R.id.sw_mv_h)
        val swInapp = findViewById<Switch>(R.id.sw_mv_t)
        val swMandatory = findViewById<Switch>(R.id.sw_mvc_h)
        val swMandatoryInapp = findViewById<Switch>(R.id.sw_mvc_t)
        val swEmailOptional = findViewById<Switch>(R.id.sw_ev_h)
        val swEmailMandatory = findViewById<Switch>(R.id.sw_evc_h)

        // A flag changes only when its switch's checked state changes, because the switches are
        // not set from the flags when the screen opens. For example, toggling sw_mv_h on makes
        // isFeatureEnabled("showMobileVerifyPopup") return true.
        swOptional.setOnCheckedChangeListener { _, isChecked ->
            mobileVerifyPopup = isChecked
        }
        swInapp.setOnCheckedChangeListener { _, isChecked ->
            mobileVerificationAfterInapp = isChecked
        }
        swMandatory.setOnCheckedChangeListener { _, isChecked ->
            mobileVerificationMandatory = isChecked
        }
        swMandatoryInapp.setOnCheckedChangeListener { _, isChecked ->
            mobileVerificationMandatoryAfterInapp = isChecked
        }
        swEmailOptional.setOnCheckedChangeListener { _, isChecked ->
            emailAddressVerifyPopup = isChecked
        }
        swEmailMandatory.setOnCheckedChangeListener { _, isChecked ->
            emailVerificationMandatory = isChecked
        }
    }

    companion object {
        @JvmStatic
        fun isFeatureEnabled(key: String): Boolean {
            // Keys must match exactly, including case. Any other string, such as a misspelled key,
            // returns false instead of failing.
            return when (key) {
                "showMobileVerifyPopup" -> mobileVerifyPopup
                "showEmailAddressVerifyPopup" -> emailAddressVerifyPopup
                "is_mobile_verification_mandatory" -> mobileVerificationMandatory
                "is_email_verification_mandatory" -> emailVerificationMandatory
                "is_mobile_verification_mandatory_after_inapp_transaction" -> mobileVerificationMandatoryAfterInapp
                "show_mobile_verification_after_inapp_transaction" -> mobileVerificationAfterInapp
                else -> false
            }
        }

        var mobileVerifyPopup = false
        var emailAddressVerifyPopup = false
        var mobileVerificationMandatory = false
        var emailVerificationMandatory = false
        var mobileVerificationMandatoryAfterInapp = false
        var mobileVerificationAfterInapp = false
    }
}
