/*
 * Two tests edit the groups of a report over a PostgreSQL table and check the results through the
 * CSV export and the saved file. The first replaces a group on kind with a group on quantity in a
 * reopened report, and checks that the change survives a second save and open. The second changes
 * a group's field, removes the group's sum and undoes that, once on the new document and once on
 * its reopened copy. Each reopened document is logged on before its groups change and it is
 * exported. The shared table is created and dropped around each test, while the second test
 * creates and drops its own table.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table grouped on the kind, saved with saveAs and opened again: its group removed and a
 * group on the quantity added in its place exports the new groups, and the report saves and opens again with them. */
class GroupChangeJobTest
{
    /**
     * Expected CSV for the quantity groups, with lines joined by \n: the pen row in group 2, then
     * cap and ink in group 4, each row starting with "Item", then the group value, then the item.
     */
    private static final String BY_QTY = "\"Item\",\"2\",\"pen\"\n\"Item\",\"4\",\"cap\"\n\"Item\",\"4\",\"ink\"";

    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grpchg_stock",
            "CREATE TABLE grpchg_stock (item varchar(20), kind varchar(20), qty integer)",
            "INSERT INTO grpchg_stock VALUES ('pen', 'Alpha', 2), ('cap', 'Beta', 4), ('ink', 'Alpha', 4)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grpchg_stock");
    }

    /**
     * CRLF line ends become LF, so BY_QTY matches whatever line end the export writes.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    @Test
    void aReopenedReportsGroupIsReplacedByAGroupOnAnotherField(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("grpchg_stock");
            table.setAlias("t");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{t.item}", "Item");
            // The kind group puts Alpha and Beta into the export, so the later check that Alpha is
            // gone shows that this group was really replaced.
            doc.getDataDefController().getGroupController().add(-1, "{t.kind}");
            doc.saveAs("bykind.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("bykind.rpt").toString(), 0);
        try
        {
            // Credentials are given again on the reopened document before its groups are changed
            // and it is exported.
            back.getDatabaseController().logon("rpttest", "rpttest");
            GroupController groups = back.getDataDefController().getGroupController();
            // Index 0 is the only group, the one on kind.
            groups.remove(0);
            // The removed group's header was named GroupHeader1 and kept that name in the document's names, so
            // the new group's header could not take it (ReportModificationError).
            groups.add(-1, "{t.qty}");
            String csv = csv(back);
            assertTrue(csv.contains(BY_QTY) && !csv.contains("Alpha"), csv);
            back.saveAs("byqty.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("byqty.rpt").toString(), 0);
        try
        {
            // Exactly one group after reopening: the qty group took the removed group's place
            // rather than being added beside it.
            assertEquals(1, again.getDataDefController().getDataDefinition().getGroups().size());
            String csv = csv(again);
            assertTrue(csv.contains(BY_QTY) && !csv.contains("Alpha"), csv);
        }
        finally
        {
            again.close();
        }
    }

    /**
     * Joins the data source names of every field object, each followed by ';', so that a check
     * such as contains("GroupName ({t.product});") matches a whole name.
     */
    private static String placed(ReportClientDocument doc) throws Exception
    {
        ReportObjects fields = doc.getReportDefController().getReportObjectController()
                .getReportObjectsByKind(ReportObjectKind.field);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fields.size(); i++)
            names.append(((IFieldObject) fields.getReportObject(i)).getDataSourceName()).append(';');
        return names.toString();
    }

    /** After the group's field is changed its placed name and sum name the new field, and removing the
     * sum is accepted (it recursed to a StackOverflowError), takes its placed field and undoes. */
    private static void changeTheGroupThenRemoveItsSum(ReportClientDocument doc) throws Exception
    {
        DataDefController dataDef = doc.getDataDefController();
        // The change is made on a copy of group 0 and applied through the group controller's
        // modify.
        IGroup group = (IGroup) dataDef.getDataDefinition().getGroups().getGroup(0).clone(true);
        group.setConditionField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{t.product}",
                FieldDisplayNameType.formulaName, Locale.ENGLISH));
        dataDef.getGroupController().modify(0, group);
        // After the change, both the group name field and the sum field name {t.product}, and no
        // placed name mentions region.
        assertTrue(placed(doc).contains("GroupName ({t.product});") && placed(doc).contains("Sum ({t.amount}, {t.product});")
                && !placed(doc).contains("region"), placed(doc));
        // Summary 0 is the only summary: the amount sum for the group.
        dataDef.getSummaryFieldController().remove(0);
        assertTrue(dataDef.getDataDefinition().getSummaryFields().isEmpty() && !placed(doc).contains("Sum"), placed(doc));
        // By product, Pens sums to 35 + 200 = 235.00, so that figure is absent once the sum is
        // removed.
        assertFalse(csv(doc).contains("235.00"));
        // The assertions after undoTo(null) expect the sum back on the product group, so the group
        // change itself stays in place.
        doc.getUndoManager().undoTo(null);
        assertTrue(placed(doc).contains("Sum ({t.amount}, {t.product});"), placed(doc));
        // The Pens row for id 3: amount 200.00 and the restored group sum 235.00.
        assertTrue(csv(doc).contains("\"Pens\",3,200.00,235.00"), csv(doc));
    }

    @Test
    void aGroupsSumIsRemovedAfterItsFieldIsChanged(@TempDir Path dir) throws Exception
    {
        // The table is dropped first so that leftovers from an earlier failed run do not break
        // CREATE; it is dropped again only in the last finally.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS group_field_change_sale", "CREATE TABLE group_field_change_sale (id integer, region varchar(9),"
            + " product varchar(9), amount numeric(8,2))", "INSERT INTO group_field_change_sale VALUES (1, 'North', 'Ink', 172.50),"
            + " (2, 'North', 'Pens', 35), (3, 'South', 'Pens', 200)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("group_field_change_sale");
            table.setAlias("t");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{t.id}", "Id");
            doc.getReportDefController().getReportObjectController().add("{t.amount}", "Amount");
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{t.region}");
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{t.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sum.setOperation(SummaryOperation.sum);
            // The sum is computed per group and tied to the region group, group 0.
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            // Saved before the change, so the file keeps the region group and its sum for the
            // helper's second run.
            doc.saveAs("byregion.rpt", dir.toString(), 1);
            changeTheGroupThenRemoveItsSum(doc);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("byregion.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            // Repeats the same change, removal and undo on the document loaded from the file,
            // which must behave as the new one did.
            changeTheGroupThenRemoveItsSum(back);
        }
        finally
        {
            back.close();
            // The table is dropped only after the reopened document is closed.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS group_field_change_sale");
        }
    }
}
