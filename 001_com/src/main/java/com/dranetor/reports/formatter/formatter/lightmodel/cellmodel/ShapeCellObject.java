/*
 * Marks a cell object as holding a shape and adds nothing beyond the marker interface. Both
 * constructors forward the source node, the position and the optional cell type to CMCellObject.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMShapeObject;

/**
 * This class identifies that the cell object contains a shape.
 */
class ShapeCellObject extends CMCellObject implements ICMShapeObject {
    public ShapeCellObject(AbstractCellModel sourceNode, int x, int y) {
        super(sourceNode, x, y);
    }

    public ShapeCellObject(AbstractCellModel sourceNode, int x, int y, CMCellTypeEnum cellType) {
        super(sourceNode, x, y, cellType);
    }
}
