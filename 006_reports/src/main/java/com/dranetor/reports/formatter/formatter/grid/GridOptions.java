/*
 * Holds layout switches and integer sizes in plain mutable fields, with no checks, so any int,
 * including a negative one, is stored as given. The first group of fields is read through getters
 * and, apart from gapSize, changes only through copyFrom. The second group is written through
 * setters and carried along by copyFrom.
 */
package com.dranetor.reports.formatter.formatter.grid;

/**
 * Settings of a grid layout: how close positions must be to share a column, the gaps kept
 * between cells, and the page options the line modeller passes on. A layout copies them field by
 * field (copyFrom), so later changes to the caller's object do not reach it.
 */
public class GridOptions
{
    /**
     * Defaults: enabled and aligned start true, and every other flag starts false and every size
     * at 0.
     */
    private boolean enabled = true;
    private boolean aligned = true;
    private boolean autoGap = false;
    private boolean mergeEnabled = false;
    private boolean mergedPlacement = false;
    private boolean sharingEnabled = false;
    private int tolerance = 0;
    private int gapSize = 0;
    private int columnOffset = 0;
    private int leadIn = 0;

    /**
     * Second group: written by the setters below and copied by copyFrom like the first group.
     */
    private boolean useShortestObjectForDelta = false;
    private int verticalDelta = 0;
    private boolean alignToBaseline = false;
    private boolean includeImages = false;
    private boolean showBorders = false;
    private boolean keepLines = false;
    private int maxWidth = 0;
    private int padding = 0;
    private int spacing = 0;
    private boolean autoFontSize = false;

    public GridOptions()
    {
    }

    /**
     * Copies all twenty fields, so afterwards this matches other exactly; a field added to the
     * class must also be added here, or it keeps its old value. A null other throws
     * NullPointerException on the first read, and passing this leaves every field unchanged.
     */
    public void copyFrom(GridOptions other)
    {
        this.enabled = other.enabled;
        this.aligned = other.aligned;
        this.autoGap = other.autoGap;
        this.mergeEnabled = other.mergeEnabled;
        this.mergedPlacement = other.mergedPlacement;
        this.sharingEnabled = other.sharingEnabled;
        this.tolerance = other.tolerance;
        this.gapSize = other.gapSize;
        this.columnOffset = other.columnOffset;
        this.leadIn = other.leadIn;
        this.useShortestObjectForDelta = other.useShortestObjectForDelta;
        this.verticalDelta = other.verticalDelta;
        this.alignToBaseline = other.alignToBaseline;
        this.includeImages = other.includeImages;
        this.showBorders = other.showBorders;
        this.keepLines = other.keepLines;
        this.maxWidth = other.maxWidth;
        this.padding = other.padding;
        this.spacing = other.spacing;
        this.autoFontSize = other.autoFontSize;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isAligned()
    {
        return aligned;
    }

    public boolean isAutoGap()
    {
        return autoGap;
    }

    public boolean isMergeEnabled()
    {
        return mergeEnabled;
    }

    public boolean isMergedPlacement()
    {
        return mergedPlacement;
    }

    public boolean isSharingEnabled()
    {
        return sharingEnabled;
    }

    /**
     * Returned as stored; no bound or sign check is applied to it.
     */
    public int getTolerance()
    {
        return tolerance;
    }

    /**
     * The gap kept between cells; set by the layout when auto gap is on.
     */
    public void setGapSize(int gapSize)
    {
        this.gapSize = gapSize;
    }

    /**
     * Returns gapSize, the same field that setGapSize writes; no separate minimum is kept.
     */
    public int getMinGap()
    {
        return gapSize;
    }

    public int getColumnOffset()
    {
        return columnOffset;
    }

    public int getLeadIn()
    {
        return leadIn;
    }

    public void setUseShortestObjectForDelta(boolean useShortestObjectForDelta)
    {
        this.useShortestObjectForDelta = useShortestObjectForDelta;
    }

    public void setVerticalDelta(int verticalDelta)
    {
        this.verticalDelta = verticalDelta;
    }

    public void setAlignToBaseline(boolean alignToBaseline)
    {
        this.alignToBaseline = alignToBaseline;
    }

    public void setIncludeImages(boolean includeImages)
    {
        this.includeImages = includeImages;
    }

    public void setShowBorders(boolean showBorders)
    {
        this.showBorders = showBorders;
    }

    public void setKeepLines(boolean keepLines)
    {
        this.keepLines = keepLines;
    }

    /**
     * Stored as given; the default is 0, and no check rejects a negative width.
     */
    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public void setPadding(int padding)
    {
        this.padding = padding;
    }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public void setAutoFontSize(boolean autoFontSize)
    {
        this.autoFontSize = autoFontSize;
    }
}
