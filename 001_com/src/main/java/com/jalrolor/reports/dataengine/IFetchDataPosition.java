/*
 * Reports where a reader stands: its data position, current and previous group paths, hierarchy
 * levels, and section by name or as an object.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.reportdefinition.Section;

public interface IFetchDataPosition {
    DataPosition getDataPosition();

    GroupPath getGroupPath() throws DataEngineException;

    GroupPath getPreviousGroupPath() throws DataEngineException;

    HierarchyLevels getHierarchyLevels() throws DataEngineException;

    String getSectionName() throws DataEngineException;

    Section getSection() throws DataEngineException;
}
