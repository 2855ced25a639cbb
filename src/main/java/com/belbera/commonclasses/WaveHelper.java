package com.belbera.commonclasses;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.gelitenight.waveview.library.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * WaveHelper is a wrapper object of the WaveView, you can control the WaveView by the helper
 * easily.
 */
public class WaveHelper {

    public AnimatorSet animatorSet;
    public WaveView waveView;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
        initAnimators();
    }

    public void start() {
        // The wave is made visible even when no animator set exists.
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void stop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it and run before its
     * own fields are set.
     */
    public final void initAnimators() {

        List<Animator> animatorList = new ArrayList<>();

        // horizontal animation.
        // wave waves infinitely.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                waveView, "waveShiftRatio", 0f, 1f);
        // Shifts the wave by one full ratio per second and repeats forever, so the set never
        // finishes by itself; only stop() ends it.
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);

        // vertical animation.
        // water level increases from 0 to center of WaveView
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                waveView, "waterLevelRatio", 0f, 0.5f);
        // A zero duration makes the level jump straight to half height, so the interpolator has no
        // visible effect.
        waterLevelAnim.setDuration(0);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animatorList.add(waterLevelAnim);

        // amplitude animation.
        // wave grows from nearly flat to its full amplitude once
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                waveView, "amplitudeRatio", 0.0001f, 0.05f);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

}
