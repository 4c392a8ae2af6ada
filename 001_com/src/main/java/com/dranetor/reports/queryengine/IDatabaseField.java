package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.dranetor.reports.common.QueryEngineException;

/**
 * A database field. Combines the data factory field interface IDFField with the generic field
 * interface IField.
 * 
 */
public interface IDatabaseField extends IDFField, IField
{

    /**
     * Get the parent table of the field
     * <p>
     * 
     * @return the parent table
     *         <p>
     */
    @Override
    ITable getTable();

    /**
     * Compare the given two fields
     * <p>
     * 
     * @param field
     *            Input: the other field to be compared
     * @return the result of the comparison
     * <p>
     */
    int compareField(IDatabaseField field) throws QueryEngineException;

    /**
     * Narrows the return type of getFieldInfo to DbFieldInfo, so callers holding an IDatabaseField
     * get database field info without a cast.
     */
    @Override
    /**
     * The database field info of this field.
     */
    DbFieldInfo getFieldInfo();

    /** The field's name qualified by its table's alias, e.g. "Orders.Id". */
    String getFullName();
}
