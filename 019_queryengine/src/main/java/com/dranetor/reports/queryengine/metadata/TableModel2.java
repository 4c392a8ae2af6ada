package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes a collection as a rowset with a described column layout.
 */
public interface TableModel2 {
    /**
     * @return the column layout of the rowset
     */
    public TableSchema describeColumns();
    /**
     * 
     * @param itemIndex the item of the row
     * @param columnIndex 1-based index of the column
     * @param reserved must be 0
     * @return the cell value, may be null
     */
    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reserved);
    /**
     * Number of rows the given object contributes to the rowset.
     */
    public int getRowCount(Object collection);
    
    /**
     * headers and headerTypes are parallel lists, so entry i of each describes the column passed
     * to getCellValue as index i+1.
     */
    public static class TableSchema {
        public String tableName=null;
        public String description=null;
        public List  headers=new ArrayList();
        public List headerTypes=new ArrayList();
    }
}
