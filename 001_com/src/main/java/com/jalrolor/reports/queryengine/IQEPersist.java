package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;

/**
 * Objects that are saved to and loaded from a session archive. vState is passed untyped; Index
 * casts it to SaveState when saving.
 */
public interface IQEPersist extends IQEBase
{
    /**
     * Index sets this to true at the start of loadFromArchive.
     */
    boolean isLoaded();
    void setLoaded(boolean loaded);

    /**
     * Registers this object and the objects it depends on with the save state.
     */
    void registerDependencies(Object vState) throws SaveLoadException, ArchiveException, QueryEngineException;

    /**
     * Serialize this object to an archive.
     */
    void writeToArchive(Object vState) throws SaveLoadException, ArchiveException, QueryEngineException;

}
