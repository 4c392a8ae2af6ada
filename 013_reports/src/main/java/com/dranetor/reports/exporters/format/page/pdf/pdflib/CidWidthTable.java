/*
 * Records the advance width of each character shown in one font and writes a PDF font dictionary
 * whose /DW entry is the most frequent width and whose /W array lists the remaining widths. Widths
 * are stored sparsely: a character's high byte selects one of 256 rows, allocated only when first
 * needed, and its low byte selects a slot in that row. recordChars and getCharWidth measure each
 * distinct character once through FontMetrics and count it in charCount. writeEntries later walks
 * the rows in character order and must find exactly charCount entries. Subclasses can override
 * charCode to change the codes written into /W.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;

public abstract class CidWidthTable
  extends PdfDictionary
{
  protected FontRenderContext renderContext;
  protected PdfName encoding;
  protected PdfName baseFont;
  protected FontMetrics fontMetrics;
  protected WidthWriter widthWriter;
  protected CidSink cidSink;
  protected PdfAnnotation encodingHandler;
  private static final int rowCount = 256;
  private static final int columnCount = 256;
  /**
   * Widths per row and column, kept as shorts; a row stays null until a character in it is seen.
   */
  private short[][] widthRows;
  /**
   * Marks which slots hold a measured width, so a real width of 0 is not taken for an empty slot.
   */
  private boolean[][] seenRows;
  /**
   * Number of distinct characters measured; writeEntries sizes its arrays from it.
   */
  private int charCount;
  
  protected CidWidthTable(PdfName encodingName, PdfName baseFontName, FontMetrics metrics, FontRenderContext context)
    throws PdfExportError
  {
    putObject("/Type", "/Font");
    baseFont = baseFontName;
    if (null == baseFont) {
      throw new ProgrammerError();
    }
    putWrapped("/BaseFont", baseFont);
    encoding = encodingName;
    
    baseFont = null;
    
    renderContext = context;
    
    fontMetrics = metrics;
    
    // Rows start null so that fonts using few characters allocate only the rows they touch.
    seenRows = new boolean[256][];
    widthRows = new short[256][];
    for (int i = 0; i < 256; i++)
    {
      seenRows[i] = null;
      widthRows[i] = null;
    }
    charCount = 0;
  }
  
  /**
   * Identity mapping by default; the /W array and its run detection use these codes, not the raw
   * chars.
   */
  protected int charCode(char ch)
  {
    return ch;
  }
  
  FontMetrics getFontMetrics()
  {
    return fontMetrics;
  }
  
  void setEncodingHandler(PdfAnnotation handler)
  {
    encodingHandler = handler;
  }
  
  void setCidSink(CidSink sink)
  {
    cidSink = sink;
  }
  
  void setWidthWriter(WidthWriter writer)
  {
    widthWriter = writer;
  }
  
  void writeEntries(PdfWriter writer)
    throws PdfExportError
  {
    char[] chars = new char[charCount];
    int[] widths = new int[charCount];
    
    // c follows row*256+col, so each recorded width is paired with its own character in ascending
    // order.
    char c = '\000';
    int count = 0;
    for (int row = 0; row < 256; row++) {
      if (seenRows[row] != null)
      {
        for (int col = 0; col < 256; col++)
        {
          if (seenRows[row][col])
          {
            widths[count] = widthRows[row][col];
            chars[count] = c;
            count++;
          }
          c += '\001';
        }
      }
      else {
        // A missing row holds no characters, so the whole 256-code block is skipped.
        c += 256;
      }
    }
    // A mismatch means charCount and the seen flags have drifted apart.
    if (count != charCount) {
      throw new ProgrammerError();
    }
    int maxWidth = 0;
    // Starting at 1000 means a table whose widths are all above 1000 still has minWidth 1000, and
    // the histogram is offset from it. With no chars recorded, both stay 0 and the histogram has a
    // single empty bucket.
    int minWidth = charCount > 0 ? 1000 : 0;
    for (int i = 0; i < charCount; i++)
    {
      if (widths[i] > maxWidth) {
        maxWidth = widths[i];
      }
      if (widths[i] < minWidth) {
        minWidth = widths[i];
      }
    }
    // One bucket per width between min and max; for widths 500, 500 and 600 that is 101 buckets,
    // with bucket 0 holding 2 and bucket 100 holding 1.
    int[] histogram = new int[maxWidth - minWidth + 1];
    for (int i = 0; i < histogram.length; i++) {
      histogram[i] = 0;
    }
    for (int i = 0; i < charCount; i++) {
      histogram[(widths[i] - minWidth)] += 1;
    }
    // the most frequent width becomes the default width
    int mostCommon = 0;
    // Strict comparison keeps the lowest width on ties; in the 500/500/600 example bucket 0 wins,
    // so /DW is 500.
    for (int i = 0; i < histogram.length; i++) {
      if ((histogram[i] > 0) && 
        (histogram[i] > histogram[mostCommon])) {
        mostCommon = i;
      }
    }
    int defaultWidth = mostCommon + minWidth;
    


    putObject("/DW", new Integer(defaultWidth));
    // Characters that have the default width are left out of /W, since /DW already covers them.
    int otherCount = charCount - histogram[mostCommon];
    if (otherCount > 0)
    {
      char[] otherChars = new char[otherCount];
      int[] otherWidths = new int[otherCount];
      

      // Copying in order keeps otherChars ascending, which the run detection below relies on.
      int n = 0;
      for (int i = 0; i < charCount; i++) {
        if (widths[i] != defaultWidth)
        {
          otherChars[n] = chars[i];
          otherWidths[n] = widths[i];
          n++;
        }
      }
      FontEncoding widthArray = new FontEncoding();
      
      boolean sameWidth = true;
      int start = 0;
      int end = n - 1;
      // Splits otherChars into runs of consecutive codes. A run ends at a gap in the codes, or
      // when a uniform run meets a different width, or when a mixed run meets the width of its
      // first entry. For example, codes 65 to 67 with widths 600, 700 and 800 are written as 65
      // [600 700 800], while 600, 600, 600 would be written as 65 67 600.
      for (boolean done = false; !done; done = start >= n)
      {
        for (int i = start + 1; i < n; i++) {
          if (charCode(otherChars[i]) != charCode(otherChars[(i - 1)]) + 1)
          {
            end = i - 1;
            break;
          }
          if (i == 1)
          {
            sameWidth = otherWidths[start] == otherWidths[i];
          }
          else
          {
            // This compares the first width with the width at i.
            boolean differs = otherWidths[start] != otherWidths[i];
            if (((sameWidth) && (differs)) || ((!sameWidth) && (!differs)))
            {
              end = i - 1;
              break;
            }
          }
        }
        if (!sameWidth)
        {
          widthArray.add(charCode(otherChars[start]));
          FontEncoding runWidths = new FontEncoding();
          for (int i = start; i <= end; i++) {
            runWidths.add(otherWidths[i]);
          }
          widthArray.add(runWidths);
        }
        else
        {
          widthArray.add(charCode(otherChars[start]));
          widthArray.add(charCode(otherChars[end]));
          
          widthArray.add(otherWidths[start]);
        }
        sameWidth = true;
        // The next run starts after this one, and its end defaults to the last index until a break
        // sets it.
        start = end + 1;end = n - 1;
      }
      putChecked("/W", widthArray);
    }
    super.writeEntries(writer);
  }
  
  /**
   * Each character is measured at most once, however often it appears in text.
   */
  public void recordChars(String text)
  {
    int i = text.length();
    for (int j = 0; j < i; j++)
    {
      char c = text.charAt(j);
      int k = c / 256;
      int m = c % 256;
      if (null == seenRows[k])
      {
        seenRows[k] = new boolean[256];
        widthRows[k] = new short[256];
        for (int n = 0; n < 256; n++)
        {
          seenRows[k][n] = false;
          widthRows[k][n] = 0;
        }
      }
      if (!seenRows[k][m])
      {
        int width = fontMetrics.charWidth((int)c);
        if (('\uff00' <= c) && (c <= '\uffef'))
        {
          int fullWidthFormWidth = width;
        }
        com.dranetor.reports.common.debug.Assert.check((width <= 32767) && (width >= -32768));
        // The width is stored as a short, so the check above guards the narrowing cast.
        widthRows[k][m] = ((short)width);
        seenRows[k][m] = true;
        charCount += 1;
      }
    }
  }
  
  /**
   * Like recordChars for one character, but it also returns the width; measuring here still adds
   * the character to /W and charCount.
   */
  public int getCharWidth(char ch)
  {
    int m = ch / 256;
    int n = ch % 256;
    int j = 0;
    if (null == seenRows[m])
    {
      seenRows[m] = new boolean[256];
      widthRows[m] = new short[256];
      for (int k = 0; k < 256; k++)
      {
        seenRows[m][k] = false;
        widthRows[m][k] = 0;
      }
    }
    if (!seenRows[m][n])
    {
      int i = fontMetrics.charWidth(ch);
      if (('\uff00' <= ch) && (ch <= '\uffef'))
      {
        int fullWidthFormWidth = i;
      }
      com.dranetor.reports.common.debug.Assert.check((i <= 32767) && (i >= -32768));
      widthRows[m][n] = ((short)i);
      seenRows[m][n] = true;
      charCount += 1;
      j = i;
    }
    else
    {
      j = widthRows[m][n];
    }
    return j;
  }
  
  /**
   * Glyph indices and glyph vectors record no widths, so only text passed to recordChars or
   * measured through getCharWidth reaches /DW and /W.
   */
  public void acceptShorts(short[] values) {}
  
  public void acceptGlyphs(GlyphVector glyphs) {}
  
  public float getFontSize()
  {
    return fontMetrics.getFont().getSize2D();
  }
  
  public Rectangle2D getStringBounds(String text)
  {
    return fontMetrics.getFont().getStringBounds(text, renderContext);
  }
}
