/*
 * Represents whether a report object is shown always, never or under some condition, as three
 * shared instances with codes 0, 1 and 2. Integer codes map back to those instances and to
 * readable names, and an unknown code fails an assertion. getVisibility works out the value for a
 * report object from its suppress, suppress-if-zero, grow and subreport settings, checked in a
 * fixed order so the first match wins.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldObject;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.NumericFieldProperties;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.SubreportObject;
import com.jalrolor.reports.reportdefinition.TextObject;

public class ObjectVisibility
{
    /**
     * The codes run 0, 1 and 2 in the order declared, each one the previous plus one.
     */
    public static final int ALWAYS_VISIBLE_CODE = 0;
    public static final int NEVER_VISIBLE_CODE = ALWAYS_VISIBLE_CODE + 1;
    public static final int CONDITIONALLY_VISIBLE_CODE = NEVER_VISIBLE_CODE + 1;
    public static final ObjectVisibility alwaysVisible = new ObjectVisibility(ALWAYS_VISIBLE_CODE);
    public static final ObjectVisibility neverVisible = new ObjectVisibility(NEVER_VISIBLE_CODE);
    public static final ObjectVisibility conditionallyVisible = new ObjectVisibility(CONDITIONALLY_VISIBLE_CODE);
    /**
     * Set only by the private constructor, so callers get instances through the constants or
     * fromCode.
     */
    private final int code;

    private ObjectVisibility(final int code)
    {
        this.code = code;
    }

    public static ObjectVisibility fromCode(final int code)
    {
        switch (code)
        {
            case ALWAYS_VISIBLE_CODE:
                return alwaysVisible;
            case NEVER_VISIBLE_CODE:
                return neverVisible;
            case CONDITIONALLY_VISIBLE_CODE:
                return conditionallyVisible;
            // An unknown code fails the assertion and, if execution goes on, gets a fresh instance
            // that is none of the shared constants, so a comparison by identity with them is
            // false.
            default:
                CrystalAssert.assertTrue(false);
                return new ObjectVisibility(code);
        }
    }

    /**
     * Accepts exactly the codes 0, 1 and 2.
     */
    public static boolean isValidCode(final int code)
    {
        switch (code)
        {
            case ALWAYS_VISIBLE_CODE:
            case NEVER_VISIBLE_CODE:
            case CONDITIONALLY_VISIBLE_CODE:
                return true;
            default:
                return false;
        }
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        switch (code)
        {
            case ALWAYS_VISIBLE_CODE:
                return "alwaysVisible";
            case NEVER_VISIBLE_CODE:
                return "neverVisible";
            case CONDITIONALLY_VISIBLE_CODE:
                return "conditionallyVisible";
            // An unknown code fails the assertion and gives an empty string.
            default:
                CrystalAssert.assertTrue(false);
                return "";
        }
    }

    /**
     * Precedence order: a suppress formula gives conditional, and the object-level suppress flag
     * gives never. Then suppress-if-zero, a field or text object that can grow and a subreport
     * suppressed when blank give conditional. Only if none of these applies is the object always
     * visible.
     */
    public static ObjectVisibility getVisibility(final ReportObject reportObject)
    {
        ReportObjectProperties objectProperties = reportObject.getProperties();
        if (!com.jalrolor.reports.reportdefinition.FormulaFieldDefinition.isNullOrInvalid(objectProperties.getSuppressFormula()))
        {
            return ObjectVisibility.conditionallyVisible;
        }
        if (objectProperties.isSuppress())
        {
            return ObjectVisibility.neverVisible;
        }

        if (reportObject instanceof FieldObject)
        {
            FieldProperties reportFieldProperties = ((FieldObject) reportObject).getFieldProperties();
            ValueType vType = reportObject.getFieldDefinition().getBaseValueType();

            NumericFieldProperties numericFieldProperties = null;
            // Only numeric-or-floating types and the currency type have a format to read; for
            // other types the suppress-if-zero check is skipped.
            if (vType.isNumericOrFloating())
            {
                numericFieldProperties = reportFieldProperties.getNumericFormat();
            }
            else if (vType == ValueType.currencyType)
            {
                numericFieldProperties = reportFieldProperties.getCurrencyFormat();
            }

            // Either the suppress-if-zero flag or a valid suppress-if-zero formula is enough to
            // give conditional visibility.
            if (numericFieldProperties != null)
                if (numericFieldProperties.isSuppressIfZero() || !FormulaFieldDefinition.isNullOrInvalid(numericFieldProperties.getSuppressIfZeroFormula()))
                {
                    return ObjectVisibility.conditionallyVisible;
                }
        }

        // A field object that can grow, by flag or formula, and a text object that can grow both
        // give conditional visibility. Only the object-level flag above yields neverVisible.
        boolean isSuppressed = false;
        if (reportObject instanceof FieldObject)
        {
            FieldProperties reportFieldProperties = ((FieldObject) reportObject).getFieldProperties();
            // The test reads the expand flag and formula from the object properties; the field
            // properties only need to be present.
            if (reportFieldProperties != null)
                isSuppressed = objectProperties.isExpand() || !FormulaFieldDefinition.isNullOrInvalid(objectProperties.getExpandFormula());
        }
        else if (reportObject instanceof TextObject)
        {
            TextObject textObject = (TextObject) reportObject;
            isSuppressed = textObject.isCanGrow();
        }
        if (isSuppressed)
        {
            return ObjectVisibility.conditionallyVisible;
        }
        // Subreports are reached only when no earlier rule matched, and then only the
        // suppress-if-blank setting counts.
        if (reportObject instanceof SubreportObject)
        {
            if (((SubreportObject) reportObject).getSubreportProperties().getSuppressIfBlank())
            {
                return ObjectVisibility.conditionallyVisible;
            }
        }

        return ObjectVisibility.alwaysVisible;

    }
}
