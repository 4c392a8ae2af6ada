/*
 * One tab unit of a text line: its position and alignment, the getAlignmentCharN and
 * getAlignmentRunN values, leading and trailing element counts, a visual-to-logical order array
 * and indexed access to its text elements.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.priterio.sdk.enums.AlignmentType;

public interface ICMTabUnit
{
    
    public int getTrailingTabElementCount();

    public int getLeadingTabElementCount();

    
    public int[] getVisualToLogicalOrderArray();

    
    public int getAlignmentCharN();

    public int getAlignmentRunN();

    public int getPosition();

    public AlignmentType getAlignment();

    
    public int getElementCount();

    
    public ICMTextElement getTextElementByIndex(int index);
}
