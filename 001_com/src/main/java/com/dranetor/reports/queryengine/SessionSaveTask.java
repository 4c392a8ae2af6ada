package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputRecordArchive;

/**
 * Class used to carry out save process for <code>Session</code>
 */
class SessionSaveTask extends SaveHelper
{
    /**
     * ref to the object saver we use to save out this session
     */
    protected SessionSaver saver = null;

    /**
     * flag passed to the saver
     */
    protected boolean includeState = false;

    /**
     * args to pass to saver
     */
    protected Object[] arguments = null;

    //////////////////////////////////////
    //
    //  construction
    //

    SessionSaveTask(Session session, SessionSaver saver,
        boolean includeState, Object[] args)
    {
        // The saver and arguments are held until writeRecords runs, so nothing is written while
        // the task is being built.
        super(session);
        this.saver = saver;
        this.includeState = includeState;
        // The argument array is stored as given, so changes the caller makes to it later show up
        // in the save.
        this.arguments = args;
    }

    //////////////////////////////////////
    //
    //  helper methods
    //

    @Override
    void writeRecords(IOutputRecordArchive rec) throws SaveLoadException,
        ArchiveException, QueryEngineException
    {
        // call into the saver method to write the objects
        this.saver.saveRecords(rec, includeState, arguments);
    }
}
