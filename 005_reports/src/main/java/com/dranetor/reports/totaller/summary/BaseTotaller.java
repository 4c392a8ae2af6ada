/*
 * Keeps one level of a summary tree as an ordered list of child sections keyed by group values,
 * and passes records, range updates, end-of-data and footer calls down to them. addRecord reads
 * the group values of each record and then finds its section. With aggregation off it runs a
 * sorted search; with it on it compares only against the last section and calls processNode before
 * a new section is appended. At end of data, addEndRecord and finishGroup apply top N selection,
 * which rebuilds the section list and folds the sections it drops into an others group.
 * mergeSections folds sections from another list into this one, turning matching sections into run
 * lists. Subclasses change the section type, the level reset and the group name lookup by
 * overriding createGroupSection, resetLevel and fetchGroupNameValue.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.GroupSummary;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;
import com.dranetor.reports.totaller.summaries.AggregateDispatcher;

/**
 * Base class for tree summary nodes.
 */
class BaseTotaller implements TotallerNode {

    /**
     * Summary node that supplies the options, the output sink, the presorted flag and the visible
     * level setting.
     */
    SummaryBase owner = null;
    /**
     * Group settings for this level: level number, group fields, aggregation need and the top N
     * values read by applyTopNSorting.
     */
    GroupSummary groupDefinition = null;
    /**
     * When aggregating, the first section inserted takes its start index from this node, so it
     * must be set in that mode.
     */
    TotalNode parentNode = null;

    /**
     * Child sections in group order; applyTopNSorting replaces this list with a newly built one.
     */
    SortedList sections = new SortedList();
    SortedList pendingSections = null;

    BaseTotaller(SummaryBase self, GroupSummary spec, TotalNode tnode) {
        this.owner = self;
        this.groupDefinition = spec;
        this.parentNode = tnode;
    }

    /**
     * Factory method for derived nodes which require their own node implementation.
     */
    ChildTotaller createGroupSection(Value primary, Value secondary, Value groupName) {
        // The group name argument is not used here; GroupTotaller2 overrides this to build
        // sections that keep it.
        return new ChildTotaller(primary, secondary, BaseTotaller.this);
    }

    /* API */

    public SummaryBase getOwner() {
        return owner;
    }

    public SummaryManager getOptions() {
        return owner.getOptions();
    }

    public SummaryBuilder getBuilder() {
        // The group definition itself serves as the builder, so getBuilder().getLevel() and
        // getGroupCount() read the same level.
        return groupDefinition;
    }

    public int getGroupCount() {
        return groupDefinition.getLevel();
    }

    public AggregateDispatcher getDispatcher() {
        return owner.getOutputSink();
    }

    TotalNode getParentNode() {
        return parentNode;
    }

    int getSectionCount() {
        return sections.size();
    }

    int indexOfNode(TotalNode sn) {
        return sections.search(sn);
    }

    ChildTotaller getSection(int x) {
        // Every entry is cast to ChildTotaller, so only such nodes (including others groups and
        // run lists) may be stored in the list.
        return (ChildTotaller)sections.get(x);
    }

    /* LOCATION OF DETAIL RECORDS */

    /**
     * Finds the child section matching the selector and descends until the
     * target level is reached. The section index at this level is stored in
     * groupList when one is given.
     */
    public TotalNode findSubtotaller(int targetLevel, int selectorLevel, int[] groupList) {

        // The selector is boxed so that the sorted search can compare it against sections through
        // the options' sort map.
        Integer value = new Integer(selectorLevel);

        /* find the index of the child */

        int index = sections.search(value, getOptions().getSortMap());
        // A result of -1 means no section matched, and the whole descent ends with null.
        if (index == -1) {
            return null;
        }

        int level = getGroupCount();
        // A level 0 node records nothing; level n writes its index into slot n-1, so a level 2
        // node fills groupList[1].
        if (groupList != null && level != 0) {
            groupList[level - 1] = index;
        }

        ChildTotaller child = getSection(index);
        // The same selector is searched at each level until the child's level equals the target
        // level.
        if (targetLevel == level) {
            return child;
        }
        return child.findSubtotaller(targetLevel, selectorLevel, groupList);
    }

    /**
     * Given a group path, find the exact node associated.  The group path
     * has been populated with the index entries for an exact match.
     */
    public TotalNode findSubtotallerByValues(IntPath path) {
        int level = getBuilder().getLevel();
        // The path already holds the exact section index for this level, so no search is done
        // here.
        int index = path.getGroupIndex(level);
        // An index past the end returns null instead of reading outside the list.
        if (index >= sections.size()) {
            return null;
        }
        ChildTotaller child = getSection(index);
        // When the path ends at this level the child is the answer; otherwise the child continues
        // with the same path.
        if (path.getDepth() == level) {
            return child;
        }
        return child.findSubtotallerByValues(path);
    }

    /* SUMMARY PROCESSING */

    public void addRecord(FieldKey fet, EntryIndex entryIndex) throws TotallerException {

        SummaryManager options = getOptions();
        if (groupDefinition.isFlagged()) {
        }
        int level = getGroupCount();

        /* compute the summary */

        Value firstValue = null;
        Value secondValue = null;
        StringValue groupName = null;

        // This flag chooses between a sorted search over all sections and a comparison against
        // only the last section.
        boolean needAggr = groupDefinition.needsAggregation(owner.isPresorted());

        try {
            // A FormatException from any value read below is wrapped into a TotallerException.
            firstValue = fet.readValue(groupDefinition.getGroupField());
            // For a grouped running total the value must be numeric, and a secondary value is read
            // only when its value kind is 2; otherwise secondValue stays null.
            if (groupDefinition.isRunningKind() && groupDefinition.isGrouped()) {
                // must be a grouped running total
                CrystalAssert.check(firstValue.getValueType().isNumeric());
                NumericValue firstGroupByValue = ((NumericValue)firstValue);
                int dataType = firstGroupByValue.getValueKind();
                if (dataType == 2) {
                    secondValue = fet.readValue(groupDefinition.getSecondaryField());
                }
            }
            // The group name is read only when a running summary is set; the base
            // fetchGroupNameValue returns null.
            if (groupDefinition.getRunningSummary() != null) {
                groupName = fetchGroupNameValue(fet);
            }
        } catch (FormatException e) {
            throw new TotallerException(e);
        }

        ChildTotaller section = null;

        int index = 0;
        // Sorted mode: the key is compared against each section's compareValues; on a miss the
        // insertion point keeps the list ordered.
        if (!needAggr) {
            SortComparator eval = options.getConditionEvaluator();
            SortComparator.SortKey key = eval.newSortKey(firstValue, secondValue);
            index = sections.search(key, eval);
            if (index != -1) {
                section = getSection(index);
            } else {
                index = sections.getInsertionPoint();
            }
        } else {
            // Aggregation mode compares only the last section. Example: with sections A and B, a B
            // record joins index 1, while a C record first calls processNode and then gets index
            // 2. With no sections, index stays 0 and a section is created.
            int insertionPoint = sections.size();
            if (insertionPoint > 0) {
                ChildTotaller lastSection = getSection(sections.size()-1);
                if (lastSection.compareValues(firstValue, secondValue) == 0 ) {
                    section = lastSection;
                    index = insertionPoint-1;
                    // When the conditional flag is set, the matching section takes the value from
                    // the current record.
                    if (groupDefinition.isFlaggedConditional()) {
                        // keep the most recent group value on the matching section
                        section.setFirstValue(firstValue);
                    }
                } else {
                    // The last section is closed only when an entry index is given or one of the
                    // two option flags is set.
                    if (entryIndex != null || options.hasFirstTotalsFlag() || options.hasTrailingFlag()) {
                        processNode(entryIndex);
                    }
                    index = insertionPoint;
                }
            }
        }

        // A new section is built by the overridable factory and placed at the index computed
        // above.
        if (section == null) {
            section = createGroupSection(firstValue, secondValue, groupName);
            insertSection(section, fet, index);
        }

        if (owner.canEncapsulate()) {
        }

        // The record always reaches a section, either the one found or the one just inserted.
        section.addRecord(fet, entryIndex);
    }

    /**
     * Writes the group values of the record to the debug log.
     */
    void logRecord(FieldKey fet) {
        // Both values are read even when one is not a grouping field, and any exception is
        // swallowed, so logging cannot interrupt processing.
        try {
            Value firstValue = fet.readValue(groupDefinition.getGroupField());
            Value secondValue = fet.readValue(groupDefinition.getSecondaryField());
            // The message has the form "{first, second}", and the second part is left out when it
            // is null.
            String message = "Totaller updating with record.  {" + (firstValue == null ? "null" : firstValue.toString());
            message = message + (secondValue == null ? "" : ", " + secondValue.toString());
            message = message + "}";
            getOptions().getLogger().debug(message);
        } catch (Exception e) {
            // logging only; failures are ignored
        }
    }

    /**
     * Insert a new section entry into the sort
     */
    private void insertSection(ChildTotaller section, FieldKey fet, int index) {
        // Runs before the insert; GroupTotaller2 overrides resetLevel so that it leaves the owner
        // unchanged.
        resetLevel();

        // In aggregation mode sections cover consecutive record ranges, so a new one starts right
        // after the last. Example: a last section at start 10 holding 5 records gives start 15,
        // with the end also 15 (empty).
        if (groupDefinition.needsAggregation(owner.isPresorted())) {
            int startIndex = 0;
            int count = sections.size();
            if (count > 0) {
                ChildTotaller last = getSection(count - 1);
                startIndex = last.getStartIndex();
                startIndex += last.getRecordCount();
            } else {
                CrystalAssert.check(parentNode != null);
                // The first section starts where the parent node's range starts.
                startIndex = parentNode.getStartIndex();
            }
            section.setStartIndex(startIndex);
            section.setEndIndex(startIndex);
        }
        sections.insert(index, section);
    }

    /**
     * Resets the "level" of the summary node to the actual number for this node
     */
    protected void resetLevel() {
        int level = getGroupCount();
        owner.setVisibleLevels(level);
    }


    /**
     * Update all sections with new data state
     */
    public void addRecordState(RecordCounter curr, EntryIndex entryIndex) throws TotallerException {
        for (int i = 0, count = sections.size(); i < count; i++) {
            getSection(i).addRecordState(curr, entryIndex);
        }
    }

    public void addRange(RecordCounter pendingCertainty, RecordCounter pendingCount) throws TotallerException {

        /* check for deeply nested ascending group others */

        int topNLimit = getSectionCount() - 1;
        // The last section is read before the loop, so the list must hold at least one section; an
        // ascending others group is dropped first.
        ChildTotaller section = getSection(topNLimit);
        if (section.isOthers() && groupDefinition.isAscending()) {
            sections.remove(topNLimit);
        }

        /* notify the group sections for group change */

        for (int i = 0, count = sections.size(); i < count; i++) {
            ChildTotaller sectionCont = getSection(i);
            sectionCont.addRange(pendingCertainty, pendingCount);
        }
    }

    /**
     * Pass this call down, but only to the last section node.
     */
    public void processNode(EntryIndex entryIndex) throws TotallerException {
        // In the aggregation path of addRecord only the last section can still be receiving
        // records, and addRecord calls this before appending a new one.
        int count = sections.size();
        if (count != 0) {
            ChildTotaller lastSection = getSection(count - 1);
            lastSection.processNode(entryIndex);
        }
    }

    public void addEndRecord(RecordCounter currents, EntryIndex entryIndex) throws TotallerException {

        // Children finish their end records before this level sorts, so their values are final
        // when compared.
        for (int i = 0, count = sections.size(); i < count; i++) {
            ChildTotaller sectionCont = getSection(i);
            sectionCont.addEndRecord(currents, entryIndex);
        }

        if (getOptions().isDebug()) {
            if (getGroupCount() == 1) {
                // In debug mode, if we are at the first group level, generate the encaps node before sorting
                owner.encapsulateNode(null, "Before group sorting level 1");
            }
        }


        // May replace the sections list, so the close loop below walks the sorted list, including
        // any others group.
        applyTopNSorting(entryIndex);


        if (getOptions().isDebug()) {
            if (getGroupCount() == 1) {
                // In debug mode, if we are at the first group level, generate the encaps node after sorting
                owner.encapsulateNode(null, "After group sorting level 1");
            }
        }


        for (int i = 0, count = sections.size(); i < count; i++) {
            // now close any current summaries being processed...
            ChildTotaller totaller = getSection(i);
            // The false argument is passed unchanged to every section as it closes.
            totaller.closeNode(entryIndex, false);
        }
    }

    private void applyTopNSorting(EntryIndex entryIndex) throws TotallerException {
        // check for top N
        if (groupDefinition.isActive()) {

            SummaryManager options = getOptions();

            boolean percent = groupDefinition.hasThreshold();
            double threshold = groupDefinition.getThreshold();
            boolean distinct = groupDefinition.isDistinct();
            int decimals = groupDefinition.getDecimals();
            // The kept-list bound starts at the section count and drops to decimals only for plain
            // top N. Example: 10 sections with decimals 3 keep 3; distinct or percent mode keeps
            // all 10 here and trims later.
            int countFixedToRollIn = getSectionCount();
            if (decimals != 0 && decimals < countFixedToRollIn) {
                if (!distinct && !percent) {
                    countFixedToRollIn = decimals;
                }
            }

            // Collects every section that falls outside the bound.
            OthersGroup others = new OthersGroup(BaseTotaller.this);
            boolean hasOthers = false;
            double total = 0;
            // The high start value lets the first summary value become the minimum; bothNull
            // counts sections with no summary value.
            double smallest = Integer.MAX_VALUE;
            int bothNull = 0;

            ReportObject summaryField = null;
            if (percent) {
                // Percent mode needs exactly one numeric summary field to total.
                CrystalAssert.check(groupDefinition.getFieldCount() == 1);
                summaryField = (ReportObject)groupDefinition.getFieldAt(0).getReportObject();
                CrystalAssert.check(summaryField.isNumericField());
            }

            // Sort the sections into a list bounded by the top N count
            EntryComparator entryFormatter = options.getValueFormatter();
            // Room for N+1 entries because an insert inside the bound can briefly push the list
            // one past N.
            SortedList quickList = new SortedList(entryFormatter);
            quickList.reserve(countFixedToRollIn + 1);

            for (int i = 0, count = sections.size(); i < count; i++) {
                ChildTotaller entry = getSection(i);
                // Each original slot is cleared as its section moves into quickList; the old list
                // is discarded at the end.
                sections.replace(i, null);

                ChildTotaller roll = null;

                int index = quickList.search(entry);
                if (index == -1) {
                    index = quickList.getInsertionPoint();
                }

                // An entry landing at or past N goes straight to others. Example: with N=3 and
                // three kept, a new entry at index 1 pushes the old third entry to index 3, where
                // it rolls out.
                if (index < countFixedToRollIn) {
                    quickList.insert(index, entry);

                    if (quickList.size() > countFixedToRollIn) {
                        roll = (ChildTotaller)quickList.get(countFixedToRollIn);
                        quickList.remove(countFixedToRollIn);
                    }

                    // Totals come only from inserted entries; in percent mode the bound is the
                    // full count, so every entry is inserted here.
                    if (percent) {
                        Value val = entry.evaluateValue(summaryField);
                        if (val == null) {
                            bothNull++;
                        } else {
                            double tempVal = ((NumericValue)val).getDouble();
                            total += tempVal;
                            if (tempVal < smallest) {
                                smallest = tempVal;
                            }
                        }
                    }
                } else {
                    roll = entry;
                }

                if (roll != null) {
                    hasOthers = true;

                    // The reservation is requested again on each rollout, sized to the count
                    // beyond N.
                    others.reserveOthers(count - countFixedToRollIn);
                    others.merge(roll);
                }
            }

            // Percent and distinct modes trim the fully sorted list now; plain top N already
            // trimmed during insertion.
            if (percent) {
                hasOthers = takeTopPercent(quickList, others, total, smallest, bothNull);
            } else if (distinct) {
                hasOthers = takeTopCount(quickList, others);
            }

            if (hasOthers) {
                // With drill-down enabled the others group is finished without an entry index.
                if (options.hasDrillDown()) {
                    others.finish(null);
                } else {
                    others.finish(entryIndex);
                }
                quickList.add(others);
            }
            // The rebuilt list, plus any others group, becomes this level's sections.
            sections = quickList;
        }
    }

    void finishGroup(EntryIndex entryIndex) throws TotallerException {

        /* check for deeply nested ascending group others */

        SummaryManager options = getOptions();
        int topNLimit = getSectionCount() - 1;
        // An existing others group is unpacked and its sections merged back, so top N is
        // recomputed over the full set; the list must not be empty.
        ChildTotaller section = getSection(topNLimit);
        if (section.isOthers()) {
            OthersGroup group = (OthersGroup)getSection(topNLimit);
            sections.remove(topNLimit);
            mergeSections(group.getOthers(), sections);
        }

        /* inform the nested section of the close ASAP */

        if (options.getLastVoidLevel() > getGroupCount()) {
            for (int i = 0, count = sections.size(); i < count; i++) {
                ChildTotaller totaller = getSection(i);
                totaller.finish(entryIndex);
            }
        }

        /* check for top N */

        if (groupDefinition.isActive()) {
            applyTopNSorting(entryIndex);
        }

        /* notify for propagation */

        if (entryIndex != null) {
            // Propagation happens only with an entry index and when the options' first level is at
            // or past this level.
            if (options.getFirstLevel() >= getGroupCount()) {

                for (int i = 0, count = sections.size(); i < count; i++) {
                    ChildTotaller entry = getSection(i);

                    /* if we have an ascending "others" do not propagate it */

                    if (!entry.isOthers() || !groupDefinition.isAscending()) {
                        entryIndex.propagate(entry);
                    }
                }
            }
        }
    }

    void mergeFrom(BaseTotaller source) throws TotallerException {
        // Merging a node into itself would read and write the same list.
        CrystalAssert.check(source != this);
        mergeSections(source.sections, sections);
    }

    void mergeSections(SortedList source, SortedList target) throws TotallerException {
        /* reserve room for all merged sections up front */
        target.reserve(target.size() + source.size());

        for (int i = 0, limit = source.size(); i < limit; i++) {
            ChildTotaller section = (ChildTotaller)source.get(i);
            addToSections(section, target);
        }
    }

    void addToSections(ChildTotaller section, SortedList targetSections) throws TotallerException {
        CrystalAssert.check(section != null);

        // Sections are matched by the options' group sorter; a new value is reparented to this
        // node and inserted in order.
        int index = targetSections.search(section, getOptions().getGroupSorter());
        if (index == -1) {
            index = targetSections.getInsertionPoint();
            section.setParent(this);
            targetSections.insert(index, section);

        } else {
            ChildTotaller match = (ChildTotaller)targetSections.get(index);

            RunList runBlock = null;

            /* if we are dealing with target which is not a run list, we create one from the
             * node we are summarizing into.
             */

            if (!match.isRunList()) {
                // A plain matching section is first wrapped in a RunList holding it, and the
                // incoming section is then merged into that run list; an others group cannot start
                // one.
                CrystalAssert.check(!section.isOthers());
                runBlock = new RunList(match.getFirstValue(), match.getSecondValue(), BaseTotaller.this);
                runBlock.merge(match);
                targetSections.replace(index, runBlock);
            } else {
                CrystalAssert.check(match instanceof RunList);
                runBlock = (RunList)match;
            }

            runBlock.merge(section);
        }
    }

    /**
     * Given a sorted list of entries, remove the entries past the TopN count
     * and put them into the others.
     */
    private boolean takeTopCount(SortedList entries, OthersGroup others) throws TotallerException {

        CrystalAssert.check(groupDefinition.isDistinct());
        CrystalAssert.check(!groupDefinition.hasThreshold());

        boolean hasOthers = false;

        // decimals is N here; when N is at least the entry count nothing is cut.
        int decimals = groupDefinition.getDecimals();
        int count = entries.size();
        if (decimals >= count) {
            return hasOthers;
        }

        EntryComparator entryFormatter = getOptions().getValueFormatter();
        // Comparisons below use descending order, and the setting is turned off again before
        // returning.
        entryFormatter.setDescending(true);

        ChildTotaller n = null;
        ChildTotaller ceremonial = null;
        int last = count;
        // Scans for the first change of value at or after position N, so ties at the border are
        // kept. Example: N=2 with 9,7,7,5 stops at 5, keeping 9,7,7.
        for (int i = 0; i < count; i++) {
            ceremonial = (ChildTotaller)entries.get(i);
            int failed = entryFormatter.compare(ceremonial, n);
            if (failed != 0) {
                if (i >= decimals && i > 0) {
                    last = i - 1;
                    break;
                }
            }
            n = ceremonial;
        }

        // Everything after last moves into others, and the list is cut to last+1 entries.
        if (last + 1 < count) {
            CrystalAssert.check(others != null);

            others.reserveOthers(count - last);
            hasOthers = true;

            for (int i = last + 1; i < count; i++) {
                ChildTotaller totaller = (ChildTotaller)entries.get(i);
                others.merge(totaller);
            }
            entries.truncate(last + 1);
        }

        entryFormatter.setDescending(false);

        return hasOthers;
    }

    /**
     * Given a sorted list of entries, remove the entries past the TopN percent
     * and put them into the others.
     */
    private boolean takeTopPercent(SortedList quickList, OthersGroup others, double total, double smallest, int bothNull) throws TotallerException {
        CrystalAssert.check(groupDefinition.hasThreshold());

        boolean hasOthers = false;

        double percent = groupDefinition.getThreshold();
        // A threshold of zero keeps every entry.
        if (percent == 0) {
            return hasOthers;
        }

        int count = quickList.size();

        // A negative minimum shifts every non-null value up by its size. Example: values 5 and -3
        // give total 2+6=8, and the shifted values 8 and 0.
        if (smallest < 0) {
            total -= (smallest * (count - bothNull));
        }

        // A zero total returns early, so the share below never divides by zero.
        if (total == 0) {
            return hasOthers;
        }

        CrystalAssert.check(groupDefinition.getFieldCount() == 1);
        ReportObject reportObject = (ReportObject)groupDefinition.getFieldAt(0).getReportObject();
        CrystalAssert.check(reportObject.isNumericField());

        double value = 0;
        int last = count;
        double accum = 0;

        // Shifted values are added in list order until their share of the total reaches the
        // threshold. Example: threshold 50 with values 6,3,1 (total 10) stops at 60%, keeping one
        // entry.
        for (int i = 0; i < count; i++) {
            TotalNode totaller = (TotalNode)quickList.get(i);
            Value val = totaller.evaluateValue(reportObject);

            if (val != null) {
                value = ((NumericValue)val).getDouble();
                if (smallest >= 0) {
                    accum += value;
                } else {
                    accum += (value - smallest);
                }
                if (((accum / total) * 100.0) >= percent) {
                    last = i + 1;
                    break;
                }
            }
        }

        // with distinct values, also keep the entries equal to the last kept value
        if (groupDefinition.isDistinct()) {
            // Later entries whose raw value equals the last counted value are also kept. Example:
            // 6,6,3 at threshold 30 keeps both sixes.
            for (int j = last; j < count; j++) {
                TotalNode l = (TotalNode)quickList.get(j);
                Value val = l.evaluateValue(reportObject);

                if (val != null && ((NumericValue)val).getDouble() == value) {
                    last++;
                } else {
                    break;
                }
            }
        }

        // The remaining entries are merged into others and the list is truncated to the kept ones.
        if (last < count) {
            CrystalAssert.check(others != null);

            others.reserveOthers(count - last);
            hasOthers = true;

            for (int i = last; i < count; i++) {
                ChildTotaller totaller = (ChildTotaller)quickList.get(i);
                others.merge(totaller);
            }
            quickList.truncate(last);
        }

        return hasOthers;
    }

    public void addFooter(GroupLinker linker) throws TotallerException {

        /* notify for propagation */

        for (int i = 0, count = sections.size(); i < count; i++) {
            ChildTotaller entry = getSection(i);
            entry.addFooter(linker);
        }
    }

    public void flush() throws TotallerException {

    }


    /**
     * Fetch GroupName from appropriate formula or field
     */
    protected StringValue fetchGroupNameValue(FieldKey fet) throws TotallerException {
        // Base nodes have no group name; addRecord passes this result to createGroupSection.
        return null;
    }

}
