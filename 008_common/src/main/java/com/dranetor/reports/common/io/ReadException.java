package com.dranetor.reports.common.io;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Failure to read a report object back from its stored form. The message is looked up by key in
 * the given resources factory, as for every CrystalException.
 */
public class ReadException extends CrystalException {

	public ReadException(CrystalResourcesFactory factory, String errorID) {
		super( factory, errorID );
	}

	public ReadException(CrystalResourcesFactory factory, String errorID, Throwable cause) {
		super( factory, errorID, cause );
	}

	public ReadException(CrystalException source) {
		super( source );
	}
}
