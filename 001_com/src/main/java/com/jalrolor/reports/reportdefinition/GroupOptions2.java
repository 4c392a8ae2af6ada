/*
 * Holds the options of one report group (the field it groups on, the grouping condition, the sort
 * order with optional named value ranges, top N settings, hierarchical ID fields and crosstab
 * direction/index pairs) and keeps a generated group name field and group order formula in step
 * with them. When mastCopy is set, the setters rebuild the group order formula text from the
 * condition field and value ranges, and fetch or create the group name field for the current
 * (groupType, groupN) through the report's field manager. Every field or formula member is set
 * through replaceFieldReference, which registers this object once as a dependent of each
 * referenced field. onDependeeChanged then reacts when one of those fields changes or is deleted.
 * The options are saved and loaded both as TSLV records (save and readFrom) and as a flat working
 * state (writeState and readState), and each pair reads in the order it writes. topNGroupInfo must
 * exist before any setter runs, since replaceFieldReference reads it.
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

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class GroupOptions2 implements IDependeeChangedListener, IGroupOptions
{
    /**
     * Name setFrom gives a recreated group name formula whose description carries no name.
     */
    private final String defaultGroupNameFormula = "Group Name Formula";

    /**
     * MessageFormat patterns for the group order formula's name. updateGroupOrderFormula picks one
     * by group type code and fills in groupN, so group number 3 with a type code outside 1 to 3 is
     * named Group #3 Order.
     */
    private static final String GROUP_ORDER_LABEL_PATTERN = "Group #{0,number,integer} Order";
    private static final String COLUMN_ORDER_LABEL_PATTERN = "Column #{0,number,integer} Order";
    private static final String ROW_ORDER_LABEL_PATTERN = "Row #{0,number,integer} Order";
    private static final String DETAIL_VALUE_GRID_ORDER_LABEL_PATTERN = "Detail Value Grid #{0,number,integer} Order";

    /**
     * When set, the group name field and the group order formula are maintained automatically.
     */
    private boolean mastCopy = false;

    /**
     * Kind of group (group header, column, row or detail value grid); used together with groupN.
     */
    private GroupType groupType = GroupType.STANDARD;

    /**
     * Number of the group; for group headers it is taken from the group area pair.
     */
    private int groupN = -1;

    /**
     * Field the group is based on.
     */
    private FieldDefinition conditionField;

    /**
     * Grouping condition; its valid range depends on the value type of the condition field.
     */
    private int groupCondition = 0;

    /**
     * Sort direction of the groups.
     */
    private SortDirection direction = SortDirection.ascending;

    /**
     * Sort direction passed on to the group sort order formula.
     */
    private SortDirection defaultSortDirection = SortDirection.ascending;

    /**
     * Named value ranges used by a specified sort order.
     */
    private IGroupOptions.ValueRangeList valueRangeList;

    /**
     * Name of the group holding the values outside the value ranges.
     */
    private String notSpecifiedName;

    /**
     * Field that supplies the name of this group.
     */
    private GroupNameFieldDefinition groupNameField;

    /**
     * Generated formula that orders the groups.
     */
    private FormulaFieldDefinition groupOrderFormula;

    /**
     * Handed to the group name field through setGroupFormula whenever either of the two is set.
     * setFrom recreates it from its description instead of sharing it.
     */
    private FormulaFieldDefinition groupNameFormula;

    /**
     * Reset to USE_CONDITION_FIELD when the condition field is deleted. Saved as its value and
     * read back with GroupNameFormat.fromInt.
     */
    private GroupNameFormat groupNameFormat = GroupNameFormat.USE_CONDITION_FIELD;

    /**
     * The plain flags below are copied, saved and loaded with the rest. Setting them triggers no
     * refresh of the generated formula or name field.
     */
    private boolean showLastDateInPeriod = false;

    private boolean suppressRowColumnTotals = false;

    private boolean suppressRowColumnLabels = false;

    /**
     * Supplies the field manager, the locale for the default not-specified name and the report
     * document used to compile formulas. setGroupAreaPair replaces it with the pair's report.
     */
    private IReportDefinition reportDefinition;

    /** GroupAreaPair which this group is part of. */
    private AreaPair.GroupAreaPair groupAreaPair;

    private boolean suppressOthersGroup = false;

    /* Hierarchical Group Options */
    private boolean groupHierarchically = false;

    /**
     * isGroupHierarchically reports true only when both this and the instance ID field are set and
     * are different objects.
     */
    private FieldDefinition parentIDField;

    private FieldDefinition instanceIDField;

    // Group sort order formula, if any.
    private ConditionalGroupSortFormulaFieldDefinition groupSortOrderFormula;

    // Pairs of crosstab direction and field index.
    private IntegerPairArray crosstabDirectionIndexPairs = new IntegerPairArray();

    /* Constructors */
    GroupOptions2(IReportDefinition reportDef)
    {
        reportDefinition = reportDef;
        // Created before any setter runs, because replaceFieldReference and the top N setters read
        // topNGroupInfo.
        topNGroupInfo = new TopNGroupInfo2(reportDef);
        // With null, the localized default name is loaded, which reads the locale of
        // reportDefinition assigned above. reportDef must therefore be non-null.
        setNotSpecifiedName(null);
    }

    GroupOptions2(IReportDefinition reportDef, FieldDefinition conditionField, int groupCondition,
        SortDirection direction)
    {
        this(reportDef);
        // mastCopy is still false here, so setConditionField only registers this object as a
        // dependent and generates no group order formula. Condition and direction are then
        // assigned directly, bypassing setGroupCondition and setSortDirection.
        setConditionField(conditionField);
        this.groupCondition = groupCondition;
        this.direction = direction;
    }

    /**
     * Copy Constructor
     */
    GroupOptions2(GroupOptions2 gOpts)
    {
        // Plain values are assigned first. mastCopy is left false, so the copy regenerates nothing
        // automatically.
        groupType = gOpts.groupType;
        groupN = gOpts.groupN;
        groupCondition = gOpts.groupCondition;
        direction = gOpts.direction;
        defaultSortDirection = gOpts.defaultSortDirection;
        // The top N info is built before any setter, because replaceFieldReference reads
        // topNGroupInfo.topNValueFormula. setTopNValueFormula then registers the copy as a
        // dependent of the source's top N value formula and pushes the top N sort value into it.
        topNGroupInfo = new TopNGroupInfo2(gOpts.topNGroupInfo, gOpts.reportDefinition);
        setTopNValueFormula(gOpts.topNGroupInfo.topNValueFormula);
        showLastDateInPeriod = gOpts.showLastDateInPeriod;
        suppressRowColumnTotals = gOpts.suppressRowColumnTotals;
        suppressRowColumnLabels = gOpts.suppressRowColumnLabels;
        // Must be set before setNotSpecifiedName below, which reads its locale when the name is
        // empty.
        reportDefinition = gOpts.reportDefinition;
        suppressOthersGroup = gOpts.suppressOthersGroup;

        crosstabDirectionIndexPairs = new IntegerPairArray(gOpts.crosstabDirectionIndexPairs);

        // Field and formula objects are shared with the source, not recreated. Each setter
        // registers this copy as a dependent through replaceFieldReference.
        setConditionField(gOpts.conditionField);
        setValueRangeList(gOpts.valueRangeList);
        setNotSpecifiedName(gOpts.notSpecifiedName);
        setGroupNameField(gOpts.groupNameField);
        setGroupOrderFormula(gOpts.groupOrderFormula);
        setGroupAreaPair(gOpts.groupAreaPair);
        setGroupNameFormula(gOpts.groupNameFormula);
        setGroupNameFormat(gOpts.groupNameFormat);
        // Assigned after setConditionField, which turned the flag off when the condition field
        // changed from null to the source's field.
        groupHierarchically = gOpts.groupHierarchically;
        setParentIDField(gOpts.parentIDField);
        setInstanceIDField(gOpts.instanceIDField);
        // Set last, so the formula receives the default sort direction copied above as its sort
        // value.
        setGroupSortOrderFormula(gOpts.groupSortOrderFormula);
    }

    /**
     * Formulas appear as quoted formula text, or as empty text when null. The area pair appears by
     * its code.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupOptions:");
        sb.append("<mastCopy=" + mastCopy + ">");
        sb.append("<groupType=" + groupType + ">");
        sb.append("<conditionField=" + conditionField + ">");
        sb.append("<groupCondition=" + groupCondition + ">");
        sb.append("<direction=" + direction + ">");
        sb.append("<groupN=" + groupN + ">");
        sb.append("<valueRangeList=" + valueRangeList + ">");
        sb.append("<notSpecifiedName=" + notSpecifiedName + ">");
        sb.append("<groupNameField=" + groupNameField + ">");
        sb.append("<groupOrderFormula=" + ((groupOrderFormula == null) ? "" : CommandLogHelper.quote(groupOrderFormula
            .getFormulaText())) + ">");
        sb.append("<groupNameFormula=" + ((groupNameFormula == null) ? "" : CommandLogHelper.quote(groupNameFormula
            .getFormulaText())) + ">");
        sb.append("<groupNameFormat=" + groupNameFormat + ">");
        sb.append("<showLastDateInPeriod=" + showLastDateInPeriod + ">");
        sb.append("<suppressRowColumnTotals=" + suppressRowColumnTotals + ">");
        sb.append("<suppressRowColumnLabels=" + suppressRowColumnLabels + ">");
        AreaPairCode code = ((groupAreaPair == null) ? (null) : (groupAreaPair.getAreaPairCode()));
        sb.append("<groupAreaPair=" + code + ">");
        sb.append("<suppressOthersGroup=" + suppressOthersGroup + ">");
        sb.append("<groupHierarchically=" + groupHierarchically + ">");
        sb.append("<parentIDField=" + parentIDField + ">");
        sb.append("<instanceIDField=" + instanceIDField + ">");
        sb.append("<groupSortOrderFormula="
            + ((groupSortOrderFormula == null) ? "" : CommandLogHelper.quote(groupSortOrderFormula.getFormulaText())) + ">");
        sb.append("<defaultSortDirection=" + defaultSortDirection + ">");
        sb.append("<crosstabDirectionIndexPairs=" + crosstabDirectionIndexPairs + ">");
        return sb.toString();
    }

    /* --- For TopN Group --- */
    private TopNGroupInfo2 topNGroupInfo;

    /**
     * Drops every field reference through the setters, so this object is removed as a dependent of
     * each one. reportDefinition is cleared first, and setMastCopy(false) at the end leaves
     * refresh with nothing to do. groupType, groupN and the plain flags keep their values.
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
     * Takes over the settings of another IGroupOptions; must not be called on a mast copy. The group order and group
     * name formulas are created anew from their descriptions.
     */
    void setFrom(IGroupOptions options)
    {
        CrystalAssert.assertTrue(!mastCopy);
        // Taken first, because getReportDefinition below supplies the field manager that creates
        // the formulas, and setNotSpecifiedName reads its locale.
        reportDefinition = options.getReportDefinition();
        groupType = options.getGroupType();
        groupN = options.getGroupIndex();
        setConditionField(options.getGroupField());
        groupCondition = options.getGroupCondition();
        direction = options.getSortDirection();
        defaultSortDirection = options.getEffectiveSortDirection();
        setValueRangeList(options.getValueRangeList());
        setNotSpecifiedName(options.getNotSpecifiedName());
        // A source without top N info gets a fresh one. Otherwise the info is rebuilt from the
        // source's, and the source's sort field becomes the top N value formula.
        if (options.getTopNInfo() == null)
        {
            topNGroupInfo = new TopNGroupInfo2(options.getReportDefinition());
        }
        else
        {
            topNGroupInfo = new TopNGroupInfo2(options.getTopNInfo(), options.getReportDefinition());
            setTopNValueFormula(options.getTopNInfo().getSortField());
        }
        if (!mastCopy || options.getGroupNameField() != null)
            setGroupNameField(options.getGroupNameField());

        FieldManagerBase fieldManager = (FieldManagerBase)getReportDefinition().getFieldManager();
        // The group order formula is recreated as a new formula field from the description's null
        // treatment, text and syntax, rather than shared with the source.
        if (options.getGroupOrderFormulaDescription() != null)
        {
            FormulaDescription description = options.getGroupOrderFormulaDescription();
            FormulaFieldDefinition formula = fieldManager.createFormulaField("???",
                FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
            formula.initNullTreatment(description.nullTreatment);
            formula.setFormulaText(description.formulaText, description.syntax);
            setGroupOrderFormula(formula);
        }
        if (!mastCopy || options.getGroupAreaPair() != null)
            setGroupAreaPair(options.getGroupAreaPair());
        // The group name formula is recreated the same way. It keeps the description's name, or
        // falls back to defaultGroupNameFormula when the name is null.
        if (options.getGroupNameFormula() != null)
        {
            FormulaDescription description = options.getGroupNameFormula();
            FormulaFieldDefinition formula = fieldManager.createFormulaField(
                description.name == null ? defaultGroupNameFormula : description.name,
                FormulaFieldDefinitionBase.FormulaType.groupNameFormula);
            formula.initNullTreatment(description.nullTreatment);
            formula.setFormulaText(description.formulaText, description.syntax);
            setGroupNameFormula(formula);
        }
        groupNameFormat = options.getGroupNameFormat();
        showLastDateInPeriod = options.getShowLastDateInPeriod();
        suppressRowColumnTotals = options.getSuppressRowColumnTotals();
        suppressRowColumnLabels = options.getSuppressRowColumnLabels();
        suppressOthersGroup = options.getSuppressOthersGroup();
        // Assigned after setConditionField, which would otherwise have left it false whenever the
        // condition field changed.
        groupHierarchically = options.isGroupHierarchically();
        setParentIDField(options.getParentIDField());
        setInstanceIDField(options.getInstanceIDField());
        crosstabDirectionIndexPairs = new IntegerPairArray(options.getIndexPairs());
        // Set after defaultSortDirection, so the formula receives the new default direction as its
        // sort value.
        setGroupSortOrderFormula(options.getGroupSortOrderFormula());
    }

    /**
     * Unlike setFrom, shares the source's field and formula objects instead of recreating them.
     * The top N info is rebuilt from the source's.
     */
    void copyFrom(GroupOptions2 src)
    {
        if (src == this)
        {
            return;
        }

        reportDefinition = src.reportDefinition;

        groupType = src.groupType;
        groupN = src.groupN;

        setConditionField(src.conditionField);

        groupCondition = src.groupCondition;
        direction = src.direction;
        defaultSortDirection = src.defaultSortDirection;

        // In a mast copy this regenerates the group order formula, and by now the condition and
        // direction already hold their final values.
        setValueRangeList(src.valueRangeList);
        setNotSpecifiedName(src.notSpecifiedName);

        topNGroupInfo = new TopNGroupInfo2(src.topNGroupInfo, src.reportDefinition);
        setTopNValueFormula(src.topNGroupInfo.topNValueFormula);

        // A mast copy keeps its own fields when the source has none.
        if (!mastCopy || src.groupNameField != null)
            setGroupNameField(src.groupNameField);
        if (!mastCopy || src.groupOrderFormula != null)
            setGroupOrderFormula(src.groupOrderFormula);
        if (!mastCopy || src.groupAreaPair != null)
            setGroupAreaPair(src.groupAreaPair);

        // The setter also passes the formula on to the group name field.
        setGroupNameFormula(src.groupNameFormula);
        groupNameFormat = src.getGroupNameFormat();
        showLastDateInPeriod = src.getShowLastDateInPeriod();
        suppressRowColumnTotals = src.getSuppressRowColumnTotals();
        suppressRowColumnLabels = src.getSuppressRowColumnLabels();
        suppressOthersGroup = src.getSuppressOthersGroup();
        // Assigned after setConditionField, which clears it when the condition field changes.
        groupHierarchically = src.groupHierarchically;
        setParentIDField(src.parentIDField);
        setInstanceIDField(src.instanceIDField);

        crosstabDirectionIndexPairs = new IntegerPairArray(src.crosstabDirectionIndexPairs);

        // Last, so the formula is given the default sort direction copied above.
        setGroupSortOrderFormula(src.groupSortOrderFormula);
    }

    /**
     * Called when a field pointed to by one of my IFormulaObjects changes or is deleted. Change type 2 drops the
     * reference to the changed field.
     */
    @Override
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object extraInfo)
    {
        // Branches compare by identity in a fixed order, so a field held by two members is handled
        // only under the first matching branch. For example, if the condition field is also the
        // parent ID field, a delete clears only the condition-side state here.
        // replaceFieldReference then keeps the registration, because the parent ID still holds the
        // field.
        if (dependee == conditionField)
        {
            switch (changeType.getCode())
            {
                // Condition 0 is accepted by adjustGroupCondition for every value type. In a mast
                // copy, setGroupNameField(null) also announces FIELD_CLEARED to the name field's
                // dependents.
                case 2:
                    // Clear the condition fields and formulas
                    setConditionField(null);
                    setGroupCondition(0);
                    setGroupNameField(null);
                    setGroupOrderFormula(null);
                    setGroupNameFormula(null);
                    setGroupNameFormat(GroupNameFormat.USE_CONDITION_FIELD);
                    break;

                // Resets the grouping condition to 0. In a mast copy it also forwards the same
                // change type and extra info to the dependents of the group name field.
                case 4:
                    setGroupCondition(0);
                    if (mastCopy && groupNameField != null)
                        groupNameField.notifyDependents(changeType, extraInfo);
                    break;

                // Worked case: a notSpecifiedName of 6 characters gives (6 + 1) * 2 = 14, so a
                // condition field of size 10 leaves the name field at size 14. An empty name gives
                // 0, and the name field takes the condition field's size.
                case 5:
                    // Update the group name field length as max of length of
                    // the new field with the length of the notSpecifiedName.
                    if (mastCopy && groupNameField != null)
                    {
                        int notSpecifiedNameLength = 0;
                        if (notSpecifiedName.length() != 0)
                        {
                            notSpecifiedNameLength = (notSpecifiedName.length() + 1) * 2;
                        }
                        groupNameField.setSize(Math.max(notSpecifiedNameLength, conditionField.getSize()));
                    }
                    break;
            }
        }
        else if (dependee == groupNameField)
        {
            switch (changeType.getCode())
            {
                // A mast copy keeps its group name field; it can be
                // recreated from (groupN, groupType).
                case 2:
                    if (!mastCopy)
                        setGroupNameField(null);
                    break;
            }
        }
        else if (dependee == groupOrderFormula)
        {
            switch (changeType.getCode())
            {
                // A mast copy keeps its group order formula; it gets
                // recreated with default contents.
                case 2:
                    if (!mastCopy)
                        setGroupOrderFormula(null);
                    break;
            }
        }
        else if (dependee == groupNameFormula)
        {
            switch (changeType.getCode())
            {
                case 2:
                    if (!mastCopy)
                        setGroupNameFormula(null);
                    break;
            }
        }
        else if (dependee == groupAreaPair)
        {
            switch (changeType.getCode())
            {
                // Losing the area pair also drops the condition field. For a standard group,
                // setGroupAreaPair(null) first releases the name field and both generated
                // formulas.
                case 2:
                    setGroupAreaPair(null);
                    setConditionField(null);
                    break;

                // The name field's dependents hear of the change before updateGroupNameField
                // copies the current type and level into the field. That update does nothing
                // outside a mast copy.
                case 11:
                    if (groupNameField != null)
                    {
                        groupNameField.notifyDependents(ChangeType.AREA_PAIR_CHANGED, extraInfo);
                        updateGroupNameField(false);
                    }
                    break;

                case 12:
                    if (groupNameField != null)
                        groupNameField.notifyDependentsOfType(ChangeType.AREA_PAIR_UPDATED);
                    break;
            }
        }
        else if (dependee == parentIDField)
        {
            switch (changeType.getCode())
            {
                case 2:
                    setParentIDField(null);
                    break;
            }
        }
        else if (dependee == instanceIDField)
        {
            switch (changeType.getCode())
            {
                case 2:
                    setInstanceIDField(null);
                    break;
            }
        }
        else if (dependee == topNGroupInfo.topNValueFormula)
        {
            switch (changeType.getCode())
            {
                case 2:
                    // The formula lives in topNGroupInfo, which every constructor creates and
                    // setTopNInfo never sets to null, so the comparison above never meets a null
                    // info object.
                    setTopNValueFormula(null);
                    break;
            }
        }
        else if (dependee == groupSortOrderFormula)
        {
            switch (changeType.getCode())
            {
                case 2:
                    setGroupSortOrderFormula(null);
                    break;
            }
        }
    }

    /**
     * Returns mastCopy member.
     */
    boolean isMastCopy()
    {
        return mastCopy;
    }

    /**
     * The mastCopy member is used to control whether certain methods automatically update things, so always refresh
     * groupNameField and groupOrder formula when this is set to true.
     */
    void setMastCopy(boolean mastCopy)
    {
        this.mastCopy = mastCopy;
        refresh(false);
    }

    /**
     * Sets identity and mode, then refreshes with newInstance false. An existing group name field
     * and order formula are therefore retargeted and renamed rather than replaced.
     */
    void initialize(GroupType groupType, int groupN, ReportDefinition reportDef, boolean mastCopy)
    {
        this.reportDefinition = reportDef;
        this.mastCopy = mastCopy;
        this.groupType = groupType;
        this.groupN = groupN;
        refresh(false);
    }

    /**
     * Same as initialize, except tempCreation is passed on as newInstance. True drops the current
     * name field and order formula first, so fresh ones are fetched or created.
     */
    void initializeAndRefresh(GroupType groupType, int groupN, ReportDefinition reportDef,
        boolean mastCopy, boolean tempCreation)
    {
        this.reportDefinition = reportDef;
        this.mastCopy = mastCopy;
        this.groupType = groupType;
        this.groupN = groupN;
        refresh(tempCreation);
    }

    /**
     * Update the generated group name field and group order formula.
     */
    private void refresh(boolean newInstance)
    {
        // Name field first, then order formula. Each returns at once unless this is a mast copy
        // with a report definition, and a standard group also needs an area pair.
        if (mastCopy)
        {
            updateGroupNameField(newInstance);
            updateGroupOrderFormula(newInstance);
        }
    }

    /**
     * Returns the condition field.
     */
    @Override
    public FieldDefinition getConditionField()
    {
        return conditionField;
    }

    /**
     * Sets the condition field and refreshes the group order formula.
     */
    void setConditionField(FieldDefinition fldDef)
    {
        // Kept so the value type check and the hierarchical reset below can compare against the
        // previous field.
        FieldDefinition oldConditionField = this.conditionField;
        // Passing the member itself as the old reference lets replaceFieldReference unregister
        // from it only when no other member still holds it.
        this.conditionField = replaceFieldReference(conditionField, fldDef);
        // Regenerates the formula text with the new field's formula form. This is a no-op unless
        // mastCopy is set.
        updateGroupOrderFormula(false);

        // if the value type has changed, the group type may have changed,
        // so we need to update the group name field definition.
        if ( this.mastCopy &&
             (this.conditionField != null &&
              oldConditionField != null) &&
             this.conditionField != oldConditionField)
        {
            if (this.groupNameField != null)
            {
                // Dependents of the group name field receive the old value type as extra info.
                if (oldConditionField.getValueType() != this.conditionField.getValueType())
                {
                    this.groupNameField.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldConditionField.getValueType());
                }
            }
        }

        /* A different condition field turns off hierarchical grouping. */
        if (conditionField != oldConditionField)
        {
            this.groupHierarchically = false;
        }
    }

    /**
     * Returns the grouping condition.
     */
    @Override
    public int getGroupCondition()
    {
        return groupCondition;
    }

    void setGroupCondition(int groupCond)
    {
        this.groupCondition = groupCond;
        // must refresh the groupOrderFormula
        updateGroupOrderFormula(false);
    }

    /**
     * Returns the sort direction passed on to the group sort order formula.
     * 
     * @return SortDirection in enum value.
     */
    @Override
    public SortDirection getEffectiveSortDirection()
    {
        return defaultSortDirection;
    }

    /**
     * Returns the sortDirection value in enum value
     */
    @Override
    public SortDirection getSortDirection()
    {
        return direction;
    }

    /**
     * Sets the sort direction passed on to the group sort order formula.
     * 
     * @param sortDirection enum SortDirection to be set.
     */
    public void setDefaultSortDirection(SortDirection sortDirection)
    {
        // Only stores the value. An already set group sort order formula keeps its previous sort
        // value until setGroupSortOrderFormula is called again.
        this.defaultSortDirection = sortDirection;
    }

    /**
     * Sets the sort direction; value ranges only apply to a specified order.
     */
    @Override
    public void setSortDirection(SortDirection sortDir)
    {
        this.direction = sortDir;

        // The valueRangeList and notSpecifiedName only apply to SortDirection.specifiedOrder.
        if (this.direction != SortDirection.specifiedOrder)
        {
            // For example, switching from specifiedOrder to ascending discards the ranges and
            // restores the default not-specified name before the group order formula is rebuilt.
            setValueRangeList(null);
            setNotSpecifiedName("");
        }
        updateGroupOrderFormula(false);
    }

    /**
     * Returns valueRangeList.
     */
    @Override
    public IGroupOptions.ValueRangeList getValueRangeList()
    {
        return valueRangeList;
    }

    /**
     * Sets valueRangeList. May be null; an empty list is stored as null.
     */
    void setValueRangeList(IGroupOptions.ValueRangeList valueRangeList)
    {
        // Cleared first, so null and empty both leave no list. An empty list thus behaves like
        // null in buildGroupOrderFormulaText and isValueRangeValid.
        this.valueRangeList = null;

        if ((valueRangeList == null) || (valueRangeList.size() == 0))
        {
            // The notSpecifiedName only applies if there is a value range list.
            setNotSpecifiedName("");
        }
        else
        {
            // Stores a new list built from the argument, not the caller's object itself.
            this.valueRangeList = new IGroupOptions.ValueRangeList(valueRangeList);
        }
        updateGroupOrderFormula(false);
    }

    /**
     * Returns notSpecifiedName.
     */
    @Override
    public String getNotSpecifiedName()
    {
        return notSpecifiedName;
    }

    /**
     * Sets notSpecifiedName. Null or empty selects the default name.
     */
    void setNotSpecifiedName(String notSpecifiedName)
    {
        // Both null and the empty string load the OTHERS resource string for the report's locale,
        // which is how setSortDirection and setValueRangeList restore the default.
        // reportDefinition must be set for that path.
        if ((notSpecifiedName == null) || (notSpecifiedName.length() == 0))
        {
            this.notSpecifiedName = ReportDefinitionResources.loadString(
                reportDefinition.getLocale(), "OTHERS");
        }
        else
        {
            this.notSpecifiedName = notSpecifiedName;
        }
    }

    /**
     * Returns the top N group info of this group.
     */
    @Override
    public ITopNGroupInfo getTopNInfo()
    {
        return topNGroupInfo;
    }

    /**
     * Replaces the top N group info; it must be a TopNGroupInfo2.
     */
    @Override
    public void setTopNInfo(ITopNGroupInfo tnGroupInfoObj)
    {
        // Only TopNGroupInfo2 is accepted, since the fields are read directly elsewhere.
        if (tnGroupInfoObj instanceof TopNGroupInfo2)
        {
            topNGroupInfo = (TopNGroupInfo2)tnGroupInfoObj;
        }
        else
        {
            // A null argument also ends here, since instanceof is false for null.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the group name field. This would be used to name the current group in the UI.
     */
    @Override
    public GroupNameFieldDefinition getGroupNameField()
    {
        return groupNameField;
    }

    /**
     * Sets the group name field.
     */
    void setGroupNameField(GroupNameFieldDefinition groupNameFieldDef)
    {
        // In a mast copy, clearing the field first announces FIELD_CLEARED to the old field's
        // dependents, while the reference is still held.
        if (mastCopy && groupNameFieldDef == null)
        {
            if (groupNameField != null)
                groupNameField.notifyDependentsOfType(ChangeType.FIELD_CLEARED);
        }

        groupNameField = (GroupNameFieldDefinition)replaceFieldReference(groupNameField, groupNameFieldDef);

        // The current group name formula is handed to the new field, so a field set after the
        // formula still receives it.
        if (groupNameField != null)
        {
            groupNameField.setGroupFormula(groupNameFormula);
        }
    }

    /**
     * Returns the formula of the given formula type, or null for other types.
     */
    public FormulaFieldDefinition getFormulaField(FormulaFieldDefinitionBase.FormulaType formulaType)
    {
        // Any other formula type code returns null.
        FormulaFieldDefinition result = null;

        // group order, group name, top N value and group sort order formulas
        switch (formulaType.getCode())
        {
            case 5:
                result = groupOrderFormula;
                break;

            case 9:
                result = groupNameFormula;
                break;

            case 15:
                result = topNGroupInfo.topNValueFormula;
                break;

            case 16:
                result = groupSortOrderFormula;
                break;
        }

        return result;
    }

    @Override
    public boolean needsGroupOrderFormula()
    {
        // True in three cases: a report with the crosstab flag whose order formula exists, a
        // specified order, or an active top N. addDependencyFields and matches both test it.
        return (reportDefinition != null && reportDefinition.hasCrossTabWithFlag() && groupOrderFormula != null)
            || direction == SortDirection.specifiedOrder || topNGroupInfo.isTopNActive();
    }

    /**
     * Returns the FormulaFieldDefinition object corresponding group order formula.
     */
    @Override
    public FormulaFieldDefinition getGroupOrderFormula()
    {
        return groupOrderFormula;
    }

    /**
     * Sets the group order formula. This is used to sort the groups.
     */
    void setGroupOrderFormula(FormulaFieldDefinition groupOrderFormula)
    {
        // In a mast copy, clearing announces FIELD_CLEARED to the old formula's dependents first.
        // Outside a mast copy the old formula is released without notice.
        if (mastCopy && groupOrderFormula == null)
        {
            if (this.groupOrderFormula != null)
                this.groupOrderFormula.notifyDependentsOfType(ChangeType.FIELD_CLEARED);
        }

        this.groupOrderFormula = (FormulaFieldDefinition)replaceFieldReference(this.groupOrderFormula, groupOrderFormula);
    }

    /**
     * Returns the FormulaFieldDefinition object corresponding group name formula.
     */
    @Override
    public FormulaFieldDefinition getGroupNameFormulaField()
    {
        return groupNameFormula;
    }

    /**
     * Returns a description of the group name formula, or null if there is none.
     */
    @Override
    public FormulaDescription getGroupNameFormula()
    {
        return getGroupNameFormulaDescription();
    }

    /**
     * Sets the group name formula and passes it on to the group name field.
     */
    void setGroupNameFormula(FormulaFieldDefinition groupNameField)
    {
        // The parameter is a formula despite its name. this.groupNameField at the end is the
        // member field that receives it. In a mast copy, clearing announces FIELD_CLEARED to the
        // old formula's dependents first.
        if (mastCopy && groupNameField == null)
        {
            if (groupNameFormula != null)
                groupNameFormula.notifyDependentsOfType(ChangeType.FIELD_CLEARED);
        }

        groupNameFormula = (FormulaFieldDefinition)replaceFieldReference(groupNameFormula, groupNameField);
        if (this.groupNameField != null)
        {
            this.groupNameField.setGroupFormula(groupNameFormula);
        }
    }

    /**
     * Returns GroupNameFormat.
     */
    @Override
    public GroupNameFormat getGroupNameFormat()
    {
        return groupNameFormat;
    }

    /**
     * Sets GroupNameFormat.
     */
    void setGroupNameFormat(GroupNameFormat format)
    {
        groupNameFormat = format;
    }

    /**
     * Returns groupSortOrderFormula.
     * 
     * @return Returns the groupSortOrderFormula.
     */
    @Override
    public ConditionalGroupSortFormulaFieldDefinition getGroupSortOrderFormula()
    {
        return groupSortOrderFormula;
    }

    /**
     * Returns a description of the group sort order formula, or null if there is none.
     */
    @Override
    public FormulaDescription getGroupSortOrderFormulaDescription()
    {
        // A new description is built on each call from the formula's name, text, syntax and null
        // treatment.
        return ((groupSortOrderFormula == null) ? (null) : new FormulaDescription(
            groupSortOrderFormula.getName(), groupSortOrderFormula.getFormulaText(),
            groupSortOrderFormula.getSyntax(), groupSortOrderFormula.getNullTreatment()));
    }

    /**
     * Sets the group sort order formula.
     */
    void setGroupSortOrderFormula(ConditionalGroupSortFormulaFieldDefinition groupSortOrderFormula)
    {
        // Pass the default sort direction on to the formula.
        if (groupSortOrderFormula != null)
        {
            // The sort value is the code of defaultSortDirection, so that field must be set before
            // this call.
            boolean cache = false;
            groupSortOrderFormula.setSortValue(NumberValue.fromLong(defaultSortDirection.getCode()), cache);
        }
        // The value is pushed before the reference is swapped. It is pushed even when the same
        // formula is set again, which readFrom and readState rely on to refresh it.
        this.groupSortOrderFormula = (ConditionalGroupSortFormulaFieldDefinition)replaceFieldReference(
            this.groupSortOrderFormula, groupSortOrderFormula);
    }

    /**
     * @return Returns the topNValueFormula.
     */
    @Override
    public ConditionalGroupSortFormulaFieldDefinition getTopNValueFormula()
    {
        return topNGroupInfo.topNValueFormula;
    }

    /**
     * Sets the top N value formula, passing it the runtime top N value or percentage.
     */
    void setTopNValueFormula(ConditionalGroupSortFormulaFieldDefinition conditionalGroupSortFormulaFieldDefinition)
    {
        // topNValueIsPercentage picks the value: defaultTopPercentage as a double when set, else
        // defaultTopN as a long. With the flag false and defaultTopN 5, the formula's sort value
        // becomes 5. Set those fields before calling.
        if (conditionalGroupSortFormulaFieldDefinition != null)
        {
            boolean cache = false;
            if (topNGroupInfo.topNValueIsPercentage)
                conditionalGroupSortFormulaFieldDefinition.setSortValue(
                    NumberValue.fromDouble(topNGroupInfo.defaultTopPercentage), cache);
            else
                conditionalGroupSortFormulaFieldDefinition.setSortValue(
                    NumberValue.fromLong(topNGroupInfo.defaultTopN), cache);
        }
        // The formula is stored in topNGroupInfo rather than in a member of this class, and
        // replaceFieldReference counts it there.
        topNGroupInfo.topNValueFormula = (ConditionalGroupSortFormulaFieldDefinition)replaceFieldReference(
            topNGroupInfo.topNValueFormula, conditionalGroupSortFormulaFieldDefinition);
    }

    /**
     * @return boolean FALSE means "N value"; TRUE means "N percent"
     */
    public boolean isTopNPercent()
    {
        return topNGroupInfo.topNValueIsPercentage;
    }

    /**
     * Sets whether the top N value is a percentage.
     */
    void setTopNPercent(boolean isNewPercent)
    {
        // Only stores the flag. An existing top N value formula keeps its previous sort value
        // until setTopNValueFormula runs again.
        topNGroupInfo.topNValueIsPercentage = isNewPercent;
    }

    /**
     * Updates and regenerates all the value range field names from oldFldName/ type to newFldName / type
     */
    void updateValueRangeFieldNames(String oldFldName, String newFldName, FieldDefinitionType type)
    {
        if (valueRangeList == null)
        {
            return;
        }

        // Works on a new list built from the current one and assigns it only after all ranges are
        // rewritten.
        IGroupOptions.ValueRangeList vrl = new IGroupOptions.ValueRangeList(
            valueRangeList);
        int min = vrl.size();

        // Each range is rebuilt with its expression rewritten by replaceFieldReferenceOfType, then
        // removed and reinserted at the same index. The count min therefore stays fixed and range
        // order is kept; with three ranges, indices 0, 1 and 2 are each swapped in place.
        for (int i = 0; i < min; i++)
        {
            IGroupOptions.ValueRange vr = vrl.getValueRange(i);
            String vrFldName = vr.getExpression();
            IGroupOptions.ValueRange vrUpdated = new IGroupOptions.ValueRange(
                vr);
            vrUpdated.setExpression(FormulaFieldDefinition.replaceFieldReferenceOfType(vrFldName, oldFldName, newFldName, type));
            vrl.removeValueRangeAt(i);
            vrl.insertValueRange(vrUpdated, i);
        }

        valueRangeList = vrl;

        // must refresh the groupOrderFormula
        updateGroupOrderFormula(false);
    }

    /**
     * Updates and regenerates all the value range formulas from oldText to newText, given the specified search options.
     */
    void updateValueRangeFormulas(String oldStr, String newStr, boolean caseSensitive,
        boolean wholeWord, boolean regularExpressions, boolean matchAllFormulaObjects)
    {
        if (valueRangeList == null)
        {
            return;
        }

        IGroupOptions.ValueRangeList vrl = new IGroupOptions.ValueRangeList(
            valueRangeList);
        int min = vrl.size();

        for (int i = 0; i < min; i++)
        {
            IGroupOptions.ValueRange vr = vrl.getValueRange(i);
            String vrFormula = vr.getExpression();
            IGroupOptions.ValueRange vrUpdated = new IGroupOptions.ValueRange(
                vr);
            // Same in-place swap as updateValueRangeFieldNames, but the expression is rewritten by
            // text search with the given case, whole-word, regular-expression and match-all
            // options.
            vrUpdated.setExpression(FormulaFieldDefinition.replaceFieldReference(vrFormula, oldStr, newStr, caseSensitive, wholeWord,
                regularExpressions, matchAllFormulaObjects));
            vrl.removeValueRangeAt(i);
            vrl.insertValueRange(vrUpdated, i);
        }

        valueRangeList = vrl;

        // must refresh the groupOrderFormula
        updateGroupOrderFormula(false);
    }

    /**
     * Writes the options as a TSLV record.
     */
    @Override
    public void save(ITslvOutputRecordArchive archive, IReportDefinition claReportDefinition)
        throws SaveLoadException, ArchiveException
    {
        // The layout must match readFrom item for item. readFrom opens the same record id and
        // reads the same sequence, guarding each later group by the remaining record length.
        archive.startRecord(229, 1792, 2);
        {
            FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver)claReportDefinition.getFieldManager();
            // condition field
            fieldArchiver.writeField(conditionField, archive);

            // condition
            archive.writeLength(groupCondition);

            // direction, written twice
            archive.writeLength(direction.getCode());
            // readFrom reads this second copy and discards it.
            archive.writeLength(direction.getCode());

            // not specified name
            archive.storeString(notSpecifiedName);

            // top N group info
            archive.storeInt16(topNGroupInfo.individualGroups);
            archive.storeBoolean(topNGroupInfo.discardOtherGroups);
            archive.storeString(topNGroupInfo.othersName);

            // group name field and group order formula
            fieldArchiver.writeField(groupNameField, archive);
            fieldArchiver.writeField(groupOrderFormula, archive);

            // aligned condition field is always -1
            archive.storeInt16(-1);
            archive.storeBoolean(showLastDateInPeriod);
            archive.storeBoolean(suppressRowColumnTotals);
            // whether a value range list follows the record
            archive.storeBoolean(valueRangeList != null);
            archive.storeBoolean(suppressRowColumnLabels);
            archive.storeBoolean(suppressOthersGroup);

            fieldArchiver.writeField(groupNameFormula, archive);

            archive.storeBoolean(groupHierarchically);
            fieldArchiver.writeField(parentIDField, archive);
            fieldArchiver.writeField(instanceIDField, archive);
            // Written as the format's value; readFrom turns it back with GroupNameFormat.fromInt.
            archive.writeLength(groupNameFormat.getValue());
            archive.storeDouble(topNGroupInfo.topPercentage);
            // crosstab direction/index pairs
            archive.storeUInt16(crosstabDirectionIndexPairs.size());
            // Each pair is two 16-bit ints, direction then field index, after a 16-bit count.
            // readFrom appends them in the same order.
            for (int i = 0, num = crosstabDirectionIndexPairs.size(); i < num; i++)
            {
                int pair1 = crosstabDirectionIndexPairs.getFirst(i);
                int pair2 = crosstabDirectionIndexPairs.getSecond(i);
                archive.storeInt16(pair1);
                archive.storeInt16(pair2);
            }
            // top N groups
            archive.storeBoolean(topNGroupInfo.withTies);
            fieldArchiver.writeField(topNGroupInfo.topNValueFormula, archive);
            archive.storeBoolean(topNGroupInfo.topNValueIsPercentage);
            fieldArchiver.writeField(groupSortOrderFormula, archive);

            // readFrom reads this flag after the group sort order formula and ignores it.
            archive.storeBoolean(false);
            // runtime top N values
            archive.storeInt16(topNGroupInfo.defaultTopN);
            archive.storeDouble(topNGroupInfo.defaultTopPercentage);
            // The default direction closes the last group. A record that ends before this group
            // makes readFrom derive the runtime values instead.
            archive.writeLength(defaultSortDirection.getCode());

            archive.endRecord();
            // The list follows the main record, as the boolean written inside it announces.
            if (valueRangeList != null)
                valueRangeList.save(archive);
        }
        // An empty closing record; readFrom opens and closes the same id.
        archive.startRecord(230, 1792, 0);
        archive.endRecord();
    }

    /**
     * Reads the options from a TSLV record.
     * 
     * @param pair The GroupAreaPair, may be null.
     */
    void readFrom(ITslvInputRecordArchive inputArchive, IReportDefinition reportDefinition,
        AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException
    {
        // Expects fresh options: the asserts below require each field reference to still be null,
        // so the setters here only add dependencies.
        inputArchive.startRecord(229, 1792, 101);
        {
            FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver)reportDefinition.getFieldManager();

            // condition field
            FieldDefinition conditionField = fieldArchiver.readField(inputArchive);
            CrystalAssert.assertTrue(this.conditionField == null,
                "Faield Assert: conditionField == null");
            // Set before the condition and direction are read, so adjustGroupCondition below
            // checks the condition against this field's value type.
            setConditionField(conditionField);

            // condition
            groupCondition = inputArchive.readCount();

            // direction
            direction = SortDirection.fromCode(inputArchive.readCount());
            // A reserved direction marks the report document as missing a feature, but the
            // direction is still kept.
            if (direction == SortDirection.reservedOrder)
            {
                reportDefinition.getReportDocument().setMissingFeature(
                    MissingFeatureType.reservedFeatureFeature, true);
            }

            // Stored directly rather than through setGroupCondition, so no group order formula is
            // regenerated here.
            groupCondition = adjustGroupCondition(groupCondition, this.conditionField, direction);
            // second copy of the direction
            inputArchive.readCount();

            // not specified name
            String dummyNotSpecifiedName = inputArchive.loadString();
            // An empty or null stored name falls back to the localized default.
            setNotSpecifiedName(dummyNotSpecifiedName);

            // top N group info
            topNGroupInfo.individualGroups = inputArchive.loadInt16();
            topNGroupInfo.discardOtherGroups = inputArchive.loadBoolean();
            topNGroupInfo.othersName = inputArchive.loadString();

            // group name field
            CrystalAssert.assertTrue(groupNameField == null,
                "Failed Assert: groupNameField == null");
            GroupNameFieldDefinition groupNameField = (GroupNameFieldDefinition)fieldArchiver.readField(inputArchive);
            setGroupNameField(groupNameField);
            // group order formula
            CrystalAssert.assertTrue(groupOrderFormula == null,
                "Failed Assert: groupOrderFormula == null");
            FormulaFieldDefinition groupOrderFormula = (FormulaFieldDefinition)fieldArchiver.readField(inputArchive);
            setGroupOrderFormula(groupOrderFormula);
            // aligned condition field
            int alignedConditionField = inputArchive.loadInt16();
            showLastDateInPeriod = inputArchive.loadBoolean();
            suppressRowColumnTotals = inputArchive.loadBoolean();
            // Only remembered here. The list itself follows the record and is loaded after
            // endRecord.
            boolean hasValueRangeList = inputArchive.loadBoolean();

            CrystalAssert.assertTrue(groupAreaPair == null,
                "Failed Assert: groupAreaPair == null");
            // The area pair and the archived group name field must agree.
            if (groupNameField != null && pair != null)
                CrystalAssert.assertTrue(groupNameField.getGroupNum() == pair.getGroupLevel(),
                    "Failed Assert: groupNameFieldDef.getGroupN() == groupAreaPair.getGroupLevel()");
            // With a pair, setGroupAreaPair also forces the group type to STANDARD and takes
            // groupN from the pair's level.
            if (pair != null)
                setGroupAreaPair(pair);
            // From here on each group is optional. A record that ends early leaves the remaining
            // members at their current values.
            if (inputArchive.getRemainingRecordLength() > 0)
                suppressRowColumnLabels = inputArchive.loadBoolean();
            if (inputArchive.getRemainingRecordLength() > 0)
                suppressOthersGroup = inputArchive.loadBoolean();

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                CrystalAssert.assertTrue(groupNameFormula == null,
                    "Failed Assert: groupNameFormula == null");
                FormulaFieldDefinition groupNameFormula = (FormulaFieldDefinition)fieldArchiver.readField(inputArchive);
                setGroupNameFormula(groupNameFormula);
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                // The flag is read before the two ID fields, then kept only if the check below
                // finds two distinct ones.
                groupHierarchically = inputArchive.loadBoolean();
                FieldDefinition parentIDField = fieldArchiver.readField(inputArchive);
                CrystalAssert.assertTrue(this.parentIDField == null, "Failed Assert: parentIDField == null");
                setParentIDField(parentIDField);
                FieldDefinition instanceIDField = fieldArchiver.readField(inputArchive);
                CrystalAssert.assertTrue(this.instanceIDField == null, "Failed Assert: instanceIDField == null");
                setInstanceIDField(instanceIDField);
                // Hierarchical grouping needs two distinct ID fields.
                if ((this.instanceIDField != null) && (this.parentIDField != null))
                {
                    if (this.instanceIDField == this.parentIDField)
                        groupHierarchically = false;
                }
                else
                    groupHierarchically = false;
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                this.groupNameFormat = GroupNameFormat.fromInt(inputArchive.readCount());
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                topNGroupInfo.topPercentage = inputArchive.loadDouble();
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                // Pairs are appended to the existing array, which is empty on fresh options.
                int pairNum = inputArchive.loadUInt16();
                for (int i = 0; i < pairNum; i++)
                {
                    int crosstabDimType = inputArchive.loadInt16();
                    int crosstabFieldIndex = inputArchive.loadInt16();
                    this.crosstabDirectionIndexPairs.add(crosstabDimType, crosstabFieldIndex);
                }
            }

            // Take over the aligned condition field when no crosstab pairs were read.
            if (this.crosstabDirectionIndexPairs.isEmpty()
                && (topNGroupInfo.individualGroups > 0 || topNGroupInfo.topPercentage > 0) && alignedConditionField >= 0)
            {
                // Only ascending or descending is expected here, and the pair stores that
                // direction code with the aligned field index. For example, individualGroups 5
                // with aligned field 2 and no stored pairs yields one pair of the direction code
                // and 2. save writes -1, so its records never take this path.
                CrystalAssert.assertTrue(this.direction == SortDirection.ascending || this.direction == SortDirection.descending,
                    "Failed Assert: direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder");
                this.crosstabDirectionIndexPairs.add(direction.getCode(), alignedConditionField);
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                topNGroupInfo.withTies = inputArchive.loadBoolean();
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                FieldDefinition fd = fieldArchiver.readField(inputArchive);
                CrystalAssert.assertTrue(this.topNGroupInfo.topNValueFormula == null,
                    "Failed Assert: topNValueFormula == null");
                // The percentage flag is read before setTopNValueFormula, so the formula gets the
                // percentage or count value it selects.
                topNGroupInfo.topNValueIsPercentage = inputArchive.loadBoolean();
                setTopNValueFormula((ConditionalGroupSortFormulaFieldDefinition)fd);
            }

            if (inputArchive.getRemainingRecordLength() > 0)
            {
                FieldDefinition sortOrderDefinition = fieldArchiver.readField(inputArchive);
                CrystalAssert.assertTrue(this.groupSortOrderFormula == null,
                    "Failed Assert: groupSortOrderFormula == null");
                // The flag that save stores after this formula is read and ignored.
                inputArchive.loadBoolean();
                setGroupSortOrderFormula((ConditionalGroupSortFormulaFieldDefinition)sortOrderDefinition);
            }

            // The group save writes last. When it is present, the formulas set earlier are set
            // again with the runtime values it holds.
            if (inputArchive.getRemainingRecordLength() > 0)
            {
                // runtime top N values and default sort direction
                topNGroupInfo.defaultTopN = inputArchive.loadInt16();
                topNGroupInfo.defaultTopPercentage = inputArchive.loadDouble();
                defaultSortDirection = SortDirection.fromCode(inputArchive.readCount());
                if (defaultSortDirection == SortDirection.reservedOrder)
                {
                    reportDefinition.getReportDocument().setMissingFeature(MissingFeatureType.reservedFeatureFeature,
                        true);
                }
                // Pass the values just read on to the formulas.
                if (topNGroupInfo.topNValueFormula != null)
                    setTopNValueFormula(topNGroupInfo.topNValueFormula);
                if (groupSortOrderFormula != null)
                {
                    setGroupSortOrderFormula(groupSortOrderFormula);
                }
            }
            else
            {
                // older records: take the stored values and the direction
                topNGroupInfo.defaultTopPercentage = topNGroupInfo.topPercentage;
                // For example, an older record with individualGroups 10 gets defaultTopN 10, and
                // the default sort direction equals direction.
                topNGroupInfo.defaultTopN = topNGroupInfo.individualGroups;
                defaultSortDirection = this.direction;
            }
            inputArchive.endRecord();

            // Read after endRecord, because save writes the list after the main record.
            CrystalAssert.assertTrue(valueRangeList == null, "Failed Assert: valueRangeList == null");
            if (hasValueRangeList)
            {
                valueRangeList = IGroupOptions.ValueRangeList.load(inputArchive);
            }
        }
        inputArchive.startRecord(230, 1792, 101);
        inputArchive.endRecord();
    }

    /**
     * Writes all of the "working" data for this object to a binary archive.
     */
    public void writeState(IOutputArchive writer) throws SaveLoadException, ArchiveException
    {
        int i;

        // A true flag means null and nothing else follows; readState tests the negated flag. The
        // order of fields must match readState.
        // Enumerated values go out with writeTag (four bytes), the width readState's readLength reads;
        // writeLength writes a one- or two-byte flags value.
        writer.storeBoolean(conditionField == null);
        if (conditionField != null)
            conditionField.saveType(writer);

        writer.writeTag(groupCondition);
        writer.writeTag(direction.getCode());

        // A count of 0 stands for no list, and then no unspecified values type follows. readState
        // reads the type only for a nonzero count.
        if (valueRangeList == null)
        {
            writer.storeUInt16(0);
        }
        else
        {
            int min = valueRangeList.size();
            writer.storeUInt16(min);
            for (i = 0; i < min; i++)
            {
                IGroupOptions.ValueRange valueRange = valueRangeList.getValueRange(i);
                writer.storeString(valueRange.getName());
                writer.storeString(valueRange.getExpression());
            }
            writer.writeTag(valueRangeList.getUnspecifiedValuesType().getValue());
        }

        writer.storeString(notSpecifiedName);

        writer.storeUInt16(topNGroupInfo.individualGroups);
        writer.storeBoolean(topNGroupInfo.discardOtherGroups);
        writer.storeString(topNGroupInfo.othersName);

        writer.storeBoolean(showLastDateInPeriod);
        writer.storeBoolean(suppressRowColumnTotals);
        writer.storeBoolean(suppressRowColumnLabels);

        // The area pair is written as its index in the report's area pair list, which readState
        // resolves back with getAreaPairAt.
        writer.storeBoolean(groupAreaPair == null);
        if (groupAreaPair != null)
            writer.storeUInt16(groupAreaPair.getReport().indexOfAreaPair(groupAreaPair));

        writer.storeBoolean(suppressOthersGroup);

        // Formula members go through FormulaFieldDefinition.writeDefinition, matching
        // readDefinition in readState.
        FormulaFieldDefinition.writeDefinition(writer, groupNameFormula);

        writer.storeBoolean(groupHierarchically);
        writer.storeBoolean(parentIDField == null);
        if (parentIDField != null)
            parentIDField.saveType(writer);
        writer.storeBoolean(instanceIDField == null);
        if (instanceIDField != null)
            instanceIDField.saveType(writer);

        writer.writeTag(groupNameFormat.getValue());

        writer.storeDouble(topNGroupInfo.topPercentage);

        // The count is written once in the loop initializer, before the first pair.
        for (i = 0, writer.storeUInt16(crosstabDirectionIndexPairs.size()); i < crosstabDirectionIndexPairs
            .size(); i++)
        {
            int type = crosstabDirectionIndexPairs.getFirst(i);
            int index = crosstabDirectionIndexPairs.getSecond(i);
            writer.storeUInt16(type);
            writer.storeUInt16(index);
        }

        writer.storeBoolean(topNGroupInfo.withTies);

        FormulaFieldDefinition.writeDefinition(writer, topNGroupInfo.topNValueFormula);

        writer.storeBoolean(topNGroupInfo.topNValueIsPercentage);

        FormulaFieldDefinition.writeDefinition(writer, groupSortOrderFormula);
        // runtime top N values and default sort direction
        writer.storeInt32(topNGroupInfo.defaultTopN);
        writer.storeDouble(topNGroupInfo.defaultTopPercentage);
        writer.writeTag(defaultSortDirection.getCode());
    }

    /**
     * Reads all of the "working" data for this object from a binary archive, in the order written by writeState.
     */
    public void readState(IInputArchive reader, IFieldManager fieldManager) throws ArchiveException,
        SaveLoadException
    {
        int i, min;

        // Each negated boolean mirrors a null flag from writeState, and the field is loaded only
        // when it was present.
        if (! reader.loadBoolean())
        {
            setConditionField(fieldManager.loadFieldDefinition(reader, null));
        }
        // Condition and direction are assigned directly, then the condition is checked against the
        // condition field just loaded.
        groupCondition = reader.readLength();
        direction = SortDirection.fromCode(reader.readLength());
        groupCondition = adjustGroupCondition(groupCondition, conditionField, direction);

        min = reader.loadUInt16();
        if (min != 0)
        {
            // Assigned directly without setValueRangeList, so the group order formula is not
            // regenerated and notSpecifiedName is not reset here.
            valueRangeList = new IGroupOptions.ValueRangeList();
            for (i = 0; i < min; i++)
            {
                String name = reader.loadString();
                String formula = reader.loadString();
                IGroupOptions.ValueRange valueRange = new IGroupOptions.ValueRange(name, formula);
                valueRangeList.addValueRange(valueRange);
            }
            IGroupOptions.UnspecifiedValuesType uvt = IGroupOptions.UnspecifiedValuesType.fromValue(reader.readLength());
            valueRangeList.setUnspecifiedValuesType(uvt);
        }

        setNotSpecifiedName(reader.loadString());

        topNGroupInfo.individualGroups = reader.loadUInt16();
        topNGroupInfo.discardOtherGroups = reader.loadBoolean();
        topNGroupInfo.othersName = reader.loadString();

        showLastDateInPeriod = reader.loadBoolean();
        suppressRowColumnTotals = reader.loadBoolean();
        suppressRowColumnLabels = reader.loadBoolean();

        if (! reader.loadBoolean())
        {
            int pairIndex = reader.loadUInt16();
            // The index is resolved in the field manager's report definition. setGroupAreaPair
            // then registers this object with the pair.
            setGroupAreaPair((AreaPair.GroupAreaPair)fieldManager.getReportDefinition().getAreaPairAt(pairIndex));
        }

        suppressOthersGroup = reader.loadBoolean();

        groupNameFormula = FormulaFieldDefinition.readDefinition(reader, fieldManager, this);

        groupHierarchically = reader.loadBoolean();
        if (! reader.loadBoolean())
        {
            setParentIDField(fieldManager.loadFieldDefinition(reader, null));
        }
        if (! reader.loadBoolean())
        {
            setInstanceIDField(fieldManager.loadFieldDefinition(reader, null));
        }

        this.groupNameFormat = GroupNameFormat.fromInt(reader.readLength());
        topNGroupInfo.topPercentage = reader.loadDouble();

        for (i = 0, min = reader.loadUInt16(); i < min; i++)
        {
            int type = reader.loadUInt16();
            int index = reader.loadUInt16();
            crosstabDirectionIndexPairs.add(type, index);
        }

        topNGroupInfo.withTies = reader.loadBoolean();

        // Both formulas are held in locals and set only after the runtime top N values and default
        // direction are read. setTopNValueFormula and setGroupSortOrderFormula then push current
        // sort values into them.
        ConditionalGroupSortFormulaFieldDefinition topNvalue = (ConditionalGroupSortFormulaFieldDefinition)FormulaFieldDefinition
            .readDefinition(reader, fieldManager, this);

        topNGroupInfo.topNValueIsPercentage = reader.loadBoolean();
        ConditionalGroupSortFormulaFieldDefinition sortOrder = (ConditionalGroupSortFormulaFieldDefinition)FormulaFieldDefinition
            .readDefinition(reader, fieldManager, this);
        topNGroupInfo.defaultTopN = reader.loadInt32();
        topNGroupInfo.defaultTopPercentage = reader.loadDouble();
        defaultSortDirection = SortDirection.fromCode(reader.readLength());
        setTopNValueFormula(topNvalue);
        setGroupSortOrderFormula(sortOrder);
    }

    /**
     * Resets a grouping condition that is out of range for the value type of the condition field.
     * 
     * @return the condition to use for this Field.
     */
    private static int adjustGroupCondition(int groupCondition, FieldDefinition cf,
        SortDirection direction)
    {
        // A null field leaves the condition unchanged. Otherwise an out-of-range value becomes 0.
        boolean isInvalidConditionValue = false;
        if (cf != null)
        {
            // Accepted ranges by value type code: 8 takes 0 to 6, 9 takes 0 to 7, 10 takes 0 to 3,
            // 15 takes 0 to 11, and any other type only 0. For example, a field with code 10 and
            // condition 5 comes back as 0.
            switch (cf.getValueType().value())
            {
                case 8:
                {
                    if ((groupCondition < 0) || (groupCondition >= 7))
                        isInvalidConditionValue = true;

                    // Within this case, a field whose value type is dateType keeps only condition
                    // 0 unless the direction is reservedOrder.
                    if (cf != null
                        && cf.getValueType() == ValueType.dateType
                        && direction != SortDirection.reservedOrder
                        && groupCondition != 0)
                    {
                        isInvalidConditionValue = true;
                    }
                    break;
                }

                case 9:
                {
                    if ((0 <= groupCondition)
                        && (groupCondition < 8))
                        ;
                    else
                        isInvalidConditionValue = true;
                    break;
                }

                case 10:
                {
                    if ((0 <= groupCondition)
                        && (groupCondition < 4))
                        ;
                    else
                        isInvalidConditionValue = true;
                    break;
                }
                case 15:
                {
                    if ((0 <= groupCondition) && (groupCondition < 12))
                        ;
                    else
                        isInvalidConditionValue = true;
                    break;
                }
                default:
                    isInvalidConditionValue = (groupCondition != 0);
                    break;
            }

            if (isInvalidConditionValue == true)
                groupCondition = 0;
        }
        return groupCondition;
    }

    /**
     * Returns true for a specified order whose unspecified values type is none.
     */
    @Override
    public boolean isNoneUnspecified()
    {
        return direction == SortDirection.specifiedOrder && valueRangeList != null
            && valueRangeList.getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES;
    }

    /**
     * Returns true for a specified order whose unspecified values type is all.
     */
    @Override
    public boolean isAllUnspecified()
    {
        return direction == SortDirection.specifiedOrder && valueRangeList != null
            && valueRangeList.getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.MERGE_VALUES;
    }

    /**
     * Adds the fields this group depends on to a set of objects.
     */
    public void addDependencyFields(Set objectSet, DependencyFieldSetOptions dependencyFieldSetOptions)
    {
        // The order formula is added when asked for or when needsGroupOrderFormula holds. The name
        // formula is added only when asked for.
        if (dependencyFieldSetOptions.includeGroupOrderFormula || needsGroupOrderFormula())
            FieldDefinition.buildDependencyFieldSet(groupOrderFormula, objectSet, dependencyFieldSetOptions);
        if (dependencyFieldSetOptions.includeGroupNameFormula)
            FieldDefinition.buildDependencyFieldSet(groupNameFormula, objectSet, dependencyFieldSetOptions);
        // The sort order and top N value formulas are not added.
        FieldDefinition.buildDependencyFieldSet(groupNameField, objectSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(conditionField, objectSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(parentIDField, objectSet, dependencyFieldSetOptions);
        FieldDefinition.buildDependencyFieldSet(instanceIDField, objectSet, dependencyFieldSetOptions);
    }

    /**
     * Returns groupAreaPair.
     */
    @Override
    public AreaPair.GroupAreaPair getGroupAreaPair()
    {
        return groupAreaPair;
    }

    /**
     * Sets groupAreaPair.
     */
    void setGroupAreaPair(AreaPair.GroupAreaPair groupAreaPair)
    {
        // This object unregisters from the old pair before the reference changes. Area pairs are
        // not counted by replaceFieldReference.
        if (this.groupAreaPair != null)
            this.groupAreaPair.removeDependent(this);
        this.groupAreaPair = groupAreaPair;

        // A standard group without a pair keeps no generated name field or formulas, so all three
        // are released. Other group types keep theirs.
        if (groupAreaPair == null && groupType == GroupType.STANDARD)
        {
            setGroupNameField(null);
            setGroupOrderFormula(null);
            setGroupNameFormula(null);
        }
        // A new pair makes this a standard group at the pair's level in the pair's report. The
        // generated objects are then refreshed, which only acts in a mast copy.
        if (groupAreaPair != null)
        {
            groupAreaPair.addDependent(this);
            reportDefinition = groupAreaPair.getReport();
            groupType = GroupType.STANDARD;
            groupN = groupAreaPair.getGroupLevel();
            final boolean newInstance = false;
            // Refresh the group name field and group order formula after
            // updating group (groupType, groupN) above.
            updateGroupNameField(newInstance);
            updateGroupOrderFormula(newInstance);
        }
    }

    @Override
    public boolean getShowLastDateInPeriod()
    {
        return showLastDateInPeriod;
    }

    void setShowLastDateInPeriod(boolean showLastDateInPeriod)
    {
        this.showLastDateInPeriod = showLastDateInPeriod;
    }

    @Override
    public boolean getSuppressRowColumnTotals()
    {
        return suppressRowColumnTotals;
    }

    void setSuppressRowColumnTotals(boolean suppressRowColumnTotals)
    {
        this.suppressRowColumnTotals = suppressRowColumnTotals;
    }

    @Override
    public boolean getSuppressRowColumnLabels()
    {
        return suppressRowColumnLabels;
    }

    void setSuppressRowColumnLabels(boolean suppressRowColumnLabels)
    {
        this.suppressRowColumnLabels = suppressRowColumnLabels;
    }

    @Override
    public boolean getSuppressOthersGroup()
    {
        return suppressOthersGroup;
    }

    void setSuppressOthersGroup(boolean suppressOthersGroup)
    {
        this.suppressOthersGroup = suppressOthersGroup;
    }

    @Override
    public boolean isGroupHierarchically()
    {
        // The stored flag counts only with two distinct ID fields, while setGroupHierarchically
        // stores it unchecked.
        return (groupHierarchically) && (this.parentIDField != null)
            && (this.instanceIDField != null) && (this.parentIDField != this.instanceIDField);
    }

    void setGroupHierarchically(boolean groupHierarchically)
    {
        this.groupHierarchically = groupHierarchically;
    }

    void setParentIDField(FieldDefinition parentIDField)
    {
        // replaceFieldReference keeps a single registration when the same field also serves as,
        // say, the condition field.
        this.parentIDField = replaceFieldReference(this.parentIDField, parentIDField);
    }

    void setInstanceIDField(FieldDefinition instanceIDField)
    {
        this.instanceIDField = replaceFieldReference(this.instanceIDField, instanceIDField);
    }

    @Override
    public FieldDefinition getParentIDField()
    {
        return parentIDField;
    }

    @Override
    public FieldDefinition getInstanceIDField()
    {
        return instanceIDField;
    }

    @Override
    public GroupType getGroupType()
    {
        return groupType;
    }

    /**
     * Synchronizes the value range fields with the condition field.
     */
    void syncValueRangeFieldName()
    {
        if (valueRangeList == null || valueRangeList.size() == 0)
        {
            return;
        }

        // A condition field is needed whenever ranges exist, since its name is read here.
        String cfName = conditionField.getName();
        IGroupOptions.ValueRange vr = valueRangeList.getValueRange( 0);
        String vrFormula = vr.getExpression();
        // Keep the part after the first dot, up to a closing brace.
        String vrFieldName = vrFormula;
        // For an expression such as {T.City} = 1, the text after the first dot is City} = 1, and
        // the brace at index 4 cuts it to City. Without a dot, indexOf gives -1 and the whole text
        // is kept; a brace at index 0 is not cut.
        int firstDot = vrFieldName.indexOf('.');
        vrFieldName = vrFieldName.substring(firstDot + 1);
        int indexOfBrace = vrFieldName.indexOf('}');
        if (indexOfBrace > 0)
            vrFieldName = vrFieldName.substring(0, indexOfBrace);

        if ( vrFieldName.equals(cfName) )
            return;

        // Only the first range is examined. The replacement then runs over every range
        // (case-sensitive, not whole-word, no regular expressions) and regenerates the group order
        // formula.
        updateValueRangeFormulas(vrFieldName, cfName, true, false, false, false);
    }

    public boolean isValueRangeValid()
    {
        // A specified order with no ranges is invalid; every other direction passes.
        if (direction == SortDirection.specifiedOrder && (valueRangeList == null || valueRangeList.size() == 0))
        {
            return false;
        }

        return true;
    }

    @Override
    public IntegerPairArray getIndexPairs()
    {
        return crosstabDirectionIndexPairs;
    }

    void setCrosstabDirectionIndexPairs(IntegerPairArray pairs)
    {
        this.crosstabDirectionIndexPairs = new IntegerPairArray(pairs);
    }

    @Override
    public boolean isIndexEqual(IntegerPairArray pairs)
    {
        return this.crosstabDirectionIndexPairs.equals(pairs);
    }

    /**
     * Updates the group name field, given current (groupN, groupType).
     */
    private void updateGroupNameField(boolean newInstance)
    {
        // only a mast copy with a report definition is updated
        if (!mastCopy || reportDefinition == null)
            return;

        // get groupN value form groupAreaPair
        if (groupType == GroupType.STANDARD)
        {
            // A standard group takes its number from the area pair and is left alone until it has
            // one.
            if (groupAreaPair == null)
                return;

            groupN = groupAreaPair.getGroupLevel();
        }
        else
        {
            // Other group types must have had groupN set beforehand, for example by initialize.
            CrystalAssert.assertTrue(groupN != -1, "Failed Assert: groupN != -1");
        }

        // newInstance discards the current field, so a new one is fetched below.
        if (newInstance)
            setGroupNameField(null);

        if (groupNameField == null)
        {
            IFieldManager fieldManager = reportDefinition.getFieldManager();
            if (fieldManager != null)
            {
                // The field manager supplies the name field for this (groupType, groupN).
                setGroupNameField(fieldManager.getGroupNameField(groupType, groupN));
            }
        }
        else
        {
            // An existing field is retargeted in place instead of being replaced.
            groupNameField.setGroupType(groupType);
            groupNameField.setGroupNum(groupN);
        }
    }

    /**
     * Updates the group order formula, given current (groupN, groupType). Compiles the formula.
     */
    private void updateGroupOrderFormula(boolean newInstance)
    {
        // only a mast copy with a report definition is updated
        if (!mastCopy || reportDefinition == null)
            return;

        if (groupType == GroupType.STANDARD)
        {
            if (groupAreaPair == null)
                return;
            groupN = groupAreaPair.getGroupLevel();
        }
        else
        {
            CrystalAssert.assertTrue(groupN != -1, "Failed Assert: groupN != -1");
        }

        String patternString;
        // Type code 1 selects the column pattern, 2 row, 3 detail value grid, and any other code
        // the group pattern. For example, a row group with groupN 2 gets the name Row #2 Order.
        switch (groupType.getValue())
        {
            case 1:
                patternString = COLUMN_ORDER_LABEL_PATTERN;
                break;
            case 2:
                patternString = ROW_ORDER_LABEL_PATTERN;
                break;
            case 3:
                patternString = DETAIL_VALUE_GRID_ORDER_LABEL_PATTERN;
                break;
            default:
                patternString = GROUP_ORDER_LABEL_PATTERN;
                break;
        }
        String formulaName = MessageFormat.format(patternString, new Object[] { new Integer(
            this.groupN) });
        if (newInstance)
            setGroupOrderFormula(null);
        if (groupOrderFormula == null)
        {
            IFieldManager fieldManager = reportDefinition.getFieldManager();
            if (fieldManager != null)
            {
                // An existing formula with that name is reused before a new group order formula is
                // created.
                FormulaFieldDefinition groupOrder = fieldManager.getFormulaFieldByName(formulaName);

                if (groupOrder == null)
                {
                    groupOrder = fieldManager.createFormulaField(formulaName,
                        FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
                }
                setGroupOrderFormula(groupOrder);
            }
        }
        else
        {
            // An existing formula is renamed, so it follows changes of groupN or type.
            groupOrderFormula.setName(formulaName);
        }

        // Compile the formula.
        if (this.groupOrderFormula != null)
        {
            String oldFormulaText = this.groupOrderFormula.getFormulaText();
            String newFormulaText = buildGroupOrderFormulaText();

            // The texts are compared first, so an unchanged formula is neither recompiled nor
            // announced to its dependents.
            if (!oldFormulaText.equals(newFormulaText))
            {
                this.groupOrderFormula.setFormulaText(newFormulaText, FormulaInfo.Syntax.crystalSyntax);
                try
                {
                    // Compiled against the report document's null report formula context. A
                    // failure is logged and asserted, and the new text stays set.
                    this.groupOrderFormula.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
                }
                catch (FormulaException e)
                {
                    Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition");
                    logger.log(Level.WARN, "Failed to compile group order formula.", e);
                    CrystalAssert.assertTrue(false, "Failed to compile group order formula");
                }

                // Notify the dependents that the formula text changed.
                this.groupOrderFormula.notifyDependentsOfType(ChangeType.FORMULA_TEXT_CHANGED);
            }
        }
    }

    /**
     * @return Text of the group order formula, in Crystal syntax.
     */
    String buildGroupOrderFormulaText()
    {
        // Without a condition field the text is just the unspecified values type's value, which is
        // MERGE_VALUES when there is no list.
        int n = 0;
        IGroupOptions.UnspecifiedValuesType unspecifiedValuesType = IGroupOptions.UnspecifiedValuesType.MERGE_VALUES;

        StringBuilder groupOrderText = new StringBuilder();
        if (conditionField != null)
        {
            if (valueRangeList != null)
            {
                n = valueRangeList.size();
                unspecifiedValuesType = valueRangeList.getUnspecifiedValuesType();
            }
            String cfName = conditionField.getFormulaForm();
            groupOrderText.append("if IsNull (");
            groupOrderText.append(cfName);
            groupOrderText.append(")\r\nthen ");
            groupOrderText.append(unspecifiedValuesType.getValue());
            groupOrderText.append("\r\nelse ");
            // Range i gets i - n - 1, so every range value is negative and earlier ranges sort
            // lower. With two ranges e0 and e1 the text reads if IsNull (f) then U else if e0 then
            // -3 else if e1 then -2 else U, where U is the unspecified values type's value.
            for (int i = 0; i < n; i++)
            {
                IGroupOptions.ValueRange vr = valueRangeList.getValueRange(i);
                groupOrderText.append("if ");
                groupOrderText.append(vr.getExpression());
                groupOrderText.append("\r\nthen ");
                groupOrderText.append(i - n - 1);
                groupOrderText.append("\r\nelse ");
            }
        }
        // This final else covers records matching no range, and with no condition field it is the
        // whole formula.
        groupOrderText.append(unspecifiedValuesType.getValue());

        return groupOrderText.toString();
    }

    /**
     * @return FormulaDefinition for the group selection formula.
     */
    @Override
    public FormulaFieldDefinition createGroupSelectionFormula()
    {
        // Requires reportDefinition. Returns null only when the report has no field manager.
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        if (fieldManager == null)
            return null;

        // Each call creates a new unnamed formula field, and getFormulaField calls this on every
        // use.
        String formulaName = "";
        FormulaFieldDefinition groupSelection =
            fieldManager.createFormulaField(formulaName, FormulaFieldDefinitionBase.FormulaType.groupSelectionFormula);

        // Compile the formula.
        groupSelection.setFormulaText(buildGroupSelectionText(), FormulaInfo.Syntax.crystalSyntax);
        try
        {
            groupSelection.compile(reportDefinition.getReportDocument().getNullReportFormulaContext());
        }
        catch (FormulaException e)
        {
            Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition");
            logger.log(Level.WARN, "Failed to compile group selection formula.", e);
            CrystalAssert.assertTrue(false, "Failed to compile group order formula");
        }

        return groupSelection;
    }

    /**
     * @return Text of the group selection formula.
     */
    String buildGroupSelectionText()
    {
        StringBuilder groupSelectionText = new StringBuilder();
        if (conditionField != null)
        {
            int n = 0;
            if (valueRangeList != null)
            {
                n = valueRangeList.size();
            }
            // Ranges are joined by or and a line break, each in parentheses: two ranges give (e0)
            // or, then (e1). No condition field or no ranges gives empty text.
            for (int i = 0; i < n; i++)
            {
                IGroupOptions.ValueRange vr = valueRangeList.getValueRange(i);
                if (i > 0)
                {
                    groupSelectionText.append(" or\r\n");
                }
                groupSelectionText.append("(");
                groupSelectionText.append(vr.getExpression());
                groupSelectionText.append(")");
            }
        }

        return groupSelectionText.toString();
    }

    /**
     * Replaces a field reference, keeping this object registered as a dependent only while some member still refers
     * to the field.
     */
    FieldDefinition replaceFieldReference(FieldDefinition oldFd, FieldDefinition newFd)
    {
        // Must be called before the caller assigns the member, because the counts below still
        // include the old reference and exclude the new one.
        if (oldFd == newFd)
            return oldFd;

        // remove old field dependencies
        if (oldFd != null)
        {
            // A count of exactly 1 means the member being replaced is the last one holding oldFd,
            // so the registration can go; with 2 or more another member still needs it. For
            // example, with the condition field also used as parent ID field, clearing the parent
            // ID counts 2 and stays registered.
            int dependency = 0;
            if (conditionField == oldFd)
                dependency++;
            if (parentIDField == oldFd)
                dependency++;
            if (instanceIDField == oldFd)
                dependency++;
            if (groupNameField == oldFd)
                dependency++;
            if (groupOrderFormula == oldFd)
                dependency++;
            if (groupNameFormula == oldFd)
                dependency++;
            if (groupSortOrderFormula == oldFd)
                dependency++;
            if (topNGroupInfo.topNValueFormula == oldFd)
                dependency++;

            if (dependency == 1)
                oldFd.removeDependent(this);
        }

        // add field dependencies
        if (newFd != null)
        {
            // A count of 0 means no member yet holds newFd, so this object registers once.
            // Otherwise it is already registered.
            int dependency = 0;
            if (conditionField == newFd)
                dependency++;
            if (parentIDField == newFd)
                dependency++;
            if (instanceIDField == newFd)
                dependency++;
            if (groupNameField == newFd)
                dependency++;
            if (groupOrderFormula == newFd)
                dependency++;
            if (groupNameFormula == newFd)
                dependency++;
            if (groupSortOrderFormula == newFd)
                dependency++;
            if (topNGroupInfo.topNValueFormula == newFd)
                dependency++;

            if (dependency == 0)
                newFd.addDependent(this);
        }

        // The caller stores the returned reference in its member.
        return newFd;
    }

    @Override
    public boolean matches(IFetchFieldValues currentRecordFetcher) throws FieldFetchException
    {
        // With a specified order whose unspecified values type is none, a record
        // whose group order value is 1 is left out.
        if (getSortDirection() == SortDirection.specifiedOrder
            && getValueRangeList() != null
            && getValueRangeList().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES)
        {
            FieldDefinition groupOrderDefinition = getGroupOrderFormula();

            // Checked only when the formula exists and is needed. It is expected to be evaluated
            // while reading, and its value is fetched for the current record.
            if (groupOrderDefinition != null && needsGroupOrderFormula())
            {
                CrystalAssert.assertTrue(groupOrderDefinition.isEvaluatedWhileReading(),
                    "Failed Assert: groupOrderFormula.isRecurringField ()");

                CrystalValue groupOrderDataValue = currentRecordFetcher.fetchFieldValue(groupOrderDefinition);
                CrystalAssert.assertTrue(groupOrderDataValue.getValueType().isNumeric(),
                    "Failed Assert: groupOrderDataValue.getValueType().isNumber ()");

                // Every other value keeps the record.
                if (((NumericValue)groupOrderDataValue).getInt() == 1)
                    return false;
            }
        }

        return true;
    }

    @Override
    public int getGroupIndex()
    {
        return groupN;
    }

    @Override
    public FieldDefinition getGroupField()
    {
        return conditionField;
    }

    @Override
    public int getGroupFieldKind()
    {
        return groupCondition;
    }

    /**
     * Ascending and descending sort; original order does not sort the groups.
     */
    @Override
    public boolean isNoSort()
    {
        return direction == SortDirection.originalOrder;
    }

    @Override
    public boolean isSpecified()
    {
        return direction == SortDirection.specifiedOrder;
    }

    /**
     * Options that have a field to group on are in use.
     */
    @Override
    public boolean isEnabled()
    {
        return conditionField != null;
    }

    @Override
    public String getGroupNameText()
    {
        return notSpecifiedName;
    }

    @Override
    public FormulaDescription getConditionFormula()
    {
        return getGroupOrderFormulaDescription();
    }

    @Override
    public FormulaDescription getSortFormula()
    {
        return getGroupSortOrderFormulaDescription();
    }

    @Override
    public ConditionalGroupSortFormulaFieldDefinition getConditionalSortField()
    {
        return groupSortOrderFormula;
    }

    @Override
    public ConditionalGroupSortFormulaFieldDefinition getConditionalSortFieldAlt()
    {
        return getTopNValueFormula();
    }

    @Override
    public boolean isKeepTogether()
    {
        return showLastDateInPeriod;
    }

    @Override
    public boolean isRepeatHeader()
    {
        return suppressRowColumnTotals;
    }

    @Override
    public boolean isSortAscending()
    {
        return suppressRowColumnLabels;
    }

    @Override
    public boolean isCustomized()
    {
        return suppressOthersGroup;
    }

    @Override
    public boolean isDrillDown()
    {
        return isGroupHierarchically();
    }

    @Override
    public FieldDefinition getDrillField()
    {
        return parentIDField;
    }

    @Override
    public FieldDefinition getSecondaryField()
    {
        return instanceIDField;
    }

    @Override
    public FormulaFieldDefinition getFormulaFieldAlt()
    {
        return groupOrderFormula;
    }

    @Override
    public FormulaFieldDefinition getFormulaField()
    {
        // Builds a new group selection formula on each call rather than returning a stored one.
        return createGroupSelectionFormula();
    }

    @Override
    public IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    @Override
    public int getGroupN()
    {
        return groupN;
    }

    /**
     * Returns a description of the group name formula, or null if there is none.
     */
    @Override
    public FormulaDescription getGroupNameFormulaDescription()
    {
        return ((groupNameFormula == null) ? (null) : new FormulaDescription(
            groupNameFormula.getName(), groupNameFormula.getFormulaText(),
            groupNameFormula.getSyntax(), groupNameFormula.getNullTreatment()));
    }

    /**
     * Returns a description of the group order formula, or null if there is none.
     */
    @Override
    public FormulaDescription getGroupOrderFormulaDescription()
    {
        return ((groupOrderFormula == null) ? (null) : new FormulaDescription(
            groupOrderFormula.getName(), groupOrderFormula.getFormulaText(),
            groupOrderFormula.getSyntax(), groupOrderFormula.getNullTreatment()));
    }
}
