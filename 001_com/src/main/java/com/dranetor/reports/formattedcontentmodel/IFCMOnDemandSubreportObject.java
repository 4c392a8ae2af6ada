/*
 * A subreport shown as a text object, with tab text and a saved-data flag.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMOnDemandSubreportObject extends IFCMTextObject, IFCMSubreportObject
{
    public abstract String getSubreportTabText();

    public abstract boolean hasSavedData();
}
