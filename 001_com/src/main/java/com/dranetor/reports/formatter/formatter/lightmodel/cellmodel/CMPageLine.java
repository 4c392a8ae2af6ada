/*
 * Keeps one horizontal line of page cells: its Y offset, height, background colour, line type,
 * suppressed and inserted flags, and the cells in the order they were added. As an ICMCellRow it
 * exposes the cells read-only through getCells, while getCellList hands out the live list.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMRowTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CMPageLine implements ICMCellRow
{
    private int yOffset;
    private int height;
    private Color backColour;
    private LineType lineType;
    private final List<CMCellObject> cells;
    private boolean suppressed;
    /**
     * The constructor does not set this field, so it starts false.
     */
    private boolean inserted;
    
    public CMPageLine(final int index, final int yOffset, final int height, final Color backColour, final LineType lineType) {
        this.cells = new ArrayList<CMCellObject>();
        this.yOffset = yOffset;
        this.height = height;
        this.backColour = backColour;
        this.lineType = lineType;
        this.suppressed = false;
    }
    
    /**
     * Returns the backing list itself, so changes made through it alter this line's cells.
     */
    public List<CMCellObject> getCellList() {
        return this.cells;
    }
    
    public int getYOffset() {
        return this.yOffset;
    }
    
    public void setBackColour(final Color backColour) {
        this.backColour = backColour;
    }
    
    public Color getBackColour() {
        return this.backColour;
    }
    
    public void setLineType(final LineType lineType) {
        this.lineType = lineType;
    }
    
    public void addCell(final CMCellObject cmCellObject) {
        this.cells.add(cmCellObject);
    }
    
    public int getCellCount() {
        return this.cells.size();
    }
    
    public void ignoreIndex(final int index) {
    }
    
    public void setHeight(final int height) {
        this.height = height;
    }
    
    public boolean isSuppressed() {
        return this.suppressed;
    }
    
    public void setYOffset(final int yOffset) {
        this.yOffset = yOffset;
    }
    
    public void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
    }
    
    /**
     * Marks a line that the layout inserted between the section lines.
     */
    public void setInserted(final boolean inserted) {
        this.inserted = inserted;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public LineType getLineType() {
        return this.lineType;
    }
    
    /**
     * A read-only view over the same list: it reflects cells added later, and any attempt to
     * modify it throws UnsupportedOperationException.
     */
    public List<? extends ICMCellObject> getCells() {
        return Collections.unmodifiableList(this.cells);
    }
    
    public CMRowTypeEnum getRowType() {
        return null;
    }
    
    /**
     * allValues returns a fresh copy of the constants in declaration order, and fromName follows
     * Enum.valueOf, throwing IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public enum LineType
    {
        SummaryEndPageLine, 
        DataPageLine, 
        SummaryStartPageLine;
        
        public static final LineType[] allValues() {
	        return values().clone();
	    }
	    
	    public static LineType fromName(final String name) {
	        return valueOf(LineType.class, name);
	    }
    }
}
