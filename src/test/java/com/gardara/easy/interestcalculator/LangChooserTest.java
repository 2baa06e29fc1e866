/*
 * Runs the first-launch hand-off end to end. The chooser activity is set up, the Telugu radio
 * button is picked and saved, and the intent the chooser started is then used to build Home. The
 * save changes the stored preferences and the default locale, and Home is expected to come up in
 * te-IN with Telugu texts from that state alone.
 */
package com.gardara.easy.interestcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.gardara.easy.interestcalculator.view.HomeActivity;
import com.gardara.easy.interestcalculator.view.LangChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The first-launch chooser saves the picked language, applies it and opens Home in it. */
@RunWith(RobolectricTestRunner.class)
public class LangChooserTest {

    @Test
    public void pickedLanguageIsSavedAppliedAndHomeOpens() {
        LangChooserActivity chooser = Robolectric.buildActivity(LangChooserActivity.class).setup().get();
        Button save = chooser.findViewById(R.id.btn_save_lang);
        chooser.findViewById(R.id.rb_telugu).performClick();
        // Picking a language relabels the save button in that language before anything is saved.
        assertEquals(chooser.getString(R.string.alert_ok_button_lang_te), save.getText().toString());
        save.performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(chooser);
        assertEquals("te", prefs.getString("LANG_KEY", null));
        // FIRST_LAUNCH_KEY set to NO is what the launcher checks to route to Home next time, as
        // StartTest shows.
        assertEquals("NO", prefs.getString("FIRST_LAUNCH_KEY", null));
        // The save also sets the JVM default locale, language te with country IN.
        assertEquals(new Locale("te", "IN"), Locale.getDefault());
        assertTrue(chooser.isFinishing());
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home, started by that intent, comes up in the chosen locale (LocaleChanger's base context).
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(new Locale("te", "IN"), home.getResources().getConfiguration().getLocales().get(0));
        // and shows its texts in Telugu (values-te): the title, a label and the Calculate button.
        assertEquals("కాలిక్యులేటర్", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("అసలు మొత్తం", ((TextView) home.findViewById(R.id.lbl_principle_amount)).getText().toString());
        assertEquals("లెక్కించు", ((Button) home.findViewById(R.id.btn_calculate)).getText().toString());
    }
}
