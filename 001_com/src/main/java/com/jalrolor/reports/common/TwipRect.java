package com.jalrolor.reports.common;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**  This class represents an immutable rectangle.
 *
 */
public final class TwipRect
{
     /**  Create a new instance
    * @param Left   The left position of the rectangle
    * @param Top    The top position of the rectangle
    * @param Right  The right position of the rectangle (If Right < Left it will be set to Left)
    * @param Bottom The bottom position of the rectangle (if Bottom < Top, it will be set to Top)
    */
    public TwipRect(int Left, int Top, int Right, int Bottom)
    {
        this.left = Left;
        this.top = Top;
        // Right and bottom are clamped, so width and height are never negative. Left and top are
        // kept as given.
        this.right = Right < Left ? Left : Right;
        this.bottom = Bottom < Top ? Top : Bottom;
    }

    /**  Create a new instance
    * @param TopLeftPoint        The upper-left TwipPoint coordinate of the rectangle
    * @param BottomRightPoint    The lower-right TwipPoint coordinate of the rectangle
    */
    public TwipRect(TwipPoint TopLeftPoint, TwipPoint BottomRightPoint)
    {
        this (TopLeftPoint.x, TopLeftPoint.y, BottomRightPoint.x, BottomRightPoint.y);
    }

   /**  Create a new instance
   * @param TopLeftPoint    The upper-left TwipPoint coordinate of the rectangle
   * @param Size            The TwipSize of the rectangle
   */
    public TwipRect(TwipPoint TopLeftPoint, TwipSize Size)
    {
        // a negative CX or CY is clamped to zero by the constructor
        this (TopLeftPoint.x, TopLeftPoint.y, TopLeftPoint.x + Size.cx, TopLeftPoint.y + Size.cy);
    }

 /*
           * This TwipRect instance equals obj if it is also a TwipRect instance and if OtherRect's
          *  four data members, left, top, right and bottom are all the same  as this one.
          */
       @Override
       public boolean equals(Object obj)
      {
    if (obj != null && obj.getClass() == getClass())
          {
        TwipRect OtherRect = (TwipRect) obj;
              return left == OtherRect.left && top == OtherRect.top && right == OtherRect.right && bottom == OtherRect.bottom;
          }
          else
          return false;

    }

   /*
    * This value is consistent with equals.
    */
    @Override
    public int hashCode()
        {
        // This uses all four fields in the same order as equals, so equal rectangles hash equally.
        return 37 * (37 * (37 * (37*17 + left) + top) + right) + bottom;
      }




   /**
    * String representation of this rectangle
    * @return The string representing this rectangle
    */
    @Override
    public String toString()
    {
   StringBuilder buf;

    buf =  new StringBuilder("TwipRect:<left=");
        buf.append(left);
        buf.append("><top=");
        buf.append(top);
        buf.append("><width=");
        buf.append(getWidth());
        buf.append("><height=");
        buf.append(getHeight());
        buf.append(">");
    return buf.toString();
    }

    /**
     * The left side of the rectangle in absolute units
     * @return The left side of the rectangle
     */
    public int getLeft()
    {
        return left;
    }
    /**
    * The top of the rectangle in absolute units
    * @return The top of the rectangle
    */
    public int getTop()
    {
        return top;
    }
    /**
    * The right of the rectangle in absolute units
    * @return The right of the rectangle
    */
    public int getRight()
    {
        return right;
    }
    /**
    * The bottom of the rectangle in absolute units
    * @return The bottom of the rectangle
    */
    public int getBottom()
    {
        return bottom;
    }

    /**
     * The width of the rectangle
     * @return The width of the rectangle
     */
    public int getWidth()
    {
        return right - left;
    }
    /**
    * The height of the rectangle
    * @return The height of the rectangle
    */
    public int getHeight()
    {
        return bottom - top;
    }

    /**
     * The top left coordinate of the rectangle
     * @return The top left coordinate of the rectangle
     */
    public TwipPoint topLeft()
    {
        return new TwipPoint(left, top);
    }
    /**
    * The coordinate at the left side and the bottom of the rectangle
    * @return The left, bottom coordinate of the rectangle
    */
    public TwipPoint topRight()
    {
        // This returns (left, bottom), which matches its javadoc and not its name. Callers depend
        // on the coordinates as written.
        return new TwipPoint(left, bottom);
    }
    /**
    * The coordinate at the right side and the top of the rectangle
    * @return The right, top coordinate of the rectangle
    */
    public TwipPoint bottomLeft()
    {
        // This returns (right, top), which matches its javadoc and not its name.
        return new TwipPoint(right, top);
    }
    /**
    * The bottom right coordinate of the rectangle
    * @return The bottom right coordinate of the rectangle
    */
     public TwipPoint bottomRight()
    {
        return new TwipPoint(right, bottom);
    }


    /** The size of the rectangle
     * @return The size of the rectangle
     */
    public TwipSize getSize()
    {
        return new TwipSize(getWidth(), getHeight());
    }

    /**
     * Does the rectangle contain a given point.
     *
     * @param   Point	the point in absolute units
     *
     * @return	true if the point is contained in the rectangle, false if it's not
     */


    public boolean contains(TwipPoint Point)
    {
        // The rectangle is half-open: points on the right or bottom edge are outside, so an empty
        // rectangle contains nothing.
        return Point.x >= left && Point.x < right && Point.y >= top && Point.y < bottom;
    }

    /**
     * Is the rectangle empty (i.e. Left >= Right, Top >= Bottom)
     * @return True if this rectangle is empty, otherwise false.
     */
    public boolean isEmpty()
    {
        return  left >= right || top >= bottom;
    }


    /**
     * Does this TwipRect intersect another?
     * @param  RectToCompare   TwipRect to compare with
     * @return True, if RectToCompare intersects the rectangle,false otherwise
     */
    public boolean intersects(TwipRect RectToCompare)
    {
        // An empty rectangle never intersects anything, even when it lies inside the other one.
        if (!isEmpty() && !RectToCompare.isEmpty())
            if (left < RectToCompare.right && top < RectToCompare.bottom && right > RectToCompare.left && bottom > RectToCompare.top)
                // yes, the rectangles intersect
                return true;

        // no, the rectangles do not intersect
        return false;
    }

    /**  Offset by the size  */
    public TwipRect offset(TwipSize ByWhat)
    {
        return offsetBy(ByWhat.cx, ByWhat.cy);
    }

     /**  Offset (move) the rectangles left/right and top/down (positive values move down/right)
    * @param  DeltaX The left/right movement (positive=right)
    * @param  DeltaY The up/down mevement (positive=down)
    */
    public TwipRect offsetBy(int DeltaX, int DeltaY)
    {
        if (DeltaX != 0 || DeltaY != 0)
            return new TwipRect(left + DeltaX, top + DeltaY, right + DeltaX, bottom + DeltaY);

        // The rectangle doesn't move - no point in constructing a new
        // rect from the old rect
        return this;
    }

      /**
       * Grow the width and height of the rectangle. The top and left dimensions remain the same
       *@param ByWhat The size to grow the rectangle by,
       *@return The new grown rectangle
       */
      public TwipRect growBy(TwipSize ByWhat)
      {
          return growByAmounts(ByWhat.cx, ByWhat.cy);
      }

    /**
     * Grow the width and height of the rectangle. The top and left dimensions remain the same
    *@param GrowWidth How much to grow the width of the rectangle by
    *@param GrowHeight How much to grow the height of the rectangle by
    *@return The new grown rectangle
     */
    public TwipRect growByAmounts(int GrowWidth, int GrowHeight)
    {
        if (GrowWidth != 0 || GrowHeight != 0)
            return new TwipRect(left, top, right + GrowWidth, bottom + GrowHeight);

        // The rectangle doesn't change size - no point in constructing a new
        // rect from the old rect
        return this;
    }

    /**
     * This method increases the size of the rectangle by Margins.  It does this by
     * decreasing Left and Top according to Margins, and increasing Right and Bottom
     * according to Margins.
     *
     * @return  a rectangle that contains the TwipRect, inflated by Margins
     */
    public TwipRect inflate(Margins ByWhat)
    {
        // Invalid or all-zero margins return this unchanged; the exact meaning of isValid is
        // defined by Margins.
        if (ByWhat.isValid() && ByWhat.hasNonZeroMargins())
            return new TwipRect(left - ByWhat.getLeft(), top - ByWhat.getTop(), right + ByWhat.getRight(), bottom + ByWhat.getBottom());
        else
            return this;
    }

    /**
     * This method decreases the size of the rectangle by Margins.  It does this by
     * increasing Left and Top according to Margins, and decreasing Right and Bottom
     * according to Margins.
     *
    */
    public TwipRect deflate(Margins ByWhat)
    {
        if (ByWhat.isValid() && ByWhat.hasNonZeroMargins())
            return new TwipRect(left + ByWhat.getLeft(), top + ByWhat.getTop(), right - ByWhat.getRight(), bottom - ByWhat.getBottom());
        else
            return this;
    }


   /**
       * Store this TwipRect to the RecordArchive
       * @param RecordArchive  The Archive to store this TwipRect to
       * @throws ArchiveException Any archive errors that occur
       */
      public void writeRecord(ITslvOutputRecordArchive RecordArchive) throws SaveLoadException, ArchiveException
      {
          // The order is left, top, right, bottom, which readRecord mirrors. Right and bottom are
          // stored as coordinates, not as width and height.
          RecordArchive.storeInt32(left);
          RecordArchive.storeInt32(top);
          RecordArchive.storeInt32(right);
          RecordArchive.storeInt32(bottom);
      }

      /** Load a TwipRect from RecordArchive
       * @param  RecordArchive Archive to read from
       * @return               The TwipRect read in
       * @exception            ArchiveException Any archive errors that occur
       */
      public static TwipRect readRecord(ITslvInputRecordArchive RecordArchive) throws SaveLoadException, ArchiveException
      {
          int L = RecordArchive.loadInt32();
          int T = RecordArchive.loadInt32();
          int R = RecordArchive.loadInt32();
          int B = RecordArchive.loadInt32();

          // Loading goes through the clamping constructor, so a stored right below left comes back
          // with zero width.
          return new TwipRect(L,T,R,B);
      }

    /** The left position of the rectangle */
    public final int left;
    /** The top position of the rectangle */
    public final int top;
    /** The right position of the rectangle */
    public final int right;
    /** The bottom position of the rectangle */
    public final int bottom;

}
