/*
 * Holds an immutable x/y position in twips, with value equality, shifting helpers that return new
 * points (or this same instance when the shift is zero), and serialization of the two coordinates.
 * Writers emit x then y, and each reader rebuilds a point by taking two values in that same order.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;

/**
 * An immutable object representing a point (x/y-scalar pair) on a two-dimensional surface
 * whose units are twips.
 */
public final class TwipPoint
{

     /**
      * A shared origin point, which can be reused because both coordinates are final.
      */
     public static final TwipPoint ZERO = new TwipPoint(0, 0);

     public final int x;

     public final int y;

     public TwipPoint(int x, int y)
     {
          this.x = x;
          this.y = y;
     }

     /**
      * @see Object#equals(Object)
      */
     public boolean equals(Object obj)
     {
          // The class is final, so this class check accepts exactly the other TwipPoint instances.
          if (obj == null || this.getClass() != obj.getClass())
          {
               return false;
          }
          TwipPoint pt = (TwipPoint) obj;
          return this.x == pt.x && this.y == pt.y;
     }

     /**
      * @see Object#hashCode()
      */
     public int hashCode()
     {
          // The hash is 17*x + y; for example, (2, 3) gives 34 + 3 = 37. Equal points always hash
          // alike because both fields feed the result.
          int hashCode = 17;
          hashCode = hashCode*x;
          return hashCode + y;
     }
     /**
      * @see Object#toString()
      */
     public String toString()
     {
          final StringBuffer s = new StringBuffer("TwipPoint:<");
          s.append("x=");
          s.append(this.x);
          s.append(">");
          s.append("<y=");
          s.append(this.y);
          s.append(">");
          return s.toString();
     }

     /**
      * Unlike the int overload, this always allocates a new point, even when both size components
      * are zero.
      */
     public TwipPoint offset(TwipSize sz)
     {
          return new TwipPoint(this.x + sz.cx, this.y + sz.cy);
     }

     public TwipPoint offset(int x, int y)
     {
          // A zero shift returns this instance, so callers can't count on a distinct object;
          // sharing it is harmless because the point never changes.
          if( x != 0 || y != 0 )
          {
               return new TwipPoint(this.x + x, this.y + y);
          }
          else
          {
               return this;
          }
     }

     public TwipPoint offsetX(int xOffset)
     {
          //no offset case
          if( xOffset == 0 )
          {
               return this;
          }
          return new TwipPoint(this.x + xOffset, this.y);
     }

     public TwipPoint offsetY(int yOffset)
     {
          //no offset case
          if( yOffset == 0 )
          {
               return this;
          }
          return new TwipPoint(this.x, this.y + yOffset);
     }


     public void write(ByteWriter bytes) throws CommonException, ReaderException
     {
          // x must be written before y, since both read methods take the first value as x.
          bytes.writeInt(x);
          bytes.writeInt(y);
     }


     public static TwipPoint read(ValueReader bytes) throws ReaderException, CommonException
     {
          // Both coordinates come through readOffset rather than readInt, x first and then y.
          int x = bytes.readOffset();
          int y = bytes.readOffset();
          return new TwipPoint(x, y);
     }


     public void write(ObjectWriter bytes) throws CommonException, ReaderException
     {
          bytes.writeInt(x);
          bytes.writeInt(y);
     }


     public static TwipPoint read(ByteReader bytes) throws CommonException, ReaderException
     {
          int x = bytes.readInt();
          int y = bytes.readInt();
          return new TwipPoint(x, y);
     }
}
