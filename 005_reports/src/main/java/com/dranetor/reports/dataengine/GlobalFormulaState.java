/*
 * Holds global formula variable values and lets them be saved and restored through Snapshot
 * objects, which can also be written to and read from a record archive. A snapshot taken as
 * sharedWhilePrinting keeps only shared-scope variables, and restoring it replaces just those
 * while leaving the rest in place. The other kinds copy and restore the whole map. In the archive
 * a snapshot is a header record with its kind and variable count, one record per variable holding
 * its index in the report's variable list and its value, and a closing record. The reader resolves
 * those indices through the report it is given, so the writer and reader must see the same
 * variable order.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.NestedVariableManager;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.SerializationLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class GlobalFormulaState extends FormulaState
{
  public GlobalFormulaState()
  {
  }

  public Snapshot createSnapshot(Snapshot.WhenUsed whenUsed) {
    return new Snapshot(whenUsed, this);
  }

  public void restoreSnapshot(Snapshot snapshot)
  {
    // A null snapshot clears every value. For sharedWhilePrinting, only shared-scope values are
    // dropped before the snapshot's values are merged in, so other variables survive. Any other
    // kind clears the map first, leaving exactly the snapshot's contents.
    if (snapshot == null) {
      this.variableValues.clear();
    }
    else {
      if (snapshot.whenUsed == Snapshot.WhenUsed.sharedWhilePrinting) {
        removeTemporaryVariables(this);
      }
      else {
        this.variableValues.clear();
      }
      this.variableValues.putAll(snapshot.getValues());
    }
  }

  private static void removeTemporaryVariables(GlobalFormulaState state) {
    // Removing through the iterator keeps the key-set scan valid while entries are deleted from
    // the map.
    Iterator it = state.variableValues.keySet().iterator();
    while (it.hasNext()) {
      FormulaVariable var = (FormulaVariable)it.next();
      if (var.getScope() == FormulaVariable.Scope.shared)
        it.remove();
    }
  }

  private Map getVariableValues() {
    return this.variableValues;
  }

  public String toString() {
    return "GlobalFormulaState [variableValues=" + this.variableValues + "]";
  }

  /**
   * Its values live in the inherited FormulaState map, and whenUsed decides both which entries it
   * captures and how restoreSnapshot applies them.
   */
  static class Snapshot extends FormulaState
  {
    private final WhenUsed whenUsed;
    private static final int FLAG_INCLUDE_END = 1;
    private static final int FLAG_INCLUDE_START = 2;
    private static final int FLAG_END_NULL = 4;
    private static final int FLAG_START_NULL = 8;

    private Snapshot(WhenUsed whenUsed)
    {
      this.whenUsed = whenUsed;
    }

    private Snapshot(WhenUsed whenUsed, GlobalFormulaState state) {
      this(whenUsed);
      // For sharedWhilePrinting, only entries whose variable has shared scope are taken; every
      // other kind takes all entries.
      if (whenUsed != WhenUsed.sharedWhilePrinting) {
        this.variableValues.putAll(state.getVariableValues());
      }
      else {
        Set entries = state.getVariableValues().entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
          Map.Entry e = (Map.Entry)it.next();
          FormulaVariable key = (FormulaVariable)e.getKey();
          if (key.getScope() == FormulaVariable.Scope.shared)
            this.variableValues.put(key, e.getValue());
        }
      }
    }

    private Map getValues()
    {
      return this.variableValues;
    }

    public void writeTo(ITslvOutputRecordArchive output, ReportDocument2 reportDocument) throws ReportException, ArchiveException {
      NestedVariableManager settings = reportDocument.getSettings();
      Set variableValueMapEntrySet = this.variableValues.entrySet();
      int count = variableValueMapEntrySet.size();
      // The header holds the kind code, the entry count, a zero field and a true flag. read
      // returns null unless it finds this flag set, so the flag must stay true for values to be
      // reloaded. The count goes into an unsigned 16-bit field, so it has to fit that range.
      output.startRecord(55, SerializationLevel.CURRENT_ALIAS.getLevel(), 4);
      output.storeInt16s(this.whenUsed.getCode());

      output.storeInt16u(count);
      output.storeInt16u(0);
      output.storeBoolean(true);

      output.endRecord();
      Iterator it = variableValueMapEntrySet.iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry)it.next();
        FormulaVariable key = (FormulaVariable)e.getKey();
        FormulaValue value = (FormulaValue)e.getValue();
        output.startRecord(57, SerializationLevel.CURRENT_ALIAS.getLevel(), 4);
        // Variables are stored by their position in the report's variable list, found by identity;
        // a variable that is not in the list throws IndexOutOfBoundsException and stops the write
        // partway.
        int treeBuilderId = indexOfVariable(key, settings);
        output.storeInt32(treeBuilderId);

        // This field says whether a value follows, and the next one gives its element count: the
        // array length for an ArrayValue and 1 otherwise. For example, a three-element array
        // stores 1, 3 and then the three element values.
        output.storeInt16u(value == null ? 0 : 1);
        boolean isArray = (value != null) && ((value instanceof ArrayValue));
        int length = 1;
        if (isArray) {
          length = ((ArrayValue)value).getLength();
        }
        output.storeInt16u(length);
        if (value != null) {
          // The value is written using its own type, but read decodes it using the variable's
          // declared type, so the two must agree for the record to reload.
          writeValue(value, value.getFormulaValueType(), output);
        }
        output.endRecord();
      }
      output.startRecord(56, SerializationLevel.CURRENT_ALIAS.getLevel(), 0);
      output.endRecord();
    }

    private static int indexOfVariable(FormulaVariable variable, NestedVariableManager settings)
    {
      int numberOfVariables = settings.getNVariables();
      for (int i = 0; i < numberOfVariables; i++) {
        if (variable == settings.getNthVariable(i)) {
          return i;
        }
      }
      throw new IndexOutOfBoundsException();
    }

    private static void writeValue(FormulaValue value, FormulaValueType valueType, ITslvOutputRecordArchive output)
      throws ReportException, ArchiveException
    {
      // Each type code has a fixed layout. A null scalar is written as a default (0.0, an empty
      // string, -1 or false) so the layout does not change, and any code not listed throws
      // IndexOutOfBoundsException.
      switch (valueType.value())
      {
      case 8198:
      case 8199:
      case 8200:
      case 8201:
      case 8202:
      case 8203:
      case 8207:
      {
        // Elements follow one another with no header of their own; the reader takes their number
        // from the length field stored before the value.
        ArrayValue array = (ArrayValue)value;
        FormulaValueType elementType = array.getElementFormulaValueType();
        int numberElements = array.getLength();
        for (int i = 0; i < numberElements; i++) {
          FormulaValue currentValue = array.get(i);
          writeValue(currentValue, elementType, output);
        }
        break;
      }
      case 12294:
      case 12295:
      case 12297:
      case 12298:
      case 12299:
      case 12303:
      {
        // All bounds are written first, then the flags of every range.
        ArrayValue array = (ArrayValue)value;
        FormulaValueType elementType = valueType.getBaseFormulaValueType();
        int numberElements = array.getLength();
        for (int i = 0; i < numberElements; i++) {
          RangeValue currentValue = (RangeValue)array.get(i);
          FormulaValue startValue = currentValue.getStartValue();
          FormulaValue endValue = currentValue.getEndValue();

          // A missing bound is replaced by the other only so that something can be written.
          // rangeFlags still records it as null, and createRange restores the null when reading.
          // If both bounds are null, the element type's default value is written twice.
          if (startValue == null)
            startValue = endValue;
          else if (endValue == null)
            endValue = startValue;
          writeValue(startValue, elementType, output);
          writeValue(endValue, elementType, output);
        }
        for (int i = 0; i < numberElements; i++) {
          RangeValue currentValue = (RangeValue)array.get(i);
          output.storeInt8u(rangeFlags(currentValue));
        }
        break;
      }
      case 6:
      case 7:
      {
        double number = 0.0D;
        if (value != null) {
          number = ((NumericValue)value).getDouble();
        }
        output.storeDouble(number);
        break;
      }
      case 11:
      {
        String string = "";
        if (value != null) {
          string = ((StringValue)value).getString();
        }
        output.storeString(string);
        break;
      }
      case 9:
      {
        int date = -1;
        if (value != null) {
          date = ((DateValue)value).getCRDate();
        }
        output.storeInt32(date);
        break;
      }
      case 10:
      {
        int time = -1;
        if (value != null) {
          time = ((TimeValue)value).getCRTime();
        }
        output.storeInt32(time);
        break;
      }
      case 8:
      {
        boolean bool = false;
        if (value != null) {
          bool = ((BooleanValue)value).getBoolean();
        }
        output.storeBoolean(bool);
        break;
      }
      case 15:
      {
        // A null date-time passes a null date and a null time on, which are written as two -1
        // values.
        DateValue dateValueObject = null;
        TimeValue timeValueObject = null;
        if (value != null) {
          dateValueObject = ((DateTimeValue)value).getDateValue();
          timeValueObject = ((DateTimeValue)value).getTimeValue();
        }
        writeValue(dateValueObject, FormulaValueType.date, output);
        writeValue(timeValueObject, FormulaValueType.time, output);
        break;
      }
      case 4102:
      case 4103:
      case 4105:
      case 4106:
      case 4107:
      case 4111:
      {
        RangeValue range = (RangeValue)value;
        FormulaValueType elementType = range.getFormulaValueType().getBaseFormulaValueType();

        FormulaValue startValue = range.getStartValue();
        FormulaValue endValue = range.getEndValue();

        // The substitution works as in range arrays: the flag byte after the two bounds carries
        // the real null state.
        if (startValue == null)
          startValue = endValue;
        else if (endValue == null)
          endValue = startValue;
        writeValue(startValue, elementType, output);
        writeValue(endValue, elementType, output);
        output.storeInt8u(rangeFlags(range));
        break;
      }
      case 5:
      case 12:
      case 13:
      case 14:
      default:
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Builds the byte from the FLAG constants. For example, a range with no start and an included
     * end gives 8 | 1 = 9.
     */
    private static int rangeFlags(RangeValue range) {
      int flags = 0;
      if (range.getStartValue() == null) {
        flags |= 8;
      }
      if (range.getEndValue() == null) {
        flags |= 4;
      }
      if (range.getIncludeStart()) {
        flags |= 2;
      }
      if (range.getIncludeEnd()) {
        flags |= 1;
      }
      return flags;
    }

    public static Snapshot read(ITslvInputRecordArchive input, ReportDocument2 reportDocument)
      throws ReportException, ArchiveException
    {
      NestedVariableManager settings = reportDocument.getSettings();
      input.loadRecord(55, SerializationLevel.CURRENT_ALIAS.getLevel(), 2);

      int whenUsedCode = input.loadInt16s();
      WhenUsed whenUsed = WhenUsed.fromCode(whenUsedCode);
      Snapshot value = new Snapshot(whenUsed);

      int count = input.loadInt16u();
      input.loadInt16u();

      boolean hasValueField = false;
      // If the header ends before the boolean, hasValueField stays false. Then no variable records
      // are read and null is returned, though the closing record is still consumed.
      int valueFlags = input.getNBytesLeftInRecord();
      if (valueFlags > 0) {
        hasValueField = input.loadBoolean();
      }
      input.skipRestOfRecord();
      if (hasValueField) {
        for (int i = 0; i < count; i++) {
          input.loadRecord(57, SerializationLevel.CURRENT_ALIAS.getLevel(), 2);
          int treeBuilderId = input.loadInt32();
          // The stored index is resolved against this report's variable list. A value flag of 0
          // leaves the variable mapped to null rather than missing from the map.
          FormulaVariable variable = settings.getNthVariable(treeBuilderId);

          FormulaValue currentValue = null;
          int cvFlags = input.loadInt16u();
          int cvCount = input.loadInt16u();
          if (cvFlags > 0) {
            currentValue = readValue(variable.getValueType(), cvCount, input);
          }
          // Skipping the rest lets a record carry more bytes than this reader consumes.
          input.skipRestOfRecord();
          value.variableValues.put(variable, currentValue);
        }
      }
      else {
        value = null;
      }
      input.loadRecord(56, SerializationLevel.CURRENT_ALIAS.getLevel(), 2);
      input.skipRestOfRecord();
      return value;
    }

    private static FormulaValue readValue(FormulaValueType valueType, int count, ITslvInputRecordArchive input)
      throws ReportException, ArchiveException
    {
      switch (valueType.value())
      {
      case 6:
      case 7:
        // Both numeric codes are read as a double; passing valueType keeps which of the two it
        // was.
        return NumericValue.fromDouble(input.loadDouble(), valueType);
      case 11:
        return StringValue.fromString(input.loadString());
      case 8:
        return BooleanValue.fromBoolean(input.loadBoolean());
      case 9:
        return DateValue.fromCRDate(input.loadInt32());
      case 10:
        return TimeValue.fromCRTime(input.loadInt32());
      case 15:
        return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(input.loadInt32()), TimeValue.fromCRTime(input.loadInt32()));
      case 4102:
      case 4103:
      case 4105:
      case 4106:
      case 4107:
      case 4111:
      {
        FormulaValueType elementType = valueType.getBaseFormulaValueType();
        // Each bound is read with a count of 1, and the flag byte that follows turns placeholder
        // bounds back into null.
        FormulaValue startValue = readValue(elementType, 1, input);
        FormulaValue endValue = readValue(elementType, 1, input);
        int flags = input.loadInt8u();
        return createRange(startValue, endValue, flags);
      }
      case 8198:
      case 8199:
      case 8200:
      case 8201:
      case 8202:
      case 8203:
      case 8207:
      {
        FormulaValueType elementType = valueType.getBaseFormulaValueType();
        FormulaValue[] elements = readValues(elementType, count, input);
        return ArrayValue.fromArray(elements, elementType);
      }
      case 12294:
      case 12295:
      case 12297:
      case 12298:
      case 12299:
      case 12303:
      {
        // All bounds come first, followed by the flags of each range.
        FormulaValueType elementType = valueType.getBaseFormulaValueType();
        // Take count 2 as an example: the bounds arrive as s0, e0, s1, e1 and are followed by two
        // flag bytes, so range i pairs values[2i] with values[2i+1].
        FormulaValue[] values = readValues(elementType, 2 * count, input);
        FormulaValue[] elements = new FormulaValue[count];
        for (int i = 0; i < count; i++) {
          elements[i] = createRange(values[(2 * i)], values[(2 * i + 1)], input.loadInt8u());
        }
        // The array is tagged with the range type derived from the base element type, not with the
        // element type itself.
        return ArrayValue.fromArray(elements, elementType.getRangeFormulaValueType());
      }
      case 5:
      case 12:
      case 13:
      case 14:
      default:
        throw new IndexOutOfBoundsException();
      }
    }

    private static RangeValue createRange(FormulaValue startValue, FormulaValue endValue, int flags)
    {
      // Flags 8 and 4 discard whatever bound was read, since writeTo stored a placeholder there;
      // flags 2 and 1 set whether each end is included.
      if ((flags & 0x8) != 0) {
        startValue = null;
      }
      if ((flags & 0x4) != 0) {
        endValue = null;
      }
      boolean isStartIncluded = (flags & 0x2) != 0;
      boolean isEndIncluded = (flags & 0x1) != 0;
      return RangeValue.fromStartAndEndValues(startValue, endValue, isStartIncluded, isEndIncluded);
    }

    private static FormulaValue[] readValues(FormulaValueType valueType, int count, ITslvInputRecordArchive input)
      throws ReportException, ArchiveException
    {
      FormulaValue[] result = new FormulaValue[count];
      for (int i = 0; i < count; i++) {
        result[i] = readValue(valueType, 1, input);
      }
      return result;
    }

    public boolean equals(Object other)
    {
      // The inherited state is compared first. whenUsed can be compared by identity because
      // WhenUsed has a private constructor and only its three constants exist.
      if (!super.equals(other))
        return false;
      Snapshot that = (Snapshot)other;
      return this.whenUsed == that.whenUsed;
    }

    public int hashCode() {
      return 37 * super.hashCode() + this.whenUsed.hashCode();
    }

    public String toString()
    {
      return "GlobalFormulaState.Snapshot [whenUsed=" + this.whenUsed + ", " + "variableValues=" + this.variableValues + "]";
    }

    /**
     * A closed set of three instances. Codes 1 to 3 are what writeTo stores and what fromCode maps
     * back.
     */
    static class WhenUsed
    {
      public static final int USED_BEFORE_PRINTING_CODE = 1;
      public static final int USED_WHILE_PRINTING_CODE = 2;
      public static final int SHARED_WHILE_PRINTING_CODE = 3;
      public static final WhenUsed usedBeforePrinting = new WhenUsed(1);

      public static final WhenUsed usedWhilePrinting = new WhenUsed(2);

      public static final WhenUsed sharedWhilePrinting = new WhenUsed(3);

      private final int code;

      private WhenUsed(int code)
      {
        this.code = code;
      }

      public static WhenUsed fromCode(int code) {
        // Any code outside 1 to 3 throws IndexOutOfBoundsException, so read fails on a header with
        // an unknown kind.
        switch (code)
        {
        case 1:
          return usedBeforePrinting;
        case 2:
          return usedWhilePrinting;
        case 3:
          return sharedWhilePrinting;
        }
        throw new IndexOutOfBoundsException();
      }

      public int getCode()
      {
        return this.code;
      }

      public String toString() {
        switch (this.code)
        {
        case 1:
          return "usedBeforePrinting";
        case 2:
          return "usedWhilePrinting";
        case 3:
          return "sharedWhilePrinting";
        }

        CrystalAssert.assertTrue(false);
        return "???";
      }
    }
  }
}
