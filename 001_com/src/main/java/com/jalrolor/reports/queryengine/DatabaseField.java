package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.value.ValueType;

/**
 * class DatabaseField implements a field/column definition in a database.
 */
public class DatabaseField
extends QEBase
implements IDatabaseField, IQEPersist, Cloneable
{
	protected ITable table = null;
	protected String name = null;
	protected String description = null;
	protected ValueType dataType = ValueType.unknownType;
	protected int fieldSize = 0;
	protected int attributes = 0;
	protected int precision = 0;
	protected int scale = 0;
	protected boolean loaded = false;

	public DatabaseField(Session session, ITable table)
	{
		this(session, table, (FieldInfo) null);
	}

	public DatabaseField(Session session, ITable table, FieldInfo fi)
	{
		super(session);
		this.table = table;
		if (fi != null)
		{
			dataType = fi.valueType;
			fieldSize = fi.size;
			attributes = fi.attributes;
			precision = fi.precision;
			scale = fi.scale;
		}
	}
	
	public DatabaseField(Session session)
	{
		this(session, null);
	}

	@Override
	public ITable getTable()
	{ return table; }

	void setTable(ITable table)
	{ this.table = table; }

	/**
	 * Copies the given field's properties into this one. Returns 4 when the name,
	 * description or data type changed (or the size of a string field),
	 * 16 when only size, attributes or precision changed, and 0 otherwise.
	 */
	@Override
	public int updateFrom(IDatabaseField field) throws QueryEngineException
	{
		if (field == null)
			throw new NullPointerException();

		// Bit result for the caller: 4 for a relevant change, 16 for a minor one, 0 when nothing
		// differs.
		int action = 0;

		boolean relevantPropertyChanged = false;
		String fieldName = field.getName();
		String fieldDescription = field.getDescription();
		ValueType fieldDataType = field.getValueType();
		int fieldFieldSize = field.getFieldSize();
		int fieldAttributes = field.getAttributes();
		int fieldPrecision = field.getPrecision();

		// Null-aware comparison, so a null name or description equals only another null.
		if (
			(name != null && !name.equals(fieldName))
			|| (name == null && fieldName != null)
			|| (description != null && !description.equals(fieldDescription))
			|| (description == null && fieldDescription != null)
			|| (dataType != fieldDataType)
			)
		{
			name = fieldName;
			description = fieldDescription;
			dataType = fieldDataType;
			relevantPropertyChanged = true;
			action |= 4;
		}

		if (fieldSize != fieldFieldSize)
		{
			fieldSize = fieldFieldSize;
			// When the name, description or type already changed, the 4 stands and the size change
			// adds no 16 on top.
			if (!relevantPropertyChanged)
			{
				// A size change is reported as 4 rather than 16 for string fields, since there
				// the size is part of the type itself.
				if (dataType != ValueType.stringType)
				{
					relevantPropertyChanged = true;
					action |= 16;
				}
				else
				{
					relevantPropertyChanged = true;
					action |= 4;
				}
			}
		}

		if (
			(attributes != fieldAttributes)
			|| (precision != fieldPrecision)
			)
		{
			attributes = fieldAttributes;
			precision = fieldPrecision;
			// Only one action bit is ever set: a 4 from an earlier step suppresses the 16 here.
			if (!relevantPropertyChanged)
			{
				relevantPropertyChanged = true;
				action |= 16;
			}
		}

		return action;

	}

	/**
	 * Returns the name of the field.
	 */
	@Override
	public String getName()
	{ return name; }

	/**
	 * Sets the field's name.
	 */
	public void setName(String fieldName)
	{ name = fieldName; }

	/**
	 * Returns the field description.
	 */
	@Override
	public String getDescription()
	{ return description; }

	/**
	 * Sets the field description.
	 */
	public void setDescription(String fieldDescription)
	{ description = fieldDescription; }

	/**
	 * Returns whether the field comes from a table; false when the
	 * field has no table.
	 */
	@Override
	public boolean isTableBased()
	{ return table != null; }

	/**
	 * Returns the data type of the field.
	 */
	@Override
	public ValueType getValueType()
	{ return dataType; }

	/**
	 * Sets the data type of the field.
	 */
	public void setValueType(ValueType type)
	{ dataType = type; }

	/**
	 * Gets the field size.
	 */
	@Override
	public int getFieldSize()
	{ return fieldSize; }

	/**
	 * Sets the field size.
	 */
	public void setFieldSize(int size)
	{ fieldSize = size; }

	/**
	 * Get the field type.
	 */
	@Override
	public FieldKind getFieldKind()
	{ return FieldKind.simpleKind; }

	/**
	 * Return the full name of the field.
	 */
	@Override
	public String getFullName()
	{
		String fullName = null;

		if (table != null)
		{
			fullName = table.getAlias();
			if (fullName != null && fullName.length() > 0)
				fullName = fullName + '.';
		}
		// With no table or an empty table alias, only the bare field name is returned; otherwise
		// "alias.name", as the table is known by its alias in the report.
		return fullName == null ? name : fullName + name;
	}

	/**
	 * Return the attributes of the field.
	 */
	@Override
	public int getAttributes()
	{ return attributes; }

	/**
	 * Set the attributes of the field.
	 */
	public void setAttributes(int att)
	{ attributes = att; }

	/**
	 * Return the precision of the field.
	 */
	@Override
	public int getPrecision()
	{ return precision; }

	/**
	 * Set the precision of the field.
	 */
	public void setPrecision(int prec)
	{ precision = prec; }

	/**
	 * Return the scale of the field, as its field info gave it.
	 */
	@Override
	public int getScale()
	{ return scale; }

	/**
	 * Set the scale of the field.
	 */
	public void setScale(int newScale)
	{ scale = newScale; }

	/**
	 * A database field is shown under its own name.
	 */
	@Override
	public String getDisplayName()
	{ return name; }

//IQEPersist implementation

	@Override
	public void registerDependencies(Object saveState) throws SaveLoadException, QueryEngineException
	{
		((SaveState)saveState).saveWithDependency(this, (IQEPersist) table);
	}
	
	@Override
	public synchronized void writeToArchive(Object saveState) throws SaveLoadException, QueryEngineException
	{
		SaveState ss = (SaveState)saveState;
		IOutputRecordArchive archive = ss.getArchive();
		// The record is written at version 2306, which load treats as carrying both Attributes and
		// Precision.
		archive.writeRecord(QEFileFormat.DATABASE_FIELD_RECORD, 2306, 4, ss.getId(this));
		archive.writeStringField("Name", name);
		archive.writeStringField("Description", description);
		// The data type is stored as its enum name, found through its code, and read back by name
		// in load.
		archive.writeMappedField("DataType", dataType.getCode(), ss.getValueNames());
		archive.writeByteField("FieldSize", fieldSize);
		archive.writeByteField("Attributes", attributes);
		archive.writeByteField("Precision", precision);
		archive.endRecord();
	}

	static DatabaseField fromArchive(Session session, ITable table, LoadState state, IInputRecordArchive inputArchive) throws SaveLoadException, QueryEngineException
	{
		DatabaseField field = new DatabaseField(session, table);
		field.load(state, inputArchive);
		return field;
	}

	synchronized void load(LoadState state, IInputRecordArchive inputArchive) throws SaveLoadException, QueryEngineException
	{
		// Set before reading, so the flag is already true if the archive throws partway.
		loaded = true;
		RecordInfo ri = inputArchive.readRecord(QEFileFormat.DATABASE_FIELD_RECORD);
		// Registered under the archived id before the fields are read, so references saved by
		// saveReference can resolve to this object.
		state.add(this, ri.typeId);
		
		name = inputArchive.readStringField("Name");
		description = inputArchive.readStringField("Description");
		// The enum name is mapped back to its integer through the load state's name table before
		// becoming a ValueType.
		dataType = ValueType.forCode(inputArchive.readMappedField("DataType", state.getNameToValue()));
		fieldSize = inputArchive.readLengthField("FieldSize");
		// older records lack attributes and precision
		if (ri.size >= 2305)
			attributes = inputArchive.readLengthField("Attributes");
		if (ri.size >= 2306)
			precision = inputArchive.readLengthField("Precision");
		inputArchive.endRecord();
	}
	
	@Override
	public boolean isLoaded()
	{ return loaded; }

	@Override
	public void setLoaded(boolean newLoaded)
	{ loaded = newLoaded; }

// Cloneable implementation

	@Override
	public synchronized Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the same table reference.
		DatabaseField field = (DatabaseField)super.clone();
		return field;
	}

}
