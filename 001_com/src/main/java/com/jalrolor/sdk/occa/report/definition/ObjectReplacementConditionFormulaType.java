/*
 * Defines two keys for replacement condition formulas, leftPosition with code 0 and width with
 * code 1, as shared instances that can only be built here. from_int and from_string map a code or
 * an XML name to its instance, and toString returns the name, so the two directions agree; for
 * example from_string("Width").value() is 1.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public class ObjectReplacementConditionFormulaType extends ConditionFormulaType
{
    public static final int _leftPosition = 0;
    public static final int _width = 1;
    public static final ObjectReplacementConditionFormulaType leftPosition = new ObjectReplacementConditionFormulaType(0);
    public static final ObjectReplacementConditionFormulaType width = new ObjectReplacementConditionFormulaType(1);
    private int code = 0;

    private ObjectReplacementConditionFormulaType(final int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }

    /**
     * Codes other than 0 and 1 throw IndexOutOfBoundsException.
     */
    public static final ObjectReplacementConditionFormulaType from_int(final int n) {
        switch (n) {
            case 0: {
                return ObjectReplacementConditionFormulaType.leftPosition;
            }
            case 1: {
                return ObjectReplacementConditionFormulaType.width;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Accepts exactly "LeftPosition" or "Width", case-sensitive; anything else throws
     * IllegalArgumentException.
     */
    public static final ObjectReplacementConditionFormulaType from_string(final String s) {
        if (s.equals("LeftPosition")) {
            return ObjectReplacementConditionFormulaType.leftPosition;
        }
        if (s.equals("Width")) {
            return ObjectReplacementConditionFormulaType.width;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        switch (this.code) {
            case 0: {
                return "LeftPosition";
            }
            case 1: {
                return "Width";
            }
            default: {
                return null;
            }
        }
    }
}
