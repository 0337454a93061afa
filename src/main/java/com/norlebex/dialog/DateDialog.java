package com.norlebex.dialog;

import android.content.Context;

import com.norlebex.BaseDialog;
import com.norlebex.R;

/**
 * Birthday picker: a DatePicker (R.id.data_datePicker) and a sure button (R.id.date_sure_button);
 * the caller reads the date and wires the button.
 */
public class DateDialog extends BaseDialog {

	public DateDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_date);
		setCanceledOnTouchOutside(true);
	}
}
