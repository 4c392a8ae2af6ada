/*
 * Builds the RTF markup for one drawing shape. The constructor and reset fill a property table
 * with the shape's type code, a behind-document flag and a z-order of 2. The apply methods then
 * turn fill, border, line-style, drop-shadow, hyperlink and tooltip data from the report model
 * into more named properties. writeShape emits a {\shp{\*\shpinst ...}} group holding the position
 * words, the header flags and all stored properties. Text values are kept directly in a
 * java.util.Properties keyed by the property name. Binary values go into the blobs map under a
 * generated key, and the property holds only that key, so the writer can find the bytes and their
 * optional header and footer text, then write them as hex.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.CommonUtils;
import com.jalrolor.reports.common.Twip;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

abstract class RTFShapeObject extends RTFObject
{
  /**
   * A constant for the numeric shape type code that the constructor and reset store as the
   * shapeType property. There is one shared instance per known code, so identity comparison with
   * == works, as applyAdornments does for line.
   */
  public static final class RTFShapeType
  {
    private final int code;
    public static final int userDefinedCode = 0;
    public static final int rectangleCode = 1;
    public static final int roundRectCode = 2;
    public static final int ovalCode = 3;
    public static final int lineCode = 20;
    public static final int pictureCode = 75;
    public static final RTFShapeType userDefined = new RTFShapeType(0);
    public static final RTFShapeType rectangle = new RTFShapeType(1);
    public static final RTFShapeType roundRect = new RTFShapeType(2);
    public static final RTFShapeType oval = new RTFShapeType(3);
    public static final RTFShapeType line = new RTFShapeType(20);
    public static final RTFShapeType picture = new RTFShapeType(75);
    
    private RTFShapeType(int i)
    {
      code = i;
    }
    
    public int getCode()
    {
      return code;
    }
    
    /**
     * Maps a numeric code back to its shared constant, so the result can be compared with ==.
     */
    public static final RTFShapeType fromCode(int code)
    {
      switch (code)
      {
        case 0:
          return userDefined;
        case 1:
          return rectangle;
        case 2:
          return roundRect;
        case 3:
          return oval;
        case 20:
          return line;
        case 75:
          return picture;
      }
      // The assertion reports an unknown code. If it returns, a new instance is made that is not
      // == to any constant, and its toString gives "unknown".
      CrystalAssert.ASSERT(false);
      return new RTFShapeType(code);
    }
    
    /**
     * Gives a readable name for logs. The RTF output writes getCode as a decimal string, not this
     * name.
     */
    @Override
    public final String toString()
    {
      switch (code)
      {
        case 0:
          return "userdef";
        case 1:
          return "rectangle";
        case 2:
          return "roundRect";
        case 3:
          return "oval";
        case 20:
          return "line";
        case 75:
          return "picture";
      }
      return "unknown";
    }
  }
  
  /**
   * Identifies one shape property. Its toString name is both the key in shapeProperties and the
   * text written inside the \sn group, so changing a name in toString changes the generated RTF.
   */
  public static final class RTFShapeProperty
  {
    private final int propertyId;
    public static final int shapeTypeId = 1;
    public static final int fillColorId = 2;
    public static final int fillTypeId = 3;
    public static final int lineColorId = 4;
    public static final int fFilledId = 5;
    public static final int fLineId = 6;
    public static final int fBehindDocumentId = 7;
    public static final int lineWidthId = 8;
    public static final int lineStyleId = 9;
    public static final int lineDashingId = 10;
    public static final int shadowColorId = 11;
    public static final int shadowOffsetXId = 12;
    public static final int shadowOffsetYId = 13;
    public static final int fShadowId = 14;
    public static final int adjustValueId = 15;
    public static final int pihlShapeId = 16;
    public static final int wzTooltipId = 17;
    public static final int fIsButtonId = 18;
    public static final int pibId = 19;
    public static final int cropFromTopId = 20;
    public static final int cropFromBottomId = 21;
    public static final int cropFromLeftId = 22;
    public static final int cropFromRightId = 23;
    public static final RTFShapeProperty shapeType = new RTFShapeProperty(1);
    public static final RTFShapeProperty fillColor = new RTFShapeProperty(2);
    public static final RTFShapeProperty fillType = new RTFShapeProperty(3);
    public static final RTFShapeProperty lineColor = new RTFShapeProperty(4);
    public static final RTFShapeProperty fFilled = new RTFShapeProperty(5);
    public static final RTFShapeProperty fLine = new RTFShapeProperty(6);
    public static final RTFShapeProperty fBehindDocument = new RTFShapeProperty(7);
    public static final RTFShapeProperty lineWidth = new RTFShapeProperty(8);
    public static final RTFShapeProperty lineStyle = new RTFShapeProperty(9);
    public static final RTFShapeProperty lineDashing = new RTFShapeProperty(10);
    public static final RTFShapeProperty shadowColor = new RTFShapeProperty(11);
    public static final RTFShapeProperty shadowOffsetX = new RTFShapeProperty(12);
    public static final RTFShapeProperty shadowOffsetY = new RTFShapeProperty(13);
    public static final RTFShapeProperty fShadow = new RTFShapeProperty(14);
    public static final RTFShapeProperty adjustValue = new RTFShapeProperty(15);
    public static final RTFShapeProperty pihlShape = new RTFShapeProperty(16);
    public static final RTFShapeProperty wzTooltip = new RTFShapeProperty(17);
    public static final RTFShapeProperty fIsButton = new RTFShapeProperty(18);
    public static final RTFShapeProperty pib = new RTFShapeProperty(19);
    public static final RTFShapeProperty cropFromTop = new RTFShapeProperty(20);
    public static final RTFShapeProperty cropFromBottom = new RTFShapeProperty(21);
    public static final RTFShapeProperty cropFromLeft = new RTFShapeProperty(22);
    public static final RTFShapeProperty cropFromRight = new RTFShapeProperty(23);
    
    private RTFShapeProperty(int i)
    {
      this.propertyId = i;
    }

    public int getId()
    {
      return propertyId;
    }
    
    /**
     * Returns the shared constant for an id. After the assertion, an unmatched id gets a fresh
     * instance whose name is "unknown", so every such property would share one key.
     */
    public static final RTFShapeProperty fromId(int id)
    {
      switch (id)
      {
        case 1:
          return shapeType;
        case 2:
          return fillColor;
        case 3:
          return fillType;
        case 4:
          return lineColor;
        case 5:
          return fFilled;
        case 6:
          return fLine;
        case 7:
          return fBehindDocument;
        case 8:
          return lineWidth;
        case 9:
          return lineStyle;
        case 10:
          return lineDashing;
        case 11:
          return shadowColor;
        case 12:
          return shadowOffsetX;
        case 13:
          return shadowOffsetY;
        case 14:
          return fShadow;
        case 15:
          return adjustValue;
        case 16:
          return pihlShape;
        case 17:
          return wzTooltip;
        case 18:
          return fIsButton;
        case 19:
          return pib;
        case 20:
          return cropFromTop;
        case 21:
          return cropFromBottom;
        case 22:
          return cropFromLeft;
        case 23:
          return cropFromRight;
      }
      // anything added to property enum should be handled above
      CrystalAssert.ASSERT(false);
      return new RTFShapeProperty(id);
    }
    
    /**
     * Names must stay unique per id, because two ids with the same name would overwrite each
     * other's value in shapeProperties.
     */
    @Override
    public final String toString()
    {
      switch (propertyId)
      {
        case 1:
          return "shapeType";
        case 2:
          return "fillColor";
        case 3:
          return "fillType";
        case 4:
          return "lineColor";
        case 5:
          return "fFilled";
        case 6:
          return "fLine";
        case 7:
          return "fBehindDocument";
        case 8:
          return "lineWidth";
        case 9:
          return "lineStyle";
        case 10:
          return "lineDashing";
        case 11:
          return "shadowColor";
        case 12:
          return "shadowOffsetX";
        case 13:
          return "shadowOffsetY";
        case 14:
          return "fShadow";
        case 15:
          return "adjustValue";
        case 16:
          return "pihlShape";
        case 17:
          return "wzTooltip";
        case 18:
          return "fIsButton";
        case 19:
          return "pib";
        case 20:
          return "cropFromTop";
        case 21:
          return "cropFromBottom";
        case 22:
          return "cropFromLeft";
        case 23:
          return "cropFromRight";
        default:
          return "unknown";
      }
    }
  }
  
  public static final int defaultWidth  = 3750;
  public static final int defaultHeight = 10800;
  public static final float lineWidthScale = 2.88f;
  public static final int defaultMargin = 1500;
  
  /**
   * Kept so that reset can restore the shapeType property and applyAdornments can always draw a
   * line shape, with or without borders.
   */
  protected final RTFShapeType shapeType;
  private boolean hyperlinkApplied;
  private boolean dropShadowApplied;
  
  /**
   * Seeds the z-order and the two properties every shape starts with. reset repeats exactly these
   * steps, so a change here must be made there too.
   */
  public RTFShapeObject(RTFPage page, RTFShapeType shapetype)
  {
    super(page);
    shapeType = shapetype;
    this.dropShadowApplied = false;
    this.hyperlinkApplied = false;
    setZOrder(2);
    setProperty(RTFShapeProperty.shapeType, Integer.toString(shapetype.getCode()));
    setProperty(RTFShapeProperty.fBehindDocument, "1");
  }

  @Override
  public boolean isHyperlinkApplied()
  {
    return this.hyperlinkApplied;
  }
  
  public boolean isDropShadowApplied()
  {
    return dropShadowApplied;
  }
  
  /**
   * Reused by each getPositionString call to avoid a new builder per shape. The caller receives a
   * separate String copy.
   */
  protected final StringBuilder positionBuffer = new StringBuilder();
  /**
   * The four %i slots are filled in order with left, top, bottom (top + height) and right (left +
   * width).
   */
  protected static final String positionFormat = "\\shpleft%i\\shptop%i\\shpbottom%i\\shpright%i\\shpbxpage\\shpbypage";
  /**
   * Example: left 100, top 200, width 300 and height 50 produce
   * \shpleft100\shptop200\shpbottom250\shpright400\shpbxpage\shpbypage.
   */
  protected String getPositionString()
  {
    // Empties the reused builder first, since formatting writes into it and old text would
    // otherwise stay in front.
    positionBuffer.delete(0, positionBuffer.length());
    
    // %i integer
    getPage().getJavaPrintf().formatInto(positionBuffer, positionFormat,
                                    getPage().getJavaPrintfParameters().clear()
                                    .add(getLeft()).add(getTop()).add(getTop() + getHeight()).add(getLeft() + getWidth()));
    return positionBuffer.toString();
  }
  
  protected static final String shapeFlags = "\\shpfblwtxt1\\shpwrk0\\shpwr3\\shpfhdr0";
  /**
   * Joins the z-order word (empty when the z-order is negative) with the fixed flag words. With
   * z-order 2 the result starts with \shpz2.
   */
  protected String getShapeHeader()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getZOrderString());
    buffer.append(shapeFlags);
    return buffer.toString();
  }

  /**
   * -1 is only the starting value, because the constructor and reset both set 2. Calling
   * setZOrder(-1) later drops the \shpz word from the header.
   */
  protected int zOrder = -1;  // negative value means we don't use zOrder
  public int getZOrder()
  {
    return zOrder;
  }
  public void setZOrder(int order)
  {
    zOrder = order;
  }
  protected static final String zOrderPrefix = "\\shpz";
  /**
   * Example: zOrder 5 gives "\shpz5", while any negative value gives an empty string.
   */
  protected String getZOrderString()
  {
    if (zOrder < 0)
    {
      return "";
    }
    return zOrderPrefix + zOrder;
  }
  
  /**
   * Returns the object to its just-constructed state so it can be reused for another report
   * object. It drops all properties and blob data, clears both flags, and sets the z-order and the
   * two starting properties again.
   */
  @Override
  public void reset()
  {
    shapeProperties.clear();

    // release the BLOB buffers before dropping them
    if ( blobs.size() > 0 )
    {
      Iterator blobIterator = blobs.keySet().iterator();
      while( blobIterator.hasNext() )
      {
        String bufferName = (String)blobIterator.next();
        // Only data entries hold ByteArray values. Header and footer entries hold Strings under
        // prefixes that do not start with blobPrefix, so this check keeps the cast off them.
        if ( bufferName.startsWith( blobPrefix ) )
        {
          CommonUtils.ByteArray buffer = (CommonUtils.ByteArray)blobs.get(bufferName);
          if ( null != buffer )
          {
            buffer.clear();
          }
        }
      }
      // The map is cleared only after each byte buffer has been emptied. An empty map needs
      // neither step.
      blobs.clear();
    }
    
    dropShadowApplied = false;
    this.hyperlinkApplied = false;
    setZOrder(2);
    setProperty(RTFShapeProperty.shapeType, Integer.toString(shapeType.getCode()));
    setProperty(RTFShapeProperty.fBehindDocument, "1");
  }

  // Key = RTFShapeProperty's name
  // Value = RTFShapeProperty's value or blob key
  protected Properties shapeProperties = new Properties();
  
  // Key = blob key, blob header key or blob footer key
  // Value = Blob Buffer, blob header or blob footer
  protected Map<String, Object> blobs = new TreeMap<>();
  protected final String blobPrefix = "#@@BLOB@@#";
  protected final String blobHeaderPrefix = "#@@BLOB_HEADER@@#";
  protected final String blobFooterPrefix = "#@@BLOB_FOOTER@@#";
  
  /**
   * Properties replaces any earlier value under the same name, so the last call wins. The debug
   * text is built only when debug logging is on.
   */
  protected void setProperty(RTFShapeProperty name, String value)
  {
    if (getLogger().isEnabled(LogLevel.DEBUG))
    {
      getLogger().logDebugMessage(getParentDocument().getBuilder()
        .append("property:").append(name.toString())
        .append(" value:").append(value));
    }

    shapeProperties.setProperty(name.toString(), value);
  }
  
  /**
   * The index is the map size before insertion, and headers and footers count toward it. Example:
   * the first blob, with header and footer, uses index 0 and leaves size 3, so the next blob uses
   * index 3. Each call adds at least one entry, so indices never repeat.
   */
  protected void setBlobProperty(RTFShapeProperty name, String blobHeader, byte[] value, String blobFooter)
  {
    int index = blobs.size();
    if (getLogger().isEnabled(LogLevel.DEBUG))
    {
      StringBuilder buffer = getParentDocument().getBuilder();
      buffer.append("property:").append(name.toString());
      if (null != value)
      {
        buffer = getParentDocument().getBuffer();
        buffer.append(" valueLength:").append(value.length);
      }
      getLogger().logDebugMessage(getParentDocument().getBuffer());
    }

    // The property value stores only the key. writeShapeProperties later tells blob keys from
    // plain values by this prefix.
    String blobKey = blobPrefix + index;
    shapeProperties.setProperty(name.toString(), blobKey);
    blobs.put(blobKey, new CommonUtils.ByteArray(value));
    
    // A header or footer is stored only when given, and writeBlobProperty2 treats a missing entry
    // as "write nothing".
    if (null != blobHeader)
    {
      String headerKey = blobHeaderPrefix + index;
      blobs.put(headerKey, blobHeader);
    }
    
    if (null != blobFooter)
    {
      String footerKey = blobFooterPrefix + index;
      blobs.put(footerKey, blobFooter);
    }
  }
  
  /**
   * Same key scheme as setBlobProperty but with no header or footer, so only the data entry is
   * added and the map grows by one.
   */
  protected void setBinaryProperty(RTFShapeProperty name, byte[] value)
  {
    if (getLogger().isEnabled(LogLevel.DEBUG))
    {
      StringBuilder buffer = getParentDocument().getBuilder();
      buffer.append("property:").append(name.toString());
      if (null != value)
      {
        buffer = getParentDocument().getBuffer();
        buffer.append(" valueLength:").append(value.length);
      }
      getLogger().logDebugMessage(getParentDocument().getBuffer());
    }

    String blobKey = blobPrefix + blobs.size();
    shapeProperties.setProperty(name.toString(), blobKey);
    blobs.put(blobKey, new CommonUtils.ByteArray(value));
  }
  
  /**
   * Returns the stored text, the blob key for binary properties, or null when the property was
   * never set or has been removed.
   */
  protected String getProperty(RTFShapeProperty name)
  {
    return shapeProperties.getProperty(name.toString());
  }

  protected void removeProperty(RTFShapeProperty name)
  {
    shapeProperties.remove(name.toString());
  }
  
  /**
   * Properties are written in the order the Properties enumeration gives, not the order in which
   * they were set.
   */
  protected void writeShapeProperties(IRTFWriter rtfWriter) throws IOException
  {
    Enumeration propEnum = shapeProperties.propertyNames();
    getLogger().logInfo( "writeShapeProperties" );
    
    while (propEnum.hasMoreElements())
    {
      String key = (String)propEnum.nextElement();
      String value = shapeProperties.getProperty(key);
      if (getLogger().isEnabled(LogLevel.DEBUG))
      {
        getLogger().logDebugMessage(getParentDocument().getBuilder()
                                      .append(key).append(" : ").append(value));
      }
      // Only the prefix separates blob references from plain values, so any value starting with
      // blobPrefix is read as a blob key.
      if (value.startsWith(blobPrefix))
      {
        writeBlobProperty2(rtfWriter, key, value);
      }
      else
      {
        writeProperty(rtfWriter, key, value);
      }
    }
  }
  
  /**
   * Writes a group of the form {\sp{\sn name}{\sv value}}. A null or empty name or value writes
   * nothing, so setting a property to "" leaves it out of the output.
   */
  protected void writeProperty(IRTFWriter rtfWriter, String sp, String sv)
  throws IOException
  {
    if ( null == sp || 0 == sp.length() )
    {
      // no "\sp" name
      return;
    }
    
    if ( null == sv ||
         0 == sv.length() )
    {
      // no "\sv" value
      return;
    }
    
    rtfWriter.openGroupWithControlWord("\\sp");
    rtfWriter.openGroupWithControlWord("\\sn");
    rtfWriter.closeGroupWithText(sp);
    rtfWriter.openGroupWithControlWord("\\sv");
    rtfWriter.closeGroupWithText(sv);
    rtfWriter.closeGroup();
  }
  
  /**
   * Writes {\sp{\sn name}{\sv header hex-data footer}}, where the header and footer are added only
   * if they were stored for this blob's index.
   */
  protected void writeBlobProperty2(IRTFWriter rtfWriter, String blobKey, String sv)
  throws IOException
  {
    if ( null == blobKey || 0 == blobKey.length() )
    {
      // no "\sp" name inside blob
      return;
    }
    
    getLogger().logInfo( "writeBlobProperty()" );
    rtfWriter.openGroupWithControlWord("\\sp");
    
    rtfWriter.openGroupWithControlWord("\\sn");
    rtfWriter.closeGroupWithText(blobKey);
    
    rtfWriter.openGroupWithControlWord("\\sv");
    // Recovers the numeric index from the key. Example: a value of blobPrefix followed by "3"
    // gives 3, which then selects the header and footer entries ending in 3.
    int blobIndex = Integer.parseInt(sv.substring(blobPrefix.length()));
    String blobHeader = (String)blobs.get(blobHeaderPrefix + blobIndex);
    String blobFooter = (String)blobs.get(blobFooterPrefix + blobIndex);
    // The key must have a data entry in blobs, because getData is called on the result with no
    // null check.
    CommonUtils.ByteArray byteArray = (CommonUtils.ByteArray)blobs.get(sv);
    
    if (null != blobHeader)
    {
      rtfWriter.writeText(blobHeader);
    }
    byte[] byteData = byteArray.getData();
    
    if (getLogger().isEnabled(LogLevel.DEBUG))
    {
      StringBuilder buffer = getParentDocument().getBuilder();
      buffer.append(" name:").append(blobKey)
            .append(" value:").append(sv);
            
      if (null != blobHeader)
      {
        buffer.append(" blobHeader:").append(blobHeader);
      }
      if (null != blobFooter)
      {
        buffer.append(" blobFooter:").append(blobFooter);
      }
      buffer.append(" data length:").append(byteData.length);
      getLogger().logDebugMessage(buffer);
    }
    
    // A writer that is also a java.io.Writer gets all the hex at once. Any other writer gets it in
    // blocks, so no single string for the whole image is built.
    if (rtfWriter instanceof Writer)
    {
      // write the hex data straight to the java.io.Writer
      CommonUtils.writeHex( byteData, (Writer)rtfWriter );
    }
    else
    {
      // write the hex data in blocks
      final int bufferSize = 1024; 
      
      // Sized for two hex characters per source byte in a full 1024-byte block.
      StringBuilder hexBuffer = new StringBuilder(bufferSize*2);
      // Example: 2500 bytes are written as blocks of 1024, 1024 and 452. Empty data skips the loop
      // and writes no hex.
      for( int srcOffset = 0, hexLength = byteData.length; hexLength > 0; )
      {
        int curLength;
        if ( hexLength > bufferSize )
        {
          curLength = bufferSize;
        }
        else
        {
          // less than the allocated buffer
          curLength = hexLength;
        }
        CommonUtils.appendHexRange( byteData, srcOffset, curLength, hexBuffer );
        rtfWriter.writeText(hexBuffer.toString());
        
        srcOffset += curLength; // next block start
        hexLength -= curLength;
        // Emptied after each block so the next block does not repeat earlier hex.
        hexBuffer.delete(0,hexBuffer.length());
      };
    }
    
    if (null != blobFooter)
    {
      rtfWriter.writeText(blobFooter);
    }
    // The two closes end the \sv group and then the \sp group opened at the start.
    rtfWriter.closeGroup();
    
    rtfWriter.closeGroup();
  }

  /**
   * The parent call runs first because getFillColor reads the fill it sets. A colour gives a
   * solid, filled shape with its colour reference as a decimal string. No colour only clears the
   * filled flag and leaves fillColor and fillType unset.
   */
  @Override
  protected void applyFillAdornments(IFCMAdornments adorn)
  {
    super.applyFillAdornments(adorn);
    Color fillColor = getFillColor();
    if (null != fillColor)
    {
      setProperty(RTFShapeProperty.fillColor, Integer.toString(ColourValue.getColorRefFromColor(fillColor)));
      setProperty(RTFShapeProperty.fillType, "0");  // 0 (solid)
      setProperty(RTFShapeProperty.fFilled, "1");   // 1 (true)
    }
    else
    {
      setProperty(RTFShapeProperty.fFilled, "0");   // 0 (false)
    }
  }
  
  /**
   * The border colour is registered with the document even when no line is written. Line shapes
   * always get a line. The line width is converted from the border width in twips to EMUs.
   */
  @Override
  protected void applyAdornments(IFCMAdornments adorn, IFCMReportObject obj)
  {
    super.applyAdornments(adorn, null);
    Color lineColor = getBorderColor();
    getParentDocument().addColor(lineColor);
    if (this.hasBorders() || RTFShapeType.line == shapeType)
    {
      setProperty(RTFShapeProperty.fLine, "1");
      setProperty(RTFShapeProperty.lineColor, Integer.toString(ColourValue.getColorRefFromColor(lineColor)));
      setProperty(RTFShapeProperty.lineWidth, (new Integer(Twip.TwipsToEMUs(getBorderWidth()))).toString());
    }
  }
  
  /**
   * Dotted and dashed lines keep style 0 and add a dashing value. noLine turns the line flag off
   * instead of setting a style. Any value not listed leaves the properties unchanged.
   */
  protected void setLineStyle(LineStyle lineStyle)
  {
    switch (lineStyle)
    {
      case singleLine :
        setProperty(RTFShapeProperty.lineStyle, "0");
        break;
      case doubleLine :
        setProperty(RTFShapeProperty.lineStyle, "1");
        break;
      case dotLine :
        setProperty(RTFShapeProperty.lineStyle, "0");
        setProperty(RTFShapeProperty.lineDashing, "6");
        break;
      case dashLine :
        setProperty(RTFShapeProperty.lineStyle, "0");
        setProperty(RTFShapeProperty.lineDashing, "7");
        break;
      case noLine :
        setProperty(RTFShapeProperty.fLine, "0");
        break;
    }
  }
  
  /**
   * Does nothing when the adornment has no drop shadow, leaving the flag as it was. Otherwise the
   * offsets are converted from twips to EMUs, and the shadow uses the adornment's foreground
   * colour, which is also registered with the document.
   */
  protected void applyDropShadow(IFCMAdornments adorn)
  {
    if (adorn.hasDropShadow())
    {
      setProperty(RTFShapeProperty.fShadow, "1");
      setProperty(RTFShapeProperty.shadowOffsetX, (new Integer(Twip.TwipsToEMUs(adorn.getDropShadowWidth()))).toString());
      setProperty(RTFShapeProperty.shadowOffsetY, (new Integer(Twip.TwipsToEMUs(adorn.getDropShadowHeight()))).toString());
      
      Color color =  adorn.getForeColour();
      getParentDocument().addColor(color);
      setProperty(RTFShapeProperty.shadowColor, Integer.toString(ColourValue.getColorRefFromColor(color)));
      this.dropShadowApplied = true;
    }
  }
  
  /**
   * Stores the link text twice, as both the \hlfr and \hlsrc parts of one \hl group, and marks the
   * shape as a button. The applied flag is set even when there is no link text.
   */
  @Override
  public void applyHyperlink(IFCMReportObject obj)
  {
    // Detect hyperlink
    String linkAddress = obj.getHyperlinkText();
    if (null != linkAddress && 0 != linkAddress.length())
    {
      StringBuilder buffer = new StringBuilder();
      buffer.append("{\\*\\hl {\\hlfr ").append(linkAddress).append("}")
      .append("{\\hlsrc ").append(linkAddress).append("}}");
      setProperty(RTFShapeProperty.pihlShape, buffer.toString());
      setProperty(RTFShapeProperty.fIsButton, "1");
    }
    this.hyperlinkApplied = true;
  }
  
  /**
   * An empty or null tooltip leaves any earlier wzTooltip value in place.
   */
  @Override
  public void applyReportObject(IFCMReportObject obj)
  {
    // Detect tool tip text
    String toolTipText = obj.getToolTipText();
    if (null != toolTipText && 0 != toolTipText.length())
    {
      setProperty(RTFShapeProperty.wzTooltip, toolTipText);
    }
  }
  
  @Override
  public boolean usesFullSize()
  {
    // a shape does not need the full size of the cell
    return false;
  }
  
  /**
   * Output order matters: position words, then header flags, then properties, all inside \shpinst,
   * which sits inside \shp. Each of the first two is sent as one control-word string.
   */
  protected void writeShape(IRTFWriter rtfWriter)
  throws IOException
  {
    getLogger().logInfo("ShapeObject:outputDrawingObjectToRTFWriter()");
    // start build the RTF
    
    // {\shp{\*\shpinst <positionString><shapeHeader> <shapeProperties>}}
    rtfWriter.openGroupWithControlWord("\\shp");
    
    rtfWriter.openGroupWithControlWord("\\*\\shpinst");
    
    // Position string
    rtfWriter.writeControlWord(getPositionString());
    
    // Shape flags
    rtfWriter.writeControlWord(getShapeHeader());
    
    // shape properties
    writeShapeProperties(rtfWriter);
    
    rtfWriter.closeGroup(); // \*\shpinst
    
    rtfWriter.closeGroup(); // \shp
  }
}
