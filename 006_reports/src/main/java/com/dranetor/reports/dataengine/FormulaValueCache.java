/*
 * Caches field values for the current row and group area of a GridSource during report evaluation.
 * Plain per-row values live in valueCache, while summaries and group name texts live in a
 * ValueSnapshot keyed by the current group path; a snapshot can be shared between caches and is
 * copied before changing its key while another cache still uses it. Changing the area drops only
 * snapshot values that depend on a changed group level. evaluateField picks the source of each
 * value by its ValueKind: summaries from a record fetched per group level, direct values from the
 * engine, computed values through the caches.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.FlagSet;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.IntMap;
import com.dranetor.reports.reportdefinition.ValueKind;
import com.dranetor.reports.common.collections.ObjectMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ElementKind;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.GroupElement;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotalsFlags;
import com.dranetor.reports.totaller.TotalsSink;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Caches evaluated field values for the current row and group
 */
class FormulaValueCache implements TotalsFlags
{
	
	private final GridSource engine;
	/**
	 * Summary context fetched for fetchedLevel; reused until the group level changes.
	 */
	private ChangeContext top1 = null;
	/**
	 * -1 means nothing fetched yet, forcing the first getSummaries call to fetch.
	 */
	private int fetchedLevel = -1;
	private int groupLevel = -1;
	private int rowIndex = -1;
	private boolean varFormat = false;
	private boolean enumSet = false;
	private boolean constrainFormat = false;
	private int visibility = 0;
	private int status = 0;
	/**
	 * Reference counted through enter and leave, so depth tells how many caches share it.
	 */
	private FormulaValueCache.ValueSnapshot snapshot = null;
    /**
     * Holds only formula fields without formulas and constant special fields, plus values moved in
     * by mergeFrom.
     */
    private Map valueCache = new ObjectMap();
	/**
	 * Null between startRow and setArea; setArea and setFlag dereference it.
	 */
	private GroupPath currentKey = null;
	boolean hasPending = false;
	/**
	 * Created lazily at the group level of currentKey, so the first setFlag needs an area set.
	 */
	private FlagSet pendingSet = null;
    /**
     * Replaced as a whole on each change, since with returns a new map.
     */
    private IntMap defValueFlags = IntMap.EMPTY;


    FormulaValueCache(GridSource engine)
	{
		this.engine = engine;
		// Entering the new snapshot gives it a depth of 1.
		this.setSnapshot(new FormulaValueCache.ValueSnapshot(engine));
	}

	private FieldCollection getEngine()
	{
		return engine.getFieldCollection();
	}

	void reset()
	{
		// Resets row and group level to 0 rather than the initial -1, and leaves the snapshot,
		// area, pending flags and sort modes unchanged.
		this.valueCache.clear();
		this.rowIndex = 0;
		this.groupLevel = 0;
		this.varFormat = false;
		this.enumSet = false;
		this.constrainFormat = false;
		this.visibility = 0;
		this.status = 0;
		this.fetchedLevel = -1;
		this.top1 = null;
	}

	boolean isSuppressed()
	{
		return this.varFormat;
	}

    public void setVisibleFlag( boolean value )
	{
		this.varFormat = value;
	}

	void startRow(int rowIndex)
	{
		// Setting the row also discards the area and pending flags, unlike setRowIndex.
		this.rowIndex = rowIndex;
		// a row is coming. we must discard the current area
		this.currentKey = null;
        this.hasPending = false;
	}

	void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}

	int getRowIndex()
	{
		return this.rowIndex;
	}

    public void setCount( int groupLevel )
	{
		this.groupLevel = groupLevel;
	}

	int getGroupLevel()
	{
		return this.groupLevel;
	}

	boolean isEvaluating()
	{
		return this.enumSet;
	}

    public void setSorted( boolean constrainFormat )
	{
		this.enumSet = constrainFormat;
	}

	boolean isUseValues()
	{
		return this.constrainFormat;
	}

    public void setEnabled( boolean constrainFormat )
	{
		this.constrainFormat = constrainFormat;
	}

	int getSectionIndex()
	{
		return this.visibility;
	}

    public void setState( int visibility )
	{
		this.visibility = visibility;
	}

	int getLevel()
	{
		return this.status;
	}

    public void setIndexValue( int status )
	{
		this.status = status;
	}

    public void setArea( GroupPath currentKey )
	{
		this.currentKey = currentKey;
        this.hasPending = false;
		
		// Snapshot values are kept when the same path is set again.
		if (!currentKey.equals(this.snapshot.getKey2()))
		{
			// a snapshot shared with another cache is copied before it is changed
			if (this.snapshot.getDepth() > 1)
				this.setSnapshot(new FormulaValueCache.ValueSnapshot(this.snapshot));
			// setKey also drops values tied to the group levels that changed.
			this.snapshot.setKey(currentKey);
		}
	}
	
	GroupPath getCurrentKey()
	{
		return this.currentKey;
	}

    public void setFlag( int ordinal, boolean present )
	{
		if (this.pendingSet == null)
			this.pendingSet = new FlagSet(this.currentKey.getGroupLevel());
		if (present)
		{
			this.hasPending = true;
			this.pendingSet.set(ordinal);
		}
		else
            this.pendingSet.clear(ordinal);
	}

	public boolean hasPendingFor(int ordinal)
	{
		// Clearing a flag does not reset hasPending, so this also checks the bit itself.
		return this.hasPending && this.pendingSet.isSet(ordinal);
	}
	
	private void setSnapshot(FormulaValueCache.ValueSnapshot snapshot)
	{
		// Returning early keeps depth from counting the same cache twice.
		if (this.snapshot == snapshot)
		{
			return;
		}
		if (this.snapshot != null)
		{
            // The old snapshot loses one user before the new one gains one.
            this.snapshot.leave();
		}
		this.snapshot = snapshot;
		if (this.snapshot != null)
            this.snapshot.enter();
	}
	
	private ChangeContext getSummaries() throws ChangeException
	{
		if (this.fetchedLevel != this.groupLevel)
		{
			// The previous context is handed back in so the engine can reuse it.
			this.top1 = this.engine.fetchRecord(this.top1, this.groupLevel);
			this.fetchedLevel = this.groupLevel;
		}
		return this.top1;
	}
	
	/**
	 * Evaluates the value of a report Object
	 */
	Value evaluateField(FieldDefinition2 obj, boolean isSortable, FormulaContext ctx) throws ChangeException
	{
		// Suppression skips summaries, summary fields and group elements, returning null for them.
		ValueKind valueKind = this.engine.convertValue(obj);
		
		// summaries, summary fields and group elements are not evaluated while suppressed
		if (this.isSuppressed() && (valueKind == ValueKind.SUMMARY || obj instanceof SummaryField2 || obj instanceof GroupElement))
			return null;
			
		if (valueKind == ValueKind.SUMMARY)
			return this.getSummaries().getSummaryValue(obj);
		else if (valueKind == ValueKind.DIRECT)
			return this.engine.getValue(obj);
		else if (obj instanceof SummaryField2 && isSortable && this.engine.isAlertDataSource((SummaryField2)obj))
			return this.getSummaries().getSummaryValue(obj);
		else if (valueKind == ValueKind.COMPUTED)
			return this.evaluateCached(obj, ctx);
		else
		{
			CrystalAssert.check(false);
			return null;
		}
	}
	
	void mergeFrom(FormulaValueCache other, boolean transfer)
	{
		// Sharing the snapshot only makes sense when both caches point at an equal area.
		if (transfer && this.currentKey != null && this.currentKey.equals(other.currentKey))
            this.setSnapshot(other.snapshot);

        if (transfer)
        {
            List fields = this.engine.getDocument().getFieldManager().getRetainedFields();
            if (fields.size() != 0)
            {
                // Retained fields known to the other cache are copied into this map before the
                // swap.
                this.valueCache.clear();
                int count = fields.size();
                for (int index = 0; index < count; ++index)
                {
                    FieldDefinition2 field = (FieldDefinition2)fields.get(index);
                    if (other.valueCache.containsKey(field))
                    {
                        Value value = (Value)other.valueCache.get(field);
                        this.valueCache.put(field, value);
                    }
                }
            }
            Map swapped = this.valueCache;
            this.valueCache = other.valueCache;
            // After the swap this cache holds the other's full map and the other holds only the
            // retained values; without retained fields the two maps are simply exchanged.
            other.valueCache = swapped;
        }
	}
	Value evaluateCached(FieldDefinition2 obj, FormulaContext ctx) throws ChangeException
	{
		FormulaValue value = null;
        if (obj instanceof SummaryField2)
		{
            // Summaries come from the snapshot, fetched there on first use.
            return this.snapshot.getValue(obj, this.currentKey);

        }
        else if (obj instanceof GroupElement)
        {
            Value text = this.snapshot.getValue(obj, this.currentKey);
			if (text == null)
			{
                // Group names are formatted once per area and then served from the snapshot.
                text = this.evaluateText((GroupElement)obj, ctx, false);
                this.snapshot.storeValue(obj, text);
			}
			return text;
		}
		else
		{
			// return quickly if already in cache
			if (this.valueCache != null && this.valueCache.containsKey(obj))
                return (Value)this.valueCache.get(obj);

			if (obj instanceof FormulaFieldDefinition)
			{
				FormulaFieldDefinition box = (FormulaFieldDefinition)obj;
				// A formula field with neither formula keeps a null value, which cacheValue may
				// turn into a zero default.
				if (box.hasValueFormula() || box.hasConditionFormula())
                {
					try
					{
						CrystalAssert.check(ctx != null);
						// call the formula engine
						value = box.evaluateFormula(ctx);
					}
					catch (FormulaException e)
					{
						// Formula errors are rethrown as ChangeException so callers handle a
						// single type.
						throw new ChangeException(e);
					}
                }
			}
			else if (obj instanceof SpecialVarField)
			{
				value = null;
			}
			else
			{
				// undetermined type of the box
				CrystalAssert.check(false);
			}
            // Every non-summary, non-group value passes through cacheValue, which decides whether
            // it is kept.
            return this.cacheValue(obj, value);
		}
	}

    Value cacheValue(FieldDefinition2 field, Value value)
	{
		// fields outside the collection are never cached
		if (!this.getEngine().containsObject(field))
			return value;
		
		// use a default value if none was returned and defaults are enabled
		if (value == null && this.getEngine().getSortOrder().usesDefaultValue())
			value = Value.zeroValueOf(field.getValueType());
		
		// cache boxes without formulas and constant special fields
		if (field instanceof FormulaFieldDefinition && !((FormulaFieldDefinition)field).hasValueFormula() && !((FormulaFieldDefinition)field).hasConditionFormula())
            this.valueCache.put(field, value);
		else if (field instanceof SpecialVarField && field.isConstant())
            this.valueCache.put(field, value);
		return value;
	}
    StringValue evaluateText(GroupElement element, FormulaContext ctx, boolean withoutFormat) throws ChangeException
	{
		CrystalAssert.check(element.getKind() == ElementKind.NONE);
		// Passing null format when withoutFormat is true asks for the unformatted name.
		return this.evaluateSummaryDef(element.getGroupNumber(), withoutFormat ? null : element.getFormatSettings(), ctx);
	}
	
	private StringValue evaluateSummaryDef(int groupNumber, FieldProperties format, FormulaContext ctx) throws ChangeException
	{
		AreaPair.GroupAreaPair area = this.getEngine().getAreaAt(groupNumber);
		// No group area at this number gives a null name.
		if (area == null)
			return null;
		GroupSettings settings = area.getGroupSettings();
		FieldDefinition2 leftField = settings.getLeftField();
		FormulaFieldDefinition rightField = settings.getRightField();
		FormulaFieldDefinition batchField = settings.getBatchField();
		Value leftValue = null;
		Value rightValue = null;
		Value batchValue = null;
		if (leftField != null)
			leftValue = this.evaluateField(leftField, false, ctx);
		if (rightField != null)
			rightValue = this.evaluateField(rightField, false, ctx);
		// The batch field is evaluated only when the settings enable it.
		if (batchField != null && settings.usesBatchField())
			batchValue = this.evaluateField(batchField, false, ctx);

        // The pending flag for this group number is passed to the formatter.
        return ValueFormatter.formatGroupName(batchValue, leftValue, rightValue, settings, true, this.hasPendingFor(groupNumber), format, this.getEngine().getLocale());
    }
	
    public void setRange( int ordinal, int sortMode )
	{
		// Stores the sort mode for this ordinal in a new map.
		this.defValueFlags = this.defValueFlags.with(ordinal, sortMode);
	}

	int getSortMode(int ordinal)
	{
		return this.defValueFlags.get(ordinal);
	}
	
	IntMap getSortOrder()
	{
		return this.defValueFlags;
	}

	void setSortOrder(IntMap sortOrder)
	{
		this.defValueFlags = sortOrder;
	}

    /**
     * Group-dependent values for one group path, filled by the totaller through setValue and
     * shared between caches with a reference count.
     */
    private class ValueSnapshot implements TotalsSink
    {
        private final GridSource owner;
        private final Map values = new ObjectMap();
        private GroupPath key = null;
        private int depth = 0;

        ValueSnapshot( GridSource owner )
        {
            this.owner = owner;
        }

        /**
         * A copy starts with depth 0 and is counted once setSnapshot enters it.
         */
        ValueSnapshot( FormulaValueCache.ValueSnapshot source )
        {
            this.owner = source.owner;
            this.key = source.key;
            this.values.putAll(source.values);
        }
        int getDepth()
        {
            return this.depth;
        }
        void enter()
        {
            ++this.depth;
        }
        void leave()
        {
            --this.depth;
        }
        GroupPath getKey2()
        {
            return this.key;
        }

        void setKey( GroupPath newKey )
        {
            CrystalAssert.check(newKey != null);
            this.invalidateChanged(newKey);
            this.key = newKey;
        }
        private void invalidateChanged( GroupPath newKey )
        {
            CrystalAssert.check(newKey != null);
            if (this.key == null)
                return;

            int firstChanged = 0;
            // Finds the first 1-based level that differs; for old path (A, B, C) and new (A, X, C)
            // firstChanged is 2.
            for (int level = 1; level <= newKey.getGroupLevel(); ++level)
            {
                if (this.key.get(level) != newKey.get(level))
                {
                    firstChanged = level;
                    break;
                }
            }
            // No difference up to the new path's level keeps every value.
            if (firstChanged == 0)
                return;

            // drop the values that depend on a changed group level
            Iterator entries = this.values.entrySet().iterator();
            while (entries.hasNext())
            {
                FieldDefinition2 field = (FieldDefinition2)((Map.Entry)entries.next()).getKey();
                CrystalAssert.check(this.owner.convertValue(field) == ValueKind.COMPUTED);
                if (field instanceof GroupElement)
                {
                    // With firstChanged 2, a group element numbered 0 is kept since 0 + 1 < 2,
                    // while number 1 is dropped.
                    if (((GroupElement)field).getGroupNumber() + 1 < firstChanged)
                        continue;
                }
                else if (field instanceof SummaryField2)
                {
                    SummaryField2 summary = (SummaryField2)field;
                    summary.getGroupDepth();
                    // A summary is kept only when its group depth lies above the first changed
                    // level.
                    if (summary.getGroupDepth() < firstChanged)
                        continue;
                }
                entries.remove();
            }
        }
        Value getValue( FieldDefinition2 field, GroupPath path ) throws ChangeException
        {
            CrystalAssert.check(this.key != null);
            // Values belong to one path, so callers must ask with the snapshot's current key.
            CrystalAssert.check(this.key.equals(path));
            if (field instanceof SummaryField2)
            {
                SummaryField2 summary = (SummaryField2)field;
                if (!this.values.containsKey(summary))
                {
                    // Missing summaries are loaded for their own depth, which fills the map
                    // through setValue.
                    this.fetchSummaries(summary.getGroupDepth());
                }
            }
            else if (field instanceof GroupElement)
            {
                CrystalAssert.check(((GroupElement)field).getKind() == ElementKind.NONE);
                if (!this.values.containsKey(field))
                    return null;
            }
            return (Value)this.values.get(field);
        }
        private void fetchSummaries(int level) throws ChangeException
        {
            GroupPath path = this.key;
            // A deeper key is cut to the summary's level; a level-3 key and level 1 give
            // prefix(1).
            if (this.key.getGroupLevel() > level)
                path = this.key.prefix(level);
            try
            {
                owner.loadSummaries(path, this);
            }
            catch (TotallerException e)
            {
                throw new ChangeException(DataEngineResources.getFactory(), "FailedToFetchSummaries", e);
            }
        }

        public void setValue( FieldDefinition2 field, Value value )
        {
            this.storeValue(field, value);
        }
        void storeValue( FieldDefinition2 field, Value value )
        {

            // A null is replaced by the type's zero value when the engine uses default values.
            if (value == null && FormulaValueCache.this.getEngine().getSortOrder().usesDefaultValue())
            {
                value = Value.zeroValueOf(field.getValueType());
            }
            this.values.put(field, value);
        }
    }
}
