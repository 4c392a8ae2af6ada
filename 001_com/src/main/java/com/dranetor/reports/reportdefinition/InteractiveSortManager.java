/*
 * Keeps track of which report objects act as interactive sort controls, each bound to a record
 * sort, a group summary sort or a group condition sort of a report definition. It keeps those
 * bindings in step as the definition, its groups and the control objects change, and saves and
 * loads them through a record archive. A name-keyed registry with a reverse index from sort field
 * to names holds the bindings. A snapshot copies the report's sorts and records, per group, the
 * first bound position, which decides the primary ("active") control. Promotion rewrites the
 * report's sorts from the snapshot copies, and the promoting flag stops the change handlers from
 * re-syncing or resetting the snapshot meanwhile.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.ThreadGuard;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the manager interface for callers and the dependee listener, so the report
 * definition, each control object and each group with condition controls can notify this instance
 * through dependeeChanged.
 */
public final class InteractiveSortManager implements IInteractiveSortManager, IDependeeChangedListener {
    private static final Logger LOG = LogManager.getLogger("com.dranetor.reports.reportdefinition.InteractiveSortManager");
    private static final int NO_INDEX = -1;
    private final ReportDefinitionModel reportDefinition;
    /**
     * Read once at construction; when false, isValid, isSortableObject and every can*BeInteractive
     * check return false, so no control can be added and reconcileSorts drops every existing one.
     */
    private final boolean interactiveEnabled;
    /**
     * Acquired and released only around the two public control listings; getSortControl holds it
     * while calling getSortControls, which acquires it again.
     */
    private final ThreadGuard threadGuard;
    /**
     * Source of truth for which names are controls and which sort each one is bound to; the
     * snapshot and all active checks are derived from it.
     */
    private final InteractiveSortRegistry registry = new InteractiveSortRegistry();
    private final SortSnapshot snapshot = new SortSnapshot();
    // True while an interactive sort is being promoted.
    private boolean promoting = false;

    InteractiveSortManager(ReportDefinitionModel reportDefinition) {
        this.reportDefinition = reportDefinition;
        // From here on the report definition's changes reach dependeeChanged, including the ones
        // made during loading.
        reportDefinition.addDependent(this);
        interactiveEnabled = reportDefinition.getSettings().isInteractiveSortEnabled();
        threadGuard = reportDefinition.getSettings().getThreadGuard();
    }

    /**
     * Builds a manager, registering it with the definition, then restores its saved controls; a
     * SaveLoadException from the archive propagates to the caller.
     */
    static InteractiveSortManager load(ITslvInputRecordArchive archive, ReportDefinitionModel reportDefinition)
            throws SaveLoadException {
        InteractiveSortManager manager = new InteractiveSortManager(reportDefinition);
        manager.loadSorts(archive);
        return manager;
    }

    /**
     * Reads a start record, the record, summary and condition lists in that order, then an end
     * record; saveSorts writes the same order, and the archive calls fail if the stream does not
     * match. The lists are restored only after all three are read.
     */
    private void loadSorts(ITslvInputRecordArchive archive) throws SaveLoadException {
        archive.loadNextRecord(8943, 3072, 8003);
        archive.skipRestOfRecord();
        InteractiveSortList recordList = InteractiveSortList.load(archive, this, SortType.recordSort);
        InteractiveSortList summaryList = InteractiveSortList.load(archive, this, SortType.groupSummarySort);
        InteractiveSortList conditionList = InteractiveSortList.load(archive, this, SortType.groupConditionSort);
        archive.loadNextRecord(8944, 3072, 8003);
        archive.skipRestOfRecord();
        // Restores with listener registration in record, condition, summary order; each successful
        // add rebuilds the snapshot, and entries refused by the checks are dropped.
        restoreList(recordList);
        restoreList(conditionList);
        restoreList(summaryList);
        // Removes any restored control that no longer passes isValid, for example every control
        // when interactive sorting is now disabled in the settings.
        reconcileSorts();
        snapshot.rebuild();
    }

    /**
     * Adds every object in the list that can still be a control, with listener registration.
     * Objects that the add checks refuse are left out. A list with no objects adds nothing.
     */
    private void restoreList(InteractiveSortList list) {
        int unused = 1;
        for (InteractiveSortObject object : list.getObjects()) {
            try {
                // Checked before addObject because canGroupConditionBeInteractive throws
                // IndexOutOfBoundsException for such an index, which the GeneralException catch
                // would not stop. With two groups, a saved condition control for index 2 is
                // skipped here.
                if (object.getSortType() == SortType.groupConditionSort && object.getIndex() >= reportDefinition.getGroupCount()) {
                    continue;
                }
                // A second saved object with a name already restored fails checkNotSortControl and
                // is logged and dropped like any other refused object.
                addObject(object, true);
            } catch (GeneralException e) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Dropping saved iSort that is no longer valid: " + object);
                }
            }
        }
    }

    /**
     * Splits the registry by type and writes a start record, the record, summary and condition
     * lists, then an end record, matching the order loadSorts reads. Registry order is insertion
     * order, so controls of one type are saved in the order they were added.
     */
    void saveSorts(ITslvOutputRecordArchive archive) throws SaveLoadException {
        InteractiveSortList recordList = new InteractiveSortList(SortType.recordSort);
        InteractiveSortList conditionList = new InteractiveSortList(SortType.groupConditionSort);
        InteractiveSortList summaryList = new InteractiveSortList(SortType.groupSummarySort);
        registry.distribute(recordList, conditionList, summaryList);
        archive.startRecord(8943, 3072, 1);
        archive.endRecord();
        recordList.save(archive, this);
        summaryList.save(archive, this);
        conditionList.save(archive, this);
        archive.startRecord(8944, 3072, 1);
        archive.endRecord();
    }

    public boolean hasSortControls() {
        return !registry.isEmpty();
    }

    /**
     * getAll returns a fresh list, so removeSortControl can change the registry during the loop.
     * The snapshot is rebuilt even when nothing was removed.
     */
    public void reconcileSorts() {
        for (InteractiveSortObject object : registry.getAll()) {
            if (!isValid(object)) {
                removeSortControl(object.getName());
            }
        }
        snapshot.rebuild();
    }

    /**
     * A control stays valid only while interactive sorting is enabled, its object still exists as
     * a TextObject, and the bound sort still passes its type's check.
     */
    private boolean isValid(InteractiveSortObject object) {
        if (!interactiveEnabled) {
            return false;
        }
        if (!isSortableObject(object.getName())) {
            return false;
        }
        switch (object.getSortType()) {
            case recordSort:
                return canRecordBeInteractive(object.getIndex());
            case groupSummarySort:
                return canGroupSummaryBeInteractive(object.getIndex());
            case groupConditionSort:
                return canGroupConditionBeInteractive(object.getIndex());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Immutable view of one bound sort: its type, direction and key as computed when the info was
     * made; later changes to the report do not update it.
     */
    public static final class InteractiveSortInfo {
        private final SortType sortType;
        private final SortDirection direction;
        private final SortFieldKey key;

        /**
         * The field's index is not kept; the key identifies the sort by zero-based group number
         * and formula text instead.
         */
        private InteractiveSortInfo(InteractiveSortField field, SortFieldKey key, SortDirection direction) {
            sortType = field.getType();
            this.direction = direction;
            this.key = key;
        }

        public SortFieldKey getSortFieldKey() {
            return key;
        }

        public SortType getSortType() {
            return sortType;
        }

        public String getFormulaForm() {
            return key.getFormulaForm();
        }

        /**
         * -1 for record sorts, since keyOf gives non-summary fields a group number of -1; for
         * condition sorts it is the group number itself.
         */
        public int getGroupN() {
            return key.getGroupN();
        }

        public SortDirection getDirection() {
            return direction;
        }
    }

    /**
     * The primary record control is the lowest record-sort position in the snapshot copy that has
     * a control, as found by the last rebuild; null when no record sort is bound.
     */
    private InteractiveSortField findRecordSort() {
        int index = snapshot.getFirstRecordIndex();
        if (index == -1) {
            return null;
        }
        return new InteractiveSortField(SortType.recordSort, index);
    }

    /**
     * A bound summary sort of the group takes precedence; only when the group has none does it
     * fall back to the group's condition sort, and only if some control is bound to it. If group
     * 1's first bound summary sort is at position 3, summary field 3 is returned even if group 1
     * also has condition controls.
     */
    private InteractiveSortField findGroupSort(int groupIndex) {
        int summaryIndex = snapshot.getGroupIndex(groupIndex);
        if (summaryIndex == -1) {
            InteractiveSortField field = new InteractiveSortField(SortType.groupConditionSort, groupIndex);
            if (registry.containsField(field)) {
                return field;
            }
            return null;
        }
        assert summaryIndex >= 0 : "Group summary sort index: " + summaryIndex;
        return new InteractiveSortField(SortType.groupSummarySort, summaryIndex);
    }

    /**
     * Yields at most one info for the record level and one per group, each for the primary control
     * only. InteractiveSortInfo does not override equals, so the set compares by identity and its
     * order is unspecified; the result is read-only.
     */
    public Collection<InteractiveSortInfo> getSortInfos() {
        Collection<InteractiveSortInfo> infos = new HashSet<>();
        InteractiveSortField recordField = findRecordSort();
        if (recordField != null) {
            SortDirection direction = directionOf(recordField);
            SortFieldKey key = getSortKey(recordField);
            infos.add(new InteractiveSortInfo(recordField, key, direction));
        }
        int groupCount = reportDefinition.getGroupCount();
        // findGroupSort reads the snapshot's per-group array, which was sized from the group pairs
        // when the copies were taken.
        for (int i = 0; i < groupCount; i++) {
            InteractiveSortField groupField = findGroupSort(i);
            if (groupField != null) {
                SortDirection direction = directionOf(groupField);
                SortFieldKey key = getSortKey(groupField);
                infos.add(new InteractiveSortInfo(groupField, key, direction));
            }
        }
        return Collections.unmodifiableCollection(infos);
    }

    InteractiveSortInfo getSortInfo(int groupIndex) {
        InteractiveSortField field;
        // -1 asks for the record level, the same marker keys use for record sorts; any other value
        // is a group number.
        if (groupIndex == -1) {
            field = findRecordSort();
        } else {
            field = findGroupSort(groupIndex);
        }
        if (field == null) {
            return null;
        }
        SortDirection direction = directionOf(field);
        SortFieldKey key = getSortKey(field);
        return new InteractiveSortInfo(field, key, direction);
    }

    /**
     * Fails through requireControl when the name is not a registered control; otherwise describes
     * the sort bound to that name, whether or not it is primary.
     */
    public InteractiveSortInfo getSortInfo(String controlName) {
        return toInfo(requireControl(controlName));
    }

    private InteractiveSortInfo toInfo(InteractiveSortField field) {
        SortDirection direction = directionOf(field);
        SortFieldKey key = getSortKey(field);
        return new InteractiveSortInfo(field, key, direction);
    }

    /**
     * Resolves the key to a field from the report's current sorts, then requires that a control is
     * bound to it.
     */
    InteractiveSortInfo getSortInfo(SortFieldKey key) throws GeneralException {
        return toInfo(requireSort(key));
    }

    /**
     * A record sort is active only when it is the primary one chosen from the snapshot.
     */
    private boolean isRecordSortActive(InteractiveSortField field) {
        assert field.getType() == SortType.recordSort;
        return EqualsUtil.areEqual(field, findRecordSort());
    }

    /**
     * indexOf turns the field into its group number, so a group sort is active only when it is the
     * one findGroupSort picks for that group.
     */
    private boolean isGroupSortActive(InteractiveSortField field) {
        assert field.getType() == SortType.groupSummarySort || field.getType() == SortType.groupConditionSort;
        return EqualsUtil.areEqual(field, findGroupSort(indexOf(field)));
    }

    private boolean isActive(InteractiveSortField field) {
        switch (field.getType()) {
            case recordSort:
                return isRecordSortActive(field);
            case groupSummarySort:
            case groupConditionSort:
                return isGroupSortActive(field);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unknown names give false instead of an error, unlike getSortInfo(String).
     */
    public boolean isControlActive(String controlName) {
        InteractiveSortField field = registry.getField(controlName);
        if (field == null) {
            return false;
        }
        return isActive(field);
    }

    /**
     * Maps a sort to its zero-based group number: -1 for record sorts, the group level minus one
     * of the summary sort's field at that position in the current report list, and the index
     * itself for condition sorts, whose index already is the group number.
     */
    private int indexFor(SortType type, int index) {
        switch (type) {
            case recordSort:
                return -1;
            case groupSummarySort:
                return indexOfSortField(reportDefinition.getGroupSummarySorts().get(index));
            case groupConditionSort:
                return index;
            default:
                throw new IllegalStateException("Unrecognized sort type: " + type);
        }
    }

    /**
     * Group levels are one-based, so level 1 gives group number 0.
     */
    private int groupNumberIndex(SummaryFieldDefinition definition) {
        return definition.getGroupLevel() - 1;
    }

    private int indexOfSortField(SortField field) {
        // The cast requires every group summary sort to sort on a SummaryFieldDefinition.
        return groupNumberIndex((SummaryFieldDefinition) field.getField());
    }

    private int indexOf(InteractiveSortField field) {
        return indexFor(field.getType(), field.getIndex());
    }

    private int findRecordIndex(String formulaForm) {
        return indexOfFormula(formulaForm, reportDefinition.getRecordSorts());
    }

    /**
     * Linear search by formula text; the first match wins and -1 means not found.
     */
    private int indexOfFormula(String formulaForm, List<SortField> sorts) {
        int size = sorts.size();
        for (int i = 0; i < size; i++) {
            if (EqualsUtil.areEqual(sorts.get(i).getField().getFormulaForm(), formulaForm)) {
                return i;
            }
        }
        return -1;
    }

    private int findGroupSummaryIndex(String formulaForm) {
        return indexOfFormula(formulaForm, reportDefinition.getGroupSummarySorts());
    }

    /**
     * Record and summary directions come from the report's current sort at the field's index; a
     * condition sort's direction is the group's default sort direction.
     */
    private SortDirection directionOf(InteractiveSortField field) {
        switch (field.getType()) {
            case recordSort:
                return reportDefinition.getRecordSorts().get(field.getIndex()).getSortDirection();
            case groupSummarySort:
                return reportDefinition.getGroupSummarySorts().get(field.getIndex()).getSortDirection();
            case groupConditionSort:
                return reportDefinition.getGroupAreaPair(field.getIndex()).getGroupOptions().getDefaultSortDirection();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Chooses the type from the key alone: groupN -1 means a record sort; otherwise, a formula
     * equal to the group's sort-order formula means a condition sort, and anything else a summary
     * sort.
     */
    private SortType typeOf(SortFieldKey key) {
        assert key.getFormulaForm().length() > 0;
        if (key.getGroupN() == -1) {
            return SortType.recordSort;
        }
        if (EqualsUtil.areEqual(getSortFormula(reportDefinition.getGroupAreaPair(key.getGroupN())), key.getFormulaForm())) {
            return SortType.groupConditionSort;
        }
        return SortType.groupSummarySort;
    }

    /**
     * Record and summary positions are found by formula text in the report's current lists; a
     * condition sort's index is the key's group number. The assertion reports a key matching no
     * current sort.
     */
    private InteractiveSortField toSortField(SortFieldKey key) {
        SortType type = typeOf(key);
        int index;
        switch (type) {
            case recordSort:
                index = findRecordIndex(key.getFormulaForm());
                break;
            case groupSummarySort:
                index = findGroupSummaryIndex(key.getFormulaForm());
                break;
            case groupConditionSort:
                index = key.getGroupN();
                break;
            default:
                throw new IllegalArgumentException("Unrecognized iSort type: " + type);
        }
        assert index >= 0 : "Failed to locate " + type + " for key=" + key;
        return new InteractiveSortField(type, index);
    }

    /**
     * Lets callers act only on sorts that have at least one control; the message arguments are the
     * key's formula and group number.
     */
    private InteractiveSortField requireSort(SortFieldKey key) throws GeneralException {
        InteractiveSortField field = toSortField(key);
        if (!registry.containsField(field)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "NoInteractiveSortDefined", new Object[]{key.getFormulaForm(), Integer.valueOf(key.getGroupN())});
        }
        return field;
    }

    private InteractiveSortField requireControl(String controlName) throws GeneralException {
        InteractiveSortField field = registry.getField(controlName);
        if (field == null) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "ReportObjectIsNotSortControl", controlName);
        }
        return field;
    }

    /**
     * Translates between the two direction enums; value 0 maps to ascending, 1 to descending, and
     * any other value throws.
     */
    private static com.priterio.sdk.enums.SortDirection toSdkDirection(SortDirection direction) {
        switch (direction.value()) {
            case 0:
                return com.priterio.sdk.enums.SortDirection.ascending;
            case 1:
                return com.priterio.sdk.enums.SortDirection.descending;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Collection<IInteractiveSortManager.ISortControl> getSortControls() {
        // Builds a fresh list in registry order; each control carries the direction, primary flag
        // and key computed at this moment, so later changes are not reflected in it.
        threadGuard.acquire();
        try {
            Collection<InteractiveSortObject> objects = registry.getAll();
            Collection<IInteractiveSortManager.ISortControl> controls = new ArrayList<>(objects.size());
            for (InteractiveSortObject object : objects) {
                com.priterio.sdk.enums.SortDirection direction = toSdkDirection(directionOf(object.getField()));
                boolean active = isActive(object.getField());
                SortFieldKey key = getSortKey(object.getField());
                controls.add(new InteractiveSortControl(object, direction, active, key));
            }
            return controls;
        } finally {
            threadGuard.release();
        }
    }

    @Override
    public IInteractiveSortManager.ISortControl getSortControl(String controlName) {
        threadGuard.acquire();
        try {
            // Builds the full list and scans it by name; null when no control has that name.
            for (IInteractiveSortManager.ISortControl control : getSortControls()) {
                if (EqualsUtil.areEqual(controlName, control.getReportObjectName())) {
                    return control;
                }
            }
            return null;
        } finally {
            threadGuard.release();
        }
    }

    void clearAll() {
        // Removes each control with cleanup, so each one's dependencies on its report object and,
        // for condition controls, on its group are released.
        for (InteractiveSortObject object : registry.getAll()) {
            removeSortControl(object.getName());
        }
    }

    void detach() {
        // Clearing first releases the per-object and per-group dependencies; removing the
        // dependent afterwards ends the definition's notifications.
        clearAll();
        reportDefinition.removeDependent(this);
    }

    /**
     * A copy taken now; later registry changes do not show in it.
     */
    public Collection<InteractiveSortObject> getSortObjects() {
        return registry.getAll();
    }

    /**
     * Changes only the group's direction; condition sorts are never reordered. promoting stays
     * true here, so a changeGroupOptions notice arriving during the set keeps the group's controls
     * and dependeeChanged skips its snapshot reset.
     */
    private void applyGroupConditionDirection(InteractiveSortField field, SortDirection direction) {
        assert promoting;
        assert field.getType() == SortType.groupConditionSort;
        int groupIndex = indexOf(field);
        AreaPair.GroupAreaPair pair = reportDefinition.getGroupAreaPair(groupIndex);
        GroupOptions options = pair.getGroupOptions();
        options.setSortDirection(direction);
        pair.setGroupOptions(options);
    }

    // Copies the sorts and moves the given one to the given position with the given direction.
    private List<SortField> reorder(InteractiveSortField field, SortDirection direction, int position,
            List<SortField> sorts) {
        // Works on copies, so the given list, often the snapshot's read-only view, is left
        // unchanged. With sorts [A, B, C], C as the field's sort and position 0, the result is [C,
        // A, B] with C's direction set.
        List<SortField> copies = new ArrayList<>(sorts.size());
        for (SortField sort : sorts) {
            copies.add(new SortField(sort));
        }
        // The moved sort is found by the formula of the report's current sort at the field's
        // index; position then indexes the shorter list before the insert.
        SortField moved = copies.remove(indexOfFormula(getSortKey(field).getFormulaForm(), copies));
        copies.add(position, moved);
        moved.setSortDirection(direction);
        return copies;
    }

    /**
     * Keeps the report's current summary sorts except that every sort of the given group is
     * replaced by the snapshot copy at the same position, which resets that group to its order
     * when the snapshot was taken. If group 0 holds positions 0 and 1 as [B, A] now and [A, B] in
     * the snapshot, the result holds A, B there; both lists must be the same length.
     */
    private List<SortField> copySummarySortsReplacing(int groupIndex) {
        List<SortField> current = reportDefinition.getGroupSummarySorts();
        List<SortField> original = snapshot.getGroupSummarySorts();
        assert current.size() == original.size() : "The number of original group summary sort fields does not match with the report definition.";
        List<SortField> result = new ArrayList<>(current.size());
        int size = current.size();
        for (int i = 0; i < size; i++) {
            SortField field = current.get(i);
            if (groupIndex == indexOfSortField(field)) {
                field = original.get(i);
            }
            result.add(field);
        }
        return result;
    }

    /**
     * Resets the group's sorts to snapshot order, then moves the chosen sort to the group's first
     * bound position in the snapshot, so promotions within a group do not accumulate.
     */
    private void promoteGroupSummary(InteractiveSortField field, SortDirection direction) {
        assert promoting;
        assert field.getType() == SortType.groupSummarySort;
        int groupIndex = indexOf(field);
        int primaryIndex = snapshot.getGroupIndex(groupIndex);
        assert primaryIndex != -1 : "Missing primary group summary iSort at groupN=" + groupIndex;
        List<SortField> sorts = reorder(field, direction, primaryIndex, copySummarySortsReplacing(groupIndex));
        // Runs before the set so the report's still-current list can serve as oldSorts; controls
        // then follow their sorts to the new positions, and none are removed while promoting.
        syncSorts(sorts, reportDefinition.getGroupSummarySorts(), SortType.groupSummarySort);
        reportDefinition.setGroupSummarySorts(sorts);
    }

    /**
     * Starts from the snapshot's record sorts, not the current ones, so each promotion undoes the
     * previous one. With snapshot [A, B, C], controls on B and C and firstRecordIndex 1, promoting
     * C gives [A, C, B].
     */
    private void promoteRecord(InteractiveSortField field, SortDirection direction) {
        assert promoting;
        assert field.getType() == SortType.recordSort;
        List<SortField> sorts = reorder(field, direction, snapshot.getFirstRecordIndex(), snapshot.getRecordSorts());
        syncSorts(sorts, reportDefinition.getRecordSorts(), SortType.recordSort);
        reportDefinition.setRecordSorts(sorts);
    }

    private boolean removeControlsFor(InteractiveSortField field, boolean cleanup) {
        // namesFor returns a copy, so removing names in the loop does not disturb the iteration;
        // false means no control was bound to the field.
        Collection<String> names = registry.namesFor(field);
        if (names.isEmpty()) {
            return false;
        }
        for (String name : names) {
            removeObject(name, cleanup);
        }
        return true;
    }

    /**
     * Does nothing when the sort is already primary with that direction. The flag is cleared in
     * finally, even if promotion throws, so later change notices are handled normally again.
     */
    void promote(SortFieldKey key, SortDirection direction) {
        InteractiveSortField field = toSortField(key);
        if (isActive(field) && directionOf(field) == direction) {
            return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("Promoting interactive sort (key=" + key + "). Direction=" + direction);
        }
        promoting = true;
        try {
            switch (field.getType()) {
                case recordSort:
                    promoteRecord(field, direction);
                    break;
                case groupSummarySort:
                    promoteGroupSummary(field, direction);
                    break;
                case groupConditionSort:
                    applyGroupConditionDirection(field, direction);
                    break;
                default:
                    throw new IllegalStateException();
            }
        } finally {
            promoting = false;
        }
    }

    /**
     * Fails through requireControl for an unknown name; descending gives false.
     */
    public boolean isAscending(String controlName) {
        SortDirection direction = directionOfControl(controlName);
        assert direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder;
        return direction == SortDirection.ascendingOrder;
    }

    private SortDirection directionOfControl(String controlName) {
        SortDirection direction = directionOf(requireControl(controlName));
        assert direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder;
        return direction;
    }

    public boolean hasControl(String controlName) {
        return registry.containsName(controlName);
    }

    /**
     * Only existing TextObjects qualify, and only while interactive sorting is enabled.
     */
    public boolean isSortableObject(String objectName) {
        if (!interactiveEnabled) {
            return false;
        }
        ReportObject object = reportDefinition.getReportObject(objectName);
        if (object == null) {
            return false;
        }
        if (object instanceof TextObject) {
            return true;
        }
        return false;
    }

    private void checkNotSortControl(String objectName) throws GeneralException {
        // A name already in use is rejected before the object's kind is checked, so a duplicate
        // always gets the "already a sort control" error.
        if (hasControl(objectName)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "ReportObjectIsAlreadySortControl", objectName);
        }
        if (!isSortableObject(objectName)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "ReportObjectCannotBeSortControl", objectName);
        }
    }

    @Override
    public void dependeeChanged(Object dependee, ChangeType type, Object data) {
        int unused = 0;
        boolean changed;
        if (dependee instanceof ReportObject) {
            changed = handleReportObjectChange((ReportObject) dependee, type, data);
        } else if (dependee instanceof ReportDefinitionModel) {
            assert dependee == reportDefinition : "ISort manager notified by unexpected report definition.";
            changed = handleReportDefinitionChange(type, data);
        } else {
            // Only report objects, this report definition and group pairs register this manager;
            // any other dependee throws.
            if (!(dependee instanceof AreaPair.GroupAreaPair)) {
                throw new IllegalArgumentException("Unknown dependee changed. Dependee=" + dependee + ". Change Type="
                        + type + ". Data='" + data + "'.");
            }
            changed = handleGroupChange((AreaPair.GroupAreaPair) dependee, type, data);
        }
        if (changed && !promoting) {
            // Clearing first makes rebuild take fresh copies of the report's current sorts and
            // group layout; rebuild alone would only recompute positions in the old copies.
            snapshot.clear();
            snapshot.rebuild();
        }
    }

    private String getSortFormula(AreaPair.GroupAreaPair pair) {
        return pair.getGroupOptions().getGroupSortOrderFormula().getFormulaForm();
    }

    /**
     * Record and summary keys come from the report's current sort at the field's index; a
     * condition key joins the group number with the group's sort-order formula.
     */
    private SortFieldKey getSortKey(InteractiveSortField field) {
        switch (field.getType()) {
            case recordSort:
                return keyFor(field, reportDefinition.getRecordSorts());
            case groupSummarySort:
                return keyFor(field, reportDefinition.getGroupSummarySorts());
            case groupConditionSort: {
                AreaPair.GroupAreaPair pair = reportDefinition.getGroupAreaPair(field.getIndex());
                return new SortFieldKey(field.getIndex(), getSortFormula(pair));
            }
            default:
                throw new IllegalStateException("Unknown sort type: " + field.getType());
        }
    }

    /**
     * Only record and summary sorts index a sort list; condition sorts throw here.
     */
    private SortFieldKey keyFor(InteractiveSortField field, List<SortField> sorts) {
        switch (field.getType()) {
            case recordSort:
            case groupSummarySort:
                return keyOf(sorts.get(field.getIndex()));
            default:
                throw new IllegalStateException("Can't handle sort type: " + field.getType());
        }
    }

    /**
     * Summary fields give their zero-based group number; any other field gives -1, the record
     * level.
     */
    private SortFieldKey keyOf(SortField sortField) {
        FieldDefinition definition = sortField.getField();
        int groupIndex;
        if (definition instanceof SummaryFieldDefinition) {
            groupIndex = groupNumberIndex((SummaryFieldDefinition) definition);
        } else {
            groupIndex = -1;
        }
        return new SortFieldKey(groupIndex, definition.getFormulaForm());
    }

    // Moves or removes the sort controls of the given type after the sorts changed from oldSorts to newSorts.
    private void syncSorts(List<SortField> newSorts, List<SortField> oldSorts, SortType type) {
        // Maps formula text to its new position; if two new sorts share a formula, the later
        // position wins.
        Map<String, Integer> positions = new HashMap<>();
        int size = newSorts.size();
        for (int i = 0; i < size; i++) {
            positions.put(newSorts.get(i).getField().getFormulaForm(), i);
        }
        Map<InteractiveSortField, Collection<String>> moves = new HashMap<>();
        int unused = 1;
        // objectsOfType returns a copy, so removing controls during the loop does not disturb it.
        for (InteractiveSortObject object : registry.objectsOfType(type)) {
            InteractiveSortField field = object.getField();
            // Each control's index refers to oldSorts, which gives its formula; a formula missing
            // from the new list means its sort is gone.
            Integer position = positions.get(keyFor(field, oldSorts).getFormulaForm());
            if (position == null) {
                assert !promoting : "Sort promotion should never delete existing iSorts.";
                removeControlsFor(field, true);
                continue;
            }
            if (position.intValue() != field.getIndex()) {
                InteractiveSortField moved = new InteractiveSortField(field.getType(), position);
                // Several names can share one field; the first one seen carries all its names and
                // removes them, and later ones with the same target are skipped.
                if (!moves.containsKey(moved)) {
                    moves.put(moved, registry.namesFor(field));
                    removeControlsFor(field, true);
                }
            }
        }
        // Re-adding only after every removal keeps swaps apart: if A moves from 0 to 1 and B from
        // 1 to 0, adding A at 1 at once would make B's later namesFor(field 1) include A. The adds
        // re-run the full checks and register listeners again, since the removals released them.
        applyMoves(moves, true);
    }

    /**
     * Adds every name at its target field; register decides whether the listeners released by the
     * matching removal are set up again.
     */
    private void applyMoves(Map<InteractiveSortField, Collection<String>> moves, boolean register) {
        for (Map.Entry<InteractiveSortField, Collection<String>> entry : moves.entrySet()) {
            InteractiveSortField field = entry.getKey();
            for (String name : entry.getValue()) {
                addObject(new InteractiveSortObject(name, field), register);
            }
        }
    }

    /**
     * oldGroupNumbers[i] is the former group number of the group now at position i, or -1 for a
     * new group. If two groups swap, condition controls of old 1 move to 0 and those of old 0 to
     * 1; all removals happen before applyMoves adds them back. No listener is removed or added on
     * the way.
     */
    private boolean updateGroupConditions(int[] oldGroupNumbers) {
        boolean changed = false;
        List<AreaPair.GroupAreaPair> pairs = ReportHelper.getGroupAreaPairs(reportDefinition);
        Map<InteractiveSortField, Collection<String>> moves = new HashMap<>();
        int unused = 0;
        int size = pairs.size();
        for (int i = 0; i < size; i++) {
            int groupN = pairs.get(i).getGroupIndex();
            int oldGroupN = oldGroupNumbers[i];
            if (oldGroupN != -1 && oldGroupN != groupN) {
                InteractiveSortField oldField = new InteractiveSortField(SortType.groupConditionSort, oldGroupN);
                InteractiveSortField newField = new InteractiveSortField(SortType.groupConditionSort, groupN);
                if (!moves.containsKey(newField)) {
                    moves.put(newField, registry.namesFor(oldField));
                    removeControlsFor(oldField, false);
                    changed = true;
                }
            }
        }
        applyMoves(moves, false);
        return changed;
    }

    /**
     * data carries the previous value. Sort changes made during promotion are skipped, since
     * promoteRecord and promoteGroupSummary sync the controls themselves.
     */
    private boolean handleReportDefinitionChange(ChangeType type, Object data) {
        boolean changed = false;
        switch (type) {
            case changeRecordSorts: {
                List<SortField> oldSorts = (List<SortField>) data;
                if (!promoting) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Record sorts have changed from " + oldSorts + " to " + reportDefinition.getRecordSorts()
                                + ". Updating iSorts.");
                    }
                    syncSorts(reportDefinition.getRecordSorts(), oldSorts, SortType.recordSort);
                    changed = true;
                }
                break;
            }
            case changeGroups: {
                assert !promoting : "Changing groups should never happen during sort promotion.";
                int[] oldGroupNumbers = (int[]) data;
                if (LOG.isInfoEnabled()) {
                    LOG.info("Groups have have changed from " + Arrays.toString(oldGroupNumbers) + ". Updating iSorts.");
                }
                // Only condition controls follow the new numbering here; changed is true only if
                // some group's number changed.
                changed = updateGroupConditions(oldGroupNumbers);
                break;
            }
            case changeGroupSorts: {
                List<SortField> oldSorts = (List<SortField>) data;
                if (!promoting) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Group summary sorts have changed from " + oldSorts + " to "
                                + reportDefinition.getGroupSummarySorts() + ". Updating iSorts.");
                    }
                    syncSorts(reportDefinition.getGroupSummarySorts(), oldSorts, SortType.groupSummarySort);
                    changed = true;
                }
                break;
            }
            default:
                if (LOG.isInfoEnabled()) {
                    LOG.info("Ignoring unrecognized change " + type + " to report definition.");
                }
                break;
        }
        return changed;
    }

    /**
     * Routes to the type's add method, so every add, including restores and moves, goes through
     * the same checks.
     */
    private void addObject(InteractiveSortObject object, boolean register) throws GeneralException {
        switch (object.getSortType()) {
            case recordSort:
                addRecordSort(object.getName(), object.getIndex(), register);
                break;
            case groupSummarySort:
                addGroupSummary(object.getName(), object.getIndex(), register);
                break;
            case groupConditionSort:
                addGroupCondition(object.getName(), object.getIndex(), register);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Removes and re-adds without cleanup or registration, so the dependency on the renamed report
     * object and the group listener stay in place; it always reports a change.
     */
    private boolean renameSortControl(String oldName, String newName) {
        int unused = 0;
        InteractiveSortObject removed = removeObject(oldName, false);
        addObject(new InteractiveSortObject(newName, removed.getField()), false);
        return true;
    }

    private boolean handleReportObjectChange(ReportObject object, ChangeType type, Object data) {
        boolean changed = false;
        switch (type) {
            case toBeDeleted:
                if (LOG.isInfoEnabled()) {
                    LOG.info("Removing iSort for report object " + object);
                }
                assert hasControl(object.getName()) : "Report object " + object + " is not used for an iSort but is a dependee.";
                // Removes with cleanup; changed only if a control by that name existed.
                changed = removeSortControl(object.getName()) != null;
                break;
            case changeName: {
                String oldName = (String) data;
                if (LOG.isInfoEnabled()) {
                    LOG.info("Report object " + object + " changed name from " + oldName + ". Updating iSort.");
                }
                assert hasControl(oldName) : "Report object " + object + " is not used for an iSort but is a dependee.";
                changed = renameSortControl(oldName, object.getName());
                break;
            }
            default:
                if (LOG.isInfoEnabled()) {
                    LOG.info("Ignoring unrecognized change " + type + " to " + object);
                }
                break;
        }
        return changed;
    }

    /**
     * Touches only the group's condition controls; summary controls bound to that group are not
     * removed here.
     */
    private boolean removeGroupSorts(int groupIndex) {
        InteractiveSortField field = new InteractiveSortField(SortType.groupConditionSort, groupIndex);
        int unused = 1;
        return removeControlsFor(field, true);
    }

    private boolean handleGroupChange(AreaPair.GroupAreaPair pair, ChangeType type, Object data) {
        boolean changed = false;
        switch (type) {
            case toBeDeleted:
                if (LOG.isInfoEnabled()) {
                    LOG.info("Group deleted for groupN=" + pair.getGroupIndex() + ". Removing ISorts for group.");
                }
                changed = removeGroupSorts(pair.getGroupIndex());
                break;
            case changeGroupOptions:
                // While promoting, a direction change made by applyGroupConditionDirection must
                // not drop the controls; otherwise they are removed once the group no longer
                // qualifies.
                if (!promoting && !canGroupConditionBeInteractive(pair.getGroupIndex())) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Group options changed for groupN=" + pair.getGroupIndex()
                                + ". Existing ISorts are no longer valid.");
                    }
                    changed = removeGroupSorts(pair.getGroupIndex());
                }
                break;
            default:
                if (LOG.isInfoEnabled()) {
                    LOG.info("Ignoring unrecognized change " + type + " to " + pair);
                }
                break;
        }
        return changed;
    }

    void addRecordSortControl(String objectName, int index) throws GeneralException {
        int unused = 1;
        addRecordSort(objectName, index, true);
    }

    /**
     * The checks run before any state changes, so a refused add leaves the registry untouched. The
     * snapshot is rebuilt so the primary position accounts for the new control, and only then is
     * the dependency registered.
     */
    private void addRecordSort(String objectName, int index, boolean register) throws GeneralException {
        checkNotSortControl(objectName);
        if (!canRecordBeInteractive(index)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "RecordSortCannotBeInteractive");
        }
        InteractiveSortField field = new InteractiveSortField(SortType.recordSort, index);
        registry.add(new InteractiveSortObject(objectName, field));
        snapshot.rebuild();
        if (register) {
            addDependee(objectName);
        }
    }

    private void addDependee(String objectName) {
        // Callers reach this only after checkNotSortControl has confirmed the object exists.
        reportDefinition.getReportObject(objectName).addDependent(this);
    }

    /**
     * Runs after the registry add, so a single name means this is the group's first condition
     * control and the dependency is added; with more names it must already be present. All
     * condition controls of a group share one dependency on the group pair.
     */
    private void ensureGroupListener(int groupIndex) {
        AreaPair.GroupAreaPair pair = reportDefinition.getGroupAreaPair(groupIndex);
        InteractiveSortField field = new InteractiveSortField(SortType.groupConditionSort, groupIndex);
        Collection<String> names = registry.namesFor(field);
        assert !names.isEmpty() : "At least one group condition iSort should exist.";
        if (names.size() > 1) {
            assert pair.hasDependent(this) : "ISort manager should already be dependent on group " + groupIndex;
        } else {
            pair.addDependent(this);
        }
    }

    /**
     * Runs after the name was removed; the dependency is dropped only when the group has no
     * condition control left.
     */
    private void releaseGroupListener(int groupIndex) {
        AreaPair.GroupAreaPair pair = reportDefinition.getGroupAreaPair(groupIndex);
        InteractiveSortField field = new InteractiveSortField(SortType.groupConditionSort, groupIndex);
        if (registry.namesFor(field).isEmpty()) {
            pair.removeDependent(this);
        }
    }

    void addGroupConditionControl(String objectName, int groupIndex) throws GeneralException {
        int unused = 1;
        addGroupCondition(objectName, groupIndex, true);
    }

    private void addGroupCondition(String objectName, int groupIndex, boolean register) throws GeneralException {
        checkNotSortControl(objectName);
        if (!canGroupConditionBeInteractive(groupIndex)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "GroupConditionSortCannotBeInteractive");
        }
        InteractiveSortField field = new InteractiveSortField(SortType.groupConditionSort, groupIndex);
        // Added before ensureGroupListener, which counts the group's names including this one.
        registry.add(new InteractiveSortObject(objectName, field));
        snapshot.rebuild();
        if (register) {
            ensureGroupListener(groupIndex);
            addDependee(objectName);
        }
    }

    void addGroupSummaryControl(String objectName, int index) throws GeneralException {
        int unused = 1;
        addGroupSummary(objectName, index, true);
    }

    private void addGroupSummary(String objectName, int index, boolean register) throws GeneralException {
        checkNotSortControl(objectName);
        if (!canGroupSummaryBeInteractive(index)) {
            throw new GeneralException("JRC99999999", null, ReportDefinitionResources.getFactory(),
                    "GroupSummarySortCannotBeInteractive");
        }
        InteractiveSortField field = new InteractiveSortField(SortType.groupSummarySort, index);
        registry.add(new InteractiveSortObject(objectName, field));
        snapshot.rebuild();
        if (register) {
            addDependee(objectName);
        }
    }

    InteractiveSortObject removeSortControl(String objectName) {
        int unused = 1;
        return removeObject(objectName, true);
    }

    /**
     * The snapshot is rebuilt for every type so the primary choice never points at a removed
     * control; cleanup is false for moves and renames, where the dependencies stay.
     */
    private InteractiveSortObject removeObject(String objectName, boolean cleanup) {
        InteractiveSortObject object = registry.remove(objectName);
        if (object == null) {
            return null;
        }
        switch (object.getSortType()) {
            case recordSort:
                snapshot.rebuild();
                break;
            case groupSummarySort:
            case groupConditionSort:
                snapshot.rebuild();
                break;
            default:
                throw new IllegalStateException();
        }
        if (cleanup) {
            cleanupObject(object);
        }
        return object;
    }

    /**
     * The report object may already be gone, for example after its deletion notice, so a missing
     * object is skipped.
     */
    private void removeDependee(String objectName) {
        ReportObject object = reportDefinition.getReportObject(objectName);
        if (object != null) {
            object.removeDependent(this);
        }
    }

    private void cleanupObject(InteractiveSortObject object) {
        removeDependee(object.getName());
        if (object.getSortType() == SortType.groupConditionSort) {
            releaseGroupListener(object.getIndex());
        }
    }

    /**
     * An index past the group count throws instead of returning false. A group qualifies only with
     * an ascending or descending default direction, a condition formula with code, and no group
     * summary sort of its own, which findGroupSort would prefer.
     */
    public boolean canGroupConditionBeInteractive(int groupIndex) {
        if (!interactiveEnabled) {
            return false;
        }
        if (groupIndex >= reportDefinition.getGroupCount()) {
            throw new IndexOutOfBoundsException();
        }
        GroupOptions options = reportDefinition.getGroupAreaPair(groupIndex).getGroupOptions();
        SortDirection direction = options.getDefaultSortDirection();
        if (direction != SortDirection.ascendingOrder && direction != SortDirection.descendingOrder) {
            return false;
        }
        if (FormulaFieldDefinition.isNullOrNoCode(options.getConditionFormulaField())) {
            return false;
        }
        List<SortField> sorts = reportDefinition.getGroupSummarySorts();
        for (int i = 0; i < sorts.size(); i++) {
            // Same level-minus-one conversion as groupNumberIndex.
            if (((SummaryFieldDefinition) sorts.get(i).getField()).getGroupLevel() - 1 == groupIndex) {
                return false;
            }
        }
        return true;
    }

    public boolean canRecordBeInteractive(int index) {
        if (!interactiveEnabled) {
            return false;
        }
        // Any position inside the report's current record sorts qualifies; out-of-range positions,
        // including negative ones, give false.
        if (index >= 0 && index < reportDefinition.getRecordSorts().size()) {
            assert reportDefinition.getRecordSorts().get(index) != null;
            return true;
        }
        return false;
    }

    /**
     * The position must exist in the current summary sorts and its field must belong to a group
     * pair. That group's top-N info must have count 0, value 0.0 and a sort formula with code.
     */
    public boolean canGroupSummaryBeInteractive(int index) {
        if (!interactiveEnabled) {
            return false;
        }
        if (index >= 0 && index < reportDefinition.getGroupSummarySorts().size()) {
            SummaryFieldDefinition definition = (SummaryFieldDefinition) reportDefinition.getGroupSummarySorts().get(index).getField();
            AreaPair.GroupAreaPair pair = definition.getAreaPair() instanceof AreaPair.GroupAreaPair ? (AreaPair.GroupAreaPair) definition.getAreaPair() : null;
            // Summary fields without a group pair never qualify; the assertion expects such fields
            // to have a group sort or percent formula.
            if (pair == null) {
                assert definition.getGroupSortFormula() != null || definition.getPercentFormula() != null;
                return false;
            }
            ITopNGroupInfo info = pair.getGroupOptions().getTopNInfo();
            int count = info.getCount();
            double percent = info.getValue();
            ConditionalGroupSortFormulaFieldDefinition formula = info.getSortFormula();
            if (count == 0 && percent == 0.0 && !FormulaFieldDefinition.isNullOrNoCode(formula)) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Copies of the report's sorts and the positions of the primary interactive sorts among them.
    private final class SortSnapshot {
        private static final int UNSET = -1;
        private final List<SortField> recordSorts = new ArrayList<>(0);
        private int firstRecordIndex = -1;
        private final Map<Integer, SortDirection> directions = new HashMap<>();
        private final List<SortField> groupSummarySorts = new ArrayList<>(0);
        /**
         * Per group number, the first position in the copied summary sorts that has a control, or
         * -1; sized from the group pairs when the copies were taken.
         */
        private int[] groupIndexes = null;
        /**
         * Copies are taken once; rebuild only recomputes positions until clear forces new copies.
         */
        private boolean initialized = false;

        /**
         * Takes copies of the report's current record and summary sorts and sizes the per-group
         * array from its group pairs.
         */
        private void initialize() {
            if (initialized) {
                return;
            }
            List<AreaPair.GroupAreaPair> pairs = ReportHelper.getGroupAreaPairs(InteractiveSortManager.this.reportDefinition);
            groupIndexes = new int[pairs.size()];
            for (AreaPair.GroupAreaPair pair : pairs) {
                SortDirection direction = pair.getGroupOptions().getDefaultSortDirection();
                directions.put(pair.getGroupIndex(), direction);
            }
            for (SortField field : InteractiveSortManager.this.reportDefinition.getRecordSorts()) {
                recordSorts.add(new SortField(field));
            }
            for (SortField field : InteractiveSortManager.this.reportDefinition.getGroupSummarySorts()) {
                groupSummarySorts.add(new SortField(field));
            }
            initialized = true;
        }

        /**
         * Tests the registry against positions in the copied lists, not the report's current ones.
         * With copied summary sorts [g0:X, g1:Y, g0:Z] and controls on positions 0 and 2, group 0
         * gets 0 and group 1 stays -1.
         */
        void rebuild() {
            initialize();
            Arrays.fill(groupIndexes, -1);
            firstRecordIndex = -1;
            int size = groupSummarySorts.size();
            for (int i = 0; i < size; i++) {
                SortField field = groupSummarySorts.get(i);
                int groupIndex = InteractiveSortManager.this.indexOfSortField(field);
                InteractiveSortField sortField = new InteractiveSortField(SortType.groupSummarySort, i);
                // Once a group's slot is set, later bound positions of that group are skipped, so
                // the lowest one wins.
                if (InteractiveSortManager.this.registry.containsField(sortField) && groupIndexes[groupIndex] == -1) {
                    groupIndexes[groupIndex] = i;
                }
            }
            int recordCount = recordSorts.size();
            for (int i = 0; i < recordCount; i++) {
                InteractiveSortField sortField = new InteractiveSortField(SortType.recordSort, i);
                if (InteractiveSortManager.this.registry.containsField(sortField)) {
                    firstRecordIndex = i;
                    break;
                }
            }
        }

        /**
         * Forgets all copies; the next rebuild or getGroupIndex call takes new ones from the
         * report.
         */
        void clear() {
            initialized = false;
            directions.clear();
            groupSummarySorts.clear();
            groupIndexes = null;
            recordSorts.clear();
            firstRecordIndex = -1;
        }

        List<SortField> getRecordSorts() {
            return Collections.unmodifiableList(recordSorts);
        }

        List<SortField> getGroupSummarySorts() {
            return Collections.unmodifiableList(groupSummarySorts);
        }

        int getFirstRecordIndex() {
            return firstRecordIndex;
        }

        /**
         * Rebuilds lazily after a clear; groupIndex must be below the group count seen at the last
         * copy.
         */
        int getGroupIndex(int groupIndex) {
            if (!initialized) {
                rebuild();
            }
            return groupIndexes[groupIndex];
        }
    }

    /**
     * Value key naming a sort by zero-based group number, -1 for the record level, and formula
     * text; equal keys name the same sort.
     */
    public static final class SortFieldKey {
        private final int groupN;
        private final String formulaForm;
        /**
         * Cached lazily, with 0 meaning not yet computed; a hash that comes out as 0 is simply
         * recomputed on each call.
         */
        private int hash = 0;

        public SortFieldKey(int groupN, String formulaForm) {
            this.groupN = groupN;
            this.formulaForm = formulaForm;
        }

        public int getGroupN() {
            return groupN;
        }

        public String getFormulaForm() {
            return formulaForm;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other != null && other instanceof SortFieldKey) {
                SortFieldKey key = (SortFieldKey) other;
                return EqualsUtil.areEqual(groupN, key.groupN) && EqualsUtil.areEqual(formulaForm, key.formulaForm);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (hash == 0) {
                int result = 17;
                // For groupN -1 this gives 37 * 17 - 1 = 628, and the next line gives 37 * 628 =
                // 23236 plus the formula's hash.
                result = 37 * result + groupN;
                result = 37 * result + EqualsUtil.getHashCode(formulaForm);
                hash = result;
            }
            return hash;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("SortFieldKey <GroupN=");
            builder.append(groupN);
            builder.append(">");
            builder.append("<SortFieldFormulaForm=");
            builder.append(formulaForm);
            builder.append(">");
            return builder.toString();
        }
    }

    private static final class InteractiveSortRegistry {
        /**
         * Insertion-ordered, so listings and saves follow the order controls were added; each name
         * maps to exactly one field.
         */
        private final Map<String, InteractiveSortField> byName = new LinkedHashMap<>();
        /**
         * Reverse index: several names can share one field, and a field is present only while at
         * least one name is bound to it.
         */
        private final Map<InteractiveSortField, Set<String>> byField = new HashMap<>();

        /**
         * Returns a copy, so callers can remove names while iterating over the result.
         */
        private Collection<String> namesFor(InteractiveSortField field) {
            Set<String> names = byField.get(field);
            if (names == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableCollection(new ArrayList<>(names));
        }

        /**
         * Builds fresh objects each call; later registry changes do not affect the result.
         */
        private Collection<InteractiveSortObject> objectsOfType(SortType type) {
            List<InteractiveSortObject> objects = new LinkedList<>();
            for (Map.Entry<String, InteractiveSortField> entry : byName.entrySet()) {
                if (entry.getValue().getType() == type) {
                    objects.add(new InteractiveSortObject(entry.getKey(), entry.getValue()));
                }
            }
            return Collections.unmodifiableCollection(objects);
        }

        private Collection<InteractiveSortObject> getAll() {
            List<InteractiveSortObject> objects = new LinkedList<>();
            for (Map.Entry<String, InteractiveSortField> entry : byName.entrySet()) {
                objects.add(new InteractiveSortObject(entry.getKey(), entry.getValue()));
            }
            return Collections.unmodifiableCollection(objects);
        }

        /**
         * Holds because every set in byField is non-empty and each name sits in exactly one set.
         */
        private boolean isConsistent() {
            if (byName.size() < byField.size()) {
                return false;
            }
            return true;
        }

        /**
         * Drops a set once it is empty, so containsField reports only fields that still have
         * controls; a name missing from its set throws.
         */
        private void removeFromIndex(InteractiveSortObject object) {
            InteractiveSortField field = object.getField();
            Set<String> names = byField.get(field);
            assert names != null;
            if (!names.remove(object.getName())) {
                throw new IllegalStateException();
            }
            if (names.isEmpty()) {
                byField.remove(field);
            }
            assert isConsistent();
        }

        private void distribute(InteractiveSortList recordList, InteractiveSortList conditionList,
                InteractiveSortList summaryList) {
            for (Map.Entry<String, InteractiveSortField> entry : byName.entrySet()) {
                InteractiveSortObject object = new InteractiveSortObject(entry.getKey(), entry.getValue());
                switch (object.getSortType()) {
                    case recordSort:
                        recordList.add(object);
                        continue;
                    case groupSummarySort:
                        summaryList.add(object);
                        continue;
                    case groupConditionSort:
                        conditionList.add(object);
                        continue;
                    default:
                        continue;
                }
            }
        }

        private boolean isEmpty() {
            return byName.isEmpty();
        }

        private boolean containsName(String name) {
            return byName.containsKey(name);
        }

        private boolean containsField(InteractiveSortField field) {
            return byField.containsKey(field);
        }

        private InteractiveSortField getField(String name) {
            return byName.get(name);
        }

        /**
         * Callers pass names not yet registered, as checkNotSortControl enforces before every add.
         */
        private void add(InteractiveSortObject object) {
            InteractiveSortField field = object.getField();
            byName.put(object.getName(), field);
            Set<String> names = byField.get(field);
            if (names == null) {
                names = new HashSet<>();
                byField.put(field, names);
            }
            names.add(object.getName());
            assert isConsistent();
        }

        /**
         * Returns null when the name is not registered; otherwise removes it from both maps.
         */
        private InteractiveSortObject remove(String name) {
            InteractiveSortField field = byName.remove(name);
            if (field == null) {
                return null;
            }
            InteractiveSortObject object = new InteractiveSortObject(name, field);
            removeFromIndex(object);
            assert isConsistent();
            return object;
        }
    }

    /**
     * Holds the controls of one type in the order they are saved or read; used only for archive
     * input and output.
     */
    private static final class InteractiveSortList {
        private final SortType type;
        private final List<InteractiveSortObject> objects = new ArrayList<>();

        private InteractiveSortList(SortType type) {
            this.type = type;
        }

        static InteractiveSortList load(ITslvInputRecordArchive archive, InteractiveSortManager manager, SortType type)
                throws SaveLoadException {
            InteractiveSortList list = new InteractiveSortList(type);
            list.loadObjects(archive, manager);
            return list;
        }

        /**
         * Writes a header with the object count, one record per object, then an end record;
         * loadObjects reads the same layout.
         */
        void save(ITslvOutputRecordArchive archive, InteractiveSortManager manager) throws SaveLoadException {
            archive.startRecord(8945, 3072, 1);
            archive.storeInt32(objects.size());
            archive.endRecord();
            for (InteractiveSortObject object : objects) {
                object.save(archive, manager);
            }
            archive.startRecord(8946, 3072, 0);
            archive.endRecord();
        }

        private void loadObjects(ITslvInputRecordArchive archive, InteractiveSortManager manager) throws SaveLoadException {
            archive.loadNextRecord(8945, 3072, 8003);
            // The saved count decides how many object records are read before the end record.
            int count = archive.loadInt32();
            archive.skipRestOfRecord();
            for (int i = 0; i < count; i++) {
                add(InteractiveSortObject.load(archive, manager, type));
            }
            archive.loadNextRecord(8946, 3072, 8003);
            archive.skipRestOfRecord();
        }

        List<InteractiveSortObject> getObjects() {
            return Collections.unmodifiableList(objects);
        }

        void add(InteractiveSortObject object) {
            assert object.getSortType() == type;
            objects.add(object);
        }
    }

    /**
     * The code and label are fixed per constant; toString returns the label, which appears in log
     * and error text.
     */
    public enum SortType {
        recordSort(0, "Record Sort"),
        groupConditionSort(1, "Group Condition Sort"),
        groupSummarySort(2, "Group Summary Sort");

        private final int code;
        private final String label;

        /**
         * Returns a fresh array each call, so callers cannot change a shared one.
         */
        public static SortType[] all() {
            return values().clone();
        }

        SortType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear lookup; an unknown code throws IndexOutOfBoundsException.
         */
        static SortType fromCode(int code) {
            for (SortType type : all()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Value pair used as a map key: the index is a record-sort position, a group-summary-sort
     * position or a group number, depending on the type.
     */
    private static final class InteractiveSortField {
        private final SortType type;
        private final int index;

        private InteractiveSortField(SortType type, int index) {
            this.type = type;
            this.index = index;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Exact class match together with both fields; hashCode uses the same two fields, so
            // equal fields hash alike.
            if (other != null && other.getClass() == getClass()) {
                InteractiveSortField field = (InteractiveSortField) other;
                return type == field.type && index == field.index;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 17 + 37 * type.hashCode() + 37 * index;
        }

        @Override
        public String toString() {
            return "iSort <Type=" + type + "><Index=" + index + ">";
        }

        public SortType getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Immutable result handed to callers; direction, primary flag and key were computed by
     * getSortControls when the control was built.
     */
    public static final class InteractiveSortControl implements IInteractiveSortManager.ISortControl {
        private final InteractiveSortObject object;
        private final com.priterio.sdk.enums.SortDirection direction;
        private final boolean primary;
        private final SortFieldKey key;

        private InteractiveSortControl(InteractiveSortObject object, com.priterio.sdk.enums.SortDirection direction,
                boolean primary, SortFieldKey key) {
            this.object = object;
            this.direction = direction;
            this.primary = primary;
            this.key = key;
        }

        @Override
        public String getReportObjectName() {
            return object.getName();
        }

        @Override
        public com.priterio.sdk.enums.SortDirection getSortFieldDirection() {
            return direction;
        }

        @Override
        public String getSortFieldFormulaForm() {
            return key.getFormulaForm();
        }

        @Override
        public int getSortFieldGroupLevel() {
            // Turns the zero-based group number back into a one-based level; record-level keys,
            // with -1, give 0.
            return key.getGroupN() + 1;
        }

        @Override
        public boolean isPrimarySortControl() {
            return primary;
        }
    }

    /**
     * Pairs a control's report object name with the sort it is bound to; new instances are made
     * whenever the registry is listed.
     */
    public static final class InteractiveSortObject {
        private final String name;
        private final InteractiveSortField field;

        private InteractiveSortObject(String name, InteractiveSortField field) {
            this.name = name;
            this.field = field;
        }

        @Override
        public String toString() {
            return "iSort Object <SortControl=" + name + "><" + field + ">";
        }

        public String getName() {
            return name;
        }

        public SortType getSortType() {
            return field.getType();
        }

        public int getIndex() {
            return field.getIndex();
        }

        private InteractiveSortField getField() {
            return field;
        }

        /**
         * The record holds only the name and index; the type comes from the list being read. The
         * index is read as unsigned 16-bit, so it lies between 0 and 65535.
         */
        private static InteractiveSortObject load(ITslvInputRecordArchive archive, InteractiveSortManager manager,
                SortType type) throws SaveLoadException {
            archive.loadNextRecord(8947, 3072, 8003);
            String name = archive.loadString();
            int index = archive.loadInt16u();
            archive.skipRestOfRecord();
            InteractiveSortField field = new InteractiveSortField(type, index);
            return new InteractiveSortObject(name, field);
        }

        /**
         * The index is written as unsigned 16-bit, matching load, so only indexes from 0 to 65535
         * round-trip.
         */
        private void save(ITslvOutputRecordArchive archive, InteractiveSortManager manager) throws SaveLoadException {
            archive.startRecord(8947, 3072, 1);
            archive.storeString(name);
            archive.storeInt16u(field.getIndex());
            archive.endRecord();
        }
    }
}
