package com.dranetor.reports.formattedcontentmodel;

/**
 * This class defines the CrossTab Row/Column information for Report
 * Object.
 * @see IFCMGridRowColumn
 */
public interface IFCMCrossTabRowColumn extends IFCMGridRowColumn {


    /**
     * Returns whether this CrossTab Row/Column is grand total.
     * @return true if this Row/Column is grand total.
     *          false if this Row/Column is not grand total.
     */
    boolean isGrandTotal();
}
