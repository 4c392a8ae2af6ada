/*
 * Binds one field entry to its owning column node and to a field index, through which the matching
 * row node is fetched from the report. Its span extents come from the levels of those two nodes.
 * matches tests a cross-tab cell by evaluating each item and requiring every non-null result to
 * equal the type's default. Evaluation, reset and merge do nothing in this class and return null
 * where a value is expected.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.SpanInfo;
import com.dranetor.reports.totaller.TotallerException;

/**
 * A TotalField is one field entry of a FieldEntryList. Its row values are read
 * from the SectionNode found at its field index, its column values from the
 * owning FieldEntryList.
 */
class TotalField implements SpanInfo
{
    private FieldEntryList group;
    private int index;

    /**
     * Fields are cleared and then set through setContext, which can later rebind the entry to
     * another group and index.
     */
    protected TotalField(FieldEntryList grp, int i)
    {
        group = null;
        index = 0;
        setContext(grp, i);
    }

    void setContext(FieldEntryList grp, int i)
    {
        group = grp;
        index = i;
    }

    void reset()
        throws TotallerException
    {
    }

    Value evaluate(ReportObject field)
        throws TotallerException
    {
        return null;
    }

    /**
     * Height is the level of the row node, and width is the level of the owning column node.
     */
    public int getHeight()
    {
        return getNode().getColumn();
    }

    public int getWidth()
    {
        return group.getColumn();
    }

    Value getSumValue()
    {
        return getNode().getSum();
    }

    Value getGroupSumValue()
    {
        return group.getSum();
    }

    
    private Value getMaxValue()
    {
        return getNode().getMax();
    }

    
    private Value getMinValue()
    {
        return getNode().getMin();
    }
    
    private Value getGroupMinValue()
    {
        return group.getMin();
    }

    private Value getGroupMaxValue()
    {
        return group.getMax();
    }

    int getOrder()
    {
        return group.getRow();
    }

    int getFieldIndex()
    {
        return index;
    }

    /**
     * An entry counts as spanned only when it is the report's default totaller object. The cast
     * requires the report to be a TotallerBase.
     */
    public boolean isSpanned()
    {
        return this == ((TotallerBase)group.getReport()).getDefaultTotaller();
    }

    public boolean isFixed()
    {
        return group.isSkipped();
    }

    void merge(TotalField totalField)
        throws TotallerException
    {
    }

    FieldEntryList getGroup()
    {
        return group;
    }

    /**
     * Looks up the row node at this entry's field index, passing false as the second argument, and
     * casts the result to SectionNode.
     */
    SectionNode getNode()
    {
        return (SectionNode)group.getReport().getRow(index, false);
    }

    Value evaluateField(CellValue cellValue)
        throws TotallerException
    {
        return null;
    }

    public boolean matches(CrossTabCell cell)
        throws TotallerException
    {
        if(cell == null)
        {
            return true;
        }
        // A null cell or a spanned entry always matches. Otherwise, any item whose evaluated value
        // is non-null and differs from its type's default makes the match fail. Since
        // evaluateField in this class returns null, every item is skipped here.
        int i = cell.getItemCount();
        if(!isSpanned())
        {
            for(int j = 0; j < i; j++)
            {
                CellValue item = cell.getItem(j).getCellValue();
                Value value = evaluateField(item);
                if(value != null)
                {
                    ValueType type = item.getValueTypeCopy();
                    if(!isDefaultValue(type, value))
                    {
                        return false;
                    }
                }
            }

            return true;
        }
        return true;
    }

    private boolean isDefaultValue(ValueType valueType, Value value)
    {
        if(value == null)
        {
            return true;
        }
        // A missing or unknown type code is rejected with IllegalArgumentException before the
        // switch.
        if(valueType == null || !ValueType.isKnown(valueType.getTypeCode()))
        {
            throw new IllegalArgumentException();
        }
        // Each listed code is checked against one default: codes 0 to 6 against NumberValue.zero,
        // 9 against DateValue.fromCRDate(-1), and 15 against that date joined with TimeValue.min.
        // Codes with no case, such as 12 or 14, reach default, which asserts and reports the value
        // as not default.
        switch(valueType.getTypeCode())
        {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
        case 6: 
            if(!value.equals(NumberValue.zero))
            {
                return false;
            }
            break;

        case 7:
            if(!value.equals(CurrencyValue.zero))
            {
                return false;
            }
            break;

        case 8:
            if(!value.equals(BooleanValue.FALSE))
            {
                return false;
            }
            break;

        case 9:
            if(!value.equals(DateValue.fromCRDate(-1)))
            {
                return false;
            }
            break;

        case 10:
            if(!value.equals(TimeValue.min))
            {
                return false;
            }
            break;

        default:
            CrystalAssert.check(false);
            return false;

        case 11:
        case 13:
            if(!value.equals(StringValue.empty))
            {
                return false;
            }
            break;

        case 15:
            if(!value.equals(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(-1), TimeValue.min)))
            {
                return false;
            }
            break;
        }
        return true;
    }

}
