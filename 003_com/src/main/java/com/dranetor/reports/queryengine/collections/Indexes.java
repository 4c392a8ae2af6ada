package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.IIndex;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Index;

import java.util.List;

/**
 * A collection of {@link com.dranetor.reports.queryengine.IIndex} objects.
 */
public class Indexes extends CollectionWithNameLookup<IIndex> implements ISupportSchemaRowset
{

    /**
     * Does nothing.
     */
    public Indexes()
    {
    }

    /**
     * The two flags are passed straight to the name-lookup base, which decides how names passed to
     * get and removeByName are matched.
     */
    public Indexes(boolean ignoreCase, boolean ignoreQualification)
    {
        super(ignoreCase, ignoreQualification);
    }

    /**
     * Overridden to get the name to index the object by.
     * 
     * @param object the object
     * @return the name to index the object by
     */
    @Override
    protected String getNameForObject(Object object)
    {
        return ((IIndex) object).getName();
    }

    /**
     * Overridden to ensure that only {@link com.dranetor.reports.queryengine.IIndex}
     * types or derivations are added.
     * 
     * @param object the object type to check for validity
     * @return true if object is of type
     *         {@link com.dranetor.reports.queryengine.IIndex} or derivations,
     *         otherwise false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof IIndex;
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
        info.name = "QEIndexes";
        info.description = "";

        info.columnNames.add("Name");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("TableName");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("IsPrimaryKey");
        info.columnTypes.add(ValueType.bool);

        info.columnNames.add("HasUniqueValues");
        info.columnTypes.add(ValueType.bool);

        info.columnNames.add("Ordinal");
        info.columnTypes.add(ValueType.int32u);

        info.columnNames.add("FieldName");
        info.columnTypes.add(ValueType.string);
        
        return info;
    }

    /**
     * Overridden to return a {@link CrystalValue}for a specific column. This method
     * should always be overridden with a switch statement whose column numbers (case
     * parameters) are constant and coincide with the order and index of the columns as
     * already described by the schema.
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

        // The object is cast without a check, so anything other than an IIndex fails here with a
        // ClassCastException.
        IIndex index = (IIndex) obj;

        // Column numbers start at 1 and must follow the order built in buildSchemaInfo: Name,
        // TableName, IsPrimaryKey, HasUniqueValues, Ordinal, FieldName.
        switch (column)
        {
        case 1: // name
            return StringValue.fromString(index.getName());
        case 2: // table name
            ITable table = index.getTable();
            // An index with no table yields a null value rather than an empty string.
            return table == null ? null : StringValue.fromString(table.getName());
        case 3: // is primary key
            return BooleanValue.fromBoolean(index.isPrimaryKey());
        case 4: // has unique values
            return BooleanValue.fromBoolean(index.hasUniqueValues());
        case 5: // ordinal
            // The ordinal is one-based, so valueNumber 0 reports ordinal 1 and valueNumber 2
            // reports ordinal 3.
            return NumberValue.fromLong(valueNumber + 1);
        case 6: // FieldName
            try
            {
                List fields = index.getFields();
                // An index with no fields still reports one value from getValueCount, so
                // valueNumber 0 must return null here instead of indexing an empty list.
                if (valueNumber >= fields.size())
                {
                    return null;
                }
                return StringValue.fromString(((IField) fields.get(valueNumber)).getName());
            }
            catch (QueryEngineException e)
            {
                assert (false);
                return null;
            }

        default:
            assert (false);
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
        if (obj == null)
        {
            throw new NullPointerException();
        }

        IIndex index = (IIndex) obj;

        try
        {
            List fields = index.getFields();
            int size = fields.size();
            // At least one row is reported per index, so an index with no fields still appears
            // once, with a null FieldName; three fields give three rows.
            return (size > 0) ? size : 1;
        }
        catch (QueryEngineException e)
        {
            assert (false);
            return 1;
        }
    }

    /**
     * Overriden to perform a deep clone
     * 
     * @see com.dranetor.reports.common.collection.CollectionBase#clone()
     */
    @Override
    public Indexes clone()
    {
        Indexes clone = (Indexes) super.clone();

        // need to do a deep clone
        clone.readOnly = false;
        // The copy from super.clone is emptied and refilled with cloned elements so the clone
        // shares no Index with this collection. readOnly is lifted first so addObject is allowed,
        // then restored.
        clone.clear();
        // Every element is assumed to be a concrete Index, since Index.clone is called; any other
        // IIndex implementation fails the cast here.
        for (Index index : (Iterable<Index>) (Iterable) this)
        {
            clone.addObject(index.clone());
        }
        clone.readOnly = this.readOnly;

        return clone;
    }
}
