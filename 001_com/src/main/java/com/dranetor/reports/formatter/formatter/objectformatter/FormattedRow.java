package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Represents a row.<br>
 *
 */
public class FormattedRow extends FormattedObjectContainer {

    /**
     * Creates the row
     */
    public FormattedRow(FormattedObjectState objState,
                        FormattedObjectState extentState) {
        super(objState, extentState);
    }

    /**
     * Get the rows text representation
     *
     * @return row text rep
     */
    @Override
    public String toString() {
        return "Formatted row object";
    }

    /**
     * Rows have no report object, so a fixed name and empty text stand in.
     */
    public String getObjectName() {
        return "Row";
    }


    public Object getReportObject() {
        return null;
    }


    public String getText() {
        return "";
    }


    /**
     * Rows ignore their index.
     */
    protected void applyIndex(int index) {
        // nothing to do for a row
    }


}
