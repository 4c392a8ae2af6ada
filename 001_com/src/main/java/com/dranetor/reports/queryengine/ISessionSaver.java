/*
 * Writes property bags, typed only as Object, through the stream passed to begin. writeObjects
 * takes an array with a count and a save type, while saveObject takes a single bag and returns an
 * int. Each call except getStream may fail with save-load, archive or query engine errors.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;

import java.io.OutputStream;

/**
 * Saves the state of the query engine to a stream.
 */
public interface ISessionSaver extends IQEBase {

    OutputStream getStream();

    void begin(OutputStream osStream) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * @param propertyBags objects to save
     */
    void writeObjects(Object[] propertyBags, int count, int saveType) throws SaveLoadException, ArchiveException,
            QueryEngineException;

    void finish() throws SaveLoadException, ArchiveException, QueryEngineException;

    int saveObject(Object propertyBag) throws SaveLoadException, ArchiveException, QueryEngineException;
}
