package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.ITable;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A grand total in a new report, changed to another operation and undone through its document. */
class EditSummaryCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /** A number column Orders.Amount of a read-only table, as a data source describes it. */
    private static IDatabaseField numberField()
    {
        ITable table = (ITable) Proxy.newProxyInstance(ITable.class.getClassLoader(), new Class<?>[] { ITable.class },
                (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == String.class ? "Orders" : t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
        return (IDatabaseField) Proxy.newProxyInstance(IDatabaseField.class.getClassLoader(),
                new Class<?>[] { IDatabaseField.class }, (p, m, a) -> {
                    switch (m.getName())
                    {
                    case "getFullName": return "Orders.Amount";
                    case "getValueType": return ValueType.numberType;
                    case "getFieldSize": return 8;
                    case "getTable": return table;
                    default:
                        Class<?> t = m.getReturnType();
                        return t == String.class ? "Amount" : t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                    }
                });
    }

    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    @Test
    void summaryOperationIsChangedAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        FieldDefinition amount = def.getFieldManager().addDatabaseField(numberField(), false);
        Section footer = null;
        for (int i = 0; i < def.getSectionCount() && footer == null; i++)
            if (def.getSection(i).isReportFooter())
                footer = def.getSection(i);
        doc.addCommand(InsertSummaryCommand.create(doc, footer, amount, SummaryOperation.sum, null, 0, 0, false, false,
                def.getLogicalFont(0), "Total"));
        FieldObject total = (FieldObject) def.getReportObjectByName("Total");
        assertEquals(SummaryOperation.sum, ((SummaryFieldDefinition) total.getFieldDefinition()).getOperation());

        EditSummaryCommand edit = (EditSummaryCommand) EditSummaryCommand.createCommand(doc, total,
                SummaryOperation.maximum, null, 0, 0, false, SummaryFieldDefinitionBase.SummaryType.NONE, amount, false);
        // Run as the command manager runs it (prepare, perform), but kept: the command is not undoable
        // through the document's history (see below), which would dispose it.
        edit.prepare();
        edit.perform();
        SummaryFieldDefinition changed = (SummaryFieldDefinition) total.getFieldDefinition();
        assertEquals(SummaryOperation.maximum, changed.getOperation());
        assertSame(amount, changed.getField());

        // Like most ChangeObjectCommands (and the com.dranetor twin) the command does not say it is
        // undoable, so the document's history does not keep it; its own undo restores the original.
        edit.undo();
        SummaryFieldDefinition restored = (SummaryFieldDefinition) total.getFieldDefinition();
        assertEquals(SummaryOperation.sum, restored.getOperation());
        assertSame(amount, restored.getField());
    }
}
