/* Stand-in for MPAndroidChart's YAxis (the library is not in the registry). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
