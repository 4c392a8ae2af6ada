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

/**
 * A RecordCursor represents a single traversal through the nodes of a report data context. Each
 * RecordCursor tracks a current node, a current fetch level and the values of the fields evaluated
 * at the current position.
 */
class RecordCursor
{
    /**
     * The owning report definition.
     */
    private final IReportDefinition reportDefinition;

    /**
     * The data source owning this cursor.
     */
    private final ReportDataContext source;

    /**
     * The current node in the data context tree.
     */
    private ContextNode currentNode;

    /**
     * The current fetch level of this cursor.
     */
    private int level = -1;

    /**
     * True while this cursor is evaluating. While evaluating, recurring, summary and group name
     * field values are deferred.
     */
    private boolean evaluating = false;

    /**
     * Set from the current node's last-row state on each advance.
     */
    private boolean groupChanged = false;

    /**
     * Set from the current node's first-row state on each advance.
     */
    private boolean sectionChanged = false;

    /**
     * The number of records that have been read.
     */
    private int recordCount = 0;

    /**
     * The number of rows that have been (visibly) advanced past.
     */
    private int rowIndex = 0;

    /**
     * Holds the state of grouping-related field values.
     *
     * @see GroupState
     */
    private GroupState groupState = null;

    /**
     * This data structure stores those field values that change on a per-record basis, but are not
     * stored in the context tree. For example, formula field values are stored in this data structure,
     * but group name field values are not.
     */
    private Map<FieldDefinition, CrystalValue> fieldValues = new HashMap<FieldDefinition, CrystalValue>();

    /**
     * The hierarchy levels in use by this cursor.
     */
    private HierarchyLevels hierarchyLevels = HierarchyLevels.EMPTY;

    /**
     * Constructs a RecordCursor for a data source.
     *
     * @param source the owning source.
     * @param level  the initial fetch level.
     */
    RecordCursor( ReportDataContext source, int level ) throws DataEngineException, LogonFailureException
    {
        assert (source != null);

        this.reportDefinition = source.getReportDefinition();
        this.source = source;
        this.level = level;
        // The root is created with one slot per group/area pair of the report, at the starting
        // fetch level.
        currentNode = source.getContextNodeByNumber(ReportHelper.getGroupAreaPairs(reportDefinition).size(), level);
        // The initial group state starts at depth one because setGroupState increments it;
        // advanceToLevel relies on that count to decide whether to copy.
        setGroupState(new GroupState(currentNode));
    }

    /**
     * Gets the reportDefinition value.
     *
     * @return Returns a IReportDefinition
     */
    private IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    /**
     * Resets the cursor's field values, level, flags and counters.
     */
    void reset()
    {
        // The group state, current node and hierarchy levels are kept; only per-record values and
        // counters are cleared. The level goes to zero, not to the constructor's level.
        fieldValues.clear();
        level = 0;
        evaluating = false;
        groupChanged = false;
        sectionChanged = false;
        recordCount = 0;
        rowIndex = 0;
    }

    boolean getEvaluating()
    {
        return evaluating;
    }

    /**
     * set the evaluating property.
     */
    public void setEvaluating( boolean evaluating )
    {
        this.evaluating = evaluating;
    }

    /**
     * Sets the current level (depth) of the record tree.
     *
     * @param newLevel the new desired level of the record tree.
     */
    void setLevel( int newLevel )
    {
        this.level = newLevel;
    }

    /**
     * Sets current fetch level to a specific value.
     */
    void assignLevel( int newLevel )
    {
        this.level = newLevel;
    }

    /**
     * Gets the current level of the record tree.
     *
     * @return The current level.
     */
    int getLevel()
    {
        return level;
    }

    /**
     * Gets the group changed flag.
     *
     * @return a <code>boolean</code> value
     * @see #setGroupChanged
     */
    boolean getGroupChanged()
    {
        return groupChanged;
    }

    /**
     * Sets the group changed flag.
     *
     * @param groupChangedArg a <code>boolean</code> value
     */
    public void setGroupChanged( boolean groupChangedArg )
    {
        groupChanged = groupChangedArg;
    }

    /**
     * Gets the section changed flag.
     *
     * @return a <code>boolean</code> value
     * @see #setSectionChanged
     */
    boolean getSectionChanged()
    {
        return sectionChanged;
    }

    /**
     * Sets the section changed flag.
     *
     * @param sectionChangedArg a <code>boolean</code> value
     */
    public void setSectionChanged( boolean sectionChangedArg )
    {
        sectionChanged = sectionChangedArg;
    }

    /**
     * Gets the number of records that have been read.
     *
     * @return an <code>int</code> value
     * @see #setRecordCount( int)
     */
    int getRecordCount()
    {
        return recordCount;
    }

    /**
     * Sets the number of records that have been read.
     *
     * @param recordCountArg an <code>int</code> value
     * @see #getRecordCount()
     */
    public void setRecordCount( int recordCountArg )
    {
        recordCount = recordCountArg;
    }

    /**
     * Gets the number of rows that have been (visibly) advanced past.
     *
     * @return an <code>int</code> value
     * @see #setRowIndex( int)
     */
    int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * Sets the row index.
     *
     * @param rowIndexArg an <code>int</code> value
     * @see #getRowIndex()
     */
    public void setRowIndex( int rowIndexArg )
    {
        rowIndex = rowIndexArg;
    }

    /**
     * Gets the current group path.
     *
     * @return the group path.
     */
    GroupPath getGroupPath()
    {
        if (currentNode == null)
            return null;
        return currentNode.getGroupPath();
    }

    /**
     * Moves the cursor to the next record at the given level number and updates the group state.
     *
     * @param  nextLevel the new logical level
     *
     * @throws DataEngineException if the cursor cannot be advanced.
     */
    void advanceToLevel( int nextLevel ) throws DataEngineException
    {
        try
        {
            // With no previous node the move counts as starting on a boundary, so the cursor is
            // registered with the new node's data source.
            boolean wasOnBoundary = true;
            if (currentNode != null)
            {
                // The boundary state must be read before seeking, since seekRecord replaces
                // currentNode.
                wasOnBoundary = currentNode.isFirstRow() || currentNode.isLastRow();
            }

            this.level = nextLevel;
            // seekRecord is called even when the null check above failed, so a cursor without a
            // current node throws here rather than being skipped.
            currentNode = currentNode.seekRecord(nextLevel);
            // The cursor is registered only when it leaves or lands on a first or last row; moves
            // between interior rows of the same group skip registration.
            if (wasOnBoundary || currentNode.isFirstRow() || currentNode.isLastRow())
            {
                currentNode.getDataSource().applyRecordRange(this);
            }
            groupChanged = currentNode.isLastRow();
            sectionChanged = currentNode.isFirstRow();
        }
        catch (CrystalException ce)
        {
            // Any CrystalException from seeking or registering is wrapped; the flags may then be
            // left from the previous record.
            throw new DataEngineException("JRC00003174", null, ce);
        }

        // check if we've moved into a new group. update group state.
        if (!currentNode.getGroupPath().equals(groupState.getGroupPath()))
        {
            // A depth above one means another cursor shares this state, for example after
            // mergeFrom. A private copy is taken so clearing values for this cursor's new group
            // does not disturb the other cursor.
            if (groupState.getDepth() > 1)
                setGroupState(new GroupState(groupState));
            // setNode clears only values at or below the leftmost changed group level;
            // higher-level values stay cached.
            groupState.setNode(currentNode);
        }
    }

    /**
     * Returns true if the node for this cursor was in the same group in the other.
     *
     * @param  other the other cursor.
     * @return true iff the node is in the same group as the other cursor's node.
     */
    private boolean sameGroupAs( RecordCursor other )
    {
        GroupPath myGroupPath = currentNode.getGroupPath();
        // A null group path never counts as the same group, even when both paths are null.
        return ((myGroupPath != null) && (myGroupPath.equals(other.currentNode.getGroupPath())));
    }

    /**
     * Set the group state. Decrement the reference count on the existing state (if any) and
     * increment the reference count on the new state (if any).
     *
     * @param newGroupState the new group state. This may be null.
     */
    private void setGroupState( GroupState newGroupState )
    {
        // Returning early on the same instance keeps the count from being decremented and then
        // incremented, which would otherwise be harmless but pointless; with null on both sides
        // nothing changes.
        if (groupState == newGroupState)
            return;

        if (groupState != null)
            groupState.decrementDepth();
        groupState = newGroupState;
        if (groupState != null)
            groupState.incrementDepth();
    }

    /**
     * Returns true if the specified field with the specified cursor is deferred right now.
     *
     * @param  field the field to check.
     * @return true if this field value is deferred.
     */
    boolean isDeferred( FieldDefinition field )
    {
        // Outside evaluation nothing is deferred. During evaluation, recurring fields and all
        // summary and group name fields are deferred whatever their evaluation type.
        return (getEvaluating() &&
                ((source.evaluationTypeOf(field) == EvaluationType.RECURRING) ||
                 (field instanceof SummaryFieldDefinition) || field instanceof GroupNameFieldDefinition));
    }

    /**
     * Fetches the value of a constant, recurring or print time field. This function will return null
     * if the field is deferred.
     *
     * @param  defn    the field to fetch.
     * @param  context the running formula context.
     * @return the field value. Deferred fields return null.
     *
     * @throws FieldFetchException if there's a problem fetching this value.
     */
    CrystalValue fetchFieldValue( FieldDefinition defn, FormulaContext context )
                               throws FieldFetchException
    {
        if (isDeferred(defn))
            return null;

        EvaluationType evalType = source.evaluationTypeOf(defn);

        CrystalValue val;
        if (evalType == EvaluationType.CONSTANT)
        {
            // Constant fields are read from the source, not the node, so they do not change as the
            // cursor moves.
            val = source.getFieldValue(defn);
        }
        else if (evalType == EvaluationType.RECURRING)
        {
            // Recurring values are stored in the context tree and come from the current node.
            val = currentNode.getFieldValue(defn);
        }
        else if (evalType == EvaluationType.PRINT_TIME)
        {
            val = fetchValue(defn, context);
        }
        else
        {
            // Any other evaluation type is reported as a fetch failure rather than returning null.
            throw new FieldFetchException("JRC00003175", null, DataEngineResources.getFactory(),
                                          "FailedToFetchFieldValues");
        }

        // if the value we fetched was NULL, and the field definition defines a default value, use it.
        if (val == null && defn.isNullConvertedToDefault())
        {
            val = CrystalValue.GetDefaultValueForType(defn.getBaseValueType());
        }
        return val;
    }

    /**
     * Merges this cursor with the other cursor. If both come from the same source, the two cursors
     * share the group state when they are in the same group, and this cursor takes the stored field
     * values of the other. Stored values of on-demand formulas are dropped in any case.
     *
     * @param  other      the other cursor.
     * @param  sameSource true if both cursors come from the same source.
     */
    void mergeFrom( RecordCursor other, boolean sameSource )
    {
        // Sharing the other cursor's group state raises its depth, so the next group change in
        // either cursor makes a private copy.
        if (sameSource && sameGroupAs(other))
        {
            setGroupState(other.groupState);
        }

        if (sameSource)
        {
            List<FieldDefinition> fields = this.currentNode.getDataSource().getDataSourceManager()
                                               .getProcessingState().getPrintTimeFields();

            // With no field definitions the copy is skipped and the swap below hands this cursor
            // the other's whole map unchanged.
            if (fields.size() != 0)
            {
                // Only values for fields known to this context are copied, so keys the other
                // cursor holds for other fields are left behind.
                this.fieldValues.clear();

                for (int i = 0, n = fields.size(); i < n; ++i)
                {
                    FieldDefinition defn = fields.get(i);
                    if (other.fieldValues.containsKey(defn))
                    {
                        CrystalValue val = other.fieldValues.get(defn);
                        this.fieldValues.put(defn, val);
                    }
                }
            }

            // The swap gives this cursor the other's map object and the other cursor this filtered
            // copy. Both cursors end up with separate maps, and the on-demand pruning below
            // changes only this cursor's map.
            Map<FieldDefinition,CrystalValue> tmp = this.fieldValues;
            this.fieldValues = other.fieldValues;
            other.fieldValues = tmp;
        }

        // invalidate on-demand formula field values so that they are recomputed.
        Iterator itr = this.fieldValues.keySet().iterator();
        
        while (itr.hasNext())
        {
            FieldDefinition defn = (FieldDefinition) itr.next();
            if (defn instanceof FormulaFieldDefinition)
            {
                FormulaFieldDefinition fdef = (FormulaFieldDefinition) defn;
                if (fdef.isOnDemand())
                    itr.remove();
            }
        }
    }

    /**
     * Removes the cached values of all on-demand formulas without recalculating them, so that they
     * are recomputed when next requested.
     */
    void refreshFormulas()
    {
        // Every offset table item is cast to a formula item; a different item type would throw
        // ClassCastException.
        Iterator items = source.getDataSourceManager().getProcessingState().getOffsetManager().getFormulaItems().iterator();
        while (items.hasNext())
        {
            FormulaFieldOffsetItem item = (FormulaFieldOffsetItem) items.next();
            FormulaFieldDefinition defn = (FormulaFieldDefinition) item.getDefinition();
            assert (defn.isOnDemand() == item.isDeferred()) :
                "Processing state says formula " + defn + " can be evaluated on-demand. Formula does not.";
            // The item's flag decides removal; the assertion checks it agrees with the definition
            // only when assertions are enabled.
            if (item.isDeferred())
                fieldValues.remove(defn);
        }

    }

    /**
     * Fetches the value of a summary or group name field, or evaluates formula and special fields.
     * Also stores the value of the field in fieldValues, so that we don't re-evaluate it each time
     * through.
     *
     * @param  defn    the field definition to get the value for.
     * @param  context the formula context.
     * @return the field value or null if there's no value.
     *
     * @throws FieldFetchException if there's a problem fetching the field value.
     */
    private CrystalValue fetchValue( FieldDefinition defn, FormulaContext context )
                              throws FieldFetchException
    {
        FormulaValue value = null;

        if (defn instanceof SummaryFieldDefinition)
        {
            // Summary values come only from the group state, never from fieldValues, so
            // mergeFrom's field copying does not touch them.
            return groupState.getValue(defn, getGroupPath());
        }

        if (defn instanceof GroupNameFieldDefinition)
        {
            // A cached null is indistinguishable from an absent entry here, so an empty group name
            // is looked up again on every fetch.
            CrystalValue groupNameValue = groupState.getValue(defn, getGroupPath());
            if (groupNameValue == null)
            {
                StringValue tempvalue = getGroupName((GroupNameFieldDefinition) defn, context, false);
                // An empty name is stored as null so that callers see no value rather than an
                // empty string.
                if (tempvalue != null && tempvalue.getString().length() != 0)
                {
                    groupNameValue = tempvalue;
                }
                else
                {
                    groupNameValue = null;
                }
                groupState.putValue(defn, groupNameValue);
            }
            return groupNameValue;
        }
        else if ((fieldValues != null) && fieldValues.containsKey(defn))
        {
            return fieldValues.get(defn);
        }

        if (defn instanceof FormulaFieldDefinition)
        {
            FormulaFieldDefinition formulaDefn = ((FormulaFieldDefinition) defn);
            // Formulas that are neither on-demand nor record-level are not evaluated here and are
            // stored as null.
            if (formulaDefn.isOnDemand() || formulaDefn.isFormatFormula())
            {
                try
                {
                    CrystalAssert.ASSERT(context != null);
                    value = formulaDefn.evaluate(context);
                }
                catch (FormulaException eold)
                {
                    // Formula errors are wrapped so callers only handle FieldFetchException.
                    throw new FieldFetchException("JRC00000245", "", eold);
                }
            }
        }
        else if (defn instanceof SpecialVarFieldDefinition)
        {
            // Special fields have no value computed here; a persistent one stores null, which the
            // cache check above then returns.
            value = null;
        }
        else
        {
            // Only summary, group name, formula and special fields are expected to reach this
            // method.
            CrystalAssert.ASSERT(false);
        }
        // storeValue decides whether the value is kept; record-level formulas are not, so they are
        // evaluated on every fetch.
        storeValue(defn, value);
        return value;
    }

    /**
     * Stores the evaluated value.
     *
     * @param defn  the formula field to associate this value with.
     * @param value the value to store in field_values.
     */
    void storeValue( FieldDefinition defn, CrystalValue value )
    {
        boolean isFormulaField = (defn instanceof FormulaFieldDefinition);

        // Record-level formulas change with every record and are never cached; all other formula
        // values are cached even when null.
        if (isFormulaField
            && !((FormulaFieldDefinition) defn).isFormatFormula())
        {
            fieldValues.put(defn, value);
        }
        else if ((defn instanceof SpecialVarFieldDefinition) && defn.isPersistent())
        {
            fieldValues.put(defn, value);
        }
    }

    /**
     * Returns the node at the specifed level starting from the specific node and working up the tree
     * toward the root or working down into the subtree. Returns null if no node of that level is
     * found or the node is null.
     *
     * @param desiredLevel the desired logical level.
     * @param node         the node to start from.
     */
    private static ContextNode findNodeAtLevel( int desiredLevel, ContextNode node ) throws DataEngineException
    {
        if (node == null)
            return null;

        GroupPath ancestorPath = node.getGroupPath();

        // Group level grows toward the leaves: a lower desired level is searched among ancestors,
        // a higher one among descendants.
        if (desiredLevel == ancestorPath.getGroupLevel())
            return node;

        ContextNode result;

        if (desiredLevel < ancestorPath.getGroupLevel())
        {
            result = node.getParent();
            // Walks up until the level is no longer above the desired one; the exact match check
            // below rejects a level that was skipped over.
            while (result != null && desiredLevel < result.getGroupPath().getGroupLevel())
                result = result.getParent();

            if (result != null && desiredLevel == result.getGroupPath().getGroupLevel())
                return result;
        }

        else  // desiredLevel > ancestorPath.getGroupLevel()
        {
            try
            {
                // Descends along the last record of this node, using the same index at each step.
                int record_index = node.getEndIndex();
                result = (ContextNode) node.getRecordNode(record_index);
                while (result != null && desiredLevel > result.getGroupPath().getGroupLevel())
                    result = (ContextNode) result.getRecordNode(record_index);
            }
            catch (DataEngineException se)
            {
                // A failure while descending is reported as a field fetch failure.
                throw new FieldFetchException("JRC00003176", null, se);
            }

            if (result != null && desiredLevel == result.getGroupPath().getGroupLevel())
                return result;
        }

        // Null means no node sits exactly at the desired level on the searched path.
        return null;
    }

    /**
     * Returns the group name field value at the current node.
     *
     * @param  defn    The group name field.
     * @param  context the formula context.
     * @param  ignore_properties true to fetch the value without the field's properties.
     * @return String value for the desired level.
     *
     * @throws FieldFetchException if there is a problem fetching the value. 
     */
    private StringValue getGroupName( GroupNameFieldDefinition defn, FormulaContext context, boolean ignore_properties )
                                          throws FieldFetchException
    {
        // Only name-based grouping is handled; other group types are not expected here.
        CrystalAssert.ASSERT(defn.getGroupType() == GroupType.SECTION_TYPE);

        int level = defn.getGroupIndex();
            FieldProperties properties = null;
            if (!ignore_properties)
                properties = defn.getFieldProperties();
            return getGroupNameAtLevel(level, properties, context);
    }

        /**
         * Returns the formatted value of the node one level below the given group level, starting
         * from the current node.
         */    
        private StringValue getGroupNameAtLevel(int desiredLevel, FieldProperties properties, FormulaContext context) throws FieldFetchException 
    {
        // A desired level at or beyond the report's maximum has no child level to read a name
        // from, so no name is returned.
        if (getReportDefinition().getGroupCount() <= desiredLevel)
        {
            assert false;
            return null;
        }

        ContextNode node;
        try
        {
            // The group name at level n is the formatted value of the node at level n + 1; for
            // example level 1 is read from the level 2 node.
            node = findNodeAtLevel(desiredLevel + 1, currentNode);
        }
        catch(DataEngineException e)
        {
            throw new FieldFetchException("JRC00003177", null, e);
        }
        // If no node is found at that level there is no name.
        if (node == null)
            return null;
        return node.getFormattedValue(properties);
    }


    /**
     * Simple container to hold a field/value pair.
     */
    private static final class CachedField
    {
        private final IField field;
        private final CrystalValue value;

        /**
         * Create a new CachedField.
         */
        private CachedField(IField field, CrystalValue value)
        {
            this.field = field;
            this.value = value;
        }
    }

    /**
     * Holds the values of group-dependent fields (group name and summary fields), keyed by field.
     * The state is reference counted by the cursors using it.
     */
    private class GroupState
    {
        /**
         * The current node of the state. This is used for checking for changes in the group.
         */
        private ContextNode node;

        /**
         * Map of values, indexed by the field.
         */
        private final Map<FieldKey, CachedField> values = new HashMap<FieldKey, CachedField>();

        /**
         * Depth of state. Used to reference count this state.
         */
        private int depth = 0;

        /**
         * Creates an empty group state dependent on a node.
         *
         * @param node the node in the tree.
         */
        GroupState( ContextNode node )
        {
            super();
            this.node = node;
        }

        /**
         * Makes a copy of another group state.
         *
         * @param lastState another group state.
         */
        GroupState( GroupState lastState )
        {
            super();
            // The copy shares the CachedField entries, which are immutable, but has its own map,
            // so clearing it does not affect the original. Its depth starts at zero.
            values.putAll(lastState.values);
            node = lastState.node;
        }

        /**
         * Gets the number of cursors currently using this; this is used to reference count the state.
         *
         * @return the depth.
         */
        int getDepth()
        {
            return depth;
        }

        /**
         * Increments the depth count.
         */
        void incrementDepth()
        {
            depth++;
        }

        /**
         * Decrements the depth count.
         */
        void decrementDepth()
        {
            depth--;
        }

        /**
         * Gets the current group path.
         *
         * @return the path.
         */
        GroupPath getGroupPath()
        {
            return node.getGroupPath();
        }

        /**
         * Sets the node. If the node is in another group, clears the values that have changed.
         *
         * @param newNode a new node.
         */
        void setNode( ContextNode newNode )
        {
            assert newNode != null;
            assert newNode.getGroupPath() != null;
            // Nothing is cleared when the group path is unchanged, even if the node differs.
            if (!newNode.getGroupPath().equals(getGroupPath()))
            {
                final GroupPath newGroupPath = newNode.getGroupPath();

                clearChangedValues(newGroupPath);
                node = newNode;
            }
        }

        /**
         * Removes the stored values of fields whose level is at or below the leftmost group level
         * that differs between the current and the new group path.
         *
         * @param newGroupPath the new group path.
         */
        private void clearChangedValues( GroupPath newGroupPath )
        {
            final GroupPath groupPath = getGroupPath();
            // With no current path there is nothing to compare and stored values are kept, but the
            // caller still switches the node.
            if (groupPath == null)
                return;

            // zero for none; otherwise, the value is the level of the leftmost group that changed
            int leftChanged = 0;

            // compare leftmost to rightmost ("for each group that changed")
            for (int i = 1; i <= newGroupPath.getGroupLevel(); i++)
            {
                if (groupPath.getGroupIndex(i)
                    != newGroupPath.getGroupIndex(i))
                {
                    // i is the logical group level
                    leftChanged = i;
                    break;
                }
            }

            // With no difference found, as when the new path only extends the old one, every
            // stored value is kept.
            if (leftChanged > 0)
            {
                for (Iterator itr = values.entrySet().iterator(); itr.hasNext();)
                {
                    final Map.Entry entry = (Map.Entry) itr.next();
                    final IField field = ((CachedField) entry.getValue()).field;

                    int level;
                    if (field instanceof IGroupNameField)
                        level = ((IGroupNameField) field).getNameIndex();
                    else if (field instanceof ISummaryField)
                        level = ((ISummaryField) field).getGroupLevel();
                    else
                    {
                        // Only group name and summary fields are expected in the map.
                        throw new IllegalStateException();
                    }

                    // Levels equal to or deeper than the first changed level are dropped; in the
                    // example above fields at levels 2 and 3 are removed and level 1 stays.
                    if (level >= leftChanged)
                        itr.remove();
                }
            }
        }

        /**
         * Returns the stored value for this field. For a summary field that is not stored yet, the
         * values of the node at the summary's level are loaded first.
         *
         * @param  field    the field requested.
         * @param  pathArg1 the group path the field value must match.
         * @return the value associated with this field, or null if there is none.
         *
         * @throws FieldFetchException if there's a problem getting the value.
         */
        CrystalValue getValue( IField field, GroupPath pathArg1 )
                               throws FieldFetchException
        {
            if (field instanceof ISummaryField)
            {
                ISummaryField summaryDef = (ISummaryField) field;
                // A missing summary triggers loading all field values of the node at the summary's
                // level, not only this one.
                if (!values.containsKey(summaryDef.getFieldKey()))
                {
                    clearAboveLevel(summaryDef.getGroupLevel());
                }
            }
            else if (field instanceof IGroupNameField)
            {
                IGroupNameField groupNameField = (IGroupNameField) field;

                // A missing group name returns null so the caller computes and stores it.
                if (!values.containsKey(groupNameField.getFieldKey()))
                    return null;
            }

            final CachedField cf = values.get(field.getFieldKey());
            // A summary not found at its level still yields null.
            return (cf == null) ? null : cf.value;
        }

        /**
         * Stores several values into the list of stored values.
         *
         * @param  values the values to store.
         */
        private void storeAll( Map<IField, CrystalValue> values )
        {
            Iterator itr = values.entrySet().iterator();

            while (itr.hasNext())
            {
                final Map.Entry entry = (Map.Entry) itr.next();

                this.values.put(((IField) entry.getKey()).getFieldKey(),
                                new CachedField((IField) entry.getKey(), (CrystalValue) entry.getValue()));
            }
        }

        /**
         * Stores the field values of the node at the given level.
         *
         * @param level the level of the node whose values are stored.
         *
         * @throws FieldFetchException if there's a problem finding the level.
         */
        private void clearAboveLevel( int level ) throws FieldFetchException
        {
            try
            {
                ContextNode newNode = RecordCursor.findNodeAtLevel(level, node);
                // When no node exists at that level nothing is stored, and the summary is looked
                // up again on the next request.
                if (newNode != null)
                    storeAll(newNode.getFieldValues());
            }
            catch (DataEngineException se)
            {
                throw new FieldFetchException("JRC00003178", null, se);
            }
        }

        /**
         * Sets a value in the given map. Does <b>not</b> check to see if the value is already
         * in the map.
         *
         * @param  fieldArg the field the value is associated with.
         * @param  value    the value to store.
         */
        void putValue ( IField fieldArg, CrystalValue value )
        {
            CachedField cf = new CachedField(fieldArg, value);            
            values.put(fieldArg.getFieldKey(), cf);
        }
    }

    /**
     * Adds a hierarchy range to the hierarchy levels.
     *
     * @param start    the first level in the hierarchy.
     * @param end      the last level in the hierarchy.
     */
    public void setHierarchyRange( int start, int end )
    {
        hierarchyLevels = hierarchyLevels.withLevel(start, end);
    }

    /**
     * Gets the hierarchy level value at the given level.
     *
     * @param  level the level to check in.
     * @return the hierarchy value associated with this level.
     */
    int getHierarchyLevel( int level )
    {
        return (hierarchyLevels.levelOf(level));
    }

    /**
     * Returns the current array of hierarchy levels.
     *
     * @return the hierarchy levels array in use.
     */
    HierarchyLevels getHierarchyLevels()
    {
        return hierarchyLevels;
    }

    /**
     * Sets the array of hierarchy levels to the given levels, replacing any previously set.
     *
     * @param hierarchyLevelsarg the new list of hierarchy levels.
     */
    void setHierarchyLevels( HierarchyLevels hierarchyLevelsarg )
    {
        hierarchyLevels = hierarchyLevelsarg;
    }

    IReportContextNode getCurrentNode()
    {
        return this.currentNode;
    }
}
