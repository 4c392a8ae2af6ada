package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.Set;

/**
 * This interface exposes behavior relating to a Formula or LON. It includes
 * operations to query and manipulate a formulas type, compilation status, the
 * current formula operand it represents and its name.
 */
public interface FormulaDefinitionBase extends OperandField
{
    /**
     * Gets the formula info this formula is represented by. The returned
     * FormulaInfo is guaranteed not to be null
     */
    public abstract FormulaInfo getFormulaInfo();

    /**
     * Returns true if this formula is a custom function, and false if it is a
     * regular ("old") formula.
     */
    public abstract boolean isCustomFunction();

    /**
     * Compiles this formula.
     * 
     * @param ctx The context in which the formula is compiled
     */
    public abstract void compile(FormulaContext ctx) throws FormulaException;

    /**
     * Returns the target formula value type of top level node in this formula's
     * parsed tree
     */
    public abstract FormulaValueType getRequiredFormulaValueType();

    /**
     * Returns the set of all allowed top level formula value types.
     */
    public abstract Set<FormulaValueType> getAllowedFormulaValueTypes();

    /**
     * Notification that the related FormulaInfo has been updated.
     */
    public abstract void formulaInfoUpdated();
}
