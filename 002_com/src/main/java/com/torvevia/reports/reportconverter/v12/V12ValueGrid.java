/*
 * Wraps an IValueGrid so it can be used through the ZI._I interface, forwarding every call to the
 * wrapped grid. Counts and row or column indexes pass straight through. Fetched values come back
 * unchanged but must be CrystalValue or null, otherwise an IllegalStateException is thrown. Group
 * paths from callers reach the source grid as they are, while group paths the source returns are
 * converted with V12PrimitivesBackward.convertGroupPathBkwd. Hierarchy info is offered only when
 * the source also implements IValueGridEx, and posPrimary selects the row side when true and the
 * column side when false.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.reports.valuegrid.IValueGridEx;
import com.jalrolor.reports.F.ZI;

class V12ValueGrid implements ZI._I {
    /**
     * Every method reads from this grid; it is set once in the constructor and never replaced.
     */
    final IValueGrid srcValueGrid;

    V12ValueGrid(IValueGrid v13ValueGrid) {
        this.srcValueGrid = v13ValueGrid;
    }

    @Override
    public int getNRows() {
        return srcValueGrid.getNRows();
    }

    @Override
    public int getNColumns() {
        return srcValueGrid.getNColumns();
    }

    @Override
    public int getNValuesPerCell() {
        return srcValueGrid.getNValuesPerCell();
    }

    /**
     * A null value is returned as is. Any non-null value that is not a CrystalValue throws
     * IllegalStateException instead of reaching the caller.
     */
    @Override
    public Object fetchRowAssociatedValue(GroupPath v12groupPath) {
        Object value = srcValueGrid.fetchRowAssociatedValue(v12groupPath);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue)
            return value;
        else
            throw new IllegalStateException("Programming error, wrong value type!");
    }

    @Override
    public Object fetchColumnAssociatedValue(GroupPath v12groupPath) {
        Object value = srcValueGrid.fetchColumnAssociatedValue(v12groupPath);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue)
            return value;
        else
            throw new IllegalStateException("Programming error, wrong value type!");
    }

    /**
     * A posPrimary of true reads the row side and false reads the column side; both go through the
     * same type check.
     */
    @Override
    public Object fetchAssociatedValue(GroupPath v12groupPath, boolean posPrimary) {
        return posPrimary ? fetchRowAssociatedValue(v12groupPath) : fetchColumnAssociatedValue(v12groupPath);
    }

    /**
     * Applies the same null-or-CrystalValue rule as the row and column fetches to the value at the
     * given positions and value slot.
     */
    @Override
    public Object fetchCellValue(int posPrimary, int posSecondary, int valuePosition) {
        Object value = srcValueGrid.fetchCellValue(posPrimary, posSecondary, valuePosition);
        if (value == null) {
            return value;
        }
        if (value instanceof CrystalValue)
            return value;
        else
            throw new IllegalStateException("Programming error, wrong value type!");
    }

    /**
     * The incoming group path goes to the source without conversion, unlike the group paths
     * returned by getRowGroupPath.
     */
    @Override
    public int getRowIndex(GroupPath v12groupPath) {
        return srcValueGrid.getRowIndex(v12groupPath);
    }

    @Override
    public int getColumnIndex(GroupPath v12groupPath) {
        return srcValueGrid.getColumnIndex(v12groupPath);
    }

    /**
     * The source's group path is converted before it is returned, so callers get it in the form
     * convertGroupPathBkwd produces.
     */
    @Override
    public GroupPath getRowGroupPath(int row) {
        return V12PrimitivesBackward.convertGroupPathBkwd(srcValueGrid.getRowGroupPath(row));
    }

    @Override
    public GroupPath getColumnGroupPath(int column) {
        return V12PrimitivesBackward.convertGroupPathBkwd(srcValueGrid.getColumnGroupPath(column));
    }

    @Override
    public GroupPath getGroupPath(int position, boolean posPrimary) {
        return posPrimary ? getRowGroupPath(position) : getColumnGroupPath(position);
    }

    /**
     * Returns null when the source is not an IValueGridEx. The hierarchy info is fetched once
     * here, with true for the row side, and the returned wrapper reads from that captured object
     * on each call.
     */
    @Override
    public ZI._K fetchRowHierarchyInfo(GroupPath v12groupPath) {
        if (srcValueGrid instanceof IValueGridEx) {
            IHierarchyInfo hInfo = ((IValueGridEx) srcValueGrid).getHierarchyInfo(v12groupPath, true);
            return new ZI._K() {

                @Override
                public int getLevel() {
                    return hInfo.getLevel();
                }

                @Override
                public int getNChildren() {
                    return hInfo.getNChildren();
                }

                @Override
                public int getNDescendants() {
                    return hInfo.getNDescendants();
                }

                @Override
                public int getNRows() {
                    return hInfo.getNRows();
                }
            };
        } else
            return null;
    }

    /**
     * Mirrors the row case, passing false for the column side; it returns null when the source
     * lacks IValueGridEx.
     */
    @Override
    public ZI._K fetchColumnHierarchyInfo(GroupPath v12groupPath) {
        if (srcValueGrid instanceof IValueGridEx) {
            IHierarchyInfo hInfo = ((IValueGridEx) srcValueGrid).getHierarchyInfo(v12groupPath, false);
            return new ZI._K() {

                @Override
                public int getLevel() {
                    return hInfo.getLevel();
                }

                @Override
                public int getNChildren() {
                    return hInfo.getNChildren();
                }

                @Override
                public int getNDescendants() {
                    return hInfo.getNDescendants();
                }

                @Override
                public int getNRows() {
                    return hInfo.getNRows();
                }
            };
        } else
            return null;
    }
}
