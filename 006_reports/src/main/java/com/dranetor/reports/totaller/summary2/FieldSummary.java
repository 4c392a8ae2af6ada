package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A FieldSummary is a cell value bound to an owning ItemList and an index
 * into it.
 */
public abstract class FieldSummary implements CellValue
{
    //The owning item list
    private ItemList owner = null;

    //The index into the owner's groups
    private int index = 0;

    /**
     * This goes through init so that new and recycled instances are set up the same way.
     */
    protected FieldSummary(ItemList owner, int index)
    {
        init(owner,index);
    }

    /**
     * For initializing recycled FieldSummarys.
     */
    void init(ItemList owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    /**
     * Reset any internal state for recycled FieldSummarys.  By default, we
     * do nothing.
     */
    void resetState()
        throws TotallerException
    {
    }

    /**
     * Evaluate a field in this item. By default, we return null.
     */
    Value evaluateField(SummaryFieldDefinition field)
        throws TotallerException
    {
        return (null);
    }

    /**
     * The span's endpoint
     */
    public int getEnd()
    {
        return (getGroup2().getSpan());
    }

    /**
     * The span's start point
     */
    public int getStart()
    {
        return (owner.getItemCount());
    }

    /**
     * The group's start value
     */
    Value getPriorValue()
    {
        return (getGroup2().getStartValue());
    }

    /**
     * The span's end value
     */
    private Value getCurrentValue()
    {
        return (getGroup2().getEndValue());
    }

    /**
     * The span's max value
     */
    private Value getDefaultValue()
    {
        return (getGroup2().getMaxValue());
    }

    /**
     * The owner's start value
     */
    Value getOwnerValue()
    {
        return (owner.items());
    }

    /**
     * The summary field's owner span end value
     */
    private Value getOwnerEnd()
    {
        return (owner.getEndValue());
    }

    /**
     * The summary field's owner span max value
     */
    private Value getOwnerMax()
    {
        return (owner.getMaxValue());
    }

    /**
     * The summary field's owner span count.
     */
    int getOwnerCount()
    {
        return (owner.getSlotCount());
    }

    /**
     * The index into the owner managed by this summary.
     */
    int getIndex()
    {
        return (index);
    }

    /**
     * Return true if this summary is the root of the owner's size source.
     */
    public boolean isEmpty()
    {
        // The owner's size source must be a GridModel. Only the summary that is that model's root
        // counts as empty.
        return (this == ((GridModel)owner.getSizeSource()).getRoot());
    }

    /**
     * Return true if this summary is final.
     */
    public boolean isComplete()
    {
        return (owner.isComplete());
    }

    /**
     * Return the group frame associated with this summary.
     */
    GridFrame getGroup2()
    {
        // index selects this summary's frame within the owner's size source.
        return ((GridFrame)owner.getSizeSource().getGroup(index,false));
    }

    /**
     * Return the owner of this summary.
     */
    ItemList getOwner()
    {
        return (owner);
    }

    /**
     * Link this summary to another summary. By default, we do nothing.
     */
    void link(FieldSummary aSummary)
        throws TotallerException
    {
    }

    /**
     * Compute the value of field in the context of an item
     */
    abstract protected Value computeValue(FieldDefinition2 field)
        throws TotallerException;

    /**
     * Return true if this node matches the summary fields for the
     * corresponding style.
     */
    public boolean matches(ReportObjectBase style)
        throws TotallerException
    {
        // No style means no condition, so every summary matches.
        if (null == style)
            return (true);

        //Fetch condition
        int m_objects = style.getObjectCount();

        //Test summary field corresponding to the condition
        if (isEmpty())
            return (true);

        for (int m_obj = 0; m_obj < m_objects; ++m_obj)
        {
            FieldDefinition2 field = style.getObjectAt(m_obj).getField();
            Value value = computeValue(field);
            // A field with no computed value is skipped. Every non-null value must equal its
            // type's default for the style to match.
            if ((null != value) && !matchesValue(field.getDefaultFormat(),value))
                return (false);
        }

        return (true);
    }

    /**
     * Compare a value with the default value of its type
     */
    private boolean matchesValue(ValueType format, Value value)
    {
        //No value implies no condition
        if (null == value)
            return (true);

        // A missing format or an unknown kind throws IllegalArgumentException and is not treated
        // as a mismatch.
        if (null == format || !ValueType.isKnown(format.getKind()))
            throw new IllegalArgumentException();

        // Kinds 12 and 14 and any other unlisted kind fall to the default branch. There the assert
        // fires, and the value counts as not matching.
        switch (format.getKind())
        {
        case 0 :
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
            if (!value.equals(NumberValue.zero))
                return (false);
            break;
        case 7 :
            if (!value.equals(CurrencyValue.zero))
                return (false);
            break;
        case 8 :
            if (!value.equals(BooleanValue.FALSE))
                return (false);
            break;
        case 9 :
            if (!value.equals(DateValue.fromCRDate(-1)))
                return (false);
            break;
        case 10 :
            if (!value.equals(TimeValue.min))
                return (false);
            break;
        case 11 :
        case 13 :
            if (!value.equals(StringValue.empty))
                return (false);
            break;
        case 15 :
            // The date-time default is built from the same date and time defaults used for kinds 9
            // and 10.
            if (!value.equals(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(-1),TimeValue.min)))
                return (false);
            break;
        default :
            CrystalAssert.assertTrue(false);
            return (false);
        }

        return (true);
    }

}
