/*
 * Adds a new group with its area pair to the report as an undoable command. execute serializes the
 * GroupDefinition built in the constructor into an in-memory stream. redo and replay read that
 * stream back, append a GroupAreaPair after the existing areas and apply the keep-together and
 * repeat-header options. redo can also insert a field object into the new pair through a nested
 * command. undo reverses the nested command, removes the last area and rewinds the stream. execute
 * must run before redo or replay, because only execute fills savedStream.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportContext;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.DataStreamReader;
import com.dranetor.reports.common.archive.DataStreamWriter;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.util.ByteOutputStream;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

public class InsertGroupAreaPairCommand extends ReportCommand3
{
    private GroupDefinition groupAreaData;
    private boolean repeatHeader;
    private boolean keepTogether;
    private boolean createAreaPair;
    private InputStream savedStream;
    private CommandResult areaPairView;

    /**
     * Argument multi becomes keepTogether and header becomes repeatHeader; pair decides whether a
     * field object is inserted.
     */
    public static CommandResult create(ReportDocument inner, FieldDefinition2 field, int level, SortOrder order, boolean header, boolean multi, boolean pair)
    {
        return new InsertGroupAreaPairCommand(inner, field, level, order, header, multi, pair);
    }

    private InsertGroupAreaPairCommand(ReportDocument owner, FieldDefinition2 containerField, int level, SortOrder sortDirection, boolean header, boolean link, boolean nest)
    {
        super(owner,  "InsertGroupAreaPairCommand" );
        // Built once here; redo and replay reload its state from the saved stream instead of
        // rebuilding it.
        groupAreaData = new GroupDefinition(owner.getReportDefinition(), containerField, level, sortDirection);
        repeatHeader = header;
        keepTogether = link;
        createAreaPair = nest;
    }

    public void execute() throws ReportCommandException
    {
        getFormatContext();
        ByteOutputStream bytearrayoutputstream = new ByteOutputStream();
        ITslvOutputRecordArchive xmlwriter = new DataStreamWriter(bytearrayoutputstream, 1792);
        try
        {
            groupAreaData.saveTo(xmlwriter);
            // The saved bytes become one input stream that redo, replay and undo all share.
            savedStream = bytearrayoutputstream.toInputStream();
        }
        catch(IOException ioexception)
        {
            // Both I/O failures are reported as the same modification error, naming this command
            // and GroupOptions.
            String aobject[] = new String[2];
            aobject[0] = getDescription();
            aobject[1] = "GroupOptions";
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", aobject);
        }
        finally
        {
            // The writer is finished and the byte stream closed whether or not saving succeeded.
            if(xmlwriter != null)
                xmlwriter.finish();
            try
            {
                if(bytearrayoutputstream != null)
                    bytearrayoutputstream.close();
            }
            catch(IOException ioexception1)
            {
                String aobject1[] = new String[2];
                aobject1[0] = getDescription();
                aobject1[1] = "GroupOptions";
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", aobject1);
            }
        }

    }

    public void redo() throws ReportCommandException
    {
        ReportDocument2 formatcontext = getFormatContext();
        DataStreamReader datainputstream = new DataStreamReader(savedStream, 1792);
        groupAreaData.readFrom(datainputstream, formatcontext.getDefinitionRoot());
        // The area count becomes the new pair's index, so the group goes after all existing areas;
        // undo relies on the pair still being last.
        int i = formatcontext.getAreaCount();
        AreaPair.GroupAreaPair grouparea = new AreaPair.GroupAreaPair(i, formatcontext);
        grouparea.attachGroup(groupAreaData);
        formatcontext.addGroup(grouparea, false);
        grouparea.setKeepTogether(keepTogether);
        grouparea.setRepeatHeader(repeatHeader);
        if(createAreaPair)
        {
            FormulaContext2 ifrclassifier = formatcontext.getDefinitionRoot();
            // The part to insert is looked up by the kind number of the pair's first primary
            // section, and it is placed in the pair's first secondary section.
            int j = grouparea.getPrimarySectionAt(0).getKindNumber();
            GroupElement rpobject = ifrclassifier.getPart(ValueKind.NONE, j);
            ReportContext context1 = formatcontext.getContext(4);
            Formatting layoutsource = grouparea.getSecondarySectionAt(0);
            context1.open();
            TwipSize report2dunits = FieldInsertFactory.computeSize(formatcontext);
            // The rectangle starts at the origin, with the size computed for this format context.
            TwipRect rectangle = new TwipRect(0, 0, report2dunits.cx, report2dunits.cy);
            // The nested command is created on the first redo only and reused afterwards, so
            // repeated redo and undo act on the same field object.
            if(areaPairView == null)
                areaPairView = InsertFieldObjectCommand.createFieldObject(getOwner(), rpobject, context1, layoutsource, rectangle, false, Color.BLACK);
            areaPairView.execute();
            areaPairView.redo();
        }
        // Only redo rebuilds the layout and refreshes everything; replay skips these two steps.
        formatcontext.rebuildLayout();
        formatcontext.refreshAll();
        getOwner().refreshIfNotChanging(true, true);
    }

    public boolean canUndo()
    {
        return true;
    }

    public void undo() throws ReportCommandException
    {
        // The field insertion is undone first, while its area still exists.
        if(areaPairView != null)
            areaPairView.undo();
        ReportDocument2 formatcontext = getFormatContext();
        // Assumes the area added by redo is still the last one.
        AreaPair.GroupAreaPair grouparea = formatcontext.getAreaAt(formatcontext.getAreaCount() - 1);
        // The live group definition is taken back from the removed pair and detached from it, so
        // the next redo attaches it to a fresh pair.
        groupAreaData = grouparea.getGroupDefinitionInternal();
        formatcontext.removeGroup(grouparea);
        groupAreaData.setArea(null);
        try
        {
            // Rewinding lets the next redo or replay read the same bytes; a failure here is
            // printed and undo carries on.
            savedStream.reset();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        getOwner().requestRefresh(true);
    }

    public void replay() throws ReportCommandException
    {
        ReportDocument2 formatcontext = getFormatContext();
        DataStreamReader datainputstream = new DataStreamReader(savedStream, 1792);
        groupAreaData.readFrom(datainputstream, formatcontext.getDefinitionRoot());
        int i = formatcontext.getAreaCount();
        AreaPair.GroupAreaPair grouparea = new AreaPair.GroupAreaPair(i, formatcontext);
        grouparea.attachGroup(groupAreaData);
        formatcontext.addGroup(grouparea, false);
        grouparea.setKeepTogether(keepTogether);
        grouparea.setRepeatHeader(repeatHeader);
        // Replay reuses the nested command made by an earlier redo; that command is null if redo
        // never ran with this flag set.
        if(createAreaPair)
        {
            areaPairView.execute();
            areaPairView.replay();
        }
        getOwner().refreshIfNotChanging(true, true);
    }
}
