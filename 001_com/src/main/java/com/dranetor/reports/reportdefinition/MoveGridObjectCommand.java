package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;

/**
 * Provides a move object command for grid objects.
 */
class MoveGridObjectCommand extends MoveObjectCommand
{
    private ReportCommand repositionCommand;
    private boolean repositionObjects = false;

    /**
     * @param document ReportDocument
     * @param gridObject GridObject
     * @param destination The destination section. Must not be null.
     * @param offset The offset from the current position relative to which the object is to be
     *              moved, in twips. Must not be null.
     * @param repositionObjects If true, then reposition the objects within the section
     */
    public static MoveObjectCommand create(ReportDocument document, GridObject gridObject,
            Section destination, TwipPoint offset, boolean repositionObjects)
    {
        assert document != null &&
               gridObject != null &&
               destination != null &&
               offset != null;
        // Grid objects may only move into a group section, the report header or the report footer.
        // Any other destination throws before a command is created.
        if (!(destination.isGroupSection() || destination.isReportHeaderSection() || destination.isReportFooterSection()))
        {
            throw new GeneralException("JRC00001254",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       "InsertOnlyInGroupSectionOrReportHeaderFooters",
                                       "GridObject");
        }

        MoveObjectCommand command =
                new MoveGridObjectCommand(document, gridObject, destination, offset, repositionObjects);
        // The move is validated before the command is returned to the caller.
        command.validateMove();
        return command;

    }

    /**
     * @param document ReportDocument
     * @param gridObject GridObject
     * @param destination The destination section. Must not be null.
     * @param offset The offset from the current position relative to which the object is to be
     *              moved, in twips. Must not be null.
     * @param repositionObjects If true, then reposition the objects within the section
     */
    private MoveGridObjectCommand(ReportDocument document, GridObject gridObject,
            Section destination, TwipPoint offset, boolean repositionObjects)
    {
        super("MoveGridObjectCommand", document, gridObject, destination, offset);
        this.repositionObjects = repositionObjects;
        repositionCommand = null;
    }

    /**
     * @see com.dranetor.reports.reportdefinition.MoveObjectCommand#prepare()
     */
    @Override
    protected void prepare()
    {
        super.prepare();
        GridObject gridObject = (GridObject) getReportObject();
        Section newSection = getSectionByIndex(sectionIndex);
        Section oldSection = gridObject.getSection();

        // The child command is created only when the move crosses into a different area pair,
        // compared by reference. Moves within the same pair leave repositionCommand null.
        if (repositionObjects && newSection.getAreaPair() != oldSection.getAreaPair())
        {
            // If we also are repositioning objects, then create and prepare a child
            // reposition command once our final position has been set.
            repositionCommand =  RepositionAnalysisObjectsCommand.create(getDocument(), gridObject, newSection, oldSection);
            repositionCommand.prepare();
        }
    }

    /**
     * @see com.dranetor.reports.reportdefinition.MoveObjectCommand#execute()
     */
    @Override
    protected void execute()
    {
        // The child reposition runs before the base move.
        if (repositionCommand != null)
        {
            repositionCommand.execute();
        }
        super.execute();
    }

    /**
     * @see com.dranetor.reports.reportdefinition.MoveObjectCommand#undo()
     */
    @Override
    protected void undo()
    {
        // Undo runs in reverse order: the base move is undone first, then the child reposition.
        super.undo();
        if (repositionCommand != null)
        {
            // now reposition the objects
            repositionCommand.undo();
        }
    }

    /**
     * @see com.dranetor.reports.reportdefinition.MoveObjectCommand#dispose()
     */
    @Override
    protected void cleanup()
    {
        // The child command is disposed and cleared before the base dispose, so a second dispose
        // does not touch it again.
        if (repositionCommand != null)
        {
            repositionCommand.release();
            repositionCommand = null;
        }

        super.cleanup();
    }
}
