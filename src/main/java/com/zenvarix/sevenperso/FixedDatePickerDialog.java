package com.zenvarix.sevenperso;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FixedDatePickerDialog extends DatePickerDialog
{
	/**
	 * The Calendar and formatter are shared statics and not thread-safe, so getInstance should
	 * only run on one thread.
	 */
	static Calendar lCal = Calendar.getInstance();
	static SimpleDateFormat mFormater = new SimpleDateFormat("dd/MM/yyyy");


	public FixedDatePickerDialog(Context context,
			OnDateSetListener callBack,
			int year, int monthOfYear,
			int dayOfMonth)
	{
		super(context, callBack, year, monthOfYear, dayOfMonth);

		// Below Android M only the calendar's week-number colour is changed, when the picker shows
		// a calendar view. From M on, the inverse background is forced instead.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			if (getDatePicker().getCalendarViewShown())
				getDatePicker().getCalendarView().setWeekNumberColor(Color.YELLOW);
		} else {
			setInverseBackgroundForced(true);
		}
	}


	/**
	 * The empty body means DatePickerDialog's own stop handling never runs.
	 */
	@Override
	protected void onStop()
	{
		// Ne fait rien a l'arret du dialogue
	}
	
	/**
	 * 
	 * @param pDateParDefaut
	 * @return une instance de FixedDatePickerDialog
	 */
	public static FixedDatePickerDialog getInstance(Context context, OnDateSetListener callBack,Date pDateParDefaut)
	{
		// A null date throws here. MONTH is zero-based, as the dialog expects, so March gives 2.
		lCal.setTime(pDateParDefaut);
		return new FixedDatePickerDialog(context, callBack,lCal.get(Calendar.YEAR), lCal.get(Calendar.MONTH), lCal.get(Calendar.DAY_OF_MONTH));
	}
}
