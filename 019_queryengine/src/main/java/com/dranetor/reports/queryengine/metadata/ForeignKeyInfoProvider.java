/*
 * Exposes a collection of RangeCriteriaSource objects as a seven-column table. describeColumns
 * names the columns, and getRowCount gives the number of rows for one object. getCellValue reads a
 * single cell, using 1-based column numbers in header order and 0-based rows. Row n pairs the n-th
 * entry of the primary and secondary value collections. The first four columns come from the
 * source itself and repeat on every row.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.RangeCriteriaSource;

public class ForeignKeyInfoProvider extends CollectionBase implements TableModel2
{
    /**
     * Restricts members to RangeCriteriaSource, the type that getCellValue and getRowCount cast
     * to.
     */
    protected boolean isValidObjectType(Object o)
    {
        return o instanceof RangeCriteriaSource;
    }

    public TableModel2.TableSchema describeColumns()
    {
        TableModel2.TableSchema schema = new TableModel2.TableSchema();
        schema.tableName = "QEForeignKeyInfoItems";
        schema.description = "";
        schema.headers.add("PrimaryKeyName");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("ForeignKeyName");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("PrimaryKeyTable");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("ForeignKeyTable");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("Ordinal");
        schema.headerTypes.add(ValueType.int32u);
        schema.headers.add("PrimaryKeyField");
        schema.headerTypes.add(ValueType.string);
        schema.headers.add("ForeignKeyField");
        schema.headerTypes.add(ValueType.string);
        return schema;
    }

    /**
     * Columns 1 to 4 give the same text on every row, and a missing primary or secondary field
     * gives null instead of a string.
     */
    public CrystalValue getCellValue(Object o, int column, int row)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        RangeCriteriaSource rangeCriteriaSource = (RangeCriteriaSource)o;
        switch (column)
        {
            case 1:
                return StringValue.fromString(rangeCriteriaSource.getName());
            case 2:
                return StringValue.fromString(rangeCriteriaSource.getAlias());
            case 3:
                FieldRef primary = rangeCriteriaSource.getPrimaryField();
                return primary == null ? null : StringValue.fromString(primary.getFieldName());
            case 4:
                FieldRef secondary = rangeCriteriaSource.getSecondaryField();
                return secondary == null ? null : StringValue.fromString(secondary.getFieldName());
            case 5:
                // The ordinal is 1-based, so row 0 reports 1.
                return NumberValue.fromLong(row + 1);
            case 6:
                ICollectionBase primaryValues = rangeCriteriaSource.getPrimaryValue();
                // Rows past the end of this list give null, which covers the single row that
                // getRowCount reports when the lists are empty.
                if (row >= primaryValues.size())
                {
                    return null;
                }
                return StringValue.fromString(((ColumnDefinition)primaryValues.get(row)).getName());
            case 7:
                ICollectionBase secondaryValues = rangeCriteriaSource.getSecondaryValue();
                if (row >= secondaryValues.size())
                {
                    return null;
                }
                return StringValue.fromString(((ColumnDefinition)secondaryValues.get(row)).getName());
        }
        // Column numbers outside 1 to 7 reach this point.
        Assert.assertTrue(false);
        return null;
    }

    /**
     * Takes the smaller of the two list sizes, which the assertion expects to be equal, and never
     * returns less than 1. Sizes 3 and 3 give 3; sizes 0 and 0 give 1, so the names and tables
     * still appear once.
     */
    public int getRowCount(Object o)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        RangeCriteriaSource rangeCriteriaSource = (RangeCriteriaSource)o;
        int primaryCount = rangeCriteriaSource.getPrimaryValue().size();
        int secondaryCount = rangeCriteriaSource.getSecondaryValue().size();
        Assert.assertTrue(primaryCount == secondaryCount);
        int count = primaryCount < secondaryCount ? primaryCount : secondaryCount;
        if (count == 0)
        {
            count = 1;
        }
        return count;
    }
}
