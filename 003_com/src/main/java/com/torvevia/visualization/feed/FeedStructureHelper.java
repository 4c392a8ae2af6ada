package com.torvevia.visualization.feed;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.dataexchange.definition.DataContainer;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.feed.definition.DataContainerType;
import com.torvevia.visualization.feed.definition.FeedDef;

/*package*/ class FeedStructureHelper {
	// Invalid index
	static final int UNDEFINED_STRUCTURE_INDEX = -1;

	static Class feedStructureHelperClass;

	private static final ILogger LOGGER = LoggerManager.getLogger(feedStructureHelperClass == null? feedStructureHelperClass = classForName("com.torvevia.visualization.feed.FeedStructureHelper"): feedStructureHelperClass);

	// Map to ease the check of Axis/AxisDef association
	// Each entry of the array corresponds to an axis of the Dataset
	// Each entry is filled with a null or Axis structureId associated to :
	// - index = structureId suffix index
	// - symbolic structureId (auto generated)
	private final String[] axisMappingTable_;

	// Map to ease the check of MG/MGDef association
	// Each entry of the array :
	// - index = structureId suffix index
	// - symbolic structureId (auto generated)
	private final String[] mgMappingTable_;

	private String measureNamesFeedDefId_;

	private static final String AA_PREFIX = "AA";
	private static final String MG_PREFIX = "MG";

	static final String NOT_DEFINED_PREFIX = "ZZ";

	FeedStructureHelper(DataDescriptor dd) {
		// Each table gets one more slot than there are axes or measure groups, indexed by
		// structure index. A slot holds the structure id mapped onto it, or null.
		axisMappingTable_ = new String[dd.getDatasetDescriptor().getAxisList().length + 1];
		mgMappingTable_ = new String[dd.getDatasetDescriptor().getValueGroupList().length + 1];
	}

	/**
	 * Null slots are skipped, so unmapped entries never match.
	 */
	private static int indexOf(String[] aList, String match) {
		for (int i = 0; i < aList.length; i++) {
			if (aList[i] != null && aList[i].equals(match)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An id already mapped to a slot is compatible only with that same slot. An unmapped id fits
	 * an empty slot, or a slot that already holds the same id.
	 */
	private boolean checkStructureMapping(boolean bCheckPerfectMatching, String[] mappingTable, int iStructureIndex, String axisOrMeasureGroupId, int structureSize) {
		int iFoundStructureIndex = indexOf(mappingTable, axisOrMeasureGroupId);
		int iFeedStructureIndex = getFeedStructureIndexFromId(axisOrMeasureGroupId);
		boolean bIsStructureCompatible;

		if (iFoundStructureIndex == FeedStructureHelper.UNDEFINED_STRUCTURE_INDEX) {
			// with perfect matching, an id pointing to another structure index is rejected
			if ((iFeedStructureIndex != FeedStructureHelper.UNDEFINED_STRUCTURE_INDEX) && (iFeedStructureIndex != iStructureIndex) && (structureSize > 1) && bCheckPerfectMatching) {
				bIsStructureCompatible = false;
			}
			else {
			    	// if axis/MG is not already mapped, map it to the destination object
				if (mappingTable[iStructureIndex] == null) {
					bIsStructureCompatible = true;
				}
				else {
					// newly attached dimension, must be the same as other ones mapped on the same axis
					bIsStructureCompatible = (axisOrMeasureGroupId.equals(mappingTable[iStructureIndex]));   
				}
			}
		}
		else {
			// structure is already mapped, return true only if it's the same index
			bIsStructureCompatible = (iStructureIndex == iFoundStructureIndex);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Structure Compatible:" + bIsStructureCompatible + " iFoundStructureIndex=" + iFoundStructureIndex + " iFeedStructureIndex=" + iFeedStructureIndex + " iStructureIndex=" + iStructureIndex + "structureSize=" + structureSize);
		}
		return bIsStructureCompatible;
	}

	/**
	 * Parses the 1-based suffix into a 0-based index, so "AA2" gives 1 and "xMG10" gives 9. Null
	 * or empty ids give -1.
	 */
	int getFeedStructureIndexFromId(String structureId) {
		int result = -1;
		if (structureId == null || structureId.equals("")) {
			return -1;
		}
		int pos = -1;
		pos = structureId.lastIndexOf(AA_PREFIX);
		if (pos == -1) {
			pos = structureId.lastIndexOf(MG_PREFIX);
		}

		// if the prefix is in the id and there's at least one char after
		if (pos != -1 && pos < structureId.length() - AA_PREFIX.length()) {
			// get the "real" index of the structure
			pos += AA_PREFIX.length();
			return (Integer.parseInt(structureId.substring(pos)) - 1);
		}
		else {
			// Without a usable prefix, a trailing digit is used instead, so "dim3" gives 2.
			// Otherwise the result is -1.
			char lastChar = structureId.charAt(structureId.length() - 1);
			if (lastChar > '0' && lastChar <= '9') {
				return (lastChar - '0' - 1);
			}
		}
		return result;
	}

	// Given a dataset and a dataContainer, return the structure index of the dataContainer
	// Two types of structure :
	// - the dataContainer is a dimensionLabels, then return the associated axis
	// - the dataContainer is a measureValues, then return the associated measureGroup
	// If no structure is associated, return < 0 values
	int getStructureIndex(DatasetDescriptor dataset, DataContainer dc) {
		int iStructureIndex;

		// Check if the dataContainer is mapped on an Axis or a MeasureGroup
		if (dc instanceof DimensionLabels) {
			iStructureIndex = dataset.getAxisIndex((DimensionLabels) dc);
		}
		else { // Else, it is a MeasureValues
			iStructureIndex = dataset.getMeasureGroupIndex((MeasureValues) dc);
		}
		if (iStructureIndex == -1) {
			return -1;
		}

		return iStructureIndex;
	}

	boolean checkFeedType(FeedDef currentDef, DataContainer currentDC) {
		// compare the feedDef type and the DataContainerIdate type
		return ((currentDef.accepts(DataContainerType.DIMENSIONSHIERARCHY) && (currentDC instanceof DimensionLabels)) || (currentDef.accepts(DataContainerType.MEASUREVALUES) && (currentDC instanceof MeasureValues)));
	}

	boolean checkDimensionType(FeedDef currentDef, DataContainer currentDC) {
		if (!(currentDC instanceof DimensionLabels)) {
			return true;
		}
		return currentDef.accepts(((DimensionLabels)currentDC).getDimensionType());
	}

	private String getAxisId(DatasetDescriptor dataset, int iStructureIndex, FeedDef feedDef) {
		String axisId = feedDef.getStructureId(DataContainerType.DIMENSIONSHIERARCHY);

		// Define an internal structureId if needed (2+ axes only)
		if (axisId.equals("") && dataset.getAxisList().length >= 2) {
			// Internal structureId = FeedDefId + axisIndex
			axisId = feedDef.getId()+iStructureIndex;
		}
		return axisId;
	}

	/**
	 * Strict variant, used to order candidates. Unlike isValidStructure it also rejects ids whose
	 * parsed index points to another slot.
	 */
	boolean isMatchingStructure(DatasetDescriptor dataset, DataContainer currentDC, FeedDef feedDef) {
		int iStructureIndex = getStructureIndex(dataset, currentDC);

		boolean bIsStructureMatching = false;

		// Compare the feedDefId and the appdata structureId (according to the already mapped structures)
		if (currentDC instanceof DimensionLabels && !currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			String axisId = getAxisId(dataset, iStructureIndex, feedDef);
			bIsStructureMatching = checkStructureMapping(true, axisMappingTable_, iStructureIndex, axisId, dataset.getAxisList().length);
		}
		else if (currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			bIsStructureMatching = (measureNamesFeedDefId_ == null || measureNamesFeedDefId_.equals(feedDef.getId()));
		}
		else {
			// Compare the feedDefId and the appdata structureId (according to the already mapped structures)
			String mgId = feedDef.getStructureId(DataContainerType.MEASUREVALUES);
			bIsStructureMatching = checkStructureMapping(true, mgMappingTable_, iStructureIndex, mgId, dataset.getValueGroupList().length);
		}
		return bIsStructureMatching;
	}

	boolean isValidStructure(DatasetDescriptor dataset, DataContainer currentDC, FeedDef feedDef) {
		int iStructureIndex = getStructureIndex(dataset, currentDC);

		boolean bIsStructureCompatible = false;

		// Compare the feedDefId and the appdata structureId (according to the already mapped structures)
		if (currentDC instanceof DimensionLabels && !currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			String axisId = getAxisId(dataset, iStructureIndex, feedDef);
			bIsStructureCompatible = checkStructureMapping(false, axisMappingTable_, iStructureIndex, axisId, dataset.getAxisList().length);
		}
		else if (currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			bIsStructureCompatible = (measureNamesFeedDefId_ == null || measureNamesFeedDefId_.equals(feedDef.getId()));
		}
		else {
			// Compare the feedDefId and the appdata structureId (according to the already mapped structures)
			String mgId = feedDef.getStructureId(DataContainerType.MEASUREVALUES);
			bIsStructureCompatible = checkStructureMapping(false, mgMappingTable_, iStructureIndex, mgId, dataset.getValueGroupList().length);
		}
		return bIsStructureCompatible;
	}
	
	/**
	 * Records which structure id now owns the container's axis or measure group. Empty ids are not
	 * recorded, so they never constrain later matches.
	 */
	void markStructure(DatasetDescriptor dataset, DataContainer currentDC, FeedDef feedDef) {
		int iStructureIndex = getStructureIndex(dataset, currentDC);

		// Mark the dataContainer as Used
		if (currentDC instanceof DimensionLabels && !currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			String axisId = getAxisId(dataset, iStructureIndex, feedDef);
			if (axisId.equals("")) {
				return;
			}
			axisMappingTable_[iStructureIndex] = axisId;
		}
		else if (currentDC.equals(DimensionLabels.MEASURENAMES_DIMENSION)) {
			measureNamesFeedDefId_ = feedDef.getId();
		}
		else {
			String mgId = feedDef.getStructureId(DataContainerType.MEASUREVALUES);
			if (mgId.equals("")) {
				return;
			}
			mgMappingTable_[iStructureIndex] = mgId;
		}
	}

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
