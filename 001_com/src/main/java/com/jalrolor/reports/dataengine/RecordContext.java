package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.FixedSizeBitSet;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupType;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITranslateRecord;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Context of a single row of the report.
 */
class RecordContext
	implements ITranslateRecord
{
	// Owning engine.
	final AbstractDataSource engine;
	
	// Field values for the current row.
	IFetchFieldValues fieldValues = null;
	// Record index for which fieldValues was fetched.
	private int cachedRecordIndex = -1;
	
	// Number of the current row.
	private int recordNumber = -1;
	
	// Record index of the current row, used to fetch its field values.
	int recordIndex = -1;
	
	// Flag indicating whether we are within a conditionally suppressed
	// area/section currently being evaluated
	private boolean suppressed = false;
	
	// Flag indicating whether we are currently in a group header
	private boolean inGroupHeader = false;
	
	// Set if we created summary engines for the details.
	private boolean summariesReady = false;
	
	// Level at which record was met.
	private int level = 0;
	
	// Group level of the current record.
	private int groupLevel = 0;
	
	// Store of summary and group name values for the current group path.
	private SummaryValueStore summaryStore = null;
	
	// Cached values of field definitions for the current record.
	private Map valueCache = new IdentityHashMap();
	
	// Path to the current group.
	private GroupPath groupPath = null;
	
	// Flag indicating whether any summaries for any group level have
	// been encountered here.
	boolean summaryFlagged = false;
	
	// Bits per group level indicating whether the summary is present
	// for that level or not.
	private FixedSizeBitSet summaryBits = null;
	
	/**
	 * Record context which fetches its field values through
	 * {@link AbstractDataSource#fetchValuesAt}.
	 */
	static class GroupRecordContext
		extends RecordContext
	{
		GroupRecordContext(AbstractDataSource context)
		{
			super(context);
		}
		
		@Override
		IFetchFieldValues fetchFieldValues()
			throws FieldFetchException
		{
			// Unlike the base class, this goes through fetchValuesAt.
			return engine.fetchValuesAt(fieldValues, recordIndex);
		}
	}
	
	RecordContext(AbstractDataSource engine)
	{
		this.engine = engine;
		setSummaryStore(new SummaryValueStore(engine));
	}
	
	private IReportDefinition getReportDefinition()
	{
		return engine.getReportDefinition();
	}
	
	/**
	 * Makes the record context forget all information about
	 * the current record it represents so that the
	 * RecordContext can be reused.
	 */
	void reset()
	{
		// The group path, summary store, summary bits and hierarchy levels are not reset here.
		valueCache.clear();
		// Indexes go back to 0, not -1, so a fetch follows.
		recordNumber = 0;
		recordIndex = 0;
		suppressed = false;
		inGroupHeader = false;
		summariesReady = false;
		level = 0;
		groupLevel = 0;
		cachedRecordIndex = -1;
		fieldValues = null; // At least make sure the old values don't linger.
	}
	
	/**
	 * Returns true if we are in a section or within a group that is in a conditionally
	 * suppressed field.
	 */
	boolean isSuppressed()
	{
		return suppressed;
	}
	
	
	/**
	 * Sets whether we are in a section or within a group that is in a conditionally
	 * suppressed field.
	 */
	public void setSuppressed(boolean newState)
	{
		suppressed = newState;
	}
	
	/**
	 * Starts a new record with the given record number and
	 * clears the group path and the summary flag.
	 */
	void beginRecord(int recordNumber)
	{
		this.recordNumber = recordNumber;
		// The summary store and its values are kept until the next setGroupPath.
		groupPath = null;
		summaryFlagged = false;
	}
	
	/**
	 * Sets the number of the current row.
	 */
	void setRecordNumber(int recordNumber)
	{
		this.recordNumber = recordNumber;
	}
	
	/**
	 * Returns the number of the current row.
	 */
	int getRecordNumber()
	{
		return recordNumber;
	}
	
	/**
	 * Sets the record index of the current row.
	 */
	public void setRecordIndex(int recordIndex)
	{
		this.recordIndex = recordIndex;
	}
	
	/**
	 * Returns the record index of the current row.
	 */
	int getRecordIndex()
	{
		return recordIndex;
	}
	
	/**
	 * Returns true if we are currently in a group header.
	 */
	boolean isInGroupHeader()
	{
		return inGroupHeader;
	}
	
	public void setInGroupHeader(boolean flag)
	{
		inGroupHeader = flag;
	}
	
	/**
	 * Returns true if we've created summary engines for the
	 * details in this context.
	 */
	boolean isSummariesReady()
	{
		return summariesReady;
	}
	
	public void setSummariesReady(boolean isReady)
	{
		summariesReady = isReady;
	}
	
	/**
	 * Returns the level at which the record was met.
	 */
	int getLevel()
	{
		return level;
	}
	
	/**
	 * Sets the level at which the record was met.
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	/**
	 * Returns the group level of the current record.
	 */
	int getGroupLevel()
	{
		return groupLevel;
	}
	
	/**
	 * @see #getGroupLevel
	 */
	public void setGroupLevel(int groupLevel)
	{
		this.groupLevel = groupLevel;
	}
	
	/**
	 * Sets the path representing the group position
	 * for this context.  Null is never acceptable.
	 * Causes summary information from the same group
	 * to be preserved and otherwise discarded.
	 */
	public void setGroupPath(GroupPath groupPath)
	{
		this.groupPath = groupPath;
		summaryFlagged = false;
		// The store is kept when the path is unchanged, so summary and group name values already
		// fetched for this group are reused.
		if (!groupPath.equals(summaryStore.getGroupPath()))
		{
			// A store shared with another context is copied before it is changed.
			if (summaryStore.getDepth() > 1)
				setSummaryStore(new SummaryValueStore(summaryStore));
			// Drops the stored values for group levels at and below the first level where the new
			// path differs; values for the shared leading levels survive.
			summaryStore.setGroupPath(groupPath);
		}
	}
	
	/**
	 * Returns the path representing the group position for this context.
	 */
	GroupPath getGroupPath()
	{
		return groupPath;
	}
	
	/**
	 * Sets (<i>onOff</i> true) or clears (<i>onOff</i> false) the flag
	 * telling whether summaries are present for group <i>groupNum</i>.
	 */
	public void setSummaryFlag(int groupNum, boolean onOff)
	{
		// The bit set is sized from the group path at the first call, so a group path must be set
		// before this. Later path changes do not resize it.
		if (summaryBits == null)
			summaryBits = new FixedSizeBitSet(groupPath.getLength());
		if (onOff)
		{
			summaryFlagged = true;
			summaryBits.set(groupNum);
		}
		else
		{
			summaryBits.clear(groupNum);
		}
	}
	
	public boolean hasSummary(int groupNum)
	{
		// The flag is checked first, so the bits are not read unless a flag was set since the last
		// beginRecord or setGroupPath. Bits set before that are kept but not reported.
		return summaryFlagged
				&& summaryBits.isSet(groupNum);
	}
	
	/**
	 * Replaces the summary store, keeping count of the contexts using each store.
	 */
	private void setSummaryStore(SummaryValueStore valueStore)
	{
		// The counts stay balanced: the old store loses one user and the new one gains one. A
		// store made in the constructor starts at 0 and is raised to 1 here.
		if (summaryStore == valueStore)
			return;
		if (summaryStore != null)
			summaryStore.exit();
		summaryStore = valueStore;
		if (summaryStore != null)
			summaryStore.enter();
	}
	
	IFetchFieldValues fetchFieldValues()
		throws FieldFetchException
	{
		return engine.fetchValues(fieldValues, recordIndex);
	}
	
	/**
	 * Returns the field values of the current record, fetching them
	 * again only when the record index has changed.
	 */
	private IFetchFieldValues getFieldValues()
		throws FieldFetchException
	{
		// After reset the cached index is -1 and the record index is 0, so the next call always
		// fetches. The current values are passed to the fetch.
		if (cachedRecordIndex != recordIndex)
		{
			fieldValues = fetchFieldValues();
			cachedRecordIndex = recordIndex;
		}
		return fieldValues;
	}
	
	/**
	 * Gets the value of a field for the current
	 * record
	 * @param fieldDef Field for which to get value.
	 * @param mustExist whether a summary field with a summary dependency
	 * is read from the record's field values.
	 * @return value of field, or null if none is available.
	 */
	CrystalValue getFieldValue(FieldDefinition fieldDef,
							   boolean mustExist,
							   FormulaContext context)
			throws FieldFetchException
	{
		EvaluationType fetchType = engine.getEvaluationType(fieldDef);
		// Suppression is checked before any fetch, so no record, summary or group name values are
		// read inside a suppressed section.
		if (isSuppressed() &&
			(fetchType == EvaluationType.RECURRING ||
			 fieldDef instanceof SummaryFieldDefinition ||
			 fieldDef instanceof GroupNameFieldDefinition))
			return null;
		
		if (fetchType == EvaluationType.RECURRING)
			return getFieldValues().fetchFieldValue(fieldDef);
		
		// Values held by the engine.
		if (fetchType == EvaluationType.CONSTANT)
			return engine.getFieldValue(fieldDef);
		
		// Summaries with a summary dependency are read from the record's field values.
		if (fieldDef instanceof SummaryFieldDefinition &&
			mustExist &&
			engine.hasSummaryDependency((SummaryFieldDefinition)fieldDef))
			return getFieldValues().fetchFieldValue(fieldDef);
		
		if (fetchType == EvaluationType.PRINT_TIME)
			return evaluateField(fieldDef, context);
		
		// Any other evaluation type is not handled.
		CrystalAssert.assertTrue(false);
		return null;
	}

	/**
	 * Takes over the summary store of another context on the same group
	 * path and exchanges the cached field values with it.
	 */
	void copyFrom(RecordContext other, boolean verticalDisplay)
	{
		if (verticalDisplay)
		{
			// Sharing only happens for a known, equal path. The shared store's count goes up, so
			// the next move to another path copies it rather than changing it.
			if (groupPath != null && groupPath.equals(other.groupPath))
				setSummaryStore(other.summaryStore);
		}
		
		if (verticalDisplay)
		{
			List evalDefinitionList = engine.getDataSourceManager()
					.getFieldTracker()
					.getFieldDefinitions();
			// With an empty list the cache is not cleared, and the swap below just exchanges the
			// two contexts' caches.
			if (evalDefinitionList.size() != 0)
			{
				// Keep only the other context's cached values of the listed fields.
				valueCache.clear();
				int count = evalDefinitionList.size();
				for (int i = 0; i < count; i++)
				{
					FieldDefinition fieldDef = (FieldDefinition)evalDefinitionList.get(i);
					if (other.valueCache.containsKey(fieldDef))
					{
						CrystalValue theVal = (CrystalValue)other.valueCache.get(fieldDef);
						valueCache.put(fieldDef, theVal);
					}
				}
			}
			
			// Exchange the caches.
			Map temp = valueCache;
			valueCache = other.valueCache;
			other.valueCache = temp;
		}
	}

	CrystalValue evaluateField(FieldDefinition fieldDef, FormulaContext context)
			throws FieldFetchException
	{
		FormulaValue theVal = null;
		// Summaries and group names live in the summary store, which follows the group path, and
		// never in the per-record value cache.
		if (fieldDef instanceof SummaryFieldDefinition)
		{
			return summaryStore.getValue(fieldDef, groupPath);
		}
		if (fieldDef instanceof GroupNameFieldDefinition)
		{
			CrystalValue groupNameValue = summaryStore.getValue(fieldDef, groupPath);
			if (groupNameValue == null)
			{
				// Computed with the field's own properties. A null result for a field without null
				// checking is stored as null and will be computed again on the next call.
				groupNameValue = getGroupNameValue((GroupNameFieldDefinition)fieldDef, context, false);
				summaryStore.putValue(fieldDef, groupNameValue);
			}
			return groupNameValue;
		}

		// Check the cache.
		if (valueCache != null && valueCache.containsKey(fieldDef))
		{
			return (CrystalValue)valueCache.get(fieldDef);
		}

		if (fieldDef instanceof FormulaFieldDefinition)
		{
			FormulaFieldDefinition formula = (FormulaFieldDefinition)fieldDef;
			if (formula.isPureFormula() || formula.isFormatFormula())
			{
				try
				{
					// Pure and format formulas need a formula context to evaluate.
					CrystalAssert.assertTrue(context != null);
					theVal = formula.evaluate(context);
				}
				catch (FormulaException ex)
				{
					throw new FieldFetchException(ex);
				}
			}
		}
		else if (fieldDef instanceof SpecialVarFieldDefinition)
		{
			theVal = null;
		}
		else
		{
			CrystalAssert.assertTrue(false);
		}

		return cacheValue(fieldDef, theVal);
	}
	
	
	/**
	 * Caches the value of field <i>fieldDef</i> for the current
	 * context if the report definition asks for it and the field is
	 * a formula that is neither pure nor a format formula, or a
	 * group-evaluated special var.
	 */
	CrystalValue cacheValue(FieldDefinition fieldDef, CrystalValue value)
	{
		// Without caching, a null value is returned unchanged.
		if (!getReportDefinition().isFieldInUse(fieldDef))
			return value;
		
		// Substitute a typed null value for null-checkable fields.
		if (value == null && fieldDef.allowsNull())
			value = CrystalValue.nullValueOf(fieldDef.getValueType());
		if (fieldDef instanceof FormulaFieldDefinition
			&& !((FormulaFieldDefinition)fieldDef).isPureFormula()
			&& !((FormulaFieldDefinition)fieldDef).isFormatFormula())
		{
			valueCache.put(fieldDef, value);
		}
		// Group-evaluated special vars are cached too.
		else if (fieldDef instanceof SpecialVarFieldDefinition && fieldDef.isEvaluatedInGroup())
		{
			valueCache.put(fieldDef, value);
		}
		return value;
	}

	/**
	 * Compute a group name field value for this particular record.
	 */
	StringValue getGroupNameValue(GroupNameFieldDefinition gnDefinition, FormulaContext context, boolean ignoreFieldProperties)
			throws FieldFetchException
	{
		// Only totaller groups are handled.
		CrystalAssert.assertTrue(gnDefinition.getGroupType() == GroupType.STANDARD);

		if (ignoreFieldProperties)
		{
			// Null properties make the group name use default formatting.
			return formatGroupName(gnDefinition.getGroupNum(), null, context);
		}
		else
		{
			return formatGroupName(gnDefinition.getGroupNum(),
					gnDefinition.getFieldProperties(), context);
		}
	}

	/**
	 * Formats the group name for this record  with respect to group <i>groupN</i>.
	 * @param groupN The group level with respect to which to get the name.
	 * @param props The formatting properties to apply to the field value that is
	 * 	used to name the group. If null, use defaults.
	 * @return the group name value or null if the group has no area pair.
	 */
	private StringValue formatGroupName(int groupN, FieldProperties props, FormulaContext context)
			throws FieldFetchException
	{
		AreaPair.GroupAreaPair areaPair = getReportDefinition().getGroupAreaPair(groupN);
		if (areaPair == null)
		{
			return null;
		}
		IGroupOptions options = areaPair.getGroupOptions();
		FieldDefinition groupField = options.getGroupField();
		FormulaFieldDefinition sortField = options.getGroupNameFormulaField();
		FormulaFieldDefinition topNField = options.getGroupOrderFormula();

		CrystalValue groupValue = null;
		CrystalValue sortValue = null;
		CrystalValue topValue = null;
		if (groupField != null)
			groupValue = getFieldValue(groupField, false, context);
		if (sortField != null)
			sortValue = getFieldValue(sortField, false, context);
		// The hierarchy formula is only evaluated for top-N groups.
		if (topNField != null && options.needsGroupOrderFormula())
			topValue = getFieldValue(topNField, false, context);

		return FormattedFieldValue.formatGroupName(topValue, groupValue,
				sortValue, options, true, hasSummary(groupN), props,
				getReportDefinition().getLocale());
	}

	// Summary and group name values for a single group path.
	private class SummaryValueStore
			implements IStoreSummaryValue
	{
		// Containing (or owning) engine.
		private final AbstractDataSource engine;
		
		// Summary and group name values for the group path.
		private final Map summaryValues = new IdentityHashMap();
		
		// Path to the group to which the summary values belong.
		private GroupPath groupPath = null;
		
		// Number of contexts using this store.
		private int depth = 0;
		
		SummaryValueStore(AbstractDataSource engine)
		{
			this.engine = engine;
		}
		
		/**
		 * Creates a copy of another store's path and values.
		 */
		SummaryValueStore(SummaryValueStore other)
		{
			this.engine = other.engine;
			// The path and the values are copied, but the user count starts at 0.
			groupPath = other.groupPath;
			summaryValues.putAll(other.summaryValues);
		}
		
		
		// Returns the number of contexts using this store.
		int getDepth()
		{
			return depth;
		}
		
		// Adds 1 to the count of users.
		void enter()
		{
			++depth;
		}
		
		// Subtracts 1 from the count of users.
		void exit()
		{
			--depth;
		}
		
		GroupPath getGroupPath()
		{
			return groupPath;
		}
		
		void setGroupPath(GroupPath path)
		{
			CrystalAssert.assertTrue(path != null);
			discardChangedSummaries(path);
			groupPath = path;
		}
		
		/**
		 * Causes the cached values of the group levels at which
		 * <i>path</i> differs from the current path to be forgotten.
		 */
		private void discardChangedSummaries(GroupPath path)
		{
			CrystalAssert.assertTrue(path != null);
			if (groupPath == null)
				return;
			
			// Find the first group level where the paths differ.
			int deltaLevel = 0;
			// Levels are compared from 1 up to the new path's size only, so a longer old path that
			// matches on those levels discards nothing.
			for (int level = 1; level <= path.getLength(); ++level)
			{
				if (groupPath.getIndex(level) != path.getIndex(level))
				{
					deltaLevel = level;
					break;
				}
			}
			// If the groups completely match for our
			// range of levels, we're done.
			if (deltaLevel <= 0)
				return;
			
			for (Iterator iter = summaryValues.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iter.next();
				FieldDefinition fieldDef = (FieldDefinition)entry.getKey();
				CrystalAssert.assertTrue(engine.getEvaluationType(fieldDef) ==
						EvaluationType.PRINT_TIME);
				// Example: paths first differ at level 3, so deltaLevel is 3. Group names for
				// groups 0 and 1 are kept (0+1 and 1+1 are below 3), the one for group 2 is
				// dropped. Summaries with default index 0 to 2 are kept, index 3 and up are
				// dropped.
				if (fieldDef instanceof GroupNameFieldDefinition)
				{
					int igroupN = ((GroupNameFieldDefinition)fieldDef).getGroupNum();
					if (igroupN + 1 < deltaLevel)
						continue;
				}
				else if (fieldDef instanceof SummaryFieldDefinition)
				{
					SummaryFieldDefinition summaryDef =
							(SummaryFieldDefinition)fieldDef;
					int defaultIndex = summaryDef.getDefaultIndex();
					if (summaryDef.getDefaultIndex() < deltaLevel)
						continue;
				}
				// Entries of any other field type are always dropped when the paths differ.
				iter.remove();
			}
		}
		
		/**
		 * Gets the value for a summary- or group name field definition,
		 * fetching the summaries if a summary value is not stored yet.
		 * @param fieldDef The SummaryFieldDefinition or GroupNameFieldDefinition
		 * 	for which to get the value.
		 * @param groupPath The path to which the query applies.
		 * @return the stored value, or null if <i>fieldDef</i>
		 * is a group name field for which no value is stored.
		 */
		CrystalValue getValue(FieldDefinition fieldDef,
								  GroupPath groupPath)
				throws FieldFetchException
		{
			// The store must already have a path, and callers must ask with that same path.
			CrystalAssert.assertTrue(this.groupPath != null);
			CrystalAssert.assertTrue(this.groupPath.equals(groupPath));
			
			if (fieldDef instanceof SummaryFieldDefinition)
			{
				SummaryFieldDefinition summaryDef =
						(SummaryFieldDefinition)fieldDef;
				if (!summaryValues.containsKey(summaryDef))
				{
					// If the engine does not store this summary, the lookup below returns null.
					fetchSummaries(summaryDef.getDefaultIndex());
				}
			}
			
			if (fieldDef instanceof GroupNameFieldDefinition)
			{
				CrystalAssert
						.assertTrue(((GroupNameFieldDefinition)fieldDef)
										.getGroupType() == GroupType.STANDARD);
				if (!summaryValues.containsKey(fieldDef))
					return null;
			}
			
			return (CrystalValue)summaryValues.get(fieldDef);
		}
		
		/**
		 * Has the engine store the summaries of the group path,
		 * truncated to <i>endLevelExclusive</i> levels, into this store.
		 * @param endLevelExclusive The number of group levels to keep of the path.
		 */
		private void fetchSummaries(int endLevelExclusive)
				throws FieldFetchException
		{
			GroupPath storedPath = groupPath;
			// Example: for a 4-level path and a default index of 2, the summaries are stored for
			// the first 2 levels only.
			if (groupPath.getLength() > endLevelExclusive)
				storedPath = groupPath.truncate(endLevelExclusive);

			try
			{
				// The engine fills this store by calling storeValue.
				engine.storeSummaryValue(storedPath, this);
			}
			catch(TotallerException ex)
			{
				throw new FieldFetchException(
						DataEngineResources.getFactory(), "FailedToFetchSummaries", ex);
			}
		}
		
		/**
		 * Callback used by the engine while storing summaries.
		 */
		public void storeValue(FieldDefinition fieldDef, CrystalValue storableVal)
		{
			putValue(fieldDef, storableVal);
		}
		
		/**
		 * Stores a value, substituting a typed null value for
		 * null-checkable fields.
		 */
		void putValue(FieldDefinition fieldDef, CrystalValue storableVal)
		{
			if (storableVal == null)
			{
				// Without null checking, null itself is stored, so the key is present but the
				// value is null.
				if (fieldDef.allowsNull())
					storableVal = CrystalValue.nullValueOf(
							fieldDef.getValueType());
			}
			summaryValues.put(fieldDef, storableVal);
		}
	}
	
	private HierarchyLevels hierarchyLevels = HierarchyLevels.EMPTY;
	
	public void addHierarchyLevel(int groupNum, int descendants)
	{
		// The result of withLevel is assigned back, since it returns the levels to use.
		hierarchyLevels = hierarchyLevels.withLevel(groupNum, descendants);
	}

	int getHierarchyLevel(int groupNum)
	{
		return hierarchyLevels.getLevel(groupNum);
	}
	
	HierarchyLevels getHierarchyLevels()
	{
		return hierarchyLevels;
	}
	
	void setHierarchyLevels(HierarchyLevels levels)
	{
		hierarchyLevels = levels;
	}
}
