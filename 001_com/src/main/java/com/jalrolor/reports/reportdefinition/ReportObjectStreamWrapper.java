/*
 * Holds one report object as bytes in memory. saveObject writes the object's contents through a
 * record archive into a memory file and keeps an input stream over the result. loadObject later
 * reads a new object back from that stream for a given section. The saved flag links the two:
 * loadObject throws IllegalStateException until a save has completed, and clear drops both the
 * stream and the flag but keeps the name. I/O failures on either side are rethrown as
 * ReportModificationException carrying the wrapper's name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to save ROs in memory.
 */
public class ReportObjectStreamWrapper
{

    /**
     * Set only in the constructor and used only to label error messages.
     */
    private String objectName;

    private InputStream stream = null;

    private ReportObjectStreamWrapper(String objectName)
    {
        this.objectName = objectName;
    }

    public static ReportObjectStreamWrapper create(String objectName)
    {
        CrystalAssert.ASSERT(objectName != null);
        // With a null name the assertion is reached, and if execution continues, null is returned
        // instead of a wrapper.
        return objectName == null ? null : new ReportObjectStreamWrapper(objectName);
    }

    /**
     * Clear the contents of the Stream Wrapper and the saved status. This does
     * not reset the object name.
     */
    public void clear()
    {
        this.stream = null;
        this.saved = false;
    }

    public boolean isSaved()
    {
        return this.saved;
    }

    /**
     * Save the object into the Stream Wrapper.
     */
    public void saveObject(ReportObject object) throws CrystalException
    {
        // store the object in the record archive
        RandomAccessMemoryFile memoryFile = new RandomAccessMemoryFile();

        IOutputArchive oa = new TslvOutputRecordArchive(memoryFile,
                1792);

        try
        {
            object.saveContentsIn(oa);
            // The stream is taken only after saveContentsIn returns. A failed save therefore
            // leaves the previous stream and the saved flag as they were.
            this.stream = memoryFile.toInputStream();
        }
        catch (IOException e)
        {

            // convert IOExceptions to ReportModificationExceptions
            String[] params = { this.objectName, object.getName() };
            throw new ReportModificationException(
                    ReportDefinitionResources.getFactory(),
                    "ReportModificationError2", params);
        }
        finally
        {
            // The archive is reset and the memory file closed whether or not the save succeeded. A
            // close failure is also reported as a ReportModificationException.
            if (oa != null)
            {
                oa.reset();
            }
            try
            {
                if (memoryFile != null)
                {
                    memoryFile.close();
                }
            }
            catch (IOException e)
            {
                // convert IOExceptions to ReportModificationExceptions
                String[] params = { this.objectName, object.getName() };
                throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "ReportModificationError2", params);
            }
        }
        // This line is reached only when writing and closing have both succeeded, so saved never
        // marks a partial save.
        this.saved = true;
    }

    /**
     * Get the object back from the wrapper.
     */
    public ReportObject loadObject(Section section) throws CrystalException
    {
        ReportObject object = null;
        if (isSaved() == false)
        {
            throw new IllegalStateException("No object saved");
        }

        // The stream is rewound so that reading begins at the first byte the save produced.
        try
        {
            // Reset the stream to the start
            this.stream.reset();
        }
        catch (IOException e)
        {
            // convert IOExceptions to ReportModificationExceptions
            String[] params = { this.objectName, "LoadObject" };
            throw new ReportModificationException(
                    ReportDefinitionResources.getFactory(),
                    "ReportModificationError2", params);
        }

        IInputArchive ia = new TslvInputRecordArchive(this.stream,
                1792);

        try
        {
            // The object is built for the given section. The archive is reset and the stream
            // closed afterwards, even if this call throws.
            object = ReportObject.loadObject(ia, section);
        }
        finally
        {
            if (ia != null)
            {
                ia.reset();
            }
            try
            {
                if (this.stream != null)
                {
                    this.stream.close();
                }
            }
            catch (IOException e)
            {
                // convert IOExceptions to ReportModificationExceptions
                String[] params = { this.objectName, "LoadObject" };
                throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "ReportModificationError2", params);
            }
        }
        return object;
    }

    private boolean saved = false;
}
