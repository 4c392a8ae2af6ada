/*
 * Holds the values supplied for one report parameter and persists them in a versioned archive
 * record. Values enter through addValue, which enforces single-value parameters and uses valueSet
 * to track whether a value was given even when none is stored. getCurrentValue combines the list
 * into the single, array or range-array value that formulas see. writeTo stores the definition's
 * unique id, value type, values and per-range flags. read rebuilds an instance by resolving that
 * id against the report definition's data source and turning stored start/end pairs back into
 * RangeValue or plain values.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.Persistable;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.MessageException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.events.ObjectListener;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.util.ArrayList;
import java.util.List;

class ParameterFieldValues
  implements Persistable, ObjectListener
{
  // record versions; version 1 holds a single value
  private static final int VERSION_1 = 1792;

  private static final int VERSION_2 = 1793;

  private static final int VERSION_3 = 1794;

  private static final int CURRENT_VERSION = 1794;

  // range flags stored per value
  private static final int FLAG_INCLUDE_END = 1;

  private static final int FLAG_INCLUDE_START = 2;

  /**
   * Set when a range has no upper bound; the stored end value then repeats the start value, and
   * the reader drops it.
   */
  private static final int FLAG_NO_END_VALUE = 4;

  /**
   * Set when a range has no lower bound; the stored start value then repeats the end value, and
   * the reader drops it.
   */
  private static final int FLAG_NO_START_VALUE = 8;

  private ParameterFieldDefinition parameterField = null;

  /**
   * Value objects in insertion order; range parameters may hold RangeValue entries, and addValue
   * never stores null.
   */
  private List values = new ArrayList();

  /**
   * True once a value was supplied, including a null for a parameter with a default, so isValid
   * can accept an empty list.
   */
  private boolean valueSet = false;

  /**
   * Used by read, which then sets parameterField from the archive.
   */
  private ParameterFieldValues()
  {
  }

  public ParameterFieldValues(ParameterFieldDefinition parameterField)
  {
    this.parameterField = parameterField;
  }

  /**
   * Copies the other instance's Value references into this object's own list, so later adds or
   * clears on either object leave the other unchanged; with a null p2 nothing is assigned,
   * including parameterField.
   */
  public ParameterFieldValues(ParameterFieldDefinition parameterField, ParameterFieldValues p2) {
    if (p2 != null) {
      this.parameterField = parameterField;
      this.values.addAll(p2.values);
      this.valueSet = p2.valueSet;
    }
  }

  public ParameterFieldValues(ParameterFieldValues p2)
  {
    this(p2.parameterField, p2);
  }

  /**
   * Change notifications are ignored.
   */
  public void notify(Object source, ChangeEvent event, Object arg) {
  }

  /**
   * Unlike the copy constructor, this keeps its own list and replaces its contents; source must be
   * non-null.
   */
  public void copyFrom(ParameterFieldValues source)
  {
    this.parameterField = source.parameterField;
    this.values.clear();
    this.values.addAll(source.values);
    this.valueSet = source.valueSet;
  }

  /**
   * Parameter definitions are compared by identity, values element by element with equals, and two
   * null entries count as equal.
   */
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (!(obj instanceof ParameterFieldValues)) {
      return false;
    }
    ParameterFieldValues that = (ParameterFieldValues)obj;
    if (this.parameterField != that.parameterField)
      return false;
    int count = this.values.size();
    if (count != that.values.size())
      return false;
    for (int i = 0; i < count; i++) {
      if (this.values.get(i) == null) {
        if (that.values.get(i) != null)
          return false;
      }
      else if (!this.values.get(i).equals(that.values.get(i))) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    int result = 17;
    result = 37 * this.parameterField.hashCode();
    result = 37 * this.values.hashCode();
    return result;
  }

  /**
   * Accepts only an Integer id; null or any other type never matches.
   */
  public boolean matchesId(Object id) {
    if (id == null)
      return false;
    if (!(id instanceof Integer)) {
      return false;
    }
    Integer integerId = (Integer)id;
    return this.parameterField.getUniqueId() == integerId.intValue();
  }

  public ParameterFieldDefinition getParameterField()
  {
    return this.parameterField;
  }

  void markValueSet()
  {
    this.valueSet = true;
  }

  boolean isValueSet()
  {
    return this.valueSet;
  }

  /**
   * Valid only when a definition exists, the parameter is used in the report or bound to a
   * database table, and values are stored. A parameter with a default may instead just be marked
   * as set. For example, a defaulted parameter with no values and valueSet false fails, while the
   * same one after addValue(null) passes that check.
   */
  boolean isValid()
  {
    if (this.parameterField == null)
      return false;
    if ((!this.parameterField.getOwner().getParameterUsage().isUsed(this.parameterField)) && (this.parameterField.getMode() != ParameterType.DB_TABLE))
    {
      return false;
    }
    if (this.parameterField.isHasDefault()) {
      if ((this.values.isEmpty()) && (!isValueSet())) {
        return false;
      }
    }
    else if (this.values.isEmpty()) {
      return false;
    }

    return this.parameterField.isRangeParameter() == isRangeParameter();
  }

  public int getValueCount()
  {
    return this.values.size();
  }

  public Value getValueAt(int index) {
    return (Value)this.values.get(index);
  }

  /**
   * No values gives null. A single value is returned as is, unless the definition's formula type
   * is an array, in which case it is wrapped. Two or more values become a mixed range array when
   * ranges are allowed, otherwise a plain array; values 3 and 5 on a non-range parameter give an
   * array of 3 and 5.
   */
  public Value getCurrentValue() {
    if (this.values.size() == 0)
      return null;
    if (this.values.size() == 1) {
      if (this.parameterField.getFormulaValueType().isArray()) {
        return ArrayValue.fromList(this.values);
      }
      return (Value)this.values.get(0);
    }

    if (this.parameterField.isRangeAllowed()) {
      return ArrayValue.fromMixedRangeList(this.values);
    }

    return ArrayValue.fromList(this.values);
  }

  /**
   * A single-value parameter discards earlier values first. valueSet becomes true for any non-null
   * value, and for null only when the definition has a default; null itself is never stored.
   */
  void addValue(Value value)
  {
    if ((this.parameterField != null) && (this.parameterField.isSingleValue())) {
      clearValues();
    }
    if ((value != null) || ((value == null) && (this.parameterField.isHasDefault()))) {
      this.valueSet = true;
    }
    if (value != null)
      this.values.add(value);
  }

  boolean isRangeParameter()
  {
    return this.parameterField == null ? false : this.parameterField.isRangeParameter();
  }

  /**
   * Also resets valueSet, so a cleared parameter with a default counts as unset in isValid.
   */
  void clearValues()
  {
    this.values.clear();
    this.valueSet = false;
  }

  /**
   * Writes the record at the current version in this order: unique id (16-bit), value-type code
   * (8-bit), range flag, value count, the values, a flag count with one flag word per value, a
   * false boolean, then valueSet. readFields consumes the fields in this same order, so both
   * methods must change together.
   */
  void writeTo(ITslvOutputRecordArchive listener) throws ReportException, ArchiveException
  {
    listener.startRecord(49, 1794, 4);

    listener.storeInt16u(this.parameterField.getUniqueId());
    ValueType valueType = this.parameterField.getValueType();
    listener.storeInt8u(valueType.getCode());

    boolean isRange = isRangeParameter();
    listener.storeBoolean(isRange);

    int count = getValueCount();
    listener.storeInt32(count);
    for (int i = 0; i < count; i++) {
      Value value = getValueAt(i);
      // For ranges each entry occupies two stored values, so the reader can pair them as start and
      // end.
      if (isRange) {
        // range parameters always store a start and an end value
        if ((value instanceof RangeValue)) {
          RangeValue r = (RangeValue)value;
          FormulaValue startValue = r.getStartValue();
          FormulaValue endValue = r.getEndValue();
          CrystalAssert.check((startValue != null) || (endValue != null));

          // A missing bound is written as the other bound to keep the pair complete; the
          // NO_START/NO_END flags written below let the reader drop it.
          CellValue.writeValue(startValue != null ? startValue : endValue, listener, valueType);

          CellValue.writeValue(endValue != null ? endValue : startValue, listener, valueType);
        }
        else {
          // A plain value inside a range parameter is written as start equal to end; readFields
          // turns it back into the single value for multi-value parameters.
          CellValue.writeValue(value, listener, valueType);

          CellValue.writeValue(value, listener, valueType);
        }
      }
      else {
        CellValue.writeValue(value, listener, valueType);
      }
    }

    // Only range parameters store flags; non-range records store a zero count and no flag words.
    count = isRange ? count : 0;
    listener.storeInt32(count);
    for (int i = 0; i < count; i++) {
      // Example: a RangeValue from 5 with no end and the start included gives flags 2|4 = 6, with
      // 5, 5 written above. Non-RangeValue entries keep 0.
      int flags = 0;
      Value value = getValueAt(i);
      if ((value instanceof RangeValue)) {
        RangeValue r = (RangeValue)value;
        if (r.getIncludeStart())
          flags |= 2;
        if (r.getIncludeEnd())
          flags |= 1;
        if (r.getStartValue() == null)
          flags |= 8;
        if (r.getEndValue() == null) {
          flags |= 4;
        }
      }
      listener.storeInt32(flags);
    }

    // Always false; readFields reads and discards it when present.
    listener.storeBoolean(false);

    // Stored last, so records that end before it are read with valueSet defaulting to true.
    listener.storeBoolean(this.valueSet);

    listener.endRecord();
  }

  /**
   * The parameter definition comes from root's data source, looked up by the stored id, not from
   * the caller.
   */
  static ParameterFieldValues read(ITslvInputRecordArchive listener, ReportDefinition root) throws ReportException, ArchiveException {
    ParameterFieldValues p = new ParameterFieldValues();
    p.readFields(listener, root);
    return p;
  }

  private void readFields(ITslvInputRecordArchive listener, ReportDefinition root) throws ReportException, ArchiveException {
    // The header's type id selects the layout: VERSION_1 records hold one value, later ones the
    // list layout that writeTo produces.
    RecordInfo header = listener.loadRecord(49, VERSION_3, 2);

    int id = listener.loadInt16u();
    // The id must fit the unsigned 16-bit field written by writeTo; an id with no matching
    // parameter field raises a MessageException instead of yielding an instance without a
    // definition.
    CrystalAssert.check((id >= 0) && (id < 65535));
    ParameterFieldDefinition parm = root.getDataSource().getParameterField(id);
    if (parm == null) {
      throw new MessageException(DataEngineResources.getFactory(), "FailedtoLoadParameterValue");
    }

    CrystalAssert.check(this.parameterField == null);
    this.parameterField = parm;

    ValueType valueType = ValueType.fromCode(listener.loadInt8u());

    root.getDataSource();

    // VERSION_1 holds a single value and no range or flag data; the VERSION_3 flag passed to
    // readValue is false here, and addValue applies the single-value and default rules.
    if (header.typeId == VERSION_1) {
      Value value = CellValue.readValue(listener, valueType, header.typeId >= VERSION_3);

      CrystalAssert.check(this.values.isEmpty());
      addValue(value);
    }
    else {
      // stored range flag; the definition's setting is used instead
      listener.loadBoolean();
      // len counts stored values, two per range for range parameters.
      int len = listener.loadInt32();
      List rg = new ArrayList();
      for (int i = 0; i < len; i++) {
        rg.add(CellValue.readValue(listener, valueType, header.typeId >= VERSION_3));
      }

      int n = listener.loadInt32();
      int[] flags = new int[n];
      for (int i = 0; i < n; i++) {
        flags[i] = listener.loadInt32();
      }

      // Records may end before these trailing booleans; each read is guarded by the bytes left,
      // and a missing valueSet stays true.
      if (listener.getNBytesLeftInRecord() > 0)
        listener.loadBoolean();
      this.valueSet = true;
      if (listener.getNBytesLeftInRecord() > 0) {
        this.valueSet = listener.loadBoolean();
      }

      // Pairing uses the current definition rather than the stored flag, so the stored data must
      // hold n flag words for len/2 ranges.
      if (isRangeParameter()) {
        CrystalAssert.check(rg.size() % 2 == 0);

        CrystalAssert.check(n == rg.size() / 2);

        int nRange = rg.size() / 2;
        for (int i = 0; i < nRange; i++) {
          FormulaValue startValue = (FormulaValue)rg.get(2 * i);
          FormulaValue endValue = (FormulaValue)rg.get(2 * i + 1);
          boolean lowerInc = true;
          boolean upperInc = true;
          boolean hasLower = true;
          boolean hasUpper = true;
          // Without a flag word both bounds are present and inclusive. Flags 6 give lowerInc true,
          // upperInc false, hasLower true and hasUpper false, so the end value is replaced by
          // null.
          if (i < n) {
            int flags2 = flags[i];
            lowerInc = (flags2 & 0x2) != 0;
            upperInc = (flags2 & 0x1) != 0;
            hasLower = (flags2 & 0x8) == 0;
            hasUpper = (flags2 & 0x4) == 0;
          }
          CrystalAssert.check((hasLower) || (hasUpper));
          if ((startValue == null) && (endValue == null))
          {
            CrystalAssert.check(false);
            this.values.add(null);
          }
          else if ((!this.parameterField.isMultipleValues()) || (startValue == null) || (!startValue.equals(endValue)) || (!hasLower) || (!hasUpper))
          {
            RangeValue value = RangeValue.fromStartAndEndValues(hasLower ? startValue : null, hasUpper ? endValue : null, lowerInc, upperInc);

            this.values.add(value);
          }
          else {
            this.values.add(startValue);
          }
        }
      } else {
        // Non-range records carry no flag words; the stored values are added as they are.
        CrystalAssert.check(n == 0);
        this.values.addAll(rg);
      }
    }
    // Skips any fields appended after those read here, so longer records are tolerated.
    listener.skipRestOfRecord();
  }
}
