package com.dranetor.reports.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks formula and summary field items keyed by display name, and the length of the recurring
 * formula record.
 */
public final class ContextFieldOffsetManager
{

    /**
     * Stores field item information.
     */
    private Map<String, FieldOffsetItem> formulaOffsets = new LinkedHashMap<String, FieldOffsetItem>();

    /**
     * The length of the row in the recurring formulas columns
     */
    private int recurringRecordLength = 0;

    /**
     * Stores summary field item information.
     */
    private Map<String, FieldOffsetItem> summaryOffsets = new LinkedHashMap<String, FieldOffsetItem>();

    private final int recordLength;

    public ContextFieldOffsetManager(int recordLength)
    {
        this.recordLength = recordLength;
    }

    public int getRecordLength()
    {
        return this.recordLength;
    }

    /**
     * Reset the field collections and the data item length
     */
    public void reset()
    {
        this.recurringRecordLength = 0;
        clearFormulaFields();
        clearSummaryFields();
    }

    /**
     * Get all formula field items.
     * @return Formula field items.
     */
    public Collection<FieldOffsetItem> getFormulaFieldItems()
    {
        return Collections.unmodifiableCollection(this.formulaOffsets.values());
    }

    /**
     * Clear formula fields.
     */
    public void clearFormulaFields()
    {
        this.formulaOffsets.clear();
    }

    /**
     * Get the field item for a single formula field.
     * @param inField Field.
     * @return Field item.
     */
    public FieldOffsetItem getFormulaFieldItem(IField inField)
    {
        // Lookup is by display name, so two fields with the same name share one entry.
        return formulaOffsets.get(inField.getDisplayName());
    }

    /**
     * Get the length of the recurring columns stored in the data file.
     * @return The length of the recurring columns stored in the data file.
     */
    public int getRecurringRecordLength()
    {
        return this.recurringRecordLength;
    }

    /**
     * Add a formula field.
     * @param inField Field definition.
     * @param recordStreamIndex Offset within the record stream for this column.
     * @return Field item.
     */
    public FieldOffsetItem addFormulaField(FormulaFieldBase inField, int recordStreamIndex)
    {
        // Only deferred formula fields may be added here.
        CrystalAssert.ASSERT(inField.isDeferred());
        // The caller supplies the offset; the index is the number of formulas already held.
        FieldOffsetItem fieldItem = new FieldOffsetItem(inField, recordStreamIndex, this.formulaOffsets.size());
        this.formulaOffsets.put(inField.getDisplayName(), fieldItem);
        return fieldItem;
    }

    /**
     * Set the initial length of the recurring formulas record from the bit vector size.
     * @param inLength Length passed to the bit vector size computation.
     * @param unused   Unused.
     */
    public void setRecurringRecordLength(int inLength, int unused)
    {
        // The recurring record starts with a bit vector; this sets its byte count as the starting
        // length, and recurring fields are appended after it.
        this.recurringRecordLength = BitVector.bytesForBits(inLength);
    }

    /**
     * Add a recurring formula field to the offset manager.
     * @param inField Field definition.
     * @param evalTime Evaluation time of the field.
     */
    public void addRecurringFormulaField(FormulaFieldBase inField, EvaluationType evalTime)
    {
        CrystalAssert.ASSERT(inField != null, "Formula field definition argument is null.");

        if (evalTime != EvaluationType.RECURRING)
        {  //should never have this case
            throw new IllegalArgumentException("Should only ever have recurring formulas in the offset manager");
        }

        // addRecurringFormulaField needs the bit vector length set first, or the first field would
        // land at offset 0.
        CrystalAssert.ASSERT(recurringRecordLength > 0, "Recurring formula record length is 0.");

        // Fields are packed one after another: with a 2-byte bit vector and an 8-byte field, the
        // field sits at offset 2 and the length becomes 10.
        int fieldOffset = recurringRecordLength;
        int fieldDescriptorStreamIndex = formulaOffsets.size();

        FieldOffsetItem fieldItem = new FieldOffsetItem(inField, fieldOffset, fieldDescriptorStreamIndex);

        int encodedSize = BDPFieldOffsetManager.getEncodedSize(inField.getBaseValueType(), inField.getSize());

        fieldItem.setSize(encodedSize);

        // Unlike the database layout, no extra byte is added per recurring field.
        recurringRecordLength += encodedSize;
        formulaOffsets.put(inField.getDisplayName(), fieldItem);
    }

    /**
     * Get all summary field items.
     * @return Summary field items.
     */
    public Collection<FieldOffsetItem> getSummaryFieldItems()
    {
        return Collections.unmodifiableCollection(this.summaryOffsets.values());
    }

    /**
     * Clear summary fields.
     */
    public void clearSummaryFields()
    {
        this.summaryOffsets.clear();
    }

    /**
     * Get the field item for a single summary field.
     * @param inField Field.
     * @return Field item.
     */
    public FieldOffsetItem getSummaryFieldItem(IField inField)
    {
        return summaryOffsets.get(inField.getDisplayName());
    }

    /**
     * Add a summary field.
     * @param inField Field definition.
     * @return Field item.
     */
    public FieldOffsetItem addSummaryField(SummaryField inField)
    {
        // Summary items carry no layout here; offset and index are both 0.
        FieldOffsetItem fieldItem = new FieldOffsetItem(inField, 0, 0);

        summaryOffsets.put(inField.getDisplayName(), fieldItem);
        return fieldItem;
    }

    /**
     * Recurring length first, then formulas, then summaries; load must keep this order. The fixed
     * record length is not written.
     */
    public void save(ITslvOutputRecordArchive outArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        outArchive.startRecord(3004, 3072, 4);
        outArchive.storeInt32(this.recurringRecordLength);
        outArchive.endRecord();

        this.saveFormulaFields(outArchive, serializer);
        this.saveSummaryFields(outArchive, serializer);

        outArchive.startRecord(3005, 3072, 0);
        outArchive.endRecord();
    }

    private void saveFormulaFields(final ITslvOutputRecordArchive outArchive, final IFieldSerializer serializer)
      throws SaveLoadException
    {
        outArchive.startRecord(3017, 3072, 4);
        outArchive.storeInt32(this.formulaOffsets.size());
        outArchive.endRecord();

        for (FieldOffsetItem field : this.formulaOffsets.values()) {
            field.saveField(outArchive, serializer);
        }

        outArchive.startRecord(3018, 3072, 0);
        outArchive.endRecord();
    }

    private void saveSummaryFields(ITslvOutputRecordArchive outArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        outArchive.startRecord(3019, 3072, 4);
        outArchive.storeInt32(this.summaryOffsets.size());
        outArchive.endRecord();

        for (FieldOffsetItem item : this.summaryOffsets.values())
        {
            item.saveField(outArchive, serializer);
        }

        outArchive.startRecord(3020, 3072, 0);
        outArchive.endRecord();
    }

    public void load(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        inArchive.loadNextRecord(3004, 3072, 3028);

        this.recurringRecordLength = inArchive.loadInt32();

        inArchive.skipRestOfRecord();

        this.loadFormulaFields(inArchive, serializer);

        this.loadSummaryFields(inArchive, serializer);

        inArchive.loadNextRecord(3005, 3072, 3028);

        inArchive.skipRestOfRecord();
    }

    private void loadFormulaFields(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        inArchive.loadNextRecord(3017, 3072, 3028);

        int fieldCount = inArchive.loadInt32();

        inArchive.skipRestOfRecord();

        for (int i = 0; i < fieldCount; i++)
        {
            FieldOffsetItem item = FieldOffsetItem.loadItem(inArchive, serializer);
            // An item loaded with a display name already present replaces the earlier one.
            this.formulaOffsets.put(item.getField().getDisplayName(), item);
        }

        inArchive.loadNextRecord(3018, 3072, 3028);

        inArchive.skipRestOfRecord();
    }

    private void loadSummaryFields(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        inArchive.loadNextRecord(3019, 3072, 3028);

        int fieldCount = inArchive.loadInt32();

        inArchive.skipRestOfRecord();

        for (int i = 0; i < fieldCount; i++)
        {
            FieldOffsetItem item = FieldOffsetItem.loadItem(inArchive, serializer);
            this.summaryOffsets.put(item.getField().getDisplayName(), item);
        }

        inArchive.loadNextRecord(3020, 3072, 3028);
        inArchive.skipRestOfRecord();
    }

    public int hashCode()
    {
        int result = 37;
        result = 31 * result + EqualsUtil.getHashCode(this.recordLength);
        result = 31 * result + EqualsUtil.getHashCode(this.recurringRecordLength);
        result = 31 * result + EqualsUtil.getHashCode(this.formulaOffsets.values());
        result = 31 * result + EqualsUtil.getHashCode(this.summaryOffsets.values());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if ((obj == null) || (obj.getClass() != this.getClass()))
        {
            return false;
        }

        ContextFieldOffsetManager rhs = (ContextFieldOffsetManager) obj;

        return EqualsUtil.areEqual(this.recordLength, rhs.recordLength) &&
                EqualsUtil.areEqual(this.recurringRecordLength, rhs.recurringRecordLength) &&
                EqualsUtil.containsAll(this.formulaOffsets.values(), rhs.formulaOffsets.values()) &&
                EqualsUtil.containsAll(this.summaryOffsets.values(), rhs.summaryOffsets.values());
    }
}
