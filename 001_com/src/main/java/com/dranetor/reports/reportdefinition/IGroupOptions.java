/*
 * Read access to one group's settings: its condition, sort, order and group name fields, the
 * formulas for grouping, sorting, naming and selection, top N info, and value ranges. It also
 * gives flags such as drill-down, repeat header and suppress empty, and the group's place by
 * index, index pairs and area pair. The getters marked @Override re-declare those of the inherited
 * dpom interface with this package's types.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;

/**
 * SortDirection here is the common.enums one, not the SDK enum that
 * IInteractiveSortManager.ISortControl returns.
 */
public interface IGroupOptions extends com.torvevia.reports.dpom.IGroupOptions {
   @Override
   FieldDefinition getConditionField();

   int getSortOrderIndex();

   @Override
   SortDirection getSortDirection();

   SortDirection getSecondarySortDirection();

   @Override
   ValueRangeList getValueRanges();

   @Override
   String getDescription();

   @Override
   GroupNameFieldDefinition getGroupNameField();

   FormulaDescription getConditionFormula();

   FormulaDescription getGroupFormula();

   GroupNameFormat getGroupNameFormat();

   FormulaDescription getSortFormula();

   ConditionalGroupSortFormulaFieldDefinition getConditionalSortField();

   @Override
   ITopNGroupInfo getTopNInfo();

   ConditionalGroupSortFormulaFieldDefinition getSecondaryConditionalSortField();

   AreaPair.GroupAreaPair getGroupAreaPair();

   boolean isDrillDownEnabled();

   boolean isRepeatHeader();

   boolean isSuppressEmpty();

   boolean isSortByValue();

   @Override
   boolean isTopNEnabled();

   @Override
   FieldDefinition getSortField();

   @Override
   FieldDefinition getOrderField();

   GroupType getGroupType();

   FormulaFieldDefinition getConditionFormulaField();

   IReportDefinition getReportDefinition();

   IntegerPairArray getGroupIndexPairs();

   int getGroupIndex();

   /**
    * Together with setTopNInfo, the only setter; every other property is read-only through this
    * interface.
    */
   void setSortDirection(SortDirection sortDirection);

   void setTopNInfo(ITopNGroupInfo topNInfo);

   @Override
   FormulaFieldDefinition getFormulaField();

   FormulaFieldDefinition getGroupNameFormulaField();

   boolean isConditionalGroup();

   boolean matchesIndexPairs(IntegerPairArray indexPairs);

   /**
    * The report definition is passed in, not taken from getReportDefinition; writing to the
    * archive may fail with ArchiveException.
    */
   void saveGroupOptions(ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws ArchiveException;

   boolean isShowDiscardedRows();

   /**
    * The selection formula built from the specified-order value ranges; null when there are none.
    */
   FormulaFieldDefinition getSelectionFormula();

   /**
    * The group condition code (how the condition field's values are grouped, e.g. by day for a
    * date field).
    */
   int getGroupCondition();

   boolean isTopN();

   FormulaFieldDefinition getFormulaFieldOfType(FormulaType formulaType);
}
