/*
 * Adapts a SessionSaver to SaveHelper: the constructor captures the saver, a flag and an argument
 * array, and writeRecords forwards all three unchanged to saveToArchive. The array is kept by
 * reference, so changes the caller makes to it before writeRecords runs are seen by the save.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;

/**
 * SessionSaveHelper
 *
 */
class SessionSaveHelper extends SaveHelper
  {
  protected SessionSaver sessionSaver = null;
  protected boolean      saveFlag     = false;
  protected Object[]     saveArgs     = null;

  SessionSaveHelper(Session serverSession, SessionSaver sessionSaver, boolean saveFlag, Object[] saveArgs)
    {
    super(serverSession);
    this.sessionSaver = sessionSaver;
    this.saveFlag     = saveFlag;
    this.saveArgs     = saveArgs;
    }

  @Override
  void writeRecords (IOutputRecordArchive archive)
    throws SaveLoadException,
           ArchiveException,
           QueryEngineException
    {
    // Any archive, save/load or query engine exception from the saver propagates to the caller
    // unchanged.
    sessionSaver.saveToArchive(archive, saveFlag, saveArgs);
    }
  }
