/*
 * Line-model object for formatted text: one IFCMTextLine, its tab stops as offsets and alignments
 * read by index, and a flag for an empty string.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.priterio.sdk.enums.AlignmentType;

public interface ILMRichTextObject extends ILMObject
{
    
    
    public int getTabStopCount();

    
    public int getTabStopOffsetByIndex(int index);

    
    public AlignmentType getTabStopAlignmentByIndex(int index);

    
    public IFCMTextLine getTextLine();

    public boolean getIsEmptyString();
}
