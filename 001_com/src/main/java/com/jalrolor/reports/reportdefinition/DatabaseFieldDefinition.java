/*
 * Represents a report field bound to one query-engine database field, taking its names, value
 * type, size and read-only flag from that field and its table. Built directly, it needs
 * initialize() (or setDatabaseField) afterwards to fill those values. Saved through writeRecord,
 * it stores base field data in an inner record plus a save id from the data interface.
 * loadFromArchive and readRecord reverse this, rebuilding the field from the report's data
 * interface. Writing needs the data interface to be saving, and reading needs it to be loading.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

public class DatabaseFieldDefinition extends FieldDefinition
{

    /**
     * Maps the database field to a save id when writing and back to a field when reading; null
     * after the protected constructor until readRecord sets it.
     */
    private DataInterface dataInterface = null;

    private IDatabaseField databaseField = null;

    /**
     * Despite its name, initialize and readRecord fill this with the table name.
     */
    private String fieldName = "";

    /**
     * True when the field's table is not updatable; isReadOnly and isWritable both derive from it.
     */
    private boolean readOnly = false;

    /** The database field's own name, without its table. */
    private String shortName = "";

    /** The short text, filled by getCachedName on first use. */
    private String cachedName = null;

    protected DatabaseFieldDefinition(FieldManagerBase fieldManagerBase)
    {
        super(fieldManagerBase);
    }

    DatabaseFieldDefinition(FieldManagerBase fieldManagerBase, DataInterface _dataInterface, IDatabaseField _databaseField)
    {
        super(fieldManagerBase);
        this.dataInterface = _dataInterface;
        this.databaseField = _databaseField;
        // Only the read-only flag is set here; names, type and size stay at defaults until
        // initialize runs.
        this.readOnly = !_databaseField.getTable().isUpdatable();
    }

    /**
     * Requires databaseField to be non-null, since every step reads from it or its table.
     */
    void initialize()
    {
        this.fieldName = this.databaseField.getTable().getTableName();
        this.shortName = this.databaseField.getName();
        // A database field is named, and written in formulas, by its qualified name {table.field}.
        this.setName(this.databaseField.getFullName());
        this.setValueType(adjustValueType(this.databaseField.getValueType(), true));
        // Size is derived from the raw field size and the value type, so it is adjusted for the
        // type rather than copied.
        this.size = getAdjustedSize(this.databaseField.getValueType(), this.databaseField.getFieldSize(), true);
    }

    @Override
    public FieldID getFieldID()
    {
        // The ID carries the full name from getText(true), which DatabaseFieldID.resolve later
        // passes to the field manager.
        return DatabaseFieldID.create(this.getQualifiedName());
    }

    @Override
    public boolean isDatabaseField()
    {
        return true;
    }

    /**
     * A database field's value is read with each record (so it can be summarized, and formulas on it
     * are evaluated while reading).
     */
    @Override
    public boolean isEvaluatedWhileReading()
    {
        return true;
    }

    @Override
    public boolean isFromDatabase()
    {
        return true;
    }

    @Override
    public String getCachedName()
    {
        String str = this.cachedName;
        // An empty cached name counts as missing, so a field whose bare name is empty is re-read
        // and re-cached on every call.
        if (((str == null) || (str.length() == 0)))
        {
            str = this.getText(false);
            this.setCachedName(str);
        }
        return str;
    }

    @Override
    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    @Override
    public boolean isWritable()
    {
        return (!this.readOnly);
    }

    void setCachedName(String cachedName)
    {
        this.cachedName = cachedName;
    }

    public DataInterface getDataInterface()
    {
        return this.dataInterface;
    }

    public IDatabaseField getDatabaseField()
    {
        return this.databaseField;
    }

    void setDatabaseField(IDatabaseField _databaseField)
    {
        this.databaseField = _databaseField;
        // Re-running initialize keeps the table name, names, value type and size in step with the
        // new field.
        this.initialize();
    }

    @Override
    public String getQualifiedName()
    {
        return this.getText(true);
    }

    @Override
    public String getLongName()
    {
        return this.databaseField.getFullName();
    }

    @Override
    public String getCaseName()
    {
        return this.databaseField.getName();
    }

    @Override
    public String getText(boolean isQualifiedName)
    {
        String longName = ((isQualifiedName) ? this.databaseField.getFullName() : this.databaseField.getName());
        this.getCaseName();
        return longName;
    }

    public String getFieldName()
    {
        return this.fieldName;
    }

    void setFieldName(String _fieldName)
    {
        this.fieldName = _fieldName;
    }

    @Override
    void saveType(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Table name then short name follow the base type data, so any reader must take them in
        // that order.
        super.saveType(archive);
        archive.storeString(this.fieldName);
        archive.storeString(this.shortName);
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // An outer record of type 115 wraps an inner 114 record holding the base class data;
        // loadFromArchive checks for 115 and readRecord opens 114.
        archive.startRecord(115, 1792, 4);
        archive.startRecord(114, 1792, 2);
        super.writeRecord(archive);
        archive.endRecord();
        CrystalAssert.assertTrue(this.dataInterface.isSaving(), "Failed Assert: dataInterface.isSaving ()");
        // A save id from the data interface is stored in place of the field itself; readRecord
        // turns it back with loadDatabaseField.
        archive.storeInt(this.dataInterface.getSaveId(this.databaseField));
        archive.endRecord();
    }

    static DatabaseFieldDefinition loadFromArchive(ITslvInputRecordArchive archive, FieldManagerBase fieldManagerBase) throws SaveLoadException, ArchiveException
    {
        RecordInfo recordInfo = new RecordInfo();
        switch (archive.readRecordType(recordInfo).typeId)
        {
            case 115:
                DatabaseFieldDefinition databaseFieldDefinition = new DatabaseFieldDefinition(fieldManagerBase);
                databaseFieldDefinition.readRecord(archive);
                return databaseFieldDefinition;
            default:
                // Any record type other than 115 fails the assertion and raises a load error, so
                // no partial definition is returned.
                CrystalAssert.assertTrue(false, "Unexpected FileFormat");
                throw new SaveLoadException(ReportDefinitionResources.getFactory(),
                        "ErrorLoadingDatabaseFieldDef");
        }
    }

    @Override
    void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(114, 1792, 101);
        super.readRecord(archive);
        archive.endRecord();
        // Objects made by loadFromArchive come from the protected constructor with no data
        // interface, so it is taken from the owning report definition.
        this.dataInterface = this.fieldManager.getReportDefinition().getDataInterface();
        CrystalAssert.assertTrue((this.dataInterface != null));
        CrystalAssert.assertTrue(this.dataInterface.isLoading(), "Failed Assert: dataInterface.isLoading ()");
        int iREFId = archive.loadInt();
        this.databaseField = this.dataInterface.loadDatabaseField(iREFId);
        // Table name, short name and read-only flag are not in the record; they are rebuilt from
        // the loaded field and its table.
        this.fieldName = this.databaseField.getTable().getTableName();
        this.shortName = this.databaseField.getName();
        this.readOnly = !this.databaseField.getTable().isUpdatable();
        archive.endRecord();
    }

    @Override
    public boolean isSortable()
    {
        // Sortability depends only on the report's options, not on this field.
        return this.fieldManager.getReportDefinition().getReportOptions().isSortingEnabled();
    }

}
