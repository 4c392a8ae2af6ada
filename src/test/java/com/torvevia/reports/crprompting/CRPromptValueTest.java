/*
 * Checks that a range with a null start and an end of 5 converts to a number prompt value, so the
 * type comes from the end value when the start is missing.
 */
package com.torvevia.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import org.junit.jupiter.api.Test;

class CRPromptValueTest
{
    @Test
    void aRangeWithNoLowerBoundTakesItsTypeFromTheEnd()
    {
        CRPromptValue upTo5 = CRPromptValue.fromFormulaValue(
            RangeValue.fromStartAndEndValues(null, NumberValue.fromDouble(5), false, true));
        assertEquals(PromptValueType.number, upTo5.getPromptValueType());
    }
}
