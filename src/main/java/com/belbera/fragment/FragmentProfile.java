/*
 * Profile screen fragment that shows the user's name, member id, picture, fan badge, badges list
 * and coin balance. It also offers profile editing, photo change, password change, sharing, store
 * rating and logout. The auth token in shared preferences decides which actions run and which show
 * a login prompt instead. On each resume it renders the cached user from SingletonUserInfo, or
 * calls fetchProfile when none is cached, and requests a fresh coin balance through CoinsCallBack.
 * Editing runs showEditProfileDialog, then optionally checkPermissions, the photo picker and
 * onActivityResult, which leave imageFile set for uploadProfile to attach.
 */
package com.belbera.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.imagetransitionlibrary.TransitionImageView;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.belbera.R;
import com.belbera.RazrApplication;
import com.belbera.activity.ActivityPurchaseCoins;
import com.belbera.activity.DialogActivity;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.ProfileActivity;
import com.belbera.test.TestWalletActivity;
import com.belbera.adapter.FragmentBadgesListAdapter;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.Login;
import com.belbera.models.ResponseBean;
import com.belbera.models.UserData;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.ResetPasswordDialog;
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


public class FragmentProfile extends Fragment implements View.OnClickListener {

    public RecyclerView badgesList;
    public ImageView fanBadgeImage;
    public CircleImageView profileImage;
    public TransitionImageView userProfileImage;
    public LinearLayoutManager layoutManager;
    public Context context;

    /**
     * coinsText is written both by updateCoinsDisplay from the cached balance and by CoinsCallBack
     * when the server answers.
     */
    public TextView coinsText, usernameText, fanLevelText, genderText;
    public TextView walletText, bookMarkText, rateUsText, logOutText, shareText, referText, cancelPopupText, takePictureText,mailIdText;
    public ProgressBar coinProgressBar, progressBar,dialogProgressBar;
    public LinearLayout editLayout, coinsLayout, logOutLayout, walletLayout;
    public TextView choosePictureText;
    public ImageView gPlusImage, facebookImage, twitterImage, whatsappImage, editProfileImage,cancelDialogImage,cameraImage;
    public Button submitButton,cancelButton;
    /**
     * Edit-dialog inputs, looked up again each time showEditProfileDialog inflates a new dialog;
     * they stay null until the dialog first opens.
     */
    public EditText firstNameEdit, lastNameEdit, emailEdit, mobileEdit;
    public RadioButton selectedRadio, maleRadio, femaleRadio;
    public AlertDialog editDialog;
    /**
     * Read from the auth_token preference in initViews, onResume, refreshProfile and the logout
     * click; an empty string means signed out, and most account actions then show a login prompt.
     */
    public String authToken;
    public Typeface typeface;
    /**
     * Camera output location: startCameraCapture sets a file URI whose path loadCapturedPhoto
     * decodes on versions below O, and openCamera sets a FileProvider content URI.
     */
    public Uri captureUri;
    public final String logTag = "FragmentProfile";
    public Animation slideDownAnim, slideUpAnim;
    /**
     * Request codes that onActivityResult dispatches on; cameraRequestCode is also passed to
     * Utils.getOutputMediaFileUri when building the pre-O capture target.
     */
    public final int cameraRequestCode = 1;
    public final int galleryRequestCode = 2;
    /**
     * Recycled and set to null when the edit dialog is closed or cancelled and the user has a
     * picture URL.
     */
    public Bitmap selectedBitmap = null;
    public String imagePath = null;
    public InputStream inputStream;
    /**
     * A null value means the next uploadProfile sends no photo part. It is cleared after a
     * successful update and whenever the edit dialog is closed or cancelled.
     */
    public File imageFile = null;
    /**
     * Set to true once request 777 returns with no denial; after that the camera icon opens the
     * picker directly instead of checking permissions. Nothing in this class sets it back to
     * false.
     */
    public boolean permissionGranted;
    /**
     * Reused on every submit after clear(); uploadProfile reads the first_name, last_name, mobile
     * and gender keys from it.
     */
    public HashMap<String, String> updateParams = new HashMap<>();
    /**
     * Shown on submit only when the network and token checks pass; every uploadProfile callback
     * path dismisses it.
     */
    public CustomProgressBar loadingBar;
    /**
     * Last user rendered or returned by the server. populateEditFields, the password change and
     * the dialog close handlers read it.
     */
    public UserData userData = null;
    public FragmentBadgesListAdapter badgesAdapter;
    public ResetPasswordDialog resetPasswordDialog;
    public TextView changePasswordText;


    /**
     * Absolute path of the file that createImageFile made for the O-and-later camera path;
     * loadCapturedPhoto decodes from it.
     */
    public String currentPhotoPath= "";
    /**
     * Passed to Utils.trackScreen on every resume.
     */
    public String screenName = "View Profile Screen";

    public DisplayImageOptions displayOptions;

    /**
     * Builds the display options used when loading profile images
     */
    public final void initDisplayOptions() {
        // RGB_565 uses two bytes per pixel, half of ARGB_8888. Images fade in over 100 ms, are
        // cached in memory and on disk, and have their EXIF orientation applied.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    public FragmentProfile() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Dispatches on request code; a camera result counts only when a photo was taken. imageFile,
     * set here or in loadCapturedPhoto, is the file that uploadProfile attaches. selectedBitmap is
     * only for on-screen preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputStream = null;
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                // loadCapturedPhoto uses the same SDK test as the picker dialog, so it reads from
                // currentPhotoPath or captureUri to match whichever method launched the camera.
                loadCapturedPhoto();
            } catch (Exception e) {
                // Any decode or view failure is only logged; the previews keep whatever they
                // showed before.
                e.printStackTrace();
            }
        } else if (requestCode == galleryRequestCode) {
            if (data != null) {
                Uri selectedImageUri = data.getData();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImageUri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream); //compress to which format you want.
                    // The path is resolved from the content URI so that uploadProfile attaches the
                    // original file, not the compressed or scaled bitmap.
                    imagePath = Utils.getPathFromUri(selectedImageUri, context);
                    imageFile = new File(imagePath);
                    // The scaled copy is used only for display, in both the dialog's image and the
                    // main profile image.
                    selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                    profileImage.setImageBitmap(selectedBitmap);
                    userProfileImage.setImageBitmap(selectedBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the listeners that initViews registers. Account actions test
        // authToken first and show the login prompt when it is empty.
        switch (view.getId()) {
            case R.id.layoutBuyCoins:
                if (authToken.length() > 0) {
                    // A boolean resource switches this build to the wallet screen instead of the
                    // coin purchase screen. The wallet is started through the activity context and
                    // the purchase screen through the fragment.
                    if (context.getResources().getBoolean(R.bool.paytm_build)) {
                        context.startActivity(new Intent(context, TestWalletActivity.class));
                    } else {
                        startActivity(new Intent(context, ActivityPurchaseCoins.class));
                    }
                } else {
                    Utils.showLoginPrompt(context);
                }
                break;
            case R.id.txtChangePassword:
                if (authToken.length() > 0) {
                    // The callback passes both passwords to resetPassword, which dismisses this
                    // dialog when the server answers or fails.
                    resetPasswordDialog = new ResetPasswordDialog(getActivity(), new ResetPasswordDialog.ResetPasswordCallback() {
                        @Override
                        public void onSubmit(String currentPassword, String newPassword) {
                            resetPassword(currentPassword, newPassword);
                        }
                    });
                    resetPasswordDialog.show();
                } else {
                    Utils.showLoginPrompt(context);
                }
                break;

            case R.id.nav_ll_wallet:
                if (authToken.length() > 0) {
                    startActivity(new Intent(context, TestWalletActivity.class));
                } else {
                    Utils.showLoginPrompt(context);
                }
                break;
            case R.id.txtBookMark:
                Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.txtRateUs:
                try {
                    // The market URI opens the store app; if no activity can handle it, the web
                    // URL for the same package is used instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + context.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;
            case R.id.txtLogOut:
                // Re-read here so the check uses the stored token even if it changed since
                // onResume. The cast below requires this fragment to be hosted by ProfileActivity.
                authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
                if (authToken.length() > 0) {
                    ((ProfileActivity) context).showLogoutDialog(getActivity(), getString(R.string.str_logout_msg));
                }
                break;
            case R.id.txtShare:
                Utils.shareApp("");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. context is set first because initViews and initProgressBar use it,
        // and initViews must run before setupShareListeners, which attaches listeners to the views
        // it looks up.
        View view = inflater.inflate(R.layout.frag_profile_new, container, false);
        context = getActivity();
        initDisplayOptions();
        initViews(view);
        setupShareListeners();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 777 is the code checkPermissions passes. The request holds one or two permissions,
        // depending on which were already granted. For example, results [GRANTED, DENIED] show the
        // denial message, while [GRANTED] sets permissionGranted and opens the picker.
        switch (requestCode) {
            case 777:
                if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED))
                    Utils.showPermissionDenied(context);
                else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    Utils.showPermissionDenied(context);
                else {
                    permissionGranted = true;
                    showPhotoPickerDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so that a login or logout in another screen shows up here.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        // The cached user and cached balance are shown at once; the coins request below then
        // overwrites the text when it answers.
        refreshProfile();
        updateCoinsDisplay();
        if (authToken.length() > 0) {
            CoinsCallBack coinsCallBack = new CoinsCallBack();
            // CoinsCallBack reaches this fragment's views only through this field, so the field is
            // set before the call is enqueued.
            coinsCallBack.profile = this;
            PostApiClient.getPostApi().getCoinsAndXp(authToken, "1.3.0").enqueue(coinsCallBack);
        }
        Utils.trackScreen(screenName);
    }


    /**
     * Renders a user fetched by fetchProfile. It loads the picture with displayOptions while
     * progressBar tracks the download, sets the name with a placeholder fallback and picks the fan
     * badge. applyUserData covers similar fields for the cached user, using Picasso for the
     * picture.
     */
    public final void bindUserInfo(UserData pResult)
    {
        if(pResult.picture != null)
        {
            ImageLoader.getInstance().displayImage(pResult.picture,userProfileImage,displayOptions,
                    new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            userProfileImage.setVisibility(View.VISIBLE);
                        }
                    },
                    new ImageLoadingProgressListener(){
                        @Override
                        public void onProgressUpdate(String s, View view, int current, int total) {
                            // The percentage of bytes loaded; for example, 30 of 120 gives
                            // round(25.0) = 25.
                            progressBar.setProgress(Math.round(100.0f*current/total));
                        }
                    });

        }

        // A null or empty first name falls back to the literal placeholder text.
        if (pResult.first_name != null) {
            if (pResult.first_name.length() > 0) {
                ViewUtils.setText(usernameText,pResult.first_name);
            } else {
                ViewUtils.setText(usernameText,"User Name");
            }
        } else {
            ViewUtils.setText(usernameText,"User Name");
        }

        // The top-fan badge appears only when HomeScreen.fanOfMonthId is non-empty and equals this
        // user's _id; every other case shows the silver badge.
        if (HomeScreen.fanOfMonthId != null && HomeScreen.fanOfMonthId.length() > 0) {
            if (pResult._id.equals(HomeScreen.fanOfMonthId)) {
                ImageUtils.loadDrawable(fanBadgeImage,R.drawable.badge_top_fan);

            } else {
                ImageUtils.loadDrawable(fanBadgeImage,R.drawable.ic_fan_silver);
            }
        } else {
            ImageUtils.loadDrawable(fanBadgeImage,R.drawable.ic_fan_silver);
        }

    }

    /**
     * Refreshes the profile of the current user
     */
    public final void refreshProfile() {
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");

        // With a token, applyUserData renders the cached user or fetches one when the cache is
        // empty. Without a token, the badges list gets an adapter built with a null user.
        if (authToken.length() > 0) {
            logOutLayout.setVisibility(View.VISIBLE);
            applyUserData(SingletonUserInfo.getInstance().getUserData());

        } else {
            logOutLayout.setVisibility(View.GONE);
            badgesAdapter = new FragmentBadgesListAdapter(context, null);
            badgesList.setAdapter(badgesAdapter);
        }
    }


    /**
     * Fetches the Profile details of current User
     */
    public final void fetchProfile()
    {
        // Sends the authToken field, so the caller must have read it first; refreshProfile does so
        // just before.
        PostApiClient.getPostApi().getUserProfile(authToken, "1.3.0")
                .enqueue(new RestCallBack<Login>(){

                    @Override
                    public void onSuccess(Response<Login> pResponse) {

                        if (pResponse.body() != null)
                        {
                            if (pResponse.body().status_code == 200)
                            {
                                // A null customer skips binding, but the badges adapter below is
                                // still built and then receives null.
                                if (pResponse.body().data.customer != null) {
                                    userData = pResponse.body().data.customer;
                                    bindUserInfo(pResponse.body().data.customer);
                                }

                                badgesAdapter = new FragmentBadgesListAdapter(context, pResponse.body().data.customer);
                                badgesList.setAdapter(badgesAdapter);

                            }
                        }else{
                            Utils.showAlertDialog(context,
                                    getString(R.string.str_info),
                                    context.getString(R.string.txt_something_wrong),
                                    true);
                        }
                    }

                    @Override
                    public void onError(int pErrorCode, String pMessage) {

                        Toast.makeText(context, pMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Initiates the view for Camera
     */
    public final void startCameraCapture() {
        // Used below Android O. The camera writes to the file URI from
        // Utils.getOutputMediaFileUri, and loadCapturedPhoto later decodes from captureUri's path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureUri = Utils.getOutputMediaFileUri(cameraRequestCode,"JaneDoe");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Creates UNIQUE fileName
     */
    public final File createImageFile() throws IOException {
        // createTempFile adds generated characters after the timestamped prefix, so two captures
        // in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // The file goes in the app's external Pictures directory; currentPhotoPath keeps its
        // absolute path for loadCapturedPhoto.
        File image = File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Lists option to select the Picture from camera and gallery
     */
    public final void showPhotoPickerDialog() {

        // Not cancelable, so back or an outside tap does not close it; one of the three options
        // must be chosen.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogeTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.choosemedia_popup);
        // Copies the window's current attributes, then sets full width and content height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        takePictureText = dialog.findViewById(R.id.tv_take_picture);
        choosePictureText = dialog.findViewById(R.id.tv_choose_picture);
        cancelPopupText = dialog.findViewById(R.id.tv_cancel_popup);

        takePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // On O and later the camera writes through a FileProvider URI from openCamera;
                // earlier versions use the file URI from startCameraCapture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openCamera();
                } else {
                    startCameraCapture();
                }

            }
        });

        choosePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Picks from external images; the result returns to onActivityResult with
                // galleryRequestCode.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                startActivityForResult(pickPhoto, galleryRequestCode);
            }
        });

        cancelPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Any failure to show the dialog is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Renders a cached user: badges, picture, the picture tap action, name, member id and fan
     * badge. A null user calls fetchProfile instead, whose reply is rendered by bindUserInfo.
     */
    public final void applyUserData(final UserData pResult) {
        if (pResult != null) {
            userData = pResult;
            // The adapter receives the user only when it has at least one badge; a null or empty
            // list passes null.
            if (pResult.badges != null) {
                if (pResult.badges.size() > 0) {
                    badgesAdapter = new FragmentBadgesListAdapter(context, userData);
                    badgesList.setAdapter(badgesAdapter);
                } else {
                    badgesAdapter = new FragmentBadgesListAdapter(context, null);
                    badgesList.setAdapter(badgesAdapter);
                }
            } else {
                badgesAdapter = new FragmentBadgesListAdapter(context, null);
                badgesList.setAdapter(badgesAdapter);
            }

            // Picasso shows the default profile drawable while loading and on error. A null or
            // empty URL leaves the current image.
            if (pResult.picture != null && pResult.picture.length() > 0) {
                Picasso.get().load(pResult.picture)
                        .placeholder(R.drawable.user_profile)
                        .error(R.drawable.user_profile)
                        .into(userProfileImage);

            }
            // A tap opens DialogActivity with the picture URL. On Lollipop and later this is a
            // shared-element transition named by the transition_dialog string, so the target view
            // must carry the same transition name.
            userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), DialogActivity.class);
                    intent.putExtra("image", pResult.picture);

                    // Check if we're running on Android 5.0 or higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Apply activity transition
                        ActivityOptions options = ActivityOptions.
                                makeSceneTransitionAnimation(getActivity(), userProfileImage, // The view which starts the transition
                                        getString(R.string.transition_dialog) // The transitionName of the view we’re transitioning to
                                );
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }


                }
            });
            if (pResult.first_name != null) {
                if (pResult.first_name.length() > 0) {
                    ViewUtils.setText(usernameText,pResult.first_name);
                } else {
                    ViewUtils.setText(usernameText,"User Name");
                }
            } else {
                ViewUtils.setText(usernameText,"User Name");
            }

            // Shown with a "Member Id: " prefix; a null or empty email clears the text.
            if (pResult.email != null) {
                if (pResult.email.length() > 0) {
                    ViewUtils.setText(mailIdText,"Member Id: "+pResult.email);
                } else {
                    ViewUtils.setText(mailIdText,"");
                }
            } else {
                ViewUtils.setText(mailIdText,"");
            }

            if (HomeScreen.fanOfMonthId != null && HomeScreen.fanOfMonthId.length() > 0) {
                if (pResult._id.equals(HomeScreen.fanOfMonthId)) {
                    ImageUtils.loadDrawable(fanBadgeImage,R.drawable.badge_top_fan);
                } else {
                    ImageUtils.loadDrawable(fanBadgeImage,R.drawable.ic_fan_silver);
                }
            } else {
                ImageUtils.loadDrawable(fanBadgeImage,R.drawable.ic_fan_silver);
            }

        } else {
            fetchProfile();
        }
    }

    /**
     * Method to initialise the Progress Dialog
     */
    public final void initProgressBar() {
        // The progress dialog that submit shows and every uploadProfile callback dismisses.
        loadingBar = new CustomProgressBar(context,"Loading...");
    }

    /**
     * Creates a share intent aimed at the first app whose package or activity name
     * contains the given name, or returns null if there is none.
     */
    public final Intent createShareIntent(String packageName, String subjectToShare, String textToShare) {
        // Lists every activity that accepts a plain-text ACTION_SEND and scans them in that order.
        // The subject and text are added only on a match, and setPackage limits the intent to the
        // matched package.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
        Boolean found = false;
        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Only the installed apps' names are lowercased. packageName must therefore be
                // lowercase to match.
                if (info.activityInfo.packageName.toLowerCase().contains(packageName) || info.activityInfo.name.toLowerCase().contains(packageName)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, subjectToShare);
                    share.putExtra(Intent.EXTRA_TEXT, textToShare);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
            return share;
        } else {
            return null;
        }

    }


    /**
     * Initializes the Views
     */
    public final void initViews(View p_view) {

        // Reads the token, looks up the views and registers this fragment as click listener for
        // the ids onClick handles.
        authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        coinsLayout = p_view.findViewById(R.id.layoutBuyCoins);
        facebookImage = p_view.findViewById(R.id.img_facebook);
        twitterImage = p_view.findViewById(R.id.img_twitter);
        gPlusImage = p_view.findViewById(R.id.img_gPlus);
        whatsappImage = p_view.findViewById(R.id.img_whatsapp);
        editProfileImage = p_view.findViewById(R.id.iv_edit_profile);
        fanBadgeImage = p_view.findViewById(R.id.ivFanBadge);
        userProfileImage = p_view.findViewById(R.id.imgUserProfile);
        coinsText = p_view.findViewById(com.gunjanarasapp.R.id.tvCoins);
        usernameText = p_view.findViewById(R.id.tvUsername);
        fanLevelText = p_view.findViewById(R.id.tvFanLevel);

        walletText = p_view.findViewById(R.id.txtWallet);
        walletLayout = p_view.findViewById(R.id.nav_ll_wallet);
        bookMarkText = p_view.findViewById(R.id.txtBookMark);
        rateUsText = p_view.findViewById(R.id.txtRateUs);
        logOutText = p_view.findViewById(R.id.txtLogOut);
        shareText = p_view.findViewById(R.id.txtShare);
        referText = p_view.findViewById(R.id.txtRefer);
        editLayout = p_view.findViewById(R.id.ll_edit);
        logOutLayout = p_view.findViewById(R.id.ll_logOut);
        coinProgressBar = p_view.findViewById(R.id.progressBarCoin);
        progressBar = p_view.findViewById(R.id.progress_bar);
        changePasswordText = p_view.findViewById(R.id.txtChangePassword);
        mailIdText = p_view.findViewById(R.id.tvMailId);


        changePasswordText.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        badgesList = p_view.findViewById(R.id.rcv_badges_list);
        badgesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        badgesList.setLayoutManager(layoutManager);
        coinsLayout.setOnClickListener(this);
        bookMarkText.setOnClickListener(this);
        rateUsText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        logOutText.setOnClickListener(this);
        referText.setOnClickListener(this);
        // The logout row is visible only with a token; refreshProfile applies the same rule again
        // on each resume.
        if (authToken.length() > 0) {
            logOutLayout.setVisibility(View.VISIBLE);
        } else {
            logOutLayout.setVisibility(View.GONE);
        }

        // An empty VmPolicy turns off the file-URI exposure check, so the file URI that
        // startCameraCapture gives the camera below O does not throw FileUriExposedException.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        initProgressBar();

        // Runs after the coins, edit and wallet views are looked up, because the tour targets
        // them.
        showShowcaseTutorial();

    }

    public final void setupShareListeners(){
        // Editing needs a token; without one, the login prompt appears instead of the dialog.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authToken.length() > 0) {
                    showEditProfileDialog();
                } else {
                    Utils.showLoginPrompt(context);
                }
            }
        });

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every share button ignores a tap that Utils.isDoubleClick reports as a repeat.
                // Each one shares the store link for the app's application id.
                if (!Utils.isDoubleClick()) {
                    // This button first checks that the target package is installed, then narrows
                    // the intent with createShareIntent and wraps it in a chooser. The other
                    // buttons set the package directly and rely on ActivityNotFoundException.
                    if (isAppInstalled("com.facebook.katana")) {
                        List<Intent> targetedShareIntents = new ArrayList<>();
                        Intent fbShareIntent = createShareIntent("com.facebook.katana", "subject", "https://play.google.com/store/apps/details?id=" + RazrApplication.applicationId + "&hl=en");
                        if (fbShareIntent != null) {
                            targetedShareIntents.add(fbShareIntent);
                        }
                        try {
                            if (targetedShareIntents.size() > 0) {
                                // The first intent becomes the chooser's main target and any
                                // others become initial intents; with a single match the extra
                                // array is empty.
                                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share with");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                                startActivity(chooserIntent);
                            }
                        } catch (android.content.ActivityNotFoundException ex) {

                            Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please install Facebook application.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        gPlusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    // setPackage sends the intent only to that package; if it is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught below.
                    shareIntent.setPackage("com.google.android.apps.plus");
                    try {
                        startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {

                        Toast.makeText(context, "Please install Google+ application.", Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Please install Google+ application.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        twitterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.twitter.android");
                    try {
                        startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {

                        Toast.makeText(context, "Please install Twitter application.", Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Please install Twitter application.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isDoubleClick()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + RazrApplication.applicationId + "&hl=en");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    try {
                        startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {

                        Toast.makeText(context, "Please install WhatsApp application.", Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Please install WhatsApp application.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Fills the edit dialog from userData, so it must run after showEditProfileDialog binds the
     * inputs. With a null userData, the fields keep their layout defaults.
     */
    public final void populateEditFields() {
        if (userData != null) {

            if (userData.first_name != null) {
                firstNameEdit.setText(userData.first_name);
            } else {
                firstNameEdit.setText("");
            }

            if (userData.last_name != null) {
                lastNameEdit.setText(userData.last_name);
            } else {
                lastNameEdit.setText("");
            }

            if (userData.email != null) {
                emailEdit.setText(userData.email);
            } else {
                emailEdit.setText("");
            }

            if (userData.mobile != null) {
                mobileEdit.setText(userData.mobile);
            } else {
                mobileEdit.setText("");
            }

            if (userData.gender != null) {
                // A gender other than exactly Male or Female leaves both radios as the layout set
                // them.
                switch (userData.gender) {
                    case "Male":
                        maleRadio.setChecked(true);
                        break;
                    case "Female":
                        femaleRadio.setChecked(true);
                        break;
                }

            }
            try {

                if (userData.picture != null) {
                    // Loads into the dialog's image, with download progress shown on the dialog's
                    // own progress bar.
                    ImageLoader.getInstance().displayImage(userData.picture,
                            profileImage,
                            displayOptions,
                            new SimpleImageLoadingListener(){
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    dialogProgressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    dialogProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    dialogProgressBar.setVisibility(View.GONE);
                                    userProfileImage.setVisibility(View.VISIBLE);
                                }
                            },
                            new ImageLoadingProgressListener(){
                                @Override
                                public void onProgressUpdate(String s, View view, int current, int total) {
                                    dialogProgressBar.setProgress(Math.round(100.0f*current/total));
                                }
                            });
                } else {
                    profileImage.setImageResource(R.drawable.user_profile);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Displays Edit Profile Dialog
     */
    public void showEditProfileDialog() {
        // Inflates a new dialog on every call and rebinds the edit fields to its views, so
        // references to the previous dialog's views are replaced.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogeTheme));
        final View dialogView = inflater.inflate(R.layout.profile_edit_dialog, null);
        final RadioGroup genderGroup = dialogView.findViewById(R.id.radioSex);


         cancelDialogImage = dialogView.findViewById(R.id.iv_cancel_dialog);
         cameraImage = dialogView.findViewById(R.id.ivCamera);
         firstNameEdit = dialogView.findViewById(R.id.ed_first_name);
         lastNameEdit = dialogView.findViewById(R.id.ed_last_name);
         mobileEdit = dialogView.findViewById(R.id.ed_number);
         emailEdit = dialogView.findViewById(R.id.ed_email);
         submitButton = dialogView.findViewById(R.id.btn_submit);
         cancelButton = dialogView.findViewById(R.id.btn_cancel_dialog);
         genderText = dialogView.findViewById(R.id.txtGender);
         // Reads whichever radio the layout checks by default; the submit handler reads the group
         // again before sending.
         selectedRadio = dialogView.findViewById(genderGroup.getCheckedRadioButtonId());
         maleRadio = dialogView.findViewById(R.id.rb_male);
         femaleRadio = dialogView.findViewById(R.id.rb_female);
         profileImage = dialogView.findViewById(R.id.imgUser);
         dialogProgressBar = dialogView.findViewById(R.id.progress_bar_dialog);

        dialogBuilder.setView(dialogView);
        editDialog = dialogBuilder.create();
        // The dialog is shown before populateEditFields, so the fields are filled just after it
        // appears.
        editDialog.show();
        editDialog.setCancelable(true);


        if(editDialog.isShowing()){
            Utils.trackScreen("Edit Profile Screen");
        }

        populateEditFields();

        // The font is loaded from the app's assets on every open and applied to the inputs,
        // buttons and labels.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "abhaya_libre.ttf");
        // set the custom font in the EditBox
        firstNameEdit.setTypeface(typeface);
        lastNameEdit.setTypeface(typeface);
        emailEdit.setTypeface(typeface);
        mobileEdit.setTypeface(typeface);
        submitButton.setTypeface(typeface);
        genderText.setTypeface(typeface);

        femaleRadio.setTypeface(typeface);
        maleRadio.setTypeface(typeface);


        cancelDialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing restores the main image from the user this page shows. It also frees
                // any preview bitmap picked in this dialog and drops its photo from the next upload.
                if (userData.picture != null) {
                    ImageLoader.getInstance().displayImage(userData.picture, userProfileImage);
                    if (selectedBitmap != null) {
                        selectedBitmap.recycle();
                        selectedBitmap = null;
                    }
                } else {
                    userProfileImage.setImageResource(R.drawable.default_user);
                }
                imageFile = null;
                editDialog.dismiss();
            }
        });

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap goes through checkPermissions; after a grant, later taps open the
                // picker directly.
                if (!permissionGranted) {
                    checkPermissions();
                } else {
                    showPhotoPickerDialog();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both names must be non-blank after trimming; otherwise validateName shows a
                // toast and nothing is sent.
                if (validateName()) {

                    if (!Utils.isDoubleClick()) {
                        updateParams.clear();

                        updateParams.put("first_name", firstNameEdit.getText().toString());
                        updateParams.put("last_name", lastNameEdit.getText().toString());
                        updateParams.put("platform", "andorid");
                        updateParams.put("mobile", mobileEdit.getText().toString());

                        // The label text of the checked radio is sent as the gender value.
                        int selectedId = genderGroup.getCheckedRadioButtonId();
                        // find the radiobutton by returned id
                        selectedRadio = dialogView.findViewById(selectedId);
                        updateParams.put("gender", selectedRadio.getText() + "");

                        // Without network an alert appears; with network but no token, nothing is
                        // sent and the loading bar stays hidden.
                        if (Utils.isNetworkAvailable(context)) {
                            if (authToken.length() > 0) {
                                loadingBar.show();
                                uploadProfile(updateParams);

                            }
                        } else {
                            Utils.showAlertDialog(getActivity(),
                                    getString(R.string.str_info),
                                    getString(R.string.str_network_not_available), true);
                        }
                    }

                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same restore as the close icon: the picture, the preview bitmap and imageFile
                // are handled the same way.
                if (userData.picture != null) {
                    ImageLoader.getInstance().displayImage(userData.picture, userProfileImage);
                    if (selectedBitmap != null) {
                        selectedBitmap.recycle();
                        selectedBitmap = null;
                    }
                } else {
                    userProfileImage.setImageResource(R.drawable.default_user);
                }
                imageFile = null;
                editDialog.dismiss();
            }
        });


    }

    /**
     * Check for permissions to access External Storage and camera.
     */
    public final void checkPermissions() {
        // Runtime checks apply above LOLLIPOP_MR1; earlier versions go straight to the picker.
        // Only missing permissions are requested; for example, with camera granted but storage
        // not, the request holds just READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<String> permissions = new ArrayList<>();
            int storagePermission = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA);

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 777);
            } else {
                showPhotoPickerDialog();
            }
        } else {
            showPhotoPickerDialog();
        }
    }


    /**
     * Load Picture captured from Camera.
     */
    public final void loadCapturedPhoto() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 8 decodes one eighth of each dimension; for example, a 4000x3000
            // photo becomes 500x375, about 1/64 of the pixels.
            options.inSampleSize = 8;
            // O and later read the path that openCamera stored; earlier versions read the file
            // path of captureUri from startCameraCapture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                selectedBitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
                // imageFile points at the full-size file, not the sampled bitmap, so the upload
                // sends the original photo.
                imageFile = new File(currentPhotoPath);
                if (selectedBitmap == null) {
                    profileImage.setImageResource(R.drawable.user_profile);
                } else {
                    // Glide loads from the path itself, so the sampled bitmap only decides whether
                    // the placeholder shows in the dialog.
                    Glide.with(this).load(currentPhotoPath).into(profileImage);
                }
                // The main image is loaded from the path whatever the decode result was.
                Glide.with(this).load(currentPhotoPath).into(userProfileImage);
            } else {
                selectedBitmap = BitmapFactory.decodeFile(captureUri.getPath(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream); //compress to which format you want.
                imageFile = new File(captureUri.getPath());

                // Scale the bitmap down to the given size.
                selectedBitmap = Utils.scaleBitmap(selectedBitmap, 400);
                if (selectedBitmap != null) {
                    profileImage.setImageBitmap(selectedBitmap);
                    userProfileImage.setImageBitmap(selectedBitmap);
                } else {
                    profileImage.setImageResource(R.drawable.user_profile);
                }
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open Camera using FileProvider
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes on only if some app handles image capture and the target file was created;
        // otherwise the tap does nothing visible.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider gives the camera app a content URI to write to; the authority
                // string must match a provider declared in the manifest.
                Uri photoURI = FileProvider.getUriForFile(context,
                        "com.janedoeapp.provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                captureUri = photoURI;
                startActivityForResult(intent, cameraRequestCode);
            }
        }
    }


    /**
     * Checks the first name, then the last name, and stops at the first empty one, so at most one
     * toast appears.
     */
    public final boolean validateName() {


        if (firstNameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, "First Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (lastNameEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, "Last Name must not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * REST Method to update profile of User
     *
     * @param updateParams HashMap containing the profile Information
     */
    public final void uploadProfile(final HashMap<String, String> updateParams) {

        MultipartBody.Part body = null;
        // Without a picked photo, a null part is passed for the photo. Otherwise the file becomes
        // a form part named photo that carries the file's own name.
        if (imageFile == null) {
            body = null;
        } else {
            RequestBody fileBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
            body = MultipartBody.Part.createFormData("photo", imageFile.getName(), fileBody);
        }
        RequestBody firstNameBody = null;
        RequestBody lastNameBody = null;
        RequestBody androidBody = null;
        RequestBody mobileBody = null;
        RequestBody genderBody = null;

        // Each text value becomes a text/plain part. The platform part is the fixed string android
        // rather than a value taken from updateParams.
        firstNameBody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("first_name"));
        lastNameBody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("last_name"));
        androidBody = RequestBody.create(MediaType.parse("text/plain"), "android");
        mobileBody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("mobile"));
        genderBody = RequestBody.create(MediaType.parse("text/plain"), updateParams.get("gender"));

        PostApiClient.getPostApi()
                .updateProfile(authToken, firstNameBody, lastNameBody, androidBody, mobileBody, genderBody, body, "1.3.0")
                .enqueue(new RestCallBack<Login>() {
                    @Override
                    public void onSuccess(Response<Login> pResponse) {

                        Login loginResult = pResponse.body();
                        if (loginResult != null) {
                            if (loginResult.status_code == 200) {
                                // On success, the loading bar and dialog close, and imageFile is
                                // cleared so the next submit sends no photo unless a new one is
                                // picked. The returned user is stored in SingletonUserInfo and
                                // passed to HomeScreen.
                                if (loginResult.data.customer != null) {
                                    loadingBar.dismiss();
                                    userData = loginResult.data.customer;
                                    imageFile = null;
                                    if (editDialog != null) {
                                        editDialog.dismiss();
                                    }

                                    // The typed name is shown first and then replaced by the
                                    // server's first_name.
                                    if (firstNameEdit.getText().toString().length() > 0) {
                                        usernameText.setText(firstNameEdit.getText().toString());
                                    }

                                    ViewUtils.setText(usernameText,userData.first_name);
                                    SingletonUserInfo.getInstance().setUserData(loginResult.data.customer);
                                    HomeScreen.getInstance().bindUserData(userData);
                                    Toast.makeText(context, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                                    // The new picture loads with progressBar tracking the
                                    // download, the same way as in bindUserInfo.
                                    if (loginResult.data.customer.picture != null) {
                                        ImageLoader.getInstance().displayImage(loginResult.data.customer.picture, userProfileImage, displayOptions,
                                                new SimpleImageLoadingListener(){
                                                    @Override
                                                    public void onLoadingStarted(String imageUri, View view) {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                        progressBar.setVisibility(View.GONE);
                                                        userProfileImage.setVisibility(View.VISIBLE);
                                                    }
                                                },
                                                new ImageLoadingProgressListener(){
                                                    @Override
                                                    public void onProgressUpdate(String s, View view, int current, int total) {
                                                        progressBar.setProgress(Math.round(100.0f*current/total));
                                                    }
                                                });
                                    }
                                    // Each outcome reports a tracking event labelled Success,
                                    // Partial_Success with a reason, or Failed with the error
                                    // message.
                                    MoEngageUtil.trackUserLogin("Update Profile","","Success","");
                                } else {
                                    loadingBar.dismiss();
                                    MoEngageUtil.trackUserLogin("Update Profile","","Partial_Success","response customer null");
                                    Toast.makeText(getActivity(), "Server error", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                loadingBar.dismiss();
                                MoEngageUtil.trackUserLogin("Update Profile","","Partial_Success","response status_code "+loginResult.status_code);
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadingBar.dismiss();
                            MoEngageUtil.trackUserLogin("Update Profile","","Partial_Success","response body null");
                            Utils.showAlertDialog(context,
                                    getString(R.string.str_info),
                                    context.getString(R.string.txt_something_wrong),
                                    true);
                        }
                    }

                    @Override
                    public void onError(int pErrorCode, String pMessage) {
                        loadingBar.dismiss();
                        MoEngageUtil.trackUserLogin("Update Profile","","Failed",pMessage);
                        Toast.makeText(context, pMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Method to Change Password
     */
    public final void resetPassword(String currentPassword, String newPassword) {
        // Uses its own local progress dialog rather than the loadingBar field. The request sends
        // userData.email, so a user must already be loaded.
        final CustomProgressBar loadingBar = new CustomProgressBar(context,"Loading...");
        loadingBar.show();
        PostApiClient.getPostApi().changePassword(authToken, userData.email, currentPassword, newPassword, "1.3.0")
                .enqueue(new RestCallBack<ResponseBean>() {
                    @Override
                    public void onSuccess(Response<ResponseBean> pResponse) {
                        // The generic error text is the default, and a non-empty server message
                        // replaces it; both dialogs close either way.
                        String message = context.getString(R.string.txt_something_wrong);
                        if (pResponse.body() != null && pResponse.body().message != null && pResponse.body()
                                .message
                                .length() > 0) {
                            message = pResponse.body().message;

                        }
                        loadingBar.dismiss();
                        resetPasswordDialog.dismiss();
                        Utils.showMessage(context, message, null);
                    }

                    @Override
                    public void onError(int pErrorCode, String pMessage) {
                        // Errors close both dialogs as well and show the error message.
                        loadingBar.dismiss();
                        resetPasswordDialog.dismiss();
                        Utils.showMessage(context, pMessage, null);
                    }
                });
    }


    public final void updateCoinsDisplay() {
        // Hides the coin spinner, then shows the cached balance, or 0 when it is null or empty.
        coinProgressBar.setVisibility(View.GONE);
        if (SingletonUserInfo.getInstance().getWalletBalance() != null
                && SingletonUserInfo.getInstance().getWalletBalance().length() > 0) {
            ViewUtils.setText(coinsText,SingletonUserInfo.getInstance().getWalletBalance());

        } else {
            ViewUtils.setText(coinsText,"0");

        }

    }

    /**
     * Shows the profile tutorial sequence the first time the screen is opened
     */
    public final void showShowcaseTutorial() {

        // The flag defaults to true and is set to false right after the tour starts. The tour
        // therefore runs on the first open and not again, even if it is closed early. Targets
        // appear in order: coins, edit, then wallet.
        if (PPSharedPreference.getInstance().getPreferences().getBoolean("showcase_profile", true)) {
            List<TapTarget> sequence = new ArrayList<>();
            sequence.add(Utils.tapTargetForView(coinsLayout, getResources().getString(R.string.showcaseCoinsTitle), getResources().getString(R.string.showcaseCoinsDescription)));
            sequence.add(Utils.tapTargetForView(editLayout, getResources().getString(R.string.showcaseEditProfileTitle), getResources().getString(R.string.showcaseEditProfileDescription)));
            sequence.add(Utils.tapTargetForView(walletText, getResources().getString(R.string.showcaseWalletTitle), getResources().getString(R.string.showcaseWalletDescription)));
            new TapTargetSequence(getActivity())
                    .targets(sequence)
                    .start();
            PPSharedPreference.getInstance().getPreferences().edit().putBoolean("showcase_profile", false).apply();

        }
    }


}
