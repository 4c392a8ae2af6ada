package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfo;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.ArrayList;

/**
 * A group subtotal contains the information needed for doing a totals on a group.
 *
 * 
 */
public class GroupSubtotalInfo extends SubtotalInfo
{
    /**
     * One-based group level. It stays 0 only until one of the init paths runs, and each of them
     * asserts a positive value.
     */
    private int              groupLevel = 0;
    private FieldDefinition  primaryField = null;
    private FieldDefinition  secondaryField = null;
    private GroupNameFieldDefinition groupNameField = null;
    private FormulaFieldDefinition formulaField = null;
    private int              groupCondition = 0;
    private SortDirection    sortDirection = SortDirection.ascending;
    private boolean          discardSecondary = false;
    private boolean          useSecondary = false;
    private int              topNCount = 0;
    private boolean          discardTopNOthers = false;
    private boolean          topNWithTies = false;
    private double           topPercentage = 0.0;
    private boolean          noSortFields = false;
    /**
     * Filled by initFromDetail or replaced by filterSortFields.
     */
    private ArrayList        sortFields = new ArrayList();
    private int              pendingCount = 0;
    private int              summaryCount = 0;
    private boolean          keepTogether = false;

    private IGroupOptions    groupOptions = null;
    private FieldDefinition  parentField = null;
    private FieldDefinition  instanceField = null;
    private boolean          groupHierarchically = false;
    private boolean          hidden = false;

    /**
   • Default constructor, hidden to prevent external instantiation.
   */

    protected GroupSubtotalInfo()
    {
        super();
    }

    @Override
    public int getGroupLevel()
    {
        return groupLevel;
    }

    public int getGroupCondition()
    {
        return groupCondition;
    }

    public SortDirection getSortDirection()
    {
        return sortDirection;
    }

    public FieldDefinition getPrimaryField()
    {
        return primaryField;
    }

    public FieldDefinition getSecondaryField()
    {
        return secondaryField;
    }

    public GroupNameFieldDefinition getGroupNameField()
    {
        return groupNameField;
    }

    public FormulaFieldDefinition getFormulaField()
    {
        return formulaField;
    }
    public FieldDefinition getParentField()
    {
        return parentField;
    }

    public FieldDefinition getInstanceField()
    {
        return instanceField;
    }

    @Override
    public boolean isHierarchical()
    {
        // Hierarchical grouping also needs both fields present and distinct by reference.
        return (groupHierarchically && parentField != null && instanceField != null && parentField != instanceField);
    }

    /**
     * A hierarchical group keeps its hierarchy (each group's level and child count) in the saved
     * data, and its groups read their parent and instance values (GroupSubtotaller.initSortFields).
     */
    @Override
    public boolean supportsPushdown()
    {
        return isHierarchical();
    }

    public boolean needsSorting(boolean serializeSubreport)
    {
        // A serialized subreport always needs sorting, whatever the direction.
        return (serializeSubreport || sortDirection == SortDirection.originalOrder);
    }

    public boolean isSortDescending()
    {
        return (sortDirection == SortDirection.originalOrder);
    }

    @Override
    public boolean isDistinctSort()
    {
        return (sortDirection == SortDirection.descending);
    }

    public boolean isSortedByNumeric()
    {
        return (sortDirection == SortDirection.originalOrder && primaryField.getValueType() == ValueType.booleanType);
    }

    public boolean isCustomSort()
    {
        return (sortDirection == SortDirection.specifiedOrder);
    }

    public boolean isNoSecondary()
    {
        return discardSecondary;
    }

    public boolean usesSecondary()
    {
        return useSecondary;
    }

    public boolean usesSortFields()
    {
        // Sort fields are used only when some are present and the base class has not suppressed
        // sorting.
        return !noSortFields && !isTrailing();
    }

    /**
     * Whether filterSortFields kept any sort field for this group level.
     */
    public boolean isSorted()
    {
        return !noSortFields;
    }

    public boolean isTopN()
    {
        // A count of 0 means no top-N; likewise a percentage of 0.0 means none is set.
        return (topNCount != 0);
    }

    public int getTopNCount()
    {
        return topNCount;
    }

    public boolean discardsTopNOthers()
    {
        return discardTopNOthers;
    }

    public boolean isTopNWithTies()
    {
        return topNWithTies;
    }

    public boolean hasTopPercentage()
    {
        return (topPercentage != 0.0);
    }

    public double getTopPercentage()
    {
        return topPercentage;
    }

    /**
     * @return the pending count field (nothing in this class sets it yet, so it reads 0)
     */
    public int getPendingCount()
    {
        return pendingCount;
    }

    public int getSortFieldCount()
    {
        return sortFields.size();
    }


    public SortField getSortField(int idx)
    {
        return (SortField)sortFields.get(idx);
    }

    public IGroupOptions getGroupOptions()
    {
        return groupOptions;
    }

    /**
     * Whether this group's area pair is hidden (one of its areas is suppressed). Set from the
     * report definition's group area pair; a value grid level has no area pair and is not hidden.
     */
    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isKeepTogether()
    {
        return keepTogether;
    }

    /**
   • Static factory method for constructing GroupSubtotalInfo objects from the report definition.
   */

    public static GroupSubtotalInfo create(IReportDefinition def, int groupLevel, TotallerInfo totallerInfo)
    {
        GroupSubtotalInfo gsi = new GroupSubtotalInfo();
        gsi.initFromDefinition(def, groupLevel, totallerInfo);
        return gsi;
    }

    /**
     Static factory method for constructing GroupSubtotalInfo objects from a detail value grid.
     @param gridDefinition a detail value grid.
     @param def the report definition.
     @param groupLevel a group level
     @param totallerInfo the parent totaller info.
     @return a new GroupSubtotalInfo.
    */
    public static GroupSubtotalInfo createDetail(DetailValueGridDefinition gridDefinition, IReportDefinition def, int groupLevel, TotallerInfo totallerInfo)
    {
        GroupSubtotalInfo gsi = new GroupSubtotalInfo();
        gsi.initFromDetail(gridDefinition, def, groupLevel, totallerInfo);
        return gsi;
    }

    /**
     Initialize a GroupSubtotalInfo from a report definition.
     @param def the report definition.
     @param groupLevel a group level
     @param totallerInfo the parent totaller info.
    */
    private void initFromDefinition(IReportDefinition def, int groupLevel, TotallerInfo totallerInfo)
    {
        CrystalAssert.ASSERT(groupLevel > 0);
        // The level is stored before base initialization so getGroupLevel already returns it
        // there. The area pair at this level must be a group pair, or the cast fails.
        this.groupLevel = groupLevel;
        super.initForTotaller(def, totallerInfo);
        AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair)def.getAreaPairForLevel(this.groupLevel);
        keepTogether = pair.isKeepTogether();
        // Hidden unless both areas show (AreaPair.isVisibleAll is true only when both are hidden).
        hidden = pair.getTopArea().isSuppressibleAt(-1) || pair.getBottomArea().isSuppressibleAt(-1);
        groupOptions = pair.getGroupOptions();
        loadOptions();
    }

    /**
     Initialize a GroupSubtotalInfo from a detail value grid.
     @param gridDefinition a detail value grid.
     @param def the report definition.
     @param groupLevel a group level
     @param totallerInfo the parent totaller info.
    */
    private void initFromDetail(DetailValueGridDefinition gridDefinition, IReportDefinition def, int groupLevel, TotallerInfo totallerInfo)
    {
        // Detail grids have at most two levels: level 1 takes the group sort fields and level 2
        // the detail sort fields.
        CrystalAssert.ASSERT(groupLevel > 0 && groupLevel <= 2);
        this.groupLevel = groupLevel;
        super.initForValueGrid(gridDefinition, def, totallerInfo);
        // Grid group options are zero-based, hence groupLevel - 1.
        groupOptions = gridDefinition.getGroupOptions(groupLevel - 1);
        noSortFields = true;
        if (this.groupLevel == 1)
        {
            int fCount = gridDefinition.getGroupSortFieldCount();
            if (fCount > 0)
            {
                noSortFields = false;
            }
            for (int i = 0; i < fCount; ++i)
            {
                sortFields.add(gridDefinition.getGroupSortField(i));
            }
        }
        else if (this.groupLevel == 2)
        {
            int fCount = gridDefinition.getDetailSortFieldCount();
            if (fCount > 0)
            {
                noSortFields = false;
            }
            for (int i = 0; i < fCount; ++i)
            {
                sortFields.add(gridDefinition.getDetailSortField(i));
            }
        }
        // This runs last because it reads the groupOptions set above.
        loadOptions();
    }

    /**
     Initialize a group subtotal with crosstab information.
     @param def report definition
     @param groupLevel one based groupLevel
     @param totallerInfo the totaller that contains this group.
   */
    protected void initialize(IReportDefinition def, int groupLevel, CrossTabTotallerInfo totallerInfo)
    {
        CrystalAssert.ASSERT(groupLevel > 0);
        this.groupLevel = groupLevel;
        super.initForCrossTab(def, totallerInfo);
        CrystalAssert.ASSERT(this.groupLevel > 0);
        // Crosstab group options are zero-based, so level 1 maps to crosstab group 0.
        groupOptions = getCrossTabInfo().getCrossTab().getGroupOptionsDefault(groupLevel - 1);
        loadOptions();
    }

    /**
     * Requires groupOptions to be set and fills every option-derived field from it.
     */
    void loadOptions()
    {
        groupNameField = groupOptions.getGroupNameField();
        formulaField = groupOptions.getFormulaFieldAlt();
        groupCondition = groupOptions.getGroupFieldKind();
        sortDirection = groupOptions.getSortDirection();
        // For a specified order the formula field is primary. A secondary field is considered only
        // when a value range list exists, and the enabled check wins over no-sort.
        if (sortDirection == SortDirection.specifiedOrder)
        {
            primaryField = formulaField;
            Object valueRangeList = groupOptions.getValueRangeList();
            if (valueRangeList != null)
            {
                if (groupOptions.isEnabled())
                {
                    secondaryField = groupOptions.getGroupField();
                    useSecondary = true;
                }
                else if (groupOptions.isNoSort())
                {
                    secondaryField = null;
                    discardSecondary = true;
                }
            }
        }
        else
        {
            primaryField = groupOptions.getGroupField();
            secondaryField = null;
        }

        ITopNGroupInfo topInfo = groupOptions.getTopNInfo();
        topNCount = topInfo.getIndividualGroups();
        discardTopNOthers = topInfo.isDiscardOtherGroups();
        topNWithTies = topInfo.isWithTies();
        topPercentage = topInfo.getTopPercentage();

        parentField = groupOptions.getDrillField();
        instanceField = groupOptions.getSecondaryField();
        groupHierarchically = groupOptions.isDrillDown();

        // The group condition is pushed into the subtotal comparator last, so it holds the same
        // value getGroupCondition returns.
        getComparator().setConditionType(groupCondition);
    }

    /**
     * Replaces the sort fields with those summarized at this group level. For level 1, inputs at
     * levels [1, 2, 1] keep the first and third. Every element must be a SortField over a
     * SummaryFieldDefinition, or the casts fail.
     */
    void filterSortFields(ArrayList allFields)
    {
        // noSortFields stays true when nothing matches, including for an empty list.
        noSortFields = true;
        sortFields.clear();
        int c = allFields.size();
        for (int i = 0; i < c; ++i)
        {
            SortField sf = (SortField)allFields.get(i);
            if (((SummaryFieldDefinition)sf.getField()).getGroupIndex() == groupLevel)
            {
                sortFields.add(sf);
                noSortFields = false;
            }
        }
    }

    //-----------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------

    @Override
    public String toString()
    {
        // The secondary field's formula is appended directly after the primary one, with no
        // separator.
        String fstr = "GroupLevel: " + groupLevel + ", PrimaryCondition: " + (primaryField != null ? primaryField.getFormulaForm() : "null") +
            (secondaryField != null ? secondaryField.getFormulaForm() : "") + ", GroupCondition: " + groupCondition + ", SortDirection: " + sortDirection;

        if (isTopN())
        {
            fstr += ", topN: true, nIndividualGroups: " + topNCount +
                ", topPercentageValue: " + topPercentage +
                ", bDiscardTopNOthers: " + discardTopNOthers +
                ", bTopNWithTies: " + topNWithTies;
        }
        if (groupHierarchically)
        {
            fstr += ", GroupHierarchically: true, parentField: " + (parentField != null ? parentField.getFormulaForm() : "null") + ", instanceField: " + (instanceField != null ? instanceField.getFormulaForm() : "null");
        }
        return "GroupSubtotalInfo, " + super.toString() + ", " + fstr;
    }
}
