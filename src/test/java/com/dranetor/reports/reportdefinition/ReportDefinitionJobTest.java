/*
 * Tests a new report document's command manager and formula engine over a data source manager that
 * holds nothing. Commands added with addCommand change the definition at once; undo reverses them
 * and redo replays them. The field manager is fetched once and still reflects each later change.
 * Two helpers add a uniquely named formula by command, compile it against the document's null
 * formula context and evaluate it, for checks of rounding, depreciation and a subscript error's
 * message.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new report document's definition changed by commands through its command manager, undone, and a formula renamed. */
class ReportDefinitionJobTest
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

    @Test
    void formulaCommandsChangeTheDefinitionAndUndoRestoresIt() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        assertNotNull(doc);
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        assertNull(fields.getFormulaFieldByName("total"));

        doc.addCommand(NewFormulaCommand.create(doc, "total", "1 + 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition f = fields.getFormulaFieldByName("total");
        assertNotNull(f);
        assertEquals("1 + 2", f.getFormulaText());

        doc.addCommand(ChangeFormulaTextCommand.create(doc, f, "3 * 4",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        assertEquals("3 * 4", fields.getFormulaFieldByName("total").getFormulaText());
        assertTrue(doc.canUndo());

        doc.undo();
        assertEquals("1 + 2", fields.getFormulaFieldByName("total").getFormulaText());

        // The rename finds the text 1 + 2, which shows that the earlier undo restored the field's
        // text in place.
        doc.addCommand(ChangeFormulaNameCommand.create(doc, "total", "sum"));
        assertNull(fields.getFormulaFieldByName("total"));
        assertEquals("1 + 2", fields.getFormulaFieldByName("sum").getFormulaText());
    }

    /** A new formula of the report compiled and evaluated as the report does. */
    private static double value(ReportDocument doc, String text) throws Exception
    {
        // The cast assumes a numeric result; a formula of any other type would throw
        // ClassCastException here.
        return ((NumericValue) formula(doc, text).evaluate(doc.getNullFormulaContext())).getDouble();
    }

    private static FormulaFieldDefinition formula(ReportDocument doc, String text) throws Exception
    {
        // Names run f0, f1 and so on from the current formula count, so each call adds a new field
        // instead of replacing one, as long as no formula is removed in between.
        String name = "f" + doc.getReportDefinition().getFieldManager().getFormulaFieldCount();
        doc.addCommand(NewFormulaCommand.create(doc, name, text,
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition f = doc.getReportDefinition().getFieldManager().getFormulaFieldByName(name);
        f.compile(doc.getNullFormulaContext());
        return f;
    }

    @Test
    void mroundDbAndAmorDegrcRoundAsDocumentedAndASubscriptErrorHasItsMessage() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        // MRound rounds to the nearest multiple. 17 / 5 = 3.4 gives 3, so 15; 18 / 5 = 3.6 gives
        // 4, so 20; 1.3 / 0.2 = 6.5 rounds up to 7, so 1.4.
        assertEquals(15, value(doc, "MRound(17, 5)"), 1e-9);
        assertEquals(20, value(doc, "MRound(18, 5)"), 1e-9);
        assertEquals(1.4, value(doc, "MRound(1.3, 0.2)"), 1e-9);
        // DB uses the rate 1 - (100000 / 1000000)^(1/6), rounded to three places: 0.319. Period 1
        // covers 7 of 12 months, so 1000000 × 0.319 × 7 / 12 = 186083.33; period 2 is (1000000 -
        // 186083.33) × 0.319 = 259639.42.
        assertEquals(186083.33, value(doc, "DB(1000000, 100000, 6, 1, 7)"), 0.005);
        assertEquals(259639.42, value(doc, "DB(1000000, 100000, 6, 2, 7)"), 0.005);
        // A rate of 0.15 means a life of about 6.67 years, so the rate is scaled by 2.5 to 0.375.
        // The first partial period takes 2400 × 0.375 × 134 / 366 ≈ 330, and period 1 takes (2400
        // - 330) × 0.375 = 776.25, rounded to 776.
        assertEquals(776, value(doc, "AmorDEGRC(2400, Date(2008,8,19), Date(2008,12,31), 300, 1, 0.15, 1)"), 1e-9);

        // The array has three elements and subscripts start at 1, so index 4 is out of range; the
        // checks want the readable message, not the internal error name.
        FormulaException e = assertThrows(FormulaException.class, () -> {
            FormulaFieldDefinition f = formula(doc, "[1, 2, 3][4]");
            f.evaluate(doc.getNullFormulaContext());
        });
        assertFalse(e.getMessage().contains("SubscriptOutOfRange"), e.getMessage());
        assertTrue(e.getMessage().contains("The subscript must be between 1 and the size"), e.getMessage());
    }

    /** A box moved to span the report header down to the details, moved again within the details, and that move undone. */
    @Test
    void undoingTheMoveOfABoxOverTwoSectionsRestoresItsHeight() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        Section top = doc.getReportDefinition().getAllSections().get(0);
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertBoxObjectCommand.create(doc, details, new TwipRect(100, 10, 1000, 90), details,
                new TwipPoint(1000, 90), false, "box"));
        BoxObject box = (BoxObject) doc.getObjectByName("box");
        // This move starts in top and ends in details, so the box spans two sections; its height
        // now is what the undo below must bring back.
        doc.addCommand(MoveObjectCommand.create(doc, box, top, new TwipPoint(100, 100), details, new TwipPoint(1000, 100)));
        int height = box.getHeight();

        // The second move puts both ends back in details. Undoing it must restore both sections
        // and the height of the spanning box.
        doc.addCommand(MoveObjectCommand.create(doc, box, details, new TwipPoint(100, 10), details, new TwipPoint(1000, 90)));
        doc.undo();
        assertSame(top, box.getSection());
        assertSame(details, box.getEndSection());
        assertEquals(height, box.getHeight());
    }

    /** A new formula undone is gone from the document, and redone is there again. */
    @Test
    void undoingANewFormulaRemovesItAndRedoAddsItBack() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        doc.addCommand(NewFormulaCommand.create(doc, "total", "1 + 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));

        doc.undo();
        assertNull(fields.getFormulaFieldByName("total"));
        doc.redo();
        assertEquals("1 + 2", fields.getFormulaFieldByName("total").getFormulaText());
    }
}
