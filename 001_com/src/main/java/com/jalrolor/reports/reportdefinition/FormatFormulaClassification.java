/*
 * Maps integer format-formula classification codes to a fixed set of shared instances, so callers
 * can compare classifications by identity instead of by number. Each of the fifteen codes, 0 to
 * 14, gets one instance, created once during class initialization, and the named aliases reuse
 * fourteen of them. fromCode turns a stored int back into its instance, and getCode gives the int
 * back. Because the constructor is private and the class final, the only instances that exist are
 * these, plus any that fromCode builds for a code outside the range.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The FormatFormulaClassification is an enumeration of the various possible purposes
 * of a format formula.
 * 
 */
public final class FormatFormulaClassification
{
    /**
     * The codes run consecutively from 0 to 14, and fromCode's switch has a case for each one.
     * Adding a code therefore needs a new constant, a new instance and a new case.
     */
    public static final int   CODE_0                    = 0;
    public static final int   CODE_1                    = 1;
    public static final int   CODE_2                    = 2;
    public static final int   CODE_3                    = 3;
    public static final int   CODE_4                    = 4;
    public static final int   CODE_5                    = 5;
    public static final int   CODE_6                    = 6;
    public static final int   CODE_7                    = 7;
    public static final int   CODE_8                    = 8;
    public static final int   CODE_9                    = 9;
    public static final int   CODE_10                   = 10;
    public static final int   CODE_11                   = 11;
    public static final int   CODE_12                   = 12;
    public static final int   CODE_13                   = 13;
    public static final int   CODE_14                   = 14;

    /**
     * singleton objects
     */
    public static final FormatFormulaClassification KIND_0 = new FormatFormulaClassification(CODE_0);
    public static final FormatFormulaClassification KIND_1 = new FormatFormulaClassification(CODE_1);
    public static final FormatFormulaClassification KIND_2 = new FormatFormulaClassification(CODE_2);
    public static final FormatFormulaClassification KIND_3 = new FormatFormulaClassification(CODE_3);
    public static final FormatFormulaClassification KIND_4 = new FormatFormulaClassification(CODE_4);
    public static final FormatFormulaClassification KIND_5 = new FormatFormulaClassification(CODE_5);
    public static final FormatFormulaClassification KIND_6 = new FormatFormulaClassification(CODE_6);
    public static final FormatFormulaClassification KIND_7 = new FormatFormulaClassification(CODE_7);
    public static final FormatFormulaClassification KIND_8 = new FormatFormulaClassification(CODE_8);
    public static final FormatFormulaClassification KIND_9 = new FormatFormulaClassification(CODE_9);
    public static final FormatFormulaClassification KIND_10 = new FormatFormulaClassification(CODE_10);
    public static final FormatFormulaClassification KIND_11 = new FormatFormulaClassification(CODE_11);
    public static final FormatFormulaClassification KIND_12 = new FormatFormulaClassification(CODE_12);
    public static final FormatFormulaClassification KIND_13 = new FormatFormulaClassification(CODE_13);
    /**
     * KIND_14 has no named alias below, so it can be reached only as KIND_14 itself or through
     * fromCode(14).
     */
    public static final FormatFormulaClassification KIND_14 = new FormatFormulaClassification(CODE_14);

    /**
     * The classifications by the names FormatFormulaFieldDefinition.classify returns, in the order
     * it first returns them. Callers only compare them by identity; the codes are not stored.
     */
    public static final FormatFormulaClassification none = KIND_0;
    /**
     * These aliases must stay below the KIND fields. Static fields initialize in textual order, so
     * an alias declared above its KIND field would capture null.
     */
    public static final FormatFormulaClassification general = KIND_1;
    public static final FormatFormulaClassification number = KIND_2;
    public static final FormatFormulaClassification booleanOutput = KIND_3;
    public static final FormatFormulaClassification date = KIND_4;
    public static final FormatFormulaClassification time = KIND_5;
    public static final FormatFormulaClassification border = KIND_6;
    public static final FormatFormulaClassification common = KIND_7;
    public static final FormatFormulaClassification section = KIND_8;
    public static final FormatFormulaClassification paragraph = KIND_9;
    public static final FormatFormulaClassification graphic = KIND_10;
    public static final FormatFormulaClassification textProperties = KIND_11;
    public static final FormatFormulaClassification stringProperties = KIND_12;
    public static final FormatFormulaClassification numericRange = KIND_13;

    // the actual code !
    private int               code                      = 0;
  

    /**
     * private ctor
     */
    private FormatFormulaClassification(final int code)
    {
        // The field initializer first sets code to 0, and this assignment then replaces it. Every
        // instance therefore holds the code it was built with.
        this.code = code;
    }

    /**
     * singleton generator
     */
    public static final FormatFormulaClassification fromCode(final int code)
    {
        FormatFormulaClassification ret = null;

        // Codes 0 to 14 return the shared instance, so fromCode(3) == KIND_3 and fromCode(3) ==
        // booleanOutput both hold. Repeated calls with the same code give the same object.
        switch (code)
        {
            case CODE_0:
            {
                ret = KIND_0;
                break;
            }
            case CODE_1:
            {
                ret = KIND_1;
                break;
            }
            case CODE_2:
            {
                ret = KIND_2;
                break;
            }
            case CODE_3:
            {
                ret = KIND_3;
                break;
            }
            case CODE_4:
            {
                ret = KIND_4;
                break;
            }
            case CODE_5:
            {
                ret = KIND_5;
                break;
            }
            case CODE_6:
            {
                ret = KIND_6;
                break;
            }
            case CODE_7:
            {
                ret = KIND_7;
                break;
            }
            case CODE_8:
            {
                ret = KIND_8;
                break;
            }
            case CODE_9:
            {
                ret = KIND_9;
                break;
            }
            case CODE_10:
            {
                ret = KIND_10;
                break;
            }
            case CODE_11:
            {
                ret = KIND_11;
                break;
            }
            case CODE_12:
            {
                ret = KIND_12;
                break;
            }
            case CODE_13:
            {
                ret = KIND_13;
                break;
            }
            case CODE_14:
            {
                ret = KIND_14;
                break;
            }
            default:
            {
                // Any other code, such as 15 or -1, reaches this branch, which builds a fresh
                // instance after the assertion call. For example, fromCode(15).getCode() returns
                // 15, but that object is not == to any constant, so identity checks against every
                // named kind come out false. Two calls with 15 also give two distinct objects.
                CrystalAssert.assertTrue(false);
                ret = new FormatFormulaClassification(code);
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the int the instance was built with, which for each shared instance equals the
     * matching CODE constant. For codes 0 to 14, fromCode(x.getCode()) returns x itself.
     */
    public int getCode()
    {
        return code;
    }
}
