/*
 * Deletes a report section as an undoable command. execute clears the contents of objects in the
 * section that are referenced, linked or bound. It then serializes the section into memory,
 * records each movable object's home section, re-owns or moves objects moved onto this section,
 * and removes and disposes the section. undo reloads the section from the saved bytes into the
 * area chosen by the formatted flag, undoes the moves, restores movable owners from the recorded
 * indexes, undoes the contents clear and activates the section. redo redoes the contents clear and
 * runs execute again, which rebuilds all saved state.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ToolSelection;
import com.dranetor.reports.common.serialization.StreamBinaryReader;
import com.dranetor.reports.common.serialization.StreamBinaryWriter;
import com.dranetor.reports.common.streams.MemoryOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeleteSectionCommand extends ReportCommand3
{
    // General information
    int sectionIndex;
    /**
     * The section is found again by this key on each execute, because the previous instance is
     * disposed.
     */
    SectionCode sectionId;
    /**
     * Chooses the area the section is reloaded into: the pair's first area when true, its second
     * area when false.
     */
    boolean isFormatted;
    
    // For reverse mapping of section ownership
    SpacingSpecList indexMap;
    SectionRef sectionRef;
    /**
     * Serialized section that execute writes and undo reads; each execute replaces it.
     */
    private InputStream savedStream = null;
    /**
     * Contents-clear command for referenced, linked or bound objects; it stays null when the
     * section had none.
     */
    private CommandResult dependentCommand;

    // Used for delete explicit movable objects within the section
    private List childCommands;
    /**
     * Lets execute delete the only section of an area, which otherwise raises
     * SectionCannotBeDeleted.
     */
    private boolean forceDelete;

    /**
     * Reached through create, which returns null for a missing section, so findSection finds one
     * here. The stored index is that of the area pair, and getSectionDef reads it back on undo.
     */
    private DeleteSectionCommand(ReportDefinition reportDefinition, SectionCode sectionId)
    {
        super(reportDefinition, "DeleteSectionCommand");
        Section section = reportDefinition.getSections().findSection(sectionId);

        // remember the area pair
        sectionIndex = reportDefinition.getSections().indexOf(section.getAreaPair());
        this.sectionId = sectionId;
        isFormatted = section.isFormatted();
        childCommands = new ArrayList<>();
    }

    void setForceDelete(boolean forceDelete)
    {
        this.forceDelete = forceDelete;
    }

    public void execute() throws ReportCommandException
    {
        ReportDefinition reportDefinition = this.getReportDefinition();
        Section section = reportDefinition.getSections().findSection(this.sectionId);
        if (section == null)
            throw new ReportDefinitionException3(ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", new String[] { String.valueOf(sectionId) } );
        // Without forceDelete, the last section in an area cannot be removed.
        if (section.getArea().getSectionCount() == 1 && !forceDelete)
            throw new ReportDefinitionException3(ReportDefinitionResources.getFactory(), "SectionCannotBeDeleted", new String[] { section.getName() } );
        
        // Clear contents of any objects inside this section
        ReportObjectList objects = new ReportObjectList();
        for (int i = 0; i < section.getObjectCount(); i++)
        {
            ReportObject ro = section.getObject(i);
            if (ro.isReferenced() || ro.isLinked() || ro.isBound()) objects.add(ro);
        }
        
        // The clear runs before serialization, so the saved bytes hold the cleared objects and
        // undo also undoes dependentCommand.
        if (objects.size() > 0)
        {
            dependentCommand = ClearContentsCommand.create(this.getReportDefinition(), objects);
            dependentCommand.prepare();
            dependentCommand.execute();
        }
        
        MemoryOutputStream msStream = new MemoryOutputStream();
        // The same 1792 value is passed to the reader in undo, and the two must agree.
        StreamBinaryWriter binWriter = new StreamBinaryWriter(msStream, 1792);
        try {
            section.save(binWriter);
            savedStream = msStream.toInputStream();
        } catch (IOException ioe) {
            String[] args = { this.getName(), section.getName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
        } finally {
            // Writer and stream are released whether or not saving succeeded; a failure to close
            // raises the same ReportModificationError2.
            if (binWriter != null) binWriter.release();
            try {
                if (msStream != null) msStream.close();
            } catch (IOException ioe) {
                String[] args = { this.getName(), section.getName() };
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
            }
        }

        ReportDocument2 m__CDocument = getDocument();
        int count = section.getObjectCount();
        // Holds one entry per movable object, in object order, with its home section index in
        // first; undo reads them back in that order.
        indexMap = new SpacingSpecList();
        
        // Build the reverse mapping and dereference any movable objects
        for (int i = 0; i < count; i++)
        {
            ReportObject ro = section.getObject(i);
            if (ro.isMovable())
            {
                MovableObject mo = (MovableObject)ro;
                int secIndex = getSectionIndex(mo.getHomeSection());
                SpacingSpec spacingSpec = new SpacingSpec();
                spacingSpec.first = secIndex;
                indexMap.add(spacingSpec);
            }
        }
        
        // Move any explicitly moved objects
        childCommands.clear();
        for (MovableObject mo : (Iterable<MovableObject>) m__CDocument.getMovedObjects(section))
        {
            Section owner = mo.getSection();
            int oldSectionIndex = getSectionIndex(owner);
            int newSectionIndex = getSectionIndex(section);
            TwipPoint oldState = mo.getPosition();
            TwipPoint newState = mo.getAbsolutePosition();

            // Find the new owner
            Section newOwner = null;
            // Walks backward from the section before the deleted one, down to index -1, and takes
            // the first section that is not hidden. Example: deleting index 4 with index 3 hidden
            // and index 2 visible gives newOwner at 2 and newSectionIndex 2. If no section
            // qualifies, newOwner stays null.
            newSectionIndex--;
            for (; newSectionIndex >= -1; newSectionIndex--)
            {
                Section candidate = m__CDocument.getSectionAt(newSectionIndex);
                if (! candidate.isHidden())
                {
                    newOwner = candidate;
                    break;
                }
            }

            // A move command is built only when the owner lies before the chosen section; it
            // places the object at the new owner's top with its absolute x. Every other object is
            // re-owned directly, to null when no visible section was found.
            if (oldSectionIndex < newSectionIndex && newOwner != null)
            {
                newState = new TwipPoint(newState.x, newOwner.getTop());
                CommandResult cr = MoveObjectCommand.create(this.getReportDefinition(), mo, owner, oldState, newOwner, newState, false, false, true);
                // Each move is prepared now but executed only after the loop, so every preparation
                // sees the document before any move is made.
                cr.prepare();
                childCommands.add(cr);
            }
            else
            {
                // Otherwise do a direct deref
                if (mo.isMovable())
                    mo.setOwner(newOwner);
            }
        }
        
        // Execute the scheduled commands
        for (Iterator i = childCommands.iterator(); i.hasNext(); )
        {
            CommandResult cr = (CommandResult)i.next();
            cr.execute();
        }
        
        // The section is removed and disposed only after its state is saved and its objects
        // re-owned; undo rebuilds it from savedStream, not from this instance.
        m__CDocument.removeSection(section, true);
        
        // Invalidate the selection
        this.getReportDefinition().getSelection().invalidate();
        
        // Make sure the section is disposed
        section.dispose();
        
        // Turn off expert tool selection as well
        ToolSelection selectedView = this.getReportDefinition().getToolSelection();
        // The tool is reset only when a tool selection exists.
        if (selectedView != null)
            selectedView.setTool(null);
    }
    
    public void undo() throws ReportCommandException
    {
        ReportDocument2 reportDoc = this.getDocument();
        AreaPair pair = this.getSectionDef();
        StreamBinaryReader binReader = new StreamBinaryReader(savedStream, 1792);
        // The target area comes from the pair at sectionIndex, which was stored when the command
        // was created.
        Section section = Section.load(binReader,(AttributeCodec)getDocument().getCodec(), isFormatted?pair.getFirstArea():pair.getSecondArea()); 
        reportDoc.addSection(section);
        
        // re-establish movable objects
        for (Iterator i = childCommands.iterator(); i.hasNext(); ) {
            ((CommandResult)i.next()).undo();
        }
        
        // Movable objects are met in the same order as in execute, so mapIndex walks indexMap one
        // entry at a time; this relies on the reloaded section keeping that order.
        int mapIndex = 0;
        for (int i = 0; i < section.getObjectCount(); i++)
        {
            ReportObject ro = section.getObject(i);
            if (ro.isMovable())
            {
                MovableObject mo = (MovableObject)ro;
                int secIndex = indexMap.get(mapIndex++).intValue();
                Section newOwner = reportDoc.getSectionAt(secIndex);
                mo.setOwner(newOwner);
            }
        }
        
        // Fix the dependent objects
        if (dependentCommand != null)
            dependentCommand.undo();
        
        // Activation is the last step, after owners and dependent contents are restored.
        section.activate();
    }
    
    public void redo() throws ReportCommandException
    {
        // The contents clear is redone first; execute then repeats the whole deletion and rebuilds
        // savedStream, indexMap and childCommands from the current document.
        if (dependentCommand != null)
            dependentCommand.redo();

        // And just try again
        this.execute();
    }
    
    protected AreaPair getSectionDef()
    {
        // sectionIndex is the index of the area pair, not of the section.
        return getDocument().getAreaPair(sectionIndex);
    }
    
    public boolean canUndo() { return true; }

    public static CommandResult create(ReportDefinition reportDefinition,
                                       SectionCode sectionCode)
    {
        // Returning null here keeps the constructor from running for a missing section.
        if (reportDefinition == null ||
            reportDefinition.getSections().findSection(sectionCode) == null)
            return null;
        
        return new DeleteSectionCommand(reportDefinition, sectionCode);
    }
}
