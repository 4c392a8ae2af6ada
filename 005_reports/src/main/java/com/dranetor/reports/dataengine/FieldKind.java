package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldFormat;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;

/**
 * This class is an enumerated type that describes the three possible visibility conditions
 * for a field.
 */
public class FieldKind
{
    /** constant to represent the code for an always visible field **/
    public static final int ALWAYS_VISIBLE_CODE = 0;

    /** constant to represent the code for an always invisible field **/
    public static final int NEVER_VISIBLE_CODE = 1;

    /** constant to represent the code for a conditionallyVisible field **/
    public static final int CONDITIONALLY_VISIBLE_CODE = 2;

    /**
     * Constant to represent the visibility 'always visible'.
     */
    public static final FieldKind ALWAYS_VISIBLE = new FieldKind(ALWAYS_VISIBLE_CODE);

    /**
     * Constant to represent the visibility 'always invisible'.
     */
    public static final FieldKind NEVER_VISIBLE = new FieldKind(NEVER_VISIBLE_CODE);

    /**
     * Constant to represent the visibility 'visible iff some condition(s) are met'.
     */
    public static final FieldKind CONDITIONALLY_VISIBLE = new FieldKind(CONDITIONALLY_VISIBLE_CODE);

    /**
     * The integer code identifying this visibility.  <CODE>code</CODE> must
     * be one of the <CODE>*_CODE</CODE> constants above.
     */
    private final int code;

    /**
     * Private non-default constructor that creates an instance of this class with the specified code.
     * <P>
     *
     * @param _code the code for the field kind.
     */
    private FieldKind(int _code)
    {
        // Only the three constants above call this constructor, so code is always one of the three
        // *_CODE values.
        this.code = _code;
    }

    /**
     * Factory method that returns the field kind specified by the code.
     */
    public static FieldKind fromCode(final int code) throws IndexOutOfBoundsException{
        // Codes outside 0..2 throw; call isValidCode first when the code comes from stored or
        // outside data.
        switch (code) {
            case ALWAYS_VISIBLE_CODE:
                return ALWAYS_VISIBLE;
            case NEVER_VISIBLE_CODE:
                return NEVER_VISIBLE;
            case CONDITIONALLY_VISIBLE_CODE:
                return CONDITIONALLY_VISIBLE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns whether or not the integer is valid.
     */
    public static boolean isValidCode(int rec) {
        switch (rec) {
            case ALWAYS_VISIBLE_CODE:
            case NEVER_VISIBLE_CODE:
            case CONDITIONALLY_VISIBLE_CODE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the constant integer representing this instance.
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Returns the english representation of the instance.
     */
    public String toString()
    {
        // Every instance holds one of the three codes, so the assertion below cannot be reached.
        switch(code)
        {
            case ALWAYS_VISIBLE_CODE: return "alwaysVisible";
            case NEVER_VISIBLE_CODE: return "neverVisible";
            case CONDITIONALLY_VISIBLE_CODE: return"conditionallyVisible";
        }
        com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false);
        return ""; // cannot get here.
    }

    /**
     * Checks run in a fixed order and the first match wins. A suppress formula therefore outranks
     * the plain suppress flag.
     */
    public static FieldKind visibilityOf(ReportObject2 ro) {
        ReportObjectProperties roProps = ro.getFormatting();
        // A non-empty suppress formula gives CONDITIONALLY_VISIBLE even when isSuppressed() is
        // also true.
        if (!FormulaUtil.isNullOrEmpty(roProps.getSuppressFormula())) return CONDITIONALLY_VISIBLE;
        if (roProps.isSuppressed()) return NEVER_VISIBLE;
        if (ro instanceof LayoutElement) {
            FieldFormat format = ((LayoutElement) ro).getFormula();
            ValueType vt = ro.getFieldDefinition().getValueTypeCopy();
            NumericFieldProperties props = null;
            // Because of the else-if, the CURRENCY branch is reached only for value types that are
            // not numeric.
            if (format != null && vt.isNumeric()) {
                props = format.getBorder();
            } else if (format != null && vt == ValueType.CURRENCY) {
                props = format.getShadow();
            }
            // Suppress-if-zero, set either as a flag or as a formula, can hide the field at run
            // time, so the field is conditional.
            if (props != null
                    && (props.isSuppressIfZero()
                            || !FormulaUtil.isNullOrEmpty(props
                                    .getSuppressIfZeroFormula()))) {
                return CONDITIONALLY_VISIBLE;
            }
        }
        
        boolean isConditionallyVisible = false;
        if ( ro instanceof LayoutElement )
        {
            //suppress-if-duplicate only applies to LayoutElements
            FieldFormat format = ((LayoutElement) ro).getFormula();
            if (format != null) {
                isConditionallyVisible = format.isSuppressIfDuplicate()
                                || !FormulaUtil.isNullOrEmpty(format
                                        .getSuppressIfDuplicateFormula());
            }
        }
        else if ( ro instanceof TextObject )
        {
            // canGrow only applies to text objects
            isConditionallyVisible = ((TextObject)ro).isCanGrow();
        }
        // Suppress-if-duplicate on a LayoutElement, or canGrow on a TextObject, makes the object
        // conditionally visible.
        if (isConditionallyVisible) {
            return CONDITIONALLY_VISIBLE;
        }

        //A linked subreport is conditionally visible
        if (ro instanceof SubreportObject && ((SubreportObject)ro).getSubreportFormat().isLinked() )
        {
            return CONDITIONALLY_VISIBLE;
        }

        // No suppression rule applies, so the object is always shown.
        return ALWAYS_VISIBLE;
    }
}
