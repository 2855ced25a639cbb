package com.belbera.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Switch;

import org.robolectric.RuntimeEnvironment;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.commonclasses.WaveHelper;
import com.belbera.network.MusicBrowser;
import com.belbera.network.MusicBrowser$1;
import com.belbera.network.MusicLoaderListener;
import com.belbera.test.TestActivity;
import com.belbera.util.GoogleLoginHelper$1;
import com.belbera.util.IabBroadcastReceiver;
import com.belbera.util.IabException;
import com.belbera.utils.FirebaseSimulator;
import com.belbera.widget.progressbar.CustomProgressBar;
import com.gelitenight.waveview.library.WaveView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import dm.audiostreamer.MediaMetaData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The small public parts, each run the way its caller would run it.
 */
public class SmallPartsTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Hears the music loader's answer. */
    static class Songs implements MusicLoaderListener {
        List<MediaMetaData> loaded;
        boolean noneFound;

        @Override
        public void onMusicLoaded(List<MediaMetaData> songList) {
            loaded = songList;
        }

        @Override
        public void onNoMusicFound() {
            noneFound = true;
        }
    }

    @Test
    public void musicListIsLoadedFromTheAssetAndAnEmptyListIsReportedAsNone() throws Exception {
        Songs songs = new Songs();
        MusicBrowser.loadMusic(context, songs);
        waitFor(() -> songs.loaded != null || songs.noneFound);
        assertEquals(3, songs.loaded.size());
        Field url = MediaMetaData.class.getDeclaredField("mediaUrl");
        url.setAccessible(true);
        assertEquals("https://media.example.com/music/morning-light.mp3", url.get(songs.loaded.get(0)));

        Songs none = new Songs();
        MusicBrowser$1 task = new MusicBrowser$1();
        task.listener = none;
        task.songs = MusicBrowser.parseMusicList("{\"music\":[]}", "music");
        task.onPostExecute(null);
        assertTrue(none.noneFound);

        // Without the asset there is no music either.
        Songs missing = new Songs();
        MusicBrowser.loadMusic(new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        }, missing);
        waitFor(() -> missing.noneFound);
    }

    /** A wave view that remembers the ratios it was given. */
    public static class RecordingWave extends WaveView {
        final List<Float> shifts = new ArrayList<>();
        float level;

        public RecordingWave(Context context) {
            super(context);
        }

        @Override
        public void setWaveShiftRatio(float ratio) {
            shifts.add(ratio);
            super.setWaveShiftRatio(ratio);
        }

        @Override
        public void setWaterLevelRatio(float ratio) {
            level = ratio;
            super.setWaterLevelRatio(ratio);
        }
    }

    @Test
    public void waveHelperAnimatesTheWaveUntilStopped() {
        RecordingWave wave = new RecordingWave(context);
        WaveHelper helper = new WaveHelper(wave);
        helper.start();
        assertTrue(helper.animatorSet.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0.5f, wave.level, 0f);
        assertTrue(wave.shifts.stream().anyMatch(r -> r > 0.2f && r < 0.8f));
        helper.stop();
        assertFalse(helper.animatorSet.isRunning());
    }

    @Test
    public void billingBroadcastReachesItsListenerAndAnErrorCarriesItsResult() {
        int[] heard = {0};
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(() -> heard[0]++);
        context.registerReceiver(receiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"),
                Context.RECEIVER_EXPORTED);
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);

        IabException error = new IabException(6, "Purchase failed");
        assertEquals("Purchase failed (response: 6)", error.getMessage());
        assertEquals(error.getMessage(), error.getResult().getMessage());
    }

    @Test
    public void failedGoogleSignInIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleLoginHelper$1 onComplete = new GoogleLoginHelper$1();
        onComplete.tag = "Login";
        onComplete.activity = activity;
        onComplete.category = "Login Screen";
        onComplete.progressBar = new CustomProgressBar(activity, "");
        onComplete.progressBar.show();
        FirebaseAuth.setUser(null);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null))
                .addOnCompleteListener(onComplete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(onComplete.progressBar.isShowing());
    }

    @Test
    public void testScreensShowTheirLayoutsAndTheSimulatorSetsFlags() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(test.findViewById(R.id.et_otp));
        FirebaseSimulator simulator = Robolectric.buildActivity(FirebaseSimulator.class).setup().get();
        ((Switch) simulator.findViewById(R.id.sw_mv_h)).setChecked(true);
        assertTrue(FirebaseSimulator.isFeatureEnabled("showMobileVerifyPopup"));
    }
}
