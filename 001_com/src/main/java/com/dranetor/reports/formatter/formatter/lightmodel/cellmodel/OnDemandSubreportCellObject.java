/*
 * Marks a cell object as holding an on-demand subreport. It adds no state or behaviour, and both
 * constructors pass the source node, the position and the optional cell type straight to
 * CMCellObject.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMOnDemandSubreportObject;

/**
 * This class identifies that the cell object contains an on-demand subreport.
 */
class OnDemandSubreportCellObject extends CMCellObject implements ICMOnDemandSubreportObject {
    public OnDemandSubreportCellObject(AbstractCellModel sourceNode, int x, int y) {
        super(sourceNode, x, y);
    }

    public OnDemandSubreportCellObject(AbstractCellModel sourceNode, int x, int y, CMCellTypeEnum cellType) {
        super(sourceNode, x, y, cellType);
    }
}
