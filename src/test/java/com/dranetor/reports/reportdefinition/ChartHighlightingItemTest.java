/*
 * Checks the colour a chart highlighting rule gives to single values. The test adds a formula
 * field named "amount" through a command, builds a red rule on that field with a 10 to 20 range,
 * and asks getColourFor about values below, above and inside the range.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaInfo;
import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A chart highlighting rule colours the values its condition matches. */
class ChartHighlightingItemTest
{
    /**
     * The proxy returns false for boolean methods, 0 for int methods and null for all others,
     * which is enough for an empty report to be created.
     */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void aNotBetweenRuleColoursTheValuesOutsideItsRangeOnly()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "amount", "15",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        // The field is looked up by name after the command has run, so the rule points at the
        // definition the document now holds.
        FieldDefinition amount = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("amount");
        // condition 7: not between 10 and 20
        ChartHighlightingItem item = new ChartHighlightingItem(amount,
                ChartHighlightingItem.HighlightingRangeCondition.fromValue(7),
                NumberValue.fromLong(10), NumberValue.fromLong(20), Color.red, 0, false);

        // Both 5 and 25 lie outside 10 to 20, so the rule matches them and returns its colour.
        assertEquals(Color.red, item.getColourFor(amount, NumberValue.fromLong(5)));
        assertEquals(Color.red, item.getColourFor(amount, NumberValue.fromLong(25)));
        // 15 lies inside the range, so the condition does not match and null means the value gets
        // no highlight colour.
        assertNull(item.getColourFor(amount, NumberValue.fromLong(15)));
    }
}
