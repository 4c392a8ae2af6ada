package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class FormattedGridObject extends FormattedReportObject
{
    /**
     * List of FormattedGridCell instances contained in the grid.
     */
    private final List<FormattedGridCell> cells = new ArrayList<FormattedGridCell>();

    /**
     * List of row labels (FormattedGridRow instances)
     */
    private final List<FormattedGridRow> rows = new ArrayList<FormattedGridRow>();

    /**
     * List of column labels (FormattedGridColumn instances)
     */
    private final List<FormattedGridColumn> columns = new ArrayList<FormattedGridColumn>();

    /**
     * List of item labels (store as FormattedGridObjectLabel instances)
     */
    private final List<FormattedGridObjectLabel> labels = new ArrayList<FormattedGridObjectLabel>();

    /**
     * Flag whether this instance shows labels.
     */
    private boolean showLabels = true;

    /**
     * Whether a group's title label is stretched over the next row or column of the same group
     * (GridObjectFormatter); no grid option sets it.
     */
    private final boolean labelSpanningEnabled = false;

    /**
     * Whether this grid is a partial slice; createStateWithIndex clears it before a horizontal
     * state is built.
     */
    private boolean partial = false;

    /**
     * The background colour taken from the report object's adornment when a row is laid out.
     */
    private Color background = null;

    private long[] rowOffsets;

    private long[] columnOffsets;
    
    private final List<FormattedGridLine> lines = new ArrayList<FormattedGridLine>();

    private static int defaultSpacing = 20;


    FormattedGridObject(FormattedObjectState currentState,
                        FormattedObjectState previousState,
                        GridObject reportObject,
                        FormattingContext props)
    {
        super(currentState, previousState, reportObject, props);
        assert reportObject != null;
    }
    
	/**
	 * @param rowOffsets The rowOffsets to set.
	 */
	protected void setRowOffsets(long[] rowOffsets)
	{
		this.rowOffsets = rowOffsets;
	}
    
	/**
	 * @param columnOffsets The columnOffsets to set.
	 */
	protected void setColumnOffsets(long[] columnOffsets)
	{
		this.columnOffsets = columnOffsets;
	}
    
    /**
     * Returns the adornment properties for this object.
     * Default implementation returns null.
     */
    @Override
    public AdornmentProperties getAdornmentProperties()
    {
        // This overload always returns null; callers that need the real properties pass false.
        return getAdornmentProperties(true);
    }

    public AdornmentProperties getAdornmentProperties(boolean returnNull)
    {
        if (returnNull)
        {
            return null;
        }
        return super.getAdornmentProperties();
    }

    /**
     * Whether or not rows are the first group.
     */
    boolean isRowsFirst()
    {
        return true;
    }

    /**
     * Indicate if it's crosstab.
     * @return Only returns true in formatted crosstab.
     */
    boolean isCrossTab()
    {
        return false;
    }

    /**
     * Indicate if the implementation paints labels.
     * @return True, if implementation paints labels.
     */
    boolean shouldDrawLabels()
    {
        return false;
    }

    public FormattedGridRow getRow(int index)
    {
        assert index < rows.size();
        return rows.get(index);
    }

    public FormattedGridColumn getColumn(int index)
    {
        assert index < columns.size();
        return columns.get(index);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    /**
     * A grid without rows or without columns has nothing to lay out (the com.jalrolor
     * GridObjectDefinition.isEmptyGrid test, on this grid's formatted rows and columns).
     */
    boolean isEmptyGrid()
    {
        return getRowCount() == 0 || getColumnCount() == 0;
    }

    int indexOfRow(FormattedGridRow row)
    {
        return rows.indexOf(row);
    }

    int indexOfColumn(FormattedGridColumn column)
    {
        return columns.indexOf(column);
    }

    /**
     * Determines whether or not the grid has grouped rows.
     */
    boolean hasGroupedRows()
    {
        // True when the grid object has at least one row group.
        return ((GridObject)reportObject).getRowGroupCount() != 0;
    }

    /**
     * Origin of the grid
     */
    TwipPoint getOrigin()
    {
        return TwipPoint.ZERO_POSITION;
    }

    public int getLineCount()
    {
        return lines.size();
    }
    
    public FormattedGridLine getLine(int index)
    {
    	return lines.get(index);
    }

    public int getLabelCount()
    {
        return labels.size();
    }

    public int getCellCount()
    {
        return cells.size();
    }

    public FormattedGridCell getCell(int index)
    {
        return cells.get(index);
    }

    public FormattedGridObjectLabel getLabel(int index)
    {
        return labels.get(index);
    }

    public boolean isSplittable()
    {
        return false;
    }

    boolean isSameGroup(GroupPath a, GroupPath b)
    {
        return false;
    }

    /**
     * Grid labels helpers
     */
    
    void addLabel(FormattedGridObjectLabel label)
    {
        labels.add(label);
    }

    void addRow(FormattedGridRow row)
    {
        rows.add(row);
    }

    void removeRow(FormattedGridRow row)
    {
        rows.remove(row);    
    }

    void addColumn(FormattedGridColumn column)
    {
        columns.add(column);
    }

    void addCell(FormattedGridCell cell)
    {
        cells.add(cell);
    }
    
    void addLine(FormattedGridLine newLine) {
    	// Null lines are ignored, so every entry in the line list can be used without a null
    	// check.
    	if (newLine != null) {
    		lines.add(newLine);
    	}
    }

    void setShowLabels(boolean value)
    {
        this.showLabels = value;
    }

    /**
     *  Returns if the labels are shown
     */
    boolean isShowLabels()
    {
        return this.showLabels;
    }

    boolean isLabelSpanningEnabled()
    {
        return this.labelSpanningEnabled;
    }

    void setPartial(boolean partial)
    {
        this.partial = partial;
    }

    void setBackground(Color background)
    {
        this.background = background;
    }

    /**
     *	@see com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject#paint(java.awt.Graphics2D)
     */
    @Override
    public void paint(Graphics2D g2d)
    {
        // The paint order sets the layering: row and column backgrounds first, then cells, cell
        // lines, labels, and the borders on top.
        paintGridItems(g2d);
        
        // cells drawn now before labels, so they will be below the labels
        paintItems(g2d, (List) cells);
        
        // draw boxes\lines
        paintCellHorizontalLines(g2d);
        paintCellVerticalLines(g2d);
        // Labels are painted after the cell lines, so the lines do not cross over the label
        // content.
        paintItems(g2d, (List) labels);

        // labels
        if (showLabels)
        {
            // top
            paintRowLabelsTopBorder(g2d);
            paintRowLabelsBottomBorder(g2d);
            // left
            paintRowLabelsLeftBorder(g2d);
        }
        // right
        paintRowLabelsRightBorder(g2d);

        paintColumnLabelsTopBorder(g2d);
        paintColumnLabelsLeftBorder(g2d);
        paintColumnLabelsRightBorder(g2d);
        paintColumnLabelsBottomBorder(g2d);
        paintCellsBottomBorder(g2d);
        paintCellsRightBorder(g2d);

        GridObject grid = getGridObject();

        // separator lines
        int rowLevelCount = grid.getRowLevelCount();
        // Separators between row label levels appear only when there are at least two levels and
        // the row labels are visible.
        if (grid.hasLine(LineInGridType.rowLabelsVerticalLines)
            && grid.isRowLabelsShown() && this.showLabels && (rowLevelCount > 1) )
        {
            paintSeparators(true, g2d);
        }
        int columnLevelCount = grid.getColumnLevelCount();
        if (grid.hasLine(LineInGridType.columnLabelsHorizontalLines)
            && grid.isColumnLabelsShown() && (columnLevelCount > 1) )
        {
            paintSeparators(false, g2d);
        }
    }
    
    /**
     * Fills the backgrounds of the FormattedGridRows and FormattedGridColumns.
     */
    private void paintGridItems(Graphics2D g2d)
    {
        int rowCount = rows.size();
        for(int i = 0; i < rowCount; i++)
        {
            FormattedGridRow row = rows.get(i);
            assert row != null;

            if (row.isInClip(g2d))
            {
                row.fillBackground(g2d);
            }
        }
        
        int columnCount = columns.size();
        for(int i = 0; i < columnCount; i++)
        {
            FormattedGridColumn column = columns.get(i);
            assert column != null;

            if (column.isInClip(g2d))
            {
                column.fillBackground(g2d);
            }
        }

        GridObject grid = getGridObject();
        // In a crosstab, the outermost row, the last one or the first when the order is reversed,
        // is filled a second time when it is at group level 0, so that its background covers what
        // was painted over it.
        if (rows.size() >= 1 && isCrossTab())
        {
            FormattedGridRow row =
                rows.get(rows.size() - 1);

            if (grid.isRowOrderReversed())
            {
                row = rows.get(0);
            }

            if (((CrossTabObject)getReportObject()).getGroupLevel(row.getGridGroup()) == 0)
            {
                if (row.isInClip(g2d))
                {
                    row.fillBackground(g2d);
                }
            }
        }

        if (columns.size() >= 1 && isCrossTab())
        {
            FormattedGridColumn column =
                columns.get(columns.size() - 1);

            if (grid.isColumnOrderReversed())
            {
                column = columns.get(0);
            }

            if (((CrossTabObject)getReportObject()).getGroupLevel(column.getGridGroup()) == 0)
            {
                if (column.isInClip(g2d))
                {
                   column.fillBackground(g2d);
                }
            }
        }

    }

    /**
     * Helper method to paint a list of grid components, each translated
     * to its own position.
     */
    void paintItems(Graphics2D g2d, List<? extends IGridCell> items)
    {
        // Each item is painted in its own coordinates. The transform is restored in finally, so a
        // failure in one item cannot shift the items painted after it.
        for (IGridCell item : (List<IGridCell>) (List) items)
        {
            assert item != null;
            if (item.isInClip(g2d))
            {
                TwipPoint pos = item.getPosition();
                AffineTransform originalTransform = g2d.getTransform();
                try
                {
                    g2d.translate(Twip.TwipsToPoints(pos.x),
                            Twip.TwipsToPoints(pos.y));
                    item.paint(g2d);
                }
                finally
                {
                    g2d.setTransform(originalTransform);
                }
            }
        }
    }

    public GridObject getGridObject()
    {
        assert getReportObject() instanceof GridObject;
        return (GridObject)getReportObject();
    }
    
    /**
     * Paints cell horizontal lines.
     */
    private void paintCellHorizontalLines(Graphics2D g2d)
    {
        GridObject gridObject = getGridObject();
        GridObjectFormattingOptions options = gridObject.getFormattingOptions();
        LineInGridType lineType = LineInGridType.cellsHorizontalLines;
        if (gridObject.hasLine(lineType))
        {
            LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);
            Color lineColor = lineOptions.getColor();
            Paint oldPaint = g2d.getPaint();

            g2d.setPaint(lineColor);
            // Paint for rows (except first row)
            for (int i= 1; i < rows.size(); i++)
            {
                FormattedGridRow row = rows.get(i);
                assert row != null;
                if (row.isInClip(g2d))
                {
                    row.drawRightBorder(g2d, lineOptions);
                }
            }
            g2d.setPaint(oldPaint);
        }
    }

    /**
     * Paints cell vertical lines.
     */
    private void paintCellVerticalLines(Graphics2D g2d)
    {
        GridObject gridObject = getGridObject();
        GridObjectFormattingOptions options = gridObject.getFormattingOptions();
        LineInGridType lineType = LineInGridType.cellsVerticalLines;
        if (gridObject.hasLine(lineType))
        {
            LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);
            Color lineColor = lineOptions.getColor();
            Paint oldPaint = g2d.getPaint();

            g2d.setPaint(lineColor);
            // Paint for columns (except first column)
            for (int i= 1; i < columns.size(); i++)
            {
                FormattedGridColumn column = columns.get(i);
                assert column != null;
                if (column.isInClip(g2d))
                {
                    column.drawBottomBorder(g2d, lineOptions);
                }
            }
            g2d.setPaint(oldPaint);

        }
    }
    
    protected static void paintBorder(Graphics2D g2d, GridLineInfo lineSegment)
    {
        drawBorder(g2d, lineSegment, true);
    }
    
    protected static void paintLine(Graphics2D g2d, GridLineInfo lineSegment)
    {
        drawBorder(g2d, lineSegment, false);
    }
    
    private static void drawBorder(Graphics2D g2d, GridLineInfo lineSegment, boolean drawBorder)
    {
        // Only visible line options may reach this point; the callers check hasLine first.
        assert lineSegment.options.isVisible();

        Paint oldPaint= g2d.getPaint();
        g2d.setPaint(lineSegment.options.getColor());
        if (drawBorder)
        {
            FormattedGridGroup.drawRightLine(g2d, lineSegment);
        }
        else
        {
            FormattedGridGroup.drawBottomLine(g2d, lineSegment);
        }
        g2d.setPaint(oldPaint);

    }
    
    
    /**
     * Paints the row label top border.
     */
    private void paintRowLabelsTopBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getRowLabelsTopBorder();
        if (lineSegment != null)
        {
            paintBorder(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the row label top border.
     */
    GridLineInfo getRowLabelsTopBorder()
    {
        GridObject gridObject = getGridObject();
        
        LineInGridType lineType = LineInGridType.rowLabelsTopBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);
                
                // Get sizes of surrounding lines
                int leftSize = gridObject.getLineWidth(LineInGridType.rowLabelsLeftBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.rowLabelsRightBorder);

                FormattedGridColumn firstColumn = columns.get(0);
                assert firstColumn != null;

                TwipPoint location = firstColumn.getPosition();

                // The segment runs from the left border to the first column, less the widths of
                // both vertical borders and the origin. For example, with a column at x 1500,
                // borders 20 and 30 wide and an origin at 0, the length is 1450.
                int left = location.x - rightSize - leftSize - getOrigin().x;

                TwipPoint lineLoc = new TwipPoint(getOrigin().x + leftSize, location.y);
                return new GridLineInfo(lineLoc, left, leftSize, rightSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the row label bottom border.
     */
    private void paintRowLabelsBottomBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getRowLabelsBottomBorder();
        if (lineSegment != null)
        {
            paintBorder(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the row label bottom border.
     */
    GridLineInfo getRowLabelsBottomBorder()
    {
        GridObject gridObject = getGridObject();
        LineInGridType lineType = LineInGridType.rowLabelsBottomBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int boxSize = gridObject.getLineWidth(lineType);
                int leftSize = gridObject.getLineWidth(LineInGridType.rowLabelsLeftBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.rowLabelsRightBorder);

                FormattedGridColumn firstColumn = columns.get(0);
                assert firstColumn != null;

                TwipPoint location = firstColumn.getPosition();

                int left = location.x - rightSize - leftSize - getOrigin().x;

                // The bottom border sits below the first column's height, pushed down by its own
                // line width.
                TwipPoint lineLoc = new TwipPoint(getOrigin().x + leftSize,
                                                location.y + firstColumn.getHeight() + boxSize );
                return new GridLineInfo(lineLoc, left, leftSize, rightSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the row label left border.
     */
    private void paintRowLabelsLeftBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getRowLabelsLeftBorder();
        if (lineSegment != null)
        {
            paintLine(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the row label left border.
     */
    GridLineInfo getRowLabelsLeftBorder()
    {
        GridObject gridObject = getGridObject();

        LineInGridType lineType = LineInGridType.rowLabelsLeftBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                int bottomSize = gridObject.getLineWidth(LineInGridType.rowLabelsBottomBorder);
                int leftSize = gridObject.getLineWidth(lineType);
                int topSize = gridObject.getLineWidth(LineInGridType.rowLabelsTopBorder);

                FormattedGridColumn firstColumn = columns.get(0);
                assert firstColumn != null;

                TwipPoint location = firstColumn.getPosition();

                location = new TwipPoint(leftSize + getOrigin().x, location.y);
                int height = firstColumn.getHeight();

                return new GridLineInfo(location, height, topSize, bottomSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the row label right border.
     */
    private void paintRowLabelsRightBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getRowLabelsRightBorder();
        if (lineSegment != null)
        {
            paintLine(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the row label right border.
     */
    GridLineInfo getRowLabelsRightBorder()
    {
        GridObject gridObject = getGridObject();

        LineInGridType lineType = LineInGridType.rowLabelsRightBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                int bottomSize = gridObject.getLineWidth(LineInGridType.rowLabelsBottomBorder);
                int topSize = gridObject.getLineWidth(LineInGridType.rowLabelsTopBorder);

                FormattedGridColumn firstColumn = columns.get(0);
                assert firstColumn != null;

                TwipPoint location = firstColumn.getPosition();
                int height = firstColumn.getHeight();

                return new GridLineInfo(location, height, topSize, bottomSize, false, lineOptions);
            }
        }
        return null;

    }

    /**
     * Paints the column label top border.
     */
    private void paintColumnLabelsTopBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getColumnLabelsTopBorder();
        if (lineSegment != null)
        {
            paintBorder(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the column label top border.
     */
    GridLineInfo getColumnLabelsTopBorder()
    {
        GridObject gridObject = getGridObject();

        LineInGridType lineType = LineInGridType.columnLabelsTopBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int boxSize = gridObject.getLineWidth(lineType);
                int leftSize = gridObject.getLineWidth(LineInGridType.columnLabelsLeftBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.columnLabelsRightBorder);

                // Get the top row.
                FormattedGridRow firstRow = rows.get(0);
                assert firstRow != null;

                TwipPoint location = firstRow.getPosition();

                // The column label top border is placed one line width below the origin, at the x
                // position of the first row.
                location = new TwipPoint(location.x, boxSize + getOrigin().y );
                int width = firstRow.getWidth();

                return new GridLineInfo(location, width, leftSize, rightSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the column label left border.
     */
    private void paintColumnLabelsLeftBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getColumnLabelsLeftBorder();
        if (lineSegment != null)
        {
            paintLine(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the column label left border.
     */
    GridLineInfo getColumnLabelsLeftBorder()
    {
        GridObject gridObject = getGridObject();
        LineInGridType lineType = LineInGridType.columnLabelsLeftBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int boxSize = gridObject.getLineWidth(LineInGridType.columnLabelsBottomBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.columnLabelsTopBorder);

                // Get the first row.
                FormattedGridRow firstRow = rows.get(0);
                assert firstRow != null;

                TwipPoint location = firstRow.getPosition();

                TwipPoint lineLoc = new TwipPoint(location.x, rightSize + getOrigin().y);
                // The vertical border runs from the top border down to the first row, less the
                // widths of the top and bottom borders.
                int length = location.y - boxSize - rightSize  - getOrigin().y;

                return new GridLineInfo(lineLoc, length, rightSize, boxSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the column label right border.
     */
    private void paintColumnLabelsRightBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getColumnLabelsRightBorder();
        if (lineSegment != null)
        {
            paintLine(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the column label right border.
     */
    GridLineInfo getColumnLabelsRightBorder()
    {
        GridObject gridObject = getGridObject();

        LineInGridType lineType = LineInGridType.columnLabelsRightBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int boxSize = gridObject.getLineWidth(LineInGridType.columnLabelsBottomBorder);
                int leftSize = gridObject.getLineWidth(lineType);
                int rightSize = gridObject.getLineWidth(LineInGridType.columnLabelsTopBorder);

                // Get the first row.
                FormattedGridRow firstRow = rows.get(0);
                assert firstRow != null;

                TwipPoint location = firstRow.getPosition();

                TwipPoint lineLoc = new TwipPoint(location.x + firstRow.getWidth() + leftSize,
                                         rightSize + getOrigin().y);
                int length = location.y - boxSize - rightSize - getOrigin().y;

                return new GridLineInfo(lineLoc, length, rightSize, boxSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints the column label bottom border.
     */
    private void paintColumnLabelsBottomBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getColumnLabelsBottomBorder();
        if (lineSegment != null)
        {
            paintBorder(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the column label bottom border.
     */
    GridLineInfo getColumnLabelsBottomBorder()
    {
        GridObject gridObject = getGridObject();

        LineInGridType lineType = LineInGridType.columnLabelsBottomBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int leftSize = gridObject.getLineWidth(LineInGridType.columnLabelsLeftBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.columnLabelsRightBorder);

                // Get the first row.
                FormattedGridRow firstRow = rows.get(0);
                assert firstRow != null;

                TwipPoint location = firstRow.getPosition();

                int width = firstRow.getWidth();

                return new GridLineInfo(location, width, leftSize, rightSize, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints cell bottom border.
     */
    private void paintCellsBottomBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getCellsBottomBorder();
        if (lineSegment != null)
        {
            paintBorder(g2d, lineSegment);
        }
    }


    /**
     * Returns a box object for the cell bottom border.
     */
    GridLineInfo getCellsBottomBorder()
    {
        GridObject gridObject = getGridObject();
        LineInGridType lineType = LineInGridType.cellsBottomBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int boxSize = gridObject.getLineWidth(lineType);
                int leftSize = gridObject.getLineWidth(LineInGridType.columnLabelsLeftBorder);
                int rightSize = gridObject.getLineWidth(LineInGridType.columnLabelsRightBorder);

                // Get the last row.
                FormattedGridRow lastRow = rows.get(rows.size() - 1);
                assert lastRow != null;

                // place the line below the last row
                TwipPoint location = new TwipPoint(lastRow.getPosition().x,
                            lastRow.getPosition().y + lastRow.getHeight() + boxSize);

                int length = lastRow.getWidth();

                return new GridLineInfo(location, length, leftSize, rightSize, true, lineOptions);
            }
        }
        return null;
    }

    /**
     * Paints cell right border.
     */
    private void paintCellsRightBorder(Graphics2D g2d)
    {
        GridLineInfo lineSegment = getCellsRightBorder();
        if (lineSegment != null)
        {
            paintLine(g2d, lineSegment);
        }
    }

    /**
     * Returns a box object for the cell right border.
     */
    GridLineInfo getCellsRightBorder()
    {
        GridObject gridObject = getGridObject();
        LineInGridType lineType = LineInGridType.cellsRightBorder;
        if (gridObject.hasLine(lineType))
        {
            if (columns.size() != 0 && rows.size() != 0)
            {
                GridObjectFormattingOptions options = gridObject.getFormattingOptions();
                LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

                // Get sizes of surrounding lines
                int topSize = gridObject.getLineWidth(LineInGridType.cellsBottomBorder);
                int bottomSize = gridObject.getLineWidth(LineInGridType.columnLabelsBottomBorder);
                int boxSize = gridObject.getLineWidth(lineType);

                // Get the last column.
                FormattedGridColumn lastColumn = columns.get(columns.size() - 1);
                assert lastColumn != null;

                // place the line right of the last column
                TwipPoint location = new TwipPoint(lastColumn.getPosition().x
                                                    + lastColumn.getWidth() + boxSize,
                                                lastColumn.getPosition().y);

                int length = lastColumn.getHeight();
                return new GridLineInfo(location, length, bottomSize, topSize, lineOptions);
            }
        }
        return null;

    }

    /**
     * Paints the separator lines between the row or column label levels.
     */
    private void paintSeparators(boolean forRows, Graphics2D g2d)
    {
        List lines = getSeparators(forRows);

        for (Object line : lines)
        {
            GridLineInfo lineSegment = (GridLineInfo)line;

            if (lineSegment != null)
            {
                if (forRows)
                {
                    // This needs to be painted as a vertical line.
                    paintLine(g2d, lineSegment);
                }
                else
                {
                    paintBorder(g2d, lineSegment);
                }
            }
        }
    }

    /**
     * Returns box objects for each separator line segment.
     */
    List getSeparators(boolean forRows)
    {
        GridObject gridObject = getGridObject();
        GridObjectFormattingOptions options = gridObject.getFormattingOptions();

        // At least one row, or one column when forRows is false, is required, because the first
        // and last items are read without a check.
        assert forRows ? rows.size() != 0 : columns.size() != 0;

        LineInGridType lineType;

        int boxSize = 0;
        int width = 0;
        int topSize = 0;
        int levelCount;
        
        if (forRows)
        {
            lineType = LineInGridType.rowLabelsVerticalLines;
            // Get sizes of surrounding lines
            boxSize = gridObject.getLineWidth(LineInGridType.rowLabelsBottomBorder);

            FormattedGridRow firstLabelRow = rows.get(0);
            FormattedGridRow lastLabelRow = rows.get(rows.size() - 1);

            TwipPoint firstPosition = firstLabelRow.getPosition();
            TwipPoint lastPosition = lastLabelRow.getPosition();

            // The separator length covers every row, from the top of the first row to the bottom
            // of the last.
            width = lastPosition.y + lastLabelRow.getHeight() - firstPosition.y;
            levelCount = gridObject.getRowLevelCount();
        }
        else
        {
            lineType = LineInGridType.columnLabelsHorizontalLines;

            // Get sizes of surrounding lines
            boxSize = gridObject.getLineWidth(LineInGridType.columnLabelsRightBorder);

            FormattedGridColumn firstColumn = columns.get(0);
            FormattedGridColumn lastColumn = columns.get(columns.size() - 1);

            TwipPoint firstPosition = firstColumn.getPosition();
            TwipPoint lastPosition = lastColumn.getPosition();

            width = lastPosition.x + lastColumn.getWidth() - firstPosition.x;
            levelCount = gridObject.getColumnLevelCount();
        }

        LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

        // Get sizes of surrounding lines
        int headerSize = gridObject.getHeaderSpace();
        // Without labels, the labels space is not counted, so the separators move over to the
        // origin.
        int labelsSize = this.showLabels ? gridObject.getLabelsSpace() : 0;
        
        long[] offsets = (forRows ? this.rowOffsets : this.columnOffsets);
        // setRowOffsets or setColumnOffsets must be called before separators are built, or
        // indexing offsets will fail.
        assert offsets != null;

        TwipPoint origin = getOrigin();

        // A level count of n gives n-1 separators, one between each pair of adjacent levels.
        List lineSegments = new ArrayList(levelCount - 1);
        for (int i = 1; i < levelCount; i++)
        {
            int trimmingOffset = 0;
            int index; 
            if (forRows)
            {
                index = gridObject.getRowIndex(i);
            }
            else
            {
                index = gridObject.getColumnIndex(i);
            }

            // The level offset moves the row separators left in x and the column separators up in
            // y. The index for each level comes from the grid object.
            TwipPoint lineLoc = new TwipPoint(origin.x+labelsSize - (int)(forRows ? offsets[index] : 0),
                                              origin.y+headerSize - (int)(forRows ? 0 : offsets[index]));
            GridLineInfo lineSeg =
                new GridLineInfo(lineLoc, width, topSize, boxSize, lineOptions);

            lineSegments.add(lineSeg);
        }
        return lineSegments;
    }
    
    /**
     * Cuts the grid vertically at the given position (the vertical cut of FormattedObject;
     * findState turns a refused cut into "no state").
     */
    @Override
    public FormattedObjectState createState(int bottomModification,
            boolean reformat) throws CutOnGridAdornmentException
    {

        // A cut at or below the full height is not a cut at all, so it is refused rather than
        // producing a state that keeps every row.
        if (bottomModification >= getHeight())
        {
            throw new CutOnGridAdornmentException("JRC00002173", "", FormatterResources.getFactory());
        }

        GridObject gridObject = (GridObject) reportObject;
        // When the cut falls inside the header space plus origin, no row would remain above it, so
        // no continuation state is made.
        if (bottomModification <= gridObject.getHeaderSpace() + getOrigin().y)
        {
            // there is no items will be cut so no state
            return null;
        }
        int remainHeight = bottomModification - getOrigin().y
                - gridObject.getHeaderSpace();
        FormattedGridRow firstRow = rows.get(0);
        // Account for the top horizontal border.
        int topBorder = gridObject.getLineWidth(LineInGridType.cellsHorizontalLines);
        // The first row and the horizontal line above it must fit in what is left under the
        // header; otherwise the grid stays whole and null is returned.
        if (remainHeight< (firstRow.getHeight() + topBorder))
        {
            // there is no items will be cut so no state
            return null;
        }
        // Rows are removed from the bottom until the height fits, so the new height is at or below
        // the cut position.
        int newHeight = trimRows(bottomModification);
        int previousColumnCount = 0;

        assert newHeight < getHeight() :
                "New height after cutting should be less than original height";
        setHeight(newHeight);
        // The object is marked not final because the removed rows still have to be formatted in a
        // later section.
        this.finished = false;

        FormattedGridObjectState previousSate = (FormattedGridObjectState)getTopState();
        if (previousSate != null)
        {
            previousColumnCount = previousSate.getColumnCount();
        }
        // The new state records how many rows were kept, so the next section resumes after them,
        // and it carries over the column count from the last state.
        FormattedGridObjectState state = new FormattedGridObjectState(getHeight(), getTopState(), 
                         rows.size(), previousColumnCount, true, 0);

        Logger logger =  Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        if(logger.isDebugEnabled()) logger.debug("Cut formatted grid object vertically : " + state);
        return state;
    }

    /**
     * Removes the rows below the cut position.
     * @param bottomModification
     * @return New Height after adjusting.
     */
    private int trimRows( int bottomModification )
    {
        GridObject gridObject = (GridObject)reportObject;
        int sep = gridObject.getLineWidth(LineInGridType.cellsHorizontalLines);
        int totalHeight = getHeight();
        int rowCount = getRowCount()-1;
        // Each removed row takes its height plus one horizontal line width off the total. For
        // example, with a height of 1000, a cut at 700, rows 200 high and lines 20 wide, two rows
        // are removed and the total becomes 560.
        while( totalHeight > bottomModification )
        {
            // This always takes the current last row; rowCount is recomputed after each removal so
            // it stays a valid index.
            FormattedGridRow row = rows.get(rowCount);
            totalHeight -= (row.getHeight() + sep);
            removeRowAt(rowCount);
            rowCount = getRowCount() - 1;
        }
        // Now account for bottom horizontal border width.
        int bottomBorderWidth = gridObject.getLineWidth(LineInGridType.cellsBottomBorder);
        // Column height is the space left for cells once the header space and the bottom border
        // width are taken off the trimmed height.
        int columnsHeight = totalHeight - gridObject.getHeaderSpace() - bottomBorderWidth;
        setColumnsHeight( columnsHeight );
        
        // Trim labels if needed
        int limitTwips = gridObject.getRowLimit() + getRowCount() - 1;
        trimLabelRows(totalHeight, limitTwips);        

        // Remove any lines below the cut point.
        trimLinesVertically(totalHeight);

        return totalHeight;
    }

    /**
     * Trims the labels to the new row count 
     */
    protected void trimLabelRows(int totalHeightTwips, int limitTwips)
    {
        trimLabels(labels, totalHeightTwips, limitTwips);
    }
    
    /**
     * Trims the labels to the new row count. 
     */
    protected static void trimLabels(List labelList, int totalHeightTwips, int widthLimitTwips)
    {
        // The list is walked backwards so that removing an entry does not shift the indexes still
        // to be visited.
        for (int i = labelList.size(); i > 0 ; i--)
        {
            FormattedGridObjectLabel label = (FormattedGridObjectLabel)labelList.get(i-1);
            int startY = label.getPosition().y;
            // A label that starts at or below the cut is removed; one that crosses the cut is
            // shortened to end at it.
            if (startY >= totalHeightTwips)
            {
                labelList.remove(i-1);
            }
            else if (startY + label.getHeight() > totalHeightTwips)
            {
                // Trim label: it keeps its top and the part above the cut (resizeObject then fits
                // its object to the new size).
                label.setHeight(totalHeightTwips - startY);
                label.resizeObject();
                if (label.getEndX() > widthLimitTwips)
                {
                    label.setEndX(widthLimitTwips);
                }
            }
        }
    }
    private void trimLinesVertically(int totalHeightTwips) {
    	for (int i = lines.size(); i > 0 ; i--) {
    		FormattedGridLine aLine = lines.get(i-1);
    		int aLineStartY = aLine.getStart().y;
    		// A line that starts below the cut, or starts exactly on the cut and runs further
    		// down, is dropped; a line that lies on the cut is kept.
    		if ((aLineStartY > totalHeightTwips) || (aLineStartY == totalHeightTwips && aLine.getEnd().y > totalHeightTwips)) {
    			lines.remove(i-1);
    		} else if (aLine.getEnd().y > totalHeightTwips) {
    			// have to trim the line
    			aLine.setEnd(new TwipPoint(aLine.getEnd().x, totalHeightTwips)); 
    		}
    	}
    	GridObjectFormatter.addRowBottomBorder(this);
    }

    private void removeRowAt(int rowIndex)
    {
        FormattedGridRow row = rows.get(rowIndex);
        // Each cell is taken off the row, off its column and off the grid's
        // cell list, so no list still points to a removed cell.
        while ( row.getCellCount() > 0)
        {
            FormattedGridCell cell = row.getCell(0);
            row.removeCell(cell);
            cell.getColumn().removeCell(cell);
            cells.remove(cell);
        }
        rows.remove(rowIndex);
    }

    void setColumnsHeight( int theHeight )
    {
        int cFormattedGridColumnCount = getColumnCount();
        for( int i = 0; i < cFormattedGridColumnCount; i++ )
        {
            FormattedGridColumn aColumn = getColumn(i);
            aColumn.setHeight(theHeight);
        }
    }
    void setRowsWidth( int theWidth )
    {
        int cFormattedGridRowCount = getRowCount();
        for( int i = 0; i < cFormattedGridRowCount; i++ )
        {
            FormattedGridRow aRow = getRow(i);
            aRow.setWidth(theWidth);
        }
    }
    FormattedGridObjectState createState(int callerHeight, int lastRow, int lastColumn, boolean isHorizontal)
    {
        try {
            // This calls the base vertical cut only for its side effects on state; a
            // CutOnGridAdornmentException from it is ignored on purpose and a grid state is still
            // returned.
            super.createState(callerHeight, isHorizontal);
        } catch (CutOnGridAdornmentException ex) {
            // no need to do anything here
        } 
        // This is a horizontal-cut state, so the row and column counts let the next slice continue
        // from where this one stopped.
        return new FormattedGridObjectState(callerHeight, getTopState(), lastRow, lastColumn, true, 0);
    }
    FormattedGridObjectState createStateWithIndex(int callerHeight, int lastRow, int lastColumn, boolean isHorizontal, int lastColumnIndex)
    {
        // The object is marked as not partial before the state is built, and the state does not
        // link back to a previous state.
        setPartial(false);
        return new FormattedGridObjectState(callerHeight, null, lastRow, lastColumn, isHorizontal, lastColumnIndex);
    }

    /**
     * Cuts the Grid horizontally.  Called when we need to handle horizontal slices of cells
     * into our grid object.
     * @param rightModification Right hand edge at which to cut out cells.
     */
    @Override
    public FormattedObjectState placeAt(int rightModification)
    {
        int previousColumnCount = 0;
        int previousRowCount = 0;
        if (getLeftState() != null)
        {
            previousRowCount = ((FormattedGridObjectState) getLeftState()).getRowCount();
            previousColumnCount = ((FormattedGridObjectState) getLeftState()).getColumnCount();
        }
        else if (getTopState() != null)
        {
            previousRowCount = ((FormattedGridObjectState) getTopState()).getRowCount();
            previousColumnCount = ((FormattedGridObjectState) getTopState()).getColumnCount();
        }

        // Determine last column.
        FormattedGridColumn lastColumn = getColumn( columns.size() - 1 );

        FormattedObjectState state = null;
        // If the cut lies at or past the right edge of the last column, every column fits. The
        // negative modification tells createCutState to move on to the next column index.
        if ( rightModification >= (lastColumn.getPosition().x + lastColumn.getWidth()) )
        {
            // Cutting off this column and all previous ones.
            // This is indicated by a negative modification.
            int modification = getWidth() - rightModification;
            // The next slice starts one column past this one, so the index is one-based relative
            // to getIndex.
            int lastColumnIndex = lastColumn.getIndex() + 1;
            state = createStateWithIndex( -modification, previousRowCount,
                  lastColumnIndex, true, lastColumnIndex );

            // Columns only need trimming when the cut does not match the object's width exactly.
            if ( rightModification != getWidth() )
            {
                // Remove additional columns, if necessary: the grid ends at the cut, as the
                // vertical cut ends it at the new height (setHeight after trimRows).
                setWidth( rightModification );
            }
        }
        else
        {
            // Need to remove individual grid cells up to this point.
            state = cutColumns( rightModification, previousRowCount, previousColumnCount);

            // Trim remaining cells so they fit within sections (render clips to the width)
            setWidth( rightModification );
        }

        Logger logger =  Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        if(logger.isDebugEnabled()) logger.debug("Cut formatted grid object horizontally: " + state);
        return state;
    }
    
    /**
     * Creates a state object as a result of a cut operation. The parameters
     * define the state, and what kind of cut transformation was performed.
     */
    private FormattedObjectState createCutState(int modification,
                                  int lastRow, int lastColumnIndex, int columnIndex)
    {
        GridObject gridObject = (GridObject) reportObject;
        boolean isHorizontal = true;
        // NOTE: If modification is negative then this is an
        // indication that we should cut off the current column
        // and all subsequent columns.
        if ( modification >= 0)
        {
            if (gridObject.hasRowSpacing())
            {
                modification += gridObject.getLabelsSpace();
            }
        }
        else
        {
            // A negative value for modification indicates the
            // slice at this point is cutting the current cell and
            // all future cells.
            modification = -modification;
            isHorizontal = false;
        }
        // Fall back to the default spacing when nothing is cut.
        if (modification == 0)
        {
            modification = -defaultSpacing;
        }
        // Return this particular grid state
        return createStateWithIndex(modification, lastRow, lastColumnIndex, isHorizontal, columnIndex);
    }

    /**
     * For a crosstab, we need to determine which columns to cut
     */
    private FormattedObjectState cutColumns( int newRight, int previousRowCount, int previousColumnCount)
    {
        int firstColumn = previousColumnCount;
        int modification = 1;
        GridObject gridObject = (GridObject) reportObject;
        int verticalLineWidth = gridObject.getLineWidth(LineInGridType.cellsVerticalLines);

        FormattedGridColumn lastColumn = columns.get(columns.size() - 1);
        // Determine right edge of all columns before trimming
        int insertionPoint = lastColumn.getPosition().x
            + lastColumn.getWidth() + verticalLineWidth;
        
        // Counter we'll use when finding which column we should cut at
        int i = getColumnCount() - 1;
        for (; i >= 0; --i)
        {
            FormattedGridColumn col = getColumn( i );
            // Remove the current width from insertion point
            insertionPoint -= col.getWidth() + verticalLineWidth;
            // This is the first column, counted from the right, that starts before the cut. The
            // cut falls inside this column, and modification is how far into the column the cut
            // lies.
            if (insertionPoint < newRight)
            {
                modification = newRight - insertionPoint;
                // Adjust insertion point to the start of the
                // current column.
                insertionPoint += (col.getWidth() + verticalLineWidth);
                firstColumn = col.getIndex();
                // A cut that lands exactly on the column's right edge cuts nothing from it, so the
                // next slice starts at the next column.
                if (insertionPoint == newRight)
                {
                    modification = 0;
                    firstColumn++;
                }
                break;
            }
            else
            {
                // Columns that lie wholly to the right of the cut are removed, but column 0 is
                // always kept so the grid never becomes empty.
                if (i > 0)
                {
                    removeColumnAt(i);
                }
            }
        }
        // No column started before the cut, so only column 0 is left. The negative modification
        // marks it to be carried on, and the insertion point is moved back to its right edge.
        if (i < 0)
        {
            // No column starts before the cut position.
            modification = -newRight;
            insertionPoint += getColumn(0).getWidth() +
                verticalLineWidth;
        }

        // Set width using insertion point.
        setRowsWidth(
            insertionPoint - (showLabels ? gridObject.getLabelsSpace() : 0)
             - verticalLineWidth);

        int rightLimitTwips = gridObject.getColumnLimit() + getColumnCount() - 1;
        trimLabelColumns(insertionPoint, rightLimitTwips);

        // Now remove any lines beyond the right edge of columns.
        trimLinesHorizontally(insertionPoint);
                 
        // The previous column count is passed on as the column index of the new state.
        return createCutState(modification, previousRowCount, firstColumn, previousColumnCount);
    }
    
    /**
     * Trims the labels to the new column count 
     */
    protected void trimLabelColumns(int theWidthTwips, int limitTwips)
    {
        trimLabelsHorizontally(labels, theWidthTwips, limitTwips);
    }
    
    /**
     * Trims the labels to the new column count. 
     */
    protected static void trimLabelsHorizontally(List labelList, int theWidthTwips, int limitTwips)
    {
        for (int i = labelList.size(); i > 0 ; i--)
        {
            FormattedGridObjectLabel label = (FormattedGridObjectLabel)labelList.get(i-1);
            int startX = label.getPosition().x;
            // A label that starts at or right of the new width is removed. One that crosses the
            // width only has its bottom end limited; its width is left as it is.
            if (startX >= theWidthTwips)
            {
                labelList.remove(i-1);
            }
            else if (startX + label.getWidth() > theWidthTwips)
            {
                // Trim label, if needed
                if (label.getEndY() > limitTwips)
                {
                    label.setEndY(limitTwips);
                }
            }
        }
    }

    /**
     * Removes lines that are beyond the conceived cutting point of the object.
     * @param modification X position at which new cut will occur.
     */
    private void trimLinesHorizontally(int modification)
    {
        for (int i = lines.size(); i > 0 ; i--)
        {
            FormattedGridLine aLine = lines.get(i-1);
            int aLineStartX = aLine.getStart().x;
            // Lines that start past the cut, or start exactly on it and extend further right, are
            // removed; lines that cross the cut are clipped at it.
            if ((aLineStartX > modification) 
            || (aLineStartX == modification && aLine.getEnd().x > modification))
            {
                lines.remove(i-1);
            }
            else if (aLine.getEnd().x > modification)
            {
                // have to trim the line
                aLine.setEnd(new TwipPoint(modification, aLine.getEnd().y)); 
            }
        }
        // The grid formatter is asked to recompute its horizontal layout after the lines have
        // changed.
        GridObjectFormatter.addColumnRightBorder(this);
    }

    /**
     * @param columnIndex Index of column to remove.
     */
    private void removeColumnAt(int columnIndex)
    {
        FormattedGridColumn column = columns.get(columnIndex);
        
        while ( column.getCellCount() > 0)
        {
            FormattedGridCell cell = column.getCell(0);
            column.removeCell(cell);
            cell.getRow().removeCell(cell);
            cells.remove(cell);
        }
        columns.remove(columnIndex);
    }
    
    /**
     * Also true when the left state is a {@link FormattedGridObjectState}.
     */
    @Override
    protected boolean hasLeftInset()
    {
        if (super.hasLeftInset())
        {
            return true;
        }
        if (getLeftState() instanceof FormattedGridObjectState)
        {
            return true;
        }
        return false;
    }

    /**
     * Grid object only takes its background from the report object here.
     */
    @Override
    public void format(IRow layoutRow, boolean reset,
                                List lineBreakPoints, TwipSize availableSize)
    {
        // Laying out a row only copies the report object's background; no cells are laid out here.
        setBackground(reportObject.getAdornmentProperties().getBackgroundColour());
    }

    /**
     * FormattedGridObject can hit test labels and items
     */
    @Override
    protected HitTestInfo hitTestSelf(TwipPoint externalSpacePoint,
                                        List<HitTestInfo> stack, GroupPath path)
    {
        HitTestInfo ret = null;

        // Hit test on labels
        ret = hitTestItems( labels, externalSpacePoint, stack, path);
        if (ret != null)
        {
            return ret;
        }

        // Hit test on cells
        ret = hitTestItems( cells, externalSpacePoint, stack, path);
        if (ret != null)
        {
            return ret;
        }

        ret = super.hitTestSelf(externalSpacePoint,stack, path);

        return ret;
    }

    protected HitTestInfo hitTestItems(List items, TwipPoint externalSpacePoint,
                                    List<HitTestInfo> stack, GroupPath path)
    {
        HitTestInfo ret = null;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; ++i)
        {
            IGridCell item = (IGridCell)items.get(i);
            assert item != null;

            TwipPoint pos = item.getPosition();
            // The point is moved into the item's own coordinates before the item tests it.
            ret = item.hitTest(externalSpacePoint.addOffset( -pos.x, -pos.y), stack, path);
            if (ret != null)
            {
                break;
            }
        }

        return ret;
    }

    @Override
    public void prepare(EncapsulationInfo encapInfo)
            throws EncapsulationException
    {
        super.prepare(encapInfo);
        encapsulateItems(cells, encapInfo);
        encapsulateItems(labels, encapInfo);

        // Add LineOptions used by grid item.
        GridObject gridObject = (GridObject)getReportObject();

        // When the grid has no line options, no line options are written to the encapsulation
        // info.
        assert gridObject.hasLineOptions() == gridObject.hasLineOptionsFlag();
        if (!gridObject.hasLineOptions())
        {
            return;
        }
        GridObjectFormattingOptions options = gridObject.getFormattingOptions();

        LineInGridType [] lineTypes = LineInGridType.values();
        for (LineInGridType lineType : lineTypes)
        {
            LineInGridObjectOptions lineOptions = options.getObjectOptions(lineType);

            // Only add lines that will be displayed here. 
            if (lineOptions.isVisible())
            {
                encapInfo.addLineOption(lineOptions);
            }
        }
    }

    protected void encapsulateItems(List items, EncapsulationInfo encapInfo)
            throws EncapsulationException
    {
        for (IGridCell item: (List<IGridCell>)items)
        {
            item.prepare(encapInfo);
        }
    }

    /**
     * Adds this object's adornment properties to the encapsulation info.
     */
    @Override
    protected void addAdornmentEncapsulation(EncapsulationInfo encapInfo)
    {
        // Passing false gets the real adornment properties; the plain overload always returns
        // null.
        AdornmentProperties adornmentInfo = getAdornmentProperties(false);
        if (adornmentInfo != null)
        {
            encapInfo.addAdornment(adornmentInfo);
        }
    }

    /**
     * Encapsulation of grid object needs to write out
     * the grid lines and labels. Need to include an offset
     * if this is from one of the CrossTab header areas.
     */
    @Override
    public void encapsulate( EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive ) throws EncapsulationException, ArchiveException
    {
        // All the top level grid object encapsulations are being contained in a parent record
        short theType = 52;

        final int cRecordFlags = 1360;
        // The grid is written as an opening record of type 52 and a closing record of type 53.
        // Rows, columns, labels, cells and lines are written as records between the two.
        archive.startRecord( theType, cRecordFlags, 4 );

        super.encapsulate(encapInfo, archive);
         // Record text.
        storeText(archive);
        String anchor = getHyperlink();
        archive.storeString(anchor);

        TwipPoint tempPnt = TwipPoint.ZERO_POSITION.addOffset(encapInfo.getPageSize());    
        
        TwipSize tempSz = getSize();
        
        
        // a location above the page is clamped and shortens the size instead
        int origx = tempPnt.x;
        int origy = tempPnt.y;
        int layoutOffset = 0;
        // A position at or above the top of the page is set to 0, and the part above it is taken
        // off the height. The height never goes below zero; for example, y -100 and height 300
        // give y 0 and height 200.
        if (origy <= 0)
        {
        	layoutOffset = origy;
        	origy = 0;
        }
        TwipPoint tempLocation = new TwipPoint(origx, origy);
        int newwidth = tempSz.getWidth();
        int newheight = tempSz.getHeight() + layoutOffset; 
        if (newheight < 0)
        	newheight = 0;
        TwipSize tempSize = new TwipSize(newwidth,newheight);

        try
        {
            tempLocation.store(archive);
            tempSize.store(archive);
        }
        catch (SaveLoadException loadEx)
        {
            FormatExceptionLogger.logException(loadEx);
            // A failure to store the location or size is logged and raised as an encapsulation
            // error.
            throw new EncapsulationException("JRC00002174", "", loadEx);
        }
       
        encapsulateFormatProperties(encapInfo, archive);

        archive.endRecord();
       
        // Write out the rows.
        for(int i=0; i < rows.size(); i++)
        {
            FormattedGridRow row = getRow(i);
            row.encapsulate(encapInfo, archive);
        }
       
        // Write out the columns
        for(int i=0; i < columns.size(); i++)
        {
            FormattedGridColumn column = getColumn(i);
            column.encapsulate(encapInfo, archive);
        }

        // Write out all the labels.
        encapsulateLabels(encapInfo, archive);

        // Now encapsulate the grid cells.
        encapsulateItemsWithOffset(cells, encapInfo, archive);

        // write the lines
        int linesCount = lines.size();
        for (int i=0; i < linesCount; ++i) {
        	FormattedGridLine gridLine = getLine(i);
        	gridLine.encapsulate(encapInfo, archive);
        }

        // Closing record of the grid object.
        theType = 53;
        archive.startRecord( theType, cRecordFlags, 4 );

        archive.endRecord();
    }
    
    /**
     * Uses the max size from the encapsulation info, if set, and clears it.
     * @param encapInfo
     */
    @Override
    protected TwipSize getCurrentSize(EncapsulationInfo encapInfo)
    {
    	TwipSize currentSize = encapInfo.getMaxSize();

        if (currentSize != null)
        {
            // The max size is used once and then cleared, so the next object falls back to its own
            // size.
            encapInfo.setMaxSize(null);
        }
        else
        {
        	currentSize = getSize();
        }
        
        return currentSize;
    }

    /**
     * Writes out the index of this object's adornment properties.
     */ 
    @Override
    protected void encapsulateAdornment(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws ArchiveException
    {
        // We need to get the index from encapInfo
        AdornmentProperties adornmentProperties = getAdornmentProperties(false);
        int index = encapInfo.getAdornmentIndex(adornmentProperties);
        // addAdornmentEncapsulation must have added these properties first, or no index will be found.
        assert index != -1 : "AdornmentProperties not found in encapInfo";
        // Write the index to the stream.
        archive.storeInt16Compressed(index);
    }
    
    /**
     * Encapsulates a list of items, and provides a positional offset
     * for each item.
     * @throws ArchiveException 
     * @throws EncapsulationException 
     */
    protected void encapsulateItemsWithOffset(List items, EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive) throws ArchiveException, EncapsulationException
    {
        for (IGridCell item: (List<IGridCell>)items)
        {
            TwipSize page = encapInfo.getPageSize();
            // The item's position is added to the page size, which the item reads as its offset.
            // The finally block restores it so that the next item, or an exception, leaves the
            // shared info unchanged.
            if (item.getPosition().x != 0 || item.getPosition().y != 0)
            {
                TwipSize tmppage = new TwipSize(page.cx + item.getPosition().x, page.cy + item.getPosition().y);
                encapInfo.setPageSize(tmppage);
            }
            try
            {
                item.encapsulate(encapInfo, archive);
            }
            finally // set the page size back even if there is and exception
            {
                encapInfo.setPageSize(page);
            }        
        }
    }

    /**
     * Writes labels to the encapsulation archive.
     */
    void encapsulateLabels(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive)
        throws ArchiveException, EncapsulationException
    {
            // Write out all the labels.
        encapsulateItemsWithOffset(labels, encapInfo, archive);
    } 

}
