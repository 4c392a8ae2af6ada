package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.AddDatabaseTableCommand;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.NewSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a table of a JDBC connection (the PostgreSQL server on localhost, as TableLinkJobTest uses it) with a SQL
 * expression field, added as the SDK adds one (NewSQLExpressionCommand), printed in the details, named in the record
 * selection formula and sorted on: the database computes its values and the data engine selects and sorts by them;
 * saved with its data, the report gives the expression's values back from the file without the table. */
class SqlExpressionJobTest
{
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static void sql(String... statements) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    @BeforeEach
    void createData() throws Exception
    {
        sql("DROP TABLE IF EXISTS sqlx_items", "CREATE TABLE sqlx_items (name varchar(20), price integer)",
            "INSERT INTO sqlx_items VALUES ('pen', 3), ('ink', 8), ('cap', 6), ('box', 1)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        sql("DROP TABLE IF EXISTS sqlx_items");
    }

    private static void set(ReportDocument doc, IDFMConnection conn, DataConnectionProperty property, String value)
    {
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, property, StringValue.fromString(value)));
    }

    /** The report on the table, with the SQL expression printed, selected and sorted on, and its first pass read. */
    private static ReportDocument report() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "JDBC Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        set(doc, conn, DataConnectionProperty.DATABASE_DLL, "crdb_jdbc.dll");
        DataConnectionProperty custom = DataConnectionProperty.CUSTOM;
        custom.setCustomName("Connection URL");
        set(doc, conn, custom, URL);
        custom.setCustomName("Database Class Name");
        set(doc, conn, custom, "org.postgresql.Driver");
        set(doc, conn, DataConnectionProperty.USER_ID, USER);
        set(doc, conn, DataConnectionProperty.PASSWORD, PASSWORD);
        doc.addCommand(AddDatabaseTableCommand.create(doc, conn, "sqlx_items", null, "public.sqlx_items", "items", -1, true, false));

        // The SQL expression, as FormulaRequestHandler adds one; the database computes it.
        doc.addCommand(NewSQLExpressionCommand.create(doc, "label", "UPPER(\"items\".\"name\")"));
        FieldDefinition label = doc.getReportDefinition().getFieldManager().getSqlExpressionField("label");
        FieldDefinition price = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{items.price}");
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, label, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, price, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(1440, 0, 2880, 240), false, Color.black));
        // Selection (odd prices, or the expression's value CAP; the OR keeps the query from taking it, so the engine
        // selects on the expression's value) and sort on the expression, built from the formula forms as the SDK's
        // builders build them.
        FormulaFieldDefinition selection = doc.getReportDefinition().getRecordSelectionFormula();
        doc.addCommand(ChangeFormulaTextCommand.create(doc, selection, "Remainder(" + price.getFormulaForm() + ", 2) = 1 or "
                + label.getFormulaForm() + " = \"CAP\"", selection.getFormulaSyntax(), selection.getNullTreatment()));
        doc.addCommand(ChangeSortFieldsCommand.addField(doc, new SortField(label, SortDirection.ascendingOrder), 0));

        ReportDataContext data = records(doc).getDataSource();
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        assertEquals(3, data.getRecordCount());
        return doc;
    }

    private static DataProcessor2 records(ReportDocument doc) throws Exception
    {
        return (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT, doc.getReportDefinition(), true, false, false);
    }

    /** The expression's and the price's values of each detail, walked in order. */
    private static List<String> printed(ReportDocument doc, DataProcessor2 records) throws Exception
    {
        FieldDefinition label = doc.getReportDefinition().getFieldManager().getSqlExpressionField("label");
        FieldDefinition price = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{items.price}");
        List<String> printed = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                printed.add(records.getValue(label) + " " + records.getValue(price));
        }
        return printed;
    }

    @Test
    void sqlExpressionIsPrintedSelectedAndSortedOn() throws Exception
    {
        ReportDocument doc = report();
        assertEquals(List.of("s(BOX) n(1.0)", "s(CAP) n(6.0)", "s(PEN) n(3.0)"), printed(doc, records(doc)));
    }

    @Test
    void sqlExpressionComesBackFromTheSavedData(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report();
        Path file = dir.resolve("sqlx.rpt");
        System.setProperty("jrc.enable-v13-file-format", "true");
        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            assertTrue(doc.saveTo(out));
        }
        finally
        {
            System.clearProperty("jrc.enable-v13-file-format");
        }
        sql("DROP TABLE sqlx_items"); // nothing can be read again

        ReportDocument back = ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, false,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        assertTrue(back.hasSavedDataFlag());
        DataProcessor2 records = records(back);
        assertTrue(records.getDataSource().isFirstPassComplete());
        assertEquals(List.of("s(BOX) n(1.0)", "s(CAP) n(6.0)", "s(PEN) n(3.0)"), printed(back, records));
    }
}
