package com.dranetor.reports.formattedcontentmodel;

/**
 * This class is an extension of IFCMReportObject.
 * @see IFCMReportObject
 */
public interface IFCMGridObject extends IFCMReportObject {


    /**
     * Retrieve the number of Labels of the Grid Object.
     * @return the number of Labels of the Grid Object.
     */
    int getLabelCount();
    /**
     * Retrieve a particular Label of the Grid Object.
     * @param n integer index of required Label.
     * @return a particular Label of the Grid Object.
     */
    IFCMGridLabel getNthLabelByIndex(int n);
    /**
     * Retrieve the number of Grid Lines of the Grid Object.
     * @return the number of Grid Lines of the Grid Object.
     */
    int getGridLineCount();
    /**
     * Retrieve a particular Grid Line of the Grid Object.
     * @param n integer index of required Grid Line.
     * @return a particular Grid Line of the Grid Object.
     */
    IFCMGridLine getNthGridLineByIndex(int n);
    /**
     * Retrieve the Value Grid Row count of the Grid Object.
     * @return the Value Grid Row count.
     */
    int getValueGridRowCount();
    /**
     * Retrieve a particular Value Grid Row of the Grid Object.
     * @param n integer index of required Value Grid Row.
     * @return a particular Value Grid Row.
     */
    IFCMGridRowColumn getNthValueGridRowByIndex(int n);
    /**
     * Retrieve the Value Grid Columns count of the Grid Object.
     * @return the Value Grid Columns count.
     */
    int getValueGridColumnCount();
    /**
     * Retrieve a particular Value Grid Column of the Grid Object.
     * @param n integer index of required Value Grid Column.
     * @return a particular Value Grid Column.
     */
    IFCMGridRowColumn getNthValueGridColumnByIndex(int n);
    /**
     * Retrieve the count of Grid Cell count of the Grid Object.
     * @return the count of Grid Cell count.
     */
    int getValueGridCellCount();
    /**
     * Retrieve a particular Grid Cell.
     * @param n integer index of required Grid Cell.
     * @return a particular Grid Cell.
     */
    IFCMGridCell getNthValueGridCellByIndex(int n);
    /**
     * Retrieve the row offset for displaying column labels.
     * @return the row offset for displaying column labels.
     */
    int getRowOffsetForColumnLabels();
    /**
     * Retrieve the column offset for displaying row labels.
     * @return the column offset for displaying row labels.
     */
    int getColumnOffsetForRowLabels();

}
