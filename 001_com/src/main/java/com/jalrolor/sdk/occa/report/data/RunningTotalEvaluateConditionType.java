/*
 * A fixed set of four running-total evaluation conditions, each a shared instance with an int code
 * from 0 to 3 and a string name. from_int and from_string map codes and names to those same
 * instances, so identity comparison works, and toString gives the name back. The formula
 * condition's name is "OnFormula", not "UseFormula".
 */
package com.jalrolor.sdk.occa.report.data;

public final class RunningTotalEvaluateConditionType {
    public static final int _foreachrecord = 0;
    public static final int _onchangeoffield = 1;
    public static final int _onchangeofgroup = 2;
    public static final int _useformula = 3;
    public static final RunningTotalEvaluateConditionType foreachrecord = new RunningTotalEvaluateConditionType(0);
    public static final RunningTotalEvaluateConditionType onchangeoffield = new RunningTotalEvaluateConditionType(1);
    public static final RunningTotalEvaluateConditionType onchangeofgroup = new RunningTotalEvaluateConditionType(2);
    public static final RunningTotalEvaluateConditionType useformula = new RunningTotalEvaluateConditionType(3);
    private int value = 0;

    /**
     * The constructor is private, so the four constants below are the only instances.
     */
    private RunningTotalEvaluateConditionType(int value) {
        this.value = value;
    }

    /**
     * For example, from_int(2) returns onchangeofgroup, and any code outside 0 to 3 throws
     * IndexOutOfBoundsException.
     */
    public static final RunningTotalEvaluateConditionType from_int(int value) {
        switch (value) {
            case 0:
                return foreachrecord;
            case 1:
                return onchangeoffield;
            case 2:
                return onchangeofgroup;
            case 3:
                return useformula;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The match is exact and case-sensitive. A null argument throws NullPointerException, and an
     * unknown name throws IndexOutOfBoundsException.
     */
    public static final RunningTotalEvaluateConditionType from_string(String s) {
        if (s.equals("ForEachRecord")) {
            return foreachrecord;
        } else if (s.equals("OnChangeOfField")) {
            return onchangeoffield;
        } else if (s.equals("OnChangeOfGroup")) {
            return onchangeofgroup;
        } else if (s.equals("OnFormula")) {
            return useformula;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The names match those accepted by from_string, so from_string(c.toString()) returns c for
     * each of the four constants.
     */
    public String toString() {
        switch (this.value) {
            case 0:
                return "ForEachRecord";
            case 1:
                return "OnChangeOfField";
            case 2:
                return "OnChangeOfGroup";
            case 3:
                return "OnFormula";
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
