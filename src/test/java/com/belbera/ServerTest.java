/*
 * Prepares each test. @Before starts the content providers, clears the user singleton and the last
 * click time, starts a StubServer and points both API clients at it before building them; @After
 * stops the server. waitFor is how tests let queued callbacks reach the main thread.
 */
package com.belbera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbera.commonclasses.SingletonUserInfo;
import com.belbera.retrofit.ApiClient;
import com.belbera.retrofit.PostApiClient;
import com.belbera.stubserver.StubServer;
import com.belbera.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in API server on 127.0.0.1, the app pointed at it, and a
 * wait that lets the main looper run until an answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The content providers that the manifest declares, which Robolectric does not start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // A new app process starts without the last test's user in memory.
        SingletonUserInfo.instance = null;
        // Nor the last tap's time, which Robolectric's restarted clock would read as a double tap.
        Field lastClickTime = Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, -1);
        server = StubServer.start();
        // Each test starts a new server, so both base URLs are replaced and both clients rebuilt
        // every time.
        ApiClient.stagingBaseUrl = server.baseUrl();
        PostApiClient.stagingBaseUrl = server.baseUrl();
        ApiClient.init();
        PostApiClient.initPostRetrofit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not Robolectric's clock, so the ten seconds pass even
        // while the looper is only being idled.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs the tasks already queued on the main looper, where callbacks are
            // delivered; the condition is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short pause gives the server and network threads time to answer before the
                // next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
