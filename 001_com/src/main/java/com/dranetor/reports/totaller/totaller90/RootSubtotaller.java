/*
 * Acts as the subtotaller at the root of a totaller. It has no parent, so it passes nulls to the
 * base constructor. It takes its subtotal info from the totaller's root subtotal info, creates no
 * child level and has no end formula. Its start formula is the empty string only when no condition
 * is present, and null otherwise.
 */
package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

/*
    subtotaller at the root of a totaller
*/

class RootSubtotaller extends Subtotaller
{
    SubtotalInfo    subtotalInfo = null;
    Totaller        totaller = null;

    RootSubtotaller(Totaller t)
    {
        super(null, null);

        totaller = t;
        subtotalInfo = t.getInfo().getRootSubtotalInfo();

        // onStart runs first, so the zero start offset and position set below replace whatever it
        // assigned.
        onStart();
        this.startOffset = 0;
        this.position = 0;
    }

    @Override
    public Totaller getTotaller() { return totaller; }

    @Override
    public SubtotalInfo getSubtotalInfo() 
    {
        return subtotalInfo;
    }

    @Override
    protected SubtotallerLevel createChild()
    {
        return null;
    }

    @Override
    protected StringValue getStartFormula() throws TotallerException
    {
        return isConditionAbsent() ? StringValue.empty : null;
    }

    @Override
    protected FormulaValue getEndFormula() throws TotallerException
    {
        return null;
    }
}
