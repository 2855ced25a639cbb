/*
 * Handles the edit dialog's submit button. Once validateEditInput passes and the tap is not a
 * double click, it rebuilds the activity's updateParams from the dialog fields and the checked
 * gender. With a network connection and a non-empty auth token, it then shows the progress dialog
 * and hands the map to uploadProfile. Without a network it shows an alert instead, and with an
 * empty token nothing is sent.
 */
package com.belbera.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.belbera.R;
import com.belbera.utils.MoEngageUtil;
import com.belbera.utils.Utils;

public class EditDialogSubmitListener implements View.OnClickListener {
    public ProfileActivityNew profileActivity;
    public View layout;
    public RadioGroup genderGroup;

    @Override
    public void onClick(View v) {
        if (ProfileActivityNew.isEditInputValid(profileActivity)) {
            if (!Utils.isDoubleClick()) {

                MoEngageUtil.trackUiClick("Profile_Edit_Dialog_SUBMIT");
                // Clearing first keeps keys left over from an earlier submit out of this request.
                profileActivity.updateParams.clear();
                profileActivity.updateParams.put("first_name",
                        ProfileActivityNew.getFirstNameField(profileActivity).getText().toString());
                profileActivity.updateParams.put("last_name",
                        ProfileActivityNew.getLastNameField(profileActivity).getText().toString());
                profileActivity.updateParams.put("platform", "andorid");

                profileActivity.updateParams.put("mobile",
                        ProfileActivityNew.getMobileField(profileActivity).getText().toString());
                // find the radiobutton by returned id
                int radioButtonId = genderGroup
                        .getCheckedRadioButtonId();
                // layout is the dialog view that showEditProfileDialog set, so the lookup finds
                // the checked radio button inside the current dialog.
                profileActivity.genderButton = layout.findViewById(radioButtonId);

                // The button's label is sent lowercased, so a button labelled Male is sent as
                // male.
                profileActivity.updateParams.put("gender", ""
                        + profileActivity.genderButton.getText().toString()
                        .toLowerCase());
                /**
                 * Check the internet connection before submitting the update,
                 * otherwise show the network error message
                 */
                if (Utils.isNetworkAvailable(ProfileActivityNew.getContext(profileActivity))) {
                    if (ProfileActivityNew.getAuthToken(profileActivity).length() > 0) {
                        // uploadProfile's callbacks dismiss this progress dialog on every outcome.
                        ProfileActivityNew.getProgressDialog(profileActivity).show();
                        MoEngageUtil.trackApiCall("callUpDateProfile", "CALLED",
                                "Profile_Edit_Dialog_SUBMIT_Clicked");
                        ProfileActivityNew.submitProfileUpdate(
                                profileActivity,
                                profileActivity.updateParams);
                    }
                } else {
                    MoEngageUtil.trackApiCall("callUpDateProfile", "NOT CALLED",
                            "No Internet");
                    Utils.showAlertDialog(profileActivity,
                            profileActivity.getString(R.string.str_info),
                            profileActivity.getString(R.string.str_network_not_available),
                            true);
                }
            }
        }
    }
}
