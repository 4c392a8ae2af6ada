/*
 * Reads and writes one highlighting entry (endpoint kind, two endpoints, range type, foreground
 * and background colors, and color type) against a record archive. The static load scans record
 * headers until it meets one of four accepted type ids, then builds the matching subclass. For id
 * 191 the endpoints are parsed here by readEndpoints using the owner's data field value type; for
 * the others the subclass reads its own content. writeFields and readFields store the shared
 * fields in a 191 record. Each stored color int carries two extra flag bits, which are decoded
 * into booleans and later turned into formula text by colorToText.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ArchiveVersionException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.formula.FormulaSyntax;
import com.dranetor.reports.common.value.ColorValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Base class of the highlighting items. An item holds the endpoints, range type and colors
 * of one highlighting entry; the subclasses read and write their own content.
 */
public abstract class HighlightingItem
{
  public HighlightingItem () {}
  // Fields
  protected EndpointKind leftEndpointKind = EndpointKind.DEFAULT;
  /**
   * Both endpoints stay null until a read fills them; readEndpoints throws if either one is still
   * null when it finishes.
   */
  protected ReportFieldBase leftEndpoint = null;
  protected ReportFieldBase rightEndpoint = null;
  protected RangeType rangeType = RangeType.DEFAULT;
  protected ColorValue foregroundColor = null;
  protected ColorValue backgroundColor = null;
  /**
   * Bit 25 marks a color that uses the default and bit 26 one that uses the system color, e.g. a
   * color int 0x000000FF with the default flag is stored as 0x020000FF.
   */
  static private int LEFT_FLAG_BITS =  1 << 25;
  static private int RIGHT_FLAG_BITS =  1 << 26;
  /**
   * Starting as default and not system means an item that was never read reports null color text.
   */
  private boolean foregroundUsesDefault = true, foregroundUsesSystem = false;
  private boolean backgroundUsesDefault = true, backgroundUsesSystem = false;
  protected ColorType  colorType = ColorType.DEFAULT;

  abstract void writeContent ( ITslvOutputRecordArchive db, ReportDefinition pRD ) throws ReportException, ArchiveException;
  /**
   * Loads a subclass of <code>HighlightingItem</code> by inspecting <i>data</i>, creating
   * the appropriate subclass and deferring further loading of data to that subclass.
   *
   * @param r  -- input stream
   * @param pRD -- report definition passed on to the subclass
   * @param pOwner -- owner of the highlighting
   *
   * @return Never returns null. On error an exception is thrown.
   */

  static HighlightingItem load ( ITslvInputRecordArchive r, ReportDefinition pRD, LayoutElement pOwner ) throws ReportException, ArchiveException
  {
    HighlightingItem hi = null;
    RecordInfo                 inGroup = new RecordInfo ();
    RecordInfo               ot = null;
    // Each pass reads one header into inGroup. Ids 191, 340, 341 and 342 end the scan, 101 ends
    // the group with no item and is an error, and any other record is skipped.
    for ( boolean fin = false; fin == false; )
    {
      ot = r.readNextHeader ( inGroup );
      switch ( ot.typeId )
      {
        case 191 :
        case 340 :
        case 341 :
        case 342 :
          fin = true;
          continue;
        case 101 :
          throw new ReportException ( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );
        default:
          r.skipRecord ();
          continue; // again
      }
    }

    // records of a newer format version can't be read
    if ( inGroup.version > 1792 )
      throw new ArchiveVersionException ( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );

    // Only the 191 record takes the readEndpoints path.
    boolean sixSever = false;
    switch ( ot.typeId )
    {
      case 191:
        sixSever = true;
        hi = new ExpressionHighlightingItem ();
        break;
      case 340:
        hi = new ExpressionHighlightingItem ();
        break;
      case 341:
        hi = new HeaderHighlightingItem ();
        break;
      case 342:
        hi = new ContentHighlightingItem ();
        break;
      // The scan loop only exits on the four handled ids, so this branch is reached only if those
      // two lists disagree.
      default :
       {
         CrystalAssert.check ( false, "Error Loading HighlightingItem" );
         throw new ReportException ( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );
       }
    }; // switch

    if ( sixSever )
    {
      // the older record keeps its endpoints as plain numbers, read with the owner's value type
      hi.readEndpoints ( r, pOwner.getDataField ().getValueType () );
    }
    else
    {
      hi.readContent ( r, pRD );
    }
    return hi;
  } // load ()

  /**
   * Reads the kind, then two endpoint strings parsed as doubles and multiplied by 100, so "0.25"
   * becomes 25.0. Next come the range type, both color ints and the color type, read in that
   * order.
   */
  private void readEndpoints ( ITslvInputRecordArchive r, ValueType vt ) throws ArchiveException, ReportException
  {
    leftEndpointKind = EndpointKind.fromInt ( r.loadInt16s() );
    String f = r.loadString();
    String s = r.loadString();
    try
    {
      java.lang.Double dFirst = new java.lang.Double ( f );
      java.lang.Double dSecond = new java.lang.Double ( s );

      // stored as fractions (e.g 0.25), kept as percentages (25%)
      dFirst = dFirst.valueOf ( dFirst.doubleValue() * 100 );
      dSecond = dSecond.valueOf ( dSecond.doubleValue() * 100 );

      // CURRENCY gives currency fields; any other numeric type gives number fields marked
      // percentile unless the type is NUMBER. A non-numeric type leaves both endpoints null, so
      // the finally block rejects it.
      if ( vt == ValueType.CURRENCY  )
      {
        leftEndpoint = new CurrencyField (dFirst.doubleValue() );
        rightEndpoint = new CurrencyField (dSecond.doubleValue() );
      }
      else if ( vt.isNumeric () )
      {
        boolean isPercentile = vt != ValueType.NUMBER;
        leftEndpoint = new NumberField(dFirst.doubleValue(), isPercentile);
        rightEndpoint = new NumberField(dSecond.doubleValue(), isPercentile);
      }

      rangeType = RangeType.fromInt ( r.loadInt16s() );

      int highlightColors = r.loadInt32();
      foregroundColor = ColorValue.fromInt ( highlightColors );
      foregroundUsesDefault = 0 != ( LEFT_FLAG_BITS & highlightColors );
      foregroundUsesSystem = 0 != ( RIGHT_FLAG_BITS & highlightColors );

      highlightColors = r.loadInt32();
      backgroundColor = ColorValue.fromInt ( highlightColors );
      backgroundUsesDefault = 0 != ( LEFT_FLAG_BITS & highlightColors );
      backgroundUsesSystem = 0 != ( RIGHT_FLAG_BITS & highlightColors );

      colorType = ColorType.fromInt ( r.loadInt16s() );

      // Drops whatever is left of the record, so the archive is positioned after it.
      r.skipRecord();
    }

    catch ( java.lang.NumberFormatException nfe )
    {
      // A string that does not parse as a double is logged and reported as a load error.
      ExceptionLogger.log( nfe );
      throw new ReportException ( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );
    }
    finally
    {
      if ( leftEndpoint == null || rightEndpoint == null )
        throw new ReportException ( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );
    }
  } // readEndpoints ()

  /**
   * Subclasses deferred part of loading to this point and read the signature(s). See the individual
   * subclasses for details.
   *
   * @param pRDB -- Owner of the highlighting
   */
  abstract void readContent ( ITslvInputRecordArchive r, ReportDefinition pRDB ) throws ReportException, ArchiveException;

  EndpointKind getLeftEndpointKind () { return leftEndpointKind; }
  ReportFieldBase getLeftEndpoint()  { return leftEndpoint; }
  ReportFieldBase getRightEndpoint ()  { return rightEndpoint; }
  RangeType getRangeType () { return rangeType; }
  ColorValue getForegroundColor () { return foregroundColor; }
  ColorValue getBackgroundColor () { return backgroundColor; }

  public boolean isDynamic()
  {
    return false;
  }



  /**
   * Writes a 191 record. When slotFlag is true, the endpoints follow the kind as version-8 values,
   * and each endpoint must report it can be saved that way. When it is false, they are saved after
   * the color type, which is the order readFields expects.
   */
  void writeFields ( ITslvOutputRecordArchive ds, final boolean slotFlag ) throws ReportException, ArchiveException
  {
    ds.startRecord ( 191
            , 1792
            , 4 );

    ds.storeInt16s( leftEndpointKind.toInt() );
    if ( slotFlag )
    {
      CrystalAssert.check ( leftEndpoint.canBeSavedAsVersion8(),
              "Failed Assert: leftEndpoint.canBeSavedAsVersion8 ()" );
      ds.writeValue( leftEndpoint.getVersion8Value() );
      CrystalAssert.check ( rightEndpoint.canBeSavedAsVersion8(),
              "Failed Assert: rightEndpoint.canBeSavedAsVersion8 ()" );
      ds.writeValue( rightEndpoint.getVersion8Value() );
    }
    ds.storeInt16s( rangeType.toInt() );

    // Default takes precedence over system, so at most one of the two flag bits is added to a
    // stored color.
    int highlightColors = foregroundColor.toInt();
    if ( foregroundUsesDefault )
      highlightColors |= LEFT_FLAG_BITS;
    else if ( foregroundUsesSystem )
      highlightColors |= RIGHT_FLAG_BITS;
    ds.storeInt32 ( highlightColors );

    highlightColors = backgroundColor.toInt();
    if ( backgroundUsesDefault )
      highlightColors |= LEFT_FLAG_BITS;
    else if ( backgroundUsesSystem )
      highlightColors |= RIGHT_FLAG_BITS;
    ds.storeInt32 ( highlightColors );

    ds.storeInt16s( colorType.toInt() );

    // Endpoints are written last here so that ReportFieldBase.load in readFields finds them after
    // the color type.
    if ( slotFlag == false )
    {
      leftEndpoint.save ( ds );
      rightEndpoint.save ( ds );
    }
    ds.endRecord();
  } // writeFields ()


  /**
   * Loads a 191 record and reads kind, range type, both colors, color type and then the two
   * endpoints. This matches writeFields called with slotFlag false. Any remaining bytes in the
   * record are skipped.
   */
  void readFields ( ITslvInputRecordArchive r ) throws ReportException, ArchiveException
  {
    r.loadRecord ( 191
            , 1792
            , 101 );

    leftEndpointKind = EndpointKind.fromInt( r.loadInt16s() );
    rangeType = RangeType.fromInt( r.loadInt16s() );

    // Decoding mirrors writeFields: the flags come from bits 25 and 26, and the color value from
    // ColorValue.fromInt.
    int highlightColors = r.loadInt32();
    foregroundColor = ColorValue.fromInt ( highlightColors );
    foregroundUsesDefault = 0 != ( LEFT_FLAG_BITS & highlightColors );
    foregroundUsesSystem = 0 != ( RIGHT_FLAG_BITS & highlightColors );

    highlightColors = r.loadInt32();
    backgroundColor = ColorValue.fromInt ( highlightColors );
    backgroundUsesDefault = 0 != ( LEFT_FLAG_BITS & highlightColors );
    backgroundUsesSystem = 0 != ( RIGHT_FLAG_BITS & highlightColors );

    colorType = ColorType.fromInt( r.loadInt16s() );

    leftEndpoint = ReportFieldBase.load( r );
    rightEndpoint = ReportFieldBase.load( r );
    r.skipRecord();
  }



  abstract String getFormulaText();

  public ColorType getColorType()
  {
    return this.colorType;
  }

  /**
   * Returns null for a default color, "NoColor" for a system color, and otherwise the color int
   * formatted as a numeric formula literal. Default is tested first, so if both flags are set the
   * result is null.
   */
  static private String colorToText ( ColorValue pColor
          , boolean pColorUsesDefault
          , boolean pColorUsesSystem )
  {
    if ( pColorUsesDefault )
      return null;

    if ( pColorUsesSystem )
      return "NoColor";

    NumberValue nv = NumberValue.fromLong ( pColor.toInt() );
    return ValueFormatter.toNumericFormulaText (
            ValueType.NUMBER, nv, FormulaSyntax.DEFAULT);

  }

  /**
   * Formula text for the foreground color, or null when it uses the default.
   */
  public String getForegroundColorText ()
  {
    return colorToText ( foregroundColor
            , foregroundUsesDefault, foregroundUsesSystem );
  }

  /**
   * Formula text for the background color, or null when it uses the default.
   */
  public String getBackgroundColorText ()
  {
    return colorToText ( backgroundColor
            , backgroundUsesDefault, backgroundUsesSystem );
  }


} // class HighlightingItem
