/*
 * Email sign-up screen. onCreate styles the form, wires navigation, starts a background config
 * request and turns two phrases of the terms text into links. Tapping verify runs attemptSignup,
 * which checks connectivity and then each field in a fixed order, stopping at the first failure
 * with an inline error or toast. A passing form becomes a field map that registerWithEmail posts
 * asynchronously; a 201 reply opens a dialog whose Done button moves to login and finishes this
 * screen. The link handlers read their URLs from the same user-info singleton that the config
 * request writes to.
 */
package com.belbera.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import com.belbera.R
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.Login
import com.belbera.retrofit.ApiClient
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.FirebaseAnalyticsUtil
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.TextViewUtils
import com.belbera.utils.Utils
import com.belbera.widget.progressbar.CustomProgressBar
import com.razrcorp.customui.CustomFontTextView
import retrofit2.Response

class SignupActivity : RazrActivity() {
    /**
     * Used both as the log tag and as the screen name in logged events.
     */
    val screenName: String = "Sign up screen"
    /**
     * Sent as the "identity" form field and passed to the sign-up analytics call, so both always
     * agree.
     */
    val identityType: String = "email"

    /**
     * Created on first access only; the config callback and registration both dismiss this one
     * shared instance.
     */
    val progressBar: CustomProgressBar by lazy {
        CustomProgressBar(this, "")
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Masks the typed password with dots.
        findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod()

        // Same font applied to the checkboxes and to the input layouts, where it styles the
        // floating labels.
        findViewById<CheckBox>(R.id.cb_18yrs).typeface =
                ResourcesCompat.getFont(this, R.font.abhaya_libre)

        findViewById<CheckBox>(R.id.cb_receive_updates).typeface =
                ResourcesCompat.getFont(this, R.font.abhaya_libre)

        findViewById<TextInputLayout>(R.id.ti_email).typeface =
                ResourcesCompat.getFont(this, R.font.abhaya_libre)

        findViewById<TextInputLayout>(R.id.ti_password).typeface =
                ResourcesCompat.getFont(this, R.font.abhaya_libre)

        findViewById<TextInputLayout>(R.id.ti_name).typeface =
                ResourcesCompat.getFont(this, R.font.abhaya_libre)

        Utils.setupScreen(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        // The current activity is not finished, so back returns to this form.
        findViewById<CustomFontTextView>(R.id.tv_skip).setOnClickListener {
            val intent = Intent(this, HomeScreen::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }


        findViewById<Button>(R.id.bt_verify_email).setOnClickListener {
            attemptSignup()
        }

        // Runs in parallel with user input; the form is usable before the reply arrives.
        fetchAppConfig()
        // Must follow setContentView because it reads tv_terms' existing text to find the phrases
        // to link.
        setupTermsAndPrivacyPolicy()
    }

    /**
     * Requests config for platform "android" at version "1.3.0". Only status_code 200 with
     * non-null data and artistconfig updates the singleton; every other outcome is just logged,
     * leaving any earlier config in place.
     */
    private fun fetchAppConfig() {
        val call = ApiClient.getApi().artistConfigDetail("YOUR_ARTIST_ID", "android", "1.3.0")
        call.enqueue(object : RestCallBack<Login>() {
            override
            fun onSuccess(response: Response<Login>) {
                Log.d(screenName, "" + response.body()?.data)
                progressBar.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    if (response.body()!!.data != null) {

                        if (response.body()!!.data.artistconfig != null) {
                            Log.d(screenName,
                                    "onResponseSuccess: created_at -> " + response.body()!!.data.artistconfig.created_at
                            )
                            SingletonUserInfo.getInstance().setArtistConfig(response.body()!!.data.artistconfig)
                        } else {
                            Log.d(screenName, "artistconfig is NULL")
                        }

                    } else {
                        Log.d(screenName, "data is NULL")
                    }
                } else {
                    Log.d(screenName, "Response code is NOT 200")
                }
            }

            override
            fun onError(code: Int, msg: String) {
                Log.d(screenName, "Error: $msg")
            }
        })
    }

    /**
     * Checks run in order: network, name, email, password, terms box, age box. Each failure shows
     * one message and returns, so only the first problem is reported per tap.
     */
    private fun attemptSignup() {
        val isConnected = Utils.isNetworkAvailable(application)
        // Returns before any field is read, so no field errors appear while offline.
        if (!isConnected) {
            Utils.logEvent(screenName, "Register via Email", "No Internet")
            Utils.showAlertDialog(
                this,
                getString(R.string.str_info),
                getString(R.string.str_network_not_available),
                true
            )
            return
        }
        val fullName = findViewById<EditText>(R.id.et_name).text.toString()
        // Name must be non-empty, longer than three characters ("Abc" fails, "Abcd" passes) and
        // contain only letters, digits, dots, question marks and spaces; matches() tests the whole
        // string.
        if (TextUtils.isEmpty(fullName)) {
            TextViewUtils.showError(
                findViewById(R.id.et_name),
                "Full Name cannot be empty",
                true
            )
            return
        } else if (fullName.length <= 3) {
            TextViewUtils.showError(findViewById(R.id.et_name), "Full Name is too short.",
                true
            )
            return
        } else if ("^[a-zA-Z0-9.? ]*".toRegex().matches(fullName).not()) {
            TextViewUtils.showError(findViewById(R.id.et_name), "Invalid Full Name", true)
            return
        }
        // Trimming drops leading and trailing characters up to and including space, control
        // characters as well; the name and password are not trimmed.
        val email = findViewById<EditText>(R.id.et_email).text.toString().trim { it <= ' ' }
        if (!Utils.isValidEmail(email)) {
            TextViewUtils.showError(
                findViewById(R.id.et_email),
                "Please enter a valid email address",
                true
            )
            return
        }
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        // Password must be 6 to 20 characters, none whitespace, with at least one digit and one
        // letter: "abc123" passes, "abcdef" fails (no digit), "abc 123" fails (space).
        if ("((?=.*\\d)(?=.*[A-Za-z])(?=\\S+$).{6,20})".toRegex()
                .matches(password).not()
        ) {
            TextViewUtils.showError(
                findViewById(R.id.et_password),
                getString(R.string.str_demo_password),
                true
            )
            return
        }
        // Terms are checked before age, so a user who missed both sees only the terms toast first.
        val agreedTerms = findViewById<CheckBox>(R.id.cb_terms)
        if (!agreedTerms.isChecked) {
            Toast.makeText(
                applicationContext,
                "Please agree to the terms and conditions in order to continue",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val check18OrAbove = findViewById<CheckBox>(R.id.cb_18yrs)
        if (!check18OrAbove.isChecked) {
            Toast.makeText(
                applicationContext,
                "You must be at least 18 years old in order to use this app",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The whole name goes into first_name with an empty last_name, and the single password
        // field fills both password and password_confirmation.
        val loginMap = HashMap<String, String>()
        loginMap["first_name"] = fullName
        loginMap["last_name"] = ""
        loginMap["email"] = email
        loginMap["password"] = password
        loginMap["password_confirmation"] = password
        loginMap["device_id"] = Utils.getDeviceId()
        loginMap["identity"] = identityType
        // The default is non-null, so the !! cannot throw on a missing key.
        val referrerId = PPSharedPreference.getInstance().getPreferences().getString("referrer_id", "")!!
        if (referrerId.isNotEmpty()) {
            loginMap["referrer_customer_id"] = referrerId
            // Cleared as soon as it is attached, before the request result is known, so later
            // attempts from this device omit it.
            PPSharedPreference.getInstance().getPreferences().edit().putString("referrer_id", "").apply()
        }
        registerWithEmail(loginMap)
    }

    /**
     * Both spans are added to the same SpannableString, which then replaces the view's text;
     * LinkMovementMethod is needed for ClickableSpans to receive taps.
     */
    private fun setupTermsAndPrivacyPolicy() {
        val textView = findViewById<TextView>(R.id.tv_terms)
        val rawString = textView.text.toString()
        var spannableString = SpannableString(rawString)

        // The URL is read at click time, so config that arrives after setup is still used; an
        // empty URL shows a generic error toast.
        withClickableSpan(spannableString, "terms of use") {
            val termsUrl = SingletonUserInfo.getInstance().termsConditionsUrl
            if (termsUrl.isNotEmpty()) {
                MoEngageUtil.trackUiClick("Register_Screen_Terms_And_Condition")
                Utils.openWebPage(applicationContext, termsUrl, "Terms & Conditions")
            } else {
                Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        withClickableSpan(spannableString, "privacy policy") {
            val privacyPolicyUrl = SingletonUserInfo.getInstance().privacyPolicyUrl
            if (privacyPolicyUrl.isNotEmpty()) {
                MoEngageUtil.trackUiClick("Register_Screen_Privacy_Policy")
                Utils.openWebPage(applicationContext, privacyPolicyUrl, "Privacy Policy")
            } else {
                Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.tv_terms).text = spannableString
        findViewById<TextView>(R.id.tv_terms).movementMethod = LinkMovementMethod.getInstance()
    }

    fun withClickableSpan(
        spannableString: SpannableString,
        clickablePart: String,
        onClickListener: () -> Unit
    ): SpannableString {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // On API 19 and above, drops pending press and long-press events so the tap is
                // handled only by the span.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.cancelPendingInputEvents()
                }
                onClickListener()
            }

            // Forces an underline and white colour over the default link styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.white)
            }
        }
        val startIndexOfClickablePart = spannableString.indexOf(clickablePart)
        val endIndexOfClickablePart = startIndexOfClickablePart + clickablePart.length
        spannableString.setSpan(
            clickableSpan, startIndexOfClickablePart,
            endIndexOfClickablePart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Reuses the feedback dialog layout, replacing its title and description; the window is
     * transparent and fills the screen.
     */
    private fun showRegistrationDialog(activity : Context, message: String){
        val dialogFeedBack = Dialog(activity)
        dialogFeedBack.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogFeedBack.setContentView(R.layout.layout_dialog_feedback)
        dialogFeedBack.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogFeedBack.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Touching outside closes the dialog without the Done navigation.
        dialogFeedBack.setCanceledOnTouchOutside(true)
        dialogFeedBack.show()

        val txtSubmitFeedback: TextView = dialogFeedBack.findViewById(R.id.get_feedback)
        txtSubmitFeedback.text = "Registration successful"
        txtSubmitFeedback.textSize = 20f

        val txtDescrip: TextView = dialogFeedBack.findViewById(R.id.tv_descrip)
        txtDescrip.text = message
        val btnDone: View = dialogFeedBack.findViewById(R.id.btn_done)

        btnDone.setBackgroundResource(R.drawable.green_bg_box)
        // Finishing after starting login keeps back from returning to the filled form.
        btnDone.setOnClickListener {
            dialogFeedBack.dismiss()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Shows the progress bar and posts the map with app version "1.3.0"; both callbacks dismiss
     * the bar. A null body dismisses it and does nothing else.
     */
    fun registerWithEmail(loginHash: HashMap<String, String>) {
        progressBar.show()
        val call = PostApiClient.getPostApi().registerUser(loginHash, "1.3.0")
        call.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>) {
                progressBar.dismiss()
                if (response.body() != null) {
                    // 201 is success. With a reward of 50 coins the text reads "You have been
                    // rewarded 50 coins. " followed by the success string; without a reward, only
                    // the success string.
                    if (response.body()!!.status_code == 201) {

                        if(response.body()!!.data.reward != null){
                            val message = "You have been rewarded ${response.body()!!.data.reward.coins} coins. ${getString(
                                R.string.str_success_registration_new)}"
                            showRegistrationDialog(this@SignupActivity,message)
                        }else{
                            showRegistrationDialog(this@SignupActivity,getString(
                                R.string.str_success_registration_new))
                        }

                        // Analytics are recorded after the dialog is shown and regardless of how
                        // it is later closed.
                        Utils.logEvent(screenName, "Register via Email", "Success")
                        MoEngageUtil.syncUserAttributes(applicationContext)
                        MoEngageUtil.trackEmailSignup("Success", "")
                        FirebaseAnalyticsUtil.logSignUp(identityType)
                    } else if (response.body()!!.status_code == 202) {
                        Utils.showMessage(this@SignupActivity, response.body()!!.error_messages[0])
                        MoEngageUtil.trackEmailSignup("Failed", "response status_code " + response.body()!!.status_code)
                        Utils.logEvent(screenName, "Register via Email", "Error : " + response.body()!!.error_messages[0])
                    } else {
                        Utils.showMessage(this@SignupActivity, response.body()!!.error_messages[0])
                        MoEngageUtil.trackEmailSignup("Failed", "response status_code " + response.body()!!.status_code)
                    }
                }
            }

            // Reached when the request does not yield a successful response; the user sees only a
            // generic toast, while msg goes to analytics.
            override fun onError(code: Int, msg: String) {
                progressBar.dismiss()
                MoEngageUtil.trackEmailSignup("Failed", msg)
                Utils.logEvent(screenName, "Register via Email", "Error : $msg")
                Toast.makeText(this@SignupActivity, "Sign Up failed", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
