/*
 * Shows a DatePicker that starts at a given day and closes itself as soon as the user changes the
 * date. newInstance parses the caller's string into Year, Month and Day arguments, and onCreate
 * copies them into fields. onCreateView starts the picker from those fields with optional bounds.
 * onDateChanged writes the new date back into the same fields before dismissing with true.
 */
package app.options;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import app.code.DateFormats;
import app.net.BaseDialogFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseDialogFragment implements DatePicker.OnDateChangedListener {
    public int year;
    /**
     * Zero-based month, as used by Calendar and DatePicker, so March is stored as 2.
     */
    public int month;
    public int day;
    public TextView label;
    /**
     * Bounds for the picker in epoch milliseconds; a value of 0 or below is not applied, which
     * leaves that side open.
     */
    public long maxDate;
    public long minDate;

    public static DatePickerDialog newInstance(String date) {
        Calendar calendar = Calendar.getInstance();
        int year;
        int month;
        int day;

        // A null or empty string keeps the current date, while a string DateFormats.dateFormat
        // cannot parse makes the method return null instead of a dialog.
        if (date != null && date.length() > 0) {
            try {
                Date d = DateFormats.dateFormat.parse(date);
                if (d == null) {
                    return null;
                }
                calendar.setTime(d);
            }
            catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt("Year", year);
        args.putInt("Month", month);
        args.putInt("Day", day);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * コンストラクター
     */
    public DatePickerDialog() {
        super();
        this.label = null;
        this.maxDate = 0L;
        this.minDate = 0L;
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
        View view = i.inflate(2131492916, c);
        DatePicker p = (DatePicker)view.findViewById(2131296472);
        p.init(this.year, this.month, this.day, this);
        if (this.maxDate > 0L) {
            p.setMaxDate(this.maxDate);
        }
        if (this.minDate > 0L) {
            p.setMinDate(this.minDate);
        }
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        Dialog d = this.getDialog();
        if (d != null) {
            Window w;

            d.setCancelable(true);
            d.setCanceledOnTouchOutside(true);
            w = d.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(2131230916);
            }
        }
    }

    //***** OnDateChangedListener

    @Override
    public void onDateChanged(DatePicker v, int year, int month, int day) {
        // The picker calls this on every change, so the first pick both stores the date and closes
        // the dialog with true.
        this.year = year;
        this.month = month;
        this.day = day;
        dispatchDismiss(true);
        dismiss();
    }

    //***** BaseDialogFragment

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.year = arguments.getInt("Year");
            this.month = arguments.getInt("Month");
            this.day = arguments.getInt("Day");
        }
    }
}
