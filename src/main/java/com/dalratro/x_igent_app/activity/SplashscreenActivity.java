package com.dalratro.x_igent_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalratro.x_igent_app.activity.tutorial_general.TutorialGeneralActivity;
import com.dalratro.x_igent_app.preference.MainPreference;

/**
 * Launcher: opens the screen that fits the saved state and closes.
 */
public class SplashscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainPreference pref = new MainPreference(getApplicationContext());

        Intent intent;
        // "newInstalled" turns true once the overview has been shown (OverviewActivity and
        // logoutUser set it); logged in means an email is saved.
        if (!pref.loadBooleanPreference(MainPreference.KEY_IS_OLD_INSTALLED)) {
            intent = new Intent(getApplicationContext(), OverviewActivity.class);
        } else if (pref.loadStringPreference(MainPreference.KEY_EMAIL) == null) {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        } else if (!pref.loadBooleanPreference(MainPreference.KEY_TUTORIAL)) {
            intent = new Intent(getApplicationContext(), TutorialGeneralActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
