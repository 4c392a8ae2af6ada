/*
 * Holds the values chosen for one report parameter and ties them to a ParameterFieldDefinition.
 * The state is three parallel lists (raw values, key values, descriptions) and a flag that records
 * whether values were set. setDefinition registers the object as a listener on its definition, and
 * dependeeChanged clears the values when that definition is deleted or its value type or options
 * change. addValue and addValueWithKey feed appendValue, while getValue rebuilds member values
 * from the raw and key lists and getCurrentValue folds them all into one value. The object also
 * loads from and saves to an archive record; a load with resolveReference false must be followed
 * by resolveDefinition before the definition can be used.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.BadSchemaException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IAssociationItem;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterValues
    implements IDependeeChangedListener, IAssociationItem
{
   
	// The raw current values of the parameter and, for member value parameters,
	// the key values that belong to them (one key value per current value).
	private List<CrystalValue> currentValues = new ArrayList<CrystalValue>();
    /**
     * Kept parallel to currentValues: appendValue and loadFromArchive add exactly one key per
     * value, possibly null, and equals and getValue read both lists with the same index, so the
     * two must stay the same length.
     */
    private List<CrystalValue> keyValues = new ArrayList<CrystalValue>(0);
	
	// Descriptions of the current values, and a flag telling whether values have been set.
	private List<String> descriptions = new ArrayList<String>(0);
	/**
	 * Set by appendValue, markValuesSet and archive loading, and reset by clearValues. isValid
	 * uses it to tell an optional or nullable parameter left empty on purpose from one that was
	 * never filled in.
	 */
	private boolean valuesSet = false;
	
    /**
     * Stays null after the private constructor until loadFromArchive or resolveDefinition sets it;
     * most methods below dereference it without checking.
     */
    private ParameterFieldDefinition definition = null;
	
	/**
	 * Used by readFromArchive, which needs definition still null because loadFromArchive asserts
	 * that.
	 */
	private ParameterValues()
	{
		
	}
	
	public ParameterValues(  ParameterFieldDefinition definition )
	{
        // setDefinition will add this ParameterValues as an IDependeeChangedListener to the
        // given definition.
        setDefinition(definition);
    }
	
	/**
	 * A null source yields an empty instance with no definition. The lists are copied with addAll,
	 * so the copy has its own lists but shares the element objects, and setDefinition registers
	 * the copy as a second listener on the same definition.
	 */
	public ParameterValues(final ParameterValues parameterValues)
	{
		if(parameterValues != null){
			this.setDefinition(parameterValues.definition);
			this.currentValues.addAll(parameterValues.currentValues);
			this.descriptions.addAll(parameterValues.descriptions);
			this.keyValues.addAll(parameterValues.keyValues);
			this.valuesSet = parameterValues.valuesSet;
		}
	}
    /**
     * Yields an empty string when no definition is set. Otherwise it prints the definition, the
     * value count, then all values, all descriptions and all keys, each followed by a space; a
     * null entry leaves only its space.
     */
    @Override
    public String toString ()
    {
        StringBuilder text = new StringBuilder();
        if (definition != null)
        {
            text.append(" FieldDefinition: ");
            text.append(definition.toString());
            int numCurrentValues = currentValues.size();
            text.append(" NumCurrentValues: ");
            text.append(numCurrentValues);
            text.append(' ');
            for (CrystalValue nextValue : currentValues)
            {
                if (nextValue != null)
                    text.append(nextValue.toString());
                text.append(' ');
            }
            for (String nextValue : descriptions)
            {
                text.append(nextValue);
                text.append(' ');
            }
            for (CrystalValue nextValue : keyValues)
            {
                if (nextValue != null)
                    text.append(nextValue.toString());
                text.append(' ');
            }
        }
        return text.toString();
    }
    /**
     * The old definition is passed before the field is overwritten so that swapDependee can see
     * both the previous and the new dependee; passing null as the new one is how dependeeChanged
     * detaches.
     */
    private void setDefinition ( ParameterFieldDefinition definition )
    {
        FieldDefinition.swapDependee(
            this.definition,
            definition,
            this
        );
        this.definition = definition;
    }
    /**
     * Notifications from any object other than the current definition are ignored. toBeDeleted
     * drops the definition and then clears the values, while changeValueType and
     * changeParameterOptions only clear the values and keep the definition. Any other change kind
     * does nothing.
     */
    @Override
    public void dependeeChanged ( Object dependee, ChangeType change, Object item )
    {
        if ( dependee == definition )
        {
            switch ( change )
            {
            case toBeDeleted:
            case changeValueType:
            case changeParameterOptions:
                switch ( change )
                {
                case toBeDeleted:
                    setDefinition(null);
                    clearValues();
                    break;
                case changeValueType:
                case changeParameterOptions:
                    clearValues();
                    break;
                }
            }
        }
    }
    /**
     * src must not be null. Every list is cleared before refilling, so nothing from the old state
     * survives, and element objects are shared with src just as in the copy constructor.
     */
    public void copyFrom ( ParameterValues src )
    {
        setDefinition( src.definition );
        
        currentValues.clear();
        currentValues.addAll( src.currentValues );
        descriptions.clear();
        descriptions.addAll( src.descriptions );
        valuesSet = src.valuesSet;
        keyValues.clear();
        keyValues.addAll( src.keyValues );
    }
	/**
	 * Descriptions are not compared. Definitions must be the same object, and the counts and
	 * valuesSet must match; after that, values and keys are compared pairwise at the same index.
	 * The key lookup relies on keyValues being at least as long as currentValues.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if( obj == null )
		{
			return false;
		}

		if( !(obj instanceof ParameterValues) )
		{
			return false;
		}

		ParameterValues pmv = (ParameterValues)obj;

		if( this.definition != pmv.definition  )
		{
			return false;
		}

		int count = this.currentValues.size();

		if ( count != pmv.currentValues.size() )
		{
			return false;
		}

		if ( this.valuesSet != pmv.valuesSet )
		{
			return false;
		}

		// The case rule comes from the report options reached through the definition's field
		// manager; with no definition, the comparison is case-sensitive.
		boolean ignoreCase = definition != null && definition.getFieldManager().getReportDefinition().getReportOptions().getStringComparisonMethod() == StringComparisonMethod.caseInsensitive;
		for ( int i = 0; i < count; i++ )
		{
            if (ignoreCase)
            {
                if ( !EqualsUtil.areEqualIgnoreCase(this.currentValues.get(i), pmv.currentValues.get(i)) )
                {
                    return false;
                }
                if ( !EqualsUtil.areEqualIgnoreCase(this.keyValues.get(i), pmv.keyValues.get(i)) )
                {
                    return false;
                }
            }
            else
            {
                if ( !EqualsUtil.areEqual(this.currentValues.get(i), pmv.currentValues.get(i)) )
                {
                    return false;
                }
                if ( !EqualsUtil.areEqual(this.keyValues.get(i), pmv.keyValues.get(i)) )
                {
                    return false;
                }
            }
		}

		return true;
	}
    @Override
    public int hashCode()
    {
        // The assertion only fires with assertions enabled; without them, a null definition is
        // skipped and only the values and keys feed the hash.
        assert definition != null : "Attempting to fetch hash code for invalid parameter field.";

        // Uses seed 17 and multiplier 37 over the definition, then every value, then every key,
        // with the same case rule as equals so that objects equal under equals hash alike. For
        // example, with no definition, one value of hash h and one null key, the result is (17*37
        // + h)*37 + 0 = (629 + h)*37.
        int hash = 17;
        boolean ignoreCase = false;
        if ( null != definition )
        {
            hash = hash * 37 + definition.hashCode();
            ignoreCase = definition.getFieldManager().getReportDefinition().getReportOptions().getStringComparisonMethod() == StringComparisonMethod.caseInsensitive;
        }
        for ( CrystalValue value : currentValues )
        {
            hash = hash * 37 + (null == value ? 0 : value.hashCode(ignoreCase));
        }
        for ( CrystalValue value : keyValues )
        {
            hash = hash * 37 + (null == value ? 0 : value.hashCode(ignoreCase));
        }
        return hash;
    }
    /** call this to see if this is the parameter value whose reference is the passed in key */
    public boolean matches ( Object key )
    {
        // A null key, a key that is not an Integer, or a missing definition each return false
        // before the cast. A match requires the definition's sequence number, the same number
        // writeToArchive stores.
        if ( key == null )
            return false;
        
        if ( !(key instanceof Integer) )
            return false;
        
        if ( definition == null )
            return false;
        
        Integer keyInt = (Integer) key;
        return ( definition.getSequenceNumber() == keyInt.intValue() );
    }
	public ParameterFieldDefinition getDefinition()
	{
		return definition;
	}
	
	/**
	 * Lets an empty value list count as deliberately set, so isValid accepts an optional or
	 * nullable parameter with no values.
	 */
	public void markValuesSet()
	{
		valuesSet = true;
	}
	
	/**
	 * Replaces the descriptions, padding them with empty strings up to the number of
	 * current values and dropping any beyond the allowed count.
	 * 
	 * @param descriptions the new descriptions, may be null
	 */
	public void setDescriptions( List<String> descriptions )
	{
		int currentSize, ctr;
		
		// The definition must be set, because getDefinition() is dereferenced below.
		this.descriptions.clear();
		
		if (descriptions != null)
		{
			this.descriptions.addAll(descriptions);
		}
		
		// Pads with empty strings up to the value count; for example, 3 values and 1 description
		// give [d, "", ""].
		for ( ctr = this.descriptions.size(); ctr < currentValues.size(); ctr++ )
		{
			this.descriptions.add("");
		}
		
        // The upper limit is the value count, doubled for range parameters; for example, 2 range
        // values with 5 descriptions keep the first 4.
        currentSize = currentValues.size();
        if (getDefinition().allowsRangeValues()) currentSize *= 2;
        
		// Removing from the end backwards keeps the indices of the remaining entries from shifting
		// while the loop runs.
		for ( ctr = this.descriptions.size()-1; ctr >= currentSize ; ctr-- )
		{
			this.descriptions.remove(ctr);
		}
	}
	
	/**
	 * Returns whether the current values have been set.
	 */
	public boolean isValuesSet()
	{
		return valuesSet;
	}
	
	public boolean isValid()
	{
        
		// No definition, or one that its field manager rejects, makes the values invalid
		// regardless of their contents.
		if ( definition == null ) 		
		{
			return false;
		}

        if ( definition.getFieldManager().isValidParameter(definition) == false )
            return false;

		//
		// An optional parameter can have zero values,
		// but a required parameter must have at least
		// one value.
		//

		if ( definition.isNullable() || definition.isOptionalPrompt() )
		{
			/*empty values mean the user must set current values for these parameters*/
			if ( (this.currentValues.size()==0) && 
				 ( this.isValuesSet() == false ) )
			{
				return false;
			}
		}
		else
		{
			// For other parameters, an empty list fails only when the definition requires a value.
			if( this.currentValues.isEmpty() && definition.isValueRequired() )
			{
				return false;
			}
		}
             
        if ( definition.allowsRangeValues() != isRangeValue() )
        {
            return false;
        }
		return true;
	}
	
	public int getValueCount( )
	{
		return currentValues.size();
	}

	/**
	 * This method returns the raw CurrentValue with the given index.
	 */
	public CrystalValue getRawValue(int index)
	{
        // Returns the stored value as it is; for member parameters this is the unique part without
        // its key. An out-of-range index throws, as ArrayList.get does.
        return currentValues.get(index);
	}

    public CrystalValue getKeyValue(int index)
    {
        return keyValues.get(index);
    }

	
	public CrystalValue getValue(int index)
	{
        // Member parameters store unique and key parts separately, so this branch recombines them
        // into MemberValues; every other parameter returns the raw value directly.
        if ( definition.usesMemberValues() )
        {
            CrystalValue currentValue = currentValues.get(index);
            CrystalValue currentKey = keyValues.get(index);
            // For a range, each non-null end is paired with the same end of the key range, and the
            // inclusion flags are kept; a null end stays null. The key is cast to RangeValue as
            // well, so it must be a range whenever the value is.
            if ( definition.getValueType().isRange() && currentValue != null )
            {
                RangeValue rangeValue = (RangeValue) currentValue;
                RangeValue rangeKey = (RangeValue) currentKey;
                boolean lower = rangeValue.getIncludeStart();
                boolean upper = rangeValue.getIncludeEnd();
                MemberValue lowerValue = null;
                MemberValue upperValue = null;
                if ( rangeValue.getStartValue() != null )
                {
                    lowerValue = MemberValue.fromMemberValues(rangeValue.getStartValue(), rangeKey.getStartValue(),BooleanValue.FALSE,NumberValue.zero);
                }
                if ( rangeValue.getEndValue() != null )
                {
                    upperValue = MemberValue.fromMemberValues(rangeValue.getEndValue(), rangeKey.getEndValue(),BooleanValue.FALSE,NumberValue.zero);
                }
                return RangeValue.fromStartAndEndValues(lowerValue, upperValue, lower, upper);
            }
            else if ( currentValue != null )
            {
                // Both casts need FormulaValue instances; a null key passes the cast and is handed
                // to fromMemberValues as null.
                MemberValue singleValue = MemberValue.fromMemberValues((FormulaValue) currentValue, (FormulaValue) currentKey,BooleanValue.FALSE,NumberValue.zero);
                // fromMemberValues drops the raw value's ancestor list, so hierarchical values are
                // wrapped again with those ancestors.
                if ( currentValue instanceof FormulaValue.IHierarchical )
                {
                    FormulaValue.IHierarchical hierarchical = (FormulaValue.IHierarchical) currentValue;
                    return MemberValue.fromHierarchicalValues(singleValue, hierarchical.getAncestors());
                }
                return singleValue;
            }
            return null;
        }
        return currentValues.get(index);
	}
    
	public String getDescription(int index)
	{
        return descriptions.get(index);
	}
	
	/**
	 * Returns the current value of the parameter built from all of its values.
	 */
	public CrystalValue getCurrentValue()
	{
        // Uses the rebuilt values from getValue, not the raw ones, so member parameters yield
        // MemberValues in the result.
        return buildValue(definition, getValueList());
	} 
    
    /*
     * Builds a single value from the given values: NOTPROVIDED or null when there are
     * none, null for a single null value, the value itself for a single-valued parameter,
     * and an array value otherwise.
     */
    private static CrystalValue buildValue ( ParameterFieldDefinition definition, List<CrystalValue> values )
    {
        assert definition != null : "Attempting to fetch current value for null parameter field.";
        CrystalValue result;
        
        // With no values, an optional prompt yields NOTPROVIDED and anything else yields null.
        if (        values.size() == 0            )
        {
            assert ! definition.isOptionalPrompt() || !definition.isNullable() || definition.allowsEmptyValues();

            if (        definition.isOptionalPrompt()                )
                result = SpecialCrystalValue.NOTPROVIDED;
            else
                result = null;
        }
        else if (        values.size() == 1 && values.get(0) == null                )
        {
            // an optional parameter's no value is a single null too (appendValue keeps it)
            CrystalAssert.ASSERT(definition.isNullable() || definition.isOptionalPrompt(),"There is a null value in parameter list which is not allowed to be nullable");

            result = null;
        }
        else if ( values.size() == 1 && !definition.allowsMultipleValues() )
        {
            result = values.get(0);
        }
        else
        {
            CrystalAssert.ASSERT(definition.allowsMultipleValues(),"There is more than one value for a parameter which does not allow multiple values");

            // Parameters that allow both discrete and range values build the array with
            // fromMixedRangeList; all others use fromList.
            if (        definition.allowsDiscreteAndRange()                )
                result = ArrayValue.fromMixedRangeList(values);
            else
                result = ArrayValue.fromList(values);
        }
        return result;
    }
    public void addValue(CrystalValue value)
    {
        assert definition != null : "Attempting to add current value for null parameter field.";

        // For a single-valued parameter the old value is cleared first, so each call replaces the
        // previous value instead of adding to it.
        if (!definition.allowsMultipleValues())
        {
            clearValues();
        }

        CrystalValue uniqueValue = value;
        FormulaValue displayValue = null;

        if ( value != null )
        {
            // If this is a MemberValue, we get the Unique and Display value.
            // If this is a RangeValue, we get each valueType of the Start and End values.
            if ( value.getValueType().getBaseValueType() == ValueType.member )
            {
                // A MemberValue is split so that its unique value is stored as the value and its
                // display value as the key.
                if ( value instanceof MemberValue )
                {
                    uniqueValue = ((MemberValue)value).getUniqueValue();
                    displayValue = ((MemberValue)value).getDisplayValue();
                }
                else if ( value instanceof RangeValue )
                {
                    // A range of members is split end by end into a range of unique values and a
                    // range of display values, with the same inclusion flags; a null end stays
                    // null on both sides.
                    RangeValue range = (RangeValue) value;
                    MemberValue minimum = (MemberValue) range.getStartValue();
                    MemberValue maximum = (MemberValue) range.getEndValue();
                    boolean lower = range.getIncludeStart();
                    boolean upper = range.getIncludeEnd();
                    uniqueValue = RangeValue.fromStartAndEndValues(
                            minimum == null ? null : minimum.getUniqueValue(),
                            maximum == null ? null : maximum.getUniqueValue(),
                            lower,
                            upper
                            );
                    displayValue = RangeValue.fromStartAndEndValues(
                            minimum == null ? null : minimum.getDisplayValue(),
                            maximum == null ? null : maximum.getDisplayValue(),
                            lower,
                            upper
                            );
                }
            }
            // A non-null value for a member parameter without a display part gets the empty string
            // as its key. A null value keeps a null key.
            if ( displayValue == null && definition.usesMemberValues() )
            {
                displayValue = StringValue.empty;
            }
        }
        appendValue(uniqueValue, displayValue);
    }
    
    /**
     * The caller supplies the key directly, so no member or range splitting happens; single-valued
     * parameters are still cleared first.
     */
    public void addValueWithKey(CrystalValue value, CrystalValue displayValue)
    {
        assert definition != null : "Attempting to add current value for null parameter field.";
        
        if (!definition.allowsMultipleValues())
        {
            clearValues();
        }

        appendValue(value, displayValue);
    }

    private void appendValue ( CrystalValue value, CrystalValue groupNameKey )
    {
        CrystalValue val = value;
        CrystalValue key = groupNameKey;
        
        // For range-only parameters, meaning ranges allowed and discrete values not, a bare value
        // and its non-null key are each wrapped as single-value ranges. This matches the range
        // casts in getValue.
        if ((val != null) && definition.allowsRangeValues() && !definition.allowsDiscreteValues() && !(val instanceof RangeValue))
        {
            val = RangeValue.fromSingleValue((FormulaValue)val);

            if (key != null)
            {
                key = RangeValue.fromSingleValue((FormulaValue)key);
            }
        }

        // if val is null, and the parameter isn't nullable, and the parameter isn't optional, then don't bother to add this value
        if ( val != null || definition.isNullable() || definition.isOptionalPrompt() )
        {
            valuesSet = true;
            currentValues.add(val);
            keyValues.add(key);
            descriptions.add("");
        }
    }

    public boolean isRangeValue()
        {
            // The value may not be valid.
            if (definition == null)
                return false;

            // Follows the definition's setting alone, not the stored values.
            return definition.allowsRangeValues();
        }

    /**
     * All three lists are cleared together so they stay parallel, and valuesSet is reset so an
     * optional parameter counts as unset again.
     */
    public void clearValues()
    {
        currentValues.clear();
        descriptions.clear();
        keyValues.clear();
        valuesSet = false;
    }

    /**
     * Gives the current values the descriptions that the parameter's default values (its static
     * list of values) hold for them: one per value, as the archive keeps one per value; a range,
     * or a value the list does not hold, gets "".
     */
    public void restoreDefaultValues()
    {
        // Builds exactly one description per value, so setDescriptions only pads or trims as its
        // range rule requires. Only the first entry of a non-null lookup result is used; a null
        // result, a range, or a value that is not a FormulaValue gets an empty string.
        List<String> restored = new ArrayList<String>();
        for (CrystalValue value : currentValues)
        {
            List<String> listed = (value instanceof FormulaValue && !(value instanceof RangeValue))
                ? definition.getValueList((FormulaValue) value) : null;
            restored.add(listed != null ? listed.get(0) : "");
        }
        setDescriptions(restored);
    }

    public List<String> getDescriptions ()
    {
        // This is a read-only view over the live list, so it reflects later changes.
        return Collections.unmodifiableList(descriptions);
    }
    public List<CrystalValue> getCurrentValues ()
    {
        // This wraps a freshly built list of rebuilt values, so it is a snapshot that later
        // changes do not alter.
        return Collections.unmodifiableList(getValueList());
    }
    private List<CrystalValue> getValueList ()
    {
        List<CrystalValue> values = new ArrayList<CrystalValue>(currentValues.size());
        for (int index = 0; index < currentValues.size(); ++index)
        {
            values.add(getValue(index));
        }
        return values;
    }

    public List<CrystalValue> getRawValues ()
    {
        // Also a snapshot, but of the stored raw values without member recombination.
        return Collections.unmodifiableList(getRawValueList());
    }
    private List<CrystalValue> getRawValueList ()
    {
        List<CrystalValue> values = new ArrayList<CrystalValue>(currentValues.size());
        for (int index = 0; index < currentValues.size(); ++index)
        {
            values.add(getRawValue(index));
        }
        return values;
    }
    public ValueType getValueType ()
    {
        // Returns the definition's declared type, which may be a range type; the definition must
        // be set.
        return getDefinition().getValueType();
    }
    public boolean isOptional ()
    {
        return getDefinition().isOptionalPrompt();
    }
        
    /**
     * Holds -1 when nothing is pending. loadFromArchive sets it when resolveReference is false,
     * and resolveDefinition consumes it.
     */
    private int pendingDefinitionIndex = -1;
    private void loadFromArchive ( ITslvInputRecordArchive inArchive, IReportDefinition reportDef, boolean resolveReference )
        throws SaveLoadException, ArchiveException
    {
        // The first two record arguments are the same as those writeToArchive passes to
        // startRecord.
        inArchive.loadNextRecord(8962, 3072, 8001);
        
        // load up the definition
        int definitionIndex = inArchive.loadInt32();
        // The index must lie in 0..0xFFFE, and the definition must still be unset, as the private
        // constructor leaves it.
        CrystalAssert.ASSERT( definitionIndex >= 0 && definitionIndex < 0xFFFF );
        CrystalAssert.ASSERT ( definition == null );
        
        // An immediate lookup throws BadSchemaException when no parameter has the index; the
        // deferred path keeps the index for resolveDefinition.
        if ( resolveReference )
        {
            ParameterFieldDefinition pdfld = reportDef.getFieldManager().getParameterFieldByIndex(definitionIndex);
            if ( pdfld == null )
            {
                throw new BadSchemaException
                ("JRC00001336", "", ReportDefinitionResources.getFactory(), "FailedtoLoadParameterValue");
            }
            setDefinition( pdfld );
        }
        else
        {
            pendingDefinitionIndex = definitionIndex;
        }
        // load up the valuetype
        ValueType valType = ValueType.fromInt(inArchive.loadEnum());
        
        // load up the range flag
        if ( inArchive.loadBoolean() )
        {
            // The stored enum is the base type; the range flag turns it into the range type, so
            // every value is loaded as a range.
            valType = valType.getRangeValueType();
        }
        
        // load up the current values
        int ct = inArchive.loadInt32();
        for ( int ctr = 0; ctr < ct; ctr++ )
        {
            CrystalValue val = CrystalValue.LoadFromArchive ( valType, inArchive );
            currentValues.add( val );
        }
                
        // valuesSet is read after the values, in the order writeToArchive stores them.
        valuesSet = inArchive.loadBoolean();
        // A record that ends after the flag leaves descriptions empty and skips the hierarchy
        // section; each later section is read only if bytes remain.
        if(inArchive.getNBytesLeftInRecord() > 0)
        {
            // Reads exactly ct descriptions, one per value, matching the assertion in
            // writeToArchive.
            for ( int ctr = 0; ctr < ct; ctr++ )
            {
                String nextDescription = inArchive.loadString();
                descriptions.add(nextDescription);
            }
            boolean hasHierarchies = inArchive.loadBoolean();
            if ( hasHierarchies )
            {
                // Holds one ancestor list per value. Values without ancestors get the immutable
                // empty list, which the key loop below never modifies because it touches only
                // lists with ancestors.
                List<List<FormulaValue>> vals = new ArrayList<List<FormulaValue>>(ct);
                for ( int ctr1 = 0; ctr1 < ct; ++ctr1 )
                {
                    List<FormulaValue> orderedAncestors;
                    int numAncestors = inArchive.loadInt16u();
                    if ( numAncestors > 0 )
                    {
                        orderedAncestors = new ArrayList<FormulaValue>(numAncestors);
                        for ( int ctr2 = 0; ctr2 < numAncestors; ++ctr2 )
                        {
                            CrystalValue orderedAncestorVal = CrystalValue.LoadFromArchive(valType, inArchive);
                            orderedAncestors.add((FormulaValue) orderedAncestorVal);
                        }
                    }
                    else
                    {
                        orderedAncestors = Collections.emptyList();
                    }
                    vals.add(orderedAncestors);
                }
                boolean hasAncestorKeys = false;
                if(inArchive.getNBytesLeftInRecord() > 0)
                    hasAncestorKeys = inArchive.loadBoolean();
                if ( hasAncestorKeys )
                {
                    // Reads one key per ancestor, in the same per-value order as the ancestors. A
                    // non-null key turns its ancestor into a MemberValue in place; a null key
                    // leaves the plain ancestor.
                    ValueType disType = ValueType.fromInt(inArchive.loadEnum());
                    for ( int ctr1 = 0; ctr1 < ct; ++ctr1 )
                    {
                        List<FormulaValue> orderedAncestors = vals.get(ctr1);
                        int numAncestors = orderedAncestors.size();
                        if ( numAncestors > 0 )
                        {
                            for ( int ctr2 = 0; ctr2 < numAncestors; ++ctr2 )
                            {
                                FormulaValue key = (FormulaValue) CrystalValue.LoadFromArchive(disType, inArchive);
                                if ( key != null )
                                {
                                    orderedAncestors.set(ctr2, MemberValue.fromMemberValues(orderedAncestors.get(ctr2), key,BooleanValue.FALSE,NumberValue.zero));
                                }
                            }
                        }
                    }
                }
                // Only values that have ancestors are replaced, rebuilt as hierarchical values
                // from the value and its ancestor list.
                for ( int ctr1 = 0; ctr1 < ct; ++ctr1 )
                {
                    List<FormulaValue> orderedAncestors = vals.get(ctr1);
                    if ( orderedAncestors.size() > 0 )
                    {
                        currentValues.set(ctr1, FormulaValueUtil.getFormulaValueFromFormulaValueAndAncestors((FormulaValue) currentValues.get(ctr1), orderedAncestors));
                    }
                }
            }
        }
        // Key values are only present if the record has data left.
        if ( inArchive.getNBytesLeftInRecord() > 0 )
        {
                // Keys are stored with their own type enum, which writeToArchive always takes from
                // the string type or its range form.
                ValueType keyValType = ValueType.fromInt(inArchive.loadEnum());
                for ( int ctr = 0; ctr < ct; ctr++ )
                {
                    CrystalValue val = CrystalValue.LoadFromArchive ( keyValType, inArchive );
                    keyValues.add( val );
                }
            }
            else {
                // Without a key section, ct nulls are added so that keyValues stays parallel to
                // currentValues.
                for ( int ctr = 0; ctr < ct; ++ctr)
                {
                    keyValues.add( null );
                }
            }       

        // Any data left in the record is skipped, so the next read starts at the following record.
        inArchive.skipRestOfRecord();
    }
    
    
    /**
     * This is the second step after readFromArchive with resolveReference false. It throws
     * BadSchemaException when the pending index names no parameter, and resets the index to -1 on
     * success.
     */
    public void resolveDefinition ( IReportDefinition reportDef )
        throws SaveLoadException, ArchiveException
    {
        ParameterFieldDefinition pdfld = reportDef.getFieldManager().getParameterFieldByIndex(pendingDefinitionIndex);
        if ( pdfld == null )
        {
            throw new BadSchemaException
            ("JRC00001335", "", ReportDefinitionResources.getFactory(), "FailedtoLoadParameterValue");
        }
        setDefinition( pdfld );
        pendingDefinitionIndex = -1;
    }
    
    /**
     * Builds through the private constructor so the definition starts out null, as loadFromArchive
     * requires.
     */
    public static ParameterValues readFromArchive (
            ITslvInputRecordArchive inArchive,
            IReportDefinition reportDef,
            boolean resolveReference
           )
        throws SaveLoadException, ArchiveException
    {
        ParameterValues pv = new ParameterValues();
        pv.loadFromArchive(inArchive, reportDef, resolveReference);
        return pv;
    }
    
    public void writeToArchive (ITslvOutputRecordArchive outArchive)
        throws SaveLoadException, ArchiveException
    {
        // Requires a definition, because its sequence number is stored as the reference that
        // loading looks up.
        outArchive.startRecord(8962, 3072, 4);
        outArchive.storeInt32(definition.getSequenceNumber());

        // The stored type is the definition's base type, unless the first value is non-null, in
        // which case that value's own type is used.
        ValueType valueType = definition.getValueType().getBaseValueType();
        if ( currentValues.size() > 0 && currentValues.get(0) != null )
        {
            valueType = currentValues.get(0).getValueType();
        }
        outArchive.storeEnum(valueType.value());
        
        // The stored enum is not a range type; loading reapplies the range form from this flag.
        boolean isRange = isRangeValue();
        outArchive.storeBoolean(isRange);
        
        int ct = getValueCount();
        outArchive.storeInt32(ct);
        
        // Group Keys are output with the string value type.
        ValueType groupValueType = ValueType.string;
        // The range forms are applied only after the enum has been written, so that both values
        // and keys are encoded as ranges.
        if ( isRange )
        {
            valueType = valueType.getRangeValueType();
            groupValueType = groupValueType.getRangeValueType();
        }
        
        List<FormulaValue> emptyAncestors = Collections.emptyList();
        List<List<FormulaValue>> allAncestors = new ArrayList<List<FormulaValue>>(ct);
        boolean hasHierarchies = false;
        // Writes each value and collects one ancestor list per value, empty when the value is not
        // hierarchical; any hierarchical value sets hasHierarchies.
        for ( int i = 0; i < ct; i++ )
        {
            CrystalValue val = currentValues.get(i);
            CrystalValue.StoreToArchive(val, valueType, outArchive);
            if (val instanceof FormulaValue.IHierarchical )
            {
                List<FormulaValue> orderedAncestors = ((FormulaValue.IHierarchical) val).getAncestors();
                hasHierarchies = true;
                allAncestors.add(orderedAncestors);
            }
            else
            {
                allAncestors.add(emptyAncestors);
            }
        }
        outArchive.storeBoolean(valuesSet);

        // The loader reads exactly ct descriptions, so this count must match the value count.
        assert descriptions.size() == ct : "Number of descriptions does not match number of current values";

        for ( String nextDescription : descriptions )
        {
            outArchive.storeString(nextDescription);
        }

        outArchive.storeBoolean(hasHierarchies);
        if ( hasHierarchies )
        {
            List<List<FormulaValue>> allDisplayAncestors = new ArrayList<List<FormulaValue>>(ct);
            boolean hasAncestorKeys = false;
            assert allAncestors.size() == ct: "AncestorList size does not match number of current values";
            for ( List<FormulaValue> orderedAncestors : allAncestors )
            {
                List<FormulaValue> orderedDisplayAncestors;
                int numAncestors = orderedAncestors.size();
                // For each value, the ancestor count is stored as unsigned 16 bits. A member
                // ancestor is written by its unique value and its display value is kept for the
                // key section; any other ancestor keeps a null placeholder, so loading reads one
                // key per ancestor.
                outArchive.storeInt16u(numAncestors);
                if ( numAncestors > 0 )
                {
                    orderedDisplayAncestors = new ArrayList<FormulaValue>(numAncestors);
                    for ( FormulaValue orderedAncestor : orderedAncestors )
                    {
                        FormulaValue ancestor = orderedAncestor, key = null;
                        if ( orderedAncestor instanceof MemberValue )
                        {
                            MemberValue member = (MemberValue) orderedAncestor;
                            hasAncestorKeys = true;
                            key = member.getDisplayValue();
                            ancestor = member.getUniqueValue();
                        }
                        CrystalValue.StoreToArchive(ancestor, valueType, outArchive);
                        orderedDisplayAncestors.add(key);
                    }
                }
                else
                {
                    orderedDisplayAncestors = Collections.emptyList();
                }
                allDisplayAncestors.add(orderedDisplayAncestors);
            }
            // The loader reads this flag only if bytes remain in the record; true means at least
            // one ancestor was a MemberValue.
            outArchive.storeBoolean(hasAncestorKeys);
            if ( hasAncestorKeys )
            {
                assert allDisplayAncestors.size() == ct : "AncestorList size does not match number of current values";
                outArchive.storeEnum(groupValueType.value());
                for ( List<FormulaValue> displayAncestors : allDisplayAncestors )
                {
                    for ( FormulaValue displayAncestor : displayAncestors )
                    {
                        CrystalValue.StoreToArchive(displayAncestor, groupValueType, outArchive);
                    }
                }
            }
        }

        // The key section is always present in records written here, and loading reads it whenever
        // bytes remain.
        outArchive.storeEnum(groupValueType.value());

        assert keyValues.size() == ct;

        for ( int i = 0; i < ct; i++ )
        {
            CrystalValue val = getKeyValue(i);
            // Keys are expected to be strings because they are encoded with the string (or string
            // range) type.
            assert val == null || val.getValueType().getBaseValueType().equals( ValueType.string ) :
                "Key/Unique value are always cast to String";
            CrystalValue.StoreToArchive(val, groupValueType, outArchive);
        }
       
        outArchive.endRecord ();

    }

}
