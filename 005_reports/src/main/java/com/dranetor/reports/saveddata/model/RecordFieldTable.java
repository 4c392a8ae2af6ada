/*
 * Keeps the per-report tables of field records that describe the saved-data layout. There is one
 * map per kind of field, each keyed by the field's definition, plus the record lengths and the
 * memo count. The tables are filled in one of two ways. From an archive, readHeader runs first,
 * then readFields2, whose section readers must run in their fixed order. From a report definition,
 * build, addSpecialFields, addFormulaField and the add methods do the work. Memo offsets are
 * derived lazily from the filled tables and cached until addDatabaseField or reset clears them.
 * After loading, resolveDependencies reorders and prunes the two formula tables.
 */
package com.dranetor.reports.saveddata.model;

import com.dranetor.reports.common.FieldScope;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SizeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SpecialFieldType;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.saveddata.SavedDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordFieldTable
{
    /**
     * Database field records keyed by definition, filled by build or addDatabaseField, and by
     * readFormulaFields when loading.
     */
    private Map reportFields = new com.dranetor.reports.common.collections.SimpleMap();
    /**
     * Bytes in one data row, either computed by build or read by readHeader.
     */
    private int recordLength = 0;
    private int memoFieldCount = 0;
    private Map recurringFormulaFields = new com.dranetor.reports.common.collections.SimpleMap();
    private int recurringRecordLength = 0;
    private Map formulaFields = new com.dranetor.reports.common.collections.SimpleMap();
    private int formulaRecordLength = 0;
    private Map parameterFields = new com.dranetor.reports.common.collections.SimpleMap();
    private Map sqlExpressionFields = new com.dranetor.reports.common.collections.SimpleMap();
    private Map specialFields = new com.dranetor.reports.common.collections.SimpleMap();
    private Map formulaDefinitions = new com.dranetor.reports.common.collections.SimpleMap();
    private Map runningTotalFields = new com.dranetor.reports.common.collections.SimpleMap();
    private Map fieldsByDefinition = new com.dranetor.reports.common.collections.SimpleMap();
    /**
     * Cache mapping a field's getLength value to its memo slot, with -1 in every other slot. null
     * means not computed yet.
     */
    private int[] memoOffsets = null;
    
    public Collection getReportFieldValues()
    {
        return reportFields.values();
    }
    
    public FieldRecord getFormulaField(CellValue key)
    {
        return (FieldRecord)reportFields.get(key);
    }
    
    public int getRecordLength()
    {
        return recordLength;
    }
    
    public int getMemoFieldCount()
    {
        return memoFieldCount;
    }
    
    public void setRecordLength(int length)
    {
        recordLength = length;
    }
    
    public Collection getRecurringFormulaValues()
    {
        return recurringFormulaFields.values();
    }
    
    public FieldRecord getRecurringFormulaField(CellValue key)
    {
        return (FieldRecord)recurringFormulaFields.get(key);
    }
    
    /**
     * Returns the recurring formula record length, the value that readHeader,
     * setRecurringRecordLength and addFormulaField maintain.
     */
    public int getValue()
    {
        return recurringRecordLength;
    }
    
    /**
     * Builds the cache from reportFields on first use. A cache already filled by lookupMemoOffset
     * is reused as is. Non-memo indices give -1.
     */
    public int getMemoOffset(int index)
    {
        if (memoOffsets == null)
        {
            buildMemoOffsets();
        }
        return memoOffsets[index];
    }
    
    /**
     * On first use, reads memoFieldCount 32-bit values from formulaTable, starting at offset and
     * stride bytes apart. Once the cache exists, the table arguments are ignored.
     */
    public int lookupMemoOffset(int index, byte[] formulaTable, int offset, int stride)
    {
        if (memoOffsets == null)
        {
            readMemoIndices(formulaTable, offset, stride);
        }
        return memoOffsets[index];
    }
    
    /**
     * Numbers the memo fields 0, 1, 2 and so on in reportFields iteration order. Each number is
     * stored at the index given by the field's getLength value. The array is as long as the larger
     * of the field count and the largest getLength value.
     */
    private void buildMemoOffsets()
    {
        int fieldCount = reportFields.size();
        int length = fieldCount;
        List fields = new ArrayList(reportFields.values());
        for (int i = 0; i < fieldCount; i++)
        {
            FieldRecord record = (FieldRecord)fields.get(i);
            if (record.getLength() > length) length = record.getLength();
        }
        memoOffsets = new int[length];
        Arrays.fill(memoOffsets, -1);
        int currentMemoIndex = 0;
        for (int i = 0; i < fieldCount; i++)
        {
            FieldRecord record = (FieldRecord)fields.get(i);
            // Only fields flagged by isStringType or isNumberType get a slot, the same fields
            // build counts in memoFieldCount.
            if ((record.getFieldDefinition().isStringType()) || 
                (record.getFieldDefinition().isNumberType()))
            {
                memoOffsets[record.getLength()] = (currentMemoIndex++);
            }
        }
    }
    
    /**
     * Pairs each table entry with a memo field. Entries are sorted by their stored value, memo
     * fields are taken in reportFields order, and the k-th field goes with the k-th smallest
     * value. The cache then maps the field's getLength value to the entry's position in the table.
     * Example: stored values 40, 10, 25 and memo fields with getLength 3, 5, 7 give
     * memoOffsets[3]=1, [5]=2 and [7]=0.
     */
    private void readMemoIndices(byte[] formulaTable, int offset, int stride)
    {
        class MemoEntry
        {

            public int offset = 0;
            public int fieldIndex = 0;


            public MemoEntry()
            {
            }
        }
        
        MemoEntry[] tmpMemoEntries = new MemoEntry[memoFieldCount];
        MemoEntry[] sortedMemoEntries = new MemoEntry[memoFieldCount];
        for (int i = 0; i < memoFieldCount; i++)
        {
            tmpMemoEntries[i] = new MemoEntry();
            tmpMemoEntries[i].offset = com.jalrolor.reports.common.filemanagement.LERawData.getInt(formulaTable, offset + i * stride);
            // Both arrays hold the same objects, so a fieldIndex set through the sorted array is
            // visible through tmpMemoEntries, which keeps table order.
            sortedMemoEntries[i] = tmpMemoEntries[i];
        }
        
        // Sort the entries by their stored offset, restarting after every swap.
        boolean wasSwapped = true;
        while (wasSwapped)
        {
            wasSwapped = false;
            for (int i = 0; i < memoFieldCount - 1; i++)
            {
                // The strict comparison leaves equal stored values in table order.
                if (sortedMemoEntries[i].offset > sortedMemoEntries[(i + 1)].offset)
                {
                    MemoEntry tmp = sortedMemoEntries[i];
                    sortedMemoEntries[i] = sortedMemoEntries[(i + 1)];
                    sortedMemoEntries[(i + 1)] = tmp;
                    wasSwapped = true;
                    break;
                }
            }
        }
        
        int counter = 0;
        List fields = new ArrayList(reportFields.values());
        int fieldCount = reportFields.size();
        int length = fieldCount;
        for (int i = 0; i < fieldCount; i++)
        {
            FieldRecord record = (FieldRecord)fields.get(i);
            if ((record.getFieldDefinition().isStringType()) || 
                (record.getFieldDefinition().isNumberType()))
            {
                sortedMemoEntries[(counter++)].fieldIndex = record.getLength();
                if (record.getLength() > length)
                {
                    length = record.getLength();
                }
            }
        }
        // memoFieldCount comes from readHeader or build, so the table and reportFields must agree
        // on how many memo fields there are.
        CrystalAssert.assertTrue(counter == memoFieldCount,
                "nDatabaseMemoFields should be equal to the number of memo fields in databaseFieldOffsets");
        
        memoOffsets = new int[length];
        Arrays.fill(memoOffsets, -1);
        
        // i is the entry's position in the table as read, not its sorted rank.
        for (int i = 0; i < memoFieldCount; i++)
        {
            int fieldIndex = tmpMemoEntries[i].fieldIndex;
            this.memoOffsets[fieldIndex] = i;
        }
    }
    
    public Collection getFormulaValues()
    {
        return formulaFields.values();
    }
    
    /**
     * Looks up in formulaFields, the map that addFormulaField fills for FieldScope.FORMULA and
     * readSqlExpressionFields fills when loading.
     */
    public FieldRecord getParameterField(CellValue key)
    {
        return (FieldRecord)formulaFields.get(key);
    }
    
    public int getFormulaRecordLength()
    {
        return formulaRecordLength;
    }
    
    public Collection getParameterValues()
    {
        return parameterFields.values();
    }
    
    /**
     * Looks up in parameterFields, which holds addFormulaField records of other scopes and the
     * records loaded by readRecurringFormulas.
     */
    public FieldRecord getSqlExpressionField(CellValue sqlExpressionField)
    {
        return (FieldRecord)parameterFields.get(sqlExpressionField);
    }
    
    public Collection getSqlExpressionValues()
    {
        return sqlExpressionFields.values();
    }
    
    /**
     * Looks up in sqlExpressionFields, filled by build and by readSpecialFieldSection.
     */
    public FieldRecord getSpecialFieldByKey(CellValue key)
    {
        return (FieldRecord)sqlExpressionFields.get(key);
    }
    
    public Collection getExtent()
    {
        return runningTotalFields.values();
    }
    
    public FieldRecord getRunningTotalField(CellValue key)
    {
        return (FieldRecord)runningTotalFields.get(key);
    }
    
    public Collection getIndex()
    {
        return fieldsByDefinition.values();
    }
    
    public FieldRecord getFieldDefinition(CellValue key)
    {
        return (FieldRecord)fieldsByDefinition.get(key);
    }
    
    public Collection getSpecialFieldValues()
    {
        return specialFields.values();
    }
    
    public FieldRecord getSpecialField(CellValue key)
    {
        return (FieldRecord)specialFields.get(key);
    }
    
    public Collection getFormulaDefinitionValues()
    {
        return formulaDefinitions.values();
    }
    
    public FieldRecord getFormulaDefinition(CellValue key)
    {
        return (FieldRecord)formulaDefinitions.get(key);
    }
    
    /**
     * Every section reader has the same shape. A start record's first 16-bit value is the item
     * count, then that many item records are read by the item class, then a closing record is
     * loaded and skipped. A later item with an equal definition replaces the earlier one in the
     * map.
     */
    private void readFormulaFields(ITslvInputRecordArchive cache, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        cache.loadRecord(11, 1793, 2);
        
        int nReportFields = cache.loadInt16u();
        cache.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            StreamedField temp = StreamedField.load(this, cache, fields);
            reportFields.put(temp.getFieldDefinition(), temp);
        }
        cache.loadRecord(12, 1793, 2);
        cache.skipRestOfRecord();
    }
    
    private void readParameterFields(ITslvInputRecordArchive cache, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        cache.loadRecord(13, 1793, 2);
        
        int nReportFields = cache.loadInt16u();
        cache.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            NamedFieldRecord temp = NamedFieldRecord.load(cache, fields);
            // Items whose definition did not resolve are not stored.
            if (temp.getFieldDefinition() != null)
            {
                recurringFormulaFields.put(temp.getFieldDefinition(), temp);
            }
        }
        cache.loadRecord(14, 1793, 2);
        cache.skipRestOfRecord();
    }
    
    private void readSqlExpressionFields(ITslvInputRecordArchive cache, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        cache.loadRecord(15, 1793, 2);
        
        int nReportFields = cache.loadInt16u();
        cache.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            NamedFieldRecord temp = NamedFieldRecord.load(cache, fields);
            if (temp.getFieldDefinition() != null)
            {
                formulaFields.put(temp.getFieldDefinition(), temp);
            }
        }
        cache.loadRecord(16, 1793, 2);
        cache.skipRestOfRecord();
    }
    
    private void readRecurringFormulas(ITslvInputRecordArchive cache, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        cache.loadRecord(17, 1793, 2);
        
        int nReportFields = cache.loadInt16u();
        cache.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            NamedFieldRecord temp = NamedFieldRecord.load(cache, fields);
            parameterFields.put(temp.getFieldDefinition(), temp);
        }
        cache.loadRecord(18, 1793, 2);
        cache.skipRestOfRecord();
    }
    
    private void readFormulaDefinitions(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        // This section passes a different third argument to loadRecord than the other readers. Its
        // count and closing-record handling are the same.
        inputStream.loadRecord(117, 1793, 19);
        
        int nReportFields = inputStream.loadInt16u();
        inputStream.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            FormulaField temp = FormulaField.readFormulaField(inputStream, fields);
            formulaDefinitions.put(temp.getFieldDefinition(), temp);
        }
        
        inputStream.loadRecord(118, 1793, 19);
        inputStream.skipRestOfRecord();
    }
    
    private void readRunningTotals(ITslvInputRecordArchive cache, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        cache.loadRecord(19, 1793, 2);
        
        int nReportFields = cache.loadInt16u();
        cache.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            GroupDefinitionField temp = GroupDefinitionField.readGroupDefinition(cache,
                    fields);
            runningTotalFields.put(temp.getFieldDefinition(), temp);
        }
        cache.loadRecord(21, 1793, 2);
        cache.skipRestOfRecord();
    }
    
    private void readSpecialFields(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        inputStream.loadRecord(22, 1793, 2);
        
        int nReportFields = inputStream.loadInt16u();
        inputStream.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            BasicElement temp = BasicElement.read(inputStream, fields);
            specialFields.put(temp.getFieldDefinition(), temp);
        }
        inputStream.loadRecord(24, 1793, 2);
        inputStream.skipRestOfRecord();
    }
    
    private void readSpecialFieldSection(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        inputStream.loadRecord(61, 1793, 25);
        
        int nReportFields = inputStream.loadInt16u();
        inputStream.skipRestOfRecord();
        for (int i = 0; i < nReportFields; i++)
        {
            TextElement temp = TextElement.read(inputStream, fields);
            sqlExpressionFields.put(temp.getFieldDefinition(), temp);
        }
        inputStream.loadRecord(62, 1793, 25);
        inputStream.skipRestOfRecord();
    }
    
    /**
     * Unlike the section readers, this reads one record and stores it in no table; the caller
     * keeps the result. The record is bound to formula before resolveText is called on it.
     */
    public NamedFieldRecord readFormulaField(FormulaUtil formula,
            ITslvInputRecordArchive cache, ReportObjectFactory fields)
        throws ReportException
    {
        NamedFieldRecord temp = NamedFieldRecord.load(cache, fields);
        if (temp != null)
        {
            temp.setFormula(formula);
            temp.resolveText();
        }
        return temp;
    }
    
    /**
     * Each reader expects its own section's start record next, so these calls follow the order of
     * sections in the archive.
     */
    public void readFields2(ITslvInputRecordArchive inputStream, ReportObjectFactory fields)
            throws ReportException, ReadException
    {
        readFormulaFields(inputStream, fields);
        readParameterFields(inputStream, fields);
        readSqlExpressionFields(inputStream, fields);
        readRecurringFormulas(inputStream, fields);
        readFormulaDefinitions(inputStream, fields);
        readRunningTotals(inputStream, fields);
        readSpecialFields(inputStream, fields);
        readSpecialFieldSection(inputStream, fields);
    }
    
    /**
     * Of the header counts, the first must be 0, the third becomes memoFieldCount and the eighth
     * is returned as the report field count. From version 1794 the five values that follow are
     * 32-bit, and before that they are 16-bit. In both layouts the second, third and fourth of
     * those five are recordLength, formulaRecordLength and recurringRecordLength.
     */
    public int readHeader(ITslvInputRecordArchive cache, int version)
            throws ReportException, ReadException
    {
        CrystalAssert.assertTrue(cache.loadInt16u() == 0,
                "The number of constant database fields is > 0.");
        
        // Counts that are not needed here are read and skipped.
        cache.loadInt16u();
        
        memoFieldCount = cache.loadInt16u();
        
        cache.loadInt16u();
        
        cache.loadInt16u();
        
        cache.loadInt16u();
        
        cache.loadInt16u();
        
        int nReportFields = cache.loadInt16u();
        if (version >= 1794)
        {
            cache.loadInt32();
            
            recordLength = cache.loadInt32();
            
            formulaRecordLength = cache.loadInt32();
            
            recurringRecordLength = cache.loadInt32();
            
            cache.loadInt32();
        }
        else
        {
            cache.loadInt16u();
            
            recordLength = cache.loadInt16u();
            
            formulaRecordLength = cache.loadInt16u();
            
            recurringRecordLength = cache.loadInt16u();
            
            cache.loadInt16u();
        }
        return nReportFields;
    }
    
    public FieldRecord addDatabaseField(DatabaseFieldDefinition fieldDefinition, int offset)
    {
        // The memo cache was derived from reportFields, so it is dropped whenever a field is
        // added. The new record's position is the table size before insertion.
        memoOffsets = null;
        StreamedField temp = new StreamedField(this, fieldDefinition, reportFields.size(), offset);
        reportFields.put(fieldDefinition, temp);
        return temp;
    }
    
    public FieldRecord addRecurringFormula(FormulaUtil formulaField, int offset)
    {
        // The recurring table's size before insertion becomes the record's position. No
        // record-length accounting is done here, unlike addFormulaField.
        NamedFieldRecord temp = new NamedFieldRecord(formulaField, offset, recurringFormulaFields.size(), FieldScope.RECURRING);
        recurringFormulaFields.put(formulaField, temp);
        return temp;
    }
    
    /**
     * Stores a grouping snapshot of reportObject in runningTotalFields, the same map
     * readRunningTotals fills when loading.
     */
    public FieldRecord addRunningTotal(ReportObject reportObject)
    {
        GroupDefinitionField temp = new GroupDefinitionField(reportObject);
        runningTotalFields.put(reportObject, temp);
        return temp;
    }
    
    /**
     * Stores a running-total tracker in fieldsByDefinition, keyed by the summary.
     */
    public FieldRecord addFormula(RunningTotalField summary)
    {
        FieldChangeTracker temp = new FieldChangeTracker(summary);
        fieldsByDefinition.put(summary, temp);
        return temp;
    }
    
    /**
     * Rebuilds the database and SQL-expression tables from the report's data source, then lays out
     * one data row. Non-constant database fields and every SQL expression field each get a
     * position in order and a start byte. Special, formula and running-total tables are left as
     * they are.
     */
    public void build(ReportDefinition reportDefinition)
    {
        reportFields.clear();
        recordLength = 0;
        memoFieldCount = 0;
        sqlExpressionFields.clear();
        List<FieldRecord> nonImmediateFields = new ArrayList<FieldRecord>();
        
        ReportObjectFactory fields = reportDefinition.getDataSource();
        
        int count = fields.getDatabaseFieldCount();
        for (int i = 0; i < count; i++)
        {
            DatabaseFieldDefinition fieldDefinition = fields.getDatabaseField(i);
            FieldRecord field = addDatabaseField(fieldDefinition, 0);
            // Constant database fields stay in reportFields but get no place in the row.
            if (!fieldDefinition.isConstant())
            {
                nonImmediateFields.add(field);
            }
        }
        
        count = fields.getSqlExpressionFieldCount();
        for (int i = 0; i < count; i++)
        {
            SqlExpressionField sqlExpressionField = fields.getSqlExpressionField(i);
            
            // SQL expression fields are expected to be neither constant nor memo-like, so they
            // never add to memoFieldCount.
            CrystalAssert.assertTrue(!sqlExpressionField.isConstant(),
                    "Field definition is unexpectedly a constant field, not a SQL Expression field.");
            
            CrystalAssert.assertTrue(!sqlExpressionField.isStringType(),
                    "Field definition is unexpectedly a memo field, not a SQL Expression field.");
            
            CrystalAssert.assertTrue(!sqlExpressionField.isNumberType(),
                    "Field definition is unexpectedly a blob field, not a SQL Expression field.");
            
            TextElement field = new TextElement(sqlExpressionField, 0, 0, sqlExpressionField.getSqlText());
            
            sqlExpressionFields.put(sqlExpressionField, field);
            nonImmediateFields.add(field);
        }
        
        // The row starts with size/8 + 1 bytes. Memo-like fields then take 4 bytes and others
        // their size capped at 512, each plus one, and 4 bytes close the row. Example: a memo
        // field and a 600-byte string give 1, then 6, then 519, and 523 in all.
        recordLength = (nonImmediateFields.size() / 8 + 1);
        
        int offset = 0;
        for (FieldRecord field : nonImmediateFields)
        {
            int length = 0;
            CellValue fieldDefinition = field.getFieldDefinition();
            if ((fieldDefinition.isStringType()) || 
                (fieldDefinition.isNumberType()))
            {
                length = 4;
                memoFieldCount += 1;
            }
            else
            {
                length = fieldDefinition.getSize();
            }
            // Only string fields are expected to exceed 512 bytes, and they are cut to 512 in the
            // row.
            if (length > 512)
            {
                CrystalAssert.assertTrue(fieldDefinition.getValueTypeCopy() == ValueType.STRING,
                        new StringBuffer().append(
                        "Expected field type to be a string. Instead, field type is a ")
                        .append(fieldDefinition.getValueTypeCopy()).toString());
                
                length = 512;
            }
            // Each field takes one byte more than its value length.
            length++;
            // setLength receives the field's ordinal among row fields, and setExtent its starting
            // byte.
            field.setLength(offset);
            field.setExtent(recordLength);
            offset++;
            recordLength += length;
        }
        
        recordLength += 4;
    }
    
    /**
     * Registers the fixed list of special fields in this order, giving each the next position. A
     * type the data source lacks throws IllegalArgumentException, leaving the types already added
     * in the table.
     */
    public void addSpecialFields(ReportDefinition reportDefinition)
    {
        specialFields.clear();
        addSpecialField(reportDefinition, SpecialFieldType.PRINT_DATE);
        addSpecialField(reportDefinition, SpecialFieldType.PRINT_TIME);
        addSpecialField(reportDefinition, SpecialFieldType.DATA_DATE);
        addSpecialField(reportDefinition, SpecialFieldType.DATA_TIME);
        addSpecialField(reportDefinition, SpecialFieldType.MODIFICATION_DATE);
        addSpecialField(reportDefinition, SpecialFieldType.MODIFICATION_TIME);
        addSpecialField(reportDefinition, SpecialFieldType.REPORT_TITLE);
        addSpecialField(reportDefinition, SpecialFieldType.REPORT_COMMENTS);
        addSpecialField(reportDefinition, SpecialFieldType.RECORD_SELECTION);
        addSpecialField(reportDefinition, SpecialFieldType.GROUP_SELECTION);
        addSpecialField(reportDefinition, SpecialFieldType.FILENAME);
        addSpecialField(reportDefinition, SpecialFieldType.FILE_AUTHOR);
        addSpecialField(reportDefinition, SpecialFieldType.FILE_CREATION_DATE);
    }
    
    private void addSpecialField(ReportDefinition reportDefinition, SpecialFieldType field)
    {
        BasicElement temp = null;
        
        SpecialVarField fieldDefinition = reportDefinition.getDataSource().getSpecialField(field);
        if (fieldDefinition != null)
        {
            temp = new BasicElement(fieldDefinition, 0, specialFields.size());
            specialFields.put(fieldDefinition, temp);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Picks the record class by the definition's runtime type, with the first matching test
     * winning. Unknown types get a plain FieldRecord. Group and running-total records are built
     * without the length and offset arguments.
     */
    public FieldRecord createField(CellValue fieldDefinition, int length, int offset)
    {
        Object result = null;
        if ((fieldDefinition instanceof DatabaseFieldDefinition))
        {
            result = new StreamedField(this, (DatabaseFieldDefinition)fieldDefinition,
                    length, offset);
        }
        else if ((fieldDefinition instanceof FormulaUtil))
        {
            result = new NamedFieldRecord((FormulaUtil)fieldDefinition, length,
                    offset, fieldDefinition.getFieldScope());
        }
        else if ((fieldDefinition instanceof ReportObject))
        {
            result = new GroupDefinitionField((ReportObject)fieldDefinition);
        }
        else if ((fieldDefinition instanceof RunningTotalField))
        {
            result = new FieldChangeTracker((RunningTotalField)fieldDefinition);
        }
        else if ((fieldDefinition instanceof SpecialVarField))
        {
            result = new BasicElement((SpecialVarField)fieldDefinition,
                    length, offset);
        }
        else if ((fieldDefinition instanceof SqlExpressionField))
        {
            result = new TextElement((SqlExpressionField)fieldDefinition,
                    length, offset, ((SqlExpressionField)fieldDefinition)
                    .getSqlText());
        }
        else
        {
            result = new FieldRecord(fieldDefinition, length, offset);
        }
        return (FieldRecord)result;
    }
    
    /**
     * Only the formula and recurring tables are reordered. Parameter, SQL expression and other
     * tables are left as loaded.
     */
    public void resolveDependencies(SavedDataSource savedDataSource)
    {
        resolveDependencyMap(savedDataSource, formulaFields);
        resolveDependencyMap(savedDataSource, recurringFormulaFields);
    }
    
    /**
     * After this runs, the map holds only records the saved data source cannot compute itself:
     * unsupported formulas, and supported ones that are not evaluatable. Operands come before the
     * formulas that use them in finalSet.
     */
    private void resolveDependencyMap(SavedDataSource savedDataSource, Map formulas)
    {
        List<NamedFieldRecord> finalSet = new ArrayList<NamedFieldRecord>();
        Collection elements = formulas.values();
        // Each pass removes at least the record it starts from out of the live values view, so the
        // loop ends once the map is empty. Records that resolveDependency does not add to finalSet
        // are lost here.
        while (elements.size() > 0)
        {
            NamedFieldRecord record = 
                (NamedFieldRecord)elements.iterator().next();
            FormulaUtil formula = (FormulaUtil)record.getFieldDefinition();
            resolveDependency(savedDataSource, formula, elements, finalSet);
        }
        formulas.clear();
        for (NamedFieldRecord record : finalSet)
        {
            formulas.put(record.getFieldDefinition(), record);
        }
    }
    
    /**
     * Removing the record from pool before recursing means each formula is handled once. A formula
     * reached again, including through a cycle, returns at once.
     */
    public void resolveDependency(SavedDataSource savedDataSource, FormulaUtil formula, Collection pool, Collection list)
    {
        NamedFieldRecord record = null;
        Iterator iterator = pool.iterator();
        while (iterator.hasNext())
        {
            NamedFieldRecord candidate = 
                (NamedFieldRecord)iterator.next();
            if (((Object)formula).equals(candidate.getFieldDefinition()))
            {
                iterator.remove();
                record = candidate;
                break;
            }
        }
        if (record == null)
        {
            return;
        }
        
        // Operands resolved the same way are placed before the formula that uses them.
        Set<CellValue> operands = (Set<CellValue>)(Set)formula.getFormula().getOperandFields();
        for (CellValue operand : operands)
        {
            // Only formula operands that resolveField maps to the very same object as this formula
            // are resolved through this pool.
            if (((operand instanceof FormulaUtil)) && 
                (savedDataSource.resolveField(operand) == 
                savedDataSource.resolveField(formula)))
            {
                resolveDependency(savedDataSource, (FormulaUtil)operand, pool, list);
            }
        }
        // Supported and evaluatable formulas are not added to list, so they drop out of the table.
        // Non-evaluatable ones are kept but disabled.
        if (savedDataSource.isSupported(formula))
        {
            boolean bIsEvaluatable;
            if ((bIsEvaluatable = formula.isEvaluatable()) == false)
            {
                list.add(record);
                record.setEnabled(false);
            }
        }
        else
        {
            list.add(record);
        }
    }
    
    /**
     * recurringRecordLength becomes the aligned recurringSize plus 4 bytes per counted item, so
     * for example 3 items add 12.
     */
    public void setRecurringRecordLength(int recurringSize, int countRecurringSize)
    {
        int memoIncrement = 4;
        recurringRecordLength = (SizeUtil.align(recurringSize) + countRecurringSize * 4);
    }
    
    /**
     * Formulas that are not referenced, sorted on, grouped on or summarized get no record.
     * Otherwise the record takes the section's current byte length and current count, and the
     * section length then grows by the field size, with strings capped at 512. Example:
     * formulaRecordLength 20, two formula records and a 1000-byte string give a record with 20 and
     * 2, and formulaRecordLength becomes 532.
     */
    public void addFormulaField(FormulaUtil formulaField, FieldScope scope)
    {
        CrystalAssert.assertTrue(formulaField != null,
                "Formula field definition argument is null.");
        if ((!formulaField.isReferenced()) && (!formulaField.isUsedForSorting())
                && (!formulaField.isUsedForGrouping()) && (!formulaField.isUsedInSummary()))
        {
            return;
        }
        int offset = 0;
        int length = 0;
        if (scope == FieldScope.RECURRING)
        {
            // Recurring records need the length set first, by readHeader or
            // setRecurringRecordLength.
            CrystalAssert.assertTrue(recurringRecordLength > 0,
                    "Recurring formula record length is 0.");
            
            offset = recurringRecordLength;
            length = recurringFormulaFields.size();
        }
        else if (scope == FieldScope.FORMULA)
        {
            offset = formulaRecordLength;
            length = formulaFields.size();
        }
        NamedFieldRecord temp = new NamedFieldRecord(formulaField, offset,
                length, scope);
        
        int fieldLength = formulaField.getSize();
        if ((formulaField.getValueTypeCopy() == ValueType.STRING) &&
            (fieldLength > 512))
        {
            fieldLength = 512;
        }
        if (scope == FieldScope.RECURRING)
        {
            recurringRecordLength += fieldLength;
            recurringFormulaFields.put(formulaField, temp);
        }
        else if (scope == FieldScope.FORMULA)
        {
            formulaRecordLength += fieldLength;
            formulaFields.put(formulaField, temp);
        }
        else
        {
            // Scopes other than RECURRING and FORMULA go here with offset and length 0, and add
            // nothing to any record length.
            parameterFields.put(formulaField, temp);
        }
    }
    
    /**
     * Returns every table, length and count to empty, and drops the memo cache, so a later build
     * or read starts from zero.
     */
    public void reset()
    {
        recordLength = 0;
        memoFieldCount = 0;
        recurringRecordLength = 0;
        formulaRecordLength = 0;
        reportFields.clear();
        sqlExpressionFields.clear();
        formulaFields.clear();
        recurringFormulaFields.clear();
        parameterFields.clear();
        formulaDefinitions.clear();
        runningTotalFields.clear();
        fieldsByDefinition.clear();
        specialFields.clear();
        memoOffsets = null;
    }
}
