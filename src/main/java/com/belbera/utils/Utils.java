/*
 * Screens call these static helpers directly, and most of them do nothing or return a neutral
 * value when given a null context. Two pieces of state are shared across calls: appContext, which
 * isTablet, getDeviceId, shareApp and getOutputMediaFileUri read, and lastClickTime, which
 * isDoubleClick reads. Content on the home feed flows from buildContent, which turns server
 * content into BucketContentsData, to isContentUnlocked and isLiked, which read SqliteDBHandler.
 * purchaseContent confirms with the user, calls the purchase API, updates SingletonUserInfo and
 * the home header, and stores the bought id.
 */
package com.belbera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belbera.R;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.ExoplayerView;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.ContentPurchaseResponse;
import com.belbera.models.BucketInnerContent;
import com.belbera.models.ContentPurchase.PurchaseResponse;
import com.belbera.models.Login;
import com.belbera.models.MobileVerify;
import com.belbera.models.WardrobeList;
import com.belbera.models.sqlite.BucketContentsData;
import com.belbera.models.sqlite.VideoBucketContentsData;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.getkeepsafe.taptargetview.TapTarget;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Response;

/**
 * Static helpers shared by the screens: screen setup, checks, dialogs, analytics, files and the
 * home feed's content (conversion, purchase, playback).
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Application context, set by RazrApplication before any screen starts.
     */
    public static Context appContext;

    /**
     * A second tap within this many milliseconds of the last counted one is a double click.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 1000;
    /**
     * -1 means no tap has been counted yet. The value is shared by every caller, so a tap on one
     * screen can make the next tap anywhere count as a double click.
     */
    private static long lastClickTime = -1;

    /** Fallback device id for the rare case that no context is set yet. */
    private static String deviceId;

    /**
     * Told when the user closes a message shown by showMessage.
     */
    public interface Callback {
        void onMessageClosed();
    }

    /**
     * Receives the result text of a dialog.
     */
    public interface CallbackWithMsg {
        void onResult(String msg);
    }

    // ---------------------------------------------------------------------------------------------
    // Screen setup and device

    /**
     * Run by every screen and full-screen dialog before its content is set: phones stay in
     * portrait, tablets may rotate.
     */
    public static void setupScreen(Context context) {
        // Only an Activity can fix its orientation; other contexts are left alone. isTablet is
        // false while appContext is unset, so any activity started before it is set is held in
        // portrait.
        if (context instanceof Activity && !isTablet()) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A device whose smallest width is 600dp or more counts as a tablet. Works before any screen
     * exists, since it reads the application context.
     */
    public static boolean isTablet() {
        // Example: a smallest width of 600dp counts as a tablet and 599dp as a phone.
        return appContext != null
                && appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Directory for the HTTP cache of the API clients, or null without a context.
     */
    public static File getHttpCacheDir(Context context) {
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        // Makes cache/http if it is absent and returns the same path either way.
        File dir = new File(context.getCacheDir(), "http");
        dir.mkdirs();
        return dir;
    }

    /**
     * The device's ANDROID_ID; where that is missing, a random id made once and kept in the
     * app's own preferences. Never null.
     */
    public static String getDeviceId() {
        if (appContext == null) {
            // This id lives only in memory for the process. Once appContext is set, calls take the
            // branches below instead and do not return it.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            return deviceId;
        }
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Both a null and an empty ANDROID_ID fall through to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // Kept apart from the account preferences, which logout clears.
        SharedPreferences preferences = appContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        String stored = preferences.getString("device_id", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // apply writes in the background, but the preferences object shows the new value at
            // once, so later calls in the same process get the same id.
            preferences.edit().putString("device_id", stored).apply();
        }
        return stored;
    }

    // ---------------------------------------------------------------------------------------------
    // Checks and parsing

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is not connected also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        // The empty check comes first because matching a null would throw.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * A missing or non-numeric value gives 0, e.g. "25" gives 25 and "abc" or null gives 0.
     */
    public static int parseInt(String value) {
        try {
            // trim lets " 25 " give 25. The catch also turns null and out-of-range text such as
            // "99999999999" into 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * count as a whole percent of max, rounded; 0 when max is not positive.
     */
    public static int getPercentage(int count, int max) {
        if (max <= 0) {
            return 0;
        }
        // Example: 1 of 3 gives round(33.3) = 33, and 2 of 3 gives 67. There is no upper clamp, so
        // 150 of 100 gives 150. The max check avoids rounding an infinite quotient.
        return Math.round(count * 100f / max);
    }

    /**
     * Every key of the bundle with its value as text, as a JSON object string; null for a null
     * bundle.
     */
    public static String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Each value goes through String.valueOf, so an int 5 is written as the string "5"
                // and an array as its toString text.
                json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
            }
        } catch (JSONException e) {
            // One failing put drops the whole result to null, not just that key.
            return null;
        }
        return json.toString();
    }

    /**
     * The countries shipped in assets/countries.json; each entry is {name, dialling code without
     * "+"}. Empty if the file cannot be read.
     */
    public static List<String[]> getCountryList(Context context) {
        List<String[]> countries = new ArrayList<>();
        try (InputStream in = context.getAssets().open("countries.json")) {
            // Each row of the file is kept as given; nothing checks that it has two entries.
            String[][] rows = MiscUtils.getGson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), String[][].class);
            if (rows != null) {
                countries.addAll(Arrays.asList(rows));
            }
        } catch (Exception e) {
            Log.d(TAG, "country list not read: " + e.getMessage());
        }
        return countries;
    }

    /**
     * True when the last counted tap was less than a second ago; otherwise this tap is counted.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot and ignores clock changes, and the now >= check guards
        // against a time earlier than the stored one. A double click does not move lastClickTime.
        // Example: taps at 5000, 5400 and 6100 ms give counted, double, counted.
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Analytics

    /**
     * Logs a screen/action/label event; no analytics library here takes this shape.
     */
    public static void logEvent(String screen, String action, String label) {
        // Writes only to the debug log; nothing is sent anywhere.
        Log.d(TAG, "event: " + screen + " | " + action + " | " + label);
    }

    public static void trackScreen(String screenName) {
        // A null screen name is passed to MoEngageUtil as the empty string.
        MoEngageUtil.trackActivityEntered(screenName == null ? "" : screenName);
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs and messages

    /**
     * Asks a guest to log in; "Login" opens the login/sign-up screen.
     */
    public static void showLoginPrompt(final Context context) {
        if (context == null) {
            return;
        }
        // Only the positive button acts; cancel just closes.
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_login_required_title)
                .setMessage(R.string.str_login_required_message)
                .setPositiveButton(R.string.str_login, (dialog, which) ->
                        context.startActivity(new Intent(context, LoginSignupActivity_Old.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    /**
     * Shows the message with an OK button; callback, if any, is told when the message closes.
     */
    public static void showMessage(Context context, String message, final Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The dismiss listener runs however the dialog closes (OK, back or a touch outside), so
        // callback always hears of it once.
        if (callback != null) {
            dialog.setOnDismissListener(d -> callback.onMessageClosed());
        }
        dialog.show();
    }

    public static void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        // With cancelable false, back and outside touches do not close the dialog, so only OK
        // does.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Not enough coins: the positive button (labelled buttonText) opens the coin purchase screen.
     */
    public static void showRechargeDialog(final Activity activity, String buttonText, String title, String message) {
        // The positive button passes no price to openCoinsPurchase.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> openCoinsPurchase(activity, null))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The wallet is short of the item's price: offers the recharge.
     */
    public static void handleLowBalance(Context context, WardrobeList item) {
        // A context that is not an Activity shows nothing.
        if (context instanceof Activity) {
            showRechargeDialog((Activity) context, context.getString(R.string.str_recharge),
                    context.getString(R.string.str_not_enough_coins),
                    context.getString(R.string.str_low_balance_message, item == null ? "" : item.coins));
        }
    }

    /**
     * Opens the coin purchase screen. The purchase screen lists every package, so the price that
     * was short is not passed on.
     */
    public static void openCoinsPurchase(Context context, String price) {
        Intent intent = new Intent(context, ActivityPurchaseCoins.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from outside one, for
        // example from the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showPurchaseSuccess(Context context) {
        if (context != null) {
            showMessage(context, context.getString(R.string.str_order_placed));
        }
    }

    public static void showPermissionDenied(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.str_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, String message, int duration) {
        // A null context or empty message shows nothing.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /**
     * Shows the first server message, or the generic error when there is none.
     */
    public static void showErrorToast(Context context, List<String> errors, int duration) {
        if (context == null) {
            return;
        }
        // Example: ["Insufficient coins"] shows that text, while null, an empty list or [""] shows
        // txt_something_wrong.
        String message = errors != null && !errors.isEmpty() && !TextUtils.isEmpty(errors.get(0))
                ? errors.get(0) : context.getString(R.string.txt_something_wrong);
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Asks for a mobile number in the given dialog, sends it a code, then asks for the code and
     * verifies the number with it; callback gets the server's message once the number is verified.
     * The dialog is mandatory (no skip) when mandatory is true, and closes on back when cancelable
     * is true.
     */
    public static void showVerifyMobileDialog(final Context context, final Dialog dialog, boolean mandatory,
                                              boolean cancelable, final CallbackWithMsg callback) {
        // This replaces whatever content the given dialog had.
        dialog.setContentView(R.layout.dialog_verify_mobile);
        dialog.setCancelable(cancelable);
        final EditText mobileEdit = dialog.findViewById(R.id.et_verify_mobile);
        final EditText otpEdit = dialog.findViewById(R.id.et_verify_mobile_otp);
        View skip = dialog.findViewById(R.id.tv_verify_mobile_skip);
        // The skip link is hidden for a mandatory check and otherwise just dismisses, without
        // calling callback.
        skip.setVisibility(mandatory ? View.GONE : View.VISIBLE);
        skip.setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.bt_verify_mobile_submit).setOnClickListener(v -> {
            String mobile = mobileEdit.getText().toString().trim();
            String token = SingletonUserInfo.getInstance().getAuthToken();
            // One button serves both steps. The code field stays hidden until a code is sent, so
            // its visibility decides whether this tap requests a code or verifies one.
            if (otpEdit.getVisibility() != View.VISIBLE) {
                // Same rule as the private call form: 7 to 15 digits.
                if (!mobile.matches("\\d{7,15}")) {
                    mobileEdit.setError(context.getString(R.string.str_invalid_mobile));
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("identity", "mobile");
                params.put("mobile", mobile);
                params.put("activity", "verify_mobile");
                PostApiClient.getPostApi().requestOtp(token, params).enqueue(new RestCallBack<Login>() {
                    @Override
                    public void onSuccess(Response<Login> response) {
                        Login login = response.body();
                        if (login == null || login.error) {
                            showErrorToast(context, login != null ? login.error_messages : null, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Locking the number field keeps the number read at each later tap equal
                        // to the one the code was sent to.
                        mobileEdit.setEnabled(false);
                        otpEdit.setVisibility(View.VISIBLE);
                        otpEdit.requestFocus();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // showToast skips empty messages, so an error without text shows nothing.
                        showToast(context, message, Toast.LENGTH_SHORT);
                    }
                });
                return;
            }
            String otp = otpEdit.getText().toString().trim();
            // At most nine digits keeps Integer.parseInt below from overflowing: 999999999 is
            // under 2147483647.
            if (!otp.matches("\\d{1,9}")) {
                otpEdit.setError(context.getString(R.string.msg_enter_otp));
                return;
            }
            MobileVerify body = new MobileVerify("mobile", mobile, "verify_mobile", Integer.parseInt(otp));
            PostApiClient.getPostApi().verifyOtp(token, body).enqueue(new RestCallBack<Login>() {
                @Override
                public void onSuccess(Response<Login> response) {
                    Login login = response.body();
                    if (login == null || login.error) {
                        // A rejected code shows the first server message, or the generic one, on
                        // the code field; the dialog stays open for another try.
                        otpEdit.setError(login != null && login.error_messages != null && !login.error_messages.isEmpty()
                                ? login.error_messages.get(0) : context.getString(R.string.txt_something_wrong));
                        return;
                    }
                    // The user info is marked verified before the dialog closes and callback hears
                    // of it; callback must not be null.
                    SingletonUserInfo.getInstance().setMobileVerified(true);
                    SingletonUserInfo.getInstance().setVerifiedMobile(mobile);
                    dialog.dismiss();
                    callback.onResult(login.message);
                }

                @Override
                public void onError(int code, String message) {
                    showToast(context, message, Toast.LENGTH_SHORT);
                }
            });
        });
        // Shown only after both listeners are set.
        dialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    // Web, share, tutorial

    /**
     * Opens the URL in the device's browser. The title is not needed for that.
     */
    public static void openWebPage(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets a non-Activity context open the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the URL, a toast is shown instead of a crash.
            Toast.makeText(context, R.string.str_no_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the app's store link, after the given text, through the share sheet.
     */
    public static void shareApp(String message) {
        // Reads appContext, so this must run after RazrApplication has set it.
        String link = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // An empty message sends the link alone; otherwise the message, a space and the link.
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(message) ? link : message + " " + link);
        Intent chooser = Intent.createChooser(send, appContext.getString(R.string.str_share_via));
        // Started from the application context, so the chooser needs its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(chooser);
    }

    public static TapTarget tapTargetForView(View view, String title, String description) {
        // Marks the target cancelable, so a tap outside it dismisses the tutorial step.
        return TapTarget.forView(view, title, description).cancelable(true);
    }

    // ---------------------------------------------------------------------------------------------
    // Images and files

    /**
     * Scales the bitmap down so its longer side is at most maxSize, keeping the aspect ratio; a
     * smaller bitmap is returned as it is, null stays null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // Example with maxSize 1000: 4000x3000 has ratio 1.33 and becomes 1000x750, while
        // 3000x4000 becomes 750x1000. A square takes the else branch and becomes 1000x1000.
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            // Math.max keeps thin images at least one pixel wide: 20000x5 gives round(0.25) = 0,
            // raised to 1.
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A file path for a picked image: the media store's path when it names a readable file,
     * otherwise a copy of the content in the app's cache.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                // The media store may give no path, or one the app cannot read, so the file is
                // checked before use.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no media path for " + uri + ": " + e.getMessage());
        }
        // The copy is named by the current millisecond inside the app cache.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Any failure, a null stream included, is only logged. The path is returned anyway, so
            // the file there may be empty or absent.
            Log.d(TAG, "picked image not copied: " + e.getMessage());
        }
        return copy.getAbsolutePath();
    }

    /**
     * A file Uri for a new camera picture (type 1) in the app's pictures folder folderName; null
     * when there is no such storage or the folder cannot be made.
     */
    public static Uri getOutputMediaFileUri(int type, String folderName) {
        File pictures = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when shared storage is not available.
        if (pictures == null) {
            return null;
        }
        File dir = new File(pictures, folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name has one-second resolution, so two calls in the same second give the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Any type other than 1 gets a video extension under the same IMG_ prefix.
        String extension = type == 1 ? ".jpg" : ".mp4";
        return Uri.fromFile(new File(dir, "IMG_" + timeStamp + extension));
    }

    // ---------------------------------------------------------------------------------------------
    // Home feed content

    /**
     * A content's data for the rows, the preview and the purchase. code is the bucket code of the
     * row (null: the content's own bucket); flag ("1" for the preview copy) needs no field here.
     */
    public static BucketContentsData buildContent(Context context, String code, String flag, BucketInnerContent content) {
        BucketContentsData data = new BucketContentsData();
        data._id = content._id;
        data.type = content.type;
        data.name = content.name;
        // The row's code wins, then the content's own bucket code; with neither, code stays null.
        data.code = code != null ? code : (content.bucket != null ? content.bucket.code : null);
        data.coins = content.coins;
        // Only the photo's cover and medium image and the video's cover are copied; context and
        // flag are not read.
        if (content.photo != null) {
            data.photo_cover = content.photo.cover;
            data.photo_thumb_m = content.photo.medium;
        }
        if (content.video != null) {
            data.video_cover = content.video.cover;
        }
        return data;
    }

    /**
     * Same conversion for the home rows, which read the content under the given id.
     */
    public static BucketContentsData buildContent(Context context, String deviceId, String authToken, String id,
                                                  BucketInnerContent content) {
        // A null code makes the content's bucket code apply; deviceId and authToken are not read.
        BucketContentsData data = buildContent(context, null, "", content);
        // The caller's id replaces the content's own.
        data._id = id;
        return data;
    }

    /**
     * The video of a content, for the player.
     */
    public static VideoBucketContentsData toVideoContent(BucketInnerContent content, String userName, Context context) {
        VideoBucketContentsData video = new VideoBucketContentsData();
        video._id = content._id;
        video.type = content.type;
        video.name = content.name;
        video.coins = content.coins;
        // Without a video, the url and cover stay null; userName and context are not read.
        if (content.video != null) {
            video.video_url = content.video.url;
            video.video_cover = content.video.cover;
        }
        return video;
    }

    /**
     * Plays videos.get(startIndex) in the player screen.
     */
    public static void playVideos(Context context, BucketContentsData content, ArrayList<VideoBucketContentsData> videos,
                                  int startIndex) {
        // A null list or an out-of-range index starts nothing.
        if (videos == null || startIndex < 0 || startIndex >= videos.size()) {
            return;
        }
        VideoBucketContentsData video = videos.get(startIndex);
        Intent intent = new Intent(context, ExoplayerView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the chosen video's fields go into the intent; content and the other list entries
        // are not sent.
        intent.putExtra("VIDEO_URL", video.video_url);
        intent.putExtra("COVER_IMG", video.video_cover);
        intent.putExtra("VIDEO_NAME", video.name);
        intent.putExtra("VIDEO_ID", video._id);
        context.startActivity(intent);
    }

    /**
     * True when the user has bought this content (ids stored at login and after each purchase).
     */
    public static boolean isContentUnlocked(String contentId) {
        // Each call reads and parses the purchases table afresh and matches the id string exactly.
        return contentId != null && SqliteDBHandler.getInstance().getPurchasedIds().contains(contentId);
    }

    public static boolean isLiked(String id) {
        return id != null && SqliteDBHandler.getInstance().getLikedIds().contains(id);
    }

    public static void markLiked(String id) {
        // addLikedId skips duplicates too; this check just avoids its extra read.
        if (id != null && !isLiked(id)) {
            SqliteDBHandler.getInstance().addLikedId(id);
        }
    }

    /**
     * Asks to confirm, then buys the content with coins. On success the wallet takes the balance
     * the server reports after the purchase (or the old balance less the price) and shows in the
     * home header, the id is stored as bought and callback gets (true, new balance); a refusal
     * shows the server's message and gives (false, balance). position is not needed here.
     */
    public static void purchaseContent(final Context context, final BucketContentsData content, int position,
                                       final ContentPurchaseResponse callback) {
        // Cancelling does nothing more, and callback is not called in that case.
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_unlock_title)
                .setMessage(context.getString(R.string.str_unlock_message, content.coins))
                .setPositiveButton(R.string.str_unlock, (dialog, which) -> sendContentPurchase(context, content, callback))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void sendContentPurchase(final Context context, final BucketContentsData content,
                                            final ContentPurchaseResponse callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content_id", content._id);
        params.put("artist_id", "YOUR_ARTIST_ID");
        params.put("platform", "android");
        PostApiClient.getPostApi().makeContentPurchase(SingletonUserInfo.getInstance().getAuthToken(), params, "1.3.0")
                .enqueue(new RestCallBack<PurchaseResponse>() {
                    @Override
                    public void onSuccess(Response<PurchaseResponse> response) {
                        PurchaseResponse body = response.body();
                        // Success needs a body, error false and status_code 200; an HTTP success
                        // whose body says otherwise counts as a refusal.
                        if (body != null && !body.error && body.status_code == 200) {
                            // Example: balance 500 and price 50 with no coins_after_txn in the
                            // reply leaves 450.
                            if (body.data != null && body.data.purchase != null
                                    && body.data.purchase.coins_after_txn != null) {
                                SingletonUserInfo.getInstance().setWalletBalance(body.data.purchase.coins_after_txn);
                            } else {
                                SingletonUserInfo.getInstance().deductWalletBalance(content.coins);
                            }
                            // The home header is refreshed only while a HomeScreen instance
                            // exists.
                            if (HomeScreen.getInstance() != null) {
                                HomeScreen.getInstance().bindUserData(SingletonUserInfo.getInstance().getUserData());
                            }
                            // Storing the id is what makes isContentUnlocked true for this content
                            // from now on.
                            SqliteDBHandler.getInstance().addPurchasedId(content._id);
                            trackPurchase(body, content, "Success", "");
                            // The balance given to callback is read from MoEngageUtil.INSTANCE and
                            // cast to int.
                            callback.onPurchaseResult(true, (int) MoEngageUtil.INSTANCE.getWalletBalance());
                        } else {
                            // The message comes from the first error message, then body.message,
                            // then the generic text when the body is null or both are empty.
                            String message = body == null ? null
                                    : body.error_messages != null && !body.error_messages.isEmpty()
                                    ? body.error_messages.get(0) : body.message;
                            if (TextUtils.isEmpty(message)) {
                                message = context.getString(R.string.txt_something_wrong);
                            }
                            trackPurchase(body, content, "Failed", message);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            callback.onPurchaseResult(false, (int) MoEngageUtil.INSTANCE.getWalletBalance());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A network or HTTP failure is tracked with a null response and reported
                        // like a refusal.
                        String text = TextUtils.isEmpty(message) ? context.getString(R.string.txt_something_wrong) : message;
                        trackPurchase(null, content, "Failed", text);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        callback.onPurchaseResult(false, (int) MoEngageUtil.INSTANCE.getWalletBalance());
                    }
                });
    }

    private static void trackPurchase(PurchaseResponse response, BucketContentsData content, String status, String reason) {
        // orEmpty makes sure tracking never receives null, and the purchase is always tracked as
        // paid.
        MoEngageUtil.trackContentPurchase(response, orEmpty(content._id), orEmpty(content.name), orEmpty(content.type),
                "paid", orEmpty(content.code), orEmpty(content.coins), status, reason);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // ---------------------------------------------------------------------------------------------
    // Account

    /**
     * Drops the signed-in user's stored likes, purchases and stickers.
     */
    public static void clearLoginData() {
        // Only the per-user tables are emptied; the sticker catalogue in table 4 is kept.
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_LIKES);
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_PURCHASES);
        SqliteDBHandler.getInstance().clearTable(SqliteDBHandler.TABLE_STICKERS);
    }
}
