/*
 * Turns a grid container into page cells. layoutCells walks the container's grid children; for
 * each one, a GridContext derives label and data counts from the grid's cells and cross-tab
 * labels, and a GridLayout2 turns these into row and column extents plus a matrix of GridCell2
 * slots. layoutObject then walks that matrix and stores alignment, empty and content CMCellObjects
 * through addCells. A CursorState shared by all grids of one layoutCells call carries the
 * remaining width from the first grid to the later ones. When a slot holds several objects,
 * isSimpleGrid decides whether they are stacked vertically or placed side by side.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The preferred size comes from the container given to the constructor. All layout state is
 * rebuilt per grid on each layoutCells call, so the instance itself keeps only the container.
 */
public class CMGridObject extends AbstractCellModel
{
    /**
     * The container whose children are laid out; it is also returned as this model's formatted
     * object.
     */
    protected final FormattedGridObjectContainer gridContainer;

    /**
     * Marks a matrix slot as coming from a cross-tab label (EPLabelCell) or from a data cell
     * (EPValueCell); layoutObject adds an extra alignment cell only for label slots that lie in
     * the label rows.
     */
    private enum CellKind
    {
        EPLabelCell,
        EPValueCell;

        /**
         * Returns a fresh copy of the constants in declaration order, so changes to the result
         * reach no other caller.
         */
        public static final CellKind[] allValues() {
	        return values().clone();
	    }

	    /**
	     * Follows Enum.valueOf: an unknown name throws IllegalArgumentException and a null name
	     * throws NullPointerException.
	     */
	    public static CellKind fromName(final String name) {
	        return valueOf(CellKind.class, name);
	    }
    }

    /**
     * Orders grid cells left to right by X, breaking ties top to bottom by Y; for example
     * (100,50), (0,300), (0,200) sort to (0,200), (0,300), (100,50). The first element of a sorted
     * list is the anchor cell whose position sizes the labels and splits labels from data.
     */
    private static class CellPositionComparator implements Comparator
    {
        /**
         * Both arguments are cast, so the sorted list must hold only FormattedGridCell objects or
         * a ClassCastException follows.
         */
        public int compare(final Object o1, final Object o2) {
            if (((FormattedGridCell)o1).getPosition().x < ((FormattedGridCell)o2).getPosition().x) {
                return -1;
            }
            if (((FormattedGridCell)o1).getPosition().x == ((FormattedGridCell)o2).getPosition().x) {
                if (((FormattedGridCell)o1).getPosition().y < ((FormattedGridCell)o2).getPosition().y) {
                    return -1;
                }
                if (((FormattedGridCell)o1).getPosition().y == ((FormattedGridCell)o2).getPosition().y) {
                    return 0;
                }
                return 1;
            }
            else {
                return 1;
            }
        }
    }

    /**
     * One row or column extent: rows use only position.y and size.cy, columns only position.x and
     * size.cx, and the other component stays 0.
     */
    private static class GridRowColumn
    {
        private TwipPoint position;
        private TwipSize size;
        
        /**
         * Starts at zero so that position and size are never null before the builder sets them.
         */
        private GridRowColumn() {
            this.position = new TwipPoint(0, 0);
            this.size = new TwipSize(0, 0);
        }
        
        public TwipPoint getPosition() {
            return this.position;
        }
        
        public void setPosition(final TwipPoint position) {
            this.position = position;
        }
        
        public TwipSize getSize() {
            return this.size;
        }
        
        public void setSize(final TwipSize size) {
            this.size = size;
        }
    }
    
    /**
     * A cell model together with the background it is drawn with; the colour may be null when
     * neither the object, its label nor the grid supplies one.
     */
    private static class ObjectInfoColourPair
    {
        private AbstractCellModel object;
        private Color colour;
        
        ObjectInfoColourPair() {
            this.object = null;
            this.colour = null;
        }
        
        ObjectInfoColourPair(final AbstractCellModel object, final Color colour) {
            this.object = object;
            this.colour = colour;
        }
        
        public AbstractCellModel getObject() {
            return this.object;
        }
        
        public Color getColour() {
            return this.colour;
        }
    }
    
    /**
     * One slot of the layout matrix. row and col hold where the cell starts, so a covering cell
     * whose coordinates differ from its own slot tells layoutObject that a span from elsewhere
     * covers the slot. rowSpan counts slots along the first matrix index and colSpan along the
     * second.
     */
    private static class GridCell2
    {
        private final int row;
        private final int col;
        private final int rowSpan;
        private final int colSpan;
        private final CellKind kind;
        /**
         * Content of the slot in insertion order; more than one pair means the slot is shared
         * among several objects.
         */
        private final List<ObjectInfoColourPair> pairs;
        private final Color background;
        
        public GridCell2(final int row, final int col, final int rowSpan, final int colSpan, final CellKind kind, final Color background) {
            this.pairs = new ArrayList<ObjectInfoColourPair>();
            this.row = row;
            this.col = col;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
            this.kind = kind;
            // A null background falls back to white, so getBackground never returns null.
            if (null != background) {
                this.background = background;
            }
            else {
                this.background = Color.WHITE;
            }
        }
        
        public int getRowSpan() {
            return this.rowSpan;
        }
        
        public int getColSpan() {
            return this.colSpan;
        }
        
        public int pairCount() {
            return this.pairs.size();
        }
        
        public ObjectInfoColourPair getPair(final int index) {
            return this.pairs.get(index);
        }
        
        public int getRow() {
            return this.row;
        }
        
        public int getCol() {
            return this.col;
        }
        
        public CellKind getKind() {
            return this.kind;
        }
        
        public Color getBackground() {
            return this.background;
        }
        
        public void addPair(final ObjectInfoColourPair objectInfoColourPair) {
            this.pairs.add(objectInfoColourPair);
        }
    }
    
    /**
     * Holds the row extents, the column extents and the slot matrix for one grid, all filled by
     * build from a GridContext; the matrix is sized total rows by total columns as the context
     * reports them.
     */
    private static class GridLayout2
    {
        private final List<GridRowColumn> rowList;
        private List<GridRowColumn> columnList;
        private final GridCell2[][] cells;
        
        GridLayout2(final GridContext gridContext) {
            this.rowList = new ArrayList<GridRowColumn>();
            this.columnList = new ArrayList<GridRowColumn>();
            // The matrix must exist before build runs, because build clears and fills it in place.
            this.cells = new GridCell2[gridContext.getTotalRows()][gridContext.getTotalColumns()];
            this.build(gridContext);
        }
        
        /**
         * No bounds check: an index outside the matrix throws ArrayIndexOutOfBoundsException, and
         * an unfilled slot gives null.
         */
        GridCell2 getCell(final int row, final int column) {
            return this.cells[row][column];
        }
        
        private void setCell(final int row, final int column, final GridCell2 gridCell2) {
            this.cells[row][column] = gridCell2;
        }
        
        List<GridRowColumn> getRows() {
            return this.rowList;
        }
        
        List<GridRowColumn> getColumns() {
            return this.columnList;
        }
        
        void build(final GridContext gridContext) {
            final TwipPoint origin = gridContext.getOrigin();
            final int totalRows = gridContext.getTotalRows();
            final int totalColumns = gridContext.getTotalColumns();
            // Clearing first lets build run again on the same instance without stale extents or
            // slots.
            this.columnList.clear();
            this.rowList.clear();
            for (int i = 0; i < totalRows; ++i) {
                for (int j = 0; j < totalColumns; ++j) {
                    this.cells[i][j] = null;
                }
            }
            final List<FormattedGridCell> sortedCells = gridContext.getSortedCells();
            // With no data cells there is no anchor cell, so both extent lists stay empty and
            // every slot stays null.
            if (sortedCells.size() <= 0) {
                return;
            }
            // The leftmost, then topmost cell is the anchor: its Y is shared out among the label
            // rows and its X among the label columns.
            final FormattedGridCell gridObjectCell = sortedCells.get(0);
            this.buildRowHeaders(gridObjectCell, origin, gridContext);
            this.buildColumnHeaders(gridObjectCell, origin, gridContext);
            // Label cells go in before value cells because fillValueCells writes its slots
            // unconditionally, so a data cell replaces any label occupying the same slot.
            this.fillLabelCells(gridContext);
            this.fillValueCells(gridContext);
        }
        
        /**
         * Adds total-rows entries. The label rows come first: they split the anchor's Y evenly and
         * are laid out downward from the origin. Then comes one entry per grid row, taken from
         * that row's first cell. For example, an anchor at Y 600 with two label rows gives rows
         * 300 high at origin.y and origin.y + 300.
         */
        private void buildRowHeaders(final FormattedGridCell formattedGridCell, final TwipPoint twipPoint, final GridContext gridContext) {
            final FormattedGridObject grid = gridContext.getGrid();
            final int rowLabelCount = gridContext.getRowLabelCount();
            // Integer division drops any remainder of the anchor's Y, and with no label rows the
            // height is 0.
            final int labelRowHeight = rowLabelCount != 0 ? formattedGridCell.getPosition().y / rowLabelCount : 0;
            final int rowCount = grid.getRowCount() + rowLabelCount;
            int y = twipPoint.y;
            for (int i = 0; i < rowCount; ++i) {
                final GridRowColumn gridRowColumn = new GridRowColumn();
                if (i < rowLabelCount) {
                    gridRowColumn.setSize(new TwipSize(0, labelRowHeight));
                    gridRowColumn.setPosition(new TwipPoint(0, y));
                    y += labelRowHeight;
                }
                else {
                    // Data rows copy height and Y from the row's first cell, shifted by the
                    // origin; the running y is not used for them.
                    final FormattedGridCell cell = grid.getRow(i - rowLabelCount).getCell(0);
                    gridRowColumn.setSize(new TwipSize(0, cell.getHeight()));
                    gridRowColumn.setPosition(new TwipPoint(0, cell.getPosition().y + twipPoint.y));
                }
                this.rowList.add(gridRowColumn);
            }
        }
        
        /**
         * Same scheme across: label columns split the anchor's X evenly from origin.x, and data
         * columns copy width and X from the cells of grid row 0, so row 0 defines every data
         * column.
         */
        private void buildColumnHeaders(final FormattedGridCell formattedGridCell, final TwipPoint twipPoint, final GridContext gridContext) {
            final FormattedGridObject grid = gridContext.getGrid();
            final int columnLabelCount = gridContext.getColumnLabelCount();
            final int totalColumns = gridContext.getTotalColumns();
            int labelColumnWidth = 0;
            int x = twipPoint.x;
            if (columnLabelCount != 0) {
                labelColumnWidth = formattedGridCell.getPosition().x / columnLabelCount;
            }
            for (int i = 0; i < totalColumns; ++i) {
                final GridRowColumn gridRowColumn = new GridRowColumn();
                if (i < columnLabelCount) {
                    gridRowColumn.setSize(new TwipSize(labelColumnWidth, 0));
                    gridRowColumn.setPosition(new TwipPoint(x, 0));
                    x += labelColumnWidth;
                }
                else {
                    final FormattedGridCell cell = grid.getRow(0).getCell(i - columnLabelCount);
                    gridRowColumn.setSize(new TwipSize(cell.getWidth(), 0));
                    gridRowColumn.setPosition(new TwipPoint(cell.getPosition().x + twipPoint.x, 0));
                }
                this.columnList.add(gridRowColumn);
            }
        }
        
        /**
         * Places every cross-tab label into the matrix, row labels first and column labels after
         * them. A label's start X is the first matrix index and its start Y the second. Its X
         * extent becomes the row span and its Y extent the column span. Each covered slot other
         * than its own receives a covering cell that points back to its start.
         */
        private void fillLabelCells(final GridContext gridContext) {
            final FormattedGridObject grid = gridContext.getGrid();
            final SectionCellModel options = gridContext.getOptions();
            final int rowLabelCount = gridContext.getRowLabelCount();
            final int columnLabelCount = gridContext.getColumnLabelCount();
            final int rowCount = grid.getRowCount() + rowLabelCount;
            int startOffset = 0;
            // With no column labels, Y indices are rebased on the first row label's start Y, so a
            // first row label starting at Y 2 lands at index 0.
            if (columnLabelCount == 0) {
                final List<FormattedGridObjectLabel> rowLabels = gridContext.getRowLabels();
                if (!rowLabels.isEmpty()) {
                    startOffset = rowLabels.get(0).getStartY();
                }
            }
            // marks entries that start at offset 0 with an empty label
            final boolean[] emptyLeading = new boolean[rowCount];
            for (int i = 0; i < rowCount; ++i) {
                emptyLeading[i] = false;
            }
            final List<FormattedGridObjectLabel> labels = gridContext.getRowLabels();
            final int size = labels.size();
            // getRowLabels builds a new list on each call, so appending the column labels leaves
            // the context untouched; indices from size onward are column labels.
            labels.addAll(gridContext.getColumnLabels());
            for (int j = 0; j < labels.size(); ++j) {
                final FormattedGridObjectLabel gridObjectLabel = labels.get(j);
                final int startY = gridObjectLabel.getStartY() - startOffset;
                final int startX = gridObjectLabel.getStartX();
                int endY = gridObjectLabel.getEndY() - startOffset;
                int endX = gridObjectLabel.getEndX();
                // Background falls back from the label to the grid's adornment background; if both
                // are null it stays null here and GridCell2 turns it white.
                Color background = gridObjectLabel.getBackground();
                if (background == null) {
                    final AdornmentProperties adornmentProperties = grid.getAdornmentProperties(false);
                    if (adornmentProperties != null) {
                        background = adornmentProperties.getBackgroundColour();
                    }
                }
                // An empty label starting at Y 0 flags its start X; the flag array is indexed by
                // start X and sized by the total row count.
                if (startY == 0 && gridObjectLabel.getObjectCount() <= 0) {
                    emptyLeading[startX] = true;
                }
                int spanY = endY - startY + 1;
                int spanX = endX - startX + 1;
                // A column label is shrunk to one slot when it has content, sits at a flagged
                // start X and spans fewer Y slots than there are column labels. Every slot it
                // would cover, except its start, gets its own 1x1 empty label cell whose
                // coordinates match that slot, so layoutObject draws each one separately. For
                // example, spanX 2 and spanY 1 fills only slot (startX + 1, startY).
                if (j >= size && gridObjectLabel.getObjectCount() > 0 && emptyLeading[startX] && spanY < columnLabelCount) {
                    if (spanX > 1 || spanY > 1) {
                        for (int k = 0, l = 0; l < spanX; ++l, k = 0) {
                            // k starts at 1 on the first pass so the start slot itself is skipped.
                            if (0 == l) {
                                k = 1;
                            }
                            while (k < spanY) {
                                this.setCell(startX + l, startY + k, new GridCell2(l + startX, k + startY, 1, 1, CellKind.EPLabelCell, background));
                                ++k;
                            }
                        }
                    }
                    endY = startY;
                    endX = startX;
                }
                // Row span is the X extent and column span the Y extent, after any shrinking
                // above.
                final GridCell2 gridCell2 = new GridCell2(startX, startY, endX - startX + 1, endY - startY + 1, CellKind.EPLabelCell, background);
                AbstractCellModel abstractCellModel = null;
                // Only the first object of a label is used, and that object's own adornment
                // background overrides the label background.
                if (gridObjectLabel.getObjectCount() > 0) {
                    final IFormattedObject object = gridObjectLabel.getObject(0);
                    Color objectBackground = background;
                    if (object.getAdornmentProperties().getBackgroundColour() != null) {
                        objectBackground = object.getAdornmentProperties().getBackgroundColour();
                    }
                    abstractCellModel = FCMCellModel.createCellModel(gridObjectLabel.getObject(0), options);
                    gridCell2.addPair(new ObjectInfoColourPair(abstractCellModel, objectBackground));
                }
                // The first label to start at a slot owns it. A later label with content starting
                // there is added as another pair, coloured with the label background rather than
                // its object's, and a later empty label is dropped. Example: a start at (0,0) with
                // row span 2 and column span 3 covers (0,1), (0,2), (1,0), (1,1) and (1,2).
                if (this.cells[startX][startY] == null) {
                    this.cells[startX][startY] = gridCell2;
                    if (gridCell2.getRowSpan() > 1 || gridCell2.getColSpan() > 1) {
                        for (int k = 0, l = 0; l < gridCell2.getRowSpan(); ++l, k = 0) {
                            if (0 == l) {
                                k = 1;
                            }
                            while (k < gridCell2.getColSpan()) {
                                // Covering cells carry the start coordinates instead of their own
                                // and have no content, which makes layoutObject skip them; they
                                // overwrite whatever those slots held.
                                this.setCell(startX + l, startY + k, new GridCell2(startX, startY, 1, 1, CellKind.EPLabelCell, null));
                                ++k;
                            }
                        }
                    }
                }
                else if (abstractCellModel != null) {
                    this.getCell(startX, startY).addPair(new ObjectInfoColourPair(abstractCellModel, background));
                }
            }
        }
        
        /**
         * Creates one 1x1 value cell per data cell, offset past the label rows and columns, with
         * one pair per child object. The background comes from cellColour, else from the grid's
         * adornment background, and a child's own background overrides it for that child's pair.
         */
        private void fillValueCells(final GridContext gridContext) {
            final FormattedGridObject grid = gridContext.getGrid();
            final SectionCellModel options = gridContext.getOptions();
            final int rowLabelCount = gridContext.getRowLabelCount();
            final int columnLabelCount = gridContext.getColumnLabelCount();
            for (int i = 0; i < grid.getRowCount(); ++i) {
                final FormattedGridGroup rowGroup = grid.getRow(i);
                for (int j = 0; j < rowGroup.getCellCount(); ++j) {
                    final FormattedGridCell cell = rowGroup.getCell(j);
                    final int row = i + rowLabelCount;
                    final int column = j + columnLabelCount;
                    Color cellColour = this.cellColour(cell);
                    if (cellColour == null) {
                        final AdornmentProperties adornmentProperties = grid.getAdornmentProperties(false);
                        if (adornmentProperties != null) {
                            cellColour = adornmentProperties.getBackgroundColour();
                        }
                    }
                    final GridCell2 gridCell2 = new GridCell2(row, column, 1, 1, CellKind.EPValueCell, cellColour);
                    for (int k = 0; k < cell.getChildCount(); ++k) {
                        final IFormattedObject child = cell.getChild(k);
                        Color background = cellColour;
                        if (child.getAdornmentProperties().getBackgroundColour() != null) {
                            background = child.getAdornmentProperties().getBackgroundColour();
                        }
                        final AbstractCellModel cellModel = FCMCellModel.createCellModel(child, options);
                        gridCell2.addPair(new ObjectInfoColourPair(cellModel, background));
                    }
                    // Unconditional write: this replaces any label cell or covering cell already
                    // in the slot.
                    this.setCell(row, column, gridCell2);
                }
            }
        }
        
        // picks the colour of the cell's column or row group, depending on which one applies
        private Color cellColour(final FormattedGridCell formattedGridCell) {
            // Every colour returned is a row or column group border colour, possibly null. For a
            // void column, the column colour wins if the row is not void and the column colour is
            // set, or if the row colour is null; otherwise the row colour wins. For a non-void
            // column, a set row colour wins. Example: a void column with colour C and a void row
            // with colour R give R.
            final FormattedGridGroup column = formattedGridCell.getColumn();
            final FormattedGridGroup row = formattedGridCell.getRow();
            if (column.isVoid()) {
                if ((!row.isVoid() && column.getBorderColor() != null) || row.getBorderColor() == null) {
                    return column.getBorderColor();
                }
                return row.getBorderColor();
            }
            else {
                if (row.getBorderColor() != null) {
                    return row.getBorderColor();
                }
                return column.getBorderColor();
            }
        }
    }
    
    /**
     * View over one grid plus its origin and section options. Every count and label list is
     * recomputed from the grid on each call, and none are cached, so repeated calls repeat the
     * collecting and sorting.
     */
    private static class GridContext
    {
        private final FormattedGridObject grid;
        private final SectionCellModel options;
        private final TwipPoint origin;
        
        GridContext(final FormattedGridObject grid, final TwipPoint origin, final SectionCellModel options) {
            this.grid = grid;
            this.options = options;
            this.origin = origin;
        }
        
        FormattedGridObject getGrid() {
            return this.grid;
        }
        
        SectionCellModel getOptions() {
            return this.options;
        }
        
        TwipPoint getOrigin() {
            return this.origin;
        }
        
        private int countCrossTabLabels() {
            // A plain grid has no cross-tab labels, so every label list derived below is empty and
            // every label count is 0 for it.
            if (!(this.grid instanceof FormattedCrossTabObject)) {
                return 0;
            }
            final FormattedCrossTabObject formattedCrossTabObject = (FormattedCrossTabObject)this.grid;
            return formattedCrossTabObject.getLabelCount() + formattedCrossTabObject.getExtraLabelCount();
        }
        
        /**
         * Indexes run over main labels first, then extra labels: with 3 main and 2 extra labels,
         * index 4 gives extra label 1. An out-of-range index or a non-cross-tab grid gives null.
         */
        private FormattedGridObjectLabel getCrossTabLabel(final int index) {
            FormattedGridObjectLabel formattedGridObjectLabel = null;
            if (this.grid instanceof FormattedCrossTabObject) {
                final FormattedCrossTabObject formattedCrossTabObject = (FormattedCrossTabObject)this.grid;
                if (index < formattedCrossTabObject.getLabelCount()) {
                    formattedGridObjectLabel = formattedCrossTabObject.getLabel(index);
                }
                else if (index < formattedCrossTabObject.getLabelCount() + formattedCrossTabObject.getExtraLabelCount()) {
                    formattedGridObjectLabel = formattedCrossTabObject.getExtraLabel(index - formattedCrossTabObject.getLabelCount());
                }
            }
            return formattedGridObjectLabel;
        }
        
        List<FormattedGridCell> getSortedCells() {
            // Collects the cells of every row into a new list on each call.
            final List<FormattedGridCell> list = new ArrayList<FormattedGridCell>();
            for (int i = 0; i < this.grid.getRowCount(); ++i) {
                final FormattedGridGroup rowGroup = this.grid.getRow(i);
                for (int j = 0; j < rowGroup.getCellCount(); ++j) {
                    list.add(rowGroup.getCell(j));
                }
            }
            Collections.sort(list, new CellPositionComparator());
            return list;
        }
        
        /**
         * Row labels are the cross-tab labels above the anchor cell's Y, sorted by X then Y. With
         * no cells the list is empty even if labels exist, and a label both above and left of the
         * anchor appears here and in getColumnLabels.
         */
        List<FormattedGridObjectLabel> getRowLabels() {
            final List<FormattedGridObjectLabel> list = new ArrayList<FormattedGridObjectLabel>();
            final List<FormattedGridCell> sortedCells = this.getSortedCells();
            if (sortedCells.size() <= 0) {
                return list;
            }
            final FormattedGridCell gridObjectCell = sortedCells.get(0);
            for (int i = 0; i < this.countCrossTabLabels(); ++i) {
                final FormattedGridObjectLabel crossTabLabel = this.getCrossTabLabel(i);
                if (crossTabLabel.getPosition().y < gridObjectCell.getPosition().y) {
                    list.add(crossTabLabel);
                }
            }
            if (!list.isEmpty()) {
                Collections.sort(list, new Comparator<FormattedGridObjectLabel>() {
                    public int compare(final FormattedGridObjectLabel formattedGridObjectLabel, final FormattedGridObjectLabel formattedGridObjectLabel2) {
                        if (formattedGridObjectLabel.getPosition().x < formattedGridObjectLabel2.getPosition().x) {
                            return -1;
                        }
                        if (formattedGridObjectLabel.getPosition().x == formattedGridObjectLabel2.getPosition().x) {
                            if (formattedGridObjectLabel.getPosition().y < formattedGridObjectLabel2.getPosition().y) {
                                return -1;
                            }
                            if (formattedGridObjectLabel.getPosition().y == formattedGridObjectLabel2.getPosition().y) {
                                return 0;
                            }
                            return 1;
                        }
                        else {
                            return 1;
                        }
                    }
                });
            }
            return list;
        }
        
        /**
         * Column labels are the cross-tab labels left of the anchor's X, sorted by Y, then X, then
         * preferred width.
         */
        List<FormattedGridObjectLabel> getColumnLabels() {
            final List<FormattedGridObjectLabel> list = new ArrayList<FormattedGridObjectLabel>();
            final List<FormattedGridCell> sortedCells = this.getSortedCells();
            if (sortedCells.size() <= 0) {
                return list;
            }
            final FormattedGridCell gridObjectCell = sortedCells.get(0);
            for (int i = 0; i < this.countCrossTabLabels(); ++i) {
                final FormattedGridObjectLabel crossTabLabel = this.getCrossTabLabel(i);
                if (crossTabLabel.getPosition().x < gridObjectCell.getPosition().x) {
                    list.add(crossTabLabel);
                }
            }
            if (!list.isEmpty()) {
                Collections.sort(list, new Comparator<FormattedGridObjectLabel>() {
                    public int compare(final FormattedGridObjectLabel formattedGridObjectLabel, final FormattedGridObjectLabel formattedGridObjectLabel2) {
                        if (formattedGridObjectLabel.getPosition().y < formattedGridObjectLabel2.getPosition().y) {
                            return -1;
                        }
                        if (formattedGridObjectLabel.getPosition().y == formattedGridObjectLabel2.getPosition().y) {
                            if (formattedGridObjectLabel.getPosition().x < formattedGridObjectLabel2.getPosition().x) {
                                return -1;
                            }
                            if (formattedGridObjectLabel.getPosition().x == formattedGridObjectLabel2.getPosition().x) {
                                if (formattedGridObjectLabel.getPreferredSize().cx < formattedGridObjectLabel2.getPreferredSize().cx) {
                                    return -1;
                                }
                                if (formattedGridObjectLabel.getPreferredSize().cx == formattedGridObjectLabel2.getPreferredSize().cx) {
                                    return 0;
                                }
                                return 1;
                            }
                            else {
                                return 1;
                            }
                        }
                        else {
                            return 1;
                        }
                    }
                });
            }
            return list;
        }
        
        int getRowLabelCount() {
            // The count is one more than the largest end X among the row labels, so no row labels
            // give -1 + 1 = 0, and labels ending at X 0 and 1 give 2.
            int maxEndX = -1;
            for (final FormattedGridObjectLabel formattedGridObjectLabel : this.getRowLabels()) {
                if (formattedGridObjectLabel.getEndX() > maxEndX) {
                    maxEndX = formattedGridObjectLabel.getEndX();
                }
            }
            return maxEndX + 1;
        }
        
        int getColumnLabelCount() {
            // Zero unless both label lists are non-empty; otherwise it is the start Y of the first
            // row label in X, then Y order.
            if (this.getColumnLabels().isEmpty()) {
                return 0;
            }
            final List<FormattedGridObjectLabel> rowLabels = this.getRowLabels();
            if (rowLabels.isEmpty()) {
                return 0;
            }
            return rowLabels.get(0).getStartY();
        }
        
        int getTotalRows() {
            // Equals the number of row extents buildRowHeaders creates.
            return this.grid.getRowCount() + this.getRowLabelCount();
        }
        
        int getTotalColumns() {
            // Data columns are counted from row 0 only; a grid with no rows has only its label
            // columns.
            int cellColumns = 0;
            if (this.grid.getRowCount() > 0) {
                cellColumns = this.grid.getRow(0).getCellCount();
            }
            return cellColumns + this.getColumnLabelCount();
        }
        
        // false when two objects of one cell share a vertical offset (laid out side by side)
        boolean isSimpleGrid() {
            // Only the cells of row 0 are examined.
            if (this.grid.getRowCount() <= 0) {
                return true;
            }
            final FormattedGridGroup rowGroup = this.grid.getRow(0);
            for (int i = 0; i < rowGroup.getCellCount(); ++i) {
                final FormattedGridCell cell = rowGroup.getCell(i);
                int y = -1;
                // Each child is compared with the one just before it. A cell model is built per
                // child only for this test, and the same offset Y in two consecutive children
                // makes the grid non-simple. Cells with a single child never do.
                if (cell.getChildCount() > 1) {
                    for (int j = 0; j < cell.getChildCount(); ++j) {
                        final AbstractCellModel cellModel = FCMCellModel.createCellModel(cell.getChild(j), this.options);
                        if (j > 0 && y == cellModel.getOffset().y) {
                            return false;
                        }
                        y = cellModel.getOffset().y;
                    }
                }
            }
            return true;
        }
    }
    
    public CMGridObject(final FormattedGridObjectContainer gridContainer, final SectionCellModel sectionCellModel) {
        // The model's preferred size is taken from the container at construction.
        super(sectionCellModel, gridContainer.getPreferredSize());
        this.gridContainer = gridContainer;
    }
    
    @Override
    protected IFormattedObject getFormattedObject() {
        return this.gridContainer;
    }
    
    @Override
    FormattedObjectType getObjectType() {
        return FormattedObjectType.grid;
    }
    
    /**
     * Wraps a single cell in a list and stores it through addCells under the cell's own Y.
     */
    private void addCell(final CMCellObject cmCellObject, final int y) {
        final List<CMCellObject> list = new ArrayList<CMCellObject>();
        list.add(cmCellObject);
        this.addCells(cmCellObject.getY(), list);
    }
    
    @Override
    void layoutCells(final CMCellModelOptions options, final int startX, final int startY) {
        // One cursor covers all grids of this call, so only the first grid child takes the
        // first-grid branch in layoutObject.
        final CursorState cursorState = new CursorState(startX, startY);
        // The container's children are its grids (getObjectCount and getObject give their sorted
        // cells and labels).
        for (int i = 0; i < this.gridContainer.getChildCount(); ++i) {
            final IFormattedObject object = this.gridContainer.getChild(i);
            // Children that are not FormattedGridObject are skipped.
            if (object instanceof FormattedGridObject) {
                this.layoutObject((FormattedGridObject)object, cursorState);
            }
        }
    }
    
    /**
     * Lays out one grid. It computes the grid's origin, builds its context and matrix, and emits
     * an alignment cell at the origin. It then visits every slot whose row height and column width
     * are non-zero: empty slots give empty cells, start slots give content or empty cells sized to
     * their span, and covered slots give nothing.
     */
    private void layoutObject(final FormattedGridObject gridObject, final CursorState cursorState) {
        // The origin adds the grid's offset inside the container, this model's offset and the
        // cursor start; for example 200 + 100 + 0 gives X 300.
        final int originX = this.gridContainer.getChildOffset(gridObject).x + this.getOffset().x + cursorState.startX;
        final int originY = this.gridContainer.getChildOffset(gridObject).y + this.getOffset().y + cursorState.startY;
        final TwipPoint twipPoint = new TwipPoint(originX, originY);
        // The owner is passed as the section options with which all cell models of this grid are
        // built.
        final GridContext gridContext = new GridContext(gridObject, twipPoint, this.owner);
        final GridLayout2 gridLayout2 = new GridLayout2(gridContext);
        final CMCellObject cmCellObject = new CMCellObject(this, twipPoint.x, twipPoint.y, CMCellTypeEnum.AlignmentPageCell);
        // The first grid sets the remaining width to the alignment cell's X2 and uses it as its
        // width. Later grids take whatever width remains, with the grid's top offset as height.
        // Each grid then subtracts its left offset: an X2 of 8000 and a left offset of 500 leave
        // 7500 for the next grid.
        if (cursorState.first) {
            cursorState.first = false;
            cursorState.remaining = cmCellObject.getX2();
            cmCellObject.setWidth(cmCellObject.getX2());
            cmCellObject.setHeight(cmCellObject.getHeight());
        }
        else {
            cmCellObject.setWidth(cursorState.remaining);
            cmCellObject.setHeight(gridObject.getTopOffset());
        }
        cursorState.remaining -= gridObject.getLeftOffset();
        this.addCell(cmCellObject, cmCellObject.getY());
        final List<GridRowColumn> rows = gridLayout2.getRows();
        final List<GridRowColumn> columns = gridLayout2.getColumns();
        // Decided once per grid; it chooses whether slots holding several objects split their
        // height or their width.
        final boolean simpleGrid = gridContext.isSimpleGrid();
        final boolean hasLabels = gridContext.getColumnLabelCount() != 0 || gridContext.getRowLabelCount() != 0;
        final int totalRows = gridContext.getTotalRows();
        final int totalColumns = gridContext.getTotalColumns();
        final int columnLabelCount = gridContext.getColumnLabelCount();
        final int rowLabelCount = gridContext.getRowLabelCount();
        for (int i = 0; i < totalRows; ++i) {
            final GridRowColumn gridRowColumn = rows.get(i);
            final int y = gridRowColumn.getPosition().y;
            final int cy = gridRowColumn.getSize().cy;
            // Zero-height rows, such as label rows when the anchor sits at Y 0, produce no cells.
            if (cy != 0) {
                int firstColumn;
                if (hasLabels) {
                    firstColumn = 0;
                }
                else {
                    firstColumn = columnLabelCount;
                }
                for (int j = firstColumn; j < totalColumns; ++j) {
                    final GridRowColumn gridRowColumn2 = columns.get(j);
                    final int x = gridRowColumn2.getPosition().x;
                    final int cx = gridRowColumn2.getSize().cx;
                    if (cx != 0) {
                        final GridCell2 cell = gridLayout2.getCell(i, j);
                        // An unfilled slot becomes an empty cell of the column's width and the
                        // row's height, carrying the grid hyperlink.
                        if (cell == null) {
                            final CMCellObject cmCellObject2 = new CMCellObject(this, x, y, CMCellTypeEnum.EmptyPageCell);
                            cmCellObject2.setHeight(cy);
                            cmCellObject2.setWidth(cx);
                            cmCellObject2.setHyperlink(gridObject.getHyperlink());
                            this.addCell(cmCellObject2, y);
                        }
                        else if (cell.getRow() == i && cell.getCol() == j) {
                            // Label cells in the label rows also get an alignment cell reaching
                            // from their row to the bottom of this model: with height 5000,
                            // originY 1000 and y 1400 it is 4600 tall. Its width is split by pair
                            // count when the grid is not simple.
                            if (cell.getKind() == CellKind.EPLabelCell && i < rowLabelCount) {
                                final CMCellObject cmCellObject3 = new CMCellObject(this, x, y, CMCellTypeEnum.AlignmentPageCell);
                                final int alignHeight = this.getHeight() - (y - originY);
                                int alignWidth = cx;
                                if (cell.pairCount() >= 1 && !simpleGrid) {
                                    alignWidth = cx / cell.pairCount();
                                }
                                cmCellObject3.setHeight(alignHeight);
                                cmCellObject3.setWidth(alignWidth);
                                cmCellObject3.setHyperlink(gridObject.getHyperlink());
                                this.addCell(cmCellObject3, y);
                            }
                            // The span size sums the extents of every row and column the cell
                            // covers; zero-size rows or columns add nothing.
                            int spanWidth = 0;
                            for (int k = 0; k < cell.getColSpan(); ++k) {
                                spanWidth += columns.get(j + k).getSize().cx;
                            }
                            int spanHeight = 0;
                            for (int l = 0; l < cell.getRowSpan(); ++l) {
                                spanHeight += rows.get(i + l).getSize().cy;
                            }
                            // Several pairs share the span evenly by integer division, so 3 pairs
                            // in 1000 twips get 333 each; simple grids divide the height and other
                            // grids the width.
                            if (cell.pairCount() > 0) {
                                if (simpleGrid) {
                                    spanHeight /= cell.pairCount();
                                }
                                else {
                                    spanWidth /= cell.pairCount();
                                }
                            }
                            else {
                                // A start slot without objects still emits an empty cell over its
                                // whole span, in the slot background.
                                final CMCellObject cmCellObject4 = new CMCellObject(this, x, y, CMCellTypeEnum.EmptyPageCell);
                                cmCellObject4.setBackgroundColour(cell.getBackground());
                                cmCellObject4.setHeight(spanHeight);
                                cmCellObject4.setWidth(spanWidth);
                                cmCellObject4.setHyperlink(gridObject.getHyperlink());
                                this.addCell(cmCellObject4, y);
                            }
                            // Each pair's own model creates its cell at that pair's share of the
                            // span. In simple grids it sits at y + spanHeight times the index, so
                            // 3 pairs in 900 twips sit at y, y + 300 and y + 600; otherwise it
                            // sits at x + spanWidth times the index.
                            for (int pairIndex = 0; pairIndex < cell.pairCount(); ++pairIndex) {
                                final AbstractCellModel object = cell.getPair(pairIndex).getObject();
                                final Color colour = cell.getPair(pairIndex).getColour();
                                CMCellObject cmCellObject5;
                                if (simpleGrid) {
                                    cmCellObject5 = object.createCell(object.getFormattedObject(), x, y + spanHeight * pairIndex);
                                }
                                else {
                                    cmCellObject5 = object.createCell(object.getFormattedObject(), x + spanWidth * pairIndex, y);
                                }
                                cmCellObject5.setBackgroundColour(colour);
                                cmCellObject5.setHeight(spanHeight);
                                cmCellObject5.setWidth(spanWidth);
                                cmCellObject5.setHyperlink(gridObject.getHyperlink());
                                // Stored under the Y that the created cell reports rather than the
                                // slot's y.
                                this.addCell(cmCellObject5, cmCellObject5.getY());
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Mutable state shared by every grid of one layoutCells call.
     */
    private static class CursorState
    {
        /**
         * Width still available to later grids: set by the first grid and reduced by each grid's
         * left offset.
         */
        int remaining;
        /**
         * True until the first grid has been laid out.
         */
        boolean first;
        /**
         * Start point given to layoutCells and added to every grid origin.
         */
        final int startX;
        final int startY;
        
        CursorState(final int startX, final int startY) {
            this.remaining = 0;
            this.first = true;
            this.startX = startX;
            this.startY = startY;
        }
    }
}
