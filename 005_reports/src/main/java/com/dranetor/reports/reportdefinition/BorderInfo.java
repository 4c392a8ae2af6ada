/*
 * Holds four border widths and two padding values, each -1 until the six-argument constructor sets
 * them or read loads them from an archive. read creates an empty instance and fills it field by
 * field.
 */
package com.dranetor.reports.reportdefinition;

public class BorderInfo {

	int borderTop = -1;
	int borderBottom = -1;
	int borderLeft = -1;
	int borderRight = -1;
	int paddingTop = -1;
	int paddingBottom = -1;
	boolean isSet = false;

	public BorderInfo() {
	}

	public BorderInfo(int top, int bottom, int left, int right, int leftPad, int rightPad) {
		borderTop = top;
		borderBottom = bottom;
		borderLeft = left;
		borderRight = right;
		paddingTop = leftPad;
		paddingBottom = rightPad;
	}

	/**
	 * Read from reader
	 */
	public static BorderInfo read(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader)
			throws com.dranetor.reports.common.SaveLoadException {
		BorderInfo retVal = new BorderInfo();
		retVal.readFields(reader);
		return retVal;
	}

	/**
	 * Read fields
	 */
	private void readFields(com.dranetor.reports.common.archive.ITslvInputRecordArchive reader)
			throws com.dranetor.reports.common.SaveLoadException {
		// Reads the six values in a fixed order: top, bottom, left, right, then the two paddings.
		// The archive must hold them in exactly this order.
		this.borderTop = reader.loadInt8s();
		this.borderBottom = reader.loadInt8s();
		this.borderLeft = reader.loadInt8s();
		this.borderRight = reader.loadInt8s();
		this.paddingTop = reader.loadInt8s();
		this.paddingBottom = reader.loadInt8s();
	}

}
