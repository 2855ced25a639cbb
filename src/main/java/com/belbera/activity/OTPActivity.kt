/*
 * Runs an email one-time-code login: onCreate reads the email address and login type from the
 * intent, asks the server to send a code at once, and shows the address in the info text. The
 * resend link repeats that request. Each successful send restarts a 30-second countdown that
 * blocks further resends. Verify posts the entered code with the same address and type. On a 200
 * reply it saves the token, login flags, room id and profile, rewrites the likes, purchases and
 * stickers tables in SQLite, then opens HomeScreen and finishes. Both requests share one progress
 * dialog.
 */
package com.belbera.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.belbera.R
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.models.Login
import com.belbera.models.MobileVerify
import com.belbera.models.ResponseData
import com.belbera.models.sqlite.Likes
import com.belbera.models.sqlite.Purchases
import com.belbera.models.sqlite.Stickers
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.FirebaseAnalyticsUtil
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.SqliteDBHandler
import com.belbera.utils.TextViewUtils
import com.belbera.utils.Utils
import com.belbera.widget.progressbar.CustomProgressBar
import com.razrcorp.customui.AppSharedPreference
import kotlinx.android.synthetic.main.activity_otp.*
import retrofit2.Response

class OTPActivity : RazrActivity() {

    /**
     * Built on first use, once the activity exists. Both requests show it, and each callback
     * dismisses it only if it is still showing.
     */
    val progressBar: CustomProgressBar by lazy {
        CustomProgressBar(
            this, ""
        )
    }

    val screenName="OTP Screen"
    /**
     * Filled from the "type" extra in onCreate and sent as the first field of the verify body.
     */
    private var loginType=""
    /**
     * Holds the email address from the "data" extra. The resend request, the info text and the
     * verify body all reuse it.
     */
    var otpData=""
    val resendText="Resend"

    // Disables resend for 30 seconds and shows the remaining time
    val resendTimer=object: CountDownTimer(30000,1000) {
        override fun onFinish() {
            tv_resend.isClickable=true
            tv_resend.text=resendText
        }

        // For example, at 12,400 ms left, integer division gives 12, so the label reads "Resend
        // Code in 12 seconds".
        override fun onTick(millisUntilFinished: Long) {
            tv_resend.isClickable=false
            tv_resend.text="Resend Code in " +(millisUntilFinished/1000)+" seconds"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        Utils.setupScreen(this)

        // start always puts both extras. Opening this screen any other way without them throws at
        // the !! here.
        otpData= intent.getStringExtra("data")!!
        loginType= intent.getStringExtra("type")!!

        // A code is requested as soon as the screen opens, before the user taps anything.
        requestEmailOtp(otpData)

        val mailMsg=resources.getString(R.string.activity_otp_text_otp_info1)+" "+otpData+" "+resources.getString(R.string.activity_otp_text_otp_info2)
        tv_emailtext.text = mailMsg

        tv_resend.setOnClickListener {
            requestEmailOtp(otpData)
        }

        bt_verify.setOnClickListener {
            // Trimming makes input of only spaces count as empty, so the field error is shown
            // instead of sending a request.
            val otp = et_otp.text.trim()
            if (TextUtils.isEmpty(otp)) {
                TextViewUtils.showError(et_otp, application.resources.getString(R.string.msg_enter_otp), true)
            } else {
                submitOtp(otp.toString())
           }
        }

        ivback.setOnClickListener {
            onBackPressed()
        }



    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown would otherwise keep this finished screen alive and update its views.
        resendTimer.cancel()
    }

    companion object
    {
        @JvmStatic
        fun start(callingActivity: Activity,data:String,type:String)
        {
            val intent= Intent(callingActivity, OTPActivity::class.java)
            intent.putExtra("data",data)
            intent.putExtra("type",type)
            callingActivity.startActivity(intent)
        }

    }

    private fun submitOtp(otp:String)
    {
        // The if has no braces, so it guards only the show call; the request below is sent even
        // while the activity is finishing.
        if (!isFinishing)
        progressBar.show()
        // The body carries the login type, the address, the fixed activity "login" and the code
        // converted to an Int.
        val body = MobileVerify(loginType, otpData, "login", otp.toInt())
        val api = PostApiClient.getPostApi()
        val call = api.verifyOtp(SingletonUserInfo.getInstance().authToken, body)
        // The call runs asynchronously; the result comes back through RestCallBack's onSuccess or
        // onError.
        call.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                val loginResponse = response?.body()
                if (loginResponse != null) {
                    // When error is set, the first server message is shown, nothing is saved and
                    // the screen stays open for another try.
                    if (loginResponse.error) {
                        Utils.logEvent(
                            "Email Verify PopUp Screen",
                            "Send Email Otp API",
                            "Failed error true "
                        )
                        MoEngageUtil.trackApiCall(
                            "sendEmailOtpToUser",
                            "Failed", "error true"
                        )

                        Utils.showMessage(
                            this@OTPActivity,
                            loginResponse.error_messages[0]
                        )

                    } else {
                        Utils.logEvent(
                            "Email Verify PopUp Screen",
                            "Send Email Otp API ",
                            "Success"
                        )
                        MoEngageUtil.trackApiCall(
                            "sendEmailOtpToUser",
                            "Success", "No Error"
                        )

                        // A reply with error false still logs the user in only on status_code 200.
                        // Any other code is tracked, but no message is shown and the screen stays
                        // open.
                        if (loginResponse.status_code == 200) {

                            Utils.logEvent(screenName, "Login via OTP", "Success")
                            // Each preference goes through its own edit and apply, and apply
                            // writes to disk in the background.
                            PPSharedPreference.getInstance().preferences.edit()
                                .putString("auth_token", loginResponse.data.token).apply()
                            PPSharedPreference.getInstance().preferences.edit()
                                .putBoolean("login_first_time", true).apply()
                            PPSharedPreference.getInstance().preferences.edit()
                                .putString("login_type", "OTP").apply()
                            // The reward is handed to HomeScreen through its static fields, so
                            // HomeScreen can act on it after navigation.
                            if (loginResponse.data != null && loginResponse.data.reward != null) {
                                HomeScreen.hasPendingReward = true
                                HomeScreen.pendingCoins = loginResponse.data.reward.coins
                            }

                            val userMetaIds = loginResponse.data.metaids
                            // room_id is written only when metaids exists and the id is non-empty;
                            // otherwise the stored value is left unchanged.
                            if (userMetaIds != null && !TextUtils.isEmpty(
                                    userMetaIds.directline_room_id
                                )
                            ) {
                                PPSharedPreference.getInstance().preferences.edit()
                                    .putString(
                                        "room_id",
                                        loginResponse.data.metaids.directline_room_id
                                    )
                                    .apply()
                            }

                            SingletonUserInfo.getInstance()
                                .setUserData(loginResponse.data.customer)
                            SingletonUserInfo.getInstance()
                                .setMobileVerified(loginResponse.data.customer.mobile_verified)
                            SingletonUserInfo.getInstance()
                                .setEmailVerified(loginResponse.data.customer.email_verified)

                            // Replaces the local likes, purchases and stickers data with the lists
                            // from this login reply.
                            storeUserData(loginResponse.data)

                            val intent = Intent(this@OTPActivity, HomeScreen::class.java)
                            // CLEAR_TOP removes activities above an existing HomeScreen in the
                            // task, and finish() below removes this screen as well.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)

                            MoEngageUtil.syncUserAttributes(applicationContext)
                            MoEngageUtil.trackEmailLogin("Success", "")
                            MoEngageUtil.setDeactivatedAccount(
                                applicationContext,
                                loginResponse.data.re_loggedin
                            )

                            FirebaseAnalyticsUtil.logLogin("OTP")
                            finish()
                        } else {
                            MoEngageUtil.trackEmailLogin(
                                "Failed",
                                "response status_code " + loginResponse.status_code
                            )
                        }
                    }
                } else {
                    // A null body shows a generic message through the application context kept in
                    // AppSharedPreference, not through this activity.
                    Toast.makeText(
                        AppSharedPreference.context,
                        AppSharedPreference.context.resources.getString(R.string.txt_something_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                    Utils.logEvent(
                        "Email Verify PopUp Screen",
                        "Send Email Otp API",
                        "Failed body null"
                    )
                    MoEngageUtil.trackApiCall(
                        "sendEmailOtpToUser",
                        "Failed", "body null"
                    )
                }
            }

            // Covers failures that produce no usable reply. If msg is null, the toast text built
            // with ""+msg is the literal "null".
            override fun onError(code: Int, msg: String?) {
                if (progressBar.isShowing) {
                    progressBar.dismiss()
                }
                Utils.logEvent(
                    "Email Verify PopUp Screen",
                    "Send Email Otp API : $msg",
                    "Failed"
                )
                MoEngageUtil.trackApiCall("sendEmailOtpToUser", "Failed", msg.toString())

                Toast.makeText(AppSharedPreference.context, "" + msg, Toast.LENGTH_SHORT).show()
            }
        })

    }

    private fun requestEmailOtp(email:String)
    {
        // Same unbraced guard as in submitOtp: only the dialog depends on isFinishing.
        if (!isFinishing)
        progressBar.show()
        val params = HashMap<String,String>()
        params["email"] = email
        // identity and activity are fixed values, so every request here asks for a login code sent
        // by email.
        params["identity"] = "email"
        params["activity"] = "login"
        val api = PostApiClient.getPostApi()
        val call = api.requestOtp(SingletonUserInfo.getInstance().authToken, params)

        call.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>?) {
                if(progressBar.isShowing) {
                    progressBar.dismiss()
                }
                val loginResponse = response?.body()

                if(loginResponse!=null) {
                    // The first server message is shown if it is non-null; otherwise the generic
                    // error string is used.
                    if (loginResponse.error) {
                        Toast.makeText(
                            AppSharedPreference.context,
                            if(loginResponse.error_messages[0]!=null)
                                loginResponse.error_messages[0]
                            else
                                AppSharedPreference.context.resources.getString(R.string.txt_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()

                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed error true ")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","error true")

                        // The countdown is not started on failure, so the link shows Resend again.
                        // A countdown still running from an earlier send will overwrite this text
                        // on its next tick.
                        tv_resend.text=resendText

                    }
                    else{
                        // Cancelling first means only one countdown ticks, and it restarts from
                        // the full 30 seconds.
                        resendTimer.cancel()
                        resendTimer.start()

                        Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API ","Success")
                        MoEngageUtil.trackApiCall("sendEmailOtpToUser","Success","No Error")

                        }
                }
                else
                {
                    Toast.makeText(AppSharedPreference.context, AppSharedPreference.context.resources.getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show()
                    Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API","Failed body null")
                    MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed","body null")
                }
            }

            override fun onError(code: Int, msg: String?) {
                if(progressBar.isShowing)
                {
                    progressBar.dismiss()
                }
                // Restores the plain label so the user can try again after a failed send.
                tv_resend.text=resendText
                Utils.logEvent("Email Verify PopUp Screen","Send Email Otp API : $msg","Failed")
                MoEngageUtil.trackApiCall("sendEmailOtpToUser","Failed",msg.toString())

                Toast.makeText(AppSharedPreference.context,""+msg, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Called only after a successful login. Gson serializes the like and purchase id lists to JSON
     * text; when metaids is null, toJson yields the string "null".
     */
    private fun storeUserData(data: ResponseData) {
        val gson = Gson()
        val like_contents = gson.toJson(data.metaids?.like_content_ids)
        val pay_contents = gson.toJson(data.metaids?.purchase_content_ids)
        // Clearing each table before its insert leaves one freshly written row per table.
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_LIKES)
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_PURCHASES)
        val likes = Likes()
        likes.setLike_content_ids(like_contents)
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_LIKES, likes)
        val purchases = Purchases()
        purchases.setPurchase_content_ids(pay_contents)
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_PURCHASES, purchases)

        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_STICKERS)
        val purchase_stickers = data.metaids?.purchase_stickers

        // Stickers wraps the purchased sticker list, which is null when metaids is missing.
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_STICKERS, Stickers(purchase_stickers))
        // The wallet balance changes only when coinsxp is present and is stored as text; for
        // example, 250 coins becomes "250".
        if(data.coinsxp!=null)
        {
            SingletonUserInfo.getInstance().setWalletBalance(""+data.coinsxp.coins)
        }

    }

}
