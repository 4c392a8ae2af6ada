package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.NewParameterCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report on a Java result set with a record selection formula (naming a parameter) and a descending record
 * sort, set by the commands the SDK's request handlers run: the data engine reads only the selected records, in order. */
class RecordSelectionJobTest
{
    @Test
    void selectedRecordsComeSorted() throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(1);
        md.setColumnName(1, "amount");
        md.setColumnType(1, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (int amount : new int[] { 7, 1, 10, 2, 5 })
        {
            rows.moveToInsertRow();
            rows.updateInt(1, amount);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        FieldDefinition amount = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm(
                "{" + doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias() + ".amount}");
        // A number parameter and its value, as ParameterRequestHandler adds one and updateParameterField sets it.
        doc.addCommand(NewParameterCommand.createValueTypeParameter(doc, "min", "Smallest amount", ValueType.number));
        doc.addCommand(ModifyParameterCurrentValueCommand.create(doc, "min", Arrays.asList((CrystalValue) NumberValue.fromLong(4))));
        FieldDefinition min = doc.getReportDefinition().getFieldManager().findParameterField("min");
        // The record selection (amounts above the parameter, or even) and an overall record sort, as
        // FormulaRequestHandler.setRecordSelectionFormula and SortRequestHandler.applySort set them.
        FormulaFieldDefinition selection = doc.getReportDefinition().getRecordSelectionFormula();
        doc.addCommand(ChangeFormulaTextCommand.create(doc, selection, amount.getFormulaForm() + " > " + min.getFormulaForm()
                + " or Remainder(" + amount.getFormulaForm() + ", 2) = 0", selection.getFormulaSyntax(), selection.getNullTreatment()));
        doc.addCommand(ChangeSortFieldsCommand.addField(doc, new SortField(amount, SortDirection.descendingOrder), 0));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        assertEquals(4, data.getRecordCount());
        List<String> details = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                details.add(String.valueOf(records.getValue(amount)));
        }
        assertEquals(List.of("n(10.0)", "n(7.0)", "n(5.0)", "n(2.0)"), details);
    }

    /** A record filter widened after an export (its test pushed into the query's WHERE) reads the database
     * again; before, the next export re-filtered the rows the narrower filter had read. */
    @Test
    void aWiderRecordFilterReadsTheDatabaseAgain() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wider_filter_items", "CREATE TABLE wider_filter_items (id integer, amount integer)",
            "INSERT INTO wider_filter_items SELECT g, g - 8 FROM generate_series(1, 24) g");
        ReportClientDocument doc = idReport("wider_filter_items");
        try
        {
            doc.getDataDefController().getRecordFilterController().setFormulaText("{wider_filter_items.amount} > 10");
            assertEquals(6, rows(doc));
            doc.getDataDefController().getRecordFilterController().setFormulaText("{wider_filter_items.amount} > 0");
            assertEquals(16, rows(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wider_filter_items");
        }
    }

    /** A record filter changed after an export gives SQL's rows. An in-list or a date range, then an equal
     * value or a bound on the field, failed (ClassCastException: the held value, an array or a range, was compared as
     * the new bound's); a filter with a part evaluated locally (Year, Length), then a filter the WHERE sent held, gave
     * the rows the whole earlier filter had kept, not those of its WHERE. A narrower date bound set on the saved file
     * opened without a logon comes from its saved rows (it asked for a logon: a Date(...) counted as not in the WHERE). */
    @Test
    void aChangedRecordFilterGivesTheRowsOfSql(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_filter_items",
            "CREATE TABLE changed_filter_items (id integer, cat varchar(2), name varchar(20), amount integer, d date)",
            "INSERT INTO changed_filter_items SELECT g, chr(65 + g % 4), repeat('x', 1 + g % 5), g * 7 % 31, date '2019-03-01' + g * 137"
                + " FROM generate_series(1, 24) g");
        String[] steps = { "{cat} in [\"A\",\"B\",\"C\"]", "cat IN ('A', 'B', 'C')", "{cat} = \"C\"", "cat = 'C'",
            "{d} in Date(2019,1,1) to Date(2026,12,31)", "d BETWEEN '2019-01-01' AND '2026-12-31'", "{d} >= Date(2024,1,1)",
            "d >= '2024-01-01'", "{amount} > 10 and Year({d}) = 2022", "amount > 10 AND extract(year FROM d) = 2022",
            "{amount} > 20", "amount > 20", "{amount} > 25 or Length({name}) = 3", "amount > 25 OR length(name) = 3",
            "{amount} > 10", "amount > 10", "{d} >= Date(2022,1,1)", "d >= '2022-01-01'", "{d} >= Date(2025,1,1)", "d >= '2025-01-01'" };
        ReportClientDocument doc = idReport("changed_filter_items");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest",
                "rpttest"))
        {
            for (int i = 0; i < steps.length; i += 2)
            {
                if (i == steps.length - 2)
                {
                    doc.saveAs("changed_filter.rpt", dir.toString(), 1);
                    doc.close();
                    doc = new ReportClientDocument();
                    doc.open(dir.resolve("changed_filter.rpt").toString(), 0);
                }
                doc.getDataDefController().getRecordFilterController().setFormulaText(steps[i].replace("{", "{changed_filter_items."));
                List<String> sql = new ArrayList<String>();
                for (java.sql.ResultSet ids = c.createStatement().executeQuery("SELECT id FROM changed_filter_items WHERE " + steps[i + 1]
                        + " ORDER BY id"); ids.next();)
                    sql.add(ids.getString(1));
                List<String> ids = new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                        .readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank())
                        .map(line -> line.substring(line.lastIndexOf(',') + 1)).sorted(Comparator.comparing(Integer::valueOf)).toList();
                assertEquals(sql, ids, steps[i]);
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS changed_filter_items");
        }
    }

    /** A new report on the PostgreSQL table listing its id. */
    /** A record filter {ts} > DateTime(...) on a timestamp column gives SQL's rows; the bound pushed into
     * the query was stepped on at each extraction (two seconds past the value). */
    @Test
    void aDateTimeRecordFilterGivesSqlsRows() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_filter_items", "CREATE TABLE dt_filter_items (id integer, ts timestamp)",
            "INSERT INTO dt_filter_items VALUES (1, '2025-12-31 23:59:58'), (2, '2025-12-31 23:59:59'), (3, '2026-01-01 00:00:00')");
        ReportClientDocument doc = idReport("dt_filter_items");
        try
        {
            // SQL: SELECT id FROM dt_filter_items WHERE ts > '2025-12-31 23:59:58' gives 2 and 3.
            doc.getDataDefController().getRecordFilterController().setFormulaText("{dt_filter_items.ts} > DateTime(2025,12,31,23,59,58)");
            assertEquals(2, rows(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_filter_items");
        }
    }

    /** A formula holding a constant is usable in the record filter and gives the rows of the number typed
     * in (before: "Field can only be used in print time formula", the constant formula taken as print time). */
    @Test
    void aConstantFormulaInTheRecordFilterGivesSqlsRows() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS const_filter_items", "CREATE TABLE const_filter_items (id integer, amount integer)",
            "INSERT INTO const_filter_items SELECT g, g * 3 FROM generate_series(1, 6) g");
        ReportClientDocument doc = idReport("const_filter_items");
        try
        {
            doc.getDataDefController().getFormulaFieldController().add("lim", "10", FormulaSyntax.crystal);
            // SQL: SELECT id FROM const_filter_items WHERE amount > 10 gives 4, 5 and 6.
            doc.getDataDefController().getRecordFilterController().setFormulaText("{const_filter_items.amount} > {@lim}");
            assertEquals(3, rows(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS const_filter_items");
        }
    }

    /** With a record filter no row passes, constant formulas in the report header print their values beside
     * a WhilePrintingRecords one (before: only WPR, the constant formulas evaluated with the records). */
    @Test
    void constantFormulasPrintInTheReportHeaderWithoutRows() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_rows_header_items", "CREATE TABLE no_rows_header_items (id integer, amount integer)",
            "INSERT INTO no_rows_header_items VALUES (1, 3), (2, 6)");
        ReportClientDocument doc = idReport("no_rows_header_items");
        try
        {
            String[][] formulas = { { "end", "'END'" }, { "ten", "10" }, { "wpr", "WhilePrintingRecords; 'WPR'" } };
            for (int i = 0; i < formulas.length; i++)
            {
                doc.getDataDefController().getFormulaFieldController().add(formulas[i][0], formulas[i][1], FormulaSyntax.crystal);
                FieldObject shown = new FieldObject();
                shown.setDataSourceName("{@" + formulas[i][0] + "}");
                shown.setLeft(1500 * i);
                shown.setWidth(1400);
                shown.setHeight(240);
                doc.getReportDefController().getReportObjectController().add(shown,
                    doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            }
            doc.getDataDefController().getRecordFilterController().setFormulaText("{no_rows_header_items.amount} > 1000");
            String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8);
            assertTrue(text.contains("END") && text.contains("10.00") && text.contains("WPR"), text);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS no_rows_header_items");
        }
    }

    /** A record filter {ts} <> DateTime(...), alone and with and / or, gives SQL's rows, new, from saved data and
     * after refresh (before: "Unable to evaluate range info criteria", the NOT the extractor made of it was not evaluated). */
    @Test
    void aDateTimeNotEqualRecordFilterGivesSqlsRows(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_not_equal_items", "CREATE TABLE dt_not_equal_items (id integer, ts timestamp)",
            "INSERT INTO dt_not_equal_items SELECT g, timestamp '2025-12-31 23:59:55' + g * interval '1 second' FROM generate_series(1, 6) g");
        String[] steps = { "", "", " and {dt_not_equal_items.id} > 1", " AND id > 1", " or {dt_not_equal_items.id} = 3", " OR id = 3" };
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest",
                "rpttest"))
        {
            for (int i = 0; i < steps.length; i += 2)
            {
                long sql = 0;
                for (java.sql.ResultSet ids = c.createStatement().executeQuery("SELECT id FROM dt_not_equal_items WHERE ts <> "
                        + "'2025-12-31 23:59:58'" + steps[i + 1]); ids.next();)
                    sql++;
                ReportClientDocument doc = idReport("dt_not_equal_items");
                doc.getDataDefController().getRecordFilterController().setFormulaText(
                        "{dt_not_equal_items.ts} <> DateTime(2025,12,31,23,59,58)" + steps[i]);
                assertEquals(sql, rows(doc), steps[i]);
                doc.saveAs("dt_not_equal.rpt", dir.toString(), 1);
                doc.close();
                doc = new ReportClientDocument();
                doc.open(dir.resolve("dt_not_equal.rpt").toString(), 0);
                assertEquals(sql, rows(doc), steps[i]);
                doc.getDatabaseController().logon("rpttest", "rpttest");
                doc.getRowsetController().refresh();
                assertEquals(sql, rows(doc), steps[i]);
                doc.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS dt_not_equal_items");
        }
    }


    /** A new report on the PostgreSQL table listing its id. */
    private static ReportClientDocument idReport(String name) throws Exception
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
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{" + name + ".id}", "Id");
        return doc;
    }

    private static long rows(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank()).count();
    }
}
