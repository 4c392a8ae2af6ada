package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFMSQLExpressionField;

import java.util.List;

/**
 * Represent an SQL Expression field
 * <p>
 * 
 */
public interface IExpressionField extends IDFMSQLExpressionField, IField
{

    /**
     * Get the connection of this field
     * <p>
     * 
     * @return the Connection<p>
     */
    IConnection getConnection();

    /**
     * Get the list of parent tables of the field
     * <p>
     * 
     * @return list of ITable objects
     * <p>
     */
    List<ITable> getTables();

    /**
     * Indicates if the field is resolved
     * <p>
     * 
     * @return TRUE if the field is resolved <p>
     */
    boolean isResolved();

    String getExpressionText();

}
