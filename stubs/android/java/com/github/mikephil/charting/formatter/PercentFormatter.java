/* Stand-in for MPAndroidChart's PercentFormatter (the library is not in the registry): labels a value as a percentage. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("0.0");

    /** The chart is not kept: it draws nothing, so each value given here is already the one to show. */
    public PercentFormatter(PieChart chart) {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
