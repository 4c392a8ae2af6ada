/*
 * Removes one report object from its section as an undoable command and puts it back on undo. A
 * factory sends each object type to its own clear command, and only objects matching none of those
 * types get this class. prepare must run before execute: it creates the snapshot holder, builds
 * and prepares a clear command for a linked subreport, and records the object's rectangle. execute
 * snapshots the object, clears the subreport, removes the object and runs any cascaded command.
 * undo rebuilds the object from the snapshot at the stored rectangle and index, then undoes the
 * cascaded and subreport commands.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Rectangle;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ClearObjectCommand extends BaseCommand
{
    /**
     * Rectangle captured at the end of prepare; undo passes it to insertObject so the restored
     * object gets its former bounds.
     */
    protected Rectangle objectRef;

    protected boolean clearContents = false; // whether to clear the contents

    private boolean flagY = false;

    /**
     * Becomes false when saving the snapshot fails in lookupObject; canUndo reports it and undo
     * asserts it.
     */
    private boolean canUndo = true;

    // cascading deletes supported by the following objects
    protected CommandResult nextCommand = null;

    /**
     * Clear command for the subreport found under the object's name; it is created and prepared in
     * prepare, then executed, undone and disposed along with this command.
     */
    private CommandResult subCommand = null;

    /**
     * Holds the saved copy of the object; initLookup creates it once and the first execute fills
     * it.
     */
    private ObjectSnapshot objectLookup = null;

    /**
     * Create method for ClearObjectCommand.
     * 
     * @param reportDefinition
     * @param ro
     * @return CommandResult
     */
    public static CommandResult create(ReportDefinition reportDefinition, ReportObject ro)
    {
        // Contents are kept: clear is passed as false.
        return createCommand(reportDefinition,ro, false);

    }

    /**
     * Create method for ClearObjectCommand.
     * 
     * @param reportDefinition
     * @param ro
     * @param clear
     * @return CommandResult
     */
    public static CommandResult createCommand(ReportDefinition reportDefinition, ReportObject ro,
            boolean clear)
    {
        // The assertion only reports; the null test below still returns null for a missing
        // argument.
        Assertions.check(reportDefinition != null && ro != null);
        if (reportDefinition == null || ro == null)
            return null;

        // Types are tested in this order, so an object matching more than one type goes to the
        // first branch that matches.
        if (ro instanceof TextObject2)
        {
            TextObject2 to = (TextObject2)ro;
            return ClearTextObjectCommand.create(reportDefinition, to, clear);
        }
        else if (ro instanceof ReportGridBase)
        {
            ReportGridBase rgb = (ReportGridBase)ro;
            return new ClearGridObjectCommand(reportDefinition, rgb, clear);
        }
        else if (ro instanceof GridObject)
        {
            GridObject to = (GridObject)ro;
            return new GridMoveCommand(reportDefinition, to, clear);
        }
        else if (ro instanceof SubreportObject)
        {
            SubreportObject subObject = (SubreportObject)ro;
            return new ClearSubreportObjectCommand(reportDefinition, subObject, clear);
        }
        else
        {
            // Any other object type is handled by this class directly.
            return new ClearObjectCommand(reportDefinition, ro, clear);
        }
    }

    /**
     * ClearObjectCommand constructor comment.
     * 
     * @param reportDefinition
     * @param ro
     * @param clear
     */
    private ClearObjectCommand(ReportDefinition reportDefinition, ReportObject ro, boolean clear)
    {
        this(reportDefinition,ro, "ClearObjectCommand",clear);
    }

    /**
     * ClearObjectCommand constructor comment.
     * 
     * @param reportDefinition
     * @param ro
     * @param name
     * @param clear
     */
    protected ClearObjectCommand(ReportDefinition reportDefinition, ReportObject ro,
            String name, boolean clear)
    {
        super(reportDefinition, name, ro);
        clearContents = clear;
    }

    /**
     * Method dispose.
     */
    public void dispose()
    {
        // Child commands are disposed and dropped before the base class releases its own state.
        if (nextCommand != null)
        {
            nextCommand.dispose();
        }
        nextCommand = null;

        if (subCommand != null)
        {
            subCommand.dispose();
        }
        subCommand = null;

        super.dispose();
    }

    /**
     * Method prepare.
     * 
     * @throws ReportCommandException
     */
    public void prepare() throws ReportCommandException
    {
        super.prepare();

        // The object is found again from its key; if the lookup fails, ReportModificationError3 is
        // raised with the command name.
        ReportObject ro = resolveObject(objectKey);
        Assertions.check(ro != null);
        
        if (ro == null)
        {
            String[] args =
            { getName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                    "ReportModificationError3", args);
        }
        
        // Must run before execute, which saves into the holder created here.
        initLookup();
        
        // Only objects that are not embedded are checked for a linked subreport, and the lookup
        // uses the object's name.
        if (! ro.isEmbedded())
        {
            // clear the subreport linked to this object, if any
            SubreportLink subItem = getDocument().findSubreport(ro.getName());

            if (subItem != null)
            {
                subCommand = ClearTextObjectCommand.create(this.getReportDefinition(),subItem, clearContents);
                Assertions.check(subCommand != null);
            }

            // The sub-command is prepared here so that execute can run it without further setup.
            if (subCommand != null)
            {
                subCommand.prepare();
            }            
        }

        if (clearContents)
        {
            // nothing to do here
        }
        
        // preserve state for undo action
        objectRef = ro.getRectangle();
    }
    
    protected void initLookup()
    {
        // A second call keeps the first holder; the assertion only flags it.
        Assertions.check(objectLookup == null);
        if (objectLookup == null)
        {
            objectLookup = ObjectSnapshot.create(getName());
        }
    }

    /**
     * Method execute.
     * 
     * @throws ReportCommandException
     */
    public void execute() throws ReportCommandException
    {
        // The key is resolved on every run, and a missing object raises the same error as in
        // prepare.
        ReportObject object = resolveObject(objectKey);

        if (object == null)
        {
            String[] args =
            { getName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                    "ReportModificationError3", args);
        }

        // The snapshot is taken before the subreport is cleared and the object removed, so undo
        // restores the object as it stood.
        lookupObject(object);

        // clear subobject
        if (subCommand != null)
        {
            subCommand.execute();
        }        

        refreshObject(object);

        // remove object
        getDocument().removeObject(object,false);

        // cascade delete
        if (nextCommand != null)
        {
            nextCommand.execute();
        }
    }
    
    /**
     * @param object
     */
    protected void lookupObject(ReportObject object)
            throws ReportCommandException
    {
        // Saves only once, so a later execute after undo keeps the first snapshot instead of
        // replacing it.
        if (objectLookup.isSaved() == false)
        {
            try
            {
                objectLookup.save(object);
            }
            catch (GeneralException e)
            {
                // A failed save is logged, not rethrown: execute carries on and the command only
                // becomes non-undoable.
                ExceptionLog.log(e);
                canUndo = false;
            }
        }
    }

    /**
     * @return boolean
     */
    public boolean canUndo()
    {
        return canUndo;
    }

    public void undo() throws ReportCommandException
    {
        Assertions.check(canUndo);
        // The section and slot come from objectKey, so the object returns to the index it had
        // before removal.
        int sectionCode = objectKey.sectionCode;
        Section section = sectionForCode(sectionCode);

        // findObject asserts that the snapshot exists, and only execute saves it, so undo needs a
        // prior execute.
        ReportObject ro = findObject(section);
        getDocument().insertObject(ro,section,objectRef,objectKey.objectIndex);
        Assertions.check(ro == getTargetObject());

        if (nextCommand != null)
        {
            nextCommand.undo();
        }

        if (subCommand != null)
        {
            subCommand.undo();
        }

        // The refresh comes last, after the cascaded and subreport commands are restored.
        refreshObject(ro);
    }

    /**
     * @param section
     * @return ReportObject
     */
    protected ReportObject findObject(Section section)
            throws ReportCommandException
    {
        Assertions.check(objectLookup.isSaved());
        return objectLookup.restore(section);
    }    
}
