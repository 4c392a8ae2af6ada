/*
 * Checks that reports grouped, filtered, sorted or printed through formula fields export the same
 * after being saved and opened again. Each test adds a PostgreSQL table to a new document, places
 * fields and formulas through the controllers, and takes an export as the expected output. It then
 * saves the report with saveAs, closes it, opens the file into a fresh document and checks that
 * document's export against the expected output. The before and after hooks create and drop
 * fgrp_stock around every test. Tests that need another table create it at their start and drop it
 * in their finally block. text trims lines and drops blank ones, and csv only normalises line
 * endings.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table grouped on a formula field: exported, saved with saveAs and opened again, the
 * export shows the formula's groups with their rows. */
class FormulaGroupJobTest
{
    /**
     * Runs before every test, so each test starts from the same three rows: Food twice (tea, jam)
     * and Tools once (saw).
     */
    @BeforeEach
    void createData() throws Exception
    {
        // The drop comes first, so a table left behind by an earlier aborted run cannot make the
        // create fail.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fgrp_stock",
            "CREATE TABLE fgrp_stock (name varchar(20), category varchar(20), price numeric(8,2))",
            "INSERT INTO fgrp_stock VALUES ('saw', 'Tools', 9), ('tea', 'Food', 2), ('jam', 'Food', 3)");
    }

    /**
     * Runs after every test, even one that failed, so the shared table is not left in the
     * database.
     */
    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fgrp_stock");
    }

    /** The export, each line trimmed, blank lines left out. */
    private static String text(ReportClientDocument doc) throws Exception
    {
        // ISO-8859-1 maps each of the 256 byte values to one character, so decoding the export
        // never fails, whatever bytes it holds.
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        StringBuilder lines = new StringBuilder();
        // \R matches any line break, \r\n included, so a Windows line ending leaves no stray \r on
        // a line.
        for (String line : text.split("\\R"))
        {
            if (!line.isBlank())
            {
                // Trimming removes the column padding of the text layout, so assertions can match
                // a value alone on its line, such as "Foodx".
                lines.append(line.trim()).append('\n');
            }
        }
        // Each kept line ends in '\n', so a regex can anchor values between newlines; an export of
        // only blank lines gives an empty string.
        return lines.toString();
    }

    /** Adds the PostgreSQL table of that name to the report. */
    private static void addTable(ReportClientDocument doc, String name) throws Exception
    {
        // The attributes name the JDBC driver class and URL of the local test database that the
        // report reads.
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        // The alias equals the table name, so field names such as {fgrp_stock.name} in the tests
        // refer to this table.
        table.setAlias(name);
        doc.getDatabaseController().addTable(table, null);
    }

    @Test
    void aReportGroupedOnAFormulaIsExportedSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "fgrp_stock");
            doc.getReportDefController().getReportObjectController().add("{fgrp_stock.name}", "Name");
            // The formula appends "x" to the category, so a group header prints Foodx rather than
            // Food, telling grouping on the formula apart from grouping on the column.
            doc.getDataDefController().getFormulaFieldController().add("twice", "{fgrp_stock.category} + \"x\"",
                    FormulaSyntax.crystal);
            doc.getDataDefController().getGroupController().add(-1, "{@twice}", SortDirection.ascendingOrder);
            expected = text(doc);
            // (?s) lets .* span lines. No record sort is set, so the two Food rows may come in
            // either order and both are accepted, while Foodx must come before Toolsx.
            assertTrue(expected.matches("(?s).*\\nFoodx\\n(tea\\njam|jam\\ntea)\\nToolsx\\nsaw\\n.*"), expected);
            doc.saveAs("fgrp.rpt", dir.toString(), 1);
        }
        finally
        {
            // Closing in finally releases the document even when an assertion or the save throws;
            // the reopened copy is a separate document.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("fgrp.rpt").toString(), 0);
        try
        {
            // The reopened report must reproduce the export exactly, headers and row order
            // included.
            assertEquals(expected, text(back));
        }
        finally
        {
            back.close();
        }
    }

    /** A formula that reads no field ("x"), placed in the report header, saves with saveAs (before: "The
     * saved data could not be converted.", a NullPointerException in V12BackwardRecordProvider.fetchValue) and the
     * opened file exports it with the rows. */
    @Test
    void aPlacedConstantFormulaIsSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        // This test's own table is created here and dropped in the finally block at the end,
        // outside the per-test hooks.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wform_items",
            "CREATE TABLE wform_items (name varchar(20))", "INSERT INTO wform_items VALUES ('saw'), ('tea')");
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "wform_items");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{wform_items.name}", "Name");
            // The formula is the constant text "x" and reads no database field.
            doc.getDataDefController().getFormulaFieldController().add("mark", "\"x\"", FormulaSyntax.crystal);
            FieldObject mark = new FieldObject();
            mark.setDataSourceName("{@mark}");
            mark.setWidth(1000);
            mark.setHeight(240);
            // The field object is placed in the first section of the report header, so its value
            // prints once, above the column heading.
            objects.add(mark, doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections()
                    .getSection(0), -1);
            expected = text(doc);
            // The regex is anchored at the start: x from the header, then the Name heading, then
            // both rows.
            assertTrue(expected.matches("(?s)x\\nName\\nsaw\\ntea\\n.*"), expected);
            doc.saveAs("mark.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("mark.rpt").toString(), 0);
        try
        {
            assertEquals(expected, text(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wform_items");
        }
    }

    /** A custom function used by a placed formula, renamed (before: the rename was sent twice and failed),
     * saved with saveAs and opened (before: EOFException reading the custom function's record): the renamed function
     * is listed and the formula prints the same values; undo of the rename restores the old name. */
    @Test
    void aRenamedCustomFunctionUsedByAFormulaIsSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS custom_fn_items",
            "CREATE TABLE custom_fn_items (name varchar(20), price numeric(8,2))",
            "INSERT INTO custom_fn_items VALUES ('saw', 9), ('tea', 2)");
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "custom_fn_items");
            CustomFunction addTax = new CustomFunction();
            addTax.setName("addTax");
            // The function doubles its argument, so the taxed formula prints twice each price: 9
            // gives 18.00 and 2 gives 4.00.
            addTax.setText("Function (numberVar x) x * 2");
            addTax.setSyntax(FormulaSyntax.crystal);
            CustomFunctionController functions = doc.getCustomFunctionController();
            functions.add(addTax);
            doc.getDataDefController().getFormulaFieldController().add("taxed", "addTax({custom_fn_items.price})",
                    FormulaSyntax.crystal);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{custom_fn_items.name}", "Name");
            objects.add("{@taxed}", "Taxed");
            expected = text(doc);
            assertTrue(expected.contains("saw") && expected.contains("18.00") && expected.contains("4.00"), expected);
            // Renaming goes through the controller, with the function object fetched at index 0,
            // the only function added.
            functions.rename(functions.getCustomFunctions().getCustomFunction(0), "addVat");
            assertEquals("addVat", functions.getCustomFunctions().getCustomFunction(0).getName());
            // The export is unchanged after the rename, so the formula still calls the function
            // under its new name.
            assertEquals(expected, text(doc));
            // The save happens before the undo, so the file holds the name addVat while the open
            // document goes back to addTax.
            doc.saveAs("renamed_function.rpt", dir.toString(), 1);
            // Undoing to the last undo unit reverses the rename, the most recent change.
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals("addTax", functions.getCustomFunctions().getCustomFunction(0).getName());
            assertEquals(expected, text(doc));
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("renamed_function.rpt").toString(), 0);
        try
        {
            CustomFunctions functions = back.getCustomFunctionController().getCustomFunctions();
            // The reopened file lists exactly one function, under the saved name, and the undo
            // done after saving does not reach it.
            assertEquals(1, functions.size());
            assertEquals("addVat", functions.getCustomFunction(0).getName());
            assertEquals(expected, text(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS custom_fn_items");
        }
    }

    /** A formula that the record filter uses is refused removal, as one that another formula uses: the filter
     * keeps it and the rows it passes, also after saveAs and open (before: the removal was accepted and the opened
     * report printed every row); a formula that nothing uses is still removed. */
    @Test
    void aFormulaTheRecordFilterUsesIsNotRemoved(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "fgrp_stock");
            doc.getReportDefController().getReportObjectController().add("{fgrp_stock.name}", "Name");
            FormulaFieldController formulas = doc.getDataDefController().getFormulaFieldController();
            // big is true where price > 2.5, so saw (9) and jam (3) pass and tea (2) does not;
            // spare is used by nothing.
            formulas.add("big", "{fgrp_stock.price} > 2.5", FormulaSyntax.crystal);
            formulas.add("spare", "{fgrp_stock.price} * 2", FormulaSyntax.crystal);
            // The record filter refers to big, so the filter depends on that formula.
            doc.getDataDefController().getRecordFilterController().setFormulaText("{@big}");
            String expected = text(doc);
            assertTrue(expected.contains("saw") && expected.contains("jam") && !expected.contains("tea"), expected);
            // Removing the formula that the filter uses must throw; any exception type passes the
            // check.
            assertThrows(Exception.class, () -> formulas.remove("{@big}"));
            // spare is unused, so removing it succeeds, which shows that removals are still
            // possible.
            formulas.remove("{@spare}");
            // The filter text is left as it was after the refused removal.
            assertEquals("{@big}", doc.getDataDefController().getDataDefinition().getRecordFilter().getFreeEditingText());
            assertEquals(expected, text(doc));
            doc.saveAs("filter_formula.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("filter_formula.rpt").toString(), 0);
        try
        {
            String out = text(back);
            assertTrue(out.contains("saw") && out.contains("jam") && !out.contains("tea"), out);
            // Only big remains in the saved file, because spare was removed before the save.
            assertEquals(1, back.getDataDefController().getDataDefinition().getFormulaFields().size());
        }
        finally
        {
            back.close();
        }
    }

    /** A counter formula without an evaluation time (NumberVar c := c + 1; c) in the details of counter_formula sorted
     * on amount descending prints from the saved data what the new report printed, after saveAs/open and after a second. */
    @Test
    void aCounterFormulaPrintsTheSameFromTheSavedData(@TempDir Path dir) throws Exception
    {
        // Five rows are inserted in an order that differs from the amount order, so the counter's
        // numbering shows whether the sort is applied.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS counter_formula", "CREATE TABLE counter_formula (name varchar(10), amount integer)",
                "INSERT INTO counter_formula VALUES ('a', 30), ('b', 10), ('c', 50), ('d', 20), ('e', 40)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "counter_formula");
            doc.getReportDefController().getReportObjectController().add("{counter_formula.name}", "Name");
            // The counter variable grows by one each time the formula is evaluated, so its printed
            // value depends on record order.
            doc.getDataDefController().getFormulaFieldController().add("cnt", "NumberVar c := c + 1; c", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@cnt}", "Cnt");
            Sort sort = new Sort();
            // The sort field is looked up in the first table's data fields by its formula name.
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{counter_formula.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.descendingOrder);
            doc.getDataDefController().getRecordSortController().add(-1, sort);
            String expected = text(doc);
            // Sorted on amount descending: c(50), e(40), a(30), d(20), b(10) get counts 1 to 5. "
            // +" allows the padding spaces between the name and the count.
            assertTrue(expected.matches("(?s).*\nc +1\\.00\ne +2\\.00\na +3\\.00\nd +4\\.00\nb +5\\.00\n.*"), expected);
            // The second pass saves the document that was opened from the file, so a file written
            // from saved data must also reproduce the output.
            for (int i = 0; i < 2; i++)
            {
                doc.saveAs("cnt.rpt", dir.toString(), 1);
                // Each document is closed before the variable is reassigned; the finally block
                // closes the last one opened.
                doc.close();
                doc = new ReportClientDocument();
                doc.open(dir.resolve("cnt.rpt").toString(), 0);
                assertEquals(expected, text(doc));
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS counter_formula");
        }
    }

    /** A formula reading a counter formula ({@cnt} * 100 + {counter_reader.amount}) in the details prints from the
     * saved data what the new report printed (110, 230, 320, 440, 505), after saveAs/open and after a second. */
    @Test
    void aFormulaReadingACounterFormulaPrintsTheSameFromTheSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS counter_reader", "CREATE TABLE counter_reader (id integer, amount integer)",
                "INSERT INTO counter_reader VALUES (1, 10), (2, 30), (3, 20), (4, 40), (5, 5)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "counter_reader");
            doc.getDataDefController().getFormulaFieldController().add("cnt", "NumberVar c := c + 1; c", FormulaSyntax.crystal);
            doc.getDataDefController().getFormulaFieldController().add("mix", "{@cnt} * 100 + {counter_reader.amount}",
                    FormulaSyntax.crystal);
            // Only mix is placed. cnt is evaluated only through mix, which reads it.
            doc.getReportDefController().getReportObjectController().add("{@mix}", "Mix");
            Sort sort = new Sort();
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{counter_reader.id}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.ascendingOrder);
            doc.getDataDefController().getRecordSortController().add(-1, sort);
            String expected = text(doc);
            // Sorted on id ascending, mix is count*100 + amount: 1*100+10=110, 2*100+30=230,
            // 3*100+20=320, 4*100+40=440, 5*100+5=505.
            assertTrue(expected.matches("(?s).*\n110\\.00\n230\\.00\n320\\.00\n440\\.00\n505\\.00\n.*"), expected);
            for (int i = 0; i < 2; i++)
            {
                doc.saveAs("mix.rpt", dir.toString(), 1);
                doc.close();
                doc = new ReportClientDocument();
                doc.open(dir.resolve("mix.rpt").toString(), 0);
                assertEquals(expected, text(doc));
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS counter_reader");
        }
    }

    /** In a report grouped on grp, Previous of a constant formula (@k = 10) is empty on the first record and
     * Next of one (@s = "k") on the last, as Previous and Next of a database field are, new and after saveAs/open
     * (before: 10.00 and k there: the constant's value was given before the missing record was looked at). */
    @Test
    void previousAndNextOfAConstantFormulaAreEmptyAtTheEnds(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS prev_next_const", "CREATE TABLE prev_next_const (grp varchar(5), amount integer)",
                "INSERT INTO prev_next_const VALUES ('a', 10), ('a', 30), ('b', 20)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "prev_next_const");
            // Grouping on grp makes the export rows carry the group value, a or b, in front of the
            // amount.
            doc.getDataDefController().getGroupController().add(-1, "{prev_next_const.grp}", SortDirection.ascendingOrder);
            doc.getReportDefController().getReportObjectController().add("{prev_next_const.amount}", "Amount");
            // k and s are constants; pk and ns read them from the previous and the next record.
            String[][] formulas = { { "k", "10" }, { "s", "\"k\"" }, { "pk", "Previous({@k})" }, { "ns", "Next({@s})" } };
            for (String[] formula : formulas)
            {
                doc.getDataDefController().getFormulaFieldController().add(formula[0], formula[1], FormulaSyntax.crystal);
            }
            doc.getReportDefController().getReportObjectController().add("{@pk}", "Pk");
            doc.getReportDefController().getReportObjectController().add("{@ns}", "Ns");
            String expected = csv(doc);
            // The first record has no previous one, so Pk is empty; the last has no next one, so
            // Ns is empty. Every other cell prints the constant: 10.00 or "k".
            assertTrue(expected.contains("\"a\",10,,\"k\"\n") && expected.contains("\"a\",30,10.00,\"k\"\n")
                    && expected.contains("\"b\",20,10.00,\n"), expected);
            doc.saveAs("prev.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("prev.rpt").toString(), 0);
            assertEquals(expected, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS prev_next_const");
        }
    }

    /** ToNumber of a text ending in the currency symbol ("100$") prints from the saved data what the new report printed
     * (100.00, 25.00), after saveAs/open (before: 10.00 and 2.00, the com.jalrolor StringUtil.removeCurrencySymbol cut the
     * character before a trailing symbol as well). */
    @Test
    void toNumberOfATextEndingInTheCurrencySymbolPrintsTheSameFromTheSavedData(@TempDir Path dir) throws Exception
    {
        // Both texts end in the currency symbol, so ToNumber has to drop only that trailing
        // character.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tonum_t", "CREATE TABLE tonum_t (id integer, txt varchar(10))",
                "INSERT INTO tonum_t VALUES (1, '100$'), (2, '25$')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            addTable(doc, "tonum_t");
            doc.getReportDefController().getReportObjectController().add("{tonum_t.id}", "Id");
            doc.getDataDefController().getFormulaFieldController().add("num", "ToNumber({tonum_t.txt})", FormulaSyntax.crystal);
            doc.getReportDefController().getReportObjectController().add("{@num}", "Num");
            String expected = csv(doc);
            // id is numeric and so unquoted in the CSV; the expected values are 100.00 and 25.00.
            assertTrue(expected.contains("1,100.00\n") && expected.contains("2,25.00\n"), expected);
            doc.saveAs("tonum.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("tonum.rpt").toString(), 0);
            assertEquals(expected, csv(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tonum_t");
        }
    }

    /** The CSV export. */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        // Line endings are normalised to \n so the expected strings in the tests stay the same on
        // any platform. Nothing is trimmed, so empty fields keep their separating commas.
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
}
