/*
 * Base for undoable commands that change the owner field, where undo restores a snapshot taken
 * before the change. saveToStream writes the owner through a record archive into memory and also
 * records its container position. execute runs the subclass's prepareModification and then
 * rebuilds and refreshes the layout. undo rewinds the saved stream, reads the owner's body back
 * from it, keeps the border style it has now, puts back the saved container position and refreshes
 * again; it relies on savedStream having been set by saveToStream.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.io.MemoryOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A report command that modifies an object and uses serialization to
 * implement undo.  The state of the object is saved to a stream, from
 * which undo restores it.
 */
public abstract class SerializedObjectCommand extends BaseCommand
{
    /**
     * Snapshot bytes from saveToStream; undo resets this stream, reads it and then closes it.
     */
    protected InputStream savedStream;
    /**
     * Container position at snapshot time, which undo sets separately after the body has been
     * read.
     */
    protected TwipPoint savedState;

    /**
     * Constructs a SerializedObjectCommand with the specified parameters.
     */
    protected SerializedObjectCommand(ReportDefinition reportDocument, String name, ReportField ownerField)
    {
        super(reportDocument, name, ownerField);
        setOwner(ownerField);
    }

    /**
     * Performs the modification of the report object.
     */
    abstract protected void prepareModification();

    /**
     * Saves the object at it's current state, in order to undo the operation.
     */
    public final void saveToStream()
        throws CrystalException
    {
        MemoryOutputStream outputStream = new MemoryOutputStream();
        // The reader in undo is built with the same 0x700 value, so both sides use the same
        // archive setting.
        ITslvOutputRecordArchive writer = new TslvOutputRecordArchive(outputStream, 0x700);
        try
        {
            // serialize the object
            getOwner().write(writer);
            savedState = getOwner().getContainerPosition();
            // keep the serialized object as an input stream.
            savedStream = outputStream.toInputStream();
        }
        catch(Exception e)
        {
            // Any failure while writing is reported as ReportModificationError3 with the command's
            // description, and the original exception is not passed on.
            String[] parms = { getDescription() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "ReportModificationError3",
                                                  parms);
        }
        finally
        {
            // The writer is closed before the memory stream, each in its own finally block, so the
            // stream is closed even when closing the writer throws.
            try
            {
                if (writer != null) writer.close();
            }
            finally
            {
                try
                {
                    if (outputStream != null) outputStream.close();
                }
                catch(IOException ioe)
                {
                    String[] parms = { getDescription() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                          "ReportModificationError3",
                                                          parms);
                }
            }
        }
    }

    /**
     * Performs the change to the report object and refreshes the layout.
     */
    public final void execute() 
        throws CrystalException
    {
		// Layout is rebuilt and refreshed only after prepareModification returns; an exception
		// from it skips both steps.
		prepareModification();
		getFormatContext().rebuildLayout();
		getFormatContext().refreshAll();
    }

    /**
     * Restores the owner from the saved stream.
     */
    public void undo()
        throws CrystalException
    {
        try
        {
            // Rewinds the stream so the snapshot is read from its beginning.
            savedStream.reset();
        }
        catch(IOException ioe)
        {
            String[] parms = { getDescription() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "ReportModificationError3",
                                                  parms);
        }

        ITslvInputRecordArchive reader = new TslvInputRecordArchive(savedStream, 0x700);

        try
        {
            // skip the leading value
            reader.loadInt32();
            ReportField owner = (ReportField)getOwner();
            // The border style the owner has before the read is put back afterwards, so undo does
            // not bring back the saved one.
            short oldBS = owner.getBorderStyle();
            // Reads the snapshot into the existing owner object, within its current section.
            owner.readBody(reader, getOwner().getSection());
            // restore the border style
            owner.borderStyle = oldBS;
            // Restored after readBody so that the position saved at snapshot time is the one that
            // stays.
            owner.setContainerPosition(savedState);
            getFormatContext().rebuildLayout();
            getFormatContext().refreshAll();
        }
        catch(Exception e)
        {
            String[] parms = { getDescription()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "ReportModificationError3",
                                                  parms);
        }
        finally
        {
            try
            {
                if (reader != null) reader.close();
            }
            finally
            {
                try
                {
                    // savedStream is closed whether or not restoring succeeded, after the reader
                    // has been closed.
                    if (savedStream != null) savedStream.close();
                }
                catch(IOException ioe)
                {
                    String[] parms = { getDescription() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                          "ReportModificationError3",
                                                          parms);
                }
            }
        }
    }
}
