package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.DateSystemDefaultType;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SecondFormat;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Number, date and time formats of placed fields changed through the SDK on a report over a PostgreSQL table,
 * seen in the text export, also after saveAs and open. */
class FieldFormatJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS field_fmt_vals",
            "CREATE TABLE field_fmt_vals (amount numeric(8,2), d date, t time)",
            "INSERT INTO field_fmt_vals VALUES (-12.75, '2026-01-05', '09:05:07'), (120, '1999-07-04', '17:30:00'), (0, NULL, NULL)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS field_fmt_vals");
    }

    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new report listing field_fmt_vals. */
    private static ReportClientDocument newReport() throws Exception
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
        table.setName("field_fmt_vals");
        table.setAlias("field_fmt_vals");
        doc.getDatabaseController().addTable(table, null);
        for (String column : new String[] {"amount", "d", "t"})
            doc.getReportDefController().getReportObjectController().add("{field_fmt_vals." + column + "}", column);
        return doc;
    }

    private static ReportClientDocument saveAndOpen(ReportClientDocument doc, Path dir) throws Exception
    {
        try
        {
            doc.saveAs("field_fmt.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("field_fmt.rpt").toString(), 0);
        back.getDatabaseController().logon("rpttest", "rpttest");
        return back;
    }

    /** The placed field named, and a deep clone of it to change. */
    private static IFieldObject[] field(ReportClientDocument doc, String name) throws Exception
    {
        ReportObjects fields = doc.getReportDefController().getReportObjectController()
                .getReportObjectsByKind(ReportObjectKind.field);
        for (int i = 0; i < fields.size(); i++)
            if (name.equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                return new IFieldObject[] {(IFieldObject) fields.getReportObject(i), (IFieldObject) fields.getReportObject(i).clone(true)};
        return null;
    }

    /** A decimals formula and a rounding formula give each value its places and rounding (the rounding formula's
     * decimal count was read as a rounding code: every export failed), and the report saves after an export (the
     * formula's definition was missing from the backward converter's field map) and opens with them. */
    @Test
    void decimalsAndRoundingFormulasSurviveSaveAndOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = newReport();
        IFieldObject[] amount = field(doc, "{field_fmt_vals.amount}");
        for (NumericFieldFormatConditionFormulaType type : new NumericFieldFormatConditionFormulaType[] {
                NumericFieldFormatConditionFormulaType.nDecimalPlaces, NumericFieldFormatConditionFormulaType.roundingFormat })
        {
            ConditionFormula formula = new ConditionFormula();
            formula.setText("if {field_fmt_vals.amount} < 0 then 0 else 2");
            amount[1].getFieldFormat().getNumericFormat().getConditionFormulas().setFormula(type, formula);
        }
        doc.getReportDefController().getReportObjectController().modify(amount[0], amount[1]);
        String text = text(doc);
        assertTrue(text.contains("-13") && !text.contains("-12") && text.contains("120.00"), text);
        doc = saveAndOpen(doc, dir);
        try
        {
            assertEquals(text, text(doc));
        }
        finally
        {
            doc.close();
        }
    }

    /** A zero prints as a number once the number format is changed (the SDK's empty zero text was sent as the text
     * for zero), the long date prints the full year (one 'y' of the locale's pattern was read as a short year), and
     * on a reopened report a time with seconds turned on prints hh:mm:ss (the space before the locale's AM/PM was
     * taken for the minute-second separator). */
    @Test
    void changedFormatsPrintZeroFullYearAndSeconds(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = newReport();
        IFieldObject[] amount = field(doc, "{field_fmt_vals.amount}");
        amount[1].getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
        doc.getReportDefController().getReportObjectController().modify(amount[0], amount[1]);
        IFieldObject[] date = field(doc, "{field_fmt_vals.d}");
        date[1].getFieldFormat().getDateFormat().setSystemDefaultType(DateSystemDefaultType.useLongDate);
        doc.getReportDefController().getReportObjectController().modify(date[0], date[1]);
        doc = saveAndOpen(doc, dir);
        try
        {
            IFieldObject[] time = field(doc, "{field_fmt_vals.t}");
            time[1].getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
            time[1].getFieldFormat().getTimeFormat().setSecondFormat(SecondFormat.numericSecond);
            doc.getReportDefController().getReportObjectController().modify(time[0], time[1]);
            String csv = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                    .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv.contains("January 5, 2026") && csv.contains("July 4, 1999"), csv);
            assertTrue(csv.contains("9:05:07") && csv.contains("5:30:00"), csv);
            assertTrue(csv.contains(",.00,"), csv);
        }
        finally
        {
            doc.close();
        }
    }
}
