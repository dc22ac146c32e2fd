/*
 * Shows one chart, picked by the integer "type" intent extra: 0 draws speed over time as a line, 1
 * draws time spent in three speed bands as a pie, and any other value draws the "distances" list
 * as bars. onCreate reads the extras before setContentView, so myGraphics or the static distances
 * list is filled before the matching create method reads it. The layout holds all three charts,
 * and the two not chosen are set GONE so they take no space. pieDatasetSlice is a static helper
 * that styles a pie dataset and wraps it in PieData.
 */
package com.meldatra.movistarmoto.principalMenu.Telematics;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.GraphicsData;
import com.meldatra.movistarmoto.utils.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class GraphActivity extends AppCompatActivity {

    GraphicsData myGraphics;
    private LineChart lineChart;
    private BarChart barChart;
    private PieChart pieChart;
    private Integer type;
    /**
     * Static, so it keeps the last bar-chart list across instances. It is assigned only when type
     * is neither 0 nor 1.
     */
    public static ArrayList<Integer> distances;
    public static final String TAG = "Graphics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getInt returns 0 when "type" is absent, which selects the line chart.
        type = getIntent().getExtras().getInt("type");

        // Types 0 and 1 read the serializable GraphicsData under "data". Any other type reads only
        // "distances" and leaves myGraphics unset, which the bar path never touches.
        if( type != 0 && type !=1 ){
            distances =  getIntent().getExtras().getIntegerArrayList("distances");
        } else{
            myGraphics = (GraphicsData) getIntent().getExtras().getSerializable("data");
        }

        setContentView(R.layout.activity_one_graph);

        lineChart = findViewById(R.id.linechart);
        barChart = findViewById(R.id.barchart);
        pieChart = findViewById(R.id.piechart);

        lineChart.setVisibility(View.INVISIBLE);
        barChart.setVisibility(View.INVISIBLE);
        pieChart.setVisibility(View.INVISIBLE);

        if(type == 0){
            lineChart.setVisibility(View.VISIBLE);
            pieChart.setVisibility(View.GONE);
            barChart.setVisibility(View.GONE);
            createSpeedTimeLine();
            //Customize legend
            Legend legend = lineChart.getLegend();
            // The line legend sits at the top right as one horizontal row with a line-shaped key.
            legend.setFormSize(10f);
            legend.setForm(Legend.LegendForm.LINE);
            legend.setTextSize(13f);
            legend.setTextColor(Color.BLACK);
            legend.setXEntrySpace(5f);
            legend.setYEntrySpace(15f);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        } else if ( type == 1){
            pieChart.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.GONE);
            createKiloTimePie();
            //Customize legend
            Legend legend = pieChart.getLegend();
            // The pie legend is a vertical list at the top left with square keys, shifted 30 from
            // the left edge.
            legend.setFormSize(15f);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setTextSize(14f);
            legend.setTextColor(Color.BLACK);
            legend.setXOffset(30f);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        } else{
            pieChart.setVisibility(View.GONE);
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);
            createDistancesBar();
        }


    }

    /**
     * Each speed string is parsed with Float.parseFloat and plotted against its index. A
     * non-numeric string throws NumberFormatException, and the times list must be at least as long
     * as the speeds list.
     */
    public void createSpeedTimeLine(){


        List<Entry> line = new ArrayList<>();

        for(int i = 0; i <= myGraphics.getArrayOfSpeeds().size()-1; i++){
            line.add(new Entry(i,Float.parseFloat(myGraphics.getArrayOfSpeeds().get(i))));
        }
        LineDataSet dataSet = new LineDataSet(line, "Speed progress (km/h)"); // add entries to dataset
        dataSet.setLineWidth(3f);
        dataSet.setColor(getResources().getColor(R.color.colorPrimary));

        LineData lineData = new LineData(dataSet);
        lineChart.setData(lineData);
        lineChart.getDescription().setEnabled(false);
        lineChart.invalidate(); // refresh

        // Index i of the speed list pairs with index i of the time list. For example, speeds
        // ["40","55"] give ticks at x=0 and x=1, labelled with the first two times after
        // Utils.getCurrentTimeZoneHourMin formats them.
        String[] times = new String[line.size()];
        for(int i = 0; i <= line.size() - 1; i++){
            times[i] = Utils.getCurrentTimeZoneHourMin(myGraphics.getArrayOfTimes().get(i));
        }
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // X values are the entry indices 0..n-1. The axis can reach past them (one point
                // widens it to -1..1), and such values get no label.
                return v >= 0 && v < times.length ? times[(int) v] : "";
            }
        };

        XAxis xAxis = lineChart.getXAxis();
        // Granularity 1 keeps ticks on whole numbers, so each tick maps to exactly one entry
        // index.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(formatter);
        YAxis left = lineChart.getAxisLeft();
        left.setTextSize(14.0f);
        // Only the left axis shows values, with larger text.
        lineChart.getAxisRight().setEnabled(false);
    }

    /**
     * Each distance becomes a bar at x equal to its index. A width of 0.9 leaves a 0.1 gap between
     * neighbouring bars.
     */
    public void createDistancesBar(){
        List<BarEntry> bars = new ArrayList<>();
        for(int i = 0; i <= distances.size()-1; i++){
            bars.add(new BarEntry(i, distances.get(i)));
        }
        BarDataSet set = new BarDataSet(bars, "BarDataSet");
        BarData data = new BarData(set);
        data.setBarWidth(0.9f); // set custom bar width
        barChart.setData(data);
        barChart.setFitBars(true); // make the x-axis fit exactly all bars
        barChart.invalidate(); // refresh

        // One label per bar, built as "p_" plus the index. Three distances give p_0, p_1 and p_2.
        final String[] period = new String[bars.size()];

        for(int i = 0; i <= period.length -1; i++){
            period[i] = "p_" +i;
        }
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast value is used directly as an index into period, so it relies on ticks
                // falling on bar indices 0..n-1.
                return period[(int) value];
            }
        };
        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(formatter);

    }

    /**
     * Sums getArrayOfTotalSpeeds over three fixed index ranges: 0–4 for "0-50", 5–11 for "50-120"
     * and 12–19 for ">120". The list needs at least 20 elements, or get throws.
     */
    public void createKiloTimePie(){

        List <PieEntry> valueSet = new ArrayList<>();

        Float upTo50 =0f,from50To120=0f,over120=0f;

        for(int i = 0; i <= 4; i++){
            upTo50 = upTo50 + myGraphics.getArrayOfTotalSpeeds().get(i);
        }
        for(int i = 5; i <= 11; i++){
            from50To120 = from50To120 + myGraphics.getArrayOfTotalSpeeds().get(i);
        }
        for(int i = 12; i <= 19; i++){
            over120 = over120 + myGraphics.getArrayOfTotalSpeeds().get(i);
        }

        // The "0-50" slice is always added, even at zero. The other two appear only when non-zero,
        // so a band with no time has no slice.
        valueSet.add(new PieEntry(upTo50,  "0-50"));
        if(from50To120 != 0){
            valueSet.add(new PieEntry(from50To120,  "50-120"));
        }
        if(over120 != 0){
            valueSet.add(new PieEntry(over120,  ">120"));
        }
        PieDataSet dataSet = new PieDataSet(valueSet, getResources().getString(R.string.speedTime));

        ArrayList<Integer> colors = new ArrayList<>();

        // Colours are applied to slices in order. When "50-120" is dropped, ">120" takes the
        // second colour: from50To120=0 and over120=5 give the slices 0-50 (yellow) and >120 (light
        // green).
        colors.add(getResources().getColor(R.color.colorYellow));
        colors.add(getResources().getColor(R.color.colorGreenLight));
        colors.add(getResources().getColor(R.color.colorAccent));

        dataSet.setColors(colors);
        // Left and right offsets of 32 leave room for the values drawn outside the slices. The
        // negative top and bottom offsets shrink the vertical margin.
        pieChart.setExtraOffsets(32, -5, 32, -5);
        PieData data = pieDatasetSlice(dataSet);
        // With percent values on, each slice shows its share of upTo50+from50To120+over120. For
        // example, upTo50=30, from50To120=10, over120=0 gives 75% and 25% and no third slice.
        data.setValueFormatter(new PercentFormatter(pieChart));
        pieChart.setUsePercentValues(true);

        pieChart.setData(data);
        // Slice labels are turned off, so the legend names the bands.
        pieChart.setDrawEntryLabels(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.colorGreyDark));
        pieChart.setHoleRadius(30f);


        pieChart.invalidate(); // refresh

    }

    /**
     * Puts labels and values outside their slices on two-part leader lines that start at 75% of
     * the radius, with 3 of space between slices. A selection shift of 0 keeps a tapped slice in
     * place.
     */
    public static PieData pieDatasetSlice(PieDataSet dataSet) {
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        dataSet.setValueLinePart1OffsetPercentage(75.f);
        dataSet.setValueLinePart1Length(0.8f);
        dataSet.setValueLinePart2Length(0.2f);

        dataSet.setSliceSpace(3f);
        dataSet.setValueTextSize(14.0f);

        dataSet.setIconsOffset(new MPPointF(0, 80f));
        dataSet.setSelectionShift(0f);

        PieData pieData = new PieData(dataSet);
        // PieData applies this size to its data sets, so 12 replaces the 14 set on the data set
        // above.
        pieData.setValueTextSize(12f);

        pieData.setValueTextColor(Color.BLACK);

        return pieData;
    }

}
