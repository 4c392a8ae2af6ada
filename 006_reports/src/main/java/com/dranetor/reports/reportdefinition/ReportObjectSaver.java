package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.streams.MemoryStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a report object to an in-memory buffer and loads it back from there.
 */
public class ReportObjectSaver
{
    /**
     * Holds the serialized object. It is set only by a successful save and set back to null by
     * clearBuffer.
     */
    private InputStream buffer = null;
    private String name;
    private boolean saved = false;

    /**
     * @param name Name of ReportObject to save/load
     * @return new instance of ReportObjectSaver, or null if no name is given
     */
    public static ReportObjectSaver create(String name) 
    {
    	CrystalAssert.check(null != name);
    	// Callers must handle a null result when no name is given.
    	if (null == name) return null;
    	
    	return new ReportObjectSaver(name);
    }

    private ReportObjectSaver(String name) 
    {
        this.name = name;
    }

    /**
     * Empty the buffer
     */
    public void clearBuffer() 
    {
        buffer = null;
        saved = false;
    }

    /**
     * @return true if an object has been saved to the buffer
     */
    public boolean isSaved()
    {
        return saved;
    }


    /**
     * Save object to internal buffer
     * @param object object to save
     * @throws CrystalException if the object cannot be written
     */
    public void save(ConnectionTarget object) throws CrystalException 
    {
        MemoryStream myStream = new MemoryStream();
        ITslvOutputRecordArchive myWriter = new ITslvOutputRecordArchive(myStream, 1792);
        try
        {
            object.write(myWriter);
            // The buffer is replaced only after the whole object has been written, so a failed
            // write leaves the previous buffer in place.
            buffer = myStream.toInputStream();
        }
        catch(IOException e)
        {
            String[] args = {name, object.getDescription()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
        }

        finally
        {
            if (myWriter != null)
            {
                myWriter.finish();            		
            }

            try
            {
                if (null != myStream)
                {
                    myStream.close();            		
                }
            }
            catch (IOException e1)
            {
                String[] args = {name, object.getDescription()};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
            }
        }

        // Reached only when both the write and the stream close succeed; any exception leaves the
        // flag unchanged.
        saved = true;
    }

    /**
     * Read ReportObject from internal buffer
     * @param format formatting used when loading the object
     * @return the loaded object
     * @throws CrystalException if the object cannot be read
     */
    public ConnectionTarget load(Formatting format)
        throws CrystalException
    {
        ConnectionTarget object = null;
        // A load needs an earlier successful save.
        if (!isSaved())
        {
            throw new IllegalStateException("No object saved");
        }
        try
        {
            // The buffer is rewound before reading so the reader starts at the beginning of the
            // saved bytes.
            buffer.reset();
        }
        catch(IOException e)
        {
            String[] args = {name, "LoadObject"};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
        }
        // Built with the same 1792 value the writer in save uses; the two must stay matched.
        ITslvInputRecordArchive reader = new ITslvInputRecordArchive(buffer, 1792);
        try
        {
            object = ConnectionTarget.loadFromReader(reader,format);
        }
        finally
        {
        	// Runs even when loadFromReader throws, before the buffer is closed.
        	if( reader != null)
        		reader.finish();
            try
            {
                if (null != buffer)
                {
                    buffer.close();            		
                }
            }
            catch (IOException e)
            {
                String[] args = {name, "LoadObject"};
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
            }
        }
        return object;
    }
}
