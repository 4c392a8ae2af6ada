/*
 * Checks that sanitizeName drops braces, @, brackets, #, %, parentheses and ?, turns dots, spaces
 * and hyphens into underscores and keeps non-ASCII letters; a name made only of dropped symbols
 * becomes empty.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataRecordFormatterUtilsTest
{
    @Test
    void sanitizeNameDropsFormulaSymbolsAndReplacesOthers()
    {
        assertEquals("Orders_Amount", DataRecordFormatterUtils.sanitizeName("{Orders.Amount}"));
        assertEquals("Sum_of_Total", DataRecordFormatterUtils.sanitizeName("Sum of @Total[#]"));
        assertEquals("caf\u00e9_1", DataRecordFormatterUtils.sanitizeName("caf\u00e9-1%"));
        assertEquals("", DataRecordFormatterUtils.sanitizeName("(?)"));
    }
}
