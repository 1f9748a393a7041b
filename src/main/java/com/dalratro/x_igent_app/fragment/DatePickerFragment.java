package com.dalratro.x_igent_app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dalratro.x_igent_app.fragment.settings_fragment.FragmentChangeBirthdate;

import java.util.Calendar;

/**
 * Date picker dialog. The picked date goes back to the target fragment's onActivityResult as
 * epoch milliseconds in the FragmentChangeBirthdate.KEY_DATE extra.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_DATE = "argDate";

    /**
     * A picker that opens at dateMillis.
     */
    public static DialogFragment create(long dateMillis) {
        Bundle args = new Bundle();
        args.putLong(ARG_DATE, dateMillis);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Keeps the time of day of the date the picker opened with; only the date changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));
        calendar.set(year, month, dayOfMonth);
        Intent intent = new Intent();
        intent.putExtra(FragmentChangeBirthdate.KEY_DATE, calendar.getTimeInMillis());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
