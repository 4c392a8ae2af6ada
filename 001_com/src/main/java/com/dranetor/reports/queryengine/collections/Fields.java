/*
 * Holds a name-indexed collection of IField objects and presents each field as a single-row schema
 * rowset. getSchemaRowsetInfo declares the column names and types, and getValue fills one of those
 * columns from the field. The column number passed to getValue is 1-based, and it follows the
 * order in which getSchemaRowsetInfo adds the columns, so the two methods must be changed
 * together. getRowCount fixes the row count at one per field. clone builds a deep copy by cloning
 * each field according to its concrete class.
 */
package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.ExpressionField;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.IExpressionField;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.ISummaryField;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.SummaryField;

import java.util.Iterator;

/**
 * The <code>Fields</code> class contains a collection of
 * {@link com.dranetor.reports.queryengine.IField IField} objects
 * 
 */
public class Fields<T extends IField> extends CollectionWithNameLookup<T> implements
        ISupportSchemaRowset {
    /**
     * Constructs a <code>Fields</code> object with default values
     */
    public Fields() {
        super();
    }

    public Fields(final boolean useObjectIdentity) {
        // useObjectIdentity is passed on to the base collection, and the first base argument is
        // always false here.
        super(false, useObjectIdentity);
    }

    /**
     * Returns the name of specified <code>obj</code>.
     * 
     * @param obj
     * @return name of specified <code>obj</code>
     */
    protected String getNameForObject(final Object obj) {
        // The lookup name is the field's getName, and the cast throws ClassCastException for a
        // non-IField object.
        return ((IField) obj).getName();
    }

    /**
     * Overridden by subclasses/interface implementors to add additional restrictions.
     * 
     * @param object
     * @return true if object is valid
     */
    protected boolean isValidObjectType(final Object object) {
        // Any IField passes this check, not only the type argument T, because the generic bound is
        // not visible at runtime.
        return object instanceof IField;
    }

    /**
     * Gets name to be used for <code>getSchemaRowset</code> calls.
     * 
     * @return name to be used for <code>getSchemaRowset</code> calls
     */
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        // Names and types are added in pairs, so the two lists stay parallel, and entry k
        // (0-based) is served by case k+1 in getValue.
        final SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEFields";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("Name");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("Description");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("IsConstant");
        schemaRowsetInfo.columnTypes.add(ValueType.bool);
        schemaRowsetInfo.columnNames.add("DataType");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("FieldSize");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("FieldKind");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("FullName");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("Attributes");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("Precision");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("TableName");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ExpressionText");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("IsParsed");
        schemaRowsetInfo.columnTypes.add(ValueType.bool);
        schemaRowsetInfo.columnNames.add("SummaryOperation");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("SummarizedField");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        return schemaRowsetInfo;
    }

    /**
     * Gets the value of specified <code>columnIndex</code> in the row corresponding to specified
     * <code>object</code>
     * 
     * @param object
     * @param columnIndex
     * @param rowIndex
     * @return value of specified <code>columnIndex</code> in the row corresponding to specified
     *         <code>object</code>
     */
    public CrystalValue getValue(final Object object, final int columnIndex,
            final int rowIndex) {
        if (object == null) {
            throw new NullPointerException();
        }
        final IField field = (IField) object;
        // Only row 0 exists, because getRowCount always returns 1.
        CrystalAssert.ASSERT(rowIndex == 0);
        // columnIndex starts at 1: for example 1 gives the "Name" column from getName, and 14
        // gives "SummarizedField".
        switch (columnIndex) {
        case 1:
            return StringValue.fromString(field.getName());
        case 2:
            return StringValue.fromString(field.getDescription());
        case 3:
            // The "IsConstant" column is filled from isSummaryOnly.
            return BooleanValue.fromBoolean(field.isSummaryOnly());
        case 4:
            return NumberValue.fromLong(field.getValueType().value());
        case 5:
            return NumberValue.fromLong(field.getFieldSize());
        case 6:
            return NumberValue.fromLong(field.getFieldKind().value());
        case 7:
            // The "FullName" column is filled from getDisplayName, while column 1 uses getName.
            return StringValue.fromString(field.getDisplayName());
        case 8:
            return NumberValue.fromLong(field.getFieldInfo().m_Attributes);
        case 9:
            return NumberValue.fromLong(field.getPrecision());
        // Columns 10 to 14 apply only to particular field subtypes, and any other field gets null
        // for them; column 10 is also null when a database field has no table.
        case 10: {
            if (field instanceof IDatabaseField) {
                final ITable table = ((IDatabaseField) field).getTable();
                return (table == null) ? null : StringValue
                        .fromString(table.getName());
            }
            return null;
        }
        case 11: {
            if (field instanceof IExpressionField) {
                return StringValue.fromString(((IExpressionField) field)
                        .getExpressionText());
            }
            return null;
        }
        // The "IsParsed" column reports isResolved.
        case 12: {
            if (field instanceof IExpressionField) {
                return BooleanValue.fromBoolean(((IExpressionField) field).isResolved());
            }
            return null;
        }
        case 13: {
            if (field instanceof ISummaryField) {
                return NumberValue.fromLong(((ISummaryField) field).getOperation().value());
            }
            return null;
        }
        case 14: {
            if (field instanceof ISummaryField) {
                final IField summarizedField = ((ISummaryField) field).getSummarizedField();
                // A summary field with no summarized field gets null rather than an empty string.
                return (summarizedField == null) ? null : StringValue
                        .fromString(summarizedField.getDisplayName());
            }
            return null;
        }
        default:
            // A column number outside 1..14 fails the assertion and yields null.
            CrystalAssert.ASSERT(false);
            return null;
        }
    }

    /**
     * Gets the number of rows that will result from calling <code>getValue</code> for each
     * <code>columnIndex</code> over the range <code>0</code> to column count, and for each row
     * index in range <code>0</code> to this value.
     * 
     * @param object
     * @return number of rows
     */
    public int getRowCount(final Object object) {
        // Every field produces exactly one row, whatever its kind.
        return 1;
    }

    /**
     * Returns a copy of the current collection
     * 
     * @return a copy of the collection
     */
    @Override
    public Fields<T> clone() {
        // super.clone gives a copy of the collection, which is then emptied so that it can be
        // refilled with cloned fields. The read-only flag is lifted before clear and addItem run.
        final Fields fields = (Fields) super.clone();
        fields.readOnly = false;
        fields.clear();

        // The loop reads the original collection and clones each field. Expression fields are
        // checked before summary fields, and every other field is cast to DatabaseField, so a
        // field of another class causes a ClassCastException.
        final Iterator it = this.iterator();
        while (it.hasNext()) {
            try {
                final IField field = (IField) it.next();
                if (field instanceof IExpressionField) {
                    fields.addItem((ExpressionField) ((ExpressionField) field).clone());
                } else if (field instanceof ISummaryField) {
                    fields.addItem((SummaryField) ((SummaryField) field).clone());
                } else {
                    fields.addItem(((DatabaseField) field).clone());
                }
            } catch (CloneNotSupportedException cne) {
                // The checked CloneNotSupportedException is rethrown as an unchecked exception,
                // which ends the copy partway through.
                throw new UnsupportedOperationException(cne);
            }
        }
        // The copy ends with the same read-only setting as the source.
        fields.readOnly = this.readOnly;
        return fields;
    }
}
