package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * TwipPoint is a class representing a point in twips, a device-independent unit of measure. One twip is equal to one twentieth of a point.
 * One point is 1/72 of an inch.
 *
 * @see TwipRect
 */

public final class TwipPoint
{
   //Predefined constants
  public static final TwipPoint ZERO_POSITION = new TwipPoint(0, 0);

  public TwipPoint(int aX, int aY)
  {
    x = aX;
    y = aY;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Exact class match; the class is final, so this acts like instanceof without nulls.
    if (obj == null || this.getClass() != obj.getClass())
    {
      return false;
    }

    TwipPoint other = (TwipPoint)obj;
    return (x == other.x) && (y == other.y);
  }

  @Override
  public int hashCode()
  {
    // Example: (1,2) hashes to 19, the same as (0,19); collisions are allowed because equals
    // compares both fields.
    return (17 * x) + y;
  }

  @Override
  public String toString()
  {
    StringBuilder toStringBuilder = new StringBuilder("");

    toStringBuilder.append("TwipPoint:");
    toStringBuilder.append("<");
    toStringBuilder.append("x=");
    toStringBuilder.append(x);
    toStringBuilder.append(">");
    toStringBuilder.append("<");
    toStringBuilder.append("y=");
    toStringBuilder.append(y);
    toStringBuilder.append(">");

    return toStringBuilder.toString();
  }

  /**
   * returns this TwipPoint offset by a TwipSize
   * @return returns this TwipPoint offset by an aSize
   * @param aSize the TwipSize being added
   */
  public TwipPoint addOffset(TwipSize aSize)
  {
    // Always returns a new point, even for a zero size, unlike the int forms below. Sums wrap
    // silently on int overflow.
    return new TwipPoint(x + aSize.cx, y + aSize.cy);
  }

  /** Returns copy of this point after displacing it by given amount of twips
   * @param deltaX  amount to add to the stored X coordinate
   * @param deltaY  amount to add to the stored Y coordinate
   * @return this if delta is 0, new point with displaced coordinates if delta is not 0
   */
  public TwipPoint addOffset( final int deltaX, final int deltaY )
  {
    if( (deltaX == 0) && (deltaY == 0) )
    {
      // Returning this is safe because the fields are final.
      return this;
    }
    return new TwipPoint( x+deltaX, y+deltaY );
  }

  /** Returns copy of this point after displacing it by given amount of twips along the X axis
   * @param deltaX  amount to add to the stored X coordinate
   * @return this if delta is 0, new point with displaced coordinates if delta is not 0
   */
  public TwipPoint addXOffset( final int deltaX )
  {
    if( deltaX == 0 )
    {
      return this;
    }
    return new TwipPoint( x+deltaX, y );
  }

  /** Returns copy of this point after displacing it by given amount of twips along the Y axis
   * @param deltaY  amount to add to the stored Y coordinate
   * @return this if delta is 0, new point with displaced coordinates if delta is not 0
   */
  public TwipPoint addYOffset( final int deltaY )
  {
    if( deltaY == 0 )
    {
      return this;
    }
    return new TwipPoint( x, y+deltaY );
  }

  //
  //  Serialization routines
  //
  /**
   * Save this point value to IOutputArchive
   * @param arc the archive where the point value writes to
   * @throws ArchiveException any archive related exception
   */
  public void saveContentsIn(IOutputArchive arc)
      throws SaveLoadException, ArchiveException
  {
    // Writes fixed 32-bit ints; it must be read back with LoadFrom and not Load, whose compressed
    // encoding differs.
    arc.storeInt32(x);
    arc.storeInt32(y);
  }

  /**
   * Load a point value from a IInputArchive
   * @param arc the archive where the point value reads from
   */
  public static TwipPoint LoadFrom(IInputArchive arc)
      throws ArchiveException, SaveLoadException
  {
    // Reads in the same x-then-y order that saveContentsIn writes.
    int x = arc.loadInt32();
    int y = arc.loadInt32();
    return new TwipPoint(x, y);
  }


  /**
   * Method to store the TwipPoint in an Output Record Archive
   */
  public void store(ITslvOutputRecordArchive arc)
      throws SaveLoadException, ArchiveException
  {
    // Compressed encoding, paired only with Load below.
    arc.storeInt32Compressed(x);
    arc.storeInt32Compressed(y);
  }

  /**
   * Method to load a TwipPoint from a Input Record Archive
   */
  public static TwipPoint Load(ITslvInputRecordArchive arc)
     throws SaveLoadException, ArchiveException
  {
    int x = arc.loadInt32Compressed();
    int y = arc.loadInt32Compressed();
    return new TwipPoint(x, y);
  }


  public final int x;
  public final int y;
}
