/*
 * Logs the tap, then opens the photo source chooser once the activity has recorded a permission
 * grant, and otherwise asks for the camera and storage permissions first.
 */
package com.belbera.activity;

import android.view.View;

import com.belbera.utils.MoEngageUtil;

public class EditDialogCameraListener implements View.OnClickListener {

    public ProfileActivityNew profileActivity;
    @Override
    public void onClick(View v) {
        MoEngageUtil.trackUiClick("Profile_Edit_Dialog_Camera");
        if (!ProfileActivityNew.isPermissionGranted(profileActivity)) {
            ProfileActivityNew.requestCameraPermissions(profileActivity);
        } else
            ProfileActivityNew.openMediaChooser(profileActivity);
    }
}
