// Stand-in for MPAndroidChart (not served here): what the stand-in LineChart draws of a line.
// Not the library's code.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    int getColor();

    int getCircleColor();

    int getValueTextColor();
}
