/*
 * Deletes a parameter field through DeleteParameterCommand2 on the document's command stack. The
 * field is gone after the delete, comes back with its prompt text after undo, and is gone again
 * after redo. A second test captures a parameter with ParameterFieldCapture and checks that the
 * captured state carries the parameter's prompt UUID.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A parameter of a new report deleted through its command, then undone and redone. */
class DeleteParameterCommand2Test
{
    /**
     * The proxy answers each call with false, 0 or null by return type, so the report has no data
     * source behind it.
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
    void undoBringsTheDeletedParameterBackAndRedoDeletesItAgain() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        FieldManagerBase fields = (FieldManagerBase) doc.getReportDefinition().getFieldManager();
        // Adds a discrete string parameter named "Region" with the prompt "Which region?" and an
        // empty list of values.
        fields.addParameterField("Region", ValueType.string, "Which region?", new ArrayList<>(), false,
                ParameterValueRangeKind.discrete, true);
        assertNotNull(fields.findParameterFieldByName("Region"));

        doc.addCommand(DeleteParameterCommand2.create(doc, "Region", false));
        assertNull(fields.findParameterFieldByName("Region"));

        // Undo reverses the last command added, here the delete.
        doc.undo();
        ParameterFieldDefinition restored = fields.findParameterFieldByName("Region");
        assertNotNull(restored);
        // The prompt text is checked as well as the name, so undo must restore the definition's
        // content and not only its entry.
        assertEquals("Which region?", restored.getDefaultPromptText());

        doc.redo();
        assertNull(fields.findParameterFieldByName("Region"));
    }

    /** The state captured from a parameter holds its prompt's UUID as the prompt UUID. */
    @Test
    void aCapturedParameterHoldsItsPromptUuid() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        FieldManagerBase fields = (FieldManagerBase) doc.getReportDefinition().getFieldManager();
        fields.addParameterField("Region", ValueType.string, "Which region?", new ArrayList<>(), false,
                ParameterValueRangeKind.discrete, true);
        ParameterFieldDefinition region = fields.findParameterFieldByName("Region");

        // The capture reads from the report's prompt manager together with the parameter.
        ParameterFieldCapture.CapturedState state =
                ParameterFieldCapture.capture(doc.getReportDefinition().getPromptManager(), region);
        // Asserting non-null first stops the equality below from passing when both UUIDs are null.
        assertNotNull(region.getPromptUUID());
        assertEquals(region.getPromptUUID(), state.promptUuid);
    }
}
