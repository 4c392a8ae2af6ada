package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.reportdefinition.AbstractFetchFieldValues;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialDatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.formulafunctions.printstate.DataRequest;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;

/**
 * This class is used to fetch specific fields from the batch based records. If a field
 * cannot be fetched, a FieldFetchException is thrown.
 */
class RecordFieldValues extends AbstractFetchFieldValues {
    private final FieldOffsetManager offsetManager; // manages batch offsets

    private Record databaseRecord;
    private Record formulaRecord;
    private Record specialRecord;

    private final boolean defaultOnNull;
    private final boolean formulaDefaultOnNull;

    private int recordIndex = -1; // the index of the record to fetch

    /**
     * Lazy-load flags, one per record kind. Each record is loaded at most once per index until
     * setRecordIndex clears the flags.
     */
    private boolean dataLoaded = false;
    private boolean formulaLoaded = false;
    private boolean specialLoaded = false;
    private final BatchWithSpill dataLoader; // the data batches
    private final BatchWithSpill formulaLoader; // the formula batches
    private final FixedSizeBatchStore specialLoader; // the special fields loader

    RecordFieldValues(int index, FieldOffsetManager offsetManager, boolean defaultOnNull, boolean formulaDefaultOnNull,
            BatchWithSpill dataLoader, BatchWithSpill formulaLoader, FixedSizeBatchStore specialLoader) {
        this.recordIndex = index;
        this.offsetManager = offsetManager;
        this.defaultOnNull = defaultOnNull;
        this.formulaDefaultOnNull = formulaDefaultOnNull;
        this.dataLoader = dataLoader;
        this.formulaLoader = formulaLoader;
        this.specialLoader = specialLoader;
    }

    public CrystalValue fetchFieldValue(FieldDefinition fieldDef) throws FieldFetchException {
        CrystalValue value = null;
        try {
            if (fieldDef instanceof DatabaseFieldDefinition) {
                FieldOffsetItem item = this.offsetManager.getOffsetItem(fieldDef);

                if (fieldDef.isMemoField() || fieldDef.isBlobField()) {
                    if (!specialLoaded) {
                        // get the special record
                        specialRecord = specialLoader.getRecord(getRecordNumber(), specialRecord);
                        specialLoaded = true;
                    }
                    value = specialRecord.getValue(item);
                } else {
                    if (!dataLoaded) {
                        // get the database record
                        databaseRecord = dataLoader.getRecord(this.recordIndex, this.databaseRecord);
                        dataLoaded = true;
                    }
                    value = databaseRecord.getValue(item);
                }

                // make sure that we return a default CrystalValue if null and requested
                if (this.defaultOnNull && value == null) {
                    value = CrystalValue.zeroValueOf(fieldDef.getValueType());
                }
            } else if (fieldDef instanceof FormulaFieldDefinition) {
                if (!formulaLoaded) {
                    // get the formula record
                    formulaRecord = formulaLoader.getRecord(this.recordIndex, this.formulaRecord);
                    formulaLoaded = true;
                }
                // Formula offsets come from the recurring formula items, not from getOffsetItem.
                FieldOffsetItem item = this.offsetManager.getRecurringFormulaItem(fieldDef);
                value = formulaRecord.getValue(item);

                // make sure that we return a default CrystalValue if null and requested
                if (this.formulaDefaultOnNull && value == null) {
                    value = CrystalValue.zeroValueOf(fieldDef.getValueType());
                }
            } else if (fieldDef instanceof SQLExpressionFieldDefinition) {
                FieldOffsetItem item = this.offsetManager.getSqlExpressionItem(fieldDef);
                if (fieldDef.isMemoField() || fieldDef.isBlobField()) {
                    if (!specialLoaded) {
                        // get the special record
                        specialRecord = specialLoader.getRecord(getRecordNumber(), specialRecord);
                        specialLoaded = true;
                    }
                    value = specialRecord.getValue(item);
                } else {
                    if (!dataLoaded) {
                        // get the database record
                        databaseRecord = dataLoader.getRecord(this.recordIndex, this.databaseRecord);
                        dataLoaded = true;
                    }
                    value = databaseRecord.getValue(item);
                }

                // make sure that we return a default CrystalValue if null and requested
                if (this.defaultOnNull && value == null) {
                    value = CrystalValue.zeroValueOf(fieldDef.getValueType());
                }
            } else {
                // Any other definition type is rejected, and the catch below rewraps the failure
                // as a FieldFetchException.
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
            }
        } catch (SavedDataException e) {
            throw new FieldFetchException(e);
        }

        return value;
    }

    public CrystalValue fetchRequestValue(DataRequest dataRequest) {
        // Lookups by DataRequest are not supported here. This asserts and returns null.
        CrystalAssert.assertTrue(false);
        return null;
    }

    /**
     * Retrieve the record number for the current record.
     * 
     * @return the record number for the current record.
     * @throws FieldFetchException If the field number could not be fetched.
     */
    private int getRecordNumber() throws FieldFetchException {
        CrystalValue value = fetchFieldValue(SpecialDatabaseFieldDefinition.physicalRecordNumber);
        // This Java assert only runs with assertions enabled. Otherwise a non-number value fails
        // at the cast.
        assert value instanceof NumberValue;
        return ((NumberValue) value).getInt();
    }

    /**
     * Move to a specified record.
     * 
     * @param index the index of the record to retrieve
     * 
     * @throws SavedDataException If there is an error retrieving the record.
     */
    void setRecordIndex(int index) throws SavedDataException {
        // Moving to the same index keeps the records already loaded.
        if (this.recordIndex == index)
            return;

        // set that the fields have not now been loaded
        dataLoaded = false;
        formulaLoaded = false;
        specialLoaded = false;

        this.recordIndex = index;
    }
}
