/*
 * Adds running totals to SDK reports, exports them to CSV, saves them with saveAs and reopens the
 * files, expecting the same values after the reopen. The people-report tests also read the
 * definitions back, apply a record filter and reset a total on the group. The other tests create
 * their own PostgreSQL table, build the report with LinkedSubreportPagesJobTest.report, and drop
 * the table in finally. Expected values are traced by hand or taken from a PostgreSQL window query
 * over the same rows. The cases cover counting on a formula, conditions on a parameter, a constant
 * formula or RecordNumber, a summed formula changed later, a removal, and an undone removal.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest.Person;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.RunningTotalField;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ExportReportJobTest's people report (a group and a sum) with a formula and a running total of the amounts placed in
 * the details is saved with saveAs through the version-12 converter and opened again: it shows the same running values,
 * gives its data and report definitions through the SDK and takes a record filter. */
class RunningTotalRoundTripJobTest
{
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aReportWithARunningTotalIsSavedAndOpensWithTheSameRunningValues(@TempDir Path dir) throws Exception
    {
        String before;
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
            // cum sums amount over every record and never resets: Ann 10, Bob 10 + 20 = 30, Cid 30
            // + 5 = 35.
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{people.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            dataDef.getRunningTotalFieldController().add(cum);
            // Columns are appended in the order they are added: cum, then doubled.
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            doc.getReportDefController().getReportObjectController().add("{@doubled}", "Doubled");
            before = csv(doc);
            // Each row is name, amount, cum and doubled; Cid prints 5.00, 35.00 and 5 * 2 = 10.00.
            assertTrue(before.contains("\"Ann\",10.00,10.00,20.00") && before.contains("\"Bob\",20.00,30.00,40.00")
                    && before.contains("\"Cid\",5.00,35.00,10.00"), before);
            doc.saveAs("running.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("running.rpt").toString(), 0);
        try
        {
            // The reopened file exports the same text, read from its saved data.
            assertEquals(before, csv(back));
            // Its definitions come back with the running total and the field objects, and a record filter set through
            // its controller shows in the next export.
            DataDefController dataDef = back.getDataDefController();
            assertEquals("cum", dataDef.getDataDefinition().getRunningTotalFields().getField(0).getName());
            // The field objects' data source names must include both the running total and the
            // formula as placed.
            ReportObjects fields = back.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.field);
            StringBuilder sources = new StringBuilder();
            for (int i = 0; i < fields.size(); i++)
                sources.append(((IFieldObject) fields.getReportObject(i)).getDataSourceName());
            assertTrue(sources.toString().contains("{#cum}") && sources.toString().contains("{@doubled}"), sources.toString());
            // The beans are not kept in the file: the filtered export reads them from the data source given again.
            back.getDatabaseController().setDataSource(Arrays.asList(new Person("Ann", "A", 10), new Person("Bob", "A", 20),
                    new Person("Cid", "B", 5)), Person.class, "people", "people");
            dataDef.getRecordFilterController().setFormulaText("{people.amount} > 6");
            String after = csv(back);
            // Cid's 5 fails amount > 6, so Cid is gone, and cum runs over the rest only: Ann 10,
            // Bob 10 + 20 = 30.
            assertTrue(after.contains("\"Ann\",10.00,10.00") && after.contains("\"Bob\",20.00,30.00")
                    && !after.contains("Cid"), after);
        }
        finally
        {
            back.close();
        }
    }

    /** A running total that resets on a change of the group keeps its reset condition through saveAs and open (the
     * converters passed it as the evaluate condition and looked its group up one place too far) and shows the same
     * values. */
    @Test
    void aRunningTotalResetOnTheGroupIsSavedAndOpensWithTheSameValues(@TempDir Path dir) throws Exception
    {
        String before;
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            // These records replace the report's data; by their second argument they fall into
            // group A (pen, ink) and group B (cap, box, cup).
            doc.getDatabaseController().setDataSource(Arrays.asList(new Person("pen", "A", 10.5), new Person("ink", "A", 20),
                    new Person("cap", "B", 5), new Person("box", "B", 15.25), new Person("cup", "B", 5)), Person.class,
                    "people", "people");
            DataDefController dataDef = doc.getDataDefController();
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{people.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
            cum.setResetConditionType(RunningTotalCondition.onchangeofgroup);
            // Group 0 is the people report's own group; cum starts again at each change of it.
            cum.setResetCondition(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getRunningTotalFieldController().add(cum);
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            before = csv(doc);
            // Trace: in A, pen gives 10.50 and ink 10.50 + 20 = 30.50; B restarts with cap at
            // 5.00, then box at 20.25 and cup at 25.25.
            assertTrue(before.contains("\"ink\",20.00,30.50") && before.contains("\"cap\",5.00,5.00")
                    && before.contains("\"cup\",5.00,25.25"), before);
            doc.saveAs("running.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("running.rpt").toString(), 0);
        try
        {
            RunningTotalField cum = (RunningTotalField) back.getDataDefController().getDataDefinition()
                    .getRunningTotalFields().getField(0);
            assertEquals(RunningTotalCondition.onchangeofgroup, cum.getResetConditionType());
            // The reset condition must come back as the group on {people.dept}, not just as the
            // condition type.
            assertEquals("{people.dept}", ((IGroup) cum.getResetCondition()).getConditionField().getFormulaForm());
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** The table rt_cond_count_sales grouped on region, its records sorted on id, with a running Count of id evaluated on the
     * formula {amount} > 15 and reset on the group: every detail row prints SQL's running count, 0 before the first
     * counted record in the first group (before: empty) as after a reset; so too after saveAs and open. */
    @Test
    void aConditionalCountPrintsZeroBeforeItsFirstCountedRecord(@TempDir Path dir) throws Exception
    {
        // Within each region in id order, the amounts above 15 belong to ids 2 (20), 4 (30) and 7
        // (25).
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_cond_count_sales", "CREATE TABLE rt_cond_count_sales (id integer, region varchar(10), amount integer)",
                "INSERT INTO rt_cond_count_sales VALUES (1, 'East', 10), (2, 'East', 20), (3, 'West', 5), (4, 'North', 30), (5, 'West', 15), "
                        + "(6, 'East', 5), (7, 'West', 25), (8, 'North', 3)");
        // The expected text has one id,count line per row, from a window count that skips the
        // nulls of rows that do not match, ordered by region then id: East 1,0 2,1 6,1; North 4,1
        // 8,1; West 3,0 5,0 7,1.
        String sql = "";
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                ResultSet rs = c.createStatement().executeQuery("SELECT id, count(CASE WHEN amount > 15 THEN id END) "
                        + "OVER (PARTITION BY region ORDER BY id) FROM rt_cond_count_sales ORDER BY region, id"))
        {
            while (rs.next())
                sql += (sql.isEmpty() ? "" : "\n") + rs.getInt(1) + "," + rs.getInt(2);
        }
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_cond_count_sales", "id");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{rt_cond_count_sales.region}");
            // Sorting on id inside each region group matches the window's ORDER BY id.
            Sort sort = new Sort();
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{rt_cond_count_sales.id}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            dataDef.getRecordSortController().add(-1, sort);
            RunningTotalField count = new RunningTotalField();
            count.setName("rtCntEv");
            // The count reuses the sort's id field as the counted field.
            count.setSummarizedField(sort.getSortField());
            count.setOperation(SummaryOperation.count);
            count.setEvaluateConditionType(RunningTotalCondition.onformula);
            DataConditionFormula over = new DataConditionFormula();
            over.setText("{rt_cond_count_sales.amount} > 15");
            // Only records that meet the formula are counted, and the reset below restarts the
            // count at each new region.
            count.setEvaluateCondition(over);
            count.setResetConditionType(RunningTotalCondition.onchangeofgroup);
            count.setResetCondition(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getRunningTotalFieldController().add(count);
            doc.getReportDefController().getReportObjectController().add("{#rtCntEv}", "Count");
            // Removing each quoted word followed by a comma leaves only the numbers, as id,count
            // lines to compare with the SQL text.
            assertEquals(sql, csv(doc).replaceAll("\"\\w+\",", "").trim());
            doc.saveAs("count.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("count.rpt").toString(), 0);
        try
        {
            assertEquals(sql, csv(back).replaceAll("\"\\w+\",", "").trim());
        }
        finally
        {
            back.close();
            // The table is dropped in finally, here and in the later tests, even when an assertion
            // fails.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_cond_count_sales");
        }
    }

    /** A running Sum of amount evaluated on {rt_param.amount} > {?lim} prints its running values (before: every
     * export failed "Running total on invalid field"), new, after saveAs and open and with another value of lim. */
    @Test
    void aRunningTotalEvaluatedOnAParameterPrintsItsValues(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_param", "CREATE TABLE rt_param (amount integer)",
                "INSERT INTO rt_param VALUES (10), (20), (30), (40)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_param", "amount");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            ParameterField lim = new ParameterField();
            lim.setName("lim");
            lim.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(lim);
            // lim is given 15 before the first export, so the condition can be evaluated.
            dataDef.getParameterFieldController().setCurrentValue("", "lim", 15);
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{rt_param.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.onformula);
            DataConditionFormula over = new DataConditionFormula();
            over.setText("{rt_param.amount} > {?lim}");
            cum.setEvaluateCondition(over);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            dataDef.getRunningTotalFieldController().add(cum);
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            // Trace for amount > 15: 10 is not summed and prints empty, then 20, 20 + 30 = 50 and
            // 50 + 40 = 90.
            assertEquals("10,\n20,20.00\n30,50.00\n40,90.00", csv(doc).replaceAll("\"\\w+\",", "").trim());
            doc.saveAs("cum.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("cum.rpt").toString(), 0);
        try
        {
            assertEquals("10,\n20,20.00\n30,50.00\n40,90.00", csv(back).replaceAll("\"\\w+\",", "").trim());
            back.getDatabaseController().logon("rpttest", "rpttest"); // the file keeps no password
            // With lim at 25 only 30 and 40 are summed: empty, empty, 30, then 30 + 40 = 70.
            back.getDataDefController().getParameterFieldController().setCurrentValue("", "lim", 25);
            assertEquals("10,\n20,\n30,30.00\n40,70.00", csv(back).replaceAll("\"\\w+\",", "").trim());
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_param");
        }
    }

    /** Running Sums of amount evaluated on {rt_const_formula.amount} > {@lim} (@lim the constant formula 15) and on
     * RecordNumber > 2 print their running values (before: every export failed "Running total on invalid field"), new
     * and after saveAs and open. */
    @Test
    void aRunningTotalEvaluatedOnAConstantFormulaOrRecordNumberPrintsItsValues(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_const_formula", "CREATE TABLE rt_const_formula (amount integer)",
                "INSERT INTO rt_const_formula VALUES (10), (20), (30), (40)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_const_formula", "amount");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            // lim is a formula whose text is the constant 15; cum's condition uses it as {@lim}.
            dataDef.getFormulaFieldController().add("lim", "15", FormulaSyntax.crystal);
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{rt_const_formula.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.onformula);
            DataConditionFormula over = new DataConditionFormula();
            over.setText("{rt_const_formula.amount} > {@lim}");
            cum.setEvaluateCondition(over);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            dataDef.getRunningTotalFieldController().add(cum);
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            // rn starts as a copy of cum, keeping its field, its sum, its formula condition type
            // and its lack of a reset, then gets its own name and condition.
            RunningTotalField rn = (RunningTotalField) cum.clone(true);
            rn.setName("rn");
            DataConditionFormula third = new DataConditionFormula();
            third.setText("RecordNumber > 2");
            rn.setEvaluateCondition(third);
            dataDef.getRunningTotalFieldController().add(rn);
            doc.getReportDefController().getReportObjectController().add("{#rn}", "Rn");
            // Each row is amount, cum and rn: cum prints as with the parameter (empty, 20, 50,
            // 90), while rn sums only records 3 and 4, giving 30 and 30 + 40 = 70, and prints
            // empty before them.
            assertEquals("10,,\n20,20.00,\n30,50.00,30.00\n40,90.00,70.00", csv(doc).replaceAll("\"\\w+\",", "").trim());
            doc.saveAs("cum.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("cum.rpt").toString(), 0);
        try
        {
            assertEquals("10,,\n20,20.00,\n30,50.00,30.00\n40,90.00,70.00", csv(back).replaceAll("\"\\w+\",", "").trim());
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_const_formula");
        }
    }

    /** A running Sum of the formula @v = {rt_const.amount} * 2, @v changed into the constant 10 after an
     * export, sums 10 a record, new and after saveAs and open (before: every export failed "Running total on invalid
     * field"). */
    @Test
    void aRunningTotalOfAFormulaChangedToAConstantSumsIt(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_const", "CREATE TABLE rt_const (amount integer)",
                "INSERT INTO rt_const VALUES (10), (20), (30), (40)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_const", "amount");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("v", "{rt_const.amount} * 2", FormulaSyntax.crystal);
            // v is fetched from the definition, so the running total and the later modify both
            // refer to the added formula.
            IFormulaField v = (IFormulaField) dataDef.getDataDefinition().getFormulaFields().findField("{@v}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH);
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(v);
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            dataDef.getRunningTotalFieldController().add(cum);
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            // v doubles each amount to 20, 40, 60 and 80, whose running sums are 20, 60, 120 and
            // 200.
            assertEquals("10,20.00\n20,60.00\n30,120.00\n40,200.00", csv(doc).replaceAll("\"\\w+\",", "").trim());
            // The copy carries the new text 10; modify is given the old field and the copy.
            IFormulaField ten = (IFormulaField) v.clone(true);
            ten.setText("10");
            dataDef.getFormulaFieldController().modify(v, ten);
            // With v constant, the running sum grows by 10 for each record: 10, 20, 30, 40.
            assertEquals("10,10.00\n20,20.00\n30,30.00\n40,40.00", csv(doc).replaceAll("\"\\w+\",", "").trim());
            doc.saveAs("cum.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("cum.rpt").toString(), 0);
        try
        {
            assertEquals("10,10.00\n20,20.00\n30,30.00\n40,40.00", csv(back).replaceAll("\"\\w+\",", "").trim());
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_const");
        }
    }

    /** A running total removed from a new report (rt_removed) and from a reopened one is gone after saveAs and
     * open, and one of the same name can be added again. */
    @Test
    void aRemovedRunningTotalIsGoneAfterSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_removed", "CREATE TABLE rt_removed (name varchar(10), amount integer)",
                "INSERT INTO rt_removed VALUES ('a', 1), ('b', 2), ('c', 3), ('d', 4)");
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_removed", "name", "amount");
        try
        {
            // removed from the new report, then added again to the reopened one, saved, opened and removed there
            for (int reopened = 0; reopened < 2; reopened++)
            {
                RunningTotalField cum = new RunningTotalField();
                cum.setName("cum");
                cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{rt_removed.amount}",
                        FieldDisplayNameType.formulaName, Locale.ENGLISH));
                cum.setOperation(SummaryOperation.sum);
                cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
                cum.setResetConditionType(RunningTotalCondition.nocondition);
                doc.getDataDefController().getRunningTotalFieldController().add(cum);
                doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
                // In pass 0 the only step removes cum and then saves; in pass 1 the first step
                // saves with cum and the second removes it, so that removal happens on a document
                // that was itself reopened.
                for (int i = 0; i < 1 + reopened; i++)
                {
                    if (i == reopened)
                        doc.getDataDefController().getRunningTotalFieldController().remove(0);
                    doc.saveAs("cum.rpt", dir.toString(), 1);
                    doc.close();
                    // doc is replaced by the reopened document, so the finally closes whichever
                    // document is current.
                    doc = new ReportClientDocument();
                    doc.open(dir.resolve("cum.rpt").toString(), 0);
                }
                // No running total remains in either pass; adding cum again in pass 1 shows that
                // the name was freed.
                assertEquals(0, doc.getDataDefController().getDataDefinition().getRunningTotalFields().size());
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_removed");
        }
    }

    /** Of two running totals in the details, #cum (Sum of amount evaluated on {rt_undone.amount} > {?lim}) is
     * removed and the removal undone once: it is first in the list again and its column prints SQL's running sums in
     * its place (before: the undo brought back the running total only, its column printed nothing), also after saveAs
     * and open. */
    @Test
    void anUndoneRunningTotalRemovalPrintsItsValuesInItsPlace(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_undone", "CREATE TABLE rt_undone (amount integer)",
                "INSERT INTO rt_undone VALUES (10), (20), (30), (40)");
        String sql = "";
        // For amounts 10, 20, 30 and 40 the conditional sum is null, then 20, 50 and 90, printed
        // empty or with .00; count(*) runs from 1 to 4; every line ends in a newline.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                ResultSet rs = c.createStatement().executeQuery("SELECT amount, sum(CASE WHEN amount > 15 THEN amount END) "
                        + "OVER (ORDER BY amount), count(*) OVER (ORDER BY amount) FROM rt_undone ORDER BY amount"))
        {
            while (rs.next())
                sql += rs.getInt(1) + "," + (rs.getObject(2) == null ? "" : rs.getInt(2) + ".00") + "," + rs.getInt(3) + "\n";
        }
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("rt_undone", "amount");
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            ParameterField lim = new ParameterField();
            lim.setName("lim");
            lim.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(lim);
            dataDef.getParameterFieldController().setCurrentValue("", "lim", 15);
            // cum sums the amounts above lim, and cnt counts every record with no condition; the
            // formula is built on both passes but is given only to cum.
            for (String name : new String[] {"cum", "cnt"})
            {
                RunningTotalField total = new RunningTotalField();
                total.setName(name);
                total.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{rt_undone.amount}",
                        FieldDisplayNameType.formulaName, Locale.ENGLISH));
                total.setOperation(name.equals("cum") ? SummaryOperation.sum : SummaryOperation.count);
                total.setEvaluateConditionType(name.equals("cum") ? RunningTotalCondition.onformula : RunningTotalCondition.nocondition);
                DataConditionFormula over = new DataConditionFormula();
                over.setText("{rt_undone.amount} > {?lim}");
                if (name.equals("cum"))
                    total.setEvaluateCondition(over);
                total.setResetConditionType(RunningTotalCondition.nocondition);
                dataDef.getRunningTotalFieldController().add(total);
                doc.getReportDefController().getReportObjectController().add("{#" + name + "}", name);
            }
            // The export is trimmed, so the newline that ends the SQL text is added back before
            // comparing.
            assertEquals(sql, csv(doc).replaceAll("\"\\w+\",", "").trim() + "\n");
            // Index 0 is cum, the first running total added.
            dataDef.getRunningTotalFieldController().remove(0);
            // undoTo(null) rolls back the removal; cum must be first in the list again, and its
            // column must print the same values.
            doc.getUndoManager().undoTo(null);
            assertEquals("cum", dataDef.getDataDefinition().getRunningTotalFields().getField(0).getName());
            assertEquals(sql, csv(doc).replaceAll("\"\\w+\",", "").trim() + "\n");
            doc.saveAs("cum.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("cum.rpt").toString(), 0);
        try
        {
            assertEquals(sql, csv(back).replaceAll("\"\\w+\",", "").trim() + "\n");
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rt_undone");
        }
    }
}
