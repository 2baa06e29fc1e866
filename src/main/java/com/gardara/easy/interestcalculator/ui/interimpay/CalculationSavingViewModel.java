/*
 * Holds the interest record that the interim payment screen works on, as LiveData in an
 * activity-scoped ViewModel, so a record posted by one screen reaches any fragment that observes
 * it.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

public class CalculationSavingViewModel extends ViewModel {

    private final MutableLiveData<CalculationSavingRecord> savingRecordData;

    public CalculationSavingViewModel() {
        savingRecordData = new MutableLiveData<>();
    }

    public LiveData<CalculationSavingRecord> getSavingRecord() {
        return savingRecordData;
    }

    /**
     * Uses setValue, so it must be called on the main thread; an active observer gets the record
     * at once.
     */
    public void postSavingRecord(CalculationSavingRecord calculationSavingRecord){
        savingRecordData.setValue(calculationSavingRecord);
    }
}
