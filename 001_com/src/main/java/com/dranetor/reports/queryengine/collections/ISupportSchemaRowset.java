package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection that can be read as a schema rowset: it describes its columns and hands out the
 * cell values of each item. getValue takes a 1-based column and a 0-based row within the item.
 */
public interface ISupportSchemaRowset
{
    SchemaRowsetInfo getSchemaRowsetInfo();

    CrystalValue getValue(Object object, int columnIndex, int rowIndex);

    /**
     * Rows that one item gives the rowset. The collections give one row per item (their getValue
     * takes row 0 only).
     */
    default int getRowCount(Object object)
    {
        return 1;
    }

    /**
     * Name of the rowset and its columns; columnNames and columnTypes are parallel lists.
     */
    class SchemaRowsetInfo
    {
        public String name = null;
        public String description = null;
        /** The name of the schema rowset this one is a child of; "" for none. */
        public String parentName = null;
        public List<String> columnNames = new ArrayList<String>();
        public List<ValueType> columnTypes = new ArrayList<ValueType>();
    }
}
