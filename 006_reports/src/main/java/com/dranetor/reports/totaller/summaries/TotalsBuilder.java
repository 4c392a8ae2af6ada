package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueCache;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.SummaryField2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the summary operations contained in a group level or detail.
 *
 * <p>The operations of one collection share a single value cache.</p>
 */
public abstract class TotalsBuilder {
    /**
     * The parent totaller that owns the collection.
     */
    GroupTree2 totaller;

    /**
     * The summary context entries in the collection.
     */
    private ArrayList entries = new ArrayList();

    /**
     * Entry indices that are reset locally.
     */
    private ArrayList localIndices = null;
    /**
     * Entry indices registered for each level.
     */
    private ArrayList[] levelIndices = null;

    /**
     * The depth in the group tree at which the collection should be evaluated.
     */
    private int depth = 0;

    /**
     * List of pending entries in the collection.
     */
    private ArrayList pendingEntries = new ArrayList();

    /**
     * The related group tree, or <code>null</code> if there is none.
     */
    private GroupTree groupTree = null;

    /**
     * Group trees found on the sections, or empty list if there are none.
     */
    private List summaries = new ArrayList();

    /**
     * List of running total fields found on the sections.
     */
    private List runningTotals = new ArrayList();

    /**
     * <code>true</code> if the level lies above the overall depth of the totaller.
     */
    private boolean deferred = false;

    /**
     * The value cache
     */
    private ValueCache valueCache = null;

    /**
     * Capacities returned by getCapacity: 4000 by default, 1000 for group-tree collections, 50 for
     * running total fields.
     */
    private static final int DEFAULT_LIMIT = 4000;
    private static final int GROUP_LIMIT = 1000;
    private static final int DETAIL_LIMIT = 50;

    /**
     * Default Constructor.
     */
    protected TotalsBuilder() {

    }

    /**
     * Gets the parent <code>GroupTree2</code>.
     * @return the parent <code>GroupTree2</code>.
     */
    public GroupTree2 getTotaller() {
        return this.totaller;
    }

    /**
     * Level number associated with the collection.
     */
    public abstract int getLevel();

    /**
     * Returns <code>true</code> if other entries can be added to the object once
     * instantiated.
     * @return <code>true</code> if other entries can be added to the object once
     * instantiated.
     */
    public boolean isExtensible() {
        return true;
    }

    /**
     * Gets the number of summary entries.
     */
    public int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Gets the entry at a specified index.
     * @param i Index of the entry.
     * @return the entry at a specified index.
     */
    public com.jalrolor.reports.totaller.summaries.SummaryInfo getEntry(int i) {
        return (com.jalrolor.reports.totaller.summaries.SummaryInfo)this.entries.get(i);
    }

    /**
     * Returns the collection of entries.
     * @return the collection of entries.
     */
    public List getEntries() {
        return this.entries;
    }

    /**
     * Finds the index of a specified summary field in the collection.
     * @param f The <code>SummaryField</code> object to search for.
     * @return the index of the summary field, or -1 if it does not belong to the
     * collection.
     */
    public int indexOfField(SummaryFieldDefinitionBase f) {
        // Fields are compared by identity, so an equal but distinct SummaryField is not found.
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            if (getEntry(i).getField() == f) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The depth in the group tree at which the summaries for the collection should
     * be evaluated.
     * @return the depth in the group tree at which the summaries for the collection
     * should be evaluated.
     */
    public int getDepth() {
        return this.depth;
    }

    /**
     * Sets the depth in the group tree at which the collection should be evaluated.
     * @param i Depth in the group tree.
     */
    public void setDepth(int i) {
        this.depth = i;
    }

    /**
     * Returns <code>true</code> if the specified level has registered entries.
     * @param i Level being queried.
     * @return <code>true</code> if the specified level has registered entries.
     */
    public boolean hasIndices(int i) {
        // Valid only after buildIndices has run and for 0 <= i <= the level passed to it;
        // otherwise the array lookup fails.
        return this.levelIndices[i].size() > 0;
    }

    /**
     * Returns the list of entries registered for the specified level.
     * @param i Level being queried.
     * @return the list of entries registered for the specified level.
     */
    public ArrayList getIndices(int i) {
        return this.levelIndices[i];
    }

    /**
     * Adds the specified entry index to the list of indices at the specified level.
     * @param i Level being registered.
     * @param j The index to add to the list.
     */
    void addIndex(int i, int j) {
        // Called by addDerivedEntry on another level's collection, so that collection's index
        // lists must already exist.
        this.levelIndices[i].add(new Integer(j));
    }

    /**
     * Adds the specified entry index to the list of locally reset indices.
     * @param i The index to add to the list.
     */
    void addLocalIndex(int i) {
        this.localIndices.add(new Integer(i));
    }

    /**
     * Returns the list of local indices.
     * @return the list of local indices.
     */
    public ArrayList getLocalIndices() {
        return this.localIndices;
    }

    /**
     * Returns <code>true</code> if the collection is not deferred and has any
     * local indices.
     * @return <code>true</code> if the collection is not deferred and has any
     * local indices.
     */
    public boolean hasLocalEntries() {
        // A deferred collection reports no local entries even when localIndices is non-empty.
        if (isDeferred()) {
            return false;
        }
        return this.localIndices.size() > 0;
    }

    /**
     * Returns <code>true</code> if the collection is deferred.
     * @return <code>true</code> if the collection is deferred.
     */
    public boolean isDeferred() {
        return this.deferred;
    }

    /**
     * Returns the pending entries for the collection.
     * @return the pending entries for the collection.
     */
    public ArrayList getPendingEntries() {
        return this.pendingEntries;
    }

    /**
     * Returns <code>true</code> if the collection has distinct start and end fields.
     * @return <code>true</code> if the collection has distinct start and end fields.
     */
    public boolean hasDistinctBounds() {
        return false;
    }

    /**
     * The related <code>GroupTree</code> for the collection, or <code>null</code> if
     * there is none.
     * @return the related <code>GroupTree</code> for the collection, or
     * <code>null</code> if there is none.
     */
    public GroupTree getGroupTree() {
        return this.groupTree;
    }

    /**
     * Returns the number of group trees contained in the collection.
     * @return the number of group trees contained in the collection.
     */
    public int getSummaryCount() {
        return this.summaries.size();
    }

    /**
     * Gets a group tree at the specified index.
     * @param i Index of the group tree.
     * @return the group tree.
     */
    public GroupTree getSummary(int i) {
        CrystalAssert.check(this.summaries.get(i) instanceof GroupTree);
        return (GroupTree)this.summaries.get(i);
    }

    /**
     * Returns the value cache for the collection.
     * @return the value cache for the collection.
     */
    public ValueCache getValueCache() {
        // Created on first use; the totaller must be set by then, so call this only after
        // initialize has assigned it.
        if (this.valueCache == null) {
            this.valueCache = new ValueCache(this.getTotaller().getContext());
        }

        return this.valueCache;
    }

    /**
     * Gets the count of running total fields in the collection.
     * @return the count of running total fields in the collection.
     */
    public int getRunningTotalCount() {
        return this.runningTotals.size();
    }

    /**
     * Gets a running total field at the specified index.
     * @param i Index of the running total field.
     * @return the <code>RunningTotalField</code>.
     */
    public RunningTotalField getRunningTotal(int i) {
        return (RunningTotalField)this.runningTotals.get(i);
    }

    /**
     * Returns <code>true</code> if the collection represents the overall totals.
     * @return <code>true</code> if the collection represents the overall totals.
     */
    public boolean isOverall() {
        return false;
    }

    /**
     * Returns <code>true</code> if the collection represents the standard totals, or <code>false</code> if
     * its totaller is a running total field.
     * @return <code>true</code> if the collection represents the standard totals.
     */
    public boolean isStandard() {
        if (this.getTotaller() instanceof RunningTotalField) {
            return false;
        }
        return true;
    }

    /**
     * Returns the capacity of the totaller.
     * @return the capacity of the totaller.
     */
    public int getCapacity() {
        // The group-tree check comes first, so a group-tree collection gets GROUP_LIMIT even if
        // its totaller is a RunningTotalField.
        if (this.getGroupTree() != null) {
            return GROUP_LIMIT;
        }
        if (this.getTotaller() instanceof RunningTotalField) {
            return DETAIL_LIMIT;
        }
        return DEFAULT_LIMIT;
    }

    /**
     * Allocates and saves a new summary context entry for the specified field.
     * @param f Source summary field.
     * @param fields Source <code>FieldCollection</code>.
     * @return a new <code>SummaryContext</code> object.
     */
    com.jalrolor.reports.totaller.summaries.SummaryInfo addEntry(SummaryField2 f, IReportDefinition fields) {
        com.jalrolor.reports.totaller.summaries.SummaryInfo entry = com.jalrolor.reports.totaller.summaries.SummaryInfo.create(f, fields.getComparator());
        this.entries.add(entry);
        return entry;
    }

    /**
     * Initializes the collection for the specified level.
     * @param fields Source <code>FieldCollection</code> object.
     * @param totaller <code>GroupTree2</code> owner collection.
     */
    protected void initialize(IReportDefinition fields, GroupTree2 totaller) {
        this.totaller = totaller;

        int index = getLevel();
        int levelCount = this.totaller.getLevelCount();

        // A level is deferred when it lies above the overall depth, e.g. level 1 with overall
        // depth 2.
        this.deferred = getLevel() < this.totaller.getOverallDepth();

        int lastOverallLevel = totaller.getOverallDepth();
        boolean pushed = totaller.isSummariesPushed();
        boolean required = totaller.isServerSummariesRequired();
        
        // The position i of each summary in list1 equals its index in entries, because entries
        // starts empty and each summary adds exactly one entry here.
        ArrayList list1 = totaller.getSummariesAt(index);
        int i = 0;
        for (SummaryField2 f : (ArrayList<SummaryField2>)list1) {
            com.jalrolor.reports.totaller.summaries.SummaryInfo entry = addEntry(f, fields);

            // Levels above the overall depth are marked LOADED; deeper levels change state only
            // when summaries are pushed.
            if (index < lastOverallLevel) {
                entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.LOADED);
            }
            else {
                if (pushed) {
                    // The deepest level has no deeper level to bind to; it becomes READY only when
                    // server summaries are required, otherwise it keeps its created state.
                    if (index != levelCount) {
                        // Bind to the same summary at the first deeper level that has it
                        boolean found = false;
                        // The search stops before levelCount and takes the first deeper level that
                        // holds the same summary; entry is bound to that level and to the
                        // summary's position there.
                        for (int j = index + 1; j < levelCount; j++) {
                            ArrayList list2 = totaller.getSummariesAt(j);
                            CrystalAssert.check(list1 != null);
                            int i2 = GroupTree2.indexOfSummary(f, list2);
                            if (i2 != -1) {
                                SummaryField2 fAssigned = (SummaryField2)list2.get(i2);
                                CrystalAssert.check(fAssigned != null);
                                entry.assign(fAssigned, j, i2);
                                entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.ASSIGNED);
                                found = true;
                                break;
                            }
                        }
                        // With no match the entry keeps its created state unless server summaries
                        // are required, in which case initialization fails.
                        if (!found) {
                            if (required) {
                                throw new IllegalArgumentException("No summary found for useSummariesPushedToServer");
                            }
                        }
                    }
                    else {
                        if (required) {
                            entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.READY);
                        }
                    }
                }
            }
            
            // If a percentage summary, add the work summary (if required)
            if (f.isPercentage()) {
                // The group index defaults to the entry's own position; when the secondary level
                // is shallower than this one, a hidden work entry is added to that level and its
                // position is used instead.
                int groupIndex = i;
                if (index > f.getSecondaryIndex()) {
                    groupIndex = this.addDerivedEntry(entry, fields, false, true);
                }
                entry.setGroupIndex(groupIndex);
            }
            i++;
        }

        // buildIndices sorts entries by state, so it must follow all state changes above; it runs
        // once per collection.
        buildIndices(levelCount);
        collectSummaries(fields.getSectionByIndex(index), fields);

        // Runs last so that it sees the final state of every entry, including those from section
        // summaries.
        collectPending();
    }
    
    /**
     * Initializes the collection from a grid source.
     * @param source Source grid collection.
     * @param fields Source <code>FieldCollection</code> object.
     * @param totaller <code>GroupTree2</code> owner collection.
     */
    protected void initializeFromSortedFields(DetailValueGridDefinition source, IReportDefinition fields, GroupTree2 totaller) {
        // Only sources of kind FIRST are accepted.
        CrystalAssert.check(source.getGridType() == FieldSourceKind.FIRST);

        this.totaller = totaller;

        int index = getLevel();

        // Only the deepest level and level 1 receive entries; other levels stay empty but still
        // get index lists.
        if (index == source.getLevelCount()) {
            // Sort fields. There may not be as many ascending order settings as fields
            int count = source.getFieldCount();
            int pos = 0;
            for (int i = 0; i < count; i++) {
                SummaryField2 f = source.getFieldAt(i);
                com.jalrolor.reports.totaller.summaries.SummaryInfo entry = addEntry(f, fields);

                boolean ascending = false;
                // Missing ascending settings count as descending, e.g. 3 fields with 2 settings
                // leave the third field not ascending.
                if (i < source.getSortAscendingCount()) {
                    ascending = source.isSortAscending(i);
                }

                FieldDefinition2 summarized = f.getSummarizedField();
                boolean param = (summarized.isParameter() || summarized.isNamed());

                // Summaries over parameter or named fields are never closed, even when sorted
                // ascending.
                if (ascending && !param) {
                    entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.CLOSED);
                }

                if (f.isPercentage()) {
                    // pos tracks the entry's position in this collection and equals i here.
                    int groupIndex = pos;
                    if (index > f.getSecondaryIndex()) {
                        groupIndex = this.addDerivedEntry(entry, fields, ascending && !param, false);
                    }
                    entry.setGroupIndex(groupIndex);
                }
                pos++;
            }
        }
        else if (index == 1) {
            // Add the group sort fields.
            int count = source.getGroupSortFieldCount();
            for (int i = 0; i < count; i++) {
                SummaryField2 f = (SummaryField2)source.getGroupSortField(i).getLinkedObject();
                com.jalrolor.reports.totaller.summaries.SummaryInfo entry = addEntry(f, fields);

                // A group sort field that is not one of the source's summary fields keeps its
                // created state.
                int pos = source.indexOfSummaryField(f);
                if (pos != -1) {
                    boolean ascending = false;
                    if (pos < source.getSortAscendingCount()) {
                        ascending = source.isSortAscending(pos);
                    }
                    if (ascending) {
                        entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.CLOSED);
                    }
                }
            }
        }
        buildIndices(source.getLevelCount());
        collectPending();
    }


    /**
     * Initializes the collection for the specified group.
     * @param fields Source <code>FieldCollection</code>.
     * @param tree <code>GroupTree</code> for the owner collection.
     */
    protected void initializeForGroup(IReportDefinition fields, GroupTree tree) {
        CrystalAssert.check(tree != null);

        this.groupTree = tree;
        this.totaller = this.groupTree.getTotaller();

        CrystalAssert.check(this.totaller != null);

        int index = getLevel();

        // Replaces the entry list, discarding anything added before.
        this.entries = new ArrayList();

        IFieldManager root = fields.getFieldManager();
        int size = root.getSummaryFieldCount();
        for (int i = 0; i < size; i++) {
           SummaryField2 f = root.getSummaryFieldAt(i);
           CrystalAssert.check(f != null);
           // Only summaries whose field list is this tree's cross-tab, compared by identity, and
           // that the collection contains become entries.
           if (f.getFieldList() == this.groupTree.getGroup() && fields.containsObject(f)) {
               addEntry(f, fields);
           }
       }
       // The cross-tab's index is the highest level for the index lists and the threshold for
       // fillLevelEntries.
       int param = getGroupTree().getGroup().getIndex();
       fillLevelEntries(param);

        buildIndices(param);

        collectPending();
    }

    /**
     * Assigns every entry to the next level if the collection lies above the specified level.
     * @param i Group level being queried.
     */
    protected void fillLevelEntries(int i) {
        // Collections at or below level i are left as they are; each entry above is bound to the
        // same position at the next level, e.g. level 0 entry 2 to level 1 position 2.
        if (getLevel() < i) {
            for (int j = 0; j < this.entries.size(); j++) {
                com.jalrolor.reports.totaller.summaries.SummaryInfo entry = (com.jalrolor.reports.totaller.summaries.SummaryInfo)this.entries.get(j);
                entry.assign((SummaryField2)entry.getField(), getNextLevel(), j);
                entry.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.ASSIGNED);
            }
        }
    }

    /**
     * Returns the level following the level of the collection.
     * @return the level following the level of the collection.
     */
    protected int getNextLevel() {
        return getLevel()+1;
    }

    /**
     * Initializes the list of local indices and the index lists of each level.
     * @param i Highest level for which an index list is built.
     */
    void buildIndices(int i) {
        // buildIndices may run only once per collection; levelIndices gets i+1 slots so levels
        // 0..i index directly.
        CrystalAssert.check(this.levelIndices == null);
        CrystalAssert.check(this.localIndices == null);

        this.levelIndices = new ArrayList[i+1];
        for (int j = 0; j < i+1; j++) {
            this.levelIndices[j] = new ArrayList();
        }
        this.localIndices = new ArrayList();
        for (int j = 0; j < this.entries.size(); j++) {
            com.jalrolor.reports.totaller.summaries.SummaryInfo entry = (com.jalrolor.reports.totaller.summaries.SummaryInfo)this.entries.get(j);
            // States 0, 1 and 4 reset locally, state 3 is registered at its record index
            switch (entry.getState().getCode()) {
                case 0:
                case 1:
                case 4:
                    {
                        this.localIndices.add(new Integer(j));
                    }
                    break;
                // State 2 entries go into neither list.
                case 2:
                    {
                        break;
                    }
                case 3:
                    {
                        registerIndex(entry.getRecordIndex(), j);
                    }
                    break;
                default:
                {
                    // Any other state code fails the assertion.
                    CrystalAssert.check(false);
                }
            }
        }
    }

    /**
     * Adds an entry index to the index list of the specified level.
     * @param i Level of the index list.
     * @param j The entry index to add.
     */
    protected void registerIndex(int i, int j) {
        // The record index must not exceed the level passed to buildIndices.
        CrystalAssert.check(i < this.levelIndices.length);
        this.levelIndices[i].add(new Integer(j));
    }

    /**
     * Adds any deferred entries to the 'pending' list.
     */
    private void collectPending() {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            com.jalrolor.reports.totaller.summaries.SummaryInfo entry = (com.jalrolor.reports.totaller.summaries.SummaryInfo)this.entries.get(i);
            CrystalAssert.check(entry != null);
            // Only entries reporting themselves deferred are queued; order follows entries.
            if (entry.isDeferred()) {
                this.pendingEntries.add(entry);
            }
        }
    }

    /**
     * Creates and adds a derived summary context to the totals of the secondary level.
     * @param entry Source <code>SummaryContext</code>.
     * @param fields Source <code>FieldCollection</code>.
     * @param closed <code>true</code> if the entry is closed.
     * @param assignDeeper <code>true</code> if the derived entry is bound to a deeper level,
     * <code>false</code> if it is reset locally.
     * @return the index of the derived entry in the totals of the secondary level.
     */
    private int addDerivedEntry(com.jalrolor.reports.totaller.summaries.SummaryInfo entry, IReportDefinition fields, boolean closed, boolean assignDeeper) {
        // Adds a hidden entry to the secondary level's collection, which must already have its
        // index lists built or addIndex and addLocalIndex fail.
        SummaryFieldDefinitionBase field = entry.getField();
        int i = field.getPercentBase();

        TotalsBuilder totals = this.totaller.getLevelTotals(i);

        com.jalrolor.reports.totaller.summaries.SummaryInfo derived = com.jalrolor.reports.totaller.summaries.SummaryInfo.create(field, fields.getComparator());
        // Suppressed so the work entry is computed but not shown.
        derived.setSuppressed(true);
        if (closed) {
            derived.setState(com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.CLOSED);
        }

        ArrayList list = totals.entries;
        list.add(derived);
        if (assignDeeper) {
            int unsetIndex = field.getDefaultIndex();
            // Searches from just below the secondary level through the unset index inclusive; the
            // first level holding the summary wins.
            for (int j = i+1; j <= unsetIndex; j++) {
                ArrayList list2 = this.totaller.getSummariesAt(j);
                int index = GroupTree2.indexOfSummary(field, list2);
                if (index != -1) {
                    derived.assign((SummaryField2)list2.get(index), j, index);
                    totals.addIndex(j, list.size()-1);
                    break;
                }
            }
            // If no level up to the unset index holds the summary, the derived entry is not
            // ASSIGNED and this assertion fails.
            CrystalAssert.check(derived.getState() == com.jalrolor.reports.totaller.summaries.SummaryInfo.SummaryCalculationMethod.ASSIGNED);
        }
        else {
            totals.addLocalIndex(list.size()-1);
        }
        // The returned value is the derived entry's position in the secondary level's entries,
        // used as the percentage's group index.
        return list.size()-1;
    }


    /**
     * Adds the summaries that appear on the visible sections to the collection.
     * @param areaPair The source sections.
     * @param fields Source <code>FieldCollection</code> collection.
     */
    void collectSummaries(AreaPair areaPair, IReportDefinition fields) {

        // Group-tree collections skip section scanning, so their summary and running-total lists
        // stay empty.
        if ( this.groupTree != null ) {
           // Totals of a group tree do not collect section summaries
           return;
        }
        
        if (areaPair.getPrimarySections().isEmpty() == false) {
            int primaryCount = areaPair.getPrimaryCount();
            for (int i = 0; i < primaryCount; i++) {
                Section section = areaPair.getPrimarySectionAt(i);
                SectionProperties format = section.getSectionProperties();
                FormatFormulaFieldDefinition suppressFormula = format.getSuppressFormula();
                // A section is skipped only when suppressed with no usable suppress formula; a
                // suppressed section with a formula is still scanned.
                boolean hidden = (format.isSuppressed() && FormulaFieldDefinition.isNullOrInvalid(suppressFormula));
                if (!hidden) {
                    collectFromSection(section, fields);
                }
            }
        }
        if (areaPair.getSecondarySections().isEmpty() == false) {
            int secondaryCount = areaPair.getSecondaryCount();

            for (int i = 0; i < secondaryCount; i++) {
                Section section = areaPair.getSecondarySectionAt(i);
                SectionProperties format = section.getSectionProperties();
                FormatFormulaFieldDefinition suppressFormula = format.getSuppressFormula();
                boolean hidden = (format.isSuppressed() && FormulaFieldDefinition.isNullOrInvalid(suppressFormula));
                if (!hidden) {
                    collectFromSection(section, fields);
                }
            }
        }
    }

    /**
     * Adds any summaries that appear on the specified section.
     * @param section The source <code>Formatting</code> section.
     * @param fields Source <code>FieldCollection</code>.
     */
    void collectFromSection(Section section, IReportDefinition fields) {
        CrystalAssert.check(section != null);
        int objectCount = section.getObjectCount();
        for (int i = 0; i < objectCount; i++) {
            ReportObject target = section.getObject(i);
            CrystalAssert.check(target != null);
            ReportObjectProperties objectFormat = target.getProperties();

            FormatFormulaFieldDefinition suppressFormula = objectFormat.getSuppressFormula();
            boolean hidden = (objectFormat.isSuppress() && FormulaFieldDefinition.isNullOrInvalid(suppressFormula));
            if (!hidden) {
                if (target.isCrossTab()) {
                    CrossTabObject crossTab = (CrossTabObject)target;
                    // Only loaded cross-tabs with rows and either a positive row total or columns
                    // get a group tree.
                    if (crossTab.isLoaded() && (crossTab.getRowCount() > 0) &&
                        ((crossTab.getRowTotal() > 0) ||(crossTab.getColumnCount()>0))) {
                        GroupTree tree = GroupTree.create(crossTab, fields, this.totaller);

                        // Keep the group trees ordered by element index
                        int index = summaries.size();
                        int size = index;
                        short p = fields.getObjectIndex(crossTab);
                        for (int i1 = 0; i1 < size; i1++) {
                            short p2 = fields.getObjectIndex(((GroupTree)summaries.get(i1)).getGroup());
                             CrystalAssert.check(p != p2);
                            if (p < p2) {
                                index = i1;
                                break;
                            }
                        }
                        summaries.add(index, tree);
                    }
                }
                else if (target instanceof FieldDefinition) {

                    FieldDefinition fieldDef = (FieldDefinition)target;

                    // Only fields with owner page code 0 and subordinates become running totals;
                    // other codes are ignored.
                    switch (fieldDef.getOwnerPage().getCode()) {
                    case 0: {
                        DetailValueGridDefinition source = (DetailValueGridDefinition)fieldDef.getOwnerFormat();
                        if (fieldDef.hasSubordinates()) {
                            RunningTotalField runningTotal = RunningTotalField.create(fieldDef, fields);
                            this.runningTotals.add(runningTotal);
                        }
                        break;
                        }
                    default:
                    }
                }
            }
        }
    }

    /**
     * Returns the group tree for the specified cross-tab object.
     * @param group The cross-tab object to be found.
     * @return the found group tree, or <code>null</code> if there is none.
     */
    public GroupTree findSummary(CrossTabObject group) {
        int size = this.summaries.size();
        for (int j = 0; j < size; j++) {
            CrystalAssert.check(this.summaries.get(j) instanceof GroupTree);
            GroupTree tree = (GroupTree)this.summaries.get(j);
            CrystalAssert.check(tree.getGroup() != null);
            // Uses equals, not identity, and returns the first match.
            if (tree.getGroup().equals(group)) {
                return tree;
            }
        }
        return null;
    }
}
