/*
 * Record-layer exception whose every constructor forwards straight to ReportException: a resource
 * factory and message key, optionally with arguments and a cause, or a wrapped CrystalException or
 * IOException.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;

import java.io.IOException;

public class BaseRecordException extends ReportException
{

	public BaseRecordException(CrystalResourcesFactory bundle, String key)
	{
		super(bundle, key);
	}
	public BaseRecordException(CrystalResourcesFactory bundle, String key, Throwable cause )
	{
		super(bundle, key, cause);
	}

	public BaseRecordException(CrystalResourcesFactory bundle, String key, Object args)
	{
		super(bundle, key, args);
	}
	public BaseRecordException(CrystalResourcesFactory bundle, String key, Object args, Throwable cause )
	{
		super(bundle, key, args, cause);
	}

	public BaseRecordException(CrystalException ex)
	{
		super(ex);
	}
	
	/**
	 * Readers use this to wrap stream failures such as a failed close or an I/O error while
	 * parsing.
	 */
	public BaseRecordException( IOException e )
	{
		super( e );		
	}
}
