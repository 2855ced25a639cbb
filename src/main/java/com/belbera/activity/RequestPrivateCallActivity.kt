/*
 * Collects a private video call request (email, mobile with country code, message, optional
 * language and duration) and posts it once the input and the wallet balance pass checks. onCreate
 * prefills contact fields from SingletonUserInfo and picks either a ratecard duration picker or
 * one fixed price and duration. The popups and their listeners write selectedLanguageIndex,
 * selectedRatecardIndex and selectedDuration, which validateAndSubmit reads to build the request
 * map. postRequest sends it with the stored auth token, stores the returned balance and opens the
 * booking screen. A broadcast on the filter action finishes the screen, and onDestroy releases the
 * receiver.
 */
package com.belbera.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast

import com.belbera.R
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.interceptor.TextUtil
import com.belbera.interfaces.ClickItemPosition
import com.belbera.models.ArtistConfig
import com.belbera.models.Artist_languages
import com.belbera.models.RequestPrivateCallModel
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.CountryCustomDialog
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.Utils
import com.belbera.widget.progressbar.CustomProgressBar

import kotlin.jvm.JvmStatic

import retrofit2.Response

class RequestPrivateCallActivity : RazrActivity() {

    private var receiver: BroadcastReceiver? = null
    /**
     * Languages from the private call config. Positions in the language popup index into this
     * list, and it stays null when that config is absent.
     */
    var languages: List<Artist_languages>? = null
    /**
     * Minutes sent as duration. 0 means none was chosen, which validateAndSubmit rejects. It is
     * set from the default or tapped ratecard, or from time_interval for a fixed-price call.
     */
    var selectedDuration: Int = 0

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs on every back press, whether from the system or the arrow icon, and logs a
        // cancelled purchase using the private call coin amount.
        val coinsForPrivateCall = SingletonUserInfo.getInstance().artistConfig.private_video_call?.coins
        MoEngageUtil.trackShoutoutPurchase(coinsForPrivateCall.toString(),"Cancelled","User pressed back button")
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Passes no extras, because everything the screen shows is read from
            // SingletonUserInfo.
            val intent = Intent(activity, RequestPrivateCallActivity::class.java);
            activity.startActivity(intent);
        }
    }

    private val expiryMillis = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7
    private val windowMillis = (1000 * 60 * 60 * 24 * 5).toInt()

    private val TAG = "RequestPrivateCall"

    /**
     * Created on first use in onCreate and anchored to tv_pref_lang before LangClickListener can
     * show it.
     */
    val languagePopup: ListPopupWindow by lazy { ListPopupWindow(this) }
    /**
     * Row of the last tapped language, -1 until a tap. It is only read once tv_pref_lang no longer
     * shows the placeholder label.
     */
    var selectedLanguageIndex = -1

    private val durationPopup: ListPopupWindow by lazy { ListPopupWindow(this) }
    /**
     * Filled from the artist config in onCreate. Duration popup positions and
     * selectedRatecardIndex index into this list.
     */
    var ratecards: MutableList<ArtistConfig.PrivateVideoCall.Ratecard> = mutableListOf()
    /**
     * Set by the default ratecard and by a tap in the duration popup; -1 until either.
     */
    var selectedRatecardIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_private_call)

        //Set email and mobile number if already exists.
        val userDetails = SingletonUserInfo.getInstance().getUserData()
        val email = userDetails.email
        val mobile = userDetails.mobile
        findViewById<EditText>(R.id.et_email).setText(email)
        findViewById<EditText>(R.id.et_phone_num).setText(mobile)

        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener{
            onBackPressed()
        }

        findViewById<EditText>(R.id.et_write_message).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Updates the counter on each edit, e.g. 12 characters show 12/250.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    findViewById<TextView>(R.id.tv_msg_counter).setText(s.length.toString() + "/250")
                }
            }
        })

        //For Coins.
        var isSufficientCoinsAvailable = true

        val privateVideoCall = SingletonUserInfo.getInstance().getArtistConfig().private_video_call

        // With no private call config none of this runs: selectedDuration stays 0, and the price
        // lambda below falls back to 0 coins.
        if (privateVideoCall != null) {
            // A non-empty ratecard list gets a duration picker. Otherwise a single fixed price and
            // time_interval are shown.
            if (privateVideoCall.ratecard != null && privateVideoCall.ratecard!!.size > 0) {
                this.ratecards.addAll(privateVideoCall.ratecard!!)

                //Add padding
                if (this.ratecards.size == 1) {
                    // With one ratecard the drop-down arrow is removed and padding is set
                    // directly, because the popup only opens for more than one ratecard.
                    findViewById<TextView>(R.id.tv_duration).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    findViewById<TextView>(R.id.tv_duration).setPadding(dpToPx(16f), dpToPx(12f), dpToPx(16f), dpToPx(12f))
                } else {
                    findViewById<TextView>(R.id.tv_duration).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0)
                }

                //Set value recevied from Singleton.
                setupDurationSelector()
                findViewById<TextView>(R.id.tv_label_duration).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_duration).visibility = View.VISIBLE
                // tv_call_duration is used only in the fixed-duration case below.
                findViewById<TextView>(R.id.tv_call_duration).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_label_duration).visibility = View.GONE
                findViewById<TextView>(R.id.tv_duration).visibility = View.GONE

                //Coins for Private call.
                val string = getString(R.string.str_private_call_label_request) + privateVideoCall.coins.toString()

                //Set value recevied from Singleton.
                findViewById<TextView>(R.id.tv_submit).text = string
                findViewById<TextView>(R.id.tv_call_duration).visibility = View.VISIBLE
                // E.g. time_interval 10 shows "Video call duration: 10 minutes", and
                // selectedDuration becomes 10.
                findViewById<TextView>(R.id.tv_call_duration).text = "Video call duration: " + privateVideoCall.time_interval.toString() + " minutes"

                //Set Duration.
                selectedDuration = privateVideoCall.time_interval!!
            }
        }

        // A null list gives the popup an empty adapter through orEmpty().
        languages = privateVideoCall?.languages
        languagePopup.setAdapter(CustomArrayAdapter(this, R.layout.item_pref_lang, languages.orEmpty().toTypedArray()))
        languagePopup.setOnItemClickListener(LangItemClickListener(this))
        languagePopup.setOnItemSelectedListener(LangItemSelectedListener(this))
        languagePopup.anchorView = findViewById<TextView>(R.id.tv_pref_lang)
        findViewById<TextView>(R.id.tv_pref_lang).setOnClickListener(LangClickListener(this))

        //On clicking of phone code, Country selector open.
        findViewById<TextView>(R.id.tv_phone_code).setOnClickListener {
            val countryWrapperList = Utils.getCountryList(applicationContext)
            // The dialog opens only when the country list is non-empty. Otherwise the tap does
            // nothing.
            if (countryWrapperList.isNotEmpty()) {
                val countryCustomDialogBox = CountryCustomDialog(
                    this@RequestPrivateCallActivity,
                    countryWrapperList, object : ClickItemPosition {
                        override fun onItemClick2(fromCode: Int, position: Int, dataObj: Any?) {
                            // The picked row arrives as a string array whose second element is
                            // shown after a plus, e.g. 91 becomes +91.
                            val data = dataObj as Array<String>
                            val countryCode = data[1]
                            findViewById<TextView>(R.id.tv_phone_code).text = "+$countryCode"
                        }
                    }
                )
                countryCustomDialogBox.show()
            }
        }

        //Check if sufficient coins available for the chosen ratecard, else the fixed price.
        val coinsForPrivateVideoCall = { ratecards.getOrNull(selectedRatecardIndex)?.coins ?: privateVideoCall?.coins ?: 0 }
        // The lambda runs here, after setupDurationSelector, so a default ratecard's price counts.
        // E.g. ratecards of 300 and 500 coins, with the second as default and a balance of 400:
        // 400 < 500, so the recharge row shows. With no ratecard chosen and no config it yields 0,
        // so any balance passes.
        if (SingletonUserInfo.getInstance().walletBalance.toLong() < coinsForPrivateVideoCall()) {
            isSufficientCoinsAvailable = false
        }

        // This visibility is set only here, once, from the price at creation time.
        if (isSufficientCoinsAvailable) {
            //Hide recharge now button
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.GONE
        } else {
            //Show recharge now button
            findViewById<LinearLayout>(R.id.ll_recharge_now).visibility = View.VISIBLE
        }

        // Receives the balance and the price as of the tap.
        findViewById<LinearLayout>(R.id.ll_request_btn).setOnClickListener {
            // E.g. after switching to a 900-coin ratecard, a balance of 700 passes false, and
            // validateAndSubmit ends with the recharge dialog.
            validateAndSubmit(SingletonUserInfo.getInstance().walletBalance.toLong() >= coinsForPrivateVideoCall())
        }
        findViewById<TextView>(R.id.tv_recharge_now_btn).setOnClickListener {
            startActivity(Intent(this@RequestPrivateCallActivity, ActivityPurchaseCoins::class.java))
        }

        val termsAndCondition = getString(R.string.activity_request_private_call_terms_conditions)
        // Only the "Terms & conditions" part of the text is clickable. The URL is read at tap
        // time, and an empty one shows a generic error toast instead of opening a page.
        TextUtil.setClickableSpan(
            termsAndCondition,
            "Terms & conditions",
            findViewById<TextView>(R.id.tv_terms_conditions),
            {
                val termsUrl = SingletonUserInfo.getInstance().getTermsConditionsUrl()
                if (termsUrl.isNotEmpty()) {
                    MoEngageUtil.trackUiClick("Request_Private_Call_Screen_Terms_And_Condition")
                    Utils.openWebPage(applicationContext, termsUrl, "Terms & Conditions")
                } else {
                    Toast.makeText(applicationContext, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
                }
            }, R.color.white
        )

        // onDestroy unregisters this receiver.
        registerFinishReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()

        // receiver is null only if onCreate did not reach registerFinishReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }

    fun getTag(): String {
        return TAG
    }

    private fun registerFinishReceiver() {
        // Any broadcast that matches the filter below closes this screen. The intent's contents
        // are ignored.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finish()
            }
        }
        val filter = IntentFilter("com.arms.celebs.private_call_request.abc_123_21dfdf1255")
        this.registerReceiver(receiver, filter)
    }

    private fun setupDurationSelector() {
        // The adapter gets an array copy of ratecards, so its row positions match ratecards
        // positions as long as the list is not changed afterwards.
        durationPopup.setAdapter(CustomDurationArrayAdapter(this, R.layout.item_select_occasion, ratecards.toTypedArray()))
        durationPopup.setOnItemClickListener{ parent, view, position, id ->
            Log.d(getTag(), "onItemClick")
            val ratecard = ratecards.get(position)
            val duration = "${ratecard.duration} minutes"
            findViewById<TextView>(R.id.tv_duration).setText(duration)
            val coins = ratecard.coins
            val msg_to_update = getString(R.string.str_private_call_label_request) + "" + coins
            findViewById<TextView>(R.id.tv_submit).setText(msg_to_update)
            // The duration and the index change together, so the request and the price check refer
            // to the same ratecard.
            selectedDuration = ratecard.duration!!
            selectedRatecardIndex = position
            durationPopup.dismiss()
        }
        durationPopup.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.d(getTag(), "onItemSelected")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                Log.d(getTag(), "onNothingSelected")
            }
        })
        durationPopup.anchorView = findViewById<TextView>(R.id.tv_duration)
        // The first ratecard flagged default is applied as if tapped. E.g. [15 min/300, 30 min/500
        // default] gives index 1, duration 30, "30 minutes" and the request label with 500. With
        // no default, the index stays -1 and selectedDuration stays 0 until a tap.
        for (i in 0 until ratecards.size) {
            if (ratecards.get(i).default_ratecard == true) {
                //Default selection of duration
                durationPopup.setSelection(i)
                selectedRatecardIndex = i
                selectedDuration = ratecards.get(i).duration!!
                findViewById<TextView>(R.id.tv_duration).setText("${ratecards.get(i).duration} minutes")
                findViewById<TextView>(R.id.tv_submit).setText(getString(R.string.str_private_call_label_request) + "" + ratecards.get(i).coins)
                break
            }
        }
        // Toggles the popup. With one ratecard it never opens, so the duration stays as set above.
        findViewById<TextView>(R.id.tv_duration).setOnClickListener {
            if (!durationPopup.isShowing) {
                if (ratecards.size > 1) {
                    durationPopup.show()
                }
            } else {
                durationPopup.dismiss()
            }
        }
    }

    /**
     * Checks run in order: email, mobile, message, terms, duration, coins. The first failure shows
     * a message and returns, so nothing is posted.
     */
    fun validateAndSubmit(isSufficientCoinsAvailable: Boolean) {
        //Validate email.
        val email = findViewById<EditText>(R.id.et_email).text.toString()
        // Blank input fails before the format check. The format rule is whatever
        // Utils.isValidEmail applies.
        if (email.isBlank() || !Utils.isValidEmail(email)) {
            Toast.makeText(this, "Please enter a valid email ID", Toast.LENGTH_LONG).show()
            return
        }

        //Validate mobile
        val mobile = findViewById<EditText>(R.id.et_phone_num).text.toString()
        // The digits must span the whole string, 7 to 15 of them: 1234567 passes, while 12345 or
        // any text with a plus or a space fails.
        if (mobile.isBlank() || !Regex("((\\d){7,15})").matches(mobile)) {
            Toast.makeText(this, "Please enter a valid mobile number", Toast.LENGTH_LONG).show()
            return
        }

        //Country code
        val countryCode = findViewById<TextView>(R.id.tv_phone_code).text.toString().removePrefix("+")

        //Validate message
        if (findViewById<EditText>(R.id.et_write_message).text.toString().isBlank()) {
            // Whitespace-only text counts as blank and is rejected here.
            Toast.makeText(this, "Please enter a message for " + getString(R.string.str_celeb_first_name), Toast.LENGTH_LONG).show()
            return
        }

        //Validate checkbox.
        if (!findViewById<CheckBox>(R.id.cb_terms).isChecked) {
            Toast.makeText(this, getString(R.string.activity_greeting_options_error_agree_to_terms), Toast.LENGTH_LONG).show()
            return
        }

        //Validate duration.
        if (selectedDuration == 0) {
            Toast.makeText(this, "Please select a call duration", Toast.LENGTH_LONG).show()
            return
        }

        //Check if sufficient coins available or not.
        if (!isSufficientCoinsAvailable) {
            Utils.showRechargeDialog(this,
                "Recharge",
                "Not Enough Coins",
                "Please recharge and try again")

            return
        } else {
            //Sufficient coins available. Hence proceed.

            //Prepare to post data.
            val hmap = HashMap<String, Any>()
            // countryCode is tv_phone_code's text without a leading plus, e.g. +91 is sent as 91.
            hmap["mobile_code"] = countryCode
            hmap["mobile"] = mobile
            hmap["email"] = email
            // The artist id is a fixed value and is not taken from the config.
            hmap["artist_id"] = "5e94447d6338902fdf2b3b42"

            val text = findViewById<TextView>(R.id.tv_pref_lang).text.toString()
            // language_id is added only once the field shows something other than the placeholder
            // label, that is, after a language tap has set selectedLanguageIndex.
            if (text != getString(R.string.activity_request_private_call_select_lang_label)) {
                hmap["language_id"] = languages!!.get(selectedLanguageIndex)._id
            }
            // From the default or tapped ratecard, or time_interval.
            hmap["duration"] = selectedDuration

            postRequest(hmap)
        }
    }

    fun dpToPx(dp: Float): Int {
        val scale = this.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 2.625 is 31.5,
        // plus 0.5 gives 32.
        return (dp * scale + 0.5f).toInt()
    }

    internal fun postRequest(hmap: HashMap<String, Any>) {
        // The loader is dismissed in every branch of both callbacks below.
        val loader = CustomProgressBar(this, "Loading...")
        loader.show()
        // A missing token is sent as an empty string.
        val authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "")
        PostApiClient.getPostApi()
            .requestVideoCall(authToken, hmap)
            .enqueue(object : RestCallBack<RequestPrivateCallModel>() {
                override fun onSuccess(response: Response<RequestPrivateCallModel>) {
                    val result = response.body()
                    val coinsForPrivateVideoCallStr = SingletonUserInfo.getInstance().artistConfig.private_video_call?.coins.toString()
                    if (result != null) {
                        // A body with a non-200 code shows that body's message field instead.
                        if (response.code() == 200) {
                            // On success the wallet balance becomes the response's
                            // coin_after_transaction, the booked screen receives the whole result,
                            // and this screen finishes.
                            if (!result.error) {
                                loader.dismiss()

                                //Update Available balance.
                                val coins = result.data.coin_after_transaction
                                SingletonUserInfo.getInstance()
                                    .setWalletBalance(coins.toString())

                                //To Booking received screen
                                PrivateCallBookedActivity.start(this@RequestPrivateCallActivity, result)
                                finish()
                            } else {
                                loader.dismiss()
                                val message = result.error_messages
                                // Only the first error message is shown. A null or empty one falls
                                // back to the generic toast.
                                val finalErrMessage = message?.getOrNull(0)
                                if (message != null && message.size > 0 && !finalErrMessage.isNullOrEmpty()) {
                                    Utils.showMessage(
                                        this@RequestPrivateCallActivity,
                                        finalErrMessage
                                    )
                                } else {
                                    Toast.makeText(
                                        this@RequestPrivateCallActivity,
                                        R.string.txt_something_wrong,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            loader.dismiss()
                            Toast.makeText(this@RequestPrivateCallActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        loader.dismiss()
                        Toast.makeText(
                            this@RequestPrivateCallActivity,
                            R.string.txt_something_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(errorCode: Int, message: String) {
                    // Failures delivered here show a generic toast and are tracked as a failed
                    // purchase with the error code and message.
                    loader.dismiss()
                    Toast.makeText(
                        this@RequestPrivateCallActivity,
                        R.string.txt_something_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                    val coinsForPrivateVideoCallStr =
                        SingletonUserInfo.getInstance().artistConfig.private_video_call?.coins.toString()
                    MoEngageUtil.trackShoutoutPurchase(coinsForPrivateVideoCallStr,"Failed", "Error code: $errorCode, error message: $message")
                }
            })
    }

    /**
     * Renders each language row by its name. A recycled row is reused, and only its text is
     * replaced.
     */
    internal class CustomArrayAdapter : ArrayAdapter<Artist_languages> {
        var languageArray: Array<Artist_languages>? = null

        constructor(context: Context, resource: Int, languageArray: Array<Artist_languages>) : super(context, resource, languageArray) {
            this.languageArray = languageArray
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_pref_lang, null)
            }
            val textView = convertView!!.findViewById<TextView>(R.id.tv_selected_lang)
            val language = languageArray!!.get(position)
            textView.text = language.name
            return convertView
        }
    }

    /**
     * Renders each ratecard as its duration in minutes, e.g. 30 becomes "30 minutes". The array
     * must be non-null, because the constructor asserts it with !!.
     */
    internal class CustomDurationArrayAdapter(context: Context, resource: Int, private val ratecardArray: Array<ArtistConfig.PrivateVideoCall.Ratecard>?)
        : ArrayAdapter<ArtistConfig.PrivateVideoCall.Ratecard>(context, resource, ratecardArray!!) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.item_pref_lang, null)
            }
            val textView = convertView!!.findViewById<TextView>(R.id.tv_selected_lang)
            val ratecard = ratecardArray!![position]
            textView.text = "${ratecard.duration} minutes"
            return convertView

        }
    }

}
