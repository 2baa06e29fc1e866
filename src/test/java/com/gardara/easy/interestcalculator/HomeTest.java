/*
 * Drives the real HomeActivity under Robolectric. start stores English as the language and builds
 * the activity, and go picks drawer items and checks the navigation destination. calc feeds two
 * dates and a principal through the activity-scoped date ViewModel and reads the shown interest,
 * and adLoaded looks at a fragment's private interstitial ad. Everything runs on the paused main
 * looper, so the tests idle wherever a click posts work (navigation, dialogs, ad reload callbacks)
 * before asserting on its result. The controller field is shared by the helpers and must be set
 * before go or calc are used.
 */
package com.gardara.easy.interestcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.gardara.easy.interestcalculator.datepicker.DatePickerViewModel;
import com.gardara.easy.interestcalculator.model.DatePickResult;
import com.gardara.easy.interestcalculator.ui.historyrecords.HistoryRecordsFragment;
import com.gardara.easy.interestcalculator.ui.home.CalculatorFragment;
import com.gardara.easy.interestcalculator.ui.savedrecords.SavedRecordsFragment;
import com.gardara.easy.interestcalculator.ui.settings.SettingsFragment;
import com.gardara.easy.interestcalculator.view.HomeActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/** Navigation, settings and ad pacing, all inside HomeActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by start or by a test itself; go and calc read the current activity from it, which after
     * a recreate is the new instance, as the language test checks with assertNotSame.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity start() {
        // commit, unlike apply, writes synchronously, so the language is already stored when setup
        // runs the activity's creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("LANG_KEY", "en").commit();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** Picks a drawer item and returns the fragment then shown in the nav host. */
    private Fragment go(int id) {
        HomeActivity home = controller.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The menu action only posts the navigation work; idling runs it before the nav host is
        // inspected.
        idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The drawer item ids double as navigation destination ids, so a picked item must leave
        // the controller on the destination with the same id.
        assertEquals(id, host.getNavController().getCurrentDestination().getId());
        // The primary navigation fragment of the host's child manager is the screen now shown; a
        // later go returns the screen then shown, which is why the settings test fetches the
        // settings fragment again.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 1000 at 2 from 1 Jan 2020 to 1 Aug 2021 (1 year 7 months); returns the interest shown. */
    private String calc() {
        HomeActivity home = controller.get();
        // ViewModelProvider keyed on the activity returns that activity's single instance, so
        // dates posted here land in the same object any other holder scoped to this activity gets.
        DatePickerViewModel dates = new ViewModelProvider(home).get(DatePickerViewModel.class);
        // Months are 0-based: (2020, 0, 1) is 1 Jan 2020 and (2021, 7, 1) is 1 Aug 2021; true
        // marks the given date, false the return date.
        dates.postDate(new DatePickResult(2020, 0, 1, true));
        dates.postDate(new DatePickResult(2021, 7, 1, false));
        ((EditText) home.findViewById(R.id.et_principle_amount)).setText("1000");
        // The result text is read right after the click with no idling, so the calculation and the
        // text update must both happen within performClick.
        home.findViewById(R.id.btn_calculate).performClick();
        return ((TextView) home.findViewById(R.id.tv_interest_value)).getText().toString();
    }

    private static boolean adLoaded(Fragment f) throws Exception {
        // Reads the private field by its exact name interstitialAd, declared on the fragment's own
        // class; renaming it or moving it to a superclass makes getDeclaredField throw
        // NoSuchFieldException.
        Field ad = f.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ((InterstitialAd) ad.get(f)).isLoaded();
    }

    @Test
    public void drawerOpensTopLevelScreensWithToggle() {
        HomeActivity home = start();
        // The loop ends on nav_home, so the run finishes back on the calculator; a destination
        // that is not top-level would turn the icon toward the Up arrow and fail the progress
        // check.
        int[] ids = {R.id.nav_history, R.id.nav_saved, R.id.nav_settings, R.id.nav_home};
        Class<?>[] shown = {HistoryRecordsFragment.class, SavedRecordsFragment.class,
                SettingsFragment.class, CalculatorFragment.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], go(ids[i]).getClass());
            Toolbar toolbar = home.findViewById(R.id.toolbar);
            // The hamburger (progress 0), not the Up arrow.
            assertEquals(0f, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress(), 0f);
        }
    }

    @Test
    public void homeWithoutAStoredLanguageStartsOnceInEnglish() {
        // Built without start, so no LANG_KEY is written before setup.
        controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity home = controller.setup().get();
        // The controller follows a recreate (the language test sees a new instance after one), so
        // getting the same object back shows Home was not recreated during setup.
        assertSame(home, controller.get());
        assertEquals("Calculator", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void settingsChangeTheNextCalculation() {
        start();
        assertEquals(": 408", calc());  // yearly compounding on whole hundreds: 240, then 12 * 2 * 7
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) go(R.id.nav_settings);
        // COMP_MONTHS opens an edit dialog; after idling, its EditText is found under
        // android.R.id.edit and the positive button stores 6.
        settings.findPreference("COMP_MONTHS").performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("6");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // FRACTION is clicked once; going by the two expected values, it is what switches
        // compounding from whole hundreds to the exact principal.
        settings.findPreference("FRACTION").performClick();
        idle();
        go(R.id.nav_home);
        // Six-month periods, 3 compounded on exact principal (120, 134.4, 150.53), 1 month of 28.1.
        assertEquals(": 433.03", calc());
        // Fetched again because go returns the fragment now shown, and the earlier reference
        // belongs to the settings screen that was left.
        settings = (PreferenceFragmentCompat) go(R.id.nav_settings);
        // Both are clicked without idling, so each click must change its preference at once,
        // before calc runs.
        settings.findPreference("LMC_EXC").performClick();
        settings.findPreference("P_INT_TYPE_RUPEE").performClick();
        go(R.id.nav_home);
        // % a year: 2 / 12 a month; LMC_EXC leaves the last period uncompounded: 10 + 10.1 + 11.9.
        assertEquals(": 32", calc());
    }

    @Test
    public void languageShareAndRateActions() throws Exception {
        HomeActivity home = start();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) go(R.id.nav_settings);

        settings.findPreference("key_share_app").performClick();
        // The share action starts a chooser; its EXTRA_INTENT carries the ACTION_SEND, whose text
        // must include the package id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.gardara.easy.interestcalculator"));

        // Rate app: with no market app the web page opens; once a market app answers, the market.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        // With checkActivities on, Robolectric starts only intents something resolves. Order
        // matters: in the first pass only an http handler exists, so the market intent cannot
        // resolve and the web page must open; the second pass adds a market handler, and the same
        // click must then pick the market.
        for (String scheme : new String[] {"http", "market"}) {
            ComponentName app = new ComponentName("other." + scheme, "other.View");
            pm.addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            pm.addIntentFilterForActivity(app, filter);
            settings.findPreference("key_rate_app").performClick();
            assertEquals(scheme, shadowOf(home).getNextStartedActivity().getData().getScheme());
        }

        // Language: the choice is asked for in that language; OK saves it and recreates Home.
        settings.findPreference("LANG_KEY").performClick();
        idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the list is the entry the following asserts expect to be Telugu.
        list.performItemClick(null, 1, 1);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message and its OK label are already in the Telugu strings before
        // the switch takes place.
        assertEquals(home.getString(R.string.change_to_telugu), shadowOf(ask).getMessage().toString());
        assertEquals(home.getString(R.string.alert_ok_button_lang_te), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("te", PreferenceManager.getDefaultSharedPreferences(home).getString("LANG_KEY", null));
        // A new instance shows that OK recreated Home rather than updating it in place; the later
        // checks read that new instance from the controller.
        assertNotSame(home, controller.get());
        assertEquals("te", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The recreated Home speaks Telugu: the Settings title and the drawer's Calculator item.
        assertEquals("సెట్టింగ్స్", ((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("కాలిక్యులేటర్", ((NavigationView) controller.get().findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_home).getTitle().toString());
    }

    @Test
    public void homeShowsAnAdEveryThirdCalculation() throws Exception {
        // start lands on the calculator, so the fragment is taken straight from the nav host
        // without go.
        Fragment calculator = start().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Without idling, a shown ad stays used up: 3rd shows; 6th finds none and holds the count.
        for (char expected : "LLNNNNN".toCharArray()) {
            calc();
            // Seven calculations run with no idling: the first two leave the ad loaded, the third
            // uses it up, and since no reload callback can run, it stays unloaded through the
            // rest.
            assertEquals(expected == 'L', adLoaded(calculator));
        }
        idle();  // onAdClosed of the 3rd reloads
        assertTrue(adLoaded(calculator));
        calc();  // the owed 6th shows now
        assertFalse(adLoaded(calculator));
        idle();
        calc();  // 7th: counting resumed, no ad
        assertTrue(adLoaded(calculator));
    }

    @Test
    public void savedShowsAnAdEverySecondModeChange() throws Exception {
        HomeActivity home = start();
        Fragment saved = go(R.id.nav_saved);
        shadowOf(home).clickMenuItem(R.id.menu_calc_records);  // 1st: no ad
        shadowOf(home).clickMenuItem(R.id.menu_calc_records);  // leaving calc mode is not counted
        assertTrue(adLoaded(saved));
        shadowOf(home).clickMenuItem(R.id.menu_pdf_export);  // 2nd: ad shown
        assertFalse(adLoaded(saved));
        // Idling lets the closed ad reload, so the fragment holds a loaded ad again.
        idle();
        assertTrue(adLoaded(saved));
    }
}
