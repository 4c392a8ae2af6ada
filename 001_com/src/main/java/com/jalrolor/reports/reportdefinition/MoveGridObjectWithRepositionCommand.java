/*
 * Wraps the move of a GridObject so that, when requested, the analysis objects tied to it are
 * repositioned by a nested command whenever the move crosses into another area pair. create checks
 * arguments and validates; prepare decides whether the nested command exists; undo, redo and
 * release then drive it alongside the inherited move.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;

class MoveGridObjectWithRepositionCommand extends MoveObjectCommand
{
    /////////////////////////////////////////////////////////////////////////////
    // Data Members
    //////////////////////////////////////////////////////////////////////////////
    private ReportCommand repositionCommand;
    /**
     * When false, prepare never builds the nested command, so it stays null and undo, redo and
     * release act only on the inherited move.
     */
    private boolean repositionObjects = false;


    /////////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    //////////////////////////////////////////////////////////////////////////////
    public static MoveObjectCommand create(ReportDocument reportDocument,
                                                      GridObject gridObject,
                                                      Section fromSection,
                                                      TwipPoint beforeLoc,
                                                      boolean repositionObjects) throws InvalidArgumentException
    {
        if (reportDocument == null ||
            gridObject == null ||
            fromSection == null ||
            beforeLoc == null)
            throw new InvalidArgumentException();

        // Only the source section is checked here: it must be a group section, the report header
        // or the report footer, otherwise the call fails with a localized message.
        if (!(fromSection.isGroupSection() ||
            fromSection.isReportHeader() ||
            fromSection.isReportFooter()))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                "InsertOnlyInGroupSectionOrReportHeaderFooters", "GridObject");
        }

        MoveObjectCommand mobc = new MoveGridObjectWithRepositionCommand(reportDocument, gridObject,fromSection, beforeLoc,repositionObjects);
        // set up the command before it is returned
        mobc.validate();

        return mobc;
    }

    private MoveGridObjectWithRepositionCommand(ReportDocument reportDocument,
                                              GridObject gridObject,
                                              Section fromSection,
                                              TwipPoint beforeLoc,
                                              boolean repositionObjects)
    {
        super("MoveGridObjectCommand", reportDocument, gridObject, fromSection, beforeLoc);
        this.repositionObjects = repositionObjects;
        this.repositionCommand = null;
    }

    protected void prepare() throws CrystalException
    {
        //Do checks
        super.prepare();

        GridObject object = (GridObject)getReportObject();
        Section destinationSection = getSection(sectionIndex);
        Section originalSection = object.getSection();

        // Area pairs are compared by reference, after super.prepare has run its checks: a move
        // within one area pair leaves repositionCommand null, and only a move into another area
        // pair creates and prepares the nested command.
        if (repositionObjects && destinationSection.getAreaPair() != originalSection.getAreaPair())
        {
            repositionCommand = RepositionAnalysisObjectsCommand.create(getReportDocument(), object, destinationSection,
            originalSection);
            repositionCommand.prepare();
        }
    }

    protected void undo() throws CrystalException
    {
        // The nested repositioning is undone before the move itself, the reverse of the order in
        // redo, so each step is reversed against the state it produced.
        if (repositionCommand != null)
        {
        		repositionCommand.undo();
        }
        super.undo();

     }

    protected void redo() throws CrystalException
    {
        super.redo();

        if (repositionCommand != null)
        {
        		repositionCommand.redo();
        }
    }

    protected void release()
    {
		if (repositionCommand != null)
		{
           repositionCommand.release();
		   // Clearing the reference after release keeps a second release call from releasing the
		   // nested command again.
		   repositionCommand = null;
        }
       super.release();
    }
}
