/*
 * Exposes an element's left and top positions and its visibility.
 */
package com.dranetor.reports.dataengine;

public interface Positioned {
	int getLeft();

	boolean isVisible();

	int getTop();
}
