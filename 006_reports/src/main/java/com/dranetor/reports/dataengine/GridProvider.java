/*
 * Declares how the data engine gets totallers, either by group path or from three integer
 * arguments, and how it exposes its report data source.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.totaller.Totaller;

public interface GridProvider {
    Totaller findGrid(GroupPath value) throws DataEngineException;

    Totaller buildGrid(int first, int second, int third) throws DataEngineException;

    ReportDataSource getSource();
}
