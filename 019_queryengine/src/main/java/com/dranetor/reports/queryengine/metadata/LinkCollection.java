/*
 * Holds FormulaFactory link entries and exposes them as the QELinks rowset, one row per entry.
 * describeColumns lists four headers whose order gives the 1-based indexes read by getCellValue,
 * which takes the descriptions of the two linked items and two numeric codes from the entry.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.FormulaFactory;
import com.dranetor.reports.queryengine.QueryEngineException;

public class LinkCollection extends CollectionBase implements TableModel2 {
    /**
     * Only FormulaFactory items are admitted.
     */
    protected boolean isValidObjectType(Object item) {
        return ( item instanceof FormulaFactory );
    }

    public TableSchema describeColumns() {
        TableSchema theSchema=new TableSchema();
        theSchema.tableName="QELinks";
        theSchema.description="";
        
        theSchema.headers.add("FromField");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("ToField");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("LinkOperator");
        theSchema.headerTypes.add(ValueType.int32s);
        theSchema.headers.add("JoinType");
        theSchema.headerTypes.add(ValueType.int32s);
        
        return theSchema;
    }

    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
        if ( itemIndex == null ) throw new NullPointerException();
        
        // A QueryEngineException from any getter becomes a failed assertion and a null cell, so
        // callers never receive the checked exception.
        try {
            FormulaFactory jlTable=(FormulaFactory) itemIndex;
            Assert.assertTrue(reservedArg == 0);
            
            switch (columnIndex) {
            case 1:
                // Columns 1 and 2 are null when the primary or secondary item is missing,
                // otherwise that item's description.
                ColumnDefinition colHdr=jlTable.getPrimaryItem();
                return (colHdr == null ? null : StringValue.fromString(colHdr.getDescription()));
            case 2:
                colHdr=jlTable.getSecondaryItem();
                return (colHdr == null ? null : StringValue.fromString(colHdr.getDescription()));
            case 3:
                // Columns 3 and 4 report the option and sort-order codes as long numbers; an index
                // outside 1..4 fails the assertion and yields null.
                CrystalValue rv=NumberValue.fromLong(jlTable.getOption().getValue());
                return rv;
            case 4:
                CrystalValue sv=NumberValue.fromLong(jlTable.getSortOrder().getValue());
                return sv;
            default:
                Assert.assertTrue(false);
                return null;
            }
            
        }
        catch (QueryEngineException e) {
            // programming logic error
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
