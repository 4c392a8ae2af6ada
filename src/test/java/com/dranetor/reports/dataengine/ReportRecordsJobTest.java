/*
 * Builds a two-level grouped report over four in-memory rows, with a group-footer sum that also
 * orders the outer groups and a report-footer grand total. It then reads the records and walks the
 * sections to check the order and values printed. orders() supplies the rows. The test adds the
 * connection, table, groups, summaries and group sort as document commands. It then makes a data
 * processor on the finished definition, drives its data source through the first pass, and
 * collects detail and footer values while stepping firstSection and nextSection. Both summaries
 * are inserted before the group sort that refers to the first of them.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A new report on a Java result set (the Java Bean driver), grouped on one column and within it on another, with
 * a sum in the outer group footer (the outer groups sorted on it) and a grand total in the report footer: its
 * records read by the data source manager that the document's factory makes, as a data processor asks for them
 * (the first pass), then its sections walked. */
class ReportRecordsJobTest
{
    /**
     * Makes a cached row set with a text region column and an integer amount column, holding West
     * 7, East 10, West 1, East 5.
     */
    private static CachedRowSet orders() throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        String[] regions = { "West", "East", "West", "East" };
        int[] amounts = { 7, 10, 1, 5 };
        for (int i = 0; i < regions.length; i++)
        {
            // Each row goes through the insert row: values are set on it, insertRow adds it, and
            // moveToCurrentRow leaves insert mode before the next row.
            rows.moveToInsertRow();
            rows.updateString(1, regions[i]);
            rows.updateInt(2, amounts[i]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Moves the cursor before the first row, so a reader's first next() lands on row 1.
        rows.beforeFirst();
        return rows;
    }

    @Test
    void firstPassReadsTheRecordsOfAGroupedReport() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        // A result set as the report's data source, as the database request handler sets one.
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET,
                orders()));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FieldDefinition region = fields.getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition amount = fields.getFieldByFormulaForm("{" + table + ".amount}");
        // Confirms the lookup returned the field whose formula form is exactly the braced name
        // used to find it.
        assertEquals("{" + table + ".region}", region.getFormulaForm());
        // Region is inserted first, then amount descending, with the same -1 and 0 arguments both
        // times; the expected output below has region as the outer group and amount within it.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, false));
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, amount, -1, 0, SortDirection.descendingOrder, false, false, false));
        // The first group area pair's secondary area is the outer group footer; its first section
        // receives the group sum, and the walk compares sections against it.
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, amount, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        Section reportFooter = doc.getReportDefinition().getReportAreaPair().getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, reportFooter, amount, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // Summary index 0 is the group-footer sum and index 1 the grand total, in the order the
        // two summaries were inserted; the asserted totals agree with this.
        FieldDefinition groupSum = fields.getSummaryFieldAt(0);
        FieldDefinition grandTotal = fields.getSummaryFieldAt(1);
        // Sorting groups ascending on the group sum puts West (7+1=8) before East (10+5=15),
        // though East comes first alphabetically.
        doc.addCommand(ChangeSortFieldsCommand.createGroupSort(doc, List.of(new SortField(groupSum, SortDirection.ascendingOrder))));
        // The group name field of group region 0 gives each footer line its region label.
        FieldDefinition groupName = doc.getReportDefinition().getGroupRegion(0).getGroupOptions().getGroupNameField();

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // Making the processor does not complete the first pass; the loop below drives it to the
        // end.
        assertFalse(data.isFirstPassComplete());
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        // All four rows are read.
        assertEquals(4, data.getRecordCount());

        // Walking the sections gives the regions in the order of their sums (the group sort), within
        // a region the records by amount descending, a footer after each region with its name and
        // sum, and the grand total at the end.
        List<String> details = new ArrayList<String>();
        List<String> totals = new ArrayList<String>();
        // firstSection and nextSection step through sections in print order and return false after
        // the last; getValue reads a field at the current position.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            Section section = records.getCurrentSection();
            if (section.getArea().isDetail())
                details.add(records.getValue(region) + " " + records.getValue(amount));
            else if (section == footer)
                totals.add(records.getValue(groupName) + " " + records.getValue(groupSum));
            else if (section == reportFooter)
                totals.add("all " + records.getValue(grandTotal));
        }
        // Values print as s(...) for strings and n(...) for numbers, the numbers shown with .0.
        // Within West, 7 comes before 1 because the inner amount group descends.
        assertEquals(List.of("s(West) n(7.0)", "s(West) n(1.0)", "s(East) n(10.0)", "s(East) n(5.0)"), details);
        // West footer 8 = 7+1, East footer 15 = 10+5, and the report-footer grand total is 23 =
        // 8+15.
        assertEquals(List.of("s(West) n(8.0)", "s(East) n(15.0)", "all n(23.0)"), totals);
    }
}
