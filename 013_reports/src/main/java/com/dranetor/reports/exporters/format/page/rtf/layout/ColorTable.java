package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.logging.LogLevel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the Color information to be exported to the RTF
 */
public class ColorTable extends RtfElement
{
  /** identifies the initial capacity of the list */
  private static final int initialCapacity = 64;
  /** the list; keeps the colors in insertion order*/
  private final List colors;
  /** colors are entered in a hash for optimal searching. */
  private final Hashtable colorIndex;

  /**
   * Supplies the logger and the shared output buffer used for debug messages.
   */
  protected final ReportOptions context;

  /**
   * Scratch buffer, emptied at the start of every colorToRtf call.
   */
  private final StringBuffer buffer = new StringBuffer();

  private static final String redKeyword    = "\\red";
  private static final String greenKeyword  = "\\green";
  private static final String blueKeyword   = "\\blue";

  /**
   * Creates the ColorTable with an initial capacity set by initialCapacity
   * @param context supplies the logger
   */
  public ColorTable (ReportOptions context)
  {
    this.context = context;
    colors = new ArrayList(initialCapacity);
    colorIndex = new Hashtable(initialCapacity);
  }

  /**
   * Adds a new Color to the Table, if it is not there
   * @param color the new Color
   * @return the index of the Color, or -1 if it was not added
   */
  public int getOrAddColor (Color color)
  {
    // The lookup key is Color.getRGB, which includes alpha. Colors that differ only in alpha are
    // therefore separate entries.
    int newColorNumber = indexOfColor(color);

    // already there?
    if (newColorNumber >= 0)
      return newColorNumber;

    // try to add it
    if (!colors.add(color))
      return -1;

    // The index is the list position, so the hash and the list agree only while colors are
    // appended and never removed. For example, the third distinct color gets index 2.
    newColorNumber = colors.size() - 1;
    // enter the new Color in the hash
    colorIndex.put(new Integer(color.getRGB()), new Integer(newColorNumber));
    return newColorNumber;
  }

  /**
   * Adds a new Color to the Table, if it is not there
   * @param r the red component
   * @param g the green component
   * @param b the blue component
   * @return the index of the Color, or -1 if it was not added
   */
  public int getOrAddColorRgb (int r, int g, int b)
  {
    // Each component must be 0 to 255, or the Color constructor throws IllegalArgumentException.
    return getOrAddColor(new Color(r,g,b));
  }

  /**
   * Return the index of the Color in the Table
   * @param toBeSearched the color to be found
   * @return index of the color in the list, or -1 if not found
   */
  public int indexOfColor (Color toBeSearched)
  {
    // no point searching 0 length table
    if (0 == colorIndex.size())
    {
      // An empty table can hold no match.
      return -1;
    }

    // search in the hash for an Integer representation of the Color;
    Integer colorNumber = (Integer) colorIndex.get(new Integer(toBeSearched.getRGB()));

    // if not found, return -1
    if (null == colorNumber)
      return -1;
    // if found, return the index from the hash
    else
      return colorNumber.intValue();
  }

  /**
   * Return the index of the Color in the Table
   * @param r the red component
   * @param g the green component
   * @param b the blue component
   * @return index of the color in the list, or -1 if not found
   */
  public int indexOfRgb (int r, int g, int b)
  {
    return indexOfColor(new Color(r,g,b));
  }

  /**
   * Checks if the Color is in the Table
   * @param r the red component
   * @param g the green component
   * @param b the blue component
   * @return true if the color is there, ow false
   */
  public boolean containsRgb (int r, int g, int b)
  {
    return indexOfRgb(r,g,b) >= 0;
  }

  /**
   * Checks if the Color is in the Table
   * @param toBeSearched the color to be found
   * @return true if the color is there, ow false
   */
  public boolean containsColor (Color toBeSearched)
  {
    return indexOfColor(toBeSearched) >= 0;
  }

  /**
   * Populates the passed array with the coordinates of the requested color
   * @param index the requested index of the color to be filled in the array
   * @param weH the array that will record the color coordinates (r g b)
   * @throws ArrayIndexOutOfBoundsException
   * @throws NullPointerException
   */
  public void getColorComponents (int index,int [] weH)
      throws ArrayIndexOutOfBoundsException, NullPointerException
  {
    // check if the array is null, or not big enough
    if (null == weH)
      throw new NullPointerException();
    else if (weH.length < 3)
      throw new ArrayIndexOutOfBoundsException(
          "an array of size < 3 was passed to ColorTable.getColor()");

    // get the color and populate the array
    Color color = (Color)colors.get(index);
    // An index outside the list makes colors.get throw before any element of weH is changed.
    weH[0] = color.getRed();
    weH[1] = color.getGreen();
    weH[2] = color.getBlue();
  }

  /**
   * Get the color at the specified index
   * @param index the index of the requested color in the list
   * @return a color at the specified location
   * @throws ArrayIndexOutOfBoundsException if the index is out of bounds
   */
  public Color getColor (int index) throws ArrayIndexOutOfBoundsException
  {
    return (Color) colors.get(index);
  }

  /**
   * @return a string listing the colors of the table
   */
  public String toString()
  {
    return colors.toString();
  }

  public String colorToRtf (Color paramColor)
  {
    // For example, Color(255,0,0) gives \red255\green0\blue0; and the next call overwrites the
    // buffer.
    buffer.delete(0,buffer.length());
    buffer.append(redKeyword).append(paramColor.getRed());
    buffer.append(greenKeyword).append(paramColor.getGreen());
    buffer.append(blueKeyword).append(paramColor.getBlue()).append(';');
    return buffer.toString();
  }

  /**
   * Writes the color table contents to file
   * @param out the RTFWriter that writes all to the file
   * @throws IOException if the fileWriter issues one
   * @throws ReportException if there is an internal error
   */
  public void writeTo (RtfWriter2 out)
      throws IOException, ReportException
  {
    // if there are no Colors in the table, do nothing
    if (colors.size() == 0)
    {
      // An empty table writes nothing, not even the \colortbl group.
      return;
    }

    // write the RTF header information
    out.writeControlWord("\\colortbl");

    //log the number of colors in the table
    context.getLogger().logInfo("writing color table...");
    // The debug check is made once and reused for every color in the loop.
    boolean isDebugLevelEnabled = context.getLogger().isEnabled( LogLevel.DEBUG );
    if (isDebugLevelEnabled)
    {
      context.getLogger().logDebugMessage(context.clearOutputBuffer().append("numColors=").append(colors.size()));
    }

    // write the color table
    for (Iterator i = colors.iterator();i.hasNext();)
    {
      // Colors are written in list order, so each color's position in the written table equals the
      // index getOrAddColor returned.
      Color col = (Color) i.next();
      if (isDebugLevelEnabled)
      {
        context.getLogger().logDebugMessage(col.toString());
      }
      String rtfColorString;
      out.writeInteger(rtfColorString = colorToRtf(col));
    }

    // finish
    out.endGroup();
  }
}
