/*
 * Checks how StringUtil strips a currency symbol from either end of a number, and how it rewrites
 * an alias so that each disallowed character becomes an underscore.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void removeCurrencySymbolAtEitherEndOrFallsBackToDollar() {
        // Removing the space first leaves 12.50€ with the symbol attached at the end, which is the
        // suffix case.
        assertEquals("12.50", StringUtil.removeCurrencySymbol("12.50 €".replace(" ", ""), "€"));
        assertEquals("12.50", StringUtil.removeCurrencySymbol("12.50EUR", "EUR"));
        assertEquals("12.50", StringUtil.removeCurrencySymbol("EUR12.50", "EUR"));
        // When the given symbol is absent, a leading dollar sign is still stripped; text with no
        // symbol at all comes back unchanged.
        assertEquals("7", StringUtil.removeCurrencySymbol("$7", "EUR"));
        assertEquals("7", StringUtil.removeCurrencySymbol("7", "EUR"));
    }

    @Test
    void replaceInvalidCharactersInAliasTurnsEachInvalidCharacterIntoUnderscore() {
        assertEquals("dbo_my_table", StringUtil.replaceInvalidCharactersInAlias("dbo.my-table"));
        // The space and each parenthesis become one underscore each, giving two runs of two
        // underscores, while letters and digits stay.
        assertEquals("Order_Details__2024_", StringUtil.replaceInvalidCharactersInAlias("Order Details (2024)"));
        assertEquals("Customers", StringUtil.replaceInvalidCharactersInAlias("Customers"));
    }
}
