/* Stand-in for MPAndroidChart's PieData (the library is not in the registry): one data set of slices. */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(new PieDataSet[] {dataSet});
    }
}
