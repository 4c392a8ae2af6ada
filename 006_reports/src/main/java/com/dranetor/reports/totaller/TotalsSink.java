/*
 * Declares a receiver that takes one value per field definition; GridCell.build writes into one.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

public interface TotalsSink {
    void setValue(FieldDefinition2 fd, Value fv);
}
