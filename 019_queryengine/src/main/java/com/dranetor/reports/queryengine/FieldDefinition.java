/*
 * Describes a parameter attached to a FieldRef: name, description, direction, value type, size,
 * attribute bits, precision, nullability, multiple-value and range permissions and a default
 * value. Several getters return fields under other names: getAlias returns the description,
 * getFlags the attributes, getIndex the precision, isAggregate the multiple-value flag and
 * isConstant the range flag. The QueryField view and the setters therefore address the same state.
 * containsItem copies another field's properties in when any differ, serialize writes them as a
 * parameter record, and readFrom reads that record back, skipping fields its stored version lacks.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.ibm.icu.text.Collator;

public class FieldDefinition extends QueryBase
  implements QueryField, Dependent, Cloneable
{
  protected FieldRef table = null;
  protected String name = null;
  protected String description = null;
  /**
   * These defaults hold when no QueryParameters are given, and during load until readFrom
   * overwrites them.
   */
  protected ValueType valueType = ValueType.PARAMETER_DEFAULT;
  protected int fieldSize = 0;
  protected int attributes = 0;
  protected int precision = 0;
  protected boolean nullable = true;
  protected BoundaryKind direction = BoundaryKind.ONE;
  protected boolean allowsMultipleValues = false;
  protected boolean allowsRanges = false;
  protected CrystalValue defaultValue = null;
  protected boolean loaded = false;

  public FieldDefinition(FieldRef table)
  {
    this(table, (QueryParameters)null);
  }

  /**
   * With params, count becomes the field size, offset the attributes and limit the precision; a
   * null params keeps the defaults. The table must not be null because its session is read here.
   */
  public FieldDefinition(FieldRef table, QueryParameters params)
  {
    super((QuerySession) table.getSession());
    this.table = table;
    if (params != null)
    {
      this.valueType = params.valueType;
      this.fieldSize = params.count;
      this.attributes = params.offset;
      this.precision = params.limit;
    }
  }

  public FieldRef getDefinition()
  {
    return this.table;
  }

  void setTable(FieldRef table)
  {
    this.table = table;
  }

  public BoundaryKind getDataType()
  {
    return this.direction;
  }

  public void setDirection(BoundaryKind direction)
  {
    this.direction = direction;
  }

  public boolean isNullable()
  {
    return this.nullable;
  }

  public void setNullable(boolean nullable)
  {
    this.nullable = nullable;
  }

  public boolean isAggregate()
  {
    return this.allowsMultipleValues;
  }

  public void setAllowsMultipleValues(boolean allowsMultipleValues)
  {
    this.allowsMultipleValues = allowsMultipleValues;
  }

  public boolean isConstant()
  {
    return this.allowsRanges;
  }

  public void setAllowsRanges(boolean allowsRanges)
  {
    this.allowsRanges = allowsRanges;
  }

  public CrystalValue getValue()
  {
    return this.defaultValue;
  }

  public void setDefaultValue(CrystalValue defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  /**
   * Takes every property from field when at least one differs, and returns whether that happened.
   * Strings compare with equals, and two nulls count as equal. Default values compare through
   * compareTo with the default-locale Collator, so values that collate as equal count as
   * unchanged. Example: with everything equal except size 10 against 20, the result is true and
   * fieldSize becomes 20. A null field throws NullPointerException.
   */
  public boolean containsItem(QueryField field)
    throws QueryEngineException
  {
    if (field == null)
    {
      throw new NullPointerException();
    }

    boolean changed = false;
    String name2 = field.getName();
    String alias = field.getAlias();
    BoundaryKind dataType = field.getDataType();
    ValueType dbValueType = field.getValueType();
    int size = field.getSize();
    int tableIndex = field.getFlags();
    int fieldIndex = field.getIndex();
    boolean nullable2 = field.isNullable();
    boolean allowsMultipleValues2 = field.isAggregate();
    boolean allowsRanges2 = field.isConstant();
    CrystalValue defaultValue2 = field.getValue();

    if (((this.name != null) || (name2 != null)) && ((this.name == null) || (name2 == null) || (!this.name.equals(name2))) || ((this.description != null) || (alias != null)) && ((this.description == null) || (alias == null) || (!this.description.equals(alias))) || this.direction != dataType || this.valueType != dbValueType || this.fieldSize != size || this.attributes != tableIndex || this.precision != fieldIndex || 
      this.nullable != nullable2 || this.allowsMultipleValues != allowsMultipleValues2 || this.allowsRanges != allowsRanges2 || ((this.defaultValue != null) || (defaultValue2 != null)) && ((this.defaultValue == null) || (defaultValue2 == null) || (this.defaultValue.compareTo(defaultValue2, Collator.getInstance()) != 0)))
    {
      changed = true;
      this.name = name2;
      this.description = alias;
      this.direction = dataType;
      this.valueType = dbValueType;
      this.fieldSize = size;
      this.attributes = tableIndex;
      this.precision = fieldIndex;
      this.nullable = nullable2;
      this.allowsMultipleValues = allowsMultipleValues2;
      this.allowsRanges = allowsRanges2;
      this.defaultValue = defaultValue2;
    }

    return changed;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getAlias()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Always reports hidden.
   */
  public boolean isHidden()
  {
    return true;
  }

  public ValueType getValueType()
  {
    return this.valueType;
  }

  public void setValueType(ValueType valueType)
  {
    this.valueType = valueType;
  }

  public int getSize()
  {
    return this.fieldSize;
  }

  public void setFieldSize(int fieldSize)
  {
    this.fieldSize = fieldSize;
  }

  /**
   * Always reports the parameter kind, whatever the table.
   */
  public FieldKind getTable()
  {
    return FieldKind.PARAMETER;
  }

  /**
   * Prefixes the table caption and a dot when the caption is non-empty. For example, caption
   * Orders and name Id give Orders.Id, while a null table or an empty caption gives just Id.
   */
  public String getDescription()
  {
    String prefix = null;
    if (this.table != null)
    {
      prefix = this.table.getCaption();
      if ((prefix != null) && (prefix.length() > 0))
      {
        prefix = new StringBuffer().append(prefix).append('.').toString();
      }
    }
    return new StringBuffer().append(prefix != null ? prefix : "").append(this.name).toString();
  }

  public int getFlags()
  {
    return this.attributes;
  }

  public void setAttributes(int attributes)
  {
    this.attributes = attributes;
  }

  public int getIndex()
  {
    return this.precision;
  }

  public void setPrecision(int precision)
  {
    this.precision = precision;
  }

  /**
   * Registers a single dependency, on the owning table, which must implement Dependent or the cast
   * fails.
   */
  public void accept(Object param)
    throws ReportException, ArchiveException, QueryEngineException
  {
    DependencyTracker tracker = (DependencyTracker) param;

    tracker.addDependency(this, (Dependent) this.table);
  }

  /**
   * Writes the enum fields through the tracker's name tables and the default value through
   * QueryConstants, with attributes and precision last; readFrom reads the same names in the same
   * order.
   */
  public synchronized void serialize(Object object)
    throws ReportException, ArchiveException, QueryEngineException
  {
    DependencyTracker tracker = (DependencyTracker) object;
    ITslvOutputRecordArchive iw = tracker.getOwner();

    iw.startRecord(QueryConstants.parameterKind, 2306, 4, 
      tracker.indexOf(this));

    iw.storeString("Name", this.name);
    iw.storeString("Description", this.description);
    iw.storeEnum("Direction", this.direction.getCode(), tracker.getParameterDirectionNames());
    iw.storeEnum("DataType", this.valueType.getId(), tracker.getDataTypeNames());
    iw.storeInt32("FieldSize", this.fieldSize);
    iw.storeBoolean("IsNullable", this.nullable);
    iw.storeBoolean("AllowsMultipleValues", this.allowsMultipleValues);
    iw.storeBoolean("AllowsRanges", this.allowsRanges);
    QueryConstants.saveTypedValue(this.defaultValue, this.session, tracker, iw, QueryConstants.defaultValueKind);

    iw.storeInt32("Attributes", this.attributes);
    iw.storeInt32("Precision", this.precision);

    iw.endRecord();
  }

  static FieldDefinition load(QuerySession session, FieldRef table, LoadContext context, ITslvInputRecordArchive ir)
    throws ReportException, ArchiveException, QueryEngineException
  {
    FieldDefinition definition = new FieldDefinition(table);
    definition.readFrom(context, ir);
    return definition;
  }

  /**
   * Marks the object loaded and registers it with the context under the record id before reading
   * its fields.
   */
  synchronized void readFrom(LoadContext context, ITslvInputRecordArchive reader)
    throws ReportException, ArchiveException, QueryEngineException
  {
    this.loaded = true;
    RecordInfo info = reader.loadRecord(QueryConstants.parameterKind);
    context.addItem(this, info.id);
    this.name = reader.loadString("Name");
    this.description = reader.loadString("Description");
    this.direction = BoundaryKind.fromCode(reader.loadEnum("Direction", context.getEnumMap()));
    this.valueType = ValueType.forId(reader.loadEnum("DataType", context.getEnumMap()));
    this.fieldSize = reader.loadInt32("FieldSize");
    this.nullable = reader.loadBoolean("IsNullable");
    this.allowsMultipleValues = reader.loadBoolean("AllowsMultipleValues");
    this.allowsRanges = reader.loadBoolean("AllowsRanges");
    this.defaultValue = QueryConstants.loadTypedValue(this.session, context, reader, QueryConstants.defaultValueKind);
    // Attributes and precision are read only from records whose version is high enough. A
    // version-2304 record leaves both at the constructor's 0, and a 2305 record leaves only
    // precision at 0.
    if (info.version >= 2305)
    {
      this.attributes = reader.loadInt32("Attributes");
    }
    if (info.version >= 2306)
    {
      this.precision = reader.loadInt32("Precision");
    }
    reader.skipRestOfRecord();
  }

  /**
   * False for a newly constructed definition; true after readFrom until setModified changes it.
   */
  public boolean isModified()
  {
    return this.loaded;
  }

  public void setModified(boolean modified)
  {
    this.loaded = modified;
  }

  /**
   * Shallow copy through Object.clone, so the clone shares the table and default value references.
   */
  public synchronized Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
