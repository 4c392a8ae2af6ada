/*
 * Builds a report through the SDK controllers on a PostgreSQL table, adds one alert, saves the
 * report to a temporary folder and reads the alert back from a freshly opened document. The table
 * is created and filled first with OpenReportFileJobTest.sql. The outer finally drops it whether
 * the test passes or fails.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.data.Table;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An alert added through the SDK's AlertController to a PostgreSQL report keeps its condition, message and
 * message formula after saveAs and open. */
class AlertReportJobTest
{
    /**
     * Wraps formula text in a DataConditionFormula, the type from which both the alert's condition
     * formula and its message formula are set below.
     */
    private static DataConditionFormula formula(String text)
    {
        DataConditionFormula formula = new DataConditionFormula();
        formula.setText(text);
        return formula;
    }

    @Test
    void anAlertKeepsItsConditionAndMessageAfterSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        // The DROP first lets a rerun start from an empty table. With amounts 20 and 500, the
        // condition {al_sales.amount} > 100 holds only for 'ink'.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wprm_al_sales", "CREATE TABLE wprm_al_sales (name varchar(20), amount numeric(8,2))",
            "INSERT INTO wprm_al_sales VALUES ('pen', 20), ('ink', 500)");
        try
        {
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            // The connection URL and the driver class point the table at the local rpttest
            // database through the PostgreSQL JDBC driver.
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("wprm_al_sales");
            // Field references and both formulas name the table by this alias (al_sales), not by
            // its database name.
            table.setAlias("al_sales");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{al_sales.name}", "Name");
            Alert alert = new Alert();
            alert.setName("Big");
            alert.setEnable(true);
            alert.setMessage("big sale");
            alert.setAlertConditionFormula(formula("{al_sales.amount} > 100"));
            alert.setAlertMessageFormula(formula("\"sale of \" + {al_sales.name}"));
            // Adding the alert through the data definition's alert controller makes it part of the
            // document that saveAs writes.
            doc.getDataDefController().getAlertController().add(alert);
            doc.saveAs("alert.rpt", dir.toString(), 1);
            // Closing before reopening means that the values checked below can come only from the
            // saved file.
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("alert.rpt").toString(), 0);
            try
            {
                // Index 0 is the only alert the test added.
                IAlert saved = back.getDataDefinition().getAlerts().get(0);
                assertEquals("Big", saved.getName());
                assertEquals("big sale", saved.getMessage()); // before: empty (V12ReportDefConverter.convertAlerts)
                assertEquals("{al_sales.amount} > 100", saved.getAlertConditionFormula().getText());
                assertEquals("\"sale of \" + {al_sales.name}", saved.getAlertMessageFormula().getText());
            }
            finally
            {
                // The inner finally closes the reopened document even when an assertion fails,
                // before the outer finally drops the table.
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wprm_al_sales");
        }
    }
}
