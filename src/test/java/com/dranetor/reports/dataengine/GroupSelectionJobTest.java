/*
 * Builds a report on four rows grouped on region with a footer sum of amount, sets a group
 * selection formula on that sum, and walks the sections with a DataProcessor2, noting the group
 * header, each detail and the group footer. The condition is written into the report's existing
 * group selection formula by a text change command, which keeps that formula's syntax and null
 * treatment. Once the data source's first pass is driven to completion, the walk must show only
 * the group whose sum passes the condition.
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
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A report on a Java result set grouped on region with the sum of amount in the group footer and a group selection
 * formula on that sum, set as FormulaRequestHandler.setGroupSelectionFormula sets it: the walk gives only the kept
 * group's header, details and footer. */
class GroupSelectionJobTest
{
    @Test
    void onlySelectedGroupsAreWalked() throws Exception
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
        // Per region the amounts sum to East 1 + 7 = 8 and West 5 + 10 = 15.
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
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FieldDefinition region = fields.getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition amount = fields.getFieldByFormulaForm("{" + table + ".amount}");
        // Groups on the region database field, ascending, so East would come before West were both
        // kept.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, false));
        AreaPair group = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0);
        // The group's header and footer are the first sections of the pair's primary and secondary
        // areas; the walk below compares sections to them by identity.
        Section header = group.getPrimaryArea().getSections().get(0);
        Section footer = group.getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, amount, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // Index 0 is the one summary inserted, the sum of amount per region.
        FieldDefinition groupSum = fields.getSummaryFieldAt(0);
        // The group selection (regions whose sum is over 9), as FormulaRequestHandler.setGroupSelectionFormula sets it.
        FormulaFieldDefinition selection = doc.getReportDefinition().getGroupSelectionFormula();
        // The condition is the sum's own formula form followed by " > 9".
        doc.addCommand(ChangeFormulaTextCommand.create(doc, selection, groupSum.getFormulaForm() + " > 9",
                selection.getFormulaSyntax(), selection.getNullTreatment()));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // Drives the background refresh on this thread until the first pass is done, before any
        // section is walked.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        List<String> walked = new ArrayList<String>();
        // Sections that are neither the group header, a detail nor the group footer add nothing to
        // the list.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            Section section = records.getCurrentSection();
            if (section == header)
                walked.add("header " + records.getValue(region));
            else if (section.getArea().isDetail())
                walked.add(records.getValue(region) + " " + records.getValue(amount));
            else if (section == footer)
                walked.add("footer " + records.getValue(groupSum));
        }
        // Trace: East's sum of 8 fails "> 9", so its header, details and footer all drop out.
        // West's 15 passes, and its details come 5 then 10, the order the rows were appended.
        assertEquals(List.of("header s(West)", "s(West) n(5.0)", "s(West) n(10.0)", "footer n(15.0)"), walked);
    }
}
