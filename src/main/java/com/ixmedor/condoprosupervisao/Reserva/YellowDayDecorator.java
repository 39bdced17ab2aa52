/*
 * Calendar day decorator that paints each day in the given set with the yellow circle drawable and
 * the calendar text style. The set is held by reference, so its contents when the calendar
 * decorates determine which days are painted. The drawable is loaded once and reused for every
 * decorated day.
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

public class YellowDayDecorator implements DayViewDecorator
{

	private final Context context;
	private final HashSet<CalendarDay> dates;
	private final Drawable highlightDrawable;

	public YellowDayDecorator(Context context, HashSet<CalendarDay> dates)
	{
		this.context = context;
		this.dates = dates;
		highlightDrawable = ContextCompat.getDrawable(context, R.drawable.circulo_amarelo);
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
