package com.gk.carescale.template;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A date dialog for a year and a month only: the day field is hidden and the listener gets day 1.
 * The month is 0 to 11, as in DatePickerDialog.
 */
public class YearMonthPickerDialog extends DatePickerDialog {

	public YearMonthPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
		super(context, callBack, year, monthOfYear, 1);
		View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		if (day != null) {
			day.setVisibility(View.GONE);
		}
	}
}
