/*
 * One horizontal line of a modelled page: baseline offset, height, background colour, and its
 * objects read by count and index.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.common.value.ColourValue;

public interface ILMPageLine
{

    public int getBaselineOffset();

    public int getLineHeight();

    public int getObjectCount();

    
    public ILMObject getObjectByIndex(int index);

    
    public ColourValue getBackgroundColour();
}
