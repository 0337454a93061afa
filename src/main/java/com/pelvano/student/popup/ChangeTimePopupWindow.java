/*
 * Holds a start and an end date as text in two fields, filled either by a date dialog or by
 * setTimeRange, and reports them through ChangeTimeListener. onClick chooses its action by the
 * clicked view's id: a date field opens pickDate on that same field, and the confirm button checks
 * the order of the dates and reports them. The reset button empties both fields and reports two
 * empty strings, and the shade only asks the listener to close. The window never dismisses itself,
 * so closing is left to the listener.
 */
package com.pelvano.student.popup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drop-down of the schedule's time filter: a start and an end date (yyyy-MM-dd), each picked
 * with a date dialog. "确定" reports the range, "重置" reports an empty range, the shade closes it.
 */
public class ChangeTimePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * getTimeClick receives either the two field texts or two empty strings, where an empty string
     * means that side of the range is unset.
     */
    public interface ChangeTimeListener {
        void getTimeClick(String start, String end);

        void onTimePopupWindowDismiss();
    }

    private Context context;
    private ChangeTimeListener listener;
    private TextView startText;
    private TextView endText;

    /**
     * The window fills the screen in both directions, so the shade view in the layout can take the
     * taps around the content.
     */
    public ChangeTimePopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_change_time, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        View view = getContentView();
        startText = (TextView) view.findViewById(R.id.time_start);
        endText = (TextView) view.findViewById(R.id.time_end);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        view.findViewById(R.id.time_sure).setOnClickListener(this);
        view.findViewById(R.id.time_reset).setOnClickListener(this);
        view.findViewById(R.id.popup_shade).setOnClickListener(this);
    }

    public void setListener(ChangeTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Null becomes an empty string, so the fields and the comparison in onClick never see null.
     */
    public void setTimeRange(String start, String end) {
        startText.setText(start == null ? "" : start);
        endText.setText(end == null ? "" : end);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time_start || id == R.id.time_end) {
            pickDate((TextView) v);
        } else if (id == R.id.time_sure) {
            String start = startText.getText().toString();
            String end = endText.getText().toString();
            // dates compare as text in yyyy-MM-dd
            if (!start.equals("") && !end.equals("") && start.compareTo(end) > 0) {
                // The range is refused only when both dates are set and the start sorts after the
                // end, for example the 10th against the 3rd of one month. Returning here leaves
                // the fields unchanged and the listener uninformed. A half-filled range, with one
                // side empty, passes through.
                Toast.makeText(context, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.getTimeClick(start, end);
            }
        } else if (id == R.id.time_reset) {
            // The fields are cleared before reporting, so the window shows an empty range the next
            // time it opens.
            setTimeRange("", "");
            if (listener != null) {
                listener.getTimeClick("", "");
            }
        } else if (id == R.id.popup_shade) {
            if (listener != null) {
                listener.onTimePopupWindowDismiss();
            }
        }
    }

    /**
     * The dialog always opens at today's date, not at the date already in the field, and the date
     * the user sets overwrites the text of the field that was tapped.
     */
    private void pickDate(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. For example, month 0 and day
                // 5 become -01-05, zero-padded so the text comparison in onClick stays in date
                // order.
                target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
