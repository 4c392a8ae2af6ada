package com.dranetor.reports.ufltoexternalfunctionbridge;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaFunction;

/**
 * A public structure used to aggregate information about a given function.
 *
 */
public final class FunctionInformation {

    /** The instance of this function in the library.  */
    public FormulaFunction functionInstance;

    /** The type of value returned by this function.  */
    public FormulaValueType returnType;

    /** The definition string of the function.   */
    public String functionDefinitionString;

    /** An example showing how to use this function.   */
    public String functionExample;

    /** A "programmers" template showing how to use this function.  */
    public String functionTemplate;

    /** The fully qualified library class name for this function.  */
    public String functionLibrary;

    /** True if the function is impure.  */
    public boolean isImpure;
}
