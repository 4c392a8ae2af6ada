package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.totaller90.ConditionFieldValueComparator;
import com.jalrolor.reports.totaller.totaller90.ConditionValueSubtotallerComparator;
import com.jalrolor.reports.totaller.totaller90.PrintTimeRecordNComparator;
import com.jalrolor.reports.totaller.totaller90.SummaryValueComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Totalling layout for one report: node 0 is the report subtotal and nodes 1..N are the group
 * subtotals, one per group level. It also holds the summary fields placed at each level, the
 * dynamic sort fields and the shared comparators.
 */
public class TotallerInfo
{

    /**
     * Creates a totaller info from the report definition
     * @param report the report definition
     * @param newPageAfter new page after option
     * @param resetOnPageChange reset on page change option
     * @param pageLevel page totaller level
     * @param valueOverrides value type overrides, may be null
     * @return the totaller info
     */
    public static TotallerInfo create(IReportDefinition report,
        boolean newPageAfter, boolean resetOnPageChange, int pageLevel, Map valueOverrides)
    {
        // The constructor only stores options; build must then run once to fill every derived
        // field.
        TotallerInfo totallerInfo =
            new TotallerInfo(report, newPageAfter, resetOnPageChange, pageLevel, valueOverrides);
        totallerInfo.build(report);
        return totallerInfo;
    }

    /**
     * newPageAfter requires resetOnPageChange. A null overrides map is replaced by an empty one; a
     * non-null map is stored as given, so later changes to it alter getValueType results.
     */
    protected TotallerInfo(IReportDefinition report,
        boolean newPageAfter, boolean resetOnPageChange, int pageLevel, Map valueOverrides)
    {
        // newPageAfter requires resetOnPageChange
        CrystalAssert.assertTrue(resetOnPageChange || !newPageAfter);

        this.newPageAfter = newPageAfter;
        this.resetOnPageChange = resetOnPageChange;
        this.pageLevel = pageLevel;
        if(valueOverrides == null)
        {
            this.valueOverrides = new HashMap();
        }
        else
        {
            this.valueOverrides = valueOverrides;
        }
    }

    public boolean usesDefaultSorting()
    {
        return false;
    }

    public Logger getLogger()
    {
        return logger;
    }

    /**
     * @return the number of subtotals, including the report subtotal
     */
    public int getSubtotalCount()
    {
        return subtotalCount;
    }

    /**
     * @return the number of group levels: the subtotals less the report subtotal, so it is also
     * the deepest group level
     */
    public int getGroupLevelCount()
    {
        return subtotalCount - 1;
    }

    /**
     * @return subtotal, 0 is for the report, 1-N all other groups
     * @throws IndexOutOfBoundsException if outside above range
     */
    public SubtotalInfo getSubtotal(int totallerNode)
    {
        // Node k maps to groupSubtotals index k - 1, so node 3 reads index 2.
        return totallerNode == 0
            ? reportSubtotal
            : (SubtotalInfo)groupSubtotals.get(totallerNode - 1);
    }

    /**
     * @return group subtotal, 1-N, or null for 0
     * @throws IndexOutOfBoundsException if outside above range
     */
    public GroupSubtotalInfo getGroupSubtotal(int totallerNode)
    {
        return totallerNode == 0
            ? null // use getReportSubtotal instead
            : (GroupSubtotalInfo)groupSubtotals.get(totallerNode - 1);
    }

    /**
     * Convenience method to get the report subtotal
     */
    public ReportSubtotalInfo getReportSubtotal()
    {
        return reportSubtotal;
    }

    /**
     * @return Returns the number of dynamic sort fields.
     */
    public int getSortFieldCount()
    {
        return sortFields.size();
    }

    boolean isNewPageAfter()
    {
        return newPageAfter;
    }

    boolean isResetOnPageChange()
    {
        return resetOnPageChange;
    }

    public int getPageLevel()
    {
        return pageLevel;
    }

    /**
     * @return true if any subtotal holds deferred (pending) summaries; the totaller nodes then
     * keep their summaries when a group closes instead of resetting them.
     */
    public boolean isDeferred()
    {
        for (int i = 0; i < getSubtotalCount(); i++)
        {
            if (!getSubtotal(i).getDeferredSummaries().isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Valid only after build has allocated summaryFieldsByLevel; n ranges from 0 to the group
     * count.
     */
    ArrayList getSummaryFieldsAt(int n)
    {
        return summaryFieldsByLevel[n];
    }

    /**
     * Returns true if the report could use the simple totaller.
     * Derived classes should provide specialized behavior
     * @return false
     */
    public boolean usesSimpleTotals()
    {
        return false;
    }

    /**
     * Should we hide empty groups.
     * @return true if turned on
     */
    public boolean isHideEmptyGroups()
    {
       return hideEmptyGroups;
    }

    /**
     * @return true if a null summary value reads as the default (zero) value of its type: the
     * report option "convert other nulls to default"
     */
    public boolean usesDefaultValues()
    {
        return usesDefaultValues;
    }

    public int getLastSortedGroup()
    {
        return lastSortedGroup;
    }

    public int getLastAreaIndex()
    {
        return lastAreaIndex;
    }

    public Comparator getCollator()
    {
        return collator;
    }

    public ConditionFieldValueComparator getConditionFieldComparator()
    {
        return conditionFieldComparator;
    }

    public ConditionValueSubtotallerComparator getConditionValueComparator()
    {
        return conditionValueComparator;
    }

    public PrintTimeRecordNComparator getPrintTimeRecordComparator()
    {
        return printTimeRecordComparator;
    }

    public SummaryValueComparator getSummaryValueComparator()
    {
        return summaryValueComparator;
    }

    public SpilledValueGridInfo getSpilledValueGrid()
    {
        return spilledValueGrid;
    }

    /**
     * @return true if the totaller spills its groups and grids: the spilled value grid setting
     */
    public boolean usesSpilling()
    {
        return spilledValueGrid.isSpillable();
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Initialize important fields from the definition
     */
    private void initFromDefinition(IReportDefinition report)
    {
        collator = report.getCollator();
        conditionFieldComparator = new ConditionFieldValueComparator(collator);
        conditionValueComparator = new ConditionValueSubtotallerComparator(collator);
        summaryValueComparator = new SummaryValueComparator();
        printTimeRecordComparator = new PrintTimeRecordNComparator();

        hideEmptyGroups = report.isDrillDownEnabled();
        locale = report.getLocale();
        usesDefaultValues = report.getReportOptions().isConvertOtherNullsToDefault();

        // find if there are running total fields in the report
        IFieldManager fieldManager = report.getFieldManager();
        // Stops at the first running total, since one is enough to set the flag.
        for (int i = 0, rcount = fieldManager.getSummaryFieldCount(); i < rcount; i++)
        {
            if(fieldManager.getSummaryFieldAt(i).isRunningTotal())
            {
                hasRunningTotals = true;
                break;
            }
        }
    }

    private void build(IReportDefinition report)
    {
        initFromDefinition(report);

        // one for the report subtotal
        subtotalCount = report.getGroupCount() + 1;

        // Take summaries from the areas and push into the "summary levels"
        // report summaries are level 0
        int groupCount = report.getGroupCount();

        // build may run only once per instance; a second call would fail this assertion.
        CrystalAssert.assertTrue( summaryFieldsByLevel == null );
        summaryFieldsByLevel = new ArrayList[groupCount + 1];
        for (int i = 0; i < groupCount + 1; i ++)
        {
            summaryFieldsByLevel[i] = new ArrayList();
            // Levels are collected from 0 upward. collectSummaries changes the report: each placed
            // summary goes through report.removeField.
            collectSummaries(report, i, summaryFieldsByLevel[i]);
        }

        // Unless empty groups are hidden, add repeated summaries to the group areas.
        if (! hideEmptyGroups)
        {
            // This must follow the collection loop because it inspects the lists of higher levels.
            addRepeatedSummaries(report);
        }

        // We always make the report totaller
        reportSubtotal = ReportSubtotalInfo.create(report, this);

        for (int i = 0; i < groupCount; i++)
        {
            GroupSubtotalInfo groupInfo = GroupSubtotalInfo.create(report, i + 1, this);

            // find out if we are a totaller for a parent
            groupInfo.setLevel(i + 1);

            if (!reportSubtotal.hasLevelSummaries(i+1))
            {
                for (int j = 0; j < groupSubtotals.size(); j++)
                {
                    // does a root totaller prevent us from totalling
                    if (((GroupSubtotalInfo) groupSubtotals.get(j)).hasLevelSummaries(i+1))
                    {
                        groupInfo.setLevel(j+1);
                        break;
                    }
                }
            }
            else
            {
                groupInfo.setLevel(0);
            }

            groupSubtotals.add(groupInfo);
        }

        // then update information according to the sort fields
        ArrayList sortFields = new ArrayList();
        int sortCount = report.getSortCount();
        if (sortCount > 0)
        {
            for (int j = 0; j < sortCount; j++)
            {
                // copy each sort field
                SortField sortField = report.getSortFieldAt(j);
                // The list holds new objects made by SortField's copy constructor, not the
                // report's own instances.
                sortFields.add(new SortField(sortField));
            }
            addSortFields(sortFields);
        }

        // searches for the last area that needs special handling
        for (int i = 0; (i = findNextGroupArea(report, i)) != -1;)
        {
            lastAreaIndex = i;
        }

        // initialize the spilled value grid
        spilledValueGrid = new SpilledValueGridInfo(report, true);

        this.keepGroupTogether = report.getReportOptions().isRespectKeepGroupTogetherOnFirstPage();

        // Determine if we have any output totaller values.
        int groupCount2 = groupSubtotals.size();
        // The bound is <= because node 0 is the report. For example, 2 groups visit nodes 0, 1 and
        // 2.
        for (int i = 0; i <= groupCount2; ++i)
        {
            SubtotalInfo info = getSubtotal (i);
            if (0 != info.getCrossTabCount())
            {
                hasPrintedTotals = true;
            }
            if (0 != info.getDetailCount())
            {
                hasHiddenTotals = true;
            }
        }

        // Now compute if this is a plain report.
        plainReport = computePlainReport();
    }


    /**
     * Initialise this TotallerInfo from the given <code>AnalysisObject</code>
     */
    protected void initFromAnalysis(AnalysisObject analysis, IReportDefinition report)
    {
        // Initialise commonly used data from report.
        initFromDefinition(report);

        // Throws ClassCastException if the analysis grid is not a DetailValueGridDefinition.
        DetailValueGridDefinition grid = (DetailValueGridDefinition) analysis.getValueGridDefinition();

        reportSubtotal = ReportSubtotalInfo.createFromGrid(grid, report, this);

        // Always create a subtotalInfo for each grouping level, plus 1 for the report subtotal.
        subtotalCount = grid.getFieldCount() + 1;

        for (int i = 0; i < grid.getFieldCount(); i ++)
        {
            GroupSubtotalInfo groupSubical = GroupSubtotalInfo.createDetail(grid, report, i + 1, this);
            groupSubtotals.add(groupSubical);
        }

        // Collect the grid's group and detail sort fields.
        for (int i = 0, n = grid.getGroupSortFieldCount(); i < n; ++i)
        {
            sortFields.add(grid.getGroupSortField(i));
        }
        for (int i = 0, n = grid.getDetailSortFieldCount(); i < n; ++i)
        {
            sortFields.add(grid.getDetailSortField(i));
        }

        // Determine if this is a plain report.
        plainReport = computePlainReport();
    }

    /**
     * The other summaries are repeated on each group below the one where they belong
     * This method adds such repeated items to the right summaryFieldsByLevel ArrayLists
     */
    private void addRepeatedSummaries(IReportDefinition report)
    {
        // just add repeats to group totallers
        int groupCount = report.getGroupCount();
        // A summary at level i is copied into the next special group area j unless a matching
        // summary already sits in one of levels i+1..j. For example, i=0 and j=2 check levels 1
        // and 2. Clones added to level j are themselves iterated when i reaches j.
        for (int i = 0; i < groupCount; i++)
        {
            int j = findNextGroupArea(report, i);
            if (j == -1)
            {
                // If nothing lies after i, nothing lies after any larger i either, so returning is
                // enough.
                return; // no group areas
            }

            // list of summary fields at i
            ArrayList summarys = getSummaryFieldsAt(i);
            for (SummaryFieldDefinition sfd : (ArrayList<SummaryFieldDefinition>)summarys)
            {
                CrystalAssert.assertTrue( summarys != null );

                // check if there is some summary field that matches this one
                boolean hasMatch = false;
                for (int k = i + 1; k <= j; k++)
                {
                    if ( indexOfMatchingSummary(sfd, getSummaryFieldsAt(k)) != -1)
                    {
                        hasMatch = true;
                        break;
                    }
                }

                if (!hasMatch)
                {
                    // add the cloned field
                    SummaryFieldDefinition sfd_new = sfd.withAreaPair(report.getAreaPair(j));
                    summaryFieldsByLevel[j].add(sfd_new);
                }
            }
        }
    }

    /**
     * Returns the index of the next group area after i that needs special
     * handling, or -1 if there is none.
     */
    private int findNextGroupArea(IReportDefinition report, int i)
    {
        // Area pair j corresponds to group level j, so the scan covers levels i+1 through the
        // group count and returns the first match.
        for (int j=i+1, count=report.getGroupCount()+1; j<count; j++)
        {
            AreaPair ap = report.getAreaPairForLevel(j);
            CrystalAssert.assertTrue( ap.isGroupPair() );
            // A group that discards its top N others (read as GroupSubtotalInfo reads discardTopNOthers).
            if (ap.isGroupPair() && ((AreaPair.GroupAreaPair) ap).getGroupOptions().getTopNInfo().isDiscardOtherGroups())
            {
                return j;
            }
        }
        return -1;
    }

    /**
     * Takes a summary definition and a summary list and returns the index
     * of a summary that matched the first one, or -1 if no match
     * @param matchingSfd there must be a field definition here
     * @param summarys a list of all available summary fields
     * @return the index of a summary that matches, or -1 if none
     */
    static int indexOfMatchingSummary(SummaryFieldDefinitionBase matchingSfd, List summarys)
    {
        CrystalAssert.assertTrue( matchingSfd != null );
        for (int i = 0, scount = summarys.size(); i<scount; i++)
        {
            SummaryFieldDefinition other = (SummaryFieldDefinition) summarys.get(i);
            // All three values are compared with ==, so object-valued ones must be the same
            // instance, not merely equal. Candidates without a summary area never match.
            if (   other.getField() == matchingSfd.getField()
                && other.getOperation() == matchingSfd.getOperation()
                && other.getOperationParameter() == matchingSfd.getParameter()
                && other.getAreaPair() != null
                )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Change the local sort field variable.
     */
    void addSortFields(ArrayList _sortFields)
    {
        // The fields are appended even when the list is empty. lastSortedGroup only grows, ending
        // at the highest 1-based group level that reports being sorted.
        sortFields.addAll(_sortFields);

        // Update the information in the subtotallers as well
        if (_sortFields.size() > 0)
        {
            int groupCount = groupSubtotals.size();
            for (int i = 0; i < groupCount; i++)
            {
                GroupSubtotalInfo subtotalInfo = ((GroupSubtotalInfo) groupSubtotals.get(i));
                subtotalInfo.filterSortFields(_sortFields);
                if (subtotalInfo.isSorted())
                {
                    if (i + 1 > lastSortedGroup)
                    {
                        lastSortedGroup = i + 1;
                    }
                }
            }
        }
    }

    /**
     * Returns the correct cross tab subtotal for this node and cross tab object.
     * Creates one if it does not exist.
     * @param cto a cross tab object
     * @return a cross tab subtotal
     */
    public CrossTabSubtotalInfo getCrossTabSubtotal(CrossTabObject cto)
    {
        CrystalAssert.assertTrue( cto != null );
        // The cross tab object's totaller node picks the subtotal (0 for the report); a totaller
        // is created only when none exists yet.
        CrossTabTotallerInfo ctdi = getSubtotal(cto.getSection().getAreaPair().getLevel()).findCrossTab(cto);
        if (ctdi == null)
        {
            ctdi = CrossTabTotallerInfo.create(cto, cto.getReportDefinition(), this);
        }
        return ctdi.getSubtotalInfo();
    }

    public boolean hasSubtotals()
    {
        if (getSortFieldCount() > 0)
        {
            return true;
        }
        if (hasDistinctGroupValues())
        {
            return true;
        }
        return false;
    }

    /**
     * Are there any hierarchical groups whose parent field and instance
     * field are both set and differ?
     */
    public boolean hasDistinctGroupValues()
    {
        for (int i = 0; i < groupSubtotals.size(); i++)
        {
            GroupSubtotalInfo info = (GroupSubtotalInfo) groupSubtotals.get(i);
            // The parent and instance fields are compared by reference.
            if (info.isHierarchical()
                && info.getParentField() != null
                && info.getInstanceField() != null
                && info.getParentField() != info.getInstanceField())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if any of this report's subtotals have an output total fields.
     */
    public boolean hasOutputTotals()
    {
        return hasPrintedTotals;
    }

    /**
    * @return true if any of this report's subtotals have a hidden total fields
    */
    public boolean hasHiddenTotals()
    {
        return hasHiddenTotals;
    }

    /**
     * @return true if this is a plain report, returns false otherwise.
     */
    public boolean isPlainReport()
    {
        return plainReport;
    }

    /** Do all the work to see if this is a plain report.
     * @return true for a plain report, otherwise false.
     */
    private boolean computePlainReport()
    {
        // A report is plain when it has no sort fields, no distinct hierarchical group values and
        // no running totals, and no group is top N, descending or hierarchical.
        if (!this.hasSubtotals() && !this.hasRunningTotals())
        {
            int subtotalCnt = this.groupSubtotals.size();
            // look for top N, descending order and hierarchical sorts
            for (int i = 0; i < subtotalCnt; i++)
            {
                GroupSubtotalInfo sti = (GroupSubtotalInfo)this.groupSubtotals.get(i);
                if (sti.isTopN() || sti.isSortDescending() || sti.isHierarchical())
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public boolean hasRunningTotals()
    {
        return hasRunningTotals;
    }

    /**
     * This uses the report object to collect all items
     * that are summary fields and have a level that matches the one
     * given in placedLevel
     */
    static void collectSummaries(IReportDefinition report, int placedLevel,
        ArrayList alist)
    {
        // Only one step of clamping is done. With 3 groups, level 4 becomes 3.
        if (placedLevel >= report.getGroupCount()+1)
        {
            placedLevel--;
        }
        IFieldManager fieldManager = report.getFieldManager();
        for (int i = 0, rcount = fieldManager.getSummaryFieldCount(); i < rcount; i++)
        {
            SummaryFieldDefinition sfd = fieldManager.getSummaryFieldAt(i);
            // Summaries without a summary area are never placed.
            if (sfd.getAreaPair() == null)
            {
                continue;
            }

            if (sfd.getDefaultIndex() == placedLevel)
            {
                // Only summaries the report uses are collected.
                if (report.isFieldInUse(sfd))
                {
                    alist.add(sfd);
                }
            }
        }
    }

    /** Returns the report's keep group together option. */
    public boolean isKeepGroupTogether()
    {
        return keepGroupTogether;
    }

    /**
     * plainReport is cached, so changing this flag afterwards does not recompute it.
     */
    void setRunningTotals(boolean hasRunningTotals)
    {
        this.hasRunningTotals = hasRunningTotals;
    }

    //-------------------------------------------------------------------------
    //  Instance Data
    //-------------------------------------------------------------------------

    /** the report option isConvertOtherNullsToDefault, read in initFromDefinition */
    private boolean usesDefaultValues = false;

    /** how many subtotallers we have (group and report combined) */
    private int subtotalCount = 0;

    /**
     * The report level subtotal.
     */
    private ReportSubtotalInfo reportSubtotal;

    /**
     * The group subtotals, one per group level
     */
    private ArrayList groupSubtotals = new ArrayList();

    /** A list of the dynamic sort fields */
    private ArrayList sortFields = new ArrayList();

    /**
     * This array list allocates the summary fields to their placements in
     * the report area structure.
     * Element 0 represents the report level, other levels are collected from the
     * level property of the summary fields themselves.
     */
    private ArrayList[] summaryFieldsByLevel = null;

    /**
     * the options that are information only, so they are not in the
     * instance object
     */
    private boolean newPageAfter = false;
    /**
     * The default true satisfies the constructor's assertion that newPageAfter requires
     * resetOnPageChange.
     */
    private boolean resetOnPageChange = true;
    private int pageLevel = 0;

    /**
     * Specifies the group level of the last sorted group in the report.
     * Default is -1.
     */
    private int lastSortedGroup = -1;

    /**
     * Specifies the last area index that could have special processing.
     * Default is -1.
     */
    private int lastAreaIndex = -1;

    /**
     * Indicates if the report should hide empty groups.
     */
    private boolean hideEmptyGroups = false;

    /**
     * Used to sort the key fields according to the collator rules
     */
    private ConditionFieldValueComparator conditionFieldComparator = null;
    private ConditionValueSubtotallerComparator  conditionValueComparator = null;
    private SummaryValueComparator summaryValueComparator = null;
    private PrintTimeRecordNComparator printTimeRecordComparator = null;

    /** A collator for all strings, taken from the report definition */
    private Comparator collator = null;

    /** the spilled value grid */
    private SpilledValueGridInfo spilledValueGrid = null;

    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.totaller");

    /**
     * Cache of report locale, so we don't have to work out each time.
     */
    private Locale locale = null;

    /**
     * True if this report totaller contains running total fields, false otherwise
     */
    private boolean hasRunningTotals = false;

    /**
     * True if the report options ask for groups to keep their contents together.
     */
    private boolean keepGroupTogether = false;

    /** True if this report has output totals in any of its subtotals. */
    private boolean hasPrintedTotals = false;

    /** True if this report has hidden totals in any of its subtotals. */
    private boolean hasHiddenTotals = false;

    /** True if this report is a plain report. */
    private boolean plainReport = false;
    
    /**
     * Value type overrides keyed by summary field
     */
    private final Map valueOverrides;
    
    public ValueType getValueType(SummaryFieldDefinitionBase field)
    {
        // An override takes priority over the field's own type. Lookup uses the map's key
        // equality.
        if(valueOverrides != null && valueOverrides.containsKey(field))
        {
            return (ValueType)valueOverrides.get(field);
        }
        return field.getValueType();
    }
}
