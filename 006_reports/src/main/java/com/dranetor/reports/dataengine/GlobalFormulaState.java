/*
 * Holds the values of global formula variables and can capture and restore them through snapshots.
 * createSnapshot copies either only the SHARED-scope variables or all of them, depending on its
 * WhenUsed kind. restoreSnapshot removes the matching entries from the current state and then
 * overlays the snapshot's values. A Snapshot is saved as a header record 55 (kind, variable count,
 * a zero field and a values flag), then one record 57 per variable, then a closing record 56. read
 * reverses this and returns null when the values flag is missing or false. Values are encoded
 * recursively by type code, and each range is stored as two bounds plus a flag byte.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.GlobalVariableTable;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportVersion;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Global formula state with snapshot support.
 *
 */
class GlobalFormulaState extends FormulaState
{
  /**
   * Constructs empty global formula state.
   */
  public GlobalFormulaState()
  {
  }

  /**
   * Creates snapshot of the global state.
   */
  public Snapshot createSnapshot(final Snapshot.WhenUsed pWhenUsed)
  {
    // The private Snapshot constructor picks which entries of this state's map to take, based on
    // pWhenUsed.
    return new Snapshot(pWhenUsed, this);
  }

  /**
   * Restores global state from (previously created) snapshot.
   *
   * @param pSnapshot Previously created snapshot
   */
  public void restoreSnapshot(final Snapshot pSnapshot)
  {
    // A null snapshot, such as one that read returned when no values were stored, empties the
    // whole state.
    if(pSnapshot == null)
    {
      variableValues.clear();
      return;
    }

    // A shared snapshot removes only SHARED-scope entries before overlaying, so non-shared values
    // in the current state survive. The other kinds clear everything first, so the state ends up
    // equal to the snapshot's map.
    if(pSnapshot.whenUsed == Snapshot.WhenUsed.SHARED_WHILE_PRINTING)
    {
      // For shared-while-printing snapshots, current state should not have shared-while-printing variables.
      removeSharedVariables(this);
    }
    else
    {
      variableValues.clear();
    }

    //overwrite the state with the snapshot
    variableValues.putAll (pSnapshot.getVariables());
  }

  private static void removeSharedVariables(final GlobalFormulaState state)
  {
    // Entries are removed through the iterator because removing through the map during iteration
    // would break the traversal. Every key is cast to FormulaVariable.
    final Iterator iter = state.variableValues.keySet().iterator();
    while(iter.hasNext())
    {
      if(((FormulaVariable) iter.next()).getScope() == FormulaVariable.Scope.SHARED)
      {
        iter.remove();
      }
    }
  }

  /**
   * Lets Snapshot's constructor read this state's map, which is distinct from the snapshot's own
   * inherited map.
   */
  private Map getVariableValues()
  {
    return variableValues;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("GlobalFormulaState");
    sb.append(" [");
    sb.append("variableValues=").append(variableValues);
    sb.append("]");
    return sb.toString();
  }

  /**
   * Reuses the inherited variableValues map as its own storage; whenUsed decides which variables
   * were captured and how restoreSnapshot overlays them.
   */
  static class Snapshot extends FormulaState
  {
    private final WhenUsed whenUsed;

    private Snapshot(final WhenUsed pWhenUsed)
    {
      whenUsed = pWhenUsed;
    }

    private Snapshot(final WhenUsed pWhenUsed, final GlobalFormulaState pState)
    {
      this(pWhenUsed);
      // A shared snapshot captures only variables whose scope is SHARED.
      if (whenUsed == WhenUsed.SHARED_WHILE_PRINTING)
      {
        for (final Iterator i = pState.getVariableValues().entrySet().iterator(); i.hasNext();)
        {
          final Map.Entry me = (Map.Entry)i.next();
          final FormulaVariable var = (FormulaVariable)me.getKey();
          if(var.getScope() == FormulaVariable.Scope.SHARED)
          {
            variableValues.put(me.getKey(), me.getValue());
          }
        }
      }
      else  // WhenUsed.USED_BEFORE_PRINTING || WhenUsed.USED_WHILE_PRINTING
      {
        // Both other kinds capture every entry, including entries whose value is null.
        variableValues.putAll(pState.getVariableValues());
      }
    }

    private Map getVariables()
    {
      return variableValues;
    }

    /**
     * Writes this object to <tt>pOutput</tt>.
     *
     * @param pOutput The <tt>ITslvOutputRecordArchive</tt> to write the object to.
     * @param pDocument Current <tt>ReportDocument</tt>.
     * @throws ReportException if the object cannot be written to <tt>pOutput</tt>.
     * @throws ArchiveException if the object cannot be serialized.
     */
    public void write(final ITslvOutputRecordArchive pOutput, final ReportDocument pDocument)
      throws ReportException, ArchiveException
    {
      // Variables are stored by their position in the document's global variable table, so read
      // must see the same table order to resolve the same variables.
      final GlobalVariableTable ids = pDocument.getGlobalVariables();
      final Set varSet = variableValues.entrySet();
      final int numVars = varSet.size();

      pOutput.startRecord(55, ReportVersion.DEFAULT_VERSION.getValue(), 4);

      pOutput.storeInt8u(whenUsed.getCode());

      // The count is written as unsigned 16-bit, and read loads exactly that many variable
      // records.
      pOutput.storeInt16u(numVars);

      // A zero placeholder that read loads and discards.
      pOutput.storeInt16u(0);

      // values follow
      pOutput.storeBoolean(true);

      // The header record ends after the values flag, and each variable follows in its own record
      // 57.
      pOutput.endRecord();

      for(final Iterator iter = varSet.iterator(); iter.hasNext();)
      {
        final Map.Entry entry = (Map.Entry) iter.next();
        final FormulaVariable variable = (FormulaVariable) entry.getKey();

        final FormulaValue value = (FormulaValue)entry.getValue();

        pOutput.startRecord(57, ReportVersion.DEFAULT_VERSION.getValue(), 4);

        pOutput.storeInt32(ids.indexOf(variable));

        // A null value is stored with flag 0 and no value bytes, and read puts null back for that
        // variable.
        pOutput.storeInt16u(value == null ? 0 : 1);
        // Non-array values store a length of 1; for example, an ArrayValue of 3 elements stores 3,
        // which readValue uses as its element count.
        int arraySize = 1;
        if(value != null && value instanceof ArrayValue)
        {
          arraySize = ((ArrayValue)value).getLength();
        }
        pOutput.storeInt16u(arraySize);
        if(value != null)
        {
          // The type comes from the value itself; read instead uses the variable's declared value
          // type.
          writeValue(value, value.getFormulaValueType(), pOutput);
        }

        pOutput.endRecord();
      }

      pOutput.startRecord(56, ReportVersion.DEFAULT_VERSION.getValue(), 0);

      pOutput.endRecord();
    }

    /**
     * Writes one value by its type code, recursing into parts of dates with times, ranges and
     * arrays. For the scalar codes a null value writes a default: 0.0, false, -1, or an empty
     * string.
     */
    private static void writeValue(final FormulaValue value, final FormulaValueType valueType, final ITslvOutputRecordArchive pOutput)
      throws ReportException, ArchiveException
    {
      // The given type must match the value's own type, unless the value is null and only the type
      // decides the default.
      Assertions.check(value==null || value.getFormulaValueType() == valueType);

      switch (valueType.value())
      {
      case 6:
      case 7:
        {
          double v = 0.0;
          if(value != null)
          {
            v = ((NumericValue)value).getScaledDouble();
          }
          pOutput.storeDouble(v);
        }
        break;
      case 8:
        {
          boolean v = false;
          if(value != null)
          {
            v = ((BooleanValue)value).getBoolean();
          }
          pOutput.storeBoolean(v);
        }
        break;
      case 9:
        {
          int v = -1;
          if(value != null)
          {
            v = ((DateValue)value).getCRDate();
          }
          pOutput.storeInt32(v);
        }
        break;
      case 10:
        {
          int v = -1;
          if(value != null)
          {
            v = ((TimeValue)value).getCRTime();
          }
          pOutput.storeInt32(v);
        }
        break;
      case 11:
        {
          String v = "";
          if(value != null)
          {
            v = ((StringValue)value).getString();
          }
          pOutput.storeString(v);
        }
        break;
      case 15:
        {
          DateValue dateValue = null;
          TimeValue timeValue = null;
          if(value != null)
          {
            dateValue = ((DateTimeValue)value).getDateValue();
            timeValue = ((DateTimeValue)value).getTimeValue();
          }
          // The date part is written first and then the time part, each as an int32, which is the
          // order readValue loads them in.
          writeValue(dateValue, FormulaValueType.date, pOutput);
          writeValue(timeValue, FormulaValueType.time, pOutput);
        }
        break;
      case 4102:
      case 4103:
      case 4105:
      case 4106:
      case 4107:
      case 4111:
        {
          final RangeValue rangeValue = (RangeValue)value;
          //get base formula value type
          final FormulaValueType baseType = rangeValue.getFormulaValueType().getBaseFormulaValueType();

          FormulaValue startValue = rangeValue.getStartValue();
          FormulaValue endValue = rangeValue.getEndValue();

          //a missing start or end value is replaced by the other one, so that both are always written
          if (startValue == null)
          {
            startValue = endValue;
          } else if (endValue == null)
          {
            endValue = startValue;
          }
          // Both bounds are always written, and the flag byte after them records which bound was
          // really null. For example, start null and end 5 writes 5 and 5, then flags 8 plus any
          // include bits.
          writeValue(startValue, baseType, pOutput);
          writeValue(endValue, baseType, pOutput);
          pOutput.storeInt8u(flagsOf(rangeValue));
        }
        break;
      case 8198:
      case 8199:
      case 8200:
      case 8201:
      case 8202:
      case 8203:
      case 8207:
        {
          // Only the elements are written here; their count is already stored as the array length
          // in the variable record.
          final ArrayValue arrayValue = (ArrayValue)value;
          final FormulaValueType baseType = arrayValue.getElementFormulaValueType();

          final int arraySize = arrayValue.getLength();
          for(int i = 0; i < arraySize; ++i)
          {
            final FormulaValue element = arrayValue.get(i);
            writeValue(element, baseType, pOutput);
          }
        }
        break;
      case 12294:
      case 12295:
      case 12297:
      case 12298:
      case 12299:
      case 12303:
        {
          // Range arrays are written as all bound pairs first, followed by one flag byte per range
          // in a second pass. readValue reads 2 × length values and then the flag bytes in that
          // same order.
          final ArrayValue arrayValue = (ArrayValue)value;
          final FormulaValueType baseType = arrayValue.getElementFormulaValueType();
          final int arraySize = arrayValue.getLength();
          for (int i = 0; i < arraySize; ++i)
          {
            final RangeValue rv = (RangeValue)arrayValue.get(i);
            FormulaValue startValue = rv.getStartValue();
            FormulaValue endValue = rv.getEndValue();

            //a missing start or end value is replaced by the other one, so that both are always written
            if (startValue == null)
            {
              startValue = endValue;
            } else if (endValue == null)
            {
              endValue = startValue;
            }
            // Each bound is written with its own type, not baseType; a range with neither bound
            // writes defaults of the range's own base type.
            if (startValue == null)
            {
              final FormulaValueType boundType = rv.getFormulaValueType().getBaseFormulaValueType();
              writeValue(null, boundType, pOutput);
              writeValue(null, boundType, pOutput);
            }
            else
            {
              writeValue(startValue, startValue.getFormulaValueType(), pOutput);
              writeValue(endValue, endValue.getFormulaValueType(), pOutput);
            }
          }

          // Convert RangeValue to bit fields here by reading the individual ranges from the array again
          for (int i = 0; i < arraySize; ++i)
            pOutput.storeInt8u(flagsOf((RangeValue)arrayValue.get(i)));
        }
        break;
      default:
        // An unhandled type code throws IndexOutOfBoundsException, and readValue does the same for
        // codes it does not know.
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Bits of the range flag byte. For example, both bounds present and both included gives 3, and
     * a null start with the end included gives 9.
     */
    private final static int FLAG_INCLUDE_END = 1 << 0;
    private final static int FLAG_INCLUDE_START = 1 << 1;
    private final static int FLAG_END_NULL = 1 << 2;
    private final static int FLAG_START_NULL = 1 << 3;

    private static int flagsOf(final RangeValue rangeValue)
    {
      int mode = 0;
      if (rangeValue.getStartValue() == null)
      {
        mode |= FLAG_START_NULL;
      }
      if (rangeValue.getEndValue() == null)
      {
        mode |= FLAG_END_NULL;
      }

      if (rangeValue.getIncludeStart())
      {
        mode |= FLAG_INCLUDE_START;
      }
      if (rangeValue.getIncludeEnd())
      {
        mode |= FLAG_INCLUDE_END;
      }
      return mode;
    }

    /**
     * The header record is loaded, and a fresh Snapshot is filled from the variable records that
     * follow it.
     */
    public static Snapshot read(final ITslvInputRecordArchive pInput, final ReportDocument pDocument) throws ReportException, ArchiveException
    {
      final GlobalVariableTable ids = pDocument.getGlobalVariables();

      pInput.loadRecord(55, ReportVersion.DEFAULT_VERSION.getValue(), 2);

      // The kind byte is mapped back to one of the shared WhenUsed constants, which equals and
      // restoreSnapshot compare by identity.
      final WhenUsed whenUsed = WhenUsed.fromCode(pInput.loadInt8u());

      Snapshot snapshot = new Snapshot(whenUsed);
      final int numVars = pInput.loadInt16u();

      // Discards the placeholder that write stores as zero.
      pInput.loadInt16u();

      // without this flag no values are read and no snapshot is returned
      final boolean hasValues = pInput.getNBytesLeftInRecord() > 0 ? pInput.loadBoolean() : false;
      // Skips any further header fields, so the next load starts at the first variable record.
      pInput.skipRestOfRecord();
      if (hasValues)
      {
        for(int i = 0; i < numVars; ++i)
        {
          pInput.loadRecord(57, ReportVersion.DEFAULT_VERSION.getValue(), 2);

          // The stored index is resolved through the document's global variable table, and the
          // variable's declared type drives how its value is decoded.
          final FormulaVariable variable = ids.getNthVariable(pInput.loadInt32());

          FormulaValue value = null;
          final int isDefined = pInput.loadInt16u();
          final int arrayLen  = pInput.loadInt16u();
          // A zero defined flag leaves the value null, which is still put into the map under its
          // variable.
          if(isDefined > 0)
          {
            value = readValue(variable.getValueType(), arrayLen, pInput);
          }

          pInput.skipRestOfRecord();

          snapshot.variableValues.put(variable, value);
        }
      }
      else
      {
        // No variable records are read in this case, but the closing record is still consumed
        // below so the archive is left after the snapshot.
        snapshot = null;
      }

      pInput.loadRecord(56, ReportVersion.DEFAULT_VERSION.getValue(), 2);

      pInput.skipRestOfRecord();

      return snapshot;
    }

    /**
     * arrayLen matters only for the array type codes; scalar and range types ignore it and read
     * one value.
     */
    private static FormulaValue readValue(final FormulaValueType valueType, final int arrayLen, final ITslvInputRecordArchive pInput)
      throws ReportException, ArchiveException
    {
      FormulaValue val;
      switch (valueType.value())
      {
      case 6:
      case 7:
        {
          final double v = pInput.loadDouble();
          val = NumericValue.fromScaledDouble(v, valueType);
        }
        break;
      case 8:
        {
          final boolean v = pInput.loadBoolean();
          val = BooleanValue.fromBoolean(v);
        }
        break;
      case 9:
        {
          final int v = pInput.loadInt32();
          val = DateValue.fromCRDate(v);
        }
        break;
      case 10:
        {
          final int v = pInput.loadInt32();
          val = TimeValue.fromCRTime(v);
        }
        break;
      case 11:
        {
          final String v = pInput.loadString();
          val = StringValue.fromString(v);
        }
        break;
      case 15:
        {
          final int dateCRTimeValue = pInput.loadInt32();
          final int timeCRTimeValue = pInput.loadInt32();
          // Two int32s are read in write's order, date first and then time.
          val = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(dateCRTimeValue),
                  TimeValue.fromCRTime(timeCRTimeValue));
        }
        break;
      case 4102:
      case 4103:
      case 4105:
      case 4106:
      case 4107:
      case 4111:
        {
          // Reads the two stored bounds, then the flag byte; makeRange turns any bound marked null
          // back into null.
          final FormulaValueType baseType = valueType.getBaseFormulaValueType();
          FormulaValue start = readValue(baseType, 1, pInput);
          FormulaValue end = readValue(baseType, 1, pInput);

          final int mode = pInput.loadInt8u();
          val = makeRange(start, end, mode);
        }
        break;
      case 8198:
      case 8199:
      case 8200:
      case 8201:
      case 8202:
      case 8203:
      case 8207:
        {
          final FormulaValueType baseType = valueType.getBaseFormulaValueType();
          final FormulaValue[] values = readValues(baseType, arrayLen, pInput);
          val = ArrayValue.fromArray(values, baseType);
        }
        break;
      case 12294:
      case 12295:
      case 12297:
      case 12298:
      case 12299:
      case 12303:
        {
          final FormulaValueType baseType = valueType.getBaseFormulaValueType();
          // Read all serialized values, two per RangeValue
          final FormulaValue[] values = readValues(baseType, 2*arrayLen, pInput);
          final FormulaValue[] ranges = new FormulaValue[arrayLen];
          // Now create the appropriate range values from pairs stored in values[]
          for (int i=0; i< arrayLen; i++)
          {
            ranges[i] = makeRange(values[i * 2], values[i * 2 + 1], pInput.loadInt8u());
          }
          // The array's element type is the range type derived from the base type, not the base
          // type itself.
          val = ArrayValue.fromArray(ranges, baseType.getRangeFormulaValueType());
        }
        break;
      default:
        throw new IndexOutOfBoundsException();
      }
      return val;
    }

    /**
     * Bounds marked null by the flags are dropped even though a value was read for them, which
     * undoes the substitution made in writeValue.
     */
    private static RangeValue makeRange(FormulaValue start, FormulaValue end, final int mode)
    {
      if((mode & FLAG_START_NULL) != 0)
      {
        start = null; // 1st should be null
      }
      if((mode & FLAG_END_NULL) != 0)
      {
        end = null; // 2nd should be null
      }

      return RangeValue.fromStartAndEndValues(start, end,
        (mode & FLAG_INCLUDE_START) != 0, (mode & FLAG_INCLUDE_END) != 0);
    }

    /**
     * Reads arrayLen values of elementType in sequence, each decoded as a single value.
     */
    private static FormulaValue[] readValues(final FormulaValueType elementType, final int arrayLen, final ITslvInputRecordArchive pInput)
      throws ReportException, ArchiveException
    {
      final FormulaValue[] values = new FormulaValue[arrayLen];
      for(int i = 0; i < arrayLen; ++i)
      {
        values[i] = readValue(elementType, 1, pInput);
      }
      return values;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object pThat)
    {
      // The cast after super.equals assumes the parent check has already rejected objects of other
      // classes. whenUsed is compared by identity, which holds for the three constants that
      // fromCode returns.
      if(!super.equals(pThat))
        return false;

      final Snapshot that = (Snapshot) pThat;

      return whenUsed == that.whenUsed;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
      // Combines the parent hash with whenUsed using the multiplier 37.
      int hr = super.hashCode();
      hr = 37*hr + whenUsed.hashCode();

      return hr;
    }

    /**
     * @see Object#toString()
     */
    public String toString()
    {
      final StringBuffer sb = new StringBuffer();
      sb.append("GlobalFormulaState.Snapshot");
      sb.append(" [");
      sb.append("whenUsed=").append(whenUsed);
      sb.append(", ");
      sb.append("variableValues=").append(variableValues);
      sb.append("]");
      return sb.toString();
    }

    /**
     * An int-coded kind with three shared constants; its code is the byte stored in the snapshot
     * header.
     */
    static class WhenUsed
    {
      private final int code;

      public static final int CODE_USED_BEFORE_PRINTING         = 1;
      public static final int CODE_USED_WHILE_PRINTING          = 2;
      public static final int CODE_SHARED_WHILE_PRINTING        = 3;

      public static final WhenUsed USED_BEFORE_PRINTING         = new WhenUsed(CODE_USED_BEFORE_PRINTING);
      public static final WhenUsed USED_WHILE_PRINTING          = new WhenUsed(CODE_USED_WHILE_PRINTING);
      public static final WhenUsed SHARED_WHILE_PRINTING        = new WhenUsed(CODE_SHARED_WHILE_PRINTING);

      private WhenUsed(int pCode)
      {
        code = pCode;
      }

      /**
       * An unknown code fails the assertion and still returns a new instance, which is never
       * identical to any of the constants.
       */
      public static WhenUsed fromCode(final int code)
      {
        switch(code)
        {
        case CODE_USED_BEFORE_PRINTING:
          return USED_BEFORE_PRINTING;
        case CODE_USED_WHILE_PRINTING:
          return USED_WHILE_PRINTING;
        case CODE_SHARED_WHILE_PRINTING:
          return SHARED_WHILE_PRINTING;
        }
        Assertions.check(false);
        return new WhenUsed(code);
      }

      public int getCode()
      {
        return code;
      }

      /**
       * @see Object#toString()
       */
      public String toString()
      {
        // Known codes map to fixed names; any other code fails the assertion and returns "???".
        switch(code)
        {
        case CODE_USED_BEFORE_PRINTING:
          return "usedBeforePrinting";
        case CODE_USED_WHILE_PRINTING:
          return "usedWhilePrinting";
        case CODE_SHARED_WHILE_PRINTING:
          return "sharedWhilePrinting";
        }
        Assertions.check(false);
        return "???";
      }
    }
  }
}
