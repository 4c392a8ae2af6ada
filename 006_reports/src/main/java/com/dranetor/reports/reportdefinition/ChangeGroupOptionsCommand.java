/*
 * Changes one group area's group definition, keep-together flag, repeat-header flag and group
 * number as an undoable command. The factory checks its inputs. The constructor builds the
 * requested definition and records where the group area sits in the document. prepare reads the
 * current settings and serializes the old and new definitions into in-memory streams. execute and
 * undo each rebuild a definition from one of those streams and apply it with the matching flags.
 * prepare must run before execute or undo, because both of them reset streams that only prepare
 * creates.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.serialization.ReportDataWriter;
import com.dranetor.reports.common.serialization.StreamDataReader;
import com.dranetor.reports.common.stream.MemoryOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class ChangeGroupOptionsCommand extends ReportCommand3 {
    /**
     * Position of the group area in the report document's object list. prepare, execute and undo
     * each look the object up again by this index rather than holding a reference, so they depend
     * on that position staying the same.
     */
    private int reportObjectIndex = - 1;
    private boolean oldKeepGroupHeader;
    private boolean newKeepGroupHeader;
    private boolean oldDrillDown;
    private boolean newDrillDown;
    /**
     * Group number before and after the change, as read by getGroupNumber and later passed to
     * setGroupNumber.
     */
    private int oldGroupOptions;
    private int newGroupOptions;
    /**
     * Serialized old and new group definitions filled by prepare. They are reset to their start
     * before each read, so the change can be applied and reverted more than once.
     */
    private InputStream oldStream;
    private InputStream newStream;

    private GroupDefinition newGroupOptionsObject;
    private GroupDefinition oldGroupOptionsObject;
    
    /**
     * Returns null instead of a command when the report definition, the settings or their group
     * area is missing, so callers must check the result.
     */
    public static ReportCommand3 create(ReportDefinition parent, GroupSettings groupAreaPair, boolean keep, boolean drillDown, int groupNumber) {
        if (parent == null || groupAreaPair == null)
            return null;
        if (groupAreaPair.getGroupArea() == null)
            return null;

        return new ChangeGroupOptionsCommand(parent,groupAreaPair,keep,drillDown,groupNumber);
    }
    
    private ChangeGroupOptionsCommand(ReportDefinition iReportDef, GroupSettings groupAreaPair, boolean keep, boolean drillDown, int groupNumber) {
        super(iReportDef, "ChangeGroupOptionsCommand");
        newKeepGroupHeader = keep;
        newDrillDown = drillDown;
        newGroupOptions = groupNumber;
        
        // Builds the requested definition from the passed settings now; prepare later serializes
        // this object as the new state.
        newGroupOptionsObject = new GroupDefinition(iReportDef.getDocument());
        newGroupOptionsObject.loadFrom(groupAreaPair);
        reportObjectIndex = getReportDocument().indexOfReportObject(groupAreaPair.getGroupArea());
    }

    public void prepare() throws ReportCommandException {

        // get the group area object we are about to change.
        AreaPair.GroupAreaPair grAreaPair = (AreaPair.GroupAreaPair)getReportDocument().getReportObject(reportObjectIndex);

        // get our old group options for later (when we undo).
        oldGroupOptionsObject = grAreaPair.getGroupDefinitionInternal();
        // The keep flag corresponds to keep-together and the drill-down flag to repeat-header on
        // the group area; undo restores exactly these captured values.
        oldKeepGroupHeader = grAreaPair.isKeepTogether();
        oldDrillDown = grAreaPair.isRepeatHeader();
        oldGroupOptions = grAreaPair.getGroupNumber();

        boolean specifiedOrderStrictGroup = oldGroupOptionsObject.getDirection() == SortOrder.SPECIFIED_ORDER;
        boolean justConvertedToSpecifiedOrder = newGroupOptionsObject.getDirection() == SortOrder.SPECIFIED_ORDER; 
        
        // save the old state
        MemoryOutputStream bs = new MemoryOutputStream();
        // The readers in execute and undo are built with the same 1792 argument as this writer.
        ReportDataWriter writerContext = new ReportDataWriter(bs, 1792);
        try
        {
            oldGroupOptionsObject.saveTo(writerContext);
            this.oldStream = bs.toInputStream();
            writerContext.finish();
        }
        catch (IOException e)
        {
            String strSourceName = getCommandName();
            String strOperation = "changeGroupOptions";
            String[] args = {strSourceName, strOperation};
            // An I/O failure while saving becomes a ReportModificationException carrying the
            // command name and the operation name.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2",args);
        }
        finally
        {
            try 
            {
                // Closing in finally runs on both the normal and the failing path; an exception
                // thrown here replaces any exception already in flight.
                bs.close();
            } 
            catch (IOException e)
            {
                String strSourceName = getCommandName();
                String strOperation = "changeGroupOptions";
                String[] args = {strSourceName, strOperation};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2",args);
            }
        }

        // save the new state
        try {
            // A fresh buffer keeps the new definition's bytes separate from the old one's.
            bs = new MemoryOutputStream();
            writerContext = new ReportDataWriter(bs, 1792);
            newGroupOptionsObject.saveTo(writerContext);
            this.newStream = bs.toInputStream();
            writerContext.finish();
        } catch (IOException e) {
            String strSourceName = getCommandName();
            String strOperation = "changeGroupOptions";
            String[] args = { strSourceName, strOperation };
            throw new ReportModificationException(ReportDefinitionResources
                    .getFactory(), "ReportModificationError2", args);
        } finally {
            try {
                bs.close();
            } catch (IOException e) {
                String strSourceName = getCommandName();
                String strOperation = "changeGroupOptions";
                String[] args = { strSourceName, strOperation };
                throw new ReportModificationException(ReportDefinitionResources
                        .getFactory(), "ReportModificationError2", args);
            }
        }
        
    }
     
    public void execute() throws ReportCommandException {

        ReportDocument2 rd = getReportDocument();

        // get the group area object we are about to change.
        AreaPair.GroupAreaPair grAreaPair = (AreaPair.GroupAreaPair)rd.getReportObject(reportObjectIndex);

        // apply the new options 
        try {
            // Rewinds so the whole saved new state is read again on every execute, including a
            // redo after undo.
            newStream.reset();
        } catch (IOException e) {
            String strSourceName = getCommandName();
            String strOperation = "changeGroupOptions";
            String[] args = { strSourceName, strOperation };
            throw new ReportModificationException(ReportDefinitionResources
                    .getFactory(), "ReportModificationError2", args);
        }

        ITslvInputRecordArchive reader =  new StreamDataReader(newStream, 1792);
        // A new GroupDefinition is deserialized on each run and replaces the field, so the area
        // receives an object read from the saved state rather than the one built in the
        // constructor.
        newGroupOptionsObject = new GroupDefinition(rd);
        newGroupOptionsObject.readFrom(reader, rd.getLoadContext());

        reader.finish();
        grAreaPair.attachGroup(newGroupOptionsObject);
        grAreaPair.setKeepTogether(newKeepGroupHeader);
        grAreaPair.setRepeatHeader(newDrillDown);
        grAreaPair.setGroupNumber(newGroupOptions);

        // update the report index
        getReportDocument().updateGroupIndex();
        getReportDocument().updateReportIndex();
                
        getNotifier().fireChange(ObjectKey.group,null);

        getNotifier().setDirty(true);
    }
    
    public boolean isUndoable() {
        return true;
    }
    
    public void undo() throws ReportCommandException {
        
        ReportDocument2 rd = getReportDocument();

        // get the group area object we are about to change.
        AreaPair.GroupAreaPair grAreaPair = (AreaPair.GroupAreaPair)rd.getReportObject(reportObjectIndex);

        // apply the old options
        try {
            // Undo rebuilds the old definition from the stream saved in prepare, so the area gets
            // a newly read object rather than the instance captured earlier.
            oldStream.reset();
        } catch (IOException e) {
            String strSourceName = getCommandName();
            String strOperation = "changeGroupOptions";
            String[] args = { strSourceName, strOperation };
            throw new ReportModificationException(ReportDefinitionResources
                    .getFactory(), "ReportModificationError2", args);
        }
        
        StreamDataReader reader = new StreamDataReader(oldStream, 1792);
        this.oldGroupOptionsObject = new GroupDefinition(rd);
        this.oldGroupOptionsObject.readFrom(reader, rd.getLoadContext());
        
        // Restores the flags and group number read in prepare, then refreshes indexes and notifies
        // in the same order as execute.
        grAreaPair.attachGroup(oldGroupOptionsObject);
        grAreaPair.setKeepTogether(oldKeepGroupHeader);
        grAreaPair.setRepeatHeader(oldDrillDown);
        grAreaPair.setGroupNumber(oldGroupOptions);

        // update the report index
        getReportDocument().updateGroupIndex();
        getReportDocument().updateReportIndex();
        
        getNotifier().fireChange(ObjectKey.group,null);

        getNotifier().setDirty(true);

    }
}
