package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import java.awt.font.OpenType;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the 'fpgm' font program table in TrueType fonts.
 * The length of this table is arbitrary.*/
public class FontProgramTable extends BaseTable
{
  public static final int TAG = 0x6670676D;
  @Override
  public int getTag() { return TAG; }

  /**The bytes in this table*/
  public byte[] data;

  /**
   * If the font has no 'fpgm' table, data stays null and loaded stays false; write and getLength
   * then need data set first.
   */
  public FontProgramTable(OpenType openType)
  {
    byte[] fpgm = openType.getFontTable(TAG);
    if (fpgm != null)
    {
      setData(fpgm);
      loaded = true;
    }
  }

  /**
   * A null argument gives an empty table; otherwise the bytes are copied, so later changes to the
   * caller's array do not reach this table.
   */
  public void setData(byte[] data)
  {
    if (data == null)
      this.data = new byte[0];
    else
    {
      this.data = new byte[data.length];
      System.arraycopy(data, 0, this.data, 0, data.length);
    }
  }

  public void write(OutputStream os) throws IOException
  {
    os.write(data);
  }

  public int getLength()
  {
    return data.length;
  }
}
