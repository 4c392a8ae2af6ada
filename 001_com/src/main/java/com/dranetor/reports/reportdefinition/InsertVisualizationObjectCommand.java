/*
 * Creates the command that inserts a chart-like VisualizationObject into a report section. It
 * takes a graphic identifier and a value grid type. The factory validates the arguments and
 * requires a group, report header or report footer section. It then stores the graphic id and grid
 * type in the command. When performed, createObject builds the visualization in the section
 * resolved from the stored index, sized to the command's object rectangle.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertVisualizationObjectCommand extends InsertObjectCommand
{

    private InsertVisualizationObjectCommand(ReportDocument reportDocument, String name, Section section, TwipRect insertRect, String objectName, String graphicId, ValueGridType gridType)
    {
        super(reportDocument, name, section, insertRect, objectName);
        this.graphicId = graphicId;
        this.gridType = gridType;
    }

    public static Command insertDefaultVisualization(ReportDocument reportDocument, Section section, TwipRect insertRect)
    {
        // assert false;
        assert false;
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "insertRect=" + insertRect
            };
            CommandLogHelper.logCommand(log, logLevel, commandName13, null, true, reportDocument, args);
        }
        // The default uses an empty name, the "pfjgraphics/bar" graphic id and a DETAIL grid.
        Command result = insertVisualization(reportDocument, section, insertRect, "", "pfjgraphics/bar", com.dranetor.reports.reportdefinition.ValueGridType.DETAIL);
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName13, result, false, reportDocument, null);
        }
        return result;
    }

    public static Command insertVisualization(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName, String graphicId, ValueGridType gridType)
    {
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "insertRect=" + insertRect, "objectName=" + objectName, "graphicId=" + graphicId, "gridType=" + gridType
            };
            CommandLogHelper.logCommand(log, logLevel, commandName13, null, true, reportDocument, args);
        }
        // CrystalAssert reports the missing arguments. The explicit test that follows also covers
        // a null gridType and throws an invalid-argument exception.
        CrystalAssert.ASSERT(reportDocument != null && section != null && insertRect != null);
        if(reportDocument == null || section == null || insertRect == null || gridType == null)
            throw ExceptionFactory.invalidArgumentException("JRC00003242");
        // A section passes if it is a group section, the report header or the report footer. Any
        // other section, such as a details section, is rejected with the "Chart" insertion error.
        if(!section.isGroupSection() && !section.isReportHeaderSection() && !section.isReportFooterSection())
            throw new GeneralException("JRC00003243", "", ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "Chart");
        // Unlike the other insert commands shown, this factory does not call validateObjectName
        // before returning.
        InsertVisualizationObjectCommand cmd = new InsertVisualizationObjectCommand(reportDocument, commandName13, section, insertRect, objectName, graphicId, gridType);
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName13, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    @Override
    protected ReportObject createObject()
    {
        Section section = getSection(sectionIndex);
        CrystalAssert.ASSERT(section != null);
        // Only the size of objectRect is passed on. The position is left to the base insert
        // command.
        return VisualizationObject.create(section, gridType, graphicId, objectRect.getSize());
    }

    private String graphicId;
    /**
     * The DETAIL initializer is always overwritten by the constructor, which stores the gridType
     * it receives.
     */
    private ValueGridType gridType = ValueGridType.DETAIL;
    private static Logger log;
    private static String commandName13 = "InsertVisualizationObjectCommand";

    static 
    {
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName13);
    }

}
