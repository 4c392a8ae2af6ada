/*
 * Lays out, paints, serialises and splits a grid report object made of row bands, column bands,
 * child cells, labels and frame borders. Subclasses fill the lists through addRow, addColumn,
 * addChildObject, addLabel and addFrame. paint then draws them in layers, with labels over
 * separators and edge borders over both. Each edge border comes from a build method that reads the
 * first or last row or column and the line widths in the grid's formatting options, and returns
 * null when that line is off or the grid has no rows or columns. encapsulate writes an opening
 * record followed by the rows, columns, labels, children and frames, and then an empty closing
 * record. cutAt and cutHorizontally trim rows or columns beyond a cut position and return a
 * FormattedGridObject describing the part carried on.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Units;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.RotationProperties;
import com.dranetor.reports.totaller.GridAxis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A container that can have rows and columns.
 */
public abstract class ContainerFormatter extends ReportObjectFormatter
{

    /** the child objects placed in the grid. */
    private List childObjects;
    /** the row containers. */
    private List rows;
    /** the column containers. */
    private List columns;
    /**List of GridLabelFormatter, the labels in this grid.*/
    private List labels;
    /** when false, the row label top, bottom and left edges are not painted. */
    private boolean active;
    /** offsets used to place the grid lines along rows and columns. */
    private long[] rowOffsets;
    /**
     * Column counterpart of rowOffsets. buildGridLines indexes it when lines run along columns and
     * asserts that it is non-null, so it must be set through setColumnOffsets before
     * stacked-column grid lines are painted.
     */
    private long[] columnOffsets;

    /**
     * Border frames kept alongside the grid. addFrame drops nulls, so getFrame never returns null.
     * The vertical and horizontal trim methods shorten or remove entries that cross a cut, and
     * encapsulate writes the remaining frames after the children.
     */
    private List frames;

    /**
    Cut size used when the computed cut size is zero.
    */
    private static int defaultCutSize = 20;


    /**
     * Every list starts empty and active starts true, so all four row-label edges are painted
     * until setActive(false) is called. The report object is checked for null only after the
     * superclass constructor has received it.
     */
    ContainerFormatter(FormatState position, FormatState size, GridObject reportObject, ChangeContext changeContext) throws FormatException
    {
        super(position, size, reportObject, changeContext);

        Assertions.check(reportObject != null);

        this.childObjects = new ArrayList();
        this.rows = new ArrayList();
        this.columns = new ArrayList();
        this.labels = new ArrayList();
        this.active = true;
        this.frames = new ArrayList();
    }


    /**
     * Stores the caller's array reference as is. buildGridLines indexes it with values from
     * grid.getRowHeight(i), so it needs an entry for each index those calls return.
     */
    protected void setRowOffsets(long[] rowOffsets)
    {
        this.rowOffsets = rowOffsets;
    }

    protected void setColumnOffsets(long[] columnOffsets)
    {
        this.columnOffsets = columnOffsets;
    }

    /**
     * Delegates with ignoreBaseClass set to true, so the no-argument form always returns null for
     * this class. registerAdornment and encapsulateAdornment call getAdornment(false) to reach the
     * inherited adornment.
     */
    public AdornmentProperties getAdornment()
    {
        return getAdornment(true);
    }

    /**
     * Returns null when ignoreBaseClass is set, otherwise the base class adornment.
     */
    public AdornmentProperties getAdornment(boolean ignoreBaseClass)
    {
        return ignoreBaseClass ? null : super.getAdornment();
    }

    boolean isCuttable()
    {
        return true;
    }

    /**
     * False here, so paintRowsAndColumns skips its extra repaint of the edge row and edge column
     * unless a subclass overrides this.
     */
    boolean drawsEdgeBorders()
    {
        return false;
    }

    boolean isCollapsible()
    {
        return false;
    }



    /**
     * The assertion bounds the index only from above. A negative index goes straight to List.get,
     * which throws IndexOutOfBoundsException.
     */
    public ZoneFormatter getRow(int index)
    {
        Assertions.check(index < this.rows.size());
        return (ZoneFormatter) this.rows.get(index);
    }

    public NestedObjectContainer getColumn(int index)
    {
        Assertions.check(index < this.columns.size());
        return (NestedObjectContainer) this.columns.get(index);
    }

    public int getRowCount()
    {
        return this.rows.size();
    }

    public int getColumnCount()
    {
        return this.columns.size();
    }

    /**
     * Uses List.indexOf, so a row is matched with equals and -1 comes back when it is not in the
     * list.
     */
    int indexOfRow(ZoneFormatter row)
    {
        return this.rows.indexOf(row);
    }

    int indexOfColumn(NestedObjectContainer column)
    {
        return this.columns.indexOf(column);
    }

    /**
     * @return true if the grid's visible property is true.
     */
    boolean isGridVisible()
    {
        return (((GridObject) this.reportObject).isVisible());
    }

    /**
     * Fixed origin for this class. Every build method, buildGridLines and cutAt offset from it, so
     * a subclass that overrides this moves all of those lines and thresholds together.
     */
    TwipPoint getOrigin()
    {
        return TwipPoint.ORIGIN;
    }

    public int getFrameCount()
    {
        return this.frames.size();
    }

    public ObjectBorderFormat getFrame(int index)
    {
        return (ObjectBorderFormat) this.frames.get(index);
    }

    public int getLabelCount()
    {
        return this.labels.size();
    }

    /**
     * Obtain the objects stored by this grid container.
     */
    public int getChildObjectCount()
    {
        return this.childObjects.size();
    }

    public FormatChild getChildObject(int index)
    {
        return (FormatChild) this.childObjects.get(index);
    }

    public GridLabelFormatter getLabel(int index)
    {
        return (GridLabelFormatter) this.labels.get(index);
    }

    boolean hasSubtotals()
    {
        return false;
    }

    /**
     * Both arguments are ignored, and the result is false for every input.
     */
    boolean isSameGroup(GridAxis items, GridAxis currItems)
    {
        return false;
    }


    void addLabel(GridLabelFormatter labelFormatter)
    {
        this.labels.add(labelFormatter);
    }


    /**
     * Insertion order matters. paint treats the last row in the list as the final one,
     * buildCellsBottomEdge and trimRowsTo use the last row as the bottom, and the column-label
     * edges use row 0, so rows are expected in top-to-bottom order.
     */
    void addRow(ZoneFormatter rowContainer)
    {
        this.rows.add(rowContainer);
    }

    /**
     * Removes the row by equality only and leaves its cells in childObjects, unlike removeRow,
     * which also detaches and drops every child.
     */
    void removeRowObject(ZoneFormatter rowContainer)
    {
        this.rows.remove(rowContainer);
    }

    /**
     * Order matters as it does for rows. cutColumnsAt walks backwards from the last column, and
     * the row-label edges are measured against column 0.
     */
    void addColumn(NestedObjectContainer columnContainer)
    {
        this.columns.add(columnContainer);
    }


    void addChildObject(FormatChild childObject)
    {
        this.childObjects.add(childObject);
    }

    void addFrame(ObjectBorderFormat border)
    {
        if (border != null)
        {
            this.frames.add(border);
        }
    }


    /**
     * Clearing this flag hides the top, bottom and left row-label edges and turns off the
     * stacked-row grid lines in paint. It also drops getMaxRows from the x offsets in
     * buildGridLines and from the row width that cutColumnsAt computes.
     */
    void setActive(boolean active)
    {
        this.active = active;
    }


    boolean isActive()
    {
        return this.active;
    }


    /**
     * Layers are painted from back to front: bands, child cells, cell separators, labels,
     * row-label edges, column-label edges, the outer cell edges, and finally the stacked grid
     * lines. Each later layer paints over the earlier ones, so reordering these calls changes
     * which lines appear above labels and cells.
     */
    public void paint(Graphics2D g2d, RenderContext context) throws FormatException
    {

        paintRowsAndColumns(g2d, context);

        paintList(g2d,context, this.childObjects);

        paintRowSeparators(g2d,context);
        paintColumnSeparators(g2d,context);

        // Paint labels on top of separators
        paintList(g2d,context, this.labels);

        // Only the top, bottom and left row-label edges depend on active. The right edge, which
        // borders the first column, is painted either way.
        if (this.active)
        {
            paintRowLabelsTopEdge(g2d,context);
            paintRowLabelsBottomEdge(g2d,context);
            paintRowLabelsLeftEdge(g2d,context);
        }
        paintRowLabelsRightEdge(g2d,context);

        paintColumnLabelsTopEdge(g2d,context);
        paintColumnLabelsLeftEdge(g2d,context);
        paintColumnLabelsRightEdge(g2d,context);
        paintColumnLabelsBottomEdge(g2d,context);

        paintCellsBottomEdge(g2d,context);
        paintCellsRightEdge(g2d,context);

        GridObject grid = getGridDefinition();

        int rowSpacing = grid.getRowSpacing();
        // buildGridLines makes one line fewer than the spacing count, so a spacing of 1 would give
        // no lines. Example: a spacing of 3 gives two vertical lines. Row lines also need the grid
        // to be active, while column lines below do not.
        if (grid.hasLine(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES)
            && grid.isStackedRows()
            && (this.active && rowSpacing > 1))
        {
            paintGridLines(true, g2d, context);
        }
        int colSpacing = grid.getColumnSpacing();

        if (grid.hasLine(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES)
            && grid.isStackedColumns()
            && colSpacing > 1)
        {
            paintGridLines(false, g2d, context);
        }
    }


    /**
     * Each visible band paints itself and is told whether it is the last in its list. When
     * drawsEdgeBorders is true, the edge row is painted a second time if its definition is at
     * index 0 of the cross-tab; the edge row is the last one, or the first when columns are
     * reversed. Columns mirror this, using the rows-reversed flag. That second pass casts the
     * report object to CrossTabObject.
     */
    private void paintRowsAndColumns(Graphics2D g2d, RenderContext context)
    throws FormatException
    {
        // Paint rows
        int rowCount = this.rows.size();
        for (int i = 0; i < rowCount; i++)
        {
            ZoneFormatter row = (ZoneFormatter) this.rows.get(i);
            Assertions.check(row != null);
            if (row.isVisible(g2d) )
            {
                // Only the final index passes true. Example: with 3 rows, only the row at index 2
                // is painted as the last.
                row.paint(g2d,context, (i == rowCount - 1));
            }
        }

        // Paint columns
        int columnCount = this.columns.size();
        for (int i = 0; i < columnCount; i++)
        {
            NestedObjectContainer column = (NestedObjectContainer) this.columns.get(i);
            Assertions.check(column != null);
            if (column.isVisible(g2d))
            {
                column.paint(g2d,context, (i == columnCount - 1));
            }
        }

        // If we have at least one row in the grid
        // and are supposed to draw edge borders around all cells
        GridObject grid = getGridDefinition();
        if ((this.rows.size() >= 1) && drawsEdgeBorders())
        {
            ZoneFormatter row = (ZoneFormatter) this.rows.get(this.rows.size() - 1);
            if (grid.isColumnsReversed())
                row = (ZoneFormatter) this.rows.get(0);
            int pos = ((CrossTabObject) getReportObject()).indexOf(row.getDefinition());
            if ((pos == 0) && row.isVisible(g2d))
            {
                // The last-band flag is true only when columns are not reversed, which matches
                // picking the last row in that case and the first row otherwise.
                row.paint(g2d,context, !grid.isColumnsReversed());
            }
        }

        // If we have at least one column
        // and are supposed to draw edge borders around all cells
        if ((this.columns.size() >= 1) && drawsEdgeBorders())
        {
            NestedObjectContainer column = (NestedObjectContainer) this.columns.get(this.columns.size() - 1);
            if (grid.isRowsReversed())
                column = (NestedObjectContainer) this.columns.get(0);
            int pos = ((CrossTabObject) getReportObject()).indexOf(column.getDefinition());
            if ((pos == 0) && column.isVisible(g2d))
            {
                column.paint(g2d,context, !grid.isRowsReversed());
            }
        }
    }


    /**
     * Each visible object is drawn with the graphics translated by its getSize() point, which this
     * class uses as the object's offset inside the grid. The transform is restored in finally, so
     * a draw that throws does not shift the objects painted after it.
     */
    protected void paintList(Graphics2D g2d, RenderContext context, List objects)
    throws FormatException
    {
        Iterator it = objects.iterator();
        while (it.hasNext())
        {
            FormattableObject obj = (FormattableObject) it.next();
            Assertions.check(obj != null);

            if (obj.isVisible(g2d))
            {
                TwipPoint pos = obj.getSize();
                // Save the current transform for restoration later
                AffineTransform currentTransform = g2d.getTransform();

                try
                {
                    // Move to the obj's position
                    g2d.translate(Units.toDouble(pos.x), Units.toDouble(pos.y));

                    obj.draw(g2d,context);

                }
                finally
                {
                    // Restore current transform
                    g2d.setTransform(currentTransform);
                }
            }
        }
    }

    /**
     * Every paint, build and cut helper reaches the definition through this method or a direct
     * cast, so all of them depend on the report object being a GridObject.
     */
    public GridObject getGridDefinition()
    {
        ReportObject grid = (ReportObject) getReportObject();
        Assertions.check(grid instanceof GridObject);
        return (GridObject) grid;
    }

    /**
     * Uses the cell horizontal line style. The graphics paint is swapped to that line's colour for
     * the whole loop and restored afterwards. Index 0 is skipped, so n rows give at most n-1
     * separators, and each visible later row draws its own separator.
     */
    private void paintRowSeparators(Graphics2D g2d, RenderContext context)
    {
        // Paint row separators
        GridObject grid = getGridDefinition();
        GridObjectFormattingOptions border = grid.getFormattingOptions();

        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES;
        if (grid.hasLine(styleTag))
        {
            RotationProperties gridLines = border.getLine(styleTag);
            Color drawColor = gridLines.getColor();
            Paint oldColor = g2d.getPaint();
            g2d.setPaint(drawColor);

            for (int i = 0; i < this.rows.size(); i++)
            {
                ZoneFormatter row = (ZoneFormatter) this.rows.get(i);
                Assertions.check(row != null);
                if (i != 0 && row.isVisible(g2d))
                {
                    row.paintSeparator(g2d,context, gridLines);
                }
            }
            // The paint saved above is put back once every separator is drawn.
            g2d.setPaint(oldColor);
        }
    }


    /**
     * Mirror of the row separators for cell vertical lines. Column 0 draws no separator, so n
     * columns give at most n-1 lines.
     */
    private void paintColumnSeparators(Graphics2D g2d, RenderContext context)
    {
        // Paint column separators
        GridObject grid = getGridDefinition();
        GridObjectFormattingOptions border = grid.getFormattingOptions();

        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES;
        if (grid.hasLine(styleTag))
        {
            RotationProperties gridLines = border.getLine(styleTag);

            Color drawColor = gridLines.getColor();

            Paint oldColor = g2d.getPaint();
            g2d.setPaint(drawColor);

            for (int i = 0; i < this.columns.size(); i++)
            {
                NestedObjectContainer column = (NestedObjectContainer) this.columns.get(i);
                Assertions.check(column != null);
                if (i != 0 && column.isVisible(g2d))
                {
                    column.paintSeparator(g2d,context, gridLines);
                }
            }
            g2d.setPaint(oldColor);
        }
    }


    protected static void paintHorizontalEdge(Graphics2D g2d, EdgeLine info)
    {
        paintEdge(g2d, info, true);
    }


    protected static void paintVerticalEdge(Graphics2D g2d, EdgeLine info)
    {
        paintEdge(g2d, info, false);
    }

    /**
     * @param g2d - Graphics2D object on which to put it.
     * @param info - EdgeLine used for layout
     * @param horizontal - true for horizontal edges; false for vertical edges
     */
    private static void paintEdge(Graphics2D g2d, EdgeLine info, boolean horizontal)
    {
        // Callers pass only lines whose style hasLine reported. This method also requires that
        // style to be visible, then swaps the paint colour around the GridBand drawing call and
        // puts back the previous paint.
        Assertions.check(info.lineStyle.isVisible());

        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(info.lineStyle.getColor());
        if (horizontal)
            GridBand.drawHorizontalLine(g2d, info);
        else
            GridBand.drawVerticalLine(g2d, info);
        g2d.setPaint(oldPaint);
    }


    /**
     * Every paint method for an edge pairs a build method with a horizontal or vertical draw. A
     * null result, meaning the line is off or the grid has no rows or columns, draws nothing.
     */
    private void paintRowLabelsTopEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildRowLabelsTopEdge();
        if (info != null)
            paintHorizontalEdge(g2d, info);
    }


    private void paintRowLabelsBottomEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildRowLabelsBottomEdge();
        if (info != null)
            paintHorizontalEdge(g2d, info);
    }


    private void paintRowLabelsLeftEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildRowLabelsLeftEdge();
        if (info != null)
            paintVerticalEdge(g2d, info);
    }


    private void paintRowLabelsRightEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildRowLabelsRightEdge();
        if (info != null)
            paintVerticalEdge(g2d, info);
    }


    private void paintColumnLabelsTopEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildColumnLabelsTopEdge();
        if (info != null)
            paintHorizontalEdge(g2d, info);
    }


    private void paintColumnLabelsLeftEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildColumnLabelsLeftEdge();
        if (info != null)
            paintVerticalEdge(g2d, info);
    }


    private void paintColumnLabelsRightEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildColumnLabelsRightEdge();
        if (info != null)
            paintVerticalEdge(g2d, info);
    }


    private void paintColumnLabelsBottomEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildColumnLabelsBottomEdge();
        if (info != null)
            paintHorizontalEdge(g2d, info);
    }


    private void paintCellsBottomEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildCellsBottomEdge();
        if (info != null)
            paintHorizontalEdge(g2d, info);
    }


    private void paintCellsRightEdge(Graphics2D g2d, RenderContext context)
    {
        EdgeLine info = buildCellsRightEdge();
        if (info != null)
            paintVerticalEdge(g2d, info);
    }

    /**
     * The row-label area lies to the left of the first column. The line starts after the left
     * border width and runs to the first column's x, minus both side border widths, at the first
     * column's y. Example: origin x 0, left width 10, right width 20 and a first column at x 500
     * give a line at x 10 that is 470 long.
     */
    EdgeLine buildRowLabelsTopEdge()
    {
        GridObject grid = getGridDefinition();

        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_TOP_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;


        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties top = border.getLine(styleTag);
        int height = grid.getLineWidth(styleTag);
        int leftWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER);
        int rightWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER);



        NestedObjectContainer column = (NestedObjectContainer) this.columns.get(0);

        Assertions.check(column != null);

        TwipPoint columnPosition = column.getPosition();

        TwipPoint position = new TwipPoint(getOrigin().x + leftWidth,
                columnPosition.y
                );
        int width = columnPosition.x
                - getOrigin().x
                - leftWidth
                - rightWidth;

        return new EdgeLine(
                position,
                width,
                leftWidth,
                rightWidth,
                top);
    }


    /**
     * Same horizontal span as the top edge, placed below the first column. Its y is the column's y
     * plus its height plus this line's own width. Example: a column at y 300 with height 1200 and
     * a line width of 15 gives y 1515.
     */
    EdgeLine buildRowLabelsBottomEdge()
    {
        GridObject grid = getGridDefinition();


        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_BOTTOM_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;


        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties bottom = border.getLine(styleTag);
        int height = grid.getLineWidth(styleTag);
        int leftWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER);
        int rightWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER);

        NestedObjectContainer column = (NestedObjectContainer) this.columns.get(0);
        Assertions.check(column != null);

        TwipPoint columnPosition = column.getPosition();

        TwipPoint position = new TwipPoint(getOrigin().x + leftWidth,
                columnPosition.y + column.getHeight() + height
                );

        int width = columnPosition.x
                - getOrigin().x
                - leftWidth
                - rightWidth;


        return new EdgeLine(
                position,
                width,
                leftWidth,
                rightWidth,
                bottom
                                    );
    }


    /**
     * Vertical line at the origin x plus its own width, starting at the first column's y and
     * running that column's height. The top and bottom row-label border widths are passed to
     * EdgeLine after the length.
     */
    EdgeLine buildRowLabelsLeftEdge()
    {
        GridObject grid = getGridDefinition();


        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;

        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties left = border.getLine(styleTag);
        int bottomWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_BOTTOM_BORDER);
        int leftWidth = grid.getLineWidth(styleTag);
        int topWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_TOP_BORDER);

        NestedObjectContainer column = (NestedObjectContainer) this.columns.get(0);
        Assertions.check(column != null);

        TwipPoint columnPosition = column.getPosition();

        TwipPoint position = new TwipPoint(
                leftWidth + getOrigin().x,
                columnPosition.y
                );
        int height = column.getHeight();

        return new EdgeLine(position, height, topWidth, bottomWidth, left);
    }


    /**
     * Starts exactly at the first column's position, so this border runs down the first column's
     * left side for the column's height. It uses the six-argument EdgeLine form with false.
     */
    EdgeLine buildRowLabelsRightEdge()
    {
        GridObject grid = getGridDefinition();


        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;

        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties right = border.getLine(styleTag);
        int bottomWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_BOTTOM_BORDER);
        int rightWidth = grid.getLineWidth(styleTag);
        int topWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_TOP_BORDER);

        NestedObjectContainer column = (NestedObjectContainer) this.columns.get(0);
        Assertions.check(column != null);

        TwipPoint columnPosition = column.getPosition();

        int height = column.getHeight();

        return new EdgeLine(columnPosition, height, topWidth, bottomWidth, false, right);
    }


    /**
     * Column labels sit above the first row. This line starts at the first row's x and at the
     * origin y plus its own width, and it spans the first row's width.
     */
    EdgeLine buildColumnLabelsTopEdge()
    {
        GridObject grid = getGridDefinition();


        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;


        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties top = border.getLine(styleTag);
        int topWidth = grid.getLineWidth(styleTag);
        int leftWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_LEFT_BORDER);
        int rightWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_RIGHT_BORDER);

        ZoneFormatter row = (ZoneFormatter) this.rows.get(0);

        Assertions.check(row != null);

        TwipPoint formatterPosition = row.getPosition();

        TwipPoint position = new TwipPoint(
                formatterPosition.x,
                topWidth + getOrigin().y
                );
        int width = row.getWidth();

        return new EdgeLine(
                position,
                width,
                leftWidth,
                rightWidth,
                top);

    }


    /**
     * The length runs down to the first row's y, minus both border widths and the origin y.
     * Example: origin y 0, top width 10, bottom width 15 and a first row at y 400 give a line from
     * y 10 that is 375 long.
     */
    EdgeLine buildColumnLabelsLeftEdge()
    {
        GridObject grid = getGridDefinition();

        // Read in column border style attributes
        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_LEFT_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;

        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties left = border.getLine(styleTag);
        int bottomWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER);
        int leftWidth = grid.getLineWidth(styleTag);
        int topWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER);

        ZoneFormatter row = (ZoneFormatter) this.rows.get(0);

        Assertions.check(row != null);

        TwipPoint formatterPosition = row.getPosition();

        TwipPoint position = new TwipPoint(
                formatterPosition.x,
                topWidth + getOrigin().y
                );
        // The left border ignores the top and bottom widths
        int length = formatterPosition.y
                - bottomWidth
                - topWidth
                - getOrigin().y;

        return new EdgeLine(position, length, topWidth, bottomWidth, left);
    }


    /**
     * Same vertical span as the left edge, but x is the first row's right side plus this border's
     * width. Example: a row at x 800 with width 3000 and a right width of 20 gives x 3820.
     */
    EdgeLine buildColumnLabelsRightEdge()
    {
        GridObject grid = getGridDefinition();


        // Read in column border style attributes
        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_RIGHT_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;


        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties right = border.getLine(styleTag);
        int bottomWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER);
        int rightWidth = grid.getLineWidth(styleTag);
        int topWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER);

        ZoneFormatter row = (ZoneFormatter) this.rows.get(0);

        Assertions.check(row != null);

        TwipPoint formatterPosition = row.getPosition();

        TwipPoint position = new TwipPoint(
                formatterPosition.x + row.getWidth() + rightWidth,
                topWidth + getOrigin().y
                );
        // The right border ignores the top and bottom widths
        int length = formatterPosition.y
                - bottomWidth
                - topWidth
                - getOrigin().y;
        return new EdgeLine(position, length, topWidth, bottomWidth, right);
    }


    /**
     * Starts exactly at the first row's position and spans its width, so the bottom border of the
     * column labels is drawn along the top of the first row.
     */
    EdgeLine buildColumnLabelsBottomEdge()
    {
        GridObject grid = getGridDefinition();


        // Read in column border style attributes
        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;

        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties bottom = border.getLine(styleTag);
        int bottomWidth = grid.getLineWidth(styleTag);
        int leftWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_LEFT_BORDER);
        int rightWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_RIGHT_BORDER);

        ZoneFormatter row = (ZoneFormatter) this.rows.get(0);

        Assertions.check(row != null);

        TwipPoint formatterPosition = row.getPosition();

        int width = row.getWidth();

        return new EdgeLine(
                formatterPosition,
                width,
                leftWidth,
                rightWidth,
                bottom);
    }


    /**
     * Uses the last row, so it depends on rows being stored top to bottom. Its y is that row's
     * bottom plus the line width. Example: a row at y 2000 with height 300 and a width of 15 gives
     * y 2315. The column-label left and right widths are passed as the end widths, with the
     * six-argument EdgeLine form and true.
     */
    EdgeLine buildCellsBottomEdge()
    {
        GridObject grid = getGridDefinition();

        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.CELLS_BOTTOM_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;

        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties rowSeparator = border.getLine(styleTag);
        int rowSeparatorWidth = grid.getLineWidth(styleTag);
        int leftWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_LEFT_BORDER);
        int rightWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_RIGHT_BORDER);

        ZoneFormatter row = (ZoneFormatter) this.rows.get(this.rows.size() - 1);

        Assertions.check(row != null);

        TwipPoint position = new TwipPoint(row.getPosition().x,
                row.getPosition().y + row.getHeight() + rowSeparatorWidth
                );

        int width = row.getWidth();

        return new EdgeLine(
                position,
                width,
                leftWidth,
                rightWidth,
                true,
                rowSeparator);
    }


    /**
     * Placed at the last column's right side plus this border's width, spanning that column's
     * height from its y. The end widths passed, in order, are the column-label bottom width and
     * the cells bottom width.
     */
    EdgeLine buildCellsRightEdge()
    {
        GridObject grid = getGridDefinition();

        GridObjectFormattingOptions.LineInGridObjectType styleTag = GridObjectFormattingOptions.LineInGridObjectType.CELLS_RIGHT_BORDER;
        if (!grid.hasLine(styleTag))
            return null;

        if (this.columns.size() == 0 || this.rows.size() == 0)
            return null;


        GridObjectFormattingOptions border = grid.getFormattingOptions();
        RotationProperties columnSeparator = border.getLine(styleTag);

        int columnSeparatorWidth = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_BOTTOM_BORDER);
        int columnSeparatorTop = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER);
        int rightWidth = grid.getLineWidth(styleTag);

        NestedObjectContainer column = (NestedObjectContainer) this.columns.get(this.columns.size() - 1);
        Assertions.check(column != null);
        TwipPoint position = new TwipPoint(column.getPosition().x + column.getWidth() + rightWidth,
                column.getPosition().y
                );
        int height = column.getHeight();

        return new EdgeLine(
                position,
                height,
                columnSeparatorTop,
                columnSeparatorWidth,
                columnSeparator);
    }


    /**
     * Lines built along rows are drawn vertically and lines built along columns horizontally. Null
     * entries in the list are skipped.
     */
    private void paintGridLines(boolean alongRows, Graphics2D g2d, RenderContext context)
    {
        Iterator iter = buildGridLines(alongRows).iterator();
        while (iter.hasNext())
        {
            EdgeLine info = (EdgeLine) iter.next();
            if (info != null)
            {
                if (alongRows)
                    paintVerticalEdge(g2d, info);
                else
                    paintHorizontalEdge(g2d, info);
            }
        }
    }


    /**
     * Builds one line for each spacing boundary after the first, so a spacing count of n gives n-1
     * lines. All lines share one style and one length, measured from the first band's start to the
     * last band's end. Each line is offset from the origin plus getMaxRows (only when active) and
     * getMaxColumns, minus the stored offset at the index that the grid reports for step i.
     */
    List buildGridLines(boolean alongRows)
    {
        GridObject grid = getGridDefinition();
        GridObjectFormattingOptions border = grid.getFormattingOptions();

        ArrayList result = null;

        // The chosen list must be non-empty, because its first and last bands are read below.
        Assertions.check(alongRows ? this.rows.size() != 0 : this.columns.size() != 0);

        GridObjectFormattingOptions.LineInGridObjectType styleTag;
        int padding;
        GridBand firstSizer;
        GridBand lastSizer;
        int length;
        int neededLines;

        if (alongRows)
        {
            styleTag = GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES;
            padding = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_BOTTOM_BORDER);
            firstSizer = (GridBand) this.rows.get(0);
            lastSizer = (GridBand) this.rows.get(this.rows.size() - 1);
            // Example: a first row at y 600 and a last row at y 2400 with height 300 give a length
            // of 2400 + 300 - 600 = 2100.
            length = lastSizer.getPosition().y + lastSizer.getHeight() - firstSizer.getPosition().y;
            neededLines = grid.getRowSpacing();
        }
        else
        {
            styleTag = GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES;
            padding = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_RIGHT_BORDER);
            firstSizer = (GridBand) this.columns.get(0);
            lastSizer = (GridBand) this.columns.get(this.columns.size() - 1);
            length = lastSizer.getPosition().x + lastSizer.getWidth()
                    - firstSizer.getPosition().x;
            neededLines = grid.getColumnSpacing();
        }

        Assertions.check(firstSizer != null);
        Assertions.check(lastSizer != null);

        int widthDefault = grid.getLineWidth(styleTag);
        RotationProperties defaultLine = border.getLine(styleTag);

        int borderWidth1 = grid.getMaxColumns();
        // With active false, no row-label width is added to the x offsets, so the lines shift left
        // by getMaxRows.
        int borderHeight1 = this.active ? grid.getMaxRows() : 0;

        long[] boundaries = alongRows ? this.rowOffsets : this.columnOffsets;
        Assertions.check(boundaries != null);

        TwipPoint origin = getOrigin();

        TwipPoint position = null;

        // Sized for exactly n-1 lines. paint calls this only when n is over 1, so the capacity is
        // at least 1 there.
        result = new ArrayList(neededLines - 1);

        for (int i = 1; i < neededLines; i++)
        {
            int groupLevel = 0;
            int line;

            // Print line at grid offset relative to origin
            if (alongRows)
            {
                // Along rows, x = origin.x + borderHeight1 - boundaries[line] and y = origin.y +
                // borderWidth1. Example: origin (0, 0), borderHeight1 400, boundaries[line] 150
                // and borderWidth1 300 give (250, 300).
                line = grid.getRowHeight(i);
                position = new TwipPoint(origin.x + borderHeight1 - (int) boundaries[line]
                        , origin.y + borderWidth1
                        );
            }
            else
            {
                // Along columns, x stays at origin.x + borderHeight1 while y = origin.y +
                // borderWidth1 - boundaries[line], using the index from grid.getRowSpan(i).
                line = grid.getRowSpan(i);

                position = new TwipPoint(origin.x + borderHeight1
                        , origin.y + borderWidth1 - (int) boundaries[line]);

            }

            // groupLevel stays 0 on every pass, so every line gets 0 as its third EdgeLine
            // argument. The padding width is passed as the fourth.
            EdgeLine lineInfo = new EdgeLine(position, length, groupLevel, padding, defaultLine);
            result.add(lineInfo);
        }

        return result;
    }


    /**
     * Takes the row offsets from the report object.
     */
    public void initialize(ChangeContext changeContext, boolean adornmentAbove, List zoneOutline, TwipSize maxSize) throws FormatException
    {
        // Only the row offsets are set here, from the report object's getPosition(). Column
        // offsets have to come from setColumnOffsets.
        setRowOffsets(this.reportObject.getPosition());
    }


    /**
     * Labels are tried first, then child objects, then the superclass. The first non-null result
     * is returned, so a label that overlaps a cell takes precedence over it.
     */
    protected LayoutResult layout(TwipPoint currentPos, List outlineInfo)
    {
        LayoutResult result = layoutItems(this.labels, currentPos, outlineInfo);
        if (result != null)
            return result;

        result = layoutItems(this.childObjects, currentPos, outlineInfo);
        if (result != null)
            return result;

        return super.layout(currentPos, outlineInfo);
    }


    /**
     * Returns the first non-null layout result, or null when the list is empty or no object
     * produces one.
     */
    protected LayoutResult layoutItems(List objects, TwipPoint currentPos, List outlineInfo)
    {
        LayoutResult result = null;

        int size = objects.size();
        for (int i = 0; i < size; i++)
        {
            FormattableObject obj = (FormattableObject) objects.get(i);
            Assertions.check(obj != null);

            TwipPoint location = obj.getSize();

            // Lay out the object relative to its own position; stop at the first result
            result = obj.layout(currentPos.offset((location.x * -1),(location.y * -1)), outlineInfo);

            if (result != null)
                break;
        }

        return result;
    }


    /**
     * Prepares the superclass, then the children, then the labels. For multi-line grids, which the
     * assertion requires to also be keep-together, each visible line style obtained from
     * fromValue(0) through fromValue(19) is registered with encapInfo.
     */
    public void prepareFormatting(EncapsulationInfo encapInfo) throws EncapsulationException
    {
        super.prepareFormatting(encapInfo);

        prepareList(this.childObjects, encapInfo);
        prepareList(this.labels, encapInfo);

        GridObject grid = (GridObject) getReportObject();
        Assertions.check(grid.isMultiLine() == grid.isKeepTogether());
        if (!grid.isMultiLine())
            return;
        GridObjectFormattingOptions theBorder = grid.getFormattingOptions();

        for (int i=0; i<20; i++)
        {

            RotationProperties line = theBorder.getLine(GridObjectFormattingOptions.LineInGridObjectType.fromValue(i));
            if (line.isVisible())
                encapInfo.registerRotation(line);

        }

    }


    /**
     * Prepares each object in list order. An exception from one object stops the objects after it
     * from being prepared.
     */
    protected void prepareList(List objects, EncapsulationInfo encapInfo) throws EncapsulationException
    {
        Iterator iter = objects.iterator();
        while (iter.hasNext())
        {
            FormattableObject obj = (FormattableObject) iter.next();

            obj.prepareFormatting(encapInfo);
        }
    }

    /**
     * Registers the adornment with EncapInfo.
     */
    protected void registerAdornment(EncapsulationInfo encapInfo) throws EncapsulationException
    {
        // Asks for the inherited adornment explicitly, because the no-argument getAdornment
        // returns null in this class.
        AdornmentProperties adornment = getAdornment(false/*ignoreBaseClass*/);
        if (adornment != null)
            encapInfo.addAdornment(adornment);
    }


    /**
     * Writes the grid's own record first: superclass data, header flags, name, the clamped offset
     * and size, and the format settings. After closing that record it writes every row, every
     * column, the labels, the children and the frames, then an empty closing record. Changing this
     * order changes the archive layout.
     */
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive dout)
    throws EncapsulationException, ArchiveException
    {
        final int cSize = 1360;

        // The same size constant is passed here and to the closing startRecord call at the end.
        dout.startRecord(52, cSize, 4);

        super.encapsulate(encapInfo, dout);

        writeHeaderFlags(dout);

        dout.storeString(this.getObjectName());

        // Write the grid container's offset relative to the root report
        TwipPoint currentOffset = TwipPoint.ORIGIN.plus(encapInfo.getCurrentOffset());
        // Get the bounding box for this object (starting with its displaySize)
        TwipSize bounds = this.getDisplaySize();

        // Width and height must not be encoded as negative.
        int x = currentOffset.x;

        // next, get y & heights
        int y=0;
        int height=0;
        // A grid that starts above the current top is clipped: y becomes 0 and the height shrinks
        // by the overhang, with a floor of 0. Example: y -200 and height 1500 give y 0 and height
        // 1300, while y -2000 gives height 0. A zero offset also takes this branch and keeps the
        // full height.
        if (currentOffset.y > 0)
        {
            y = currentOffset.y;
            height = bounds.getHeight();
        }
        else
        {
            // The offset is negative or zero: place the origin at 0
            // and shrink the height by the offset.
            y = 0;
            height = bounds.getHeight() + currentOffset.y;

            // if we have shrunk such that height is now negative, just limit at 0.
            if (height <= 0)
            {
                height = 0;
            }
        }

        // finally, make the position and height out
        currentOffset = new TwipPoint(x, y);
        bounds = new TwipSize(bounds.getWidth(), height);

        // A ReportException raised while writing the point or the size is logged and rethrown
        // wrapped in an EncapsulationException, which this method declares.
        try
        {
            currentOffset.write(dout);
            bounds.store(dout);
        }
        catch (ReportException re)
        {
            ExceptionLogger.log(re);
            throw new EncapsulationException(re);
        }

        encapsulateFormatSettings(encapInfo, dout);

        dout.endRecord();

        int index = 0;
        int count = this.rows.size();
        index = 0;
        while (index < count)
        {
            // Rows are written in list order, top to bottom, each through its own write method
            // using the shared encapInfo.
            getRow(index).write(encapInfo, dout);
            index++;
        }

        count = this.columns.size();
        index = 0;
        while (index < count)
        {
            getColumn(index).write(encapInfo, dout);
            index++;
        }

        encapsulateLabels(encapInfo, dout);
        encapsulateList(this.childObjects, encapInfo, dout);

        // write frames
        count = this.frames.size();
        index = 0;
        while (index < count)
        {
            getFrame(index).writeBorder(encapInfo, dout);
            index++;
        }

        // An empty record that closes the sequence opened before the rows, columns, labels,
        // children and frames.
        dout.startRecord(53, cSize, 4);
        dout.endRecord();

    }


    /**
     * A saved offset in encapInfo is used once and then cleared, so the next caller falls back to
     * the display size unless a new offset is saved first.
     */
    protected TwipSize getFormatBounds(EncapsulationInfo encapInfo)
    {
        TwipSize formatBounds = encapInfo.getSavedOffset();
        if (formatBounds != null)
            encapInfo.setSavedOffset(null);
        else
            formatBounds = this.getDisplaySize();

        return formatBounds;
    }


    /**
     * Writes the index under which the inherited adornment was stored in encapInfo. The assertion
     * fails when the lookup returns -1, so registerAdornment has to have registered it earlier.
     */
    protected void encapsulateAdornment(EncapsulationInfo encapInfo, ITslvOutputRecordArchive out)
    throws ArchiveException
    {
        AdornmentProperties adornment = getAdornment(false/*ignoreBaseClass*/);
        int index = encapInfo.getAdornmentIndex(adornment);
        Assertions.checkWithMessage(index != -1, "AdornmentProperties not found in encapInfo");
        out.storeInt32(index);
    }


    /**
     * While an object encapsulates, its offset is added to the running encapInfo offset. The
     * earlier offset is restored in finally, so siblings do not pick up each other's offsets.
     * Example: a running offset (1000, 2000) and an object at (50, 80) encapsulate at (1050,
     * 2080).
     */
    protected void encapsulateList(List objects, EncapsulationInfo encapInfo, ITslvOutputRecordArchive out)
    throws ArchiveException, EncapsulationException
    {
        Iterator iter = objects.iterator();
        while (iter.hasNext())
        {
            FormattableObject obj = (FormattableObject) iter.next();

            // save the current encapInfo offset.
            TwipSize encOffset = encapInfo.getCurrentOffset();

            // A zero offset leaves encapInfo unchanged and avoids creating a new TwipSize.
            if (obj.getSize().x != 0 || obj.getSize().y != 0)
            {
                // adjust position to target position
                encapInfo.setOffset(new TwipSize(encOffset.cx + obj.getSize().x,
                        encOffset.cy + obj.getSize().y));
            }
            try
            {
                obj.encapsulate(encapInfo, out);
            }
            finally
            {
                // restore it
                encapInfo.setOffset(encOffset);
            }
        }
    }


    void encapsulateLabels(EncapsulationInfo encapInfo, ITslvOutputRecordArchive out)
    throws ArchiveException, EncapsulationException
    {
        encapsulateList(this.labels, encapInfo, out);
    }



    /**
     * Splits the grid at a vertical position measured from its top. A cut at or past the full
     * height throws CutOnGridAdornment. A cut inside the column-label band or inside the first row
     * plus one separator returns null and leaves the grid whole. Otherwise the rows past the cut
     * are trimmed, the new height is applied, layout is marked invalid, and a FormattedGridObject
     * describing the part carried on is returned.
     */
    public FormatState cutAt(int cutPosition, boolean frontOfCut)
        throws FormatException
    {
        if (cutPosition >= getHeight())
        {
            throw new CutOnGridAdornment(FormatterResources.getFactory());
        }

        GridObject grid = (GridObject) this.reportObject;

        // Check to see if the cut position is within the grid
        // If not, then we'll just return.
        if (cutPosition <= grid.getMaxColumns() + getOrigin().y)
        {
            return null;
        }
        int oldPosition = cutPosition;
        // Converts the cut into an offset from the start of the row area. Example: origin y 0,
        // getMaxColumns 400 and a cut at 1000 give 600. With a first row of height 500 and a
        // separator of 20, 600 is not below 520, so the cut goes ahead.
        cutPosition -= (getOrigin().y + grid.getMaxColumns());
        // Check to see if the cut position is within the row area
        // If not, then we'll just return
        ZoneFormatter row = (ZoneFormatter) this.rows.get(0);
        int rowSpacing = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES);
        if (cutPosition < row.getHeight() + rowSpacing)
        {
            return null;
        }

        // trimRowsTo receives the original absolute position, not the row-area offset computed
        // above.
        int gridHeight = trimRowsTo(oldPosition);

        Assertions.checkWithMessage(gridHeight < getHeight(),
            "New height after cutting should be less than original height");

        applyHeight(gridHeight);

        // Apply the change immediately
        this.layoutValid = false;

        // Cast as a FormattedGridObject. The new part takes its column count from it, or 0 when
        // there is no previous cut, together with the trimmed height and the number of rows left.
        FormattedGridObject firstCut = (FormattedGridObject) getPreviousCut();
        // Create the new grid object
        FormattedGridObject newFormatter = new FormattedGridObject(
                getHeight(), // height
                getPreviousCut(), // previous cut
                this.rows.size(), // row count
                (firstCut == null ? 0: firstCut.getColumnCount()), // col count
                true, // horizontal cut
                0); // cut size

        Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        if (logger.isDebugEnabled())
            logger.debug("Cut formatted grid object vertically : " + newFormatter);

        return newFormatter;
    }


    /**
     * Removes rows from the bottom until the grid fits the specified height.
     */
    private int trimRowsTo(int cutPosition)
    {
        GridObject grid = (GridObject) this.reportObject;
        // For each row below the cut position, remove the row and its
        // children, and adjust the height of the grid.
        int rowSpacing = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES);
        int gridHeight = getHeight();
        int rowNum = getRowCount() - 1;
        // Removes the last row and subtracts its height plus one separator until the height is at
        // or below the cut. Example: height 2000, cut 1600, last rows of 300 and 250 and
        // separators of 20: 2000 - 320 = 1680, then 1680 - 270 = 1410, so two rows are removed.
        while (gridHeight > cutPosition)
        {
            gridHeight -= ((ZoneFormatter) this.rows.get(rowNum)).getHeight() + rowSpacing;
            removeRow(rowNum);
            rowNum = getRowCount() - 1;
        }

        int bottomHeight = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_BOTTOM_BORDER);
        // Each column is given the remaining height minus getMaxColumns and the cells bottom
        // border width. Example: 1410 - 400 - 15 = 995.
        setColumnHeights(gridHeight - grid.getMaxColumns() - bottomHeight);
        // The trim width is the grid's getWidthAuto value plus one for each row after the first.
        // Labels crossing the cut have their inner right clamped to it.
        trimRowLabels(gridHeight,
                grid.getWidthAuto()
                + getRowCount() - 1);
        trimFramesVertically(gridHeight);
        return gridHeight;
    }


    protected void trimRowLabels(int cutPosition, int trimWidth)
    {
        trimVertically(this.labels, cutPosition, trimWidth);
    }

    /**
     * Walks backwards, so removing index i-1 does not move items not yet visited. Labels starting
     * at or below the cut are removed. A label that crosses the cut is shortened to end at it, its
     * child offsets are adjusted, and its inner right is clamped to trimWidth. Example: a label at
     * y 900 with height 300 and a cut at 1000 becomes 100 high.
     */
    protected void trimVertically(List objects, int cutPosition, int trimWidth)
    {
        // backwards so we can remove labels
        for (int i = objects.size(); i > 0; i--)
        {
            // If the label starts below the cut position
            // remove it from the list. If it starts above
            // but extends below the cut position, then move it's height up.
            GridLabelFormatter label = (GridLabelFormatter) objects.get(i - 1);
            int labelStart = label.getSize().y;
            if (labelStart >= cutPosition)
                objects.remove(i - 1);
            else if (labelStart + label.getHeight() > cutPosition)
            {
                label.setHeight(cutPosition - labelStart);
                label.adjustChildOffset();
                if (label.getInnerRight() > trimWidth)
                    label.setInnerRight(trimWidth);
            }
        }
    }


    private void trimFramesVertically(int cutPosition)
    {
        // backwards so we can remove frames
        for (int i = this.frames.size(); i > 0; i--)
        {
            ObjectBorderFormat border = (ObjectBorderFormat) this.frames.get(i - 1);

            // If the border starts below the cut position, or at the cut position
            // and extends below it, then remove it from the container.
            // If it starts above the cut position but extends below it, then shorten it.
            int startY = border.getStartOffset().y;
            // A frame that starts exactly on the cut is kept when it also ends at or above it, so
            // a horizontal frame lying on the cut line survives. Example: a frame from y 800 to
            // 1200 with a cut at 1000 ends at 1000 afterwards.
            if ((startY > cutPosition) || ((startY == cutPosition) && (border.getEndOffset().y > cutPosition)))
                this.frames.remove(i - 1);
            else if (border.getEndOffset().y > cutPosition)
                border.setEndOffset(new TwipPoint(border.getEndOffset().x, cutPosition));
        }

        // Runs after every removal and shortening, so GridObjectFormatter2.applyLeadingLines sees
        // only the frames that remain.
        GridObjectFormatter2.applyLeadingLines(this);
    }


    /**
     * Each child is detached from this row, from the parent row it reports, and from childObjects
     * before the row itself is removed. The loop always takes child 0, so it ends only when
     * removeChild lowers the row's child count.
     */
    private void removeRow(int index)
    {
        ZoneFormatter row = (ZoneFormatter) this.rows.get(index);
        while (row.getChildCount() > 0)
        {
            FormatChild child = row.getChild(0);
            row.removeChild(child);
            child.getParentRow().removeChild(child);
            this.childObjects.remove(child);
        }
        this.rows.remove(index);
    }


    /**
     * Gives every column the same height. trimRowsTo passes the cell-area height that remains
     * after a vertical cut.
     */
    void setColumnHeights(int newHeight)
    {
        int count = getColumnCount();
        for (int i = 0; i < count; i++)
        {
            getColumn(i).setHeight(newHeight);
        }
    }


    /**
     * Gives every row the same width. cutColumnsAt passes the width up to the new right edge,
     * without the row-label band.
     */
    void setRowWidths(int newWidth)
    {
        int count = getRowCount();
        for (int i = 0; i < count; i++)
        {
            getRow(i).setWidth(newWidth);
        }
    }

    /**
     * Applies the superclass cut first, then returns a part with the given size, this formatter's
     * previous cut and the given counts. It always passes true as the fifth argument and 0 as the
     * last.
     */
    FormattedGridObject newCut(int regularCutSize, int rows, int columns, boolean isVertical)
        throws FormatException
    {
        super.cutAt(regularCutSize, isVertical);

        return new FormattedGridObject(regularCutSize, getPreviousCut(), rows, columns, true, 0);
    }

    /**
     * Marks this formatter as not renderable and returns a part with no previous cut. Unlike the
     * other overload, it passes isVertical through as the fifth argument.
     */
    FormattedGridObject newCut(int cutSize,
            int rows,
            int columns,
            boolean isVertical,
            int consSectionsCut)
        throws FormatException
    {
        m_renderable = false;

        return new FormattedGridObject(cutSize, null, rows, columns, isVertical, consSectionsCut);
    }


    /**
     * Splits at a horizontal position. The row and column counts come from the current cut when
     * one exists, otherwise from the previous cut, and otherwise stay 0; either cut is cast to
     * FormattedGridObject.
     */
    public FormatState cutHorizontally(int cutPosition) throws FormatException
    {
        // Get the row and column count to pass to FormattedGridObject
        int rowCount = 0;
        int columnCount = 0;
        if (getCut() != null)
        {
            rowCount = ((FormattedGridObject)getCut()).getRowCount();
            columnCount = ((FormattedGridObject) getCut()).getColumnCount();
        }
        else if (getPreviousCut() != null)
        {
            rowCount = ((FormattedGridObject)getPreviousCut()).getRowCount();
            columnCount = ((FormattedGridObject) getPreviousCut()).getColumnCount();
        }
        // Create a cut point for the grid section.

        FormatState returnCutSize;
        // Reads the last column, so at least one column is required.
        NestedObjectContainer lastCol = getColumn(this.columns.size() - 1);
        if (cutPosition >= (lastCol.getPosition().x + lastCol.getWidth()))
        {
            // The cut is beyond the last column, so move the whole thing
            // to the next part
            int cutSize = getWidth() - cutPosition;
            int newCols = lastCol.getIndex() + 1;
            returnCutSize = newCut(-cutSize, rowCount, newCols, true, newCols);

            // Apply the original cut position to the current divided container.
            if(cutPosition != getWidth())
                adjustBounds(cutPosition);
        }
        else
        {
            // Cutting somewhere within the grid
            returnCutSize = cutColumnsAt(cutPosition, rowCount, columnCount);

            // Now apply the cut to the current divided container.
            adjustBounds(cutPosition);
        }

        Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
        if (logger.isDebugEnabled())
            logger.debug("Cut formatted grid object horizontally: " + returnCutSize);

        return returnCutSize;
    }


    /**
     * A non-negative size counts as front, and a suppressed grid adds getMaxRows to it. A negative
     * size is made positive and counts as not front. A size that ends up 0 becomes
     * -defaultCutSize. Examples: 150 gives 150 front, -150 gives 150 not front, and 0 with no
     * suppression gives -20 front.
     */
    private FormatState cutSized(int cutSize, int rows, int cols, int consSections)
        throws FormatException
    {
        GridObject grid = (GridObject) this.reportObject;
        boolean front = true;
        if (cutSize >= 0)
        {
            if (grid.isSuppressed())
                cutSize += grid.getMaxRows();
        }
        else
        {
            cutSize = -cutSize;
            front = false;
        }

        if (cutSize == 0)
        {
            // set the default cut size
            cutSize = -defaultCutSize;
        }

        // Create the new container for the object divided off the previous part.
        return newCut(cutSize, rows, cols, front, consSections);


    }


    /**
     * Starts one spacing past the last column's right edge and steps back one column plus its
     * spacing at a time. The first column whose start falls below the cut is the one that gets
     * cut. Columns passed before it are removed, except column 0. The rows are then narrowed and
     * the labels and frames trimmed to the resulting edge.
     */
    private FormatState cutColumnsAt(int cutPosition, int rows, int consSections)
        throws FormatException
    {
        int cutSize = 1;
        int cols = consSections;
        GridObject grid = (GridObject) this.reportObject;
        int columnSpacing = grid.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES);
        NestedObjectContainer lastCol = (NestedObjectContainer) this.columns.get(this.columns.size() - 1);
        // Start counting from the last column and work backwards, cutting at the appropriate position
        int currentCutPos = lastCol.getPosition().x + lastCol.getWidth() + columnSpacing;
        int colNum = getColumnCount() - 1;
        while (colNum >= 0)
        {
            NestedObjectContainer col = getColumn(colNum);
            currentCutPos -= (col.getWidth() + columnSpacing);

            // Check to see if we've found the column in which to break the object
            if (currentCutPos < cutPosition)
            {
                cutSize = cutPosition - currentCutPos;
                currentCutPos += (col.getWidth() + columnSpacing);
                cols = col.getIndex();

                // Check if the size of the column to be cut is zero, if it is then
                // add one to the cut column index.
                if (currentCutPos == cutPosition)
                {
                    cutSize = 0;
                    cols++;
                }
                break;
            }

            // The first column is never removed; any other column past the cut is removed
            if (colNum > 0)
                removeColumn(colNum);

            colNum--;
        }
        // Reached only when no column starts before the cut. By then every column after the first
        // has been removed, the whole cut size becomes negative, and the edge moves to column 0's
        // right side plus spacing.
        if (colNum < 0)
        {
            // The first column is to be cut: nothing is removed
            // and all the cut size is placed in the previous part.
            cutSize = -cutPosition;
            currentCutPos += (getColumn(0).getWidth() + columnSpacing);
        }

        // Set the new row width to fit just the rows within, not including the filler
        int rowWidth = currentCutPos
                - (this.active ? grid.getMaxRows() : 0) - columnSpacing;

        setRowWidths(rowWidth);
        // The trim height is getWidthWithDefault plus one for each column after the first. Labels
        // crossing the cut have their inner bottom clamped to it.
        trimColumnLabels(currentCutPos, grid.getWidthWithDefault()
                + getColumnCount() - 1);

        trimFramesHorizontally(currentCutPos);
        // Create a cut point for the grid section.
        return cutSized(cutSize, rows, cols, consSections);
    }

    protected void trimColumnLabels(int cutPosition, int trimHeight)
    {
        trimHorizontally(this.labels, cutPosition, trimHeight);
    }

    /**
     * Walks backwards so that removals do not skip items. Labels starting at or right of the cut
     * are removed. Labels crossing the cut keep their width, and only their inner bottom is
     * clamped to trimHeight.
     */
    protected void trimHorizontally(List objects, int cutPosition, int trimHeight)
    {
        // backwards so we can remove labels
        for (int i = objects.size(); i > 0; i--)
        {
            // If the label starts to the right of the cut position
            // remove it from the list. If it starts to the left
            // but extends to the right of the cut position, limit its inner bottom.
            GridLabelFormatter label = (GridLabelFormatter) objects.get(i - 1);
            int labelStart = label.getSize().x;
            if (labelStart >= cutPosition)
                objects.remove(i - 1);
            else if (labelStart + label.getWidth() > cutPosition)
            {
                if (label.getInnerBottom() > trimHeight)
                    label.setInnerBottom(trimHeight);
            }
        }
    }

    private void trimFramesHorizontally(int cutPosition)
    {
        // backwards so we can remove frames
        for (int i = this.frames.size(); i > 0; i--)
        {
            ObjectBorderFormat border = (ObjectBorderFormat) this.frames.get(i - 1);

            // If the border starts to the right of the cut position, or at the cut position
            // and extends to the right of it, then remove it from the container.
            // If the border starts to the left of the cut position but extends to the right of it, then shorten it.
            int startX = border.getStartOffset().x;
            // Mirror of the vertical frame trim on x. Example: a frame from x 500 to 3000 with a
            // cut at 2040 ends at 2040, while a frame starting at 2040 and ending further right is
            // removed.
            if ((startX > cutPosition) || ((startX == cutPosition) && (border.getEndOffset().x > cutPosition)))
            {
                this.frames.remove(i - 1);
            }
            else if (border.getEndOffset().x > cutPosition)
            {
                border.setEndOffset(new TwipPoint(cutPosition, border.getEndOffset().y));
            }
        }

        // Runs once the frame list is trimmed, so GridObjectFormatter2.applyTrailingLines sees
        // only the remaining frames.
        GridObjectFormatter2.applyTrailingLines(this);
    }



    /**
     * Each child is detached from this column, from the parent column it reports, and from
     * childObjects before the column itself is removed. The loop always takes child 0, so it ends
     * only when removeChild lowers the column's child count.
     */
    private void removeColumn(int index)
    {
        NestedObjectContainer col = (NestedObjectContainer) this.columns.get(index);
        while (col.getChildCount() > 0)
        {
            FormatChild child = col.getChild(0);
            col.removeChild(child);
            child.getParentColumn().removeChild(child);
            this.childObjects.remove(child);
        }
        this.columns.remove(index);
    }


    /**
     * A grid that already has a following cut part also counts as cut.
     */
    protected boolean hasCut()
    {
        // True when the superclass reports a cut, or when the following part is a
        // FormattedGridObject, the type the cut methods here create.
        if (super.hasCut())
            return true;

        if (getCut() instanceof FormattedGridObject)
            return true;

        return false;
    }
}
