/*
 * Drives a grid's record walk on its own processor, started from a parent processor.
 * startGridProcessing stores the index limit, moves forward to the grid's start position, adjusts
 * aJ and may refetch records into the data context. for__3 then advances one record at a time. It
 * stops with false when a group end or the index limit is met, and with true once the position
 * passes the index held before the move. A false result restores the parent processor's position.
 * Until startGridProcessing runs, maxIndex stays 0, so isGroupEnded treats any position index of 0
 * or more as the end.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class AbstractGridDataProcessor extends DataProcessor2 implements IGridDataProcessor {
	protected static final Logger logger = LogManager.getLogger("com.jalrolor.reports.dataengine.griddataprocessor");
	protected final IGridDataProcessorKey processorKey;
	/**
	 * Kept so that resetParentPosition can restore the parent's position when the grid runs out of
	 * records.
	 */
	private final DataProcessor2 parentProcessor;

	/**
	 * Upper bound for the position index, checked by isGroupEnded; for example, with maxIndex 10
	 * the walk ends once void_() reaches 10.
	 */
	private int maxIndex;

	/**
	 * parentProcessor must be non-null, because its X() result is passed to the superclass before
	 * any field is set.
	 */
	protected AbstractGridDataProcessor(ae session, GlobalFormulaState.Snapshot stateManager, boolean isSubreportPrimary,
			IGridDataProcessorKey key, DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
			DataProcessor2.DataProcessorInitialInfo processorInfo, DataProcessor2 parentProcessor) throws DataEngineException {
		super(session, isSubreportPrimary, false, stateManager, totalPageCountCacheInfo, processorInfo, parentProcessor.X(),
				new DataProcessorOptions(false, false));
		this.processorKey = key;
		this.parentProcessor = parentProcessor;
	}

	@Override
	protected void if__13(DataProcessor2.DataProcessorInitialInfo processorInfo) {
		// Starts aJ one past ai; startGridProcessing may lower it and then raise it again.
		this.aJ = ai + 1;
	}

	void startGridProcessing(com.jalrolor.reports.dataengine.a gridSummaryState, DataPosition gridStartPosition, int initialDataContextPositionIndex, int maxIndex) throws DataEngineException {
		this.maxIndex = maxIndex;
		au();
		// Only lowers aJ: with aJ 5 and an initial index of 3, aJ becomes 3, and with an initial
		// index of 8 it stays 5.
		if (initialDataContextPositionIndex < this.aJ) {
			this.aJ = initialDataContextPositionIndex;
		}

		if (this.aL.equals(gridSummaryState.try_())) {
			new_(DataPosition.for_);
		}

		a(gridSummaryState, false);
		seekToPosition(gridStartPosition);
		// After seeking, aJ is kept above ai: with ai 7 and aJ 3, aJ becomes 8; refetchRecords
		// then compares the initial index with this adjusted value.
		if (this.aJ <= ai) {
			this.aJ = ai + 1;
		}

		this.refetchRecords(initialDataContextPositionIndex);
		if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
			AbstractGridDataProcessor.logger.debug("Grid processing starting at " + this.aL);
		}

	}

	/**
	 * The target must not be behind the current position, since the loop only moves forward; each
	 * int__5(false) step advances, and a false return before the int_() parts match raises an
	 * exception.
	 */
	private void seekToPosition(DataPosition pos) throws DataEngineException {
		CrystalAssert.a(this.aL.int_().compareTo(pos.int_()) <= 0);

		while (!this.aL.int_().equals(pos.int_())) {
			if (!int__5(false)) {
				throw new DataEngineException(DataEngineResources.getFactory(), "FailedToReachPositionForGridProcessing");
			}
		}

	}

	@Override
	protected void if__7(boolean isMasterReportRequestProcessor) throws DataEngineException {
	}

	IGridDataProcessorKey getProcessorKey() {
		return this.processorKey;
	}

	@Override
	public boolean for__3() throws DataEngineException {
		CrystalAssert.a(this.aL.goto_().long_() + 1 >= this.processorKey.d5() || this.aL.b());
		// The position held before advancing is the reference that hasReachedPosition compares
		// each new position against.
		DataPosition pos = this.aL;
		if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
			AbstractGridDataProcessor.logger.debug("### Before Changing DataPosition: " + this.aL.toString());
		}

		boolean hasMoreData = false;

		// The group-end test runs before the reach test, so a record that both ends the group and
		// passes pos counts as the end.
		while (int__5(false)) {
			if (isGroupEnded(pos)) {
				break;
			}

			if (hasReachedPosition(pos)) {
				hasMoreData = true;
				break;
			}
		}

		if (hasMoreData) {
			if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
				AbstractGridDataProcessor.logger.debug("### moveToNextDetailSectionsInGroup DataPosition : " + this.aL.toString());
			}
		} else {
			resetParentPosition();
		}

		return hasMoreData;
	}

	/**
	 * The parent's r() position is read before new_ is called on it, then handed back through
	 * if__3, so that position is reinstated after the reset.
	 */
	protected void resetParentPosition() throws DataEngineException {
		DataPosition pos = this.parentProcessor.r();
		this.parentProcessor.new_(DataPosition.for_);
		this.parentProcessor.if__3(pos);
	}

	private boolean isGroupEnded(DataPosition endPos) {
		// Either the for_ flag is set with a d5() of 0, or the char_ flag is set and
		// goto_().long_() + 1 is at most d5(); for example, with long_() of 1 and d5() of 2, 2 <=
		// 2 ends the group.
		boolean isGroupEnded = this.aL.for_() && this.processorKey.d5() == 0 || this.aL.char_() && this.aL.goto_().long_() + 1 <= this.processorKey.d5();
		if (!isGroupEnded) {
			isGroupEnded = this.aL.void_() >= this.maxIndex;
		}

		if (isGroupEnded) {
			CrystalAssert.a(this.aL.goto_().c() == 0);
			if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
				AbstractGridDataProcessor.logger.debug("### Ending DataPosition " + this.aL.toString());
			}
		}

		return isGroupEnded;
	}

	/**
	 * Positions flagged do_, byte_ or try_ never count as reached; otherwise the index must exceed
	 * endPos's index, lowered by one when endPos has do_ or byte_ set; for example, endPos index 4
	 * with do_ gives 3, so a current index of 4 counts as reached.
	 */
	protected boolean hasReachedPosition(DataPosition endPos) throws DataEngineException {
		if (this.aL.do_() || this.aL.byte_() || this.aL.try_()) {
			return false;
		} else {
			int index = endPos.void_();
			if (endPos.do_() || endPos.byte_()) {
				--index;
			}

			return this.aL.void_() > index;
		}
	}

	private void refetchRecords(int initialDataContextPositionIndex) throws DataEngineException {
		// No refetch when the initial index is already at or past aJ, or when ay.try__2() is true.
		if (initialDataContextPositionIndex >= this.aJ) {
			return;
		} else if (ay.try__2()) {
			return;
		}

		DataContext.DataContextPosition dataContextPos = ay.d();
		// Also skipped when byte_.if_ is exactly one less than if_.if_.
		if (dataContextPos.byte_.if_ == dataContextPos.if_.if_ - 1) {
			return;
		} else {
			if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
				logPosition("### Refetching records in dataContext... ");
			}

			// Copies every part of the current data context position, except that if_.if_ becomes
			// -1 and if_.int_ becomes false.
			DataContext.DataContextPosition newDataContextPosition = new DataContext.DataContextPosition(dataContextPos.a.if_, dataContextPos.a.new_,
					dataContextPos.a.a, dataContextPos.a.int_, dataContextPos.a.do_, dataContextPos.a.for_,
					dataContextPos.byte_.if_, dataContextPos.byte_.new_, dataContextPos.byte_.a, dataContextPos.byte_.int_,
					dataContextPos.byte_.do_, dataContextPos.byte_.for_, -1, dataContextPos.if_.new_, dataContextPos.if_.a,
					false, dataContextPos.if_.do_, dataContextPos.if_.for_, dataContextPos.int_, dataContextPos.do_,
					dataContextPos.new_, dataContextPos.for_);
			ay.a(newDataContextPosition, null, this.aJ <= ai, this.aJ, true);
			if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
				logPosition("### Done refetching records in dataContext... ");
			}

			return;
		}
	}

	private void logPosition(String label) {
		if (AbstractGridDataProcessor.logger.isDebugEnabled()) {
			DataContext.DataContextPosition dataContextPos = ay.d();
			// Prints -2 in place of the first part when dataContextPos.a is null.
			AbstractGridDataProcessor.logger.debug(label + (dataContextPos.a == null ? -2 : dataContextPos.a.if_) + " : " + dataContextPos.byte_.if_ + " : " + dataContextPos.if_.if_);
		}

	}
}
