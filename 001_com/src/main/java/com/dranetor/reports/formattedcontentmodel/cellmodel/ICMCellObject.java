/*
 * Common contract for any item placed in the cell grid: its starting row and column plus spans,
 * its kind, and drawing details such as rotation, background, clipping and which edges have
 * closing borders.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IAdornments;

import java.awt.Color;

public interface ICMCellObject
{
    
    public int getStartingColumnIndex();

    
    public int getStartingRowIndex();

    
    public int getColumnSpan();

    
    public int getRowSpan();

    
    public CMCellTypeEnum getCellType();

    
    public String getHyperlink();

    
    public boolean isSuppressed();

    
    public int getRotation();

    
    /**
     * Returns the base IAdornments type, not ICMAdornments.
     */
    public IAdornments getAdornments();

    
    public boolean canGrow();

    
    public Color getBackgroundColour();

    
    public boolean isClipped();

    
    public boolean isCloseBorder();

    
    public boolean isCloseAtLeft();

    
    public boolean isCloseAtRight();

    
    public boolean isCloseAtTop();

    
    public boolean isCloseAtBottom();
}
