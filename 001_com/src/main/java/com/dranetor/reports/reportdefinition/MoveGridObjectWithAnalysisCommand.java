package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;

/**
 * MoveGridObjectWithAnalysisCommand
 * This is a compound command to handle adjusting analysis objects when moving GridObjects.
 */
class MoveGridObjectWithAnalysisCommand extends MoveObjectCommand
{
    /**
     * Creates and validates a MoveGridObjectWithAnalysisCommand.
     * @return the command to implement the move.
     */
    public static MoveObjectCommand
        create(ReportDocument d, GridObject o, Section sectionToMoveTo, TwipPoint newPosition, boolean repositionAnalysis)
    {
        // Only group sections and report header/footer may receive a grid object. Any other target
        // throws GeneralException before the command is built.
        assert (d != null && o != null && sectionToMoveTo != null && newPosition != null);
        // grid objects can be moved only to group or report headers/footers!
        if (!sectionToMoveTo.isGroupSection()
            && !sectionToMoveTo.isReportHeaderSection()
            && !sectionToMoveTo.isReportFooterSection())
        {
            throw new GeneralException("JRC00001254",
                "",
                ReportDefinitionResources.getFactory(),
                "InsertOnlyInGroupSectionOrReportHeaderFooters",
                "GridObject");
        }
        MoveObjectCommand result = new MoveGridObjectWithAnalysisCommand(d, o, sectionToMoveTo, newPosition, repositionAnalysis);
        // The target is checked after construction, so an invalid target fails here rather than at
        // execute.
        result.validateTargetExists();
        return result;
    }

    /**
     * Should other objects be move when moving the Grid Object
     */
    private MoveGridObjectWithAnalysisCommand(
        ReportDocument document,
        GridObject gridObject,
        Section targetSection,
        TwipPoint targetPosition,
        boolean repositionAnalysis)
    {
        super("MoveGridObjectCommand", document, gridObject, targetSection, targetPosition);
        this.repositionAnalysis = repositionAnalysis;
        this.pendingCommand = null;
    }

    @Override
    protected void prepare()
    {
        super.prepare();
        GridObject grid = (GridObject) getTargetObject();
        // What section are we registering the object in
        Section target = sectionAt(this.sectionIndex);
        // What section is the object currently located in
        Section current = grid.getSection();
        // An analysis command is created and prepared only when repositioning is requested and the
        // group level differs between target and current section.
        if (this.repositionAnalysis)
        {
            if (target.getArea().getGroupLevel() != current.getArea().getGroupLevel())
            {
                // Nothing to do unless the group level is changing
                this.pendingCommand = RepositionAnalysisObjectsCommand.create(getDocument(), grid, target, current);
                this.pendingCommand.prepare();
            }
        }
    }

    @Override
    protected void execute()
    {
        // First execute the command that is moving the analysis objects
        if (this.pendingCommand != null)
        {
            // The analysis objects move before the grid object. undo reverses this order.
            this.pendingCommand.execute();
        }

        // Then move the GridObject
        super.execute();
    }

    @Override
    protected void undo()
    {
        // Undo the move of the GridObject first
        super.undo();

        if (this.pendingCommand != null)
        {
            this.pendingCommand.undo();
        }
    }

    @Override
    protected void release()
    {
        // The pending command is released and cleared along with this command's own targets.
        if (this.pendingCommand != null)
        {
            this.pendingCommand.release();
            this.pendingCommand = null;
        }
        super.release();
    }

    private boolean repositionAnalysis = false;

    private ReportCommand pendingCommand;
}
