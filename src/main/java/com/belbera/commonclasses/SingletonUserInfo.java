/*
 * Keeps the signed-in user's profile, artist configuration, bucket list and reward programs in
 * memory for the life of the process, backed by JSON copies in the app's shared preferences. Each
 * object getter returns the in-memory value if set; otherwise it parses the stored JSON with the
 * shared Gson instance and caches the result. The matching setters write the field and the
 * preference together. Scalar values such as auth token, wallet balance, user bucket and verified
 * contacts live only in preferences and are read fresh on each call. clearUserData drops the
 * cached profile and wipes the preference store.
 */
package com.belbera.commonclasses;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.belbera.models.ArtistConfig;
import com.belbera.models.BucketDetails;
import com.belbera.models.RewardProgram;
import com.belbera.models.UserData;
import com.belbera.utils.MiscUtils;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.RemoteConfigUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * class used to store user details and artist info in form of objects
 * until the application gets killed
 */
public class SingletonUserInfo {

    /**
     * Created lazily by getInstance on its first call; every caller shares this one object and its
     * caches.
     */
    public static SingletonUserInfo instance;

    /**
     * Preference keys for verified contact values, written by setVerifiedEmail and
     * setVerifiedMobile; only the email key is read back in this class.
     */
    private static final String VERIFIED_EMAIL = "verified_email";
    private static final String VERIFIED_MOBILE = "verified_mobile";


    /**
     * In-memory caches. Null means not yet loaded, which the getters use as the signal to parse
     * the stored JSON.
     */
    public UserData userData;
    public ArtistConfig artistConfig;
    public ArrayList<BucketDetails> buckets;
    public ArrayList<RewardProgram> rewardPrograms;

    public static SingletonUserInfo getInstance() {
        if (instance == null)
            instance = new SingletonUserInfo();

        return instance;
    }

    /**
     * Replaces the cached profile and persists it as JSON under "user_details", so getUserData can
     * restore it once the in-memory copy is gone. apply() writes asynchronously.
     */
    public void setUserData(UserData ud) {

        this.userData = ud;
        PPSharedPreference.getInstance().getPreferences().edit()
                .putString("user_details",
                        MiscUtils.getGson().toJson(this.userData)).apply();
    }

    /**
     * Sets only the in-memory list. Unlike saveBuckets it persists nothing, so a new process reads
     * whatever "buckets_list" held before.
     */
    public void setBuckets(ArrayList<BucketDetails> buckets) {
        this.buckets = buckets;
    }

    /**
     * The cached config wins; otherwise the "artist_info" JSON is parsed and cached.
     */
    public ArtistConfig getArtistConfig() {

        if (artistConfig != null)
            return artistConfig;

        String artistConfigData = PPSharedPreference.getInstance().getPreferences().
                getString("artist_info", null);

        // With no stored JSON, or JSON that fails to parse (the exception is only printed), this
        // returns null and tries again on the next call.
        if (artistConfigData != null) {
            try {
                artistConfig = MiscUtils.getGson().fromJson(artistConfigData, ArtistConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return artistConfig;
    }

    public ArrayList<BucketDetails> getBuckets() {

        if (buckets != null)
            return buckets;

        String bucketDetails = PPSharedPreference.getInstance().getPreferences()
                .getString("buckets_list", null);

        if (bucketDetails != null) {
            try {
                // The anonymous TypeToken subclass captures the generic list type, so Gson builds
                // BucketDetails items rather than untyped maps.
                Type type = new TypeToken<ArrayList<BucketDetails>>() {
                }.getType();
                buckets = MiscUtils.getGson().fromJson(bucketDetails, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buckets;
    }

    public void setVerifiedEmail(String email) {
        PPSharedPreference.getInstance().getPreferences().
                edit().putString(VERIFIED_EMAIL, email).apply();
    }

    public void setVerifiedMobile(String mobile) {
        PPSharedPreference.getInstance().getPreferences().
                edit().putString(VERIFIED_MOBILE, mobile).apply();
    }



    /**
     * Same lazy load as getBuckets, keyed by "reward_program".
     */
    public ArrayList<RewardProgram> getRewardPrograms() {

        if (rewardPrograms != null)
            return rewardPrograms;

        String rewardsData = PPSharedPreference.getInstance().getPreferences().
                getString("reward_program", null);
        if (rewardsData != null) {
            try {
                Type type = new TypeToken<ArrayList<RewardProgram>>() {
                }.getType();
                rewardPrograms = MiscUtils.getGson().fromJson(rewardsData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rewardPrograms;
    }

    /**
     * With no stored profile this returns a fresh empty UserData that is not cached, so each such
     * call builds a new object. If stored JSON fails to parse, userData stays null and null is
     * returned.
     */
    public UserData getUserData() {

        if (userData != null)
            return userData;

        String userDetails = PPSharedPreference.getInstance().getPreferences()
                .getString("user_details", null);

        if (userDetails != null) {
            try {
                userData = MiscUtils.getGson().fromJson(userDetails, UserData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return userData;
        }

        return new UserData();
    }

    /**
     * Returns an empty string rather than null when no token is stored.
     */
    public String getAuthToken() {
        return PPSharedPreference.getInstance().getPreferences().
                getString("auth_token", "");
    }

    public String getVerifiedEmail() {
        return PPSharedPreference.getInstance().getPreferences().
                getString(VERIFIED_EMAIL, null);
    }

    /**
     * The balance is kept as a decimal string; null when it was never set.
     */
    public String getWalletBalance() {
        return PPSharedPreference.getInstance().getPreferences().
                getString("wallet_balance", null);
    }

    /**
     * The stored bucket name defaults to "efu". Only the exact value "epu" counts, so an unset
     * bucket gives false.
     */
    public boolean isEpuUser() {
        String userBucket = PPSharedPreference.getInstance().getPreferences().
                getString("user_bucket", "efu");

        return Objects.equals(userBucket, "epu");
    }


    /**
     * Compares the profile email against the remote-config list "internal_users" using exact,
     * case-sensitive equality. Any exception inside the try, such as from a null list or a null
     * entry, is logged and the result stays false.
     */
    public boolean isInternalUser() {
        boolean userExists = false;
        String userEmail = "";

        List<String> internalUserEmails = RemoteConfigUtil.getInstance().getList("internal_users");
        try {
            userEmail = getUserData().email;
            for (String email : internalUserEmails) {
                if (email.equals(userEmail)) {
                    userExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("SingletonUserInfo", "error occurred -> " + e.getLocalizedMessage());
        }
        return userExists;
    }

    /**
     * Checks only that the key exists, without parsing it, so stored but unreadable JSON still
     * counts as present.
     */
    public boolean hasUserDetails() {
        return PPSharedPreference.getInstance().getPreferences().contains("user_details");
    }

    /**
     * There are three outcomes. A non-blank configured URL is returned as is, and a configured but
     * blank one falls back to a fixed default page. A missing config, static_url block or field
     * gives "". For example, a privacy_policy of "  " returns the default, while a null
     * privacy_policy returns "". The URL getters below follow the same rule for their own field.
     */
    public String getPrivacyPolicyUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.privacy_policy != null) {
            if (!getArtistConfig().static_url.privacy_policy.trim().isEmpty())
                return getArtistConfig().static_url.privacy_policy;
            else
                return "http://www.platform.example/privacy-policy.html";
        }

        return "";
    }

    public String getProcessFlowUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.process_flow != null) {
            if (!getArtistConfig().static_url.process_flow.trim().isEmpty())
                return getArtistConfig().static_url.process_flow;
            else
                return "http://www.platform.example/process-flow.html";
        }

        return "";
    }

    public String getCancellationRefundPolicyUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.cancellation_refund_policy != null) {
            if (!getArtistConfig().static_url.cancellation_refund_policy.trim().isEmpty())
                return getArtistConfig().static_url.cancellation_refund_policy;
            else
                return "http://www.platform.example/cancellation-refund-policy.html";
        }

        return "";
    }

    public String getTermsConditionsUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.terms_conditions != null) {
            if (!getArtistConfig().static_url.terms_conditions.trim().isEmpty())
                return getArtistConfig().static_url.terms_conditions;
            else
                return "http://www.platform.example/terms-conditions.html";
        }

        return "";
    }


    public String getShoutoutsUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.shoutouts != null) {
            if (!getArtistConfig().static_url.shoutouts.trim().isEmpty())
                return getArtistConfig().static_url.shoutouts;
            else
                return "http://www.platform.example/shoutouts.html";
        }

        return "";
    }


    /**
     * Parses the stored balance and the amount as whole numbers and stores the difference through
     * setWalletBalance. For example, "120" minus "30" stores "90". A missing or non-numeric value
     * makes Long.parseLong throw NumberFormatException.
     */
    public void deductWalletBalance(String amount) {
        long walletBalace = Long.parseLong(getWalletBalance());
        long reducedAmount = Long.parseLong(amount);

        setWalletBalance(String.valueOf(walletBalace - reducedAmount));
    }


    public String getFaqsUrl() {
        if (getArtistConfig() != null && getArtistConfig().static_url != null &&
                getArtistConfig().static_url.faqs != null) {
            if (!getArtistConfig().static_url.faqs.trim().isEmpty())
                return getArtistConfig().static_url.faqs;
            else
                return "http://www.platform.example/faqs.html";
        }

        return "";
    }



    /**
     * The preference is written before the parsed value goes to MoEngageUtil, so a non-numeric
     * string is stored before parseLong throws.
     */
    public void setWalletBalance(String walletBalance) {
        PPSharedPreference.getInstance().getPreferences().
                edit().putString("wallet_balance", walletBalance).apply();
        MoEngageUtil.setWalletBalance(Long.parseLong(walletBalance));
    }

    /**
     * Reads the profile through getUserData and saves it through setUserData, so the flag reaches
     * both the cache and the stored JSON. With no stored profile, the fresh empty UserData is
     * saved with only this flag set.
     */
    public void setMobileVerified(boolean mobileVerified) {
        UserData userData = getUserData();
        userData.mobile_verified = mobileVerified;
        setUserData(userData);
    }

    /**
     * Reads straight from the profile. With no stored profile, the flag comes from the empty
     * UserData.
     */
    public boolean isEmailVerified() {
        return getUserData().email_verified;
    }

    public boolean isMobileVerified() {
        return getUserData().mobile_verified;
    }


    /**
     * Keeps the cache and "artist_info" in step, so reads after a restart see the same config.
     */
    public void setArtistConfig(ArtistConfig artistConfig) {
        this.artistConfig = artistConfig;
        PPSharedPreference.getInstance().getPreferences().edit()
                .putString("artist_info",
                        MiscUtils.getGson().toJson(artistConfig)).apply();
    }

    /**
     * Caches and persists together under "reward_program".
     */
    public void setRewardPrograms(ArrayList<RewardProgram> rewards) {

        this.rewardPrograms = rewards;
        PPSharedPreference.getInstance().getPreferences().
                edit().putString("reward_program",
                MiscUtils.getGson().toJson(rewards)).apply();
    }

    /**
     * Stores the name that isEpuUser compares against.
     */
    public void setUserBucket(String bucketName) {
        PPSharedPreference.getInstance().getPreferences().edit().
                putString("user_bucket", bucketName).apply();
    }

    /**
     * The cache is updated even for null, but only a non-null list is persisted. Passing null
     * leaves the old stored JSON for a later restart to reload. The remove and the put are
     * separate asynchronous edits applied in order.
     */
    public void saveBuckets(ArrayList<BucketDetails> buckets) {

        this.buckets = buckets;
        if (buckets != null) {
            PPSharedPreference.getInstance().getPreferences().edit().remove("buckets_list").apply();
            PPSharedPreference.getInstance().getPreferences().edit()
                    .putString("buckets_list",
                            MiscUtils.getGson().toJson(buckets)).apply();
        }
    }

    /**
     * Searches the reward programs in order for the first entry whose event equals the argument
     * and returns its coins string. Returns "" when none match or no programs are loaded. Each
     * access goes through getRewardPrograms, which returns the cached list after the first load.
     */
    public String getRewardCoins(String event) {
        if (getInstance().getRewardPrograms() != null && getInstance().getRewardPrograms().size() > 0) {
            for (int loop = 0; loop < getInstance().getRewardPrograms().size(); loop++) {
                if (getInstance().getRewardPrograms().get(loop).event.equals(event)) {
                    return getInstance().getRewardPrograms().get(loop).coins;
                }
            }
        }
        return "";
    }

    /**
     * function to clear the cached data related to user
     */


    public void clearUserData() {
        // Only the profile cache is reset. artistConfig, buckets and rewardPrograms stay in memory
        // even though their stored copies are erased below.
        userData = null;

        if (PPSharedPreference.getInstance().getPreferences().contains("user_details"))
            PPSharedPreference.getInstance().getPreferences().edit().remove("user_details").apply();

        PPSharedPreference.getInstance().getPreferences().edit().remove("wallet_balance").apply();

        if (PPSharedPreference.getInstance().getPreferences().contains("auth_token"))
            PPSharedPreference.getInstance().getPreferences().edit().remove("auth_token").apply();

        PPSharedPreference.getInstance().getPreferences().edit().remove("login_first_time").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("agora_token").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("agora_random_uid").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("shoutouttermsaccepted").apply();
        PPSharedPreference.getInstance().getPreferences().edit().remove("customerBucketUpdatedTimeStamp").apply();

        // clear() removes every key in this preference store, including artist_info, buckets_list,
        // reward_program and user_bucket, not only the keys removed one by one above.
        PPSharedPreference.getInstance().getPreferences().edit().clear().apply();

    }


    /**
     * Both names must be non-null, or neither is written; when both are, they are stored in a
     * single edit.
     */
    public void saveChannelNames(String commentChannelName, String giftChannelName) {
        if (null != commentChannelName && null != giftChannelName)
            PPSharedPreference.getInstance().getPreferences().edit().putString("gift_channel_name", giftChannelName)
                    .putString("comment_channel_name", commentChannelName).apply();
    }

    /**
     * Reads through getBuckets, so a stored list is loaded and cached on first use.
     */
    public boolean hasBucketCode(String bucketCode) {

        List<BucketDetails> bucketsList = getBuckets();
        boolean hasCode = false;

        // Before the buckets are loaded no code is known. Codes are compared ignoring case, and
        // entries with a null code are skipped.
        if (bucketsList == null) return false;
        for (BucketDetails details : bucketsList) {
            if (details.code != null && details.code.equalsIgnoreCase(bucketCode)) {
                hasCode = true;
                break;
            }
        }
        return hasCode;
    }

    /**
     * Same read, update and save through getUserData and setUserData as setMobileVerified, applied
     * to the email flag.
     */
    public void setEmailVerified(boolean emailVerified) {
        UserData userData = getUserData();
        userData.email_verified = emailVerified;
        setUserData(userData);
    }
}
