/*
 * Builds a report on four in-memory rows grouped on region. It adds a running total of amount that
 * restarts with each group, a number parameter set to 3, and a formula that multiplies the two.
 * These fields are placed in the header and details, then the records are read and the sections
 * walked to check what each prints. Everything is made through document commands in dependency
 * order. The group comes before the running total that is conditioned on it. The running total and
 * parameter come before the formula whose text names their formula forms. The fields exist before
 * the objects that print them. Only report header and detail sections are collected.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.NewParameterCommand;
import com.dranetor.reports.reportdefinition.NewRunningTotalCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.RunningTotalConditionProperty;
import com.dranetor.reports.reportdefinition.Section;
import java.awt.Color;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A report on a Java result set grouped on region, with a running total of amount (reset on each region) and a
 * formula of it times a number parameter printed in the details, and the parameter printed in the report header, made
 * by the commands the SDK's request handlers run: the data engine gives the running values per record, the formula's
 * values and the parameter's value. */
class RunningTotalJobTest
{
    @Test
    void runningTotalResetsPerGroupAndParameterIsPrinted() throws Exception
    {
        // A two-column row set: region as text, amount as integer.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        String[] regions = { "West", "East", "West", "East" };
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
        // Rewinds to before the first row; the rows stand in insert order West 5, East 1, West 10,
        // East 7.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        // Connect runs after the driver and result-set property commands; each browsed table joins
        // the data foundation, and only the first is used below.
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
        // Groups on region ascending, so East prints before West.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, false));
        // The running total as RunningTotalRequestHandler.buildCommand makes it: sum of amount, reset on the group.
        AreaPair.GroupAreaPair group = (AreaPair.GroupAreaPair) ReportHelper.getGroupAreaPairs(doc.getReportDefinition()).get(0);
        // createValidated registers a SUM over amount named RTotal, which is then found by that
        // name.
        doc.addCommand(NewRunningTotalCommand.createValidated(doc, "RTotal", amount, SummaryOperation.SUM, null, 0,
                RunningTotalConditionProperty.forGroupAreaPair(group), RunningTotalConditionProperty.empty()));
        FieldDefinition running = fields.getRunningTotalFieldByName("RTotal");
        // A number parameter and its value, as ParameterRequestHandler adds one and updateParameterField sets it.
        doc.addCommand(NewParameterCommand.createValueTypeParameter(doc, "rate", "Rate", ValueType.number));
        // Sets the parameter's current value to the single number 3, which the header prints and
        // the formula multiplies by.
        doc.addCommand(ModifyParameterCurrentValueCommand.create(doc, "rate", Arrays.asList((CrystalValue) NumberValue.fromLong(3))));
        FieldDefinition rate = fields.findParameterField("rate");
        // A formula over both, as FormulaRequestHandler adds one: evaluated while printing, as the running total is.
        doc.addCommand(NewFormulaCommand.create(doc, "scaled", running.getFormulaForm() + " * " + rate.getFormulaForm(),
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        // The formula text joins the running total's and the parameter's formula forms with " * ";
        // the new formula is then found by its formula form {@scaled}.
        FieldDefinition scaled = fields.getFieldByFormulaForm("{@scaled}");
        // The first sections of the report header and of the details; fields are placed there, and
        // the walk compares the current section against them.
        Section header = doc.getReportDefinition().getReportAreaPair().getPrimaryArea().getSections().get(0);
        Section details = doc.getReportDefinition().getDetailAreaPair().getPrimaryArea().getSections().get(0);
        // The rate goes in the header, while amount, running total and scaled formula sit in
        // adjacent boxes of the detail section.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, rate, doc.getDefinitionModel().getLogicalFont(4),
                header, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, amount, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, running, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(1440, 0, 2880, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, scaled, doc.getDefinitionModel().getLogicalFont(4),
                details, new TwipRect(2880, 0, 4320, 240), false, Color.black));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // The first pass must finish before the section walk starts.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        List<String> printed = new ArrayList<String>();
        // The header check comes before the detail check, so the header line is first in the list;
        // group header and footer sections add nothing.
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            Section section = records.getCurrentSection();
            if (section == header)
                printed.add("rate " + records.getValue(rate));
            else if (section.getArea().isDetail())
                printed.add(records.getValue(amount) + " " + records.getValue(running) + " " + records.getValue(scaled));
        }
        // East rows 1 and 7 run to 1 and 8, which times 3 gives 3 and 24. West rows 5 and 10
        // restart at 5 and then reach 15, giving 15 and 45. East precedes West by the ascending
        // group, and within each region the rows keep their input order.
        assertEquals(List.of("rate n(3.0)", "n(1.0) n(1.0) n(3.0)", "n(7.0) n(8.0) n(24.0)", "n(5.0) n(5.0) n(15.0)",
                "n(10.0) n(15.0) n(45.0)"), printed);
    }
}
