package com.gardara.easy.interestcalculator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * SnackbarManager holds a snackbar that waits behind the shown one only weakly, so a garbage
 * collection can drop it. Tests start with none left over from an earlier test (the looper reset
 * dropped its timeout), and let a shown one time out before the next is asked for.
 */
public final class Snackbars {
    private Snackbars() {
    }

    public static void forgetLeftover() throws ReflectiveOperationException {
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method getInstance = manager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object instance = getInstance.invoke(null);
        for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
            Field field = manager.getDeclaredField(name);
            field.setAccessible(true);
            field.set(instance, null);
        }
    }

    public static void timeOut() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
