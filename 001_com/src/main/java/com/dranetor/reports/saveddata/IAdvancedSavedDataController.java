package com.dranetor.reports.saveddata;

import com.torvevia.reports.dpom.recordprovider.IRecordProvider;

/**
 * Defines the advanced contract for save data controllers. Advanced controllers need just a little more information to do their job.
 *
 */
public interface IAdvancedSavedDataController extends ISavedDataController {

	/**
	 * Returns the record provider for the given context index; failures surface as
	 * SavedDataException.
	 */
	IRecordProvider getRecordProvider(int contextIndex) throws SavedDataException;
}
