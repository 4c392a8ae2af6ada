/*
 * Tests a prompt made by CRPromptFactory.makePrompt: chooseInitialValues returns the function
 * initial values when that list has entries and the constant list when it is empty, and a deep
 * clone matches its source by content.
 */
package com.torvevia.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import org.junit.jupiter.api.Test;

class CRPromptFactoryTest
{
    @Test
    void functionInitialValuesWinOverConstantOnesUnlessEmpty()
    {
        IPromptInternal prompt = CRPromptFactory.makePrompt();
        IPromptValue.IPromptValueList constant = new PromptValueList();
        constant.add(ValueConverter.getPromptValue(PromptValueType.string, "a"));
        prompt.setConstantInitialValues(constant);
        prompt.setFunctionInitialValues(new PromptValueList());
        // An empty function list does not count, so the constant list object itself comes back.
        assertSame(constant, prompt.chooseInitialValues());

        IPromptValue.IPromptValueList function = new PromptValueList();
        function.add(ValueConverter.getPromptValue(PromptValueType.string, "b"));
        prompt.setFunctionInitialValues(function);
        // Once the function list has an entry it wins over the constant one.
        assertSame(function, prompt.chooseInitialValues());
    }

    @Test
    void aDeepCloneHasTheSameContent()
    {
        IPromptInternal prompt = CRPromptFactory.makePrompt();
        prompt.setParameterName("Region");
        prompt.setValueType(PromptValueType.string);
        prompt.setAllowMultipleValues(true);
        // clone(true) makes the deep copy; hasContent compares the values set above, not object
        // identity.
        assertTrue(prompt.hasContent(prompt.clone(true)));
    }
}
