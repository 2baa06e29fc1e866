package com.gardara.easy.interestcalculator.datepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.DatePickResult;

/**
 * Dialog that shows a date picker seeded from its arguments and posts the picked date to
 * DatePickerViewModel.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * The keys written here must match the ones onCreate reads. Month is 0-based, as DatePicker expects,
     * so March is 2. A year of 0 leaves the picker on its own initial date.
     */
    public static DatePickerFragment newInstance(int field, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("FIELD", field);
        args.putInt("YEAR", year);
        args.putInt("MONTH", month);
        args.putInt("DAY", day);
        fragment.setArguments(args);
        return fragment;
    }

    private int fieldType, year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all four fields stay 0, so the picker is not moved and the title shows
        // the return date.
        if (getArguments() != null) {
            fieldType = getArguments().getInt("FIELD");
            year = getArguments().getInt("YEAR");
            month = getArguments().getInt("MONTH");
            day = getArguments().getInt("DAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_picker_fragment, container, false);
        DatePicker datePicker = view.findViewById(R.id.dp_date_pciker);
        Button btnOK = view.findViewById(R.id.btn_interim_save);
        Button btnCancel = view.findViewById(R.id.btn_interim_cancel);
        TextView tvTitle=view.findViewById(R.id.tv_dialogue_title);

        // Any code that gets DatePickerViewModel from the same owner requireActivity() receives this same
        // instance and so sees the posted date.
        DatePickerViewModel model = new ViewModelProvider(requireActivity()).get(DatePickerViewModel.class);

        // Year 0 means no date was given; updateDate is skipped rather than called with year 0.
        if (year != 0) {
            datePicker.updateDate(year, month, day);
        }
        // field 1 is the given date, any other value the return date
        tvTitle.setText(fieldType == 1 ? R.string.given_date : R.string.return_date);
        // The picker's month is 0-based too, so DatePickResult carries 0 to 11. The flag is true
        // only when fieldType is 1.
        btnOK.setOnClickListener(v -> {
            if (fieldType == 1) {
                model.postDate(new DatePickResult(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), true));
            } else {
                model.postDate(new DatePickResult(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), false));
            }
            dismiss();
        });
        btnCancel.setOnClickListener(v -> dismiss());

        return view;
    }
}
