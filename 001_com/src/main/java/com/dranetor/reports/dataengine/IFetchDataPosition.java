package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;

/**
 * Gives the group of the current data position and its hierarchy levels.
 */
public interface IFetchDataPosition
{
    GroupPath getGroupPath() throws DataEngineException;

    HierarchyLevels getHierarchyLevels() throws DataEngineException;
}
