package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * TwipRect is class representing a rect. Rect is formed in a device-independent unit of measure called a twip.
 * One twip is equal to one twentieth of a point. One point is 1/72 of an inch.
 * The left and right edges of a rect may be accessed using the Left and Right methods.
 * The top and bottom edges of a rect may be accessed using the Top and Bottom methods.
 *
 * @see TwipPoint
 */

public final class TwipRect
{
  /**
   * Constructs a TwipRect with the given left, top, right, and bottom values.
   *
   * @param pLeft           left value
   * @param pTop            top value
   * @param pRight          right value
   * @param pBottom         bottom value
   *
   */
  public TwipRect(int pLeft, int pTop, int pRight, int pBottom)
  {
    // we are treating right and bottom as delimiters – hence the rights are adjusted below

    left = pLeft;
    // Invariant: right >= left and bottom >= top always hold after construction; width and height
    // are never negative.
    top = pTop;

    // we need to make sure right and bottom are never less than their respective lefts and tops
    // in case left > right will make right = left - this will make the rectangle to be an empty one
    // as left == right.
    right = (pRight < pLeft) ? pLeft : pRight;
    // in case bottom < top we will have bottom = top - as the above case will make the rectangle to be
    // an empty one as top == bottom.
    bottom = (pBottom < pTop) ? pTop : pBottom;
  }

  /**
   * Copy constructor
   *
   * @param rect original rect
   */
  public TwipRect(TwipRect rect)
  {
    this(rect.left, rect.top, rect.right, rect.bottom);
  }

  /**
   * Default constructor
   */
  public TwipRect()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Constructs a TwipRect from the given two TwipPoints
   *
   * @param pTopLeft
   * @param pBottomRight
   */
  public TwipRect(TwipPoint pTopLeft, TwipPoint pBottomRight)
  {
    this(pTopLeft.x, pTopLeft.y, pBottomRight.x, pBottomRight.y);
  }


  /**
   * Constructs a TwipRect from a top left TwipPoint and TwipSize
   *
   * @param pTopLeft
   * @param pSize
   */
  public TwipRect(TwipPoint pTopLeft, TwipSize pSize)
  {
    // A negative size is clamped to empty, not turned into a rect extending left or up.
    this(pTopLeft.x, pTopLeft.y, pTopLeft.x + pSize.cx, pTopLeft.y + pSize.cy);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null || this.getClass() != obj.getClass())
    {
      return false;
    }

    TwipRect other = (TwipRect)obj;
    return (left == other.left) && (top == other.top) &&
        (right == other.right) && (bottom == other.bottom);
  }

  @Override
  public int hashCode()
  {
    int hash = 17;

    // Example: TwipRect(0,0,0,0) hashes to 17*37^4 = 31916177; overflow simply wraps.
    hash = 37 * hash + left;
    hash = 37 * hash + top;
    hash = 37 * hash + right;
    hash = 37 * hash + bottom;

    return hash;
  }

  @Override
  public String toString()
  {
    StringBuilder toStringBuilder = new StringBuilder("");

    toStringBuilder.append("TwipRect:");
    toStringBuilder.append("<");
    toStringBuilder.append("left=");
    toStringBuilder.append(left);
    toStringBuilder.append(">");
    toStringBuilder.append("<");
    toStringBuilder.append("top=");
    toStringBuilder.append(top);
    toStringBuilder.append(">");
    toStringBuilder.append("<");
    toStringBuilder.append("width=");
    // Prints width and height rather than right and bottom, so the text does not show raw edges.
    toStringBuilder.append(getWidth());
    toStringBuilder.append(">");
    toStringBuilder.append("<");
    toStringBuilder.append("height=");
    toStringBuilder.append(getHeight());
    toStringBuilder.append(">");

    return toStringBuilder.toString();
  }

  /**
   * Get the left position of the TwipRect
   */
  public int getLeft()
  {
    return left;
  }

  /**
   * Get the top position for the TwipRect
   */
  public int getTop()
  {
    return top;
  }

  /**
   * Get the right position of the TwipRect
   */
  public int getRight()
  {
    return right;
  }

  /**
   * Get the bottom position of the TwipRect
   */
  public int getBottom()
  {
    return bottom;
  }

  /**
   * Get the width of the TwipRect
   */
  public int getWidth()
  {
    return right - left;
  }

  /**
   * Get the height of the TwipRect
   */
  public int getHeight()
  {
    return bottom - top;
  }

  /**
   * Get the top left of the TwipRect
   */
  public TwipPoint topLeft()
  {
    return new TwipPoint(left, top);
  }

  /**
   * Get the bottom left of the TwipRect
   */
  public TwipPoint bottomLeft()
  {
    return new TwipPoint(left, bottom);
  }

  /**
   * Get the top right of the TwipRect
   */
  public TwipPoint topRight()
  {
    return new TwipPoint(right, top);
  }

  /**
   * Get the bottom right of the TwipRect
   */
  public TwipPoint bottomRight()
  {
    return new TwipPoint(right, bottom);
  }

  /**
   * Get the size of the TwipRect
   */
  public TwipSize getSize()
  {
    return new TwipSize(getWidth(), getHeight());
  }

  /**
   * returns true if the input TwipPoint is inside the TwipRect's boundaries.
   * @param aPoint the TwipPoint
   */
  public boolean contains(TwipPoint aPoint)
  {
    // Half-open: the left and top edges are inside and the right and bottom edges are outside. An
    // empty rect contains no point.
    return ((aPoint.x >= left) && (aPoint.x < right) && (aPoint.y >= top) && (aPoint.y < bottom));
  }

  /**
   * returns true if there is an overlap between this TwipRect and the input rect.
   * @param rect
   */
  public boolean intersects(TwipRect rect)
  {
    // Empty rects never intersect anything; rects that only touch at an edge do not count, for
    // example [0,10) and [10,20).
    return !isEmpty() && !rect.isEmpty() &&
        left < rect.right && top < rect.bottom &&
        right > rect.left && bottom > rect.top;
  }

  /**
   * returns true if the TwipRect is an empty rectangle.
   */
  public boolean isEmpty()
  {
    return (left >= right || top >= bottom);
  }

  /**
   * Offsets (shifts) the current TwipRect from its current position
   * by adding input TwipSize values to the TwipRect left, top, right,
   * and bottom values.
   * @param deltaSize  a TwipSize
   * @return this if delta is 0, new offset rect if delta is not 0
   */
  public TwipRect offset(TwipSize deltaSize)
  {
    return offset(deltaSize.cx, deltaSize.cy);
  }

  /**
   * Offsets (shifts) the current TwipRect from its current position by adding input values to the TwipRect left, top, right, and bottom values.
   * @param deltaX
   * @param deltaY
   * @return this if delta is 0, new offset rect if delta is not 0
   */
  public TwipRect offset(int deltaX, int deltaY)
  {
    if( (deltaX==0) && (deltaY==0) )
    {
      return this;
    }
    // Shifting cannot make the edges cross, but sums can overflow int near the limits.
    return new TwipRect(left + deltaX, top + deltaY, right + deltaX, bottom + deltaY);
  }

  /**
   * Grows the current TwipRect from its current position by adding a TwipSize to the TwipRect right and bottom values.
   *
   * @param deltaSize  a TwipSize
   * @return this if delta is 0, new grown rect if delta is not 0
   */
  public TwipRect growBy(TwipSize deltaSize) {
    return growBy(deltaSize.cx, deltaSize.cy);
  }

  /**
   * Grows the current TwipRect from its current position by adding input values to the TwipRect right and bottom values.
   *
   * @param deltaRight
   * @param deltaBottom
   * @return this if delta is 0, new grown rect if delta is not 0
   */
  public TwipRect growBy(int deltaRight, int deltaBottom)
  {
    if( (deltaRight==0) && (deltaBottom==0) )
    {
      return this;
    }
    // A negative delta larger than the width collapses to an empty rect at the same left.
    return new TwipRect(left, top, right + deltaRight, bottom + deltaBottom);
  }

  /**
   * Grows the current TwipRect from its current position using an aMargins
   *
   * @param aMargins the margins
   */
  public TwipRect growBy(Margins aMargins)
  {
    // An invalid margin, or one with all zeros, returns this unchanged.
    if (aMargins.isValid() && aMargins.hasNonZeroMargins())
    {
      return new TwipRect
      (
        left - aMargins.getLeft(),
        top - aMargins.getTop(),
        right + aMargins.getRight(),
        bottom + aMargins.getBottom()
      );
    }
    return this;
  }

  /**
   * Shrinks the current TwipRect from its current position using an aMargins
   *
   * @param aMargins the margins
   */
  public TwipRect shrinkBy(Margins aMargins)
  {
    if (aMargins.isValid() && aMargins.hasNonZeroMargins())
    {
      // Margins larger than the rect are clamped by the constructor to an empty rect, not
      // inverted.
      return new TwipRect
      (
        left + aMargins.getLeft(),
        top + aMargins.getTop(),
        right - aMargins.getRight(),
        bottom - aMargins.getBottom()
      );
    }
    return this;
  }

  /**
   * Compresses and writes TwipRect into a TslvOutputRecordArchive.
   *
   * @param arc a TslvOutputRecordArchive object
   *
   * @throws SaveLoadException various S/L exceptions
   * @throws ArchiveException archive exception
   */
  public void store(ITslvOutputRecordArchive arc)
      throws SaveLoadException, ArchiveException
  {
    // The order left, top, right, bottom is the stored layout; Load must read it back in the same
    // order.
    arc.storeInt32Compressed(left);
    arc.storeInt32Compressed(top);
    arc.storeInt32Compressed(right);
    arc.storeInt32Compressed(bottom);
  }

  /**
   * UnCompress and load TwipRect from a TslvInputRecordArchive.
   *
   * @param arc a TslvInputRecordArchive object
   *
   * @throws SaveLoadException various S/L exceptions
   * @throws ArchiveException archive exception
   */
  public static TwipRect Load(ITslvInputRecordArchive arc)
     throws SaveLoadException, ArchiveException
  {
    int left = arc.loadInt32Compressed();
    int top = arc.loadInt32Compressed();
    int right = arc.loadInt32Compressed();
    int bottom = arc.loadInt32Compressed();
    // Loaded values pass through the clamping constructor, so inverted stored data comes back as
    // an empty rect.
    return new TwipRect(left, top, right, bottom);
  }


  /** moves each edge of the rect inwards by the given amount
   * @param left
   * @param top
   * @param right
   * @param bottom
   * @return adjusted TwipRect
   */
  public TwipRect adjust(int left, int top, int right, int bottom) {
    // Positive values shrink the rect and negative values grow it; no Margins check is made,
    // unlike shrinkBy.
    return new TwipRect(this.left+left,this.top+top,this.right-right,this.bottom-bottom);
  }

  /**
   * Returns the union of two rectangles.
   * The Union of two rectangles is the smallest rectangle that contains both rectangles.
   *
   * @param rect The rectangle to be unioned with this one.
   * @return This rectangle unioned with the parameter rectangle.
   */
  public TwipRect union(TwipRect rect)
  {
    // A null argument is treated as nothing to add and returns this.
    if (rect == null)
      return this;
    // Empty rects are not skipped, so an empty rect far away still widens the result.
    int newTop = Math.min(top, rect.top);
    int newBottom = Math.max(bottom, rect.bottom);
    int newLeft = Math.min(left, rect.left);
    int newRight = Math.max(right, rect.right);

    return new TwipRect(newLeft, newTop, newRight, newBottom);
  }

  /**
   * Returns a copy of the rect with its top edge at a new vertical position.
   * @param  aTop
   * @return rectangle with its top edge at a new vertical position
   */
  public TwipRect withTop(int aTop)
  {
    // A top below bottom gives bottom = aTop, which is an empty rect, and the bottom edge moves.
    return new TwipRect(left, aTop, right, bottom);
  }

  /**
   * Returns a copy of the rect with its bottom edge at a new vertical position.
   * @param   aBottom
   * @return rectangle with its bottom edge at a new vertical position
   */
  public TwipRect withBottom(int aBottom)
  {
    return new TwipRect(left, top, right, aBottom);
  }

  /**
   * Returns a copy of the rect with its left edge at a new horizontal position.
   * @param   aLeft
   * @return  rectangle with its left edge at a new horizontal position
   */
  public TwipRect withLeft(int aLeft)
  {
    return new TwipRect(aLeft, top, right, bottom);
  }

  /**
   * Returns a copy of the rect with its right edge at a new horizontal position.
   * @param   aRight
   * @return  rectangle with its right edge at a new horizontal position
   */
  public TwipRect withRight(int aRight)
  {
    return new TwipRect(left, top, aRight, bottom);
  }


  public final int left;
  public final int top;
  public final int right;
  public final int bottom;
}
