/*
 * A modelled page or area: its lines, plus objects held at page level rather than on any line,
 * both read by count and index.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;

public interface ILMPageLineCollection
{
    
    public int getLineCount();

   
    public ILMPageLine getLineByIndex(int index);

    
    public int getPageLevelObjectCount();

    
    public IFCMObjectInfo getPageLevelObjectByIndex(int index);
}
