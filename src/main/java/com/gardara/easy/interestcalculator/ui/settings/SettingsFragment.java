/*
 * Builds the settings screen from the root_preferences XML and wires three rows. The share row
 * opens a chooser holding a plain-text message. The rate row opens the store listing through a
 * market URI and falls back to a web URL. The language list routes each change through a
 * confirmation dialog. A confirmed language code is not stored by the list itself; it is passed to
 * the hosting activity, which onAttach requires to implement LanguageChangeListener.
 */
package com.gardara.easy.interestcalculator.ui.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.gardara.easy.interestcalculator.R;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    /**
     * Set in onAttach from the host context and read only by the dialog's OK button, so the
     * fragment must be attached before a language can be confirmed.
     */
    private LanguageChangeListener languageListener;

    /**
     * Shows a confirmation dialog whose message and button labels are in the chosen language. OK
     * forwards newValue to languageListener; Cancel only closes the dialog.
     */
    private void showLanguageDialog(String newValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String okay = getString(R.string.alert_ok_button_lang_en);
        String cancel = getString(R.string.alert_cancel_button_lang_en);
        // Unknown values keep the English buttons and show no message
        switch (newValue) {
            case "te":
                builder.setMessage(R.string.change_to_telugu);
                okay = getString(R.string.alert_ok_button_lang_te);
                cancel = getString(R.string.alert_cancel_button_lang_te);
                break;
            case "ml":
                builder.setMessage(R.string.change_to_malayalam);
                okay = getString(R.string.alert_ok_button_lang_ml);
                cancel = getString(R.string.alert_cancel_button_lang_ml);
                break;
            case "kn":
                builder.setMessage(R.string.change_to_kannada);
                okay = getString(R.string.alert_ok_button_lang_kn);
                cancel = getString(R.string.alert_cancel_button_lang_kn);
                break;
            case "hi":
                builder.setMessage(R.string.change_to_hindi);
                okay = getString(R.string.alert_ok_button_lang_hi);
                cancel = getString(R.string.alert_cancel_button_lang_hi);
                break;
            case "tl":
                builder.setMessage(R.string.change_to_tamil);
                okay = getString(R.string.alert_ok_button_lang_tl);
                cancel = getString(R.string.alert_cancel_button_lang_tl);
                break;
            case "en":
                builder.setMessage(R.string.change_to_english);
                okay = getString(R.string.alert_ok_button_lang_en);
                cancel = getString(R.string.alert_cancel_button_lang_en);
                break;
        }
        // This is the only path that hands the new language code on; nothing is passed on if the
        // user cancels or dismisses the dialog.
        builder.setPositiveButton(okay, (dialog, which) -> {
                    languageListener.onLanguageSelected(newValue);
                    dialog.dismiss();
                })
                .setNegativeButton(cancel, (dialog, which) -> dialog.dismiss());
        builder.show();

    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
        // requireNonNull throws during setup if either key is absent from the XML, so both rows
        // must exist.
        Preference keyShareApp = findPreference("key_share_app");
        Preference keyRateApp = findPreference("key_rate_app");
        Objects.requireNonNull(keyShareApp).setOnPreferenceClickListener(preference -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hey check out this VillageInterest Calculator App at: https://play.google.com/store/apps/details?id=com.gardara.easy.interestcalculator");
            // A chooser makes the system ask which app to share with each time, rather than using
            // a remembered default.
            Intent chooseIntent = Intent.createChooser(shareIntent, "Share Via");
            startActivity(chooseIntent);
            return true;
        });

        Objects.requireNonNull(keyRateApp).setOnPreferenceClickListener(preference -> {
            Uri uri = Uri.parse("market://details?id=" + requireActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack; MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().getPackageName())));
            }
            return true;
        });

        ListPreference languagePreference = (ListPreference) findPreference("LANG_KEY");

        // The new value is only applied after the user confirms the dialog
        Objects.requireNonNull(languagePreference).setOnPreferenceChangeListener((preference, newValue) -> {
            Log.d("SettingsFragment", "onPreferenceChange: " + newValue.toString());
            showLanguageDialog(newValue.toString());
            // Returning false makes the list reject newValue, so it does not save the value
            // itself; any applying is left to the confirm path.
            return false;
        });
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // LanguageChangeListener.
        languageListener = (LanguageChangeListener) context;
    }

    /**
     * Implemented by the host activity to receive a confirmed language code such as "hi" or "en".
     */
    public interface LanguageChangeListener {
        void onLanguageSelected(String newValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
}
