package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 *  This class represents an immutable coordinate X and Y both of which are int.
 *  It is similar to java.awt.Point.
 *
 */
public final class TwipPoint
{
    /**  Preallocated single TwipPoint representing the origin */
    public static final TwipPoint ORIGIN = new TwipPoint(0, 0);

    /** units to the right of the origin */
    public final int x;
    /** units below the origin */
    public final int y;

  /**  Construct a new instance of this class
   *  @param x   The x value of the coordinate
   *  @param y   The y value of the coordinate
  */

    public TwipPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /*
     * This TwipPoint instance equals obj if it is also a TwipPoint instance and if OtherPoint's
     *  x and y values  are the same as this one.
     */
    @Override
    public boolean equals(Object obj)
    {
     if (obj != null &&  obj.getClass() == getClass())
        {
            TwipPoint OtherPoint = (TwipPoint) obj;
            return x == OtherPoint.x && y == OtherPoint.y;
        }
        else
          return false;

    }

    /**
    * This value is consistent with equals.
    */
    @Override
    public int hashCode()
    {
        // Consistent with equals because it uses exactly x and y. Different points may collide,
        // such as (1,0) and (0,17).
        return 17 * x + y;
    }


    @Override
    public String toString()
    {
   StringBuilder bufToString = new StringBuilder("TwipPoint:<x=");
        bufToString.append(x);
        bufToString.append("><y=");
        bufToString.append(y);
        bufToString.append(">");
        return bufToString.toString();
  }

    /**  Return an new TwipPoint  which is this TwipPoint moved by the TwipSize
    *  @param MoveBy the TwipSize to move the TwipPoint by
    *  @return The newly created translated TwipPoint
    */
    public TwipPoint plus(TwipSize MoveBy)
    {
        // Additions are unchecked and wrap on int overflow.
        return  new TwipPoint(x + MoveBy.cx, y + MoveBy.cy);
    }

    /**  Return an new TwipPoint  which is this TwipPoint moved by X and Y
    *  @param DeltaX the value to add to the current X
    *  @param DeltaY the value to add to the current Y
    *  @return The translated TwipPoint
    */
    public TwipPoint translate(int DeltaX, int DeltaY)
    {
        // A zero move returns this, which is sound only because the fields are final.
        if (DeltaX != 0 || DeltaY != 0)
            return  new TwipPoint(x + DeltaX, y + DeltaY);
        else
            // If we don't move, we can just return the old point
            return this;
    }

      /**  Return an new TwipPoint  which is this TwipPoint moved in X by DeltaX
       *  @param DeltaX the value to add to the current X
       * @return The translated TwipPoint
       */
      public TwipPoint translateX(int DeltaX)
      {
          if (DeltaX != 0)
            return new TwipPoint(x + DeltaX, y);
          else
            // If we don't move, we can just return the old point
            return this;
      }

      /**  Return an new TwipPoint  which is this TwipPoint moved in Y by DeltaY
   *  @param DeltaY the value to add to the current Y
   *  @return The translated TwipPoint
   */
  public TwipPoint translateY(int DeltaY)
  {
      if (DeltaY != 0)
        return new TwipPoint(x, y + DeltaY);
      else
        // If we don't move, we can just return the old point
        return this;
  }

      /**
       * Store this TwipPoint to the TslvOutArchive
       * @param TslvOutArchive  The archive to store this TwipPoint to
       * @throws ArchiveException Any archive errors that occur
       */
      public void writeTo(IOutputArchive TslvOutArchive) throws SaveLoadException, ArchiveException
      {
          // Written as x then y. readFrom must read them in the same order and with the same int
          // width.
          TslvOutArchive.storeInt32(x);
          TslvOutArchive.storeInt32(y);
      }

      /**
       * Load a TwipPoint from TslvInArchive
       * @param   TslvInArchive Archive to read from
       * @return     the TwipPoint read
       * @exception ArchiveException Any archive errors that occur
       */
      public static TwipPoint readFrom(IInputArchive TslvInArchive) throws ArchiveException, SaveLoadException
      {
          // get the X and Y values as twips
          int X = TslvInArchive.loadInt32();
          int Y = TslvInArchive.loadInt32();

          return new TwipPoint(X,Y);
      }

    /**
     * Store this TwipPoint to the RecordArchive
     * @param RecordArchive  The RecordArchive to store this TwipPoint to
     * @throws ArchiveException Any archive errors that occur
     */
    public void writeRecord(ITslvOutputRecordArchive RecordArchive)
        throws SaveLoadException, ArchiveException
    {
        // The record form uses the same x, y order as writeTo, but on the record archive
        // interface.
        RecordArchive.storeInt32(x);
        RecordArchive.storeInt32(y);
    }

    /**
     * Load a TwipPoint from RecordArchive
     * @param   RecordArchive Archive to read from
     * @return     the TwipPoint read
     * @exception ArchiveException Any archive errors that occur
     */
    public static TwipPoint readRecord(ITslvInputRecordArchive RecordArchive)
        throws SaveLoadException, ArchiveException
    {
        int X = RecordArchive.loadInt32();
        int Y = RecordArchive.loadInt32();

        return new TwipPoint(X,Y);
    }




}
