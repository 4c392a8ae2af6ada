package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.Dimension;

/**
 * A TwipSize is class representing a size in twips, a device-independent unit of measure.
 * One twip is equal to one twentieth of a point. One point is 1/72 of an inch.
 *
 * @see TwipRect
 * @see TwipPoint
 */

public final class TwipSize
{
    //Predefined constants
  public static final TwipSize ZERO_SIZE = new TwipSize(0, 0);
  /**
   * Width and height are Integer.MAX_VALUE, so any positive addition overflows.
   */
  public static final TwipSize MAX_SIZE = new TwipSize(Integer.MAX_VALUE, Integer.MAX_VALUE);

  public TwipSize(int aWidth, int aHeight)
  {
    cx = aWidth;
    cy = aHeight;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null || this.getClass() != obj.getClass())
    {
      return false;
    }

    TwipSize other = (TwipSize)obj;
    return (cx == other.cx) && (cy == other.cy);
  }

  @Override
  public int hashCode()
  {
    // Example: (1,2) hashes to 19, the same as (0,19); collisions are allowed.
    return (17 * cx) + cy;
  }

  @Override
  public String toString()
  {
    StringBuilder toStringBuilder = new StringBuilder("");

    toStringBuilder.append("TwipSize:");
    toStringBuilder.append("<");
    toStringBuilder.append("width=");
    toStringBuilder.append(cx);
    toStringBuilder.append(">");
    toStringBuilder.append("<");
    toStringBuilder.append("height=");
    toStringBuilder.append(cy);
    toStringBuilder.append(">");

    return toStringBuilder.toString();
  }

  /**
   * gets this size's width in twips (cx)
   * @return this size's width in twips (cx)
   */
  public int getWidth()
  {
    return cx;
  }

  /**
   * gets this size's height in twips (cy)
   * @return this size's height in twips (cy)
   */
  public int getHeight()
  {
    return cy;
  }

  /**
   * Compresses and writes this TwipSize into a TslvOutputRecordArchive.
   *
   * @param arc a TslvOutputRecordArchive object
   *
   * @throws SaveLoadException various Save/Load exceptions
   * @throws ArchiveException archive exception
   */
  public void store(ITslvOutputRecordArchive arc)
      throws SaveLoadException, ArchiveException
  {
    arc.storeInt32Compressed(cx);
    arc.storeInt32Compressed(cy);
  }

  /**
   * UnCompress and loads a TslvInputRecordArchive into a TwipSize.
   *
   * @param arc a TslvInputRecordArchive object
   *
   * @throws SaveLoadException various Save/Load exceptions
   * @throws ArchiveException archive exception
   */
  public static TwipSize Load(ITslvInputRecordArchive arc)
      throws SaveLoadException, ArchiveException
  {
    int cx = arc.loadInt32Compressed();
    int cy = arc.loadInt32Compressed();

    return new TwipSize(cx, cy);
  }

  /**
   * Writes this TwipSize into an IOutputArchive.
   *
   * @param arc a IOutputArchive object
   *
   * @throws SaveLoadException various Save/Load exceptions
   * @throws ArchiveException archive exception
   */
  public void saveContentsIn(IOutputArchive arc)
      throws SaveLoadException, ArchiveException
  {
    // Writes the compressed form to an IOutputArchive, unlike TwipPoint.saveContentsIn, which
    // writes plain int32; the two formats are not interchangeable.
    arc.storeInt32Compressed(cx);
    arc.storeInt32Compressed(cy);
  }

  /**
   * Loads a IInputArchive into a TwipSize.
   *
   * @param arc a IInputArchive object
   *
   * @throws SaveLoadException various Save/Load exceptions
   * @throws ArchiveException archive exception
   */
  public static TwipSize LoadFrom(IInputArchive arc)
      throws SaveLoadException, ArchiveException
  {
    // Must stay compressed to match saveContentsIn.
    int cx = arc.loadInt32Compressed();
    int cy = arc.loadInt32Compressed();

    return new TwipSize(cx, cy);
  }

  /**
   * Get the size in sample pixels, used for drawing
   */
  public final Dimension getSampleSize(int mode)
  {
    // 1440 twips per inch, so mode acts as pixels per inch. Example: cx 2880 at mode 96 gives 192.
    // cx*mode is int arithmetic done before the division and can overflow for large values.
    double width=cx*mode/1440.0;  // width in pixels at current resolution
    double height=cy*mode/1440.0; // height in pixels at current resolution
    // The cast truncates toward zero; 0.9 pixels becomes 0.
    return new Dimension((int)width,(int)height);
  }


  /**
   * public fields of this class. They are readonly.
   */
  public final int cx;
  public final int cy;
}
