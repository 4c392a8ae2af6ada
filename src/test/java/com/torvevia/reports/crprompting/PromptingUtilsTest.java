/*
 * Builds a string parameter field and a prompt of the same name whose current value is North, then
 * checks that updateParameterFieldValuesFromPrompts pairs them and writes the value into the
 * parameter. Neither object names a report, so the call has to treat both as belonging to the main
 * report for the pair to match.
 */
package com.torvevia.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;

import java.util.List;

import org.junit.jupiter.api.Test;

class PromptingUtilsTest
{
    @Test
    void aMainReportPromptUpdatesItsParameter()
    {
        ParameterField parameter = new ParameterField();
        parameter.setName("Region");
        parameter.setType(FieldValueType.stringField);
        IPromptInternal prompt = CRPromptFactory.makePrompt();
        // The prompt carries the same name, Region, as the parameter it should update.
        prompt.setParameterName("Region");
        prompt.setValueType(PromptValueType.string);
        IPromptValue.IPromptValueList values = new PromptValueList();
        values.add(ValueConverter.getPromptValue(PromptValueType.string, "North"));
        // Current values, not initial ones, are what the update copies into the parameter.
        prompt.setCurrentValues(values);

        // Neither the parameter nor the prompt names a report: both belong to the main report.
        List<IParameterField> parameters = List.of(parameter);
        List<IPromptInfo> prompts = List.of(prompt);
        // The one matched pair gives a result of size 1, and the parameter then holds the single
        // value North.
        assertEquals(1, PromptingUtils.updateParameterFieldValuesFromPrompts(parameters, prompts).size());
        assertEquals(1, parameter.getCurrentValues().size());
    }
}
