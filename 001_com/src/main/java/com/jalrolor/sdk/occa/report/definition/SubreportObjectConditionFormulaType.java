package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

/**
 * The conditional formulas of a subreport object.
 */
public class SubreportObjectConditionFormulaType extends ConditionFormulaType {
    // private constructor
    private SubreportObjectConditionFormulaType(int in) {

        // Each code is built only once, as one of the constants below, so instances may be
        // compared with ==.
        this.code = in;
    }

    /**
     * Constant for the OnDemandCaption formula.
     */
    public static final int _onDemandCaption = 0;

    /**
     * Constant for the PreviewTabCaption formula.
     */
    public static final int
            _previewTabCaption = 1;




    /**
     * An instance of SubreportObjectConditionFormulaType for the OnDemandCaption formula.
     */
    public static final SubreportObjectConditionFormulaType onDemandCaption = new SubreportObjectConditionFormulaType(_onDemandCaption);

    /**
     * An instance of SubreportObjectConditionFormulaType for the PreviewTabCaption formula.
     */
    public static final SubreportObjectConditionFormulaType previewTabCaption = new SubreportObjectConditionFormulaType(_previewTabCaption);





    // The numeric value of this formula type.
    private int code = 0;

    /**
     * Translate a java.int back into an  SubreportObjectConditionFormulaType enumeration.
     *
     * @param input_code java.int
     * @return SubreportObjectConditionFormulaType enum
     */
    public static final SubreportObjectConditionFormulaType from_int(int input_code) {
        // Any code other than 0 or 1 throws IndexOutOfBoundsException rather than returning null.
        switch (input_code) {
            case _onDemandCaption:
                return onDemandCaption;
            case _previewTabCaption:
                return previewTabCaption;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Translate an exact string back into a SubreportObjectConditionFormulaType enumeration.
     *
     * @param input_string java.lang.String
     * @return SubreportObjectConditionFormulaType enum
     */
    public static final SubreportObjectConditionFormulaType from_string(String input_string) {
        // Matching is case-sensitive; any other string, such as "ondemandcaption", throws
        // IllegalArgumentException. A null input throws NullPointerException.
        if (input_string.equals("OnDemandCaption"))
            return onDemandCaption;
        else if (input_string.equals("PreviewTabCaption"))
            return previewTabCaption;
        else                throw new IllegalArgumentException();

    }

    /**
     * Turns the value into a textual representation.
     *
     * @return java.lang.String
     */
    public String toString() {
        // The strings returned here are the ones from_string accepts, so writing a value and
        // reading it back gives the same constant.
        switch (code) {
            case _onDemandCaption:
                return "OnDemandCaption";
            case _previewTabCaption:
                return "PreviewTabCaption";
            default:
                return null;
        }
    }

    /**
     * Translate this enum into a java.int value.
     *
     * @return java.int
     */
    public int value() {
        return this.code;
    }
}
