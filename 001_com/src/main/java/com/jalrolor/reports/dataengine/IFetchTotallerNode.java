/*
 * Looks up totaller nodes by group path or by three integer coordinates, and exposes report view
 * information.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.totaller.ITotallerNode;

public interface IFetchTotallerNode {
    ITotallerNode getTotallerNode(GroupPath groupPath) throws DataEngineException;

    ITotallerNode getTotallerNodeAt(int first, int second, int third) throws DataEngineException;

    IReportViewInfo getViewInfo();
}
