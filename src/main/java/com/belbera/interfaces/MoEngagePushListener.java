/*
 * Routes taps on push notifications according to sign-in state and extras. A user with stored
 * details whose extras include a deeplink is sent to HomeScreen with the deeplink and content_id
 * extras. A user with stored details but no deeplink gets the base class's default redirection. A
 * user without details is sent to LoginSignupActivity_Old in a new task, with the activities above
 * it cleared.
 */
package com.belbera.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belbera.activity.HomeScreen;
import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.activity.LoginSignupActivity_Old;
import com.moengage.pushbase.push.PushMessageListener;

/**
 * Moengage push message listener
 * We use it for handling redirection request
 */
public class MoEngagePushListener extends PushMessageListener {

    @Override
    public void onHandleRedirection(Activity activity, Bundle extras) {
        Log.d("MoPushListener", "onHandleRedirection -> " + extras.toString());
        if (SingletonUserInfo.getInstance().hasUserDetails()) {
            // get accepts a value of any type, but getString returns null when the value is not a
            // String, so deeplink can still be null here.
            if (extras.get("deeplink") != null) {
                String deeplink = extras.getString("deeplink");
                // When content_id is absent, getString returns null and the extra is passed on as
                // null.
                String content_id = extras.getString("content_id");
                Intent intent = new Intent(activity, HomeScreen.class);
                intent.putExtra("deeplink", deeplink);
                intent.putExtra("content_id", content_id);
                activity.startActivity(intent);
            } else {
                super.onHandleRedirection(activity, extras);
            }
        } else {
            Intent intent = new Intent(activity, LoginSignupActivity_Old.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
