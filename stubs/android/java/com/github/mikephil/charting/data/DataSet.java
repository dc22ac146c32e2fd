/* Stand-in for MPAndroidChart's DataSet (the library is not in the registry): labelled entries and their colours. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours start empty and a null entry list stays null, where MPAndroidChart starts with one
 * default colour and an empty list.
 */
public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float valueTextSize = 17f;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
