/*
 * Hosts the app's main screen, which has a toolbar, a navigation drawer and a navigation host with
 * four top-level destinations wired to the action bar and drawer menu. It also manages the
 * interface language. On create it reads the stored code under LANG_KEY and passes it to
 * applyLocale. applyLocale sets the JVM default locale, LocaleChanger and the resources
 * configuration, then recreates the activity when the language changed or SharedFlag is set. When
 * the settings screen reports a new language, saveLanguage applies it and stores it for later
 * starts. The ads SDK is initialised at the end of creation.
 */
package com.gardara.easy.interestcalculator.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.ui.settings.SettingsFragment;
import com.gardara.easy.interestcalculator.utils.SharedFlag;

import java.util.Locale;
import java.util.Objects;

public class HomeActivity extends AppCompatActivity implements SettingsFragment.LanguageChangeListener {
    /**
     * Built in onCreate from the four top-level destination ids and the drawer, and shared with
     * onSupportNavigateUp so up navigation follows the same rules.
     */
    private AppBarConfiguration appBarConfiguration;
    /**
     * Language code last restored from preferences; applyLocale compares it with the requested
     * code to decide whether to recreate.
     */
    private String currentLanguage = null;
    /**
     * Context whose resources applyLocale updates: the base context during the first restore, the
     * activity itself afterwards.
     */
    private Context appContext;

    /**
     * The five supported codes match case-insensitively and all pair with country IN; any other or
     * empty code falls through to en_US.
     */
    private void applyLocale(String lang) {
        Log.d("TAG_HomeActivity", "changeLang: changeLang ");
        Locale locale;

        if(lang.equalsIgnoreCase("te")) {
            locale = new Locale("te", "IN");
        }
        else if (lang.equalsIgnoreCase("tl")) {
            locale = new Locale("tl", "IN");
        }
        else if (lang.equalsIgnoreCase("hi")) {
            locale = new Locale("hi", "IN");
        }
        else if (lang.equalsIgnoreCase("kn")) {
            locale = new Locale("kn", "IN");
        }
        else if (lang.equalsIgnoreCase("ml")) {
            locale = new Locale("ml", "IN");
        }
        else {
            locale = new Locale("en", "US");
        }
        Locale.setDefault(locale);
        com.franmontiel.localechanger.LocaleChanger.setLocale(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

        // Recreates only when a language was already restored and either the new code differs or
        // SharedFlag is set. Example: the splash screen sets the flag, then onCreate restores te
        // and calls applyLocale(te). The codes match but the flag is on, so it is cleared and the
        // activity recreates once; the second pass sees the flag off and carries on.
        if (currentLanguage != null && (!currentLanguage.equals(lang) || SharedFlag.getInstance().isEnabled())) {
            // reset the flag
            SharedFlag.getInstance().setEnabled(false);
            Log.d("TAG_HomeActivity", "changeLang: Reacted Success ");
            // finally reload the activity
            recreate();
        }
    }

    /**
     * The locale is applied while currentLanguage still holds the old code, so a different choice
     * triggers recreate. The preference write still runs in this call after recreate() returns,
     * for restoreLanguage on the rebuilt activity to read.
     */
    private void saveLanguage(String lang){
        applyLocale(lang);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("LANG_KEY",lang);
        editor.apply();
    }

    private void initWithContext(Context context) {
        // Must be set before restoreLanguage, because applyLocale dereferences appContext.
        appContext = context;
        restoreLanguage();
    }

    private void hideKeyboard() {
        // Hide the soft keyboard
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                // getCurrentFocus may be null when nothing has focus; requireNonNull then throws,
                // and the catch below swallows it, leaving the keyboard as it is.
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
            }
        }
        catch(NullPointerException e){
            e.getLocalizedMessage();
        }
    }

    private void initAds() {
        // Initialize the Google Mobile Ads SDK.
        OnInitializationCompleteListener listener=initializationStatus -> {
        };
        // The completion listener is empty, so nothing waits on initialisation.
        MobileAds.initialize(this, listener);
    }

    private void restoreLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to an empty string when no language was stored, which lands in the English
        // branch below.
        currentLanguage = prefs.getString("LANG_KEY", "");
        if(currentLanguage != null) {
            if (currentLanguage.equalsIgnoreCase("te")) {
                applyLocale("te");
            } else if (currentLanguage.equalsIgnoreCase("tl")) {
                applyLocale("tl");
            } else if (currentLanguage.equalsIgnoreCase("hi")) {
                applyLocale("hi");
            } else if (currentLanguage.equalsIgnoreCase("kn")) {
                applyLocale("kn");
            } else if (currentLanguage.equalsIgnoreCase("ml")) {
                applyLocale("ml");
            }
            else {
                // Normalises any unrecognised value to en, so later comparisons in applyLocale use
                // the code that was actually applied.
                currentLanguage = "en";
                applyLocale("en");
            }
        }
    }

    /*
     * LifeCycle APIs..
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore Language..
        initWithContext(this.getBaseContext());
        // Populate..
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // From here on applyLocale updates the activity's own resources rather than the base
        // context's.
        appContext = this;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration.Builder mAppBarConfigBuilder = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_history,
                R.id.nav_saved, R.id.nav_settings);
        // Lets the up button open the drawer while on a top-level destination.
        mAppBarConfigBuilder.setOpenableLayout(drawer);
        appBarConfiguration = mAppBarConfigBuilder.build();

        // Fix Drawer Icon Colors.
        navigationView.setItemIconTintList(null);
        // Size is in pixels.
        navigationView.setItemIconSize(80);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // no TBD
            }

            // Fires repeatedly while the drawer moves, so the keyboard is dismissed as soon as the
            // drawer starts opening.
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // hide keyboard.
                hideKeyboard();
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // no TBD
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // no TBD
            }
        });
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Throws if the layout has no fragment under nav_host_fragment.
        NavController navController = Objects.requireNonNull(navHostFragment).getNavController();

        androidx.navigation.ui.NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navController);
        // Init Ads
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Opens the drawer at a top-level destination or pops the back stack; if neither applies,
        // falls back to the default behaviour.
        return androidx.navigation.ui.NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale held by LocaleChanger, so resources load in the
        // chosen language from the start.
        super.attachBaseContext(com.franmontiel.localechanger.LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    public void onLanguageSelected(String language) {
        // Called by SettingsFragment when the user picks a language.
        saveLanguage(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
