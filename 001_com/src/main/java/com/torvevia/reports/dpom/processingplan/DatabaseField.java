/*
 * Describes a field backed by a database column, identified by a table alias and a column name on
 * top of the common properties kept by Field. Construction and loading both end in validate, which
 * runs Field's checks first and then requires a non-empty alias and column name. saveRecord and
 * loadRecord wrap Field's own record inside this class's record. Equality and hashing extend
 * Field's with the two extra strings.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

public class DatabaseField extends Field implements IDatabaseField
{
    /**
     * getName returns this column name rather than Field's name, while getFieldKey and
     * getDisplayName still use the name passed to Field's constructor.
     */
    private String fieldName;
    private String tableAlias;

    /**
     * Lazily computed hashCode. A value of 0 means it has not been computed yet, so a hash that
     * really is 0 is recomputed on every call, which still gives the same result.
     */
    private int hashCache = 0;

    public DatabaseField(String tableAlias, String fieldName, String name, String formulaForm, String description, ValueType valueType, int size) throws DataProcessingException
    {
        super(name, formulaForm, description, valueType, size);

        this.tableAlias = tableAlias;
        this.fieldName = fieldName;

        // Runs after both strings are set, so a null or empty alias or column name makes
        // construction fail with DataProcessingException.
        validate();
    }

    /**
     * Leaves every property unset; only load uses it, and loadRecord then fills in and validates
     * the object.
     */
    private DatabaseField()
    {
    }

    public FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.DATABASE;
    }

    void validate() throws DataProcessingException
    {
        super.validate();

        if (tableAlias == null || tableAlias.length() == 0)
        {
            throw new DataProcessingException("JRC00003348", null, DataProcessingResources.getFactory(), "TableAliasIsInvalid");
        }

        if (fieldName == null || fieldName.length() == 0)
        {
            throw new DataProcessingException("JRC00003349", null, DataProcessingResources.getFactory(), "DatabaseFieldNameIsInvalid");
        }
    }

    /**
     * Returning true makes Field.getEvaluationType report RECURRING for database fields, because
     * isAggregate stays false.
     */
    public boolean isDeferred()
    {
        return true;
    }

    public String getTableAlias()
    {
        return tableAlias;
    }

    public String getName()
    {
        return fieldName;
    }

    void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // Field's record is written between this start and endRecord, ahead of the column name and
        // alias. loadRecord reads them back in exactly this order, and the first two arguments it
        // passes to loadNextRecord match the ones here.
        archive.startRecord(10, 3072, 4);

        super.saveRecord(archive);

        archive.storeString(fieldName);
        archive.storeString(tableAlias);

        archive.endRecord();
    }

    public static DatabaseField load(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        DatabaseField dbField = new DatabaseField();

        dbField.loadRecord(archive);

        return dbField;
    }

    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(10, 3072, 6);

        super.loadRecord(archive);

        fieldName = archive.loadString();
        tableAlias = archive.loadString();

        // Skips anything left unread in this record, so reading continues after it.
        archive.skipRestOfRecord();

        try
        {
            validate();
        }
        catch (DataProcessingException e)
        {
            // A validation failure is rethrown as SaveLoadException with the original as its
            // cause, so callers of load only have to handle one exception type.
            throw new SaveLoadException("JRC00003350", null, e);
        }
    }

    @Override
    public int hashCode()
    {
        if (hashCache==0)
        {
            int hashCode = super.hashCode();

            // Folds the column name and alias onto Field's hash, covering the same properties that
            // equals compares, so equal fields hash equally.
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(fieldName);
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(tableAlias);

            hashCache = hashCode;
        }

        return hashCache;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || (o.getClass() != this.getClass()))
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        DatabaseField other = (DatabaseField) o;

        return EqualsUtil.areEqual(fieldName,  other.fieldName) &&
               EqualsUtil.areEqual(tableAlias, other.tableAlias);
    }
}
