package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.Fields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An index over fields of one table. It stores only field names; getFields resolves them against
 * the table on every call, so a name with no matching table field is left out of the result.
 */
public class Index extends QEBase implements IIndex, IQEPersist, Cloneable
{
    /**
     * The table that this index belongs to.
     */
    protected ITable table = null;

    /**
     * Name of the index.
     */
    protected String name = null;

    /**
     * True if this index is a primary key.
     */
    protected boolean primaryKey = false;

    /**
     * True if the index only contains unique values.
     */
    protected boolean uniqueValues = true;

    /**
     * Names of fields in this index.
     */
    protected List fieldNames = new ArrayList();

    protected boolean loaded = false;

    public Index(ITable table)
    {
        // The session is taken from the table, so table must not be null and its session must be a
        // Session.
        super((Session) table.getSession());
        this.table = table;
    }

    @Override
    public ITable getTable()
    {
        return table;
    }

    /**
     * The session given to the constructor is kept; only the table reference changes.
     */
    void setTable(ITable table)
    {
        this.table = table;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Null and empty names are ignored. Duplicates are kept.
     */
    public void addFieldName(String name)
    {
        if (name!=null && name.length()>0)
        {
            fieldNames.add(name);
        }
    }

    @Override
    public ICollectionBase getFields() throws QueryEngineException
    {
        // A new read-only collection is built on each call, so callers cannot change the index
        // fields through it.
        Fields fields = null;
        {
            fields = new Fields(true);
            ICollectionBase tFields = table.getFields();
            for (Iterator iFields = fieldNames.iterator(); iFields.hasNext(); )
            {
                String name = (String) iFields.next();
                IField tField = (IField) tFields.getByName(name);
                // A missing field trips the assertion but is then skipped rather than added.
                CrystalAssert.assertTrue(tField != null);
                if (tField != null)
                {
                    fields.add(tField);
                }
            }
            fields.setReadOnly(true);
        }

        return fields;
    }

    @Override
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey)
    {
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean hasUniqueValues()
    {
        return uniqueValues;
    }

    public void setUniqueValues(boolean uniqueValues)
    {
        this.uniqueValues = uniqueValues;
    }

    /**
     * Returns true if this index is the same as the specified index.
     * Always returns false.
     */
    @Override
    public boolean isDuplicateOf(IIndex otherIndex) throws QueryEngineException
    {
        return false;
    }

    /**
     * Registers the table and the index fields as dependencies of this index.
     */
    @Override
    public void registerDependencies(Object vState)
            throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState state = (SaveState) vState;
        List dependentObjects = new ArrayList();
        // The table comes first, then each resolved field. They are registered as dependencies of
        // this index, which refers to the fields by id when written.
        dependentObjects.add(table);
        dependentObjects.addAll(this.getFields());
        state.saveWithDependencies(this, dependentObjects);
    }

    /**
     * Writes this index to the archive.
     */
    @Override
    public synchronized void writeToArchive(Object vState)
            throws SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState state = (SaveState) vState;
        IOutputRecordArchive ra = state.getArchive();

        // The order of fields written here must match loadFromArchive: Name, IsPrimaryKey,
        // HasUniqueValues, then the field references.
        ra.writeRecord(QEFileFormat.INDEX_RECORD, 2304, 4, state.getId(this));

        ra.writeStringField("Name", name);
        ra.writeBooleanField("IsPrimaryKey", primaryKey);
        ra.writeBooleanField("HasUniqueValues", uniqueValues);
        // write references to the index fields
        QEFileFormat.writeReferences(this.getFields(), state, QEFileFormat.FIELD_REFERENCES,
                       "Field");

        // Closes the index record opened above, after the nested field-reference record.
        ra.endRecord();
    }

    /**
     * Creates an index for the given table and loads it from the archive.
     */
    static Index createFromArchive(Session session, ITable table, LoadState vState,
                                   IInputRecordArchive ra)
            throws SaveLoadException, ArchiveException, QueryEngineException
    {
        Index index = new Index(table);
        index.loadFromArchive(vState, ra);
        return index;
    }

    /**
     * Loads this index from the archive.
     */
    synchronized void loadFromArchive(LoadState state, IInputRecordArchive ra)
            throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Set before anything is read, so the flag stays true even if loading fails part way.
        loaded = true;
        // Registers this index under its saved id before the remaining fields are read.
        state.add(this, ra.readRecord(QEFileFormat.INDEX_RECORD).typeId);
        name = ra.readStringField("Name");
        primaryKey = ra.readBooleanField("IsPrimaryKey");
        uniqueValues = ra.readBooleanField("HasUniqueValues");

        // Ids are collected first and are resolved to names only after the reference record has
        // been skipped.
        ArrayList fieldIds = new ArrayList();
        {
            // Read the ids of the fields referenced by this index
            int numFields = ra.findRecordId(QEFileFormat.FIELD_REFERENCES);
            // If findRecordId returns zero or less, the loop does not run and the index ends up
            // with no fields.
            for (int i = 0; i < numFields; i++)
            {
                int fieldId = ra.readLengthField("Field");
                fieldIds.add(new Integer(fieldId));
            }
            // Moves past the field-reference record once its entries have been read.
            ra.skipRecord();
        }

        if (fieldIds.isEmpty() == false)
        {
            for (Iterator iFieldIds = fieldIds.iterator(); iFieldIds.hasNext(); )
            {
                Integer fieldId = (Integer) iFieldIds.next();
                // The fields are referenced by id, so they must already have been loaded.
                IField nameField = (IField) state.getObjectForId(fieldId);

                // An id that maps to no loaded object stops loading with ErrorLoadingIndex.
                if (nameField == null)
                {
                    CrystalAssert.assertTrue(false);
                    throw new SaveLoadException(QueryEngineResources.getFactory(), "ErrorLoadingIndex");
                }

                // Stores the field name rather than the field, matching how addFieldName fills the
                // list.
                String fieldName = nameField.getName();

                // Append the field name to the list of field names in the index
                fieldNames.add(fieldName);
            }
        }
        // Closes the INDEX_RECORD read at the start of this method.
        ra.endRecord();
    }

    @Override
    public boolean isLoaded()
    {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException
    {
        Index copy = (Index) super.clone();
        copy.fieldNames = new ArrayList(fieldNames);
        return copy;
    }
}
