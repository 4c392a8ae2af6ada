/*
 * Holds the latest group entry for each level, sized by the level count, and notifies ancestors'
 * formatters of a child entry. register must fill every lower level before propagate runs, because
 * propagate reads those slots without a null check.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.SummaryManager;

class EntryIndex
{
    private GroupEntry[] slots;
    private int size;

    EntryIndex(SummaryManager srtPln)
    {
        slots = null;
        size = 0;
        size = srtPln.getLevelCount();
        slots = new GroupEntry[size];
    }

    void register(GroupEntry totl)
    {
        int i = totl.getLevel();
        slots[i] = totl;
    }

    void propagate(GroupEntry totl)
        throws TotallerException
    {
        int i = totl.getLevel();
        // Walks from the nearest ancestor up to level 0, so an entry at level 3 visits slots 2, 1
        // and 0.
        for(int col = i - 1; col >= 0; col--)
        {
            GroupEntry parent = slots[col];
            if(parent.getSummaryBuilder().hasEntries(i))
            {
                parent.getFormatter().notifyChild(parent, totl);
            }
        }

    }
}
