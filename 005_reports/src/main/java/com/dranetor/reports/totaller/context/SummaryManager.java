/*
 * Holds the level hierarchy that totalling works through: a root section at level 0 and one
 * GroupSummary per group at levels 1 and up, with the summary fields and sort fields in use. init
 * builds this from the whole report definition by collecting fields per level, copying fields up
 * to summarised levels, creating sections, registering sort fields and deriving flags.
 * initFromReport builds it from one group section instead. Both begin with initFromDefinition,
 * which sets the comparators, locale, and drill-down and running-total flags. getSummary finds or
 * creates the context for a cross-tab at its nesting depth.
 */
package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.SortSpecification;
import com.dranetor.reports.reportdefinition.SummaryFieldDef;
import com.dranetor.reports.totaller.summary.EntryComparator;
import com.dranetor.reports.totaller.summary.RangeComparator;
import com.dranetor.reports.totaller.summary.SortComparator;
import com.dranetor.reports.totaller.summary.TotallerComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class SummaryManager {
    /**
     * Group count plus one, counting the root level.
     */
    private int levelCount = 0;
    private RootSection rootGroup;
    /**
     * The GroupSummary for level n sits at index n-1.
     */
    private ArrayList groups = new ArrayList();
    private ArrayList summaryFields = new ArrayList();
    /**
     * One list per level, index 0 for the root; init fills it once, while initFromReport leaves it
     * unset.
     */
    private ArrayList[] sectionFields = null;
    private boolean resetOnChange = false;
    private boolean printEmpty = true;
    private int nullDepth = 0;
    /**
     * Highest 1-based level whose group is active after addFields, or -1 when none is.
     */
    private int lastVoidLevel = -1;
    private int firstLevel = -1;
    private boolean hasDrillDown = false;
    private SortComparator conditionEvaluator = null;
    private TotallerComparator groupSorter = null;
    private EntryComparator valueFormatter = null;
    private RangeComparator recordCache = null;
    private Comparator comparator = null;
    private ReportAccessor sortMap = null;
    private static final Logger log = Logger.getLogger("com.dranetor.reports.totaller");
    private Locale locale = null;
    private boolean hasRunningTotals = false;
    private boolean hasSpecial = false;
    private boolean hasFirstTotals = false;
    private boolean hasTrailing = false;

    /**
     * Construction must be followed by init, which creates rootGroup and sectionFields;
     * getSection(0) returns null before that.
     */
    public static SummaryManager create(ReportDefinition definition, boolean resetOnChange, boolean printEmpty, int nullDepth) {
        SummaryManager manager = new SummaryManager(definition, resetOnChange, printEmpty, nullDepth);
        manager.init(definition);
        return manager;
    }

    protected SummaryManager(ReportDefinition definition, boolean resetOnChange, boolean printEmpty, int nullDepth) {
        // A reset on change requires printEmpty, so resetOnChange true with printEmpty false fails
        // the assertion.
        CrystalAssert.assertTrue(printEmpty || !resetOnChange);
        this.resetOnChange = resetOnChange;
        this.printEmpty = printEmpty;
        this.nullDepth = nullDepth;
        // isDebug returns false here, so logging is reconfigured only when a subclass overrides
        // it; that replaces every appender on the shared static logger.
        if (this.isDebug()) {
            log.removeAllAppenders();
            log.addAppender(new ConsoleAppender(new SimpleLayout()));
            log.setLevel(Level.DEBUG);
        }

    }

    public boolean isDebug() {
        return false;
    }

    public Logger getLogger() {
        return log;
    }

    public int getLevelCount() {
        return this.levelCount;
    }

    /**
     * Level 0 maps to the root and level n to groups[n-1]; for example, level 2 returns
     * groups.get(1).
     */
    public SummaryBuilder getSection(int level) {
        return level == 0 ? this.rootGroup : (SummaryBuilder)this.groups.get(level - 1);
    }

    /**
     * Returns null for level 0 because the root is not a GroupSummary.
     */
    public GroupSummary getGroupAt(int level) {
        return level == 0 ? null : (GroupSummary)this.groups.get(level - 1);
    }

    public RootSection getRootGroup() {
        return this.rootGroup;
    }

    public int getFieldCount() {
        return this.summaryFields.size();
    }

    boolean isNew() {
        return this.resetOnChange;
    }

    boolean isPrintEmpty() {
        return this.printEmpty;
    }

    public int getNullDepth() {
        return this.nullDepth;
    }

    ArrayList getSectionFields(int level) {
        return this.sectionFields[level];
    }

    public boolean isFlat() {
        return false;
    }

    public boolean hasDrillDown() {
        return this.hasDrillDown;
    }

    public int getLastVoidLevel() {
        return this.lastVoidLevel;
    }

    public int getFirstLevel() {
        return this.firstLevel;
    }

    public Comparator getComparator() {
        return this.comparator;
    }

    public SortComparator getConditionEvaluator() {
        return this.conditionEvaluator;
    }

    public TotallerComparator getGroupSorter() {
        return this.groupSorter;
    }

    public EntryComparator getValueFormatter() {
        return this.valueFormatter;
    }

    public RangeComparator getSortMap() {
        return this.recordCache;
    }

    public ReportAccessor getSummaryMap() {
        return this.sortMap;
    }

    public Locale getLocale() {
        return this.locale;
    }

    /**
     * The running-total scan stops at the first data-source object flagged for running totals.
     */
    private void initFromDefinition(ReportDefinition definition) {
        this.comparator = definition.getComparator();
        this.conditionEvaluator = new SortComparator(this.comparator);
        this.groupSorter = new TotallerComparator(this.comparator);
        this.valueFormatter = new EntryComparator();
        this.recordCache = new RangeComparator();
        this.hasDrillDown = definition.getPrintFilter().isDrillDown();
        this.locale = definition.getLocale();
        ReportObjectFactory objects = definition.getDataSource();
        int count = objects.getCount();

        for(int index = 0; index < count; ++index) {
            if (objects.getObject(index).isRunningTotals()) {
                this.hasRunningTotals = true;
                break;
            }
        }

    }

    private void init(ReportDefinition definition) {
        this.initFromDefinition(definition);
        // With three groups, levelCount becomes 4 and sectionFields gets four lists, indices 0 to
        // 3.
        this.levelCount = definition.getObjectCount() + 1;
        int groupCount = definition.getObjectCount();
        // Guards against init running twice on one manager.
        CrystalAssert.assertTrue(this.sectionFields == null);
        this.sectionFields = new ArrayList[groupCount + 1];

        for(int level = 0; level < groupCount + 1; ++level) {
            this.sectionFields[level] = new ArrayList();
            collectFields(definition, level, this.sectionFields[level]);
        }

        // Fields are copied up to summarised levels only when the report has no drill-down.
        if (!this.hasDrillDown) {
            this.buildFieldMapping(definition);
        }

        // The root is built before the group loop because that loop asks it whether it has entries
        // at each level.
        this.rootGroup = RootSection.create(definition, this);

        for(int index = 0; index < groupCount; ++index) {
            GroupSummary group = GroupSummary.createForLevel(definition, index + 1, this);
            // The header level starts at the group's own level, then becomes 0 when the root has
            // entries at that level; otherwise it becomes the level of the first lower group that
            // has entries there. For a level 3 group with no root entries, where the level 1 group
            // has entries at level 3, the result is 1.
            group.setHeaderLevels(index + 1);
            if (!this.rootGroup.hasEntries(index + 1)) {
                // Only groups built so far are searched, so only lower levels can supply the
                // header level.
                for(int other = 0; other < this.groups.size(); ++other) {
                    if (((GroupSummary)this.groups.get(other)).hasEntries(index + 1)) {
                        group.setHeaderLevels(other + 1);
                        break;
                    }
                }
            } else {
                group.setHeaderLevels(0);
            }

            this.groups.add(group);
        }

        // Each sort specification is rebuilt as a new SortSpecification, and addFields then
        // appends the list and lets each group filter it.
        ArrayList sorts = new ArrayList();
        int sortCount = definition.getSortFieldCount();
        if (sortCount > 0) {
            for(int index = 0; index < sortCount; ++index) {
                SortSpecification sort = definition.getSortAt(index);
                sorts.add(new SortSpecification(sort));
            }

            this.addFields(sorts);
        }

        int level = 0;

        // Walks through the summarised levels and keeps the last one found.
        do {
            // findSectionIndex never returns 0, so the loop ends only on -1; with summarised
            // levels 2 and 4, the calls return 2, 4, -1 and firstLevel ends at 4, and with none it
            // stays -1.
            level = this.findSectionIndex(definition, level);
            if (level != -1) {
                this.firstLevel = level;
            }
        } while(level > 0);

        this.sortMap = new ReportAccessor(definition);
        this.hasSpecial = definition.getPrintFilter().isSpecial();
        int size = this.groups.size();

        // The bound uses <= so the root at index 0 and every group are checked.
        for(int index = 0; index <= size; ++index) {
            SummaryBuilder section = this.getSection(index);
            if (section.getRunningSummaryCount() != 0) {
                this.hasFirstTotals = true;
            }

            if (section.getNullFieldCount() != 0) {
                this.hasTrailing = true;
            }
        }

    }

    /**
     * Levels come from the section's sub-objects rather than from the definition. Sort fields and
     * then summary fields go straight into summaryFields without addFields, so lastVoidLevel and
     * firstLevel stay -1, the flags init derives stay false, and the summary map stays null.
     */
    protected void initFromReport(AbstractArea area, ReportDefinition definition) {
        this.initFromDefinition(definition);
        GroupSection section = (GroupSection)area.getSectionArea();
        this.rootGroup = RootSection.createFromReport(section, definition, this);
        this.levelCount = section.getSubObjectCount() + 1;
        int groupCount = section.getSubObjectCount();

        for(int index = 0; index < groupCount; ++index) {
            GroupSummary group = GroupSummary.createFromSection(section, definition, index + 1, this);
            this.groups.add(group);
        }

        int sortFieldCount = section.getGroupSortFieldCount();

        for(int index = 0; index < sortFieldCount; ++index) {
            this.summaryFields.add(section.getGroupSortField(index));
        }

        int summaryFieldCount = section.getSummaryFieldCount();

        for(int index = 0; index < summaryFieldCount; ++index) {
            this.summaryFields.add(section.getSummaryField(index));
        }

    }

    // Copies each field of a level to the next summarised level unless a matching field already exists in between.
    private void buildFieldMapping(ReportDefinition definition) {
        int groupCount = definition.getObjectCount();

        // Stops at the first level that has no summarised level above it, since every higher level
        // then has none either.
        for(int level = 0; level < groupCount; ++level) {
            int targetLevel = this.findSectionIndex(definition, level);
            if (targetLevel == -1) {
                break;
            }

            ArrayList fields = this.getSectionFields(level);
            Iterator iterator = fields.iterator();

            while(iterator.hasNext()) {
                ReportObject field = (ReportObject)iterator.next();
                CrystalAssert.assertTrue(fields != null);
                boolean found = false;

                // Checks the levels above the source up to and including the target; a level 0
                // field with target 2 checks levels 1 and 2.
                for(int next = level + 1; next <= targetLevel; ++next) {
                    if (findMatchingField(field, this.getSectionFields(next)) != -1) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // Copies go only into a higher level's list, so the list being iterated is
                    // never modified during the loop.
                    ReportObject copy = field.copyToArea(definition.getAreaAt(targetLevel));
                    this.sectionFields[targetLevel].add(copy);
                }
            }
        }

    }

    /**
     * Returns the first level above the given one whose group options set the summary flag,
     * scanning up to the object count; for level 0 with flags at 2 and 3, it returns 2. Every area
     * past the root is expected to be a group area.
     */
    private int findSectionIndex(ReportDefinition definition, int level) {
        int limit = definition.getObjectCount() + 1;

        for(int index = level + 1; index < limit; ++index) {
            AreaPair area = definition.getAreaAt(index);
            CrystalAssert.assertTrue(area.isGroupArea());
            if (area.isGroupArea()) {
                if (((AreaPair.GroupAreaPair)area).getGroupInfo().getOptions().summaryFlag) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Compares summarised field, secondary field and operation with == and requires a section
     * reference on the candidate. Returns the first matching index, or -1 for no match or an empty
     * list.
     */
    static int findMatchingField(SummaryFieldDef field, List fields) {
        CrystalAssert.assertTrue(field != null);
        int size = fields.size();

        for(int index = 0; index < size; ++index) {
            ReportObject candidate = (ReportObject)fields.get(index);
            if (candidate.getSummarizedField() == field.getSummarizedField() && candidate.getSecondaryField() == field.getSecondaryField() && candidate.getSummaryOperation() == field.getSummaryOperation() && candidate.getSectionRef() != null) {
                return index;
            }
        }

        return -1;
    }

    /**
     * When the list is non-empty, every group filters the new fields, and lastVoidLevel rises to
     * the highest active group level; active groups at indices 0 and 2 give 3.
     */
    void addFields(ArrayList fields) {
        this.summaryFields.addAll(fields);
        if (fields.size() > 0) {
            int size = this.groups.size();

            for(int index = 0; index < size; ++index) {
                GroupSummary group = (GroupSummary)this.groups.get(index);
                group.filterFields(fields);
                if (group.isActive() && index + 1 > this.lastVoidLevel) {
                    this.lastVoidLevel = index + 1;
                }
            }
        }

    }

    /**
     * The cross-tab's nesting depth must be a valid level; a new context is created only when that
     * section has no running summary for it.
     */
    public SuppressedSummary getSummary(CrossTabObject crossTab) {
        CrystalAssert.assertTrue(crossTab != null);
        SummaryBuilder section = this.getSection(crossTab.getNestingDepth());
        ReportContext context = section.findRunningSummary(crossTab);
        if (context == null) {
            context = ReportContext.create(crossTab, crossTab.getReportContext(), this);
        }

        return context.getCell();
    }

    /**
     * Any summary field counts as grouping; otherwise the answer comes from hasSubreports, which
     * is false here.
     */
    public boolean hasGroups() {
        if (this.getFieldCount() > 0) {
            return true;
        } else {
            return this.hasSubreports();
        }
    }

    public boolean hasSubreports() {
        return false;
    }

    public boolean hasFirstTotalsFlag() {
        return this.hasFirstTotals;
    }

    public boolean hasTrailingFlag() {
        return this.hasTrailing;
    }

    /**
     * Simple means no summary fields, no subreports, no running totals, and no group with
     * decimals, conditions or hidden output.
     */
    public boolean isSimple() {
        if (!this.hasGroups() && !this.hasRunningTotalsFlag()) {
            int size = this.groups.size();

            for(int index = 0; index < size; ++index) {
                GroupSummary group = (GroupSummary)this.groups.get(index);
                if (group.hasDecimals() || group.isConditional() || group.isHidden()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean hasRunningTotalsFlag() {
        return this.hasRunningTotals;
    }

    /**
     * A level at or past the object count plus one is clamped down by one; init only passes levels
     * up to the group count, so the clamp is not reached there. Matching objects are appended in
     * data-source order.
     */
    static void collectFields(ReportDefinition definition, int level, ArrayList fields) {
        if (level >= definition.getObjectCount() + 1) {
            --level;
        }

        ReportObjectFactory objects = definition.getDataSource();
        int count = objects.getCount();

        for(int index = 0; index < count; ++index) {
            ReportObject object = objects.getObject(index);
            if (object.getSectionRef() != null && object.getGroupIndex() == level && definition.usesField(object)) {
                fields.add(object);
            }
        }

    }

    public boolean hasSpecialFlag() {
        return this.hasSpecial;
    }
}
