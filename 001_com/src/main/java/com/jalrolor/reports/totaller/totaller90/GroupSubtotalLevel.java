/*
 * Forms one level of a cross-tab group subtotal chain, whose levels below are VoidCountTotaller
 * objects. createNextLevel links a VoidCountTotaller while the cross-tab's total group count
 * exceeds this level's group level minus its row count. fillRecords and accumulate both recurse
 * into the next level first and then act for this level. fillRecords applies this level's summary
 * at the current cell, moves one column right and records the lower level's void count plus one.
 * accumulate sets one grid column from this level's values and returns the void count advanced by
 * one.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;

class GroupSubtotalLevel extends CrossTabGroupSubtotaller
{
	// Fields
	private int subtotalCount;
	
	GroupSubtotalLevel( GroupTotaller loBaseLevel, CrystalValue cv1, CrystalValue cv2, CrystalValue cv3 )
	{
	    super( loBaseLevel, cv1,  cv2, cv3);
	    subtotalCount = 0;
    }
	
	//Creates the next GroupTotaller-level
	@Override
    GroupTotaller createNextLevel()
    {
        GroupTotaller loNextTotaller = null;
        // Example: 5 total groups, group level 6 and 2 rows gives 5 > 4, so a next level is built;
        // with group level 7 the test is 5 > 5 and null is returned, ending the chain here.
        if (this.getCrossTabInfo().getCrossTab().getTotalGroupCount() > getGroupLevel() - this.getCrossTabInfo().getCrossTab().getNumRows())
        {
            CrossTabGroupSubtotalInfo groupSubtotal = this.getCrossTabInfo().getGroupSubtotal(getGroupLevel());
            loNextTotaller = new VoidCountTotaller(this.getOwner(), groupSubtotal, this);
        }

        return loNextTotaller;
    }

	int getIndent()
	{ 
		return 0;
	}

	//Counts this level plus the levels below it
	int getSpan()
	{
		// A missing next level gives a span of 1; a next level whose base span is 3 gives 4.
		int liDepth = 0;
		if (getNextLevel() != null)
		{
			liDepth = ((VoidCountTotaller)this.getNextLevel()).getBaseSpan();
		}
		return liDepth + 1;
	}

	int getSubtotalCount()
	{
	    return subtotalCount;
	}
	
	@Override
	void fillRecords( CrossTabGrid loGrid, VoidCountTotaller loVoidCountTotaller, MutableInteger loCurrentRow, MutableInteger loCurrentColumn)
			throws TotallerException
	{
	    // Any next level must be a VoidCountTotaller, or the cast fails.
	    VoidCountTotaller loVoidCountTotallerTemp = (VoidCountTotaller)this.getNextLevel();
	    if ( loVoidCountTotallerTemp != null )
	    {
	        loVoidCountTotallerTemp.fillRecords(loGrid, loVoidCountTotaller, loCurrentRow, loCurrentColumn);
	        // Assigns rather than adds, so calling fillRecords again does not pile up counts.
	        subtotalCount = loVoidCountTotallerTemp.getVoidCount();
	    }
	    
	    subtotalCount += 1;
	    
	    // Post-increment: the summary goes in the current column and the caller's column moves on
	    // by one.
	    loGrid.applySummary(loCurrentRow.value, loCurrentColumn.value++, this);
	}
	
	@Override
	int accumulate( CrossTabGrid loGrid, int liVoidCount )
	{
		VoidCountTotaller loVoidCountTotaller = (VoidCountTotaller)this.getNextLevel();
		if (loVoidCountTotaller != null)
		{
			// Lower levels use up void counts first, so this level's column gets the count they
			// leave.
			liVoidCount = loVoidCountTotaller.accumulate(loGrid, liVoidCount);
		}
		
		CrystalAssert.assertTrue(loGrid != null);
		
		int liCurrentLevel = this.getCrossTabInfo().getCrossTab().getNumRows();
		
		CrystalValue loField = null;
		CrystalValue tempField = null;
		CrystalValue groupField = null;

		// A null getter leaves its local null, and setColumn receives that null.
		if (this.getFirstValue() != null)
		{
			loField = this.getFirstValue();
		}
		
		if (this.getSecondValue() != null)
		{
			tempField = this.getSecondValue();
		}
		
		if (this.getSummaryValue() != null)
		{
			groupField = this.getSummaryValue();
		}

        // The group level minus 1 minus (rows minus 1) equals group level minus rows; for example,
        // group level 4 with 2 rows gives 2. The column is set with the current void count, and
        // the incremented count is returned.
        loGrid.setColumn(new ValueGridGroupInfo(this.getGroupSubtotalInfo().getGroupLevel() - 1 - (liCurrentLevel - 1), 
        		                        0, "", "", "",
                                        loField, tempField), groupField, liVoidCount++, false);        
        
        return liVoidCount;
	}


}
