package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.RecordInfo;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.queryengine.QueryEngineField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

/**
 * The Database Field Definition defines a source of data which comes directly from a
 * database, through a query engine field of a data interface. A field is either
 * stored or computed.<p>
 *
 * <b>Serialization:</b>
 * <ul>
 * <li>{@link #writeFieldRecord(ITslvOutputRecordArchive) writeFieldRecord(ITslvOutputRecordArchive writer)}
 * <li>{@link #readDatabaseField(ITslvInputRecordArchive, DataDefinition) readDatabaseField(ITslvInputRecordArchive reader, DataDefinition dataDefinition)}
 * <li>{@link #readFieldRecord(ITslvInputRecordArchive) readFieldRecord(ITslvInputRecordArchive)}.
 * </ul>
 */
public class DatabaseFieldDefinition extends CellValue
{
    private DataInterface					dataInterface		    = null;
    private QueryEngineField		queryEngineField	= null;
    private String                          tableName               = "";
    private boolean                         storedFlag              = false;


    /**
     * Database Field constructor.
     *
     * @param dataDefinition           The parent DataDefinition.
     */
    private DatabaseFieldDefinition(DataDefinition dataDefinition)
    {
        // Used only by readDatabaseField. The data interface and query engine field stay null
        // until readFieldRecord sets them.
        super(dataDefinition);
    }


    /**
     * Database Field constructor.
     *
     * @param dataDefinition	The parent DataDefinition.
     */
    DatabaseFieldDefinition(DataDefinition dataDefinition,
                                       DataInterface dataInterface,
                                       QueryEngineField qeField)
    {
        super(dataDefinition);

        this.dataInterface = dataInterface;
        this.queryEngineField = qeField ;
        // qeField must be non-null. The table name stays "" until loadFromEngine runs.
        this.storedFlag = qeField.isStored();
    }


    /**
     * update the reportDef with properties from the query engine.
     */
    void loadFromEngine()
    {
        // Requires a query engine field with a table. It overwrites the table name, text, type and
        // size.
        this.tableName = queryEngineField.getTable().getName();

        this.text = queryEngineField.getName();

        // compute new type information
        setValueType(resolveValueType(this.queryEngineField.getFieldType(),
                                                true));
        valueSize = resolveValueSize(this.queryEngineField.getFieldType(),
                                                    this.queryEngineField.getFieldLength(),
                                                    true);
    }


    /**
     * Is a database field.
     * <br><b>Returns:</b> true, this is a database field
     */
    public boolean isDatabaseField()
    {
        return true;
    }


    /**
     * @return the heading text; when empty it is set to the field's name. 
     */
    public String getHeadingText()
    {
        // Caches the field's short-form name as alternate text the first time it is found empty.
        // Later calls return that cached text.
        String s = this.alternateText;
        if ((s == null) || (s.length() == 0))
        {
            s = this.getNameOf(false);
            this.setAlternateText(s);
        }
        
        return s;
    }
    
    
    /**
     * Returns whether this field is stored.
     * <br><b>Returns:</b> true or false
     */
    public boolean isStoredField()
    {
        return this.storedFlag;
    }
    
    
    /**
     * Returns whether this field is computed at runtime.
     * <br><b>Returns:</b> true or false
     */
    public boolean isComputed()
    {
        return (!this.storedFlag);
    }


    /**
     * The associated data interface.
     *
     * @return DataInterface
     */
    public DataInterface getDataInterface()
    {
        return this.dataInterface;
    }


    /**
     * The associated query engine field.
     *
     * @return QueryEngineField
     */
    public QueryEngineField getQueryEngineField()
    {
        return this.queryEngineField;
    }


    void setQueryEngineField(QueryEngineField qeField)
    {
        // Reloads the table name, text, type, size and stored flag.
        this.queryEngineField= qeField;
        this.storedFlag= qeField.isStored();
        
        // reset internal state
        loadFromEngine();
    }
    
    
    /**
     * Returns the long name.
     *
     * @return Full name as a String
     */
    public String getName()
    {
        return getNameOf(true);
    }


    /**
     * Returns the long name of the query engine field.
     *
     * @return Full name as a String
     */
    public String getStoredText()
    {
        return this.queryEngineField.getLongName();
    }


    /**
     * Returns the query engine short field name.
     *
     * @return String
     */
    public String getShortName()
    {
        return this.queryEngineField.getShortName();
    }
    
    
    /**
     * Returns the long name of the query engine field if longName is true,
     * otherwise its plain name.
     *
     * @return name as a String
     */
    public String getNameOf(boolean longName)
    {
        String s = (longName
                    ? this.queryEngineField.getLongName()
                    : this.queryEngineField.getName());
        // the short name is requested but not used
        getShortName();

        return s;
    }
    
    
    /**
     * Returns the parent table name.
     * <br><b>Returns:</b> String
     */
    public String getTableName()
    {
        return this.tableName;
    }


    /**
     * Set the table name reference.
     */
    void setTableName(String tableName)
    {
        this.tableName= tableName;
    }


    /**
     * Write the database Field Definition.
     */
    void writeFieldRecord(ITslvOutputRecordArchive writer) throws ReportException, ReadException
    {
        // Outer record 115 holds inner record 114 with the base fields, followed by an int field
        // id. readDatabaseField consumes the 115 header, and readFieldRecord reads the rest in
        // this order.
        writer.startRecord(115, 1792, 4);
        writer.startRecord(114, 1792, 2);
        super.writeFieldRecord(writer);
        writer.endRecord();

        // ask the data interface for the field id to write
        Assertions.checkWithMessage(this.dataInterface.isSaving(), "Failed Assert: dataInterface.isSaving ()");

        // The id comes from the data interface, which must be in saving mode. readFieldRecord
        // later resolves it through loadField.
        int fieldId = this.dataInterface.saveField(this.queryEngineField);

        writer.storeInt32(fieldId);
        writer.endRecord();
    }


    /**
     * Read Database field from stream.
     * <br><b>Returns:</b> DatabaseFieldDefinition
     */
    static DatabaseFieldDefinition readDatabaseField(ITslvInputRecordArchive reader, DataDefinition dataDefinition)
        throws ReportException, ReadException
    {
      // The record header is read here, so readFieldRecord starts at the inner record 114.
      RecordInfo rii;
      DatabaseFieldDefinition theDatabaseField;
        // read the next format type in the stream
        rii = reader.loadRecord(new RecordInfo());

        // switch on the record type returned
        switch (rii.recordType)
        {
            case 115:
                // create the database field
                theDatabaseField = new DatabaseFieldDefinition(dataDefinition);
                theDatabaseField.readFieldRecord(reader);
                break;
            default:
                // should never hit this
                Assertions.checkWithMessage(false, "Unexpected FileFormat");
                // Any record type other than 115 fails the load with a ReportException.
                throw new ReportException(ReportDefinitionResources.getFactory(),"ErrorLoadingDatabaseFieldDef");
        }
        return theDatabaseField;
    }


    /**
     * Read the database field record.
     */
    void readFieldRecord(ITslvInputRecordArchive reader)
        throws ReportException, ReadException
    {
        reader.loadRecord(114, 1792, 101);

        super.readFieldRecord(reader);
        reader.skipRestOfRecord();

        // get the data interface
        this.dataInterface = DefinitionFactory.getInstance().getDataInterface();

        // requires data interface exists before update
        Assertions.check(this.dataInterface != null);
        // The data interface comes from the factory singleton, not from the parent DataDefinition,
        // and must be in loading mode.
        Assertions.checkWithMessage(this.dataInterface.isLoading(), "Failed Assert: dataInterface.isLoading ()");

        // read the field id
        int fieldId = reader.loadInt32();

        // load the field from the data interface
        this.queryEngineField= this.dataInterface.loadField(fieldId);

        // now update reportDef
        this.tableName = queryEngineField.getTable().getName();
        // The stored flag and the table name are taken from the loaded field, not from the stream.
        this.storedFlag= queryEngineField.isStored();

        // end of record
        reader.skipRestOfRecord();
    }
}
