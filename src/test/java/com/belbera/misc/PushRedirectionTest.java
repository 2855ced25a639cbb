/*
 * Checks that the push listener held by MoEPushHelper at app start redirects a tapped notification
 * by login state. The same extras go to the listener twice, first as a guest and then after logIn.
 * The home intent the listener builds is then launched, so the pushed content's preview dialog can
 * be checked against the stub server's data.
 */
package com.belbera.misc;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.HomeScreen;
import com.belbera.activity.LoginSignupActivity_Old;
import com.belbera.interfaces.MoEngagePushListener;
import com.belbera.utils.NotificationPreviewDialog;
import com.moengage.pushbase.MoEPushHelper;
import com.moengage.pushbase.push.PushMessageListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tapped push: the listener registered at app start sends a guest to the
 * login chooser and a user with details to the home screen, which opens the pushed content.
 */
public class PushRedirectionTest extends ServerTest {

    @Test
    public void pushWithDeeplinkOpensContentForAUserAndLoginForAGuest() {
        // The test never registers a listener itself; it reads back the one set up when the
        // application started.
        PushMessageListener listener = MoEPushHelper.a().getPushMessageListener();
        assertTrue(listener instanceof MoEngagePushListener);
        Bundle extras = new Bundle();
        extras.putString("deeplink", "app://content");
        extras.putString("content_id", "cnt_photo_free");
        // A bare activity is the context the listener starts from, and its shadow records each
        // activity it starts.
        Activity tapped = Robolectric.buildActivity(Activity.class).setup().get();

        // With no session the listener drops the deeplink and starts the login chooser.
        listener.onHandleRedirection(tapped, extras);
        assertEquals(LoginSignupActivity_Old.class.getName(),
                shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());

        logIn();
        listener.onHandleRedirection(tapped, extras);
        // After login the listener starts HomeScreen and copies both the deeplink and the content
        // id onto that intent.
        Intent home = shadowOf(tapped).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("app://content", home.getStringExtra("deeplink"));
        assertEquals("cnt_photo_free", home.getStringExtra("content_id"));

        // HomeScreen is launched from the forwarded intent; it loads the content by id and shows
        // the preview later, hence the wait.
        Robolectric.buildActivity(HomeScreen.class, home).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationPreviewDialog);
        assertEquals("Studio portrait",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_preview_name));
    }
}
