/*
 * Keeps a query's rowset columns so a caller can find one either by its field's display name
 * through the base lookup or, failing that, by the field's plain name held in columnsByName.
 * addItem fills the second map only after the base accepts a column, and clear empties both maps,
 * so the two lookups stay in step. The class also serves as a schema rowset: each column is listed
 * as one row with its display name and current value as strings.
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.IRowsetColumn;

import java.util.Map;
import java.util.TreeMap;

/**
 * Collection of rowset columns keyed by field display name (a database field's table alias and
 * name), with a second map by the field's own name, which getByName falls back to.
 */
public class RowsetColumns extends CollectionWithNameLookup<IRowsetColumn> implements ISupportSchemaRowset {
    // Secondary lookup by the trimmed name of each column's field
    protected Map<String, IRowsetColumn> columnsByName = new TreeMap<>();

    public RowsetColumns() {
    }

    /**
     * Forwards both flags to the base and then sets readOnly, which the no-argument constructor
     * leaves at the base default.
     */
    public RowsetColumns(boolean caseSensitive, boolean unique) {
        super(caseSensitive, unique);
        this.readOnly = true;
    }

    @Override
    public Object clone() {
        RowsetColumns copy = (RowsetColumns)super.clone();
        // The TreeMap copy gives the clone its own secondary map, holding the same column objects,
        // so adding to the clone does not change the original's lookup.
        copy.columnsByName = (Map<String, IRowsetColumn>)((TreeMap)this.columnsByName).clone();
        return copy;
    }

    @Override
    public boolean addItem(IRowsetColumn column) {
        // The secondary map is touched only when the base accepted the column, so a rejected
        // column cannot be found by field name.
        boolean added = super.addItem(column);
        if (added) {
            IRowsetColumn addedColumn = column;
            IField field = addedColumn.getField();
            String fieldName = field == null ? null : field.getName();
            if (fieldName != null) {
                String key = fieldName.trim();
                if (!this.caseSensitive) {
                    key = key.toLowerCase();
                }
                // Empty keys are skipped and the first column wins: in a case-insensitive
                // collection, field " Amount " stores key "amount", and a later field named
                // "AMOUNT" stays out of this map though the base still holds it.
                if (key.length() > 0 && !this.columnsByName.containsKey(key)) {
                    this.columnsByName.put(key, addedColumn);
                }
            }
        }
        return added;
    }

    @Override
    public IRowsetColumn getByName(String name) {
        // The display-name lookup takes precedence, and only a miss reaches the fallback, where a
        // null name throws NullPointerException at trim.
        IRowsetColumn column = super.getByName(name);
        if (column != null) {
            return column;
        }
        // The key is trimmed and lower-cased exactly as addItem does, or fallback lookups would
        // miss.
        String key = name.trim();
        if (!this.caseSensitive) {
            key = key.toLowerCase();
        }
        return this.columnsByName.get(key);
    }

    @Override
    public void clear() {
        // Both maps must be cleared together or getByName would still return removed columns.
        super.clear();
        this.columnsByName.clear();
    }

    protected String getNameForObject(Object object) {
        IField field = ((IRowsetColumn)object).getField();
        return field == null ? null : field.getDisplayName();
    }

    protected boolean isValidObjectType(Object object) {
        return object instanceof IRowsetColumn;
    }

    @Override
	public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QERowsetColumns";
        info.description = "";
        info.columnNames.add("FieldName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Value");
        info.columnTypes.add(ValueType.string);
        return info;
    }

    @Override
	public CrystalValue getValue(Object object, int column, int row) {
        // Column indexes are 1-based; row must be 0 because getRowCount reports a single row per
        // column.
        if (object == null) {
            throw new NullPointerException();
        }
        try {
            IRowsetColumn rowsetColumn = (IRowsetColumn)object;
            CrystalAssert.ASSERT(row == 0);
            switch (column) {
                case 1: {
                    IField field = rowsetColumn.getField();
                    return field == null ? null : StringValue.fromString(field.getDisplayName());
                }
                case 2: {
                    CrystalValue value = rowsetColumn.getValue();
                    return value == null ? null : StringValue.fromString(value.toString());
                }
                default: {
                    CrystalAssert.ASSERT(false);
                    break;
                }
            }
        }
        catch (QueryEngineException ex) {
            // Any QueryEngineException raised inside the try is asserted and then falls through to
            // the null return.
            CrystalAssert.ASSERT(false);
        }
        return null;
    }

    @Override
	public int getRowCount(Object object) {
        return 1;
    }
}
