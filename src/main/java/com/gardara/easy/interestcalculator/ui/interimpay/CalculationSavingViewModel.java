package com.gardara.easy.interestcalculator.ui.interimpay;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

/**
 * Passes the chosen saving record to InterimPayFragment, which shows it and keeps it for
 * calculations.
 */
public class CalculationSavingViewModel extends x {

    private final p<CalculationSavingRecord> savingRecordData;

    public CalculationSavingViewModel() {
        savingRecordData = new p<>();
    }

    public LiveData<CalculationSavingRecord> getSavingRecord() {
        return savingRecordData;
    }

    /**
     * The record passed here is what InterimPayFragment.showSavingRecord receives.
     */
    public void postSavingRecord(CalculationSavingRecord calculationSavingRecord){
        savingRecordData.l(calculationSavingRecord);
    }
}
