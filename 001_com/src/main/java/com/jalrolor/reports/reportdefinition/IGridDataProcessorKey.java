package com.jalrolor.reports.reportdefinition;

import java.util.Set;

/**
 * Identifies a grid data processor by its grid index and depth.
 */
public interface IGridDataProcessorKey {
    int getGridIndex();
    void collectDependencies(Set deps, DependencyFieldSetOptions options);
    int getGridDepth();
    IGroupOptions getGroupOptions(int level, boolean bottomN);
    /**
     * The report group level that contains the grid: 0 in the report area, group index + 1 in a
     * group area (GridObject.getGroupLevel; a value grid's area index).
     */
    int getGroupLevel();
}
