package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A position within a text object, given by row and column.
 */
public class TextPosition extends FormatState2
{
	/**
	 * The row at which the text starts
	 */	
	private int startRow;

	/**
	 * The column at which the text starts
	 */	
	private int startColumn;


	/**
	 * True if this position is the last on a line
	 */
	private final boolean endOfLine;

	/**
	 * The row at which this line ends
	 */
	private int endRow;

	/**
	 * The column at which this line ends
	 */
	private int endColumn;

	/**
	 * Cleared when the position is moved
	 */
	private boolean dirty;

	/**
	 * True if this position is visible
	 */
	private boolean visible;

	/**
	 * The number of spaces encountered
	 */
	private int spaceCount;

	/**
	 * True if this text position is enabled
	 */
	private boolean enabled;
	
	/**
	 * Creates a text position with all of its state given.
	 *
	 * @param parent
	 * @param startRow
	 * @param startColumn
	 * @param endOfLine
	 * @param endRow
	 * @param endColumn
	 * @param dirty
	 * @param spaceCount
	 * @param visible
	 * @param enabled
	 */
	TextPosition(int objectType, FormatState2 parent, int startRow,
			int startColumn, boolean endOfLine, int endRow, int endColumn,
			boolean dirty, int spaceCount, boolean visible, boolean enabled)
	{
		// Creates a position with all of its state given; note that dirty comes before spaceCount,
		// and visible after it.
		super(objectType, parent);
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endOfLine = endOfLine;
		this.endRow = endRow;
		this.endColumn = endColumn;
		this.visible = visible;
		this.dirty = dirty;
		this.spaceCount = spaceCount;
		this.enabled = enabled;
	}

	/**
	 * Creates an instance of TextPosition
	 * @param startRow The row at which the text starts
	 * @param startColumn The column at which the text starts
	 * @param isEndOfLine True if this position is the last on a line
	 */	
	TextPosition(
		int objectType,
		FormatState2 parent,
		int startRow,
		int startColumn,
		boolean isEndOfLine)
	{
		// End row and column start at zero; the position starts visible, enabled, not dirty and
		// with no spaces counted.
		super(objectType, parent);
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.endOfLine = isEndOfLine;
		this.endRow = 0;
		this.endColumn = 0;
		this.visible = true;
		this.dirty = false;
		this.spaceCount = 0;
		this.enabled = true;
	}

	/**
	 * @return the startRow
	 */
	int getStartRow()
	{
		return startRow;
	}

	/**
	 * @param startRow startRow to set
	 */
	void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	/**
	 * @return startColumn
	 */
	int getStartColumn()
	{
		return startColumn;
	}

	/**
	 * @return true if this position is the last on a line
	 */
	boolean isLastOnLine()
	{
		return endOfLine;
	}

	/**
	 * @return the endRow
	 */
	int getEndRow()
	{
		return endRow;
	}

	/**
	 * @param endRow endRow to set
	 */
	void setEndRow(int endRow)
	{
		this.endRow = endRow;
	}

	/**
	 * @return endColumn
	 */
	int getEndColumn()
	{
		return endColumn;
	}

	/**
	 * @return dirty
	 */
	boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Moves the start of this position and clears the dirty flag.
	 * @param row
	 * @param column
	 */
	void moveTo(int row, int column)
	{
		// End row and column are kept. Nothing in this class sets dirty back to true.
		this.startRow = row;
		this.startColumn = column;
		dirty = false;
	}

	/**
	 * @return visible
	 */
	boolean isVisible()
	{
		return visible;
	}

	/**
	 * @param visible visible to set
	 */
	void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * @return spaceCount
	 */
	int getSpaceCount()
	{
		return spaceCount;
	}

	/**
	 * @param spaceCount spaceCount to set
	 */
	void setSpaceCount(int spaceCount)
	{
		this.spaceCount = spaceCount;
	}

	/**
	 * @return true if this text position is enabled
	 */
	boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled enabled to set
	 */
	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Always false, so layout must keep a text position whole.
	 */
	public boolean canSplit()
	{
		/* a text position can never be split */
		return false;
	}

	public String toString()
	{
		// No separator is added after super.toString().
		return super.toString()
			+ "start row "
			+ startRow
			+ " start column "
			+ startColumn;
	}
}
