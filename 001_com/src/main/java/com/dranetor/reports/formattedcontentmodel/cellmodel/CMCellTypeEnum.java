/*
 * Type-safe enumeration of cell kinds: each kind has an int code constant and one shared instance
 * built from that code, and toString maps the code back to a label.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public class CMCellTypeEnum
{
	/**
	 * No instance is created with this code.
	 */
	public static final int _unknown = -1;

	public static final int _alignmentPageCell = 0;

	public static final int _virtualPageCell = 1;

	public static final int _emptyPageCell = 2;

	public static final int _dataPageCell = 3;

	public static final CMCellTypeEnum AlignmentPageCell = new CMCellTypeEnum( _alignmentPageCell );

	public static final CMCellTypeEnum VirtualPageCell = new CMCellTypeEnum( _virtualPageCell );

	public static final CMCellTypeEnum EmptyPageCell = new CMCellTypeEnum( _emptyPageCell );

	public static final CMCellTypeEnum DataPageCell = new CMCellTypeEnum( _dataPageCell );

	private final int value;

	
	/**
	 * Private, so the four constants above are the only instances and can be compared with ==.
	 */
	private CMCellTypeEnum(int valueIn)
	{
		value = valueIn;
	}

	
	public int getValue()
	{
		return value;
	}

	
	public String toString()
	{
		// Any code outside 0 to 3 falls to the Unknown label.
		switch ( this.value )
		{
			case _alignmentPageCell:
				return "CMCellTypeEnum: AlignmentPageCell";
			case _virtualPageCell:
				return "CMCellTypeEnum: VirtualPageCell";
			case _emptyPageCell:
				return "CMCellTypeEnum: EmptyPageCell";
			case _dataPageCell:
				return "CMCellTypeEnum: DataPageCell";
			default:
				return "CMCellTypeEnum: Unknown";
		}
	}
}
