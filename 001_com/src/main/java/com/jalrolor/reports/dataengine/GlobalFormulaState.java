package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.reportdefinition.GlobalVariableManager;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SavedDataSchema;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents the values of the global variables and shared local variables.
 * 
 * GlobalFormulaState is a formula state with methods for taking and restoring
 * snapshots of global and shared local values and for saving and loading those
 * snapshots to and from an archive.
 */
public class GlobalFormulaState extends FormulaState
{
    /**
     * Creates a new, empty GlobalFormulaState
     */
    public GlobalFormulaState()
    {
        // Do nothing
    }

    /**
     * Creates a new GlobalFormulaState from the given Map of
     * FormulaVariable/FormulaValue pairs
     * 
     * @param varValues the Map containing the FormulaVariable/FormulaValue
     *            pairs
     */
    public GlobalFormulaState(Map<FormulaVariable, FormulaValue> varValues)
    {
        // The map is stored as given, not copied, so restoreSnapshot later clears and refills the
        // caller's own map.
        this.variableValues = varValues;
    }

    /**
     * Takes a snapshot of the global/shared local variables and their values
     * 
     * @param whenUsed describes when the snapshot will be used.
     * <p>
     *            <b>Note:</b> if <code>whenUsed</code> is equal to
     *            Snapshot.WhenUsed.SHARED_WHILE_PRINTING then the snapshot will
     *            only contain the shared local variable values
     * </p>
     * @return the snapshot of the global/shared local variables and their values
     * @see Snapshot.WhenUsed#USED_BEFORE_PRINTING
     * @see Snapshot.WhenUsed#USED_WHILE_PRINTING
     * @see Snapshot.WhenUsed#SHARED_WHILE_PRINTING
     */
    public Snapshot takeSnapshot(Snapshot.WhenUsed whenUsed)
    {
        // The snapshot copies the variable/value pairs with put/putAll, so the values themselves
        // are shared, not cloned.
        return new Snapshot(whenUsed, this);
    }

    /**
     * Restores a snapshot of the global/shared local variables and their values
     * 
     * @param snapshot the snapshot of the global/shared local variables and their
     *            values
     */
    public void restoreSnapshot(Snapshot snapshot)
    {
        // A null snapshot leaves no variables at all; load returns null when the archive held no
        // values.
        if (snapshot == null)
        {
            this.variableValues.clear();
            return;
        }

        // Global variables keep their current values here, and shared local variables missing from
        // the snapshot are dropped.
        if (snapshot.whenUsed == Snapshot.WhenUsed.SHARED_WHILE_PRINTING)
        {
            // keep everything but the shared local variables, which the snapshot
            // replaces
            removeLocalVariables(this);
        }
        else
        {
            // The other kinds of snapshot hold every variable, so the whole state is replaced.
            this.variableValues.clear();
        }

        // Keys already present are overwritten with the snapshot's value, including null values.
        this.variableValues.putAll(snapshot.getVariableValues());
    }

    /**
     * Removes all shared local variables from the given GlobalFormulaState
     * 
     * @param globalState the global formula state
     */
    private static void removeLocalVariables(GlobalFormulaState globalState)
    {
        // Removal goes through the iterator; removing through the map while iterating would throw
        // ConcurrentModificationException.
        Iterator keysIter = globalState.variableValues.keySet().iterator();
        while (keysIter.hasNext())
        {
            // remove all shared local variables
            FormulaVariable var = (FormulaVariable)keysIter.next();
            // Scopes are compared by reference.
            if (var.getScope() == FormulaVariable.Scope.SHARED)
            {
                keysIter.remove();
            }
        }
    }

    /**
     * Gets the map containing the variable/variable value pairs
     * 
     * @return the map containing the variable/variable value pairs
     */
    private Map<FormulaVariable, FormulaValue> getVariableValues()
    {
        return this.variableValues;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("GlobalFormulaState").append(" [");
        sb.append("variableValues=").append(this.variableValues);
        sb.append("]");

        return sb.toString();
    }

    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------

    /**
     * Represents a snapshot of the global/shared local variables and their values.
     */
    public static class Snapshot extends FormulaState
    {
        /**
         * The reason for the snapshot being taken
         */
        private final WhenUsed whenUsed;

        /**
         * Range flag bit: the range includes its end value
         */
        private static final int FLAG_INCLUDE_END = 1 << 0;
        /**
         * Range flag bit: the range includes its start value
         */
        private static final int FLAG_INCLUDE_START = 1 << 1;
        /**
         * Range flag bit: the range has no end value
         */
        private static final int FLAG_END_NULL = 1 << 2;
        /**
         * Range flag bit: the range has no start value
         */
        private static final int FLAG_START_NULL = 1 << 3;

        /**
         * Creates a new Snapshot with no variables.
         * 
         * @param whenUsed indicating when the snapshot will be needed
         */
        private Snapshot(WhenUsed whenUsed)
        {
            this.whenUsed = whenUsed;
        }

        /**
         * Creates a new snapshot, taking values from a GlobalFormulaState
         * 
         * @param whenUsed the reason the snapshot is being taken
         * @param globalState the global variables state to use to take the snapshot from
         */
        private Snapshot(WhenUsed whenUsed, GlobalFormulaState globalState)
        {
            // whenUsed must be set first because the branch below reads it.
            this(whenUsed);

            // Only include the shared local variables
            if (this.whenUsed == WhenUsed.SHARED_WHILE_PRINTING)
            {
                // Only shared local variables are copied; globals are left out of this kind of
                // snapshot.
                FormulaVariable[] vars = globalState.getVariables();
                for (int i = 0; i < vars.length; i++)
                {
                    if (vars[i].getScope() == FormulaVariable.Scope.SHARED)
                    {
                        this.variableValues.put(vars[i], globalState.getVariableValue(vars[i]));
                    }
                }
            }
            else
            {
                // Every pair is copied, including variables whose value is null.
                this.variableValues.putAll(globalState.getVariableValues());
            }
        }

        /**
         * Gets the map containing the variable/variable value pairs
         * 
         * @return the map containing the variable/variable value pairs
         */
        Map<FormulaVariable, FormulaValue> getVariableValues()
        {
            return this.variableValues;
        }

        /**
         * Saves this Snapshot to the given ITslvOutputRecordArchive
         * 
         * @param archive the archive object to save this snapshot to
         * @param reportDocument the ReportDocument to use when saving this
         *            Snapshot
         * @throws SaveLoadException if there is a problem accessing the report
         *             document
         * @throws ArchiveException if there is a problem writing to the archive
         */
        public void save(ITslvOutputRecordArchive archive, ReportDocument reportDocument)
            throws SaveLoadException, ArchiveException
        {
            // The manager maps each variable to the index written below; load maps the index back
            // with getNthVariable.
            GlobalVariableManager varManager = reportDocument.getVariableManager();

            Set entrySet = this.variableValues.entrySet();
            int entries = entrySet.size();

            // Header record with the WhenUsed code, the entry count, an unused short and a flag
            // saying entry records follow.
            archive.startRecord(55, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 4);
            {
                archive.storeInt16(this.whenUsed.getCode());
                // load reads exactly this many entry records, so the count must match the loop
                // below.
                archive.storeInt16(entries);
                // unused
                archive.storeInt16(0);
                // load returns a null snapshot when this flag is false or absent from the header.
                archive.storeBoolean(true); // values follow
                archive.endRecord();
            }

            Iterator entries_p = entrySet.iterator();
            while (entries_p.hasNext())
            {
                Map.Entry entry = (Map.Entry)entries_p.next();

                FormulaVariable var = (FormulaVariable)entry.getKey();
                FormulaValue value = (FormulaValue)entry.getValue();

                // One record per entry, in map iteration order; order does not matter on load
                // because each record carries its variable index.
                archive.startRecord(57, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 4);
                {
                    // save the ID of the variable in the context of the report
                    archive.writeId(varManager.indexOf(var));

                    // Save whether the value is null
                    archive.storeInt16((value == null) ? 0 : 1);

                    // Scalars and null values store 1; arrays store their element count, which
                    // readValue needs because writeValue writes no count.
                    int arrayLength = 1;
                    if (value != null && value instanceof ArrayValue)
                    {
                        arrayLength = ((ArrayValue)value).getLength();
                    }
                    archive.storeInt16(arrayLength);

                    // only non-null values are written
                    if (value != null)
                    {
                        // The value's own type picks the layout, but load reads with the
                        // variable's declared type, so the two must match.
                        writeValue(value, value.getFormulaValueType(), archive);
                    }
                }
                archive.endRecord();
            }

            // Empty closing record; load reads it after the entries.
            archive.startRecord(56, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 0);
            archive.endRecord();
        }

        /**
         * Writes a value of the given type; a null scalar value writes a default.
         */
        private static void writeValue(FormulaValue value, FormulaValueType type,
            ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
        {
            // either a non-null value has the same type as the type param
            // or a value is null
            CrystalAssert.assertTrue(value == null
                || value.getFormulaValueType() == type);

            // Each case writes a fixed layout that readValue reads in the same order, so a new
            // type needs a case in both.
            switch (type.value())
            {
                // All of these write the scaled double value.
                case 6:
                case 7:
                {
                    // A null value still writes a placeholder (0.0, false, -1 or "") so the layout
                    // stays fixed; on load it comes back as that value, not null.
                    double d = 0.0d;
                    if (value != null)
                    {
                        NumericValue numValue = (NumericValue)value;
                        // The scaled double is read back with NumericValue.fromScaledDouble using
                        // the same type.
                        d = numValue.getScaledDouble();
                    }

                    archive.storeDouble(d);
                    break;
                }
                case 8:
                {
                    boolean b = false;
                    if (value != null)
                    {
                        BooleanValue boolValue = (BooleanValue)value;
                        b = boolValue.getBoolean();
                    }

                    archive.storeBoolean(b);
                    break;
                }
                case 9:
                {
                    // -1 is written in place of a missing date.
                    int date = -1;
                    if (value != null)
                    {
                        DateValue dateVal = (DateValue)value;
                        date = dateVal.getCRDate();
                    }
                    archive.storeInt(date);
                    break;
                }
                case 10:
                {
                    int time = -1;
                    if (value != null)
                    {
                        TimeValue timeValue = (TimeValue)value;
                        time = timeValue.getCRTime();
                    }
                    archive.storeInt(time);
                    break;
                }
                case 11:
                {
                    String str = "";
                    if (value != null)
                    {
                        StringValue strValue = (StringValue)value;
                        str = strValue.getString();
                    }
                    archive.storeString(str);
                    break;
                }
                case 15:
                {
                    // A null date-time still writes two ints through the date and time cases
                    // below.
                    DateValue dateValue = null;
                    TimeValue timeValue = null;
                    if (value != null)
                    {
                        DateTimeValue dateTime = (DateTimeValue)value;
                        dateValue = dateTime.getDateValue();
                        timeValue = dateTime.getTimeValue();
                    }

                    // Date before time, each as one int, matching the two loadInt calls in
                    // readValue.
                    writeValue(dateValue, FormulaValueType.date, archive);
                    writeValue(timeValue, FormulaValueType.time, archive);
                    break;
                }
                // write the start, end, and range flags.
                case 4102:
                case 4103:
                case 4105:
                case 4106:
                case 4107:
                case 4111:
                {
                    // value must be non-null here; its range type supplies the base type of both
                    // bounds.
                    RangeValue range = (RangeValue)value;
                    FormulaValueType baseType = range.getFormulaValueType()
                        .getBaseFormulaValueType();
                    FormulaValue start = range.getStartValue();
                    FormulaValue end = range.getEndValue();

                    if (start == null)
                    {
                        start = end;
                    }
                    else if (end == null)
                    {
                        end = start;
                    }

                    writeValue(start, baseType, archive);
                    writeValue(end, baseType, archive);
                    // The flags come from the range itself, not from the substituted bounds.
                    archive.storeInt8(rangeFlags(range));
                    break;
                }
                // write each element of an array of <type>.
                case 8198:
                case 8199:
                case 8200:
                case 8201:
                case 8202:
                case 8203:
                case 8207:
                {
                    // Elements are written in index order with no count; the length travels in the
                    // entry record written by save.
                    ArrayValue array = (ArrayValue)value;
                    FormulaValueType elementType = array.getElementFormulaValueType();
                    int length = array.getLength();
                    for (int ix = 0; ix < length; ++ix)
                    {
                        FormulaValue elementValue = array.get(ix);
                        writeValue(elementValue, elementType, archive);
                    }
                    break;
                }
                // write each element of an array of <type> ranges.
                case 12294:
                case 12295:
                case 12297:
                case 12298:
                case 12299:
                case 12303:
                {
                    ArrayValue rangeArray = (ArrayValue)value;
                    // each bound is written with the base type of the element range type
                    FormulaValueType baseType = rangeArray.getElementFormulaValueType()
                        .getBaseFormulaValueType();

                    int length = rangeArray.getLength();
                    for (int ix = 0; ix < length; ++ix)
                    {
                        RangeValue rangeValue = (RangeValue)rangeArray.get(ix);
                        FormulaValue start = rangeValue.getStartValue();
                        FormulaValue end = rangeValue.getEndValue();

                        // Same bound substitution as for a single range.
                        if (start == null)
                        {
                            start = end;
                        }
                        else if (end == null)
                        {
                            end = start;
                        }

                        // All bound pairs are written first, then all flag bytes: for two ranges,
                        // s0 e0 s1 e1 f0 f1.
                        writeValue(start, baseType, archive);
                        writeValue(end, baseType, archive);
                    }

                    // Flags go in a second pass because readValue reads 2 × length values before
                    // any flag byte.
                    for (int ix = 0; ix < length; ++ix)
                    {
                        RangeValue rangeValue = (RangeValue)rangeArray.get(ix);
                        archive.storeInt8(rangeFlags(rangeValue));
                    }
                    break;
                }

                default:
                {
                    // Any type without a case makes save fail with this exception.
                    throw new IndexOutOfBoundsException();
                }
            }
        }

        /**
         * Example: no start value and an inclusive end gives FLAG_START_NULL | FLAG_INCLUDE_END =
         * 8 | 1 = 9.
         */
        private static int rangeFlags(RangeValue range)
        {
            int flags = 0;

            if (range.getStartValue() == null)
            {
                flags |= FLAG_START_NULL;
            }
            if (range.getEndValue() == null)
            {
                flags |= FLAG_END_NULL;
            }
            if (range.getIncludeStart())
            {
                flags |= FLAG_INCLUDE_START;
            }
            if (range.getIncludeEnd())
            {
                flags |= FLAG_INCLUDE_END;
            }

            return flags;
        }

        /**
         * Loads a Snapshot from the given archive
         * 
         * @param archive the archive object to load this snapshot from
         * @param reportDocument the ReportDocument to use when loading this snapshot
         * @throws SaveLoadException if there is a problem accessing the report
         *             document
         * @throws ArchiveException if there is a problem reading from the archive
         */
        public static Snapshot load(ITslvInputRecordArchive archive,
            ReportDocument reportDocument) throws SaveLoadException, ArchiveException
        {
            GlobalVariableManager varManager = reportDocument.getVariableManager();

            archive.startRecord(55, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);
            {
                Snapshot.WhenUsed whenUsed = Snapshot.WhenUsed.fromCode(archive.loadInt16());

                Snapshot snapshot = new Snapshot(whenUsed);

                // The count is read before knowing whether entry records follow.
                int entries = archive.loadInt16();

                // no meaning
                archive.loadInt16();

                boolean globalState = false;
                // A header without the values flag counts as saved without values.
                if (archive.getRemainingRecordLength() > 0)
                {
                    globalState = archive.loadBoolean();
                }
                archive.endRecord();

                // only read the values if the snapshot was saved with values
                if (globalState)
                {
                    for (int s = 0; s < entries; ++s)
                    {
                        archive.startRecord(57, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);
                        {
                            // read the variable from the context of the report
                            FormulaVariable var = varManager
                                .getNthVariable(archive.readTag());

                            FormulaValue value = null;
                            int isNull = archive.loadInt16();
                            int arrayLength = archive.loadInt16();

                            // A stored 1 means a value follows; 0 leaves the variable mapped to
                            // null.
                            if (isNull > 0)
                            {
                                // The layout is chosen from the variable's current declared type,
                                // not from anything stored.
                                FormulaValueType valueType = var.getFormulaValueType();
                                value = readValue(valueType, arrayLength, archive);
                            }
                            archive.endRecord();

                            // Null values are stored too, so the variable key is still present.
                            snapshot.variableValues.put(var, value);
                        }
                    }
                }
                else
                {
                    // A null snapshot makes restoreSnapshot clear all variables.
                    snapshot = null;
                }

                // The closing record is read whether or not values were present.
                archive.startRecord(56, SavedDataSchema.DEFAULT_SCHEMA.getValue(), 2);
                archive.endRecord();

                return snapshot;
            }
        }

        private static FormulaValue readValue(FormulaValueType type, int lengthForArray,
            ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
        {
            // This should track the cases in writeValue().
            switch (type.value())
            {
                // The cases and their read order mirror writeValue.
                case 6:
                case 7:
                {
                    return NumericValue.fromScaledDouble(archive.loadDouble(), type);
                }
                case 8:
                {
                    return BooleanValue.fromBoolean(archive.loadBoolean());
                }
                case 9:
                {
                    return DateValue.fromCRDate(archive.loadInt());
                }
                case 10:
                {
                    return TimeValue.fromCRTime(archive.loadInt());
                }
                case 11:
                {
                    return StringValue.fromString(archive.loadString());
                }
                case 15:
                {
                    DateValue dateValue = DateValue.fromCRDate(archive.loadInt());
                    TimeValue timeValue = TimeValue.fromCRTime(archive.loadInt());
                    // The -1 placeholders written for a null date-time are read back into a value
                    // here, not null.
                    return DateTimeValue.fromDateAndTimeValues(dateValue, timeValue);
                }
                case 4102:
                case 4103:
                case 4105:
                case 4106:
                case 4107:
                case 4111:
                {
                    FormulaValueType baseType = type.getBaseFormulaValueType();
                    // Each bound is a scalar, so the array length is 1.
                    FormulaValue start = readValue(baseType, 1, archive);
                    FormulaValue end = readValue(baseType, 1, archive);
                    int flags = archive.loadInt8();

                    return createRange(start, end, flags);
                }
                case 8198:
                case 8199:
                case 8200:
                case 8201:
                case 8202:
                case 8203:
                case 8207:
                {
                    FormulaValueType baseType = type.getBaseFormulaValueType();
                    // Reads lengthForArray elements, the count stored in the entry record.
                    FormulaValue[] values = readValues(baseType, lengthForArray, archive);
                    return ArrayValue.fromArray(values, baseType);
                }
                case 12294:
                case 12295:
                case 12297:
                case 12298:
                case 12299:
                case 12303:
                {
                    FormulaValueType baseType = type.getBaseFormulaValueType();
                    // All bounds come first: for three ranges, six values and then three flag
                    // bytes.
                    FormulaValue[] values = readValues(baseType, 2 * lengthForArray,
                        archive);
                    FormulaValue[] range_values = new FormulaValue[lengthForArray];

                    for (int ix = 0; ix < lengthForArray; ++ix)
                    {
                        int flags = archive.loadInt8();
                        // Range ix takes its bounds from positions 2·ix and 2·ix+1.
                        range_values[ix] = createRange(values[2 * ix], values[2 * ix + 1],
                            flags);
                    }
                    // The resulting array is typed as ranges of the base type.
                    return ArrayValue.fromArray(range_values, baseType
                        .getRangeFormulaValueType());
                }
                default:
                {
                    // An unhandled type code fails the whole load.
                    throw new IndexOutOfBoundsException();
                }
            }
        }

        /**
         * Example: flags 6 (FLAG_INCLUDE_START | FLAG_END_NULL) keeps start, sets end to null,
         * includes start and excludes end.
         */
        private static RangeValue createRange(FormulaValue start, FormulaValue end,
            int flags)
        {
            if ((flags & FLAG_START_NULL) != 0)
            {
                start = null;
            }
            if ((flags & FLAG_END_NULL) != 0)
            {
                end = null;
            }

            return RangeValue.fromStartAndEndValues(start, end,
                (flags & FLAG_INCLUDE_START) != 0, (flags & FLAG_INCLUDE_END) != 0);
        }

        private static FormulaValue[] readValues(FormulaValueType type, int count,
            ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
        {
            FormulaValue[] values = new FormulaValue[count];
            for (int ix = 0; ix < count; ++ix)
            {
                values[ix] = readValue(type, 1, archive);
            }
            return values;
        }

        public boolean equals(Object obj)
        {
            if (!super.equals(obj))
            {
                return false;
            }
            final Snapshot other = (Snapshot)obj;
            // Compared by reference; fromCode returns the shared constants for known codes and a
            // fresh object otherwise.
            return this.whenUsed == other.whenUsed;
        }

        public int hashCode()
        {
            final int PRIME = 37;
            int result = super.hashCode();
            // whenUsed is included in the hash, so the hash stays consistent with equals.
            result = PRIME * result + this.whenUsed.hashCode();
            return result;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("GlobalFormulaState").append(".Snapshot").append(" [");
            sb.append("whenUsed=").append(this.whenUsed).append(", ");
            sb.append("variableValues=").append(this.variableValues);
            sb.append("]");

            return sb.toString();
        }

        // ----------------------------------------------------------------------------------
        // ----------------------------------------------------------------------------------

        /**
         * Represents when a snapshot will be used.
         */
        public static class WhenUsed
        {
            /**
             * These codes are what save stores and load reads, so changing them breaks existing
             * archives.
             */
            public static final int USED_BEFORE_PRINTING_CODE = 1;
            public static final int USED_WHILE_PRINTING_CODE = 2;
            public static final int SHARED_WHILE_PRINTING_CODE = 3;

            public static final WhenUsed USED_BEFORE_PRINTING = new WhenUsed(
                USED_BEFORE_PRINTING_CODE);
            public static final WhenUsed USED_WHILE_PRINTING = new WhenUsed(
                USED_WHILE_PRINTING_CODE);
            public static final WhenUsed SHARED_WHILE_PRINTING = new WhenUsed(
                SHARED_WHILE_PRINTING_CODE);

            /**
             * The WhenUsed code
             */
            private final int code;

            /**
             * Creates a new WhenUsed with the given code
             */
            private WhenUsed(int code)
            {
                super();
                this.code = code;
            }

            /**
             * An unknown code asserts and then yields a new instance that equals none of the
             * constants.
             */
            public static WhenUsed fromCode(int code)
            {
                switch (code)
                {
                    case USED_BEFORE_PRINTING_CODE:
                        return USED_BEFORE_PRINTING;
                    case USED_WHILE_PRINTING_CODE:
                        return USED_WHILE_PRINTING;
                    case SHARED_WHILE_PRINTING_CODE:
                        return SHARED_WHILE_PRINTING;
                    default:
                        CrystalAssert.assertTrue(false); // unknown code
                        return new WhenUsed(code);
                }
            }

            /**
             * Gets the code representing this WhenUsed
             * 
             * @return the code representing this WhenUsed
             */
            public int getCode()
            {
                return this.code;
            }

            public String toString()
            {
                switch (code)
                {
                    case USED_BEFORE_PRINTING_CODE:
                        return "usedBeforePrinting";
                    case USED_WHILE_PRINTING_CODE:
                        return "usedWhilePrinting";
                    case SHARED_WHILE_PRINTING_CODE:
                        return "sharedWhilePrinting";
                    default:
                        CrystalAssert.assertTrue(false); // unknown code
                        return "???";
                }
            }
        }
    }
}
