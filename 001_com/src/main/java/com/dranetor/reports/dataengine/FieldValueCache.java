/*
 * Caches field values for one position in a report's context tree while the engine moves from
 * record to record. advanceTo moves currentNode. At group boundaries it asks the node's data
 * source to refresh this cache, and it gives the GroupCache the new node when the group path
 * changes. fetchFieldValue picks a source by evaluation type: precomputed values for constants,
 * the node for recurring fields, and evaluateField for print-time fields. evaluateField reads
 * summaries and group names from the GroupCache and formula results from the fieldValues map.
 * Several FieldValueCache objects can share one GroupCache through mergeFrom; its depth counter
 * records how many hold it, so advanceTo copies a shared one before moving it.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IGroupNameField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.LogonFailureException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FormulaFieldOffsetItem;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupType;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FieldValueCache {
    private final IReportDefinition reportDefinition;
    private final ReportDataContext dataSource;
    /**
     * Position in the context tree; it supplies the group path, recurring field values and the
     * starting point for group-name lookups.
     */
    private ContextNode currentNode;
    /**
     * Holds -1 until the constructor stores the given index; reset sets it to 0, not -1.
     */
    private int recordIndex = -1;
    private boolean readingData = false;
    private boolean atGroupStart = false;
    private boolean atGroupEnd = false;
    private int sectionIndex = 0;
    private int groupIndex = 0;
    /**
     * Assigned only through setGroupCache, so that every holder is counted in the GroupCache
     * depth.
     */
    private FieldValueCache.GroupCache currentGroupCache = null;
    /**
     * Holds non-volatile formula results and cacheable special-variable values keyed by
     * definition. storeFieldValue fills it, evaluateField reads it, and mergeFrom swaps it with
     * another cache and then removes on-demand formulas.
     */
    private Map<FieldDefinition, CrystalValue> fieldValues = new HashMap();
    private HierarchyLevels hierarchyLevels;

    private IReportDefinition getReportDefinition() {
        return this.reportDefinition;
    }

    /**
     * Asks the data source for the node at the level given by the number of group/area pairs and
     * at the given record. It then wraps that node in a fresh GroupCache, which setGroupCache
     * enters, so its depth becomes 1.
     */
    FieldValueCache(ReportDataContext dataSource, int recordIndex) throws DataEngineException, LogonFailureException {
        this.hierarchyLevels = HierarchyLevels.EMPTY;
        assert dataSource != null;
        this.reportDefinition = dataSource.getReportDefinition();
        this.dataSource = dataSource;
        this.recordIndex = recordIndex;
        this.currentNode = dataSource.getContextNode(ReportHelper.getGroupAreaPairs(this.reportDefinition).size(), recordIndex);
        this.setGroupCache(new FieldValueCache.GroupCache(this.currentNode));
    }

    /**
     * Clears cached values and position flags only; currentNode, currentGroupCache and
     * hierarchyLevels keep their state.
     */
    void reset() {
        this.fieldValues.clear();
        this.recordIndex = 0;
        this.readingData = false;
        this.atGroupStart = false;
        this.atGroupEnd = false;
        this.sectionIndex = 0;
        this.groupIndex = 0;
    }

    boolean isReadingData() {
        return this.readingData;
    }

    public void setReadingData(boolean readingData) {
        this.readingData = readingData;
    }

    /**
     * Stores the index only; unlike advanceTo it neither moves currentNode nor refreshes values.
     */
    void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    /**
     * Does the same as setRecordIndex.
     */
    void setCurrentRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    int getRecordIndex() {
        return this.recordIndex;
    }

    boolean isAtGroupStart() {
        return this.atGroupStart;
    }

    public void setAtGroupStart(boolean atGroupStart) {
        this.atGroupStart = atGroupStart;
    }

    boolean isAtGroupEnd() {
        return this.atGroupEnd;
    }

    public void setAtGroupEnd(boolean atGroupEnd) {
        this.atGroupEnd = atGroupEnd;
    }

    int getSectionIndex() {
        return this.sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    int getGroupIndex() {
        return this.groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Null when there is no current node.
     */
    GroupPath currentGroupPath() {
        return this.currentNode == null ? null : this.currentNode.getGroupPath();
    }

    /**
     * Moves to the node for recordIndex, refreshes cached values when a group boundary is left or
     * reached, updates the start and end flags, and brings the group cache onto the new node's
     * group path.
     */
    void advanceTo(int recordIndex) throws DataEngineException {
        try {
            // Records whether the node being left was a group start or end, because a refresh is
            // also needed when leaving a boundary.
            boolean wasAtGroupBoundary = true;
            if (this.currentNode != null) {
                wasAtGroupBoundary = this.currentNode.isGroupEnd() || this.currentNode.isGroupStart();
            }

            this.recordIndex = recordIndex;
            this.currentNode = this.currentNode.moveToRecord(recordIndex);
            // Between two records that are both inside a group, updateFieldValueCache is not
            // called, and fieldValues keeps what it held.
            if (wasAtGroupBoundary || this.currentNode.isGroupEnd() || this.currentNode.isGroupStart()) {
                this.currentNode.getDataSource().updateFieldValueCache(this);
            }

            this.atGroupStart = this.currentNode.isGroupStart();
            this.atGroupEnd = this.currentNode.isGroupEnd();
        } catch (CrystalException e) {
            // CrystalException from the move or the refresh is wrapped as DataEngineException.
            throw new DataEngineException("JRC00003174", (String)null, e);
        }

        if (!this.currentNode.getGroupPath().equals(this.currentGroupCache.getGroupPath())) {
            // A group cache that other caches still use is copied before it moves to the new node.
            if (this.currentGroupCache.getDepth() > 1) {
                this.setGroupCache(new FieldValueCache.GroupCache(this.currentGroupCache));
            }

            // setNode drops the cached summaries and group names of the changed group levels.
            this.currentGroupCache.setNode(this.currentNode);
        }
    }

    /**
     * False when this node has no group path, even if the other node also has none.
     */
    private boolean isSameGroupPath(FieldValueCache other) {
        GroupPath path = this.currentNode.getGroupPath();
        return path != null && path.equals(other.currentNode.getGroupPath());
    }

    /**
     * exit on the old cache and enter on the new one keep depth equal to the number of holders.
     * For example, a cache shared by two holders has depth 2; when one switches away it drops to
     * 1, and advanceTo then moves it in place instead of copying it.
     */
    private void setGroupCache(FieldValueCache.GroupCache groupCache) {
        if (this.currentGroupCache == groupCache) {
            return;
        }

        if (this.currentGroupCache != null) {
            this.currentGroupCache.exit();
        }

        this.currentGroupCache = groupCache;
        if (this.currentGroupCache != null) {
            this.currentGroupCache.enter();
        }

    }

    /**
     * While data is being read, recurring fields, summaries and group names are not fetched;
     * fetchFieldValue returns null for them.
     */
    boolean isFetchDeferred(FieldDefinition definition) {
        return this.isReadingData() && (this.dataSource.getEvaluationType(definition) == EvaluationType.RECURRING || definition instanceof SummaryFieldDefinition || definition instanceof GroupNameFieldDefinition);
    }

    CrystalValue fetchFieldValue(FieldDefinition definition, FormulaContext context) throws FieldFetchException {
        if (this.isFetchDeferred(definition)) {
            return null;
        } else {
            EvaluationType type = this.dataSource.getEvaluationType(definition);
            CrystalValue value = null;
            if (type == EvaluationType.CONSTANT) {
                value = this.dataSource.getPrecomputedValue(definition);
            } else if (type == EvaluationType.RECURRING) {
                value = this.currentNode.getFieldValue(definition);
            } else {
                if (type != EvaluationType.PRINT_TIME) {
                    // Any evaluation type other than constant, recurring or print time fails.
                    throw new FieldFetchException("JRC00003175", (String)null, DataEngineResources.getFactory(), "FailedToFetchFieldValues");
                }

                value = this.evaluateField(definition, context);
            }

            // The type default replaces null only for definitions that ask for it, whichever of
            // the three sources gave the null.
            if (value == null && definition.hasDefaultValueForNull()) {
                value = CrystalValue.GetDefaultValueForType(definition.getValueType());
            }

            return value;
        }
    }

    /**
     * With takeValues, this cache joins other's GroupCache when both are on the same group path,
     * then takes other's value map. If the offset manager lists recurring fields, this cache's old
     * map is first refilled with other's values for just those fields, so after the swap other
     * keeps only that recurring subset. On-demand formula results are then removed from this cache
     * whether or not takeValues is set.
     */
    void mergeFrom(FieldValueCache other, boolean takeValues) {
        if (takeValues && this.isSameGroupPath(other)) {
            this.setGroupCache(other.currentGroupCache);
        }

        if (takeValues) {
            // A field other has no value for is left out of the refilled map rather than stored as
            // null.
            List recurringFields = this.currentNode.getDataSource().getSavedData().getOffsetManager().getRecurringFields();
            if (recurringFields.size() != 0) {
                this.fieldValues.clear();
                int size = recurringFields.size();

                for(int i = 0; i < size; ++i) {
                    FieldDefinition definition = (FieldDefinition)recurringFields.get(i);
                    if (other.fieldValues.containsKey(definition)) {
                        CrystalValue value = (CrystalValue)other.fieldValues.get(definition);
                        this.fieldValues.put(definition, value);
                    }
                }
            }

            // The two caches exchange their value maps.
            Map swapped = this.fieldValues;
            this.fieldValues = other.fieldValues;
            other.fieldValues = swapped;
        }

        // Removal goes through the iterator, because removing through the map during the loop
        // would throw ConcurrentModificationException.
        Iterator iterator = this.fieldValues.keySet().iterator();

        while(iterator.hasNext()) {
            FieldDefinition definition = (FieldDefinition)iterator.next();
            if (definition instanceof FormulaFieldDefinition && ((FormulaFieldDefinition)definition).isOnDemand()) {
                iterator.remove();
            }
        }

    }

    /**
     * Walks the offset manager's formula items and removes the cached result of each one flagged
     * on-demand; the assertion checks that the definition carries the same flag as the item.
     */
    void discardOnDemandFormulas() {
        Iterator iterator = this.dataSource.getSavedData().getOffsetManager().getFormulaFieldOffsets().getItems().iterator();

        while(iterator.hasNext()) {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem)iterator.next();
            FormulaFieldDefinition definition = (FormulaFieldDefinition)item.getFieldDefinition();
            assert definition.isOnDemand() == item.isOnDemand() : "Processing state says formula " + definition + " can be evaluated on-demand. Formula does not.";
            if (item.isOnDemand()) {
                this.fieldValues.remove(definition);
            }
        }

    }

    /**
     * Summaries always come from the group cache. A group name is computed once per group and
     * cached, even when the result is null. Other fields are served from fieldValues when present;
     * otherwise a formula is evaluated only if it is on-demand or volatile, and the result,
     * possibly null, goes to storeFieldValue.
     */
    private CrystalValue evaluateField(FieldDefinition definition, FormulaContext context) throws FieldFetchException {
        FormulaValue value = null;
        if (definition instanceof SummaryFieldDefinition) {
            // May load all summaries of the field's level from the node at that level.
            return this.currentGroupCache.getCachedValue(definition, this.currentGroupPath());
        } else if (definition instanceof GroupNameFieldDefinition) {
            CrystalValue groupValue = this.currentGroupCache.getCachedValue(definition, this.currentGroupPath());
            if (groupValue == null) {
                StringValue groupName = this.getGroupNameValue((GroupNameFieldDefinition)definition, context, false);
                // An empty name counts as no name: null is cached, and getCachedValue returns that
                // null without recomputing until clearChangedGroups removes the entry.
                if (groupName != null && groupName.getString().length() != 0) {
                    groupValue = groupName;
                } else {
                    groupValue = null;
                }

                this.currentGroupCache.putValue(definition, groupValue);
            }

            return groupValue;
        } else if (this.fieldValues != null && this.fieldValues.containsKey(definition)) {
            return (CrystalValue)this.fieldValues.get(definition);
        }

        if (definition instanceof FormulaFieldDefinition) {
            FormulaFieldDefinition formula = (FormulaFieldDefinition)definition;
            if (formula.isOnDemand() || formula.isVolatile()) {
                try {
                    CrystalAssert.ASSERT(context != null);
                    // FormulaException is reported as FieldFetchException.
                    value = formula.evaluate(context);
                } catch (FormulaException e) {
                    throw new FieldFetchException("JRC00000245", "", e);
                }
            }
        } else if (definition instanceof SpecialVarFieldDefinition) {
            // Special variables give null here and reach storeFieldValue with that null.
            value = null;
        } else {
            CrystalAssert.ASSERT(false);
        }

        this.storeFieldValue(definition, value);
        return value;
    }

    /**
     * Caches nothing for fields the report definition marks as unused. Volatile formulas are never
     * cached, so each fetch evaluates them again; special variables are cached only when
     * cacheable, and other field kinds are ignored.
     */
    void storeFieldValue(FieldDefinition definition, CrystalValue value) {
        if (!this.getReportDefinition().isFieldUsed(definition)) {
            return;
        }

        if (definition instanceof FormulaFieldDefinition && !((FormulaFieldDefinition)definition).isVolatile()) {
            this.fieldValues.put(definition, value);
        } else if (definition instanceof SpecialVarFieldDefinition && definition.isCacheable()) {
            this.fieldValues.put(definition, value);
        }

    }

    /**
     * Returns the node whose group level equals level, or null when none matches exactly. For a
     * shallower level it climbs parents; for a deeper one it descends, taking at each depth the
     * child at the starting node's child index. For example, from a level-3 node asking for level
     * 1, it climbs while the parent's level is above 1 and returns that parent only if its level
     * is exactly 1.
     */
    private static ContextNode findNodeAtLevel(int level, ContextNode node) throws DataEngineException {
        if (node == null) {
            return null;
        } else {
            GroupPath path = node.getGroupPath();
            if (level == path.getGroupLevel()) {
                return node;
            } else {
                ContextNode found;
                if (level < path.getGroupLevel()) {
                    for(found = node.getParent(); found != null && level < found.getGroupPath().getGroupLevel(); found = found.getParent()) {
                    }

                    if (found != null && level == found.getGroupPath().getGroupLevel()) {
                        return found;
                    }
                } else {
                    try {
                        int childIndex = node.getChildIndex();

                        for(found = (ContextNode)node.getChild(childIndex); found != null && level > found.getGroupPath().getGroupLevel(); found = (ContextNode)found.getChild(childIndex)) {
                        }
                    } catch (DataEngineException e) {
                        // Failures while descending are rethrown as FieldFetchException.
                        throw new FieldFetchException("JRC00003176", (String)null, e);
                    }

                    if (found != null && level == found.getGroupPath().getGroupLevel()) {
                        return found;
                    }
                }

                return null;
            }
        }
    }

    /**
     * Only standard groups are expected here. withoutProperties passes null properties to the
     * group-name lookup; the only caller passes false.
     */
    private StringValue getGroupNameValue(GroupNameFieldDefinition definition, FormulaContext context, boolean withoutProperties) throws FieldFetchException {
        CrystalAssert.ASSERT(definition.getGroupType() == GroupType.STANDARD);
        int groupIndex = definition.getGroupIndex();
        return this.getGroupNameValueAt(groupIndex, withoutProperties ? null : definition.getFieldProperties(), context);
    }

    /**
     * Groups are numbered from 0 and tree levels from 1, so groupIndex 0 maps to level 1. An index
     * at or past the group count gives null.
     */
    private StringValue getGroupNameValueAt(int groupIndex, FieldProperties properties, FormulaContext context) throws FieldFetchException {
        if (this.getReportDefinition().getGroupCount() <= groupIndex) {
            assert false;
            return null;
        } else {
            int level = groupIndex + 1;
            ContextNode node = null;

            try {
                node = findNodeAtLevel(level, this.currentNode);
            } catch (DataEngineException e) {
                throw new FieldFetchException("JRC00003177", (String)null, e);
            }

            // Null when no node exists at that level.
            return node == null ? null : node.getGroupName(properties);
        }
    }

    /**
     * The HierarchyLevels object is replaced by the result of withLevel, not changed in place.
     */
    public void mapHierarchyLevel(int groupLevel, int hierarchyLevel) {
        this.hierarchyLevels = this.hierarchyLevels.withLevel(groupLevel, hierarchyLevel);
    }

    int getHierarchyLevel(int groupLevel) {
        return this.hierarchyLevels.getLevel(groupLevel);
    }

    HierarchyLevels getHierarchyLevels() {
        return this.hierarchyLevels;
    }

    void setHierarchyLevels(HierarchyLevels hierarchyLevels) {
        this.hierarchyLevels = hierarchyLevels;
    }

    IReportContextNode getCurrentNode() {
        return this.currentNode;
    }

    /**
     * Cache of summary values and group names for one node's group path, keyed by FieldKey. depth
     * counts the FieldValueCache objects currently holding it.
     */
    private class GroupCache {
        private ContextNode node;
        private final Map<FieldKey, CachedFieldValue> valuesByKey;
        private int depth;

        GroupCache(ContextNode node) {
            this.valuesByKey = new HashMap();
            this.depth = 0;
            this.node = node;
        }

        /**
         * Copies the entries into a new map, but the CachedFieldValue objects themselves are
         * shared. Depth starts at 0 until setGroupCache enters the copy.
         */
        GroupCache(GroupCache other) {
            this.valuesByKey = new HashMap();
            this.depth = 0;
            this.valuesByKey.putAll(other.valuesByKey);
            this.node = other.node;
        }

        int getDepth() {
            return this.depth;
        }

        void enter() {
            ++this.depth;
        }

        void exit() {
            --this.depth;
        }

        GroupPath getGroupPath() {
            return this.node.getGroupPath();
        }

        /**
         * Does nothing when the path is unchanged. Clearing happens before node is replaced,
         * because clearChangedGroups compares against the old node's path.
         */
        void setNode(ContextNode node) {
            assert node != null && node.getGroupPath() != null;
            if (!node.getGroupPath().equals(this.getGroupPath())) {
                this.clearChangedGroups(node.getGroupPath());
                this.node = node;
            }

        }

        /**
         * Finds the first level, from 1 up to the new path's level, whose group index differs.
         * Example: old indices (2,5,1) and new indices (2,6,0) give changedLevel 2, so group names
         * and summaries of level 1 stay and those of levels 2 and deeper go. When every index up
         * to the new level matches, nothing is removed.
         */
        private void clearChangedGroups(GroupPath newPath) {
            GroupPath oldPath = this.getGroupPath();
            if (oldPath != null) {
                int changedLevel = 0;

                for(int level = 1; level <= newPath.getGroupLevel(); ++level) {
                    if (oldPath.getGroupIndex(level) != newPath.getGroupIndex(level)) {
                        changedLevel = level;
                        break;
                    }
                }

                if (changedLevel > 0) {
                    // Values of the first changed group level and of deeper levels are dropped.
                    Iterator iterator = this.valuesByKey.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        IField field = ((CachedFieldValue)entry.getValue()).field;
                        if (field instanceof IGroupNameField) {
                            if (((IGroupNameField)field).getGroupLevel() < changedLevel) {
                                continue;
                            }
                        } else {
                            if (!(field instanceof ISummaryField)) {
                                // Only group-name and summary entries may be stored here; anything
                                // else stops the clear with IllegalStateException.
                                throw new IllegalStateException();
                            }

                            if (((ISummaryField)field).getSummaryLevel() < changedLevel) {
                                continue;
                            }
                        }

                        iterator.remove();
                    }
                }

            }
        }

        /**
         * On a summary miss, all summaries of that level are loaded from the node at that level
         * before the lookup. On a group-name miss, null is returned so the caller computes the
         * name. The path argument is not read.
         */
        CrystalValue getCachedValue(IField field, GroupPath path) throws FieldFetchException {
            if (field instanceof ISummaryField) {
                ISummaryField summaryField = (ISummaryField)field;
                if (!this.valuesByKey.containsKey(summaryField.getFieldKey())) {
                    this.loadLevelValues(summaryField.getSummaryLevel());
                }
            } else if (field instanceof IGroupNameField) {
                IGroupNameField groupNameField = (IGroupNameField)field;
                if (!this.valuesByKey.containsKey(groupNameField.getFieldKey())) {
                    return null;
                }
            }

            CachedFieldValue cached = (CachedFieldValue)this.valuesByKey.get(field.getFieldKey());
            return cached != null ? cached.value : null;
        }

        /**
         * An entry with an equal FieldKey is overwritten.
         */
        private void addValues(Map<IField, CrystalValue> values) {
            Iterator iterator = values.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                this.valuesByKey.put(((IField)entry.getKey()).getFieldKey(), new CachedFieldValue((IField)entry.getKey(), (CrystalValue)entry.getValue()));
            }

        }

        /**
         * When no node exists at the level, nothing is added; the key stays missing, so the next
         * getCachedValue tries the load again.
         */
        private void loadLevelValues(int level) throws FieldFetchException {
            try {
                ContextNode levelNode = findNodeAtLevel(level, this.node);
                if (levelNode != null) {
                    this.addValues(levelNode.getSummaryValues());
                }

            } catch (DataEngineException e) {
                throw new FieldFetchException("JRC00003178", (String)null, e);
            }
        }

        void putValue(IField field, CrystalValue value) {
            this.valuesByKey.put(field.getFieldKey(), new CachedFieldValue(field, value));
        }
    }

    /**
     * Keeps the field beside its value so that clearChangedGroups can read the field's group or
     * summary level.
     */
    private static final class CachedFieldValue {
        private final IField field;
        private final CrystalValue value;

        private CachedFieldValue(IField field, CrystalValue value) {
            this.field = field;
            this.value = value;
        }
    }
}
