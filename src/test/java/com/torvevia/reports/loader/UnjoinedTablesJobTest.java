/*
 * Checks that two PostgreSQL tables added to an SDK report with no join between them export every
 * pairing of their rows. This must hold for a fresh report and again after it is saved, reopened,
 * logged on and refreshed. The hooks create a two-row colour table and a two-row size table before
 * each test and drop them after; csv() exports CSV text, and table() builds each table with its
 * own connection info.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DatabaseController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK on two PostgreSQL tables with no join between them (2 and 2 rows) exports each
 * row of the first table with each row of the second; saved with saveAs, opened again and refreshed, it does so
 * again. */
class UnjoinedTablesJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS unjoin_colours", "DROP TABLE IF EXISTS unjoin_sizes",
            "CREATE TABLE unjoin_colours (colour varchar(10))",
            "INSERT INTO unjoin_colours VALUES ('red'), ('blue')",
            "CREATE TABLE unjoin_sizes (size varchar(10))",
            "INSERT INTO unjoin_sizes VALUES ('S'), ('L')");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS unjoin_colours", "DROP TABLE IF EXISTS unjoin_sizes");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * Name and alias are both the table name, so the field formulas below can refer to it
     * directly.
     */
    private static Table table(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        return table;
    }

    @Test
    void twoUnjoinedTablesExportEveryPairOfTheirRows(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        String first;
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(table("unjoin_colours"), null);
            db.addTable(table("unjoin_sizes"), null);
            doc.getReportDefController().getReportObjectController().add("{unjoin_colours.colour}", "Colour");
            doc.getReportDefController().getReportObjectController().add("{unjoin_sizes.size}", "Size");
            first = csv(doc);
            // 2 colours times 2 sizes give 4 pairs. Each must appear, and the trimmed export must
            // have exactly 4 lines, so every pair occurs once and no extra row exists.
            for (String pair : new String[] {"\"red\",\"S\"", "\"red\",\"L\"", "\"blue\",\"S\"", "\"blue\",\"L\""})
                assertTrue(first.contains(pair), first);
            assertEquals(4, first.trim().split("\r?\n").length, first);
            // A second export must give identical text, so exporting again neither adds nor
            // reorders rows.
            assertEquals(first, csv(doc));
            doc.saveAs("unjoined.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("unjoined.rpt").toString(), 0);
        try
        {
            // The reopened report logs on before refreshing, so its rows are read from the
            // database again and must match the first export.
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            assertEquals(first, csv(back));
        }
        finally
        {
            back.close();
        }
    }
}
