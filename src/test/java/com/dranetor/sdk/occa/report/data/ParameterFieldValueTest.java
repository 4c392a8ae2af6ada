/*
 * Checks copying and display text of discrete and range parameter values. A deep clone gets an
 * equal but separate Date, while a shallow clone shares it, and displayText formats numbers and
 * range brackets for a locale.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ParameterFieldValueTest
{
    @Test
    void deepCopyClonesMutableValuesShallowCopySharesThem()
    {
        // 86,400,000 milliseconds is one day, so this instant is 365 days past the epoch.
        Date when = new Date(86_400_000L * 365);
        ParameterFieldDiscreteValue v = new ParameterFieldDiscreteValue();
        v.setValue(when);
        v.setDisplayValue("first day");

        ParameterFieldDiscreteValue deep = (ParameterFieldDiscreteValue) v.clone(true);
        assertEquals(when, deep.getValue());
        // The value is equal but not the same object, so the deep copy cloned the Date.
        assertNotSame(when, deep.getValue());
        assertEquals("first day", deep.getDisplayValue());
        assertTrue(deep.getAncestors().isEmpty());
        assertSame(when, ((ParameterFieldDiscreteValue) v.clone(false)).getValue());

        ParameterFieldRangeValue r = new ParameterFieldRangeValue();
        r.setBeginValue(when);
        ParameterFieldRangeValue rDeep = (ParameterFieldRangeValue) r.clone(true);
        assertEquals(when, rDeep.getBeginValue());
        assertNotSame(when, rDeep.getBeginValue());
    }

    @Test
    void displayTextFormatsValuesAndBoundBrackets()
    {
        ParameterFieldDiscreteValue v = new ParameterFieldDiscreteValue();
        v.setValue(Integer.valueOf(12345));
        assertEquals("12,345", v.displayText(Locale.US));

        ParameterFieldRangeValue r = new ParameterFieldRangeValue();
        r.setBeginValue(Integer.valueOf(1));
        r.setEndValue(Double.valueOf(2.5));
        r.setLowerBoundType(RangeValueBoundType.inclusive);
        r.setUpperBoundType(RangeValueBoundType.exclusive);
        // The inclusive lower bound shows as a square bracket and the exclusive upper one as a
        // parenthesis; the Double end prints with two decimals.
        assertEquals("[1 - 2.50)", r.displayText(Locale.US));
    }
}
