/*
 * Turns a formatted content page into lines: initialize takes properties and a report kind, and
 * modelFCMPage models a page by number. The two read methods take no page argument, so the result
 * they return is held inside the implementation between calls.
 */
package com.dranetor.reports.formattedlinemodel;

import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;

import java.util.Properties;

public interface ILineModeller
{
    
    public void initialize(Properties properties, ReportKind templateKind);

    
    public void release();

    
    public int modelFCMPage(IFCMPageAttributes theContent, int pageNum);

    public ILMPageLineCollection getPageContents();

    
    public ILMPageLineCollection getAreaContents(LMTypes.LMAreaType areaType);
}
