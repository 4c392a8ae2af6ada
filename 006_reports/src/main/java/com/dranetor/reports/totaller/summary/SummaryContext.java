package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.reportdefinition.CalculatedField;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.Comparator2;

import java.util.Comparator;

/**
 * Passed as user data to the Accumulators. Further, is used by the totaller to
 * manage various aspects of sorting, etc. that are different amongst different
 * summary types.
 */
public class SummaryContext implements ReportSerializable
{

    // database field to summarize
    private SummaryField field;

    // end and start fields
    private FieldDefinition endBound;
    private FieldDefinition startBound;

    // summary operation and its parameter
    private int rangeType;
    private Comparator2 kind;

    // taken from the end field when the context is initialized
    private boolean hasEnd;

    // true if this summary is suppressed, false otherwise.
    private boolean suppressed = false;

    // group index, -1 if not set
    private int groupIndex = -1;

    // processing state of the summary
    private SummaryState state = SummaryState.INITIAL;

    // the calculated field this summary is assigned to, with its record and field index
    private CalculatedField calcField;
    private int recordIndex = -1;
    private int fieldIndex = -1;

    // comparator used for sorting values, may be null
    private Comparator comparator = null;
    // values collection, created lazily with the comparator
    private ValueComparator values = null;

    // factory create function
    public static SummaryContext create(SummaryField field, Comparator comparator)
    {
        // create requires a field; initialize on its own would still accept null, leaving both
        // bounds, the kind and the range unset.
        CrystalAssert.check(field != null);
        SummaryContext context = new SummaryContext();
        context.initialize(field, comparator);
        return context;
    }

    private SummaryContext()
    {
    }

    /**
     * Fills the field, both bounds, the kind and the range from the summary field. The start bound
     * takes the secondary field and the end bound takes the summarized field.
     */
    private void initialize(SummaryField field, Comparator comparator)
    {
        this.comparator = comparator;
        if (field != null)
        {
            setField(field);

            FieldDefinition field1 = field.getSecondaryField();
            FieldDefinition field2 = field.getSummarizedField();
            // When the secondary and summarized fields are the same object, null replaces this
            // context for the start bound, so only the end bound replacement is given this
            // context.
            SummaryContext context = (field2 == field1) ? null : this;
            startBound = FieldDefinition.replaceField(startBound, field1, context);
            endBound = FieldDefinition.replaceField(endBound, field2, this);

            kind = field.getOperation();
            rangeType = field.getOperationParameter();
        }

        // hasEnd stays false when there is no end bound.
        if (endBound != null)
        {
            hasEnd = endBound.isDoType();
        }
    }

    void setField(SummaryField field)
    {
        // onEvent also calls this with null to drop the field.
        this.field = (SummaryField) FieldDefinition.replaceField(this.field, field, this);
    }

    public SummaryField getField()
    {
        return field;
    }

    public FieldDefinition getEnd()
    {
        return endBound;
    }

    public Comparator2 getKind()
    {
        return kind;
    }

    public FieldDefinition getStart()
    {
        return startBound;
    }

    public int getRangeType()
    {
        return rangeType;
    }

    /**
     * Get the comparator to be used for sorting.
     * @return the comparator
     */
    public Comparator getComparator()
    {
        return comparator;
    }

    /**
     * @return set of values associated with the summary.
     */
    public ValueComparator getValues()
    {
        // Built on first use with the comparator given at creation. No setter changes the
        // comparator, so the collection always matches it.
        if (values == null)
        {
            values = new ValueComparator(comparator);
        }
        return values;
    }

    public boolean hasEnd()
    {
        return hasEnd;
    }

    /**
     * Records where the result goes and moves the state to ASSIGNED; setState can move it
     * elsewhere later.
     */
    public void assign(CalculatedField calcField, int recordIndex, int fieldIndex)
    {
        this.calcField = calcField;
        this.recordIndex = recordIndex;
        this.fieldIndex = fieldIndex;
        state = SummaryState.ASSIGNED;
    }

    public CalculatedField getCalcField()
    {
        return calcField;
    }

    public int getRecordIndex()
    {
        return recordIndex;
    }

    public void setFieldIndex(int fieldIndex)
    {
        this.fieldIndex = fieldIndex;
    }

    public int getFieldIndex()
    {
        return fieldIndex;
    }

    public SummaryState getState()
    {
        return state;
    }

    public void setState(SummaryState state)
    {
        this.state = state;
    }

    public boolean isDeferred()
    {
        // Deferred means a percentage summary that is not suppressed. The field must still be set,
        // so this cannot be asked once an event with code 2 has cleared it.
        SummaryField field = getField();
        CrystalAssert.check(field != null);
        return (field.isPercentage() && (!isSuppressed()));
    }

    public boolean isSuppressed()
    {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed)
    {
        this.suppressed = suppressed;
    }

    public void setGroupIndex(int index)
    {
        groupIndex = index;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    // releases the referenced fields when one of them signals event code 2
    public void onEvent(Object object, ObjectKey key, Object data)
    {
        // Only event code 2 acts. If the field sent it, only the field is dropped; if either bound
        // sent it, both bounds are dropped together.
        if ((object == field) && (key.getCode() == 2))
        {
            setField(null);
        }
        else if (((object == endBound) || (object == startBound)) && (key.getCode() == 2))
        {
            // Same rule as in initialize: when both bounds are one object, only the end bound
            // replacement gets this context.
            SummaryContext context = (endBound == startBound) ? null : this;
            startBound = FieldDefinition.replaceField(startBound, null, context);
            endBound = FieldDefinition.replaceField(endBound, null, this);
        }
    }

    // true for the kinds whose result stays zero while only zero values come in
    boolean ignoresZeroValues()
    {
        // Only SUM, MAXIMUM and MINIMUM. For these a run of zeros gives the same result as a
        // single zero, which lets ZeroAccumulator stand in for them.
        if ((kind != Comparator2.SUM) && (kind != Comparator2.MAXIMUM) && (kind != Comparator2.MINIMUM))
        {
            return false;
        }
        return true;
    }

    // true for the kinds whose result is zero when no value came in
    boolean hasZeroWhenEmpty()
    {
        // Only COUNT and DISTINCT_COUNT; emptyFor gives these EmptyAccumulator.ZERO.
        if ((kind != Comparator2.COUNT) && (kind != Comparator2.DISTINCT_COUNT))
        {
            return false;
        }
        return true;
    }

    /**
     * A convenience data member that tracks the state of the summary.
     * Note that there is no logic inside the SummaryContext itself that
     * relies on this data member.
     */
    public static final class SummaryState
    {
        public static final int CODE_INITIAL = 0;
        public static final int CODE_READY = 1;
        public static final int CODE_LOADED = 2;
        public static final int CODE_ASSIGNED = 3;
        public static final int CODE_CLOSED = 4;

        /**
         * Each constant is built with its CODE_ value, and fromCode returns these shared
         * instances, so known states can be compared with ==.
         */
        public static final SummaryState INITIAL = new SummaryState(0);
        public static final SummaryState READY = new SummaryState(1);
        public static final SummaryState LOADED = new SummaryState(2);
        public static final SummaryState ASSIGNED = new SummaryState(3);
        public static final SummaryState CLOSED = new SummaryState(4);

        private final int code;

        private SummaryState(int code)
        {
            this.code = code;
        }

        /**
         * @param code the integer code
         * @return SummaryState constant corresponding to the specified code.
         */
        public static SummaryState fromCode(int code)
        {
            switch (code)
            {
                case (CODE_INITIAL):
                    return INITIAL;
                case (CODE_READY):
                    return READY;
                case (CODE_LOADED):
                    return LOADED;
                case (CODE_ASSIGNED):
                    return ASSIGNED;
                case (CODE_CLOSED):
                    return CLOSED;

                default :
                    CrystalAssert.check(false);
                    // An unknown code fails the assertion and then yields a new instance that is
                    // == to none of the constants.
                    return new SummaryState(code);
            }
        }

        // Returns true if "code" is a valid code supported by this enum.
        public static boolean isValidCode(int code)
        {
            switch (code)
            {
                case (CODE_INITIAL):
                case (CODE_READY):
                case (CODE_LOADED):
                case (CODE_ASSIGNED):
                case (CODE_CLOSED):
                    return true;

                default :
                    return false;
            }
        }

        /**
         * @return integer constant value associated with this enum constants.
         */
        public int getCode()
        {
            return code;
        }
    }
}
