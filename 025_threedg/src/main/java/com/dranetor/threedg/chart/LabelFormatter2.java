package com.dranetor.threedg.chart;

/**
 * Formats a DataValue as a label string. The flag is passed to the implementation.
 */
public interface LabelFormatter2 {
    String format(DataValue labelValue, boolean z);
}
