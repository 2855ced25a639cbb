/*
 * Displays the signed-in user's profile (picture, cover, name, email line, fan badge, badges list,
 * coin balance) and handles the screen's menu taps: wallet, coins, profile editing, password
 * change, sharing, legal pages and logout. On resume the profile comes from SingletonUserInfo, or
 * from the server through fetchProfile when the singleton holds none. showEditProfileDialog builds
 * the edit dialog, whose separate listener classes reach this activity through the static
 * accessors at the end. A camera or gallery photo lands in selectedBitmap and imageFile through
 * onActivityResult, and uploadProfile sends imageFile with the text fields as one multipart
 * request.
 */
package com.belbera.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.auth.FirebaseAuth;
import com.belbera.R;
import com.belbera.RazrApplication;
import com.belbera.adapter.FragmentBadgesListAdapter;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.interfaces.DialogTwoButtonInterFace;
import com.belbera.models.Login;
import com.belbera.models.ResponseBean;
import com.belbera.models.UserData;
import com.belbera.profilegamification.ProfileGamificationActivity;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.test.TestWalletActivity;
import com.belbera.utils.FirebaseSimulator;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.ResetPasswordDialog;
import com.belbera.utils.TextViewUtils;
import com.belbera.utils.Utils;
import com.belbera.utils.ViewUtils;
import com.belbera.widget.progressbar.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.razrcorp.customui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * The activity registers itself as click listener for most of the screen's buttons, so onClick
 * dispatches on the tapped view's id.
 */
public class ProfileActivityNew extends RazrActivity implements
        View.OnClickListener {
    public ImageView twitterIcon, facebookIcon, whatsappIcon, googlePlusIcon,editProfileIcon,fanBadgeIcon;
    public CircleImageView profileImage;
    public RelativeLayout backLayout;
    /**
     * authToken is re-read from preferences in initViews, onResume and refreshBadgeList, and an
     * empty value counts as logged out in onClick and in the submit listener. loginType is used
     * only in initViews to decide whether the change-password row shows.
     */
    public String authToken,loginType = "";
    public TextView cancelPopupText,takePictureText,choosePictureText,xpCountText,usernameText,fanLevelText,bookMarkText,rateUsText,shareText,referText,logOutText
            ,changePasswordText,mailIdText,errorPasswordText,fanBadgeText;
    public TransitionImageView userProfileImage;
    /**
     * Each call to showEditProfileDialog replaces this dialog and the three EditText fields below,
     * so they refer to the most recently opened dialog.
     */
    public AlertDialog editProfileDialog;
    public EditText firstNameEdit, lastNameEdit, mobileEdit;
    public RadioButton genderButton;
    public LinearLayout shareLayout,rateUsLayout,changePasswordLayout;
    public View buyCoinsLayout,editLayout,termsLayout,privacyLayout,divider;
    /**
     * Created in initViews, shown by EditDialogSubmitListener and dismissed by uploadProfile's
     * callbacks; changePassword creates its own progress dialog instead.
     */
    public CustomProgressBar progressDialog;
    public DisplayImageOptions displayImageOptions;
    public ProgressBar progressBar,imageProgressBar,coinProgressBar;
    public Animation slideDownAnim, slideUpAnim;

    public RecyclerView badgesRecycler;
    public LinearLayoutManager layoutManager;
    public FragmentBadgesListAdapter badgesAdapter;
    public ImageView coverPhoto,socialIcon;

    public Context context;

    /**
     * These are request codes for startActivityForResult; onActivityResult tells camera and
     * gallery results apart by them. Codes 311 (profile editing) and 777 (permissions) are written
     * as literals where they are used.
     */
    public final int CAMERA_ACTIVITY = 1;
    public final int GALLERY_ACTIVITY = 2;
    /**
     * Holds the decoded picked or captured photo. The dialog's cancel listeners recycle it and set
     * it back to null through setSelectedBitmap.
     */
    public Bitmap selectedBitmap = null;
    public String imagePath = null;
    /**
     * This is the file uploadProfile sends as the photo part, and null means the update goes out
     * without a photo. It is set when a camera or gallery result is processed, and cleared after a
     * successful upload or when the dialog is cancelled through its listeners.
     */
    public File imageFile = null;
    /**
     * Holds the FileProvider content Uri on Android 8.0 and later, or the Uri from
     * Utils.getOutputMediaFileUri before that. Only the pre-8.0 path of loadCapturedImage reads it
     * back.
     */
    public Uri cameraImageUri;
    /**
     * Reported to Utils.trackScreen on every resume.
     */
    public String screenName = "View Profile Screen";
    /**
     * Set only in onRequestPermissionsResult. Once it is true, EditDialogCameraListener opens the
     * chooser directly.
     */
    public boolean permissionGranted = false;
    public InputStream pendingInputStream = null;
    /**
     * Created on each change-password tap for email logins; changePassword dismisses it when the
     * request finishes.
     */
    public ResetPasswordDialog resetPasswordDialog;
    public String logoutLoginType;
    /**
     * EditDialogSubmitListener clears and refills this map on every submit, then hands it to
     * uploadProfile.
     */
    public HashMap<String, String> updateParams = new HashMap<>();
    /**
     * Latest profile known to this screen, set by applyUserData, fetchProfile and a successful
     * upload. While it is null, showEditProfileDialog leaves the fields empty. changePassword
     * reads its email, so it must be set before a password change.
     */
    public UserData userData = null;

    /**
     * Decodes the photo the camera app wrote and shows it in the dialog and header images. On 8.0
     * and later it reads the path that createImageFile stored; earlier it reads the Uri that
     * startLegacyCamera stored. The version check here must match the one in
     * showMediaChooserDialog, or the wrong source is read.
     */
    public final void loadCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding at one eighth of the width and height keeps memory small: a 4000x3000 photo
            // becomes a 500x375 bitmap with 1/64 of the pixels.
            options.inSampleSize = 8;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                selectedBitmap = BitmapFactory.decodeFile(cameraImagePath, options);
                // imageFile points at the full-size capture, not the downsampled bitmap, so the
                // upload sends the file the camera wrote.
                imageFile = new File(cameraImagePath);
                // A capture that cannot be decoded gives null, and the placeholder is shown
                // instead.
                if (selectedBitmap == null) {

                    profileImage.setImageResource(R.drawable.user_profile);

                } else {
                    Glide.with(this).load(cameraImagePath).into(profileImage);
                }
                // Glide loads the file itself rather than selectedBitmap, so the header shows the
                // capture even when the downsampled decode returned null. The cover photo is not
                // changed on this branch.
                Glide.with(this).load(cameraImagePath).into(userProfileImage);

            }else {
                selectedBitmap = BitmapFactory.decodeFile(
                        cameraImageUri.getPath(), options);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                imageFile = new File(cameraImageUri.getPath());
                selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                if (selectedBitmap != null) {
                    profileImage.setImageBitmap(selectedBitmap);
                    userProfileImage.setImageBitmap(selectedBitmap);

                    // The scaled bitmap is written to the shared image store to get a Uri that
                    // ImageUtils.loadCoverFromUri can load into the cover view. Each capture on
                    // this branch adds one new entry there.
                    Uri imageUri=saveBitmapToMediaStore(getApplicationContext(),selectedBitmap);


                    ImageUtils.loadCoverFromUri(coverPhoto, imageUri, R.color.shade_grey);
                } else {

                    profileImage.setImageResource(R.drawable.user_profile);


                }

            }
        } catch (NullPointerException e) {
            // This catch handles null fields, for instance when cameraImageUri was never set.
            // Other exceptions reach the broader catch in onActivityResult.
            e.printStackTrace();
        }

    }

    /**
     * Shows the wallet balance, or 0 when none is known.
     */
    public final void updateCoinCount() {
        // The coin spinner is hidden before either branch, so the count text replaces it whichever
        // value is shown.
        coinProgressBar.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().getWalletBalance() != null && SingletonUserInfo.getInstance()
                .getWalletBalance().length() > 0) {
            ViewUtils.setText(xpCountText, SingletonUserInfo.getInstance()
                    .getWalletBalance());
        } else {
            ViewUtils.setText(xpCountText, "0");
        }
    }

    /**
     * Checks the edit fields in a fixed order and reports only the first problem it finds. Empty
     * names and a bad mobile number get a toast; names with disallowed characters get an inline
     * error. Returns true only when every check passes.
     */
    public final boolean validateEditInput() {
        if (firstNameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(context,
                    "First Name must not be empty",
                    Toast.LENGTH_SHORT).show();
        } else if (!firstNameEdit.getText().toString().trim()
                .matches("^[a-zA-Z0-9.? ]*")) {
            // After trimming, a name may contain only letters, digits, dots, question marks and
            // spaces: Ann Lee passes, O'Hara fails on the apostrophe.
            TextViewUtils.showError(firstNameEdit, "Invalid First Name", true);
        } else if (lastNameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(context,
                    "Last Name must not be empty",
                    Toast.LENGTH_SHORT).show();
        } else if (!lastNameEdit.getText().toString().trim()
                .matches("^[a-zA-Z0-9.? ]*")) {
            TextViewUtils.showError(lastNameEdit, "Invalid Last Name", true);

        } else if (!mobileEdit
                .getText()
                .toString()
                .trim()
                .matches(
                        "[+]{0,1}[0-9]{7,15}")) {
                    // Reached when the trimmed mobile text is not an optional leading + followed
                    // by 7 to 15 digits. For example, +1234567890 passes, 123-4567 fails on the
                    // dash, and 123456 has too few digits.
                    Toast.makeText(
                    context,
                            "Please enter a valid mobile number",
                            Toast.LENGTH_SHORT).show();

        } else {
            return true;

        }
        return false;
    }

    /**
     * Runs for camera and gallery results. A camera result counts only when a photo was taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pendingInputStream = null;

        // Any exception from loadCapturedImage is only logged, so a failed decode gives the user
        // no error message.
        if (requestCode == CAMERA_ACTIVITY && resultCode == RESULT_OK) {
            try {
                loadCapturedImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GALLERY_ACTIVITY) {
            // The gallery branch does not check resultCode. A cancelled pick returns no Intent,
            // which this null check skips.
            if (data != null) {

                Uri selectedImage = data.getData();

                try {
                    // The full-resolution bitmap is read first. If a later step throws, the catch
                    // below logs it, and the fields already assigned keep their new values.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                            selectedImage);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                    // imageFile is built from the resolved file path, so the upload sends the
                    // original file rather than the scaled bitmap. This depends on
                    // Utils.getPathFromUri resolving the picked Uri.
                    imagePath = Utils.getPathFromUri(selectedImage, context);
                    imageFile = new File(imagePath);
                    selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                    profileImage.setImageBitmap(selectedBitmap);
                    userProfileImage.setImageBitmap(selectedBitmap);

                    Uri imageUri=saveBitmapToMediaStore(getApplicationContext(),selectedBitmap);


                    ImageUtils.loadCoverFromUri(coverPhoto, imageUri, R.color.shade_grey);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 311 && data != null) {

            // Request 311 is the edit screen started by the ll_edit tap. Its message is shown only
            // when the result marks the profile as updated and carries non-empty text.
            String profileMessage = data.getStringExtra("success_message");
            boolean profileUpdatedStatus = data.getBooleanExtra("profile_update_via_gamification", false);

            if (profileUpdatedStatus && !TextUtils.isEmpty(profileMessage))
                Utils.showMessage(this, profileMessage);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // The wallet, coins, edit, change-password and edit-icon actions need a non-empty
        // authToken; without one they show the login prompt instead.
        switch (v.getId()) {

            case R.id.nav_ll_wallet:
                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClick("Profile_Wallet");
                    startActivity(new Intent(context, TestWalletActivity.class));
                } else {
                    MoEngageUtil.trackUiClick("Profile_Wallet_Not_Logged_In");
                    Utils.showLoginPrompt(context);
                }
                break;
            case R.id.backLayout:
                onBackPressed();
                break;
            case R.id.ll_txt_bookmark:

                MoEngageUtil.trackUiClick("Profile_Bookmark");
                Toast.makeText(context,"Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layoutBuyCoins:

                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClick("Profile_Coins");

                    // A boolean resource chooses between the wallet screen and the coin purchase
                    // screen.
                    if (context.getResources().getBoolean(
                            R.bool.paytm_build)) {
                        context.startActivity(new Intent(context,
                                TestWalletActivity.class));
                    } else {
                        startActivity(new Intent(context,
                                ActivityPurchaseCoins.class));
                    }
                } else {
                    MoEngageUtil.trackUiClick("Profile_Coins_Not_Logged_In");
                    Utils.showLoginPrompt(context);
                }
                break;

            case R.id.ll_edit:
                if (authToken.length() > 0) {
                    MoEngageUtil.trackUiClick("Profile_Edit");
                    // The result comes back to onActivityResult as request 311.
                    startActivityForResult(new Intent(this, ProfileGamificationActivity.class), 311);
                } else {
                    MoEngageUtil.trackUiClick("Profile_Edit_Not_Logged_In");
                    Utils.showLoginPrompt(context);
                }
                break;

            case R.id.ll_change_password:

                if (authToken.length() > 0) {
                    String loginType = PPSharedPreference.getInstance().getLoginType();
                    // Only email logins get the reset dialog, whose onSubmit calls changePassword.
                    // This check reads PPSharedPreference.getLoginType, not the loginType field
                    // set in initViews, and ignores case.
                    if(!loginType.isEmpty() && loginType.equalsIgnoreCase("email")) {
                        resetPasswordDialog = new ResetPasswordDialog(ProfileActivityNew.this,new ResetPasswordDialog.ResetPasswordCallback() {
                            @Override
                            public void onSubmit(String oldPassword, String newPassword) {
                                changePassword(oldPassword,newPassword);
                            }
                        });
                        resetPasswordDialog.show();
                    }else{
                        String txt = "You are logged in using your "+loginType+" account, the ability to change password is not applicable for social accounts.";
                        errorPasswordText.setText(txt);
                        // For social logins, each tap flips the explanation text between shown and
                        // hidden, so a second tap hides it again.
                        if(errorPasswordText.getVisibility() == View.GONE)
                            errorPasswordText.setVisibility(View.VISIBLE);
                        else errorPasswordText.setVisibility(View.GONE);
                    }
                }
                else {
                    Utils.showLoginPrompt(context);
                }
                break;
            case R.id.ll_txt_rate_us:
                try {
                    MoEngageUtil.trackUiClick("Profile_RateUs");
                    // The store app's market: link is tried first. When nothing handles it,
                    // startActivity throws ActivityNotFoundException and the web address opens
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + context.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + context.getPackageName())));
                }

                break;
            case R.id.ll_txt_share:
                Utils.shareApp("");
                break;
            case R.id.ll_terms_and_conditions:

                String termsConditionURL = SingletonUserInfo.getInstance().getTermsConditionsUrl();

                // An empty URL from SingletonUserInfo shows a generic error toast instead of
                // opening a page. The privacy policy case below works the same way.
                if(!termsConditionURL.isEmpty()) {
                    MoEngageUtil.trackUiClick("Profile_Screen_Terms_And_Condition");
                    Utils.openWebPage(getApplicationContext(),termsConditionURL,"Terms & Conditions");
                }else{
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_privacy_policy:

                String privacyPolicyURL = SingletonUserInfo.getInstance().getPrivacyPolicyUrl();

                if(!privacyPolicyURL.isEmpty()) {
                    MoEngageUtil.trackUiClick("Profile_Screen_Privacy_Policy");
                    Utils.openWebPage(getApplicationContext(),privacyPolicyURL,"Privacy Policy");
                }else{
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_facebook:
                // Utils.isDoubleClick keeps a rapid second tap from starting a second share; the
                // other share buttons use the same guard.
                if(!Utils.isDoubleClick()) {
                    // The app's package must be installed before any share intent is built;
                    // otherwise only the install toast appears.
                    if (isAppInstalled("com.facebook.katana")) {
                        List<Intent> targetShareIntents = new ArrayList<Intent>();
                        String subject = "subject";
                        String text = "https://play.google.com/store/apps/details?id="
                                + RazrApplication.applicationId + "&hl=en";
                        // buildShareIntent returns null when no share target matches, so this list
                        // holds at most one intent.
                        Intent fbShareIntent = buildShareIntent("com.facebook.katana", subject, text);
                        if (fbShareIntent != null) {
                            targetShareIntents.add(fbShareIntent);
                        }
                        try {
                            if (targetShareIntents.size() > 0) {
                                // The first intent becomes the chooser's main target and any
                                // others become extra initial choices. With a single match, the
                                // extra list is empty.
                                Intent chooserIntent = Intent.createChooser(
                                        targetShareIntents.remove(0),
                                        "Share with");
                                chooserIntent.putExtra(
                                        Intent.EXTRA_INITIAL_INTENTS,
                                        targetShareIntents.toArray(new Parcelable[]{}));
                                MoEngageUtil.trackUiClick("Profile_FB_Shared");
                                startActivity(chooserIntent);
                            }
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(this.context,
                                    "Please install Facebook application.",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this.context,
                                    "Please install Facebook application.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MoEngageUtil.trackUiClick("Profile_FB_Share: Not Installed");
                        Toast.makeText(this.context,
                                "Please install Facebook application.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_gPlus:
                if(!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    // setPackage limits the send to one app. If that app is missing, startActivity
                    // throws ActivityNotFoundException and a toast asks the user to install it;
                    // the next two cases follow the same pattern with other packages.
                    shareIntent.setPackage("com.google.android.apps.plus");
                    try {
                        MoEngageUtil.trackUiClick("Profile_G+_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anfe) {
                        MoEngageUtil.trackUiClick("Profile_G+_Shared : Not Installed");
                        Toast.makeText(this.context,
                                "Please install Google+ application.",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClick("Profile_G+_Shared : Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.context,
                                "Please install Google+ application.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_twitter:
                if(!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.twitter.android");
                    try {
                        MoEngageUtil.trackUiClick("Profile_Twitter_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anfe) {
                        MoEngageUtil.trackUiClick("Profile_Twitter_Share: Not Installed");
                        Toast.makeText(this.context,
                                "Please install Twitter application.",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClick("Profile_Twitter_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.context,
                                "Please install Twitter application.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_whatsapp:
                if(!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id="
                                    + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    try {
                        MoEngageUtil.trackUiClick("Profile_WhatsApp_Shared");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(this.context,
                                "Please install WhatsApp application.",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        MoEngageUtil.trackUiClick("Profile_WhatsApp_Share: Not Installed");
                        e.printStackTrace();
                        Toast.makeText(this.context,
                                "Please install WhatsApp application.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_edit_profile:
                if (authToken.length() > 0) {
                    showEditProfileDialog();
                } else {
                    Utils.showLoginPrompt(context);
                }
                break;
            case R.id.txtLogOut:
                // logout runs only after the user confirms in the two-button dialog; the negative
                // button just closes it.
                ProfileActivity.showTwoButtonDialog(context, getString(R.string.str_logout_msg), new DialogTwoButtonInterFace() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        logout();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;


            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before Utils.setupScreen and initViews, which use it for the layout
        // manager and the progress dialog.
        context = this;
        Utils.setupScreen(context);
        setContentView(R.layout.activity_profile_new);
        initViews();
        // The image options are first needed in bindUserData, showEditProfileDialog or
        // uploadProfile, all of which run after onCreate returns.
        initImageOptions();
    }

    public final void initImageOptions() {
        // Caches images in memory and on disk, decodes them as RGB_565 (2 bytes per pixel instead
        // of 4 for ARGB_8888), fades them in over 100 ms and follows EXIF orientation. The
        // ImageLoader calls that pass displayImageOptions use these settings.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public final void initViews() {

        authToken = PPSharedPreference.getInstance().getPreferences()
                .getString("auth_token", "");

        loginType = PPSharedPreference.getInstance().getPreferences()
                .getString("login_type", "");

        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        divider = findViewById(R.id.divider);
        buyCoinsLayout = findViewById(R.id.layoutBuyCoins);
        facebookIcon = findViewById(R.id.img_facebook);
        twitterIcon = findViewById(R.id.img_twitter);
        googlePlusIcon = findViewById(R.id.img_gPlus);
        whatsappIcon = findViewById(R.id.img_whatsapp);
        editProfileIcon = findViewById(R.id.iv_edit_profile);
        fanBadgeIcon = findViewById(R.id.ivFanBadge);
        userProfileImage = findViewById(R.id.imgUserProfile);
        xpCountText = findViewById(R.id.tvXpCount);
        usernameText = findViewById(R.id.tvUsername);
        fanLevelText = findViewById(R.id.tvFanLevel);
        bookMarkText = findViewById(R.id.txtBookMark);
        rateUsText = findViewById(R.id.txtRateUs);
        rateUsLayout = findViewById(R.id.ll_txt_rate_us);
        logOutText = findViewById(R.id.txtLogOut);
        shareText = findViewById(R.id.txtShare);
        shareLayout = findViewById(R.id.ll_txt_share);
        referText = findViewById(R.id.txtRefer);
        editLayout = findViewById(R.id.ll_edit);
        coinProgressBar = findViewById(R.id.progressBarCoin);
        progressBar = findViewById(R.id.progress_bar);
        changePasswordText = findViewById(R.id.txtChangePassword);
        changePasswordLayout = findViewById(R.id.ll_change_password);
        mailIdText = findViewById(R.id.tvMailId);
        socialIcon = findViewById(R.id.ivSocialIcon);
        coverPhoto = findViewById(R.id.ivCoverPhoto);
        fanBadgeText = findViewById(R.id.tvFanBadge);
        changePasswordLayout.setOnClickListener(this);
        termsLayout = findViewById(R.id.ll_terms_and_conditions);
        privacyLayout = findViewById(R.id.ll_privacy_policy);
        badgesRecycler=findViewById(R.id.rcv_badges_list);
        errorPasswordText=findViewById(R.id.tv_error_pwd);
        badgesRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        badgesRecycler.setLayoutManager(layoutManager);
        buyCoinsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

        facebookIcon.setOnClickListener(this);
        googlePlusIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        editProfileIcon.setOnClickListener(this);
        logOutText.setOnClickListener(this);
        // The change-password row and its divider are hidden unless the stored login type is
        // exactly email. onClick makes its own case-insensitive check when the row is tapped.
        if(loginType.isEmpty() || !loginType.equals("email")){
            changePasswordLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        slideDownAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_up);
        progressDialog = new CustomProgressBar(context, "");

        // showProfileShowcase targets buyCoinsLayout and editLayout, so it must run after they are
        // looked up above.
        showProfileShowcase();

        // Show the icon of the social account used to log in
        String currentLoginType = PPSharedPreference.getInstance().getLoginType();

        // Any login type other than facebook or google, including an empty one, hides the social
        // icon.
        switch (currentLoginType) {
            case "facebook":
                socialIcon.setImageResource(R.drawable.facebook_login);
                break;
            case "google":
                socialIcon.setImageResource(R.drawable.google_plus_login);
                break;
            default:
                socialIcon.setVisibility(View.GONE);
        }

        setupTitleClickListener();
    }

    /**
     * Absolute path of the file that createImageFile made; loadCapturedImage reads it on Android
     * 8.0 and later. It stays empty until such a capture is started.
     */
    public String cameraImagePath = "";

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // createTempFile adds a random number and the .jpg suffix to this prefix, so two captures
        // in the same second still get different files.
        String imageFileName = "IMG_" + timeStamp + "_";
        // getExternalFilesDir gives app-specific storage. If it returns null, createTempFile falls
        // back to the system temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured image can be loaded later
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    public final void startCameraWithFileProvider() {
        // Used only on Android 8.0 and later, as chosen in showMediaChooserDialog. If no camera
        // app resolves the intent or the file cannot be created, nothing starts and the user sees
        // no message.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Check if camera is available
        if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create a temporary file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // The content Uri lets the camera app write into this app's pictures folder. The photo
            // is later read back through cameraImagePath, not through this Uri.
            if (photoFile != null) {
                // Get the content URI for the file using FileProvider
                cameraImageUri = FileProvider.getUriForFile(
                        context,
                        "com.example.fanapp.provider",  // must match the provider authority in the manifest
                        photoFile
                );

                // Pass the URI to the camera app
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Start the camera with activity result
                startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
            }
        }
    }

    public final void setupTitleClickListener() {
        // Only internal users get a tap target on the toolbar title, and it opens
        // FirebaseSimulator.
        if (SingletonUserInfo.getInstance().isInternalUser()) {
            View toolbarTitle = findViewById(R.id.tv_toolbar_title);
            toolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivityNew.this, FirebaseSimulator.class));
                }
            });
        }
    }

    public final void showProfileShowcase() {
        // The tour runs once. The flag defaults to true and is written as false as soon as the
        // sequence starts, so it does not show again even if the user leaves it early.
        if (PPSharedPreference.getInstance().getPreferences().getBoolean("showcase_profile", true)) {
            List<TapTarget> targets = new ArrayList<>();

            targets.add(Utils.tapTargetForView(buyCoinsLayout,
                    getResources().getString(R.string.showcaseCoinsTitle),
                    getResources().getString(R.string.showcaseCoinsDescription)));

            targets.add(Utils.tapTargetForView(editLayout,
                    getResources().getString(R.string.showcaseEditProfileTitle),
                    getResources().getString(R.string.showcaseEditProfileDescription)));

            new TapTargetSequence(this)
                    .targets(targets)
                    .start();
            PPSharedPreference.getInstance().getPreferences().edit().putBoolean("showcase_profile", false).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is re-read on every resume, so a login or logout done elsewhere takes effect
        // before the badges and coins refresh.
        authToken = PPSharedPreference.getInstance().getPreferences()
                .getString("auth_token", "");

        // Badges and coins refresh after the token is read, so both see the current login state.
        refreshBadgeList();
        updateCoinCount();

        Utils.trackScreen(screenName);
    }

    public final void refreshBadgeList() {
        // With a token, this shows the singleton's profile, or fetches it when the singleton has
        // none. Without a token, it shows a badge adapter built with null data.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        if (authToken.length() > 0) {
            applyUserData(SingletonUserInfo.getInstance().getUserData());
        } else {
            badgesAdapter = new FragmentBadgesListAdapter(context, null);
            badgesRecycler.setAdapter(badgesAdapter);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            super.onStop();
        }
    }

public void logout(){
    // The login type is read before Utils.clearLoginData and clearUserSession run, so the switch
    // below sees the value stored at logout time.
    logoutLoginType = PPSharedPreference.getInstance().getPreferences().getString("login_type", "");
    Utils.clearLoginData();
    // Clear the signed-in user's data first.
    clearUserSession();
    // Every branch ends the same way: it opens LoginSignupActivity_Old and finishes this screen.
    // Google logins also sign out of FirebaseAuth first.
    if (logoutLoginType.length() > 0) {
        // Every branch starts LoginSignupActivity_Old and finishes this screen; only the google
        // branch signs out of FirebaseAuth first.
        switch (logoutLoginType) {
            case "google":
                // If the FirebaseAuth sign-out throws, the exception is only logged and this
                // screen stays open.
                try {
                    FirebaseAuth.getInstance().signOut();
                    Intent loginIntent = new Intent(context, LoginSignupActivity_Old.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "facebook":
                Intent loginIntent = new Intent(context, LoginSignupActivity_Old.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                break;
            default:
                Intent intent = new Intent(context, LoginSignupActivity_Old.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }else{
        Intent loginIntent = new Intent(context, LoginSignupActivity_Old.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }
}

    /**
     * Clears the user singleton, resets HomeScreen's static name, picture and coin views where
     * they exist, sets the wallet balance to 0 and logs out of the Facebook login SDK. Being
     * static, it needs no instance of this activity.
     */
    public static void clearUserSession() {
        SingletonUserInfo.getInstance().clearUserData();
        // Each HomeScreen view is a static field that is checked for null before it is reset.
        if (HomeScreen.userNameText != null) {
            HomeScreen.userNameText.setText("User Name");
        }
        if (HomeScreen.userImage != null) {
            ImageUtils.loadDrawable(HomeScreen.userImage, R.drawable.user);
        }
        if (HomeScreen.xpCountText != null) {
            HomeScreen.xpCountText.setText("0");
        }
        SingletonUserInfo.getInstance()
                .setWalletBalance("0");
        // This runs for every login type, not only facebook.
        LoginManager.getInstance().logOut();
    }


    public final void requestMediaPermissions() {
        // Runtime permissions start at API 23, so older devices go straight to the chooser.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissionNeeded = new ArrayList<>();
            /* Check for Read storage permission. */
            int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            /* Check for Camera permission. */
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            // Only the missing permissions are requested, so the result has one or two entries.
            // When none is missing, the chooser opens at once.
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionNeeded.add(Manifest.permission.CAMERA);
            }

            if (!permissionNeeded.isEmpty()) {
                requestPermissions(permissionNeeded.toArray(new
                        String[permissionNeeded.size()]), 777);
            } else {
                showMediaChooserDialog();
            }
        } else {
            showMediaChooserDialog();
        }
    }

    /**
     * Same handling as FragmentProfile: unless something asked under 777 was denied, the grant
     * opens the media chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 777 is handled here, and the two length checks match the one or two
        // permissions requestMediaPermissions can ask for.
        if (requestCode == 777) {
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED))
                Utils.showPermissionDenied(context);
            else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                Utils.showPermissionDenied(context);
            else {
                // The flag lets EditDialogCameraListener skip the request next time. When
                // requestMediaPermissions finds nothing missing, it opens the chooser without
                // setting the flag, so the camera button still ends at the chooser.
                permissionGranted = true;
                showMediaChooserDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the edit-profile dialog as FragmentProfile.showEditProfileDialog does, with the
     * listener classes of this package. Each opening inflates a fresh dialog and rebinds the fields.
     */
    public final void showEditProfileDialog() {
        // Inflating a new view on each call drops anything typed in an earlier dialog; the fields
        // are refilled from userData below.
        final View dialogView = getLayoutInflater().inflate(R.layout.profile_edit_dialog, null);
        firstNameEdit = dialogView.findViewById(R.id.ed_first_name);
        lastNameEdit = dialogView.findViewById(R.id.ed_last_name);
        mobileEdit = dialogView.findViewById(R.id.ed_number);
        profileImage = dialogView.findViewById(R.id.imgUser);
        imageProgressBar = dialogView.findViewById(R.id.progress_bar_dialog);
        editProfileDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogeTheme))
                .setView(dialogView).create();

        // Each listener gets this activity through its public field before it is attached. The
        // submit listener also takes the dialog view and the gender group, so it can read the
        // checked button.
        EditDialogCameraListener cameraListener = new EditDialogCameraListener();
        cameraListener.profileActivity = this;
        dialogView.findViewById(R.id.ivCamera).setOnClickListener(cameraListener);
        EditDialogCancelListener cancelListener = new EditDialogCancelListener();
        cancelListener.profileActivity = this;
        dialogView.findViewById(R.id.iv_cancel_dialog).setOnClickListener(cancelListener);
        EditDialogCancelButtonListener cancelButtonListener = new EditDialogCancelButtonListener();
        cancelButtonListener.profileActivity = this;
        dialogView.findViewById(R.id.btn_cancel_dialog).setOnClickListener(cancelButtonListener);
        EditDialogSubmitListener submitListener = new EditDialogSubmitListener();
        submitListener.profileActivity = this;
        submitListener.layout = dialogView;
        submitListener.genderGroup = dialogView.findViewById(R.id.radioSex);
        dialogView.findViewById(R.id.btn_submit).setOnClickListener(submitListener);

        if (userData != null) {
            firstNameEdit.setText(userData.first_name);
            lastNameEdit.setText(userData.last_name);
            mobileEdit.setText(userData.mobile);
            ((EditText) dialogView.findViewById(R.id.ed_email)).setText(userData.email);
            // The submit listener sends the gender lowercased, so the stored value may be either case.
            if ("Male".equalsIgnoreCase(userData.gender)) {
                // A stored gender that is neither male nor female, in any case, leaves no radio
                // button checked.
                submitListener.genderGroup.check(R.id.rb_male);
            } else if ("Female".equalsIgnoreCase(userData.gender)) {
                submitListener.genderGroup.check(R.id.rb_female);
            }
            // The dialog image loads through the two listener classes, which toggle and advance
            // imageProgressBar. Without a stored picture, a placeholder is shown.
            if (userData.picture != null) {
                ProfileImageLoadingListener loadingListener = new ProfileImageLoadingListener();
                loadingListener.profileActivity = this;
                ProfileImageProgressListener progressListener = new ProfileImageProgressListener();
                progressListener.profileActivity = this;
                ImageLoader.getInstance().displayImage(userData.picture, profileImage,
                        displayImageOptions, loadingListener, progressListener);
            } else {
                profileImage.setImageResource(R.drawable.user_profile);
            }
        }
        // A back press or an outside tap closes the dialog without running the cancel listeners,
        // so imageFile and selectedBitmap keep any photo picked in it.
        editProfileDialog.show();
        editProfileDialog.setCancelable(true);
        Utils.trackScreen("Edit Profile Screen");
    }

    public final void showMediaChooserDialog() {
        final Dialog showMediaDialog = new Dialog(this,R.style.DialogeTheme);
        // The chooser cannot be cancelled, so only the three options below close it, and each
        // dismisses it before acting.
        showMediaDialog.setCancelable(false);
        showMediaDialog.setContentView(R.layout.choosemedia_popup);

        // Setting dialogview
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current window attributes before widening keeps the theme's other settings
        // while the chooser spans the full width.
        lp.copyFrom(showMediaDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        showMediaDialog.getWindow().setAttributes(lp);

        takePictureText = showMediaDialog.findViewById(R.id.tv_take_picture);
        choosePictureText = showMediaDialog.findViewById(R.id.tv_choose_picture);
        cancelPopupText = showMediaDialog.findViewById(R.id.tv_cancel_popup);

        takePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                // startCameraWithFileProvider fills cameraImagePath and startLegacyCamera fills
                // cameraImageUri; these match what loadCapturedImage reads on each side of the
                // same version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startCameraWithFileProvider();
                } else {
                    startLegacyCamera();
                }
            }
        });

        choosePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
                // The result comes back under GALLERY_ACTIVITY, where onActivityResult decodes the
                // picked image from the returned Uri.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                ProfileActivityNew.this.startActivityForResult(photoPickerIntent, GALLERY_ACTIVITY);
            }
        });


        cancelPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaDialog.dismiss();
            }
        });

        // show can throw, for example when the activity is finishing; the exception is logged
        // instead of crashing.
        try {
            showMediaDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public final void fetchProfile() {
        // The callback runs asynchronously. A body with a non-200 status changes nothing visible,
        // a missing body shows an alert, and a transport error shows its message in a toast.
        PostApiClient.getPostApi().getUserProfile(authToken, "1.3.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                if (response.body() != null) {
                    if (response.body().status_code == 200) {
                        if (response.body().data.customer != null) {
                            userData = response.body().data.customer;
                            // This path uses bindUserData, which sets the picture, cover, name and
                            // fan badge but not the email line or the picture's click handler that
                            // applyUserData installs.
                            bindUserData(response.body().data.customer);
                        }
                        // The badge adapter is rebuilt on any 200 response; it receives null when
                        // the server sent no customer.
                        badgesAdapter = new FragmentBadgesListAdapter(context, response.body().data.customer);
                        badgesRecycler.setAdapter(badgesAdapter);

                    }
                } else {
                    Utils.showAlertDialog(context, getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }

            @Override
            public void onError(int networkError, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the header from a known profile. A null argument triggers fetchProfile instead, so the
     * header fills only after the network call returns.
     */
    public final void applyUserData(UserData data) {
        if (data != null) {
            userData = data;

            // The adapter receives the profile only when its badge list is non-empty; a null or
            // empty list gives it null.
            if (data.badges != null) {
                if (data.badges.size() > 0) {
                    badgesAdapter = new FragmentBadgesListAdapter(context, data);
                    badgesRecycler.setAdapter(badgesAdapter);
                } else {
                    badgesAdapter = new FragmentBadgesListAdapter(context, null);
                    badgesRecycler.setAdapter(badgesAdapter);
                }
            } else {
                badgesAdapter = new FragmentBadgesListAdapter(context, null);
                badgesRecycler.setAdapter(badgesAdapter);
            }

            // Picasso shows the placeholder while loading and on failure. With no picture URL, the
            // header image and cover are left as they were.
            if(data.picture!=null && data.picture.length() > 0) {

                Picasso.get()
                        .load(data.picture)
                        .placeholder(R.drawable.user_profile)
                        .error(R.drawable.user_profile)
                        .into(userProfileImage);

                ImageUtils.loadCoverFromUrl(coverPhoto, data.picture, R.color.shade_grey);
            }


            // The click opens DialogActivity with the picture URL. On Lollipop and later, the
            // header image becomes the shared element of a scene transition named by
            // R.string.transition_dialog.
            userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(ProfileActivityNew.this, DialogActivity.class).
                            putExtra("image",  data.picture);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(ProfileActivityNew.this, userProfileImage, getString(R.string.transition_dialog));
                        startActivity(mIntent, options.toBundle());
                    } else {
                        startActivity(mIntent);
                    }

                }
            });


            // An empty or missing first name shows the text User Name.
            if (data.first_name != null) {
                if (data.first_name.length() > 0) {

                    ViewUtils.setText(usernameText, data.first_name);

                } else {
                    ViewUtils.setText(usernameText, "User Name");

                }
            } else {
                ViewUtils.setText(usernameText, "User Name");
            }

            // The email line prefers the verified email from SingletonUserInfo, then the profile
            // email when the account is marked verified; both of these show the verified icon.
            // Otherwise it shows the profile email, or nothing, without the icon.
            if (SingletonUserInfo.getInstance().isEmailVerified() && SingletonUserInfo.getInstance().getVerifiedEmail() != null && SingletonUserInfo.getInstance().getVerifiedEmail().length()>0) {
                ViewUtils.setText(mailIdText, "Id: " +SingletonUserInfo.getInstance().getVerifiedEmail());
                mailIdText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_verify_white,0);
                mailIdText.setCompoundDrawablePadding(5);

            } else if (SingletonUserInfo.getInstance().isEmailVerified() && !Utils.isEmpty(data.email)) {
                ViewUtils.setText(mailIdText, "Id: " +data.email);
                mailIdText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_verify_white,0);
                mailIdText.setCompoundDrawablePadding(5);
            } else {
                mailIdText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                if (!Utils.isEmpty(data.email)) {
                    ViewUtils.setText(mailIdText, "Id: " +data.email);
                }
                else ViewUtils.setText(mailIdText, "");
            }

            // TOP FAN goes only to the user whose _id equals HomeScreen.fanOfMonthId. A null or
            // empty id gives every user SUPER FAN.
            if (HomeScreen.fanOfMonthId != null) {

                if (HomeScreen.fanOfMonthId.length() > 0) {
                    if (data._id.equals(HomeScreen.fanOfMonthId)) {
                        ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.badge_top_fan);
                        ViewUtils.setText(fanBadgeText,"TOP FAN");

                    } else {
                        ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.ic_fan_silver);
                        ViewUtils.setText(fanBadgeText,"SUPER FAN");


                    }
                } else {
                    ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.ic_fan_silver);
                    ViewUtils.setText(fanBadgeText,"SUPER FAN");

                }


            } else {
                ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.ic_fan_silver);
                ViewUtils.setText(fanBadgeText,"SUPER FAN");

            }



        } else {
            fetchProfile();
        }
    }

    /**
     * Expects a non-null profile, which fetchProfile checks, since data is dereferenced at once.
     * Unlike applyUserData, it loads the picture through ImageLoader and reports progress in
     * progressBar.
     */
    public final void bindUserData(UserData data) {
        if (data.picture != null) {

            ImageLoader.getInstance().displayImage(
                    data.picture,
                    userProfileImage,
                    displayImageOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view,
                                                      FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view,
                                                       Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            userProfileImage.setVisibility(View.VISIBLE);

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                        int current, int total) {
                            // This is the download percentage: 300 of 1024 bytes gives 100 * 300 /
                            // 1024 = 29.3, which rounds to 29.
                            progressBar.setProgress(Math.round(100.0f * current
                                    / total));

                        }
                    }
            );

            ImageUtils.loadCoverFromUrl(coverPhoto, data.picture, R.color.shade_grey);

        }
        if(data.first_name != null) {
            if (data.first_name.length() > 0)
                ViewUtils.setText(usernameText, data.first_name);
            else ViewUtils.setText(usernameText, "User Name");
        }else
            ViewUtils.setText(usernameText, "User Name");

        // The fan-badge rule is the same as in applyUserData.
        if (HomeScreen.fanOfMonthId != null) {

            if (HomeScreen.fanOfMonthId.length() > 0) {
                if (data._id.equals(HomeScreen.fanOfMonthId)) {
                    ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.badge_top_fan);
                    ViewUtils.setText(fanBadgeText,"TOP FAN");

                } else {
                    ImageUtils.loadDrawable(fanBadgeIcon,R.drawable.ic_fan_silver);
                    ViewUtils.setText(fanBadgeText,"SUPER FAN");

                }
            } else {
                ImageUtils.loadDrawable(fanBadgeIcon, R.drawable.ic_fan_silver);
                ViewUtils.setText(fanBadgeText,"SUPER FAN");
            }
        } else {

            ImageUtils.loadDrawable(fanBadgeIcon, R.drawable.ic_fan_silver);
            ViewUtils.setText(fanBadgeText,"SUPER FAN");
        }


    }

    /**
     * Sends the password change for userData's email and shows its own progress dialog until the
     * callback runs. Both outcomes close the progress and reset dialogs and show a message. It
     * needs a non-null userData and the resetPasswordDialog created by the onSubmit path in
     * onClick.
     */
    public final void changePassword(String oldPassword, String newPassword) {
        final CustomProgressBar progress = new CustomProgressBar(context, "");
        progress.show();

        PostApiClient.getPostApi().changePassword(authToken, userData.email, oldPassword, newPassword, "1.3.0").enqueue(new RestCallBack<ResponseBean>() {
            @Override
            public void onSuccess(Response<ResponseBean> response) {
                String defaultMessage = context.getString(R.string.txt_something_wrong);
                // Falls back to the generic error text when the body or its message is missing or
                // empty.
                String message = response.body() != null && response.body().message != null && response.body().message.length() > 0 ? response.body().message : defaultMessage;
                progress.dismiss();
                resetPasswordDialog.dismiss();
                Utils.showMessage(context, message, null);
            }

            @Override
            public void onError(int networkError, String errorMessage) {
                progress.dismiss();
                resetPasswordDialog.dismiss();
                Utils.showMessage(context, errorMessage, null);
            }
        });
    }

    /**
     * Finds the first installed ACTION_SEND text/plain target whose lowercased package or activity
     * name contains appName, and returns a send intent pinned to that package. It returns null
     * when nothing matches or no target exists. Only the installed names are lowercased, so
     * appName must be given in lower case.
     */
    public final Intent buildShareIntent(String appName, String subject, String body) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        boolean found = false;
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resinfo = packageManager.queryIntentActivities(
                intent, 0);
        System.out.println("resinfo: " + resinfo);
        if (!resinfo.isEmpty()) {
            for (ResolveInfo info : resinfo) {
                // The loop stops at the first match, so the order of queryIntentActivities decides
                // which package wins when several match.
                if (info.activityInfo.packageName.toLowerCase().contains(
                        appName)
                        || info.activityInfo.name.toLowerCase().contains(
                        appName)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    intent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (found)
                return intent;

            return null;
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only case reported as false.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds the multipart update from updateParams and imageFile and sends it with authToken.
     * EditDialogSubmitListener has already shown progressDialog, and each callback path below
     * dismisses it.
     */
    public final void uploadProfile(HashMap<String, String> updateParams) {
        /**
         * Optional photo part, sent only when an image was picked or captured.
         */
        MultipartBody.Part imagePart = null;
        if (imageFile != null) {
            /**
             * Create request body from the image file as multipart/form-data
             */
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"), imageFile);

            /**
             * Create MultipartBody.Part using file request body, file name and
             * part name to pass to request
             */
            imagePart = MultipartBody.Part.createFormData(
                    "photo", imageFile.getName(), fileBody);
        }

        // Each text field goes as its own text/plain part. The keys read here must match those
        // EditDialogSubmitListener puts into updateParams.
        RequestBody firstName = RequestBody.create(
                MediaType.parse("text/plain"),
                updateParams.get("first_name"));
        RequestBody lastName = RequestBody.create(
                MediaType.parse("text/plain"),
                updateParams.get("last_name"));
        // The platform field is this fixed text; the platform entry in updateParams is not read.
        RequestBody platform = RequestBody.create(
                MediaType.parse("text/plain"), "android");
        RequestBody mobile = RequestBody.create(
                MediaType.parse("text/plain"), updateParams.get("mobile"));
        RequestBody gender = RequestBody.create(
                MediaType.parse("text/plain"), updateParams.get("gender"));



        // Each outcome is also recorded through MoEngageUtil.trackUpdateProfile, with the reason
        // on failure.
        PostApiClient.getPostApi().updateProfile(authToken, firstName,
                lastName, platform, mobile, gender, imagePart, "1.3.0").enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {

                Login login = response.body();
                if (login != null) {
                    if (login.status_code == 200) {
                        if (login.data.customer != null) {

                            progressDialog.dismiss();
                            userData = login.data.customer;
                            // Clearing imageFile after success stops the next update from
                            // resending this photo unless a new one is picked.
                            imageFile = null;

                            if (editProfileDialog != null)
                                editProfileDialog.dismiss();

                            if (firstNameEdit.getText()
                                    .toString().length() > 0)
                                usernameText.setText(
                                        firstNameEdit.getText()
                                                .toString());

                            // The name typed in the dialog is shown first and then replaced by the
                            // server's first name, so the server's value is what stays on screen.
                            ViewUtils.setText(usernameText, userData.first_name);
                            // The singleton and HomeScreen get the new profile as well, so they
                            // match what this screen shows.
                            SingletonUserInfo.getInstance().setUserData(login.data.customer);

                            HomeScreen.getInstance().bindUserData(userData);
                            Toast.makeText(context,
                                    "Profile Updated Successfully",
                                    Toast.LENGTH_SHORT).show();

                            // The header and cover reload from the server's picture URL, replacing
                            // the locally picked bitmap shown before the upload.
                            if(login.data.customer.picture != null) {

                                ImageLoader.getInstance().displayImage(
                                        login.data.customer.picture,
                                        userProfileImage,
                                        displayImageOptions,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String uri, View view) {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String uri, View view,
                                                                          FailReason failReason) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String uri, View view,
                                                                           Bitmap loadedImage) {
                                                progressBar.setVisibility(View.GONE);
                                                userProfileImage.setVisibility(View.VISIBLE);


                                            }
                                        }, new ImageLoadingProgressListener() {
                                            @Override
                                            public void onProgressUpdate(String imageUri, View view,
                                                                            int current, int total) {
                                                progressBar.setProgress(Math.round(100.0f * current
                                                        / total));

                                            }
                                        }
                                );

                                ImageUtils.loadCoverFromUrl(coverPhoto,login.data.customer.picture,
                                        R.color.shade_grey);
                            }

                            MoEngageUtil.trackUpdateProfile("Success", "");
                        }
                        else {
                            progressDialog.dismiss();
                            MoEngageUtil.trackUpdateProfile("Failed", "response customer null");
                            Toast.makeText(ProfileActivityNew.this,
                                    "Server error",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        MoEngageUtil.trackUpdateProfile("Failed", "response status_code "+login.status_code);
                        Toast.makeText(ProfileActivityNew.this,
                                "Something went wrong", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    progressDialog.dismiss();
                    MoEngageUtil.trackUpdateProfile("Failed", "response body is NULL");
                    Utils.showAlertDialog(context, getString(R.string.str_info), getString(R.string.str_something_wrong), true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                progressDialog.dismiss();
                MoEngageUtil.trackUpdateProfile("Failed", errorMessage);
                Toast.makeText(context,
                        errorMessage,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

/**
 * Used before Android 8.0: the camera app writes to the Uri from Utils.getOutputMediaFileUri,
 * which loadCapturedImage later reads through cameraImageUri.getPath().
 */
public final void startLegacyCamera() {
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    /**
     * Uri where the camera app writes the captured image.
     */
    cameraImageUri = Utils.getOutputMediaFileUri(
            1, "FanApp");
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
    startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
}

/**
 * Inserts the bitmap as a new entry in the shared image collection, titled Title, and returns its
 * content Uri for the cover view. Each call adds another entry.
 */
public  Uri saveBitmapToMediaStore(Context context, Bitmap bitmap) {
    // Compress the bitmap into a stream
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

    // Insert the image into the MediaStore
    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);

    // Get the Uri for the saved image
    return Uri.parse(path);
}

    /**
     * Builds an explicit intent for this screen with the application context.
     */
    public static Intent createIntent() {
        return new Intent(RazrApplication.getAppContext(), ProfileActivityNew.class);
    }

    /**
     * The static accessors below give the listener classes in this package the activity's fields
     * and methods, with the activity passed in as an argument.
     */
    public static TransitionImageView getUserProfileImage(ProfileActivityNew activity) {
        return activity.userProfileImage;
    }

    public static UserData getUserData(ProfileActivityNew activity) {
        return activity.userData;
    }

    public static ImageView getCoverPhoto(ProfileActivityNew activity) {
        return activity.coverPhoto;
    }

    public static AlertDialog getEditProfileDialog(ProfileActivityNew activity) {
        return activity.editProfileDialog;
    }

    public static boolean isPermissionGranted(ProfileActivityNew activity) {
        return activity.permissionGranted;
    }

    public static void requestCameraPermissions(ProfileActivityNew activity) {
        activity.requestMediaPermissions();
    }

    public static void openMediaChooser(ProfileActivityNew activity) {
        activity.showMediaChooserDialog();
    }

    public static boolean isEditInputValid(ProfileActivityNew activity) {
        return activity.validateEditInput();
    }

    public static EditText getFirstNameField(ProfileActivityNew activity) {
        return activity.firstNameEdit;
    }

    public static EditText getLastNameField(ProfileActivityNew activity) {
        return activity.lastNameEdit;
    }

    public static EditText getMobileField(ProfileActivityNew activity) {
        return activity.mobileEdit;
    }

    public static String getAuthToken(ProfileActivityNew activity) {
        return activity.authToken;
    }

    public static CustomProgressBar getProgressDialog(ProfileActivityNew activity) {
        return activity.progressDialog;
    }

    public static ProgressBar getImageProgressBar(ProfileActivityNew activity) {
        return activity.imageProgressBar;
    }

    public static Context getContext(ProfileActivityNew activity) {
        return activity.context;
    }

    public static Bitmap getSelectedBitmap(ProfileActivityNew activity) {
        return activity.selectedBitmap;
    }

    public static void displayUserData(ProfileActivityNew activity, UserData data) {
        activity.bindUserData(data);
    }

    public static void submitProfileUpdate(ProfileActivityNew activity, HashMap<String, String> params) {
        activity.uploadProfile(params);
    }

    public static void requestPasswordChange(ProfileActivityNew activity, String oldPassword, String newPassword) {
        activity.changePassword(oldPassword, newPassword);
    }

    /**
     * Returns the bitmap it stores, so the call can be used inline.
     */
    public static Bitmap setSelectedBitmap(ProfileActivityNew activity, Bitmap bitmap) {
        activity.selectedBitmap = bitmap;
        return bitmap;
    }

}
