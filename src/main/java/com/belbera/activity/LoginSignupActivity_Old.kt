/*
 * Drives a sign-in screen where the Facebook and Google rows start a third-party sign-in, the
 * email and switch rows open other screens, and skip opens HomeScreen directly. Facebook results
 * reach the Graph "me" request through callbackManager, and that request turns the profile into a
 * field map. Google results are exchanged for a Firebase credential, and the auth state listener
 * then builds a similar map from the signed-in user. Both paths end in loginWithApi, which posts
 * the map to the backend and, on status 200, stores the session, refreshes local tables and opens
 * HomeScreen. loginType and the shared progressBar are read and changed at every step, and the
 * listener is attached only between onStart and onStop.
 */
package com.belbera.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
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
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.SqliteDBHandler
import com.belbera.utils.Utils
import com.belbera.widget.progressbar.CustomProgressBar
import com.razrcorp.customui.AppSharedPreference
import com.razrcorp.customui.CustomFontTextView

import java.util.Arrays
import java.util.HashMap

import retrofit2.Response

class LoginSignupActivity_Old : RazrActivity() {

    val TAG = "LoginSignupActivity_Old"
    /**
     * Created on first use and shared by every login path; each success, failure or cancel branch
     * must dismiss it, or the spinner stays on screen.
     */
    val progressBar by lazy { CustomProgressBar(this, "") }
    /**
     * Assigned in onCreate, so it is null before that; onStart and onStop check for null before
     * they touch the listener.
     */
    var firebaseAuth: FirebaseAuth? = null
    var authStateListener: FirebaseAuth.AuthStateListener? = null

    /**
     * Read once, when the activity is constructed, and sent as "device_id" in both the Facebook
     * and Google request maps.
     */
    val deviceId = Utils.getDeviceId()
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Set to "facebook" or "google" before the backend call, then reused in loginWithApi's
     * analytics events, so it must be set before loginWithApi runs.
     */
    var loginType = "email"
    /**
     * The same value is passed to startActivityForResult and compared in onActivityResult to pick
     * out the Google sign-in result.
     */
    private var googleSignInRequestCode = 0


    /**
     * Starts Facebook login without a visible button by building a LoginButton in code and
     * clicking it; the result comes back through onActivityResult and callbackManager.
     */
    fun startFacebookLogin() {
        progressBar.show()

        val fbLoginButton = LoginButton(this)
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"))

        // The callback goes through callbackManager, so it fires only if onActivityResult forwards
        // results to that same manager.
        fbLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken
                Log.d("vt", "fb result " + accessToken.token)
                // The access token alone gives no profile, so a Graph "me" request fetches the
                // fields listed in the Bundle below; the lambda runs when executeAsync completes.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { json, response ->
                    if (json != null) {
                        Log.d("sh", "json of fb " + response)
                        val map = HashMap<String, String>()
                        // optString returns the text "null" for a JSON null, so that text is
                        // treated as a missing email too.
                        if (json.has("email") && json.optString("email") != null && json.optString(
                                "email"
                            ) != "null"
                        ) {
                            map["email"] = json.optString("email")
                        } else {
                            // No usable email from Facebook: build one from the name and id
                            map["email"] =
                                json.optString("first_name") + json.optString(
                                    "id"
                                ) + "@facebook.com"
                        }
                        map["first_name"] = json.optString("first_name")
                        map["last_name"] = json.optString("last_name")
                        map["gender"] = json.optString("gender")
                        // Social accounts send an empty password; the backend tells the account
                        // type apart by "identity" and the provider id.
                        map["password"] = ""
                        map["identity"] = "facebook"
                        map["facebook_id"] = json.optString("id")
                        map["device_id"] = deviceId
                        map["segment_id"] = Appconstants.segmentId
                        map["fcm_id"] = Appconstants.fcmId
                        map["platform"] = "android"

                        // The login type is saved to preferences before the call, so it is stored
                        // even if the backend request later fails.
                        if (Utils.isNetworkAvailable(applicationContext)) {
                            val sharedPreference = PPSharedPreference.getInstance()
                            sharedPreference.getPreferences().edit().putString("login_type", "facebook")
                                .apply()
                            loginType = "facebook"
                            loginWithApi(map)
                            MoEngageUtil.trackUserLogin(
                                "Login",
                                loginType,
                                "Failed",
                                "internal Api called"
                            )
                        } else {
                            progressBar.dismiss()
                            loginType = "facebook"
                            MoEngageUtil.trackUserLogin(
                                "Login",
                                loginType,
                                "Failed",
                                "Api not called because no internet"
                            )
                            Utils.logEvent(
                                screenName,
                                "Login via Facebook",
                                "Error : No Internet"
                            )
                            Toast.makeText(
                                applicationContext, "Please Check Internet Connection",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // A null json means the Graph request gave no profile, so the spinner is
                        // closed here; no backend call is made.
                        progressBar.dismiss()
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // These field names must match the keys read in the lambda above; any field left
                // out reads as an empty string from optString.
                val parameters = Bundle()
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender")
                request.setParameters(parameters)
                request.executeAsync()
                Log.d("vt", "Success result $loginResult")
            }

            // Facebook SDK failure: the spinner is dismissed and the error is logged to both
            // analytics paths before the toast.
            override fun onError(exception: FacebookException) {
                progressBar.dismiss()
                loginType = "facebook"
                MoEngageUtil.trackUserLogin(
                    "Login",
                    loginType,
                    "Failed",
                    exception.message!!
                )
                Utils.logEvent(
                    screenName,
                    "Login via Facebook",
                    "Error : " + exception.message
                )
                Toast.makeText(applicationContext, "Error", Toast.LENGTH_SHORT).show()
                Log.d("vt", "fb error 2 " + exception.message)
                exception.printStackTrace()
            }

            // The user backed out of the Facebook dialog; this is reported as "Cancelled" rather
            // than "Failed".
            override fun onCancel() {
                progressBar.dismiss()
                loginType = "facebook"
                MoEngageUtil.trackUserLogin("Login", loginType, "Cancelled", "onCancel Called")
                Utils.logEvent(
                    screenName,
                    "Login via Facebook",
                    "Cancelled"
                )

                Toast.makeText(applicationContext, "Cancel", Toast.LENGTH_SHORT).show()
            }
        })
        // Triggers the login flow at once, as if the user had tapped the button.
        fbLoginButton.callOnClick()
    }

    /**
     * Lazy, so the same manager is used by registerCallback and by onActivityResult; two separate
     * instances would drop the Facebook result.
     */
    val callbackManager by lazy { CallbackManager.Factory.create() }

    private val screenName = "Login Screen"

    /**
     * Checks the network before opening Google's account picker; with no network, the spinner that
     * was just shown is dismissed right away.
     */
    fun startGoogleLogin() {
        progressBar.show()
        if (Utils.isNetworkAvailable(applicationContext)) {
            // Signs out a connected client first, so the previously chosen Google account is
            // cleared before the sign-in intent is launched.
            if (googleApiClient?.isConnected!!)
                Auth.GoogleSignInApi.signOut(googleApiClient!!)
            startActivityForResult(
                Auth.GoogleSignInApi.getSignInIntent(googleApiClient!!),
                googleSignInRequestCode
            )
        } else {
            progressBar.dismiss()
            Utils.logEvent(screenName, "Lgin via Google", "Error : No Internet")
            Toast.makeText(
                applicationContext, "Please Check Internet Connection",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Handles both providers: every result goes to callbackManager for Facebook, and only results
     * matching googleSignInRequestCode are read as Google sign-in.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == googleSignInRequestCode) {
            // A null data intent is swapped for an empty Intent, so the Google API always gets an
            // intent; the result then reads as unsuccessful.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data ?: Intent())
            if (result != null && result.isSuccess) {
                Utils.logEvent(screenName, "Login via Google", "Success")
                val account = result.signInAccount
                // On success the spinner stays open, because firebaseAuthWithGoogle and then the
                // auth state listener take over the flow.
                if (account != null)
                    firebaseAuthWithGoogle(account)
                else {
                    Utils.logEvent(screenName, "Login via Google", "Error : Authentication failed")
                    Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()
                }
            } else {
                // A failed or cancelled Google result ends the flow here with a generic message.
                progressBar.dismiss()
                Toast.makeText(this, R.string.str_something_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_signup)

        this.findViewById<LinearLayout>(R.id.ll_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startFacebookLogin()
            }
        })

        // Must be set before onStart, which adds the listener to this instance.
        firebaseAuth = FirebaseAuth.getInstance()

        // requestIdToken is needed because firebaseAuthWithGoogle builds its Firebase credential
        // from acct.idToken; without it that token would be missing.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // enableAutoManage ties the client's connection to this activity's lifecycle; connection
        // failures are only logged.
        googleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this,
                GoogleApiClient.OnConnectionFailedListener { connectionResult -> Log.d(TAG, "onConnectionFailed: " + connectionResult.errorMessage) }
            )
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        googleApiClient?.connect()

        this.findViewById<LinearLayout>(R.id.ll_google).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startGoogleLogin()
            }
        })

        this.findViewById<LinearLayout>(R.id.ll_email).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginSignupActivity_Old, LoginActivity::class.java))
            }
        })

        this.findViewById<TextView>(R.id.tv_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginSignupActivity_Old, SignupActivity::class.java))
            }
        })

        this.findViewById<CustomFontTextView>(R.id.tv_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginSignupActivity_Old, HomeScreen::class.java))
            }
        })

        // Fires when the Firebase user changes and also when the listener is first added in
        // onStart, so an already signed-in Firebase user starts the backend login as soon as the
        // screen appears.
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                val name = user.displayName
                val email = user.email
                val photoUrl = user.photoUrl
                // The dismiss is guarded by isFinishing, so no dialog call is made while the
                // activity is closing.
                if (!isFinishing) {
                    progressBar.dismiss()
                }
                Log.d("uj", "onAuthStateChanged:signed_in:" + name + "/" + email + "/" + photoUrl)
                // Missing email or name are simply left out of the map, while last_name and gender
                // are always sent empty.
                val map = hashMapOf<String, String>()
                if (email != null)
                    map["email"] = email
                map["password"] = ""
                if (name != null) {
                    map["first_name"] = name
                }
                map["last_name"] = ""
                map["gender"] = ""
                map["identity"] = "google"
                // When photoUrl is null, Kotlin's toString gives the text "null", and that is the
                // value sent.
                map["profile_pic_url"] = photoUrl.toString()
                map["google_id"] = user.uid
                map["device_id"] = deviceId
                map["segment_id"] = Appconstants.segmentId
                map["fcm_id"] = Appconstants.fcmId
                map["platform"] = "android"
                // Set before loginWithApi so that its success and error events are labelled
                // "google".
                loginType = "google"

                //check for internet and than proceed further with google auth
                if (Utils.isNetworkAvailable(AppSharedPreference.appContext)) {
                    // The spinner is shown again after the dismiss above, because the backend call
                    // is about to start.
                    if (!isFinishing) {
                        progressBar.show()
                    }
                    val sharedPreference = PPSharedPreference.getInstance()
                    sharedPreference.getPreferences().edit().putString("login_type", "google").apply()
                    MoEngageUtil.trackUserLogin("Login", loginType, "Failed", "Api called")
                    // Reached both right after firebaseAuthWithGoogle succeeds and whenever the
                    // listener is re-added with a user still signed in.
                    loginWithApi(map)
                } else {
                    progressBar.dismiss()
                    MoEngageUtil.trackUserLogin(
                        "Login",
                        loginType,
                        "Failed",
                        "Api not called because of no internet"
                    )
                    Toast.makeText(
                        applicationContext, "Please Check Internet Connection",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only while the activity is started, so Firebase changes during
        // onStop..onStart are not handled until the next onStart.
        if (authStateListener != null && firebaseAuth != null)
            firebaseAuth!!.addAuthStateListener(authStateListener!!)
    }

    override fun onStop() {
        super.onStop()
        if (authStateListener != null && firebaseAuth != null)
            firebaseAuth!!.removeAuthStateListener(authStateListener!!)
    }

    /**
     * Shared backend login for both providers: posts the field map and, on a 200 status with no
     * error flag, stores the session and leaves for HomeScreen; every other outcome keeps the user
     * on this screen.
     */
    private fun loginWithApi(map: HashMap<String, String>) {
        if (!isFinishing) {
            progressBar.show()
        }
        // The second argument is passed to the login endpoint with each request, along with the
        // field map.
        val call = PostApiClient.getPostApi().login(map, "1.3.0")
        call.enqueue(object : RestCallBack<Login>() {
            override fun onSuccess(response: Response<Login>) {
                // Dismissed first so that every branch below, including the early error message,
                // runs with the spinner closed.
                progressBar.dismiss()
                val login = response.body()
                if (login != null) {
                    // The error flag is checked before status_code, so an error response shows its
                    // first message, whatever its status.
                    if (login.error) {
                        Utils.showMessage(this@LoginSignupActivity_Old, login.error_messages[0])
                    } else if (login.status_code == 200) {
                        Utils.logEvent(
                            screenName,
                            "Login via $loginType",
                            "Success"
                        )
                        // The token is written before HomeScreen starts, so the next screen can
                        // read it from the same preferences.
                        val sharedPreference = PPSharedPreference.getInstance()
                        sharedPreference.getPreferences().edit().putString("auth_token", login.data.token)
                            .apply()

                        sharedPreference.getPreferences().edit().putBoolean("login_first_time", true).apply()
                        // Customer data and the verified flags are kept in the singleton for other
                        // screens; the flags are set one by one from the same customer object.
                        SingletonUserInfo.getInstance().setUserData(login.data.customer)
                        SingletonUserInfo.getInstance().setMobileVerified(login.data.customer.mobile_verified)
                        SingletonUserInfo.getInstance().setEmailVerified(login.data.customer.email_verified)
                        // Replaces the local likes, purchases and stickers tables with the ids
                        // from this response.
                        storeResponseData(login.data)
                        // Removed here so that the listener cannot fire again and send a second
                        // backend login while the activity is closing.
                        authStateListener?.let { authListener ->
                            firebaseAuth?.removeAuthStateListener(
                                authListener
                            )
                        }
                        // CLEAR_TOP with NEW_TASK opens HomeScreen, and finish below then removes
                        // this screen from the stack.
                        val intent = Intent(this@LoginSignupActivity_Old, HomeScreen::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        MoEngageUtil.syncUserAttributes(applicationContext)
                        MoEngageUtil.trackUserLogin("Login", loginType, "Success", "")
                        FirebaseAnalyticsUtil.logLogin(loginType)
                        FirebaseCrashlytics.getInstance().setUserId(login.data.customer._id)
                        finish()
                    } else {
                        // A non-200 status with no error flag only records analytics; the user
                        // gets no message.
                        MoEngageUtil.trackUserLogin(
                            "Login",
                            loginType,
                            "Failed",
                            "response status_code " + login.status_code
                        )
                    }
                } else {
                    // No body in a successful HTTP callback; only analytics are logged, and the
                    // spinner is dismissed again.
                    MoEngageUtil.trackUserLogin(
                        "Login",
                        loginType,
                        "Failed",
                        "response status_code response body null"
                    )
                    Utils.logEvent(
                        screenName,
                        "Login via $loginType",
                        "Error : " + response.message()
                    )
                    progressBar.dismiss()
                }
            }

            // Network or HTTP failure: the message from the callback is shown in a toast as it is.
            override fun onError(errorCode: Int, msg: String) {
                MoEngageUtil.trackUserLogin("Login", loginType, "Failed", msg)
                Utils.logEvent(
                    screenName,
                    "Login via $loginType",
                    "Error : $msg"
                )
                progressBar.dismiss()
                Toast.makeText(
                    applicationContext, msg,
                    Toast.LENGTH_SHORT
                ).show()
                // Logs out of Facebook so that the next tap starts a fresh Facebook login; an
                // exception here is only printed.
                try {
                    LoginManager.getInstance().logOut()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Replaces the stored like, purchase and sticker ids with those in the response: each table is
     * cleared, and then one object is inserted.
     */
    private fun storeResponseData(responseData: ResponseData) {
        val gson = Gson()
        // When metaids or its list is null, Gson writes the text "null", and that text is what
        // gets stored.
        val likeIds = gson.toJson(responseData.metaids?.like_content_ids)
        val purchaseIds = gson.toJson(responseData.metaids?.purchase_content_ids)

        // Clearing before the insert means ids from a previous account do not mix with this one.
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_LIKES)
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_PURCHASES)
        val likes = Likes()
        likes.setLike_content_ids(likeIds)
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_LIKES, likes)

        val purchases = Purchases()
        purchases.setPurchase_content_ids(purchaseIds)
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_PURCHASES, purchases)
        // Stickers gets the raw list, possibly null, rather than a JSON string like the other two
        // tables.
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_STICKERS)
        val purchaseStickerIds = responseData.metaids?.purchase_stickers
        SqliteDBHandler.getInstance().insert(SqliteDBHandler.TABLE_STICKERS, Stickers(purchaseStickerIds))
        // The wallet balance is updated only when coinsxp is present; otherwise the singleton
        // keeps its previous value. The empty-string prefix turns the coin count into text, e.g.
        // 40 becomes "40".
        if (responseData.coinsxp != null)
            SingletonUserInfo.getInstance().setWalletBalance("" + responseData.coinsxp.coins)

    }

    /**
     * Exchanges the Google ID token for a Firebase credential; on success, the auth state listener
     * sends the backend request, not this method.
     */
    fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        if (!isFinishing) {
            progressBar.show()
        }
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        // The activity is passed as the first argument, so the completion listener is removed when
        // the activity stops.
        firebaseAuth?.signInWithCredential(credential)
            ?.addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    Log.d("uj", "signInWithCredential:onComplete:" + task.isSuccessful)
                    // If sign in fails, display a message to the user. If sign in succeeds
                    // the auth state listener will be notified and logic to handle the
                    // signed in user can be handled in the listener.
                    if (!task.isSuccessful) {
                        Log.w(TAG, "signInWithCredential", task.exception)
                        Toast.makeText(
                            this@LoginSignupActivity_Old,
                            "Authentication failed.",
                            Toast.LENGTH_SHORT
                        ).show()
                        Utils.logEvent(
                            screenName,
                            "Login via Google",
                            "Authentication failed"
                        )
                    }
                    // The spinner is dismissed on both outcomes; on success the auth state
                    // listener shows it again when it starts the backend call.
                    if (!isFinishing) {
                        progressBar.dismiss()
                    }


                }
            })
    }
}
