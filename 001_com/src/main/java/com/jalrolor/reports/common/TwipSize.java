package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * This class is similar to java.awt.Dimension with int units height and width
 * @see java.awt.Dimension
 */
public class TwipSize
{

    /** Preallocated single TwipSize representing an empty TwipSize */
    public static final TwipSize ZERO_SIZE = new TwipSize(0, 0);

    /** Preallocated single TwipSize representing the largest TwipSize possible */
    public static final TwipSize MAX_SIZE  = new TwipSize(Twip.MaxTwip, Twip.MaxTwip);

    /** Construct a new instance of this class
     *   @param Width The width
     *   @param Height The height
    */
    public TwipSize(int Width, int Height)
    {
        // Negative values are accepted as given. Only TwipRect clamps them.
        this.cx = Width;
        this.cy = Height;
    }

   /*
    * This TwipSize instance equals obj if it is also a TwipSize instance and if OtherSize
    *  width and height values  are the same as this one.
    */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass() == getClass())
        {
            TwipSize OtherSize = (TwipSize) obj;
            return cx == OtherSize.cx && cy == OtherSize.cy;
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
        // Same scheme as TwipPoint; equal sizes always hash equally.
        return 17 * cx + cy;
    }

    @Override
    public String toString()
    {
        StringBuilder buf;

     buf =  new StringBuilder("TwipSize:<width=");
        buf.append(cx);
        buf.append("><height=");
        buf.append(cy);
        buf.append(">");
        return buf.toString();
     }

    /**
     *@return   The TwipSize's width
     */
    public int getWidth()
    {
        return cx;
    }

    /**@return   The TwipSize's height
    */
    public int getHeight()
    {
        return cy;
     }


     /** Store this TwipSize to the RecordArchive
    *  @param RecordArchive   The record archive being written to
    *  @exception ArchiveException Any archive errors that occur
    */
    public void store(ITslvOutputRecordArchive RecordArchive) throws SaveLoadException, ArchiveException
    {
     // store and Load use the 32-bit record form, while saveContentsIn and LoadFrom use storeInt
     // and loadInt. A size must be read with the method that matches how it was written.
     RecordArchive.storeInt32(cx);
        RecordArchive.storeInt32(cy);
    }

     /**  Load a TwipSize from RecordArchive
    *  @param RecordArchive   The record archive being read from
    *  @return    The TwipSize loaded
    */
    public static TwipSize Load(ITslvInputRecordArchive RecordArchive) throws SaveLoadException, ArchiveException
    {
     int W = RecordArchive.loadInt32();
        int H = RecordArchive.loadInt32();

        return new TwipSize(W,H);
    }

    /** Store this TwipSize to the OutputArchive
   *  @param OutputArchive   The Archive to store this data to
   */
    public void saveContentsIn(IOutputArchive OutputArchive) throws SaveLoadException, ArchiveException
    {
     OutputArchive.storeInt(cx);
        OutputArchive.storeInt(cy);
    }

    /** Load a TwipSize from the InputArchive
   *  @param   RecordArchive   The Archive to read from
   *  @return     A TwipSize read from the archive
   *  @exception ArchiveException An error that occurs while archiving
   */
    public static TwipSize LoadFrom(IInputArchive RecordArchive) throws SaveLoadException, ArchiveException
    {
     int W = RecordArchive.loadInt();
        int H = RecordArchive.loadInt();

        return new TwipSize(W,H);
    }

    /**Width in TwipUnits  */
    public final int cx;

    /**Height in TwipUnits  */
    public final int cy;
}
