/*
 * A laid-out text line: width, height, ascent and descent, with count-plus-index access to its
 * text elements and tab units.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public interface ICMTextLine
{
    
    public float getWidth();

    /**
     * No modifier needed here; interface methods are implicitly public.
     */
    ICMTextElement getTextElementByIndex(int index);
    ICMTabUnit getTabUnitByIndex(int index);
   
    public int getTabUnitCount();

    public int getElementCount();

    public int getHeight();

    public int getAscent();

    public int getDescent();

}
