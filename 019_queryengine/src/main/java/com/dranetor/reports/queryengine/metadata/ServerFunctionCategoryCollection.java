/*
 * Holds NamedItem categories keyed by display name and exposes them as the single-column
 * QEServerFunctionCategories rowset, one row per category. The same display name serves as the
 * lookup key and as the value of column 1.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.NamedItem;

/**
 * Concrete collection class storing server function categories as <code>NamedItem</code>s.
 * @see NamedItem
 * 
 *
 */
public class ServerFunctionCategoryCollection extends CollectionWithNameLookup implements TableModel2 {
    protected String getNameForObject(Object item) {
        NamedItem rule=(NamedItem) item;
        return rule.getDisplayName();
    }
    
    /**
     * Only NamedItem items are admitted.
     */
    protected boolean isValidObjectType(Object item) {
        return ( item instanceof NamedItem );
    }

    public TableSchema describeColumns() {
        TableSchema theSchema=new TableSchema();
        theSchema.tableName="QEServerFunctionCategories";
        theSchema.description="";
        
        theSchema.headers.add("CategoryName");
        theSchema.headerTypes.add(ValueType.string);
        
        return theSchema;
    }

    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
        if ( itemIndex == null ) throw new NullPointerException();
        
        // A null item throws NullPointerException before the cast, and the reserved argument must
        // be 0.
        NamedItem fieldRef=(NamedItem) itemIndex;
        Assert.assertTrue(reservedArg == 0);
        
        switch (columnIndex) {
        case 1:
            CrystalValue dispName=StringValue.fromString(fieldRef.getDisplayName());
            return dispName;
        // Any column other than 1 fails the assertion and yields null.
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
