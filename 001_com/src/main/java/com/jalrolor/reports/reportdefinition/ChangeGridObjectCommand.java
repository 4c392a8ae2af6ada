package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract superclass for commands that change CrossTabObjects. These commands use snapshot-based undo: the state of the CrossTabObject is serialized before
 * the change and read back on undo.
 */
public abstract class ChangeGridObjectCommand extends AggregatableChangeObjectCommand
{

    /**
     * getReportObject() on this command is guaranteed to return a CrossTabObject.
     * @param document Non-null ReportDocument
     * @param commandName Caller supplied command name
     * @param crossTabObject The CrossTabObject which will be modified
     * @param withAggregate Caller supplies true if aggregation is allowed.
     */
    ChangeGridObjectCommand(ReportDocument document, String commandName, CrossTabObject crossTabObject, boolean withAggregate)
    {
        super(document, commandName, crossTabObject, withAggregate);
        // Sets the report object again after the base constructor, so getReportObject returns this
        // CrossTabObject.
        setReportObject(crossTabObject);
    }

    /**
     * subclass implementation does the actual work of the command.
     * @throws CrystalException if command is unable to complete its work normally.
     */
    protected abstract void applyChange() throws CrystalException;

    /**
     * Grid commands need no extra work before the change; the snapshot is taken in prepareAggregate.
     */
    @Override
    void prepareChange() throws CrystalException
    {
    }

    /**
     * Prepare for aggregation of a change to a CrossTabObject
     * @throws CrystalException if command is unable to prepare for aggregation.
     */
    @Override
    final void prepareAggregate() throws CrystalException
    {
        // The object's whole state is saved before the change, because undo restores it from this
        // snapshot rather than reversing each step.
        validate();
        RandomAccessMemoryFile memoryFile = new RandomAccessMemoryFile();
        // store the gridness.
        this.savedGridFlag = ((GridObject)getReportObject()).isGridObject();
        // serialize the prior state of the CrossTabObject.
        IOutputArchive oa = new TslvOutputRecordArchive(memoryFile, 1792);
        try
        {
            getReportObject().saveContentsIn(oa);
            // The location is saved separately and set again after loading in undo.
            this.savedLocation = getReportObject().getPosition();
            // The stream is taken before the archive and memory file are closed in the finally
            // block.
            this.savedStream = memoryFile.toInputStream();
        }
        catch (Exception ex)
        {
            Object[] args = new Object[] { getName() };
            // Any failure to save is reported as a modification error carrying the command name.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        finally
        {
            try
            {
                if (oa != null)
                {
                    oa.reset();
                }
            }
            finally
            {
                try
                {
                    if (memoryFile != null)
                    {
                        memoryFile.close();
                    }
                }
                catch (IOException e1)
                {
                    Object[] args = new Object[] { getName() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
                }
            }
        }
    }

    /**
     * Applies the subclass change and updates the report definition.
     * @throws CrystalException if command fails to execute normally.
     */
    @Override
    protected final void redo() throws CrystalException
    {
        applyChange();
        // The fields in use are gathered again on the next read after every change, as the other
        // report commands do (the unused fields are dropped when the report is refreshed).
        getCurrentReportDefinition().invalidateFieldsInUse();
    }

    /**
     * Restores the CrossTabObject to the state saved before the change.
     */
    @Override
    public final void undo() throws CrystalException
    {
        // rewind the savedStream
        try
        {
            // The stream is rewound so the snapshot is read from its start.
            this.savedStream.reset();
        }
        catch (IOException e)
        {
            Object[] args = new Object[] { getName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        IInputArchive ia = new TslvInputRecordArchive(this.savedStream, 1792);
        try
        {
            // The object type written by ReportObjectFactory.writeObjectType is read and ignored.
            ia.readByte();
            CrossTabObject crossTabObject = (CrossTabObject)getReportObject();
            // keep the cross-tab's grid id so that it can be restored correctly afterwards.
            final short gridId = crossTabObject.getKind();
            crossTabObject.loadContentsFrom(ia, (IReportObjectContainer)getReportObject().getSection());
            // restore the grid id.
            crossTabObject.gridId = gridId;
            crossTabObject.setPosition(this.savedLocation);
            getCurrentReportDefinition().updateFieldsInUse();
        }
        catch (Exception ex)
        {
            Object[] args = new Object[] { getName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
        }
        finally
        {
            try
            {
                if (ia != null)
                {
                    ia.reset();
                }
            }
            finally
            {
                try
                {
                    if (this.savedStream != null)
                    {
                        // The snapshot stream is closed after the first undo, so a later undo on
                        // the same saved state relies on reset still working on a closed stream.
                        this.savedStream.close();
                    }
                }
                catch (IOException e1)
                {
                    Object[] args = new Object[] { getName() };
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args);
                }
            }
        }
    }

    /**
     * stores the state of the CrossTabObject before a modification.
     */
    InputStream savedStream;
    /**
     * saved location of object during aggregation. This ensures correct reverse transformation even when the CrossTabObject's offset has been changed.
     */
    TwipPoint savedLocation;
    /**
     * remembers whether the object was a grid.
     */
    boolean savedGridFlag;

    /**
     * common methods to validate change command before execution.
     */
    protected static class Validator
    {

        /**
         * Validates that index refers to an available row or column group.
         * @param groupIndex index of the row or column group being tested.
         * @param isRowGroup Set to true if groupIndex refers to a row group or false if groupIndex refers to a column group.
         * @throws InvalidArgumentException if groupIndex is not the index of an existing row or column group.
         */
        public static void validateGroupIndex(CrossTabObject crossTabObject, int groupIndex, boolean isRowGroup) throws InvalidArgumentException
        {
            if (!crossTabObject.isIndexInRange(groupIndex, isRowGroup))
            {
                final Object[] parameters = { new Integer(groupIndex) };
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGridGroupIndex", parameters);
            }
        }

        /**
         * Validates that summaryIndex refers to an available summary
         * @param crossTabObject Valid CrossTabObject, not null.
         * @param summaryIndex the index of the summmary in question, which is supposed to be in the range {0,...n-1} where n is the number of summaries.
         * @throws InvalidArgumentException if summaryIndex is not the index of an existing summary.
         */
        public static void validateSummaryIndex(CrossTabObject crossTabObject, int summaryIndex) throws InvalidArgumentException
        {
            // Accepts 0 through count minus 1; with 3 summaries, index 3 and any negative index
            // are rejected.
            if (crossTabObject.getSummaryFieldCount() <= summaryIndex || summaryIndex < 0)
            {
                final Object[] parameters = { new Integer(summaryIndex) };
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGridSummaryIndex", parameters);
            }
        }
    }
}
