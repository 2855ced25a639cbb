/*
 * Displays the activity_otp layout once RazrActivity's own onCreate setup has run, and adds no
 * other behaviour.
 */
package com.belbera.test;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.belbera.R;
import com.belbera.activity.RazrActivity;

public class TestActivity extends RazrActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
    }
}
