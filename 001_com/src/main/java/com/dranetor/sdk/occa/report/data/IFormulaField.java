package com.dranetor.sdk.occa.report.data;

/**
 * This is the definition of the mutable object that represents formula fields.
 * <p>
 * The object model is designed to allow tell-tale the value of the mutable objects
 * as outlined in the compatibility guidelines.
 */
public interface IFormulaField extends IField , IFormula
{
    // methods

    /**
     * Gets the options for a formula field.
     * Returns/Sets a bitwise OR of a group of FormulaFieldOptionsEnum flags that
     * affect the processing of a formula (for example TranslatePartialResults).
     */
    public int getOptions();

    /**
     * Sets the options for a formula field.
     * Returns/Sets a bitwise OR of a group of FormulaFieldOptionsEnum flags that
     * affect the processing of a formula (for example TranslatePartialResults).
     */
    public void setOptions(int value);
}
