package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.ILink;

/**
 * A collection of {@link ILink} objects.
 */
public class Links extends CollectionBase<ILink> implements ISupportSchemaRowset
{

    /**
     * Overridden to ensure that only {@link ILink}types or derivations are added.
     * 
     * @param object the object type to check for validity
     * @return true if object is of type {@link ILink}or derivations, otherwise false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof ILink;
    }

    /**
     * Builds the schema information describing the rowset columns.
     * 
     * @return an ordered list of column names and types needed to create the schema
     *         rowset.
     */

    public SchemaRowsetInfo buildSchemaInfo()
    {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QELinks";
        info.description = "";

        info.columnNames.add("FromField");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("ToField");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("LinkOperator");
        info.columnTypes.add(ValueType.int32s);

        info.columnNames.add("JoinType");
        info.columnTypes.add(ValueType.int32s);

        return info;
    }

    /**
     * Returns a {@link CrystalValue}for a specific column.
     * 
     * @param obj the object from which to get the value
     * @param column the column to get the value from
     * @param valueNumber the nth value if this the value of this column can support
     *            multiple values
     * @return a {@link CrystalValue}for the specified column, or null if no value could
     *         be returned
     */
    public CrystalValue getColumnValue(Object obj, int column, int valueNumber)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        try
        {
            ILink link = (ILink) obj;

            // Each link yields exactly one value per column, matching getValueCount, so
            // valueNumber is expected to be 0.
            CrystalAssert.ASSERT(valueNumber == 0);

            // Column numbers start at 1 and must follow the order built in buildSchemaInfo:
            // FromField, ToField, LinkOperator, JoinType.
            switch (column)
            {
            case 1: // from field
                IField field = link.getFromField();
                // Fields are reported by their full name, and a missing field yields a null value.
                return field == null ? null : StringValue.fromString(field.getFullName());
            case 2: // to field
                field = link.getToField();
                return field == null ? null : StringValue.fromString(field.getFullName());
            case 3: // link operator
                return NumberValue.fromLong(link.getLinkOperator().value());
            case 4: // join type
                return NumberValue.fromLong(link.getJoinType().value());
            default:
                CrystalAssert.ASSERT(false);
                return null;
            }
        }
        catch (QueryEngineException e)
        {
            // should never reach here
            CrystalAssert.ASSERT(false);
            // If a getter throws QueryEngineException, the column reads as null once the assertion
            // is passed.
            return null;
        }
    }

    /**
     * Returns the number of values and column's can support for the specified object.
     * 
     * @param obj the object to get the number of column values for
     * @return the number of values and column's can support for the specified object.
     */
    public int getValueCount(Object obj)
    {
        return 1;
    }
}
