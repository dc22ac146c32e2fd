/* Stand-in for MPAndroidChart's Description (the library is not in the registry): a chart's caption. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
