package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Undoable command that moves one object to a new position in the order of its section.
 */
public class MoveObjectOrderCommand extends ReportCommand3
{
    protected final int fromIndex;
    protected final int toIndex;
    protected int resultIndex;
    protected final ReportSortType positionRef;

    /**
     * Creates a command that changes the order of an object within its section.
     * @return the command, or null if an argument is null
     */
    public static CommandResult createCommand(ReportDocument reportDoc, ConnectionTarget from, ReportSortType positionRef)
    {
            // Null arguments fail the assertion in debug builds and yield null otherwise.
            Assertions.check(reportDoc != null && from != null && positionRef != null);
            if (reportDoc != null && from != null && positionRef != null)
            {
                return new MoveObjectOrderCommand(reportDoc,
                        from, positionRef);
            }
            return null;
    }

    private MoveObjectOrderCommand(ReportDocument reportDoc, ConnectionTarget from,
                                        ReportSortType positionRef)
    {
        super(reportDoc, "MoveObjectOrderCommand");

        Formatting containerFrom = from.getParentSection();
        // Stores the section index and the object's index rather than references, so the command
        // can find them again after edits.
        this.fromIndex = getSectionIndex(containerFrom);
        // The object's original index within its section; undo reinserts it here.
        this.toIndex = containerFrom.indexOf(from);

        this.positionRef = positionRef;
    }

    public void execute() throws ReportCommandException
    {        
        ReportDocument2 reportDoc = getReportDocument();                

        Formatting parentSection = getSection(fromIndex);
        // resultIndex records where the object ended up, which undo and redo rely on.
        this.resultIndex = reportDoc.reorderObject(parentSection.getObject(this.toIndex), this.positionRef);
        Assertions.check(this.resultIndex != -1);
    }
    
    public boolean canUndo()
    {
        return true;
    }
    
    public void undo() throws ReportCommandException
    {
        //get the ReportDocument and section to work with
        ReportDocument2 reportDoc = getReportDocument();
        Formatting parentSection = getSection(fromIndex);

        //take the object from its new position
        ConnectionTarget reportTarget = parentSection.getObject(this.resultIndex);
        // Bounds are captured before removal so the reinsert keeps the same rectangle.
        com.dranetor.reports.common.TwipRect oldPosition = reportTarget.getBounds();

        //remove it from the section and insert it again at its original index
        parentSection.removeObject(reportTarget);       
        // Reinserting at toIndex restores the order from before execute.
        reportDoc.insertObject(reportTarget, parentSection, oldPosition, this.toIndex);
         
    }

    public void redo() throws ReportCommandException
    {
        //get the ReportDocument and section to work with
        ReportDocument2 reportDoc = getReportDocument();
        Formatting parentSection = getSection(fromIndex);

        //take the object from its original position
        ConnectionTarget reportTarget = parentSection.getObject(this.toIndex);        
        com.dranetor.reports.common.TwipRect oldPosition = reportTarget.getBounds();

        //remove it from the section and insert it again at the new index
        parentSection.removeObject(reportTarget);       
        // Repeats the move by reinserting at the index execute produced, without calling
        // reorderObject again.
        reportDoc.insertObject(reportTarget, parentSection, oldPosition, this.resultIndex);
    }

}
