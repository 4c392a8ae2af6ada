package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.ibm.icu.text.Collator;

/**
 * Every table has an array of IParameters.
 */
public class Parameter extends QEBase implements IParameter, IQEPersist, Cloneable
{

   /**
    * The table with which this Parameter is associated.
    */
   protected ITable table = null;

   /**
    * Name of the parameter.
    */
   protected String name = null;

   /**
    * Description of the parameter.
    */
   protected String description = null;

   /**
    * The Type of data that the parameter will have attributed to it, e.g. string,
    * boolean, date, etc
    */
   protected ValueType dataType = ValueType.unknownType;

   /**
    * Size of the field for string data, 0 is used for unspecified size.
    */
   protected int size = 0;

   /**
    * Attributes of this field.
    */
   protected int attributes = 0;

   /**
    * The precision of the numeric record field (Number of significant digits).
    */
   protected int precision = 0;

   protected int scale = 0;

   /**
    * True if this field may contain null values.
    */
   protected boolean nullable = true;

   /**
    * Direction of the parameter.
    */
   protected ParameterDirection direction = ParameterDirection.defaultDirection;

   /**
    * True if this parameter accepts multiple values.
    */
   protected boolean allowsMultipleValues = false;

   /**
    * True if this parameter accepts ranges
    */
   protected boolean allowsRanges = false;

   /**
    * Value of the parameter.
    */
   protected CrystalValue value = null;

   /**
    * Flag to identify loaded parameters
    */
   protected boolean loaded = false;

   protected boolean offline = false;

   /**
    * Creates a parameter of the given table, taking type, size, attributes
    * and precision from the field info if one is given.
    */
   public Parameter(Session session, ITable table, FieldInfo fi)
   {
      super(session);
      this.table = table;
      if (fi != null)
      {
         dataType = fi.valueType;
         size = fi.size;
         attributes = fi.attributes;
         precision = fi.precision;
         scale = fi.scale;
      }
   }

   public Parameter(Session session, ITable table)
   {
      this(session, table, null);
   }

   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("Parameter:");
      sb.append("<name=" + name + ">");
      sb.append("<descripotion=" + description + ">");
      sb.append("<dataType=" + dataType + ">");
      sb.append("<fieldSize=" + size + ">");
      sb.append("<attributes=" + attributes + ">");
      sb.append("<precision=" + precision + ">");
      sb.append("<isNullable=" + nullable + ">");
      sb.append("<direction=" + direction.getCode() + ">");
      sb.append("<precision=" + precision + ">");
      sb.append("<allowsMultipleValues=" + allowsMultipleValues + ">");
      sb.append("<allowsRanges=" + allowsRanges + ">");
      return sb.toString();
   }

   public ITable getTable()
   {
      return table;
   }

   void setTable(ITable table)
   {
      this.table = table;
   }

   public ParameterDirection getDirection()
   {
      return direction;
   }

   public void setDirection(ParameterDirection newDirection)
   {
      direction = newDirection;
   }

   public boolean isNullable()
   {
      return nullable;
   }

   public void setNullable(boolean nullable)
   {
      this.nullable = nullable;
   }

   public boolean allowsMultipleValues()
   {
      return allowsMultipleValues;
   }

   public void setAllowsMultipleValues(boolean allowsMultipleValues)
   {
      this.allowsMultipleValues = allowsMultipleValues;
   }

   public boolean allowsRanges()
   {
      return allowsRanges;
   }

   public void setAllowsRanges(boolean allowsRanges)
   {
      this.allowsRanges = allowsRanges;
   }

   public CrystalValue getValue()
   {
      return value;
   }

   public void setValue(CrystalValue value)
   {
      this.value = value;
   }

   /*
    * Copies all fields of the given parameter into this one if any of them differ.
    * Returns true if anything was copied.
    */
   public boolean updateFrom(IParameter newParameter) throws QueryEngineException
   {
      if (newParameter == null)
      {
         throw new NullPointerException();
      }
      boolean changed = false;
      // Get a copy of all fields of the new parameter.
      String newName = newParameter.getName();
      String newDescription = newParameter.getDescription();
      ParameterDirection newDirection = newParameter.getDirection();
      ValueType newDataType = newParameter.getValueType();
      int newSize = newParameter.getFieldSize();
      int newAttributes = newParameter.getAttributes();
      int newPrecision = newParameter.getPrecision();
      boolean newNullable = newParameter.isNullable();
      boolean newAllowsMultipleValues = newParameter.allowsMultipleValues();
      boolean newAllowsRanges = newParameter.allowsRanges();
      CrystalValue newValue = newParameter.getValue();
      if (
         ((name == null && newName != null) || (name != null && newName == null) || (name != null && newName != null && !name.equals(newName)))
         || ((description == null && newDescription != null) || (description != null && newDescription == null) || (description != null && newDescription != null && !description.equals(newDescription)))
         || (direction != newDirection)
         || (dataType != newDataType)
         || (size != newSize)
         || (attributes != newAttributes)
         || (precision != newPrecision)
         || (nullable != newNullable)
         || (allowsMultipleValues != newAllowsMultipleValues)
         || (allowsRanges != newAllowsRanges)
         || ((value == null && newValue != null)
            || (value != null && newValue == null)
            || (value != null && newValue != null
               && value.compareTo(newValue, Collator.getInstance()) != 0))
         )
      {

         changed = true;
         name = newName;
         description = newDescription;
         direction = newDirection;
         dataType = newDataType;
         size = newSize;
         attributes = newAttributes;
         precision = newPrecision;
         nullable = newNullable;
         allowsMultipleValues = newAllowsMultipleValues;
         allowsRanges = newAllowsRanges;
         value = newValue;

      }
      return changed;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public boolean isConstant()
   {
      return true;
   }

   public ValueType getValueType()
   {
      return dataType;
   }

   public void setValueType(ValueType dataType)
   {
      this.dataType = dataType;
   }

   public int getFieldSize()
   {
      return size;
   }

   public void setSize(int size)
   {
      this.size = size;
   }

   public FieldKind getFieldKind()
   {
      return FieldKind.parameterKind;
   }

   /**
    * Returns the name prefixed by the table alias and a dot, if the table has a non-empty alias.
    */
   public String getFullName()
   {
      String prefix = null;
      if (table != null)
      {
         prefix = table.getAlias();
         if (prefix != null && prefix.length() > 0)
         {
            prefix = prefix + '.';
         }
      }
      return (prefix == null ? "" : prefix) + name;
   }

   public int getAttributes()
   {
      return attributes;
   }

   public void setAttributes(int attributes)
   {
      this.attributes = attributes;
   }

   public int getPrecision()
   {
      return precision;
   }

   public void setPrecision(int precision)
   {
      this.precision = precision;
   }

   public int getScale()
   {
      return scale;
   }

   public boolean isOffline()
   {
      return offline;
   }

   public void setOffline(boolean offline)
   {
      this.offline = offline;
   }

   public String getDisplayName()
   {
      return name;
   }

   /**
    * A parameter that may be left null may be left out.
    */
   public boolean isOptional()
   {
      return nullable;
   }

   /**
    * The value a parameter is given when it is added stands as its default.
    */
   public boolean hasDefaultValue()
   {
      return value != null;
   }

   public CrystalValue getDefaultValue()
   {
      return value;
   }

   /**
    * Two parameters are compatible when they take the same type of value in the same way: same
    * value type, and both or neither allow multiple values and ranges.
    */
   public boolean isCompatibleWith(IParameter parameter2) throws QueryEngineException
   {
      return parameter2 != null
         && getValueType() == parameter2.getValueType()
         && allowsMultipleValues == parameter2.allowsMultipleValues()
         && allowsRanges == parameter2.allowsRanges();
   }


   public void registerDependencies(Object io_state) throws SaveLoadException, ArchiveException, QueryEngineException
   {
      SaveState saveState = (SaveState) io_state;
      saveState.saveWithDependency(this, (IQEPersist) table);
   }


   public synchronized void writeToArchive(Object io_state) throws SaveLoadException, ArchiveException, QueryEngineException
   {
      SaveState saveState = (SaveState) io_state;
      IOutputRecordArchive archive = saveState.getArchive();

      archive.writeRecord(QEFileFormat.PARAMETER_RECORD, 2306, 4, saveState.getId(this));
      archive.writeStringField("Name", name);
      archive.writeStringField("Description", description);
      archive.writeMappedField("Direction", direction.getCode(), saveState.getParameterDirectionNames());
      archive.writeMappedField("DataType", dataType.getCode(), saveState.getValueNames());
      archive.writeByteField("FieldSize", size);
      archive.writeBooleanField("IsNullable", nullable);
      archive.writeBooleanField("AllowsMultipleValues", allowsMultipleValues);
      archive.writeBooleanField("AllowsRanges", allowsRanges);
      QEFileFormat.saveValue(value, session, saveState, archive, QEFileFormat.DEFAULT_VALUE_RECORD);

      // save fields added in version 2305

      archive.writeByteField("Attributes", attributes);

      // save the Parameter's precision (version 2306)

      archive.writeByteField("Precision", precision);

      archive.endRecord();
   }

   /**
    * Construct a parameter, link to "table" parameter.
    */
   static Parameter readParameter(Session session, ITable table, LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException
   {
      Parameter param = new Parameter(session, table);
      param.loadFrom(loadState, archive);
      return param;
   }

   /**
    * Reestablish binary state of an arbitrary instance of Parameter.
    */

   synchronized void loadFrom(LoadState loadState, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException
   {
      loaded = true;
      RecordInfo recordInfo = archive.readRecord(QEFileFormat.PARAMETER_RECORD);
      loadState.add(this, recordInfo.typeId);

      name = archive.readStringField("Name");

      description = archive.readStringField("Description");

      direction = ParameterDirection.fromCode(archive.readMappedField("Direction", loadState.getNameToValue()));

      dataType = ValueType.forCode(archive.readMappedField("DataType", loadState.getNameToValue()));

      size = archive.readLengthField("FieldSize");

      nullable = archive.readBooleanField("IsNullable");

      allowsMultipleValues = archive.readBooleanField("AllowsMultipleValues");

      allowsRanges = archive.readBooleanField("AllowsRanges");

      value = QEFileFormat.loadValue(session, loadState, archive, QEFileFormat.DEFAULT_VALUE_RECORD);

      if (recordInfo.size >= 2305)
      {
         attributes = archive.readLengthField("Attributes");
      }

      if (recordInfo.size >= 2306)
      {
         precision = archive.readLengthField("Precision");
      }

      archive.endRecord();
   }

   public boolean isLoaded()
   {
      return loaded;
   }

   public void setLoaded(final boolean isLoaded)
   {
      loaded = isLoaded;
   }

   public synchronized Object clone() throws CloneNotSupportedException
   {
      Parameter copy = (Parameter) super.clone();

      return copy;
   }

}
