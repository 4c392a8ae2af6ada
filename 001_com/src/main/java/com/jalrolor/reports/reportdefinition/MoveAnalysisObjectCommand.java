/*
 * Moves an analysis object to another section and point. When it changes section, the chart's
 * default titles are also updated. create checks the arguments, limits the target to group
 * sections and report headers and footers, and validates the command. prepare builds an
 * UpdateChartDefaultTitlesCommand only when the section actually changes and the value grid type
 * is GROUP. redo, undo and release each drive that command together with the base move, in the
 * order shown in each method.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;

class MoveAnalysisObjectCommand extends MoveObjectCommand
{
    private ReportCommand titleCommand = null;

    public static MoveObjectCommand create(ReportDocument reportDocument, AnalysisObject analysisObject, Section section, TwipPoint twipPoint) throws InvalidArgumentException
    {
        // All four arguments are required; any null gives a plain InvalidArgumentException.
        if(reportDocument == null || analysisObject == null || section == null || twipPoint == null)
        {
            throw new InvalidArgumentException();
        }
        // A target that is not a group section, report header or report footer is rejected with
        // its own message.
        if(!section.isGroupSection() && !section.isReportHeader() && !section.isReportFooter())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InsertOnlyInGroupSectionOrReportHeaderFooters", "AnalysisObject");
        }
        MoveObjectCommand moveObjectCommand = new MoveAnalysisObjectCommand(reportDocument, analysisObject, section, twipPoint);
        moveObjectCommand.validate();
        return moveObjectCommand;
    }

    private MoveAnalysisObjectCommand(ReportDocument reportDocument, AnalysisObject analysisObject, Section section, TwipPoint twipPoint)
    {
        super("MoveAnalysisObjectCommand", reportDocument, analysisObject, section, twipPoint);
    }

    @Override
    protected void prepare() throws CrystalException
    {
        super.prepare();
        AnalysisObject analysisObject = (AnalysisObject)this.getReportObject();
        Section section = this.getSection(this.sectionIndex);
        // When the object stays in its own section, no title command is made, and redo, undo and
        // release skip title handling.
        if(section == analysisObject.getSection())
        {
            return;
        }
        if(analysisObject.getValueGridType() == ValueGridType.GROUP)
        {
            this.titleCommand = UpdateChartDefaultTitlesCommand.create(this.getReportDocument(), analysisObject);
            this.titleCommand.prepare();
        }
    }

    @Override
    protected void redo() throws CrystalException
    {
        // The base move runs first. The title command is then pointed at the object found through
        // movedObjectReference before it is redone.
        super.redo();
        if(this.titleCommand != null)
        {
            ((ChangeObjectCommand)this.titleCommand).setReportObject(this.getReportObject(this.movedObjectReference));
            this.titleCommand.redo();
        }
    }

    @Override
    protected void undo() throws CrystalException
    {
        // Undo runs in reverse order: the titles are restored first, and only then is the object
        // moved back by the base undo.
        if(this.titleCommand != null)
        {
            this.titleCommand.undo();
        }
        super.undo();
    }

    @Override
    protected void release()
    {
        // The title command is released and cleared before the base release, so a later release
        // call does not release it twice.
        if(this.titleCommand != null)
        {
            this.titleCommand.release();
            this.titleCommand = null;
        }
        super.release();
    }
}
