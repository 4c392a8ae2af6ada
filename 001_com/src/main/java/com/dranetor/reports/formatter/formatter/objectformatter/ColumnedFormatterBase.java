package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * Columned layout that tracks, for each data level, the lowest bottom reached. This lets the next
 * object start below everything it must clear.
 */
class ColumnedFormatterBase extends ColumnFormatter {
	protected GroupPath currentGroupPath = null;

	private DataPosition currentPosition = null;

	/**
	 * Layout of the array: index 0 is the first group header and index 1 is detail. Index 1 +
	 * (getGroupLevel() + 1) is a group level. The last index, groups + 2, is the report header. With 2
	 * groups the length is 5, and the values persist across layout calls.
	 */
	private int[] groupBottoms; // The bottom offset for the lowest object from each
	// group/detail level

	private int lastOffset = 0;

	private int lastProcessedIndex = 0;

	protected final RepeatingState formatState;

	public ColumnedFormatterBase(IObjectFormatter objectFormatter,
			ObjectFormattingOptions options, int multiColumnCount, RepeatingState formatState) {
		super(objectFormatter, options, multiColumnCount);
		this.groupBottoms = new int[ReportHelper.getGroupAreaPairs(
				this.getReportDefinition()).size() + 3];
		this.formatState = formatState;
	}

	@Override
    protected IFormattedObject formatObjectAt(DataPosition nextPosition,
			ObjectFormattingResults results) throws GeneralException {
		this.suspended = false;
		this.updateGroupState(nextPosition);
		return super.formatObjectAt(nextPosition, results);
	}

	final void updateGroupState(DataPosition pos) throws GeneralException {
		if (this.usesGroupLayout()) {
			// currentPosition is set only while the column lays out its children (ColumnFormatter's
			// finishFormatting, not a page's own finish), so getPositionAt can fall back to it for
			// the last element. It is cleared again afterwards.
			this.currentPosition = pos;
			super.finishFormatting();
			this.currentPosition = null;
			this.currentMaxSize = this.computeMaxSize();
		}
		try {
			if (!pos.isRepeated()) {
				GroupPath gp = this.formatter.getCurrentGroupPath();
				// The group path is kept rather than cleared when getCurrentGroupPath() returns null
				// or the position does not qualify.
				if (gp != null) {
					this.currentGroupPath = gp;
				}
			}
		} catch (DataEngineException e) {
			// A data engine failure is turned into an assertion, and formatting carries on.
			CrystalAssert.ASSERT(false, e.getMessage());
		}
	}

	/**
	 * Whether the children are laid out by group level: only a report with an underlaid section
	 * (one that the following sections print over) records the bottoms per level and re-lays the
	 * column out before each position; without one the column stacks its children plainly.
	 */
	protected boolean usesGroupLayout() {
		for (Section section : this.getReportDefinition().getSections()) {
			SectionProperties properties = section.getSectionProperties();
			if (properties.isUnderlaySection()
					|| !FormulaFieldDefinition.isNullOrNoCode(properties.getUnderlaySectionFormula())) {
				return true;
			}
		}
		return false;
	}

	@Override
    protected void layoutItems(ColumnFormatterPositioningInfo layoutInfo) {
		layoutInfo.bodyObjects = null;
		layoutInfo.currentTop = this.lastOffset;

		int nElements = this.column.getChildCount();
		// Layout is incremental. Only elements added since the last call are placed, starting from
		// the offset where the last call stopped.
		for (int i = this.lastProcessedIndex; i < nElements; i++) {
			this.layoutItem(layoutInfo, i);
		}

		for (int i = 0; i < this.groupBottoms.length; i++) {
			// columnHeight is raised to the lowest recorded bottom at any level.
			if (layoutInfo.columnHeight < this.groupBottoms[i]) {
				layoutInfo.columnHeight = this.groupBottoms[i];
			}
		}
		this.lastOffset = layoutInfo.currentTop;
		this.lastProcessedIndex = nElements;
	}

	/**
	 * Variation in position determination
	 * 
	 * @param objIdx The index to search past and starting from
	 * @param nElements Number of elements in the current container
	 */
	protected DataPosition getPositionAt(int objIdx, int nElements) {
		DataPosition nextPosition = null;
		if (objIdx + 1 < nElements) {
			nextPosition = this.column.getChild(objIdx + 1).getDataPosition(true);
		} else {
			// For the last element this may be null when no position is pending.
			nextPosition = this.currentPosition;
		}
		return nextPosition;
	}

	/**
	 * Gets the Bottom for the object
	 * 
	 * @param horizontalOffset
	 * @param pFormattedObject
	 * @param objIdx
	 * @return int
	 */
	@Override
    protected int advanceBy(int horizontalOffset, IFormattedObject pFormattedObject,
			int objIdx) {
		DataPosition currentPosition = pFormattedObject.getDataPosition(true);
		int objectHeight = pFormattedObject.getTopOffset();
		if (((FormattedObjectContainer) pFormattedObject).collectsMultipleHits()) {
			int topIndexForDetail = 1;
			int topIndexForFirstGroupHeader = 0;
			int topIndexForReportHeader = topIndexForDetail
					+ ReportHelper.getGroupAreaPairs(this.getReportDefinition()).size()
					+ 1;

			// Record the bottom of any traversable group boundaries.
			if (currentPosition.isReportHeader()) {
				this.groupBottoms[topIndexForDetail] = horizontalOffset
						+ pFormattedObject.getTopOffset();
			} else if (currentPosition.isPageHeader()) {
				this.groupBottoms[topIndexForFirstGroupHeader] = horizontalOffset
						+ pFormattedObject.getTopOffset();
			} else if (currentPosition.isGroupHeader()) {
				int groupLevel = currentPosition.getSectionCode().getGroupLevel();
				int detailDepth = groupLevel + 1; // Account for the detail row
												// itself
				this.groupBottoms[topIndexForDetail + detailDepth] = horizontalOffset
						+ pFormattedObject.getTopOffset();
			} else if (currentPosition.isDetailArea()) {
				this.groupBottoms[topIndexForReportHeader] = horizontalOffset
						+ pFormattedObject.getTopOffset();
			}
			// Containers where collectsMultipleHits() is true advance by getSectionIndex() instead of
			// getTopOffset() when splitting.
			objectHeight = ((FormattedArea) pFormattedObject).getSectionIndex();
		}

		// Determine the layout offset for this object that we're added. For
		// computational purposes, this
		// position can be part way through the first object that we are layout out
		// (if split) or the second
		// object (if span or other non split object) or an object somewhere closer to
		// the middle (non split)
		int nElements = this.container.getChildCount();
		boolean positionNeeded = objIdx + 1 < nElements || this.currentPosition != null;
		if (positionNeeded) {
			// Determine the position for the next item that we'll process.
			DataPosition nextPosition = this.getPositionAt(objIdx, nElements);

			boolean updatePosition = true; // If we're splitting an item or starting a
			// new row, it should just be the height of the end
			// of the object that was added
			int newOffset = horizontalOffset + pFormattedObject.getTopOffset();
			boolean splitting = this.needsNewRow(currentPosition, nextPosition,
					this.currentGroupPath);
			// When splitting into a new row, the offset simply moves by objectHeight. Only a
			// detail-type next position still goes through the max with the recorded bottoms
			// below.
			if (splitting) {
				if (nextPosition.isReportFooter()) {
					newOffset = horizontalOffset + objectHeight;
				} else {
					updatePosition = false;
					horizontalOffset += objectHeight;
				}
			}

			if (updatePosition) {
				// The next object must clear every recorded bottom at its level and below, as well
				// as the end of this object.
				horizontalOffset = Math.max(this.maxBottomFor(currentPosition,
						nextPosition), newOffset);
			}
		} else {
			horizontalOffset += pFormattedObject.getTopOffset();
		}
		return horizontalOffset;
	}

	/**
	 * Returns the max over a series of ranges, including all items past and up to the
	 * specified index.
	 * 
	 * @param firstRelativeGroupIndex
	 * @return int
	 */
	private int maxBottomFrom(int firstRelativeGroupIndex) {
		int maxVal = 0;
		// Returns 0 when every entry from the index onward is 0. Example: {100, 400, 250, 0, 900}
		// from index 1 gives 900.
		for (int i = firstRelativeGroupIndex, n = this.groupBottoms.length; i < n; i++) {
			if (this.groupBottoms[i] > maxVal) {
				maxVal = this.groupBottoms[i];
			}
		}
		return maxVal;
	}

	/**
	 * This is used to determine the maximum bottom that's relevant for the current data
	 * position and the subsequent position.
	 * 
	 * @param previousPosition
	 * @param nextPosition
	 * @return int
	 */
	private int maxBottomFor(DataPosition previousPosition, DataPosition nextPosition) {
		int topIndex = 0;
		int topIndexForDetail = 1;
		int topIndexForFirstGroupHeader = 0;
		int topIndexForReportHeader = topIndexForDetail
				+ ReportHelper.getGroupAreaPairs(this.getReportDefinition()).size() + 1;

		if (nextPosition == null) {
			// Without a next position only the object's own end counts.
			topIndex = 0;
		} else if (nextPosition.isReportFooter()) {
			topIndex = this.maxBottomFrom(topIndexForDetail);
		} else if (nextPosition.isPageFooter()) {
			topIndex = this.maxBottomFrom(topIndexForFirstGroupHeader);
		} else if (nextPosition.isGroupArea()) {
			int detailDepth = nextPosition.getSectionCode().getGroupLevel() + 1; // Account
			// for the
			// detail row
			// itself.

			if (previousPosition.isGroupArea()) {
				// we're moving to a new value -- range starts at the detail range.
				topIndex = this.maxBottomFrom(topIndexForDetail + detailDepth);
			} else if (previousPosition.isDetailArea()) {
				// starting detail range.
				topIndex = this.maxBottomFrom(topIndexForDetail + detailDepth);
			} else if (previousPosition.getSectionCode().isReportArea()) {
				// We've just finished detail and entering a group above the detail
				topIndex = this.maxBottomFrom(topIndexForDetail);
			} else if (previousPosition.isRepeated()) {
				// we're starting a group header -- range starts with group header zero.
				topIndex = this.maxBottomFrom(topIndexForFirstGroupHeader);
			}
		} else if (nextPosition.isDetailArea()) {
			topIndex = this.maxBottomFrom(topIndexForReportHeader);
		}
		// This stays 0 when no case matches, so only the object's own end counts.
		return topIndex;
	}

	/**
	 * Returns the height required to format the child object. Child object could span
	 * pages.
	 * <p>
	 * 
	 * @param positioningInfo
	 * @return int
	 */
	@Override
    protected int layoutBodyAndFooter(ColumnFormatterPositioningInfo positioningInfo) {
		int dh = super.layoutBodyAndFooter(positioningInfo);
		if (this.currentPosition != null) {
			// we're finishing the container.
			this.usedHeight = positioningInfo.currentTop + dh;
		}
		return dh;
	}

	/**
	 * Determines whether or not a change in position means that we need to break
	 * content into a new row.
	 * <p>
	 * 
	 * @param previousPosition The position of the previous object added
	 * @param nextPosition The position for the next unformatted item
	 * @return boolean
	 */
	protected boolean needsNewRow(DataPosition previousPosition,
			DataPosition nextPosition, GroupPath previousGroupPath) {
		// A missing position, or a false usesGroupLayout(), never forces a new row.
		if (previousPosition == null) {
			return false;
		}

		if (nextPosition == null) {
			return false;
		}

		if (!this.usesGroupLayout()) {
			return false;
		}

		boolean previousNewInSort = previousPosition.getSectionCode().isHeader();
		boolean nextNewInSort = nextPosition.getSectionCode().isHeader();

		// The order of these tests matters, because earlier cases take precedence. For example, a
		// next position with isPageFooter() set never breaks, even after a detail row.
		if (nextPosition.isPageFooter()) {
			return false;
		} else if (previousPosition.isReportHeader() && !nextPosition.isReportFooter()) {
			return true;
		} else if (previousPosition.isPageHeader() && !nextPosition.isPageFooter()) {
			return true;
		} else if (nextPosition.isReportFooter()) {
			return false;
		} else if ((previousPosition.isDetailArea() && (nextPosition.isDetailArea() || !nextNewInSort))
				|| !previousNewInSort && !nextNewInSort) {
			return false;
		} else if (nextPosition.compareTo(this.formatter.getCurrentPosition()) < 0) {
			return false;
		} else {
			CrystalAssert.ASSERT(this.formatter.getCurrentPosition().equals(nextPosition));
		}

		GroupPath newGroupPath = null;
		try {
			newGroupPath = this.formatter.getCurrentGroupPath();
		} catch (DataEngineException e) {
			// On failure newGroupPath stays null, which falls through to the default of a new row.
			CrystalAssert.ASSERT(false, e.getMessage());
		}

		if (previousGroupPath != null && newGroupPath != null) {
			int previousGroupPathLevel = previousGroupPath.getGroupLevel();
			int newGroupPathLevel = newGroupPath.getGroupLevel();

			if (previousPosition.isGroupArea() && nextPosition.isGroupArea()
					&& previousGroupPathLevel >= newGroupPathLevel) {
				return false;
			}

			// We'll break if the group paths match on the common levels
			boolean boolResult = false;
			int groupLevelToCheck = Math
					.min(previousGroupPathLevel, newGroupPathLevel);
			// With no common group level, this returns false and no new row starts.
			if (groupLevelToCheck > 0) {
				boolResult = !groupPathsDiffer(previousGroupPath, newGroupPath,
						groupLevelToCheck);
			}
			return boolResult;
		}

		// Without both group paths, default to a new row.
		return true;
	}

	/**
	 * This method compares numGroups level of the two group paths for differences.
	 * <p>
	 * Throws an exception on error. This can happen for example if the number of groups
	 * to compare is greater than the level of either of passed in group paths.
	 * 
	 * @param groupPath1 The first path to compare against
	 * @param groupPath2 The second path group to compare against
	 * @param numGroups The number of groups level to compare
	 * @return boolean Whether or not the paths differed
	 * @throws IndexOutOfBoundsException
	 */
	static boolean groupPathsDiffer(GroupPath groupPath1, GroupPath groupPath2,
			int numGroups) throws IndexOutOfBoundsException {
		if (groupPath1 == null) {
			throw new IndexOutOfBoundsException();
		}
		if (groupPath2 == null) {
			throw new IndexOutOfBoundsException();
		}

		// Levels are 1-based and compared up to numGroups inclusive. A numGroups of 0 or less
		// returns false without touching either path.
		for (int i = 1; i <= numGroups; i++) {
			if (groupPath1.getGroupLevel() < i) {
				throw new IndexOutOfBoundsException();
			}
			if (groupPath2.getGroupLevel() < i) {
				throw new IndexOutOfBoundsException();
			}
			if (groupPath1.getGroupIndex(i) != groupPath2.getGroupIndex(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
    protected RepeatingState getRepeater() {
		return this.formatState;
	}

	/**
	 * Determines whether a row break is needed before the given position. The heights
	 * of the objects up to that position are summed and compared with half of the
	 * block bottom plus the maximum height.
	 * <p>
	 * 
	 * @return boolean Whether or not we need to break the row
	 */
	@Override
    protected boolean isPositionValid(DataPosition nextPosition) {
		if (super.isPositionValid(nextPosition)) {
			return true;
		}

		// Positions where getPageNumber() is 0 never force a break here.
		if (nextPosition.getPageNumber() == 0) {
			return false;
		}

		int adjustedHeight = 0;
		for (int i = 0; i < this.container.getChildCount(); i++) {
			IFormattedObject formattedObject = this.container.getChild(i);
			DataPosition objectPosition = formattedObject.getDataPosition(true);
			if (objectPosition == null || objectPosition.compareTo(nextPosition) <= 0) {
				// Objects with no position, or at or before nextPosition, count toward the height,
				// each with an extra spacing.
				adjustedHeight += formattedObject.getNaturalSize().getHeight()
						+ this.spacing;
			} else {
				// Example: with usedHeight 2000 and a computeMaxSize() height of 6000, the threshold is 4000.
				if (adjustedHeight > (this.usedHeight + this.computeMaxSize()
						.getHeight()) / 2) {
					return true;
				}
				return false;
			}
		}
		// If every object counted toward the height, a break is requested.
		return true;
	}
}
