/*
 * Tracks one position in a tree of context nodes for a report data context and serves field values
 * at that position. getFieldValue dispatches on evaluation type: constant values come from the
 * data source, recurring values from the current node, and print-time values from
 * computeFieldValue. That method keeps summaries and group names in a GroupState, and formulas and
 * special variables in the computedValues map. A GroupState can be shared by several cursors
 * through a reference count; advanceToRecord copies a shared state before moving it to a new
 * group, and transferFrom hands the state and cached values from one cursor to another.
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

class GroupCursor
{
    /**
     * Source of the group count used by the constructor and by getGroupNameValueAtLevel.
     */
    private final IReportDefinition reportDefinition;
    private final ReportDataContext dataSource;
    /**
     * Current context node; moved by advanceToRecord and read by every value lookup.
     */
    private ContextNode currentNode;
    /**
     * Set to the record number by the constructor and advanceToRecord, to 0 by reset, or to any
     * value through setCurrentLevel and setLevel.
     */
    private int currentLevel;
    /**
     * While true, isDeferred makes getFieldValue return null for recurring, summary and group-name
     * fields.
     */
    private boolean evaluating;
    /**
     * groupPending and endOfData are both set to the new node's end flag by advanceToRecord.
     */
    private boolean groupPending;
    private boolean endOfData;
    private int recordCount;
    private int groupIndex;

    /**
     * Cached formula and special-variable values keyed by definition; a key mapped to null is
     * still a hit in computeFieldValue.
     */
    private Map<FieldDefinition, CrystalValue> computedValues;

    /**
     * Possibly shared with other cursors; a state is assigned only through setState, so its
     * reference count matches the number of cursors holding it.
     */
    private GroupState state;

    /**
     * Starts as the default range; setLevelRange and setHierarchyLevels replace it.
     */
    private HierarchyLevels hierarchyLevels;

    GroupCursor(ReportDataContext reportDataSource,
                int record) throws DataEngineException, LogonFailureException
    {
        // Overwritten with the record number below; reset sets it to 0 instead.
        this.currentLevel = -1;
        this.evaluating = false;
        this.groupPending = false;
        this.endOfData = false;
        this.recordCount = 0;
        this.groupIndex = 0;
        this.state = null;
        this.computedValues = new HashMap();

        this.hierarchyLevels = HierarchyLevels.DEFAULT;

        assert reportDataSource != null;
        this.reportDefinition = reportDataSource.getReportDefinition();

        this.dataSource = reportDataSource;
        this.currentLevel = record;
        // The node is looked up by the number of group/area pairs in the report definition and by
        // the record number.
        this.currentNode = reportDataSource.getContextNodeByRecord(
                ReportHelper.getGroupAreaPairs(this.reportDefinition).size(),
                record);

        // The fresh state gets reference count 1 through setState.
        setState(new GroupState(this.currentNode));
    }

    private IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }

    /**
     * Clears cached formula values and counters but keeps the current node, group state and
     * hierarchy levels.
     */
    void reset()
    {
        this.computedValues.clear();
        this.currentLevel = 0;
        this.evaluating = false;
        this.groupPending = false;
        this.endOfData = false;
        this.recordCount = 0;
        this.groupIndex = 0;
    }

    boolean isEvaluating()
    {
        return this.evaluating;
    }

    public void setEvaluating(boolean b)
    {
        this.evaluating = b;
    }

    void setCurrentLevel(int currentLevel)
    {
        this.currentLevel = currentLevel;
    }

    void setLevel(int newLevel)
    {
        this.currentLevel = newLevel;
    }

    int getCurrentLevel()
    {
        return this.currentLevel;
    }
    boolean isGroupPending()
    {
        return this.groupPending;
    }

    public void setGroupPending(boolean b)
    {
        this.groupPending = b;
    }

    boolean isEndOfData()
    {
        return this.endOfData;
    }

    public void setEndOfData(boolean b)
    {
        this.endOfData = b;
    }

    int getRecordCount()
    {
        return this.recordCount;
    }

    public void setRecordCount(int i)
    {
        this.recordCount = i;
    }

    int getGroupIndex()
    {
        return this.groupIndex;
    }

    public void setGroupIndex(int i)
    {
        this.groupIndex = i;
    }

    GroupPath getGroupPath()
    {
        // Null when there is no current node.
        return this.currentNode == null ? null : this.currentNode
                .getGroupPath();
    }
    /**
     * Re-applies the record range to the node's data source only when the old or the new node lies
     * at the start or end of the data; a move between two middle records skips that call.
     */
    void advanceToRecord(int record) throws DataEngineException
    {
        try
        {
            boolean prevNodeOnBoundaryOfDataSource = true;
            if (this.currentNode != null)
            {
                prevNodeOnBoundaryOfDataSource = this.currentNode.isAtStart() ||
                                     this.currentNode.isAtEnd();
            }

            this.currentLevel = record;
            this.currentNode = this.currentNode.moveTo(record);

            if (prevNodeOnBoundaryOfDataSource ||
                this.currentNode.isAtStart() ||
                this.currentNode.isAtEnd() )
            {
                this.currentNode.getDataSource().applyRecordRange(this);
            }

            // Both flags mirror whether the new node is at the end.
            this.groupPending = this.currentNode.isAtEnd();
            this.endOfData = this.currentNode.isAtEnd();
        }
        catch (CrystalException e)
        {
            // Any failure while moving is rethrown as a DataEngineException carrying the cause.
            throw new DataEngineException("JRC00003174", null, e);
        }
        // The group state changes only when the node's group path differs from the state's, so
        // moves within one group keep all cached summaries and group names.
        if (!this.currentNode.getGroupPath().equals(this.state.getGroupPath()))
        {
            // the group state is shared with other cursors, so copy it before changing it
            if (this.state.getRefCount() > 1)
            {
                setState(new GroupState(this.state));
            }
            // setNode prunes cached values for the levels that changed before switching the node.
            this.state.setNode(this.currentNode);
        }
    }

    /**
     * Returns false when this cursor's node has no group path.
     */
    private boolean isSameGroup(GroupCursor groupcursor)
    {
        GroupPath grouppath = this.currentNode.getGroupPath();
        if (grouppath != null && grouppath.equals(groupcursor.currentNode.getGroupPath()))
        {
            return true;
        }
        return false;
    }

    /**
     * Setting the state already held changes no counts; otherwise the old state loses one
     * reference and the new one gains one, so a copy made when the count is above 1 leaves the
     * other holders on the original.
     */
    private void setState(GroupState groupstate)
    {
        if (this.state == groupstate)
        {
            return;
        }
        if (this.state != null)
        {
            this.state.decrementRefCount();
        }
        this.state = groupstate;
        if (this.state != null)
        {
            this.state.incrementRefCount();
        }
    }

    /**
     * Deferred fields are those the data source marks recurring plus every summary and group-name
     * field, but only while evaluating.
     */
    boolean isDeferred(FieldDefinition fielddefinition)
    {
        return isEvaluating() &&
                (this.dataSource.getEvaluationType(fielddefinition) == EvaluationType.RECURRING
                || fielddefinition instanceof SummaryFieldDefinition
                        || fielddefinition instanceof GroupNameFieldDefinition);
    }

    /**
     * Returns null for deferred fields; for CONSTANT, RECURRING and PRINT_TIME it asks the data
     * source, the current node or computeFieldValue, and any other type throws a
     * FieldFetchException.
     */
    CrystalValue getFieldValue(FieldDefinition fielddef,
                               FormulaContext formulacontext) throws FieldFetchException
    {
        if (isDeferred(fielddef))
        {
            return null;
        }

        CrystalValue crystalvalue = null;
        EvaluationType evaltype = this.dataSource.getEvaluationType(fielddef);
        if (evaltype == EvaluationType.CONSTANT)
        {
            crystalvalue = this.dataSource.fetchFieldValue(fielddef);
        }
        else if (evaltype == EvaluationType.RECURRING)
        {
            crystalvalue = this.currentNode.getFieldValue(fielddef);
        }
        else if (evaltype == EvaluationType.PRINT_TIME)
        {
            crystalvalue = computeFieldValue(fielddef, formulacontext);
        }
        else
        {
            throw new FieldFetchException("JRC00003175", null, DataEngineResources.getFactory(), "FailedToFetchFieldValues");
        }
        // A null result becomes the default value of the field's base type when
        // checkReportSpecific returns true; otherwise null is returned.
        if (crystalvalue == null && fielddef.checkReportSpecific())
        {
            crystalvalue = CrystalValue.GetDefaultValueForType(fielddef.getBaseValueType());
        }
        return crystalvalue;
    }

    /**
     * Takes over the other cursor's group state and cached values; both cursors' maps change.
     */
    void transferFrom(GroupCursor groupcursor,
                      boolean dataAvailable)
    {
        // The other cursor's state is shared only when data is available and both nodes have the
        // same group path; setState then updates both reference counts.
        if (dataAvailable && isSameGroup(groupcursor))
        {
            setState(groupcursor.state);
        }
        if (dataAvailable)
        {
            // When shared fields exist, this cursor's cache is emptied and refilled with the other
            // cursor's values for just those fields.
            List fieldList = this.currentNode.getDataSource().getDataSourceManager().getOffsetManager().getSharedFields();
            if (fieldList.size() != 0)
            {
                this.computedValues.clear();

                int len = fieldList.size();
                for (int i = 0; i < len; i++)
                {
                    FieldDefinition fielddef = (FieldDefinition)fieldList.get(i);
                    if (groupcursor.computedValues.containsKey(fielddef))
                    {
                        CrystalValue cachedvalue = groupcursor.computedValues.get(fielddef);
                        this.computedValues.put(fielddef, cachedvalue);
                    }
                }
            }

            // The maps are then swapped: if the other cursor cached {A, B} and only A is shared,
            // this cursor ends up with {A, B} and the other keeps just {A}; with no shared fields
            // the other simply receives this cursor's previous cache.
            Map map = this.computedValues;
            this.computedValues = groupcursor.computedValues;
            groupcursor.computedValues = map;
        }

        // On-demand formula values are dropped from the map this cursor now holds, whether or not
        // data was available, so they are evaluated again on next use.
        for (Iterator i = this.computedValues.keySet().iterator(); i.hasNext();)
        {
            FieldDefinition fielddef = (FieldDefinition)i.next();
            if ((fielddef instanceof FormulaFieldDefinition) && ((FormulaFieldDefinition)fielddef).isOnDemand())
            {
                i.remove();
            }
        }
    }

    /**
     * Removes the cached value of every formula that the offset manager lists as on-demand; the
     * assertion requires the definition's own on-demand flag to match the listed one.
     */
    void clearOnDemandFormulas()
    {
        for (FormulaFieldOffsetItem item : this.dataSource.getDataSourceManager().getOffsetManager().getFormulaFieldOffsets().getItems())
        {
            FormulaFieldDefinition formulaFieldDef = (FormulaFieldDefinition) item.getFormulaField();
            assert formulaFieldDef.isOnDemand() == item.isOnDemand() :
                "Processing state says formula " + formulaFieldDef + " can be evaluated on-demand. Formula does not.";

            if (item.isOnDemand())
            {
                this.computedValues.remove(formulaFieldDef);
            }
        }
    }

    /**
     * Summaries and group names are cached in the GroupState per group path, while formulas and
     * special variables go through computedValues.
     */
    private CrystalValue computeFieldValue(FieldDefinition fielddef,
                                           FormulaContext formulaContext) throws FieldFetchException
    {
        CrystalValue crystalvalue = null;
        if (fielddef instanceof SummaryFieldDefinition)
        {
            // getValue2 loads the summary values of the summary's group level when this field is
            // not yet cached.
            return this.state.getValue2(fielddef, getGroupPath());
        }

        if (fielddef instanceof GroupNameFieldDefinition)
        {
            crystalvalue = this.state.getValue2(fielddef, getGroupPath());
            if (crystalvalue == null)
            {
                // Group names are built with the field's own formatting properties because
                // checkReportSpecific is passed as false.
                StringValue stringValue = getGroupNameValue(
                    (GroupNameFieldDefinition)fielddef,
                    formulaContext,
                    false);

                // An empty or missing name is stored in the group state as null.
                if (stringValue == null || stringValue.getString().length() == 0)
                {
                    crystalvalue = null;
                }
                else
                {
                    crystalvalue = stringValue;
                }
                this.state.putValue(fielddef, crystalvalue);
            }
            return crystalvalue;
        }

        // A cached entry, even a null one, is returned without evaluation.
        if (this.computedValues != null && this.computedValues.containsKey(fielddef))
        {
            return this.computedValues.get(fielddef);
        }

        if (fielddef instanceof FormulaFieldDefinition)
        {
            FormulaFieldDefinition formuladefinition =
                    (FormulaFieldDefinition)fielddef;
            // Only on-demand or always-evaluated formulas are evaluated here; any other formula
            // yields null, which is then cached.
            if ( formuladefinition.isOnDemand() ||
                 formuladefinition.isAlwaysEvaluated() )
            {
                try
                {
                    // Evaluation needs a formula context; a formula error becomes a
                    // FieldFetchException.
                    CrystalAssert.ASSERT(formulaContext != null);
                    crystalvalue = formuladefinition.evaluate(formulaContext);
                }
                catch (FormulaException formulaexception)
                {
                    throw new FieldFetchException("JRC00000245", "", formulaexception);
                }
            }
        }
        else if (fielddef instanceof SpecialVarFieldDefinition)
        {
            // Special variables produce null here; cacheValue stores it only when the definition
            // is cacheable.
            crystalvalue = null;
        }
        else
        {
            CrystalAssert.ASSERT(false);
        }

        // Values of any other definition type reach this call after the assertion but are not
        // cached.
        cacheValue(fielddef, crystalvalue);
        return crystalvalue;
    }

    /**
     * Formulas are cached unless always evaluated, so an always-evaluated formula runs on every
     * lookup; special variables are cached only when cacheable, and nothing else is cached.
     */
    void cacheValue(FieldDefinition fielddef, CrystalValue crystalvalue)
    {
        if ((fielddef instanceof FormulaFieldDefinition) && !((FormulaFieldDefinition)fielddef).isAlwaysEvaluated())
        {
            this.computedValues.put(fielddef, crystalvalue);
        }
        else
        {
            if ((fielddef instanceof SpecialVarFieldDefinition) && fielddef.isCacheable())
            {
                this.computedValues.put(fielddef, crystalvalue);
            }
        }
    }

    /**
     * Finds the node at an exact group level by walking up through parents or down through
     * children; returns null when the node is null or no node has exactly that level.
     */
    private static ContextNode findNodeAtLevel(int level,
                                        ContextNode node) throws DataEngineException
    {
        if (node == null)
        {
            return null;
        }

        GroupPath grouppath = node.getGroupPath();
        if (level == grouppath.getGroupLevel())
        {
            return node;
        }

        // Going up, parents are skipped while their level is still above the target: from a level
        // 3 node, a target of 1 passes the level 2 parent and returns the level 1 grandparent.
        if (level < grouppath.getGroupLevel())
        {
            ContextNode n = node.getParent();
            while ( n != null &&
                    level < n.getGroupPath().getGroupLevel())
            {
                n = n.getParent();
            }

            if (n != null && level == n.getGroupPath().getGroupLevel())
            {
                return n;
            }
        }
        else
        {
            ContextNode n;
            try
            {
                // Going down, the same child index, taken from the starting node's end index, is
                // used at every step until the level is reached or passed.
                int index = node.getEndIndex();
                n = (ContextNode)node.getChildAt(index);
                while ( n != null &&
                        level > n.getGroupPath().getGroupLevel())
                {
                    n = (ContextNode)n.getChildAt(index);
                }
                if (n != null && level == n.getGroupPath().getGroupLevel())
                {
                    return n;
                }
            }
            catch (DataEngineException dataenginecrecordexception)
            {
                // Child lookup failures are rethrown as FieldFetchException.
                throw new FieldFetchException("JRC00003176", null, dataenginecrecordexception);
            }
        }
        return null;
    }


    /**
     * Only standard groups are expected; the field's group index selects the level, and
     * checkReportSpecific true drops the formatting properties.
     */
    private StringValue getGroupNameValue(GroupNameFieldDefinition groupnamedefinition,
                                          FormulaContext formulacontext,
                                          boolean checkReportSpecific) throws FieldFetchException
    {
        CrystalAssert.ASSERT(groupnamedefinition.getGroupType() == GroupType.STANDARD);
        int level = groupnamedefinition.getGroupIndex();
        if (checkReportSpecific)
        {
            return getGroupNameValueAtLevel(level, null, formulacontext);
        }
        return getGroupNameValueAtLevel(level, groupnamedefinition.getFieldProperties(), formulacontext);
    }

    private StringValue getGroupNameValueAtLevel(int level,
                                        FieldProperties fieldProperties,
                                        FormulaContext formulaContext) throws FieldFetchException
    {
        // A level at or beyond the report's group count trips the assertion and returns null.
        if (getReportDefinition().getGroupCount() <= level)
        {
            assert (false);
            return null;
        }

        ContextNode groupnamenode = null;
        try
        {
            // The node level is one more than the group index: group index 0 reads the level 1
            // node.
            groupnamenode = findNodeAtLevel(level + 1, this.currentNode);
        }
        catch (DataEngineException dataenginecrecordexception)
        {
            throw new FieldFetchException("JRC00003177", null, dataenginecrecordexception);
        }
        return groupnamenode.getFormattedValue(fieldProperties);
    }
    /**
     * Keeps the field next to its value so removeChangedValues can read the field's group level,
     * since the map is keyed only by field key.
     */
    private final static class FieldValue2
    {
        private final IField field;
        private final CrystalValue value;

        private FieldValue2(IField ifield, CrystalValue crystalvalue)
        {
            this.field = ifield;
            this.value = crystalvalue;
        }
    }

    /**
     * Per-group cache of summary and group-name values for one node, with a count of the cursors
     * sharing it.
     */
    private class GroupState {
        private ContextNode node;
        private final Map<FieldKey, FieldValue2> values = new HashMap();
        private int refCount = 0;

        GroupState(ContextNode node)
        {
            this.node = node;
        }

        /**
         * The copy takes the values and node but starts with reference count 0; setState then
         * raises it to 1 for the new holder.
         */
        GroupState(GroupState groupState)
        {
            this.values.putAll(groupState.values);
            this.node = groupState.node;
        }

        int getRefCount()
        {
            return this.refCount;
        }

        void incrementRefCount()
        {
            this.refCount += 1;
        }

        void decrementRefCount()
        {
            this.refCount -= 1;
        }

        GroupPath getGroupPath()
        {
            return this.node.getGroupPath();
        }

        /**
         * A node with the same group path changes nothing; otherwise stale values are pruned
         * against the old path first, which is why the node is replaced only afterwards.
         */
        void setNode(ContextNode condition)
        {
            assert (condition != null && condition.getGroupPath() != null);
            if (!condition.getGroupPath().equals(getGroupPath()))
            {
                removeChangedValues(condition.getGroupPath());
                this.node = condition;
            }
        }

        // drops the cached values of every group level at or below the first level that changed
        private void removeChangedValues(GroupPath grouppath)
        {
            GroupPath currentPath = getGroupPath();
            if (currentPath != null)
            {
                // The first level whose group index differs sets changedLevel: going from indexes
                // (2, 5) to (2, 6) gives 2, so level 1 names and summaries stay; if no index
                // differs it stays 0 and nothing is removed.
                int changedLevel = 0;
                for (int i = 1; i <= grouppath.getGroupLevel(); i++)
                {
                    if (currentPath.getGroupIndex(i) != grouppath.getGroupIndex(i))
                    {
                        changedLevel = i;
                        break;
                    }
                }
                if (changedLevel > 0)
                {
                    for (Iterator<Map.Entry<FieldKey, FieldValue2>> iterator = this.values.entrySet().iterator(); iterator.hasNext();)
                    {
                        IField ifield = iterator.next().getValue().field;
                        if (ifield instanceof IGroupNameField)
                        {
                            if (((IGroupNameField)ifield).getGroupLevel() < changedLevel)
                            {
                                continue;
                            }
                        }
                        else
                        {
                            if (!(ifield instanceof ISummaryField))
                            {
                                // Every cached entry must be a group-name or summary field;
                                // anything else throws IllegalStateException.
                                throw new IllegalStateException();
                            }
                            if (((ISummaryField)ifield).getSummaryGroupLevel() < changedLevel)
                            {
                                continue;
                            }
                        }
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * A missing summary triggers loading all summary values of the node at the summary's group
         * level, while a missing group name returns null so the caller computes it; a summary
         * still absent after loading yields null.
         */
        CrystalValue getValue2(IField ifield,
                              GroupPath grouppath) throws FieldFetchException
        {
            if ((ifield instanceof ISummaryField))
            {
                ISummaryField isummary = (ISummaryField)ifield;
                FieldKey fieldkey = isummary.getFieldKey();
                if (!this.values.containsKey(fieldkey))
                {
                    invalidateFromLevel(isummary.getSummaryGroupLevel());
                }
            }
            else if ((ifield instanceof IGroupNameField))
            {
                IGroupNameField groupNameField = (IGroupNameField)ifield;
                FieldKey fieldkey = groupNameField.getFieldKey();
                if (!this.values.containsKey(fieldkey))
                {
                    return null;
                }
            }
            // Values are looked up by field key, so two fields with equal keys share one entry.
            FieldValue2 fieldvalue = this.values.get(ifield.getFieldKey());
            return fieldvalue != null ? fieldvalue.value : null;
        }

        /**
         * Each entry is stored under its field's key together with the field itself.
         */
        private void putValues(Map<IField, CrystalValue> map)
        {
            for (Map.Entry entry : map.entrySet())
            {
                this.values.put(((IField)entry.getKey()).getFieldKey(), new FieldValue2((IField)entry.getKey(), (CrystalValue)entry.getValue()));
            }
        }

        /**
         * Loads the summary values of the node found at the given level into the cache; nothing is
         * added when no such node exists, and lookup failures become FieldFetchException.
         */
        private void invalidateFromLevel(int level) throws FieldFetchException
        {
            try {
                ContextNode node = GroupCursor.findNodeAtLevel(level, this.node);
                if (node != null) {
                    putValues(node.getSummaryValues());
                }
            } catch (DataEngineException e) {
                throw new FieldFetchException("JRC00003178", null, e);
            }
        }

        void putValue(IField ifield,
                      CrystalValue crystalvalue)
        {
            this.values.put(ifield.getFieldKey(), new FieldValue2(ifield, crystalvalue));
        }
    }

    
    /**
     * Stores the HierarchyLevels returned by withRange on the current levels.
     */
    public void setLevelRange(int minHierarchyLevel,
                              int maxHierarchyLevel)
    {
        this.hierarchyLevels = this.hierarchyLevels.withRange(minHierarchyLevel, maxHierarchyLevel);
    }

    /**
     * Maps a level through the current hierarchy levels.
     */
    int getHierarchyLevel(int level)
    {
        return this.hierarchyLevels.getLevel(level);
    }

    HierarchyLevels getHierarchyLevels()
    {
        return this.hierarchyLevels;
    }

    void setHierarchyLevels(HierarchyLevels hLevels)
    {
        this.hierarchyLevels = hLevels;
    }

    /**
     * Returns the current node itself, typed as IReportContextNode.
     */
    IReportContextNode getCurrentNode()
    {
        return this.currentNode;
    }
}
