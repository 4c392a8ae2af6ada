package com.dranetor.threedg.chart;

/**
 * Formats a LabelValue as a string. The flag is passed to the implementation.
 */
public interface LabelFormatter2 {
    String format(LabelValue labelValue, boolean z);
}
