/*
 * Represents a report field bound to a database column, whose metadata comes from a query-engine
 * field object. reload() copies the table name, field name, value type and size from that object.
 * The field acts as a formula that refers to itself by name. Writing nests a record holding the
 * base field data inside an outer record that also stores the field's integer index from the data
 * interface. load() and readField() reverse this by turning the stored index back into the
 * query-engine field, with the data interface taken from the parent's field factory.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

public class DatabaseFieldDef extends FieldDefinition2
{
	/**
	 * Maps query-engine fields to integer indexes on save, and maps indexes back to fields on
	 * load.
	 */
	private DataInterface dataInterface = null;			
	private IDatabaseField queryEngine = null;
	private String tableName = "";	
	private boolean tryKind = false;
	
	/**
	 * Used only by load(), where readField() fills dataInterface, queryEngine, tableName and
	 * tryKind.
	 */
	private DatabaseFieldDef(FieldManagerBase parent) { super(parent); }

	/**
	 * Does not call reload(), so tableName stays empty until reload() or setQueryEngine() runs.
	 */
	DatabaseFieldDef(FieldManagerBase parent, DataInterface dataInterface, IDatabaseField queryEngine)
	{ 
		super(parent);
		this.dataInterface = dataInterface;
		this.queryEngine = queryEngine;
		this.tryKind = queryEngine.isTryKind();		
	}				

	void reload()
	{
		tableName = queryEngine.getTable().getTableName();
		fieldName = queryEngine.getName();
		this.setValueType(resolveValueType(queryEngine.getValueType(), true));
		this.valueSize = resolveValueSize(queryEngine.getValueType(), queryEngine.getFieldSize(), true);
	}

	/**
	 * Builds the reference from the cached fieldName, so it reflects the name as of the last
	 * reload() or read.
	 */
	public Expression getFormulaSource()
	{
		return (NamedObjectRef.create(fieldName));		
	}

	public boolean isFormula()
	{
		return true;
	}

	/**
	 * Fills the custom text lazily: when it is null or empty, the short field name is stored, so
	 * later calls return that stored value.
	 */
	public String getCustomOrBaseText()
	{
		String retVal = this.customText;
		if (retVal == null || retVal.length() == 0)
		{
			retVal = getEmptyText(false);
			this.setCustomText(retVal);
		}
		return retVal;
	}
								
	public boolean isTryKind() { return tryKind; }
	public boolean isDoKind() { return !tryKind; }
	public DataInterface getDataInterface() { return dataInterface; }
	public IDatabaseField getQueryEngine() { return queryEngine; }
	/**
	 * Swapping the field immediately re-derives the cached table name, field name, value type and
	 * size.
	 */
	void setQueryEngine(IDatabaseField fldQueryEngine) 
	{ 
		queryEngine = fldQueryEngine;
		reload();
	}

	public String getDisplayName() { return getEmptyText(true); }
	public String getRawName() { return queryEngine.getFullName(); }
	public String getEmptyString() { return(queryEngine.getEmptyString());	}
	/**
	 * true gives the full name, which getDisplayName uses; false gives the short name, which
	 * getCustomOrBaseText uses.
	 */
	public String getEmptyText(boolean title)
	{ 
		String fullText = title ? queryEngine.getFullName() : queryEngine.getName();
		getEmptyString();
		return (fullText);
	}
	public String getTableName() { return tableName; }
	void setTableName(String name) { tableName = name; }

	void writeType(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException 
	{ 
		super.writeType(writer); 
        // Table name then field name follow the superclass data; a reader must consume them in
        // this order.
        writer.storeString(tableName);
        writer.storeString(fieldName);
	}

	void writeField(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException 
	{ 	
		// Outer record 115 wraps inner record 114, which holds the base field data; the field
		// index follows the inner record, and load() and readField() expect exactly this nesting.
		writer.startRecord(115, 1792, 4);
		writer.startRecord(114, 1792, 2);
		super.writeField(writer);
		writer.endRecord();
		CrystalAssert.assertWithMessage(dataInterface.isSaving(), "Failed Assert: dataInterface.isSaving ()");
		writer.storeInt32(dataInterface.getFieldIndex(queryEngine));
		writer.endRecord();		
	}

	static DatabaseFieldDef load(ITslvInputRecordArchive reader, FieldManagerBase parent) throws ReportException, ArchiveException 
	{  
		DatabaseFieldDef retVal = null;	
        // Only an outer record id of 115 is accepted; any other id raises ReportException.
        switch(reader.loadAnyRecord(new RecordInfo()).id)
        {
			case 115   : 
				retVal = new DatabaseFieldDef(parent);
				retVal.readField(reader);
				break;
        	default    :
        	{
        		CrystalAssert.assertWithMessage(false,  "Unexpected FileFormat");
        		throw(new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingDatabaseFieldDef"));
        	}
        }

        return(retVal);		
	}

	void readField(ITslvInputRecordArchive reader) throws ReportException, ArchiveException 
	{ 
		reader.loadRecord(114, 1792, 101);
		super.readField(reader);
		// Skips whatever remains of the inner record, so the next read starts at the field index.
		reader.skipRestOfRecord();
		// The data interface comes from the parent's field factory rather than the file, and it
		// must be in loading state.
		dataInterface = this.parent.getFieldFactory().getDataInterface();
		CrystalAssert.assertTrue(dataInterface != null);
		CrystalAssert.assertWithMessage(dataInterface.isLoading(), "Failed Assert: dataInterface.isLoading ()");
		int queryEngineID = reader.loadInt32();
		// Resolves the index written by writeField; the table name and tryKind are then re-derived
		// from the resolved field.
		queryEngine = dataInterface.getField(queryEngineID);						
		tableName = queryEngine.getTable().getTableName();
		tryKind = queryEngine.isTryKind();				
		reader.skipRestOfRecord();
	}	
}
