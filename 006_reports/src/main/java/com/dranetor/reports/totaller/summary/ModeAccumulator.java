package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;

/**
 * The mode (operation code 17, MODE): rank 1, which RankedAccumulator takes as the value with the
 * highest count.
 */
class ModeAccumulator extends RankedAccumulator
{
    public ModeAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Value getResult()
    {
        return getValueAt(1);
    }

    public int compareTo(Object object)
    {
        return compareAt(object, 1);
    }
}
