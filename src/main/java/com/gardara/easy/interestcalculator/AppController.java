/*
 * Sets up the Android application object. On create it registers six supported locales with
 * LocaleChanger and installs MultiDex. Each configuration change goes to the superclass first and
 * then to LocaleChanger.
 */
package com.gardara.easy.interestcalculator;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.franmontiel.localechanger.LocaleChanger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppController extends MultiDexApplication {
    // List of supported languages/countries
    private static final  List<Locale> supportedLocales = Arrays.asList(
            new Locale("en","US"),
            new Locale("te","IN"),
            new Locale("tl","IN"),
            new Locale("hi","IN"),
            new Locale("kn","IN"),
            new Locale("ml","IN")
    );

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call must come first so the base context is attached before
        // MultiDex.install uses this application.
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass has applied newConfig, so LocaleChanger sees the configuration
        // that is now in effect.
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set the list of supported locales
        LocaleChanger.initialize(getApplicationContext(), supportedLocales);

        androidx.multidex.MultiDex.install(this);

    }
}
