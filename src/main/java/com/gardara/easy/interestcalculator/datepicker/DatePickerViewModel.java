/*
 * Keeps the latest date pick in a MutableLiveData, so anything observing getDateLiveData from the
 * same ViewModel instance receives each DatePickResult handed to postDate.
 */
package com.gardara.easy.interestcalculator.datepicker;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardara.easy.interestcalculator.model.DatePickResult;

public class DatePickerViewModel extends ViewModel {
    private final MutableLiveData<DatePickResult> dateResult;

    public DatePickerViewModel(){
        super();
        dateResult=new MutableLiveData<>();
    }

    public LiveData<DatePickResult> getDateLiveData() {
        return dateResult;
    }
    /**
     * Uses setValue rather than postValue, so it must run on the main thread, as the date picker's
     * OK click listener does; observers get the value before this returns.
     */
    public void postDate(DatePickResult result){
        dateResult.setValue(result);
    }
}
