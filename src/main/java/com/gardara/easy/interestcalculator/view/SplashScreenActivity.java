/*
 * Shows a full-screen splash layout for one second, then opens the language chooser on first
 * launch or HomeActivity otherwise, and finishes itself. Before leaving it raises SharedFlag, so
 * HomeActivity recreates once after restoring the stored language.
 */
package com.gardara.easy.interestcalculator.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.franmontiel.localechanger.LocaleChanger;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.utils.SharedFlag;

import java.util.Objects;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale held by LocaleChanger to this screen's resources.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Use a handler to delay the execution of the code.
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so navigateNext runs on the UI thread after 1000 ms.
        handler.postDelayed(() -> {
            navigateNext();
        }, 1000);

    }

    private void navigateNext() {
        // HomeActivity clears this flag after the single recreate it causes.
        SharedFlag.getInstance().setEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent;
        // FIRST_LAUNCH_KEY is absent until the chooser saves NO, so the default YES sends a fresh
        // install to the chooser.
        if(Objects.equals(prefs.getString("FIRST_LAUNCH_KEY", "YES"), "YES")) {
            // navigate to language_chooser
            intent = new Intent(SplashScreenActivity.this, LangChooserActivity.class);
        }
        else {
            // navigate to HomeActivity.
            intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
