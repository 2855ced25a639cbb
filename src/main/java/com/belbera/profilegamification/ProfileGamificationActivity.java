/*
 * Shows how complete the user's profile is and lets the user change the name, gender and picture.
 * onCreate wires the views and a ProgressCalculator, then bindUserData fills both from the user
 * held by SingletonUserInfo. A gallery pick comes back through onActivityResult, which keeps the
 * picture's bytes in pictureBytes. submitProfile builds a multipart request from the form and
 * those bytes, and a successful answer replaces the shared user with the server's customer record
 * before the screen closes.
 */
package com.belbera.profilegamification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belbera.R;
import com.belbera.activity.RazrActivity;
import com.belbera.commonclasses.PPSharedPreference;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.Login;
import com.belbera.models.UserData;
import com.belbera.retrofit.PostApiClient;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.MoEngageUtil;
import com.belbera.widget.progressbar.CustomProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Profile completion: the share of profile steps done (first name, last name, gender, picture,
 * verified email, verified mobile, and a bonus step when all six are done), and a form for the
 * name, gender and picture sent with updateProfileV2. On success it returns RESULT_OK with
 * "profile_update_via_gamification" and "success_message".
 */
public class ProfileGamificationActivity extends RazrActivity {

    /**
     * Request code for the gallery pick; onActivityResult handles only a result that carries this
     * same code.
     */
    public final int GALLERY_ACTIVITY = 2;
    public EditText firstNameEdit, lastNameEdit;
    public RadioGroup genderGroup;
    public ImageView pictureImage;
    /**
     * Built in onCreate from the bar and the percentage text; bindUserData sets its steps and then
     * asks it to redraw.
     */
    public ProgressCalculator progressCalculator;
    /**
     * One progress dialog reused for every submit; it is shown before the request and dismissed in
     * both callbacks.
     */
    public CustomProgressBar progressDialog;
    /**
     * Bytes of the picture chosen from the gallery; null sends no picture.
     */
    public byte[] pictureBytes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_gamification);
        firstNameEdit = findViewById(R.id.et_first_name);
        lastNameEdit = findViewById(R.id.et_last_name);
        genderGroup = findViewById(R.id.rg_gender);
        pictureImage = findViewById(R.id.iv_picture);
        progressCalculator = new ProgressCalculator(findViewById(R.id.progress_bar),
                findViewById(R.id.tv_percent_completed));
        progressDialog = new CustomProgressBar(this, "");

        pictureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets any app that can pick an image from shared storage answer; the result
                // arrives in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), GALLERY_ACTIVITY);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile();
            }
        });

        // Uses the user held in memory, not a fresh server copy, so the bar shows whatever was
        // last stored.
        bindUserData(SingletonUserInfo.getInstance().getUserData());
    }

    /**
     * Fills the form and the completion bar from the stored user; a missing user counts as no
     * step done.
     */
    public final void bindUserData(UserData user) {
        if (user != null) {
            firstNameEdit.setText(user.first_name);
            lastNameEdit.setText(user.last_name);
            // Only "Male" or "Female", in any case, checks a button; any other non-empty gender
            // leaves both unchecked, yet step 3 below still counts as done.
            if ("Male".equalsIgnoreCase(user.gender)) {
                genderGroup.check(R.id.rb_male);
            } else if ("Female".equalsIgnoreCase(user.gender)) {
                genderGroup.check(R.id.rb_female);
            }
            if (!TextUtils.isEmpty(user.picture)) {
                ImageUtils.loadImage(pictureImage, user.picture);
            }
            // A step counts as done when its field is non-empty; first name "A" with an empty last
            // name sets step 1 but not step 2.
            progressCalculator.setStep1(!TextUtils.isEmpty(user.first_name));
            progressCalculator.setStep2(!TextUtils.isEmpty(user.last_name));
            progressCalculator.setStep3(!TextUtils.isEmpty(user.gender));
            progressCalculator.setStep4(!TextUtils.isEmpty(user.picture));
            progressCalculator.setStep5(user.email_verified);
            progressCalculator.setStep6(user.mobile_verified);
            // Reads the six steps back, so it must run after their setters; if any one is false,
            // the bonus stays false.
            progressCalculator.setStep7Bonus(progressCalculator.getStep1() && progressCalculator.getStep2()
                    && progressCalculator.getStep3() && progressCalculator.getStep4()
                    && progressCalculator.getStep5() && progressCalculator.getStep6());
        }
        // Runs even for a null user, so the bar is always drawn once.
        progressCalculator.updateProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, changes nothing and keeps any earlier choice.
        if (requestCode == GALLERY_ACTIVITY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks until read returns -1, so the whole picture
                // ends up in memory.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
                // Set only after a full read, so a failing stream leaves the previous bytes and
                // the preview unchanged.
                pictureBytes = bytes.toByteArray();
                pictureImage.setImageURI(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Names must not be empty; gender and picture are sent only when chosen.
     */
    public final void submitProfile() {
        // The names are trimmed first, so one made only of spaces counts as empty and stops the
        // request.
        String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        if (firstName.isEmpty()) {
            Toast.makeText(this, "First Name must not be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (lastName.isEmpty()) {
            Toast.makeText(this, "Last Name must not be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each text field goes as its own plain-text part of the multipart body.
        MediaType text = MediaType.parse("text/plain");
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("first_name", RequestBody.create(text, firstName));
        parts.put("last_name", RequestBody.create(text, lastName));
        parts.put("platform", RequestBody.create(text, "android"));
        // With no button checked the id is -1 and findViewById returns null, so no gender is sent;
        // otherwise the button's label text is the value sent.
        RadioButton gender = findViewById(genderGroup.getCheckedRadioButtonId());
        if (gender != null) {
            parts.put("gender", RequestBody.create(text, gender.getText().toString()));
        }
        MultipartBody.Part picture = null;
        if (pictureBytes != null) {
            // The part is always named "photo" with file name "photo.jpg", whatever format the
            // gallery returned.
            picture = MultipartBody.Part.createFormData("photo", "photo.jpg",
                    RequestBody.create(MediaType.parse("image/*"), pictureBytes));
        }

        // An empty string goes as the token when none is stored.
        String authToken = PPSharedPreference.getInstance().getPreferences().getString("auth_token", "");
        progressDialog.show();
        PostApiClient.getPostApi().updateProfileV2(authToken, parts, picture).enqueue(new RestCallBack<Login>() {
            @Override
            public void onSuccess(Response<Login> response) {
                progressDialog.dismiss();
                Login login = response.body();
                // Success needs status 200, data and a customer record; anything less takes the
                // error branch.
                if (login != null && login.status_code == 200 && login.data != null && login.data.customer != null) {
                    // Replaces the shared user, so other screens read the updated profile.
                    SingletonUserInfo.getInstance().setUserData(login.data.customer);
                    MoEngageUtil.trackProfileGamification("Success", "");
                    setResult(RESULT_OK, new Intent()
                            .putExtra("profile_update_via_gamification", true)
                            .putExtra("success_message", getString(R.string.str_profile_updated)));
                    finish();
                } else {
                    // Uses the server's first error message, or the generic text when the body or
                    // its list is missing or empty.
                    String message = login != null && login.error_messages != null && !login.error_messages.isEmpty()
                            ? login.error_messages.get(0) : getString(R.string.txt_something_wrong);
                    MoEngageUtil.trackProfileGamification("Failed", message);
                    Toast.makeText(ProfileGamificationActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                // The concatenation turns a null message into the text "null" for tracking.
                MoEngageUtil.trackProfileGamification("Failed", "" + message);
                Toast.makeText(ProfileGamificationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
