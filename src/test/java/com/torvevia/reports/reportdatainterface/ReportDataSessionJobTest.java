/*
 * Builds a grouped, parameter-filtered report on a PostgreSQL table entirely with
 * report-definition commands, then reads it through the report data interface.
 * ReportDocumentHelper sets the table's log-on and the parameter's value, each SessionManager
 * session yields an IResultSet, and rows() flattens its records into text for comparison. The same
 * document is read in four sessions: with the parameter at 4, at 0, with the group footer
 * suppressed, and with print date and time added. Each session is disposed before the next one is
 * created.
 */
package com.torvevia.reports.reportdatainterface;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.dataengine.datafoundation.AddDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.NewParameterCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A session of the report data interface over a JDBC report (the PostgreSQL server on localhost), grouped with a sum
 * in the group footer and a record selection on a parameter: the table's log-on and the parameter's value set through
 * the report document helper, then a result set steps through the report's records and reads column names and values;
 * after the parameter's value changes, a new session reads the records the new value selects. */
class ReportDataSessionJobTest
{
    /**
     * These are read once at class load; env() falls back to the default when a variable is unset
     * or empty.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Test
    void resultSetReadsTheReportsRecords() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            st.execute("DROP TABLE IF EXISTS rdi_orders");
            st.execute("CREATE TABLE rdi_orders (region varchar(10), amount integer)");
            // Rows are West 7, East 10, West 1, East 5. The selection filters on amount, and the
            // ascending group on region puts East first.
            st.execute("INSERT INTO rdi_orders VALUES ('West', 7), ('East', 10), ('West', 1), ('East', 5)");
        }
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        // Every edit is a command passed to addCommand. The connection must exist before its
        // properties are set and before the table is added through it.
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "JDBC Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_jdbc.dll")));
        // One CUSTOM constant serves both custom properties, so its name is set right before the
        // command for each one is created.
        DataConnectionProperty custom = DataConnectionProperty.CUSTOM;
        custom.setCustomName("Connection URL");
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, custom, StringValue.fromString(URL)));
        custom.setCustomName("Database Class Name");
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, custom, StringValue.fromString("org.postgresql.Driver")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.USER_ID, StringValue.fromString(USER)));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.PASSWORD, StringValue.fromString(PASSWORD)));
        // The table is added under the alias orders, which is why the field formulas read
        // {orders.region} and {orders.amount}.
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "rdi_orders", null, "public.rdi_orders", "orders", -1, true, false));
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FieldDefinition region = fields.getFieldByFormulaForm("{orders.region}");
        FieldDefinition amount = fields.getFieldByFormulaForm("{orders.amount}");
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        // Region and amount sit side by side in the first detail section, each 1440 twips wide and
        // 240 high.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, region, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, amount, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(1440, 0, 2880, 240), false, Color.black));
        // The group on region sorts ascending, and the sum of amount goes into the first section
        // of that group's footer area.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, false));
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, amount, SummaryOperation.SUM, null, 0, 0, false, false,
                doc.getDefinitionModel().getLogicalFont(4), null));
        doc.addCommand(NewParameterCommand.createValueTypeParameter(doc, "min", "Smallest amount", ValueType.number));
        FormulaFieldDefinition selection = doc.getReportDefinition().getRecordSelectionFormula();
        // The record selection keeps only rows whose amount is greater than {?min}, so the
        // parameter's value decides which rows each session reads.
        doc.addCommand(ChangeFormulaTextCommand.create(doc, selection, "{orders.amount} > {?min}", selection.getFormulaSyntax(),
                selection.getNullTreatment()));

        // The log-on and the parameter value, as a host sets them before it opens a session.
        ReportDocumentHelper helper = new ReportDocumentHelper(doc);
        helper.setTableLogOnInfo("orders", null, USER, PASSWORD, null);
        assertEquals(USER, helper.getTableLogOnInfo("orders").getUserId());
        List<ParameterValueInfo> parameters = helper.getParameterValueInfos(false, false);
        assertEquals("min", parameters.get(0).getParamName());
        // With min at 4, amounts 10, 7 and 5 pass and 1 is dropped. East's 10 and 5 sum to 15;
        // West's 7 stands alone at 7.
        helper.setParameterValues(List.of(new ParameterValueInfo("min", "", Arrays.asList((CrystalValue) NumberValue.fromLong(4)))));

        IDataAccessSession session = SessionManager.CreateDataAccessSession(doc,
                new SessionOptions(null, ReportDataInterface.ALL_LEVELS, false, false));
        IResultSet records = session.getResultSet(new ResultSetOptions());
        List<String> names = new ArrayList<String>();
        // Column names are collected in result-set order; rows() finds each column's index by name
        // in this list.
        for (int i = 0; i < records.getNDataColumns(); i++)
            names.add(records.getNthDataColumn(i).getColumnName());
        assertEquals(List.of("GroupLevel", "GroupPath", "PrintRecordNumber", "RecordNumber", "TickCount",
                "Sum_orders_amount__orders_region", "Sum_orders_amount__orders_region_F", "orders_amount", "orders_region",
                "orders_amount_F", "orders_region_F"), names);
        // Each detail record with its group's sum (a group footer value, read ahead of the footer) and its number.
        assertEquals(List.of("East 10 15 #0", "East 5 15 #1", "West 7 7 #2"), rows(records, names));
        session.dispose();

        // A changed parameter value: the next session reads the records the new value selects.
        helper.setParameterValues(List.of(new ParameterValueInfo("min", "", Arrays.asList((CrystalValue) NumberValue.fromLong(0)))));
        // With min at 0 all four rows pass. West now sums 7 + 1 = 8, print record numbers run 0 to
        // 3, and the expected list keeps each group's rows in insertion order.
        session = SessionManager.CreateDataAccessSession(doc, new SessionOptions(null, ReportDataInterface.ALL_LEVELS, false, false));
        assertEquals(List.of("East 10 15 #0", "East 5 15 #1", "West 7 8 #2", "West 1 8 #3"),
                rows(session.getResultSet(new ResultSetOptions()), names));
        session.dispose();

        // With the group footer suppressed, its sum is still read ahead of the footer.
        footer.getSectionProperties().setSuppress(true);
        session = SessionManager.CreateDataAccessSession(doc, new SessionOptions(null, ReportDataInterface.ALL_LEVELS, false, false));
        assertEquals(List.of("East 10 15 #0", "East 5 15 #1", "West 7 8 #2", "West 1 8 #3"),
                rows(session.getResultSet(new ResultSetOptions()), names));
        session.dispose();

        // With print date and time placed in the details (two constant special fields), the records are still read.
        for (SpecialVarFieldType type : List.of(SpecialVarFieldType.printDate, SpecialVarFieldType.printTime))
            doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, fields.getSpecialVarField(type),
                    doc.getDefinitionModel().getLogicalFont(4), details, new TwipRect(2880, 0, 4320, 240), false, Color.black));
        // The column list is read again from this result set, so the indexes used below come from
        // its own columns.
        session = SessionManager.CreateDataAccessSession(doc, new SessionOptions(null, ReportDataInterface.ALL_LEVELS, false, false));
        IResultSet all = session.getResultSet(new ResultSetOptions());
        List<String> allNames = new ArrayList<String>();
        for (int i = 0; i < all.getNDataColumns(); i++)
            allNames.add(all.getNthDataColumn(i).getColumnName());
        assertTrue(all.next());
        assertEquals("East", all.getRecord().getString(allNames.indexOf("orders_region")));
        session.dispose();
        // The table is dropped only when every assertion passed; the DROP IF EXISTS at the start
        // covers a table left by an earlier run.
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            st.execute("DROP TABLE rdi_orders");
        }
    }

    /**
     * Formats each record as region, amount, group sum and #print record number, locating each
     * value by its column's index in names. Later sessions reuse the first session's list, so
     * their column order must match it.
     */
    private static List<String> rows(IResultSet records, List<String> names) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        while (records.next())
        {
            IDataRecord record = records.getRecord();
            rows.add(record.getString(names.indexOf("orders_region")) + " " + record.getObj(names.indexOf("orders_amount")) + " "
                    + record.getObj(names.indexOf("Sum_orders_amount__orders_region")) + " #" + record.getObj(names.indexOf("PrintRecordNumber")));
        }
        return rows;
    }
}
