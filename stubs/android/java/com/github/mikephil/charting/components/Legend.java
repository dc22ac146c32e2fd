/* Stand-in for MPAndroidChart's Legend (the library is not in the registry): keeps its settings; nothing is drawn. */
package com.github.mikephil.charting.components;

/**
 * The enums hold fewer constants than MPAndroidChart's, and both alignments start null, where the
 * library starts at bottom and left.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, LINE }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { LEFT, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private float formSize = 8f;
    private LegendForm form = LegendForm.SQUARE;
    private float xEntrySpace;
    private float yEntrySpace;
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }
}
