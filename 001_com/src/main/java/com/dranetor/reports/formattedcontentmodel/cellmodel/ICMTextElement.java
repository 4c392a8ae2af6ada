/*
 * One run of text within a line: the string, its font, character spacing, element type and reading
 * direction, plus char arrays for white space and cluster boundaries.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.reportdefinition.IFontInfo;

public interface ICMTextElement
{
    
    public char[] getWhiteSpaces();

    public char[] getClusterBoundaries();

    public boolean isRTLReadingOrder();


    public TextElementType getTextElementType();

    public IFontInfo getFont();

    
    public int getCharacterSpacing();

    
    public String getTextRun();
}
