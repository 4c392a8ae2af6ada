/*
 * Keeps one record count per group level, in an array sized from the subtotal count at
 * construction, plus a current index. The total sums the counts, and the weight multiplies each
 * level's count by that level's summary count. For example, counts 2 and 5 with 3 and 1 summaries
 * give a weight of 11. Group levels are not range-checked, so a level outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.ITotallerStatistics;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

class TotallerStatistics implements ITotallerStatistics
{
	private TotallerInfo info = null;
	private int[] counts;
	private int currentIndex = 0;

	TotallerStatistics( TotallerInfo info )
	{
		this.info = info;
		counts = new int[this.info.getSubtotalCount()];
	}

	void increment( int groupLevel )
	{
		counts[groupLevel]++;
	}
	void setCount( int groupLevel, int count )
	{
		counts[groupLevel] = count;
	}
	void setCurrentIndex( int index )
	{
		currentIndex = index;
	}

	public int getCount( int groupLevel )
	{
		return counts[groupLevel];
	}
	public int getTotalCount()
	{
		int sum = 0;
		for (int i=0; i<info.getSubtotalCount(); i++)
			sum += counts[i];
		return sum;
	}
	public int getTotalWeight()
	{
		int sum = 0;
		for (int i=0; i<info.getSubtotalCount(); i++)
		{
			SubtotalInfo si = info.getSubtotal( i );
			sum += counts[i] * si.getSummaryCount();
		}
		return sum;
	}
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	// ITotallerStatistics names for the counts above.
	public int getCountFor( int groupIndex )
	{
		return getCount( groupIndex );
	}
	public int getTotal()
	{
		return getTotalCount();
	}
	/**
	 * Records are counted per level only; none is counted as dropped.
	 */
	public int getDroppedCount()
	{
		return 0;
	}
	/**
	 * With nothing dropped, every counted record is retained.
	 */
	public int getRetainedCount()
	{
		return getTotalCount() - getDroppedCount();
	}
}
