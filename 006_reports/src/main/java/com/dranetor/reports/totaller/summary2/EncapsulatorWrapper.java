/*
 * Wraps a GroupTree so that a cross-tab totals grid can be built from its detail totals through a
 * SummaryLevel. connect must come first: it binds the parent encapsulator and creates the
 * SummaryLevel from the detail totals. start then finishes the children, builds a
 * CrossTabTotalsGrid in a fixed order of steps, drops the SummaryLevel and keeps the grid pending
 * until createTotals or takePending hands it out. The remaining GridCell methods only fail an
 * assert.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.FormatterException;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotalsFlags;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.summaries.GroupTree;
import com.dranetor.reports.totaller.summaries.GroupTree2;

import java.util.ArrayList;

class EncapsulatorWrapper implements GridCell {
	private GroupTree source;
	private SummaryLevel encapsulator = null;
	private CrossTabTotalsGrid pendingSection = null;
	private AbstractEncapsulator parent = null;

	/**
	 * Instances come only from create, and the group tree must not be null.
	 */
	private EncapsulatorWrapper(GroupTree groupTree) {
		source = groupTree;
		CrystalAssert.check((source != null));
	}

	static EncapsulatorWrapper create(GroupTree groupTree) {
		return new EncapsulatorWrapper(groupTree);
	}

	/**
	 * cell must be an AbstractEncapsulator, or the cast throws ClassCastException.
	 */
	void connect(GridCell cell) {
		CrystalAssert.check((cell != null));
		parent = (AbstractEncapsulator) cell;

		encapsulator = SummaryLevel.create(source.getDetailTotals());
		CrystalAssert.check((encapsulator != null));
		encapsulator.attach(parent);
		return;
	}

	public CrossTabObject getGroupDefinition() {
		return source.getGroup();
	}

	public GroupTree2 getSettings() {
		return source.getTotaller();
	}

	public GroupTree getSourceTotaller() {
		return source;
	}

	public SummaryLevel getEncapsulator() {
		return encapsulator;
	}

	public AbstractEncapsulator getParent() {
		return parent;
	}

	/**
	 * This and the other delegating methods need connect to have run and start not yet to have
	 * cleared encapsulator.
	 */
	public int getLevelCount() {
		return encapsulator.getCount();
	}

	public int getRecordCount() {
		return encapsulator.getNewCount();
	}

	/**
	 * select true hands the grid over and clears it; false only peeks.
	 */
	CrossTabTotalsGrid takePending(boolean select) {
		CrossTabTotalsGrid grid = pendingSection;
		if (select)
			pendingSection = null;

		return grid;
	}

	public void applyFilter(ChangeContext filters) throws TotallerException {
		encapsulator.applyFilter(filters, null);
	}

	public void setPending(CrossTabTotalsGrid pending) {
		encapsulator.render(pending);
	}

	public void renderChild(CrossTabTotalsGrid grid) {
		encapsulator.renderChild(grid);
	}

	public void computePositions(CrossTabTotalsGrid grid) throws TotallerException {
		encapsulator.computePositions(grid);
	}

	void finishChildren() throws TotallerException {
		encapsulator.finishChildren();
	}

	/**
	 * Does nothing when encapsulator is null, whether because connect was never called or because
	 * start already ran.
	 */
	public void start() throws TotallerException {
		if (encapsulator != null) {
			finishChildren();

			CrossTabObject crosstabobject = source.getGroup();
			CrystalAssert.check((crosstabobject != null));

			pendingSection = new CrossTabTotalsGrid(crosstabobject,
					source.getDetailTotals(), this, parent.getGroupTotaller());

			// The grid is built, finished, filled with cells and then its rows are refreshed, in
			// that order.
			pendingSection.buildGrid();
			pendingSection.finishGrid();
			pendingSection.buildCells();
			pendingSection.refreshRows();
			// Clearing encapsulator makes any later start call a no-op.
			encapsulator = null;

			if (pendingSection != null)
				pendingSection.setBuilder(null);

		}
	}

	/**
	 * Only the no-argument form (-1, -1, null) is allowed; it returns the pending grid without
	 * clearing it.
	 */
	public Grid createTotals(int nRecords, int depth,
			CrossTabObject groupArea) throws TotallerException {
		CrystalAssert.check((nRecords == -1 && depth == -1 && groupArea == null));
		return takePending(false);
	}

	/**
	 * The interface methods from here on are unsupported on this wrapper and only fail an assert.
	 */
	public void apply(boolean presortGroups, GroupPath option) {
		CrystalAssert.check(false);
	}

	public void attach(int index, TotalsFlags ti) throws TotallerException {
		CrystalAssert.check(false);
	}

	public boolean isInRange(int index, int nRecords) {
		CrystalAssert.check(false);
		return false;
	}

	public void build(GroupPath sortBy, TotalsSink postings) throws TotallerException {
		CrystalAssert.check(false);
	}

	public Totaller getTotal(int level, int index) {
		CrystalAssert.check(false);
		return null;
	}

	public Totaller getTotalAt(int level, int index, int childIndex) {
		CrystalAssert.check(false);
		return null;
	}

	public Totaller getTotalFor(GroupPath requested) {
		CrystalAssert.check(false);
		return null;
	}

	public GroupPath getArea(int iLevel, int index) {
		CrystalAssert.check(false);
		return null;
	}

	public void evaluate(ITslvOutputRecordArchive binaryData, GroupPath requested,
			int nNodes, int nVisibleLevels, int[] maxNNodes,
			boolean encapsulateDetails) throws ArchiveException {
		CrystalAssert.check(false);
	}

	public int getCount() {
		CrystalAssert.check(false);
		return 0;
	}

	public FormatterException getStream() {
		CrystalAssert.check(false);
		return null;
	}

	public ArrayList getEntries() {
		CrystalAssert.check(false);
		return null;
	}

	public void finish() {
	}
}
