package com.torvevia.priterio.viewer.core;

/**
 * Interface implemented by anyone wanting to keep track of a document's status.
 */
public interface DocumentStatus {
	/**
	 * Called to signal that the last page has changed.
	 */
	public void lastPageChanged();
}
