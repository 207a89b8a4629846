// Stand-in for the Persian date picker library's DatePickerDialog
// (com.mohamadamin.persianmaterialdatetimepicker), not the library itself. Written from this app's
// calls in SubmitCheckFragment and SubmitReceiptFragment: a small dialog with year, month and day
// pickers; month lengths come from ICU4J's Persian calendar.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based (0-11). */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String[] MONTHS = new String[] {
            "فروردین", "اردیبهشت", "خرداد", "تیر",
            "مرداد", "شهریور", "مهر", "آبان",
            "آذر", "دی", "بهمن", "اسفند" };

    private OnDateSetListener callBack;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // Years run 100 either side of the starting year; the library's dialog uses its own year
        // range, which setYearRange changes.
        final NumberPicker yearPicker = picker(context, year - 100, year + 100, year);
        final NumberPicker monthPicker = picker(context, 0, 11, monthOfYear);
        monthPicker.setDisplayedValues(MONTHS);
        final NumberPicker dayPicker = picker(context, 1, daysInMonth(year, monthOfYear), dayOfMonth);

        // The day range follows the chosen year and month (Esfand has 30 days only in leap years).
        NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(dayLimit);
        monthPicker.setOnValueChangedListener(dayLimit);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("تأیید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onDateSet(DatePickerDialog.this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private static int daysInMonth(int year, int monthOfYear) {
        return new PersianCalendar(year, monthOfYear, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
