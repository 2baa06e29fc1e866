/*
 * First-launch screen where the user picks the interface language from a radio group. Each checked
 * button sets an index from 0 to 5 and relabels the save button. loadLanguage maps that index to a
 * language code and locale and stores the code with a marker that the first launch is done. It
 * then applies the locale and moves on to HomeActivity.
 */
package com.gardara.easy.interestcalculator.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.franmontiel.localechanger.LocaleChanger;
import com.gardara.easy.interestcalculator.R;

import java.util.Locale;

public class LangChooserActivity extends AppCompatActivity {
    /**
     * Index chosen in the radio group: 0 English, 1 te, 2 tl, 3 hi, 4 kn, 5 ml. It stays 0 if the
     * selection never changes, so English is saved.
     */
    private int selectedLanguage = 0;

    private void saveLanguagePrefs(String lang) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Setting NO makes the splash screen open HomeActivity instead of this screen on later
        // starts.
        editor.putString("FIRST_LAUNCH_KEY", "NO");
        editor.putString("LANG_KEY", lang);
        editor.apply();
    }

    /**
     * The View parameter is not used. Codes and locales match those in HomeActivity.applyLocale;
     * for example, index 3 stores hi and applies hi_IN.
     */
    public void loadLanguage(View view) {
        String lang = "en";
        Locale locale;
        switch (selectedLanguage) {
            case 1:
                lang = "te";
                locale = new Locale("te", "IN");
                break;
            case 2:
                lang = "tl";
                locale = new Locale("tl", "IN");
                break;
            case 3:
                lang = "hi";
                locale = new Locale("hi", "IN");
                break;
            case 4:
                lang = "kn";
                locale = new Locale("kn", "IN");
                break;
            case 5:
                lang = "ml";
                locale = new Locale("ml", "IN");
                break;
            default:
                lang = "en";
                locale = new Locale("en", "US");
        }
        // HomeActivity reads this code back from LANG_KEY when it starts.
        saveLanguagePrefs(lang);
        Locale.setDefault(locale);
        LocaleChanger.setLocale(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Intent homeIntent = new Intent(LangChooserActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        // Finishing removes the chooser from the back stack, so pressing back on the home screen
        // does not return here.
        this.finish();
    }

    /*LifeCycle APIs*/
    @SuppressLint("NonConstantResourceId")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_chooser);
        Button button = findViewById(R.id.btn_save_lang);

        RadioGroup languageToggleGroup = findViewById(R.id.rg_language);
        languageToggleGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any id not listed below, including the English button, falls into default and
            // selects index 0.
            switch (i) {
                default:
                    selectedLanguage = 0;
                    button.setText(R.string.alert_ok_button_lang_en);
                    break;
                case R.id.rb_telugu:
                    selectedLanguage = 1;
                    button.setText(R.string.alert_ok_button_lang_te);
                    break;
                case R.id.rb_tamil:
                    selectedLanguage = 2;
                    button.setText(R.string.alert_ok_button_lang_tl);
                    break;
                case R.id.rb_hindi:
                    selectedLanguage = 3;
                    button.setText(R.string.alert_ok_button_lang_hi);
                    break;
                case R.id.rb_kannada:
                    selectedLanguage = 4;
                    button.setText(R.string.alert_ok_button_lang_kn);
                    break;
                case R.id.rb_malayalam:
                    selectedLanguage = 5;
                    button.setText(R.string.alert_ok_button_lang_ml);
                    break;
            }
        });
    }
}
