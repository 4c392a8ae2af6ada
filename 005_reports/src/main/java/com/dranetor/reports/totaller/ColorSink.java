package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.ValueObject;
import com.dranetor.reports.reportdefinition.CellValue;

/**
 * Receives each field with its value.
 */
public interface ColorSink {
   void accept(CellValue field, ValueObject value);
}
