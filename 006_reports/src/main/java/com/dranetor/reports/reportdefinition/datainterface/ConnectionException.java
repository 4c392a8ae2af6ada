/*
 * Exception type for connection failures in the data interface: a DataInterfaceException2 subclass
 * that holds no state of its own. Each constructor forwards its resource key, optional single
 * argument and optional cause unchanged to the superclass, so building the message from the key is
 * left to the superclass chain.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class ConnectionException extends DataInterfaceException2 {

	public ConnectionException(CrystalResourcesFactory resourcesFactory, String resourceKey) {
		super(resourcesFactory, resourceKey);
	}

	public ConnectionException(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Throwable cause) {
		super(resourcesFactory, resourceKey, cause);
	}

	public ConnectionException(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Object resourceArg) {
		super(resourcesFactory, resourceKey, resourceArg);
	}

	public ConnectionException(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Object resourceArg, Throwable cause) {
		super(resourcesFactory, resourceKey, resourceArg, cause);
	}

	/**
	 * Wrap an existing ReportCommandException.
	 *
	 * @param cause the exception to wrap
	 */
	public ConnectionException(ReportCommandException cause) {
		super(cause);
	}

}
