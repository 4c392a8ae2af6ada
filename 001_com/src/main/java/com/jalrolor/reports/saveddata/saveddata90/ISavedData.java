/*
 * Defines read access to a saved record set: callers get the field layout through IMetaData
 * (definition, value type and offset per field), then the record count, field values, null checks,
 * batch numbers and print record numbers through the main interface. SavedDataInfo is a mutable
 * description of the whole set, holding field lists, counts, flags, a list of BatchInfo entries
 * and an optional RecordSortInfo.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.util.ArrayList;
import java.util.List;

public interface ISavedData
{
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    
    IMetaData getMetaData();
    
    int getRecordCount();
    
    CrystalValue getFieldValue(final int p0, final int p1) throws SavedDataException, FieldFetchException;
    
    boolean isEmpty();
    
    boolean isFieldNull(final int p0);
    
    int getBatchNumber(final int p0) throws SavedDataException;
    
    SavedDataInfo getSavedDataInfo();
    
    ITotallerNode getTotallerNode();
    
    int getPrintRecordNumber(final int p0) throws SavedDataException, FieldFetchException;
    
    /**
     * Plain holder for one batch with public fields and no checks; offsets stays null until a
     * caller sets it.
     */
    public static class BatchInfo
    {
        public int startRecord;
        public int recordCount;
        public int[] offsets;
    }
    
    public static class SavedDataInfo
    {
        public List fields;
        public List<FieldDefinition> extraFields;
        public int rowCount;
        public int totalCount;
        public boolean grouped;
        public boolean summarized;
        public List<BatchInfo> batches;
        public int batchSize;
        public boolean distinct;
        public boolean readOnly;
        public RecordSortInfo sortInfo;
        
        /**
         * Only the two field lists start out empty; batches and sortInfo stay null and the counts
         * zero until a caller sets them.
         */
        public SavedDataInfo() {
            this.fields = new ArrayList();
            this.extraFields = new ArrayList<FieldDefinition>();
        }
    }
    
    public interface IMetaData
    {
        int getFieldCount();
        
        FieldDefinition getFieldDefinition(final int p0);
        
        ValueType getValueType(final int p0);
        
        int getFieldOffset(final int p0);
    }
}
