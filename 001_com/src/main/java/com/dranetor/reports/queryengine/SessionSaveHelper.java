package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputRecordArchive;

/**
 * The <code>SessionSaveHelper</code> class helps save Session objects
 * 
 */
class SessionSaveHelper extends SaveHelper {
    /**
     * The save arguments are kept so that writeRecords can pass them to the saver unchanged.
     */
    protected SessionSaver saver = null;
    protected boolean flag = false;
    protected Object[] args = null;

    /**
     * Constructs a <code>SessionSaveHelper</code> object
     * 
     * @param session
     *            {@link com.dranetor.reports.queryengine.Session Session} associated with
     *            the save operation
     */
    SessionSaveHelper(final Session session, final SessionSaver saver, final boolean flag,
            final Object[] args) {
        super(session);
        this.saver = saver;
        this.flag = flag;
        this.args = args;
    }

    @Override
    void writeRecords(final IOutputRecordArchive outputRecordArchive)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        // A null saver causes a NullPointerException here, because the constructor accepts any
        // value without a check.
        this.saver.saveRecords(outputRecordArchive, this.flag, this.args);
    }
}
