/*
 * Carries saved-data failures as localizable messages. Each constructor hands a catalog and
 * resource key, with optional extra data and cause, to LocalizableException. The last constructor
 * wraps an existing localizable exception instead.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

public class SavedDataException extends LocalizableException
{
	public SavedDataException(MessageCatalog factory, String resourceKey)
	{
		super(factory, resourceKey);
	}

	public SavedDataException(MessageCatalog factory, String resourceKey, Throwable nested)
	{
		super(factory, resourceKey, nested);
	}

	public SavedDataException(MessageCatalog factory, String resourceKey, Object subData)
	{
		super(factory, resourceKey, subData);
	}

	public SavedDataException(MessageCatalog factory, String resourceKey, Object subData, Throwable nested)
	{
		super(factory, resourceKey, subData, nested);
	}

	public SavedDataException(LocalizableException nested)
	{
		super(nested);
	}
}
