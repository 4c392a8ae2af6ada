package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.ISQLExpressionField;

import java.util.List;

/**
 * SQL expression field that lists the tables and names it refers to.
 */
public interface IDFSQLExpressionField extends ISQLExpressionField {
    List<? extends IDFTable> getReferencedTables();

    boolean isAggregate();

    List<String> getReferencedNames();

    /**
     * The size (length) of the expression's values, as the data source reports it.
     */
    int getFieldSize();
}
