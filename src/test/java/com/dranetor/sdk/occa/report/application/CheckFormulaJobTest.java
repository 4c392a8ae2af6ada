package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ReportClientDocument.checkFormula on a formula field not yet in the report, as a user checks a formula before
 * adding it. */
class CheckFormulaJobTest
{
    private static FormulaField formulaField(String name, String text)
    {
        FormulaField field = new FormulaField();
        field.setName(name);
        field.setText(text);
        field.setSyntax(FormulaSyntax.crystal);
        return field;
    }

    /** A bad formula field or plain formula gives its compile error, a good formula field no error and its
     * type (before: no error and no type); the good one, added, prints SQL's values. */
    @Test
    void checkFormulaReportsABadFormulaFieldAndTypesAGoodOne() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_formula", "CREATE TABLE check_formula (id int, amount numeric(8,2))",
                "INSERT INTO check_formula VALUES (1, 10.5), (2, 4)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("check_formula", "id");
        try
        {
            FormulaErrors errors = doc.checkFormula(formulaField("bad", "{check_formula.nosuch} + 1"));
            assertEquals(1, errors.size());
            assertEquals("This field name is not known.", errors.get(0).getErrorMessage().trim());
            assertEquals(0, errors.get(0).getStartLocation());

            com.dranetor.sdk.occa.report.data.Formula plain = new com.dranetor.sdk.occa.report.data.Formula();
            plain.setText("{check_formula.amount} +");
            plain.setSyntax(FormulaSyntax.crystal);
            errors = doc.checkFormula(plain);
            assertEquals(1, errors.size());
            assertEquals(24, errors.get(0).getStartLocation());

            FormulaField good = formulaField("doubled", "{check_formula.amount} * 2");
            assertEquals(0, doc.checkFormula(good).size());
            assertEquals(FieldValueType.numberField, good.getType());
            doc.getDataDefController().getFormulaFieldController().add(good);
            doc.getReportDefController().getReportObjectController().add("{@doubled}", "doubled");
            try (InputStream in = doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues))
            {
                // SQL: SELECT id, amount * 2 FROM check_formula gives 1 21.00, 2 8.00
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(text.contains("1,21.00") && text.contains("2,8.00"), text);
            }
            // A copy of the placed formula checked with a text of another type gives that type and
            // leaves the report's field and placed object as they were (before: "Invalid field value type.")
            FormulaField copy = (FormulaField) doc.getDataDefinition().getFormulaFields().getField(0).clone(true);
            copy.setText("ToText({check_formula.amount})");
            assertEquals(0, doc.checkFormula(copy).size());
            assertEquals(FieldValueType.stringField, copy.getType());
            assertEquals(FieldValueType.numberField, doc.getDataDefinition().getFormulaFields().getField(0).getType());
            try (InputStream in = doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues))
            {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(text.contains("1,21.00") && text.contains("2,8.00"), text);
            }
            // The recursion error of a copy that uses the formula is still placed at that use
            copy.setText("1 + {@doubled}");
            assertEquals(4, doc.checkFormula(copy).get(0).getStartLocation());
            // A copy of a custom function whose text calls itself gives the recursion error, as a formula
            // (before: no error)
            CustomFunction addTax = new CustomFunction();
            addTax.setName("addTax");
            addTax.setText("Function (numberVar x) x * 1.2");
            addTax.setSyntax(FormulaSyntax.crystal);
            doc.getCustomFunctionController().add(addTax);
            CustomFunction loop = (CustomFunction) doc.getCustomFunctionController().getCustomFunctions()
                    .getCustomFunction(0).clone(true);
            loop.setText("Function (numberVar x) addTax(x)");
            errors = doc.checkFormula(loop);
            assertEquals(1, errors.size());
            assertEquals("Recursive formulas are not allowed.", errors.get(0).getErrorMessage().trim());
            assertEquals(23, errors.get(0).getStartLocation());
            // The report's own placed @b = {@doubled}, checked after @doubled became a string, gives no
            // error and the string type, in the field and its placed object (before: "Invalid field value type.")
            FormulaFieldController formulas = doc.getDataDefController().getFormulaFieldController();
            formulas.add(formulaField("b", "{@doubled}"));
            doc.getReportDefController().getReportObjectController().add("{@b}", "b");
            FormulaField doubled = (FormulaField) doc.getDataDefinition().getFormulaFields().getField(0);
            FormulaField changed = (FormulaField) doubled.clone(true);
            changed.setText("ToText({check_formula.amount})");
            formulas.modify(doubled, changed);
            copy.setText("\"-\" & {@b}");
            assertEquals(6, doc.checkFormula(copy).get(0).getStartLocation());
            FormulaField b = (FormulaField) doc.getDataDefinition().getFormulaFields().getField(1);
            assertEquals(0, doc.checkFormula(b).size());
            assertEquals(FieldValueType.stringField, b.getType());
            assertEquals(FieldValueType.stringField, ((IFieldObject) doc.getReportDefController()
                    .getReportObjectController().getReportObjectsByKind(ReportObjectKind.field).stream()
                    .filter(o -> "{@b}".equals(((IFieldObject) o).getDataSourceName()))
                    .findFirst().get()).getFieldValueType());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_formula");
        }
    }

    /** A saved report opened and a good formula field checked at once gives no error and the type, as on a
     * new report (before: a NullPointerException, the data definition not yet read). */
    @Test
    void checkFormulaOnAReopenedReportTypesAGoodOne(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_reopened", "CREATE TABLE check_reopened (id int, amount numeric(8,2))");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("check_reopened", "id");
        doc.saveAs("check_reopened.rpt", dir.toString(), 1);
        doc.close();
        doc = new ReportClientDocument();
        try
        {
            doc.open(dir.resolve("check_reopened.rpt").toString(), 0);
            FormulaField good = formulaField("doubled", "{check_reopened.amount} * 2");
            assertEquals(0, doc.checkFormula(good).size());
            assertEquals(FieldValueType.numberField, good.getType());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_reopened");
        }
    }

    /** Custom functions calling each other to three levels (f3 calls f2 calls f1) check with no error and
     * print in a formula, new and after saveAs and open (before: "Field cannot be used in constant formula" for f3). */
    @Test
    void aThreeLevelChainOfCustomFunctionsChecksAndPrints(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fn_chain", "CREATE TABLE fn_chain (id int, amount numeric(8,2))",
                "INSERT INTO fn_chain VALUES (1, 10.5), (2, 4)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("fn_chain", "id");
        try
        {
            String[] texts = { "x * 1.2", "f1(x) * 2", "f2(x) + 1" };
            for (int i = 0; i < 3; i++)
            {
                CustomFunction f = new CustomFunction();
                f.setName("f" + (i + 1));
                f.setText("Function (numberVar x) " + texts[i]);
                f.setSyntax(FormulaSyntax.crystal);
                doc.getCustomFunctionController().add(f);
            }
            assertEquals(0, doc.checkFormula(doc.getCustomFunctionController().getCustomFunctions()
                    .getCustomFunction(2)).size());
            doc.getDataDefController().getFormulaFieldController().add(formulaField("k3", "f3({fn_chain.amount})"));
            doc.getReportDefController().getReportObjectController().add("{@k3}", "k3");
            for (int pass = 0; pass < 2; pass++)
            {
                try (InputStream in = doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues))
                {
                    // SQL: SELECT id, amount * 1.2 * 2 + 1 FROM fn_chain gives 1 26.20, 2 10.60
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    assertTrue(text.contains("1,26.20") && text.contains("2,10.60"), text);
                }
                doc.saveAs("fn_chain.rpt", dir.toString(), 1);
                doc.close();
                doc = new ReportClientDocument();
                doc.open(dir.resolve("fn_chain.rpt").toString(), 0);
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fn_chain");
        }
    }

    /** FormulaFieldController.check of a formula field read from the report's data definition gives no error
     * and keeps the field's type (before: UnsupportedOperationException at Field.setType, the check's copy of the
     * server's type into the live field went out as a user edit). */
    @Test
    void checkOfAListedFormulaFieldGivesNoError() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_listed", "CREATE TABLE check_listed (id int, amount numeric(8,2))");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("check_listed", "id");
        try
        {
            FormulaFieldController formulas = doc.getDataDefController().getFormulaFieldController();
            formulas.add(formulaField("doubled", "{check_listed.amount} * 2"));
            FormulaField listed = (FormulaField) doc.getDataDefinition().getFormulaFields().getField(0);
            assertEquals("", formulas.check(listed));
            assertEquals(FieldValueType.numberField, listed.getType());
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS check_listed");
        }
    }
}
