/*
 * Declares a movable cursor over LOV rows that reports the current row, its number and whether the
 * total row count is known, and moves first, last, next, previous or to an offset. Every call
 * except getCurrentParent can throw ReportSDKException. The IHierarchical variant adds tree
 * navigation, where the current row can report children, expose them as another cursor and link
 * back to its parent cursor.
 */
package com.torvevia.lov;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface ILOVCursor 
{
    public interface IHierarchical extends ILOVCursor
    {
        boolean getCurrentHasChildren() throws ReportSDKException;
        boolean getCurrentCanSelect() throws ReportSDKException;
        IHierarchical getCurrentChildren() throws ReportSDKException;
        IHierarchical getCurrentParent();
    }

    ILOVInfo.IRow getCurrentRow() throws ReportSDKException;
    int getCurrentRowNumber() throws ReportSDKException;
    boolean getIsTotalRowCountKnown() throws ReportSDKException;
    int getTotalRowCount() throws ReportSDKException;
    boolean shouldTreatAsFlat() throws ReportSDKException;

    boolean isEOF() throws ReportSDKException;
    void moveFirst() throws ReportSDKException;
    void moveLast() throws ReportSDKException;
    boolean moveNext() throws ReportSDKException;
    boolean movePrevious() throws ReportSDKException;
    boolean moveTo(int ieOfftset) throws ReportSDKException;
}
