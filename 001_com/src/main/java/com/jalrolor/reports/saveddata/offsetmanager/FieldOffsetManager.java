package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IFieldManagerClient;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ManagedFieldSet;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.Utils;
import com.jalrolor.reports.saveddata.IReportState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class keeps track of the offsets and lengths of the report fields state information in the
 * internal data record. It also keeps track of the number of fields and the fields themselves in
 * order to write the Field Information Block (FIB). Fields are grouped into
 * database fields, recurring formula fields, one time formula fields and other formula fields.
 * <p>
 * A "layout" is a set of offsets into the state data record and the length of this data record.
 */
public class FieldOffsetManager
{
    /**
     * Data field items.
     */
    private Map dataFieldOffsetItems = new LinkedHashMap();

    /**
     * Record length for data fields.
     */
    private int dataRecordLength = 0;

    /**
     * Number of LOB fields.
     */
    private int lobFieldCount = 0;

    /**
     * Recurring formula fields.
     */
    private Map recurringFormulaItems = new LinkedHashMap();

    /**
     * Record length of the recurring formulas.
     */
    private int recurringFormulaLength = 0;

    /**
     * Set of formulas that are evaluated just once.
     */
    private Map onceFormulaItems = new LinkedHashMap();

    /**
     * Record length of the once formulas.
     */
    private int onceFormulaLength = 0;

    /**
     * Other (as in "all others") formula fields.
     */
    private Map otherFormulaItems = new LinkedHashMap();

    /**
     * SQL Expression fields.
     */
    private Map sqlExpressionItems = new LinkedHashMap();

    /**
     * Special Var fields.
     */
    private Map specialVarItems = new LinkedHashMap();

    /**
     * Custom function fields.
     */
    private Map charFieldItems = new LinkedHashMap();

    /**
     * Summary fields.
     */
    private Map summaryFieldItems = new LinkedHashMap();

    /**
     * Running Total fields.
     */
    private Map runningTotalItems = new LinkedHashMap();

    /**
     * Keyed by the one constant field definition. It is filled by addConstantFieldItem after
     * layout building and after reading.
     */
    private Map<SpecialDatabaseFieldDefinition, FieldOffsetItem> constantFieldItems = new LinkedHashMap<SpecialDatabaseFieldDefinition, FieldOffsetItem>();

    /**
     * The FieldManager client for this FieldOffsetManager.
     */
    private IFieldManagerClient fieldManagerClient;

    /**
     * Class constructor.
     * @param fm FieldManager that has the fields to be offset-managed.
     */
    public FieldOffsetManager( IFieldManager fm )
    {
        // Create the client that we register with the FieldManager.
        this.fieldManagerClient = new OffSetManagerClient( fm );
    }

    /**
     * Get the data field items collection.
     */
    public Collection getDataFieldOffsetItems()
    {
        // This returns a live view of the map's values, so removals through it change the map.
        return this.dataFieldOffsetItems.values();
    }

    /**
     * Clear the data field items collection.
     */
    public void clearDataFieldOffsetItems()
    {
        this.dataFieldOffsetItems.clear();
    }

    /**
     * Get the offset item for the given field.
     */
    public FieldOffsetItem getOffsetItem( FieldDefinition fieldDef )
    {
        // Every SpecialDatabaseFieldDefinition is looked up only in the constant map, even when a
        // data item exists for it.
        if ( fieldDef instanceof SpecialDatabaseFieldDefinition) return this.constantFieldItems.get(fieldDef);
        return (FieldOffsetItem)this.dataFieldOffsetItems.get( fieldDef );
    }

    /**
     * Get the record length.
     */
    public int getDataRecordLength()
    {
        return this.dataRecordLength;
    }

    /**
     * Get the count of LOB fields.
     */
    public int getLobFieldCount()
    {
        return this.lobFieldCount;
    }

    /**
     * Get the recurring formula items collection.
     */
    public Collection getRecurringFormulaItems()
    {
        return this.recurringFormulaItems.values();
    }

    /**
     * Clear the recurring formula items collection.
     */
    public void clearRecurringFormulaItems()
    {
        this.recurringFormulaItems.clear();
    }

    /**
     * Get the recurring formula offset item for the given field.
     */
    public FieldOffsetItem getRecurringFormulaItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.recurringFormulaItems.get( fieldDef );
    }

    /**
     * Get the record length.
     */
    public int getRecurringFormulaLength()
    {
        return this.recurringFormulaLength;
    }

    /**
     * Get the "once" formula items collection.
     */
    public Collection getOnceFormulaItems()
    {
        return this.onceFormulaItems.values();
    }

    /**
     * Clear the "once" formula items collection.
     */
    public void clearOnceFormulaItems()
    {
        this.onceFormulaItems.clear();
    }

    /**
     * Get the "once" formula offset item for the given field.
     */
    public FieldOffsetItem getOnceFormulaItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.onceFormulaItems.get( fieldDef );
    }

    /**
     * Get the record length.
     */
    public int getOnceFormulaLength()
    {
        return this.onceFormulaLength;
    }

    /**
     * Get the "other" formula items collection.
     */
    public Collection getOtherFormulaItems()
    {
        return this.otherFormulaItems.values();
    }

    /**
     * Get the "other" formula offset item for the given field.
     */
    public FieldOffsetItem getOtherFormulaItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.otherFormulaItems.get( fieldDef );
    }

    /**
     * Clear the "other" formula items collection.
     */
    public void clearOtherFormulaItems()
    {
        this.otherFormulaItems.clear();
    }

    /**
     * Get the SQL Expression items collection.
     */
    public Collection getSqlExpressionItems()
    {
        return this.sqlExpressionItems.values();
    }

    /**
     * Clear the SQL Expression items collection.
     */
    public void clearSqlExpressionItems()
    {
        this.sqlExpressionItems.clear();
    }

    /**
     * Get the SQL Expression offset item for the given field.
     */
    public FieldOffsetItem getSqlExpressionItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.sqlExpressionItems.get( fieldDef );
    }

    /**
     * Get the summary field items collection.
     */
    public Collection getSummaryFieldItems()
    {
        return this.summaryFieldItems.values();
    }

    /**
     * Clear the summary field items collection.
     */
    public void clearSummaryFieldItems()
    {
        this.summaryFieldItems.clear();
    }

    /**
     * Get the summary field offset item for the given field.
     */
    public FieldOffsetItem getSummaryFieldItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.summaryFieldItems.get( fieldDef );
    }

    /**
     * Get the running total field items collection.
     */
    public Collection getRunningTotalItems()
    {
        return this.runningTotalItems.values();
    }

    /**
     * Clear the running total field items collection.
     */
    public void clearRunningTotalItems()
    {
        this.runningTotalItems.clear();
    }

    /**
     * Get the running total field offset item for the given field.
     */
    public FieldOffsetItem getRunningTotalItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.runningTotalItems.get( fieldDef );
    }

    /**
     * Get the Special Var items collection.
     */
    public Collection getSpecialVarItems()
    {
        return this.specialVarItems.values();
    }

    /**
     * Clear the Special Var items collection.
     */
    public void clearSpecialVarItems()
    {
        this.specialVarItems.clear();
    }

    /**
     * Get the Special Var field offset item for the given field.
     */
    public FieldOffsetItem getSpecialVarItem( FieldDefinition fieldDef )
    {
        return (FieldOffsetItem)this.specialVarItems.get( fieldDef );
    }

    /**
     * Get the custom function field items collection.
     */
    public Collection getCharFieldItems()
    {
        return this.charFieldItems.values();
    }

    /**
     * Clear the custom function field items collection.
     */ 
    public void clearCharFieldItems()
    {
    	this.charFieldItems.clear();
    }

    /**
     * Get the custom function field offset item for the given field.
     */ 
    public FieldOffsetItem getCharFieldItem( FieldDefinition fieldDef )
    {
    	return (FieldOffsetItem)this.charFieldItems.get( fieldDef );
    }

    /**
     * Writes DataFieldItems to the FIB.
     */
    private void writeDataFieldItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Count the number of fields in the inventory.
        int count = 0;
        for ( Iterator iter = this.dataFieldOffsetItems.values().iterator(); iter.hasNext(); )
        {
            DataFieldOffsetItem item = (DataFieldOffsetItem)iter.next();
            // Items whose field is no longer in the field manager are not counted and trip an
            // assertion.
            if (fm.containsField( item.getDefinition() ) ) count += 1;
            else CrystalAssert.assertTrue( false );
        }

        // Save number of fields out.
        ar.startRecord(11, 1793, 1);
        // The count is stored in 16 bits, so the reader's loop can only recover counts that fit
        // there.
        ar.storeInt16( count );
        ar.endRecord();

        // Save the fields out to the FIB.
        int n = 0;
        for ( Iterator iter = this.dataFieldOffsetItems.values().iterator(); iter.hasNext(); )
        {
            DataFieldOffsetItem item = (DataFieldOffsetItem)iter.next();
            // The same filter as the counting loop is used here, so exactly count items follow the
            // count record.
            if (fm.containsField( item.getDefinition() ) )
            {
                n += 1;
                item.save( ar, fm );
            }
        }
        // If this fails, the reader would read a different number of items than were saved.
        CrystalAssert.assertTrue( n == count );

        // Notification record end of FieldOffsetItems.
        ar.startRecord(12, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads DataFieldItems from the FIB.
     */
    private void readDataFieldItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(11, 1793, 2);
        // This count drives how many items are read, so it must equal the number of items saved
        // after the count record.
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            DataFieldOffsetItem item = DataFieldOffsetItem.fromArchive( this, ar, fm );
            this.dataFieldOffsetItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(12, 1793, 2);
        ar.endRecord();
    }

    /**
     * Write out the recurring formula items to the FIB.
     */
    private void writeRecurringFormulaItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of formulas to FIB.
        ar.startRecord(13, 1793, 1);
        // Every item in the map is written, and the count equals the number of items that follow.
        ar.storeInt16( this.recurringFormulaItems.size() );
        ar.endRecord();
        this.recurringFormulaItems.size();

        // Write the formulas to the FIB.
        for ( Iterator iter = this.recurringFormulaItems.values().iterator(); iter.hasNext(); )
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of formulas to FIB.
        ar.startRecord(14, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads recurring formula items from the FIB.
     */
    private void readRecurringFormulaItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(13, 1793, 2);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection. We exclude items without a field definition.
        for ( int i = 0; i < count; ++i )
        {
            FormulaFieldOffsetItem item = FormulaFieldOffsetItem.fromArchive( ar, fm );
            // Items whose definition could not be resolved are read to keep the archive position
            // but are not kept.
            if ( item.getDefinition() != null )
                this.recurringFormulaItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(14, 1793, 2);
        ar.endRecord();
    }

    /**
     * Write out the formula items to the FIB.
     */
    private void writeOnceFormulaItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of formulas to FIB.
        ar.startRecord(15, 1793, 1);
        ar.storeInt16( this.onceFormulaItems.size() );
        ar.endRecord();

        // Write the formulas to the FIB.
        for ( Iterator iter = this.onceFormulaItems.values().iterator(); iter.hasNext(); )
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of formulas to FIB.
        ar.startRecord(16, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads once formula items from the FIB.
     */
    private void readOnceFormulaItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(15, 1793, 2);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            FormulaFieldOffsetItem item = FormulaFieldOffsetItem.fromArchive( ar, fm );
            if ( item.getDefinition() != null )
                this.onceFormulaItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(16, 1793, 2);
        ar.endRecord();
    }

    /**
     * Write out the formula items to the FIB.
     */
    private void writeOtherFormulaItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of formulas to FIB.
        ar.startRecord(17, 1793, 1);
        ar.storeInt16( this.otherFormulaItems.size() );
        ar.endRecord();

        // Write the formulas to the FIB.
        for ( Iterator iter = this.otherFormulaItems.values().iterator(); iter.hasNext(); )
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of formulas to FIB.
        ar.startRecord(18, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads other formula items from the FIB.
     */
    private void readOtherFormulaItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(17, 1793, 2);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            FormulaFieldOffsetItem item = FormulaFieldOffsetItem.fromArchive( ar, fm );
            this.otherFormulaItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(18, 1793, 2);
        ar.endRecord();
    }

    /**
     * Writes CustomFunction items to the FIB.
     */
    private void writeCharFieldItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
    	// Notification record begin write of formulas to FIB.
        ar.startRecord(117, 1793, 1);
        ar.storeInt16( this.charFieldItems.size() );
        ar.endRecord();

        // Write the formulas to the FIB.
        for ( Iterator iter = this.charFieldItems.values().iterator(); iter.hasNext(); )
        {
            CustomFunctionFieldOffsetItem item = (CustomFunctionFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of formulas to FIB.
        ar.startRecord(118, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads CustomFunction items from the FIB.
     */
    private void readCharFieldItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(117, 1793, 19);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            CustomFunctionFieldOffsetItem item = CustomFunctionFieldOffsetItem.read( ar, fm );
            this.charFieldItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(118, 1793, 19);
        ar.endRecord();
    }

    /**
     * Writes SummaryItems to the FIB.
     */
    private void writeSummaryFieldItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of summaries to FIB.
        ar.startRecord(19, 1793, 1);
        ar.storeInt16( this.summaryFieldItems.size() );
        ar.endRecord();

        // Write the fields to the FIB.
        for ( Iterator iter = this.summaryFieldItems.values().iterator(); iter.hasNext(); )
        {
            SummaryFieldOffsetItem item = (SummaryFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of summaries to FIB.
        ar.startRecord(21, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads SummaryItems from the FIB.
     */
    private void readSummaryFieldItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(19, 1793, 2);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            SummaryFieldOffsetItem item = SummaryFieldOffsetItem.createFromArchive( ar, fm );
            this.summaryFieldItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(21, 1793, 2);
        ar.endRecord();
    }

    /**
     * Writes SpecialVarItems to the FIB.
     */
    private void writeSpecialVarFieldItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of special vars to FIB.
        ar.startRecord(22, 1793, 1);
        ar.storeInt16( this.specialVarItems.size() );
        ar.endRecord();

        // Write the fields to the FIB.
        for ( Iterator iter = this.specialVarItems.values().iterator(); iter.hasNext(); )
        {
            SpecialVarFieldOffsetItem item = (SpecialVarFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of special vars to FIB.
        ar.startRecord(24, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads SpecialVar items from the FIB.
     */
    private void readSpecialVarFieldItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(22, 1793, 2);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            SpecialVarFieldOffsetItem item = SpecialVarFieldOffsetItem.fromArchive( ar, fm );
            this.specialVarItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(24, 1793, 2);
        ar.endRecord();
    }

    /**
     * Writes SQLExpressionItems to the FIB.
     */
    private void writeSqlExpressionFieldItems( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin write of SQL expressions to FIB.
        ar.startRecord(61, 1793, 1);
        ar.storeInt16( this.sqlExpressionItems.size() );
        ar.endRecord();

        // Write the fields to the FIB.
        for ( Iterator iter = this.sqlExpressionItems.values().iterator(); iter.hasNext(); )
        {
            SQLExpressionFieldOffsetItem item = (SQLExpressionFieldOffsetItem)iter.next();
            item.save( ar, fm );
        }

        // Notification record end write of SQL expressions to FIB.
        ar.startRecord(62, 1793, 0);
        ar.endRecord();
    }

    /**
     * Reads SQLExpression items from the FIB.
     */
    private void readSqlExpressionFieldItems( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Notification record begin construction of FieldOffsetItems.
        ar.startRecord(61, 1793, 25);
        int count = ar.loadInt16();
        ar.endRecord();

        // Read fields into collection.
        for ( int i = 0; i < count; ++i )
        {
            SQLExpressionFieldOffsetItem item = SQLExpressionFieldOffsetItem.fromArchive( ar, fm );
            this.sqlExpressionItems.put( item.getDefinition(), item );
        }

        // Notification record end construction of FieldOffsetItems.
        ar.startRecord(62, 1793, 25);
        ar.endRecord();
    }

    /**
     * Write to the FIB.
     */
    public static void writeFormulaItem( FormulaFieldOffsetItem item, ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        item.save( ar, fm );
    }

    /**
     * Read from the FIB.
     */
    public static FormulaFieldOffsetItem readFormulaItem( FormulaFieldDefinition fieldDef, ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        FormulaFieldOffsetItem item = FormulaFieldOffsetItem.fromArchive( ar, fm );
        // The definition read with the item is replaced by the caller's definition.
        if ( item != null )
            item.setDefinition( fieldDef );

        return item;
    }

    /**
     * Read all field offset items from the FIB.
     */
    public void readOffsets( ITslvInputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Data fields are read first; the order must match writeOffsets.
        readDataFieldItems( ar, fm );
        readRecurringFormulaItems( ar, fm );
        readOnceFormulaItems( ar, fm );
        readOtherFormulaItems( ar, fm );
        readCharFieldItems(ar, fm);
        readSummaryFieldItems( ar, fm );
        readSpecialVarFieldItems( ar, fm );
        // The constant item is rebuilt after the SQL expression items are read, because its index
        // counts both data and SQL expression items.
        readSqlExpressionFieldItems( ar, fm );

        // Add the constant field item.
        addConstantFieldItem();
    }

    /**
     * Write all field offset items to the FIB.
     */
    public void writeOffsets( ITslvOutputRecordArchive ar, IFieldManager fm ) throws SaveLoadException
    {
        // Data fields are written first; the order must match readOffsets.
        writeDataFieldItems( ar, fm );
        writeRecurringFormulaItems( ar, fm );
        writeOnceFormulaItems( ar, fm );
        writeOtherFormulaItems( ar, fm );
        writeCharFieldItems(ar, fm);
        writeSummaryFieldItems( ar, fm );
        writeSpecialVarFieldItems( ar, fm );
        writeSqlExpressionFieldItems( ar, fm );
    }

    /**
     * Read field sizes information of the Field Information Block (FIB).
     * @param reader Tslv input reader.
     * @param recordLength Version of the record; from 1794 on the lengths are read with readInt32.
     * @return Total number of fields in the FIB.
     */
    public int readHeader( ITslvInputRecordArchive reader, int recordLength ) throws SaveLoadException
    {
        // NOTE: Order and use of reads must exactly match write procedure!

        CrystalAssert.assertTrue( reader.loadInt16() == 0, "The number of constant database fields is > 0." );

        // The second value is the non-LOB database field count. It is skipped, as are the once,
        // recurring, other and special var counts further down. Only the LOB count and the total
        // field count are kept.
        reader.loadInt16();
        this.lobFieldCount = reader.loadInt16();
        reader.loadInt16();
        reader.loadInt16();
        reader.loadInt16();
        reader.loadInt16();
        // This is the eighth 16-bit value, the fieldDefCount that writeHeader writes.
        int totalFieldCount = reader.loadInt16();

        // writeHeader always writes 32-bit lengths, so its output can only be read with a version
        // of 1794 or higher. Older versions hold 16-bit lengths in the same five positions.
        if ( recordLength >= 1794 )
        {
            // The first and last 32-bit lengths are written as 0 by writeHeader and are skipped
            // here.
            reader.loadInt32();
            this.dataRecordLength = reader.loadInt32();
            this.onceFormulaLength = reader.loadInt32();
            this.recurringFormulaLength = reader.loadInt32();

            reader.loadInt32();
        }
        else
        {
            reader.loadInt16();
            this.dataRecordLength = reader.loadInt16();
            this.onceFormulaLength = reader.loadInt16();
            this.recurringFormulaLength = reader.loadInt16();

            reader.loadInt16();
        }

        return totalFieldCount;
    }

    /**
     * Write field sizes information of the Field Information Block (FIB).
     * @param writer Tslv output writer.
     * @param fm Field manager containing the fields.
     * @param fieldDefCount Count of field definitions that exist at the time the information is
     * saved.
     */
    public void writeHeader( ITslvOutputRecordArchive writer, IFieldManager fm, int fieldDefCount )
        throws SaveLoadException
    {
        // NOTE: Order and use of writes must exactly match read procedure!

        // Count the LOB (memo or blob) fields and the other database fields.
        int formulaFieldCount = 0;
        int dataFieldCount = 0;
        int fieldCount = fm.getDatabaseFieldCount();
        for ( int i = 0; i < fieldCount; ++i )
        {
            DatabaseFieldDefinition fieldDef = fm.getDatabaseField( i );
            if ( fieldDef.isMemoField() || fieldDef.isBlobField() )
                formulaFieldCount += 1;
            else
                dataFieldCount += 1;
        }

        // Save the header stuff.
        writer.storeInt16( 0 );
        // The leading zero is the constant database field count that readHeader asserts to be 0.
        // Each value below sits in a fixed position that readHeader reads back by position.
        writer.storeInt16( dataFieldCount );
        // Despite its name, formulaFieldCount is the memo and blob count. readHeader stores this
        // third value into lobFieldCount.
        writer.storeInt16( formulaFieldCount );
        writer.storeInt16( this.onceFormulaItems.size() );
        writer.storeInt16( this.recurringFormulaItems.size() );
        writer.storeInt16( this.otherFormulaItems.size() );
        writer.storeInt16( this.specialVarItems.size() );

        // TotalFieldCount.
        writer.storeInt16( fieldDefCount );

        // Record lengths.
        writer.storeInt32( 0 );
        // dataRecordLength and the two formula lengths sit between two zero words, matching the
        // five 32-bit reads in readHeader.
        writer.storeInt32( this.dataRecordLength );
        writer.storeInt32( this.onceFormulaLength );
        writer.storeInt32( this.recurringFormulaLength );
        writer.storeInt32( 0 );
    }

    /**
     * Writes the same values as writeHeader except the other-formula count and the total field
     * count, so it has six 16-bit values before the five 32-bit lengths.
     */
    public void writeLegacyHeader( ITslvOutputRecordArchive writer, IFieldManager fm )
        throws SaveLoadException
    {
        // NOTE: Order and use of writes must exactly match read procedure!

        // Count the LOB (memo or blob) fields and the other database fields.
        int formulaFieldCount = 0;
        int dataFieldCount = 0;
        int fieldCount = fm.getDatabaseFieldCount();
        for ( int i = 0; i < fieldCount; ++i )
        {
            DatabaseFieldDefinition fieldDef = fm.getDatabaseField( i );
            if ( fieldDef.isMemoField() || fieldDef.isBlobField() )
                formulaFieldCount += 1;
            else
                dataFieldCount += 1;
        }

        // Save the header stuff.
        writer.storeInt16( 0 );
        writer.storeInt16( dataFieldCount );
        writer.storeInt16( formulaFieldCount );
        writer.storeInt16( this.onceFormulaItems.size() );
        writer.storeInt16( this.recurringFormulaItems.size() );
        writer.storeInt16( this.specialVarItems.size() );

        // Record lengths.
        writer.storeInt32( 0 );
        writer.storeInt32( this.dataRecordLength );
        writer.storeInt32( this.onceFormulaLength );
        writer.storeInt32( this.recurringFormulaLength );
        writer.storeInt32( 0 );
    }

    /**
     * The SQL expression count is written as a separate 16-bit value, not as part of either
     * header.
     */
    public void writeSqlExpressionCount( ITslvOutputRecordArchive writer ) throws SaveLoadException
    {
        writer.storeInt16( this.sqlExpressionItems.size() );
    }

    /**
     * Adds a database field to the data field items.
     * @param databaseFieldDef Database field definition to add.
     * @return Offset item that has been made for the field.
     */
    private FieldOffsetItem addDataFieldItem( DatabaseFieldDefinition databaseFieldDef, int iSubreport )
    {
        // The item's position number is the data map size before insertion, so items are numbered
        // in the order they are added.
        DataFieldOffsetItem item = new DataFieldOffsetItem( this, databaseFieldDef, this.dataFieldOffsetItems.size(), iSubreport );

        this.dataFieldOffsetItems.put( databaseFieldDef, item );

        return item;
    }

    /**
     * Adds a formula field to the recurring formula items.
     * @param formulaFieldDef Formula field definition to add.
     * @return Offset item that has been made for the field.
     */
    public FieldOffsetItem addFormulaItem( FormulaFieldDefinition formulaFieldDef, int iSubreport )
    {
        // Uses the recurring map size as the index. No recurring length is added here, unlike
        // addFormulaItemOfType.
        FormulaFieldOffsetItem item = new FormulaFieldOffsetItem( formulaFieldDef, iSubreport, this.recurringFormulaItems.size(), EvaluationType.RECURRING );

        this.recurringFormulaItems.put( formulaFieldDef, item );

        return item;
    }

    /**
     * Add managed fields.
     */
    public FieldOffsetItem addSummaryItem( SummaryFieldDefinition summaryFieldDef )
    {
        // Create the item.
        SummaryFieldOffsetItem item = new SummaryFieldOffsetItem( summaryFieldDef );

        // Add to the collection.
        this.summaryFieldItems.put( summaryFieldDef, item );

        return item;
    }

    /**
     * Add managed fields.
     * @param runningTotalFieldDef Running total field definition to add.
     * @return Offset item that has been made for the field.
     */
    public FieldOffsetItem addRunningTotalItem( RunningTotalFieldDefinition runningTotalFieldDef )
    {
        // Create the item.
        RunningTotalFieldOffsetItem item = new RunningTotalFieldOffsetItem( runningTotalFieldDef );

        // Add to the collection.
        this.runningTotalItems.put( runningTotalFieldDef, item );

        return item;
    }

    /**
     * Rebuilds the data field layout from the fields used in the report definition.
     * @param reportDef Report definition whose fields are to be used in building the layout.
     */
    public void rebuildLayout( IReportDefinition reportDef )
    {
        // Clear out the old item collection.
        this.clearDataFieldItems( reportDef.getFieldManager() );

        // Add database field items.
        this.dataRecordLength = 0;
        this.lobFieldCount = 0;

        // Only data and SQL expression items are rebuilt here. The formula, summary, running total
        // and special var maps keep their contents.
        this.sqlExpressionItems.clear();

        List itemList = new ArrayList();

        {
            IFieldManager fm = reportDef.getFieldManager();
            int i;
            int fieldCount = fm.getDatabaseFieldCount();
            for ( i = 0; i < fieldCount; ++i )
            {
                DatabaseFieldDefinition fieldDef = fm.getDatabaseField( i );
                if ( reportDef.isFieldInUse( fieldDef ) )
                {
                    FieldOffsetItem item = addDataFieldItem( fieldDef, 0 );
                    // Constant fields still get a data item, but they stay out of itemList. They
                    // receive no flag bit, no index and no offset from the loop below.
                    if ( !fieldDef.isEvaluatedBeforeRecords() )
                    {
                        itemList.add( item );
                    }
                }
            }

            int sqlExpressionCount = fm.getSQLExpressionFieldCount();
            for ( i = 0; i < sqlExpressionCount; ++i )
            {
                SQLExpressionFieldDefinition fieldDef = fm.getSQLExpressionFieldAt( i );
                CrystalAssert.assertTrue( !fieldDef.isEvaluatedBeforeRecords(), "Field definition is unexpectedly a constant field, not a SQL Expression field." );
                CrystalAssert.assertTrue( !fieldDef.isMemoField(), "Field definition is unexpectedly a memo field, not a SQL Expression field." );
                CrystalAssert.assertTrue( !fieldDef.isBlobField(), "Field definition is unexpectedly a blob field, not a SQL Expression field." );
                if ( reportDef.isFieldInUse( fieldDef ) )
                {
                    // The index and offset given here are 0 for now. The layout loop below
                    // overwrites them, because the item is also added to itemList.
                    SQLExpressionFieldOffsetItem sqlItem = new SQLExpressionFieldOffsetItem( fieldDef, 0, 0, fieldDef.getSqlText() );
                    this.sqlExpressionItems.put( fieldDef, sqlItem );
                    itemList.add( sqlItem );
                }
            }
        }

        // Reserve one bit per item at the start of the record.
        this.dataRecordLength = itemList.size() / 8 + 1;

        // Assign index and offset to each item; LOB fields take a handle-sized slot.
        int n = 0;

        // The flag bytes reserved above take itemList.size()/8 + 1 bytes. 10 items need 2 bytes, 8
        // items also need 2, and an empty list still takes 1. So the first field offset is never
        // 0.
        Iterator iter = itemList.iterator();
        while ( iter.hasNext() )
        {
            // Each item's index is its position in itemList, database fields first and then SQL
            // expressions. Its offset is the running record length at that point.
            FieldOffsetItem item = (FieldOffsetItem)iter.next();
            int fieldLength;
            FieldDefinition fd = item.getDefinition();
            if ( fd.isMemoField() || fd.isBlobField() )
            {
                // A LOB field keeps only an int32u-sized slot in the record and is counted in
                // lobFieldCount, whatever its value length.
                fieldLength = Utils.getValueSize( ValueType.int32uType );
                this.lobFieldCount += 1;
            }
            else
                fieldLength = fd.getSize();

            // Limit the database value storage layout to 512 characters in length.
            if ( fieldLength > 512 )
            {
                CrystalAssert.assertTrue( fd.getValueType() == ValueType.stringType,
                    "Expected field type to be a string. Instead, field type is a " + fd.getValueType() );

                // Values longer than 512 are cut to 512 bytes of storage. Only strings are
                // expected to exceed that.
                fieldLength = 512;
            }

            item.setIndex( n );
            item.setOffset( this.dataRecordLength );
            n += 1;

            // Increment the data record length by the size stored for this field.
            this.dataRecordLength += fieldLength;
        }

        // A trailing int32u slot closes the record. addConstantFieldItem places the constant field
        // at dataRecordLength - 4, inside this slot.
        this.dataRecordLength += Utils.getValueSize( ValueType.int32uType );

        // Add the constant field item.
        addConstantFieldItem();
    }

    /**
     * Adds the offset items for the Special Var fields.
     * @param reportDef Report definition whose field manager supplies the Special Var fields.
     */
    public void addSpecialVarItems( IReportDefinition reportDef )
    {
        // Clear out the old entries.
        this.specialVarItems.clear();

        // Add special var items.
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.PrintDate );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.PrintTime );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.ModificationDate );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.ModificationTime );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.DataDate );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.DataTime );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.RecordNumber );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.PageNumber );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.GroupNumber );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.TotalPageCount );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.PageNofM );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.PrintTimeZone );
        this.addSpecialVarItem( reportDef, SpecialVarFieldType.DataTimeZone );

    }

    /**
     * Items are numbered by insertion order, so the call order in addSpecialVarItems fixes each
     * special var's index, from 0 for printDate to 12 for dataTimeZone.
     */
    private void addSpecialVarItem( IReportDefinition reportDef, SpecialVarFieldType fieldType )
    {
        SpecialVarFieldDefinition fieldDef = null;

        fieldDef = reportDef.getFieldManager().getSpecialVarField( fieldType );
        if ( fieldDef != null )
        {
            SpecialVarFieldOffsetItem newItem = new SpecialVarFieldOffsetItem( fieldDef, 0, this.specialVarItems.size() );

            this.specialVarItems.put( fieldDef, newItem );
        }
        else
        {
            // Any special var missing from the field manager aborts with an exception. The items
            // already added stay in the map.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates an offset item for a field.
     */
    public FieldOffsetItem createItem( FieldDefinition fieldDef, int iSubreport, int index )
    {
        FieldOffsetItem item = null;
        if ( fieldDef instanceof DatabaseFieldDefinition )
        {
            item = new DataFieldOffsetItem( this, (DatabaseFieldDefinition)fieldDef, iSubreport, index );
        }
        else if ( fieldDef instanceof FormulaFieldDefinition)
        {
            item = new FormulaFieldOffsetItem( (FormulaFieldDefinition)fieldDef, iSubreport, index, fieldDef.getEvaluationType() );
        }
        else if ( fieldDef instanceof SummaryFieldDefinition )
        {
            // Summary and running total items ignore iSubreport and index.
            item = new SummaryFieldOffsetItem( (SummaryFieldDefinition)fieldDef );
        }
        else if ( fieldDef instanceof RunningTotalFieldDefinition)
        {
            item = new RunningTotalFieldOffsetItem( (RunningTotalFieldDefinition)fieldDef );
        }
        else if ( fieldDef instanceof SpecialVarFieldDefinition)
        {
            item = new SpecialVarFieldOffsetItem( (SpecialVarFieldDefinition)fieldDef, iSubreport, index );
        }
        else if ( fieldDef instanceof SQLExpressionFieldDefinition)
        {
            item = new SQLExpressionFieldOffsetItem( (SQLExpressionFieldDefinition)fieldDef, iSubreport, index,
                ((SQLExpressionFieldDefinition)fieldDef).getSqlText() );
        }
        else
        {
            // Any other definition type gets a plain FieldOffsetItem.
            item = new FieldOffsetItem( fieldDef, iSubreport, index );
        }

        return item;
    }

    /**
     * Sorts the once and recurring formula items in dependency order.
     * @param reportState Report state used to compare the formulas.
     */
    public void sortFormulaItems( IReportState reportState )
    {
        this.sortFormulaMap( reportState, this.onceFormulaItems );
        this.sortFormulaMap( reportState, this.recurringFormulaItems );
    }

    private void sortFormulaMap( IReportState reportState, Map formulaItems )
    {
        // Make a local collection to put the sorted formulas in.
        List formulas = new ArrayList();

        // Iterate through the formulas, removing them from the list so that
        // we can avoid adding the ones that have already been picked up as
        // dependents.
        Collection originalFormulas = formulaItems.values();
        // originalFormulas is a live view of the map's values. addInDependencyOrder removes
        // through its iterator, which shrinks the map, and each pass removes at least the first
        // item, so the loop ends.
        while ( originalFormulas.size() > 0 )
        {
            FormulaFieldOffsetItem formulaItem = (FormulaFieldOffsetItem)originalFormulas.iterator().next();
            FormulaFieldDefinition formulaDef = (FormulaFieldDefinition)formulaItem.getDefinition();
            // Items that addInDependencyOrder does not add to formulas are still removed from the
            // map. They are missing from the sorted result.
            this.addInDependencyOrder( reportState, formulaDef, originalFormulas, formulas );
        }

        // Now put all our formulas into the appropriate collection.
        formulaItems.clear();
        // The map is refilled in dependency order, and the LinkedHashMap keeps that insertion
        // order for later iteration and writing.
        Iterator formulaIter = formulas.iterator();
        while ( formulaIter.hasNext() )
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)formulaIter.next();
            formulaItems.put( item.getDefinition(), item );
        }
    }

    /**
     * Moves the item of the given formula from the original collection to the new collection,
     * after its dependent formulas of the same level.
     */
    public void addInDependencyOrder( IReportState reportState,
                                       FormulaFieldDefinition formulaField,
                                       Collection originalCollection,
                                       Collection newCollection )
    {
        // Get the formula item.
        FormulaFieldOffsetItem item = null;
        Iterator iter = originalCollection.iterator();
        while ( iter.hasNext() )
        {
            FormulaFieldOffsetItem currentItem = (FormulaFieldOffsetItem)iter.next();
            if ( formulaField.equals( currentItem.getDefinition() ) )
            {
                // The item is removed before its operands are visited. A formula reached again
                // through a cycle is no longer found and returns at once, so the recursion ends.
                iter.remove();
                item = currentItem;

                break;
            }
        }

        // Make sure item is not null.
        if ( item == null)
            return;

        // Add dependent formulas first.
        Set fieldSet = formulaField.getFormulaInfo().getOperandFields();
        // Operand formulas at the same evaluation level are placed before this formula. Operands
        // at other levels and non-formula operands are ignored.
        Iterator iterator = fieldSet.iterator();
        while ( iterator.hasNext() )
        {
            FieldDefinition fieldDef = (FieldDefinition)iterator.next();
            if ( fieldDef instanceof FormulaFieldDefinition )
            {
                // Only dependents on the same level are added by this procedure.
                if ( reportState.getEvaluationType( fieldDef ) == reportState.getEvaluationType( (FieldDefinition)formulaField ) )
                    this.addInDependencyOrder( reportState, (FormulaFieldDefinition)fieldDef, originalCollection, newCollection );
            }
        }

        // Then add this formula.
        if ( reportState.isFormulaEvaluated( formulaField ) )
            {
                // An evaluated formula that is deferred is dropped from the new collection. An
                // evaluated formula that is kept is marked inactive. A formula that depends on
                // global or shared variables is deferred to gather the variable changes of other
                // formulas (the 002 FieldStore tests isDeferred here).
                if ( !( formulaField.dependsOnGlobalVariables() || formulaField.dependsOnSharedVariables() ) )
                {
                    newCollection.add( item );
                    item.setOnDemand( false );
                }
            }
        else
            newCollection.add( item );
    }

    /**
     * Sets the length of the recurring formula record from the given length and formula count.
     * @param recurFormulaLength Length of the recurring formula values.
     * @param formulaCount The number of formulas in the record. May legitimately be zero.
     */
    public void setRecurringFormulaLength( int recurFormulaLength, int formulaCount )
    {
        // The bit count covers the value length plus one bit per formula, and each formula adds an
        // int32u slot. With formulaCount 0 this is just getByteCount(recurFormulaLength).
        this.recurringFormulaLength = BitVector.bytesForBits( recurFormulaLength + formulaCount )
            + ( formulaCount * (Utils.getValueSize( ValueType.int32uType )));
    }

    /**
     * Sets the length of once formulas.
     * @param onceFormulaLength Length to set the once formula length member to.
     */
    public void setOnceFormulaLength( int onceFormulaLength )
    {
     // Like the recurring length, this runs the given count through getByteCount.
     // rebuildFormulaOffsets passes the formula count here.
     this.onceFormulaLength = BitVector.bytesForBits( onceFormulaLength );
    }

    /**
     * Add a formula item of the specified evaluation type (one time eval or recurring).
     */
    public void addFormulaItemOfType( FormulaFieldDefinition formulaFieldDef, EvaluationType evaluationType )
    {
        CrystalAssert.assertTrue( formulaFieldDef != null, "Formula field definition argument is null." );
        // Formulas not used anywhere in the report get no item and add no length.
        // In use anywhere (report, formulas, selection, sort, summaries, conditions): the field
        // manager's test, as the com.dranetor RDPProcessingState prunes formula items.
        if ( formulaFieldDef.getFieldManager().isFieldInUse( formulaFieldDef ) )
        {
            int startOffset = 0;
            int index = 0;
            if ( evaluationType == EvaluationType.RECURRING )
            {
                // setRecurringFormulaLength must have run first, so recurring formulas start after
                // its flag and slot bytes.
                CrystalAssert.assertTrue( this.recurringFormulaLength > 0, "Recurring formula record length is 0." );

                startOffset = this.recurringFormulaLength;
                index = this.recurringFormulaItems.size();
            }
            else if ( evaluationType == EvaluationType.CONSTANT )
            {
                startOffset = this.onceFormulaLength;
                index = this.onceFormulaItems.size();
            }

            // The new item's offset is the record length before this formula's value is added, and
            // its index is the item count. Two once formulas of length 8 starting at 1 get offsets
            // 1 and 9 and leave the length at 17.
            FormulaFieldOffsetItem formulaItem = new FormulaFieldOffsetItem( formulaFieldDef, startOffset, index, evaluationType );
            // The constructor keeps its third argument as the item's length, not its index.
            formulaItem.setIndex( index );
            int fieldLength = formulaFieldDef.getSize();
            
            // Limit recurring string formula value storage to 512 characters in length.
            if ( evaluationType == EvaluationType.RECURRING )
            {
                // Only recurring string formulas are capped at 512. Once formulas add their full
                // value length.
                if ( formulaFieldDef.getValueType() == ValueType.stringType )
                {
                    if ( fieldLength > 512 )
                    {
                        fieldLength = 512;
                    }
                }
                this.recurringFormulaLength += fieldLength;
                this.recurringFormulaItems.put( formulaFieldDef, formulaItem );
            }
            else if ( evaluationType == EvaluationType.CONSTANT )
            {
                this.onceFormulaLength += fieldLength;
                this.onceFormulaItems.put( formulaFieldDef, formulaItem );
            }
            else
            {
                // Any other evaluation type goes to otherFormulaItems with offset 0 and index 0,
                // and no record length changes.
                this.otherFormulaItems.put( formulaFieldDef, formulaItem );
            }
        }
    }

    /**
     * Clear the entire item list.
     */
    private void clearDataFieldItems( IFieldManager fm )
    {
    	this.dataFieldOffsetItems.clear();
    }

    /**
     * Nulls everything out.
     */
    public void resetFieldOffsets( IFieldManager newFM )
    {
    	// constantFieldItems is not cleared here. Its single entry is replaced by the next
    	// rebuildLayout or readOffsets.
    	this.dataRecordLength = 0;
        this.lobFieldCount = 0;
        this.recurringFormulaLength = 0;
        this.onceFormulaLength = 0;

        // Clear the field collections.
        this.clearDataFieldItems( newFM );

        this.sqlExpressionItems.clear();
        this.onceFormulaItems.clear();
        this.recurringFormulaItems.clear();
        this.otherFormulaItems.clear();
        this.charFieldItems.clear();
        this.summaryFieldItems.clear();
        this.runningTotalItems.clear();
        this.specialVarItems.clear();

        // Now forget about old managed field definitions.
        this.releaseManagedFields( newFM );
    }

    /**
     * Create and update the managed field set from the data field and summary field items.
     * @param fm FieldManager to use in forming a managed set.
     */
    public void updateManagedFieldSet( IFieldManager fm )
    {
        // The client is registered on every call. The new set is built completely before the old
        // managed set is cleared.
        fm.registerClient( this.fieldManagerClient );

        // Only data fields and summary fields are managed here.
        ManagedFieldSet fieldSet = new ManagedFieldSet( fm );

        Iterator iter;

        // Iterate through items and add their field definitions to the collection.
        for ( iter = this.dataFieldOffsetItems.values().iterator(); iter.hasNext(); )
        {
            DataFieldOffsetItem item = (DataFieldOffsetItem)iter.next();
            fieldSet.add( item.getDefinition() );
        }

        for ( iter = this.summaryFieldItems.values().iterator(); iter.hasNext(); )
        {
            SummaryFieldOffsetItem item = (SummaryFieldOffsetItem)iter.next();
            fieldSet.add( item.getDefinition() );
        }

        // Clear out old set, and add new entries in the managed set.
        ManagedFieldSet managedFields = this.fieldManagerClient.getManagedFieldSet();

        // Only data and summary field definitions end up managed. After replacing the set, the
        // field manager is told to update it.
        managedFields.clear();
        managedFields.addAll( fieldSet );

        fm.setFieldManagerClient( this.fieldManagerClient );
    }

    /**
     * Clears the managed set of field definitions.
     */
    private void releaseManagedFields( IFieldManager fm )
    {
        // The client is registered before its set is cleared, so this also works on a field
        // manager it was never registered with.
        fm.registerClient( this.fieldManagerClient );

        // Forget about all these field definitions, they are no longer managed.
        this.fieldManagerClient.getManagedFieldSet().clear();
    }

    /**
     * Makes sure all lengths are of valid minimum size.
     */
    public void ensureMinimumLengths()
    {
        // The data record is at least one int32u slot long and the once-formula record at least
        // one byte, even with no fields.
        if ( this.dataRecordLength < Utils.getValueSize( ValueType.int32uType ) )
            this.dataRecordLength = Utils.getValueSize( ValueType.int32uType );

        if ( this.onceFormulaLength == 0 )
        {
            this.onceFormulaLength = 1;
        }
    }

    /**
     * Remaps once-formula offsets from another layout's indexes. Here an item's index selects an
     * entry in the map.
     */
    public void applyIndexMapping( int[] altToCurrentFieldMap, int onceEvaluationLength )
    {
        // Iterate once-formula field items and update their offsets by
        // mapping the given index (from the source layout) to the equivalent
        // field at the currently active layout.
        if ( altToCurrentFieldMap != null )
        {
            int sourceFieldCount = altToCurrentFieldMap.length;
            for ( Iterator iter = this.onceFormulaItems.values().iterator(); iter.hasNext(); )
            {
                FormulaFieldOffsetItem formulaItem = (FormulaFieldOffsetItem)iter.next();
                int srcIndex = formulaItem.getIndex();
                // Only positive map entries are applied. An index past the end of the map, or one
                // mapping to 0 or below, keeps its old offset. With map {0, 12, 20}, index 1
                // becomes offset 12 while indexes 0 and 5 are unchanged.
                if ( srcIndex < sourceFieldCount && altToCurrentFieldMap[srcIndex] > 0 )
                    formulaItem.setOffset( altToCurrentFieldMap[srcIndex] );
          }
        }
        // The once length is replaced even when the map is null.
        this.onceFormulaLength = onceEvaluationLength;
    }

    public List<FormulaFieldDefinition> getFormulaDefinitions()
    {
    	List<FormulaFieldDefinition> definitions = new ArrayList<FormulaFieldDefinition>();
    	for (FieldOffsetItem item : (Collection<FieldOffsetItem>) getOnceFormulaItems())
        {
    		definitions.add((FormulaFieldDefinition)item.getDefinition());
        }
    	return definitions;
    }

    /**
     * Rebuilds the once-formula offsets in their current map order. Only formulas that pass the
     * usage checks in addFormulaItemOfType come back.
     */
    public void rebuildFormulaOffsets()
    {
    	// The definitions must be copied out before clearOnceFormulaItems empties the map.
    	List<FormulaFieldDefinition> ordered = getFormulaDefinitions();
		// The length is reset to the byte count for one bit per formula before any item is added.
		// The first formula's offset therefore starts right after those flag bytes.
		setOnceFormulaLength(ordered.size());
		clearOnceFormulaItems();

        for (FormulaFieldDefinition ff : ordered)
        {
        	addFormulaItemOfType(ff, EvaluationType.CONSTANT);
        }
    }

    /**
     * Builds the single offset item for the constant field. It lives outside the data field map,
     * so getOffsetItem finds it and it is never written by writeOffsets.
     */
    private void addConstantFieldItem()
    {
        // The constant item's index comes right after every data field and SQL expression item.
        // With 5 data items and 2 SQL expression items it gets index 7.
        int index = this.dataFieldOffsetItems.size() + this.sqlExpressionItems.size();
        // The offset points at the last four bytes of the record, the trailing slot reserved at
        // the end of rebuildLayout. So dataRecordLength must already hold its final value, from
        // rebuildLayout or from readHeader, before this runs.
        int offset = this.dataRecordLength - 4;
        // The map has one fixed key, so each call replaces the previous constant item rather than
        // adding another.
        FieldOffsetItem constantItem = new FieldOffsetItem(SpecialDatabaseFieldDefinition.physicalRecordNumber, offset, index);
        this.constantFieldItems.put(SpecialDatabaseFieldDefinition.physicalRecordNumber, constantItem);
    }
}
