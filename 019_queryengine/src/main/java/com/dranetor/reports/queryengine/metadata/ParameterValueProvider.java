/*
 * Holds FilterFactory objects in a name-indexed collection, keyed by the name of each factory's
 * query field. It exposes them as a two-column table of parameter name and value text, one row per
 * factory. Adding a factory whose name is already present first copies its value onto the existing
 * entry, then still passes the new object to the base collection. An entry can be removed either
 * by the stored factory or by a QueryField whose name matches.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.FilterFactory;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryField;

public class ParameterValueProvider extends CollectionWithNameLookup implements TableModel2
{
    public ParameterValueProvider()
    {
        super(false, true);
    }

    /**
     * A factory without a field has no name, and add then skips the lookup for an existing entry.
     */
    protected String getNameForObject(Object o)
    {
        FilterFactory filterFactory = (FilterFactory)o;
        QueryField queryField = filterFactory.getField();
        return queryField == null ? null : queryField.getName();
    }

    protected boolean isValidObjectType(Object o)
    {
        return o instanceof FilterFactory;
    }

    public boolean add(Object o)
    {
        if (o instanceof FilterFactory)
        {
            FilterFactory filterFactory = (FilterFactory)o;
            QueryField queryField = filterFactory.getField();
            String s = queryField == null ? null : queryField.getName();
            if (s != null)
            {
                // Copy the new value onto an entry already registered under the same name
                FilterFactory existing = (FilterFactory)this.getByName(s);
                // A QueryEngineException while copying the value is ignored, and the new object
                // still goes to super.add either way.
                try
                {
                    if (existing != null)
                    {
                        existing.setValue(filterFactory.getValue());
                    }
                }
                catch (QueryEngineException queryEngineException)
                {
                }
            }
        }
        return super.add(o);
    }

    /**
     * Tries to remove the object itself first. A QueryField argument then falls back to removal by
     * its name, and true means something was removed.
     */
    public boolean remove(Object o)
    {
        if (super.remove(o))
        {
            return true;
        }
        if (o instanceof QueryField)
        {
            return this.removeByName(((QueryField)o).getName()) != null;
        }
        return false;
    }

    public TableModel2.TableSchema describeColumns()
    {
        TableModel2.TableSchema schema = new TableModel2.TableSchema();
        schema.tableName = "QEParameterValues";
        schema.description = "";
        schema.headers.add("ParameterName");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("CrystalValue");
        schema.headerTypes.add(ValueType.string);
        return schema;
    }

    /**
     * Column 1 is the field name and column 2 the value's toString text, and each is null when its
     * source is missing. A QueryEngineException from getValue trips the assertion and yields null.
     */
    public CrystalValue getCellValue(Object o, int column, int row)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        try
        {
            FilterFactory filterFactory = (FilterFactory)o;
            // Each factory is a single row, matching getRowCount.
            Assert.assertTrue(row == 0);
            switch (column)
            {
                case 1:
                    QueryField queryField = filterFactory.getField();
                    return queryField == null ? null : StringValue.fromString(queryField.getName());
                case 2:
                    CrystalValue value = filterFactory.getValue();
                    return value == null ? null : StringValue.fromString(value.toString());
            }
            Assert.assertTrue(false);
            return null;
        }
        catch (QueryEngineException queryEngineException)
        {
            Assert.assertTrue(false);
            return null;
        }
    }

    /**
     * One row per factory, returned without looking at o.
     */
    public int getRowCount(Object o)
    {
        return 1;
    }
}
