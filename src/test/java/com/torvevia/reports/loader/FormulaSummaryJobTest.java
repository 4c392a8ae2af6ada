package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Formulas and summaries placed through the SDK on a report over a PostgreSQL table with a group on the category,
 * exported to CSV, saved with saveAs, opened again and exported again. */
class FormulaSummaryJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xform_sales",
            "CREATE TABLE xform_sales (name varchar(20), category varchar(10), price numeric(10,2), active boolean)",
            "INSERT INTO xform_sales VALUES ('pen','A',10.5,true), ('ink','A',20,false), ('cap','B',5,true),"
            + " ('box','B',15.25,true), ('cup','B',5,false)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xform_sales");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** The names in the details under a group on the category. */
    private static ReportClientDocument salesReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("xform_sales");
        table.setAlias("xform_sales");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{xform_sales.name}", "Name");
        doc.getDataDefController().getGroupController().add(-1, "{xform_sales.category}");
        return doc;
    }

    /** Exports, saves, opens again and exports again: both exports alike; gives the first. */
    private static String exportSaveReopen(ReportClientDocument doc, Path dir) throws Exception
    {
        String before;
        try
        {
            before = csv(doc);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
        }
        return before;
    }

    @Test
    void booleansShowAsTrueAndFalse(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        doc.getDataDefController().getFormulaFieldController().add("inactive", "ToText(Not {xform_sales.active})",
                FormulaSyntax.crystal);
        doc.getReportDefController().getReportObjectController().add("{xform_sales.active}", "Active");
        doc.getReportDefController().getReportObjectController().add("{@inactive}", "Inactive");
        String csv = exportSaveReopen(doc, dir);
        assertTrue(csv.contains("\"pen\",True,\"False\"") && csv.contains("\"ink\",False,\"True\""), csv);
    }

    @Test
    void aPercentileSummaryTakesItsPercent(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        DataDefController dataDef = doc.getDataDefController();
        for (int level = 0; level < 2; level++)
        {
            SummaryField percentile = new SummaryField();
            percentile.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                    "{xform_sales.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
            percentile.setOperation(SummaryOperation.percentile);
            percentile.setOperationParameter(50);
            if (level == 1)
                percentile.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, percentile);
        }
        // The 50th percentile is the median: A (10.50, 20.00) 15.25, B (5.00, 5.00, 15.25) 5.00, all 10.50.
        String csv = exportSaveReopen(doc, dir);
        assertTrue(csv.contains("\"A\",\"pen\",15.25,10.50") && csv.contains("\"B\",\"cup\",5.00,10.50"), csv);
    }

    /** A number formula summarized in the group and report footers, changed into a string formula: the
     * SDK turns the summaries into Count and the export gives the counts per region (before: "Summary field name is
     * duplicate"), also after saveAs and open. */
    @Test
    void aSummarizedFormulaChangedToAStringCountsItsRows(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS net_string_sales",
            "CREATE TABLE net_string_sales (region varchar(10), product varchar(10), amount numeric(8,2), qty integer)",
            "INSERT INTO net_string_sales SELECT CASE WHEN g <= 8 THEN 'east' WHEN g <= 20 THEN 'north' WHEN g <= 29"
            + " THEN 'south' ELSE 'west' END, 'p' || (g % 3), g, 1 + g % 5 FROM generate_series(1, 40) g");
        try
        {
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("net_string_sales");
            table.setAlias("net_string_sales");
            doc.getDatabaseController().addTable(table, null);
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("reg", "UpperCase({net_string_sales.region})", FormulaSyntax.crystal);
            dataDef.getFormulaFieldController().add("net", "{net_string_sales.amount} * {net_string_sales.qty}",
                    FormulaSyntax.crystal);
            dataDef.getGroupController().add(-1, "{@reg}");
            IFormulaField net = (IFormulaField) dataDef.getDataDefinition().getFormulaFields().findField("{@net}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH);
            for (int level = 0; level < 2; level++)
            {
                SummaryField sum = new SummaryField();
                sum.setSummarizedField(net);
                sum.setOperation(SummaryOperation.sum);
                if (level == 1)
                    sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
                dataDef.getSummaryFieldController().add(-1, sum);
            }
            // the summaries placed once more, in the group footer and the report footer
            IReportDefinition layout = doc.getReportDefController().getReportDefinition();
            for (String summary : new String[] { "Sum ({@net}, {@reg})", "Sum ({@net})" })
            {
                FieldObject shown = new FieldObject();
                shown.setDataSourceName(summary);
                shown.setWidth(1500);
                shown.setHeight(240);
                IArea area = summary.contains("@reg") ? layout.getGroupFooterArea(0) : layout.getReportFooterArea();
                doc.getReportDefController().getReportObjectController().add(shown, area.getSections().getSection(0), -1);
            }
            IFormulaField text = (IFormulaField) net.clone(true);
            text.setText("{net_string_sales.product} & \"-\" & ToText({net_string_sales.qty}, 0)");
            dataDef.getFormulaFieldController().modify(net, text);
            // SQL: SELECT upper(region), count(*) FROM net_string_sales GROUP BY 1: EAST 8, NORTH 12, SOUTH 9, WEST 11; all 40.
            String[] exports = new String[2];
            try
            {
                exports[0] = csv(doc);
                doc.saveAs("net_string.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("net_string.rpt").toString(), 0);
            try
            {
                exports[1] = csv(back);
            }
            finally
            {
                back.close();
            }
            // the group's count twice, then the report's (the reopened file shows them without decimals)
            for (String csv : exports)
                for (String count : new String[] { "EAST\",8", "NORTH\",12", "SOUTH\",9", "WEST\",11" })
                {
                    String n = count.substring(count.indexOf(',') + 1);
                    assertTrue(csv.matches("(?s).*\"" + count + "(\\.00)?," + n + "(\\.00)?,40(\\.00)?,40(\\.00)?\\R.*"),
                            csv);
                }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS net_string_sales");
        }
    }

    /** changed_net_sales (40 rows) grouped on @reg = UpperCase(region), with @net = amount * qty (added first) summed per
     * region and over the report, and the group filter given (if any); exported once. */
    private static ReportClientDocument netReport(String groupFilter) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_net_sales",
            "CREATE TABLE changed_net_sales (region varchar(10), product varchar(10), amount numeric(8,2), qty integer)",
            "INSERT INTO changed_net_sales SELECT CASE WHEN g <= 8 THEN 'east' WHEN g <= 20 THEN 'north' WHEN g <= 29"
            + " THEN 'south' ELSE 'west' END, 'p' || (g % 3), g, 1 + g % 5 FROM generate_series(1, 40) g");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("changed_net_sales");
        table.setAlias("changed_net_sales");
        doc.getDatabaseController().addTable(table, null);
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getFormulaFieldController().add("net", "{changed_net_sales.amount} * {changed_net_sales.qty}", FormulaSyntax.crystal);
        dataDef.getFormulaFieldController().add("reg", "UpperCase({changed_net_sales.region})", FormulaSyntax.crystal);
        dataDef.getGroupController().add(-1, "{@reg}");
        for (int level = 0; level < 2; level++)
        {
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(dataDef.getDataDefinition().getFormulaFields().findField("{@net}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sum.setOperation(SummaryOperation.sum);
            if (level == 1)
                sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
        }
        if (groupFilter != null)
            dataDef.getGroupFilterController().setFormulaText(groupFilter);
        csv(doc);
        return doc;
    }

    /** Changes @net of the report to the text given, exports, saves, opens and exports again; gives both exports. */
    private static String[] changeNet(ReportClientDocument doc, String text, Path dir) throws Exception
    {
        String[] exports = new String[2];
        try
        {
            IFormulaField net = (IFormulaField) doc.getDataDefController().getDataDefinition().getFormulaFields()
                    .findField("{@net}", FieldDisplayNameType.formulaName, Locale.ENGLISH);
            IFormulaField changed = (IFormulaField) net.clone(true);
            changed.setText(text);
            doc.getDataDefController().getFormulaFieldController().modify(net, changed);
            exports[0] = csv(doc);
            doc.saveAs("changed_net.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("changed_net.rpt").toString(), 0);
        try
        {
            exports[1] = csv(back);
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_net_sales");
        }
        return exports;
    }

    /** A summarized formula changed into the constant 10 after an export sums 10 a record (SQL: 10 *
     * count(*) per region: EAST 80, NORTH 120, SOUTH 90, WEST 110; all 400), also after saveAs and open (before: "Failed
     * to read a saved field value", the saved recurring formula values read in a layout without @net). */
    @Test
    void aSummarizedFormulaChangedToAConstantAfterAnExportSumsIt(@TempDir Path dir) throws Exception
    {
        for (String csv : changeNet(netReport(null), "10", dir))
            for (String sum : new String[] { "EAST\",80", "NORTH\",120", "SOUTH\",90", "WEST\",110" })
                assertTrue(csv.contains(sum + ".00,400.00"), csv);
    }

    /** A summarized formula changed into a string under the group filter Sum ({@net}, {@reg}) > 9: the filter
     * becomes Count ({@net}, {@reg}) > 9 and the export gives the regions of more than 9 rows with their counts (SQL:
     * HAVING count(*) > 9: NORTH 12, WEST 11; all 40), also after saveAs and open (before: "Summary field name is
     * duplicate"). */
    @Test
    void aSummarizedFormulaChangedToAStringUnderAGroupFilterCountsItsRows(@TempDir Path dir) throws Exception
    {
        for (String csv : changeNet(netReport("Sum ({@net}, {@reg}) > 9"), "{changed_net_sales.product} & \"-\"", dir))
            assertTrue((csv.trim() + "\n").matches("(\"NORTH\",12(\\.00)?,40(\\.00)?\\R){12}(\"WEST\",11(\\.00)?,40(\\.00)?\\R){11}"), csv);
    }

    /** A summarized formula changed into the constant 10 under the group filter Sum ({@net}, {@reg}) > 100
     * sums 10 a record and keeps the regions whose sum passes (SQL: HAVING 10 * count(*) > 100: NORTH 120, WEST 110;
     * all 400), also after saveAs and open (before: "This field cannot be summarized." from the group filter). */
    @Test
    void aSummarizedFormulaChangedToAConstantUnderAGroupFilterSumsIt(@TempDir Path dir) throws Exception
    {
        for (String csv : changeNet(netReport("Sum ({@net}, {@reg}) > 100"), "10", dir))
            assertTrue((csv.trim() + "\n").matches("(\"NORTH\",120\\.00,400\\.00\\R){12}(\"WEST\",110\\.00,400\\.00\\R){11}"), csv);
    }

    /** ReportClientDocument.checkFormula of a copy of the summarized @net with a string text answers no
     * error and a string, and the report prints its sums of amount * qty as before (SQL: sum(amount * qty) per
     * UPPER(region): EAST 110, ... WEST 1,095; all 2,460), also after saveAs and open (before: the sums printed empty and
     * saveAs failed, @net kept the checked text's code and type). */
    @Test
    void checkingAChangedCopyOfASummarizedFormulaLeavesTheReportAsItWas(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = netReport(null);
        String before;
        try
        {
            before = csv(doc);
            assertTrue(before.contains("\"EAST\",110.00,\"2,460.00\"") && before.contains("\"WEST\",\"1,095.00\",\"2,460.00\""), before);
            IFormulaField copy = (IFormulaField) doc.getDataDefController().getDataDefinition().getFormulaFields()
                    .findField("{@net}", FieldDisplayNameType.formulaName, Locale.ENGLISH).clone(true);
            copy.setText("{changed_net_sales.product} & \"-\" & ToText({changed_net_sales.qty}, 0)");
            assertEquals(0, doc.checkFormula(copy).size());
            assertEquals(FieldValueType.stringField, copy.getType());
            copy.setText("{@net} + 1");
            assertEquals("Recursive formulas are not allowed.", doc.checkFormula(copy).get(0).getErrorMessage().trim());
            assertEquals(before, csv(doc));
            doc.saveAs("net_copy_check.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("net_copy_check.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_net_sales");
        }
    }

    /** A summarized formula changed into {?rate} (a number parameter, 3), a formula of a parameter alone,
     * which a summary does not take (as a summary of it is refused at add), is refused at modify with the export's
     * message, and the report prints its sums of amount * qty as before (SQL: sum(amount * qty) per UPPER(region): EAST
     * 110, ... WEST 1,095; all 2,460), also after saveAs and open (before: the change was accepted and every export
     * failed "Summary on non recurring field"). */
    @Test
    void aSummarizedFormulaChangedIntoAParameterAloneIsRefused(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = netReport(null);
        String before;
        try
        {
            ParameterField rate = new ParameterField();
            rate.setName("rate");
            rate.setType(FieldValueType.numberField);
            doc.getDataDefController().getParameterFieldController().add(rate);
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "rate", 3);
            before = csv(doc);
            assertTrue(before.contains("\"EAST\",110.00,\"2,460.00\"") && before.contains("\"WEST\",\"1,095.00\",\"2,460.00\""), before);
            IFormulaField net = (IFormulaField) doc.getDataDefController().getDataDefinition().getFormulaFields()
                    .findField("{@net}", FieldDisplayNameType.formulaName, Locale.ENGLISH);
            IFormulaField changed = (IFormulaField) net.clone(true);
            changed.setText("{?rate}");
            ReportSDKException refused = assertThrows(ReportSDKException.class,
                    () -> doc.getDataDefController().getFormulaFieldController().modify(net, changed));
            assertTrue(refused.getMessage().startsWith("Summary on non recurring field"), refused.getMessage());
            assertEquals(before, csv(doc));
            doc.saveAs("net_param.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("net_param.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_net_sales");
        }
    }
}
