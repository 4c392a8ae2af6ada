/*
 * Adds two operations to a readable record set: replacing its range-tree filter and fetching
 * again.
 */
package com.torvevia.reports.jdbinterface.record;

import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;

/** Result set filter interface extension. */
public interface IRecordSetFilter extends IRecordSet {
	public Void ReFetch();
	public void UpdateFilter(RangeInfoNodeJDB filter);
}
