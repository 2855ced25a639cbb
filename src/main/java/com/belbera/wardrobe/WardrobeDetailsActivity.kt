/*
 * Shows one wardrobe item handed in through the launching Intent, collects delivery details and
 * submits a coin purchase for it. The companion start() puts a WardrobeList under the "data" key.
 * onCreate reads it back before bindViews fills the screen, picks the delivery note source and
 * disables buying when the item is sold out. Tapping buy checks user details, validates the form
 * and compares the wallet balance with the item's coins. It then either posts the order through
 * PostApiClient or hands off to Utils.handleLowBalance. The purchase callback stores the server's
 * new wallet balance on success and records every outcome through MoEngageUtil.
 */
package com.belbera.wardrobe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager

import com.belbera.R
import com.belbera.RazrApplication
import com.belbera.activity.RazrActivity
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.interfaces.ClickItemPosition
import com.belbera.livestreaming.rtm.utils.GetIpAddressOfNetwork
import com.belbera.models.WardrobeList
import com.belbera.models.WardrobeResponse
import com.belbera.retrofit.PostApiClient
import com.belbera.retrofit.RestCallBack
import com.belbera.utils.CountryCustomDialog
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.TextViewUtils
import com.belbera.utils.Utils
import com.belbera.utils.WebViewDialog

import retrofit2.Response

/**
 * Single screen that is its own click listener for the four views registered in setClickListeners;
 * onClick dispatches on the tapped view's id.
 */
class WardrobeDetailsActivity : RazrActivity(), View.OnClickListener {

    private lateinit var viewPager: ViewPager
    /**
     * Built in onCreate from wardrobeData.media and attached to the ViewPager, which shows the
     * item's photos.
     */
    private var photosAdapter: AdapterWardrobePhotos? = null
    /**
     * Set to the activity itself in onCreate; toasts, the purchase callback and setupTermsText
     * (which uses !!) depend on it, so none of them may run before onCreate.
     */
    private var context: Context? = null
    private lateinit var wardrobeData: WardrobeList
    private lateinit var tvDvnote: TextView
    /**
     * Sent as address_type whenever the work radio button is not checked, so leaving both buttons
     * unchecked still sends "home".
     */
    private var defaultAddressType: String = "home"



    private lateinit var btnBuy: Button
    private lateinit var ivBackArrow: ImageView
    private lateinit var tvToolbarTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var tvCoins: TextView
    private lateinit var tvSize: TextView
    private lateinit var tvPhoneCode: TextView
    private lateinit var tvMaterial: TextView
    private lateinit var tvOccasion: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvTermsConditions: TextView
    private lateinit var tvDeliveryDetails: TextView
    private lateinit var etName: EditText
    private lateinit var etAddress: EditText
    private lateinit var etPincode: EditText
    private lateinit var etPhone: EditText
    private lateinit var etEmail: EditText
    private lateinit var rbWork: RadioButton
    private lateinit var rbHome: RadioButton
    private lateinit var radioGroup: RadioGroup
    private lateinit var cbGift: CheckBox
    private lateinit var ivSoldout: ImageView
    private lateinit var cvDetails: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wardrobe_details)
        context = this

        // Must be assigned before bindViews, which reads name, coins, description and the stock
        // flag, and before any click handler, all of which read wardrobeData.
        wardrobeData = intent.getParcelableExtra<WardrobeList>("data")

        bindViews()
        setClickListeners()

        photosAdapter = AdapterWardrobePhotos(this, wardrobeData.media)
        viewPager.adapter = photosAdapter
    }

    private fun bindViews() {
        viewPager = findViewById(R.id.viewpager)
        btnBuy = findViewById(R.id.btn_buy)
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        ivBackArrow = findViewById(com.gunjanarasapp.R.id.iv_back_arrow)
        tvPhoneCode = findViewById(com.gunjanarasapp.R.id.tv_phone_code)
        tvName = findViewById(com.gunjanarasapp.R.id.tv_name)
        tvCoins = findViewById(com.gunjanarasapp.R.id.tv_coins)
        tvSize = findViewById(R.id.tv_size)

        tvMaterial = findViewById(R.id.tv_material)
        tvOccasion = findViewById(R.id.tv_occasion)
        tvDescription = findViewById(R.id.tv_description)
        etName = findViewById(com.gunjanarasapp.R.id.et_name)
        etAddress = findViewById(R.id.et_address)
        etPincode = findViewById(R.id.et_pincode)
        etPhone = findViewById(R.id.et_phone)
        etEmail = findViewById(com.gunjanarasapp.R.id.et_email)
        rbWork = findViewById(R.id.rb_work)
        radioGroup = findViewById(R.id.radiogroup)
        rbHome = findViewById(R.id.rb_home)
        cbGift = findViewById(R.id.cb_gift)
        tvTermsConditions = findViewById(com.gunjanarasapp.R.id.tv_terms_conditions)
        tvDeliveryDetails = findViewById(R.id.tv_delivery_details)
        ivSoldout = findViewById(com.gunjanarasapp.R.id.iv_soldout)
        cvDetails = findViewById(R.id.cv_details)
        tvDvnote = findViewById(R.id.tv_dvnote)
        // Delivery note precedence: the artist config's wardrobe.delivery_note if non-empty, else
        // the remote config string, else both the note text and its label are hidden.
        val wardrobeConfiguration = SingletonUserInfo.getInstance().getArtistConfig().wardrobe
        if (wardrobeConfiguration != null && !SingletonUserInfo.getInstance().getArtistConfig().wardrobe.delivery_note.isNullOrEmpty()){
            tvDeliveryDetails.text = SingletonUserInfo.getInstance().getArtistConfig().wardrobe.delivery_note
        }else{
            if(RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote").isNotEmpty()){
                // The remote config value is rendered as HTML markup, while the artist config note
                // above is shown as plain text.
                tvDeliveryDetails.text = HtmlCompat.fromHtml(RazrApplication.mFirebaseRemoteConfig.getString("messageWardrobeDeliveryNote"),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            }else{
                tvDeliveryDetails.visibility = View.GONE
                tvDvnote.visibility = View.GONE
            }
        }


        // A null name leaves both the toolbar title and the item title at their layout defaults.
        wardrobeData.name?.let {
            tvToolbarTitle.text = it
            tvName.text = wardrobeData.name
        }
        wardrobeData.coins?.let { tvCoins.text = it }
        // A null or empty description hides the whole details card instead of leaving an empty
        // text view.
        if (wardrobeData.description != null && wardrobeData.description.isNotEmpty())
            tvDescription.text = wardrobeData.description
        else
            cvDetails.visibility = View.GONE

        // Only the exact value "yes" marks the item sold out; any other value, including null,
        // leaves the buy button active.
        if(wardrobeData.outofstock != null && wardrobeData.outofstock == "yes"){
            ivSoldout.visibility = View.VISIBLE
            btnBuy.isEnabled = false
            btnBuy.isClickable = false
            btnBuy.backgroundTintList = context?.resources?.getColorStateList(R.color.grey_color)
        }

        // Relies on context having been set in onCreate before bindViews was called.
        setupTermsText()
    }

    private fun setClickListeners() {
        btnBuy.setOnClickListener(this)
        tvTermsConditions.setOnClickListener(this)
        ivBackArrow.setOnClickListener(this)
        tvPhoneCode.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_buy -> {
                // The && short-circuits, so validateInputs and its error messages only run when
                // the user already has details.
                if (SingletonUserInfo.getInstance().hasUserDetails()
                    && validateInputs()
                ) {
                    // Both sides are compared as Long; for example, a balance of 500 and a price
                    // of 500 passes because >= includes equality, while a balance of 499 goes to
                    // the low-balance branch.
                    if (SingletonUserInfo.getInstance().walletBalance.toLong()
                        >= wardrobeData.coins.toLong()
                    ) {
                        submitPurchase()
                    } else {
                        // The failed attempt is tracked with a null first argument and the reason
                        // "Not Enough Balance" before the low-balance handling starts.
                        MoEngageUtil.trackEventPurchase(
                            null,
                            wardrobeData._id,
                            wardrobeData.name ?: "",
                            wardrobeData.coins,
                            "Failed",
                            "Not Enough Balance"
                        )
                        Utils.handleLowBalance(
                            context,
                            wardrobeData
                        )
                    }
                }
            }
            com.gunjanarasapp.R.id.tv_terms_conditions -> showTermsAndConditions()

            com.gunjanarasapp.R.id.iv_back_arrow -> {
                // A cancellation is tracked only when outofstock is exactly "no"; for a sold-out
                // item or a null flag the screen just finishes.
                if(wardrobeData.outofstock == "no")
                    MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Cancelled","User pressed back button")
                finish()
            }
            com.gunjanarasapp.R.id.tv_phone_code -> {
                val countryCodes = Utils
                    .getCountryList(applicationContext)
                // The country picker opens only when Utils returns at least one country.
                if (countryCodes.isNotEmpty()) {
                    val dialog = CountryCustomDialog(
                        this,
                        countryCodes,
                        object : ClickItemPosition {
                            override fun onItemClick2(
                                fromCode: Int,
                                position: Int,
                                data: Any?
                            ) {
                                // The selected item is cast to Array<String> and its element at
                                // index 1 gets a "+" prefix; an entry whose index 1 is "44" shows
                                // "+44".
                                val phoneCode = "+" + (data as Array<String>)[1]
                                tvPhoneCode.text = phoneCode
                            }
                        })
                    dialog.show()
                }
            }
        }
    }

    /**
     * Checks fields in a fixed order and returns at the first failure, so each tap shows at most
     * one error. The name pattern allows letters, digits, dot, question mark and space: "Anna B."
     * passes and "Anna-B" fails. Empty names are rejected earlier even though the pattern allows
     * them.
     */
    private fun validateInputs(): Boolean {
        if (TextUtils.isEmpty(etName.text.trim())) {
            TextViewUtils.showError(etName, "Name must not be empty", true)
            return false
        } else if (!(etName.text.trim().toString().matches("^[a-zA-Z0-9.? ]*".toRegex()))) {
            TextViewUtils.showError(etName, "Invalid Name", true)
            return false
        } else if (TextUtils.isEmpty(etAddress.text.trim())) {
            TextViewUtils.showError(etAddress, "Address must not be empty", true)
            return false
        } else if (TextUtils.isEmpty(etPincode.text.trim())) {
            TextViewUtils.showError(etPincode, "PIN code must not be empty", true)
            return false
        } else if (TextUtils.isEmpty(etPhone.text.trim())) {
            // Empty phone and empty email are reported by toast rather than by an inline field
            // error.
            Toast.makeText(context, "Phone must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (!(etPhone.text.trim().toString().matches("((\\d){7,15})".toRegex()))) {
            TextViewUtils.showError(
                etPhone,
                "Mobile number should contain 10 digits",
                true
            )
            return false
        } else if (TextUtils.isEmpty(etEmail.text.trim())) {
            Toast.makeText(context, "Email must not be empty", Toast.LENGTH_SHORT).show()
            return false
        } else if (Utils.isValidEmail(etEmail.text.trim().toString()).not()) {
            TextViewUtils.showError(etEmail, "Invalid email", true)
            return false
        }
        return true
    }


    private fun submitPurchase() {
        // Every request value is a String; the map is the body passed to makePurchase below.
        val map: HashMap<String, String> = HashMap()
        map["artist_id"] = "YOUR_ARTIST_ID"
        map["product_id"] = wardrobeData._id
        map["platform"] = "android"
        map["v"] = "1.3.0"
        map["ip"] = GetIpAddressOfNetwork(context).getIpAddress()
        map["delivery_name"] = etName.text.toString().trim()
        // Joins the code shown in tvPhoneCode with the trimmed number, so "+1" and "5550100" are
        // sent as "+15550100".
        map["delivery_mobile"] = tvPhoneCode.text.toString() + etPhone.text.toString().trim()
        // The email is lowercased and then trimmed before it is sent.
        map["delivery_email"] = etEmail.text.toString().toLowerCase().trim()
        map["delivery_address"] = etAddress.text.toString().trim()
        map["delivery_pincode"] = etPincode.text.toString().trim()
        map["address_type"] = if (rbWork.isChecked) "work" else defaultAddressType
        map["is_gift"] = if (cbGift.isChecked) "yes" else "no"

        // The auth token comes from shared preferences, with "" when absent; the version string is
        // passed as an argument and also as "v" in the map.
        PostApiClient.getPostApi().makePurchase(
            PPSharedPreference.getInstance().getPreferences().getString("auth_token", ""),
            "1.3.0", map
        )
            .enqueue(object :
                RestCallBack<WardrobeResponse>() {
                // Branch order matters: a null body gives a generic toast, then the error flag
                // shows the first error message, then status_code 200 counts as success, and any
                // other code shows the body's message.
                override fun onSuccess(response: Response<WardrobeResponse>) {
                    if (response.body() != null) {
                        if (response.body()!!.error) {
                            Toast.makeText(
                                context,
                                response.body()!!.error_messages[0], Toast.LENGTH_SHORT
                            ).show()
                            MoEngageUtil.trackWardrobePurchase(wardrobeData.coins,
                                "Failed", response.body()!!.error_messages[0])
                        } else if (response.body()!!.status_code == 200) {
                            // The wallet is set to the server's post-transaction coin count rather
                            // than reduced locally by the item price.
                            SingletonUserInfo.getInstance().setWalletBalance(response.body()!!.data.purchase.coins_after_txn)
                            Utils.showPurchaseSuccess(
                                context
                            )
                            MoEngageUtil.trackWardrobePurchase(wardrobeData.coins, "Success","")
                        } else {
                            Toast.makeText(
                                context,
                                response.body()!!.message, Toast.LENGTH_SHORT
                            )
                                .show()
                            MoEngageUtil.trackWardrobePurchase(wardrobeData.coins,
                                "Failed", "HTTP status code is NOT 200")
                        }
                    } else {
                        Toast.makeText(
                            context,
                            R.string.str_something_wrong, Toast.LENGTH_SHORT
                        )
                            .show()
                        MoEngageUtil.trackWardrobePurchase(wardrobeData.coins,
                            "Failed", "Response body is NULL")
                    }
                }

                // Failures routed to onError by RestCallBack get a generic toast, and their code
                // and message are recorded in the tracking event.
                override fun onError(code: Int, msg: String) {
                    Toast.makeText(
                        context,
                        R.string.str_something_wrong, Toast.LENGTH_SHORT
                    )
                        .show()
                    MoEngageUtil.trackWardrobePurchase(wardrobeData.coins,
                        "Failed", "Error code: $code, error message: $msg")
                }

            })
    }

    private fun setupTermsText() {
        // context!! requires onCreate to have run; the disclaimer string is the whole text shown
        // in tvTermsConditions.
        val info = context!!.resources.getString(R.string.str_disclaimer_wardrobe)
        val spannableString = SpannableString(info)
        val termsSpan = object : ClickableSpan() {
            // Styles the link part blue and underlined so it stands out from the rest of the
            // disclaimer.
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = ContextCompat.getColor(this@WardrobeDetailsActivity, R.color.blue_color)
                textPaint.isUnderlineText = true
            }

            // Opens the terms URL from SingletonUserInfo in a WebViewDialog when the linked part
            // of the disclaimer is tapped.
            override fun onClick(view: View) {
                WebViewDialog(
                    context!!,
                    SingletonUserInfo.getInstance().termsConditionsUrl
                )
                    .show()
            }
        }
        // The link covers the last 18 characters of the disclaimer text
        spannableString.setSpan(termsSpan, info.length - 18, info.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTermsConditions.text = spannableString
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvTermsConditions.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * A blank terms URL shows an error toast instead of opening an empty dialog.
     */
    private fun showTermsAndConditions() {
        val termsConditionsUrl = SingletonUserInfo.getInstance().termsConditionsUrl
        if (termsConditionsUrl.isNotBlank()){
            WebViewDialog(this, termsConditionsUrl).show()
        }else{
            Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show()
        }


    }


    /**
     * Callers launch this screen through start() so the item is packed under the same "data" key
     * that onCreate reads.
     */
    companion object {
        @JvmStatic
        fun start(
            callingActivity: Activity,
            data: WardrobeList
        ) {
            val intent = Intent(
                callingActivity,
                WardrobeDetailsActivity::class.java
            )
            intent.putExtra("data", data)
            callingActivity.startActivity(intent)
        }
    }
}
