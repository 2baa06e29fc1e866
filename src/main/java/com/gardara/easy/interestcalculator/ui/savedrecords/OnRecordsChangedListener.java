/*
 * Declares one no-argument callback method for an implementer to react to.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

public interface OnRecordsChangedListener {
    void onRecordsChanged();
}
