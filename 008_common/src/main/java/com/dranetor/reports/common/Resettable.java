/*
 * Declares reset, close and a count query for implementing types to supply.
 */
package com.dranetor.reports.common;

public interface Resettable {
	void reset();
	void close();
	int getCount();
}
