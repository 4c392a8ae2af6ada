package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table grouped on the kind, saved with saveAs and opened again: its group removed and a
 * group on the quantity added in its place exports the new groups, and the report saves and opens again with them. */
class GroupChangeJobTest
{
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
            back.getDatabaseController().logon("rpttest", "rpttest");
            GroupController groups = back.getDataDefController().getGroupController();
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
            assertEquals(1, again.getDataDefController().getDataDefinition().getGroups().size());
            String csv = csv(again);
            assertTrue(csv.contains(BY_QTY) && !csv.contains("Alpha"), csv);
        }
        finally
        {
            again.close();
        }
    }
}
