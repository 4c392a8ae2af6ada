/*
 * Represents the three visibility states of a report object as shared constant instances keyed by
 * an int, and classifies a report object into one of them. forObject checks the object's
 * properties in a fixed order and returns at the first rule that applies, so a suppress formula
 * outranks the plain suppressed flag, which outranks the field, growth and subreport checks. of
 * maps an int back to its shared instance, isValid tests whether an int is one of the three, and
 * toString gives each state's name.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;

public final class ObjectVisibility {
    public static final int ALWAYS_VISIBLE_VALUE = 0;
    public static final int NEVER_VISIBLE_VALUE = 1;
    public static final int CONDITIONALLY_VISIBLE_VALUE = 2;
    /**
     * The literals passed here must match the _VALUE constants above, since of and toString switch
     * on those same numbers.
     */
    public static final ObjectVisibility ALWAYS_VISIBLE = new ObjectVisibility(0);
    public static final ObjectVisibility NEVER_VISIBLE = new ObjectVisibility(1);
    public static final ObjectVisibility CONDITIONALLY_VISIBLE = new ObjectVisibility(2);
    // The names the section formatters and data processors use for the same three values.
    public static final ObjectVisibility alwaysVisible = ALWAYS_VISIBLE;
    public static final ObjectVisibility neverVisible = NEVER_VISIBLE;
    public static final ObjectVisibility conditionallyVisible = CONDITIONALLY_VISIBLE;
    private final int value;

    private ObjectVisibility(int value) {
        this.value = value;
    }

    /**
     * Returns the shared instance for 0 to 2, so callers can compare with ==; any other value
     * fails the assertion and yields a new instance that is none of the three constants.
     */
    public static ObjectVisibility of(int value) {
        switch (value) {
            case 0:
                return ALWAYS_VISIBLE;
            case 1:
                return NEVER_VISIBLE;
            case 2:
                return CONDITIONALLY_VISIBLE;
            default:
                CrystalAssert.ASSERT(false);
                return new ObjectVisibility(value);
        }
    }

    public static boolean isValid(int value) {
        switch (value) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        switch (this.value) {
            case 0:
                return "alwaysVisible";
            case 1:
                return "neverVisible";
            case 2:
                return "conditionallyVisible";
            default:
                // An unknown value fails the assertion and gives an empty string.
                CrystalAssert.ASSERT(false);
                return "";
        }
    }

    public static ObjectVisibility forObject(ReportObject reObj) {
        // Stays the result only if no rule below returns first.
        ObjectVisibility visibility = ALWAYS_VISIBLE;
        ReportObjectProperties oprops = reObj.getObjectProperties();
        // A suppress formula with code wins even when the suppressed flag is also set, because the
        // formula decides per instance.
        if (!FormulaFieldDefinition.isNullOrNoCode(oprops.getSuppressFormula())) {
            return CONDITIONALLY_VISIBLE;
        }
        if (oprops.isSuppressed()) {
            return NEVER_VISIBLE;
        }
        if (reObj instanceof FieldObject) {
            FieldObject fo = (FieldObject) reObj;
            FieldProperties fprops = fo.getFieldProperties();
            FieldDefinition fd = fo.getFieldDefinition();
            // A field object without a definition is never visible, and this check must come
            // before its value type is read.
            if (fd == null) {
                return NEVER_VISIBLE;
            }
            ValueType vt = fd.getValueType();
            NumericFieldProperties nprops = null;
            // Numbers use the numeric properties and currency uses the currency properties; for
            // example, a currency field with suppress-zero set returns conditional, while a string
            // field skips this check.
            if (vt.isNumber()) {
                nprops = fprops.getNumericProperties();
            } else if (vt == ValueType.currency) {
                nprops = fprops.getCurrencyFieldProperties();
            }
            if (nprops != null && (nprops.isSuppressZero() || !FormulaFieldDefinition.isNullOrNoCode(nprops.getSuppressIfZeroFormula()))) {
                return CONDITIONALLY_VISIBLE;
            }
        }
        boolean canGrow = false;
        if (reObj instanceof FieldObject) {
            FieldProperties fprops2 = ((FieldObject) reObj).getFieldProperties();
            // Missing field properties leave canGrow false.
            if (fprops2 != null) {
                // The field's own flag with its formula: suppress if duplicated, which the data processor decides
                // per record (checkSuppressIfDuplicateForObjectInstance).
                canGrow = fprops2.getSuppressIfDuplicate() || !FormulaFieldDefinition.isNullOrNoCode(fprops2.getSuppressIfDuplicateFormula());
            }
        } else if (reObj instanceof TextObject) {
            canGrow = ((TextObject) reObj).isGrowable();
        }
        // A field suppressed if duplicated, by flag or by formula, and a text object that can grow are treated as
        // conditional.
        if (canGrow) {
            return CONDITIONALLY_VISIBLE;
        }
        // Reached only when no earlier rule fired, so a subreport suppressed if blank becomes
        // conditional.
        if ((reObj instanceof SubreportObject) && ((SubreportObject) reObj).getSubreportProperties().isSuppressIfBlank()) {
            return CONDITIONALLY_VISIBLE;
        }
        // No rule applied, so the object is always visible.
        return visibility;
    }
}
