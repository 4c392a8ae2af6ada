/*
 * Models the top of the group tree. Its summary builder is the summary manager's root section, and
 * its sort key is that section's running summary. createLeafNode returns null, so no leaf is
 * created beneath it.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.ReportContext;
import com.dranetor.reports.totaller.context.RootSection;
import com.dranetor.reports.totaller.context.SummaryBuilder;

/**
 * RootGroup is the root of the group tree. It has no totaller and an empty
 * group name.
 */
class RootGroup extends TotalNode
{
	RootSection sortOrder;
    SummaryBase owner;

    RootGroup(SummaryBase base)
    	{
    	super(null, null);
    	sortOrder = null;
    	owner = null;
    	owner = base;
        sortOrder = base.getSummaryManager().getRootGroup();
        initialize();
        // Both indexes are zeroed after initialize, so whatever initialize set for them is
        // overwritten.
        startIndex = endIndex = 0;
        }

    public SummaryBase getOwner()
    	{
        return owner;
    	}

    public SummaryBuilder getSummaryBuilder()
    	{
        return sortOrder;
    	}

    BaseTotaller createLeafNode()
    	{
        return null;
    	}

    String getGroupName()
        throws TotallerException
    	{
        return "";
    	}

    ReportContext getSortKey()
    	{
        return sortOrder.getRunningSummary();
    	}
    }
