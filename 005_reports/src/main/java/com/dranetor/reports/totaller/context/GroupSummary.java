package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.SortSpecification;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;

/**
 * A controller for the group-level summaries and running totals
 */
public class GroupSummary extends SummaryBuilder
{
  // The level this summary belongs to.
  private int level = 0;

  // Fields taken from the group definition.
  private CellValue groupField = null;
  private CellValue secondaryField = null;
  private GroupNameField summaryDef = null;
  private FormulaUtil valueField = null;

  // The order handed to the value cache.
  private int order = 0;

  // The sort kind of this level.
  private SortOrder kind = SortOrder.ASCENDING;

  // The suppressed flag for this summary.
  private boolean suppressed = false;

  // There's a group associated with this entry.
  private boolean grouped = false;

  // Sort options of the group definition
  private int decimals = 0;

  private boolean ascending = false;

  private boolean distinct = false;

  private double threshold = 0;

  // Set when no sort field belongs to this level.
  private boolean noMatches = false;

  // The sort fields of this level.
  private ArrayList fields = new ArrayList();

  private int sortIndex = 0;

  private int groupIndex = 0;

  // Whether the group area has mixed visibility.
  private boolean trailing = false;

  // A field holding the definition for this summary
  private GroupDefinition2 summaryFormat;

  private CellValue sourceField = null;

  private CellValue resultField = null;

  private boolean hidden = false;

  protected GroupSummary() {super();}

  /**
   * Returns the level of this summary.
   */
  public int getLevel() {
    return level;
  }

  public int getOrder() {
    return order;
  }

  /**
   * Returns true if this summary has matching fields and is not partial.
   */
  public boolean isActive() {
    return !noMatches && !isPartial();
  }

  /**
   * Determines whether this is a conditional summary.
   */
  public boolean isConditional() {
    // Conditional means the ORIGINAL sort kind.
    return kind == SortOrder.ORIGINAL;
  }

  /**
   * Return whether a sort limit is set.
   */
  public boolean hasDecimals() {
    // A limit of 0 means no limit is set.
    return decimals != 0;
  }

  /**
   * Returns the sort limit.
   */
  public int getDecimals() {
    return decimals;
  }

  public boolean isAscending() {
    return ascending;
  }

  /**
   * Returns whether the group area has mixed visibility.
   */
  public boolean isTrailing() {
    return trailing;
  }

  public boolean isDistinct() {
    return distinct;
  }

  /**
   * Return whether this summary specifies a separate grouping summary.
   */
  public boolean isGrouped() {
    return grouped;
  }

  /**
   * Return whether a top value is set.
   */
  public boolean hasThreshold() {
    // A top value of 0 counts as unset.
    return threshold != 0;
  }

  /**
   * Returns the top value of the sort options.
   */
  public double getThreshold() {
    return threshold;
  }

  public boolean isSuppressed() {
    return suppressed;
  }

  public boolean isSpecial() {
    return kind == SortOrder.DESCENDING;
  }

  public boolean isRunningKind() {
    return kind == SortOrder.SPECIFIED;
  }

  /**
   * groupField must be set, so loadFromTemplate has to have run.
   */
  public boolean isFlaggedConditional() {
    return kind == SortOrder.ORIGINAL &&
    groupField.getValueTypeRef() == ValueType.FLAG;
  }

  public SortOrder getKind() {
    return kind;
  }

  public GroupDefinition2 getSummaryFormat() {
    return summaryFormat;
  }

  public CellValue getGroupField() {
    return groupField;
  }


  public CellValue getSecondaryField() {
    return secondaryField;
  }

  public GroupNameField getSummaryDef() {
    return summaryDef;
  }

  public FormulaUtil getValueField() {
    return valueField;
  }

  public CellValue getSourceField() {
    return sourceField;
  }

  public CellValue getResultField() {
    return resultField;
  }

  public boolean isHidden() {
    return hidden;
  }

  public int getFieldCount() {
    return fields.size();
  }

  public SortSpecification getFieldAt(int ix) {
    return (SortSpecification)fields.get(ix);
  }

  /**
   * Return whether or not this summary needs to perform aggregation work.
   */
  public boolean needsAggregation(boolean distinctValues) {
    // Aggregation is needed for distinct values or for conditional summaries.
    return distinctValues || kind == SortOrder.ORIGINAL;
  }

  public static GroupSummary createForLevel(ReportDefinition reportDef, int level,
                        SummaryManager layout) {
    GroupSummary entry = new GroupSummary();
    entry.initLevel(reportDef, level, layout);
    return entry;
  }

  public static GroupSummary createFromSection(GroupSection section,
                        ReportDefinition reportDef, int group, SummaryManager layout) {
    GroupSummary entry = new GroupSummary();
    entry.initFromSectionLevel(section, reportDef, group, layout);
    return entry;
  }

  private void initLevel(ReportDefinition reportDef, int level,
                         SummaryManager layout) {
    // Level 0 is rejected; group levels start at 1.
    CrystalAssert.assertTrue(level > 0);
    this.level = level;

    // The level is assigned before this call because initFromLayout reads it through getLevel.
    super.initFromLayout(reportDef, layout);

    // The area at a group level is expected to be a GroupAreaPair; otherwise the cast fails.
    AreaPair.GroupAreaPair area = (AreaPair.GroupAreaPair)reportDef.getAreaAt(this.level);
    trailing = area.isMixedVisibility();

    summaryFormat = area.getGroupDefinition();
    loadFromTemplate();
  }

  private void initFromSectionLevel(GroupSection section, ReportDefinition reportDef,
                                    int level, SummaryManager layout) {
    // Only levels 1 and 2 are supported from a section.
    CrystalAssert.assertTrue(level > 0 && level <= 2);
    this.level = level;

    super.initFromSection(section, reportDef, layout);

    // Levels are 1-based, while sub-object items are 0-based.
    summaryFormat = section.getSubObjectItem(level - 1);

    // Level 1 takes the group sort fields, level 2 the
    // summary fields.
    if (this.level == 1) {
      int fieldCount = section.getGroupSortFieldCount();
      if (fieldCount > 0)
        noMatches = false;
      for (int i = 0; i < fieldCount; i++) {
        fields.add(section.getGroupSortField(i));
      }
    }
    else if (this.level == 2) {
      int fieldCount = section.getSummaryFieldCount();
      if (fieldCount > 0)
        noMatches = false;
      for (int i = 0; i < fieldCount; i++) {
        fields.add(section.getSummaryField(i));
      }
    }

    loadFromTemplate();
  }

  protected void initFromRunningLevel(ReportDefinition reportDef, int level, ReportContext def) {
    CrystalAssert.assertTrue(level > 0);
    this.level = level;

    super.initFromRunningSummary(reportDef, def);

    CrystalAssert.assertTrue(this.level > 0);

    // Level n uses the cross-tab column at n - 1.
    summaryFormat = getRunningSummary().getDefinition().getColumnAt2(level - 1);
    loadFromTemplate();
  }

  /**
   * summaryFormat must be set first. The layout must also be set, because getCache reads its
   * comparator.
   */
  void loadFromTemplate() {
    summaryDef = summaryFormat.getGroupNameField();
    valueField = summaryFormat.getGroupOrderFormula();
    order = summaryFormat.getConditionIndex();

    kind = summaryFormat.getSortDirection();
    // For SPECIFIED, the order formula is the group field. A value range list using separate
    // values adds a secondary field and marks the summary grouped. Merged values mark it
    // suppressed. Without either, there is no secondary field.
    if (kind == SortOrder.SPECIFIED) {
      groupField = valueField;
      if (summaryFormat.getValueRangeList() != null) {
        if (summaryFormat.usesSeparateValues()) {
          secondaryField = summaryFormat.getConditionField();
          grouped = true;
        }
        else if (summaryFormat.usesMergeValues()) {
          secondaryField = null;
          suppressed = true;
        }
      }
    }
    else {
      groupField = summaryFormat.getConditionField();
      secondaryField = null;
    }

    GroupDefinition2.SortOptions options = summaryFormat.getSortOptions();
    decimals = options.sortLimit;
    ascending = options.suppressed;
    distinct = options.ascending;
    threshold = options.topValue;

    sourceField = summaryFormat.getParentIdField();

    resultField = summaryFormat.getInstanceIdField();

    hidden = summaryFormat.isHierarchical();

    getCache().setOrder(order);

  }

  /**
   * Remove all references to unmatched cells and add the
   * valid ones
   */
  void filterFields(ArrayList allSortFields) {
    // The field list is replaced by the sort fields whose object sits on this level. noMatches
    // stays true when none do, which makes isActive false.
    noMatches = true;
    fields.clear();
    int count = allSortFields.size();
    for (int i = 0; i < count; i++) {
      SortSpecification field = (SortSpecification)allSortFields.get(i);
      if (((ReportObject)field.getField()).getLevel() == level) {
        fields.add(field);
        noMatches = false;
      }
    }
  }
}
