package com.gardara.easy.interestcalculator.model;

public class AppSettings {

    private static AppSettings instance;
    private boolean enabled = true;
    private static final Object LOCK = new Object();

    /**
     * The lock makes concurrent first calls create a single instance. enabled starts true.
     */
    public static AppSettings getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AppSettings();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
