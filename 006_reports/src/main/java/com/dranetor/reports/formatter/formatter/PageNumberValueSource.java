package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.Positioned;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelOperand;

/**
 * Keeps page number information to calculate the value of page number special 
 * fields instead of the normal valuesource specified in the constructor.
 */
public class PageNumberValueSource extends FieldValueSource
{

    /**
     * The value source to use for anything other than a page number special var field
     */
    private final ChangeContext valueSource;

    /**
     * The page number information that we use for values
     */
    private final Positioned specialVars;


    public PageNumberValueSource(ChangeContext valueSource, Positioned specialVars)
    {
        this.valueSource = valueSource;
        this.specialVars = specialVars;
    }


    /**
     * If the specified field is a special var field
     * ({@link #isSpecialField(FieldDefinition2)}), then computes the value 
     * by calling {@link #computeSpecialValue(FieldDefinition2)}. 
     * Otherwise returns the value extracted from the specified data source.
     */
    public Value getValue(FieldDefinition2 fieldDefinition) throws ChangeException
    {
        // Special fields are answered from specialVars only when it is set. With null specialVars,
        // every field goes to the wrapped source.
        if (specialVars != null && isSpecialField(fieldDefinition))
        {
            return computeSpecialValue(fieldDefinition);
        }
        else
        {
            return valueSource.getValue(fieldDefinition);
        }
    }


    /**
     * Just calls through to the valueSource
     */
    public Value getFormulaValue(HierarchyLevelOperand formulaValue)
    {
        return valueSource.getFormulaValue(formulaValue);
    }


    /**
     * Returns <code>true</code> if the specified fieldDefinition is a page 
     * number special variable field, and if specialVars is non-null.
     */
    private boolean isSpecialField(FieldDefinition2 fieldDefinition)
    {

        if (specialVars != null && fieldDefinition != null)
        {
            if (fieldDefinition instanceof SpecialVarField)
            {
                // Only the three codes handled by computeSpecialValue are claimed, and every other
                // field goes to the wrapped source. Keep this list in step with that switch, or
                // its default case asserts.
                switch (((SpecialVarField)fieldDefinition).getSpecialVarType().getCode())
                {
                    case 7:
                    case 9:
                    case 17:
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }


    /**
     * Assuming specialVars and fieldDefinition are both non-null, computes a 
     * value based on the type of the specified field.
     * @param fieldDefinition must be an instance of {@link SpecialVarField}.
     */
    private Value computeSpecialValue(FieldDefinition2 fieldDefinition)
    {
        CrystalAssert.check(specialVars != null);
        CrystalAssert.check(fieldDefinition instanceof SpecialVarField, "Field not an instance of SpecialVarFieldDefinition");
        SpecialVarField svField = (SpecialVarField)fieldDefinition;

        int specialType = svField.getSpecialVarType().getCode();
        switch (specialType)
        {
            // page number
            case 7:
                // getLeft supplies the current page number, and getTop supplies the total, which
                // is used only while isVisible is true.
                return NumberValue.fromLong(specialVars.getLeft());
            // total page count, only when known
            case 9:
                // While the total is not known, the total-page-count field has a null value.
                if (specialVars.isVisible())
                    return NumberValue.fromLong(specialVars.getTop());
                else
                    return null;
            // "page N of M" text
            case 17:
                CrystalResources rb;
                // Message text comes from the data engine resources, in the locale of the field's
                // document.
                rb = DataEngineResources.getInstance(svField.getParent().getDocument().getLocale());

                String result;
                // Without a known total, the single-number message is used: for example, "PageN"
                // with 3 rather than "PageNofM" with 3 and 12.
                if (specialVars.isVisible())
                    result = rb.loadMessage("PageNofM", new Object[] { new Integer(specialVars.getLeft()), new Integer(specialVars.getTop()) });
                else
                    result = rb.loadMessage("PageN", specialVars.getLeft());

                return StringValue.fromString(result);

            default:
                {
                    // Reached only if isSpecialField accepts a code that this switch does not
                    // handle.
                    CrystalAssert.check(false, "Unknown special var field type");
                    return null;
                }
        }
    }
    
}
