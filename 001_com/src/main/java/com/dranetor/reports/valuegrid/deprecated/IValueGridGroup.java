/*
 * Describes a row or column group of a value grid as a tree node: parent, children by index,
 * ancestor at a level, its own index and level, label status, and the definition group it maps to.
 */
package com.dranetor.reports.valuegrid.deprecated;

import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObject;

public interface IValueGridGroup {

    public IValueGridGroup getParent();
    public GridGroup getGridObjectGroup(GridObject gridObject);
    public IValueGridGroup getNthChild(int n);
    public IValueGridGroup getParentByLevel(int level);

    int getGroupIndex();
    int getLevel();
    int getNChildren();

    boolean isColumn();
    boolean isRow();
    boolean isLabelGroup();
    public boolean sameDimensionArea(IValueGridGroup other, GridObject gridObject);
}
