/*
 * Holds the summaries one subtotal level must compute, and index lists that sort those summaries
 * by how each is calculated. Exactly one of three init methods fills it: initForTotaller for a
 * report group level, initForValueGrid for a detail value grid, or initForCrossTab for a cross
 * tab. Each init adds summaries, picks their calculation methods, then calls buildIndexes once and
 * collectDeferred. initForTotaller also scans the level's sections for cross tabs and detail value
 * grids, which become child totaller infos. A percentage summary may be copied into the subtotal
 * at its percent base level, which writes into that subtotal's lists, so that subtotal must
 * already be built.
 */
package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ConditionCrystalValueComparator;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SubtotalInfo
{
	/**
	 * Set by whichever init method runs; getComparator, getLimit, isGroupLevel and
	 * pushSummaryToParent all read it, so none of them work before initialization.
	 */
	TotallerInfo totallerInfo;

	/**
	 * SummaryInfo objects in summary order; positions in this list are the integers kept in
	 * levelIndexes and simpleSummaryIndexes and returned by pushSummaryToParent.
	 */
	private ArrayList summaries = new ArrayList();

	/**
	 * Null until buildIndexes runs, so hasSimpleSummaries and addSimpleIndex fail if called
	 * earlier.
	 */
	private ArrayList simpleSummaryIndexes = null;

	/**
	 * One list per level from 0 to the levelCount passed to buildIndexes; entry n holds positions
	 * of summaries calculated from a summary at level n.
	 */
	private ArrayList[] levelIndexes = null;
	private int level = 0;

	/**
	 * Filled by collectDeferred with the summaries whose isPending() is true.
	 */
	private ArrayList deferredSummaries = new ArrayList();	// contains SummaryInfo

	private CrossTabTotallerInfo crossTabInfo = null;
	/**
	 * Cross tab totaller infos found in this level's sections, kept in ascending order of
	 * rpt.indexOfCrossTab.
	 */
	private List crossTabInfos = new ArrayList();
	private List detailInfos = new ArrayList();

	/**
	 * Set in initForTotaller: true when the group level is below the totaller's page level, for
	 * example group level 1 with page level 2.
	 */
	private boolean hasTrailingLevels = false;
	private ConditionCrystalValueComparator comparator = null;


	/**
	 * Returned by getLimit: cross tab subtotals get CROSSTAB_LIMIT, subtotals of a
	 * DetailTotallerInfo get DETAIL_LIMIT, all others DEFAULT_LIMIT.
	 */
	private static final int DEFAULT_LIMIT = 4000;
	private static final int CROSSTAB_LIMIT = 1000;
	private static final int DETAIL_LIMIT = 50;

	protected SubtotalInfo()
	{
	}

	public TotallerInfo getTotallerInfo()
	{
		return totallerInfo;
	}

	public abstract int getGroupLevel();

	public boolean allowsSummaries()
	{
		return true;
	}

	public int getSummaryCount()
	{
		return summaries.size();
	}

	public SummaryInfo getSummary(int index)
	{
		return (SummaryInfo) summaries.get(index);
	}

	public List getSummaries()
	{
		// Returns the backing list itself, so a caller that adds to it changes this subtotal.
		return summaries;
	}

	public int indexOfSummary(SummaryFieldDefinitionBase summary)
	{
		// Matches by identity, not equals, and returns the first hit or -1.
		for (int i = 0, size = summaries.size(); i < size; i++)
		{
			if (getSummary(i).getSummaryField() == summary)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The summary fields of this subtotal, in summary order.
	 */
	public List getSummaryFields()
	{
		List fields = new ArrayList();
		for (int i = 0, size = summaries.size(); i < size; i++)
		{
			fields.add(getSummary(i).getSummaryField());
		}
		return fields;
	}

	/**
	 * Indexes (Integer), within this subtotal, of the given summary fields, matched as
	 * indexOfSummary does; fields this subtotal does not hold are left out.
	 */
	public List getSummaryIndexes(List summaryFields)
	{
		List indexes = new ArrayList();
		for (int i = 0, size = summaryFields.size(); i < size; i++)
		{
			int index = indexOfSummary((SummaryFieldDefinitionBase) summaryFields.get(i));
			if (index != -1)
			{
				indexes.add(Integer.valueOf(index));
			}
		}
		return indexes;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean hasLevelSummaries(int level)
	{
		// Throws for a level outside the array built by buildIndexes, since getLevelIndexes
		// indexes it directly.
		return getLevelIndexes(level).size() > 0;
	}

	public List getLevelIndexes(int level)
	{
		return levelIndexes[level];
	}

	void addLevelIndex(int level, int summaryIndex)
	{
		// pushSummaryToParent uses this and addSimpleIndex to register a summary it appended after
		// this subtotal's buildIndexes had already run.
		getLevelIndexes(level).add(new Integer(summaryIndex));
	}

	void addSimpleIndex(int summaryIndex)
	{
		simpleSummaryIndexes.add(new Integer(summaryIndex));
	}

	public ArrayList getSimpleSummaryIndexes()
	{
		return simpleSummaryIndexes;
	}

	public boolean hasSimpleSummaries()
	{
		// A trailing subtotal reports no simple summaries even when its list is not empty.
		if (isTrailing())
		{
			return false;
		}

		return simpleSummaryIndexes.size() > 0;
	}

	/**
	 * Only a group subtotal can be hierarchical; GroupSubtotalInfo overrides this.
	 */
	public boolean isHierarchical()
	{
		return false;
	}

	/**
	 * Whether this subtotal holds the overall (grand) totals. No subtotal kind of this package
	 * says so; the cross tab subtotals override it with the same answer.
	 */
	public boolean isGrandTotal()
	{
		return false;
	}

	/**
	 * Whether the subtotal's groups are sorted descending. Only a group subtotal has a sort
	 * direction; GroupSubtotalInfo overrides this.
	 */
	public boolean isDistinctSort()
	{
		return false;
	}

	public boolean isTrailing()
	{
		return hasTrailingLevels;
	}

	public ArrayList getDeferredSummaries()
	{
		return deferredSummaries;
	}

	public boolean supportsPushdown()
	{
		return false;
	}

	public CrossTabTotallerInfo getCrossTabInfo()
	{
		return crossTabInfo;
	}

	public int getCrossTabCount()
	{
		return crossTabInfos.size();
	}

	public CrossTabTotallerInfo getCrossTab(int index)
	{
		CrystalAssert.ASSERT(crossTabInfos.get(index) instanceof CrossTabTotallerInfo);
		return (CrossTabTotallerInfo) crossTabInfos.get(index);
	}

	public ConditionCrystalValueComparator getComparator()
	{
		// Uses the totaller's collator, so this works only after an init method has set
		// totallerInfo.
		if (comparator == null)
		{
			comparator = new ConditionCrystalValueComparator(getTotallerInfo().getCollator());
		}
		return comparator;
	}

	public int getDetailCount()
	{
		return detailInfos.size();
	}

	public DetailTotallerInfo getDetail(int index)
	{
		return (DetailTotallerInfo) detailInfos.get(index);
	}

	public boolean hasOwnDetails()
	{
		return false;
	}

	SummaryInfo addSummary(SummaryFieldDefinition field, IReportDefinition rpt)
	{
		// Each summary gets the report's comparator, not the collator-based one from
		// getComparator.
		SummaryInfo summary = SummaryInfo.create(field, rpt.getComparator());
		summaries.add(summary);
		return summary;
	}

	protected void initForTotaller(IReportDefinition rpt, TotallerInfo newTotallerInfo)
	{
		totallerInfo = newTotallerInfo;

		int level = getGroupLevel();

		int groupLevelCount = totallerInfo.getGroupLevelCount();

		hasTrailingLevels = getGroupLevel() < totallerInfo.getPageLevel();

		// The page level is the cut-off: at group levels below it, every summary is deferred
		// whatever the other flags say.
		int mode = totallerInfo.getPageLevel();
		boolean allowsNesting = totallerInfo.isResetOnPageChange();
		boolean newReport = totallerInfo.isNewPageAfter();
		ArrayList summaryFields = totallerInfo.getSummaryFieldsAt(level);

		int summaryIndex = 0;
		for (Iterator it = summaryFields.iterator(); it.hasNext();)
		{
			SummaryFieldDefinition summaryField = (SummaryFieldDefinition) it.next();
			SummaryInfo summary = addSummary(summaryField, rpt);

			// levels before the mode always use the trailing calculation
			if (level < mode)
			{
				summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.DEFERRED);
			}
			else
			if (allowsNesting)
			{

				// The innermost group has no deeper level to reuse, so its summary becomes running
				// only when isNewPageAfter is set; otherwise it keeps its default method.
				if (level == groupLevelCount)
				{
					if (newReport)
					{
						summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.RUNNING);
					}
				}
				else
				{
					boolean found = false;
					// Searches levels level+1 through groupLevelCount-1; the first matching
					// summary is read instead of computing from records. Example: level 1 of 4
					// with a match at level 3, index 2, gives setCalculation(field, 3, 2).
					int nextGroupLevel = level + 1;
					while (nextGroupLevel < groupLevelCount)
					{
						ArrayList summaryList = totallerInfo.getSummaryFieldsAt(nextGroupLevel);

						CrystalAssert.ASSERT(summaryFields != null);

						int nestedSummaryIndex = TotallerInfo.indexOfMatchingSummary(summaryField, summaryList);
						if (nestedSummaryIndex == -1)
						{
							nextGroupLevel++;
							continue;
						}

						SummaryFieldDefinition nestedSummaryField = (SummaryFieldDefinition) summaryList.get(nestedSummaryIndex);
						CrystalAssert.ASSERT(nestedSummaryField != null);

						summary.setCalculation(nestedSummaryField, nextGroupLevel, nestedSummaryIndex);
						summary
							.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.SUMMARY_FIELD);
						found = true;
						break;
					}

					// Without a deeper match, isNewPageAfter turns this into an
					// IllegalArgumentException; otherwise the summary keeps its default method.
					if (!found)
					{
						if (newReport)
						{
							throw new IllegalArgumentException("No summary found for useSummariesPushedToServer");
						}
					}
				}
			}

			if (summaryField.isPercentage())
			{
				// When the percent base lies above this level, a copy goes into the base subtotal,
				// and its position there replaces summaryIndex; for example, if the base already
				// holds 3 summaries, setGroupLevel receives 3.
				int topNIndex = summaryIndex;	// assume default, overridden below if pushed down
				if (level > summaryField.getPercentBase())
				{
					topNIndex = pushSummaryToParent(summary, rpt, false, true);
				}
				summary.setGroupLevel(topNIndex);
			}

			summaryIndex++;
		}

		// Runs only after every summary has its method, because buildIndexes sorts by method and
		// may be called just once.
		buildIndexes(groupLevelCount);

		// collect cross tabs and value grids
		AreaPair groupAreaPair = rpt.getAreaPairForLevel(level);
		collectFromArea(groupAreaPair, rpt);

		collectDeferred();
	}

	protected void initForValueGrid(DetailValueGridDefinition grid, IReportDefinition rpt, TotallerInfo newTotallerInfo)
	{
		CrystalAssert.ASSERT(grid.getGridType() == ValueGridType.DETAIL);
		totallerInfo = newTotallerInfo;

		int level = getGroupLevel();
		// Only the grid's innermost level gets the grid's summaries and level 1 gets the group
		// sort summaries; any other level gets none but still receives empty index lists.
		if (level == grid.getGroupCount())
		{
			// create all the summaries of the grid
			int summaryCount = grid.getSummaryCount();
			int summaryIndex = 0;
			for (int i = 0; i < summaryCount; i++)
			{
				SummaryFieldDefinition summaryField = grid.getSummaryField(i);
				SummaryInfo summary = addSummary(summaryField, rpt);

				// look at the summary flags to see which summaries can be calculated server-side
				boolean calcByServer = false;
				// The flag list may be shorter than the summary list; a missing flag counts as
				// false.
				if ((i < grid.getSummaryRecordFlagCount()))
				{
					calcByServer = grid.getSummaryFlag(i);
				}

				FieldDefinition field = summaryField.getField();

				// Formula fields and formula-evaluated fields never get PERCENT here, even when
				// flagged.
				boolean isFormulaLike = field.isFormulaField() || field.isFormulaEvaluated();

				if (calcByServer && !isFormulaLike)
				{
					summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.PERCENT);
				}

				if (summaryField.isPercentage())
				{
					int topNIndex = summaryIndex;	// assume default, overridden below if pushed down
					if (level > summaryField.getPercentBase())
					{
						// With percentageBase false the base-level copy lands in the base
						// subtotal's simple indexes, and it is given PERCENT exactly when the
						// original was.
						topNIndex = pushSummaryToParent(summary, rpt, calcByServer && !isFormulaLike, false);
					}
					summary.setGroupLevel(topNIndex);
				}

				summaryIndex++;
			}
		}
		else
		if (level == 1)
		{
			// group sort fields on level 1 need summary info objects
			int groupSortCount = grid.getGroupSortFieldCount();
			for (int i = 0; i < groupSortCount; i++)
			{
				SummaryFieldDefinition summaryField = (SummaryFieldDefinition) grid.getGroupSortField(i).getField();
				SummaryInfo summary = addSummary(summaryField, rpt);
				// The flag is found through the sort field's position in the grid's summary list;
				// unlike the innermost branch, formula fields are not excluded.
				int summaryIndex = grid.indexOfSummaryField(summaryField);
				if (summaryIndex != -1)
				{
					boolean calcByServer = false;
					if (summaryIndex < grid.getSummaryRecordFlagCount())
					{
						calcByServer = grid.getSummaryFlag(summaryIndex);
					}

					if (calcByServer)
					{
						summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.PERCENT);
					}
				}
			}
		}

		// No area scan follows, so a value grid subtotal never collects cross tabs or detail
		// grids.
		buildIndexes(grid.getGroupCount());
		collectDeferred();
	}

	protected void initForCrossTab(IReportDefinition rpt, CrossTabTotallerInfo newCrossTabInfo)
	{
		CrystalAssert.ASSERT(newCrossTabInfo != null);

		crossTabInfo = newCrossTabInfo;

		totallerInfo = crossTabInfo.getTotallerInfo();
		CrystalAssert.ASSERT(totallerInfo != null);

		// Replaces any earlier list and keeps, in field-manager order, only summaries tied to this
		// very cross tab object that the report uses.
		summaries = new ArrayList();
		IFieldManager fm = rpt.getFieldManager();
		int summaryFieldCount = fm.getSummaryFieldCount();
		for (int i = 0; i < summaryFieldCount; i++)
		{
			SummaryFieldDefinition summaryField = fm.getSummaryFieldAt(i);
			CrystalAssert.ASSERT(summaryField != null);
			if (summaryField.getCrossTabObject() == crossTabInfo.getCrossTab())
			{
				if (rpt.isFieldInUse(summaryField))
				{
					addSummary(summaryField, rpt);
				}
			}
		}

		int level = getCrossTabInfo().getCrossTab().getTotalGroupCount();
		// Every level above the cross tab's total group count reads its values from the next level
		// instead of computing them.
		resetSummariesFrom(level);

		buildIndexes(level);

		collectDeferred();
	}

	protected void resetSummariesFrom(int reportLevel)
	{
		int level = getGroupLevel();
		if (level < reportLevel)
		{
			for (int i = 0; i < summaries.size(); i++)
			{
				SummaryInfo summary = (SummaryInfo) summaries.get(i);
				// Reuses position i at the next level, which relies on each level of the cross tab
				// holding the same fields in the same order, as the filter in initForCrossTab does
				// not depend on the level.
				summary.setCalculation(summary.getSummaryField(), getNextLevel(), i);
				summary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.SUMMARY_FIELD);
			}
		}
	}

	protected int getNextLevel()
	{
		return getGroupLevel() + 1;
	}

	void buildIndexes(int levelCount)
	{
		// Both lists must still be null, so this runs once per subtotal; anything added later goes
		// through addLevelIndex or addSimpleIndex.
		CrystalAssert.ASSERT(levelIndexes == null);
		CrystalAssert.ASSERT(simpleSummaryIndexes == null);

		// levelCount + 1 lists, so each level from 0 to levelCount can be indexed directly.
		levelIndexes = new ArrayList[levelCount + 1];
		for (int i = 0; i < levelCount + 1; i++)
		{
			levelIndexes[i] = new ArrayList();
		}
		simpleSummaryIndexes = new ArrayList();

		for (int i = 0; i < summaries.size(); i++)
		{
			SummaryInfo summary = (SummaryInfo) summaries.get(i);
			// Code 3 is filed under the level returned by getGroupIndex, code 2 under no list,
			// codes 0, 1 and 4 as simple; any other code trips the assertion and is filed nowhere.
			switch (summary.getCalculationMethod().getCode())
			{
				case 3:
					addToLevel(summary.getGroupIndex(), i);
					break;
				case 2:
					break;
				case 0:
				case 1:
				case 4:
					simpleSummaryIndexes.add(new Integer(i));
					break;
				default:
					CrystalAssert.ASSERT(false);
					break;
			}
		}
	}

	protected void addToLevel(int level, int index)
	{
		CrystalAssert.ASSERT(level < levelIndexes.length);
		levelIndexes[level].add(new Integer(index));
	}

	private void collectDeferred()
	{
		/*
		 * Run through the summaries looking for the ones that must be
		 * suppressed.
		 */
		int count = summaries.size();
		// Appends without clearing, which is why each init method calls this only once.
		for (int i = 0; i < count; i++)
		{
			SummaryInfo summary = (SummaryInfo) summaries.get(i);
			CrystalAssert.ASSERT(summary != null);
			if (summary.isPending())
			{
				deferredSummaries.add(summary);
			}
		}
	}

	private int pushSummaryToParent(SummaryInfo originalSummary, IReportDefinition rpt, boolean createMutation, boolean percentageBase)
	{
		SummaryFieldDefinitionBase summaryField = originalSummary.getSummaryField();

		int percentileLevel = summaryField.getPercentBase();
		SubtotalInfo percentileInfo = totallerInfo.getSubtotal(percentileLevel);

		// The copy is marked finished and appended straight to the base subtotal's list, bypassing
		// that subtotal's addSummary.
		SummaryInfo percentileSummary = SummaryInfo.create(summaryField, rpt.getComparator());
		percentileSummary.setFinished(true);

		if (createMutation)
		{
			percentileSummary.setCalculationMethod(SummaryInfo.SummaryCalculationMethod.PERCENT);
		}

		// The base subtotal must already have run buildIndexes, otherwise addLevelIndex or
		// addSimpleIndex fails, so subtotals must be initialized from the base level downward.
		ArrayList summaries = percentileInfo.summaries;
		summaries.add(percentileSummary);

		if (percentageBase)
		{
			// The copy is tied to the first matching summary at levels percentBase+1 through
			// getDefaultIndex and registered in that level's list; the assertion expects a match.
			int topAreaIndex = summaryField.getDefaultIndex();
			/*
			 * Iterate over the following levels until we find the matching
			 * summary
			 */
			for (int level = percentileLevel + 1; level <= topAreaIndex; level++)
			{
				ArrayList lowerLevelSummaries = totallerInfo.getSummaryFieldsAt(level);
				int summaryIndex = TotallerInfo.indexOfMatchingSummary(summaryField, lowerLevelSummaries);

				if (summaryIndex != -1)
				{
					percentileSummary.setCalculation((SummaryFieldDefinition) lowerLevelSummaries
							.get(summaryIndex), level, summaryIndex);
					percentileInfo.addLevelIndex(level, summaries.size() - 1);
					break;
				}
			}

			CrystalAssert.ASSERT(percentileSummary.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.SUMMARY_FIELD);
		}
		else
		{
			percentileInfo.addSimpleIndex(summaries.size() - 1);
		}

		// Position of the copy in the base subtotal's list, which the caller passes to
		// setGroupLevel.
		return summaries.size() - 1;
	}

	void collectFromArea(AreaPair pair, IReportDefinition rpt)
	{
		// A cross tab subtotal never collects nested cross tabs or value grids.
		if (crossTabInfo != null)
		{
			return;
		}

		// Top sections are read before bottom ones, but the z-order insertion below sorts cross
		// tabs from both halves together.
		int sectionCount = pair.getTopAreaSize();
		for (int i = 0; i < sectionCount; i++)
		{
			collectFromSection(pair.getTopSection(i), rpt);
		}

		sectionCount = pair.getBottomAreaSize();
		for (int i = 0; i < sectionCount; i++)
		{
			collectFromSection(pair.getBottomSection(i), rpt);
		}
	}

	void collectFromSection(Section section, IReportDefinition rpt)
	{
		// Collect the cross tabs, ordered by z-order, and the detail value grids.
		CrystalAssert.ASSERT(section != null);
		int objectCount = section.getObjectCount();
		for (int objectIndex = 0; objectIndex < objectCount; objectIndex++)
		{
			ReportObject obj = section.getObject(objectIndex);
			CrystalAssert.ASSERT(obj != null);
			if (obj.isGridLike())
			{
				CrossTabObject crossTab = (CrossTabObject) obj;
				// Only a cross tab that passes shouldSkip and has at least one group and at least
				// one row or column gets a totaller info.
				if (crossTab.shouldSkip() && crossTab.getGroupCount() > 0
						&& (crossTab.getRowCount() > 0 || crossTab.getColumnCount() > 0))
				{
					CrossTabTotallerInfo newCrossTabInfo = CrossTabTotallerInfo.create(crossTab, rpt, totallerInfo);
					int listSize = crossTabInfos.size();
					int idx = listSize;		// insert at end by default
					short newZOrder = rpt.indexOfCrossTab(crossTab);
					// Insertion by z-order: with existing z-orders 2 and 5, a new 3 goes to
					// position 1 giving 2, 3, 5, while a new 7 stays at the end; equal z-orders
					// trip the assertion.
					for (int i = 0; i < listSize; i++)
					{
						CrossTabTotallerInfo existingCrossTab = (CrossTabTotallerInfo) crossTabInfos.get(i);
						short zOrder = rpt.indexOfCrossTab(existingCrossTab.getCrossTab());
						CrystalAssert.ASSERT(newZOrder != zOrder);
						if (newZOrder < zOrder)
						{
							idx = i;
							break;
						}
					}
					crossTabInfos.add(idx, newCrossTabInfo);
				}
			}
			else if(obj instanceof AnalysisObject)
			{
				AnalysisObject analysisObj = (AnalysisObject)obj;

				switch (analysisObj.getValueGridType().getValue())
				{
					// Only value grid type value 0 with a valid grid yields a DetailTotallerInfo;
					// other types are ignored.
					case 0:
						if (analysisObj.hasValidGrid())
						{
							DetailTotallerInfo detailInfo = DetailTotallerInfo.create(analysisObj, rpt);
							detailInfos.add(detailInfo);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	public CrossTabTotallerInfo findCrossTab(CrossTabObject crossTab)
	{
		int count = crossTabInfos.size();
		// Linear scan by equals; returns null when the cross tab was never collected.
		for (int i = 0; i < count; i++)
		{
			CrystalAssert.ASSERT(crossTabInfos.get(i) instanceof CrossTabTotallerInfo);
			CrossTabTotallerInfo existingCrossTab = (CrossTabTotallerInfo) crossTabInfos.get(i);
			CrystalAssert.ASSERT(existingCrossTab.getCrossTab() != null);
			if (existingCrossTab.getCrossTab().equals(crossTab))
			{
				return existingCrossTab;
			}
		}
		return null;
	}

	public boolean isGroupLevel()
	{
		if (getTotallerInfo() instanceof DetailTotallerInfo)
		{
			return false;
		}

		return true;
	}

	public int getLimit()
	{
		// The cross tab check comes first, so a cross tab subtotal gets CROSSTAB_LIMIT whatever
		// its totaller type.
		if (getCrossTabInfo() != null) // for crosstabs
		{
			return CROSSTAB_LIMIT;
		}
		else if (getTotallerInfo() instanceof DetailTotallerInfo) // for details
		{
			return DETAIL_LIMIT;
		}
		return DEFAULT_LIMIT;
	}

	/**
	 * Identifies this subtotal among the subtotals of its totaller: its group level.
	 */
	public int getId()
	{
		return getGroupLevel();
	}

	/**
	 * Whether summaries are spilled to the summary file as soon as they are finished: with simple
	 * totals or a plain report (no later sorting or merging changes a finished group; a presorted
	 * plain report also clears the store as each group closes, SubtotalNode.close). Otherwise they
	 * are spilled when the groups are output (GroupSubtotaller.updateSubtotals).
	 */
	public boolean spillsWhenFinished()
	{
		return getTotallerInfo().usesSimpleTotals() || getTotallerInfo().isPlainReport();
	}

	public String toString()
	{
		// Lists the summary count and then each summary's formula form, in summary order.
		StringBuilder sb = new StringBuilder("NSummaries:" + summaries.size()); //$NON-NLS-1$
		for (int i = 0; i < summaries.size(); i++)
		{
			SummaryInfo summary = getSummary(i);
			sb.append(", Summary " + i + ": " + summary.getSummaryField().getFormulaForm()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}
}
