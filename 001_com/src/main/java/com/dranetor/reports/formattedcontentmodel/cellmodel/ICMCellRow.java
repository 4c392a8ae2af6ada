/*
 * Describes one grid row: vertical offset, height, back colour, row kind and the cells it holds.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import java.awt.Color;
import java.util.List;

public interface ICMCellRow
{
    
    public int getYOffset();

    
    public int getHeight();

    
    public Color getBackColour();

    
    public List<? extends ICMCellObject> getCells();

    
    public CMRowTypeEnum getRowType();
}
