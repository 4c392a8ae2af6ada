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
}
