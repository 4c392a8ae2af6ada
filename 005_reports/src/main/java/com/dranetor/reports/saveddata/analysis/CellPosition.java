package com.dranetor.reports.saveddata.analysis;

/**
 * CellPosition class.
 */
class CellPosition
{

	public int row;             // row id
	public int col;             // col id
	public boolean visible;

	// Construction

    /**
     * Creates an object of CellPosition class.
     */
	public CellPosition() {
		// Every position starts at row 0, column 0, not visible.
		this.row = 0;
		this.col = 0;
		this.visible = false;
	}

} // end of class CellPosition.
