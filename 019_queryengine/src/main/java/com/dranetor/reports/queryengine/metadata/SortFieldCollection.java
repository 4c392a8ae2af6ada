/*
 * Holds sort rules as RowsetSource items keyed by the name of the field each rule sorts on, and
 * exposes them as the two-column QESortFields rowset. remove accepts either a rule or a column
 * definition, so a caller holding only the field can drop its rule. The host passed to the
 * constructor is not stored.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.QueryEngineHost;
import com.dranetor.reports.queryengine.RowsetSource;

/**
 * Collection type storing 'sort-rule' constructs.
 * 
 *
 */
public class SortFieldCollection extends CollectionWithNameLookup implements TableModel2 {
    public SortFieldCollection(QueryEngineHost hostEnv) {
        // Passes false and true as the two base settings; hostEnv is ignored.
        super(false,true);
    }
    
    protected String getNameForObject(Object item) {
        RowsetSource rule=(RowsetSource) item;
        ColumnDefinition fld=rule.getField();
        // A rule with no field has a null key.
        return (fld == null ? null : fld.getName() );
    }
    
    protected boolean isValidObjectType(Object item) {
        return (item instanceof RowsetSource );
    }
    
    public boolean remove(Object item) {
        // Removing the rule object itself is tried first; the name fallback runs only when that
        // finds nothing.
        if ( super.remove(item) ) return true;
        
        // a column removes the rule keyed by its name
        if ( item instanceof ColumnDefinition ) {
            // For example a column named Amount removes the rule whose field name is Amount; if no
            // rule has that key, false is returned.
            Object foundMatch=removeByName(((ColumnDefinition) item).getName());
            if ( foundMatch != null ) {
                return true;
            }
        }
        return false;
    }

    public TableSchema describeColumns() {
        TableSchema theSchema=new TableSchema();
        theSchema.tableName="QESortFields";
        theSchema.description="";
        
        theSchema.headers.add("FieldName");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("Ascending");
        theSchema.headerTypes.add(ValueType.bool);
        
        return theSchema;
    }

    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
        if ( itemIndex == null ) throw new NullPointerException();
        
        RowsetSource rule=(RowsetSource) itemIndex;
        Assert.assertTrue(reservedArg == 0);
        
        switch (columnIndex) {
        case 1:
            // The FieldName cell shows the field's name, the same name the rule is keyed by.
            ColumnDefinition column=rule.getField();
            return (column == null ? null : StringValue.fromString(column.getName()));
        case 2:
            // Column 2 carries the rule's ascending flag; an index outside 1..2 fails the
            // assertion and yields null.
            CrystalValue result=BooleanValue.fromBoolean(rule.isAscending());
            return result;
        default:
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
}
