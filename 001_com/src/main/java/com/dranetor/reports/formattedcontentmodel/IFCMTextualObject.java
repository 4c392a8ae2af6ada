/*
 * A report object holding text, with its string value and a maximum number of text lines.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMTextualObject extends IFCMReportObject
{
    public abstract int getMaxNumberOfTextLines();

    public abstract String getStringValue();
}
