/*
 * Static entry points that hand back an ISavedDataController built by ControllerBuilder from a
 * BDPProcessingState, a BDPPmtFileManager and a TempFileManager2. Callers pick the path by
 * overload: without an archive a controller is created, and with an ITslvInputRecordArchive one is
 * loaded from saved records.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;

/**
 * Constructs {@link ISavedDataController} instances.
 *
 */
public final class ControllerFactory {

	/**
	 * Creates an ISavedDataController.
	 * 
	 * @return an ISavedDataController built from the provided parameters
	 */
	public static final ISavedDataController createController(BDPProcessingState bdpState,
	                                                   BDPPmtFileManager pmtFileManager,
	                                                   TempFileManager2 tempFileMgr) throws SavedDataException {
		// Goes to ControllerBuilder.create with the three arguments as given; no archive is
		// involved, so errors surface only as SavedDataException.
		return ControllerBuilder.create(bdpState, pmtFileManager, tempFileMgr);
	}

	/**
	 * Passing an archive selects ControllerBuilder.load, and failures are reported as
	 * SaveLoadException rather than SavedDataException.
	 */
	public static final ISavedDataController createController(BDPProcessingState bdpState,
	                                                   BDPPmtFileManager pmtFileManager,
	                                                   TempFileManager2 tempFileMgr,
	                                                   ITslvInputRecordArchive archive) throws SaveLoadException {
		return ControllerBuilder.load(bdpState, pmtFileManager, tempFileMgr, archive);
	}
}
