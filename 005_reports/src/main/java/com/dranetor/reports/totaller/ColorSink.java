/*
 * Receives one cell field with its value per call; GridLayout.addSection takes one.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;

public interface ColorSink {
   void accept(CellValue field, Value value);
}
