/*
 * Holds the records chosen for the PDF in LiveData, so observers such as PdfCreationFragment get
 * the latest list.
 */
package com.gardara.easy.interestcalculator.ui.pdfview;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;

import java.util.List;

public class PdfRecordsViewModel extends ViewModel {
    private final MutableLiveData<List<CalculationSavingRecord>> recordsLiveData = new MutableLiveData<>();

    @NonNull
    public LiveData<List<CalculationSavingRecord>> getRecords() {
        return recordsLiveData;
    }

    public void setRecords(List<CalculationSavingRecord> records) {
        // setValue must be called on the main thread and notifies active observers straight away.
        recordsLiveData.setValue(records);
    }
}
