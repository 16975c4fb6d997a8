/*
 * Draws every data set of a LineData as a plain polyline. All sets share one x range and one y
 * range, scaled into the area inside the viewport offsets, with circles, value labels, x labels
 * spaced by granularity and a legend line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

// Stand-in for the chart library's LineChart: a plain view that draws each data set as a straight
// polyline with a circle and a value label at every point, the x labels under the chart and a
// legend line at the top. Viewport offsets are in pixels, text sizes and line sizes in dp.
public class LineChart extends View {
    /**
     * Both y axes are handed out for configuration but never read when drawing, whereas the
     * library draws their labels and grid lines.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    /**
     * The description is stored but never drawn, whereas the library draws its text in a corner of
     * the chart.
     */
    private Description description;
    private LineData data;
    private float offsetLeft = 40;
    private float offsetTop = 40;
    private float offsetRight = 40;
    private float offsetBottom = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    // null means no description
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;

        // Value range over all data sets; the y range always includes 0
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0;
        float maxY = 0;
        int points = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
                points++;
            }
        }

        drawLegend(canvas, density);
        if (points == 0) return;

        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;
        float left = offsetLeft;
        float top = offsetTop;
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = left + (e.getX() - minX) / spanX * width;
                float py = top + height - (e.getY() - minY) / spanY * height;
                if (j == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(set.getValueTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float radius = set.getCircleRadius() * density;
            ValueFormatter formatter = set.getValueFormatter();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = left + (e.getX() - minX) / spanX * width;
                float py = top + height - (e.getY() - minY) / spanY * height;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, set.getCircleHoleRadius() * density, paint);
                String label = formatter.getPointLabel(e);
                if (!label.isEmpty()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(label, px, py - radius - 4 * density, paint);
                }
            }
        }

        // x labels one granularity step apart, under the chart
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = xAxis.getGranularity();
            float first = (float) Math.ceil(minX / step) * step;
            int count = (int) Math.floor((maxX - first) / step + 0.001f) + 1;
            float y = top + height + paint.getTextSize() + 4 * density;
            for (int k = 0; k < count; k++) {
                float x = first + k * step;
                String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                canvas.drawText(label, left + (x - minX) / spanX * width, y, paint);
            }
        }
    }

    // One line at the top centre: a circle in the data set's colour, then its label
    private void drawLegend(Canvas canvas, float density) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legend.getTextSize() * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float size = paint.getTextSize();
        float gap = 6 * density;
        float total = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (i > 0) total += 3 * gap;
            total += size + gap + paint.measureText(data.getDataSetByIndex(i).getLabel());
        }
        float x = (getWidth() - total) / 2;
        float baseline = gap + size;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (i > 0) x += 3 * gap;
            paint.setColor(set.getColor());
            canvas.drawCircle(x + size / 2, baseline - size / 3, size / 2, paint);
            x += size + gap;
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel());
        }
    }
}
