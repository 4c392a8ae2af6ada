/*
 * Holds column definitions keyed by name and exposes them as the QEFields rowset, one row per
 * definition. describeColumns lists fourteen headers with their value types. getCellValue answers
 * one cell for a definition and a 1-based column index in that same order, so the two methods must
 * change together. Columns 10 to 14 only have values for particular definition subtypes. clone
 * rebuilds the collection from per-element clones with change notification switched off.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.ColumnLoader;
import com.dranetor.reports.queryengine.ExpressionField;
import com.dranetor.reports.queryengine.FieldDefinition2;
import com.dranetor.reports.queryengine.FieldFactory;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.LiteralItem;

import java.util.Iterator;

/**
 * Concrete collection class storing <code>{@link ColumnDefinition}</code>
 * constructs.
 * 
 *
 */
public class FieldCollection extends CollectionWithNameLookup implements TableModel2 {
    public FieldCollection() {
    }

    /**
     * Forwards the caller's flag as the second base-constructor argument, with false as the first.
     */
    public FieldCollection(boolean acceptsNonUniqueKeys) {
        super(false,acceptsNonUniqueKeys);
    }

    /**
     * The item is cast straight to ColumnDefinition, the only type isValidObjectType admits, and
     * its name becomes the lookup key.
     */
    protected String getNameForObject(Object item) {
        ColumnDefinition fldDef=(ColumnDefinition) item;
        return fldDef.getName();
    }

    protected boolean isValidObjectType(Object item) {
        return ( item instanceof ColumnDefinition );
    }

    /**
     * Header order fixes the column numbering used by getCellValue: Name is column 1 and
     * SummarizedField is column 14, each header paired with the type at the same list position.
     */
    public TableSchema describeColumns() {
        TableSchema theSchema=new TableSchema();
        theSchema.tableName="QEFields";
        theSchema.description="";
        
        theSchema.headers.add("Name");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("Description");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("IsConstant");
        theSchema.headerTypes.add(ValueType.bool);
        theSchema.headers.add("DataType");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("FieldSize");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("FieldKind");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("FullName");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("Attributes");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("Precision");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("TableName");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("ExpressionText");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("IsParsed");
        theSchema.headerTypes.add(ValueType.bool);
        theSchema.headers.add("SummaryOperation");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("SummarizedField");
        theSchema.headerTypes.add(ValueType.string);
        
        return theSchema;
    }

    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
        // A null row item throws NullPointerException here, before the cast or any getter runs.
        if ( itemIndex == null ) throw new NullPointerException();
        
        ColumnDefinition fieldRef=(ColumnDefinition) itemIndex;
        Assert.assertTrue(reservedArg == 0);
        
        switch (columnIndex) {
        case 1:
            return StringValue.fromString(fieldRef.getName());
        case 2:
            return StringValue.fromString(fieldRef.getAlias());
        case 3:
            return BooleanValue.fromBoolean(fieldRef.isHidden());
        case 4:
            // Columns 4, 5, 6, 8 and 9 report numbers as long values from the type, size, table,
            // flag and index accessors.
            return NumberValue.fromLong(fieldRef.getValueType().value());
        case 5:
            return NumberValue.fromLong(fieldRef.getSize());
        case 6:
            return NumberValue.fromLong(fieldRef.getTable().getValue());
        case 7:
            return StringValue.fromString(fieldRef.getDescription());
        case 8:
            return NumberValue.fromLong(fieldRef.getFlags());
        case 9:
            return NumberValue.fromLong(fieldRef.getIndex());
        case 10:
            // Columns 10 to 14 depend on the runtime subtype, and a definition of any other type
            // gets null; column 10 is also null when there is no table reference.
            if ( fieldRef instanceof ColumnExpression ) {
                FieldRef dbRef=((ColumnExpression)fieldRef).getTable2();
                return ( dbRef == null ? null : StringValue.fromString(dbRef.getFormulaText()));
            }
            return null;
        case 11:
            if ( fieldRef instanceof LiteralItem ) {
                return StringValue.fromString(((LiteralItem)fieldRef).getLabelText());
            }
            return null;
        case 12:
            if ( fieldRef instanceof LiteralItem ) {
                return BooleanValue.fromBoolean(((LiteralItem)fieldRef).isGrouped());
            }
            return null;
        case 13:
            if ( fieldRef instanceof FieldFactory ) {
                return NumberValue.fromLong(((FieldFactory)fieldRef).getChildCollection().getValue());
            }
            return null;
        case 14:
            if ( fieldRef instanceof FieldFactory ) {
                // Column 14 is null when the factory has no parent definition.
                ColumnDefinition parentFieldRef=((FieldFactory)fieldRef).getParent();
                return (parentFieldRef == null ? null : StringValue.fromString(parentFieldRef.getDescription()));
            }
            return null;
        default:
            // An index outside 1..14 fails the assertion; if execution continues, the cell is
            // null.
            Assert.assertTrue(false);
            return null;
        }
    }
    
    /**
     * Each row of the generated rowset is uniquely identified by the supplied Object -
     * this Collection always returns a size of 1.
     */
    public int getRowCount(Object tableIndex) {
        return 1;
    }

    /**
     * The base clone is emptied and refilled with a clone of each element, not the original
     * objects.
     */
    public synchronized Object clone() {
        FieldCollection theClone=(FieldCollection) super.clone();
        // Notification stays off while the copy is cleared and refilled and is restored from this
        // collection's setting only after every element is added.
        theClone.notifyOnChange=false;
        theClone.clear();
        Iterator itrator=this.iterator();
        while ( itrator. hasNext() ) {
            try {
                ColumnDefinition srcFld=(ColumnDefinition) itrator.next();
                // The clone branch is chosen by runtime type, testing LiteralItem first, then
                // FieldFactory; any other definition is cloned through FieldDefinition2.
                if ( srcFld instanceof LiteralItem ) {
                    theClone.addItem((ExpressionField)((ExpressionField)srcFld).clone());
                }
                else if ( srcFld instanceof FieldFactory ) {
                    theClone.addItem((ColumnLoader)((ColumnLoader)srcFld).clone());
                }
                else { 
                    theClone.addItem((FieldDefinition2)((FieldDefinition2)srcFld).clone());
                }
            }
            catch (CloneNotSupportedException cse) {
                // If any element refuses to be cloned, the whole call returns null instead of a
                // partial copy.
                return null;
            }
        }
        theClone.notifyOnChange=this.notifyOnChange;
        return theClone;
    }
}
