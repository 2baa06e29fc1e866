// Stand-in for com.franmontiel.localechanger.LocaleChanger (the LocaleChanger library, not served
// here). Only the members the app calls: initialize, setLocale, configureBaseContext,
// onConfigurationChanged. It keeps the supported locales and the chosen one (persisted in its own
// SharedPreferences file) and gives base contexts that locale.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleChanger {
    private static final String PREFS_FILE = "locale_changer";
    private static final String KEY_LOCALE = "locale";

    private static Context appContext;
    private static List<Locale> supportedLocales;
    private static Locale currentLocale;

    private LocaleChanger() {
    }

    /** Keeps the supported locales and restores the chosen one (else a default) and applies it. */
    public static void initialize(Context context, List<Locale> locales) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        supportedLocales = new ArrayList<>(locales);
        String stored = prefs().getString(KEY_LOCALE, null);
        currentLocale = stored != null ? Locale.forLanguageTag(stored) : defaultLocale();
        Locale.setDefault(currentLocale);
    }

    /** Chooses the locale, persists it and makes it the default one. */
    public static void setLocale(Locale locale) {
        currentLocale = locale;
        if (appContext != null) {
            prefs().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        }
        Locale.setDefault(locale);
    }

    /** Returns a context whose resources use the chosen locale; the context itself before initialize. */
    public static Context configureBaseContext(Context context) {
        if (currentLocale == null) {
            return context;
        }
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(currentLocale);
        return context.createConfigurationContext(config);
    }

    /** Puts the chosen locale back after a system configuration change reset it. */
    public static void onConfigurationChanged() {
        if (currentLocale == null) {
            return;
        }
        Locale.setDefault(currentLocale);
        Resources resources = appContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(currentLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /** The system locale if supported (or one of its language), else the first supported one. */
    private static Locale defaultLocale() {
        Locale system = Locale.getDefault();
        if (supportedLocales.contains(system)) {
            return system;
        }
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(system.getLanguage())) {
                return locale;
            }
        }
        return supportedLocales.get(0);
    }
}
