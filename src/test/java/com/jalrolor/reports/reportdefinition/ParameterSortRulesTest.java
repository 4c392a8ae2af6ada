/*
 * Checks that prompt sort types map to alphanumeric sort methods or to noSort, and that a sort
 * option accepts only value types that fit its sort method, with noSort shown accepting a currency
 * type.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.reports.common.value.ValueType;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import org.junit.jupiter.api.Test;

class ParameterSortRulesTest {

    @Test
    void promptSortTypesMapToAlphanumericSortMethods() {
        assertSame(SortMethod.alphanumericAscending, PromptingUtils.toSortMethod(PromptSortType.ASCENDING));
        assertSame(SortMethod.alphanumericDescending, PromptingUtils.toSortMethod(PromptSortType.DESCENDING));
        assertSame(SortMethod.noSort, PromptingUtils.toSortMethod(PromptSortType.NO_SORT));
    }

    @Test
    void sortMethodsOnlySupportTheirOwnValueTypes() {
        ParameterValueSortOptions byDate = ParameterValueSortOptions.create(SortMethod.dateTimeAscending, false);
        assertTrue(byDate.supports(ValueType.dateType));
        // A date ordering refuses text, and below an alphanumeric ordering refuses numbers.
        assertFalse(byDate.supports(ValueType.stringType));

        ParameterValueSortOptions byText = ParameterValueSortOptions.create(SortMethod.alphanumericDescending, true);
        assertTrue(byText.supports(ValueType.stringType));
        assertFalse(byText.supports(ValueType.numberType));

        // noSort is checked with currency, a type neither ordering above is tied to.
        assertTrue(ParameterValueSortOptions.create(SortMethod.noSort, false).supports(ValueType.currencyType));
    }
}
