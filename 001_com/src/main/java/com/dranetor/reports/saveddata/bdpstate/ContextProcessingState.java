package com.dranetor.reports.saveddata.bdpstate;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.collections.GlobalOrderedFieldValueSet;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.PassType;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfoBuilder;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsetmanager.ContextFieldOffsetManager;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the state of the BDP for a context.
 *
 */
public final class ContextProcessingState
{
	private ContextDefinition definition;

	private List<Group> groups = new ArrayList<Group>();
	private Set<FormulaFieldBase> forPassFormulas = new GlobalOrderedFieldValueSet<FormulaFieldBase>();
	private Set<FormulaFieldBase> otherFormulas = new GlobalOrderedFieldValueSet<FormulaFieldBase>();

	// This is the number of groups that are sorted in original order.
	private int originalOrderGroupCount = 0;

	// this flag is set when there are original-order groups and either more than one of them
	// or at least one record sort field.
	private boolean groupsSorted = false;
	

	// If a default item is in use, it is stored here.
	private FieldOffsetItem defaultItem = null;

	// The totaller info object
	private TotallerInfo totallerInfo = null;

	private RecordLayout recordLayout = null;
	private ContextFieldOffsetManager fieldOffsetManager;
	private BDPProcessingState parent;
	/**
	 * Insertion order is kept: field items first, then summaries level by level.
	 */
	private Map<Field, FieldOffsetItem> fieldOffsetItems = new LinkedHashMap<Field, FieldOffsetItem>();

	// tells whether or not the sort info of this context contains sortable fields.
	private boolean hasSortFields = false;

	// the cached sort descriptor object; rebuilt on demand.
	private RecordSortInfo sortInfo = null;

	/**
	 * Counter state used during processing.
	 */
	private LevelCounter levelCounter = new LevelCounter();

	/**
	 * The level counter's state: the current level, the number of levels (groups plus one) and
	 * the direction.
	 */
	private static final class LevelCounter
	{
		int currentLevel;
		int levelCount;
		boolean forward;
	}

	/**
	 * The formula field shared variable and state manager.
	 */
	private final GlobalFormulaState formulaState = new GlobalFormulaState();


	// values copied into this context; they are used to set up the totaller info.
	private List<NumberValue> numberValues = new ArrayList<NumberValue>();
	private List<SortDirection> sortDirections = new ArrayList<SortDirection>();


	// this flag is set when this context's evaluation info is related and the parent
	// state requires sorting.
	private boolean reversedOrder = false;

	/**
	 * Constructs a context state.
	 */
	ContextProcessingState(ContextDefinition definition, BDPProcessingState parent)
	{
		this.definition = definition;
		this.parent = parent;
		this.fieldOffsetManager = new ContextFieldOffsetManager(definition.getContextLevel());

		this.levelCounter.currentLevel = 0;
		// The number of levels is the group count plus one, matching the summary levels laid out
		// in rebuildFieldOffsets.
		this.levelCounter.levelCount = definition.getGroups().size() + 1;
		this.levelCounter.forward = true;
	}


	public WorkerProgress getWorkerProgress()
	{
		return parent.getProgress();
	}


	/**
	 * Gets the formula field state that all totallers in this context will use.
	 *
	 * @return	The formula field state.
	 */
	public GlobalFormulaState getFormulaState() {
		return this.formulaState;
	}


	/**
	 * Restores the formula field state from the specified savepoint snapshot.
	 *
	 * @param snapshot	The savepoint snapshot.
	 */
	public void setFormulaSnapshot(GlobalFormulaState.Snapshot snapshot) {
		this.formulaState.restore(snapshot);
	}

	/**
	 * Registers the formula fields in the case as for pass formulas or everything else.
	 */
	private void rebuildFormulaSets()
	{
		this.forPassFormulas.clear();
		this.otherFormulas.clear();
	
		for (FormulaFieldBase formula : this.definition.getFormulaFields())
		{
			// Only whilePrintingRecords formulas go into the for-pass set; every other evaluation
			// type ends up in otherFormulas.
			if (formula.getEvaluationType() == EvaluationType.PRINT_TIME)
			{
				this.forPassFormulas.add(formula);
			} else {
				this.otherFormulas.add(formula);
			}
		}	
	}

	void setDefinition(ContextDefinition definition)
	{
		this.definition = definition;
		// The formula sets are derived from the definition being replaced, so they are rebuilt at
		// once.
		rebuildFormulaSets();
	}


	public int getContextId()
	{
		return this.definition.getContextLevel();
	}


	public void applyChange(ContextDefinition definition, ContextStateChange change) throws SavedDataException
	{
		// The new definition is stored first because every step below reads it. Clearing sortInfo
		// makes getSortInfo rebuild from this definition.
		this.definition = definition;

		this.sortInfo = null;

		// Redo the database field layout if necessary.
		this.prepareFieldLayout(change);

		// Recreate the default item if it has changed.
		// The default item is the context's report formula; ContextStateChangeDetector compares old
		// and new getReportFormula() in the place of the view time record selection flag.
		if (change.isViewTimeRecordSelectionChanged())
		{
			this.defaultItem = null;
			FormulaFieldBase field = definition.getReportFormula();
			this.defaultItem = new FieldOffsetItem(field, 0, 0);
		}

		// Reset the number values.
		this.resetNumberValues(change);

		// Rebuild the summary offset list if the summary list has changed.
		this.refreshSummaries(change);

		// Rebuild the group list if the group list has changed.
		this.resetGroups(change);

		// Reset sort directions if necessary.
		this.resetSortDirections(change);

		// Rebuild the field layout if anything other than summary operations changed.
		if (change.isRecurringFormulaFieldsChanged() || change.isConstantFormulaFieldsChanged() || change.isSummaryFieldsChanged() || change.isGroupingChanged())
		{
			// rebuildFieldOffsets reads the summary items refreshed above and the formula sets, so
			// it must follow prepareFieldLayout and refreshSummaries.
			this.rebuildFieldOffsets();
		}

		// Determine whether the sort info contains any sortable field.
		List<SortFieldInfo> sortFields = getSortInfo().getSortFields();
		this.hasSortFields = false;
		for (SortFieldInfo info : sortFields)
		{
			// Memo and blob values cannot be compared, so they cannot be sorted on.
			if (!info.getValueType().isMemo() && !info.getValueType().isBlob())
			{
				this.hasSortFields = true;
				break;
			}
		}

		this.groupsSorted = false;
		// This counts every sort field, sortable or not. One original-order group with no sort
		// fields gives false. One such group with one sort field, or two such groups, give true.
		// No such group gives false.
		if (this.originalOrderGroupCount > 0 && (this.originalOrderGroupCount > 1 || sortFields.size() > 0))
		{
			this.groupsSorted = true;
		}
		
		// compute the reversedOrder flag.
		updateSpecialOrder();

	}
	
	public boolean isRecyclingOriginalOrder()
	{
		return groupsSorted;
	}
	


	private void rebuildFieldOffsets()
	{
		// Clear out the current layout information.
		this.fieldOffsetItems.clear();
		this.otherFormulas.clear();
		
		rebuildFormulaSets();

		// Create the new record layout.
		if (this.recordLayout == null) {
			this.recordLayout = new RecordLayout();
		} else {
			this.recordLayout.reset();
		}

		// Add the field offset items to the layout.
		for (FieldOffsetItem item : this.fieldOffsetManager.getFormulaFieldItems()) {
			addItem(item);
		}

		// There is one level per group plus one more, so two groups give levels 0, 1 and 2.
		// Summaries whose group level falls outside that range are never added.
		int levelCount = definition.getGroups().size() + 1;
		for (int level = 0; level<levelCount; level++)
		{
			// Each level's summary range starts at 0 and spans that level's count. With levels 0
			// and 1 holding 2 and 3 summaries, the ranges are (0,0,2) and (1,0,3).
			int summaryCount = 0;
			for (FieldOffsetItem item : fieldOffsetManager.getSummaryFieldItems())
			{
				SummaryField summary = (SummaryField)item.getField();
				if (summary != null)
				{
					int level2 = summary.getGroupLevel();
					if (level2==level)
					{
						addItem(item);
						++summaryCount;
					}
				}



			}
			// add the summary fields
			this.recordLayout.setSummaryRange(level, 0, summaryCount);
		}

	}

	/**
	 * Adds the field layout item to the cache.
	 *
	 * @param item	The field layout item.
	 */
	private void addItem(FieldOffsetItem item)
	{
		CrystalAssert.ASSERT(item != null, "The field offset item is null.");
		if (item.getField() == null)
		{
			CrystalAssert.ASSERT(false, "The field offset item's field definition is null.");
			return;
		}
		this.registerItem(item);
	}

	/**
	 * Adds the field offset item and resolves the field's record offset
	 * based on the layout of the record field types.
	 *
	 * @param item	The field offset item
	 */
	private void registerItem(FieldOffsetItem item)
	{
		CrystalAssert.ASSERT(this.recordLayout != null, "The record layout is null.");
		CrystalAssert.ASSERT(item != null, "The field offset item argument is null.");
		Field field = item.getField();
		CrystalAssert.ASSERT(field != null, "The formula field definition is null.");
		// A duplicate registration throws instead of replacing the earlier item.
		if (this.fieldOffsetItems.containsKey(field))
		{
			throw new IllegalArgumentException();
		}
		// In-place is tested before record, so a field that is both takes an in-place slot.
		// Summary and group name fields are cached for lookup but take no slot in the layout. Memo
		// and blob values are checked only by assertion.
		if (field.isAggregate())
		{
			CrystalAssert.ASSERT(!field.getValueType().isMemo() && !field.getValueType().isBlob(), "The field definition is a memo or blob field.");
			int offset = this.recordLayout.getInPlaceFieldCount();
			this.recordLayout.setInPlaceFieldCount(offset + 1);
			this.fieldOffsetItems.put(field, item);
		}
		else
		if (field.isDeferred())
		{
			CrystalAssert.ASSERT(!field.getValueType().isMemo() && !field.getValueType().isBlob(), "Memo/blob fields should not be added to the Context processing state.");
			int offset = this.recordLayout.getRecordFieldCount();
			this.recordLayout.setRecordFieldCount(offset + 1);
			this.fieldOffsetItems.put(field, item);
		}
		else
		if (field instanceof SummaryField || field instanceof GroupNameField)
		{
			this.fieldOffsetItems.put(field, item);
		}
		else
		{
			CrystalAssert.ASSERT(false);
		}

	}

	/**
	 * Gets an unmodifiable set of the formula fields that are not for pass formulas.
	 *
	 * @return An unmodifiable set of the formula fields.
	 */
	public Set<FormulaFieldBase> getOtherFormulas()
	{
		return Collections.unmodifiableSet(this.otherFormulas);
	}


	/**
	 * Gets an unmodifiable set of this context's formula fields of evaluation type CONSTANT (the
	 * ones held in the constant record), in the definition's order.
	 */
	public Set<FormulaFieldBase> getConstantFormulas()
	{
		return formulasOfType(EvaluationType.CONSTANT);
	}


	/**
	 * Gets an unmodifiable set of this context's formula fields of evaluation type RECURRING (the
	 * ones evaluated for each record), in the definition's order.
	 */
	public Set<FormulaFieldBase> getRecurringFormulas()
	{
		return formulasOfType(EvaluationType.RECURRING);
	}


	private Set<FormulaFieldBase> formulasOfType(EvaluationType evalType)
	{
		Set<FormulaFieldBase> formulas = new GlobalOrderedFieldValueSet<FormulaFieldBase>();
		for (FormulaFieldBase formula : this.definition.getFormulaFields())
		{
			if (formula.getEvaluationType() == evalType)
			{
				formulas.add(formula);
			}
		}
		return Collections.unmodifiableSet(formulas);
	}


	/**
	 * Gets an unmodifiable set of the for pass formula fields.
 	 *
	 * @return An unmodifiable set of the formula fields.
	 */
	public Set<FormulaFieldBase> getForPassFormulas()
	{
		return Collections.unmodifiableSet(this.forPassFormulas);
	}


	/**
	 * Gets the database fields of this context's definition.
	 *
	 * @return The database fields for this context.
	 */
	public List<DatabaseField> getDatabaseFields() {
		return this.definition.getDatabaseFields();
	}

	/**
	 * The select-distinct option of this context: ContextProcessingOptions.isExtendedProcessing(),
	 * which every constructor caller fills with the report's select-distinct setting.
	 */
	public boolean isSelectDistinct() {
		return this.definition.getProcessingOptions().isExtendedProcessing();
	}
	
	
	public List<SQLExpressionField> getSQLExpressionFields()
	{
		return definition.getSqlExpressionFields();
	}


	/**
	 * The fields whose values each record holds for this context: the definition's database fields
	 * followed by its SQL expression fields (DataView compares records on them for select distinct).
	 */
	public List<Field> getReferencedFields()
	{
		List<Field> fields = new ArrayList<Field>(getDatabaseFields());
		fields.addAll(getSQLExpressionFields());
		return fields;
	}


	/**
	 * The formula fields whose values each record holds for this context: its RECURRING formulas.
	 */
	public Set<FormulaFieldBase> getReferencedFormulaFields()
	{
		return getRecurringFormulas();
	}


	/**
	 * Gets a value indicating if this Context contains any formula fields
	 * that need to be evaluated in the given pass.
	 *
	 * @param pagePortion	The pass type.
	 *
	 * @return True if one or more formulas fields need to be evaluated during the pass; false, otherwise.
	 */
	private boolean hasFormulasForPass(PassType pagePortion)
	{
		// Iterate over the formula fields for this level.
		for (FormulaFieldBase formula : this.definition.getFormulaFields())
		{
			EvaluationType evalType = formula.getEvaluationType();
			boolean hasFormulaForPass = false;

			// Pass values without a case, including 3, yield false for every formula.
			switch (pagePortion.getCode())
			{

			case 0:
				hasFormulaForPass = this.checkFormulaForPass(formula, evalType);
				break;

			case 1:
				hasFormulaForPass = this.checkFormulaForStage(formula, evalType);
				break;

			case 2:
				hasFormulaForPass = this.checkFormulaForStage(formula, evalType) || this.checkFormulaForPass(formula, evalType);
				break;

			case 4:
				hasFormulaForPass = this.checkFormulaForPass(formula, evalType);
				break;

			case 5:
				hasFormulaForPass = this.checkFormulaForStage(formula, evalType);
				break;

			default:
				break;
			}

			if (hasFormulaForPass) {
				return true;
			}
		}

		return false;
	}


	/**
	 * See if we can advance past formulas at this evaluation level.
	 * Currently this always reports that they can.
	 *
	 * @param formula	The formula field definition.
	 * @param evalType	The formula evaluation type.
	 *
	 * @return True if the formulas cannot be advanced past; false, otherwise.
	 */
	private boolean checkFormulaForPass(IFormulaField formula, EvaluationType evalType)
	{
		if (evalType == EvaluationType.PRINT_TIME)
		{
			return false;
		}
		return false;
	}


	/**
	 * See if we can advance past formulas at this evaluation level.
	 * Currently this always reports that they can.
	 *
	 * @param formula	The formula field definition.
	 * @param evalType	The formula evaluation type.
	 *
	 * @return True if the formulas cannot be advanced past; false, otherwise.
	 */
	private boolean checkFormulaForStage(IFormulaField formula, EvaluationType evalType)
	{
		if (evalType == EvaluationType.RECURRING)
		{
			return false;
		}
		return false;
	}


	/**
	 * Re-layout the Records I/O information if necessary.
	 */
	private void prepareFieldLayout(ContextStateChange change)
	{
		// Count the number of in-place formula fields and the number of local variables.
		int inPlaceFormulaCount = 0;
		int localVariableCount = 0;
		for (FormulaFieldBase formula : this.definition.getFormulaFields())
		{
			CrystalAssert.ASSERT(formula != null, "The formula field definition is null.");
			// Record formulas are counted as local variables and in-place formulas separately. A
			// formula that is both counts only as a local variable.
			if (formula.isDeferred())
			{
				localVariableCount++;
			}
			else if (formula.isAggregate())
			{
				inPlaceFormulaCount++;
			}
		}

		// Calculate whether or not the database fields need to be reset.
		boolean resetDatabaseFields = change.isConstantFormulaFieldsChanged();
		// A formula change alone resets the database field layout when no in-place formulas
		// remain, or when hasFormulasForPass reports a record-pass formula.
		if (change.isRecurringFormulaFieldsChanged())
		{
			boolean calculatedFieldsChanged = (inPlaceFormulaCount == 0);
			// A recurring formula the layout has no place for needs it laid out again, also beside a constant formula.
			for (FormulaFieldBase formula : this.definition.getFormulaFields())
				calculatedFieldsChanged |= formula.isDeferred() && this.fieldOffsetManager.getFormulaFieldItem(formula) == null;
			if (!change.isConstantFormulaFieldsChanged() && (calculatedFieldsChanged || this.hasFormulasForPass(PassType.IN_FIRST_PASS)))
			{
				resetDatabaseFields = true;
			}
		}

		// Rebuild the database field layout if necessary.
		if (resetDatabaseFields)
		{
			this.fieldOffsetManager.reset();
			// layoutFields receives the originalOrderGroupCount held before resetGroups runs later
			// in applyChange.
			this.fieldOffsetManager.setRecurringRecordLength(localVariableCount, this.originalOrderGroupCount);
		}

		// Layout the record formula fields.
		for (FormulaFieldBase formula : this.definition.getFormulaFields())
		{
			CrystalAssert.ASSERT(formula != null, "The formula field definition is null.");
			// Record formulas are added back only after a reset, since the reset cleared the
			// manager. Without a reset the earlier entries stay.
			if (resetDatabaseFields && formula.isDeferred())
			{
				EvaluationType evalType = formula.getEvaluationType();
				this.fieldOffsetManager.addRecurringFormulaField(formula, evalType);
			}
		}
	}


	/**
	 * Rebuild the summary offset list if the summary list has changed.
	 *
	 * @param change	The state change object for this context.
	 */
	private void refreshSummaries(ContextStateChange change)
	{
		if (change.isSummaryFieldsChanged())
		{
			// Clearing the totaller info here makes the next getTotallerInfo build from the new
			// summary list.
			clearTotallerInfo();
			this.fieldOffsetManager.clearSummaryFields();
			for (SummaryField summary : this.definition.getSummaryFields())
			{
				this.fieldOffsetManager.addSummaryField(summary);
			}
		}
	}


	/**
	 * Rebuild the group list if the group list has changed.
	 *
	 * The list only includes those groups that have a specified order; the groups
	 * in original order are only counted.
	 *  
	 * @param change	The state change object for this context.
	 */
	private void resetGroups(ContextStateChange change)
	{
		// ContextStateChangeDetector.checkGroupChanges sets the grouping flag when the group list
		// differs (a group added or removed, or its options changed).
		if (change.isGroupingChanged())
		{
			clearTotallerInfo();
			this.sortDirections.clear();
			this.numberValues.clear();
			this.originalOrderGroupCount = 0;
			
			this.groups.clear();
			for (Group group : this.definition.getGroups())
			{
				GroupOptions details = group.getOptions();
				// Only specified-order groups are kept in the list. Other groups are only counted,
				// and only when their direction is originalOrder; the rest are dropped.
				if (details.getSortDirection() == SortDirection.specifiedOrder)
				{
					this.groups.add(group);
				}
				else
				{
					// only count the number of groups that have the original order sort direction.
					if (details.getSortDirection() == SortDirection.originalOrder)
					{
						++originalOrderGroupCount;
					}
				}
			}
		}

		// Reset the level counter.
		this.levelCounter.currentLevel = 0;
		// The level counter is reset on every change, not only when groups change, because the
		// definition may have been replaced.
		this.levelCounter.levelCount = this.definition.getGroups().size() + 1;
		this.levelCounter.forward = true;
	}


	/**
	 * Reset sort directions if necessary.
	 *
	 * @param change	The state change object for this context.
	 */
	private void resetSortDirections(ContextStateChange change)
	{
		// ContextStateChangeDetector.groupSortChanged (a group's sort direction or sort formula
		// differs) sets this flag.
		if (change.isSortingChanged())
		{
			this.sortDirections.clear();
		}
	}


	/**
	 * Reset the number values.
	 *
	 * @param change	The state change object for this context.
	 */
	private void resetNumberValues(ContextStateChange change)
	{
		// Totaller info is cleared on every applyChange, even when the number values themselves
		// are unchanged.
		this.clearTotallerInfo();
		// The number values are the groups' top-N counts (TotallerInfo groupSortValue; the 002 twin
		// names the list groupSortNGroups). ContextStateChangeDetector.groupConditionChanged (a
		// group's getTopNInfo differs) sets this flag.
		if (change.isTopNChanged())
		{
			this.numberValues.clear();
		}
	}


	/**
	 * Gets the sort info.
	 *
	 * @return	The sort info.
	 */
	private RecordSortInfo getSortInfo()
	{
		if (this.sortInfo == null)
		{
			// The sort info is built lazily and kept until applyChange clears it; the second
			// argument is passed as null.
			this.sortInfo = RecordSortInfoBuilder.buildSortInfo(this.definition, null);
		}
		return this.sortInfo;
	}


	/**
	 * Gets an unmodifiable list of the groups.
	 *
	 * @return An unmodifiable list of the groups.
	 */
	public List<Group> getGroups()
	{
		return Collections.unmodifiableList(this.groups);
	}



	/**
	 * Gets the field offset item for the specified field definition.
	 *
	 * @param field	The field definition.
	 *
	 * @return	The field offset item.
	 */
	public FieldOffsetItem getOffsetItem(IField field)
	{
		CrystalAssert.ASSERT(field != null, "The field definition is null.");

		// try to look up a BDP-level field
		FieldOffsetItem item = this.parent.getFieldOffsetItem(field);
		if (item != null)
		{
			return item;
		}

		// try to resolve a Context-level field
		item = this.fieldOffsetItems.get(field);
		if(item == null)
		{
			return null;
		}
		
		return item;
	}

	/**
	 * Gets a value indicating whether or not this Context has sortable sort fields.
	 *
	 * @return True if the context has sort fields; false, otherwise.
	 */
	public boolean hasSortFields()
	{
		return hasSortFields;
	}



	/**
	 * Gets the field offset manager for the Context.
	 *
	 * @return The field offset manager for the Context.
	 */
	public ContextFieldOffsetManager getFieldOffsetManager()
	{
		return this.fieldOffsetManager;
	}


	/**
	 * Gets the total info object needed by the totallers.
	 *
	 * This method caches the TotallerInfo instance.
	 *
	 * @return The total info object needed by the totallers.
	 *
	 * @throws TotallerException If an error occurs while setting up the totaller info object.
	 *
	 */
	public TotallerInfo getTotallerInfo() throws TotallerException
	{
		// The cached object is kept until a change, setNumberValues or setSortDirections clears
		// it. The number values and sort directions in place when it is rebuilt are the ones used.
		if (this.totallerInfo == null)
		{
			ensureTotallerInfo();
		}
		return this.totallerInfo;
	}

	private void ensureTotallerInfo() throws TotallerException
	{
		if (this.totallerInfo != null)
		{
			return;
		}
		// This reads the level counter's direction, not the reversedOrder field.
		boolean reversedOrder = !levelCounter.forward;
		boolean trackCurrentGroupName = true;
		
		int debugSparseFormat = 0;
		ProcessingOptions options = parent.getProcessingPlan().getOptions();

		this.totallerInfo = TotallerInfo.create(this.definition,
				options,
				reversedOrder,
				trackCurrentGroupName,
				debugSparseFormat,
				getNumberValues(),
				getSortDirections());
	}


	/**
	 * Clears the internal totaller info object cache, so that it will be recreated next time it is requested.
	 */
	private void clearTotallerInfo()
	{
		this.totallerInfo = null;
	}


	/**
	 * Gets the definition associated with this context state.
	 *
	 * @return	The definition associated with this context state.
	 */
	public ContextDefinition getContextDefinition() {
		return this.definition;
	}


	/**
	 * Saves this object to the record archive.
	 *
	 * @param output The output archive to which the object will be written.
	 *
	 * @throws SaveLoadException Thrown if an I/O error occurs while saving the object.
	 */
	public void save(ITslvOutputRecordArchive output) throws SaveLoadException {

		// Start the record for the object.
		output.startRecord(3002, 3072, 2);

		// Send down an indicator that a default item is used and some other state stuff
		boolean useDefaultItem = this.defaultItem != null;
		// The header holds the default item flag and the original-order group count. The default
		// item follows only when the flag is true, and load reads these in the same order.
		output.storeBoolean(useDefaultItem);
		output.storeInt32(this.originalOrderGroupCount);

		// Finish the header.
		output.endRecord();

		// Send down the default item if one is used.
		if (useDefaultItem) {
			this.defaultItem.saveField(output, this.definition);
		}

		// Send down the field offset manager.
		this.fieldOffsetManager.save(output, this.definition);

		// Save the formula field savepoint.
		this.formulaState.snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting).save(output);


		// Write out the footer record.
		output.startRecord(3003, 3072, 0);
		output.endRecord();
	}


	/**
	 * Loads this object from the record archive.
	 *
	 * @param input The input archive from which the object will be read.
	 *
	 * @throws SaveLoadException Thrown if an I/O error occurs while loading the object.
	 */
	public void load(ITslvInputRecordArchive input) throws SaveLoadException {

		// Read in the header record.
		input.loadNextRecord(3002, 3072, 3028);
		boolean useDefaultItem = input.loadBoolean();
		// The default item is read only when the flag is set, matching save.
		originalOrderGroupCount = input.loadInt32();
		input.skipRestOfRecord();

		// If there is a default item, load it in.
		if (useDefaultItem) {
			this.defaultItem = FieldOffsetItem.loadItem(input, this.definition);
		}

		// Load the field offset manager.
		this.fieldOffsetManager.load(input, this.definition);

		// Create a savepoint from the stream.
		GlobalFormulaState.Snapshot snapshot = GlobalFormulaState.Snapshot.load(input);

		// Make the formula field state reflect the snapshot.
		this.formulaState.restore(snapshot);

		// Read in the end marker of the object.
		input.loadNextRecord(3003, 3072, 3028);
		input.skipRestOfRecord();

		// Offset items, formula sets and the group list are not stored. They are rebuilt from the
		// definition after the loaded offset manager is in place, because rebuildFieldOffsets
		// reads it.
		restoreGroups();
		
	}


	/**
	 * Restores the groups list in the context from the definition.
	 */
	private void restoreGroups() throws SaveLoadException {
		this.rebuildFieldOffsets();
		this.originalOrderGroupCount = 0;
		for (Group group : this.definition.getGroups()) {
			GroupOptions details = group.getOptions();
			if (details.getSortDirection() == SortDirection.specifiedOrder) {
				this.groups.add(group);
			}
			else {
				// only count the number of groups that have the original order sort direction.
				if (details.getSortDirection() == SortDirection.originalOrder) {
					++this.originalOrderGroupCount;
				}
			}
		}
	}


	@Override
	public int hashCode()
	{
		int result = 37;
		// Derived data (groups, formula sets, the offset item cache, the layout, totaller info,
		// number values and sort directions) is excluded from hashCode and equals.
		result = 31 * result + EqualsUtil.getHashCode(this.definition);
		result = 31 * result + EqualsUtil.getHashCode(this.originalOrderGroupCount);
		result = 31 * result + EqualsUtil.getHashCode(this.defaultItem);
		result = 31 * result + EqualsUtil.getHashCode(this.fieldOffsetManager);
		result = 31 * result + EqualsUtil.getHashCode(this.formulaState);
		return result;
	}


	@Override
	public boolean equals(Object object)
	{
		// If the two objects are the same then they are equal.
		if (this == object)
		{
			return true;
		}

		// If the object is null or the classes don't match then they are not equal.
		if (object == null || object.getClass() != this.getClass())
		{
			return false;
		}

		// Cast the object to an instance of the same class.
		ContextProcessingState otherState = (ContextProcessingState) object;

		// Compare the two states.
		return EqualsUtil.areEqual(this.definition, otherState.definition)
			&& EqualsUtil.areEqual(this.originalOrderGroupCount, otherState.originalOrderGroupCount)
			&& EqualsUtil.areEqual(this.defaultItem, otherState.defaultItem)
			&& EqualsUtil.areEqual(this.fieldOffsetManager, otherState.fieldOffsetManager)
			&& EqualsUtil.areEqual(this.formulaState, otherState.formulaState);
	}



	/**
	 * Copies the given number values into this context.
	 * These values will be used to setup the TotallerInfo object needed by the totallers and others in this context.
	 * 
	 */
	public void setTopNValues(List<NumberValue> numberValues)
	{
		this.numberValues.clear();
		// Element references are copied into this context's own list, so later changes to the
		// caller's list do not reach it. A null list throws NullPointerException.
		for (NumberValue n : numberValues)
		{
			this.numberValues.add(n);
		}
		this.clearTotallerInfo();
	}


	public List<NumberValue> getNumberValues()
	{
		return Collections.unmodifiableList(numberValues);
	}

	/**
	 * this method copies the given sort directions into the local sort direction stack for this context.
	 * These values will be used to setup the TotallerInfo object needed by the totallers and others in this context.
	 */
	public void setGroupSortDirections(List<SortDirection> groupDirections)
	{
		this.sortDirections.clear();
		for (SortDirection sort : groupDirections)
		{
			this.sortDirections.add(sort);
		}

		// Dropping the cached totaller info makes the next request use the new directions.
		this.clearTotallerInfo();
	}

	public List<SortDirection> getSortDirections()
	{
		return Collections.unmodifiableList(sortDirections);
	}


	private void updateSpecialOrder()
	{
		// reversedOrder is true only for a related context (one built from another context) while
		// the parent requires a sort. The parent computes isSortRequired before applying context
		// changes, so the value read here is current.
		if (definition.isRelated() && parent.isLayoutDiffers())
		{
			reversedOrder = true;
		}
		else
			reversedOrder = false;
	}
	

	public boolean isGroupsSortedFlag()
	{
		// This returns the reversedOrder flag set by updateSpecialOrder, not groupsSorted.
		return this.reversedOrder;
	}
}
