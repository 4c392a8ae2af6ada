/*
 * Places a dataset's data containers into feeds through a chain of strategies. Each strategy works
 * on the same mutable container list, removes each container it places, and then hands the list to
 * the next strategy it was built with. FeedMeasureNames may attach the measure-names dimension to
 * one feed definition. FeedAdder creates at most one new feed per feed definition per pass and
 * records the structures it used, then runs FeedFiller and FeedMultiplier on the leftovers.
 * FeedFiller adds containers to feeds that already exist, and FeedMultiplier opens extra feeds for
 * their definitions. Structure checks go through the data feed's FeedStructureHelper, whose
 * mapping tables fill as FeedAdder marks structures, so the order of strategies changes the
 * result.
 */
package com.torvevia.visualization.feed;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;
import com.torvevia.visualization.feed.definition.DataContainerType;
import com.torvevia.visualization.feed.definition.FeedDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/*package*/ abstract class FeedStrategy {
	
	/**
	 * Statics initialise in text order, so this is still null when LOGGER below is set up; the
	 * conditional then loads the class by name and stores it here.
	 */
	static Class feedStrategyClass;

	private static final ILogger LOGGER = LoggerManager.getLogger(feedStrategyClass == null? feedStrategyClass = classForName("com.torvevia.visualization.feed.FeedStrategy"): feedStrategyClass);
	
	// null if the strategy is the last
	private FeedStrategy nextStrategy_;

	/**
	 * The successor is fixed here, and there is no setter, so the chain cannot be relinked later.
	 */
	protected FeedStrategy(FeedStrategy aNextStrategy) {
		nextStrategy_ = aNextStrategy;
	}

	/**
	 * Implementations take containers out of dataContainerList as they place them, so the caller's
	 * list shrinks; the ones shown pass the reduced list on to getNextStrategy().
	 */
	protected abstract void feed(DataFeed dataFeed, ArrayList dataContainerList, DatasetDescriptor dataset);

	/**
	 * True when the definition accepts hierarchies and the container is DimensionLabels, or
	 * accepts measure values and it is MeasureValues; any other pairing is rejected.
	 */
	protected boolean checkFeedType(FeedDef currentDef, DataContainer currentDC) {
		// compare the feedDef type and the DataContainerIdate type
		return ((currentDef.accepts(DataContainerType.DIMENSIONSHIERARCHY) && (currentDC instanceof DimensionLabels)) || (currentDef.accepts(DataContainerType.MEASUREVALUES) && (currentDC instanceof MeasureValues)));
	}

	/**
	 * Only DimensionLabels carry a dimension type; every other container passes.
	 */
	protected boolean checkDimensionType(FeedDef currentDef, DataContainer currentDC) {
		if (!(currentDC instanceof DimensionLabels)) {
			return true;
		}
		return currentDef.accepts(((DimensionLabels)currentDC).getDimensionType());
	}

	protected FeedStrategy getNextStrategy() {
		return nextStrategy_;
	}

	/**
	 * Counts the measures in one measure group, or in all groups when structureIndex is
	 * UNDEFINED_STRUCTURE_INDEX. With groups of 2 and 3 measures, index 1 gives 3, undefined gives
	 * 5, and index 5 gives 0, as does an empty group list.
	 */
	private static int getAllMeasuresCount(DatasetDescriptor dd, int structureIndex) {
		MeasureValuesGroup[] mvgList = dd.getValueGroupList();
		if (mvgList.length == 0) {
			return 0;
		}
		int count = 0;
		if (structureIndex != FeedStructureHelper.UNDEFINED_STRUCTURE_INDEX) {
			if (structureIndex < mvgList.length) {
				return mvgList[structureIndex].getMeasureValuesList().length;
			}
			return 0;
		}
		for (int i = 0; i < mvgList.length; i++) {
			count += mvgList[i].getMeasureValuesList().length;
		}
		return count;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can run inside a static
	 * field initialiser.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Never checks for an empty list, so it always runs and always calls the next strategy.
	 */
	static class FeedMeasureNames extends FeedStrategy {
		public FeedMeasureNames(FeedStrategy nextStrategy) {
			super(nextStrategy);
		}
		
		protected void feed(DataFeed dataFeed, ArrayList dataContainerList, DatasetDescriptor dataset) {
			// First attach the Measure Names on the first appropriate FeedDef
			FeedDef[] fullFeedDefList = dataFeed.getDataFeedDef().getFullFeedDefList(true);
			int dcCount = dataContainerList.size();
			LOGGER.debug("starting FeedMeasureNames with dcCount:" + dcCount);
			for (int i=0; i<fullFeedDefList.length; i++) {
				if (fullFeedDefList[i].accepts(DataContainerType.MEASURENAMESDIMENSION) && dataFeed.getFeedStructureHelper().isValidStructure(dataset, DimensionLabels.MEASURENAMES_DIMENSION, fullFeedDefList[i])) {
					// The structure id becomes a group index: "MG2" gives 1, so only that group's
					// measures count, while an empty id gives UNDEFINED_STRUCTURE_INDEX and all
					// groups are summed. Names are attached only when more than one measure
					// exists.
					if (getAllMeasuresCount(dataset, dataFeed.getFeedStructureHelper().getFeedStructureIndexFromId(fullFeedDefList[i].getStructureId(DataContainerType.MEASURENAMESDIMENSION)))>1) {
						int nFeedCount = dataFeed.findByDefId(fullFeedDefList[i].getId()).length;
						// Attaches only while the definition still has fewer feeds than its
						// minimum occurrence; the break limits the pass to one attachment.
						if (dataFeed.getMediator().getMinOccurence(fullFeedDefList[i]) > nFeedCount){
							dataFeed.attach(fullFeedDefList[i].getId(), DimensionLabels.MEASURENAMES_DIMENSION);
							LOGGER.info("attached MeasureNames on : " + fullFeedDefList[i]);
							break;
						}
					}
				}
			}
			if (getNextStrategy() != null) {
				getNextStrategy().feed(dataFeed, dataContainerList, dataset);
			}
		}
	}

	/**
	 * Filters feed definitions by its option (mandatory only, optional only, or all) and gives
	 * each remaining definition at most one new single-container feed.
	 */
	static class FeedAdder extends FeedStrategy {
		private final FeedStrategyOption option_;
		private boolean bIgnoreDataStructure_;

		public FeedAdder(FeedStrategyOption option, FeedStrategy aNextStrategy) {
			super(aNextStrategy);
			option_ = option;
			bIgnoreDataStructure_ = option_.ignoreStructure();
		}

		/**
		 * A dataset is typed once any DimensionLabels on any axis has a type other than STANDARD;
		 * for untyped datasets the dimension-type check below is skipped.
		 */
		private boolean isTypedDataset(DatasetDescriptor dataset) {
			AnalysisAxis[] axesList = dataset.getAxisList();
			for (int i = 0; i < axesList.length; i++) {
				DimensionLabels[] dlList = axesList[i].getDimensionLabelsList();
				for (int j = 0; j < dlList.length; j++) {
					if (!dlList[j].getDimensionType().equals(DimensionType.STANDARD)) {
						return true;
					}
				}
			}
			return false;
		}

		protected void feed(DataFeed dataFeed, ArrayList dataContainerList, DatasetDescriptor dataset) {
			FeedDef[] fullFeedDefList = dataFeed.getDataFeedDef().getFullFeedDefList(true);
			int dcCount = dataContainerList.size();
			// An empty list returns before the implicit and next strategies run, so it ends the
			// whole chain; FeedFiller and FeedMultiplier do the same.
			if (dcCount == 0) {
				return;
			}
			
			LOGGER.debug("starting FeedAdder with option:" + option_.toString() + " with dcCount:" + dcCount);
			
			boolean isTypedDataset = isTypedDataset(dataset);
			FeedStructureHelper feedStructHelper = dataFeed.getFeedStructureHelper();
			for (int i = 0; i < fullFeedDefList.length; i++) {
				if (fullFeedDefList[i].isOptional() && option_.isMandatoryOnly()) {
					continue;
				}
				if (!fullFeedDefList[i].isOptional() && option_.isOptionalOnly()) {
					continue;
				}
				// browse the Data Container List, to keep the Containers corresponding to the FeedDef in first position
				boolean bFeedDefFullFilled = false;
				
				// Puts structure matches first. Walking backwards, matches are pushed to the front
				// and the others appended, so matches keep their order and the rest end up
				// reversed: for [A, B, C] where only B fails, the result is [A, C, B].
				LinkedList orderedDCList = new LinkedList();
				for (int j=dataContainerList.size()-1; j>-1; j--) {
					DataContainer currentDC = (DataContainer) dataContainerList.get(j);
					
					if (feedStructHelper.isMatchingStructure(dataset, currentDC, fullFeedDefList[i]) == true) {
						orderedDCList.addFirst(currentDC);
					}
					else {
						orderedDCList.add(currentDC);
					}
				}
				Iterator iterDC = orderedDCList.iterator();
				// Stops at the first container that yields a new feed, so a definition gains at
				// most one feed per pass.
				while (iterDC.hasNext() && !bFeedDefFullFilled) {
					DataContainer currentDC = (DataContainer) iterDC.next();
					if (checkFeedType(fullFeedDefList[i], currentDC)) {
						if (isTypedDataset == false || (option_.ignoreDimensionTypes() == true) || checkDimensionType(fullFeedDefList[i], currentDC)) {
							boolean bIsValidStructure = feedStructHelper.isValidStructure(dataset, currentDC, fullFeedDefList[i]);
							// With ignoreStructure, MeasureValues skip the structure check, but
							// DimensionLabels still need a valid structure.
							if (((bIgnoreDataStructure_ == true) && !(currentDC instanceof DimensionLabels)) || (bIsValidStructure)) {
								int nFeedCount = dataFeed.findByDefId(fullFeedDefList[i].getId()).length;
								// Asks whether one more feed of this definition is allowed, hence
								// count + 1.
								if (dataFeed.getMediator().checkRestrictions(nFeedCount + 1, fullFeedDefList[i].getId())) {
									Feed aFeed = new Feed(dataFeed.getMediator(), fullFeedDefList[i]);
									if (aFeed.accepts(currentDC)) {
										aFeed.addDataContainer(currentDC);
										// If the data feed refuses the new feed, it is dropped and
										// the next container is tried; the container stays in the
										// list.
										if (dataFeed.accepts(aFeed)) {
											// the feed is attached and needed
											dataFeed.addFeed(aFeed);

											// Mark the dataContainer as Used
											feedStructHelper.markStructure(dataset, currentDC, fullFeedDefList[i]);
											bFeedDefFullFilled = true;
											// markStructure above records this axis or
											// measure-group mapping, which later
											// isMatchingStructure and isValidStructure calls
											// compare against. The container is then removed from
											// both the local ordering and the shared list, so no
											// later definition or strategy places it again.
											iterDC.remove();
											dataContainerList.remove(currentDC);
											dcCount--;
											if (dataFeed.getMediator() != null) {
												dataFeed.getMediator().notifyFeedAdded(aFeed);
											}
										}
									}
								}
							}
						}   		// end if DimensionType check
					}				// end if DataContainerType check
				}						// end for each Data Container enywhere
			}             // end for each FeedDef
			// Each pass builds a fresh filler-then-multiplier chain over the leftovers before the
			// configured next strategy runs.
			FeedStrategy implicitStrategies = new FeedFiller(new FeedMultiplier(null));
			implicitStrategies.feed(dataFeed, dataContainerList, dataset);
			if (getNextStrategy() != null) {
				getNextStrategy().feed(dataFeed, dataContainerList, dataset);
			}
			else if (dcCount > 0) {
        LOGGER.warn("No more strategy to feed, but DataContainers remaining : " + dcCount);
			}
		}

	}

	/**
	 * Puts leftovers into existing feeds without creating feeds or marking structures. Each
	 * container goes to the first feed, in list order, that accepts it and whose definition has a
	 * valid structure for it.
	 */
	static class FeedFiller extends FeedStrategy {
		public FeedFiller(FeedStrategy aNextStrategy) {
			super(aNextStrategy);

		}

		protected void feed(DataFeed dataFeed, ArrayList dataContainerList, DatasetDescriptor dataset) {
			int dcCount = dataContainerList.size();
			if (dcCount == 0) {
				return;
			}
			
			LOGGER.debug("starting FeedFiller with dcCount:" + dcCount );
			Feed[] fullFeedList = dataFeed.getFullFeedList(true);
			for (int i = 0; i < fullFeedList.length; i++) {
				Iterator iterDC = dataContainerList.iterator();
				while (iterDC.hasNext()) {
					DataContainer dc = (DataContainer) iterDC.next();
					if (fullFeedList[i].accepts(dc) && dataFeed.getFeedStructureHelper().isValidStructure(dataset, dc, fullFeedList[i].getFeedDef())) {
						fullFeedList[i].addDataContainer(dc);
						// Removing through the iterator keeps the scan of the shared list valid
						// while it shrinks.
						iterDC.remove();
						dcCount--;
					}
				}
			}
			if (getNextStrategy() != null) {
				getNextStrategy().feed(dataFeed, dataContainerList, dataset);
			}
		}
	}

	/**
	 * For each feed already present, opens more feeds of the same definition, one per acceptable
	 * container, while the mediator's restrictions allow another. Unlike FeedAdder, it always
	 * checks the dimension type.
	 */
	static class FeedMultiplier extends FeedStrategy {
		public FeedMultiplier(FeedStrategy aNextStrategy) {
			super(aNextStrategy);
		}

		protected void feed(DataFeed dataFeed, ArrayList dataContainerList, DatasetDescriptor dataset) {
			int dcCount = dataContainerList.size();
			if (dcCount == 0) {
				return;
			}
			
			LOGGER.debug("starting FeedMultiplier with dcCount:" + dcCount);
			
			// The array is fetched once and has a fixed length, so feeds added during this pass
			// are not multiplied in turn.
			Feed[] fullFeedList = dataFeed.getFullFeedList(true);
			for (int i = 0; i < fullFeedList.length; i++) {
				FeedDef def = fullFeedList[i].getFeedDef();
				Iterator iterDC = dataContainerList.iterator();
				while (iterDC.hasNext()) {
					DataContainer dc = (DataContainer) iterDC.next();
					if (checkFeedType(def, dc) && checkDimensionType(def, dc) && dataFeed.getFeedStructureHelper().isValidStructure(dataset, dc, fullFeedList[i].getFeedDef())) {
						// Recounted for every container, so feeds added earlier in this loop count
						// toward the restriction.
						int nFeedCount = dataFeed.findByDefId(def.getId()).length;
						if (dataFeed.getMediator().checkRestrictions(nFeedCount + 1, def.getId())) {
							Feed aFeed = new Feed(dataFeed.getMediator(), def);
							if (aFeed.accepts(dc)) {
								aFeed.addDataContainer(dc);
								if (dataFeed.accepts(aFeed)) {
									dataFeed.addFeed(aFeed);
									iterDC.remove();
									dcCount--;
									if (dataFeed.getMediator() != null) {
										dataFeed.getMediator().notifyFeedAdded(aFeed);
									}
								}
							}
						}
					}
				}
			}
			if (getNextStrategy() != null) {
			   getNextStrategy().feed(dataFeed, dataContainerList, dataset);
			}
			
		}
	}

}
