/*
 * Holds one ISummaryLookup slot per subtotal, indexed by group level. Registering a node fills its
 * slot and wires each of its summaries to the node registered at the summary's group index.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.summaries.ISummaryLookup;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;
import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.List;

/**
 * Summary lookups of the subtotal nodes, indexed by group level.
 */
class SummaryLookupTable {

	private ISummaryLookup[] lookups = null;
	private int size = 0;

	SummaryLookupTable(TotallerInfo info) {
		size = info.getSubtotalCount();
		lookups = new ISummaryLookup[size];
	}

	/**
	 * A summary's lookup is whatever node is registered at its group index at this moment, or null
	 * if that slot is still empty. Registration order therefore decides what each summary sees. A
	 * level at or beyond the subtotal count fails on the array index.
	 */
	void registerLookup(SubtotalNode node)
			throws TotallerException {
		int qstart = node.getSubtotalInfo().getGroupLevel();
		lookups[qstart] = node;
		SubtotalInfo info = node.getSubtotalInfo();
		CrystalAssert.ASSERT(info != null);
		List list = info.getSummaries();
		int num = list.size();
		for (int n = 0; n < num; ++n) {
			SummaryInfo si = (SummaryInfo) list.get(n);
			SummaryFieldDefinition sfd = (SummaryFieldDefinition) si.getFieldBase();
			int lvl = sfd.getGroupIndex();
			int index = info.indexOfSummary(sfd);
			node.getSummaryManager().applySummary(index, node, lookups[lvl]);
		}
	}

}
