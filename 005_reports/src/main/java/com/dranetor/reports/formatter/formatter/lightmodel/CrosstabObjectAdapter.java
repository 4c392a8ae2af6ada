/*
 * Exposes a crosstab's formatted document through the grid object interface. Counts are read
 * straight from the document, and each grid line and label is wrapped in a fresh adapter on every
 * request; value cells, rows and columns are left to subclasses. The formatContext field starts as
 * the constructor's position and is replaced by the laid-out location during layout, so any
 * adapter created after that carries the new position. Layout places the crosstab's own line and
 * widens the columns. It then lays out every label and every value cell into the same shared line
 * and column maps, and finally narrows the object's lines to its vertical span.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatDocument;

import java.util.SortedMap;

/**
 * Adapts a crosstab object formatter to the grid object interface.
 */

abstract class CrosstabObjectAdapter extends ReportObjectAdapter implements
    IFCMGridObject
{
    /**
     * Holds the same formatter that was passed to the superclass, kept under its concrete type so
     * that crosstab-specific queries need no cast.
     */
    final FormatDocument crosstabObject;
    /**
     * Holds the position handed to every grid line and label adapter built here; layout replaces
     * it with the laid-out location.
     */
    ScreenPoint formatContext;

    /**
     * Constructor
     *
     * @param f The crosstabObject that should be wrapped
     */

    public CrosstabObjectAdapter(FormatDocument f, ScreenPoint c,
        ILoggerService l)
    {
        super(f, c, l);
        this.crosstabObject = f;
        this.formatContext = c;
    }

    /**
     * @see IFCMGridObject#getValueGridCellCount
     */

    public int getValueGridCellCount()
    {
        // The count is read from the document a second time only to build the message, so the
        // guard keeps that extra call and the string building off the normal path.
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: crosstab object: number of value cells is ")
                .append(this.crosstabObject.getValueCellCount()));
        }
        return this.crosstabObject.getValueCellCount();
    }

    /**
     * @see IFCMGridObject#getNthGridLineByIndex
     */

    public IFCMGridLine getNthGridLineByIndex(int i)
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: crosstab object: getting getting a grid line with index ")
                .append(i));
        }
        // Builds a new GridLine on every call, so two requests for the same index return distinct
        // objects, each taking formatContext as it stands at call time.
        return new GridLine(this.crosstabObject.getGridLine(i), this.formatContext);
    }

    /**
     * @see IFCMGridObject#getGridLineCount
     */

    public int getGridLineCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: crosstab object: number of grid lines is ")
                .append(this.crosstabObject.getGridLineCount()));
        }
        return this.crosstabObject.getGridLineCount();
    }

    /**
     * @see IFCMGridObject#getNthValueGridCellByIndex
     */

    public abstract IFCMGridCell getNthValueGridCellByIndex(int i);

    /**
     * @see IFCMGridObject#getValueGridRowCount
     */

    public int getValueGridRowCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: crosstab object: number of value rows is ")
                .append(this.crosstabObject.getValueRowCount()));
        }
        return this.crosstabObject.getValueRowCount();
    }

    /**
     * @see IFCMGridObject#getNthValueGridRowByIndex
     */

    public abstract IFCMGridRowColumn getNthValueGridRowByIndex(int ir);

    /**
     * @see IFCMGridObject#getValueGridColumnCount
     */

    public int getValueGridColumnCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: crosstab object: number of value columns is ")
                .append(this.crosstabObject.getValueColumnCount()));
        }
        return this.crosstabObject.getValueColumnCount();
    }

    /**
     * @see IFCMGridObject#getNthValueGridColumnByIndex
     */

    public abstract IFCMGridRowColumn getNthValueGridColumnByIndex(int ic);

    /**
     * @see IFCMGridObject#getLabelCount
     */

    public int getLabelCount()
    {

        return this.crosstabObject.getLabelCount();
    }

    /**
     * @see IFCMGridObject#getNthLabelByIndex
     */

    public IFCMGridLabel getNthLabelByIndex(int i)
    {

        IFCMGridLabel idoToReturn = null;

        // An index at or past the label count yields null rather than an exception, while a
        // negative index is passed on to getLabel unchecked.
        if (i < this.crosstabObject.getLabelCount())
        {
            // Each call wraps the label in a new adapter with the current formatContext; layout
            // below casts this adapter to FormattedCell.
            GridLabelAdapter go =
                new GridLabelAdapter(this.crosstabObject.getLabel(i),
                    this.formatContext,
                    this.logger);
            idoToReturn = go;
        }
        return idoToReturn;
    }

    /**
     * @see IFCMGridObject#getRowOffsetForColumnLabels
     */

    public int getRowOffsetForColumnLabels()
    {
        // Both label offsets come from the single label offset of the crosstab definition, so
        // column labels and row labels are shifted by the same amount.
        return this.crosstabObject.getCrosstabDefinition().getLabelOffset();
    }

    /**
     * @see IFCMGridObject#getColumnOffsetForRowLabels
     */

    public int getColumnOffsetForRowLabels()
    {
        return this.crosstabObject.getCrosstabDefinition().getLabelOffset();
    }

    /**
     * Returns the adornments for the object (borders and shadows)
     *
     * @return an adornments object
     * @see IFCMReportObject#getAdornments
     */

    public IFCMAdornments getAdornments()
    {
        // The borders come from the document's getBorder(false) instead of the format-based
        // adornments that the superclass builds.
        return new BorderAdornmentsAdapter(this.crosstabObject.getBorder(false));
    }

    /**
     * Lays out this object, its labels and its value cells.
     */

    public IFCMLineContents layout(SortedMap lineMap,
        SortedMap columnMap,
        int gap,
        int xOffset,
        int yOffset)
    {

        super.layout(lineMap, columnMap, gap, xOffset, yOffset);
        // The superclass has just fixed location. Copying it here must happen before the label
        // loop, because getNthLabelByIndex builds its adapters from formatContext.
        this.formatContext = this.location;

        // The crosstab joins its own line only when it has a background colour; otherwise the line
        // is still placed, carrying only its top and height.
        ContentLine l = new ContentLine(this.location.y, this.getCellSize().cy);
        if(this.getBackgroundColour() != null){
            l.addCell(this);
        }
        this.placeLine(l, gap, false);

        // The columns are extended for the crosstab's own span before the labels and cells add
        // theirs.
        this.extendColumns(columnMap, gap);

        // lay out the labels
        for (int x = 0; x < this.getLabelCount(); x++)
        {
            // The cast requires every label adapter to be a FormattedCell. The new flag is cleared
            // first, because in the layouts shown here that flag is what adds a trailing empty
            // line. The zero offsets mean the caller's offsets are not applied to children.
            FormattedCell lc = (FormattedCell) this.getNthLabelByIndex(x);
            lc.setNewFlag(false);
            lc.layout(lineMap, columnMap, gap, 0, 0);
        }

        for (int y = 0; y < this.getValueGridCellCount(); y++)
        {
            // Subclasses must return FormattedCell instances from getNthValueGridCellByIndex, or
            // this cast fails.
            FormattedCell cc = (FormattedCell) this
                    .getNthValueGridCellByIndex(y);
            cc.setNewFlag(false);
            cc.layout(lineMap, columnMap, gap, 0, 0);
        }

        // This runs only when the object is new and no line yet starts in the gap band just below
        // it. It then places a zero-height line at the bottom edge. For y 1000, height 500 and gap
        // 60, the band checked runs from key 1500 up to but not including 1560.
        if (this.newFlag
                && this.lines.subMap(new Integer(this.location.y
                        + this.getCellSize().cy), new Integer(this.location.y
                        + this.getCellSize().cy + gap)).size() == 0)
        {
            ContentLine e = new ContentLine(this.location.y + this.getCellSize().cy, 0);
            this.placeLine(e, gap, false);
        }

        // Narrows lines to a view of allLines from the top up to but excluding the bottom minus
        // the gap. With the numbers above that is keys 1000 to 1439, so lines starting in the last
        // gap of the object are left out.
        this.lines = this.allLines.subMap(new Integer(this.location.y), new Integer(
                this.location.y + this.getCellSize().cy - gap));
        return this;

    }

}
