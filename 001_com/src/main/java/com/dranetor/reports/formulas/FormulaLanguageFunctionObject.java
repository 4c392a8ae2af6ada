package com.dranetor.reports.formulas;

/**
 * <p>
 * A <code>FormulaLanguageFunctionObject</code> describes a function: its name,
 * its arguments and the syntaxes in which it is available.
 * </p>
 */
public interface FormulaLanguageFunctionObject extends FormulaLanguageObject
{
    /**
     * Return an array of an arbitrary number of <code>FormulaLanguageFunctionArgumentObject</code>s
     * which are the arguments to this function.
     */
    FormulaLanguageFunctionArgumentObject[]  getArgumentObjects();


    /**
     * <p>
     * Return the <code>FormulaInfo.Syntax</code> objects in which this function is available.
     * </p>
     */
    FormulaInfo.Syntax[]  getSyntaxes();


    /**
     * <p>
     * Return the array of <code>Syntax</code> objects in which this function should be visible.
     * </p>
     *
     * @see  #getSyntaxes()
     */
    FormulaInfo.Syntax[]  getVisibleSyntaxes();
}
