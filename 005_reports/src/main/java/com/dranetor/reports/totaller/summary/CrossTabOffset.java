/*
 * Pairs a cross-tab grid with a long offset; both fields are final and set once at construction.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.CrossTabGrid;

class CrossTabOffset {
	final CrossTabGrid crossTab;
	final long offset;
	CrossTabOffset(CrossTabGrid crossTab, long offset) {
		this.crossTab = crossTab;
		this.offset = offset;
	}
}
