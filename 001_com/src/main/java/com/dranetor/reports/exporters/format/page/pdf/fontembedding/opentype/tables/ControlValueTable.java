package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import java.awt.font.OpenType;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The 'cvt ' control value table of TrueType fonts: a list of values the font's instructions
 * refer to, copied as it stands into a subset.
 */
public class ControlValueTable extends BaseTable
{
  public static final int TAG = 0x63767420;
  @Override
  public int getTag() { return TAG; }

  /** The bytes of the table; null when the font has none. */
  public byte[] data;

  public ControlValueTable(OpenType openType)
  {
    byte[] cvt = openType.getFontTable(TAG);
    if (cvt != null)
    {
      data = cvt.clone();
      loaded = true;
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
