/*
 * Finds the launcher activity the way Android does, from the package's launch intent, and starts
 * it with that intent. It then lets one second of main-looper time pass so the delayed routing
 * runs, and returns the activity that was started. The test checks both routes: with no
 * FIRST_LAUNCH_KEY the language chooser opens, and with NO, Home opens.
 */
package com.gardara.easy.interestcalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.gardara.easy.interestcalculator.view.HomeActivity;
import com.gardara.easy.interestcalculator.view.LangChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher activity, started as Android starts it, routes after one second. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launcher entry, so the test follows whichever
        // activity is declared there.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        // Exactly one second of looper time passes; a route posted later than that leaves
        // getNextStartedActivity null, and the next line then throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("It opened " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void firstLaunchOpensLanguageChooserThenHome() throws Exception {
        assertEquals(LangChooserActivity.class.getName(), launch().getComponent().getClassName());
        // commit stores the flag synchronously, before the second launch builds a new splash
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("FIRST_LAUNCH_KEY", "NO").commit();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
