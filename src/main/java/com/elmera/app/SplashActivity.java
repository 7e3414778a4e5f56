package com.elmera.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen; the React Native host takes it as its current activity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set; this activity starts nothing itself.
        setContentView(R.layout.activity_splash);
    }
}
