/*
 * Defines the two kinds of condition formula a subreport object can carry as fixed singleton
 * instances, each holding an int code. from_int and from_string map a code or its text name back
 * to the shared instance, and toString and value give them back, so instances can be compared with
 * ==. The text names match what SubreportObjectConditionFormulas reads from an "ID" element.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

/**
 * The SubreportObjectConditionFormulaType ID. Used to identify IConditionFormula
 * object type.
 * For Subreport object, we have these types.
 */
public class SubreportObjectConditionFormulaType extends ConditionFormulaType{
    public static final int _onDemandCaption =0;
    public static final int _previewTabCaption = 1;
    public static final SubreportObjectConditionFormulaType onDemandCaption = new SubreportObjectConditionFormulaType(_onDemandCaption);
    public static final SubreportObjectConditionFormulaType previewTabCaption = new SubreportObjectConditionFormulaType(_previewTabCaption);

    private int code=0;

    /**
     * The constructor is private, so the two constants above are the only instances.
     */
    private SubreportObjectConditionFormulaType (int value) {
        code = value;
    }

    /**
     * For example, from_int(1) returns previewTabCaption. Any other code, such as 2, throws
     * IndexOutOfBoundsException.
     */
    public static final SubreportObjectConditionFormulaType from_int (int i) {
        switch (i) {
            case _onDemandCaption: return onDemandCaption;
            case _previewTabCaption: return previewTabCaption;
            default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is case-sensitive. Unknown text throws IllegalArgumentException, and a null string
     * throws NullPointerException from equals.
     */
    public static final SubreportObjectConditionFormulaType from_string (String s) {
        if (s.equals("OnDemandCaption")) return SubreportObjectConditionFormulaType.onDemandCaption;
        if (s.equals("PreviewTabCaption")) return SubreportObjectConditionFormulaType.previewTabCaption;
        throw new IllegalArgumentException();
    }

    public String toString () {
        switch (code) {
            case _onDemandCaption: return "OnDemandCaption";
            case _previewTabCaption: return "PreviewTabCaption";
            default: return null;
        }
    }

    public int value () {
        return code;
    }


}
