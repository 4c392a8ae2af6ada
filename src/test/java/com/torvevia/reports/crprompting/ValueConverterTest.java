/*
 * Tests ValueConverter three ways: a number parameter's current values, one discrete value with a
 * description and one range open at the top, convert to prompt values and back without loss; a
 * null value list becomes an empty list with the flag true and null with false; and a string value
 * is a hierarchical formula value keeping its ancestors only when the ancestor list has entries.
 */
package com.torvevia.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValue.IHierarchical;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import org.junit.jupiter.api.Test;

class ValueConverterTest
{
    @Test
    void parameterValuesSurviveTheTripThroughPromptValues()
    {
        ParameterField parameter = new ParameterField();
        parameter.setType(FieldValueType.numberField);
        Values values = new Values();
        ParameterFieldDiscreteValue discrete = new ParameterFieldDiscreteValue();
        // Values are stored as Double; the checks below read them through Number so they do not
        // depend on the boxed type returned.
        discrete.setValue(Double.valueOf(7));
        discrete.setDescription("seven");
        values.add(discrete);
        ParameterFieldRangeValue range = new ParameterFieldRangeValue();
        range.setBeginValue(Double.valueOf(1));
        range.setLowerBoundType(RangeValueBoundType.inclusive);
        // noBound leaves the range with no end, so only the begin value is set.
        range.setUpperBoundType(RangeValueBoundType.noBound);
        values.add(range);
        parameter.setCurrentValues(values);

        IPromptValue.IPromptValueList promptValues = ValueConverter.getPromptValues(parameter);
        assertEquals(2, promptValues.size());
        // The second prompt value is the range, so the discrete and range entries keep their
        // order.
        assertTrue(promptValues.get(1) instanceof IPromptValue.IRange);

        // Converting back rebuilds a Values list in the same order: the discrete value at index 0
        // and the range at index 1, each with its bound types and description.
        Values back = ValueConverter.getParameterFieldValues(promptValues, false);
        IParameterFieldDiscreteValue d = (IParameterFieldDiscreteValue) back.get(0);
        assertEquals(7.0, ((Number) d.getValue()).doubleValue());
        assertEquals("seven", d.getDescription());
        IParameterFieldRangeValue r = (IParameterFieldRangeValue) back.get(1);
        assertEquals(1.0, ((Number) r.getBeginValue()).doubleValue());
        assertEquals(RangeValueBoundType.inclusive, r.getLowerBoundType());
        assertEquals(RangeValueBoundType.noBound, r.getUpperBoundType());
    }

    @Test
    void missingValuesAreEmptyOnlyForAnOptionalPrompt()
    {
        // With null input, true gives an empty Values list while false gives null, so callers
        // using false must check for null.
        assertEquals(0, ValueConverter.getParameterFieldValues(null, true).size());
        assertNull(ValueConverter.getParameterFieldValues(null, false));
    }

    @Test
    void ancestorsAreKeptOnStringValues()
    {
        IPromptValue.IPromptValueList ancestors = new PromptValueList();
        ancestors.add(ValueConverter.getPromptValue(PromptValueType.string, "Europe"));
        // Europe is passed as the one ancestor of Paris.
        FormulaValue value = ValueConverter.getNonMemberFormulaValue(PromptValueType.string, "Paris", ancestors);
        assertEquals(1, ((IHierarchical) value).getAncestors().size());
        // An empty ancestor list gives a plain formula value rather than an IHierarchical one.
        assertTrue(!(ValueConverter.getNonMemberFormulaValue(PromptValueType.string, "Paris",
                new PromptValueList()) instanceof IHierarchical));
    }
}
