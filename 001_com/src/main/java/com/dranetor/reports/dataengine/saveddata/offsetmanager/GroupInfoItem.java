/*
 * Snapshots one group's options and its formula texts so that later group options can be compared
 * against them in several separate ways. isGroupChanged covers group settings and the top-N and
 * group-name formulas, hasFormulaChanged the sort-order formula and hasConditionChanged the group
 * condition. Other checks cover value range names and transitions of specified-order-with-discard
 * sorting. Formula texts are captured by cacheFormulaTexts when an item is built from options or
 * read back, while the other comparisons read the held options object directly. save writes a
 * small header with the group area pair's nesting level, lets the options write themselves, then
 * adds a closing record; readFrom reverses that.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptionsHelper;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.Set;

public class GroupInfoItem
{
  /**
   * Held reference compared against the options passed to the comparison methods.
   */
  private IGroupOptions groupOptions = null;

  /**
   * Text of the group-name formula at capture time; null when there was none.
   */
  private String groupFormulaText = null;

  /**
   * Text of the group sort-order formula, compared by hasFormulaChanged.
   */
  private String groupValueFormulaText = null;

  /**
   * Text of the top-N value formula, compared by isGroupChanged.
   */
  private String groupOptionsFormulaText = null;

  /**
   * Text of the condition formula, compared by hasConditionChanged.
   */
  private String conditionFormulaText = null;

  /**
   * For load only; readFrom sets the options and the texts.
   */
  private GroupInfoItem()
  {
  }

  GroupInfoItem(IGroupOptions go)
  {
    this.groupOptions = go;
    cacheFormulaTexts();
  }

  /**
   * Clears all four texts first, so null options or a missing formula leave that text null instead
   * of an earlier value.
   */
  private void cacheFormulaTexts()
  {
    this.groupFormulaText = (this.groupValueFormulaText = this.groupOptionsFormulaText = this.conditionFormulaText = null);
    if (this.groupOptions != null)
    {
      FormulaFieldDefinition ffd = this.groupOptions.getFormulaFieldOfType(FormulaType.groupNameFormula);
      if (ffd != null) {
        this.groupFormulaText = ffd.getFormulaText();
      }
      ffd = this.groupOptions.getFormulaFieldOfType(FormulaType.groupSortOrderFormula);
      if (ffd != null) {
        this.groupValueFormulaText = ffd.getFormulaText();
      }
      ffd = this.groupOptions.getFormulaFieldOfType(FormulaType.topNValueFormula);
      if (ffd != null) {
        this.groupOptionsFormulaText = ffd.getFormulaText();
      }
      ffd = this.groupOptions.getConditionFormulaField();
      if (ffd != null)
        this.conditionFormulaText = ffd.getFormulaText();
    }
  }

  AreaPair.GroupAreaPair getGroupAreaPair()
  {
    return this.groupOptions.getGroupAreaPair();
  }

  IGroupOptions getGroupOptions()
  {
    return this.groupOptions;
  }

  /**
   * Does not refresh the cached formula texts; they keep describing the options seen by the last
   * cacheFormulaTexts call.
   */
  void setGroupOptions(IGroupOptions go)
  {
    this.groupOptions = go;
  }

  /**
   * Returns the cached group-name formula text, not a live read from the options.
   */
  String getGroupFormulaName()
  {
    return this.groupFormulaText;
  }

  boolean isSpecifiedOrder()
  {
    return this.groupOptions.getSortDirection() == SortDirection.specifiedOrder;
  }

  /**
   * Reads getValueRanges without a null check; isSortReset and isDiscardOrderChanged call
   * isSpecifiedOrder before it.
   */
  boolean isDiscardValues()
  {
    return this.groupOptions.getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues;
  }

  FormulaFieldDefinition getGroupFormula()
  {
    return this.groupOptions.getFormulaFieldOfType(FormulaType.groupNameFormula);
  }

  /**
   * Compares only the sort-order formula. A removed formula with captured text gives true. A
   * formula with no code and nothing captured gives false. Different text gives true, and the same
   * text defers to whether the formula depends on a changed field. With no new formula and no
   * captured text, the result comes from the held options' condition field when that is a formula.
   */
  boolean hasFormulaChanged(IGroupOptions groupOpts, Set<FieldKey> changedFieldKeys)
  {
    boolean hasChanged = false;

    FormulaFieldDefinition newGFD = groupOpts.getFormulaFieldOfType(FormulaType.groupSortOrderFormula);
    if ((newGFD == null) && (this.groupValueFormulaText != null))
    {
      return true;
    }
    if (newGFD != null)
    {
      // When text was captured, a formula with no code falls through to the text comparison.
      if (FormulaFieldDefinition.isNullOrNoCode(newGFD))
      {
        if (this.groupValueFormulaText == null) {
          return false;
        }
      }
      // Texts are compared by value.
      if (!EqualsUtil.areEqual(this.groupValueFormulaText, newGFD.getFormulaText()))
      {
        return true;
      }

      hasChanged = ContextStateChangeDetector.dependsOnChangedField(newGFD, changedFieldKeys);
    }
    else if ((this.groupOptions.getConditionField() != null) && ((this.groupOptions.getConditionField() instanceof FormulaFieldDefinition)))
    {
      hasChanged = ContextStateChangeDetector.dependsOnChangedField((FormulaFieldDefinition)this.groupOptions.getConditionField(), changedFieldKeys);
    }

    return hasChanged;
  }

  /**
   * Only hierarchical grouping is compared. Differing hierarchy flags or parent fields give true,
   * and both non-hierarchical gives false. With equal parent fields the result is false only if
   * the instance fields are equal too, because hasChanged starts as true.
   */
  private boolean hasOptionsChanged(IGroupOptions groupOpts)
  {
    boolean hasChanged = true;
    if (this.groupOptions.isGroupHierarchically() != groupOpts.isGroupHierarchically())
    {
      hasChanged = true;
    }
    else if (this.groupOptions.isGroupHierarchically() == false) {
      hasChanged = false;
    }
    else if (EqualsUtil.areEqual(this.groupOptions.getParentField(), groupOpts.getParentField()) == true)
    {
      if (EqualsUtil.areEqual(this.groupOptions.getInstanceField(), groupOpts.getInstanceField()) == true)
      {
        hasChanged = false;
      }
    }
    else hasChanged = true;

    return hasChanged;
  }

  /**
   * Returns true at once when the condition field, sort direction or group type differ. Otherwise
   * it checks hierarchy options and the description, then the top-N formula text and its
   * dependencies. Next come the group-name formula text and its dependencies, or the held
   * condition field's when there is no group-name formula and none was captured. Value ranges are
   * compared only when all of these report nothing.
   */
  boolean isGroupChanged(IGroupOptions groupOpts, Set<FieldKey> changedFieldKeys)
  {
    boolean hasChanged = false;

    if ((EqualsUtil.areEqual(this.groupOptions.getConditionField(), groupOpts.getConditionField())) && (this.groupOptions.getSortDirection() == groupOpts.getSortDirection()) && (this.groupOptions.getGroupType() == groupOpts.getGroupType()))
    {
      // Group names (getDescription: the name of the group of unspecified values) are compared
      // ignoring case, so a change only in letter case is not reported.
      if ((hasOptionsChanged(groupOpts)) || (!EqualsUtil.areEqualIgnoreCase(this.groupOptions.getDescription(), groupOpts.getDescription())))
      {
        return true;
      }

      // Top-N formula: removal with text captured, a text difference or a dependency on a changed
      // field each count as a change.
      FormulaFieldDefinition newGFD = groupOpts.getFormulaFieldOfType(FormulaType.topNValueFormula);
      if ((newGFD == null) && (this.groupOptionsFormulaText != null))
      {
        return true;
      }
      if (newGFD != null)
      {
        if (!EqualsUtil.areEqual(this.groupOptionsFormulaText, newGFD.getFormulaText()))
        {
          return true;
        }

        hasChanged = ContextStateChangeDetector.dependsOnChangedField(newGFD, changedFieldKeys);
        if (hasChanged) {
          return true;
        }
      }
      newGFD = groupOpts.getFormulaFieldOfType(FormulaType.groupNameFormula);
      if ((newGFD == null) && (this.groupFormulaText != null))
      {
        return true;
      }
      if (newGFD != null)
      {
        // A null or invalid group formula with no captured text ends the check with the
        // value-range comparison.
        if (FormulaFieldDefinition.isNullOrNoCode(newGFD))
        {
          if (this.groupFormulaText == null) {
            return hasValueRangesChanged(groupOpts);
          }
        }
        if (!EqualsUtil.areEqual(this.groupFormulaText, newGFD.getFormulaText()))
        {
          return true;
        }

        hasChanged = ContextStateChangeDetector.dependsOnChangedField(newGFD, changedFieldKeys);
      }
      else if ((this.groupOptions.getConditionField() != null) && ((this.groupOptions.getConditionField() instanceof FormulaFieldDefinition)))
      {
        hasChanged = ContextStateChangeDetector.dependsOnChangedField((FormulaFieldDefinition)this.groupOptions.getConditionField(), changedFieldKeys);
      }

      // Value ranges are compared last, only when no formula dependency has reported a change.
      if (!hasChanged) {
        hasChanged = hasValueRangesChanged(groupOpts);
      }

    }
    else
    {
      return true;
    }
    return hasChanged;
  }

  /**
   * Order: group condition by equality, then condition formula presence and text, then its
   * dependency on changed fields, and finally whether the held options match the new options'
   * group index pairs.
   */
  boolean hasConditionChanged(IGroupOptions groupOpts, Set<FieldKey> changedFieldKeys)
  {
    if (!EqualsUtil.areEqual(this.groupOptions.getGroupCondition(), groupOpts.getGroupCondition()))
    {
      return true;
    }

    FormulaFieldDefinition newCFD = groupOpts.getConditionFormulaField();
    if ((newCFD == null) && (this.conditionFormulaText != null))
    {
      return true;
    }
    if (newCFD != null)
    {
      if (!EqualsUtil.areEqual(this.conditionFormulaText, newCFD.getFormulaText()))
      {
        return true;
      }

      if (ContextStateChangeDetector.dependsOnChangedField(newCFD, changedFieldKeys)) {
        return true;
      }
    }
    return !this.groupOptions.matchesIndexPairs(groupOpts.getGroupIndexPairs());
  }

  /**
   * Both lists null gives false, and one null gives true. Otherwise the counts must match and
   * names are compared position by position with case-sensitive equals, so reordering counts as a
   * change: [A, B] against [B, A] returns true at r = 0. Only the names are compared.
   */
  boolean hasValueRangesChanged(IGroupOptions groupOpts)
  {
    boolean rangesChanged = false;

    ValueRangeList currentVRL = this.groupOptions.getValueRanges();
    ValueRangeList newVRL = groupOpts.getValueRanges();
    if ((currentVRL != null) && (newVRL != null))
    {
      int vrlCount = currentVRL.getValueRangeCount();
      if (vrlCount != newVRL.getValueRangeCount())
      {
        rangesChanged = true;
      }
      else
      {
        for (int r = 0; r < vrlCount; r++) {
          ValueRange currentVR = currentVRL.getValueRange(r);
          ValueRange newVR = newVRL.getValueRange(r);
          if (!currentVR.getName().equals(newVR.getName())) {
            return true;
          }
        }
      }

    }
    else if ((currentVRL != null) || (newVRL != null)) {
      rangesChanged = true;
    }

    return rangesChanged;
  }

  /**
   * True only when the new options use specified order with discarding of unspecified values and
   * isGroupChanged also reports a change.
   */
  boolean isDiscardOrderChanged(IGroupOptions groupOpts, Set<FieldKey> changedFieldKeys)
  {
    boolean newDiscard = false;

    // the current discard setting is read but does not take part in the result
    if (isSpecifiedOrder()) {
      isDiscardValues();
    }
    if (groupOpts.getSortDirection() == SortDirection.specifiedOrder)
    {
      CrystalAssert.ASSERT(groupOpts.getValueRanges() != null, "The value group sort direction is in specified order, but has no value range.");
      if (groupOpts.getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues)
        newDiscard = true;
    }
    boolean hasChanged = newDiscard;
    if ((hasChanged == true) && (isGroupChanged(groupOpts, changedFieldKeys) == true))
    {
      hasChanged = true;
    }
    else {
      hasChanged = false;
    }

    return hasChanged;
  }

  /**
   * Example: held specified order with discard against new specified order that keeps unspecified
   * values gives true; the reverse gives false, as does a change between two non-discarding
   * settings.
   */
  boolean isSortReset(IGroupOptions groupOpts)
  {
    boolean currentSpecifiedOrder = false;
    boolean newSpecifiedOrder = false;

    // Holds true only for specified order together with discard, since isDiscardValues is
    // consulted only under specified order.
    if (isSpecifiedOrder()) {
      currentSpecifiedOrder = isDiscardValues();
    }
    if (groupOpts.getSortDirection() == SortDirection.specifiedOrder)
    {
      CrystalAssert.ASSERT(groupOpts.getValueRanges() != null, "The value group sort direction is in specified order, but has no value range.");

      if (groupOpts.getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues)
        newSpecifiedOrder = true;
    }
    boolean sortReset = false;
    if ((currentSpecifiedOrder == true) && (newSpecifiedOrder == false))
    {
      sortReset = true;
    }
    return sortReset;
  }

  /**
   * Writes a flag for whether the group has an area pair and, when it does, its nesting level. The
   * options' own records follow, then an empty closing record that readFrom expects.
   */
  protected void save(ITslvOutputRecordArchive v, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    v.startRecord(6020, 3072, 1);

    AreaPair.GroupAreaPair gap = this.groupOptions.getGroupAreaPair();
    v.storeBoolean(gap != null);

    if (gap != null) {
      v.storeInt16u(gap.getNestingLevel());
    }
    v.endRecord();

    this.groupOptions.saveGroupOptions(v, reportDefinition);

    v.startRecord(6021, 3072, 0);
    v.endRecord();
  }

  public static GroupInfoItem load(ITslvInputRecordArchive v, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    GroupInfoItem gii = new GroupInfoItem();
    gii.readFrom(v, reportDefinition);
    return gii;
  }

  private void readFrom(ITslvInputRecordArchive ia, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    AreaPair.GroupAreaPair gap = null;

    ia.loadNextRecord(6020, 3072, 6001);

    boolean hasAreaPair = ia.loadBoolean();

    if (hasAreaPair) {
      int areaPairIndex = ia.loadInt16u();
      // The stored nesting level is reduced by one to index getGroupAreaPair; for example, level 2
      // reads entry 1.
      gap = reportDefinition.getGroupAreaPair(areaPairIndex - 1);
    }

    ia.skipRestOfRecord();

    // The options are rebuilt from the archive with the group area pair resolved above, which is
    // null when none was saved.
    this.groupOptions = GroupOptionsHelper.loadGroupOptions(ia, reportDefinition, gap);

    ia.loadNextRecord(6021, 3072, 6001);
    ia.skipRestOfRecord();

    // Needed because the default constructor skips caching; without it every formula comparison
    // would see null texts.
    cacheFormulaTexts();
  }
}
