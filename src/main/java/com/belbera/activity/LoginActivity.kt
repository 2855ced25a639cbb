/*
 * Runs the email login screen. It checks the email and password fields and posts them, with device
 * and segment details, to the login API. On success it stores the token, the user profile and the
 * server's likes, purchases and stickers, then opens HomeScreen. Clicks flow from onCreate's
 * listeners through validateInput into performLogin, which checks the network, and then into
 * sendLoginRequest, whose callback does the storing. The lazily built progressBar is shown before
 * the request and dismissed in every callback branch.
 */
package com.belbera.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.facebook.login.LoginManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.belbera.R
import com.belbera.commonclasses.Appconstants
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.Login
import com.belbera.models.ResponseData
import com.belbera.models.sqlite.Likes
import com.belbera.models.sqlite.Purchases
import com.belbera.models.sqlite.Stickers
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.FirebaseAnalyticsUtil
import com.belbera.utils.ForgetPasswordDialog
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.SqliteDBHandler
import com.belbera.utils.TextViewUtils
import com.belbera.utils.Utils
import com.belbera.widget.progressbar.CustomProgressBar
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Response

class LoginActivity : RazrActivity() {
    /**
     * Created on first use rather than at construction, then shared by performLogin,
     * sendLoginRequest and both callbacks.
     */
    val progressBar: CustomProgressBar by lazy { CustomProgressBar(this, "") }
    /**
     * Passed as the screen name to every Utils.logEvent call in this class.
     */
    val screenName = "Login Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        this.et_password.transformationMethod = PasswordTransformationMethod()
        this.checkBox.typeface = ResourcesCompat.getFont(this, R.font.abhaya_libre)
        this.ti_email.typeface = ResourcesCompat.getFont(this, R.font.abhaya_libre)
        this.ti_password.typeface = ResourcesCompat.getFont(this, R.font.abhaya_libre)
        Utils.setupScreen(this)

        this.tv_switch.setOnClickListener {
            val signUpActivity = Intent(this, SignupActivity::class.java)
            startActivity(signUpActivity)
        }

        this.tv_skip.setOnClickListener {
            val homeScreen = Intent(this, HomeScreen::class.java)
            startActivity(homeScreen)
        }

        this.tv_forgot_password.setOnClickListener {
            // The trimmed email, possibly empty, is handed to the dialog without any validation.
            val emailId = et_email.text.toString().trim()
            ForgetPasswordDialog(this, emailId).show()
        }

        this.bt_login.setOnClickListener {
            // Both values are trimmed, so a password of only spaces becomes "" and fails
            // validation as empty.
            val emailId = et_email.text.toString().trim()
            val password = et_password.text.toString().trim()
            val isValidInput = validateInput(emailId, password)
            // Only a fully valid pair starts a request; otherwise validateInput has already put
            // the error on the field.
            if (isValidInput) {
                performLogin(emailId, password)
            }
        }
        this.iv_back.setOnClickListener {
            onBackPressed()
        }

        bt_getotp.setOnClickListener {
            val emailId = et_email.text.toString().trim()
            // Uses the same email checks as validateInput but needs no password; a valid email
            // opens OTPActivity with identity "email".
            if (TextUtils.isEmpty(emailId)) {
                TextViewUtils.showError(et_email, application.resources.getString(R.string.msg_enter_email_address), true)

            } else if (!Utils.isValidEmail(emailId)) {
                TextViewUtils.showError(et_email, application.resources.getString(R.string.msg_invalid_email), true)
            } else {
                OTPActivity.start(this, emailId, "email")
            }
        }
    }

    fun performLogin(username: String, password: String) {
        progressBar.show()
        // fcm_id is added only when Appconstants.fcmId is non-null, so that key can be absent;
        // identity and platform are fixed strings.
        val map = HashMap<String, String>()
        map.put("email", username)
        map.put("password", password)
        map.put("identity", "email")
        map.put("device_id", Utils.getDeviceId())
        map.put("segment_id", Appconstants.segmentId)
        Appconstants.fcmId?.let { map.put("fcm_id", it) }
        map.put("platform", "android")

        if (Utils.isNetworkAvailable(applicationContext)) {
            // The login type is saved before the request runs, so it stays "email" even if the
            // login then fails.
            PPSharedPreference.getInstance().preferences.edit().putString("login_type", "email").apply()
            sendLoginRequest(map)//login Api
        } else {
            // When offline, no request is made: the spinner shown above is closed, the event is
            // logged and a toast is shown.
            progressBar.dismiss()
            Utils.logEvent(screenName, "Login via Email", "No Internet")
            Toast.makeText(applicationContext, "Please Check Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error at a
     * time. For example, an empty email with an empty password reports only the email. When all
     * checks pass, both errors are cleared by passing null.
     */
    private fun validateInput(email: String?, password: String?): Boolean {
        if (TextUtils.isEmpty(email)) {
            TextViewUtils.showError(et_email, application.resources.getString(R.string.msg_enter_email_address), true)
            return false
        } else if (!Utils.isValidEmail(email)) {
            TextViewUtils.showError(et_email, application.resources.getString(R.string.msg_invalid_email), true)
            return false
        } else if (TextUtils.isEmpty(password)) {
            TextViewUtils.showError(et_password, application.resources.getString(R.string.msg_enter_password), true)
            return false
        } else {
            TextViewUtils.showError(et_password, null, true)
            TextViewUtils.showError(et_email, null, true)
            return true
        }
    }

    fun sendLoginRequest(map: HashMap<String, String>) {
        // performLogin has already shown the dialog; this skips showing it again while the
        // activity is closing.
        if (!isFinishing) {
            progressBar.show()
        }
        // The map is sent with the fixed second argument "1.3.0". The callback runs later, after
        // this method has returned.
        PostApiClient.getPostApi()
                .login(map, "1.3.0")
                .enqueue(object : RestCallBack<Login>() {
                    override fun onSuccess(response: Response<Login>) {
                        // Dismissed first, so every success branch, including server-reported
                        // errors, leaves the spinner closed.
                        progressBar.dismiss()
                        val login = response.body()
                        if (login != null) {
                            // A body flagged as an error shows only its first error message, and
                            // nothing is stored.
                            if (login.error) {
                                Utils.showMessage(this@LoginActivity, login.error_messages[0])
                            } else {
                                // Only status_code 200 counts as success; any other code without
                                // the error flag just records a failure, with no message to the
                                // user.
                                if (login.status_code == 200) {
                                    Utils.logEvent(screenName, "Login via " + "email", "Success")
                                    // The token and first-login flag are written before HomeScreen
                                    // starts, so they are already in preferences when it opens.
                                    PPSharedPreference.getInstance().preferences.edit().putString("auth_token", login.data.token).apply()
                                    PPSharedPreference.getInstance().preferences.edit().putBoolean("login_first_time", true).apply()
                                    // A reward in the response is handed to HomeScreen through its
                                    // static fields hasPendingReward and pendingCoins.
                                    if (login.data.reward != null) {
                                        HomeScreen.hasPendingReward = true;
                                        HomeScreen.pendingCoins = login.data.reward.coins;
                                    }

                                    val metaIds = login.data.metaids
                                    // The room id is saved only when metaids exists and
                                    // directline_room_id is non-empty; otherwise any earlier
                                    // stored value stays.
                                    if (metaIds != null && !TextUtils.isEmpty(metaIds.directline_room_id)) {
                                        PPSharedPreference.getInstance().preferences.edit().putString("room_id", metaIds.directline_room_id).apply()
                                    }

                                    // SingletonUserInfo is filled before storeUserData and before
                                    // the MoEngage calls that follow.
                                    SingletonUserInfo.getInstance().setUserData(login.data.customer)
                                    SingletonUserInfo.getInstance().setMobileVerified(login.data.customer.mobile_verified);
                                    SingletonUserInfo.getInstance().setEmailVerified(login.data.customer.email_verified);
                                    storeUserData(login.data)
                                    val intent = Intent(this@LoginActivity, HomeScreen::class.java)
                                    // CLEAR_TOP with NEW_TASK, followed by finish() below, leaves
                                    // HomeScreen without this login screen behind it.
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)

                                    MoEngageUtil.syncUserAttributes(applicationContext)
                                    MoEngageUtil.trackEmailLogin("Success", "")
                                    MoEngageUtil.setDeactivatedAccount(applicationContext, login.data.re_loggedin)
                                    FirebaseAnalyticsUtil.logLogin("email")

                                    // Crashlytics reports are tagged with the customer's _id.
                                    FirebaseCrashlytics.getInstance().setUserId(login.data.customer._id)
                                    finish()
                                } else {
                                    MoEngageUtil.trackEmailLogin("Failed", "response status_code " + login.status_code)
                                }
                            }
                        } else {
                            // A null body records the failure and logs response.message(), but no
                            // toast is shown.
                            MoEngageUtil.trackEmailLogin("Failed", "response status_code response body null")
                            Utils.logEvent(screenName, "Login via " + "email", "Error : " + response.message())
                            progressBar.dismiss()
                        }
                    }

                    // For failures reported through onError, the message is tracked, logged and
                    // shown as a toast.
                    override fun onError(errorCode: Int, msg: String) {
                        MoEngageUtil.trackEmailLogin("Failed", msg)
                        Utils.logEvent(screenName, "Login via " + "email", "Error : " + msg)
                        progressBar.dismiss()
                        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                        try {
                            // Also logs out of the Facebook LoginManager; any exception there is
                            // caught and printed so it cannot end the callback.
                            LoginManager.getInstance().logOut()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Replaces the locally stored likes, purchases and stickers with the server's lists. Each
     * table is cleared before its single row is inserted, so repeated logins leave one row per
     * table instead of piling up. Without data.metaids each table gets an empty ("null") row.
     */
    private fun storeUserData(data: ResponseData) {
        // The lists are stored as JSON strings; for example, a list of "a" and "b" becomes the
        // text ["a","b"].
        val gson = Gson()
        val like_content_ids = gson.toJson(data.metaids?.like_content_ids)
        val purchase_content_ids = gson.toJson(data.metaids?.purchase_content_ids)
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_LIKES)
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_PURCHASES)

        val likes = Likes()
        likes.like_content_ids = like_content_ids
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_LIKES, likes)

        val purchases = Purchases()
        purchases.purchase_content_ids = purchase_content_ids
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_PURCHASES, purchases)
        // The stickers table is cleared only after likes and purchases are refilled; each table is
        // cleared with the same id used to insert into it.
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_STICKERS)

        val purchase_stickers = data.metaids?.purchase_stickers
        // Stickers is built from purchase_stickers and inserted even when that value is null.
        val sticker = Stickers(purchase_stickers)
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_STICKERS, sticker)

        // The wallet balance is set as text, so 50 coins becomes "50"; without coinsxp the balance
        // is left unchanged.
        if (data.coinsxp != null) {
            SingletonUserInfo.getInstance().setWalletBalance("" + data.coinsxp.coins)
        }
    }


}
