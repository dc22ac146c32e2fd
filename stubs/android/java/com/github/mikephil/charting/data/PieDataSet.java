/* Stand-in for MPAndroidChart's PieDataSet (the library is not in the registry): keeps its settings; nothing is drawn. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Values are stored as given, while MPAndroidChart converts slice space and selection shift from
 * dp to pixels and caps slice space at 20.
 */
public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { OUTSIDE_SLICE }

    private ValuePosition xValuePosition;
    private ValuePosition yValuePosition;
    private float valueLinePart1OffsetPercentage;
    private float valueLinePart1Length;
    private float valueLinePart2Length;
    private float sliceSpace;
    private MPPointF iconsOffset;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        valueLinePart1OffsetPercentage = percentage;
    }

    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setIconsOffset(MPPointF offset) {
        iconsOffset = offset;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
