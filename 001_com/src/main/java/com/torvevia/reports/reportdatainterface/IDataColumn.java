/*
 * Describes one report data column: its name, value type and JDBC type code, kind-of-value flags,
 * group level and source report object.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.ValueType;

public interface IDataColumn
{
    String getColumnName();
    ValueType getCrystalDataType();
    int getJDBCDataType();
    boolean isConst();
    boolean isFormattedValue();
    boolean isSpecialVar();
    boolean isTotalVar();
    boolean isSummaryVar();
    int getGroupLevel();
    String getReportObjectName();
    String getFieldName();
    String getColumnCategory();
}
