/*
 * Adds a formula field "amount" and a counting running total named "RTotal" whose start condition
 * is on that field and whose end condition is empty. The test edits both conditions to empty
 * through EditRunningTotalCommand, then undoes the edit. After undo the start condition must match
 * the field again and the end condition must not.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import com.torvevia.reports.datainterface.SummaryOperation;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A running total's conditions edited through its command on a new report, then undone. */
class EditRunningTotalCommandTest
{
    /**
     * The proxy returns false, 0 or null by return type, so no real data source is needed.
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
    void undoRestoresTheResetAndEvaluateConditionsInTheirPlaces()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        doc.addCommand(NewFormulaCommand.create(doc, "amount", "5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FieldDefinition amount = fields.getFormulaFieldByName("amount");
        // matches compares this property with a condition stored on the running total, which lets
        // the test read conditions without looking inside them.
        RunningTotalConditionProperty onAmount = RunningTotalConditionProperty.forField(amount);
        // The first condition property passed becomes the start condition, as the assertion after
        // the lookup shows, and the empty one becomes the end condition.
        doc.addCommand(NewRunningTotalCommand.createValidated(doc, "RTotal", amount, SummaryOperation.COUNT,
                null, 0, onAmount, RunningTotalConditionProperty.empty()));
        RunningTotalFieldDefinition total = fields.getRunningTotalFieldByName("RTotal");
        assertTrue(onAmount.matches(total.getStartCondition()));

        doc.addCommand(EditRunningTotalCommand.create(doc, total, amount, SummaryOperation.COUNT, null, 0,
                RunningTotalConditionProperty.empty(), RunningTotalConditionProperty.empty()));
        // This shows the edit really replaced the start condition before undo is tried.
        assertFalse(onAmount.matches(total.getStartCondition()));

        doc.undo();
        assertTrue(onAmount.matches(total.getStartCondition()));
        // Checking the end condition too rules out an undo that puts the amount condition back in
        // the wrong slot.
        assertFalse(onAmount.matches(total.getEndCondition()));
    }
}
