// Stand-in for the EazeGraph chart library's BarChart: a view that draws one bar per BarModel,
// scaled to the largest value, with the value above and the label below each bar.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.models.BarModel;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private final List<BarModel> bars = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addBar(BarModel bar) {
        bars.add(bar);
        invalidate();
    }

    public void clearChart() {
        bars.clear();
        invalidate();
    }

    /** Bars are drawn at full height at once; there is no animation here. */
    public void startAnimation() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bars.isEmpty())
            return;
        float max = 0;
        for (BarModel bar : bars)
            max = Math.max(max, bar.getValue());
        float text = paint.getTextSize();
        float width = getWidth() / (float) bars.size();
        float base = getHeight() - text * 1.5f;
        for (int i = 0; i < bars.size(); i++) {
            BarModel bar = bars.get(i);
            float height = max > 0 ? (base - text * 1.5f) * Math.max(0, bar.getValue()) / max : 0;
            float center = width * (i + 0.5f);
            paint.setColor(bar.getColor());
            canvas.drawRect(center - width * 0.35f, base - height, center + width * 0.35f, base, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(bar.getValue()), center, base - height - text * 0.3f, paint);
            canvas.drawText(bar.getLegendLabel(), center, getHeight() - text * 0.4f, paint);
        }
    }
}
