package com.dranetor.reports.common.serialization;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Failure to write a report object to, or read it back from, its stored form. The message is
 * looked up by key in the given resources factory, as for every CrystalException.
 */
public class SerializationException extends CrystalException {

	public SerializationException(CrystalResourcesFactory factory, String errorID) {
		super( factory, errorID );
	}

	public SerializationException(CrystalResourcesFactory factory, String errorID, Throwable cause) {
		super( factory, errorID, cause );
	}

	public SerializationException(CrystalException source) {
		super( source );
	}
}
