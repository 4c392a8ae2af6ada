package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

/**
 * Data-interface failure; QueryBuilder logs every QueryEngineException and wraps it in this type.
 * The resource constructors pass the key and arguments unchanged to CrystalException.
 */
public class DataInterfaceException2 extends CrystalException {

	public DataInterfaceException2(CrystalResourcesFactory resourcesFactory, String resourceKey) {
		super(resourcesFactory, resourceKey);
	}

	public DataInterfaceException2(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Throwable cause) {
		super(resourcesFactory, resourceKey, cause);
	}

	public DataInterfaceException2(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Object resourceArg) {
		super(resourcesFactory, resourceKey, resourceArg);
	}

	public DataInterfaceException2(CrystalResourcesFactory resourcesFactory, String resourceKey,
			Object resourceArg, Throwable cause) {
		super(resourcesFactory, resourceKey, resourceArg, cause);
	}

	/**
	 * Wrap an existing CrystalException.
	 *
	 * @param cause the exception to wrap
	 */
	public DataInterfaceException2(CrystalException cause) {
		super(cause);
	}

}
