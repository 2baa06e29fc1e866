/*
 * Holds one on/off flag for the whole process, starting enabled, behind a lazily created single
 * instance. Creation is guarded by a lock, but reads and writes of the flag are not.
 */
package com.gardara.easy.interestcalculator.utils;

public class SharedFlag {
    private boolean enabled = true;
    private static SharedFlag instance = null;
    private static final Object lock =  new Object();
    private SharedFlag() {

    }
    public static SharedFlag getInstance() {
        synchronized (lock) {
            if(instance == null) {
                instance = new SharedFlag();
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
