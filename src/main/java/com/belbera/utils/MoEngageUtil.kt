/*
 * Gathers user actions, profile attributes and device facts and passes them to the MoEngage
 * library from one Kotlin object whose functions hold no state of their own. Each track function
 * builds a fresh Properties from caller values, often with the current Date under updated_at. It
 * hands that set, under a fixed or derived name, to the helper returned by MoEHelper.a for a
 * Context. That Context comes from Utils.appContext, from RazrApplication.getInstance() or from
 * the caller. Profile values are read from the SingletonUserInfo singleton and from Build.
 * initMoEngage and registerPushToken set up the library and pass on the push token kept in
 * PPSharedPreference.
 */
package com.belbera.utils

import android.content.Context
import android.os.Build
import com.belbera.R
import com.belbera.RazrApplication
import com.belbera.commonclasses.Appconstants
import com.belbera.commonclasses.PPSharedPreference
import com.belbera.commonclasses.SingletonUserInfo
import com.belbera.interfaces.MoEngagePushListener
import com.belbera.models.BucketDetails
import com.belbera.models.ContentPurchase.PurchaseResponse
import com.belbera.retrofit.ApiClient
import com.belbera.retrofit.PostApiClient
import com.moe.pushlibrary.MoEHelper
import com.moe.pushlibrary.PayloadBuilder
import com.moengage.core.MoEngage
import com.moengage.core.Properties
import com.moengage.core.model.AppStatus
import com.moengage.push.PushManager
import com.moengage.pushbase.MoEPushHelper
import java.util.ArrayList
import java.util.Date

object MoEngageUtil {

    /*Event UserLogin*/
    @JvmStatic
    fun trackUserLogin(action: String, source: String, status: String, reason: String) {
        // The four caller strings and the current time are collected, then passed under the name
        // "UserLogin" through Utils.appContext rather than through a caller Context.
        val properties = Properties()
        properties
                .a("action_name", action)
                .a("source", source)
                .a("status", status)
                .a("reason", reason)
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("UserLogin", properties)
    }

    /*Set all the user attributes*/
    @JvmStatic
    fun syncUserAttributes(context: Context) {
        // When SingletonUserInfo reports no user details, nothing is passed, not even the device
        // values, because sendDeviceInfo runs only at the end of the filled branch.
        val singletonUserInfo = SingletonUserInfo.getInstance()
        if (singletonUserInfo.hasUserDetails()) {
            val moEHelper = MoEHelper.a(context)
            /*User Identifier*/
            val userDetails = singletonUserInfo.userData
            // The user's _id is passed here and again below under app_user_id, so both carry the
            // same value.
            moEHelper.g(userDetails._id)
            /*Name*/
            val firstName = userDetails.first_name
            moEHelper.b(firstName)
            val lastName = userDetails.last_name
            moEHelper.e(lastName)
            // The full name is built from the same two values by joinNames, so a blank part is
            // dropped rather than sent as extra spaces.
            moEHelper.c(joinNames(firstName, lastName))
            /*Email*/
            moEHelper.a(userDetails.email)
            /*Gender, Mobile*/
            moEHelper.d(userDetails.gender)
            moEHelper.f(userDetails.mobile)
            moEHelper.a("app_user_id", userDetails._id)
            moEHelper.a("user_status", userDetails.status)
            moEHelper.a("user_login_type", userDetails.identity)
            moEHelper.a("user_last_visited", userDetails.last_visited)
            // Every badge is written in list order under the same four user_badge_* keys, not
            // under keys numbered per badge; an empty list writes none of them.
            for (badge in userDetails.badges) {
                moEHelper.a("user_badge_icon", badge.icon)
                moEHelper.a("user_badge_level", badge.level)
                moEHelper.a("user_badge_name", badge.name)
                moEHelper.a("user_badge_status", badge.status)
            }
            moEHelper.a("avatar", userDetails.picture)
            // getWalletBalance converts the stored balance to a Long and gives 0 when it is null
            // or cannot be converted.
            moEHelper.a("wallet_balance", getWalletBalance())
            // The base URLs are read from ApiClient and PostApiClient at the moment of the sync,
            // so they match whatever those clients return at that time.
            moEHelper.a("get_base_url", ApiClient.getBaseUrl())
            moEHelper.a("post_base_url", PostApiClient.getBaseUrl())
            sendDeviceInfo(context)
        }
    }

    /**
     * Attaches device facts from Build and Utils.getDeviceId plus two fixed strings for app
     * version and platform; it checks for no user details, so a caller can use it on its own,
     * before or after a user is known.
     */
    @JvmStatic
    fun sendDeviceInfo(context: Context) {
        val moEHelper = MoEHelper.a(context)
        moEHelper.a("device_id", Utils.getDeviceId())
        // getAndroidVersionNumber yields the numeric API level as text, while android_version
        // below is the Build.VERSION.RELEASE string.
        moEHelper.a("android_version_number", getAndroidVersionNumber())
        moEHelper.a("device_manufacturer", Build.MANUFACTURER)
        moEHelper.a("device_model", Build.MODEL)
        moEHelper.a("android_version", Build.VERSION.RELEASE)
        moEHelper.a("app_version", "1.3.0")
        moEHelper.a("app_platform", "Android")
    }

    /**
     * Status, reason, the fixed source "Email" and the time are passed under "Signup"; the
     * Facebook, Google and Mobile variants differ only in the source text and, for logins, in the
     * name "Login".
     */
    @JvmStatic
    fun trackEmailSignup(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Email")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Signup", properties)
    }

    @JvmStatic
    fun trackFacebookLogin(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Facebook")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Login", properties)
    }

    /**
     * Same keys as trackFacebookLogin, but passed under "Signup" instead of "Login".
     */
    @JvmStatic
    fun trackFacebookSignup(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Facebook")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Signup", properties)
    }

    @JvmStatic
    fun trackGoogleLogin(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Google")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Login", properties)
    }

    @JvmStatic
    fun trackGoogleSignup(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Google")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Signup", properties)
    }

    /**
     * Picks between two property sets: with user details the email is added, otherwise only
     * message and device id are sent; neither branch adds updated_at.
     */
    @JvmStatic
    fun trackDialog(message: String) {
        val singletonUserInfo = SingletonUserInfo.getInstance()
        if (singletonUserInfo.hasUserDetails()) {
            val userInfo = singletonUserInfo.userData
            val properties = Properties()
            // The safe call puts a null email value when userData is null even though
            // hasUserDetails returned true.
            properties.a("message", message).a("device_id", Utils.getDeviceId()).a("email", userInfo?.email)
            MoEHelper.a(Utils.appContext).a("Dialog", properties)
        } else {
            val properties = Properties()
            properties.a("message", message).a("device_id", Utils.getDeviceId())
            MoEHelper.a(Utils.appContext).a("Dialog", properties)
        }

    }

    /**
     * The helper is taken from RazrApplication.getInstance() here, not from Utils.appContext as in
     * the Email and Google variants.
     */
    @JvmStatic
    fun trackMobileSignup(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Mobile")
                .a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("Signup", properties)
    }

    /**
     * Status, reason and time only, with no source key, under "ProfileGamification".
     */
    @JvmStatic
    fun trackProfileGamification(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("ProfileGamification", properties)
    }

    @JvmStatic
    fun trackUpdateProfile(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("UpdateProfile", properties)
    }

    /**
     * A part counts only when it is non-null and not blank after trimming, yet it is appended
     * untrimmed, and the first name always gets a trailing space. For example ("A", "B") gives "A
     * B", ("A", null) gives "A " and (" ", "B") gives "B"; two blank parts give "".
     */
    fun joinNames(firstName: String?, lastName: String?): String {
        var fullName = ""
        if (firstName != null && firstName.trim().isNotEmpty()) {
            fullName += "$firstName "
        }
        if (lastName != null && lastName.trim().isNotEmpty()) {
            fullName += lastName
        }
        return fullName
    }

    /**
     * Only the content id and the time are passed under "Clicked_Locked_Content".
     */
    @JvmStatic
    fun trackLockedContentClick(id: String) {
        val properties = Properties()
        properties.a("content_id", id).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Clicked_Locked_Content", properties)
    }

    /**
     * The product id goes into the name, not into a property, so "p100" gives
     * "CoinPackagePurchase_p100" and each product gets its own name; only updated_at is attached.
     */
    @JvmStatic
    fun trackCoinPackageSelected(productId: String) {
        val properties = Properties()
        properties.a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("CoinPackagePurchase_" + productId, properties)
    }

    /**
     * The bucket string is passed as given under customer_bucket; it is not mapped through
     * getBucketName.
     */
    @JvmStatic
    fun setCustomerBucket(bucket: String) {
        MoEHelper.a(RazrApplication.getInstance()).a("customer_bucket", bucket)

    }

    /**
     * Matches the code against SingletonUserInfo.buckets by exact equality. The loop does not stop
     * at the first hit, so when two entries share a code the last name wins: entries (x, "Gold")
     * then (x, "Silver") with code x give "Silver". A null list or no match returns "".
     */
    fun getBucketName(bucketCode: String): String {
        var bucketName = ""
        val singletonUserInfo = SingletonUserInfo.getInstance()
        val bucketDetailsList: ArrayList<BucketDetails>? = singletonUserInfo.buckets
        if (bucketDetailsList != null) {
            for (bucket in bucketDetailsList) {
                if (bucket.code == bucketCode) {
                    bucketName = bucket.name
                }
            }
        }
        return bucketName
    }

    /**
     * Any exception from toLong yields 0, so "25" gives 25 while "25.0", "", "abc" or a value
     * beyond Long range give 0.
     */
    fun parseLongOrZero(number: String): Long {
        return try {
            number.toLong()
        } catch (e: Exception) {
            0
        }

    }

    /**
     * Walks the response one level at a time and writes a marker text where a value cannot be
     * reached: "purchaseResponseObject null", "dataObject null" or "purchaseObject null". The
     * marker goes into both content_purchase_product_id and price. Only when purchase exists is
     * price the parsed coin count from parseLongOrZero. Caller coins, status and reason are sent
     * unchanged in every branch.
     */
    @JvmStatic
    fun trackEventPurchase(purchaseResponse: PurchaseResponse?, eventId: String, contentName: String, coins: String, status: String, reason: String) {
        val properties = Properties()
        if (purchaseResponse != null) {
            val purchaseData = purchaseResponse.data
            if (purchaseData != null) {
                val purchaseObject = purchaseData.purchase
                if (purchaseObject != null) {
                    // A status_code of 200 and any other code write the same keys and values; only
                    // the order in which they are added differs.
                    if (purchaseResponse.status_code == 200) {
                        // A null _id is replaced through the elvis operator by the text "productID
                        // null".
                        properties.a("content_purchase_product_id", purchaseResponse.data.purchase._id ?: "productID null")
                                .a("event_id", eventId)
                                .a("purchase_date", Date())
                                .a("price", parseLongOrZero(purchaseResponse.data.purchase.coins))
                                .a("currency", "rupees")
                                .a("event_name", contentName)
                                .a("coins", coins)
                                .a("status", status)
                                .a("reason", reason)
                    } else {
                        properties.a("content_purchase_product_id", purchaseResponse.data.purchase._id ?: "productID null")
                                .a("purchase_date", Date())
                                .a("event_id", eventId)
                                .a("price", parseLongOrZero(purchaseResponse.data.purchase.coins))
                                .a("currency", "rupees")
                                .a("event_name", contentName)
                                .a("coins", coins)
                                .a("status", status)
                                .a("reason", reason)
                    }
                } else {
                    properties.a("content_purchase_product_id", "purchaseObject null")
                            .a("purchase_date", Date())
                            .a("event_id", eventId)
                            .a("price", "purchaseObject null")
                            .a("currency", "rupees")
                            .a("event_name", contentName)
                            .a("coins", coins)
                            .a("status", status)
                            .a("reason", reason)
                }
            } else {
                properties.a("content_purchase_product_id", "dataObject null")
                        .a("purchase_date", Date())
                        .a("event_id", eventId)
                        .a("price", "dataObject null")
                        .a("currency", "rupees")
                        .a("event_name", contentName)
                        .a("coins", coins)
                        .a("status", status)
                        .a("reason", reason)
            }
        } else {
            // Only this branch, for a null response, adds quantity 1.
            properties.a("quantity", 1)
                    .a("content_purchase_product_id", "purchaseResponseObject null")
                    .a("purchase_date", Date())
                    .a("event_id", eventId)
                    .a("price", "purchaseResponseObject null")
                    .a("currency", "rupees")
                    .a("event_name", contentName)
                    .a("coins", coins)
                    .a("status", status)
                    .a("reason", reason)
        }
        // Each of the four branches falls through to here, so exactly one "EventPurchase" set is
        // passed per call.
        MoEHelper.a(RazrApplication.getInstance()).a("EventPurchase", properties)
    }

    /**
     * The bucket name is resolved first, so a code with no match sends an empty bucket_name. The
     * null checks and marker texts follow trackEventPurchase, but here every branch adds quantity
     * 1 and no price key is set.
     */
    @JvmStatic
    fun trackContentPurchase(purchaseResponse: PurchaseResponse?, contentId: String, contentName: String, contentType: String, commercialType: String, bucketCode: String, coins: String, status: String, reason: String) {
            val bucketName = getBucketName(bucketCode)
            val properties = Properties()
            if (purchaseResponse != null) {
                if (purchaseResponse.data != null) {
                    if (purchaseResponse.data.purchase != null) {
                        // As in trackEventPurchase, status 200 and other codes write identical
                        // keys.
                        if (purchaseResponse.status_code == 200) {
                            properties.a("quantity", 1)
                                    .a("content_purchase_product_id", purchaseResponse.data.purchase._id
                                            ?: "productID null")
                                    .a("content_id", contentId)
                                    .a("purchase_date", Date())
                                    .a("currency", "rupees")
                                    .a("content_name", contentName)
                                    .a("content_type", contentType)
                                    .a("commercial_type", commercialType)
                                    .a("bucket_code", bucketCode)
                                    .a("bucket_name", bucketName)
                                    .a("coins", coins)
                                    .a("status", status)
                                    .a("reason", reason)
                        } else {
                            properties.a("quantity", 1)
                                    .a("content_purchase_product_id", purchaseResponse.data.purchase._id
                                            ?: "productID null")
                                    .a("content_id", contentId)
                                    .a("purchase_date", Date())
                                    .a("currency", "rupees")
                                    .a("content_name", contentName)
                                    .a("content_type", contentType)
                                    .a("commercial_type", commercialType)
                                    .a("bucket_code", bucketCode)
                                    .a("bucket_name", bucketName)
                                    .a("coins", coins)
                                    .a("status", status)
                                    .a("reason", reason)
                        }

                    } else {
                        properties.a("quantity", 1)
                                .a("content_purchase_product_id", "purchaseObject null")
                                .a("content_id", contentId)
                                .a("purchase_date", Date())
                                .a("currency", "rupees")
                                .a("content_name", contentName)
                                .a("content_type", contentType)
                                .a("commercial_type", commercialType)
                                .a("bucket_code", bucketCode)
                                .a("bucket_name", bucketName)
                                .a("coins", coins)
                                .a("status", status)
                                .a("reason", reason)
                    }
                } else {
                    properties.a("quantity", 1)
                            .a("content_purchase_product_id", "dataObject null")
                            .a("content_id", contentId)
                            .a("purchase_date", Date())
                            .a("currency", "rupees")
                            .a("content_name", contentName)
                            .a("content_type", contentType)
                            .a("commercial_type", commercialType)
                            .a("bucket_code", bucketCode)
                            .a("bucket_name", bucketName)
                            .a("coins", coins)
                            .a("status", status)
                            .a("reason", reason)
                }
            } else {
                properties.a("quantity", 1)
                        .a("content_purchase_product_id", "purchaseResponseObject null")
                        .a("content_id", contentId)
                        .a("purchase_date", Date())
                        .a("currency", "rupees")
                        .a("content_name", contentName)
                        .a("content_type", contentType)
                        .a("commercial_type", commercialType)
                        .a("bucket_code", bucketCode)
                        .a("bucket_name", bucketName)
                        .a("coins", coins)
                        .a("status", status)
                        .a("reason", reason)
            }
            // The set is passed under "ContentPurchase" through Utils.appContext, whereas
            // trackEventPurchase goes through RazrApplication.getInstance().
            MoEHelper.a(Utils.appContext).a("ContentPurchase", properties)
    }


    @JvmStatic
    fun trackEmailLogin(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Email")
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Login", properties)
    }

    /**
     * Builds its values with PayloadBuilder instead of Properties and passes the result of
     * builder.a(); no time key is added.
     */
    @JvmStatic
    fun trackWardrobePurchase(coins: String, status: String, reason: String) {
        val builder = PayloadBuilder()
        builder.b("coins", coins).b("status", status).b("reason", reason)
        MoEHelper.a(RazrApplication.getInstance()).a("WardrobePurchase", builder.a())
    }

    /**
     * Coins, status and reason only, with no updated_at.
     */
    @JvmStatic
    fun trackShoutoutPurchase(coins: String, status: String, reason: String) {
        val properties = Properties()
        properties.a("coins", coins).a("status", status).a("reason", reason)
        MoEHelper.a(RazrApplication.getInstance()).a("ShoutoutPurchase", properties)
    }

    @JvmStatic
    fun trackMobileLogin(status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("source", "Mobile")
                .a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("Login", properties)
    }

    /**
     * The share target goes under share_via; trackContentShare uses the same name "Share" but
     * sends a bucket code and coin count instead.
     */
    @JvmStatic
    fun trackShare(id: String, name: String, type: String) {
        val properties = Properties()
        properties
                .a("content_id", id)
                .a("share_via", name)
                .a("content_type", type)
                .a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("Share", properties)
    }

    @JvmStatic
    fun trackFragmentEntered(fragmentName: String) {
        val properties = Properties()
        properties.a("fragment", fragmentName).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Enter_Fragment", properties)
    }

    /**
     * Returns 0 both for a null balance and when conversion throws, so an empty wallet and a
     * missing or malformed balance look the same to callers.
     */
    fun getWalletBalance(): Long {
        val singletonUserInfo = SingletonUserInfo.getInstance()
        try {
            return if (singletonUserInfo.walletBalance != null)
                singletonUserInfo.walletBalance.toLong()
            else 0
        } catch (e: Exception) {
            return 0
        }
    }

    /*Mark for App Status*/
    @JvmStatic
    fun setAppStatus(context: Context, isNewInstall: Boolean) {
        // The flag picks AppStatus.INSTALL when true and AppStatus.UPDATE otherwise; no other
        // status can be sent.
        if (isNewInstall) MoEHelper.a(context).a(AppStatus.INSTALL)
        else MoEHelper.a(context).a(AppStatus.UPDATE)
    }

    /**
     * The fixed value "Clicked" goes under action_name, while trackUiClickWithLabel uses the key
     * "action" for the same name "Ui_Clicked".
     */
    @JvmStatic
    fun trackUiClick(where: String) {
        val properties = Properties()
        properties.a("UiComponent", where).a("action_name", "Clicked").a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Ui_Clicked", properties)
    }

    /**
     * Uses the same name "Dialog" as trackDialog, but with the keys dialog_title and
     * button_pressed instead of message and device_id.
     */
    @JvmStatic
    fun trackDialogButton(message: String, btn: String) {
        val properties = Properties()
        properties.a("dialog_title", message).a("button_pressed", btn).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Dialog", properties)
    }

    /*Builds the properties of an API call event without sending them*/
    @JvmStatic
    fun prepareApiCallEvent(apiName: String, status: String, reason: String) {
        val properties = Properties()
        properties.a("status", status).a("reason", reason).a("updated_at", Date())
    }

    /**
     * The coin count is passed as a Long next to the content id, bucket code, status, reason and
     * time.
     */
    @JvmStatic
    fun trackLike(id: String, bucketCode: String, coins: Long, status: String, reason: String) {
        val properties = Properties()
        properties.a("content_id", id).a("status", status).a("reason", reason).a("bucket_code", bucketCode).a("coins", coins).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Like", properties)
    }

    /**
     * The comment text is sent as is under "comment", together with the id, bucket code, status
     * and reason.
     */
    @JvmStatic
    fun trackComment(id: String, bucketCode: String, comment :String, status: String, reason: String) {
        val properties = Properties()
        properties.a("content_id", id).a("bucket_code", bucketCode).a("updated_at", Date()).a("status", status).a("reason", reason).a("comment", comment)
        MoEHelper.a(Utils.appContext).a("Comment", properties)
    }

    @JvmStatic
    fun trackContentShare(id: String, bucketCode: String, coins: Long) {
        val properties = Properties()
        properties.a("content_id", id).a("bucket_code", bucketCode).a("coins", coins).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Share", properties)
    }

    /**
     * Content id, coin count, bucket code and time are passed under "Viewed_Album".
     */
    @JvmStatic
    fun trackAlbumViewed(id: String, coins:Long, bucketCode: String, screenName: String) {
        val properties = Properties()
        properties.a("content_id", id).a("coins", coins).a("bucket_code", bucketCode).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Viewed_Album", properties)
    }

    /**
     * The bucket name comes from getBucketName, so an unknown code sends "". percentWatched passes
     * through without a range check, so 0.5 and 50.0 are both accepted.
     */
    @JvmStatic
    fun trackVideoViewed(id: String, coins:Long, bucketCode: String, videoName: String, type: String, percentWatched: Double) {
        val bucketName = getBucketName(bucketCode)
        val properties = Properties()
        properties.a("content_id", id).a("coins", coins).a("bucket_code", bucketCode).a("bucket_name", bucketName).a("video_name", videoName).a("commercial_type", type).a("percent_watched", percentWatched).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Viewed_Video", properties)
    }

    /**
     * Adds a caller label and passes the set through RazrApplication.getInstance() rather than
     * Utils.appContext.
     */
    @JvmStatic
    fun trackUiClickWithLabel(where: String, label: String) {
        val properties = Properties()
        properties.a("UiComponent", where).a("action", "Clicked").a("label", label).a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("Ui_Clicked", properties)
    }

    @JvmStatic
    fun trackActivityEntered(activityName: String) {
        val properties = Properties()
        properties.a("activity", activityName).a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("Activity_Entered", properties)
    }

    /**
     * The name stays fixed at "CoinPackagePurchase", unlike trackCoinPackageSelected, and the
     * integer error code travels under error_code.
     */
    @JvmStatic
    fun trackCoinPackagePurchase(productId: String, status: String, errorCode: Int, reason: String) {
        val properties = Properties()
        properties
                .a("in_app_purchase_product_id", productId)
                .a("status", status)
                .a("reason", reason)
                .a("error_code", errorCode)
                .a("updated_at", Date())
        MoEHelper.a(Utils.appContext).a("CoinPackagePurchase", properties)
    }

    /**
     * The name is apiName followed by " Called", so "getProfile" becomes "getProfile Called";
     * status, reason and time are attached.
     */
    @JvmStatic
    fun trackApiCall(apiName: String, status: String, reason: String) {
        val properties = Properties()
        properties
                .a("status", status)
                .a("reason", reason)
                .a("updated_at", Date())
        MoEHelper.a(RazrApplication.getInstance()).a("$apiName Called", properties)
    }

    /**
     * Calls k() on the helper before the token is read. The saved token is read with "" as default
     * and handed to PushManager only when non-empty, so with no stored token that step is skipped.
     */
    @JvmStatic
    fun registerPushToken(context: Context) {
        MoEHelper.a(context).k()
        val sharedPreference = PPSharedPreference.getInstance()
        val token = sharedPreference.preferences.getString(Appconstants.NOTIFICATION_ID, "")!!
        if (token.isNotEmpty()) {
            PushManager.a().a(context, token)
        }
    }

    /**
     * Build.VERSION.SDK_INT rendered as decimal text.
     */
    @JvmStatic
    fun getAndroidVersionNumber(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * The caller's value is sent directly, whereas syncUserAttributes reads the balance from
     * SingletonUserInfo through getWalletBalance.
     */
    @JvmStatic
    fun setWalletBalance(walletBalance: Long) {
        MoEHelper.a(Utils.appContext).a("wallet_balance", walletBalance)
    }

    /**
     * The boolean is sent under deactivate_account through the caller's Context.
     */
    @JvmStatic
    fun setDeactivatedAccount(context: Context, deactivatedAccount: Boolean) {
        MoEHelper.a(context).a("deactivate_account", deactivatedAccount)
    }

    /**
     * Coins as an Int, message type, status and reason are sent under "DirectLine", with no time
     * key.
     */
    @JvmStatic
    fun trackDirectLine(coins: Int, msgType: String, status: String, reason: String) {
        val properties = Properties()
        properties
                .a("coins", coins)
                .a("message_type", msgType)
                .a("status", status)
                .a("reason", reason)
        MoEHelper.a(RazrApplication.getInstance()).a("DirectLine", properties)
    }

    /**
     * Builds the configuration from the app id string resource, two drawable resources and a
     * colour resource through the Builder chain. A new MoEngagePushListener is then handed to
     * MoEPushHelper.a(), and only after that does MoEngage.a receive the built object.
     */
    @JvmStatic
    fun initMoEngage(application: RazrApplication) {

        val moEngage = MoEngage.Builder(application, application.getString(R.string.moe_app_id))
                .c(R.drawable.ic_status_icon)
                .b(R.drawable.ic_large_notification)
                .a(R.color.colorAccent)
                .b()
                .a()
        val moEPushHelper = MoEPushHelper.a()
        moEPushHelper.a(MoEngagePushListener())
        MoEngage.a(moEngage)
    }
}
