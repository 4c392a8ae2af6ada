/*
 * Read-only description of a data source: name and column names (which may throw
 * DataInterfaceException), timestamp, description, record count, and type and status codes. It
 * also gives parameters, group level and formula state. Sources nest through getSubSource by group
 * index, and setSource replaces the underlying source.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;

public interface IDataSource {
   String getName() throws DataInterfaceException;
   String[] getColumnNames() throws DataInterfaceException;
   DateTimeValue getTimestamp();
   String getDescription();
   int getRecordCount();
   int getSourceType();
   int getStatus();
   IDataSourceParameters getParameters();
   int getGroupLevel();
   IDataSource getSubSource(int groupIndex);
   FormulaState getFormulaState();
   boolean isOpen();
   void setSource(IDataSource source);
}
