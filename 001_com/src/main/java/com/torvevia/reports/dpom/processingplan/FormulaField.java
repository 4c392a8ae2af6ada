/*
 * A processing-plan formula field whose formula text, syntax, code state and dependency flags come
 * from a FormulaInfo, on top of the type, evaluation and digest data held by FormulaFieldBase.
 * Evaluation is handed to the formula service that FormulaInfo supplies, and evaluateCondition
 * turns that result into a boolean. Equality and hashing extend the base class with the formula
 * text, the syntax and three dependency flags. When compared with a CachedFormulaField, the
 * outcome is decided by that class's equals. toCachedField wraps this field in a new
 * CachedFormulaField.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Set;

public final class FormulaField extends FormulaFieldBase implements IFormulaField
{
    private final FormulaInfo formulaInfo;

    /**
     * Lazy cache for hashCode, where 0 means it has not been computed yet.
     */
    private int hashCache = 0;

    public FormulaField(String name, String formulaForm, FormulaType formulaType, FormulaInfo formulaInfo, EvaluationType evaluationType, boolean cacheable, FormulaDigest digest, FormulaValueType requiredFormulaValueType, Set<FormulaValueType> allowableFormulaValueTypes, String description, ValueType valueType, int size) throws DataProcessingException
    {
        super(name, formulaForm, formulaType, evaluationType, cacheable, digest, requiredFormulaValueType, allowableFormulaValueTypes, description, valueType, size);

        // formulaInfo supplies the text, syntax, code state, dependency flags and formula service
        // that most methods below read.
        this.formulaInfo = formulaInfo;
    }

    @Override
    public FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.FORMULA;
    }

    @Override
    void validate() throws DataProcessingException
    {
        // Base checks run first. After that, formulaInfo must be present and must hold valid code;
        // both failures report InvalidFormula under different message ids.
        super.validate();

        if (formulaInfo == null)
        {
            throw new DataProcessingException("JRC00003356", null, DataProcessingResources.getFactory(), "InvalidFormula");
        }

        if (!isValid())
        {
            throw new DataProcessingException("JRC00003357", null, DataProcessingResources.getFactory(), "InvalidFormula");
        }
    }

    public CachedFormulaField toCachedField() throws DataProcessingException
    {
        return new CachedFormulaField(this);
    }

    public boolean isValid()
    {
        return formulaInfo.hasValidCode();
    }

    public boolean dependsOnStringComparison()
    {
        return formulaInfo.dependsOnStringComparison();
    }

    public FormulaValue evaluate(FormulaContext formulaContext) throws FormulaException
    {
        // Passes this field and the context to the service, so the service evaluates this field's
        // own formula.
        return formulaInfo.getFormulaService().evaluate(this, formulaContext);
    }

    public boolean evaluateCondition(FormulaContext formulaContext) throws FormulaException
    {
        FormulaValue value = evaluate(formulaContext);

        if (value == null)
        {
            // A null result from evaluation is treated as false.
            return false;
        }

        // This is only checked when assertions are enabled; otherwise a non-boolean result fails
        // at the cast below with ClassCastException.
        assert (value instanceof BooleanValue);

        return ((BooleanValue)value).getBoolean();
    }

    public FormulaInfo.Syntax getSyntax()
    {
        return formulaInfo.getSyntax();
    }

    public String getText()
    {
        return formulaInfo.getText();
    }

    public boolean dependsOnGlobalVariables()
    {
        return formulaInfo.dependsOnGlobalVariables();
    }

    public boolean dependsOnSharedVariables()
    {
        return formulaInfo.dependsOnSharedVariables();
    }

    public boolean hasNoCode()
    {
        // Invalid code counts as no code: when hasValidCode is false, the result is true without
        // asking hasNoCode.
        return !formulaInfo.hasValidCode() || formulaInfo.hasNoCode();
    }

    public FormulaInfo getFormulaInfo()
    {
        return formulaInfo;
    }

    @Override
    public int hashCode()
    {
        if (hashCache==0)
        {
            // Folds onto the base hash the same five FormulaInfo properties that equals compares,
            // so equal fields hash equally. The result is cached because building it takes several
            // FormulaInfo calls.
            int hashCode = super.hashCode();

            hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaInfo.getText());
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaInfo.getSyntax());
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaInfo.dependsOnGlobalVariables());
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaInfo.dependsOnSharedVariables());
            hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaInfo.dependsOnStringComparison());

            hashCache = hashCode;
        }

        return hashCache;
    }

    /**
     * FormulaFieldBase.equals requires identical runtime classes, so any o that passes it is a
     * FormulaField and the later cast cannot fail. The instanceof checks before it only reject
     * non-formula fields and route CachedFormulaField objects to their own equals.
     */
    @Override
    public boolean equals(Object o)
    {
        // Do a reference equality test first
        if (this == o)
        {
            return true;
        }

        // Check that the classes are compatible
        if (o == null || !(o instanceof FormulaFieldBase))
        {
            return false;
        }

        // If the other object is a CachedFormulaField defer to that class' equals() method
        if (o instanceof CachedFormulaField)
        {
            // That class's equals is called with this field as its argument, so comparisons
            // between the two types follow its rules in either order.
            return ((CachedFormulaField)o).equals(this);
        }

        // If base class' equals() method fails then we are done
        if (!super.equals(o))
        {
            return false;
        }

        // Get the other FormulaField for comparison
        FormulaField other = (FormulaField)o;

        // OK now compare the formula strings
        return EqualsUtil.areEqual(formulaInfo.getText(), other.formulaInfo.getText()) &&
               EqualsUtil.areEqual(formulaInfo.getSyntax(), other.formulaInfo.getSyntax()) &&
               EqualsUtil.areEqual(formulaInfo.dependsOnGlobalVariables(), other.formulaInfo.dependsOnGlobalVariables()) &&
               EqualsUtil.areEqual(formulaInfo.dependsOnSharedVariables(), other.formulaInfo.dependsOnSharedVariables()) &&
               EqualsUtil.areEqual(formulaInfo.dependsOnStringComparison(), other.formulaInfo.dependsOnStringComparison());
    }

}
