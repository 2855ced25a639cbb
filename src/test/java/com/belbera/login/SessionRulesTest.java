/*
 * Exercises SingletonUserInfo directly, without screens, to pin down what it keeps in
 * PPSharedPreference and what lives only in memory. restart stands for a process restart: it drops
 * the static instance, so getInstance builds a new one from what was stored. Each test writes
 * through one instance, restarts, and reads through the next. This relies on the preferences
 * lasting across restarts within a test while the singleton's fields do not.
 */
package com.belbera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belbera.ServerTest;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.ArtistConfig;
import com.belbera.models.BucketDetails;
import com.belbera.models.RewardProgram;
import com.belbera.models.UserData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules SingletonUserInfo keeps for the stored session: what survives a restart, wallet
 * arithmetic, the artist's page URLs, bucket codes, reward coins and logout.
 */
public class SessionRulesTest extends ServerTest {

    /** The process ends and starts again: only what was stored is left. */
    private static SingletonUserInfo restart() {
        // With the static field cleared, the next getInstance builds a fresh object, so anything
        // that was never written to preferences is gone.
        SingletonUserInfo.instance = null;
        return SingletonUserInfo.getInstance();
    }

    @Test
    public void storedUserAndWalletSurviveARestart() {
        SingletonUserInfo info = restart();
        // The new instance starts without a user, so everything read after the later restart comes
        // from what this test stores.
        assertFalse(info.hasUserDetails());
        UserData user = new UserData();
        user.email = "fan@example.com";
        info.setUserData(user);
        info.setEmailVerified(true);
        // Deducting before any balance is set throws NumberFormatException, so deductWalletBalance
        // parses the stored string and has no zero default.
        assertThrows(NumberFormatException.class, () -> info.deductWalletBalance("10"));
        info.setWalletBalance("500");
        // 500 - 120 = 380. The result is stored as the string "380" and read back after the
        // restart.
        info.deductWalletBalance("120");

        SingletonUserInfo after = restart();
        assertEquals("fan@example.com", after.getUserData().email);
        // Only email verification was set, so mobile verification reads as false after the
        // restart.
        assertTrue(after.isEmailVerified() && !after.isMobileVerified());
        assertEquals("380", after.getWalletBalance());
        // Broken JSON under user_details is not fatal: the next instance comes back with no user
        // instead of throwing.
        PPSharedPreference.getInstance().getPreferences().edit().putString("user_details", "{broken").apply();
        assertNull(restart().getUserData());
    }

    @Test
    public void pageUrlsBucketCodesAndRewardCoins() {
        // With nothing stored, an unset page URL reads as an empty string and any bucket lookup as
        // false.
        assertEquals("", restart().getTermsConditionsUrl());
        assertFalse(restart().hasBucketCode("greetings"));
        ArtistConfig config = new ArtistConfig();
        config.static_url = new ArtistConfig.StaticUrl();
        config.static_url.terms_conditions = "https://artist.example/terms";
        // Blank values, a space here and a tab for shoutouts, count as unset: after the restart
        // their getters give the platform's default pages. faqs, which is never given a value,
        // reads as an empty string.
        config.static_url.privacy_policy = " ";
        config.static_url.shoutouts = "\t";
        SingletonUserInfo.getInstance().setArtistConfig(config);
        BucketDetails greetings = new BucketDetails();
        greetings.code = "Greetings";
        // The first BucketDetails has no code, so hasBucketCode has to get past it. The lookup
        // ignores case, since the stored "Greetings" is found by "greetings".
        SingletonUserInfo.getInstance().saveBuckets(new ArrayList<>(Arrays.asList(new BucketDetails(), greetings)));
        RewardProgram first = new RewardProgram();
        first.event = "first_login";
        first.coins = "25";
        RewardProgram second = new RewardProgram();
        second.event = "first_login";
        second.coins = "99";
        // Both programs use the first_login event. The first one's 25 coins is what getRewardCoins
        // returns, not the second one's 99.
        SingletonUserInfo.getInstance().setRewardPrograms(new ArrayList<>(Arrays.asList(first, second)));

        SingletonUserInfo info = restart();
        assertEquals("https://artist.example/terms", info.getTermsConditionsUrl());
        assertEquals("http://www.platform.example/privacy-policy.html", info.getPrivacyPolicyUrl());
        assertEquals("http://www.platform.example/shoutouts.html", info.getShoutoutsUrl());
        assertEquals("", info.getFaqsUrl());
        assertTrue(info.hasBucketCode("greetings"));
        assertFalse(info.hasBucketCode("wardrobe"));
        assertEquals("25", info.getRewardCoins("first_login"));
        // An event with no program gives an empty string, not null.
        assertEquals("", info.getRewardCoins("signup"));
    }

    @Test
    public void clearUserDataEndsTheSession() {
        SingletonUserInfo info = restart();
        info.setUserData(new UserData());
        info.setWalletBalance("500");
        info.setArtistConfig(new ArtistConfig());
        // These keys are written straight into preferences, so the test shows clearUserData
        // removes them from storage and not only from fields.
        PPSharedPreference.getInstance().getPreferences().edit()
                .putString("auth_token", "t").putString("login_type", "email").apply();

        info.clearUserData();
        assertFalse(info.hasUserDetails());
        assertEquals("", info.getAuthToken());
        // After clearing, the wallet reads as null, while the auth token and login type read as
        // empty strings.
        assertNull(info.getWalletBalance());
        assertEquals("", PPSharedPreference.getInstance().getLoginType());
        // The artist config stays for this run, but not past a restart.
        assertNotNull(info.getArtistConfig());
        assertNull(restart().getArtistConfig());
    }
}
