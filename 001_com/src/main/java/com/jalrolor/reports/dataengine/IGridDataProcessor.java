/*
 * Field value access over grid data, plus a check for further grid data.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IFetchFieldValues;

public interface IGridDataProcessor extends IFetchFieldValues {
    boolean hasMoreGridData() throws DataEngineException;
}
