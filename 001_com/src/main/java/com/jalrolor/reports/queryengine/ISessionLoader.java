package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.collection.ICollectionBase;

import java.io.InputStream;

/**
 * Reads a session back from a named source or an input stream. Saved objects refer to each other
 * by record id; Index fails to load if a referenced field id is unknown.
 */
public interface ISessionLoader extends IQEBase
{
    public String getSourceName();
    public void setSourceName(String sourceName) throws SaveLoadException, ArchiveException, QueryEngineException;

    public InputStream getInputStream();
    public void setInputStream(InputStream inputStream) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Loads a session from a previously saved file.
     */
    public void loadSession() throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Loads a saved object. Once this function is called, no other object can
     * be loaded from this archive.
     */
    public Object readRecord(int recordId) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Get the collection of objects loaded for this session.
     */
    public ICollectionBase getObjects() throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Move to the given position.
     */
    public void seek(int position) throws SaveLoadException, ArchiveException, QueryEngineException;
}
