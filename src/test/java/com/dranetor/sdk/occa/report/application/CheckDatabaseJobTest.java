package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ReportClientDocument.checkDatabaseAndUpdate after the report's table changed in PostgreSQL (ALTER TABLE): the report
 * prints the changed columns and keeps the updated table through saveAs and open. */
class CheckDatabaseJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS checked_db",
                "CREATE TABLE checked_db (id int, name varchar(10), amount numeric(8,2))",
                "INSERT INTO checked_db VALUES (1, 'a', 10.5), (2, 'b', NULL), (3, 'c', 7.25)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS checked_db");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        try (InputStream in = doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues))
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("\r", "");
        }
    }

    /** A column added and a column retyped; after the check the table keeps them through
     * saveAs and open, the new column can be placed, and the retyped one prints its values (before: the table came
     * back without the new column, "Field not found", and the retyped column printed empty). */
    @Test
    void anUpdatedTableIsKeptBySaveAsAndOpenAndPrintsTheChangedColumns(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("checked_db", "id", "amount");
        try
        {
            csv(doc);
            OpenReportFileJobTest.sql("ALTER TABLE checked_db ADD COLUMN note varchar(5)", "UPDATE checked_db SET note = 'n' || id",
                    "ALTER TABLE checked_db ALTER COLUMN amount TYPE varchar(12)");
            doc.checkDatabaseAndUpdate();
            doc.getRowsetController().refresh();
            // SQL: SELECT id, amount FROM checked_db gives 1 10.50, 2 NULL, 3 7.25
            assertEquals("\"id\",\"amount\",1,\"10.50\"\n\"id\",\"amount\",2,\n\"id\",\"amount\",3,\"7.25\"", csv(doc));
            doc.saveAs("checked.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("checked.rpt").toString(), 0);
        try
        {
            ITable table = back.getDatabaseController().getDatabase().getTables().getTable(0);
            assertTrue(table.getDataFields().find("note", com.dranetor.sdk.occa.report.data.FieldDisplayNameType.fieldName, java.util.Locale.US) >= 0);
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getReportDefController().getReportObjectController().add("{checked_db.note}", "note");
            back.getRowsetController().refresh();
            // SQL: SELECT id, amount, note FROM checked_db
            assertEquals("\"id\",\"amount\",\"note\",1,\"10.50\",\"n1\"\n\"id\",\"amount\",\"note\",2,,\"n2\"\n"
                    + "\"id\",\"amount\",\"note\",3,\"7.25\",\"n3\"", csv(back));
        }
        finally
        {
            back.close();
        }
    }
}
