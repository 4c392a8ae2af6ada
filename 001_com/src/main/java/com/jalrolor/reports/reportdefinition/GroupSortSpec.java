/*
 * Holds one group's grouping and sorting options for a report definition: the field grouped on,
 * its condition index, the sort direction, value ranges for specified order, top-N settings,
 * hierarchy ID fields and a set of display flags. A master copy also owns a group name field and a
 * group order formula, which updateGroupNameField and updateGroupOrderFormula fetch, rename and
 * rebuild whenever the condition field, ranges, direction or area pair change. Every held field
 * definition passes through replaceField, which keeps this spec registered as a dependent of each
 * distinct field once. onDependeeChanged then clears or updates the matching slot when one of
 * those fields or the area pair reports a change. The options are stored in two binary layouts: a
 * record pair through writeRecord and load, and a flat stream through saveToOutputArchive and
 * loadFromInputArchive.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaInfo;

import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Listens to the fields and the area pair it registers with so they can call onDependeeChanged;
 * many IGroupOptions getters are backed by fields whose names differ from the interface names, for
 * example isKeepTogether reads showLastDateInPeriod and getFlags reads groupNumber.
 */
class GroupSortSpec implements IDependeeChangedListener, IGroupOptions {
    /**
     * Name given to a group name formula that applyOptions builds from a description carrying no
     * name of its own.
     */
    private final String groupNameFormulaLabel = "Group Name Formula";
    /**
     * MessageFormat pattern for the order formula name of a standard group; with group number 2 it
     * yields "Group #2 Order".
     */
    private static final String groupOrderPattern = "Group #{0,number,integer} Order";
    /**
     * Column, row and detail value grid patterns are picked in updateGroupOrderFormula by group
     * type codes 1, 2 and 3; any other code uses the group pattern above.
     */
    private static final String columnOrderPattern = "Column #{0,number,integer} Order";
    private static final String rowOrderPattern = "Row #{0,number,integer} Order";
    private static final String detailValueGridOrderPattern = "Detail Value Grid #{0,number,integer} Order";

    /*
    * Set any non-master copy property to value in otherGroupOptions
    */
    void applyOptions(IGroupOptions otherGroupOptions) {
        // Copies every option from another IGroupOptions into this spec, which must not be a
        // master copy, building fresh formula fields from the other side's formula descriptions
        // instead of taking its formula field objects.
        CrystalAssert.assertTrue(!masterCopy);

        // Taken first because setNotSpecifiedName falls back to a resource looked up in the
        // report's locale and the field manager used below is fetched from this report.
        this.reportDefinition = otherGroupOptions.getReportDefinition();
        this.groupType = otherGroupOptions.getGroupType();
        // getFlags on this class returns groupNumber, so the other spec's group number is what
        // lands here.
        this.groupNumber = otherGroupOptions.getFlags();
        this.setConditionField(otherGroupOptions.getGroupField());
        this.groupCondition = otherGroupOptions.getGroupCondition();
        this.sortDirection = otherGroupOptions.getSortDirection();
        // getEffectiveSortDirection returns defaultSortDirection on this class; it has to be in
        // place before setGroupSortOrderFormula at the end, which seeds the formula's sort value
        // from it.
        this.defaultSortDirection = otherGroupOptions.getEffectiveSortDirection();
        // A non-empty list is copied; a null or empty one leaves no list and resets the others
        // name.
        this.setValueRangeList(otherGroupOptions.getValueRanges());
        this.setNotSpecifiedName(otherGroupOptions.getCustomName());
        // Without top-N info a default TopNGroupInfo2 is built for the report; otherwise the info
        // is copied and its sort field goes through setTopNValueFormula, which seeds the sort
        // value from the copied defaults and registers the field through replaceField.
        if (otherGroupOptions.getTopNInfo() == null) {
            topNGroupInfo = new TopNGroupInfo2(otherGroupOptions.getReportDefinition());
        } else {
            topNGroupInfo = new TopNGroupInfo2(otherGroupOptions.getTopNInfo(), otherGroupOptions.getReportDefinition());
            setTopNValueFormula(otherGroupOptions.getTopNInfo().getSortField());

        }
        if (!this.masterCopy || otherGroupOptions.getGroupNameField() != null) {
            this.setGroupNameField(otherGroupOptions.getGroupNameField());
        }

        // The report's field manager is cast to FieldManagerBase to reach createFormulaField; a
        // manager of another type fails here with a ClassCastException.
        FieldManagerBase fieldManager = (FieldManagerBase) this.getReportDefinition().getFieldManager();

        //commitGroupOrderFormulaFieldDef
        FormulaDescription conditionDescription = otherGroupOptions.getConditionFormula();
        // A condition formula description yields a new group order formula field with the
        // description's null treatment, text and syntax.
        if (null != conditionDescription) {
            FormulaFieldDefinition groupOrderDef =
                    fieldManager.createFormulaField("???", FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
            groupOrderDef.initNullTreatment(conditionDescription.nullTreatment);
            groupOrderDef.setFormulaText(conditionDescription.formulaText,
                    conditionDescription.syntax);

            this.setGroupOrderFormula(groupOrderDef);
        }

        // Same master rule as for the group name field: a master keeps its own area pair when the
        // other side has none.
        if (!this.masterCopy || otherGroupOptions.getGroupAreaPair() != null) {
            this.setGroupAreaPair(otherGroupOptions.getGroupAreaPair());
        }

        //commitGroupNameFormulaFieldDef
        FormulaDescription sortDescription = otherGroupOptions.getGroupNameFormula();
        if (null != sortDescription) {
            // Falls back to the fixed label when the description has no name.
            String name = sortDescription.name == null ? groupNameFormulaLabel : sortDescription.name;
            FormulaFieldDefinition field =
                    fieldManager.createFormulaField(name, FormulaFieldDefinitionBase.FormulaType.groupNameFormula);

            field.initNullTreatment(sortDescription.nullTreatment);
            field.setFormulaText(sortDescription.formulaText, sortDescription.syntax);

            this.setGroupNameFormula(field);
        }

        //everything else
        this.groupNameFormat = otherGroupOptions.getGroupNameFormat();
        // The five flags are read through IGroupOptions getters that on this class return the
        // field assigned here: isKeepTogether gives showLastDateInPeriod, isRepeatHeader gives
        // suppressRowColumnTotals, isSortAscending gives suppressRowColumnLabels, isCollapsed
        // gives suppressOthersGroup and isSuppressBlank gives the hierarchy flag.
        this.showLastDateInPeriod = otherGroupOptions.isKeepTogether();
        this.suppressRowColumnTotals = otherGroupOptions.isRepeatHeader();
        this.suppressRowColumnLabels = otherGroupOptions.isSortAscending();
        this.suppressOthersGroup = otherGroupOptions.isCollapsed();
        this.groupHierarchically = otherGroupOptions.isSuppressBlank();
        this.setParentIDField(otherGroupOptions.getParentIDField());
        // getSortField returns the instance ID field on this class.
        this.setInstanceIDField(otherGroupOptions.getSortField());
        this.crosstabDirectionIndexPairs = new IntegerPairArray(otherGroupOptions.getPairs());
        // Set last so the defaultSortDirection assigned above seeds the formula's sort value.
        this.setGroupSortOrderFormula(otherGroupOptions.getConditionalSortField());
    }

    /**
     * When true the spec maintains its group name field and group order formula itself and
     * notifies DETACHED when it lets go of them; the update methods return at once while this is
     * false.
     */
    private boolean masterCopy = false;

    //desc of group field
    private GroupType groupType = GroupType.STANDARD;
    /**
     * -1 means no group level yet; for non-standard group types the update methods assert it has
     * been set, and for standard groups it is overwritten from the area pair's level.
     */
    private int groupNumber = -1;

    private FieldDefinition conditionField;
    /**
     * Valid range depends on the condition field's value type; normalizeGroupCondition resets
     * values outside it to 0 when loading.
     */
    private int groupCondition = 0;

    //order specs
    private SortDirection sortDirection = SortDirection.ascending;
    /**
     * Only used with specified order; setValueRangeList stores null instead of an empty list.
     */
    private IGroupOptions.ValueRangeList valueRangeList;
    /**
     * Never null or empty once a setter has run: an empty value becomes the localized OTHERS
     * string.
     */
    private String notSpecifiedName;
    /**
     * Non-null after every constructor; replaceField and onDependeeChanged read its value formula
     * without a null check, and setTopNGroupInfo rejects null.
     */
    private TopNGroupInfo2 topNGroupInfo;

    private GroupNameFieldDefinition groupNameField;
    private FormulaFieldDefinition groupOrderFormula;
    private FormulaFieldDefinition groupNameFormula;

    //output formatting
    private GroupNameFormat groupNameFormat = GroupNameFormat.USE_CONDITION_FIELD;
    private boolean showLastDateInPeriod = false;
    private boolean suppressRowColumnTotals = false;
    private boolean suppressRowColumnLabels = false;
    private IReportDefinition reportDefinition;
    private AreaPair.GroupAreaPair groupAreaPair;
    private boolean suppressOthersGroup = false;
    private boolean groupHierarchically = false;
    private FieldDefinition parentIDField;
    private FieldDefinition instanceIDField;

    /**
     * Its sort value is seeded from defaultSortDirection each time it is set.
     */
    private ConditionalGroupSortFormulaFieldDefinition groupSortOrderFormula;
    private SortDirection defaultSortDirection = SortDirection.ascending;

    /**
     * Pairs of a direction code and an index; load derives one from the sort direction code and
     * the saved section id when the record stores none.
     */
    private IntegerPairArray crosstabDirectionIndexPairs = new IntegerPairArray();

    //-------------------------------------------------------------------------
    /**
     * constructor for the given report definition
     */
    GroupSortSpec(IReportDefinition reportDefinition)
    {
        // Assigned before setNotSpecifiedName, whose fallback reads this report's locale.
        this.reportDefinition = reportDefinition;
        // Created before any setter can run, because replaceField reads
        // topNGroupInfo.topNValueFormula.
        topNGroupInfo = new TopNGroupInfo2(reportDefinition);
        setNotSpecifiedName(null);
    }

    /**
     * constructor with a condition field, group condition and sort direction
     */
    GroupSortSpec(
            IReportDefinition reportDefinition,
            FieldDefinition conditionField,
            int groupCondition,
            SortDirection sortDirection) {
        this(reportDefinition);

        // Goes through the setter so the dependency is registered; the group condition is assigned
        // as given and not normalized here.
        setConditionField(conditionField);
        this.groupCondition = groupCondition;
        this.sortDirection = sortDirection;
    }

    /**
     * copy constructor
     */
    GroupSortSpec(GroupSortSpec groupSpec) {
        // Scalars are copied directly while each field definition goes through its setter, so the
        // new spec registers itself with every field it shares with groupSpec; masterCopy stays
        // false, which makes the update methods triggered by the setters return early.
        groupType = groupSpec.groupType;
        groupNumber = groupSpec.groupNumber;
        groupCondition = groupSpec.groupCondition;
        sortDirection = groupSpec.sortDirection;
        defaultSortDirection = groupSpec.defaultSortDirection;
        // Must come before every setter below, since replaceField compares against the top-N value
        // formula.
        topNGroupInfo = new TopNGroupInfo2(groupSpec.topNGroupInfo, groupSpec.reportDefinition);
        setTopNValueFormula(groupSpec.topNGroupInfo.topNValueFormula);
        showLastDateInPeriod = groupSpec.showLastDateInPeriod;
        suppressRowColumnTotals = groupSpec.suppressRowColumnTotals;
        suppressRowColumnLabels = groupSpec.suppressRowColumnLabels;
        // Assigned before setNotSpecifiedName, whose fallback needs the report's locale.
        reportDefinition = groupSpec.reportDefinition;
        suppressOthersGroup = groupSpec.suppressOthersGroup;

        crosstabDirectionIndexPairs = new IntegerPairArray(groupSpec.crosstabDirectionIndexPairs);

        setConditionField(groupSpec.conditionField);
        setValueRangeList(groupSpec.valueRangeList);
        setNotSpecifiedName(groupSpec.notSpecifiedName);
        // fields

        setGroupNameField(groupSpec.groupNameField);
        setGroupOrderFormula(groupSpec.groupOrderFormula);
        setGroupAreaPair(groupSpec.groupAreaPair);
        setGroupNameFormula(groupSpec.groupNameFormula);
        setGroupNameFormat(groupSpec.groupNameFormat);
        groupHierarchically = groupSpec.groupHierarchically;
        setParentIDField(groupSpec.parentIDField);
        setInstanceIDField(groupSpec.instanceIDField);
        setGroupSortOrderFormula(groupSpec.groupSortOrderFormula);
    }

    @Override
    public String toString() {
        // Log-oriented description: formula slots show their quoted formula text or nothing, and
        // the area pair shows only its code.
        StringBuilder sb = new StringBuilder("GroupOptions:");

        sb.append("<mastCopy=" + masterCopy + ">");
        sb.append("<groupType=" + groupType + ">");
        sb.append("<conditionField=" + conditionField + ">");
        sb.append("<groupCondition=" + groupCondition + ">");
        sb.append("<direction=" + sortDirection + ">");
        sb.append("<groupN=" + groupNumber + ">");
        sb.append("<valueRangeList=" + valueRangeList + ">");
        sb.append("<notSpecifiedName=" + notSpecifiedName + ">");

        sb.append("<groupNameField=" + groupNameField + ">");
        sb.append("<groupOrderFormula=" + (groupOrderFormula == null ? "" : CommandLogHelper.quote(groupOrderFormula.getFormulaText())) + ">");
        sb.append("<groupNameFormula=" + (groupNameFormula == null ? "" : CommandLogHelper.quote(groupNameFormula.getFormulaText())) + ">");

        sb.append("<groupNameFormat=" + groupNameFormat + ">");
        sb.append("<showLastDateInPeriod=" + showLastDateInPeriod + ">");
        sb.append("<suppressRowColumnTotals=" + suppressRowColumnTotals + ">");
        sb.append("<suppressRowColumnLabels=" + suppressRowColumnLabels + ">");
        AreaPairCode areaPairCode = groupAreaPair == null ? null : groupAreaPair.getAreaPairCode();
        sb.append("<groupAreaPair=" + areaPairCode + ">");
        sb.append("<suppressOthersGroup=" + suppressOthersGroup + ">");
        sb.append("<groupHierarchically=" + groupHierarchically + ">");
        sb.append("<parentIDField=" + parentIDField + ">");
        sb.append("<instanceIDField=" + instanceIDField + ">");
        sb.append("<groupSortOrderFormula=" + (groupSortOrderFormula == null ? "" : CommandLogHelper.quote(groupSortOrderFormula.getFormulaText())) + ">");
        sb.append("<defaultSortDirection=" + defaultSortDirection + ">");
        sb.append("<crosstabDirectionIndexPairs=" + crosstabDirectionIndexPairs + ">");

        return sb.toString();
    }

    /**
     * Drops every held field and the area pair through their setters so this spec is removed from
     * their dependents. reportDefinition is cleared first so the update methods those setters
     * trigger return at once, and masterCopy is cleared last so a master still notifies DETACHED
     * for its name field and formulas while they are removed.
     */
    void resetOptions() {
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
        setMasterCopy(false);
    }

    /**
     * set this to be a clone of otherGroupSpec
     */
    void copyFrom(GroupSortSpec otherGroupSpec) {
        // Copying onto itself would only re-run the setters, so it returns at once.
        if (otherGroupSpec == this)
            return;

        reportDefinition = otherGroupSpec.reportDefinition;
        groupType = otherGroupSpec.groupType;
        groupNumber = otherGroupSpec.groupNumber;
        setConditionField(otherGroupSpec.conditionField);
        groupCondition = otherGroupSpec.groupCondition;

        sortDirection = otherGroupSpec.sortDirection;
        defaultSortDirection = otherGroupSpec.defaultSortDirection;
        setValueRangeList(otherGroupSpec.valueRangeList);
        setNotSpecifiedName(otherGroupSpec.notSpecifiedName);

        // Top-N info is rebuilt from the other spec and its value formula re-seeded and registered
        // through setTopNValueFormula.
        topNGroupInfo = new TopNGroupInfo2(otherGroupSpec.topNGroupInfo, otherGroupSpec.reportDefinition);
        setTopNValueFormula(otherGroupSpec.topNGroupInfo.topNValueFormula);

        // A master copy keeps its own group name field, order formula and area pair when the other
        // spec has none; a non-master takes the other's values, null included.
        if (!this.masterCopy || otherGroupSpec.groupNameField != null)
            setGroupNameField(otherGroupSpec.groupNameField);
        if (!this.masterCopy || otherGroupSpec.groupOrderFormula != null)
            setGroupOrderFormula(otherGroupSpec.groupOrderFormula);
        if (!this.masterCopy || otherGroupSpec.groupAreaPair != null)
            setGroupAreaPair(otherGroupSpec.groupAreaPair);
        setGroupNameFormula(otherGroupSpec.groupNameFormula);

        // Flags are read through the interface getters, which on this class return the fields with
        // the matching position in applyOptions.
        groupNameFormat = otherGroupSpec.getGroupNameFormat();
        showLastDateInPeriod = otherGroupSpec.isKeepTogether();
        suppressRowColumnTotals = otherGroupSpec.isRepeatHeader();
        suppressRowColumnLabels = otherGroupSpec.isSortAscending();
        suppressOthersGroup = otherGroupSpec.isCollapsed();
        groupHierarchically = otherGroupSpec.groupHierarchically;
        setParentIDField(otherGroupSpec.parentIDField);
        setInstanceIDField(otherGroupSpec.instanceIDField);
        crosstabDirectionIndexPairs = new IntegerPairArray(otherGroupSpec.getPairs());
        setGroupSortOrderFormula(otherGroupSpec.groupSortOrderFormula);
    }

    /**
     * Finds the changed object by identity against each held slot in a fixed order and handles
     * only the first match before returning; change types are dispatched on their numeric code,
     * and codes without a case are ignored.
     */
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object param) {
        if (dependee == conditionField) {
            switch (changeType.getCode()) {
                // Code 2 on the condition field clears it and everything derived from it: the
                // condition index, the name field, both group formulas, and the name format back
                // to using the condition field.
                case 2:
                    setConditionField(null);
                    //invalidate conditionField dependent values that we keep
                    setGroupCondition(0);

                    setGroupNameField(null);
                    setGroupOrderFormula(null);
                    setGroupNameFormula(null);

                    setGroupNameFormat(GroupNameFormat.USE_CONDITION_FIELD);
                    break;

                // Code 4 resets the condition index, which also rebuilds the order formula text,
                // and a master forwards the change to its name field's dependents.
                case 4:
                    setGroupCondition(0);

                    if (masterCopy && groupNameField != null)
                        groupNameField.notifyDependents(changeType, param);

                    break;

                // Code 5 resizes a master's name field to the larger of the condition field's size
                // and (length of the others name + 1) × 2; with the name "Others" (6 characters)
                // that is 14, so a condition field of size 20 gives 20 and one of size 10 gives
                // 14.
                case 5:
                    if (masterCopy && groupNameField != null) {
                        int groupNameSize = 0;
                        if (this.notSpecifiedName.length() != 0) {
                            groupNameSize = (notSpecifiedName.length() + 1) * 2;
                        }

                        groupNameSize = Math.max(groupNameSize, conditionField.getSize());

                        groupNameField.setSize(groupNameSize);
                    }

                    break;

                default:
                    ;
            }

            return;
        }

        if (dependee == groupNameField) {
            switch (changeType.getCode()) {
                // A non-master drops its name field on code 2; a master keeps it.
                case 2:
                    if (!masterCopy)
                        setGroupNameField(null);
                    break;

                default:
                    ;
            }

            return;
        }

        if (dependee == groupOrderFormula) {
            switch (changeType.getCode()) {
                case 2:
                    // As with the name field, only a non-master clears its order formula on code
                    // 2.
                    if (!masterCopy)
                        setGroupOrderFormula(null);
                    break;
            }
            return;
        }

        if (dependee == groupNameFormula) {
            switch (changeType.getCode()) {
                case 2:
                    if (!masterCopy)
                        setGroupNameFormula(null);
                    break;

                default:
                    ;
            }

            return;
        }

        if (dependee == groupAreaPair) {
            switch (changeType.getCode()) {
                case 2:
                    // Dropping the area pair of a standard group also drops the name field and
                    // both group formulas, then the condition field is cleared as well.
                    setGroupAreaPair(null);
                    setConditionField(null);
                    break;

                // Code 11 tells the name field's dependents that the group changed, then renumbers
                // the name field from the area pair's current level.
                case 11: {
                    if (groupNameField != null) {
                        groupNameField.notifyDependents(ChangeType.GROUP_CHANGED, param);
                        updateGroupNameField(false);
                    }
                    break;
                }

                // Code 12 only forwards GROUP_UPDATED to the name field's dependents.
                case 12: {
                    if (groupNameField != null)
                        groupNameField.notifyDependentsOfType(ChangeType.GROUP_UPDATED);
                    break;
                }

                default:
                    ;
            }

            return;
        }

        if (dependee == parentIDField) {
            switch (changeType.getCode()) {
                case 2:
                    //invalidate dependent field
                    setParentIDField(null);
                    break;

                default:
                    ;
            }

            return;
        }

        if (dependee == instanceIDField) {
            switch (changeType.getCode()) {
                case 2:
                    //invalidate dependent field
                    setInstanceIDField(null);
                    break;

                default:
                    ;
            }

            return;
        }

        // The top-N value formula lives inside topNGroupInfo, so it is matched through that
        // object.
        if (dependee == topNGroupInfo.topNValueFormula) {
            switch (changeType.getCode()) {
                case 2:
                    //invalidate dependent field
                    setTopNValueFormula(null);
                    break;

                default:
                    ;
            }

            return;
        }

        if (dependee == groupSortOrderFormula) {
            switch (changeType.getCode()) {
                case 2:
                    //invalidate dependent field
                    setGroupSortOrderFormula(null);
                    break;

                default:
                    ;
            }

            return;
        }
    }

    boolean isMasterCopy() {
        return masterCopy;
    }

    /**
     * Turning master mode on fetches or updates the name field and order formula through
     * refreshGroupFields; turning it off leaves the current ones in place.
     */
    void setMasterCopy(boolean masterCopy) {
        this.masterCopy = masterCopy;
        refreshGroupFields(false);
    }

    /**
     * Assigns the group identity directly, without setters, then refreshes the group fields; for a
     * standard group the level is replaced by the area pair's level during the refresh.
     */
    void initialize(GroupType groupType,
                    int groupLevel,
                    ReportDefinition reportDef, boolean masterCopy) {
        this.reportDefinition = reportDef;
        this.masterCopy = masterCopy;
        this.groupType = groupType;
        this.groupNumber = groupLevel;

        refreshGroupFields(false);
    }

    /**
     * Same as initialize, but a true forceFormulaNameRefresh drops and re-fetches the name field
     * and order formula instead of updating them in place.
     */
    void initializeWithRefresh(GroupType groupType,
                               int groupLevel,
                               ReportDefinition reportDef,
                               boolean masterCopy, boolean forceFormulaNameRefresh) {
        this.reportDefinition = reportDef;
        this.masterCopy = masterCopy;
        this.groupType = groupType;
        this.groupNumber = groupLevel;

        refreshGroupFields(forceFormulaNameRefresh);
    }

    //-------------------------------------------------------------------------
    //IGroupOptions implementation
    //-------------------------------------------------------------------------
    private void refreshGroupFields(boolean forceFormulaNameRefresh) {
        // Does nothing for a non-master; otherwise the name field is handled before the order
        // formula.
        if (masterCopy) {
            updateGroupNameField(forceFormulaNameRefresh);
            updateGroupOrderFormula(forceFormulaNameRefresh);
        }
    }

    /**
     * Group field
     */
    public FieldDefinition getGroupField() {
        // Same field as getConditionField.
        return conditionField;
    }

    /**
     * Replaces the condition field and rebuilds the order formula text, which references the
     * field.
     */
    void setConditionField(FieldDefinition groupConditionField) {
        FieldDefinition oldConditionField = conditionField;
        conditionField = replaceField(conditionField, groupConditionField);
        //invalidate dependents
        updateGroupOrderFormula(false);

        // tell the group name field when the condition field's value type changes
        if (masterCopy && conditionField != null && oldConditionField != null &&
                conditionField != oldConditionField && groupNameField != null) {
            // Reached only for a master with a name field when one non-null condition field
            // replaces another; the name field's dependents then receive VALUE_TYPE_CHANGED with
            // the old value type as the parameter.
            if (oldConditionField.getValueType() != conditionField.getValueType())
                groupNameField.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldConditionField.getValueType());
        }

        // Any change of field, to or from null included, turns hierarchical grouping off.
        if (conditionField != oldConditionField)
            groupHierarchically = false;
    }

    /**
     * index of the group condition
     */
    public int getGroupCondition() {
        return groupCondition;
    }

    /**
     * The order formula text depends on the condition index, so it is rebuilt.
     */
    void setGroupCondition(int groupCondition) {
        this.groupCondition = groupCondition;
        //invalidate dependents
        updateGroupOrderFormula(false);
    }

    public SortDirection getDefaultSortDirection() {
        return defaultSortDirection;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    /**
     * Plain assignment: a group sort order formula already set keeps the sort value it was seeded
     * with until it is set again.
     */
    public void setDefaultSortDirection(SortDirection sd) {
        defaultSortDirection = sd;
    }

    /**
     * Leaving specified order discards the value ranges and resets the others name, then the order
     * formula text is rebuilt for the new direction.
     */
    public void setSortDirection(SortDirection sd) {
        sortDirection = sd;
        if (this.sortDirection != SortDirection.specifiedOrder) {
            //invalidate dependents
            setValueRangeList(null);
            this.setNotSpecifiedName("");
        }
        //invalidate dependents
        updateGroupOrderFormula(false);
    }

    /**
     * null for none
     */
    public IGroupOptions.ValueRangeList getValueRanges() {
        return valueRangeList;
    }

    void setValueRangeList(IGroupOptions.ValueRangeList vrList) {
        // Cleared first so an empty or null argument leaves no list.
        valueRangeList = null;

        if (vrList != null && vrList.size() != 0) {
            // A non-empty list is stored as a new ValueRangeList built from vrList; without ranges
            // the others name falls back to its default.
            valueRangeList = new IGroupOptions.ValueRangeList(vrList);
        } else {
            //invalidate dependents
            this.setNotSpecifiedName("");
        }
        //invalidate dependents
        updateGroupOrderFormula(false);
    }

    public String getCustomName() {
        return notSpecifiedName;
    }

    /**
     * Null or empty names are replaced by the localized OTHERS resource, which needs
     * reportDefinition to be set.
     */
    void setNotSpecifiedName(String notSpecifiedName) {
        if (notSpecifiedName != null && notSpecifiedName.length() != 0) {
            this.notSpecifiedName = notSpecifiedName;
        } else {
            this.notSpecifiedName = ReportDefinitionResources.loadString(reportDefinition.getLocale(), "OTHERS");

        }
    }

    /**
     * TopN
     */
    public ITopNGroupInfo getTopNInfo() {
        return topNGroupInfo;
    }

    public void setTopNGroupInfo(ITopNGroupInfo topNInfo) {
        // Only a TopNGroupInfo2 is accepted; anything else, null included, throws
        // IllegalArgumentException, which keeps topNGroupInfo non-null.
        if (topNInfo instanceof TopNGroupInfo2)
            topNGroupInfo = (TopNGroupInfo2) topNInfo;
        else throw new IllegalArgumentException();
    }

    /**
     * Group name field
     */
    public GroupNameFieldDefinition getGroupNameField() {

        return groupNameField;
    }

    void setGroupNameField(GroupNameFieldDefinition groupNameFieldDef) {
        // A master notifies DETACHED to the old name field's dependents before dropping it.
        if (masterCopy && groupNameFieldDef == null && groupNameField != null)
            groupNameField.notifyDependentsOfType(ChangeType.DETACHED);

        groupNameField = (GroupNameFieldDefinition)
                replaceField(groupNameField, groupNameFieldDef);

        // Every name field assigned is handed the current group name formula.
        if (groupNameField != null) {
            groupNameField.setGroupFormula(groupNameFormula);
        }
    }

    /**
     * formula of the given type, or null
     */
    public FormulaFieldDefinition getFormulaByType(FormulaFieldDefinitionBase.FormulaType formulaType) {
        // Maps formula type codes to held formulas: 5 gives the group order formula, 9 the group
        // name formula, 15 the top-N value formula and 16 the group sort order formula; any other
        // code gives null.
        FormulaFieldDefinition result = null;
        switch (formulaType.getCode()) {
            case 5:
                result = getHierarchyFormulaField();
                break;
            case 9:
                result = getSortFormulaField();
                break;
            case 15:
                // topNGroupInfo.topNValueFormula
                result = getSecondaryConditionalSortField();
                break;
            case 16:
                result = getConditionalSortField();
                break;
        }
        return result;
    }

    public boolean isTopN() {
        // True in three cases: the report has a cross-tab with the flag and an order formula
        // exists, the direction is specified order, or top-N is active.
        return (reportDefinition != null && reportDefinition.hasCrossTabWithFlag() && groupOrderFormula != null) ||
                sortDirection == SortDirection.specifiedOrder || topNGroupInfo.isTopNActive();
    }

    /**
     * The IGroupOptions name of isTopN (GroupOptions2 answers needsGroupOrderFormula with the same
     * three cases).
     */
    @Override
    public boolean needsGroupOrderFormula() {
        return isTopN();
    }

    public FormulaFieldDefinition getHierarchyFormulaField() // GroupOrderFormula
    {
        return groupOrderFormula;
    }

    void setGroupOrderFormula(FormulaFieldDefinition groupOrderFormulaDef) {
        // A master notifies DETACHED before letting go of its order formula.
        if (masterCopy && groupOrderFormulaDef == null && groupOrderFormula != null)
            groupOrderFormula.notifyDependentsOfType(ChangeType.DETACHED);

        groupOrderFormula = (FormulaFieldDefinition)
                replaceField(groupOrderFormula, groupOrderFormulaDef);
    }

    public FormulaFieldDefinition getSortFormulaField() {
        return groupNameFormula;
    }

    void setGroupNameFormula(FormulaFieldDefinition groupNameFormulaDef) {
        // A master notifies DETACHED before letting go of its name formula, and any name field is
        // given the new formula afterwards.
        if (masterCopy && groupNameFormulaDef == null && groupNameFormula != null)
            groupNameFormula.notifyDependentsOfType(ChangeType.DETACHED);

        groupNameFormula = (FormulaFieldDefinition)
                replaceField(groupNameFormula, groupNameFormulaDef);

        if (groupNameField != null)
            groupNameField.setGroupFormula(groupNameFormula);
    }

    public GroupNameFormat getGroupNameFormat() {
        return groupNameFormat;
    }

    void setGroupNameFormat(GroupNameFormat groupFormat) {
        groupNameFormat = groupFormat;
    }

    public ConditionalGroupSortFormulaFieldDefinition getConditionalSortField() // groupSortOrderFormula
    {
        return groupSortOrderFormula;
    }

    public FormulaDescription getGroupSortFormula() {
        // Describes the group sort order formula by name, text, syntax and null treatment, or null
        // when none is set.
        if (groupSortOrderFormula == null)
            return null;

        return new FormulaDescription(
                groupSortOrderFormula.getName(),
                groupSortOrderFormula.getFormulaText(),
                groupSortOrderFormula.getSyntax(),
                groupSortOrderFormula.getNullTreatment()
        );
    }

    void setGroupSortOrderFormula(ConditionalGroupSortFormulaFieldDefinition sortFormulaField) {
        if (sortFormulaField != null) {
            // Seeds the formula's sort value with the numeric code of defaultSortDirection before
            // storing it, so the default direction must be set first.
            sortFormulaField.setSortValue(NumberValue.fromLong(defaultSortDirection.getCode()), false);
        }
        groupSortOrderFormula = (ConditionalGroupSortFormulaFieldDefinition)
                replaceField(groupSortOrderFormula, sortFormulaField);
    }

    public ConditionalGroupSortFormulaFieldDefinition getSecondaryConditionalSortField() {
        return topNGroupInfo.topNValueFormula;
    }

    void setTopNValueFormula(ConditionalGroupSortFormulaFieldDefinition sortFormulaField) {
        // Seeds the formula's sort value with defaultTopPercentage as a double when the top-N
        // value is a percentage, otherwise with defaultTopN as a long; topNValueIsPercentage and
        // the defaults must be set before calling.
        if (sortFormulaField != null) {
            if (topNGroupInfo.topNValueIsPercentage) {
                sortFormulaField.setSortValue(NumberValue.fromDouble(topNGroupInfo.defaultTopPercentage), false);
            } else {
                sortFormulaField.setSortValue(NumberValue.fromLong(topNGroupInfo.defaultTopN), false);
            }
        }
        topNGroupInfo.topNValueFormula = (ConditionalGroupSortFormulaFieldDefinition)
                replaceField(topNGroupInfo.topNValueFormula, sortFormulaField);
    }

    /**
     * sort on % rather than count
     */
    public boolean isTopNPercent() {
        return topNGroupInfo.topNValueIsPercentage;
    }

    void setTopNPercent(boolean topNPercent) {
        topNGroupInfo.topNValueIsPercentage = topNPercent;
    }

    /**
     * Adjust the value range expressions when a referenced name changes.
     */
    void rebindValueRanges(String oldName, String newName, FieldDefinitionType nameType) {
        // Builds a new range list in which every expression has references of nameType renamed
        // from oldName to newName, replacing each entry at its own index so the order is kept,
        // then swaps the list in and rebuilds the order formula text.
        if (valueRangeList == null)
            return;

        //fix-up value range list
        IGroupOptions.ValueRangeList newRangeList = new IGroupOptions.ValueRangeList(valueRangeList);
        int size = newRangeList.size();

        for (int i = 0; i < size; ++i) {
            IGroupOptions.ValueRange range = newRangeList.getValueRange(i);

            String expression = range.getExpression();
            IGroupOptions.ValueRange newRange = new IGroupOptions.ValueRange(range);
            //set new expression
            newRange.setExpression(
                    FormulaFieldDefinition.replaceFieldReferenceOfType(expression, oldName, newName, nameType));

            newRangeList.removeValueRangeAt(i);
            newRangeList.insertValueRange(newRange, i);
        }

        valueRangeList = newRangeList;
        //invalidate dependents
        updateGroupOrderFormula(false);
    }

    void rebindValueRangesWithFlags(String oldName, String newName, boolean firstOption, boolean secondOption,
                                    boolean thirdOption, boolean fourthOption) {
        // Same rename as rebindValueRanges but through replaceFieldReference with four option
        // flags.
        if (valueRangeList == null)
            return;

        //fix-up value range list
        IGroupOptions.ValueRangeList newRangeList = new IGroupOptions.ValueRangeList(valueRangeList);
        int size = newRangeList.size();

        for (int i = 0; i < size; ++i) {
            IGroupOptions.ValueRange range = newRangeList.getValueRange(i);

            String expression = range.getExpression();
            IGroupOptions.ValueRange newRange = new IGroupOptions.ValueRange(range);
            //set new expression

            newRange.setExpression(
                    FormulaFieldDefinition.replaceFieldReference(expression, oldName, newName,
                            firstOption, secondOption, thirdOption, fourthOption));

            newRangeList.removeValueRangeAt(i);
            newRangeList.insertValueRange(newRange, i);
        }

        valueRangeList = newRangeList;
        //invalidate dependents
        updateGroupOrderFormula(false);
    }

    public void writeRecord(ITslvOutputRecordArchive archive,
                            IReportDefinition reportDef) throws SaveLoadException, ArchiveException
    {
        // Writes record 229 with the options in the order load reads them, then the value range
        // list when present, then an empty record 230 that load also expects.
        archive.startRecord(229, 0x700, 2);

        // The report's field manager is cast to FieldDefinitionArchiver to save the held field
        // definitions.
        FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver) reportDef.getFieldManager();
        fieldArchiver.saveFieldDefinition(conditionField, archive);

        archive.writeShort(groupCondition);
        archive.writeShort(sortDirection.getCode());

        // The direction code is written a second time; load reads that copy and discards it.
        archive.writeShort(sortDirection.getCode());

        archive.writeString(notSpecifiedName);

        archive.writeInt(topNGroupInfo.individualGroups);
        archive.writeBoolean(topNGroupInfo.discardOtherGroups);
        archive.writeString(topNGroupInfo.othersName);

        fieldArchiver.saveFieldDefinition(groupNameField, archive);
        fieldArchiver.saveFieldDefinition(groupOrderFormula, archive);

        // A constant -1 fills the slot load reads as the section id.
        int tempGroupN = -1;

        archive.writeInt(tempGroupN);
        archive.writeBoolean(showLastDateInPeriod);
        archive.writeBoolean(suppressRowColumnTotals);
        // Tells load whether a value range list follows the record.
        archive.writeBoolean(valueRangeList != null);

        archive.writeBoolean(suppressRowColumnLabels);

        archive.writeBoolean(suppressOthersGroup);

        fieldArchiver.saveFieldDefinition(groupNameFormula, archive);
        archive.writeBoolean(groupHierarchically);
        fieldArchiver.saveFieldDefinition(parentIDField, archive);
        fieldArchiver.saveFieldDefinition(instanceIDField, archive);

        // for new sort options
        archive.writeShort(groupNameFormat.getValue());

        // New sort options: name format, top percentage and the cross-tab pairs, each pair as its
        // two halves in order.
        archive.writeDouble(topNGroupInfo.topPercentage);

        // The count is written as an unsigned short and each half of a pair as a two-byte value,
        // the width load reads.
        archive.writeCount(crosstabDirectionIndexPairs.size());
        int len = crosstabDirectionIndexPairs.size();
        for (int i = 0; i < len; i++) {
            int direct = crosstabDirectionIndexPairs.getFirst(i);
            int index = crosstabDirectionIndexPairs.getSecond(i);

            archive.writeInt(direct);
            archive.writeInt(index);
        }

        // Later additions, each read back by load only while the record has bytes left.
        archive.writeBoolean(topNGroupInfo.withTies);
        fieldArchiver.saveFieldDefinition(topNGroupInfo.topNValueFormula, archive);

        archive.writeBoolean(topNGroupInfo.topNValueIsPercentage);
        fieldArchiver.saveFieldDefinition(groupSortOrderFormula, archive);
        archive.writeBoolean(false); // unused
        archive.writeInt(topNGroupInfo.defaultTopN);
        archive.writeDouble(topNGroupInfo.defaultTopPercentage);

        archive.writeShort(defaultSortDirection.getCode());

        archive.endRecord();

        // The range list is written after the record ends and before record 230.
        if (valueRangeList != null) {
            valueRangeList.save(archive);
        }

        archive.startRecord(230, 0x700, 0);
        archive.endRecord();
    }

    void load(ITslvInputRecordArchive archive,
              IReportDefinition reportDef,
              AreaPair.GroupAreaPair areaPair)
            throws SaveLoadException, ArchiveException
    {
        // Reads record 229 into a freshly built spec: the asserts require every field slot to
        // still be empty. Fields after the area pair are each guarded by the remaining record
        // length, so a shorter record leaves them at their defaults.
        archive.startRecord(229, 0x700, 101);

        FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver) reportDef.getFieldManager();
        FieldDefinition condField = fieldArchiver.readField(archive);
        // Set through the setter so the dependency is registered and, for a master, the order
        // formula text rebuilt.
        CrystalAssert.assertTrue((conditionField == null), "Faield Assert: conditionField == null");
        setConditionField(condField);

        groupCondition = archive.readShort();
        sortDirection = SortDirection.fromCode(archive.readShort());
        // Reserved order marks a missing feature on the report document.
        if (sortDirection == SortDirection.reservedOrder)
            reportDef.getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature, true);

        // Normalized once the direction is known, since the boolean rule depends on it.
        groupCondition = normalizeGroupCondition(
                groupCondition, conditionField, sortDirection);

        // Second copy of the direction written by writeRecord, ignored.
        archive.readShort();

        setNotSpecifiedName(archive.readString());

        topNGroupInfo.individualGroups = archive.readByte();
        topNGroupInfo.discardOtherGroups = archive.readBoolean();
        topNGroupInfo.othersName = archive.readString();

        CrystalAssert.assertTrue((groupNameField == null), "Failed Assert: groupNameField == null");
        GroupNameFieldDefinition groupNameFieldDef = (GroupNameFieldDefinition) fieldArchiver.readField(archive);
        setGroupNameField(groupNameFieldDef);

        CrystalAssert.assertTrue(groupOrderFormula == null, "Failed Assert: groupOrderFormula == null");
        setGroupOrderFormula((FormulaFieldDefinition) fieldArchiver.readField(archive));

        // Kept for deriving a cross-tab pair when the record stores none.
        int sectionID = archive.readByte();
        showLastDateInPeriod = archive.readBoolean();
        suppressRowColumnTotals = archive.readBoolean();
        boolean hasValueRange = archive.readBoolean();

        CrystalAssert.assertTrue(groupAreaPair == null, "Failed Assert: groupAreaPair == null");

        if (groupNameFieldDef != null && areaPair != null)
            CrystalAssert.assertTrue((groupNameFieldDef.getGroupNum() == areaPair.getGroupLevel()),
                    "Failed Assert: groupNameFieldDef.getGroupNum() == groupAreaPair.getGroupN()");

        // Setting the area pair also renumbers a master's name field and order formula from its
        // level.
        if (areaPair != null)
            setGroupAreaPair(areaPair);

        if (archive.getRemainingRecordLength() > 0)
            suppressRowColumnLabels = archive.readBoolean();
        if (archive.getRemainingRecordLength() > 0)
            suppressOthersGroup = archive.readBoolean();
        if (archive.getRemainingRecordLength() > 0) {
            CrystalAssert.assertTrue(groupNameFormula == null, "Failed Assert: groupNameFormula == null");
            setGroupNameFormula((FormulaFieldDefinition) fieldArchiver.readField(archive));
        }
        if (archive.getRemainingRecordLength() > 0) {
            groupHierarchically = archive.readBoolean();

            FieldDefinition parentFieldDef = fieldArchiver.readField(archive);
            CrystalAssert.assertTrue((parentIDField == null), "Failed Assert: parentIDField == null");
            setParentIDField(parentFieldDef);

            FieldDefinition instanceFieldDef = fieldArchiver.readField(archive);
            CrystalAssert.assertTrue((instanceIDField == null), "Failed Assert: instanceIDField == null");
            setInstanceIDField(instanceFieldDef);

            // Hierarchical grouping is switched off unless two distinct ID fields were read.
            if (instanceIDField == null || parentIDField == null ||
                    instanceIDField == parentIDField)
                groupHierarchically = false;
        }
        // for new sort options
        if (archive.getRemainingRecordLength() > 0)
            groupNameFormat = GroupNameFormat.fromInt(archive.readShort());
        if (archive.getRemainingRecordLength() > 0) {
            topNGroupInfo.topPercentage = archive.readDouble();
        }
        if (archive.getRemainingRecordLength() > 0) {
            int cntPairs = archive.readUnsignedShort();
            for (int i = 0; i < cntPairs; i++) {
                int direct = archive.readByte();
                int index = archive.readByte();

                crosstabDirectionIndexPairs.add(direct, index);
            }
        }
        // no pairs stored: derive one from the top N setting and the saved section id
        if (crosstabDirectionIndexPairs.isEmpty())
        {
            // Example: with 5 individual groups, descending order and section id 2, the single
            // pair (descending code, 2) is added; the assert requires ascending or descending
            // order.
            if ((topNGroupInfo.individualGroups > 0 || topNGroupInfo.topPercentage > 0)
                    && sectionID >= 0)
            {
                CrystalAssert.assertTrue((sortDirection == SortDirection.ascending ||
                        sortDirection == SortDirection.descending), "Failed Assert: direction == SortDirection.ascending || direction == SortDirection.descending");
                crosstabDirectionIndexPairs.add(sortDirection.getCode(), sectionID);
            }
        }

        if (archive.getRemainingRecordLength() > 0) {
            topNGroupInfo.withTies = archive.readBoolean();
        }
        if (archive.getRemainingRecordLength() > 0) {
            FieldDefinition tempField = fieldArchiver.readField(archive);
            CrystalAssert.assertTrue(topNGroupInfo.topNValueFormula == null, "Failed Assert: topNValueFormula == null");
            // The percentage flag is read before the formula is set so setTopNValueFormula seeds
            // the right kind of value.
            topNGroupInfo.topNValueIsPercentage = archive.readBoolean();
            setTopNValueFormula((ConditionalGroupSortFormulaFieldDefinition) tempField);
        }
        if (archive.getRemainingRecordLength() > 0) {
            FieldDefinition tempField = fieldArchiver.readField(archive);
            CrystalAssert.assertTrue(groupSortOrderFormula == null, "Failed Assert: groupSortOrderFormula == null");
            // The flag that follows this formula in the record is read and ignored.
            archive.readBoolean(); // unused
            setGroupSortOrderFormula((ConditionalGroupSortFormulaFieldDefinition) tempField);
        }
        // Defaults are read after both formulas were set, so each formula goes through its setter
        // again to reseed its sort value; replaceField sees the same object and leaves
        // registrations alone.
        if (archive.getRemainingRecordLength() > 0) {
            topNGroupInfo.defaultTopN = archive.readByte();
            topNGroupInfo.defaultTopPercentage = archive.readDouble();
            defaultSortDirection = SortDirection.fromCode(archive.readShort());
            if (defaultSortDirection == SortDirection.reservedOrder)
                reportDef.getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature, true);
            if (topNGroupInfo.topNValueFormula != null)
                setTopNValueFormula(topNGroupInfo.topNValueFormula);
            if (groupSortOrderFormula != null)
                setGroupSortOrderFormula(groupSortOrderFormula);
        } else {
            // Records without defaults take them from the current top-N percentage, count and sort
            // direction.
            topNGroupInfo.defaultTopPercentage = topNGroupInfo.topPercentage;
            topNGroupInfo.defaultTopN = topNGroupInfo.individualGroups;
            defaultSortDirection = sortDirection;
        }

        archive.endRecord();

        CrystalAssert.assertTrue(valueRangeList == null, "Failed Assert: valueRangeList == null");
        if (hasValueRange) {
            // Only read when the record said a list follows.
            valueRangeList = IGroupOptions.ValueRangeList.load(archive);
        }

        // Closing record that writeRecord always writes.
        archive.startRecord(230, 0x700, 101);
        archive.endRecord();
    }

    /**
     * Writes the flat stream layout that loadFromInputArchive reads in the same order; each
     * nullable field is preceded by a boolean that is true when it is null, and fields are written
     * through saveType.
     */
    public void saveToOutputArchive(IOutputArchive outputArchive)
            throws SaveLoadException, ArchiveException {
        boolean conditionNull = (conditionField == null);
        outputArchive.writeBoolean(conditionNull);
        if (!conditionNull)
            conditionField.saveType(outputArchive);

        outputArchive.writeShort(groupCondition);
        outputArchive.writeShort(sortDirection.getCode());

        // Range count, then name and expression of each range; the unspecified-values type follows
        // only for a non-zero count, matching the load side, which reads it only then.
        if (valueRangeList == null) {
            outputArchive.writeCount(0);

        } else {
            int count = valueRangeList.size();
            outputArchive.writeCount(count);

            for (int idx = 0; idx < count; ++idx) {
                IGroupOptions.ValueRange valueRange = valueRangeList.getValueRange(idx);

                outputArchive.writeString(valueRange.getName());
                outputArchive.writeString(valueRange.getExpression());
            }

            outputArchive.writeShort(valueRangeList.getUnspecifiedValuesType().getValue());
        }

        outputArchive.writeString(notSpecifiedName);
        outputArchive.writeCount(topNGroupInfo.individualGroups);
        outputArchive.writeBoolean(topNGroupInfo.discardOtherGroups);
        outputArchive.writeString(topNGroupInfo.othersName);

        outputArchive.writeBoolean(showLastDateInPeriod);
        outputArchive.writeBoolean(suppressRowColumnTotals);
        outputArchive.writeBoolean(suppressRowColumnLabels);

        boolean areapairNull = (groupAreaPair == null);
        outputArchive.writeBoolean(areapairNull);
        if (!areapairNull)
            outputArchive.writeCount(groupAreaPair.getReport().indexOfAreaPair(groupAreaPair));

        outputArchive.writeBoolean(suppressOthersGroup);
        // Formula slots are written through writeDefinition, which loadFromInputArchive mirrors
        // with readDefinition.
        FormulaFieldDefinition.writeDefinition(outputArchive, groupNameFormula);
        outputArchive.writeBoolean(groupHierarchically);

        boolean parentIdNull = (parentIDField == null);
        outputArchive.writeBoolean(parentIdNull);
        if (!parentIdNull)
            parentIDField.saveType(outputArchive);

        boolean instanceIdNull = (instanceIDField == null);
        outputArchive.writeBoolean(instanceIdNull);
        if (!instanceIdNull)
            instanceIDField.saveType(outputArchive);

        outputArchive.writeShort(groupNameFormat.getValue());

        outputArchive.writeDouble(topNGroupInfo.topPercentage);
        int numFields = crosstabDirectionIndexPairs.size();
        outputArchive.writeCount(numFields);
        for (int idx = 0; idx < numFields; ++idx) {
            int i1 = crosstabDirectionIndexPairs.getFirst(idx);
            int i2 = crosstabDirectionIndexPairs.getSecond(idx);

            outputArchive.writeCount(i1);
            outputArchive.writeCount(i2);
        }

        outputArchive.writeBoolean(topNGroupInfo.withTies);
        FormulaFieldDefinition.writeDefinition(outputArchive, topNGroupInfo.topNValueFormula);
        outputArchive.writeBoolean(topNGroupInfo.topNValueIsPercentage);
        FormulaFieldDefinition.writeDefinition(outputArchive, groupSortOrderFormula);
        // one byte, the width loadFromInputArchive's readInt reads
        outputArchive.writeByte(topNGroupInfo.defaultTopN);
        outputArchive.writeDouble(topNGroupInfo.defaultTopPercentage);
        outputArchive.writeShort(defaultSortDirection.getCode());
    }

    /**
     * Reads what saveToOutputArchive wrote; cross-tab pairs are appended to the existing array, so
     * the spec is expected to start with none.
     */
    public void loadFromInputArchive(IInputArchive inputArchive, IFieldManager fieldManager)
            throws ArchiveException, SaveLoadException {
        boolean conditionNull = inputArchive.readBoolean();
        if (!conditionNull) {
            FieldDefinition definition = fieldManager.loadFieldDefinition(inputArchive, null);
            this.setConditionField(definition);
        }

        this.groupCondition = inputArchive.readShort();
        this.sortDirection = SortDirection.fromCode(inputArchive.readShort());
        // Normalized once the field and direction are both known.
        this.groupCondition = normalizeGroupCondition(this.groupCondition, this.conditionField, this.sortDirection);
        int numVals = inputArchive.readUnsignedShort();

        if (numVals != 0) {
            // The list is built directly, so the order formula text is not rebuilt here.
            this.valueRangeList = new IGroupOptions.ValueRangeList();

            for (int idx = 0; idx < numVals; ++idx) {
                String name = inputArchive.readString();
                String expression = inputArchive.readString();
                IGroupOptions.ValueRange valueRange = new IGroupOptions.ValueRange(name, expression);
                this.valueRangeList.addValueRange(valueRange);
            }

            IGroupOptions.UnspecifiedValuesType valueType = IGroupOptions.UnspecifiedValuesType.fromValue(inputArchive.readShort());
            this.valueRangeList.setUnspecifiedValuesType(valueType);
        }

        this.setNotSpecifiedName(inputArchive.readString());
        this.topNGroupInfo.individualGroups = inputArchive.readUnsignedShort();
        this.topNGroupInfo.discardOtherGroups = inputArchive.readBoolean();
        this.topNGroupInfo.othersName = inputArchive.readString();
        this.showLastDateInPeriod = inputArchive.readBoolean();
        this.suppressRowColumnTotals = inputArchive.readBoolean();
        this.suppressRowColumnLabels = inputArchive.readBoolean();

        boolean areaPairNull = inputArchive.readBoolean();
        if (!areaPairNull) {
            int pairCode = inputArchive.readUnsignedShort();

            // The stored index is resolved through the report definition behind the field manager.
            AreaPair.GroupAreaPair pair =
                    (AreaPair.GroupAreaPair) ((ReportDefinition) fieldManager.getReportDefinition()).getAreaPair(pairCode);
            this.setGroupAreaPair(pair);
        }

        this.suppressOthersGroup = inputArchive.readBoolean();
        // readDefinition is given this spec along with the field manager.
        this.groupNameFormula = FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, this);
        this.groupHierarchically = inputArchive.readBoolean();

        boolean parentNull = inputArchive.readBoolean();
        if (!parentNull) {
            FieldDefinition parentIdDefinition = fieldManager.loadFieldDefinition(inputArchive, null);
            this.setParentIDField(parentIdDefinition);
        }

        boolean instanceNull = inputArchive.readBoolean();
        if (!instanceNull) {
            FieldDefinition instanceIdDefinition = fieldManager.loadFieldDefinition(inputArchive, null);
            this.setInstanceIDField(instanceIdDefinition);
        }

        this.groupNameFormat = GroupNameFormat.fromInt(inputArchive.readShort());
        this.topNGroupInfo.topPercentage = inputArchive.readDouble();

        int numFields = inputArchive.readUnsignedShort();

        for (int idx = 0; idx < numFields; ++idx) {
            int i1 = inputArchive.readUnsignedShort();
            int i2 = inputArchive.readUnsignedShort();
            this.crosstabDirectionIndexPairs.add(i1, i2);
        }

        this.topNGroupInfo.withTies = inputArchive.readBoolean();
        ConditionalGroupSortFormulaFieldDefinition topNRank =
                (ConditionalGroupSortFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, this);

        this.topNGroupInfo.topNValueIsPercentage = inputArchive.readBoolean();

        ConditionalGroupSortFormulaFieldDefinition groupSort =
                (ConditionalGroupSortFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(inputArchive, fieldManager, this);

        // Defaults are read before the two formulas are set below, so the setters seed their sort
        // values from the loaded defaults.
        this.topNGroupInfo.defaultTopN = inputArchive.readInt();
        this.topNGroupInfo.defaultTopPercentage = inputArchive.readDouble();
        this.defaultSortDirection = SortDirection.fromCode(inputArchive.readShort());
        this.setTopNValueFormula(topNRank);
        this.setGroupSortOrderFormula(groupSort);
    }

    //helper method to make sure group condition has a valid value for the field's value type
    private static int normalizeGroupCondition(int iGroupCondition,
                                               FieldDefinition iGroupField,
                                               SortDirection iSortDirection
    ) {
        // A null field leaves the condition as given. Otherwise the allowed range is chosen by
        // value type code and anything outside it becomes 0: code 10 with condition 5 gives 0,
        // code 9 with condition 5 stays 5.
        if (iGroupField != null) {
            boolean bInvalid = false;
            switch (iGroupField.getValueType().getCode()) {
                case 8:
                    // Code 8 allows 0 to 6, but a boolean field keeps a non-zero condition only
                    // when the direction is reserved order.
                    bInvalid = !(iGroupCondition >= 0 && iGroupCondition < 7);
                    // boolean fields only keep a non-zero condition for this sort direction
                    if (iGroupField != null && iGroupField.getValueType() == ValueType.booleanType
                            && iSortDirection != SortDirection.reservedOrder && iGroupCondition != 0)
                        bInvalid = true;
                    break;
                case 9:
                    bInvalid = !(iGroupCondition >= 0 && iGroupCondition < 8);
                    break;
                case 10:
                    bInvalid = !(iGroupCondition >= 0 && iGroupCondition < 4);
                    break;
                case 15:
                    bInvalid = !(iGroupCondition >= 0 && iGroupCondition < 12);
                    break;
                default:
                    // Value types without a case only allow condition 0.
                    if (iGroupCondition != 0) {
                        bInvalid = true;
                    }
            }
            if (bInvalid)
                iGroupCondition = 0;
        }

        return iGroupCondition;
    }

    public boolean isSuppressed() {
        // True for specified order with ranges whose unspecified values are discarded.
        return (sortDirection == SortDirection.specifiedOrder &&
                valueRangeList != null && valueRangeList.getUnspecifiedValuesType() ==
                IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES);
    }

    public boolean isVisible() {
        // True for specified order with ranges whose unspecified values form their own group.
        return (sortDirection == SortDirection.specifiedOrder &&
                valueRangeList != null && valueRangeList.getUnspecifiedValuesType() ==
                IGroupOptions.UnspecifiedValuesType.SEPARATE_VALUES);
    }

    public void addDependencyFields(Set fieldSet, DependencyFieldSetOptions dependencyFieldSetOptions) {
        // The order formula is added when the options ask for it or whenever isTopN holds; the
        // name formula only when asked; the name, condition and both ID fields are always passed
        // on.
        if (dependencyFieldSetOptions.includeGroupOrderFormula || isTopN())
            FieldDefinition.buildDependencyFieldSet(groupOrderFormula, fieldSet, dependencyFieldSetOptions);
        if (dependencyFieldSetOptions.includeGroupNameFormula)
            FieldDefinition.buildDependencyFieldSet(groupNameFormula, fieldSet, dependencyFieldSetOptions);

        FieldDefinition.buildDependencyFieldSet(groupNameField, fieldSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(conditionField, fieldSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(parentIDField, fieldSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(instanceIDField, fieldSet, dependencyFieldSetOptions);
    }

    public AreaPair.GroupAreaPair getAreaPair() {
        return groupAreaPair;
    }

    void setGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair) {
        // Unregisters from the old pair before switching.
        if (this.groupAreaPair != null)
            this.groupAreaPair.removeDependent(this);

        this.groupAreaPair = groupAreaPair;

        // Without an area pair a standard group drops its name field and both group formulas.
        if (groupAreaPair == null && groupType == GroupType.STANDARD) {
            setGroupNameField(null);
            setGroupOrderFormula(null);
            setGroupNameFormula(null);
        }

        // A new pair registers this spec, supplies the report and level, forces the standard group
        // type and refreshes the name field and order formula.
        if (groupAreaPair != null) {
            groupAreaPair.addDependent(this);
            reportDefinition = groupAreaPair.getReport();
            groupType = GroupType.STANDARD;
            groupNumber = groupAreaPair.getGroupLevel();

            updateGroupNameField(false);
            updateGroupOrderFormula(false);
        }
    }

    /**
     * The keep-together flag is backed by showLastDateInPeriod.
     */
    public boolean isKeepTogether() {
        return showLastDateInPeriod;
    }

    void setShowLastDateInPeriod(boolean showLastDateInPeriod) {
        this.showLastDateInPeriod = showLastDateInPeriod;
    }

    /**
     * The repeat-header flag is backed by suppressRowColumnTotals.
     */
    public boolean isRepeatHeader() {
        return suppressRowColumnTotals;
    }

    void setSuppressRowColumnTotals(boolean suppressRowColumnTotals) {
        this.suppressRowColumnTotals = suppressRowColumnTotals;
    }

    /**
     * The sort-ascending flag is backed by suppressRowColumnLabels.
     */
    public boolean isSortAscending() {
        return suppressRowColumnLabels;
    }

    void setSuppressRowColumnLabels(boolean suppressRowColumnLabels) {
        this.suppressRowColumnLabels = suppressRowColumnLabels;
    }

    /**
     * The collapsed flag is backed by suppressOthersGroup.
     */
    public boolean isCollapsed() {
        return suppressOthersGroup;
    }

    void setSuppressOthersGroup(boolean suppressOthersGroup) {
        this.suppressOthersGroup = suppressOthersGroup;
    }

    public boolean isSuppressBlank() {
        // True only with hierarchical grouping and two distinct ID fields set; load clears the
        // flag in the opposite case.
        return groupHierarchically &&
                parentIDField != null &&
                instanceIDField != null &&
                parentIDField != instanceIDField;
    }

    void setGroupHierarchically(boolean groupHierarchically) {
        this.groupHierarchically = groupHierarchically;
    }

    void setParentIDField(FieldDefinition parentIDField) {
        this.parentIDField = replaceField(this.parentIDField, parentIDField);
    }

    void setInstanceIDField(FieldDefinition instanceIDField) {
        this.instanceIDField = replaceField(this.instanceIDField, instanceIDField);
    }

    // The field the group is built on, as IGroupOptions.getConditionField gives it and its callers
    // (saved-data group checks, group name fields, charts) read it; the parent ID field of a
    // hierarchical group is getDrillField.
    public FieldDefinition getConditionField() {
        return conditionField;
    }

    public FieldDefinition getSortField() {
        // Returns the instance ID field; getDrillField returns the parent ID field.
        return instanceIDField;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    void updateRangeFieldName() {
        // Takes the first range expression, cuts it after the first '.', then before the first '}'
        // when that index is above 0: "{Orders.City} = 'X'" gives "City". With no '.', indexOf
        // gives -1 and the whole expression is kept. Ranges are rebound only when that name
        // differs from the condition field's, which must be set whenever ranges exist.
        if (valueRangeList != null && valueRangeList.size() != 0) {
            String conditionFieldName = conditionField.getName();

            String rangeExpression = valueRangeList.getValueRange(0).getExpression();
            String oldName = rangeExpression.substring(rangeExpression.indexOf('.') + 1);
            int endBraceIndex = oldName.indexOf('}');

            if (endBraceIndex > 0)
                oldName = oldName.substring(0, endBraceIndex);

            if (oldName.equals(conditionFieldName))
                return;

            rebindValueRangesWithFlags(oldName, conditionFieldName, true, false, false, false);
        }
    }

    public boolean hasValidSortRanges() {
        // Specified order needs at least one range; every other direction counts as valid.
        if (sortDirection == SortDirection.specifiedOrder &&
                (valueRangeList == null || valueRangeList.size() == 0))
            return false;
        else
            return true;
    }

    public IntegerPairArray getPairs() {
        // Returns the stored array itself, not a copy.
        return crosstabDirectionIndexPairs;
    }

    void setCrosstabDirectionIndexPairs(IntegerPairArray pairs) {
        // Stores a new IntegerPairArray built from the argument.
        this.crosstabDirectionIndexPairs = new IntegerPairArray(pairs);
    }

    public boolean replacePairs(IntegerPairArray pairs) {
        // Only compares the stored pairs with the argument; nothing is replaced.
        return crosstabDirectionIndexPairs.equals(pairs);
    }

    /**
     * Create or update the group name field for the current group type and number
     */
    private void updateGroupNameField(boolean recreate) {
        // Only a master with a report maintains the name field; a standard group needs an area
        // pair, and its level becomes the group number.
        if (!masterCopy || reportDefinition == null)
            return;

        if (groupType == GroupType.STANDARD) {
            if (groupAreaPair == null)
                return;

            groupNumber = groupAreaPair.getGroupLevel();
        } else {
            CrystalAssert.assertTrue((groupNumber != -1), "Failed Assert: groupN != -1");
        }

        // With recreate the old field is dropped, which notifies DETACHED, and a new one is asked
        // for below.
        if (recreate)
            setGroupNameField(null);

        // A missing field is fetched from the field manager for this group type and number; an
        // existing one is renumbered in place.
        if (groupNameField == null) {
            IFieldManager fieldManager = reportDefinition.getFieldManager();
            if (fieldManager != null)
                setGroupNameField(fieldManager.getGroupNameField(groupType, groupNumber));
        } else {
            groupNameField.setGroupType(groupType);
            groupNameField.setGroupNum(groupNumber);
        }
    }

    /**
     * Create or update the group order formula and its text for the current group
     */
    private void updateGroupOrderFormula(boolean recreate) {
        // Only a master with a report maintains the order formula; a standard group needs an area
        // pair and takes its level as the group number.
        if (!masterCopy || reportDefinition == null)
            return;

        if (groupType == GroupType.STANDARD) {
            if (groupAreaPair == null)
                return;

            groupNumber = groupAreaPair.getGroupLevel();
        } else {
            CrystalAssert.assertTrue((groupNumber != -1), "Failed Assert: groupN != -1");
        }

        String patternStr;
        switch (groupType.getValue()) {
            case 1: {
                patternStr = columnOrderPattern;
                break;
            }
            case 2: {
                patternStr = rowOrderPattern;
                break;
            }
            case 3: {
                patternStr = detailValueGridOrderPattern;
                break;
            }

            default:
                patternStr = groupOrderPattern;
                break;
        }

        // Example: a row group (type code 2) with group number 3 gives "Row #3 Order".
        String orderFormulaName = MessageFormat.format(patternStr, new Integer(groupNumber));

        if (recreate)
            setGroupOrderFormula(null);

        // A missing formula is looked up by name and created when the field manager has none; an
        // existing one is renamed to match the current type and number.
        if (groupOrderFormula == null) {
            IFieldManager fieldManager = reportDefinition.getFieldManager();

            if (fieldManager != null) {
                FormulaFieldDefinition groupOrderDef =
                        fieldManager.getFormulaFieldByName(orderFormulaName);

                if (groupOrderDef == null) {
                    groupOrderDef =
                            fieldManager.createFormulaField(orderFormulaName, FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
                }

                setGroupOrderFormula(groupOrderDef);
            }
        } else {
            groupOrderFormula.setName(orderFormulaName);
        }

        if (groupOrderFormula != null) {
            String oldFormulaText = groupOrderFormula.getFormulaText();
            String newFormulaText = buildGroupOrderFormulaText();

            // Unchanged text skips recompiling and notifying dependents.
            if (oldFormulaText.equals(newFormulaText))
                return;

            groupOrderFormula.setFormulaText(newFormulaText, FormulaInfo.Syntax.crystalSyntax);

            try {
                // Compiled against the document's null report formula context; a failure is logged
                // and asserted, and dependents are still told the text changed.
                groupOrderFormula.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
            } catch (FormulaException ex) {
                Logger log = Logger.getLogger("com.jalrolor.reports.reportdefinition");
                log.log(Level.WARN, "Failed to compile group order formula.", ex);

                CrystalAssert.assertTrue(false, "Failed to compile group order formula");
            }

            groupOrderFormula.notifyDependentsOfType(ChangeType.FORMULA_TEXT_CHANGED);
        }
    }

    /**
     * With ranges A and B the text is "if IsNull (field) then U else if A then -3 else if B then
     * -2 else U", each part on its own line, where U is the unspecified-values type's value
     * (separate values when there is no list). Without a condition field the text is just U.
     */
    String buildGroupOrderFormulaText() {
        int numRanges = 0;
        IGroupOptions.UnspecifiedValuesType unspecifiedValuesType =
                IGroupOptions.UnspecifiedValuesType.SEPARATE_VALUES;

        StringBuilder formulaText = new StringBuilder();

        if (conditionField != null) {
            if (valueRangeList != null) {
                numRanges = valueRangeList.size();
                unspecifiedValuesType = valueRangeList.getUnspecifiedValuesType();
            }

            String fieldReference = conditionField.getFormulaForm();

            formulaText.append("if IsNull (");
            formulaText.append(fieldReference);
            formulaText.append(")\r\n");
            formulaText.append("then ");
            formulaText.append(unspecifiedValuesType.getValue());
            formulaText.append("\r\n");
            formulaText.append("else ");

            for (int i = 0; i < numRanges; i++) {
                IGroupOptions.ValueRange valueRange = valueRangeList.getValueRange(i);

                formulaText.append("if ");
                formulaText.append(valueRange.getExpression());
                formulaText.append("\r\n");
                formulaText.append("then ");
                // each range gets its own negative order value
                formulaText.append(i - numRanges - 1);
                formulaText.append("\r\n");
                formulaText.append("else ");
            }
        }

        formulaText.append(unspecifiedValuesType.getValue());

        return formulaText.toString();
    }

    public FormulaFieldDefinition getFormulaField() {
        // Builds a new, unnamed record selection formula on each call from buildGroupSelectionText
        // and compiles it; returns null without a field manager, and a compile failure is logged
        // and asserted while the field is still returned.
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        if (fieldManager == null)
            return null;

        FormulaFieldDefinition recordSelectionDef =
                fieldManager.createFormulaField("", FormulaFieldDefinitionBase.FormulaType.recordSelectionFormula);

        recordSelectionDef.setFormulaText(buildGroupSelectionText(), FormulaInfo.Syntax.crystalSyntax);

        try {
            recordSelectionDef.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
        } catch (FormulaException ex) {
            Logger log = Logger.getLogger("com.jalrolor.reports.reportdefinition");
            log.log(Level.WARN, "Failed to compile group selection formula.", ex);
            CrystalAssert.assertTrue(false, "Failed to compile group order formula");
        }

        return recordSelectionDef;
    }

    String buildGroupSelectionText() {
        // Joins the range expressions in parentheses with " or" line breaks, e.g. "(A) or\r\n(B)";
        // empty without a condition field or without ranges.
        StringBuilder sb = new StringBuilder();

        if (conditionField != null) {
            int numRanges = 0;

            if (valueRangeList != null)
                numRanges = valueRangeList.size();

            for (int i = 0; i < numRanges; i++) {
                IGroupOptions.ValueRange valueRange = valueRangeList.getValueRange(i);
                if (i > 0)
                    sb.append(" or\r\n");
                sb.append("(");
                sb.append(valueRange.getExpression());
                sb.append(")");
            }
        }

        return sb.toString();
    }

    FieldDefinition replaceField(FieldDefinition oldDefinition,
                                 FieldDefinition newDefinition) {
        // Called before the slot is assigned, so the old value is still counted in its own slot.
        // hitCount == 1 means no other slot holds it, and only then is this spec removed from its
        // dependents. A new value is registered only when no slot holds it yet. Example:
        // conditionField and parentIDField both F; replacing conditionField with G counts F twice,
        // so F keeps this dependent, and G counts zero, so it gains one.
        int hitCount = 0;

        if (oldDefinition != newDefinition) {
            if (oldDefinition != null) {
                hitCount = 0;

                if (conditionField == oldDefinition)
                    hitCount++;
                if (parentIDField == oldDefinition)
                    hitCount++;
                if (instanceIDField == oldDefinition)
                    hitCount++;
                if (groupNameField == oldDefinition)
                    hitCount++;
                if (groupOrderFormula == oldDefinition)
                    hitCount++;
                if (groupNameFormula == oldDefinition)
                    hitCount++;
                if (groupSortOrderFormula == oldDefinition)
                    hitCount++;
                if (topNGroupInfo.topNValueFormula == oldDefinition)
                    hitCount++;

                if (hitCount == 1)
                    oldDefinition.removeDependent(this);
            }

            if (newDefinition != null) {
                hitCount = 0;

                if (conditionField == newDefinition)
                    hitCount++;
                if (parentIDField == newDefinition)
                    hitCount++;
                if (instanceIDField == newDefinition)
                    hitCount++;
                if (groupNameField == newDefinition)
                    hitCount++;
                if (groupOrderFormula == newDefinition)
                    hitCount++;
                if (groupNameFormula == newDefinition)
                    hitCount++;
                if (groupSortOrderFormula == newDefinition)
                    hitCount++;
                if (topNGroupInfo.topNValueFormula == newDefinition)
                    hitCount++;

                if (hitCount == 0)
                    newDefinition.addDependent(this);
            }
        }

        return newDefinition;
    }

    public boolean hasValues(IFetchFieldValues dataValues) throws FieldFetchException {
        // Only with specified order, discarded unspecified values, an order formula and isTopN can
        // a row be rejected: it returns false when the order formula's value for the row is 1, and
        // true in every other case.
        if (getSortDirection() == SortDirection.specifiedOrder && getValueRanges() != null && getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES) {
            // should discard the record ?
            FieldDefinition groupOrderFormula = getHierarchyFormulaField();
            if (groupOrderFormula != null && isTopN()) {
                CrystalAssert.assertTrue((groupOrderFormula.isEvaluatedWhileReading()), "Failed Assert: groupOrderFormula.isRecurringField ()");
                CrystalValue groupOrderDataValue = dataValues.fetchFieldValue(groupOrderFormula);
                CrystalAssert.assertTrue(groupOrderDataValue.getValueType().isBaseType(),
                        "Failed Assert: groupOrderDataValue.getValueType().isNumber ()");
                NumericValue groupOrderValue = (NumericValue) groupOrderDataValue;
                if (groupOrderValue.getInt() == 1)
                    return false;
                //discard this row, since group order formula returned 1
            }
        }
        return true;
    }

    public IReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    /**
     * Returns the group number, not a flag set.
     */
    public int getFlags() {
        return groupNumber;
    }

    /**
     * Describes the group name formula by name, text, syntax and null treatment, or null when none
     * is set.
     */
    public FormulaDescription getSortFormula() {
        if (groupNameFormula == null)
            return null;

        return new FormulaDescription(
                groupNameFormula.getName(),
                groupNameFormula.getFormulaText(),
                groupNameFormula.getSyntax(),
                groupNameFormula.getNullTreatment()
        );
    }

    /**
     * Describes the group order formula, or null; applyOptions rebuilds a formula field from such
     * a description.
     */
    public FormulaDescription getConditionFormula() {
        if (groupOrderFormula == null)
            return null;

        return new FormulaDescription(
                groupOrderFormula.getName(),
                groupOrderFormula.getFormulaText(),
                groupOrderFormula.getSyntax(),
                groupOrderFormula.getNullTreatment()
        );
    }

    // IGroupOptions members, over this spec's fields.

    public int getGroupIndex() {
        return groupNumber;
    }

    /**
     * Returns the group condition index.
     */
    public int getGroupFieldKind() {
        return groupCondition;
    }

    public SortDirection getEffectiveSortDirection() {
        return defaultSortDirection;
    }

    /**
     * Original order does not sort the groups.
     */
    public boolean isNoSort() {
        return sortDirection == SortDirection.originalOrder;
    }

    /**
     * The groups are sorted: any direction but original order.
     */
    boolean isSortDefined() {
        // True for every direction except original order.
        return !isNoSort();
    }

    public boolean isSpecified() {
        return sortDirection == SortDirection.specifiedOrder;
    }

    /**
     * A spec with a field to group on is in use.
     */
    public boolean isEnabled() {
        // Enabled whenever a condition field is set.
        return conditionField != null;
    }

    public IGroupOptions.ValueRangeList getValueRangeList() {
        return getValueRanges();
    }

    public String getGroupNameText() {
        return notSpecifiedName;
    }

    /**
     * This spec describes its group name formula through getSortFormula.
     */
    public FormulaDescription getGroupNameFormula() {
        return getSortFormula();
    }

    public void setTopNInfo(ITopNGroupInfo topNInfo) {
        setTopNGroupInfo(topNInfo);
    }

    public ConditionalGroupSortFormulaFieldDefinition getConditionalSortFieldAlt() {
        return topNGroupInfo.getTopNValueFormula();
    }

    public AreaPair.GroupAreaPair getGroupAreaPair() {
        return groupAreaPair;
    }

    /**
     * Backed by suppressOthersGroup through isCollapsed.
     */
    public boolean isCustomized() {
        return isCollapsed();
    }

    /**
     * Same rule as isSuppressBlank: hierarchical with two distinct ID fields.
     */
    public boolean isDrillDown() {
        return isSuppressBlank();
    }

    public FieldDefinition getDrillField() {
        return parentIDField;
    }

    public FieldDefinition getSecondaryField() {
        return instanceIDField;
    }

    public FormulaFieldDefinition getFormulaFieldAlt() {
        return groupOrderFormula;
    }

    public FormulaFieldDefinition getGroupNameFormulaField() {
        return groupNameFormula;
    }

    public IntegerPairArray getIndexPairs() {
        return getPairs();
    }

    public boolean isIndexEqual(IntegerPairArray pairs) {
        return crosstabDirectionIndexPairs.equals(pairs);
    }

    /**
     * Same record layout as writeRecord.
     */
    public void save(ITslvOutputRecordArchive archive, IReportDefinition reportDef) throws SaveLoadException, ArchiveException {
        writeRecord(archive, reportDef);
    }

    /**
     * Same test as hasValues.
     */
    public boolean matches(IFetchFieldValues fetcher) throws FieldFetchException {
        return hasValues(fetcher);
    }
}
