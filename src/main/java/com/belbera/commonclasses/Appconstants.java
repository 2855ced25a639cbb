/*
 * Static values used across the app. They are read directly, with no instance. segmentId and fcmId
 * are the only fields that can change, so logins send whatever was last assigned to them.
 */
package com.belbera.commonclasses;

/**
 * App-wide constants: preference keys, the values sent with a login, and the Paytm staging
 * merchant settings.
 */
public class Appconstants {

    /**
     * Preference key that holds the push token, read when the token is registered.
     */
    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * Segment sent as segment_id with every login.
     */
    public static String segmentId = "";

    /**
     * Push token sent as fcm_id with a login; empty until a token is known. Never null, because
     * the social logins put it into the form map as it is.
     */
    public static String fcmId = "";

    /**
     * The sticker strip and pager on the comment screens.
     */
    public static final boolean STICKERS_ENABLED = true;

    // Paytm staging merchant.
    public static final String PAYTM_MID = "STAGE_MERCHANT_MID";
    public static final String PAYTM_INDUSTRY_TYPE_ID = "Retail";
    public static final String PAYTM_CHANNEL_ID = "WAP";
    public static final String PAYTM_WEBSITE = "WEBSTAGING";
    /**
     * The order id is appended to this URL.
     */
    public static final String PAYTM_CALLBACK_URL = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=";
}
