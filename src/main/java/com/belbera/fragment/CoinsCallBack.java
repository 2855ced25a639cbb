/*
 * Handles the reply to the coins request that FragmentProfile.onResume sends. On a 200 status with
 * a non-null coin value, it writes the value into the profile's coins text and stores it as the
 * wallet balance in SingletonUserInfo. A null body or a network error is shown to the user as a
 * toast.
 */
package com.belbera.fragment;

import android.widget.Toast;

import com.belbera.R;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.models.coinpackages.Coins;
import com.belbera.retrofit.RestCallBack;
import com.belbera.utils.ViewUtils;

import retrofit2.Response;

public class CoinsCallBack extends RestCallBack<Coins> {

    /**
     * The caller sets this before enqueueing, because the text update and both toasts read this
     * fragment's coinsText or context.
     */
    public FragmentProfile profile;

        @Override
        public void onSuccess(Response<Coins> pResponse) {
            // A non-200 status, missing data or null coins leave the display and balance
            // unchanged; only a null body shows the error toast.
            if(pResponse.body() != null){
                if(pResponse.body().status_code == 200){
                    if(pResponse.body().data != null) {
                        if (pResponse.body().data.coins != null) {

                            ViewUtils.setText(profile.coinsText,
                                    pResponse.body().data.coins != null ?
                                             pResponse.body().data.coins : "");
                            // updateCoinsDisplay reads this stored balance on the next resume, so
                            // the text shows a value before this request answers again.
                            SingletonUserInfo.getInstance().setWalletBalance(pResponse.body().data.coins);
                        }
                    }
                }
            }else{
                Toast.makeText(profile.context,profile.context.getString(R.string.txt_something_wrong),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int pErrorCode, String pMessage) {
            Toast.makeText(profile.context,pMessage,Toast.LENGTH_SHORT).show();
        }
}
