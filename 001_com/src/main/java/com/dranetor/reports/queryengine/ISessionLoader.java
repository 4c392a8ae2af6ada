package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;

import java.io.InputStream;
import java.util.Collection;

/**
 * Reads saved session state back from a stream.
 */
public interface ISessionLoader extends IQEBase {

    String getName();

    /**
     * Setting the name can trigger an archive read, so it can throw.
     */
    void setName(String name) throws SaveLoadException, ArchiveException, QueryEngineException;

    InputStream getStream();

    /**
     * Load the stream, then call finishLoad once every object has been read.
     */
    void load(InputStream stream) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Loads data of the given data version.
     * 
     * @param dataVersion data version to load
     */
    void loadVersion(int dataVersion) throws SaveLoadException, ArchiveException, QueryEngineException;

    void finishLoad() throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Reads objects written by ISessionSaver.
     * 
     * @param count number of object to read
     */
    Object readObject(int count) throws SaveLoadException, ArchiveException, QueryEngineException;

    Collection<IQEBase> getObjects() throws SaveLoadException, ArchiveException, QueryEngineException;
}
