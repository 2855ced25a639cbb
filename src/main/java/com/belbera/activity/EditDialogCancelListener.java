/*
 * Runs when the edit dialog's close icon is tapped and undoes an unsent photo pick the same way as
 * EditDialogCancelButtonListener. The header and cover return to the stored picture, or the header
 * shows the default avatar, then the picked bitmap is recycled, imageFile is cleared and the
 * dialog is dismissed.
 */
package com.belbera.activity;

import android.view.View;

import com.belbera.R;
import com.belbera.utils.ImageUtils;
import com.belbera.utils.MoEngageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditDialogCancelListener implements View.OnClickListener {
    public ProfileActivityNew profileActivity;
    @Override
    public void onClick(View v) {
        MoEngageUtil.trackUiClick("Profile_Edit_Dialog_CANCEL");

        // getUserData must return a non-null profile here, because its picture field is read
        // directly.
        String userImage = ProfileActivityNew.getUserData(profileActivity).picture;

        if (userImage != null) {
            ImageLoader.getInstance()
                    .displayImage(userImage,
                            ProfileActivityNew.getUserProfileImage(profileActivity));
            if(ProfileActivityNew.getSelectedBitmap(profileActivity)!=null){
                ProfileActivityNew.getSelectedBitmap(profileActivity).recycle();
                ProfileActivityNew.setSelectedBitmap(profileActivity ,null);
            }
            ImageUtils.loadCoverFromUrl(ProfileActivityNew.getCoverPhoto(profileActivity),userImage,
                    R.color.shade_grey);
        } else
            ProfileActivityNew.getUserProfileImage(profileActivity).setImageResource(
                    R.drawable.default_user);
        profileActivity.imageFile = null;
        ProfileActivityNew.getEditProfileDialog(profileActivity).dismiss();

    }

}
