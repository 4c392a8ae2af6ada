package com.dranetor.sdk.occa.report.data;

/**
 * This class is an enumerated type.
 */
public class RunningTotalConditionFormulaType extends ConditionFormulaType
{
    /**
     * Codes 0 and 1 are what fromInt accepts and what value returns for the two instances.
     */
    public static final int EVALUATE_FORMULA_CODE = 0;
    public static final int RESET_FORMULA_CODE = 1;

    /**
     * RunningTotalConditionFormulaType.EvaluateFormula
     */
    public static final RunningTotalConditionFormulaType EVALUATE_FORMULA = new RunningTotalConditionFormulaType(
            RunningTotalConditionFormulaType.EVALUATE_FORMULA_CODE);

    /**
     * RunningTotalConditionFormulaType.ResetFormula
     */
    public static final RunningTotalConditionFormulaType RESET_FORMULA = new RunningTotalConditionFormulaType(RunningTotalConditionFormulaType.RESET_FORMULA_CODE);

    /**
     * Only set by the private constructor, so it is always either EVALUATE_FORMULA_CODE or
     * RESET_FORMULA_CODE.
     */
    private int code = 0;
    private final static String EVALUATE_FORMULA_NAME = "EvaluateFormula";
    private final static String RESET_FORMULA_NAME = "ResetFormula";

    /**
     * Default constructor is private to avoid illegal enumeration values. No validation is performed on a
     * RunningTotalConditionFormulaType object to check whether it has a valid enumeration value or not ; it is assumed that it
     * has a valid enumeration value. The only valid enumeration values take on <code>EVALUATE_FORMULA</code> or <code>
     * RESET_FORMULA</code> values defined for this type.
     * 
     * @param value the specified enumeration value - should be one of 2 values defined above.
     */
    private RunningTotalConditionFormulaType(int value)
    {
        code = value;
    }

    /**
     * @param index the index into this enumeration.
     * @return the enumeration corresponding to the specified index
     */
    public final static RunningTotalConditionFormulaType fromInt(int index)
    {
        RunningTotalConditionFormulaType retval;
        switch (index)
        {
        case EVALUATE_FORMULA_CODE:
            retval = EVALUATE_FORMULA;
            break;
        case RESET_FORMULA_CODE:
            retval = RESET_FORMULA;
            break;
        default:
            // in this case the user passed in an index that is not within the
            // range of valid values
            throw new IndexOutOfBoundsException();
        }
        return retval;
    }

    /**
     * @param value the specified enumeration value is one of the two Strings defined above
     * @return the enumeration corresponding to the specified String
     */
    public final static RunningTotalConditionFormulaType fromString(String value)
    {
        // Case-sensitive match. Unlike fromInt, an unknown name throws IllegalArgumentException,
        // and a null name throws NullPointerException.
        if (value.equals(EVALUATE_FORMULA_NAME)) { return EVALUATE_FORMULA; }
        if (value.equals(RESET_FORMULA_NAME)) { return RunningTotalConditionFormulaType.RESET_FORMULA; }
        throw new IllegalArgumentException();
    }

    public String toString()
    {
        switch (code)
        {
        case EVALUATE_FORMULA_CODE:
            return EVALUATE_FORMULA_NAME;
        case RESET_FORMULA_CODE:
            return RESET_FORMULA_NAME;
        default:
            return null;
        }
    }

    /**
     * @return either value <code>EVALUATE_FORMULA_CODE</code> or <code>RESET_FORMULA_CODE</code> for this enumeration.
     */
    public int value()
    {
        return code;
    }
}
