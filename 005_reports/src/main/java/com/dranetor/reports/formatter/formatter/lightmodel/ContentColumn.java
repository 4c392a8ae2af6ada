package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMContentColumn;

/**
 * This object keeps a column within an FormattedCell: its x offset, 
 * its width, its column number and its index.
 */
public class ContentColumn implements IFCMContentColumn
{
	/**
	 * the x offset of the column
	 */
	protected int xOffset;

	/**
	 * the width of the column
	 */
	protected int width;

	/**
	 * the column number
	 */
	protected int columnNo = 0;

	/**
	 * the index of this column
	 */
	protected int index = 0;
	
	
	/**
	 * @param xOffset the x offset of the column
	 * @param width the width of the column
	 * Constructor
	 */
	ContentColumn( int xOffset, int width )
		{
		// The offset and width have no setters in this class; only the column number and index are
		// set after construction, and both start at 0.
		this.xOffset = xOffset;
		this.width = width;
		}
	
	/**
	 * @see IFCMContentColumn
	 */
	public int getWidth()
		{
		return this.width;
		}

	/**
	 * @see IFCMContentColumn
	 */
	public int getXoffset()
		{
		return this.xOffset;
		}

	/**
	 * @see IFCMContentColumn
	 */
	public int getColumnNo()
		{
		return this.columnNo;
		}

	public void setColumnNo( int i )
		{
		this.columnNo = i;
		}

	public int getIndex()
		{
		return this.index;
		}

	public void setIndex( int i )
		{
		this.index = i;
		}
}
