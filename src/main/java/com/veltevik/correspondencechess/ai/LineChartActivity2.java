/*
 * Shows the player's stored rating history twice: as a line of whole numbers after a translated
 * label, and as a chart drawn by LineView into the chart container. onCreate reads the history
 * once, so the screen shows it as it was when opened.
 */
package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.List;

import lib.chart.ChartEntry;

/**
 * The player's rating history as a line, one point per finished training game, with the ratings
 * written above it.
 */
public class LineChartActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart);
        List<ChartEntry> history = AppPreferences.getRatingHistory(this);
        StringBuilder text = new StringBuilder(getString(R.string.tr_rating_history)).append(':');
        for (ChartEntry entry : history) {
            // The cast drops any fraction of the stored value.
            text.append(' ').append((int) entry.getValue());
        }
        ((TextView) findViewById(R.id.rating_history_text)).setText(text);
        ((FrameLayout) findViewById(R.id.rating_chart_container)).addView(new LineView(this, history));
    }

    /**
     * Draws the entries as a polyline scaled to the view.
     */
    private static class LineView extends View {
        private final List<ChartEntry> entries;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineView(Context context, List<ChartEntry> entries) {
            super(context);
            this.entries = entries;
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Start values are the extremes so that the first entry replaces both.
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (ChartEntry entry : entries) {
                min = Math.min(min, entry.getValue());
                max = Math.max(max, entry.getValue());
            }
            // Each step of getIndex moves x by the width over entries minus one, at least one so a
            // single entry does not divide by zero; five entries on 400 px give 100 px per step.
            float xStep = getWidth() / (float) Math.max(1, entries.size() - 1);
            // The height leaves a 4 px margin at top and bottom, and the span is at least 1 so a
            // flat history does not divide by zero; height 208 with ratings 1200 to 1400 puts 1400
            // at y 4 and 1200 at y 204.
            float yScale = (getHeight() - 8) / Math.max(1, max - min);
            // Each segment joins an entry to the one before, so fewer than two entries draw
            // nothing.
            for (int i = 1; i < entries.size(); i++) {
                ChartEntry from = entries.get(i - 1), to = entries.get(i);
                canvas.drawLine(from.getIndex() * xStep, getHeight() - 4 - (from.getValue() - min) * yScale,
                        to.getIndex() * xStep, getHeight() - 4 - (to.getValue() - min) * yScale, paint);
            }
        }
    }
}
