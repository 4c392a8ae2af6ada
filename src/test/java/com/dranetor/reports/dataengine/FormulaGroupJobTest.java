/*
 * Feeds four rows into a Java Connection, defines two formulas on its columns, groups on one,
 * sorts records on the other and sums that other in the group footer, all by document commands. It
 * then walks the sections with a DataProcessor2 and records what the details and the footer print.
 * The formulas are compiled before the group and summary that use them are inserted, and the data
 * source's first pass is driven to completion before the walk starts. One assertion checks the
 * group order, the record order inside each group and the per-group sums.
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
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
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

/** A report on a Java result set grouped on a formula (the upper-cased region), its records sorted on another formula
 * (twice the amount) and the sum of that formula in the group footer, made by the commands the SDK's request handlers
 * run: the data engine breaks the records on the formula's values, sorts them on the other's and sums it per group. */
class FormulaGroupJobTest
{
    @Test
    void groupsAndSumsOnFormulas() throws Exception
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
        // With these rows, area gives WEST, EAST, WEST, EAST and double gives 10, 2, 20, 14.
        int[] amounts = { 5, 1, 10, 7 };
        for (int i = 0; i < regions.length; i++)
        {
            rows.afterLast(); // a cached row set inserts before the current row: append each row at the end
            rows.moveToInsertRow();
            rows.updateString(1, regions[i]);
            rows.updateInt(2, amounts[i]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Rewinds the cursor so the result set is read from its first row.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        // The row set object itself becomes the connection's result set.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            // Only IDFTable items among the browsed ones enter the data foundation.
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        // Two formulas, as FormulaRequestHandler.addFormula adds and compiles them, a group on one and a summary of the other.
        doc.addCommand(NewFormulaCommand.create(doc, "area", "UpperCase({" + table + ".region})",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        doc.addCommand(NewFormulaCommand.create(doc, "double", "{" + table + ".amount} * 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        // Formula fields are found by their formula form, the formula name with an @ prefix in
        // braces.
        FormulaFieldDefinition area = (FormulaFieldDefinition) fields.getFieldByFormulaForm("{@area}");
        FormulaFieldDefinition twice = (FormulaFieldDefinition) fields.getFieldByFormulaForm("{@double}");
        // Both formulas are compiled against the document's null formula context before the group
        // and the summary that use them are inserted.
        area.compile(doc.getNullFormulaContext());
        twice.compile(doc.getNullFormulaContext());
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, area, -1, 0, SortDirection.ascendingOrder, false, false, false));
        // Within a group the records are sorted on the "double" formula, descending (appended to the record sort).
        doc.addCommand(ChangeSortFieldsCommand.addField(doc, new SortField(twice, SortDirection.descendingOrder), -1));
        // The footer is the first section of the secondary area of the only group pair, the one
        // just inserted.
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, twice, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // Index 0 is the sum just inserted, the only summary in the report.
        FieldDefinition groupSum = fields.getSummaryFieldAt(0);
        // The group's name field prints the group's value, here the upper-cased region.
        FieldDefinition groupName = doc.getReportDefinition().getGroupRegion(0).getGroupOptions().getGroupNameField();

        // The walk below uses the processor as a DataProcessor2 and takes its data source from it.
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // Calls refreshInBackground on this thread until the first pass reports complete, so every
        // record is read before the walk begins.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        List<String> printed = new ArrayList<String>();
        // The loop ends when firstSection or nextSection returns false; sections other than
        // details and the group footer add nothing to the list.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            Section section = records.getCurrentSection();
            if (section.getArea().isDetail())
                printed.add(records.getValue(area) + " " + records.getValue(twice));
            else if (section == footer)
                printed.add(records.getValue(groupName) + " " + records.getValue(groupSum));
        }
        // Trace: groups ascend on area, EAST before WEST. Inside EAST the doubles 2 and 14 sort
        // descending to 14, 2 and sum to 16. Inside WEST, 10 and 20 give 20, 10 and sum to 30.
        assertEquals(List.of("s(EAST) n(14.0)", "s(EAST) n(2.0)", "s(EAST) n(16.0)",
                "s(WEST) n(20.0)", "s(WEST) n(10.0)", "s(WEST) n(30.0)"), printed);
    }
}
