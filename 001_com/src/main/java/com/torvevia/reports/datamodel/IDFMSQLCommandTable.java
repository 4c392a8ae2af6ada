/*
 * Command table whose command text can be replaced through setCommandText.
 */
package com.torvevia.reports.datamodel;

public interface IDFMSQLCommandTable extends IDFMParameterizedTable, IDFSQLCommandTable {
    void setCommandText(String commandText);
}
