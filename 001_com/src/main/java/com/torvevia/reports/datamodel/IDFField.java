package com.torvevia.reports.datamodel;

import com.torvevia.reports.datainterface.fields.IDatabaseField;

/**
 * A database field that also knows which table owns it.
 */
public interface IDFField extends IDatabaseField {
    IDFTable getTable();

    /**
     * The size of the field's values as the data source gives it (every data foundation field is
     * also a query engine field, which declares the same member).
     */
    int getFieldSize();

    /**
     * Whether the field's values are aggregates; a plain table column is not.
     */
    default boolean isAggregate() {
        return false;
    }

    /**
     * Whether the field is fetched later than the records it belongs to; a plain table column is not.
     */
    default boolean isDeferred() {
        return false;
    }

    /**
     * The table alias and the field name joined by a dot ("Orders.Id"); the name alone when there is
     * no alias.
     */
    default String GetFullName() {
        String tableAlias = getTableAlias();
        if (tableAlias == null || tableAlias.length() == 0) {
            return getName();
        }
        return tableAlias + '.' + getName();
    }
}
