package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;

import java.io.OutputStream;

/**
 * Writes session objects to a named target or an output stream. Each written object gets an id,
 * and later objects refer to earlier ones by that id.
 */
public interface ISessionSaver extends IQEBase
{
    public String getTargetName();
    public void setTargetName(String targetName) throws SaveLoadException, ArchiveException, QueryEngineException;

    public OutputStream getOutputStream();
    public void setOutputStream(OutputStream outputStream) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Save a list of objects. This allows the archive writer to easily keep
     * dependencies in order. Once this function is called, no other object can
     * be saved to this archive.
     */
    public void writeObjects(Object[] objectsToSave,
                             int arrayCount,
                             int validObjectCount) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Writes a single object to the archive. Make sure to call
     * flush() so final objects are written.
     *
     *  @param objectToSave An object to be saved.
     *  @return 0 if the object wasn't stored because it was already previously written,
     *          otherwise the id of the newly saved object.
     */
    public int writeObject(Object objectToSave) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Flushes the final chunk of objects. Once this function is called, no other object can be
     * saved to this archive.
     */
    public void flush() throws SaveLoadException, ArchiveException, QueryEngineException;
}
