/*
 * Exception for saved-data failures that adds no state of its own. Every constructor forwards its
 * arguments unchanged to CrystalException. That base takes the source file and method names, a
 * resource key resolved through the given CrystalResourcesFactory, and optionally a message
 * parameter and a root cause.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class SavedDataException extends CrystalException {
	public SavedDataException(String file, String method, CrystalResourcesFactory resourcesFactory, String key) {
		super(file, method, resourcesFactory, key);
	}

	public SavedDataException(String file, String method, CrystalResourcesFactory resourcesFactory, String key, Throwable rootEx) {
		super(file, method, resourcesFactory, key, rootEx);
	}

	public SavedDataException(String file, String method, CrystalResourcesFactory resourcesFactory, String key, Object param) {
		super(file, method, resourcesFactory, key, param);
	}

	public SavedDataException(String file, String method, CrystalResourcesFactory resourcesFactory, String key, Object param, Throwable rootEx) {
		super(file, method, resourcesFactory, key, param, rootEx);
	}

	/**
	 * Wraps an existing CrystalException under new file and method names.
	 */
	public SavedDataException(String file, String method, CrystalException ex) {
		super(file, method, ex);
	}
}
