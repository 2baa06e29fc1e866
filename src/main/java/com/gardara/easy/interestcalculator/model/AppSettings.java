package com.gardara.easy.interestcalculator.model;

public class AppSettings {

    private static AppSettings instance;
    private boolean editMode = true;
    private static final Object LOCK = new Object();

    /**
     * The lock makes concurrent first calls create a single instance. editMode starts true.
     */
    public static AppSettings getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AppSettings();
            }
            return instance;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
