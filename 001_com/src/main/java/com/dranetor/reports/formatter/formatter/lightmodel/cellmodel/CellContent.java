/*
 * Implements the cell content interface, but its constructor only accepts a cell model and stores
 * nothing.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellContent;

class CellContent implements ICMCellContent {
	public CellContent(FCMCellModel cellModel) {

	}
}
