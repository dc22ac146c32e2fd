/* Stand-in for MPAndroidChart's BarEntry (the library is not in the registry): one bar. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
