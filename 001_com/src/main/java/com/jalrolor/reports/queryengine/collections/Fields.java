/*
 * Holds query fields in a name-indexed collection and exposes them as the fourteen-column QEFields
 * schema rowset, one row per field. getValue reads the common IField properties for every field.
 * It reads the subtype-specific columns only when the field is a database, expression or summary
 * field, and leaves them null otherwise. clone builds a copy filled with clones of each field
 * instead of sharing the same field objects, keeping the read-only setting of the source.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.ExpressionField;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ISummaryField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.SummaryField;

import java.util.Iterator;

public class Fields
extends CollectionWithNameLookup
implements ISupportSchemaRowset {
    public Fields() {
    }

    /**
     * The flag becomes the second argument of the CollectionWithNameLookup constructor, with false
     * as the first; the no-argument constructor leaves both to the superclass.
     */
    public Fields(boolean bl) {
        super(false, bl);
    }

    @Override
    protected String getName(Object object) {
        return ((IField)object).getName();
    }

    @Override
    protected boolean isValid(Object object) {
        return object instanceof IField;
    }

    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        // There are fourteen name/type pairs. The position of each pair, counted from 1, is the
        // case number getValue uses, so IsParsed is column 12 and SummarizedField is column 14.
        SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEFields";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("Name");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("Description");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("IsConstant");
        schemaRowsetInfo.columnTypes.add(ValueType.booleanType);
        schemaRowsetInfo.columnNames.add("DataType");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("FieldSize");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("FieldKind");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("FullName");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("Attributes");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("Precision");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("TableName");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("ExpressionText");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("IsParsed");
        schemaRowsetInfo.columnTypes.add(ValueType.booleanType);
        schemaRowsetInfo.columnNames.add("SummaryOperation");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("SummarizedField");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        return schemaRowsetInfo;
    }

    @Override
    public CrystalValue getValue(Object object, int n, int n2) {
        if (object == null) {
            throw new NullPointerException();
        }
        IField iField = (IField)object;
        CrystalAssert.assertTrue(n2 == 0);
        switch (n) {
            case 1: {
                return StringValue.fromString(iField.getName());
            }
            case 2: {
                return StringValue.fromString(iField.getDescription());
            }
            case 3: {
                // This is true only for a database field that reports itself table-based; every
                // other kind of field gives false, not null.
                return BooleanValue.fromBoolean(iField instanceof IDatabaseField && ((IDatabaseField)iField).isTableBased());
            }
            case 4: {
                // The value type is emitted as its numeric code, as are the field kind and the
                // summary operation further down.
                return NumberValue.fromLong(iField.getValueType().getCode());
            }
            case 5: {
                return NumberValue.fromLong(iField.getFieldSize());
            }
            case 6: {
                return NumberValue.fromLong(iField.getFieldKind().getCode());
            }
            case 7: {
                return StringValue.fromString(iField.getFullName());
            }
            case 8: {
                return NumberValue.fromLong(iField.getAttributes());
            }
            case 9: {
                return NumberValue.fromLong(iField.getPrecision());
            }
            case 10: {
                // From column 10 on, each column applies to one field subtype. Other fields, and a
                // database field with no table, give a null cell.
                if (iField instanceof IDatabaseField) {
                    ITable iTable = ((IDatabaseField)iField).getTable();
                    return iTable == null ? null : StringValue.fromString(iTable.getTableName());
                }
                return null;
            }
            case 11: {
                if (iField instanceof IExpressionField) {
                    return StringValue.fromString(((IExpressionField)iField).getExpressionText());
                }
                return null;
            }
            case 12: {
                // The parsed flag comes only from expression fields; other fields give null here,
                // unlike column 3, which falls back to false.
                if (iField instanceof IExpressionField) {
                    return BooleanValue.fromBoolean(((IExpressionField)iField).isParsed());
                }
                return null;
            }
            case 13: {
                if (iField instanceof ISummaryField) {
                    return NumberValue.fromLong(((ISummaryField)iField).getOperation().getCode());
                }
                return null;
            }
            case 14: {
                if (iField instanceof ISummaryField) {
                    IField iField2 = ((ISummaryField)iField).getSummarizedField();
                    // The summarized field is named by its full name, and a summary with no
                    // summarized field gives null.
                    return iField2 == null ? null : StringValue.fromString(iField2.getFullName());
                }
                return null;
            }
        }
        // This is reached only for a column outside 1 to 14.
        CrystalAssert.assertTrue(false);
        return null;
    }

    @Override
    public int getValueCount(Object object) {
        // Each field makes one row.
        return 1;
    }

    @Override
    synchronized public Object clone() {
        // The superclass copy is cleared and refilled, so the result holds clones of the fields
        // instead of the same objects as this collection.
        Fields fields = (Fields)super.clone();
        // Read-only stays off while the copies are added and is restored afterwards from this
        // collection.
        fields.readOnly = false;
        fields.clear();
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            try {
                IField iField = (IField)iterator.next();
                // Expression fields are tested first and summary fields second. Any other member
                // is cast to DatabaseField for cloning. A field matching both interfaces would be
                // cloned as an ExpressionField, because that test runs first.
                if (iField instanceof IExpressionField) {
                    fields.addItem((ExpressionField)((ExpressionField)iField).clone());
                    continue;
                }
                if (iField instanceof ISummaryField) {
                    fields.addItem((SummaryField)((SummaryField)iField).clone());
                    continue;
                }
                fields.addItem((DatabaseField)((DatabaseField)iField).clone());
            }
            catch (CloneNotSupportedException cloneNotSupportedException) {
                // If any field cannot be cloned, the whole clone returns null and the partly
                // filled copy is discarded.
                return null;
            }
        }
        fields.readOnly = this.readOnly;
        return fields;
    }
}
