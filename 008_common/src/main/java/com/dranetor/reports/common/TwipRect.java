package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

/**
 * Represents a rectangle in twips.
 */
public final class TwipRect
{
	/**
	 * Immutable. The constructor guarantees right >= left and bottom >= top, so width and height
	 * are never negative.
	 */
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public TwipRect(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		// An inverted edge collapses to zero extent rather than swapping: (10,0,5,8) keeps
		// right=10, width 0.
		this.right = (right < left ? left : right);
		this.bottom = (bottom < top ? top : bottom);
	}

	public TwipRect(TwipPoint tl, TwipPoint br)
	{
		this(tl.x, tl.y, br.x, br.y);
	}

	public TwipRect(TwipPoint tl, TwipSize size)
	{
		// A negative size gives an empty rectangle at tl.
		this(tl.x, tl.y, tl.x + size.cx, tl.y + size.cy);
	}

	public boolean equals(Object inObj)
	{
		if (inObj == null || getClass() != inObj.getClass())
			return false;

		TwipRect other = (TwipRect)inObj;
		return (left == other.left)
				&& (top == other.top)
				&& (right == other.right)
				&& (bottom == other.bottom);
	}

	public int hashCode()
	{
		int result = 17;
		result = 37 * result + left;
		result = 37 * result + top;
		result = 37 * result + right;
		result = 37 * result + bottom;
		return result;
	}

	// Standard toString() method
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("TwipRect:<");
		sb.append("left=");
		sb.append(left);
		sb.append("><");
		sb.append("top=");
		sb.append(top);
		sb.append("><");
		sb.append("width=");
		sb.append(getWidth());
		sb.append("><");
		sb.append("height=");
		sb.append(getHeight());
		sb.append(">");
		return sb.toString();
	}

	//
	// Public Properties
	//
	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	public int getRight()
	{
		return right;
	}

	public int getBottom()
	{
		return bottom;
	}

	public int getWidth()
	{
		return right - left;
	}

	public int getHeight()
	{
		return bottom - top;
	}

	public TwipPoint topLeft()
	{
		return new TwipPoint(left, top);
	}

	public TwipPoint bottomLeft()
	{
		return new TwipPoint(left, bottom);
	}

	public TwipPoint topRight()
	{
		return new TwipPoint(right, top);
	}

	public TwipPoint bottomRight()
	{
		return new TwipPoint(right, bottom);
	}

	public TwipSize getSize()
	{
		return new TwipSize(getWidth(), getHeight());
	}


	//
	// Public methods
	//
	/**
	 * Tests if a point is within 'this' rectangle.
	 *
	 * left is in and right is out, top is in and bottom is out
	*/
	public boolean contains(TwipPoint point)
	{
		// Half-open: a point on the right or bottom edge is outside.
		return point.x >= left && point.x < right
					&& point.y >= top && point.y < bottom;
	}

	/**
	 * @return true if the rectangle is either too narrow or too short to be considered a rectangle
	 */
	public boolean isEmpty()
	{
		return left >= right || top >= bottom;
	}

	/**
	 * @param other the rectangle to compare to
	 * @return true if the rectangles each have area and overlap.
	 */
	public boolean intersects(TwipRect other)
	{
		// Empty rectangles never intersect anything, and rectangles that only share an edge do not
		// intersect.
		return !isEmpty() && !other.isEmpty() && (left < other.right && top < other.bottom)
											&& (right > other.left && bottom > other.top);
	}

	/**
	 * Returns a new rectangle that is this one offset by the given amounts
	 * @param size amount to offset by in x and y
	 */
	public TwipRect	offset(TwipSize size)
	{
		return offsetBy(size.cx, size.cy);
	}

	/**
	 * Returns a new rectangle that is this one offset by the given x and y values
	 * @param x amount to offset by
	 * @param y amount to offset by
	 */
	public TwipRect	offsetBy(int x, int y)
	{
		// Returns the same instance; this is possible because all fields are final.
		if(x == 0 && y == 0)
			return this;

		return new TwipRect(left + x, top + y, right + x, bottom + y);
	}

	/**
	 * Returns a new rectangle that is this one expanded by the given amounts
	 * @param size x and y to expand by
	 */
	public TwipRect	growBy(TwipSize size)
	{
		return growByAmount(size.cx, size.cy);
	}

	/**
	 * Returns a new rectangle that is this one expanded by the given x and y values.<br>
	 * Only 'right' and 'bottom' change; 'left' and 'top' stay as they are.
	 * @param xIncr amount to expand by
	 * @param yIncr amount to expand by
	 */
	public TwipRect	growByAmount(int xIncr, int yIncr)
	{
		if(xIncr == 0 && yIncr == 0)
			return this;


		// A negative increment larger than the width or height collapses that side to zero extent
		// at left or top.
		return new TwipRect(left, top, right + xIncr, bottom + yIncr);
	}


	/**
	 * @param margins the margins to add on each side
	 * @return a new TwipRect of the same size as this, plus the space represented by the margins
	 */
	public TwipRect inflate(final PageMargins margins)
	{
		// Only when the margins are specified and at least one side is positive. Once that holds,
		// all four sides are applied as given.
		if(margins.isSpecified() && margins.hasPositiveSide())
		{
			return new TwipRect(left - margins.getLeft(), top - margins.getTop(),
								right + margins.getRight(), bottom + margins.getBottom());
		}
		else
			return this;
	}


	/**
	 * @param margins the margins to remove on each side
	 * @return a new TwipRect of the same size as this, less the space represented by the margins
	 */
	public TwipRect deflate(final PageMargins margins)
	{
		if(margins.isSpecified() && margins.hasPositiveSide())
		{
			// Margins wider than the rectangle collapse it, e.g. right becomes left +
			// margins.getLeft().
			return new TwipRect(left + margins.getLeft(), top + margins.getTop(),
								right - margins.getRight(), bottom - margins.getBottom());
		}
		else
			return this;
	}

	public void writeTo(ObjectWriter writer)
	throws CommonException, ReaderException
	{
		writer.writeSmallInt(left);
		writer.writeSmallInt(top);
		writer.writeSmallInt(right);
		writer.writeSmallInt(bottom);
	}

	public static TwipRect read(ByteReader reader)
	throws CommonException, ReaderException
	{
		int l,t,r,b;

		// Read in the order writeTo writes: left, top, right, bottom. The constructor re-applies
		// its clamping.
		l = reader.readInt();
		t = reader.readInt();
		r = reader.readInt();
		b = reader.readInt();

		return new TwipRect(l,t,r,b);
	}

}
