/*
 * Holds the grouping settings of one group level of a totaller: condition fields, sort direction,
 * Top N and percentage limits, and the fields for hierarchical grouping. The static create method
 * builds an instance and calls initialize, which sets the level, lets SubtotalInfo add one
 * SummaryInfo per summary field info, stores the sort list and then runs configure against the
 * group options. configure copies the option values, applies an optional sort direction override
 * and an optional group sort value, and pushes the group condition into the comparator that
 * SubtotalInfo creates from the totaller's comparator. When an override changes the options, it
 * builds a fresh GroupOptions; otherwise it keeps the given one. The Top N, discard-others, ties
 * and percentage queries all return false at inner levels, because they depend on
 * hasSortConditions.
 */
package com.dranetor.reports.totaller.totallerinfo;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.ISort;
import com.torvevia.reports.dpom.ITopNGroupInfo;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Within this document, instances come only from the static create method, since the constructor
 * is protected and takes no arguments.
 */
public class GroupSubtotalInfo extends SubtotalInfo {
    /**
     * Stays 0 until initialize runs, and initialize asserts that the level passed in is positive.
     */
    private int groupLevel = 0;

    private IField primaryConditionField = null;

    private IField secondaryConditionField = null;

    private IGroupNameField groupNameField = null;

    private IFormulaField formulaField = null;

    private int groupCondition = 0;

    private SortDirection sortDirection = SortDirection.ascendingOrder;

    private boolean specifiedOrderFlag = false;

    private boolean useNamedOrder = false;

    /**
     * initialize replaces this default with the caller's list reference, so changes the caller
     * later makes to that list show through getSortCount and getSort.
     */
    private List<ISort> sortList = new ArrayList<>();

    private int topNCount = 0; // if it's Top N, this is the count

    private boolean discardTopNOthers = false;

    private boolean topNWithTies = false;

    private double topPercentageValue = 0D; // if it's Top %, this is the
                                            // percent

    private IGroupOptions groupOptions;

    private IField parentField = null;

    private IField instanceField = null;

    private boolean groupHierarchically = false;

    protected GroupSubtotalInfo() {
    }

    @Override
    public int getGroupLevel() {
        return this.groupLevel;
    }

    public int getGroupCondition() {
        return this.groupCondition;
    }

    public SortDirection getSortDirection() {
        return this.sortDirection;
    }

    public IField getPrimaryConditionField() {
        return this.primaryConditionField;
    }

    public IField getSecondaryConditionField() {
        return this.secondaryConditionField;
    }

    public IGroupNameField getGroupNameField() {
        return this.groupNameField;
    }

    public IFormulaField getFormulaField() {
        return this.formulaField;
    }

    public IField getParentField() {
        return this.parentField;
    }

    public IField getInstanceField() {
        return this.instanceField;
    }

    @Override
    public boolean isHierarchical() {
        // References are compared with !=, not equals. For example, with grouping enabled, a
        // parent field A and an instance field B give true, but passing the same object for both
        // gives false.
        return (this.groupHierarchically && this.parentField != null && this.instanceField != null && this.parentField != this.instanceField);
    }

    /**
     * The out-parameter is reset to false on every path, so callers cannot rely on its earlier
     * value. The method returns true if any sort's field has an across-hierarchy summary type.
     */
    public boolean checkHierarchicalSummaries(MutableBoolean unoptimizedDupeSummary) {
        if (!isHierarchical()) {
            unoptimizedDupeSummary.setValue(false);
            return false;
        }

        unoptimizedDupeSummary.setValue(false);
        boolean isHierarchicalDetected = false;
        // Sort i is paired with summary i by position. Every sort field must therefore be an
        // IAdvancedSummaryField, or the cast throws, and the summary list needs an entry for each
        // index the loop reaches. The loop stops at the first across-hierarchy summary that uses
        // the detail calculation method.
        for (int i = 0, n = getSortCount(); i < n; ++i) {
            IAdvancedSummaryField advSummaryField = (IAdvancedSummaryField) getSort(i).getField();
            HierarchicalSummaryType type = advSummaryField.getHierarchicalSummaryType();
            if (type != null && type.isAcrossHierarchy()) {
                isHierarchicalDetected = true;
                SummaryInfo summaryInfo = getSummary(i);
                if (summaryInfo.getCalculationMethod().isDetail()) {
                    unoptimizedDupeSummary.setValue(true);
                    break;
                }
            }
        }
        return isHierarchicalDetected;
    }

    public boolean shouldKeepOriginalOrder(boolean isOrderedByDetailSortingFields) {
        // The caller's flag takes precedence: true keeps the original order even when the group is
        // sorted ascending or descending.
        return isOrderedByDetailSortingFields || this.sortDirection == SortDirection.originalOrder;
    }

    public boolean isOriginalOrder() {
        return (this.sortDirection == SortDirection.originalOrder);
    }

    @Override
    public boolean isDescendingOrder() {
        return (this.sortDirection == SortDirection.descendingOrder);
    }

    // Is this group in original order on a boolean condition field?
    public boolean isOriginalOrderBoolean() {
        // Because && short-circuits, primaryConditionField is dereferenced only in original order,
        // so it must be non-null for such groups.
        return (this.sortDirection == SortDirection.originalOrder && this.primaryConditionField.getValueType() == ValueType.bool);
    }

    public boolean isSpecifiedOrder() {
        return (this.sortDirection == SortDirection.specifiedOrder);
    }

    public boolean isSpecifiedOrderFlag() {
        return this.specifiedOrderFlag;
    }

    public boolean isNamedOrder() {
        return this.useNamedOrder;
    }

    public boolean hasSortConditions() {
        // innerLevel is set in SubtotalInfo.initialize as groupLevel below the totaller's
        // inner-level threshold. At inner levels this returns false even when sorts exist, which
        // also switches off every Top N query below.
        return this.sortList.size() > 0 && !isInnerLevel();
    }

    public boolean isTopN() {
        // For example, topNCount 5 with one sort at an outer level gives true, while the same
        // values at an inner level give false.
        return (hasSortConditions() && this.topNCount != 0);
    }

    public int getTopNCount() {
        return this.topNCount;
    }

    /**
     * Only this field changes; the TopN info inside the GroupOptions built by configure keeps the
     * old count.
     */
    public void setTopNCount(int topNCount) {
        this.topNCount = topNCount;
    }

    public boolean isDiscardTopNOthers() {
        return (hasSortConditions() && this.discardTopNOthers);
    }

    public boolean isTopNWithTies() {
        return (hasSortConditions() && this.topNWithTies);
    }

    public boolean hasTopPercentage() {
        // A percentage of exactly 0 counts as no percentage limit.
        return (hasSortConditions() && this.topPercentageValue != 0D);
    }

    public double getTopPercentageValue() {
        return this.topPercentageValue;
    }

    public int getSortCount() {
        return this.sortList.size();
    }

    public ISort getSort(int index) {
        return this.sortList.get(index);
    }

    /**
     * The order is fixed: level, then summaries, then the sort list, then configure.
     */
    private void initialize(Comparator subtotalFieldComparator, int groupLevel, IGroupOptions groupOptions,
            List<TotallerInfo.SummaryFieldInfo> summaryFieldInfos, List<ISort> sortFields, NumberValue groupSortValue, SortDirection sortDirection,
            TotallerInfo totallerInfo) {
        CrystalAssert.ASSERT(groupLevel > 0);
        this.groupLevel = groupLevel;

        // super.initialize calls getGroupLevel to decide innerLevel, so groupLevel must be
        // assigned first; otherwise the threshold test would see level 0.
        super.initialize(subtotalFieldComparator, totallerInfo, summaryFieldInfos);

        this.sortList = sortFields;

        // Runs after the summaries exist, since it uses getComparator, which reads the comparator
        // of the totallerInfo set by super.initialize.
        configure(groupSortValue, sortDirection, groupOptions);
    }

    /**
     * Applies the group options, an optional sort direction override and an optional group sort value.
     * If the sort direction or the group sort value changes the options, new GroupOptions are created.
     */
    void configure(NumberValue groupSortValue, SortDirection sortDirection, IGroupOptions groupOptions) {
        this.groupNameField = groupOptions.getGroupNameField();
        this.formulaField = groupOptions.getFormulaField();
        this.groupCondition = groupOptions.getGroupCondition();

        // A non-null override takes precedence over the options' own direction; null means the
        // direction stored in the options is used.
        if (sortDirection != null) {
            assert (sortDirection != SortDirection.specifiedOrder);
            this.sortDirection = sortDirection;
        } else {
            // Get value from Group Options
            this.sortDirection = groupOptions.getSortDirection();
        }

        // The group key is the pair FetchGroupNameHelper names groups by: in specified order the
        // group's order formula (the named group's code), then the condition field for the others
        // left in their own groups; in any other order the condition field alone.
        this.primaryConditionField = groupOptions.getDistinctField();
        this.secondaryConditionField = groupOptions.getHierarchyField();
        // Both flags are set only in specified order with value ranges, and named order takes
        // precedence over the specified-order flag. configure only ever sets them to true, so a
        // later call does not clear an earlier true.
        if (this.sortDirection == SortDirection.specifiedOrder && groupOptions.getValueRanges() != null) {
            if (groupOptions.isNamedOrder()) {
                this.useNamedOrder = true;
            } else if (groupOptions.isSpecifiedOrderFlag()) {
                this.specifiedOrderFlag = true;
            }
        }
        this.parentField = groupOptions.getParentField();

        this.instanceField = groupOptions.getInstanceField();
        this.groupHierarchically = groupOptions.isGroupHierarchically();

        // The Top N info is read in both branches below, so the options must supply a non-null
        // one.
        ITopNGroupInfo topNGroupInfo = groupOptions.getTopNInfo();
        // With ties included, the count comes from the info and the sort value becomes the
        // percentage (0 to 100). Otherwise the sort value is the count: for example, 10 gives
        // topNCount 10, and the percentage comes from the info.
        if (groupSortValue != null) {
            // this is Top N / Bottom N group
            if (topNGroupInfo.isTieIncluded()) {
                this.topNCount = topNGroupInfo.getCount();
                this.topPercentageValue = groupSortValue.getDouble();
                assert (this.topPercentageValue >= 0D && this.topPercentageValue <= 100D);
            } else {
                this.topNCount = groupSortValue.getInt();
                assert (this.topNCount >= 1 && this.topNCount <= 32767);
                this.topPercentageValue = topNGroupInfo.getValue();
            }
        } else {
            // no group sort value given, take the values from the Top N info
            this.topNCount = topNGroupInfo.getCount();
            this.topPercentageValue = topNGroupInfo.getValue();
        }
        this.discardTopNOthers = topNGroupInfo.isDiscardOthers();
        this.topNWithTies = topNGroupInfo.isPercent();

        // This always needs to be updated. This will update the Group Condition in
        // the ConditionCrystalValueComparator
        this.getComparator().setGroupCondition(this.groupCondition);

        // if either the sort direction or the groupSortValue has been changed
        if ((sortDirection != null && sortDirection != groupOptions.getSortDirection()) || groupSortValue != null) {
            // A new GroupOptions is built when the override differs from the options' direction or
            // any sort value is given. Passing the options' own direction with no sort value keeps
            // the original object.
            assert groupOptions instanceof com.torvevia.reports.dpom.processingplan.GroupOptions :
                "BDP level GroupOptions only. RDP level GroupOptions is mutable, so we can update it (no need to recreate)";
            try {
                // These casts need the concrete processing-plan classes and throw
                // ClassCastException for any other implementation. The assert above is checked
                // only when assertions are enabled.
                com.torvevia.reports.dpom.processingplan.GroupOptions currentGroupOptions =
                    (com.torvevia.reports.dpom.processingplan.GroupOptions) groupOptions;
                com.torvevia.reports.dpom.processingplan.TopNGroupInfo currentTopNGroupInfo =
                    (com.torvevia.reports.dpom.processingplan.TopNGroupInfo) topNGroupInfo;
                // Only the count and percentage come from the values computed above; every other
                // Top N setting is copied from the current info.
                com.torvevia.reports.dpom.processingplan.TopNGroupInfo newTopNGroupInfo =
                    new com.torvevia.reports.dpom.processingplan.TopNGroupInfo(
                        this.topNCount,
                        this.topPercentageValue,
                        currentTopNGroupInfo.isIncludeOthers(),
                        currentTopNGroupInfo.isAscending(),
                        currentTopNGroupInfo.getGroupName(),
                        currentTopNGroupInfo.getFormulaField(),
                        currentTopNGroupInfo.isDistinct(),
                        currentTopNGroupInfo.getSortOrder(),
                        currentTopNGroupInfo.getThreshold());
                // this.sortDirection is passed so that the rebuilt options report the overriding
                // direction.
                this.groupOptions =
                    // There is no deep cloning needed.
                    // All immutable fields come from the immutable object
                    // The mutable field 'sortDirection' is immediate value type
                    new com.torvevia.reports.dpom.processingplan.GroupOptions(currentGroupOptions.getGroupLevel(),
                        currentGroupOptions.getConditionField(), currentGroupOptions.getFlags(), this.sortDirection,
                        currentGroupOptions.getValueRanges(), currentGroupOptions.getDescription(), newTopNGroupInfo,
                        (GroupNameField) currentGroupOptions.getGroupNameField(), (FormulaFieldBase) currentGroupOptions.getFormulaField(),
                        currentGroupOptions.getSecondaryFormula(), currentGroupOptions.isGroupHierarchically(),
                        (Field) currentGroupOptions.getInstanceField(), (Field) currentGroupOptions.getParentField(),
                        currentGroupOptions.getLastFormula());
            } catch (DataProcessingException e) {
                // The exception is only asserted on, so with assertions disabled groupOptions
                // keeps its previous value, which is null on the first call.
                assert (false) : e.getMessage();
            }
        } else {
            this.groupOptions = groupOptions;
        }
    }

    /**
     * Returns either the caller's options or the copy rebuilt in configure, depending on whether
     * an override applied.
     */
    public IGroupOptions getGroupOptions() {
        return this.groupOptions;
    }

    /**
     * Callers pass null for groupSortValue and sortDirection to take both from the options
     * unchanged.
     */
    public static GroupSubtotalInfo create(Comparator subtotalFieldComparator, int groupLevel, IGroupOptions groupOptions, List<TotallerInfo.SummaryFieldInfo> summaryFieldInfos,
            List<ISort> sortFields, NumberValue groupSortValue, SortDirection sortDirection, TotallerInfo totallerInfo) {
        GroupSubtotalInfo groupSubtotalInfo = new GroupSubtotalInfo();
        groupSubtotalInfo.initialize(subtotalFieldComparator, groupLevel, groupOptions, summaryFieldInfos, sortFields, groupSortValue, sortDirection, totallerInfo);
        return groupSubtotalInfo;
    }

    @Override
    public String toString() {
        String s1 = "";
        s1 += "GroupLevel: " + this.groupLevel;
        // The secondary field's formula form is appended with no separator, and is omitted
        // entirely when that field is null.
        s1 += ", PrimaryCondition: " + (this.primaryConditionField != null ? this.primaryConditionField.getFormulaForm() : "null") +
                (this.secondaryConditionField != null ? this.secondaryConditionField.getFormulaForm() : "");
        s1 += ", GroupCondition: " + this.groupCondition;
        s1 += ", SortDirection: " + this.sortDirection;
        // Top N details appear only when isTopN holds, so inner levels never show them.
        if (isTopN()) {
            s1 += ", topN: true" +
                    ", nIndividualGroups: " + this.topNCount +
                    ", topPercentageValue: " + this.topPercentageValue +
                    ", bDiscardTopNOthers: " + this.discardTopNOthers +
                    ", bTopNWithTies: " + this.topNWithTies;
        }
        // This depends only on the grouping flag, so it prints even when isHierarchical is false
        // because a field is missing or both fields are the same object.
        if (this.groupHierarchically) {
            s1 += ", GroupHierarchically: true" +
                    ", parentField: " + (this.parentField != null ? this.parentField.getFormulaForm() : "null") +
                    ", instanceField: " + (this.instanceField != null ? this.instanceField.getFormulaForm() : "null");
        }
        return "GroupSubtotalInfo, " + super.toString() + ", " + s1;
    }
}
