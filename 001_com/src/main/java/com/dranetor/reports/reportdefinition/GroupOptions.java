/*
 * Holds the settings of one report group: its condition field, order index and sort direction, the
 * value ranges for specified order, top-N settings, hierarchy fields and up to four formula fields
 * (order, name, sort order and top-N value). The reference setters all pass through
 * replaceFieldReference, which registers this object as a dependent of each distinct referenced
 * field exactly once, and dependeeChanged reacts when one of those fields is deleted or changes
 * type or size. Once the object is a master copy with a report definition and a group number,
 * refresh and updateOrderFormula create, rename and rewrite the managed formulas; the order
 * formula text is generated from the condition field and the value ranges. Two serialized forms
 * exist, a tagged record pair (saveGroupOptions and loadRecord) and a flat archive (save and
 * load), and each reader consumes values in the order its writer stores them. toProcessingPlan
 * turns the settings into the dpom GroupOptions used at data processing time.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaField;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * Listens to its referenced fields, its group area pair and the top-N value formula. Each setter
 * that swaps a reference keeps the listener registrations balanced by counting how many slots
 * still point at the old field or already point at the new one.
 */
public class GroupOptions
  implements IDependeeChangedListener, IGroupOptions
{
  private final String groupNameFormulaLabel = "Group Name Formula";
  private static final String groupNumberPattern = "#'{'{0,number,integer}'}'";
  private static final String orderSuffix = " Order";
  private static final String sortOrderSuffix = " Sort Order";
  private static final String topNValueSuffix = " TopN Value";
  private static final String topNPercentageSuffix = " TopN Percentage Value";
  private static final String nameSuffix = " Name";
  private static final String groupLabelPattern = "Group #'{'{0,number,integer}'}'";
  private static final String columnLabelPattern = "Column #'{'{0,number,integer}'}'";
  private static final String rowLabelPattern = "Row #'{'{0,number,integer}'}'";
  private static final String detailGridLabelPattern = "Detail Value Grid #'{'{0,number,integer}'}'";
  /**
   * Each table has four MessageFormat patterns, in the order Group, Column, Row and Detail Value
   * Grid. They are filled in the static block, and selectLabel picks one entry by group type.
   */
  private static final String[] orderLabels;
  private static final String[] sortOrderLabels;
  private static final String[] topNValueLabels;
  private static final String[] topNPercentageLabels;
  private static final String[] nameLabels;
  /**
   * When true, the setters send toBeDeleted to formulas they drop, and refresh and the update
   * methods may create or rename formulas; when false those update methods return at once.
   */
  private boolean mastCopy = false;
  private GroupType groupType = GroupType.SECTION_TYPE;
  /**
   * A value of -1 means no group number yet. For section groups isGroupNumberAssigned overwrites
   * it from the group area pair, and for other types it asserts the value was set.
   */
  private int groupN = -1;
  private FieldDefinition conditionField;
  /**
   * Order index whose valid range depends on the condition field's base value type;
   * clampOrderIndex resets out-of-range values to 0 on load.
   */
  private int groupCondition = 0;
  private SortDirection direction = SortDirection.ascendingOrder;
  /**
   * Either null or a list with at least one range; setValueRangeList never stores an empty list.
   */
  private ValueRangeList valueRangeList;
  /**
   * After setNotSpecifiedName runs, this is never null or empty, because such input is replaced by
   * the locale's "OTHERS" resource string.
   */
  private String notSpecifiedName;
  /**
   * replaceFieldReference reads topNInfo.topNValueFormula, so this must be non-null before any
   * reference setter runs.
   */
  private TopNGroupInfo topNInfo;
  private GroupNameFieldDefinition groupNameField;
  private FormulaFieldDefinition groupOrderFormula;
  private FormulaFieldDefinition groupNameFormula;
  private GroupNameFormat groupNameFormat = GroupNameFormat.CONDITION_FIELD;
  /**
   * These flags are exposed under different names in the interface mapping below:
   * showLastDateInPeriod as isDrillDownEnabled, suppressRowColumnTotals as isRepeatHeader,
   * suppressRowColumnLabels as isSuppressEmpty, suppressOthersGroup as isSortByValue and
   * groupHierarchically as isTopNEnabled. copyFromOptions copies them through those names.
   */
  private boolean showLastDateInPeriod;
  private boolean suppressRowColumnTotals;
  private boolean suppressRowColumnLabels;
  private IReportDefinition reportDefinition;
  private AreaPair.GroupAreaPair groupAreaPair;
  private boolean suppressOthersGroup;
  /**
   * Changing the condition field clears this flag. isGroupHierarchically reports true only when
   * both hierarchy fields are set and differ.
   */
  private boolean groupHierarchically = false;

  /**
   * Exposed as getParentField and getSortField; together with instanceIDField it drives
   * hierarchical grouping.
   */
  private FieldDefinition parentIDField;

  private FieldDefinition instanceIDField;

  /**
   * While this is set, setSortDirection no longer copies the direction into defaultSortDirection.
   * Its sort value is seeded from defaultSortDirection.value() whenever it is assigned.
   */
  private ConditionalGroupSortFormulaFieldDefinition groupSortOrderFormula;
  /**
   * Fallback direction for the conditional sort formula; loadRecord sets it to the main direction
   * when the record predates the field.
   */
  private SortDirection defaultSortDirection = SortDirection.ascendingOrder;
  /** Name the formula language's group operands use for this group; null until one is given. */
  private String groupIdentifier;
  private boolean modified;

  /**
   * Rebuilds this object from any IGroupOptions through the interface getters, with field names
   * mapped as in the interface block further down. Formula descriptions become fresh formula
   * fields made by the report's field manager rather than shared references. The assert expects a
   * non-master target, so none of the setters below sends deletion notices.
   */
  void copyFromOptions(IGroupOptions groupOptions)
  {
    assert !mastCopy;

    reportDefinition = groupOptions.getReportDefinition();
    groupType = groupOptions.getGroupType();
    groupN = groupOptions.getGroupIndex();
    setConditionField(groupOptions.getConditionField());
    groupCondition = groupOptions.getSortOrderIndex();
    direction = groupOptions.getSortDirection();
    defaultSortDirection = groupOptions.getSecondarySortDirection();
    setValueRangeList(groupOptions.getValueRanges());
    setNotSpecifiedName(groupOptions.getDescription());
    // Without source top-N info a default one is built. Otherwise a TopNGroupInfo is built from
    // the source's info, and its sort formula goes through setTopNValueFormula so this object
    // registers as a listener and the formula gets its default sort value.
    if (groupOptions.getTopNInfo() == null) {
      topNInfo = new TopNGroupInfo(groupOptions.getReportDefinition());
    } else {
      topNInfo = new TopNGroupInfo(groupOptions.getTopNInfo(), groupOptions.getReportDefinition());

      setTopNValueFormula(groupOptions.getTopNInfo().getSortFormula());
    }
    if ((!mastCopy) || (groupOptions.getGroupNameField() != null)) {
      setGroupNameField(groupOptions.getGroupNameField());
    }
    // The cast requires the report's field manager to be a FieldDefinitionArchiver, and
    // getReportDefinition must already return the definition copied at the top.
    FieldDefinitionArchiver fieldManager = (FieldDefinitionArchiver)getReportDefinition().getFieldManager();
    if (groupOptions.getConditionFormula() != null) {
      FormulaDescription description = groupOptions.getConditionFormula();
      // The order formula is created under the placeholder name "???". Once this copy is a master
      // copy with a group number, updateOrderFormula renames it to the "… Order" label.
      FormulaFieldDefinition orderFormula = fieldManager.createFormulaField("???", FormulaType.groupOrderFormula);
      orderFormula.setNullTreatment(description.nullTreatment);
      orderFormula.setText(description.formulaText, description.formulaSyntax);
      setGroupOrderFormula(orderFormula);
    }
    if ((!mastCopy) || (groupOptions.getGroupAreaPair() != null)) {
      setGroupAreaPair(groupOptions.getGroupAreaPair());
    }
    if (groupOptions.getGroupFormula() != null) {
      FormulaDescription description = groupOptions.getGroupFormula();
      // A name formula description without a name falls back to the "Group Name Formula" label.
      FormulaFieldDefinition nameFormula = fieldManager.createFormulaField(description.name == null ? groupNameFormulaLabel
        : description.name, FormulaType.groupNameFormula);
      nameFormula.setNullTreatment(description.nullTreatment);
      nameFormula.setText(description.formulaText, description.formulaSyntax);
      setGroupNameFormula(nameFormula);
    }
    groupNameFormat = groupOptions.getGroupNameFormat();
    showLastDateInPeriod = groupOptions.isDrillDownEnabled();
    suppressRowColumnTotals = groupOptions.isRepeatHeader();
    suppressRowColumnLabels = groupOptions.isSuppressEmpty();
    suppressOthersGroup = groupOptions.isSortByValue();
    groupHierarchically = groupOptions.isTopNEnabled();
    setParentIDField(groupOptions.getSortField());
    setInstanceIDField(groupOptions.getOrderField());
    // The pairs are wrapped in a new IntegerPairArray built from the source's array instead of
    // sharing the source's instance.
    crosstabDirectionIndexPairs = new IntegerPairArray(groupOptions.getGroupIndexPairs());
    setGroupSortOrderFormula(groupOptions.getConditionalSortField());
  }

  /**
   * Maps the group type to one entry of a four-entry label table: value 1 picks labels[1], 2 picks
   * labels[2] and 3 picks labels[3]. Any other value falls back to labels[0], the "Group #…"
   * pattern.
   */
  private String selectLabel(String[] labels)
  {
    switch (groupType.getValue()) {
    case 1:
      return labels[1];
    case 2:
      return labels[2];
    case 3:
      return labels[3];
    default:
      return labels[0];
    }
  }

  /**
   * topNInfo is created before setNotSpecifiedName and before any reference setter runs.
   * setNotSpecifiedName(null) stores the localized "OTHERS" string, so it needs the report
   * definition assigned on the line above.
   */
  GroupOptions(IReportDefinition reportDefinition) {
    this.reportDefinition = reportDefinition;
    topNInfo = new TopNGroupInfo(reportDefinition);
    setNotSpecifiedName(null);
  }

  /**
   * Builds an unnumbered, non-master options object; with mastCopy still false, setConditionField
   * does not create an order formula here.
   */
  GroupOptions(IReportDefinition reportDefinition, FieldDefinition conditionField, int groupCondition, SortDirection direction)
  {
    this(reportDefinition);
    setConditionField(conditionField);
    this.groupCondition = groupCondition;
    this.direction = direction;
  }

  /**
   * Copy constructor. It does not copy mastCopy or the modified flag, so the copy starts as a
   * non-master object. topNInfo is built first because every set…Field call below goes through
   * replaceFieldReference, which reads topNInfo.topNValueFormula. reportDefinition is assigned
   * before setNotSpecifiedName, which may need its locale.
   */
  public GroupOptions(GroupOptions other)
  {
    groupType = other.groupType;
    groupN = other.groupN;
    groupCondition = other.groupCondition;
    direction = other.direction;
    defaultSortDirection = other.defaultSortDirection;
    topNInfo = new TopNGroupInfo(other.topNInfo, other.reportDefinition);
    setTopNValueFormula(other.topNInfo.topNValueFormula);
    showLastDateInPeriod = other.showLastDateInPeriod;
    suppressRowColumnTotals = other.suppressRowColumnTotals;
    suppressRowColumnLabels = other.suppressRowColumnLabels;
    reportDefinition = other.reportDefinition;
    suppressOthersGroup = other.suppressOthersGroup;
    crosstabDirectionIndexPairs = new IntegerPairArray(other.crosstabDirectionIndexPairs);

    setConditionField(other.conditionField);
    setValueRangeList(other.valueRangeList);
    setNotSpecifiedName(other.notSpecifiedName);
    setGroupNameField(other.groupNameField);
    setGroupOrderFormula(other.groupOrderFormula);
    setGroupAreaPair(other.groupAreaPair);
    setGroupNameFormula(other.groupNameFormula);
    setGroupNameFormat(other.groupNameFormat);
    groupHierarchically = other.groupHierarchically;
    setParentIDField(other.parentIDField);
    setInstanceIDField(other.instanceIDField);
    setGroupSortOrderFormula(other.groupSortOrderFormula);
    groupIdentifier = other.groupIdentifier;
  }

  /**
   * Debug dump of every setting. Formulas are shown by their quoted text, and the area pair by its
   * AreaPairCode rather than its own toString.
   */
  @Override
  public String toString()
  {
    StringBuilder ret = new StringBuilder("GroupOptions:");
    ret.append("<mastCopy=" + mastCopy + ">");
    ret.append("<groupType=" + groupType + ">");
    ret.append("<conditionField=" + conditionField + ">");
    ret.append("<groupCondition=" + groupCondition + ">");
    ret.append("<direction=" + direction + ">");
    ret.append("<groupN=" + groupN + ">");
    ret.append("<valueRangeList=" + valueRangeList + ">");
    ret.append("<notSpecifiedName=" + notSpecifiedName + ">");
    ret.append("<groupNameField=" + groupNameField + ">");
    ret.append("<groupOrderFormula=" + (groupOrderFormula == null ? "" : CommandLogHelper.quote(groupOrderFormula.getFormulaText())) + ">");
    ret.append("<groupNameFormula=" + (groupNameFormula == null ? "" : CommandLogHelper.quote(groupNameFormula.getFormulaText())) + ">");
    ret.append("<groupNameFormat=" + groupNameFormat + ">");
    ret.append("<showLastDateInPeriod=" + showLastDateInPeriod + ">");
    ret.append("<suppressRowColumnTotals=" + suppressRowColumnTotals + ">");
    ret.append("<suppressRowColumnLabels=" + suppressRowColumnLabels + ">");

    AreaPairCode tPairCode = groupAreaPair == null ? null : groupAreaPair.getAreaPairCode();
    ret.append("<groupAreaPair=" + tPairCode + ">");
    ret.append("<suppressOthersGroup=" + suppressOthersGroup + ">");
    ret.append("<groupHierarchically=" + groupHierarchically + ">");
    ret.append("<parentIDField=" + parentIDField + ">");
    ret.append("<instanceIDField=" + instanceIDField + ">");
    ret.append("<groupSortOrderFormula=" + (groupSortOrderFormula == null ? "" : CommandLogHelper.quote(groupSortOrderFormula.getFormulaText())) + ">");
    ret.append("<defaultSortDirection=" + defaultSortDirection + ">");
    ret.append("<crosstabDirectionIndexPairs=" + crosstabDirectionIndexPairs + ">");
    return ret.toString();
  }

  /**
   * Drops every reference through its setter so this object unregisters from each field.
   * reportDefinition is nulled first, so updateOrderFormula, reached from setConditionField, finds
   * no group number and does not recreate an order formula. mastCopy is cleared last, so the
   * setters above still send toBeDeleted to the owned formulas they drop.
   */
  void reset()
  {
    reportDefinition = null;
    setConditionField(null);
    setGroupAreaPair(null);
    setGroupNameField(null);
    setGroupOrderFormula(null);
    setGroupNameFormula(null);
    setParentIDField(null);
    setInstanceIDField(null);
    setGroupSortOrderFormula(null);
    setTopNValueFormula(null);
    setMastCopy(false);
  }

  /**
   * Copies another GroupOptions field by field, sharing its field and formula references and
   * re-registering listeners through the setters.
   */
  void copyFromGroup(GroupOptions groupOptions)
  {
    // Copying onto itself would only push each reference through replaceFieldReference against
    // itself, so it returns at once.
    if (groupOptions == this) {
      return;
    }
    reportDefinition = groupOptions.reportDefinition;
    groupType = groupOptions.groupType;
    groupN = groupOptions.groupN;
    setConditionField(groupOptions.conditionField);
    groupCondition = groupOptions.groupCondition;
    direction = groupOptions.direction;
    defaultSortDirection = groupOptions.defaultSortDirection;
    setValueRangeList(groupOptions.valueRangeList);
    setNotSpecifiedName(groupOptions.notSpecifiedName);

    // topNInfo is rebuilt from the source before setTopNValueFormula, which then seeds the copied
    // formula's sort value from the new info's percentage flag and defaults.
    topNInfo = new TopNGroupInfo(groupOptions.topNInfo, groupOptions.reportDefinition);

    setTopNValueFormula(groupOptions.topNInfo.topNValueFormula);
    // A master copy keeps its own name field, order formula and area pair when the source has
    // none, so a sparse source cannot strip what the master manages. A non-master copy takes the
    // source's values even when they are null.
    if ((!mastCopy) || (groupOptions.groupNameField != null)) {
      setGroupNameField(groupOptions.groupNameField);
    }
    if ((!mastCopy) || (groupOptions.groupOrderFormula != null)) {
      setGroupOrderFormula(groupOptions.groupOrderFormula);
    }
    if ((!mastCopy) || (groupOptions.groupAreaPair != null)) {
      setGroupAreaPair(groupOptions.groupAreaPair);
    }
    setGroupNameFormula(groupOptions.groupNameFormula);
    groupNameFormat = groupOptions.getGroupNameFormat();
    showLastDateInPeriod = groupOptions.isDrillDownEnabled();
    suppressRowColumnTotals = groupOptions.isRepeatHeader();
    suppressRowColumnLabels = groupOptions.isSuppressEmpty();
    suppressOthersGroup = groupOptions.isSortByValue();
    groupHierarchically = groupOptions.groupHierarchically;
    setParentIDField(groupOptions.parentIDField);
    setInstanceIDField(groupOptions.instanceIDField);
    crosstabDirectionIndexPairs = new IntegerPairArray(groupOptions.getGroupIndexPairs());

    setGroupSortOrderFormula(groupOptions.groupSortOrderFormula);
    groupIdentifier = groupOptions.groupIdentifier;
  }

  /**
   * Reacts to notifications from the objects this instance is registered with. The condition field
   * is checked before the other references because the same field can occupy several slots.
   * Deletions of the name field, order formula and name formula are handled here only for
   * non-master copies, because a master copy sends those toBeDeleted notices itself.
   */
  @Override
  public void dependeeChanged(Object dependee, ChangeType type, Object value)
  {
    if (dependee == conditionField)
    {
      switch (type) {
      // When the condition field is deleted, everything derived from it is cleared: the order
      // index, the name field and both generated formulas. The name format returns to
      // CONDITION_FIELD.
      case toBeDeleted:
        setConditionField(null);

        setGroupCondition(0);
        setGroupNameField(null);
        setGroupOrderFormula(null);
        setGroupNameFormula(null);
        setGroupNameFormat(GroupNameFormat.CONDITION_FIELD);
        break;
      // Order indexes depend on the value type, so the index is reset to 0. A master copy also
      // forwards the type change to the group name field's dependents.
      case changeValueType:
        setGroupCondition(0);
        if ((mastCopy) && (groupNameField != null)) {
          groupNameField.notifyDependents(type, value);
        }
        break;
      // Resizes the name field so it can hold either the "others" name or a condition value, at 2
      // bytes per character plus one terminator character. For example, a 6-character name gives
      // (6 + 1) * 2 = 14, and with a condition field size of 20 the name field gets max(14, 20) =
      // 20.
      case changeDataSize:
        if ((mastCopy) && (groupNameField != null)) {
          int nameSize = 0;
          int bytesPerChar = 2;
          if (notSpecifiedName.length() != 0) {
            nameSize = (notSpecifiedName.length() + 1) * bytesPerChar;
          }
          groupNameField.setDataSize(Math.max(nameSize, conditionField.getDataSize()));
        }
        break;
      default:
        break;
      }
    } else {
      if (dependee == groupNameField) {
        if ((type == ChangeType.toBeDeleted) && (!mastCopy)) {
          setGroupNameField(null);
        }
      } else if (dependee == groupOrderFormula) {
        if ((type == ChangeType.toBeDeleted) && (!mastCopy)) {
          setGroupOrderFormula(null);
        }
      } else if (dependee == groupNameFormula) {
        if ((type == ChangeType.toBeDeleted) && (!mastCopy)) {
          setGroupNameFormula(null);
        }
      } else if (dependee == groupAreaPair) {
        switch (type) {
        case toBeDeleted:
          setGroupAreaPair(null);
          setConditionField(null);
          break;
        // Group option changes on the area pair are passed on to the name field's own listeners.
        case changeGroupOptions:
          if (groupNameField != null)
          {
            groupNameField.notifyChanged(ChangeType.changeGroupOptions);
          }
          break;
        // When the area pair's group number changes, the name field's dependents are told first,
        // then updateGroupNameField pushes the new type and index into the field.
        case changeAreaGroupN:
          if (groupNameField != null)
          {
            groupNameField.notifyDependents(ChangeType.changeAreaGroupN, value);
            updateGroupNameField();
          }
          break;
        default:
          break;
        }
      } else if (dependee == parentIDField) {
        if (type == ChangeType.toBeDeleted) {
          setParentIDField(null);
        }
      } else if (dependee == instanceIDField) {
        if (type == ChangeType.toBeDeleted) {
          setInstanceIDField(null);
        }
      } else if (dependee == topNInfo.topNValueFormula) {
        if (type == ChangeType.toBeDeleted) {
          setTopNValueFormula(null);
        }
      } else if (dependee == groupSortOrderFormula) {
        if (type == ChangeType.toBeDeleted) {
          setGroupSortOrderFormula(null);
        }
      }
    }
  }

  /**
   * Without an identifier of its own, the group is known by its condition field's formula form
   * (the empty string when it has no condition field).
   */
  public String getGroupIdentifier()
  {
    if (groupIdentifier != null) {
      return groupIdentifier;
    }
    return (conditionField == null) ? "" : conditionField.getFormulaForm();
  }

  public void setGroupIdentifier(String groupIdentifier)
  {
    this.groupIdentifier = groupIdentifier;
  }

  void setModified(boolean modified)
  {
    this.modified = modified;
  }

  boolean isMastCopy() {
    return mastCopy;
  }

  /**
   * Turning master mode on immediately creates or renames the managed formulas through refresh;
   * turning it off leaves them as they are.
   */
  void setMastCopy(boolean b)
  {
    mastCopy = b;
    if (b) {
      refresh();
    }
  }

  /**
   * Assigns identity and master mode in one step and refreshes only for a master copy. For section
   * groups, isGroupNumberAssigned then replaces groupN with the area pair's index.
   */
  void initialize(GroupType groupType, int groupN, ReportDefinitionModel reportDefinition, boolean mastCopy)
  {
    this.reportDefinition = reportDefinition;
    this.mastCopy = mastCopy;
    this.groupType = groupType;
    this.groupN = groupN;
    if (mastCopy) {
      refresh();
    }
  }

  @Override
  public FieldDefinition getConditionField()
  {
    return conditionField;
  }

  /**
   * Swaps the condition field and regenerates the order formula text, which embeds the field's
   * formula form.
   */
  public void setConditionField(FieldDefinition conditionField) {
    FieldDefinition orgConditionField = this.conditionField;
    this.conditionField = replaceFieldReference(this.conditionField, conditionField);
    updateOrderFormula();
    // For a master copy, swapping one non-null field for a different one whose base value type
    // differs is reported to the name field's dependents as changeValueType, carrying the old
    // type.
    if ((mastCopy) && (this.conditionField != null) && (orgConditionField != null) && (this.conditionField != orgConditionField) && (groupNameField != null))
    {
      if (orgConditionField.getBaseValueType() != this.conditionField.getBaseValueType()) {
        groupNameField.notifyDependents(ChangeType.changeValueType, orgConditionField
          .getBaseValueType());
      }
    }
    // A different condition field invalidates hierarchical grouping, so the flag is cleared;
    // setting the same field again keeps it.
    if (this.conditionField != orgConditionField) {
      groupHierarchically = false;
    }
  }

  public int getGroupCondition() {
    return groupCondition;
  }

  /**
   * Regenerates the order formula after the change; the index is not range-checked here.
   */
  public void setGroupCondition(int groupCondition) {
    this.groupCondition = groupCondition;
    updateOrderFormula();
  }

  public SortDirection getDefaultSortDirection()
  {
    return defaultSortDirection;
  }

  public SortDirection getDirection()
  {
    return direction;
  }

  public void setDefaultSortDirection(SortDirection direction) {
    defaultSortDirection = direction;
  }

  /**
   * Sets the sort direction and keeps the related settings consistent.
   */
  @Override
  public void setSortDirection(SortDirection direction) {
    this.direction = direction;
    // Without a conditional sort formula, the fallback direction simply follows the main one.
    if (groupSortOrderFormula == null) {
      defaultSortDirection = this.direction;
    }
    // Value ranges only mean something in specified order, so any other direction discards them
    // and resets the "others" name to its localized default.
    if (this.direction != SortDirection.specifiedOrder)
    {
      setValueRangeList(null);
      setNotSpecifiedName("");
    }
    updateOrderFormula();
  }

  @Override
  public ValueRangeList getValueRanges()
  {
    return valueRangeList;
  }

  /**
   * Normalizes null and empty lists to null, and resets the "others" name in that case. Either
   * way, the order formula text is rebuilt from the new ranges.
   */
  public void setValueRangeList(ValueRangeList valueRangeList)
  {
    this.valueRangeList = null;
    if ((valueRangeList == null) || (valueRangeList.getValueRangeCount() == 0))
    {
      setNotSpecifiedName("");
    } else {
      this.valueRangeList = valueRangeList;
    }
    updateOrderFormula();
  }

  public String getNotSpecifiedName()
  {
    return notSpecifiedName;
  }

  /**
   * An empty or null name is replaced by the "OTHERS" resource for the report's locale. That
   * lookup needs reportDefinition to be non-null.
   */
  public void setNotSpecifiedName(String notSpecifiedName)
  {
    if ((notSpecifiedName == null) || (notSpecifiedName.length() == 0)) {
      this.notSpecifiedName = ReportDefinitionResources.loadString(reportDefinition.getLocale(), "OTHERS");
    } else {
      this.notSpecifiedName = notSpecifiedName;
    }
  }

  @Override
  public ITopNGroupInfo getTopNInfo()
  {
    return topNInfo;
  }

  /**
   * Only the concrete TopNGroupInfo is accepted; any other implementation throws
   * IllegalArgumentException. The swap does not go through replaceFieldReference, so listener
   * registration for the new info's formula is not adjusted.
   */
  @Override
  public void setTopNInfo(ITopNGroupInfo info)
  {
    assert info != null;
    if ((info instanceof TopNGroupInfo)) {
      topNInfo = ((TopNGroupInfo)info);
    } else {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public GroupNameFieldDefinition getGroupNameField()
  {
    return groupNameField;
  }

  /**
   * A master copy tells its old name field it is being deleted before the reference is dropped.
   * The new field is handed the current group name formula, so name field and name formula stay
   * linked.
   */
  public void setGroupNameField(GroupNameFieldDefinition groupNameField)
  {
    if ((mastCopy) && (groupNameField == null) && (this.groupNameField != null)) {
      this.groupNameField.notifyChanged(ChangeType.toBeDeleted);
    }
    this.groupNameField = ((GroupNameFieldDefinition)replaceFieldReference(this.groupNameField, groupNameField));
    if (this.groupNameField != null) {
      this.groupNameField.setFormulaField(groupNameFormula);
    }
  }

  /**
   * Maps formula type ids to the slots that hold them: id 5 returns the order formula, 9 the name
   * formula, 15 the top-N value formula and 16 the sort order formula. Any other id gives null.
   */
  @Override
  public FormulaFieldDefinition getFormulaFieldOfType(FormulaType type)
  {
    switch (type.getId())
    {
    case 5:
      return groupOrderFormula;
    case 9:
      return groupNameFormula;
    case 15:
      return topNInfo.topNValueFormula;
    case 16:
      return groupSortOrderFormula;
    default:
      return null;
    }
  }

  /**
   * An order formula is needed for specified order, for top-N, or when the report keeps group
   * order formulas and one exists. collectDependencies, toProcessingPlan and isConditionalGroup
   * all rely on this test.
   */
  public boolean needsOrderFormula()
  {
    return (((reportDefinition != null) && (reportDefinition.shouldKeepGroupOrderFormulas()) && (groupOrderFormula != null)) || (direction == SortDirection.specifiedOrder) || (topNInfo.isTopNEnabled()));
  }

  public FormulaFieldDefinition getGroupOrderFormula()
  {
    return groupOrderFormula;
  }

  /**
   * Like setGroupNameField, a master copy sends toBeDeleted to the formula it drops when cleared;
   * replacing one formula with another sends nothing.
   */
  public void setGroupOrderFormula(FormulaFieldDefinition groupOrderFormula)
  {
    if ((mastCopy) && (groupOrderFormula == null) && (this.groupOrderFormula != null)) {
      this.groupOrderFormula.notifyChanged(ChangeType.toBeDeleted);
    }
    this.groupOrderFormula = ((FormulaFieldDefinition)replaceFieldReference(this.groupOrderFormula, groupOrderFormula));
  }

  public FormulaFieldDefinition getGroupNameFormula()
  {
    return groupNameFormula;
  }

  /**
   * Pushes the new formula into the name field first, because the comparison against the old value
   * needs this.groupNameFormula before it is replaced.
   */
  public void setGroupNameFormula(FormulaFieldDefinition groupNameFormula)
  {
    if (groupNameField != null)
    {
      FormulaFieldDefinition gnffd = groupNameField.getFormulaField();
      // Clearing only propagates when the name field currently uses this object's formula, so a
      // formula the name field got from elsewhere survives setGroupNameFormula(null).
      boolean gnffdIsGNF = this.groupNameFormula == gnffd;
      if ((groupNameFormula != null) || (gnffdIsGNF)) {
        groupNameField.setFormulaField(groupNameFormula);
      }
    }
    if ((mastCopy) && (groupNameFormula == null) && (this.groupNameFormula != null)) {
      this.groupNameFormula.notifyChanged(ChangeType.toBeDeleted);
    }
    this.groupNameFormula = ((FormulaFieldDefinition)replaceFieldReference(this.groupNameFormula, groupNameFormula));
  }

  @Override
  public GroupNameFormat getGroupNameFormat()
  {
    return groupNameFormat;
  }

  void setGroupNameFormat(GroupNameFormat format)
  {
    groupNameFormat = format;
  }

  public ConditionalGroupSortFormulaFieldDefinition getGroupSortOrderFormula()
  {
    return groupSortOrderFormula;
  }

  public FormulaDescription getGroupSortOrderDescription()
  {
    if (groupSortOrderFormula == null) {
      return null;
    }
    return new FormulaDescription(groupSortOrderFormula
      .getName(), groupSortOrderFormula.getFormulaText(), groupSortOrderFormula
      .getFormulaSyntax(), groupSortOrderFormula.getNullTreatment());
  }

  /**
   * Before it is stored, the formula's sort value is set to the numeric value of the current
   * defaultSortDirection. Callers that change defaultSortDirection later must assign the formula
   * again to reseed it, as loadRecord does.
   */
  public void setGroupSortOrderFormula(ConditionalGroupSortFormulaFieldDefinition groupSortFormula)
  {
    if (groupSortFormula != null) {
      groupSortFormula.setSortValue(NumberValue.fromLong(defaultSortDirection.value()), false);
    }
    groupSortOrderFormula = ((ConditionalGroupSortFormulaFieldDefinition)replaceFieldReference(groupSortOrderFormula, groupSortFormula));
  }

  public ConditionalGroupSortFormulaFieldDefinition getTopNValueFormula()
  {
    return topNInfo.topNValueFormula;
  }

  /**
   * Seeds the formula's sort value from the top-N defaults: a double percentage when the
   * percentage flag is set, otherwise the integer group count. The flag must therefore be set
   * before this call.
   */
  public void setTopNValueFormula(ConditionalGroupSortFormulaFieldDefinition topNValueFormula)
  {
    if (topNValueFormula != null) {
      if (topNInfo.topNValueFormulaForPercentage) {
        topNValueFormula.setSortValue(NumberValue.fromDouble(topNInfo.defaultTopPercentageValue), false);
      } else {
        topNValueFormula.setSortValue(NumberValue.fromLong(topNInfo.defaultTopNValue), false);
      }
    }
    topNInfo.topNValueFormula =
      (ConditionalGroupSortFormulaFieldDefinition)replaceFieldReference(topNInfo.topNValueFormula, topNValueFormula);
  }

  /**
   * Creates a new top-N formula named after the current percentage flag and group number, sets its
   * text and null treatment, then installs it through setTopNValueFormula.
   */
  public void setTopNFormula(String formulaText, FormulaInfo.Syntax formulaSyntax, FormulaInfo.NullTreatment nullTreatment)
  {
    ConditionalGroupSortFormulaFieldDefinition topNValueFormula = (ConditionalGroupSortFormulaFieldDefinition)reportDefinition
      .getFieldManager().createFormulaField(
      buildTopNFormulaText(),
      FormulaType.topNValueFormula);
    topNValueFormula.setText(formulaText, formulaSyntax);
    topNValueFormula.setNullTreatment(nullTreatment);
    setTopNValueFormula(topNValueFormula);
  }

  public boolean isTopNPercentage()
  {
    return topNInfo.topNValueFormulaForPercentage;
  }

  /**
   * Changing the flag does not rename an existing top-N formula or reseed its sort value; refresh
   * or setTopNValueFormula does that.
   */
  void setTopNPercentage(boolean percentage)
  {
    topNInfo.topNValueFormulaForPercentage = percentage;
  }

  /**
   * Rebuilds every range with the field reference renamed in its expression, keeping names and the
   * unspecified-values setting, then regenerates the order formula from the new expressions.
   */
  void renameValueRangeFields(String oldField, String newField, FieldDefinitionType changedFieldType)
  {
    if (valueRangeList == null) {
      return;
    }
    List vrl = new ArrayList(valueRangeList.getValueRangeCount());

    for (int i = 0; i < valueRangeList.getValueRangeCount(); i++)
    {
      ValueRange vr = valueRangeList.getValueRange(i);
      String expression = vr.getExpression();
      String adjustedExpression = FormulaFieldDefinitionBase.replaceTypedReferenceText(expression, oldField, newField, changedFieldType);

      vrl.add(i, new ValueRange(vr.getName(), adjustedExpression));
    }
    valueRangeList = new ValueRangeList(vrl, valueRangeList.getUnspecifiedValuesType());
    updateOrderFormula();
  }

  /**
   * Same rebuild as renameValueRangeFields, but renames formula references, with the running,
   * shared, global and disabled filters passed through unchanged.
   */
  void renameValueRangeFormulas(String oldFormula, String newFormula, boolean isNonRunning, boolean isShared, boolean isGlobal, boolean includeDisabledFormulas)
  {
    if (valueRangeList == null) {
      return;
    }
    List vrl = new ArrayList(valueRangeList.getValueRangeCount());

    for (int i = 0; i < valueRangeList.getValueRangeCount(); i++)
    {
      ValueRange vr = valueRangeList.getValueRange(i);
      String expression = vr.getExpression();

      String adjustedExpression = FormulaFieldDefinitionBase.replaceReferenceText(expression, oldFormula, newFormula, isNonRunning, isShared, isGlobal, includeDisabledFormulas);

      vrl.add(i, new ValueRange(vr.getName(), adjustedExpression));
    }
    valueRangeList = new ValueRangeList(vrl, valueRangeList.getUnspecifiedValuesType());
    updateOrderFormula();
  }

  /**
   * Writes the tagged-record form. The field order here is the order loadRecord reads, and
   * loadRecord treats each value after the first block as optional. The value range list follows
   * as its own data after this record, and an empty record closes the group.
   */
  @Override
  public void saveGroupOptions(ITslvOutputRecordArchive record, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    record.startRecord(8408, 3072, 2);

    FieldManagerBase dc = (FieldManagerBase)reportDefinition.getFieldManager();

    dc.saveField(conditionField, record);
    record.storeEnum(groupCondition);
    record.storeEnum(direction.value());

    record.storeEnum(direction.value());

    record.storeString(notSpecifiedName);
    record.storeInt16s(topNInfo.nIndividualGroups);
    record.storeBoolean(topNInfo.withTies);
    record.storeString(topNInfo.otherGroupsName);
    dc.saveField(groupNameField, record);
    dc.saveField(groupOrderFormula, record);

    // The area-pair slot is always written as -1. loadRecord only uses that slot for its legacy
    // pair rule, which ignores negative values.
    int groupAreaPairId = -1;
    record.storeInt16s(-1);
    record.storeBoolean(showLastDateInPeriod);
    record.storeBoolean(suppressRowColumnTotals);
    // This flag tells loadRecord whether a value range list follows the record.
    record.storeBoolean(valueRangeList != null);
    record.storeBoolean(suppressRowColumnLabels);
    record.storeBoolean(suppressOthersGroup);
    dc.saveField(groupNameFormula, record);
    record.storeBoolean(groupHierarchically);
    dc.saveField(parentIDField, record);
    dc.saveField(instanceIDField, record);
    record.storeEnum(groupNameFormat.getCode());
    record.storeDouble(topNInfo.topPercentageValue);

    // Pairs are written as a 16-bit count followed by two 32-bit ints each, matching loadInt16u
    // and loadInt32 in loadRecord.
    record.storeInt16u(crosstabDirectionIndexPairs.size());
    int pairEntryCount = crosstabDirectionIndexPairs.size();
    for (int i = 0; i < pairEntryCount; i++)
    {
      int direction = crosstabDirectionIndexPairs.getFirst(i);
      int index = crosstabDirectionIndexPairs.getSecond(i);
      record.storeInt32(direction);
      record.storeInt32(index);
    }
    record.storeBoolean(topNInfo.discardOtherGroups);

    dc.saveField(topNInfo.topNValueFormula, record);

    record.storeBoolean(topNInfo.topNValueFormulaForPercentage);
    dc.saveField(groupSortOrderFormula, record);

    boolean sortFormulaLinks = false;
    // The sort-formula link flag is always written as false; loadRecord reads it only to keep its
    // position.
    record.storeBoolean(sortFormulaLinks);
    record.storeInt16s(topNInfo.defaultTopNValue);
    record.storeDouble(topNInfo.defaultTopPercentageValue);
    record.storeEnum(defaultSortDirection.value());
    record.endRecord();

    // The range list is saved after the record has ended, which is why loadRecord reads it only
    // after skipRestOfRecord.
    if (valueRangeList != null) {
      valueRangeList.save(record);
    }
    record.startRecord(8409, 3072, 0);
    record.endRecord();
  }

  /**
   * Reads the record written by saveGroupOptions into a freshly built object; the asserts expect
   * every reference slot to be empty on entry. Every value after the first block is read only
   * while bytes remain in the record, so shorter records leave the defaults in place.
   */
  void loadRecord(ITslvInputRecordArchive record, IReportDefinition reportDefinition, AreaPair.GroupAreaPair groupAreaPair)
    throws ArchiveException
  {
    record.loadNextRecord(8408, 3072, 8001);

    FieldManagerBase dc = (FieldManagerBase)reportDefinition.getFieldManager();

    FieldDefinition cf = dc.loadField(record);
    assert conditionField == null : "Failed Assert: conditionField == null";
    setConditionField(cf);

    groupCondition = record.loadEnum();
    // Original-order grouping is flagged on the report document as a missing feature, but the
    // direction is still kept.
    direction = SortDirection.fromInt(record.loadEnum());

    if (direction == SortDirection.originalOrder) {
      reportDefinition.getReportDocument().setMissingFeature(MissingFeatureType.originalOrderGroupGrouping, true);
    }
    // The stored index is checked against the condition field's value type and falls back to 0 if
    // invalid.
    groupCondition = clampOrderIndex(groupCondition, conditionField, direction);

    // This slot is read only so that the reads after it stay aligned; its value is not used.
    int notSpecifiedOthers = record.loadEnum();
    setNotSpecifiedName(record.loadString());
    topNInfo.nIndividualGroups = record.loadInt16s();
    topNInfo.withTies = record.loadBoolean();
    topNInfo.otherGroupsName = record.loadString();

    assert groupNameField == null : "Failed Assert: groupNameField == null";
    GroupNameFieldDefinition gnf = (GroupNameFieldDefinition)dc.loadField(record);
    setGroupNameField(gnf);

    assert groupOrderFormula == null : "Failed Assert: groupOrderFormula == null";
    FormulaFieldDefinition opf = (FormulaFieldDefinition)dc.loadField(record);
    setGroupOrderFormula(opf);

    // The area-pair slot is kept for the legacy crosstab pair rule below; the group area pair
    // itself comes from the caller.
    int groupAreaPairId = record.loadInt16s();
    showLastDateInPeriod = record.loadBoolean();
    suppressRowColumnTotals = record.loadBoolean();
    boolean hasValueRangeList = record.loadBoolean();
    assert this.groupAreaPair == null : "Failed Assert: groupAreaPair == null";
    // When both are present, the stored name field must carry the same group index as the area
    // pair supplied by the caller.
    assert (gnf == null) || (groupAreaPair == null) || (gnf.getGroupIndex() == groupAreaPair.getGroupIndex())
      : "Failed Assert: groupNameFieldDef.getGroupN() == groupAreaPair.getGroupIndex()";
    if (groupAreaPair != null) {
      setGroupAreaPair(groupAreaPair);
    }
    // Each later block is optional and is read only if the record still has bytes, so records that
    // end early still load with the defaults.
    if (record.getNBytesLeftInRecord() > 0) {
      suppressRowColumnLabels = record.loadBoolean();
    }
    if (record.getNBytesLeftInRecord() > 0) {
      suppressOthersGroup = record.loadBoolean();
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      assert groupNameFormula == null : "Failed Assert: groupNameFormula == null";

      FormulaFieldDefinition nff = (FormulaFieldDefinition)dc.loadField(record);
      setGroupNameFormula(nff);
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      groupHierarchically = record.loadBoolean();
      FieldDefinition parentField = dc.loadField(record);
      assert parentIDField == null : "Failed Assert: parentIDField == null";
      setParentIDField(parentField);

      FieldDefinition instanceField = dc.loadField(record);
      assert instanceIDField == null : "Failed Assert: instanceIDField == null";
      setInstanceIDField(instanceField);
      // Hierarchy is turned off when either ID field is missing or both are the same field.
      if ((instanceIDField == null) || (parentIDField == null) || (instanceIDField == parentIDField)) {
        groupHierarchically = false;
      }
    }
    if (record.getNBytesLeftInRecord() > 0) {
      groupNameFormat = GroupNameFormat.fromCode(record.loadEnum());
    }
    if (record.getNBytesLeftInRecord() > 0) {
      topNInfo.topPercentageValue = record.loadDouble();
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      int entryCount = record.loadInt16u();
      for (int i = 0; i < entryCount; i++)
      {
        int direction = record.loadInt32();
        int index = record.loadInt32();
        crosstabDirectionIndexPairs.add(direction, index);
      }
    }
    // Older files kept the direction/index pair in the group area pair id slot
    if ((crosstabDirectionIndexPairs.isEmpty()) && ((topNInfo.nIndividualGroups > 0) || (topNInfo.topPercentageValue > 0.0D)) && (groupAreaPairId >= 0))
    {
      assert (direction == SortDirection.ascendingOrder) || (direction == SortDirection.descendingOrder)
        : "Failed Assert: direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder";
      crosstabDirectionIndexPairs.add(direction.value(), groupAreaPairId);
    }
    if (record.getNBytesLeftInRecord() > 0) {
      topNInfo.discardOtherGroups = record.loadBoolean();
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      FieldDefinition topNValueFormula = dc.loadField(record);
      assert topNInfo.topNValueFormula == null : "Failed Assert: topNValueFormula == null";

      // The percentage flag is read before setTopNValueFormula runs, so the formula's sort value
      // is seeded as a percentage or a count to match.
      topNInfo.topNValueFormulaForPercentage = record.loadBoolean();
      setTopNValueFormula((ConditionalGroupSortFormulaFieldDefinition)topNValueFormula);
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      FieldDefinition sortFormula = dc.loadField(record);
      assert groupSortOrderFormula == null : "Failed Assert: groupSortOrderFormula == null";

      // The stored link flag is read only to keep the read position.
      boolean sortFormulaLinks = record.loadBoolean();
      setGroupSortOrderFormula((ConditionalGroupSortFormulaFieldDefinition)sortFormula);
    }
    if (record.getNBytesLeftInRecord() > 0)
    {
      topNInfo.defaultTopNValue = record.loadInt16s();
      topNInfo.defaultTopPercentageValue = record.loadDouble();
      defaultSortDirection = SortDirection.fromInt(record.loadEnum());

      if (defaultSortDirection == SortDirection.originalOrder) {
        reportDefinition.getReportDocument().setMissingFeature(MissingFeatureType.originalOrderGroupGrouping, true);
      }
      // Re-apply so the formulas pick up the sort values loaded above
      if (topNInfo.topNValueFormula != null) {
        setTopNValueFormula(topNInfo.topNValueFormula);
      }
      if (groupSortOrderFormula != null) {
        setGroupSortOrderFormula(groupSortOrderFormula);
      }
    }
    else
    {
      // Records without default values take them from the current settings: the top-N count and
      // percentage become their own defaults, and the main direction becomes the fallback
      // direction.
      topNInfo.defaultTopPercentageValue = topNInfo.topPercentageValue;
      topNInfo.defaultTopNValue = topNInfo.nIndividualGroups;
      defaultSortDirection = direction;
    }
    // The range list lives after this record, so the rest of the record is skipped before the list
    // is read.
    record.skipRestOfRecord();
    assert valueRangeList == null : "Failed Assert: valueRangeList == null";
    if (hasValueRangeList) {
      valueRangeList = ValueRangeList.load(record);
    }
    // Consumes the empty closing record that saveGroupOptions writes.
    record.loadNextRecord(8409, 3072, 8001);
    record.skipRestOfRecord();
  }

  /**
   * Writes the flat-archive form read back by load. Each nullable field is written as an "is null"
   * boolean followed by the field only when it is present.
   */
  public void save(IOutputArchive outputArchive)
    throws SaveLoadException, ArchiveException
  {
    boolean lastOneIsNull = conditionField == null;
    outputArchive.storeBoolean(lastOneIsNull);
    if (!lastOneIsNull) {
      conditionField.saveTo(outputArchive);
    }
    outputArchive.storeEnum(groupCondition);
    outputArchive.storeEnum(direction.value());
    // A count of 0 stands for "no ranges". Otherwise each range is written as its name and
    // expression, then the unspecified-values type.
    if (valueRangeList == null)
    {
      outputArchive.storeInt16u(0);
    }
    else
    {
      int count = valueRangeList.getValueRangeCount();
      outputArchive.storeInt16u(count);
      for (int i = 0; i < count; i++)
      {
        ValueRange vr = valueRangeList.getValueRange(i);
        String name = vr.getName();
        String expression = vr.getExpression();
        outputArchive.storeString(name);
        outputArchive.storeString(expression);
      }
      outputArchive.storeEnum(valueRangeList.getUnspecifiedValuesType().intValue());
    }
    outputArchive.storeString(notSpecifiedName);
    outputArchive.storeInt16u(topNInfo.nIndividualGroups);
    outputArchive.storeBoolean(topNInfo.withTies);
    outputArchive.storeString(topNInfo.otherGroupsName);

    outputArchive.storeBoolean(showLastDateInPeriod);
    outputArchive.storeBoolean(suppressRowColumnTotals);
    outputArchive.storeBoolean(suppressRowColumnLabels);
    // The area pair is stored as a presence flag plus getGroupN(), which load uses as an index
    // into the report's group area pairs.
    boolean hasGroupAreaPair = groupAreaPair != null;
    outputArchive.storeBoolean(hasGroupAreaPair);
    if (hasGroupAreaPair) {
      outputArchive.storeInt16u(getGroupN());
    }
    outputArchive.storeBoolean(suppressOthersGroup);
    FormulaFieldDefinition.saveFormula(outputArchive, groupNameFormula);
    outputArchive.storeBoolean(groupHierarchically);
    boolean lastOneIsNull1 = parentIDField == null;
    outputArchive.storeBoolean(lastOneIsNull1);
    if (!lastOneIsNull1) {
      parentIDField.saveTo(outputArchive);
    }
    boolean lastOneIsNull2 = instanceIDField == null;
    outputArchive.storeBoolean(lastOneIsNull2);
    if (!lastOneIsNull2) {
      instanceIDField.saveTo(outputArchive);
    }
    outputArchive.storeEnum(groupNameFormat.getCode());
    outputArchive.storeDouble(topNInfo.topPercentageValue);

    // Pairs are written here as 16-bit unsigned values, which load reads back with loadInt16u.
    int pairEntryCount = crosstabDirectionIndexPairs.size();
    outputArchive.storeInt16u(pairEntryCount);
    for (int i = 0; i < pairEntryCount; i++)
    {
      int direction = crosstabDirectionIndexPairs.getFirst(i);
      int index = crosstabDirectionIndexPairs.getSecond(i);
      outputArchive.storeInt16u(direction);
      outputArchive.storeInt16u(index);
    }
    outputArchive.storeBoolean(topNInfo.discardOtherGroups);

    FormulaFieldDefinition.saveFormula(outputArchive, topNInfo.topNValueFormula);

    outputArchive.storeBoolean(topNInfo.topNValueFormulaForPercentage);

    FormulaFieldDefinition.saveFormula(outputArchive, groupSortOrderFormula);

    outputArchive.storeInt16s(topNInfo.defaultTopNValue);
    outputArchive.storeDouble(topNInfo.defaultTopPercentageValue);
    outputArchive.storeEnum(defaultSortDirection.value());
  }

  /**
   * Reads the layout written by save, in the same order. The area-pair index is resolved through
   * this object's reportDefinition, so that must be set before calling.
   */
  public void load(IInputArchive iar, IFieldManager m)
    throws ArchiveException, SaveLoadException
  {
    boolean lastOneIsNull = iar.loadBoolean();
    if (!lastOneIsNull) {
      setConditionField(m.loadField(iar, null));
    }
    groupCondition = iar.loadEnum();
    direction = SortDirection.fromInt(iar.loadEnum());

    // As in loadRecord, an order index invalid for the loaded field's value type falls back to 0.
    groupCondition = clampOrderIndex(groupCondition, conditionField, direction);

    int count = iar.loadInt16u();
    // With a stored count of 0, the existing list is kept and no unspecified-values type is read,
    // matching save.
    if (count != 0)
    {
      List vrList = new ArrayList(count);
      for (int i = 0; i < count; i++)
      {
        String name = iar.loadString();
        String expression = iar.loadString();
        vrList.add(new ValueRange(name, expression));
      }
      UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.fromInt(iar.loadEnum());

      valueRangeList = new ValueRangeList(vrList, unspecifiedValuesType);
    }
    setNotSpecifiedName(iar.loadString());
    topNInfo.nIndividualGroups = iar.loadInt16u();
    topNInfo.withTies = iar.loadBoolean();
    topNInfo.otherGroupsName = iar.loadString();
    showLastDateInPeriod = iar.loadBoolean();
    suppressRowColumnTotals = iar.loadBoolean();
    suppressRowColumnLabels = iar.loadBoolean();
    boolean hasGroupAreaPair = iar.loadBoolean();
    if (hasGroupAreaPair)
    {
      int groupAreaPairIndex = iar.loadInt16u();
      assert (groupAreaPairIndex >= 0) && (groupAreaPairIndex < ReportHelper.getGroupAreaPairs(reportDefinition).size());
      setGroupAreaPair(reportDefinition.getGroupAreaPair(groupAreaPairIndex));
    }
    suppressOthersGroup = iar.loadBoolean();
    // The name formula is assigned directly instead of through setGroupNameFormula, so no listener
    // registration or name-field link is made here.
    groupNameFormula = FormulaFieldDefinition.loadFormula(iar, m, this);

    groupHierarchically = iar.loadBoolean();

    boolean lastOneIsNull1 = iar.loadBoolean();
    if (!lastOneIsNull1) {
      setParentIDField(m.loadField(iar, null));
    }
    boolean lastOneIsNull2 = iar.loadBoolean();
    if (!lastOneIsNull2) {
      setInstanceIDField(m.loadField(iar, null));
    }
    groupNameFormat = GroupNameFormat.fromCode(iar.loadEnum());
    topNInfo.topPercentageValue = iar.loadDouble();

    // Pairs are appended to the existing array, so loading into an object that already has pairs
    // keeps its old entries.
    int pairEntryCount = iar.loadInt16u();
    for (int i = 0; i < pairEntryCount; i++)
    {
      int direction = iar.loadInt16u();
      int index = iar.loadInt16u();
      crosstabDirectionIndexPairs.add(direction, index);
    }
    topNInfo.discardOtherGroups = iar.loadBoolean();

    ConditionalGroupSortFormulaFieldDefinition topNFormula = (ConditionalGroupSortFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(iar, m, this);

    // The percentage flag is read before the formula is installed, so setTopNValueFormula seeds
    // the matching kind of sort value.
    topNInfo.topNValueFormulaForPercentage = iar.loadBoolean();
    setTopNValueFormula(topNFormula);

    setGroupSortOrderFormula((ConditionalGroupSortFormulaFieldDefinition)FormulaFieldDefinition.loadFormula(iar, m, this));

    topNInfo.defaultTopNValue = iar.loadInt16s();
    topNInfo.defaultTopPercentageValue = iar.loadDouble();

    defaultSortDirection = SortDirection.fromInt(iar.loadEnum());
  }

  // Falls back to 0 when the stored group condition is out of range for the field's value type
  private static int clampOrderIndex(int orderIndex, FieldDefinition conditionField, SortDirection direction)
  {
    int result = orderIndex;
    if (conditionField != null)
    {
      boolean invaid = false;
      switch (conditionField.getBaseValueType().value())
      {
      case 8:
        if ((orderIndex < 0) || (orderIndex >= 7)) {
          invaid = true;
        }
        // Within the case for value 8, a bool field allows only index 0 unless the direction is
        // original order.
        if ((conditionField.getBaseValueType() == ValueType.bool) &&
          (direction != SortDirection.originalOrder) && (orderIndex != 0)) {
          invaid = true;
        }
        break;
      case 9:
        if ((orderIndex < 0) || (orderIndex >= 8)) {
          invaid = true;
        }
        break;
      case 10:
        if ((orderIndex < 0) || (orderIndex >= 4)) {
          invaid = true;
        }
        break;
      case 15:
        if ((orderIndex < 0) || (orderIndex >= 12)) {
          invaid = true;
        }
        break;
      default:
        if (orderIndex != 0) {
          invaid = true;
        }
        break;
      }
      if (invaid == true) {
        result = 0;
      }
    }
    return result;
  }

  /**
   * True only in specified order with ranges whose unspecified-values setting is discardValues;
   * isRowIncluded filters rows only then.
   */
  public boolean isDiscardingValues()
  {
    return (direction == SortDirection.specifiedOrder) && (valueRangeList != null) && (valueRangeList
      .getUnspecifiedValuesType() == UnspecifiedValuesType.discardValues);
  }

  public boolean isSeparatingValues()
  {
    return isSeparatingUnspecified();
  }

  public boolean isDiscardingUnspecifiedValues()
  {
    return isDiscardingValues();
  }

  public boolean isSeparatingUnspecified()
  {
    return (direction == SortDirection.specifiedOrder) && (valueRangeList != null) && (valueRangeList
      .getUnspecifiedValuesType() == UnspecifiedValuesType.separateValues);
  }

  /**
   * The order formula is included when the caller asks for it or when needsOrderFormula says it is
   * used; the name formula only on request. The name field, condition field and both hierarchy
   * fields are always passed on, and buildDependencySet receives them even when null.
   */
  public void collectDependencies(Set<FieldDefinition> dependencies, DependencyFieldSetOptions option)
  {
    if ((option.includeOrderFormula) || (needsOrderFormula())) {
      FieldDefinition.buildDependencySet(groupOrderFormula, dependencies, option);
    }
    if (option.includeNameFormula) {
      FieldDefinition.buildDependencySet(groupNameFormula, dependencies, option);
    }
    FieldDefinition.buildDependencySet(groupNameField, dependencies, option);
    FieldDefinition.buildDependencySet(conditionField, dependencies, option);
    FieldDefinition.buildDependencySet(parentIDField, dependencies, option);
    FieldDefinition.buildDependencySet(instanceIDField, dependencies, option);
  }

  @Override
  public AreaPair.GroupAreaPair getGroupAreaPair()
  {
    return groupAreaPair;
  }

  /**
   * Moves the listener registration from the old area pair to the new one. Clearing the pair on a
   * section group also drops the name field and both generated formulas. A non-null pair makes
   * this a section group, takes its report document and group index, and refreshes the managed
   * formulas.
   */
  void setGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair)
  {
    if (this.groupAreaPair != null) {
      this.groupAreaPair.removeDependent(this);
    }
    this.groupAreaPair = groupAreaPair;

    if ((groupAreaPair == null) && (groupType == GroupType.SECTION_TYPE))
    {
      setGroupNameField(null);
      setGroupOrderFormula(null);
      setGroupNameFormula(null);
    }
    if (groupAreaPair != null)
    {
      groupAreaPair.addDependent(this);
      reportDefinition = groupAreaPair.getReportDocument();
      groupType = GroupType.SECTION_TYPE;
      groupN = groupAreaPair.getGroupIndex();

      refresh();
    }
  }

  public boolean isShowLastDateInPeriod()
  {
    return showLastDateInPeriod;
  }

  void setShowLastDateInPeriod(boolean showLastDateInPeriod)
  {
    this.showLastDateInPeriod = showLastDateInPeriod;
  }

  public boolean isSuppressRowColumnTotals()
  {
    return suppressRowColumnTotals;
  }

  void setSuppressRowColumnTotals(boolean suppressRowColumnTotals)
  {
    this.suppressRowColumnTotals = suppressRowColumnTotals;
  }

  public boolean isSuppressRowColumnLabels()
  {
    return suppressRowColumnLabels;
  }

  void setSuppressRowColumnLabels(boolean suppressRowColumnLabels)
  {
    this.suppressRowColumnLabels = suppressRowColumnLabels;
  }

  public boolean isSuppressOthersGroup()
  {
    return suppressOthersGroup;
  }

  void setSuppressOthersGroup(boolean suppressOthersGroup)
  {
    this.suppressOthersGroup = suppressOthersGroup;
  }

  /**
   * The stored flag alone is not enough: both ID fields must be set and must differ.
   */
  public boolean isGroupHierarchically()
  {
    return (groupHierarchically) && (parentIDField != null) && (instanceIDField != null) && (parentIDField != instanceIDField);
  }

  public void setGroupHierarchically(boolean groupHierarchically)
  {
    this.groupHierarchically = groupHierarchically;
  }

  public void setParentIDField(FieldDefinition parentIDField)
  {
    this.parentIDField = replaceFieldReference(this.parentIDField, parentIDField);
  }

  public void setInstanceIDField(FieldDefinition instanceIDField)
  {
    this.instanceIDField = replaceFieldReference(this.instanceIDField, instanceIDField);
  }

  /**
   * The parent ID field, under the dpom name GroupSubtotalInfo reads the hierarchy fields by.
   */
  @Override
  public FieldDefinition getParentField()
  {
    return parentIDField;
  }

  @Override
  public FieldDefinition getInstanceField()
  {
    return instanceIDField;
  }

  @Override
  public GroupType getGroupType()
  {
    return groupType;
  }

  // Renames the field referenced by the value range expressions to the current condition field
  void syncValueRangeFormula()
  {
    if ((valueRangeList == null) || (valueRangeList.getValueRangeCount() == 0)) {
      return;
    }
    String conditionFieldText = conditionField.getName();
    String firstFieldName = valueRangeList.getValueRange(0).getExpression();
    firstFieldName = firstFieldName.substring(firstFieldName.indexOf('.') + 1);
    int brace = firstFieldName.indexOf('}');
    if (brace > 0) {
      firstFieldName = firstFieldName.substring(0, brace);
    }
    if (firstFieldName.equals(conditionFieldText)) {
      return;
    }
    renameValueRangeFormulas(firstFieldName, conditionFieldText, true, false, false, false);
  }

  /**
   * Sorting is inactive only in specified order with neither a sort formula nor any value range;
   * every other combination counts as active.
   */
  public boolean isSortOrderActive()
  {
    if ((direction == SortDirection.specifiedOrder) && (groupSortOrderFormula == null) && ((valueRangeList == null) || (valueRangeList.getValueRangeCount() == 0))) {
      return false;
    }
    return true;
  }

  /**
   * Pairs of (direction, index); both save paths write the count first, then each pair.
   */
  private IntegerPairArray crosstabDirectionIndexPairs = new IntegerPairArray();

  @Override
  public IntegerPairArray getGroupIndexPairs()
  {
    return crosstabDirectionIndexPairs;
  }

  /**
   * Stores a new array built from the given one, not the caller's instance.
   */
  void setCrosstabDirectionIndexPairs(IntegerPairArray crosstabDirectionIndexPairs)
  {
    this.crosstabDirectionIndexPairs = new IntegerPairArray(crosstabDirectionIndexPairs);
  }

  /**
   * Compares through IntegerPairArray.equals, so the result depends on that class's notion of
   * equality.
   */
  @Override
  public boolean matchesIndexPairs(IntegerPairArray compareThis)
  {
    return crosstabDirectionIndexPairs.equals(compareThis);
  }

  /**
   * Brings every managed formula in line with the current group type and number; each step returns
   * immediately unless isGroupNumberAssigned holds. The order formula step may create the formula
   * and rewrite its text; the others only rename formulas that already exist.
   */
  public void refresh()
  {
    updateGroupNameFormula();
    updateGroupNameField();
    updateOrderFormula();
    updateSortOrderFormula();
    updateTopNFormula();
  }

  /**
   * Fetches or creates the name field for this group type and number through the field manager, or
   * retargets the existing one. No field is created when the report has no field manager.
   */
  void updateGroupNameField()
  {
    if (!isGroupNumberAssigned()) {
      return;
    }
    if (groupNameField == null)
    {
      IFieldManager fm = reportDefinition.getFieldManager();
      if (fm != null) {
        setGroupNameField(fm.getOrCreateGroupNameField(groupType, groupN));
      }
    }
    else
    {
      groupNameField.setGroupType(groupType);
      groupNameField.setGroupIndex(groupN);
    }
  }

  /**
   * Ensures a master copy has an order formula named after its group, then rewrites its text when
   * the generated text differs.
   */
  void updateOrderFormula()
  {
    if (!isGroupNumberAssigned()) {
      return;
    }
    // MessageFormat turns the quoted braces into literal ones: group number 3 with the Group
    // pattern gives "Group #{3} Order".
    String orderFormulaName = MessageFormat.format(selectLabel(orderLabels), new Object[] { new Integer(groupN) });

    if (groupOrderFormula == null)
    {
      IFieldManager fm = reportDefinition.getFieldManager();
      if (fm != null)
      {
        // An existing formula with the same name is reused, so repeated calls do not create
        // duplicates.
        FormulaFieldDefinition groupOrderFormula = fm
          .findFormula(orderFormulaName);
        if (groupOrderFormula == null)
        {
          groupOrderFormula = fm.createFormulaField(orderFormulaName, FormulaType.groupOrderFormula);
        }
        setGroupOrderFormula(groupOrderFormula);
      }
    }
    else
    {
      groupOrderFormula.setName(orderFormulaName);
    }
    if (groupOrderFormula != null)
    {
      String currentFormulaText = groupOrderFormula.getFormulaText();

      String newFormulaText = buildSortFormulaText();

      // Only changed text is recompiled and announced to dependents as ChangeType.unknown. A
      // compile failure is logged, and trips the assert when assertions are enabled.
      boolean needsCompile = !currentFormulaText.equals(newFormulaText);
      if (needsCompile)
      {
        groupOrderFormula.setText(newFormulaText, FormulaInfo.Syntax.crystalSyntax);
        try
        {
          groupOrderFormula.compile(reportDefinition.getReportDocument().getNullFormulaContext());
        }
        catch (FormulaException e)
        {
          LogManager.getLogger("com.dranetor.reports.reportdefinition")
            .log(Level.WARN, "Failed to compile group order formula.", e);

          assert false : "Failed to compile group order formula";
        }
        groupOrderFormula.notifyChanged(ChangeType.unknown);
      }
    }
  }

  /**
   * Only renames an existing sort order formula to the "… Sort Order" label; no formula is created
   * here.
   */
  private void updateSortOrderFormula()
  {
    if (!isGroupNumberAssigned()) {
      return;
    }
    if (groupSortOrderFormula != null)
    {
      String sortOrderFormulaName = MessageFormat.format(selectLabel(sortOrderLabels), new Object[] { new Integer(groupN) });

      groupSortOrderFormula.setName(sortOrderFormulaName);
    }
  }

  private void updateTopNFormula()
  {
    if (!isGroupNumberAssigned()) {
      return;
    }
    if ((topNInfo == null) || (topNInfo.topNValueFormula == null)) {
      return;
    }
    topNInfo.topNValueFormula.setName(buildTopNFormulaText());
  }

  /**
   * Picks the "… TopN Percentage Value" or "… TopN Value" label from the current percentage flag,
   * for example "Group #{2} TopN Value".
   */
  private String buildTopNFormulaText()
  {
    if (isTopNPercentage()) {
      return MessageFormat.format(selectLabel(topNPercentageLabels), new Object[] { new Integer(groupN) });
    }
    return MessageFormat.format(selectLabel(topNValueLabels), new Object[] { new Integer(groupN) });
  }

  /**
   * Renames an existing name formula to the "… Name" label of this group type and number.
   */
  private void updateGroupNameFormula()
  {
    if (!isGroupNumberAssigned()) {
      return;
    }
    if (groupNameFormula != null)
    {
      String groupNameFormulaName = MessageFormat.format(selectLabel(nameLabels), new Object[] { new Integer(groupN) });

      groupNameFormula.setName(groupNameFormulaName);
    }
  }

  /**
   * The gate for every formula update: it requires a master copy with a report definition. A
   * section group also needs an area pair, and as a side effect this call copies the pair's group
   * index into groupN. Other group types must already have a group number.
   */
  private boolean isGroupNumberAssigned()
  {
    if ((!mastCopy) || (reportDefinition == null)) {
      return false;
    }
    if (groupType == GroupType.SECTION_TYPE)
    {
      if (groupAreaPair == null) {
        return false;
      }
      groupN = groupAreaPair.getGroupIndex();
    }
    else
    {
      assert (groupN != -1) : "Failed Assert: groupN != -1";
    }
    return true;
  }

  /**
   * Generates the order formula. For condition form {T.f}, two ranges and unspecified code U, the
   * text is "if IsNull ({T.f}) then U else if r0 then -3 else if r1 then -2 else U", with a CRLF
   * before each then and else. Each range i maps to i - count - 1, so range codes are negative and
   * end at -2. Without a condition field the text is just U, using separateValues.
   */
  String buildSortFormulaText()
  {
    int vrlc = 0;
    UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.separateValues;
    StringBuilder sb = new StringBuilder();
    if (conditionField != null)
    {
      if (valueRangeList != null)
      {
        vrlc = valueRangeList.getValueRangeCount();
        unspecifiedValuesType = valueRangeList.getUnspecifiedValuesType();
      }
      String conditionFieldText = conditionField.getFormulaForm();
      sb.append("if ");

      sb.append("IsNull (");
      sb.append(conditionFieldText);
      sb.append(")");
      sb.append("\r\n");
      sb.append("then ");
      sb.append(unspecifiedValuesType.intValue());
      sb.append("\r\n");
      sb.append("else ");
      for (int i = 0; i < vrlc; i++)
      {
        ValueRange vr = valueRangeList.getValueRange(i);
        sb.append("if ");
        sb.append(vr.getExpression());
        sb.append("\r\n");
        sb.append("then ");
        sb.append(i - vrlc - 1);
        sb.append("\r\n");
        sb.append("else ");
      }
    }
    sb.append(unspecifiedValuesType.intValue());
    return sb.toString();
  }

  /**
   * Builds a compiled selection formula that accepts rows matching any value range. It returns
   * null without a field manager or without ranges. Each call creates a new unnamed formula field,
   * and a compile failure is logged, not thrown.
   */
  public FormulaFieldDefinition getSelectionFormula()
  {
    IFieldManager fm = reportDefinition.getFieldManager();
    if (fm == null)
    {
      return null;
    }
    String selectionFormulaText = buildSelectionFormulaText();
    if (selectionFormulaText.length() == 0) {
      return null;
    }
    FormulaFieldDefinition selectionFormula = fm.createFormulaField("", FormulaType.groupSelectionFormula);

    selectionFormula.setText(selectionFormulaText, FormulaInfo.Syntax.crystalSyntax);
    try
    {
      selectionFormula.compile(reportDefinition.getReportDocument().getNullFormulaContext());
    }
    catch (FormulaException e)
    {
      LogManager.getLogger("com.dranetor.reports.reportdefinition")
        .log(Level.WARN, "Failed to compile group selection formula.", e);

      assert (false) : "Failed to compile group order formula";
    }
    return selectionFormula;
  }

  /**
   * Joins the range expressions with "or": ranges a and b give "(a) or\r\n(b)". Without a
   * condition field or without ranges the text is empty.
   */
  private String buildSelectionFormulaText()
  {
    StringBuilder sb = new StringBuilder();
    if (conditionField != null)
    {
      int vrlc = 0;
      if (valueRangeList != null) {
        vrlc = valueRangeList.getValueRangeCount();
      }
      for (int i = 0; i < vrlc; i++)
      {
        ValueRange vr = valueRangeList.getValueRange(i);
        if (i > 0) {
          sb.append(" or\r\n");
        }
        sb.append("(").append(vr.getExpression()).append(")");
      }
    }
    return sb.toString();
  }

  // Registers this object as listener only once per field, however many slots reference it
  FieldDefinition replaceFieldReference(FieldDefinition oldField, FieldDefinition newField)
  {
    if (oldField == newField) {
      return oldField;
    }
    if (oldField != null)
    {
      int referencesLeft = 0;
      if (conditionField == oldField) {
        referencesLeft++;
      }
      if (parentIDField == oldField) {
        referencesLeft++;
      }
      if (instanceIDField == oldField) {
        referencesLeft++;
      }
      if (groupNameField == oldField) {
        referencesLeft++;
      }
      if (groupOrderFormula == oldField) {
        referencesLeft++;
      }
      if (groupNameFormula == oldField) {
        referencesLeft++;
      }
      if (groupSortOrderFormula == oldField) {
        referencesLeft++;
      }
      if (topNInfo.topNValueFormula == oldField) {
        referencesLeft++;
      }
      if (referencesLeft == 1) {
        oldField.removeDependent(this);
      }
    }
    if (newField != null)
    {
      int neededReferences = 0;
      if (conditionField == newField) {
        neededReferences++;
      }
      if (parentIDField == newField) {
        neededReferences++;
      }
      if (instanceIDField == newField) {
        neededReferences++;
      }
      if (groupNameField == newField) {
        neededReferences++;
      }
      if (groupOrderFormula == newField) {
        neededReferences++;
      }
      if (groupNameFormula == newField) {
        neededReferences++;
      }
      if (groupSortOrderFormula == newField) {
        neededReferences++;
      }
      if (topNInfo.topNValueFormula == newField) {
        neededReferences++;
      }
      if (neededReferences == 0) {
        newField.addDependent(this);
      }
    }
    return newField;
  }

  /**
   * Only a group that discards unspecified values filters rows; the test runs the order formula
   * through the dpom passesOrderFilter check.
   */
  public boolean isRowIncluded(IRow row)
    throws FieldFetchException
  {
    if (!isDiscardingValues()) {
      return true;
    }
    return com.torvevia.reports.dpom.processingplan.GroupOptions.passesOrderFilter(row, groupOrderFormula);
  }

  @Override
  public IReportDefinition getReportDefinition()
  {
    return reportDefinition;
  }

  public int getGroupN()
  {
    return groupN;
  }

  public FormulaDescription getGroupNameFormulaDescription()
  {
    if (groupNameFormula == null) {
      return null;
    }
    return new FormulaDescription(groupNameFormula
      .getName(), groupNameFormula.getFormulaText(), groupNameFormula
      .getFormulaSyntax(), groupNameFormula.getNullTreatment());
  }

  public FormulaDescription getGroupOrderFormulaDescription()
  {
    if (groupOrderFormula == null) {
      return null;
    }
    return new FormulaDescription(groupOrderFormula
      .getName(), groupOrderFormula.getFormulaText(), groupOrderFormula
      .getFormulaSyntax(), groupOrderFormula.getNullTreatment());
  }

  /**
   * Resolves each referenced field in the dpom collection and builds the dpom GroupOptions. The
   * order formula is passed only when needsOrderFormula holds, and the name field only when the
   * condition field resolved. The group index comes from groupAreaPair, which must be set.
   */
  public com.torvevia.reports.dpom.processingplan.GroupOptions toProcessingPlan(DPOMCollection dpom)
    throws DataProcessingException
  {
    // A specified-order group with a conditional sort formula drops its value ranges before
    // export. This call changes the object itself and also regenerates the order formula.
    if ((getDirection() == SortDirection.specifiedOrder) &&
      (getGroupSortOrderFormula() != null)) {
      setValueRangeList(null);
    }
    Field condition = null;
    if (conditionField != null) {
      condition = dpom.findField(conditionField);
    }
    GroupNameField groupNameF = null;
    if ((groupNameField != null) && (condition != null)) {
      groupNameF = groupNameField.toGroupNameField(condition);
    }
    com.torvevia.reports.dpom.processingplan.TopNGroupInfo topNInfo = null;
    TopNGroupInfo fParent = (TopNGroupInfo)getTopNInfo();
    if (fParent != null) {
      topNInfo = fParent.createProcessingTopNGroupInfo(dpom);
    }
    FormulaField orderFormula = null;
    if ((groupOrderFormula != null) && (needsOrderFormula())) {
      orderFormula = (FormulaField)dpom.findField(groupOrderFormula);
    }
    FormulaField selectionFormula = null;
    FormulaFieldDefinition ffd = getSelectionFormula();
    if (ffd != null) {
      selectionFormula = ffd.getProcessingField();
    }
    FormulaField sortOrder = null;
    if (groupSortOrderFormula != null) {
      sortOrder = (FormulaField)dpom.findField(groupSortOrderFormula);
    }
    Field parentField = null;
    if (parentIDField != null) {
      parentField = dpom.findField(parentIDField);
    }
    Field instanceField = null;
    if (instanceIDField != null) {
      instanceField = dpom.findField(instanceIDField);
    }
    return new com.torvevia.reports.dpom.processingplan.GroupOptions(groupAreaPair.getGroupIndex(), condition, getGroupConditionValue(),
      getDirection(), getValueRanges(), getNotSpecifiedName(), topNInfo, groupNameF, orderFormula, selectionFormula, isGroupHierarchically(), parentField, instanceField, sortOrder);
  }

  public int getGroupConditionValue()
  {
    return getGroupCondition();
  }

  /**
   * In specified order without a sort formula, groups are ordered by the generated order formula;
   * in every other case by the condition field itself.
   */
  public IField getSortOrderField()
  {
    if ((direction == SortDirection.specifiedOrder) && (groupSortOrderFormula == null)) {
      return groupOrderFormula;
    }
    return conditionField;
  }

  /**
   * Only a specified-order group that separates unspecified values, and has no sort formula,
   * exposes its condition field here; otherwise the result is null.
   */
  public IField getSeparateValueField()
  {
    if ((direction == SortDirection.specifiedOrder) && (groupSortOrderFormula == null) && (valueRangeList != null) && (isSeparatingValues())) {
      return conditionField;
    }
    return null;
  }

  // The members of IGroupOptions and of the dpom options it extends, read from the fields above:
  // GroupOptionsDescription carries the same values under these names.

  public int getFlags()
  {
    return getGroupConditionValue();
  }

  public int getSortOrderIndex()
  {
    return groupCondition;
  }

  public SortDirection getSortDirection()
  {
    return direction;
  }

  public SortDirection getSecondarySortDirection()
  {
    return defaultSortDirection;
  }

  public String getDescription()
  {
    return notSpecifiedName;
  }

  public int getGroupIndex()
  {
    return groupN;
  }

  public FormulaDescription getConditionFormula()
  {
    return getGroupOrderFormulaDescription();
  }

  public FormulaDescription getGroupFormula()
  {
    return getGroupNameFormulaDescription();
  }

  public FormulaDescription getSortFormula()
  {
    return getGroupSortOrderDescription();
  }

  public ConditionalGroupSortFormulaFieldDefinition getConditionalSortField()
  {
    return groupSortOrderFormula;
  }

  public ConditionalGroupSortFormulaFieldDefinition getSecondaryConditionalSortField()
  {
    return getTopNValueFormula();
  }

  public FormulaFieldDefinition getFormulaField()
  {
    return groupOrderFormula;
  }

  public FormulaFieldDefinition getConditionFormulaField()
  {
    return groupOrderFormula;
  }

  public FormulaFieldDefinition getGroupNameFormulaField()
  {
    return groupNameFormula;
  }

  public boolean isConditionalGroup()
  {
    return needsOrderFormula();
  }

  public boolean isDrillDownEnabled()
  {
    return showLastDateInPeriod;
  }

  public boolean isRepeatHeader()
  {
    return suppressRowColumnTotals;
  }

  public boolean isSuppressEmpty()
  {
    return suppressRowColumnLabels;
  }

  public boolean isSortByValue()
  {
    return suppressOthersGroup;
  }

  /**
   * Returns the stored hierarchy flag without the ID-field checks that isGroupHierarchically
   * applies.
   */
  public boolean isTopNEnabled()
  {
    return groupHierarchically;
  }

  public FieldDefinition getSortField()
  {
    return parentIDField;
  }

  public FieldDefinition getOrderField()
  {
    return instanceIDField;
  }

  public boolean isShowDiscardedRows()
  {
    return isDiscardingUnspecifiedValues();
  }

  public boolean isTopN()
  {
    return isSeparatingValues();
  }

  public boolean isAscending()
  {
    return isDiscardingValues();
  }

  public boolean isKeepEmpty()
  {
    return isSeparatingUnspecified();
  }

  /**
   * Both getDistinctField and getHierarchyField pass through to getSortOrderField and
   * getSeparateValueField.
   */
  public IField getDistinctField()
  {
    return getSortOrderField();
  }

  public IField getHierarchyField()
  {
    return getSeparateValueField();
  }

  /**
   * Fills the four label tables in the index order selectLabel expects: Group, Column, Row, Detail
   * Value Grid.
   */
  static
  {
    orderLabels = new String[] { "Group #'{'{0,number,integer}'}' Order", "Column #'{'{0,number,integer}'}' Order", "Row #'{'{0,number,integer}'}' Order", "Detail Value Grid #'{'{0,number,integer}'}' Order" };
    sortOrderLabels = new String[] { "Group #'{'{0,number,integer}'}' Sort Order", "Column #'{'{0,number,integer}'}' Sort Order", "Row #'{'{0,number,integer}'}' Sort Order", "Detail Value Grid #'{'{0,number,integer}'}' Sort Order" };
    topNValueLabels = new String[] { "Group #'{'{0,number,integer}'}' TopN Value", "Column #'{'{0,number,integer}'}' TopN Value", "Row #'{'{0,number,integer}'}' TopN Value", "Detail Value Grid #'{'{0,number,integer}'}' TopN Value" };
    topNPercentageLabels = new String[] { "Group #'{'{0,number,integer}'}' TopN Percentage Value", "Column #'{'{0,number,integer}'}' TopN Percentage Value", "Row #'{'{0,number,integer}'}' TopN Percentage Value", "Detail Value Grid #'{'{0,number,integer}'}' TopN Percentage Value" };
    nameLabels = new String[] { "Group #'{'{0,number,integer}'}' Name", "Column #'{'{0,number,integer}'}' Name", "Row #'{'{0,number,integer}'}' Name", "Detail Value Grid #'{'{0,number,integer}'}' Name" };
  }
}
