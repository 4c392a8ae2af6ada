/*
 * Adds saving to and loading from an archive, typed only as Object, plus a dirty flag that callers
 * can read and set.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;

public interface IQEPersist extends IQEBase {

    void save(Object archive) throws SaveLoadException, ArchiveException, QueryEngineException;

    void load(Object archive) throws SaveLoadException, ArchiveException, QueryEngineException;

    boolean isDirty();

    void setDirty(boolean dirty);
}
