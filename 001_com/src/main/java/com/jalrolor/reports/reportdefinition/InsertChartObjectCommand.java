/*
 * Builds a report command that inserts a chart object into a group section, the report header or
 * the report footer. The short create fills in an empty name, no chart type and the detail grid
 * type, then delegates to the full create. The full create checks the document, section, rectangle
 * and grid type and enforces the section restriction before building the command. On insertion,
 * createObject resolves the section from the stored index and creates the chart sized to the
 * content rectangle, using the stored grid and chart types.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertChartObjectCommand extends InsertAnalysisObjectCommand {
    private static String commandName = "InsertChartObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * Grid type and chart type the chart is created with; set once by the constructor from
     * create's arguments.
     */
    private ValueGridType gridType;
    private ChartType chartType;

    private InsertChartObjectCommand(ReportDocument reportDocument, String commandName2, Section section, TwipRect contentRect, String objectName, ChartType _chartType, ValueGridType _gridType) {
        super(reportDocument, commandName2, section, contentRect, objectName);
        this.gridType = ValueGridType.DETAIL;
        // These defaults are overwritten on the next lines, so chartType ends as whatever create
        // passed; the short create passes null.
        this.chartType = ChartType.createDefault();
        this.chartType = _chartType;
        this.gridType = _gridType;
    }

    public static Command create(ReportDocument document, Section section, TwipRect contentRect) throws InvalidArgumentException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"section=" + section, "insertRect=" + contentRect};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, argObjects);
        }
        // Defaults: empty object name, null chart type, detail grid.
        Command result = create(document, section, contentRect, "", null, ValueGridType.DETAIL);
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, document, null);
        }
        return result;
    }

    public static Command create(ReportDocument document, Section section, TwipRect contentRectIn, String objectName, ChartType newChartType, ValueGridType gridType) throws InvalidArgumentException {
        if (logger.isEnabled(logLevel)) {
            Object[] argObjects = {"section=" + section, "insertRect=" + contentRectIn, "objectName=" + objectName, "newChartType=" + newChartType, "gridType=" + gridType};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, argObjects);
        }
        CrystalAssert.assertTrue(document != null && section != null && contentRectIn != null);
        // gridType is checked here but not in the assertion above; objectName and newChartType are
        // allowed to be null.
        if (document == null || section == null || contentRectIn == null || gridType == null) {
            throw new InvalidArgumentException();
        }
        // For example, a section that is neither a group section nor the report header or footer
        // is rejected, with "Chart" as the message argument.
        if (!(section.isGroupSection() || section.isReportHeader() || section.isReportFooter())) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "Chart");
        }
        Command result = new InsertChartObjectCommand(document, commandName, section, contentRectIn, objectName, newChartType, gridType);
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, result, false, document, null);
        }
        return result;
    }

    @Override
    protected ReportObject createObject() throws CrystalException {
        Section section = getSection(this.sectionIndex);
        CrystalAssert.assertTrue(section != null);
        // Only the size of the content rectangle reaches the chart factory; its position is
        // handled by the insert base class.
        return ChartObject.createChart(section, this.gridType, this.chartType, this.contentRect.getSize());
    }
}
