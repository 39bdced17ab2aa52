/*
 * Marks the days found in a given set: the calendar asks shouldDecorate about each day and applies
 * decorate to the days that match.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.ixmedor.condoprosupervisao.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;

/**
 * Calendar decorator that gives each day the service reported as available a green circle
 * background and the calendar text style.
 */
public class GreenDayDecorator implements DayViewDecorator
{

	private final Context context;
	/**
	 * The set is kept as passed, not copied, and lookups rely on CalendarDay's equals and
	 * hashCode.
	 */
	private final HashSet<CalendarDay> dates;
	private final Drawable highlightDrawable;

	public GreenDayDecorator(Context context, HashSet<CalendarDay> dates)
	{
		this.context = context;
		this.dates = dates;
		// The drawable is loaded once here, and that same instance is set on every matching day.
		highlightDrawable = ContextCompat.getDrawable(context, R.drawable.circulo_verde);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day)
	{
		return dates.contains(day);
	}

	@Override
	public void decorate(DayViewFacade view)
	{
		view.setBackgroundDrawable(highlightDrawable);
		view.addSpan(new TextAppearanceSpan(context, R.style.iZelador_calendario_tv));
	}
}
