package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ScratchStream;
import com.dranetor.reports.common.io.StreamCursor;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.ReportBuilder;
import com.dranetor.reports.totaller.SpanInfo;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.definition.SummaryId;
import com.dranetor.reports.totaller.definition.TotallerDefinition;
import com.dranetor.reports.totaller.storage.SummaryStore;

/**
 * Builds summary pages and CrossTabs.
 *
 */
class SummaryFactory implements ReportBuilder {
	// ReportBuilder interface
	//----------------------------------------
	/**
	 * Reads the page of summaries found at the stream's current position.
	 * 
	 * @param stream stream positioned at the summaries
	 * @param framework position the page belongs to
	 * @param nLevel group level of the page
	 * @return the loaded summary page
	 * @throws ReportException if the summaries cannot be read
	 */
        @Override
        public SpanInfo createSpan(StreamCursor stream, PositionInfo framework, int nLevel) throws ReportException
	{
		// The position argument must be a ColumnPosition; any other PositionInfo fails this cast
		// with a ClassCastException.
		ColumnPosition formatter = (ColumnPosition)framework;
		SummaryPage page = new SummaryPage(formatter, nLevel);

		CrystalAssert.check(page != null);

		try {
			// The page records where its summaries start, so the offset must be set before
			// readSummaries. The cast assumes the stream position fits in an int.
			page.setOffset((int)stream.getPosition());
			page.readSummaries();
		} catch (Exception e) {
			throw new ReportException(TotallerResources.getFactory(), "Failed to fetch summaries", e);
		}
		return page;

	}

	/**
	 * Create a CrossTabManager for the specified cross-tab section.
	 * 
	 * @param crossTabSection CrossTabSection defining this summary
	 * @param nGroupSlots group slot of the cross-tab
	 * @param nSummarySlot summary slot of the cross-tab
	 * @param stream stream the summary is registered with
	 * @return a CrossTabManager for the specified summary
	 * @throws ReportException
	 */
        @Override
        public CrossTabGrid createCrossTab(GridSection crossTabSection, int nGroupSlots, int nSummarySlot, StreamCursor stream) throws ReportException
	{
		// The section must be a CrossTabDefinition, because both the summary id lookup and the
		// manager need the cross-tab definition.
		CrystalAssert.check(crossTabSection != null);
		CrystalAssert.check(crossTabSection instanceof CrossTabDefinition);

		CrossTabDefinition crossTabSect = (CrossTabDefinition)crossTabSection;
		SummaryId summaryID = factory.getSummaryId((CrossTabDefinition)crossTabSection);
		// The manager is built against the same store that registerSummary uses below, so its
		// reads and writes go to one store.
		CrossTabManager crossTab = new CrossTabManager(crossTabSect, summaryID, null, storage);

		CrystalAssert.check(crossTab != null);

		// Slots are set before registration, so the manager is fully placed before the store
		// learns about its summary.
		crossTab.setSlots(nGroupSlots, nSummarySlot);
		
		CrystalAssert.check(crossTabSection instanceof CrossTabDefinition);

		// Registration binds the summary id to the cursor's underlying scratch stream, not to the
		// cursor's position.
		registerSummary(summaryID, stream.getStream());

		return crossTab;
	}

	/**
         * @param grid
	 * @param continuation
	 * @param iSlot
	 */
        @Override
        public void applyFormat(CrossTabGrid grid, FormatContinuation continuation, int iSlot) {
		// The format step is applied first, then the row position's state is restored from the
		// same continuation, so the row resumes where formatting stopped.
		CrossTabManager crossTab = (CrossTabManager)grid;
		crossTab.applyFormat(continuation, null, iSlot, false);
		// This uses the row at iSlot, whereas applyStyle uses the column at the same slot.
		RowPosition pos = (RowPosition) grid.getRow(iSlot, false);
		pos.restoreState(continuation.state);
	}

	/**
	 * @param grid
	 * @param continuation
	 * @param iSlot
	 */
        @Override
        public void applyStyle(CrossTabGrid grid, FormatContinuation continuation, int iSlot) {
		// Same sequence as applyFormat, but it restores the column position's state instead of the
		// row's.
		CrossTabManager crossTab = (CrossTabManager)grid;
		crossTab.applyStyle(continuation, null, iSlot, false);
		ColumnPosition pos = (ColumnPosition) grid.getColumn(iSlot, false);
		pos.restoreState(continuation.state);
	}

        @Override
        public void setSize(CrossTabGrid grid, int iGroupSlot, int iSummarySlot) {

		// iGroupSlot selects the column, and iSummarySlot is passed on to it as the new size.
		ColumnPosition sg = (ColumnPosition) grid.getColumn(iGroupSlot, false);
		sg.resize(iSummarySlot);
	}

   /**
         * @param grid
     */
        @Override
        public void setSpan(CrossTabGrid grid, int iGroupSlot, int iSummarySlot, SpanInfo spanInfo) {
		// The span is stored on the column chosen by iGroupSlot, at position iSummarySlot within
		// it.
		ColumnPosition sg = (ColumnPosition) grid.getColumn(iGroupSlot, false);
		sg.setSpan(iSummarySlot, spanInfo);
	}

   /**
         * @param grid
     */
        @Override
        public void finish(CrossTabGrid grid) {
		// Each of these grid operations assumes the grid came from createCrossTab, so it is a
		// CrossTabManager.
		CrossTabManager crossTab = (CrossTabManager)grid;
		crossTab.finish();
	}

   /**
         * @param grid
     */
        @Override
        public void setVisible(CrossTabGrid grid, boolean visible) {
		CrossTabManager crossTab = (CrossTabManager)grid;
		crossTab.setVisible(visible);
	}

	//----------------------------------------

	private TotallerDefinition factory;
	/**
	 * Every cross-tab this factory creates registers its summary with this store.
	 */
	private SummaryStore storage;

	/**
	 * @param factory definitions the summaries are built from
	 * @param storage store the summaries are registered with
	 */
	SummaryFactory(
		TotallerDefinition factory,
		SummaryStore storage) {
			
		// Both references are kept as given; the factory reads the definitions and registers
		// summaries through the store.
		this.factory = factory;
		this.storage = storage;
	}

	private void registerSummary(SummaryId summaryID, ScratchStream stream) throws ReportException {
		// The slot is reset to 0 each time a summary is registered, even if the id was registered
		// before.
		storage.register(summaryID, stream);
		storage.setSlot(summaryID, 0);
	}
}
