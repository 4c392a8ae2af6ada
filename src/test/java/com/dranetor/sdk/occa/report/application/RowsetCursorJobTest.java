package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FetchedRecordCountInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RowsetMetaData;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new report made through the SDK over the in-process adapter on a PostgreSQL table of 4 rows (name, qty, dept),
 * grouped on dept, with name and qty in the details: the rowset controller's cursor steps through the rows and reads
 * each name and qty, and the report exports to tab-separated text. */
class RowsetCursorJobTest
{
    private static final String TABLE = "rowset_cursor_items";

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (name varchar(10), qty integer, dept varchar(10))",
                "INSERT INTO " + TABLE + " VALUES ('Ann', 3, 'B'), ('Bob', 5, 'A'), ('Cid', 7, 'B'), ('Dan', 2, 'A')");
    }

    @AfterAll
    static void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE " + TABLE);
    }

    private static ReportClientDocument itemsReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
        info.setUserName(env("PGUSER", "rpttest"));
        info.setPassword(env("PGPASSWORD", "rpttest"));
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(TABLE);
        table.setQualifiedName("public." + TABLE);
        table.setAlias("items");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{items.name}", "Name");
        doc.getReportDefController().getReportObjectController().add("{items.qty}", "Qty");
        doc.getDataDefController().getGroupController().add(-1, "{items.dept}");
        return doc;
    }

    @Test
    void theCursorReadsEachRowsNameAndQty() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            RowsetMetaData metaData = new RowsetMetaData();
            Fields result = doc.getDataDefController().getDataDefinition().getResultFields();
            for (int i = 0; i < result.size(); i++)
                if (!"dept".equals(result.getField(i).getName()))
                    metaData.getDataFields().add(result.getField(i));
            assertEquals(2, metaData.getDataFields().size());
            int name = "name".equals(((IField) metaData.getDataFields().get(0)).getName()) ? 0 : 1;

            RowsetCursor cursor = doc.getRowsetController().createCursor(new GroupPath(), metaData);
            List<String> rows = new ArrayList<String>();
            for (boolean more = !cursor.isEOF(); more; more = cursor.moveNext())
            {
                Record record = cursor.getCurrentRecord();
                rows.add(record.getValue(name) + " " + record.getValue(1 - name));
            }
            // In group order (A: Bob, Dan; B: Ann, Cid); a number field's values are doubles.
            assertEquals(List.of("Bob 5.0", "Dan 2.0", "Ann 3.0", "Cid 7.0"), rows);
        }
        finally
        {
            doc.close();
        }
    }

    /** With both details fields suppressed by a formula that holds for no row, the details section has
     * only conditionally visible objects; the cursor still reads their values (before: each value was "NULL"). */
    @Test
    void conditionallySuppressedFieldsThatShowAreRead() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            ReportObjects fields = doc.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
            {
                IFieldObject field = (IFieldObject) fields.getReportObject(i);
                IFieldObject changed = (IFieldObject) field.clone(true);
                ConditionFormula formula = new ConditionFormula();
                formula.setText("{items.qty} > 100");
                changed.getFormat().getConditionFormulas().setFormula(ObjectFormatConditionFormulaType.enableSuppress, formula);
                doc.getReportDefController().getReportObjectController().modify(field, changed);
            }
            RowsetMetaData metaData = new RowsetMetaData();
            Fields result = doc.getDataDefController().getDataDefinition().getResultFields();
            for (int i = 0; i < result.size(); i++)
                if ("name".equals(result.getField(i).getName()))
                    metaData.getDataFields().add(result.getField(i));

            RowsetCursor cursor = doc.getRowsetController().createCursor(new GroupPath(), metaData);
            List<Object> names = new ArrayList<Object>();
            for (boolean more = !cursor.isEOF(); more; more = cursor.moveNext())
                names.add(cursor.getCurrentRecord().getValue(0));
            assertEquals(List.of("Bob", "Dan", "Ann", "Cid"), names);
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void aSmallBatchSizeKeepsTheCursorOnItsRows() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            RowsetMetaData metaData = new RowsetMetaData();
            Fields result = doc.getDataDefController().getDataDefinition().getResultFields();
            for (int i = 0; i < result.size(); i++)
                if ("name".equals(result.getField(i).getName()))
                    metaData.getDataFields().add(result.getField(i));
            doc.getRowsetController().setRowsetBatchSize(3);

            RowsetCursor cursor = doc.getRowsetController().createCursor(new GroupPath(), metaData);
            List<Object> names = new ArrayList<Object>();
            for (boolean more = !cursor.isEOF(); more; more = cursor.moveNext())
                names.add(cursor.getCurrentRecord().getValue(0));
            assertEquals(List.of("Bob", "Dan", "Ann", "Cid"), names);
            // Two batches of 3 and 1 rows: the last row is the fourth.
            cursor.moveLast();
            assertEquals("Cid", cursor.getCurrentRecord().getValue(0));
            assertEquals(4, cursor.getRecordCount(new FetchedRecordCountInfo()));
        }
        finally
        {
            doc.close();
        }
    }

    /** The cursor's fields of name only, in group order. */
    private static RowsetCursor namesCursor(ReportClientDocument doc) throws Exception
    {
        RowsetMetaData metaData = new RowsetMetaData();
        Fields result = doc.getDataDefController().getDataDefinition().getResultFields();
        for (int i = 0; i < result.size(); i++)
            if ("name".equals(result.getField(i).getName()))
                metaData.getDataFields().add(result.getField(i));
        return doc.getRowsetController().createCursor(new GroupPath(), metaData);
    }

    /** movePrevious on the first row steps before it; moveNext then comes back to the first row (before: it jumped
     * past the last row and returned false, so a loop on moveNext read no row). */
    @Test
    void moveNextAfterSteppingBeforeTheFirstRowReadsTheFirstRow() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            RowsetCursor cursor = namesCursor(doc);
            assertFalse(cursor.movePrevious());
            assertTrue(cursor.isEOF());
            assertTrue(cursor.moveNext());
            assertEquals("Bob", cursor.getCurrentRecord().getValue(0));
        }
        finally
        {
            doc.close();
        }
    }

    /** A clone of the cursor's current record holds that row's values (before: clone threw
     * UnsupportedOperationException from the record wrapper's mutators). */
    @Test
    void aCloneOfTheCurrentRecordHoldsTheRowsValues() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            RowsetCursor cursor = namesCursor(doc);
            Record copy = (Record) cursor.getCurrentRecord().clone(true);
            assertTrue(cursor.moveNext());
            assertEquals("Dan", cursor.getCurrentRecord().getValue(0));
            assertEquals("Bob", copy.getValue(0));
            assertEquals(cursor.getCurrentRecord().size(), copy.size());
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void exportsTabSeparatedText() throws Exception
    {
        ReportClientDocument doc = itemsReport();
        try
        {
            String text = new String(doc.getPrintOutputController().export(ReportExportFormat.tabSeparatedText).readAllBytes(),
                    StandardCharsets.UTF_8);
            // The lines with more than one text: the headings and the rows, a tab between the values (the text of a
            // number may start with a space).
            List<String> lines = new ArrayList<String>();
            for (String line : text.split("\r?\n"))
                if (line.contains("\t"))
                    lines.add(line.replace("\t ", "\t"));
            assertEquals(List.of("Name\tQty", "Bob\t5", "Dan\t2", "Ann\t3", "Cid\t7"), lines, text);
        }
        finally
        {
            doc.close();
        }
    }
}
