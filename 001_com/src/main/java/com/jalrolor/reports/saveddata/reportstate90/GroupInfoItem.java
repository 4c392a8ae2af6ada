/*
 * Holds a group's options together with the formula texts of its group-name, sort-order and top-N
 * formulas, as they were when the item was built or loaded, so that later options can be compared
 * with this snapshot. The change checks compare the stored options and texts with new options.
 * When a formula's text matches, they ask ReportState90.dependsOnAny whether it depends on
 * anything in the given list. needsRefresh and needsRebuild decide from the specified-order
 * setting for discarding unspecified values, and needsRefresh also uses hasChangedFormulas. save
 * writes an area-pair record, the options and an empty sort-order record. loadState reads them
 * back in that order and then recomputes the formula texts.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupOptionsHelper;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortDirection;

import java.util.List;
import java.util.Objects;

/**
 * Saves and restores a group's options and the names of its formulas.
 */
public class GroupInfoItem {

    private IGroupOptions groupOptions = null;
    /**
     * These three hold the text from getFormulaText, not a formula name. Null means the options
     * had no such formula.
     */
    private String groupFormulaName = null;
    private String sortFormulaName = null;
    private String orderFormulaName = null;

    /**
     * Used only by load, which fills every field through loadState.
     */
    private GroupInfoItem() {

    }

    /**
     * groupOptions may be null here; then all three texts stay null.
     */
    GroupInfoItem(IGroupOptions groupOptions) {
        this.groupOptions = groupOptions;
        if (this.groupOptions != null) {
            FormulaFieldDefinition formula = this.groupOptions.getGroupNameFormulaField();
            if (formula != null) {
                groupFormulaName = formula.getFormulaText();
            }

            formula = this.groupOptions.getGroupSortOrderFormula();
            if (formula != null) {
                sortFormulaName = formula.getFormulaText();
            }

            formula = this.groupOptions.getTopNValueFormula();
            if (formula != null) {
                orderFormulaName = formula.getFormulaText();
            }
        }
    }

    AreaPair.GroupAreaPair getAreaPair() {
        return groupOptions.getGroupAreaPair();
    }

    IGroupOptions getGroupOptions() {
        return groupOptions;
    }

    void setGroupOptions(IGroupOptions options) {
        groupOptions = options;
    }

    String getGroupFormulaName() {
        return groupFormulaName;
    }

    boolean isSpecifiedOrder() {
        return groupOptions.getSortDirection() == SortDirection.specifiedOrder;
    }

    /**
     * Returns whether the value ranges are set to discard unspecified values. It does not check
     * whether any such values exist.
     */
    boolean hasUnspecifiedValues() {
        return groupOptions.getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES;
    }

    FormulaFieldDefinition getGroupFormula() {
        return groupOptions.getGroupNameFormulaField();
    }

    /**
     * Looks only at the sort-order formula. An added or removed formula, a different text, or a
     * dependency on formulaContentList each count as a change. If the new options have no sort
     * formula and none was recorded, it instead checks whether the stored condition field, when it
     * is a formula, depends on the list.
     */
    boolean hasChangedFormula(IGroupOptions options, List formulaContentList) {
        boolean atLeastOneChanged = false;
        FormulaFieldDefinition formulaDef = options.getGroupSortOrderFormula();
        if (formulaDef == null) {
            if (sortFormulaName != null) {
                return true;
            }
        } else {
            // A null or invalid new formula with no recorded text counts as unchanged before any
            // text comparison is made.
            if (FormulaFieldDefinition.isNullOrInvalid(formulaDef) && sortFormulaName == null) {
                return false;
            }
            if (!Objects.equals(sortFormulaName, formulaDef.getFormulaText())) {
                atLeastOneChanged = true;
            } else {
                atLeastOneChanged = ReportState90.dependsOnAny(formulaDef, formulaContentList);
            }
        }

        if (!atLeastOneChanged) {
            if (formulaDef == null && groupOptions.getConditionField() != null
                    && groupOptions.getConditionField() instanceof FormulaFieldDefinition) {
                atLeastOneChanged = ReportState90.dependsOnAny((FormulaFieldDefinition) groupOptions.getConditionField(), formulaContentList);
            }
        }

        return atLeastOneChanged;
    }

    private boolean hasKeyChanged(IGroupOptions options) {
        // Switching hierarchical grouping on or off is a change in itself.
        if (groupOptions.isGroupHierarchically() != options.isGroupHierarchically()) {
            return true;
        }

        // Label and language only matter when keys are used
        if (!groupOptions.isGroupHierarchically()) {
            return false;
        }

        // When both are hierarchical, the parent ID and instance ID fields are compared with
        // equals.
        return !groupOptions.getParentIDField().equals(options.getParentIDField()) || !groupOptions.getInstanceIDField().equals(options.getInstanceIDField());
    }

    /**
     * Checks run in this order: condition field, sort direction, keep-together, keys, language,
     * order formula, group formula, value ranges. The first difference returns true. A null or
     * invalid group formula with no recorded name leaves only the value ranges to compare.
     */
    boolean hasChangedFormulas(IGroupOptions options, List formulaContentList) {
        boolean atLeastOneChanged = false;

        if (!Objects.equals(groupOptions.getConditionField(), options.getConditionField())) {
            return true;
        }

        if (groupOptions.getSortDirection() != options.getSortDirection()) {
            // sort direction changed
            return true;
        }

        if (groupOptions.isKeepTogether() != options.isKeepTogether()) {
            return true;
        }

        if (hasKeyChanged(options)) {
            return true;
        }

        // The comparison ignores case, so "Others" versus "others" is not reported as a change.
        if (!groupOptions.getNotSpecifiedName().equalsIgnoreCase(options.getNotSpecifiedName())) {
            return true;
        }

        FormulaFieldDefinition formulaDef = options.getTopNValueFormula();
        if (formulaDef == null) {
            if (orderFormulaName != null) {
                return true;
            }
        } else {
            if (!Objects.equals(orderFormulaName, formulaDef.getFormulaText())) {
                return true;
            }
            // The texts match here, so only a dependency on formulaContentList can still make the
            // top-N formula count as changed.
            atLeastOneChanged = ReportState90.dependsOnAny(formulaDef, formulaContentList);
            if (atLeastOneChanged) {
                return true;
            }
        }

        formulaDef = options.getGroupNameFormulaField();
        if (formulaDef == null) {
            if (groupFormulaName != null) {
                return true;
            }
        } else {
            if (FormulaFieldDefinition.isNullOrInvalid(formulaDef) && groupFormulaName == null) {
                return hasChangedValueRanges(options);
            }
            if (!Objects.equals(groupFormulaName, formulaDef.getFormulaText())) {
                atLeastOneChanged = true;
            } else {
                atLeastOneChanged = ReportState90.dependsOnAny(formulaDef, formulaContentList);
            }
        }

        // If the new options have no group formula, a stored condition field that is a formula is
        // checked for dependencies instead.
        if (!atLeastOneChanged) {
            if (formulaDef == null && groupOptions.getConditionField() != null
                    && groupOptions.getConditionField() instanceof FormulaFieldDefinition) {
                atLeastOneChanged = ReportState90.dependsOnAny((FormulaFieldDefinition) groupOptions.getConditionField(), formulaContentList);
            }
        }

        if (!atLeastOneChanged) {
            // The value ranges are compared only when every earlier check found nothing.
            atLeastOneChanged = hasChangedValueRanges(options);
        }

        return atLeastOneChanged;
    }

    boolean hasChangedSettings(IGroupOptions options) {
        // The group condition is compared by identity; the index pairs are compared through
        // isIndexEqual.
        if (groupOptions.getGroupCondition() != options.getGroupCondition()) {
            return true;
        }

        boolean isRepeated = groupOptions.isIndexEqual(options.getIndexPairs());
        if (!isRepeated) {
            return true;
        }

        return false;
    }

    /**
     * Both lists null means no change, and exactly one null means a change. Otherwise the sizes
     * must match and the ranges are compared by name, position by position. Example: ["A","B"]
     * against ["B","A"] differs at index 0 and returns true. Other properties of a range are not
     * compared.
     */
    boolean hasChangedValueRanges(IGroupOptions options) {
        boolean atLeastOneChanged = false;

        IGroupOptions.ValueRangeList oldList = groupOptions.getValueRanges();
        IGroupOptions.ValueRangeList newList = options.getValueRanges();

        if (oldList == null || newList == null) {
            if (oldList != null || newList != null) {
                atLeastOneChanged = true;
            }
        } else {
            int count = oldList.size();
            if (!(count == newList.size())) {
                atLeastOneChanged = true;
            } else {
                for (int idx = 0; idx < count; idx++) {
                    IGroupOptions.ValueRange oldRange = oldList.getValueRange(idx);
                    IGroupOptions.ValueRange newRange = newList.getValueRange(idx);
                    if (!oldRange.getName().equals(newRange.getName())) {
                        atLeastOneChanged = true;
                        break;
                    }
                }
            }
        }

        return atLeastOneChanged;
    }

    /**
     * Returns true only when the new options use specified order with discarded unspecified values
     * and hasChangedFormulas finds a difference.
     */
    boolean needsRefresh(IGroupOptions options, List formulaContentList) {

        boolean isUnspecifiedValuesDiscarded = false;
        boolean willUnspecifiedValuesBeDiscarded = false;
        if (isSpecifiedOrder()) {
            isUnspecifiedValuesDiscarded = hasUnspecifiedValues();
        }
        if (options.getSortDirection() == SortDirection.specifiedOrder) {
            CrystalAssert.assertWithMessage(options.getValueRanges() != null, "The value group sort direction is in specified " + "order, but has no value range.");
            willUnspecifiedValuesBeDiscarded = options.getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES;
        }

        if (willUnspecifiedValuesBeDiscarded && hasChangedFormulas(options, formulaContentList)) {
            return true;
        }

        return false;
    }

    /**
     * True if the group currently discards unspecified values in a specified order and the new options no longer do.
     */
    boolean needsRebuild(IGroupOptions options, List formulaContentList) {
        boolean isUnspecifiedValuesDiscarded = false;
        boolean willUnspecifiedValuesBeDiscarded = false;
        // The current discard state is read only when the stored options use specified order.
        // Otherwise it stays false, and no rebuild is reported.
        if (isSpecifiedOrder()) {
            isUnspecifiedValuesDiscarded = hasUnspecifiedValues();
        }
        if (options.getSortDirection() == SortDirection.specifiedOrder) {
            CrystalAssert.assertWithMessage(options.getValueRanges() != null, "The value group sort direction is in specified " + "order, but has no value range.");
            willUnspecifiedValuesBeDiscarded = options.getValueRanges().getUnspecifiedValuesType() == IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES;
        }

        if (isUnspecifiedValuesDiscarded && !willUnspecifiedValuesBeDiscarded) {
            return true;
        }

        return false;
    }

    /**
     * Serialize the object into the archive
     */
    protected void save(ITslvOutputRecordArchive archive, IReportDefinition rdef) throws SaveLoadException {
        final int kBytesPerArrayElement = 1;
        // The area-pair record holds a presence flag and, when the flag is set, the pair's area
        // index in rdef.
        archive.writeRecordInfo(27, 1793, kBytesPerArrayElement);
        AreaPair.GroupAreaPair gap = groupOptions.getGroupAreaPair();
        boolean hasAreaPair = gap != null;
        archive.writeBoolean(hasAreaPair);
        if (hasAreaPair) {
            int index = rdef.getAreaIndex(gap);
            archive.writeInt(index);
        }
        archive.endRecord();

        // Write out the IGroupOptions object
        groupOptions.save(archive, rdef);

        // Empty group sorting order record
        final int kBytesPerOrderedArrayElement = 0;
        archive.writeRecordInfo(28, 1793, kBytesPerOrderedArrayElement);
        archive.endRecord();
    }

    /**
     * Builds an item from an archive; its formula texts come from the loaded options, not from the
     * archive directly.
     */
    public static GroupInfoItem load(ITslvInputRecordArchive archive, IReportDefinition rdef) throws SaveLoadException {
        GroupInfoItem ret = new GroupInfoItem();
        ret.loadState(archive, rdef);
        return ret;
    }

    /**
     * Deserialize the object from the archive
     */
    private void loadState(ITslvInputRecordArchive archive, IReportDefinition rdef) throws SaveLoadException {
        AreaPair.GroupAreaPair gap = null;
        archive.readRecordInfoAt(27, 1793, 2);
        boolean hasAreaPair = archive.readBoolean();
        if (hasAreaPair) {
            int i = archive.readByte();
            // The area pair found in rdef is passed to GroupOptionsHelper, so the loaded options
            // are tied to it.
            gap = (AreaPair.GroupAreaPair) rdef.getAreaPairAt(i);
        }
        archive.endRecord();

        // Read the group options
        groupOptions = GroupOptionsHelper.loadOptions(archive, rdef, gap);

        // Empty group sorting order record
        archive.readRecordInfoAt(28, 1793, 2);
        archive.endRecord();
        // The texts are cleared and then recomputed from the loaded options, in the same way the
        // constructor captures them.
        groupFormulaName = null;
        sortFormulaName = null;
        orderFormulaName = null;
        FormulaFieldDefinition formula = groupOptions.getGroupNameFormulaField();
        if (formula != null) {
            groupFormulaName = formula.getFormulaText();
        }

        formula = groupOptions.getGroupSortOrderFormula();
        if (formula != null) {
            sortFormulaName = formula.getFormulaText();
        }

        formula = groupOptions.getTopNValueFormula();
        if (formula != null) {
            orderFormulaName = formula.getFormulaText();
        }

    }
}
