/*
 * Layout settings and content of one paragraph: a line spacing type with multiple and exact
 * values, reading order, indents, horizontal and vertical alignment, tab stops read by index with
 * their alignments, and its text lines read by count and index.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

public interface ICMTextParagraph
{
    public double getMultipleLineSpacing();

    
    public int getExactLineSpacing();

    public LineSpacingType getLineSpacingType();

    public boolean testTabUnitSupport();

    public ReadingOrderType getReadingOrder();

    public int getTextLineCount();

    
    public ICMTextLine getTextLineByIndex(int index);

    public int getRightIndent();

    public int getLeftIndent();

    public int getFirstLineIndent();

    
    public int getTabStopCount();

    
    public int getTabStopByIndex(int index);

    
    public AlignmentType getTabStopAlignmentByIndex(int index);

    public AlignmentType getHorizontalAlignment();

    
    public AlignmentType getVerticalAlignment();
}
