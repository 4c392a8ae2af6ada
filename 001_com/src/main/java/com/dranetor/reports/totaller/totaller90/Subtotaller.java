package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

/**
 * A node of the subtotal tree with at most one child level, which holds the next group level's
 * nodes. Most operations recurse into that child.
 */
public abstract class Subtotaller extends SummaryNodeBase {
	private SubtotallerLevel child = null;

	Subtotaller(CrystalValue crystalvalue, CrystalValue crystalvalue1) {
		super(crystalvalue, crystalvalue1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The child level exists before this node registers with the summary manager. cleanup
		// undoes both.
		child = buildChild();
		getSummaryManager().register(this);
	}

	/**
	 * The level of this node's child groups; null at the deepest level.
	 */
	SubtotallerLevel getChildLevel() {
		return child;
	}

	SubtotallerLevel buildChild() {
		SubtotallerLevel subtotallerlevel = null;
		TotallerInfo totallerinfo = getTotallerInfo();
		int childLevel = getLevel();
		// Nodes at the deepest level (levelCount - 1) get no child. With 3 levels, only levels 0
		// and 1 build one.
		if (childLevel < totallerinfo.getLevelCount() - 1) {
			GroupSubtotalInfo groupsubtotalinfo = totallerinfo
					.getGroupSubtotalInfo(childLevel + 1);
			subtotallerlevel = new SubtotallerLevel(getTotaller(),
					groupsubtotalinfo, this);
		}
		return subtotallerlevel;
	}

	protected abstract SubtotallerLevel createChild();

	public SubtotallerLevel getChild() {
		return child;
	}

	/**
	 * The level this node is an entry of; the root belongs to none.
	 */
	SubtotallerLevel getParentLevel() {
		return null;
	}

	int getChildCount() {
		return child == null ? 0 : child.getEntryCount();
	}

	/**
	 * Hierarchy data of the node: a plain subtotaller is its own top (level 0, no parent) and
	 * spans its own rows; hierarchical subtotallers answer from their hierarchy node.
	 */
	int getHierarchyLevel() {
		return 0;
	}

	int getHierarchyParent() {
		return -1;
	}

	int getHierarchyStart() {
		return getPosition();
	}

	int getHierarchyEnd() {
		return getEndPosition();
	}

	int getUnsetIndex() {
		return -1;
	}

	int getDefaultIndex() {
		return 0;
	}

	int getDefaultCount() {
		return 0;
	}

	int getLength() {
		return getRowCount();
	}

	public Subtotaller findByRecordNumber(int recordNumber,
			int hierarchyLevel, int resultNode[]) {
		// Without a child level no node can match, so these lookups throw IllegalArgumentException
		// rather than return this node.
		if (child != null)
			return child
					.findByKey(hierarchyLevel, recordNumber, resultNode);
		throw new IllegalArgumentException(
				"Record number / group level does not indicate a valid totaller node");
	}

	public Subtotaller findByPath(GroupPath group_path) throws TotallerException {
		if (child != null)
			return child.findByPath(group_path);
		throw new IllegalArgumentException(
				"Group path does not indicate a valid totaller node");
	}

	public Subtotaller findByGroupName(int groupLevel, CrystalValue groupNameValue,
			int resultNode[]) {
		if (child != null)
			return child.findByValue(groupLevel, groupNameValue, resultNode);
		throw new IllegalArgumentException(
				"groupNameValue / group level does not indicate a valid totaller node");
	}

	@Override
	public void processRow(IRow irow) throws TotallerException {
		super.processRow(irow);
		if (child != null)
			child.addRecord(irow);
	}

	@Override
	void finish() throws TotallerException {
		// Repeated calls are ignored. Children finish before this node's own finish runs.
		if (isFinished())
			return;
		if (child != null)
			child.finishGroups();
		super.finish();
	}

	@Override
	void updateKeys() throws TotallerException {
		// This may only run after finish. The child's keys are updated before this node's.
		assert isFinished();
		if (child != null)
			child.updateKeys();
		super.updateKeys();
	}

	int setRecordNumber(int i) throws TotallerException {
		// The child level starts at the same record offset as this node.
		startOffset = i;
		if (child != null)
			child.setStartIndex(startOffset);
		return rowCount;
	}

	int setGroupLevel2(int i) throws TotallerException {
		position = i;
		if (child != null)
			child.advanceOffsets(position);
		return rowCount;
	}

	int refreshIndex() throws TotallerException {
		// With a child, the row count is taken from the child level. A leaf keeps its own count.
		if (child != null)
			rowCount = child.computeTotal();
		return rowCount;
	}

	void resetSummaries() throws TotallerException {
		if (child != null)
			child.resetEntries();
	}

	/**
	 * Two passes over this node and its descendants, touching only mergeable or range nodes. Both
	 * run between beginUpdate and endUpdate.
	 */
	void prepareSummaries() throws TotallerException {
		final SummaryManager sm = getSummaryManager();
		sm.beginUpdate();
		TotallerUtilities.walkSubtotallers(this,
				new TotallerUtilities.ISubtotallerHandler() {
					@Override
					public void visit(Subtotaller subtotaller)
							throws TotallerException {
						if (!subtotaller.isMergeable()
								&& !subtotaller.isRange())
							return;
						SubtotalInfo subtotalInfo = subtotaller
								.getSubtotalInfo();
						int count = subtotalInfo.getSummaryCount();
						for (int idx = 0; idx < count; idx++) {
							SummaryInfo summaryInfo = subtotalInfo
									.getSummary(idx);
							// NO_OPERATION summaries are neither computed nor queued. Simple ones
							// are computed at once and the rest are queued.
							if (summaryInfo.getOperation() == SummaryOperation.NO_OPERATION)
								continue;
							Summary summary = sm.getSummary(subtotaller,
									idx);
							if (summaryInfo.getCalculationMethod().isSimple())
								summary.compute();
							else
								sm.enqueue(summary);
						}

					}
				});
		// second pass: evaluate the summaries that were not computed directly
		TotallerUtilities.walkSubtotallers(this,
				new TotallerUtilities.ISubtotallerHandler() {
					@Override
					public void visit(Subtotaller subtotaller)
							throws TotallerException {
						if (!subtotaller.isMergeable()
								&& !subtotaller.isRange())
							return;
						SubtotalInfo subtotalInfo = subtotaller
								.getSubtotalInfo();
						int count = subtotalInfo.getSummaryCount();
						for (int idx = 0; idx < count; idx++) {
							// Each non-simple summary is evaluated only after every simple summary
							// in the subtree has been computed.
							if (subtotalInfo.getSummary(idx).getCalculationMethod()
									.isSimple())
								continue;
							Summary summary = sm.getSummary(subtotaller,
									idx);
							sm.evaluate(summary);
						}

					}
				});
		sm.endUpdate();
	}

	/**
	 * Sorts the child groups by their summaries (top N folding included), level by level.
	 */
	void endGroup() throws TotallerException {
		if (child != null)
			child.sortAndMerge();
	}

	/**
	 * Puts the child groups into their hierarchy order once all of them exist.
	 */
	void startGroup() throws TotallerException {
		if (child != null)
			child.reorderEntries();
	}

	/**
	 * Re-sorts the child groups whose order rests on summaries recalculated since.
	 */
	void evaluateChildren() throws TotallerException {
		if (child != null)
			child.resortEntries();
	}

	/**
	 * Brings the row counts and record offsets of the whole tree up to date once every group
	 * (inserted ones included) exists.
	 */
	void fixupSubtotallers() throws TotallerException {
		refreshIndex();
		setRecordNumber(startOffset);
	}

	/**
	 * Checks that every group of a hierarchical level was placed in its hierarchy.
	 */
	void assertGroupsInserted() {
		if (child != null)
			child.assertGroupsInserted();
	}

	/**
	 * Drops the discarded others group of each child level that discards them.
	 */
	void finalizeGroups() throws TotallerException {
		if (child != null)
			child.finalizeGroups();
	}

	/**
	 * Evaluates the summaries of this node, then those of its child groups.
	 */
	void finishSummaries() throws TotallerException {
		getSummaryManager().evaluateLookup(this);
		if (child != null)
			child.finishSummaries();
	}

	void cleanup() throws TotallerException {
		// This node leaves the summary manager before its child level is cleaned up.
		getSummaryManager().unregister(this);
		if (child != null)
			child.cleanup();
	}
}
