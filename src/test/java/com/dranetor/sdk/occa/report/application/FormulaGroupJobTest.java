package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table grouped on a formula field: exported, saved with saveAs and opened again, the
 * export shows the formula's groups with their rows. */
class FormulaGroupJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fgrp_stock",
            "CREATE TABLE fgrp_stock (name varchar(20), category varchar(20), price numeric(8,2))",
            "INSERT INTO fgrp_stock VALUES ('saw', 'Tools', 9), ('tea', 'Food', 2), ('jam', 'Food', 3)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS fgrp_stock");
    }

    /** The export, each line trimmed, blank lines left out. */
    private static String text(ReportClientDocument doc) throws Exception
    {
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        StringBuilder lines = new StringBuilder();
        for (String line : text.split("\\R"))
        {
            if (!line.isBlank())
            {
                lines.append(line.trim()).append('\n');
            }
        }
        return lines.toString();
    }

    @Test
    void aReportGroupedOnAFormulaIsExportedSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        String expected;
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
            table.setName("fgrp_stock");
            table.setAlias("fgrp_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{fgrp_stock.name}", "Name");
            doc.getDataDefController().getFormulaFieldController().add("twice", "{fgrp_stock.category} + \"x\"",
                    FormulaSyntax.crystal);
            doc.getDataDefController().getGroupController().add(-1, "{@twice}", SortDirection.ascendingOrder);
            expected = text(doc);
            assertTrue(expected.matches("(?s).*\\nFoodx\\n(tea\\njam|jam\\ntea)\\nToolsx\\nsaw\\n.*"), expected);
            doc.saveAs("fgrp.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("fgrp.rpt").toString(), 0);
        try
        {
            assertEquals(expected, text(back));
        }
        finally
        {
            back.close();
        }
    }
}
