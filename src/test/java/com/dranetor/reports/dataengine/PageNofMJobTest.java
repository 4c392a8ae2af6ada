/*
 * Builds a one-column report over an in-memory cached row set. It puts the region field in the
 * details and the page N of M special field in the page footer. It then runs a DataProcessor2
 * first pass and walks its sections. Values are collected only from detail sections and from the
 * page footer section, and the collected strings are compared in walk order.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import java.awt.Color;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A report on a Java result set (as ReportRecordsJobTest) with the "Page N of M" special field in its page footer:
 * its records read (the first pass), then its sections walked with page areas and one forced page header/footer pair
 * (the data processor SectionValuesProcessor2 makes); the page footer prints the page text. */
class PageNofMJobTest
{
    @Test
    void pageFooterPrintsPageNofM() throws Exception
    {
        // The one column declared here is what updateString(1, ...) fills and what the data
        // foundation later exposes as the region field.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(1);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (String region : new String[] { "West", "East" })
        {
            // Each row is written through the insert row, and moveToCurrentRow puts the cursor
            // back before the next insert.
            rows.moveToInsertRow();
            rows.updateString(1, region);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Rewinds the cursor so the row set is read from its start once it is handed to the
        // connection.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        // The connection gets a driver DLL name and then the row set object itself as its result
        // set property, both before connect.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        // Browsing the connected result set yields catalog items, and only tables are added to the
        // data foundation; get(0) below assumes at least one was found.
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        // The field's formula form is built from the table alias, giving {alias.region}.
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        FieldDefinition region = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition pageNofM = doc.getReportDefinition().getFieldManager().getSpecialVarField(SpecialVarFieldType.pageNofM);
        // The first section of the detail area's primary area, then the first section of the page
        // area pair's secondary area, which is the page footer.
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        Section pageFooter = doc.getReportDefinition().getPageAreaPair().getSecondaryArea().getSections().get(0);
        // Both fields use logical font 4 and black text. The rectangles are in twips: 1440 by 240
        // for the region, and twice as wide for the page text.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, region, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, pageNofM, doc.getDefinitionModel().getLogicalFont(4),
                pageFooter, new TwipRect(0, 0, 2880, 240), false, Color.black));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), false, true, false);
        ReportDataContext data = records.getDataSource();
        // Refreshes until the first pass reports complete, so the section walk starts only after
        // all records are read.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        List<String> printed = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            Section section = records.getCurrentSection();
            // Detail sections add the region value. The page footer, matched by identity with the
            // section fetched above, adds the page text. Other sections, such as the page header,
            // add nothing.
            if (section.getArea().isDetail())
                printed.add(String.valueOf(records.getValue(region)));
            else if (section == pageFooter)
                printed.add(String.valueOf(records.getValue(pageNofM)));
        }
        // The cached row set gives the inserted rows last first. The total page count is not known while the
        // sections are walked (DataProcessor2's page count manager learns it at the end), so the text is "PageN".
        assertEquals(List.of("s(East)", "s(West)", "s(Page 1)"), printed);
    }
}
