package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaClientException;

import java.util.Set;

/**
 * A format property holding a value and up to two formulas that can override it.
 */
public abstract class FormulaField
{
    /**
     * The format name.
     */
    private final String formatName;

    /**
     * Value used when no formula applies.
     ***/
    private  Value value;

    /**
     * Formulas.
     ***/
    private FormulaAttribute primaryFormula;
    /**
     * Asking evaluateFormula for this formula returns the primary formula's current value whenever
     * the primary is set and valid.
     */
    private FormulaAttribute secondaryFormula;

    // Cached result of hasFormulas(); null until computed.
    private Boolean formulasCache;

    /**
     * Returns the data type of this format's value.
     */
    public abstract FormulaValueType getValueType();

    /**
     * Creates and returns an empty instance of a format description appropriate to the
     * specified property kind.
     *
     * @param kind Kind of format description required
     * @param formatName Name of the format description.
     * @return Returns an instance of a valid format description for this
     * property kind, or <code>null</code> if the kind is <code>null</code> or its
     * code was unrecognized.
     **/
    static FormulaField createFormat(PropertyKind kind, String formatName)
    {
        // A null kind gives null, the same result as an unrecognised code.
        if (kind == null)
            return null;
        // Only codes 0 to 4 map to a subclass; any other code falls through and returns null.
        switch (kind.getCode())
        {
            case 0:
                return new BooleanFormula(formatName);
            case 1:
                return new NumericFormulaBase(formatName);
            case 2:
                return new NumberFormulaField(formatName);
            case 3:
                return new NumberColourFormulaField(formatName);
            case 4:
                return new StringFormula(formatName);
        }
        return null;
    }

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Core constructor for creating a format description.
     **/
    FormulaField(String name, Value value, FormulaAttribute primaryFormulaAttribute, FormulaAttribute secondaryFormulaAttribute)
    {
        // Name and value are set before the formula setters run, so an overriding applyFormula
        // already sees them. Java runs that override before the subclass constructor body, so
        // subclass fields are still at their defaults then.
        this.formatName = name;
        this.value = value;
        setPrimaryFormula(primaryFormulaAttribute);
        setSecondaryFormula(secondaryFormulaAttribute);
    }

    /**
     * Copies the given format.
     ***/
    public static FormulaField copy(FormulaField source)
    {
        if (source == null)
        {
            return null;
        }
        // The value holder reference is shared with the source, not duplicated, while each formula
        // goes through copyFormula.
        FormulaField dup = source.createEmpty();
        dup.value = source.value;
        // Going through the setters runs applyFormula on the copy and clears its hasFormulas
        // cache.
        dup.setPrimaryFormula(FormulaAttribute.copyFormula(source.primaryFormula));
        dup.setSecondaryFormula(FormulaAttribute.copyFormula(source.secondaryFormula));
        return dup;
    }

    //----------------------------------------------------------------------
    // Accessors
    //----------------------------------------------------------------------

    /**
     * Returns the name of this format.
     ***/
    public String getName()
    {
        return formatName;
    }

    /**
     * Returns the value to use if there is no formula.
     **/
    public Value getValue()
    {
        return value;
    }

    void setValue(Value val)
    {
        value = val;
    }

    public FormulaAttribute getPrimaryFormula()
    {
        return primaryFormula;
    }

    /**
     * Always set formulas through here: assigning the field directly would skip applyFormula and
     * leave a stale hasFormulas result.
     */
    void setPrimaryFormula(FormulaAttribute f)
    {
        primaryFormula = f;
        applyFormula(primaryFormula);
    }

    public FormulaAttribute getSecondaryFormula()
    {
        return secondaryFormula;
    }

    void setSecondaryFormula(FormulaAttribute f)
    {
        secondaryFormula = f;
        applyFormula(secondaryFormula);
    }

    /**
     * after setting the formula, subclasses can use this as an opportunity to make
     * some adjustments, calls applyFormulaAndReset with reset = true.
     *
     * @param formula formula just set.
     **/
    protected void applyFormula(FormulaAttribute formula)
    {
        // This path always asks for reset; call applyFormulaAndReset directly to pass false.
        applyFormulaAndReset(formula, true);

    }

    /**
     * after setting the formula, subclasses can use this as an opportunity to make
     * some adjustments.
     *
     * @param formula formula just set.
     * @see #applyFormula
     **/
    protected void applyFormulaAndReset(FormulaAttribute formula, boolean reset)
    {
        FormulaAttribute.setFormatSettings(formula, this, reset);
        // Every formula change clears the cache, so the next hasFormulas call recomputes it.
        formulasCache = null;

    }

    /**
     * Adds the formulas to collect.
     *
     * @param set the list of collected formulas.
     * @param collector the dependency collector.
     *
     */
    public void collectFormulas(Set set, DependencyCollector collector)
    {
        FieldDefinition2.collectField(primaryFormula, set, collector);
        FieldDefinition2.collectField(secondaryFormula, set, collector);
    }

    /**
     * True when at least one formula is non-null and valid. The result is cached until a formula
     * setter runs, so a later change in a formula's validity is only seen after that.
     */
    public boolean hasFormulas()
    {
        if (formulasCache == null)
        {
            formulasCache = BoxElement.isNullOrInvalid(primaryFormula)
                    && BoxElement.isNullOrInvalid(secondaryFormula) ? Boolean.FALSE : Boolean.TRUE;
        }
        return formulasCache.booleanValue();
    }

    /***
     * Returns the value for the given formula: the current value of the primary formula
     * when the secondary formula is asked for and a primary formula is set, otherwise
     * the stored value.
     *
     * @param formula the formula we are interested in evaluating.
     * @param fc report context.
     * @return the FormulaValue to use.
     * @throws FormulaClientException
     **/
    public FormulaValue evaluateFormula(FormulaAttribute formula, FormulaContext fc) throws FormulaClientException
    {
        // if we are looking for secondary, then we actually got primary.
        if ((formula == secondaryFormula)
                && !BoxElement.isNullOrInvalid(primaryFormula))
        {
            // The match is by identity. If no secondary formula is set, passing null also matches
            // here and returns the primary's value.
            return fc.getCurValue(primaryFormula);
        }
        return getValueObject();
    }

    /**
     * Returns this format, or a copy holding the formula result when it differs from
     * the stored value.
     *
     * @param pr
     * @return this format or a new one which reflects the results
     **/
    public FormulaField withEvaluatedFormulas(ChangeContext pr) throws ChangeException
    {
        if (!this.hasFormulas())
        {
            return this;
        }
        FormulaValue fv = null;
        // The secondary formula takes priority. The primary is consulted only when the secondary
        // is invalid or its recorded value is null.
        if (!BoxElement.isNullOrInvalid(secondaryFormula))
        {
            fv = (FormulaValue) pr.getFieldValue(secondaryFormula);
        }
        if ((fv == null) && !BoxElement.isNullOrInvalid(primaryFormula))
        {
            fv = (FormulaValue) pr.getFieldValue(primaryFormula);
        }
        return withValue(fv);
    }

    protected FormulaField withValue(FormulaValue fv)
    {
        // A null or unchanged result returns this same instance, so no new format is made.
        if ((fv == null) || fv.equals(this.getValueObject()))
        {
            return this;
        }
        // The new instance receives only the value; this method does not carry the formulas over.
        FormulaField fd = this.createEmpty();
        fd.setFormulaValue(fv);
        return fd;
    }

    abstract FormulaField createEmpty();

    /**
     * Returns the stored value as a formula value.
     **/
    FormulaValue getValueObject()
    {
        // The stored holder must be a FormulaValue; any other holder type makes this cast throw
        // ClassCastException.
        return (FormulaValue) getValue();
    }

    /**
     * Sets this format's value to fv.
     *
     * @param fv the new value.
     **/
    void setFormulaValue(FormulaValue fv)
    {
        // Goes through setValue, so a subclass override of setValue also applies here.
        setValue(fv);
    }

    public String toString()
    {
        return "FormatProperty [" + formatName + "=" + value + ", " + primaryFormula + ", " + secondaryFormula + "]";
    }
}
