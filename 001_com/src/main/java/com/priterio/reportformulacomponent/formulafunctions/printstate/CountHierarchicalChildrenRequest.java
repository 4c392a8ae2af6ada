/*
 * Describes a request for the hierarchical child count at one numeric level, passed to the formula
 * context as a DataRequest. fromValue reads the level as an int and returns one of five shared
 * objects for levels 0 to 4. For any other value, including negatives, it builds a new object. The
 * label is the same for every level, the formula form includes the level, and the value type is
 * always number.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.DataRequest;

/**
 *Immutable.  These can be cached.
 */
public class CountHierarchicalChildrenRequest implements DataRequest
{
    /**
     * Set once in the constructor and never changed, which is what lets the five shared level
     * objects be handed out repeatedly.
     */
    private final int value;

    private CountHierarchicalChildrenRequest(int value)
    {
        this.value = value;
    }

    public static final CountHierarchicalChildrenRequest level0 = new CountHierarchicalChildrenRequest(0);
    public static final CountHierarchicalChildrenRequest level1 = new CountHierarchicalChildrenRequest(1);
    public static final CountHierarchicalChildrenRequest level2 = new CountHierarchicalChildrenRequest(2);
    public static final CountHierarchicalChildrenRequest level3 = new CountHierarchicalChildrenRequest(3);
    public static final CountHierarchicalChildrenRequest level4 = new CountHierarchicalChildrenRequest(4);

    public static CountHierarchicalChildrenRequest fromValue(CrystalValue level)
    {
        int value = ((NumericValue)level).getInt();
        if (value == 0)
        {
            return level0;
        }
        else if (value == 1)
        {
            return level1;
        }
        else if (value == 2)
        {
            return level2;
        }
        else if (value == 3)
        {
            return level3;
        }
        else if (value == 4)
        {
            return level4;
        }
        else
        {
            // For example, fromValue(7) returns a fresh object on each call, and its
            // getFormulaForm() is "HierarchyLevel (7)".
            return new CountHierarchicalChildrenRequest(value);
        }
    }

    public int getValue()
    {
        return value;
    }

    public String getLabel()
    {
        // The label is fixed, so it does not tell levels apart; use getFormulaForm or getValue for
        // that.
        return "{HierarchyLevel}";
    }

    public String getFormulaForm()
    {
        return "HierarchyLevel (" + this.value + ")";
    }

    public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.number;
    }
}
