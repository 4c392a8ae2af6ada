/*
 * Represents one table column in the query engine, keeping its name, description, value type,
 * size, attributes and precision in a DbFieldInfo that the getters and setters read and write in
 * place. A field is built from a database-library field, from a plain FieldInfo, or empty and then
 * filled from an archive record by readRecord. compareField later copies a newer definition in and
 * reports how big the change was. Every identity string (full name, formula form, unique name,
 * field key) is built from the table alias and the field name.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

public class DatabaseField extends QEBase implements IDatabaseField, IQEPersist, Cloneable
{

	/**
	 * Owning table. It may be null, and then names carry no alias prefix and the field is neither
	 * updatable nor read-only.
	 */
	protected ITable table = null;

	protected com.torvevia.reports.jdbinterface.common.IDatabaseField dbField = null;

	/**
	 * Source of every attribute this class exposes. It stays null when the first constructor gets
	 * a null library field.
	 */
	protected DbFieldInfo fieldInfo = null;

	/**
	 * Set by readRecord and returned by isDirty, so a field read from an archive starts out dirty.
	 */
	protected boolean loaded = false;

	public DatabaseField(Session session, ITable table, com.torvevia.reports.jdbinterface.common.IDatabaseField dbField)
	{
		super(session);
		this.table = table;
		this.dbField = dbField;
		if (this.dbField != null)
		{
			DbFieldInfo tempFieldInfo = null;
			DbFieldInfo dbInfo = dbField.GetInfo();
			if (null != dbInfo)
			{
				tempFieldInfo = dbInfo.clone();
			}
			// table.getTableInfo() is called without a check here, so table must be non-null
			// whenever dbField is.
			this.fieldInfo = new DbFieldInfo(tempFieldInfo, table.getTableInfo());
		}
	}

	public DatabaseField(Session session, ITable table, FieldInfo fieldInfo)
	{
		super(session);
		this.table = table;
		// Unlike the first constructor, this one accepts a null table and then passes no table
		// info.
		this.fieldInfo = new DbFieldInfo(fieldInfo, table != null ? table.getTableInfo() : null);
	}

	public DatabaseField(Session session, ITable table)
	{
		this(session, table, (FieldInfo) null);
	}

	public DatabaseField(Session session)
	{
		this(session, null, (FieldInfo) null);
	}

	@Override
  public FieldKey getFieldKey()
	{
		// The key uses the full name, so one field name under two table aliases yields two
		// distinct keys.
		return new FieldKey(FieldDefinitionType.DATABASE, getFullName());
	}

	@Override
	public DbFieldInfo getFieldInfo()
	{
		return this.fieldInfo;
	}

	@Override
	public ITable getTable()
	{
		return this.table;
	}

	void setTable(ITable table)
	{
		this.table = table;
	}

	/**
	 * Copies newDBField's definition into fieldInfo and returns 0 for no change, 4 when the field
	 * counts as deleted and recreated, or 16 for a size, attribute or precision change on a
	 * non-string field; once 4 is set it is never replaced. Example: if only the scale of a number
	 * field moves from 2 to 4, the result is 16; if a string field's size grows from 20 to 40, the
	 * result is 4.
	 */
	@Override
  public int compareField(IDatabaseField newDBField) throws QueryEngineException
	{
		if (newDBField == null)
		{
			throw new NullPointerException();
		}

		int iRetcode = 0;

		String name = newDBField.getName();
		ValueType dataType = newDBField.getDataType();
		String description = null;
		String oldDescription = null;

		// Null descriptions count as empty and both sides are trimmed, so edge whitespace alone is
		// no change; the value stored, however, is the new untrimmed description.
		if (this.fieldInfo.m_Description == null)
		{
			oldDescription = "";
		}
		else
		{
			oldDescription = this.fieldInfo.m_Description.trim();
		}

		if (newDBField.getDescription() == null)
		{
			description = "";
		}
		else
		{
			description = newDBField.getDescription().trim();
		}

		int fieldSize = newDBField.getFieldSize();
		// Precision goes into m_Attributes and scale into m_Precision, the same pairing
		// getPrecision and getScale use.
		int attributes = newDBField.getPrecision();
		int precision = newDBField.getScale();

		// Infer the changes
		if (((this.fieldInfo.m_Name != null) && (!this.fieldInfo.m_Name.equals(name))) || ((this.fieldInfo.m_Name == null) && (name != null)) || (this.fieldInfo.dataType != dataType))
		{
			// Name and/or type have changed, so the field was deleted and recreated
			this.fieldInfo.m_Name = name;
			this.fieldInfo.dataType = dataType;
			iRetcode = 4;
		}

		if (!oldDescription.equals(description))
		{
			this.fieldInfo.m_Description = newDBField.getDescription();
			iRetcode = 4;
		}

		if (this.fieldInfo.fieldSize != fieldSize)
		{
			this.fieldInfo.fieldSize = fieldSize;
			// Unless an earlier check already chose 4, a size change on a string means recreation
			// (4) and on any other type gives 16.
			if ((iRetcode & 4) == 0)
			{
				// A string whose size changes is deleted and recreated
				if (this.fieldInfo.dataType != ValueType.string)
				{
					iRetcode = 16;
				}
				else
				{
					iRetcode = 4;
				}
			}
		}

		if ((this.fieldInfo.m_Attributes != attributes) || (this.fieldInfo.m_Precision != precision))
		{
			this.fieldInfo.m_Attributes = attributes;
			this.fieldInfo.m_Precision = precision;
			if ((iRetcode & 4) == 0)
			{
				iRetcode = 16;
			}
		}

		return iRetcode;
	}

	@Override
  public String getName()
	{
		return this.fieldInfo.m_Name;
	}

	public void setName(String m_Name)
	{
		this.fieldInfo.m_Name = m_Name;
	}

	@Override
  public String getDescription()
	{
		return this.fieldInfo.m_Description;
	}

	public void setDescription(String m_Description)
	{
		this.fieldInfo.m_Description = m_Description;
	}

  public ValueType getDataType()
	{
		return this.fieldInfo.dataType;
	}

	public void setDataType(ValueType v)
	{
		this.fieldInfo.dataType = v;
	}

  public int getFieldSize()
	{
		return this.fieldInfo.fieldSize;
	}

	public void setFieldSize(int i)
	{
		this.fieldInfo.fieldSize = i;
	}

	@Override
  public FieldKind getFieldKind()
	{
		return FieldKind.database;
	}

  /**
   * Adds the alias and a dot only when there is a table with a non-empty alias: alias Orders and
   * name Id give Orders.Id, and no table or an empty alias gives just Id.
   */
  public String getFullName()
	{
		String s = "";
		if (this.table != null)
		{
			String alias = this.table.getAlias();
			if ((alias != null) && (alias.length() > 0))
			{
				s = alias + '.';
			}
		}
		return s + fieldInfo.m_Name;
	}


	@Override
	public int getPrecision()
	{
		return this.fieldInfo.m_Attributes;
	}

	public void setAttributes(int m_Attributes)
	{
		this.fieldInfo.m_Attributes = m_Attributes;
	}


	@Override
	public int getScale()
	{
		return this.fieldInfo.m_Precision;
	}

	public void setPrecision(int m_Precision)
	{
		this.fieldInfo.m_Precision = m_Precision;
	}

	/**
	 * The casts require ss to be a SaveState and the table to implement IQEPersist.
	 */
	@Override
  public void save(Object ss) throws SaveLoadException, QueryEngineException
	{ 
		SaveState saveState = (SaveState) ss;
		saveState.save(this, (IQEPersist) this.table);
	}

	/**
	 * Writes this field's record to the archive of the save state.
	 *
	 * @param ss
	 *            The save state.
	 */
	@Override
  public synchronized void load(Object ss) throws SaveLoadException, QueryEngineException
	{
		SaveState saveState = (SaveState) ss;
		// Save the data
		IOutputRecordArchive archive = saveState.getArchive();
		// 0x902 is the record version
		archive.startRecord(QEFileFormat.DATABASE_FIELD, 0x902, 4, saveState.getId(this));
		// Values are written in the order readRecord reads them back.
		archive.storeString("Name", this.fieldInfo.m_Name);
		archive.storeString("Description", this.fieldInfo.m_Description);
		archive.storeEnum("DataType", this.fieldInfo.dataType.value(), saveState.getDataTypeNames());
		archive.storeInt32("FieldSize", this.fieldInfo.fieldSize);

		archive.storeInt32("Attributes", this.fieldInfo.m_Attributes);
		archive.storeInt32("Precision", this.fieldInfo.m_Precision);
		archive.endRecord();
	}

	/**
	 * The two-argument constructor builds fieldInfo from a null FieldInfo and the table's info.
	 * The archive record then overwrites its values.
	 */
	static DatabaseField load(Session session, ITable table, LoadState loadState, IInputRecordArchive archive) throws SaveLoadException
	{

		// Create a field
		DatabaseField field = new DatabaseField(session, table);
		// Initialize from the archive.
		field.readRecord(loadState, archive);
		return field;
	}

	synchronized void readRecord(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException
	{
		// The flag is set before any read, so isDirty is true even if a later read throws.
		this.loaded = true;
		// Get the record info
		RecordInfo recordInfo = archive.loadRecord(QEFileFormat.DATABASE_FIELD);

		// Register this field.
		loadState.register(this, recordInfo.objectId);

		this.fieldInfo.m_Name = archive.loadString("Name");
		this.fieldInfo.m_Description = archive.loadString("Description");
		this.fieldInfo.dataType = ValueType.fromInt(archive.loadEnum("DataType", loadState.getNameToValue()));
		this.fieldInfo.fieldSize = archive.loadInt32("FieldSize");

		// Records older than 0x901 have no Attributes, and those older than 0x902 have no
		// Precision; those values keep what fieldInfo already held.
		if (recordInfo.schemaVersion >= 0x901)
		{
			this.fieldInfo.m_Attributes = archive.loadInt32("Attributes");
		}

		if (recordInfo.schemaVersion >= 0x902)
		{
			this.fieldInfo.m_Precision = archive.loadInt32("Precision");
		}

		// Moves past whatever this record still holds, so the next read starts after it.
		archive.skipRestOfRecord();
	}


	@Override
	public boolean isDirty ()
	{
		return this.loaded;
	}

	@Override
	public void setDirty (boolean dirty)
	{
		this.loaded = dirty;
	}

	/**
	 * The shallow copy shares table and dbField, and only fieldInfo is replaced with
	 * fieldInfo.clone().
	 */
	@Override
	public DatabaseField clone()
	{
		Object d = null;
		try
		{
			DatabaseField newField = (DatabaseField) super.clone();
			newField.fieldInfo = fieldInfo.clone();
			return newField;
		}
		catch (CloneNotSupportedException e)
		{
			throw new UnsupportedOperationException(e);
		}

	}

	@Override
	public ValueType getValueType()
	{
		return this.fieldInfo.dataType;
	}

	@Override
	public ValueType getBaseValueType()
	{
		return getValueType().getBaseValueType();
	}
	
	public boolean isUpdatable ()
	{
		return this.table != null && this.table.isUpdatable();
	}
	
	public boolean isReadOnly()
	{
		// With no table, both this and isUpdatable return false; otherwise the result is the
		// inverse of the table's updatable flag.
		if ( this.table == null)
		{
			return false;
		}
		
		return !isUpdatable();
	}
	
	/** 
	 * @return a value like: {tableAlias.fieldName} 
	 */
	@Override
	public String getFormulaForm ()
	{
		// Example: {Orders.Id}, or {Id} when there is no alias.
		StringBuilder sb = new StringBuilder("{");
		sb.append(getFullName());
		sb.append("}");
		return sb.toString();
	}
		
	@Override
	public FormulaValueType getFormulaValueType()
	{
		// Every number type first becomes 6, so the switch only remaps 13 to 11 and 14 to 255; any
		// other code reaches FormulaValueType.fromInt unchanged.
		int dataType = this.fieldInfo.dataType.value();
		if ( this.fieldInfo.dataType.isNumber())
		{
			dataType = 6;
		}
		
		// Map the value types 13 and 14 onto other formula value types
		switch ( dataType)
		{
			case 13 :
				dataType = 11; 
				break;
				
			case 14 :
				dataType = 255;
				break;
				
			default:
				break;
		}
		
		return FormulaValueType.fromInt( dataType);
	}  
	
	@Override
	public String toString()
	{
		// Unlike getFullName, this always prints the alias and a dot, and it needs a non-null
		// table.
		return getTable().getAlias() + "." + this.fieldInfo.m_Name;
	}

	@Override
	public String getTableAlias()
	{
		return this.table.getAlias();
	}
	

    @Override
    public String getUniqueName() {
        // Same text as getFormulaForm, so two fields share a unique name only when both alias and
        // name match.
        return getFormulaForm();
    }

    @Override
    public boolean isSummaryOnly() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return getFullName();
    }
}
