/*
 * Carries saved-data failures as a ReportCommandException; each constructor forwards a resource
 * factory and message id, with an optional rid and cause, to the superclass.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class SavedDataException extends ReportCommandException 
{
	public SavedDataException(CrystalResourcesFactory factory, String messageId) 
	{
		super(factory, messageId);
	}

	public SavedDataException(CrystalResourcesFactory factory, String messageId, Throwable cause)
	{
		super(factory, messageId, cause);
	}

	public SavedDataException(CrystalResourcesFactory factory, String messageId, Object rid) 
	{
		super(factory, messageId, rid);
	}

	public SavedDataException(CrystalResourcesFactory factory, String messageId, Object rid, Throwable cause)
	{
		super(factory, messageId, rid, cause);
	}

	/**
	 * Rewraps an existing exception. Version90SavedData.saveData uses this form, while its load
	 * paths use the factory with the FailedToLoadSavedData id.
	 */
	public SavedDataException(ReportCommandException e) 
	{
		super(e);
	}
}
