package com.belbera.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of every screen of the app.
 */
public class RazrActivity extends AppCompatActivity {
}
