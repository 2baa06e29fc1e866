/*
 * Holds one selected record in LiveData so that observers receive each new value.
 * setSelectedRecord uses setValue, so it has to be called on the main thread.
 */
package com.gardara.easy.interestcalculator.ui.savedrecords;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

public class SavedRecordViewModel extends ViewModel {
    private final MutableLiveData<CalculationSavingRecord> selectedRecord = new MutableLiveData<>();

    public LiveData<CalculationSavingRecord> getSelectedRecord() {
        return selectedRecord;
    }

    public void setSelectedRecord(CalculationSavingRecord record) {
        selectedRecord.setValue(record);
    }
}
