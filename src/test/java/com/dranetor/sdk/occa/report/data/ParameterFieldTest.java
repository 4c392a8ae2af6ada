/*
 * Checks a parameter field's value handling and flags: values given as text are parsed by the
 * field's type when read, panel and prompt settings map to usage bits and survive a copy, and
 * usage bits convert to and from their names.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

class ParameterFieldTest {

    private static Object first(Values values) {
        // Each value list holds discrete values, so the first is read through that interface.
        return ((IParameterFieldDiscreteValue) values.get(0)).getValue();
    }

    @Test
    void currentValuesAreParsedOnFirstReadWithTheTypeTheFieldHasThen() {
        ParameterField field = new ParameterField();
        Values typed = new Values();
        typed.add("12.5");

        // the current values may arrive before the field's type is known
        field.setCurrentValues(typed);
        // The type is set only after the values, so parsing has to wait for the first read.
        field.setType(FieldValueType.numberField);
        assertEquals(12.5, first(field.getCurrentValues()));
        assertEquals("12.5", first(typed), "the caller's values are copied, not parsed in place");

        field.setDefaultValues(typed);
        assertEquals(12.5, first(field.getDefaultValues()));
        // getValues is expected to return the current value list itself.
        assertSame(field.getCurrentValues(), field.getValues());
    }

    @Test
    void panelFlagsAreUsageBitsAndACopyKeepsThePromptSettings() {
        ParameterField field = new ParameterField();
        field.setUsage(ParameterFieldUsage._inUse);
        field.setIsShownOnPanel(true);
        field.setIsEditableOnPanel(true);
        // Clearing the editable flag again must drop its bit, leaving only in-use and
        // shown-on-panel; the optional prompt adds no usage bit.
        field.setIsEditableOnPanel(false);
        field.setIsOptionalPrompt(true);
        assertEquals(ParameterFieldUsage._inUse | ParameterFieldUsage._shownOnPanel, field.getUsage());

        ParameterField copy = (ParameterField) field.clone(true);
        assertTrue(copy.getIsShownOnPanel());
        assertFalse(copy.getIsEditableOnPanel());
        assertTrue(copy.getIsOptionalPrompt());
        assertTrue(field.hasContent(copy));
        // Changing only the optional prompt must make hasContent differ, so that setting is
        // compared.
        copy.setIsOptionalPrompt(false);
        assertFalse(field.hasContent(copy));
    }

    @Test
    void theAffectsSavedDataSelectionFlagIsNamedAndReadBack() {
        int usage = ParameterFieldUsage._affectsSavedDataSelection | ParameterFieldUsage._inUse;
        String text = ParameterFieldUsage.parseUsage(usage);
        // The text lists the flag names in this order, and parsing it must give back the same
        // bits.
        assertEquals("AffectsSavedDataSelectionString,InUse", text);
        assertEquals(usage, ParameterFieldUsage.parseUsage(text));
    }
}
