package com.dranetor.reports.formattedcontentmodel;

/**
 * Identifies a report element for bookmarking. getReportURI combined with getObjectName names the
 * element, and getDataContext may return null when the query has no parent range.
 */
public interface IFCMReportPartBookmark {
    /**
     * An object reference URI for the report object.  This
     * combined with the objectName identifies an element in a report.
     *
     * @return the report URI
     */
    public String getReportURI();

    /**
     * Gets the name of the object in the report within the object specification.
     *
     * @return the name of the object
     */
    public String getObjectName();

    /**
     * Return the range of parents this object's query depends on, or null.
     *
     * @return a string representing the range of parents this object's query
     *  depends on, or null if there is no such range.<br>
     */
    public String getDataContext();
}
