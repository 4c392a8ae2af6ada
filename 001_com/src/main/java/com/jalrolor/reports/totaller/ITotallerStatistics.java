/*
 * Declares read-only int counts: one per group index, a total, and dropped and retained counts.
 */
package com.jalrolor.reports.totaller;

public interface ITotallerStatistics
{
	int getCountFor(int groupIndex);
	
	int getTotal();

	int getDroppedCount();
	
	int getRetainedCount();
}
