/*
 * Builds a report with no data source and adds three named objects to its report header: a text
 * object, a cross-tab, and a field object showing a new formula. Each object is then deleted with
 * a clear command and brought back with one undo, in the order field object, text object,
 * cross-tab. After each undo the test checks what the object refers to: the same formula
 * definition, the same plain text, the same row count. Every delete is undone before the next one,
 * so each undo reverses exactly the last command.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/**
 * A text object, a cross-tab and a field object of a new report deleted through their document and
 * brought back by undo, which reads each object back from the snapshot the delete took.
 */
class ClearObjectCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Boolean calls answer false, int calls 0 and all others null, so the report is built
        // without data.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * A progress sink that ignores every step and report call.
     */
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
    void deletedObjectsComeBackOnUndo() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        // Stops at the first report-header section; header stays null if the report has none.
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        // The objects are stacked down the header: the text at top 0, the cross-tab at 480 twips,
        // and the field object from 2880 to 3120.
        doc.addCommand(InsertTextObjectCommand.createWithText(doc, header, new TwipRect(0, 0, 2880, 240), "Title",
                "Regional sales"));
        doc.addCommand(InsertCrossTabObjectCommand.create(doc, header, new TwipPoint(0, 480), "CrossTab"));
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition region = def.getFieldManager().getFormulaFieldByName("Region");
        // The field object shows the formula in black and is named RegionField, so it can be found
        // again by name.
        doc.addCommand(InsertFieldObjectCommand.createNamedFieldObject(doc, region, def.getLogicalFont(4), header,
                new TwipRect(0, 2880, 1440, 3120), false, Color.black, "RegionField"));
        doc.addCommand(ClearObjectCommand.createCommand(doc, def.getReportObjectByName("RegionField")));
        // Name lookup gives null once the object has been cleared.
        assertNull(def.getReportObjectByName("RegionField"));
        doc.undo();
        // assertSame: the restored field object points at the very formula definition the field
        // manager holds, not an equal copy.
        assertSame(region, ((FieldObject) def.getReportObjectByName("RegionField")).getFieldDefinition());
        CrossTabObject crossTab = (CrossTabObject) def.getReportObjectByName("CrossTab");
        // The row count is taken before the cross-tab is deleted, so it can be compared after the
        // undo.
        int rows = crossTab.getRowCount();

        doc.addCommand(ClearObjectCommand.createCommand(doc, def.getReportObjectByName("Title")));
        assertNull(def.getReportObjectByName("Title"));
        doc.undo();
        TextObject title = (TextObject) def.getReportObjectByName("Title");
        assertEquals("Regional sales", title.getTextDefinition().getPlainText());

        doc.addCommand(ClearObjectCommand.createCommand(doc, crossTab));
        assertNull(def.getReportObjectByName("CrossTab"));
        doc.undo();
        // The cross-tab is looked up again by name after the undo instead of reusing the old
        // reference.
        crossTab = (CrossTabObject) def.getReportObjectByName("CrossTab");
        assertNotNull(crossTab);
        assertEquals(rows, crossTab.getRowCount());
    }
}
