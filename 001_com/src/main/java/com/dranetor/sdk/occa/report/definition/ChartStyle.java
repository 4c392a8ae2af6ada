/*
 * Holds the formatting settings of one report chart: type and subtype, legend, axis ranges and
 * divisions, grid lines, number formats, sizes, text options and template bytes. Every setter
 * wraps its assignment in an IChange handed to the shared ControllableMixin, while readElement and
 * createMember assign fields directly as XML is read. setSubtype derives the type from the
 * subtype's numeric range, and setType resets a subtype outside the new type's range and clears
 * the template when the type changes. The copy constructor, clone and copyTo copy settings between
 * styles, hasContent compares them field by field, and saveContents writes the elements that
 * readElement and createMember read back by name.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.sdk.occa.report.definition.ChartStyleSubtype;

import com.jalrolor.sdk.occa.report.definition.ChartStyleType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ChartStyle
  implements IChartStyle, IClone, IXMLSerializable, IControllable
{
  /**
   * Fields start at their declared defaults, then other.copyTo(this, true) overwrites them; when
   * other is a ChartStyle this runs the deep branch of copyTo below, so text options and template
   * bytes are copied rather than shared.
   */
  public ChartStyle(IChartStyle other)
  {
    other.copyTo(this, true);
  }
  
  public ChartStyle()
  {

  }
  
  /**
   * Starts from a default-valued style and lets copyTo fill it, so the clone goes through the same
   * setters as any other copy; with deep false the clone shares this style's text options and
   * template references.
   */
  public Object clone(boolean deep)
  {
    final ChartStyle copy = new ChartStyle();
    this.copyTo(copy, deep);
    return copy;
  }
  
  public void copyTo(Object o, boolean deep)
  {
    // A null target is rejected before any setter runs on it.
    if ( o == null )
    {
      throw new NullPointerException();
    }
    
    if ( !(o instanceof IChartStyle) )
    {
      throw new ClassCastException();
    }
    
    // The properties in this first block are set through IChartStyle setters, so they reach any
    // IChartStyle target, not only a ChartStyle.
    IChartStyle o1 = (IChartStyle)o;
    o1.setType(this.type);
    // Deep copy of the text options: when CloneUtil.canCopyTo accepts the target's existing text
    // options, the values are copied into that object and the target keeps it; otherwise the
    // target gets a deep clone. On a ChartStyle target, getTextOptions creates an empty
    // ChartTextOptions if it had none, so there is always an object to test.
    if ( this.textOptions != null && deep )
    {
      if ( CloneUtil.canCopyTo(this.textOptions, o1.getTextOptions()) )
      {
        this.textOptions.copyTo(o1.getTextOptions(),deep);
      }
      else
      {
        o1.setTextOptions((IChartTextOptions)this.textOptions.clone(true));
      }
    }
    else
    {
      // Shallow copy, or a source with no text options: the target receives the same reference,
      // including null.
      o1.setTextOptions(this.textOptions);
    }
    o1.setEnableShowLegend(this.enableShowLegend);
    o1.setIsVertical(this.isVertical);
    o1.setDataAxisMinValue(this.dataAxisMinValue);
    o1.setDataAxisMaxValue(this.dataAxisMaxValue);
    o1.setGroupAxisGridLine(this.groupAxisGridLine);
    o1.setSeriesAxisGridLine(this.seriesAxisGridLine);
    o1.setDataAxisGridLine(this.dataAxisGridLine);
    o1.setDataValueNumberFormat(this.dataValueNumberFormat);
    o1.setEnableDataAxisAutoRange(this.dataAxisAutoRange);
    
    // The remaining properties have setters only on ChartStyle, several of them private, so from
    // here on the target must be a ChartStyle.
    if ( !(o instanceof ChartStyle) )
    {
      throw new ClassCastException();
    }
    
    ChartStyle o2 = (ChartStyle)o;
    // setSubtypeValue stores the number verbatim without recomputing the type, which was already
    // set at the top. The order matters: setType may have reset the target's subtype, for example
    // a target with subtype 0 receiving type pie gets 30, and this line then restores the source's
    // exact value, such as 31.
    o2.setSubtypeValue(this.subtype);
    o2.setY2MinValue(this.y2MinValue);
    o2.setY2MaxValue(this.y2MaxValue);
    o2.setSeriesMinValue(this.seriesMinValue);
    o2.setSeriesMaxValue(this.seriesMaxValue);
    o2.setY2AutoRange(this.y2AutoRange);
    o2.setSeriesAutoRange(this.seriesAutoRange);
    o2.setYManualDivision(this.yManualDivision);
    o2.setY2ManualDivision(this.y2ManualDivision);
    o2.setSeriesManualDivision(this.seriesManualDivision);
    o2.setChartColor(this.chartColor);
    o2.setLegendPosition(this.legendPosition);
    o2.setBarSize(this.barSize);
    o2.setPieSize(this.pieSize);
    o2.setSliceDetachment(this.sliceDetachment);
    o2.setMarkerSize(this.markerSize);
    o2.setMarkerShape(this.markerShape);
    o2.setAxisY2GridLine(this.axisY2GridLine);
    o2.setDataAxisNumberFormat(this.dataAxisNumberFormat);
    o2.setY2NumberFormat(this.y2NumberFormat);
    o2.setSeriesNumberFormat(this.seriesNumberFormat);
    o2.setYDivisionMethod(this.yDivisionMethod);
    o2.setY2DivisionMethod(this.y2DivisionMethod);
    o2.setSeriesDivisionMethod(this.seriesDivisionMethod);
    o2.setChartDataPoint(this.chartDataPoint);
    o2.setViewingAngle(this.viewingAngle);
    o2.setLegendLayout(this.legendLayout);
    o2.setTextDefaultOption(this.textDefaultOption);
    o2.setEnableDepthEffect(this.depthEffect);
    o2.setEnableShowMarkers(this.showMarkers);
    // The template is set last, after setType has possibly cleared it on a type change, so the
    // target ends with the source's template. Deep copy wraps the source's bytes in a new
    // ByteArray instead of sharing the IByteArray object; shallow copy shares the reference, which
    // may be null.
    if ( this.template != null && deep )
    {
      o2.setTemplate(new ByteArray(this.template.getBytes()));
    }
    else
    {
      o2.setTemplate(this.template);
    }
  }
  
  /**
   * Called for child elements while reading XML. ClassFactory builds the object from the element's
   * attributes, and only the TextOptions and Template results are stored here; any other element
   * name still gets the created object returned. A null result leaves the field as it was, and the
   * abort array is passed through untouched.
   */
  public Object createMember(String elementName, Attributes attrs, XMLSerializationContext nesting, Map initData, boolean[] abort)
  {
    Object reg = ClassFactory.createObject(attrs, nesting, abort) ;; 
    if ( elementName.equals("TextOptions") )
    {
      if ( reg != null )
      {
        this.textOptions = (IChartTextOptions)reg;
      }
    }
    else if ( elementName.equals("Template") )
    {
      if ( reg != null )
      {
        this.template = (IByteArray)reg;  
      }
    }
    return reg;
  }
  
  /**
   * No work is needed when an element ends; readElement has already stored each value.
   */
  public void endElement(String elementName, Map initData) {}
  
  /**
   * Shared by every setter, each of which hands its assignment to makeChange on this mixin;
   * getTextOptions also uses it to propagate the controller to text options it creates lazily.
   */
  private final ControllableMixin controllableMixin = new ControllableMixin(this);
  
  /**
   * A fresh style is bar with subtype 0, a pair that isBar accepts, so the default already
   * satisfies the type and subtype pairing that setType enforces.
   */
  private ChartStyleType type = ChartStyleType.bar;
  /**
   * Kept as a raw int; getSubtype converts it through ChartStyleSubtype.from_int on every call,
   * and hasContent compares the converted values.
   */
  private int subtype = 0;
  private ChartColor chartColor = ChartColor.COLOR;
  private boolean enableShowLegend = false;
  private LegendPosition legendPosition = LegendPosition.UPPER_RIGHT;
  private boolean isVertical = true;
  private BarSize barSize = BarSize.LARGE;
  private SizeCategory pieSize = SizeCategory.large;
  private SliceDetachment sliceDetachment = SliceDetachment.NO_DETACHMENT;
  private MarkerSize markerSize = MarkerSize.SMALL;
  private MarkerShape markerShape = MarkerShape.RECTANGLE;
  private GridType groupAxisGridLine = GridType.none;
  private GridType seriesAxisGridLine = GridType.none;
  private GridType dataAxisGridLine = GridType.major;
  private GridType axisY2GridLine = GridType.major;
  /**
   * Axis minimums and maximums all default to 0 with their auto-range flags true; neither the
   * setters nor readElement check that a minimum is below its maximum.
   */
  private double dataAxisMinValue = 0;
  private double dataAxisMaxValue = 0;
  private double y2MinValue = 0;
  private double y2MaxValue = 0;
  private double seriesMinValue = 0;
  private double seriesMaxValue = 0;
  private NumberFormat dataAxisNumberFormat = NumberFormat.customNumberFormat;
  private NumberFormat y2NumberFormat = NumberFormat.customNumberFormat;
  private NumberFormat seriesNumberFormat = NumberFormat.customNumberFormat;
  private boolean dataAxisAutoRange = true;
  private boolean y2AutoRange = true;
  private boolean seriesAutoRange = true;
  private AutoManualMode yDivisionMethod = AutoManualMode.automatic;
  private AutoManualMode y2DivisionMethod = AutoManualMode.automatic;
  private AutoManualMode seriesDivisionMethod = AutoManualMode.automatic;
  /**
   * Manual division counts default to 1 and are stored as given by setters and readElement, with
   * no range check.
   */
  private int yManualDivision = 1;
  private int y2ManualDivision = 1;
  private int seriesManualDivision = 1;
  private ChartDataPoint chartDataPoint = ChartDataPoint.NONE;
  private NumberFormat dataValueNumberFormat = NumberFormat.customNumberFormat;
  private ChartViewingAngle viewingAngle = ChartViewingAngle.STANDARD;
  private ThresholdBasis legendLayout = ThresholdBasis.percentage;
  /**
   * Stays null until getTextOptions, createMember, setTextOptions, copyTo or enumerateMembers sets
   * it.
   */
  private IChartTextOptions textOptions = null;
  /**
   * Null by default, and set back to null by setType whenever the type actually changes.
   */
  private IByteArray template = null;
  private boolean textDefaultOption = false;
  private boolean depthEffect = false;
  private boolean showMarkers = false;
  
  /**
   * The private getters in this class are used by hasContent to read another ChartStyle's fields
   * that IChartStyle does not expose.
   */
  private GridType getAxisY2GridLine()
  {
    return this.axisY2GridLine;
  }
  
  public GridType getDataAxisGridLine()
  {
    return this.dataAxisGridLine;
  }
  
  public BarSize getBarSize()
  {
    return this.barSize;
  }
  
  /**
   * Throws when the field is null. setChartColor never stores null, so only a direct assignment
   * such as the one in readElement could leave it null.
   */
  private ChartColor getChartColor()
  {
    if ( this.chartColor == null )
    {
      throw new IllegalArgumentException();
    }
    return this.chartColor;
  }
  
  public ChartDataPoint getChartDataPoint()
  {
    return this.chartDataPoint;
  }
  
  public NumberFormat getDataValueNumberFormat()
  {
    return this.dataValueNumberFormat;
  }
  
  public GridType getGroupAxisGridLine()
  {
    return this.groupAxisGridLine;
  }
  
  public boolean getIsVertical()
  {
    return this.isVertical;
  }
  
  public ThresholdBasis getLegendLayout()
  {
    return this.legendLayout;
  }
  
  public LegendPosition getLegendPosition()
  {
    return this.legendPosition;
  }
  
  public MarkerShape getMarkerShape()
  {
    return this.markerShape;
  }
  
  public MarkerSize getMarkerSize()
  {
    return this.markerSize;
  }
  
  public SizeCategory getPieSize()
  {
    return this.pieSize;
  }
  
  private boolean getSeriesAutoRange()
  {
    return this.seriesAutoRange;
  }
  
  public GridType getSeriesAxisGridLine()
  {
    return this.seriesAxisGridLine;
  }
  
  private AutoManualMode getSeriesDivisionMethod()
  {
    return this.seriesDivisionMethod;
  }
  
  private int getSeriesManualDivision()
  {
    return this.seriesManualDivision;
  }
  
  private double getSeriesMaxValue()
  {
    return this.seriesMaxValue;
  }
  
  private double getSeriesMinValue()
  {
    return this.seriesMinValue;
  }
  
  private NumberFormat getSeriesNumberFormat()
  {
    return this.seriesNumberFormat;
  }
  
  public boolean getEnableShowLegend()
  {
    return this.enableShowLegend;
  }
  
  public SliceDetachment getSliceDetachment()
  {
    return this.sliceDetachment;
  }
  
  /**
   * The stored int is converted on every call; values outside the subtype ranges, such as 1000
   * after setType's last case, are still passed to from_int.
   */
  public ChartStyleSubtype getSubtype()
  {    
    return ChartStyleSubtype.from_int(this.subtype);
  }
  
  public IByteArray getTemplate()
  {
    return this.template;
  }
  
  public boolean getTextDefaultOption()
  {
    return this.textDefaultOption;
  }
  
  /**
   * Lazy creation: the first call on a style with no text options builds a ChartTextOptions, hands
   * it to propagateController on this style's mixin and stores it, so this getter never returns
   * null. The assignment bypasses makeChange, and a style that had none will afterwards write text
   * options in saveContents.
   */
  public IChartTextOptions getTextOptions()
  {
    if ( this.textOptions == null )
    {
      this.textOptions = new ChartTextOptions();
      controllableMixin.propagateController(this.textOptions);
    }
    return this.textOptions;
  }
  
  public ChartStyleType getType()
  {
    return this.type;
  }
  
  public ChartViewingAngle getViewingAngle()
  {
    return this.viewingAngle;
  }
  
  private boolean getY2AutoRange()
  {
    return this.y2AutoRange;
  }
  
  private AutoManualMode getY2DivisionMethod()
  {
    return this.y2DivisionMethod;
  }
  
  private int getY2ManualDivision()
  {
    return this.y2ManualDivision;
  }
  
  private double getY2MaxValue()
  {
    return this.y2MaxValue;
  }
  
  private double getY2MinValue()
  {
    return this.y2MinValue;
  }
  
  private NumberFormat getY2NumberFormat()
  {
    return this.y2NumberFormat;
  }
  
  public boolean getEnableDataAxisAutoRange()
  {
    return this.dataAxisAutoRange;
  }
  
  private AutoManualMode getYDivisionMethod()
  {
    return this.yDivisionMethod;
  }
  
  private int getYManualDivision()
  {
    return this.yManualDivision;
  }
  
  public double getDataAxisMaxValue()
  {
    return this.dataAxisMaxValue;
  }
  
  public double getDataAxisMinValue()
  {
    return this.dataAxisMinValue;
  }
  
  public NumberFormat getDataAxisNumberFormat()
  {
    return this.dataAxisNumberFormat;
  }
  
  /**
   * Returns true when o holds the same settings as this style. Null or a non-IChartStyle gives
   * false. The IChartStyle properties are compared first; the ChartStyle-only fields are compared
   * only when o is a ChartStyle, so a plain IChartStyle that matches on the interface properties
   * returns true.
   */
  public boolean hasContent(Object o)
  {
    if ( o == null )
    {
      return false;
    }
    
    if ( !(o instanceof IChartStyle) )
    {
      return false;
    }
    IChartStyle o1 = (IChartStyle)o;
    if ( this.type != o1.getType() )
    {
      return false;
    }
    // Subtypes are compared through getSubtype().value() on both sides rather than through the raw
    // int field.
    if ( this.getSubtype().value() != o1.getSubtype().value() )
    {
      return false;
    }
    if ( this.enableShowLegend != o1.getEnableShowLegend() )
    {
      return false;
    }
    
    if ( this.isVertical != o1.getIsVertical() )
    {
      return false;
    }
    // Doubles are compared exactly with !=, so 0.1 + 0.2 and 0.3 count as different, and a NaN
    // value counts as different even from a NaN on the other side.
    if ( this.dataAxisMinValue != o1.getDataAxisMinValue() )
    {
      return false;
    }
    if ( this.dataAxisMaxValue != o1.getDataAxisMaxValue() )
    {
      return false;
    }
    if ( this.dataAxisAutoRange != o1.getEnableDataAxisAutoRange() )
    {
      return false ;
    }
    if ( this.groupAxisGridLine != o1.getGroupAxisGridLine() )
    {
      return false;
    }
    if ( this.seriesAxisGridLine != o1.getSeriesAxisGridLine() )
    {
      return false;
    }
    if ( this.dataAxisGridLine != o1.getDataAxisGridLine() )
    {
      return false;
    }
    if ( this.dataValueNumberFormat != o1.getDataValueNumberFormat() )
    {
      return false;
    }
    // Both sides go through getTextOptions, which creates an empty ChartTextOptions where none
    // exists, so comparing can add text options to either object, and a style without any is
    // compared as if it held default ones.
    if ( !CloneUtil.hasContent(this.getTextOptions(),o1.getTextOptions()) )
    {
      return false;
    }
    // These checks need getters that are private to this class, so they run only when o is a
    // ChartStyle.
    if ( o instanceof ChartStyle )
    {
      ChartStyle o2 = (ChartStyle)o;
      if ( this.depthEffect != o2.getEnableDepthEffect() )
      {
        return false;
      }
      if ( this.showMarkers != o2.getEnableShowMarkers() )
      {
        return false;
      }
      if ( this.textDefaultOption != o2.getTextDefaultOption() )
      {
        return false;
      }
      if ( this.y2MinValue != o2.getY2MinValue() )
      {
        return false;
      }
      if ( this.y2MaxValue != o2.getY2MaxValue() )
      {
        return false;
      }
      if ( this.seriesMinValue != o2.getSeriesMinValue() )
      {
        return false;
      }
      if ( this.seriesMaxValue != o2.getSeriesMaxValue() )
      {
        return false;
      }
      if ( this.y2AutoRange != o2.getY2AutoRange() )
      {
        return false;
      }
      if ( this.seriesAutoRange != o2.getSeriesAutoRange() )
      {
        return false;
      }
      if ( this.yManualDivision != o2.getYManualDivision() )
      {
        return false;
      }
      if ( this.y2ManualDivision != o2.getY2ManualDivision() )
      {
        return false;
      }
      if ( this.seriesManualDivision != o2.getSeriesManualDivision() )
      {
        return false;
      }
      if ( this.chartColor != o2.getChartColor() )
      {
        return false;
      }
      if ( this.legendPosition != o2.getLegendPosition() )
      {
        return false;
      }
      if ( this.barSize != o2.getBarSize() )
      {
        return false;
      }
      if ( this.pieSize != o2.getPieSize() )
      {
        return false;
      }
      if ( this.sliceDetachment != o2.getSliceDetachment() )
      {
        return false;
      }
      if ( this.markerSize != o2.getMarkerSize() )
      {
        return false;
      }
      if ( this.markerShape != o2.getMarkerShape() )
      {
        return false;
      }
      if ( this.axisY2GridLine != o2.getAxisY2GridLine() )
      {
        return false;
      }
      if ( this.dataAxisNumberFormat != o2.getDataAxisNumberFormat() )
      {
        return false;
      }
      if ( this.y2NumberFormat != o2.getY2NumberFormat() )
      {
        return false;
      }
      if ( this.seriesNumberFormat != o2.getSeriesNumberFormat() )
      {
        return false;
      }
      if ( this.yDivisionMethod != o2.getYDivisionMethod() )
      {
        return false;
      }
      if ( this.y2DivisionMethod != o2.getY2DivisionMethod() )
      {
        return false;
      }
      if ( this.seriesDivisionMethod != o2.getSeriesDivisionMethod() )
      {
        return false;
      }
      if ( this.chartDataPoint != o2.getChartDataPoint() )
      {
        return false;
      }
      if ( this.viewingAngle != o2.getViewingAngle() )
      {
        return false;
      }
      if ( this.legendLayout != o2.getLegendLayout() )
      {
        return false;
      }
      
      // When this style has a template, the comparison is delegated to ByteArray.hasContent with
      // o's template; when it has none, the two match only if o has none either.
      final IByteArray o3 = ((ChartStyle)o1).getTemplate();
      if ( this.template != null )
      {
        if ( !((ByteArray)this.template).hasContent(o3) )
        {
          return false;
        }
      }
      else if ( o3 != null )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Subtype range checks used by setType; each range matches the cases in setSubtype for that
   * type.
   */
  private boolean isThreeDRiser(int subtype) 
  {
    return 50 <= subtype && subtype <= 53;
  }

  private boolean isThreeDSurface(int subtype) 
  {
    return 60 <= subtype && subtype <= 62;
  }

  private boolean isArea(int subtype) 
  {
    // Area accepts 20 and 21; setType's reset for this range uses 21, not the lower end.
    return 20 <= subtype && subtype <= 21;
  }

  private boolean isBar(int subtype) 
  {
    return 0 <= subtype && subtype <= 2;
  }

  private boolean isBubble(int subtype) 
  {
    // Bubble, like XY scatter, gauge, gantt, funnel and histogram, accepts a single subtype value.
    return 90 == subtype;
  }

  private boolean isDoughnut(int subtype) 
  {
    return 40 <= subtype && subtype <= 42;
  }

  private boolean isLine(int subtype) 
  {
    return 10 <= subtype && subtype <= 12;
  }

  private boolean isPie(int subtype) 
  {
    return 30 <= subtype && subtype <= 33;
  }

  private boolean isRadar(int subtype) 
  {
    return 80 <= subtype && subtype <= 81;
  }

  private boolean isStock(int subtype) 
  {
    return 100 <= subtype && subtype <= 101;
  }

  private boolean isXYScatter(int subtype) 
  {
    return 70 == subtype;
  }

  private boolean isNumeric(int subtype) 
  {
    // Numeric is the widest range, six values from 110 to 115.
    return 110 <= subtype && subtype <= 115;
  }

  private boolean isGauge(int subtype) 
  {
    return 120 == subtype;
  }  

  private boolean isGantt(int subtype) 
  {
    return 130 == subtype;
  } 

  private boolean isFunnel(int subtype) 
  {
    return 140 == subtype;
  } 

  private boolean isHistogram(int subtype) 
  {
    return 150 == subtype;
  }
  
  /**
   * Dispatches on the element name and assigns fields directly, without makeChange and without the
   * type and subtype coupling of setType and setSubtype, so Type and Subtype are stored exactly as
   * written. Unrecognised names are ignored, and TextOptions and Template arrive through
   * createMember instead.
   */
  public void readElement(String elementName, String value, Attributes attrs, Map initData)
  {
    if (elementName.equals("Type"))
    {
      // The type is replaced without clearing the template or resetting the subtype, unlike
      // setType.
      this.type = ChartStyleType.from_string(value);
    }
    else if (elementName.equals("Subtype"))
    {
      // Read as a raw int with no range check; a document with Subtype 31 and Type bar keeps both
      // as written until setType or setSubtype runs.
      this.subtype = XMLConverter.getInt(value);
    }
    else if (elementName.equals("ChartColor"))
    {
      this.chartColor = ChartColor.fromName(value);
    }
    else if (elementName.equals("ShowLegend"))
    {
      this.enableShowLegend = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("LegendPosition"))
    {
      this.legendPosition = LegendPosition.fromName(value);
    }
    else if (elementName.equals("IsVerticalBar"))
    {
      this.isVertical = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("BarSize"))
    {
      this.barSize = BarSize.fromName(value);
    }
    else if (elementName.equals("PieSize"))
    {
      this.pieSize = SizeCategory.fromString(value);
    }
    else if (elementName.equals("SliceDetachment"))
    {
      this.sliceDetachment = SliceDetachment.fromName(value);  
    }
    else if (elementName.equals("MarkerSize"))
    {
      this.markerSize = MarkerSize.fromName(value);
    }
    else if (elementName.equals("MarkerShape"))
    {
      this.markerShape = MarkerShape.fromName(value);
    }
    else if (elementName.equals("GroupAxisGridLine"))
    {
      this.groupAxisGridLine = GridType.from_string(value);
    }
    else if (elementName.equals("SeriesAxisGridLine"))
    {
      this.seriesAxisGridLine = GridType.from_string(value);  
    }
    else if (elementName.equals("DataAxisGridLine"))
    {
      this.dataAxisGridLine = GridType.from_string(value);  
    }
    else if (elementName.equals("AxisY2GridLine"))
    {
      this.axisY2GridLine = GridType.from_string(value);  
    }
    else if (elementName.equals("DataAxisMinValue"))
    {
      this.dataAxisMinValue = XMLConverter.getDoubleValue(value);
    }
    else if (elementName.equals("DataAxisMaxValue"))
    {
      this.dataAxisMaxValue = XMLConverter.getDoubleValue(value); 
    }
    else if (elementName.equals("Y2MinValue"))
    {
      this.y2MinValue = XMLConverter.getDoubleValue(value);
    }
    else if (elementName.equals("Y2MaxValue"))
    {
      this.y2MaxValue = XMLConverter.getDoubleValue(value); 
    }
    else if (elementName.equals("SeriesMinValue"))
    {
      this.seriesMinValue = XMLConverter.getDoubleValue(value);
    }
    else if (elementName.equals("SeriesMaxValue"))
    {
      this.seriesMaxValue = XMLConverter.getDoubleValue(value); 
    }
    else if (elementName.equals("DataAxisNumberFormat"))
    {
      this.dataAxisNumberFormat = NumberFormat.from_string(value);
    }
    else if (elementName.equals("Y2NumberFormat"))
    {
      this.y2NumberFormat = NumberFormat.from_string(value);
    }
    else if (elementName.equals("SeriesNumberFormat"))
    {
      this.seriesNumberFormat = NumberFormat.from_string(value);
    }
    else if (elementName.equals("DataAxisAutoRange"))
    {
      this.dataAxisAutoRange = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("Y2AutoRange"))
    {
      this.y2AutoRange = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("SeriesAutoRange"))
    {
      this.seriesAutoRange = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("YDivisionMethod"))
    {
      this.yDivisionMethod = AutoManualMode.fromString(value);  
    }
    else if (elementName.equals("Y2DivisionMethod"))
    {
      this.y2DivisionMethod = AutoManualMode.fromString(value);  
    }
    else if (elementName.equals("SeriesDivisionMethod"))
    {
      this.seriesDivisionMethod = AutoManualMode.fromString(value);  
    }
    else if (elementName.equals("YManualDivision"))
    {
      this.yManualDivision = XMLConverter.getInt(value);
    }
    else if (elementName.equals("Y2ManualDivision"))
    {
      this.y2ManualDivision = XMLConverter.getInt(value);
    }
    else if (elementName.equals("SeriesManualDivision"))
    {
      this.seriesManualDivision = XMLConverter.getInt(value);
    }
    else if (elementName.equals("ChartDataPoint"))
    {
      this.chartDataPoint = ChartDataPoint.fromName(value); 
    }
    else if (elementName.equals("DataValueNumberFormat"))
    {
      this.dataValueNumberFormat = NumberFormat.from_string(value);
    }
    else if (elementName.equals("ViewingAngle"))
    {
      this.viewingAngle = ChartViewingAngle.fromName(value);
    }
    else if (elementName.equals("LegendLayout"))
    {
      this.legendLayout = ThresholdBasis.fromString(value);  
    }
    else if (elementName.equals("TextDefaultOption"))
    {
      this.textDefaultOption = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("DepthEffect"))
    {
      this.depthEffect = XMLConverter.getBooleanValue(value);
    }
    else if (elementName.equals("ShowMarkers"))
    {
      this.showMarkers = XMLConverter.getBooleanValue(value); 
    }
  }
  
  /**
   * Writes this style as a root element with header attributes derived from the class name, then
   * the body from saveContents.
   */
  public void save(XMLWriter writer, XMLSerializationContext nesting) throws IOException
  {
    Properties attribs = XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()));
    writer.writeStartElement("PriteRio.ChartStyle", attribs);
    this.saveContents(writer, nesting);
    writer.writeEndElement("PriteRio.ChartStyle");
  }

  /**
   * Writes this style as a named object element inside a larger document, with the same body as
   * the root form.
   */
  public void save(XMLWriter writer, String name, XMLSerializationContext nesting) throws IOException
  {
    writer.writeStartObjectElement(name, "2", this, nesting);
    this.saveContents(writer, nesting);
    writer.writeEndElement(name);
  }

  /**
   * Every field is written, including those still at their defaults. The element order differs
   * from readElement's chain, which matches by name, so the order only shapes the output.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext nesting) throws IOException
  {
    writer.writeEnumElement("Type", this.type,null);
    writer.writeIntElement("Subtype", this.subtype,null);
    // Written straight from the field, so no text options are created here; a style that never had
    // them passes null to writeObjectElement.
    writer.writeObjectElement((IXMLSerializable)this.textOptions, "TextOptions", nesting);
    writer.writeEnumElement("ChartColor", this.chartColor,null);
    writer.writeBooleanElement("ShowLegend", this.enableShowLegend,null);
    writer.writeBooleanElement("IsVerticalBar", this.isVertical,null);
    writer.writeEnumElement("LegendPosition", this.legendPosition,null);
    writer.writeEnumElement("BarSize", this.barSize,null);
    writer.writeEnumElement("PieSize", this.pieSize,null);
    writer.writeEnumElement("SliceDetachment", this.sliceDetachment,null);
    writer.writeEnumElement("MarkerSize", this.markerSize,null);
    writer.writeEnumElement("MarkerShape", this.markerShape,null);
    writer.writeEnumElement("GroupAxisGridLine", this.groupAxisGridLine,null);
    writer.writeEnumElement("SeriesAxisGridLine", this.seriesAxisGridLine,null);
    writer.writeEnumElement("DataAxisGridLine", this.dataAxisGridLine,null);
    writer.writeEnumElement("AxisY2GridLine", this.axisY2GridLine,null);
    writer.writeEnumElement("DataAxisNumberFormat", this.dataAxisNumberFormat,null);
    writer.writeEnumElement("Y2NumberFormat", this.y2NumberFormat,null);
    writer.writeEnumElement("SeriesNumberFormat", this.seriesNumberFormat,null);
    writer.writeEnumElement("YDivisionMethod", this.yDivisionMethod,null);
    writer.writeEnumElement("Y2DivisionMethod", this.y2DivisionMethod,null);
    writer.writeEnumElement("SeriesDivisionMethod", this.seriesDivisionMethod,null);
    writer.writeEnumElement("ChartDataPoint", this.chartDataPoint,null);
    writer.writeEnumElement("DataValueNumberFormat", this.dataValueNumberFormat,null);
    writer.writeEnumElement("ViewingAngle", this.viewingAngle,null);
    writer.writeEnumElement("LegendLayout", this.legendLayout,null);
    writer.writeDoubleElement("DataAxisMinValue", this.dataAxisMinValue,null);
    writer.writeDoubleElement("DataAxisMaxValue", this.dataAxisMaxValue,null);
    writer.writeDoubleElement("Y2MinValue", this.y2MinValue,null);
    writer.writeDoubleElement("Y2MaxValue", this.y2MaxValue,null);
    writer.writeDoubleElement("SeriesMinValue", this.seriesMinValue,null);
    writer.writeDoubleElement("SeriesMaxValue", this.seriesMaxValue,null);
    writer.writeBooleanElement("DataAxisAutoRange", this.dataAxisAutoRange,null);
    writer.writeBooleanElement("Y2AutoRange", this.y2AutoRange,null);
    writer.writeBooleanElement("SeriesAutoRange", this.seriesAutoRange,null);
    writer.writeIntElement("YManualDivision", this.yManualDivision,null);
    writer.writeIntElement("Y2ManualDivision", this.y2ManualDivision,null);
    writer.writeIntElement("SeriesManualDivision", this.seriesManualDivision,null);
    // Like the text options, the template is passed from the field as it stands, null included.
    writer.writeObjectElement((IXMLSerializable)this.template, "Template", nesting);
    writer.writeBooleanElement("TextDefaultOption", this.textDefaultOption,null);
    writer.writeBooleanElement("DepthEffect", this.depthEffect,null);
    writer.writeBooleanElement("ShowMarkers", this.showMarkers,null);
  }
  
  public void startElement(String elementName, Map initData, Attributes attrs) {}
  
  /**
   * A null value restores the field's declared default, major, instead of throwing as most other
   * enum setters do; the null check happens inside the change.
   */
  private void setAxisY2GridLine(GridType value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        if ( value == null )
        {
          ChartStyle.this.axisY2GridLine = GridType.major;
        }
        else 
        {
          ChartStyle.this.axisY2GridLine = value;
        }
      }
    });
  }
  
  /**
   * Same null handling as the Y2 grid line setter: null becomes major rather than an exception.
   */
  public void setDataAxisGridLine(GridType value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        if ( value == null )
        {
          ChartStyle.this.dataAxisGridLine = GridType.major;
        }
        else
        {
          ChartStyle.this.dataAxisGridLine = value;
        }
      }
    });
  }
  
  /**
   * Null is rejected before makeChange, so nothing reaches the mixin; the IChange captures the
   * effectively final parameter.
   */
  public void setBarSize(BarSize value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.barSize = value;
      }
    });
  }
  
  /**
   * A null value is rejected before makeChange, so no change is recorded for it.
   */
  private void setChartColor(ChartColor value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.chartColor = value;
      }
    });
  }
  
  public void setChartDataPoint(ChartDataPoint value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.chartDataPoint = value;
      }
    });
  }
  
  public void setDataValueNumberFormat(NumberFormat value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.dataValueNumberFormat = value;
      }
    });
  }
  
  public void setGroupAxisGridLine(GridType value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.groupAxisGridLine = value;
      }
    });
  }
  
  /**
   * Boolean setters have no null case; the assignment is handed to makeChange even when the value
   * is unchanged.
   */
  public void setIsVertical(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.isVertical = value;
      }
    });
  }
  
  public void setLegendLayout(ThresholdBasis value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.legendLayout = value;
      }
    });
  }
  
  public void setLegendPosition(LegendPosition value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.legendPosition = value;
      }
    });
  }
  
  public void setMarkerShape(MarkerShape value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.markerShape = value;
      }
    });
  }
  
  public void setMarkerSize(MarkerSize value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.markerSize = value;
      }
    });
  }
  
  public void setPieSize(SizeCategory value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.pieSize = value;
      }
    });
  }
  
  /**
   * The Y2 and series setters are private, and copyTo is their only caller in this class, so
   * outside code changes these fields only through XML reading or copying.
   */
  private void setSeriesAutoRange(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesAutoRange = value;
      }
    });
  }
  
  public void setSeriesAxisGridLine(GridType value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesAxisGridLine = value;
      }
    });
  }
  
  private void setSeriesDivisionMethod(AutoManualMode value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesDivisionMethod = value;
      }
    });
  }
  
  /**
   * No range check: zero or negative counts are stored as given.
   */
  private void setSeriesManualDivision(int value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesManualDivision = value;
      }
    });
  }
  
  private void setSeriesMaxValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesMaxValue = value;
      }
    });
  }
  
  private void setSeriesMinValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesMinValue = value;
      }
    });
  }
  
  private void setSeriesNumberFormat(NumberFormat value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.seriesNumberFormat = value;
      }
    });
  }
  
  public void setEnableShowLegend(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.enableShowLegend = value;
      }
    });
  }
  
  public void setSliceDetachment(SliceDetachment value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.sliceDetachment = value;
      }
    });
  }
  
  /**
   * Stores the subtype's numeric value and then derives the type from it. A null value throws a
   * NullPointerException inside run when value() is called. Unlike setType, this does not clear
   * the template. For example, 41 makes the type doughnut and 90 makes it bubble.
   */
  public void setSubtype(ChartStyleSubtype value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.subtype = value.value();
        // The chart type follows from the subtype's range
        switch (ChartStyle.this.subtype )
        {
          case 0 :
          case 1 :
          case 2 : 
            ChartStyle.this.type = ChartStyleType.bar;
            break;
          case 10 :
          case 11 :
          case 12 : 
            ChartStyle.this.type = ChartStyleType.line;
            break;
          case 20 :
          case 21 : 
            ChartStyle.this.type = ChartStyleType.area;
            break;
          case 30 :
          case 31 :
          case 32 :
          case 33 :
            ChartStyle.this.type = ChartStyleType.pie;
            break;
          case 40 :
          case 41 :
          case 42 : 
            ChartStyle.this.type = ChartStyleType.doughnut;
            break;
          case 50 :
          case 51 :
          case 52 :
          case 53 :
            ChartStyle.this.type = ChartStyleType.ThreeDRiser;
            break;
          case 60 :
          case 61 :
          case 62 : 
            ChartStyle.this.type = ChartStyleType.ThreeDSurface;
            break;
          case 70 :
            ChartStyle.this.type = ChartStyleType.XYScatter;
            break;
          case 80 :
          case 81 :
            ChartStyle.this.type = ChartStyleType.radar;
            break;
          case 90:
            ChartStyle.this.type = ChartStyleType.bubble;
            break;
          case 100 : 
          case 101 : 
            ChartStyle.this.type = ChartStyleType.stock;
            break;
	case 110 : 
	case 111 :
	case 112 :
	case 113 :
	case 114 :
	case 115 :
      	    ChartStyle.this.type = ChartStyleType.numeric;
      	    break;
            case 120: 
            	ChartStyle.this.type = ChartStyleType.gauge;
            	break;
            case 130: 
            	ChartStyle.this.type = ChartStyleType.gantt;
            	break;
            case 140: 
            	ChartStyle.this.type = ChartStyleType.funnel;
            	break;
	    case 150:
		ChartStyle.this.type = ChartStyleType.histogram;
		break;
          // Any value not listed, such as 3, 55 or 1000, makes the type unknown while the subtype
          // keeps that value.
          default :
            ChartStyle.this.type = ChartStyleType.unknown;
            break;
        }
      }
    });
  }
  
  /**
   * Stores the number without touching the type; copyTo uses it so the source's exact subtype
   * survives after setType.
   */
  private void setSubtypeValue(int value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.subtype = value;
      }
    });
  }
  
  /**
   * Accepts null, which setType relies on to clear the template when the type changes.
   */
  public void setTemplate(IByteArray value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.template = value;
      }
    });
  }
  
  public void setTextDefaultOption(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.textDefaultOption = value;
      }
    });
  }
  
  /**
   * Accepts null, and unlike the object created lazily in getTextOptions, the new value is not
   * passed to propagateController here.
   */
  public void setTextOptions(IChartTextOptions value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.textOptions = value;
      }
    });
  }
  
  /**
   * Null is rejected before makeChange. Inside the change, a type different from the current one
   * clears the template through setTemplate, a second makeChange call nested inside this one;
   * setting the same type keeps the template.
   */
  public void setType(ChartStyleType value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        if ( value != ChartStyle.this.type )
        {
          ChartStyle.this.setTemplate(null);
        }
        ChartStyle.this.type = value;
        // Reset the subtype when it does not belong to the new type
        switch ( ChartStyle.this.type.value() )
        {
          case 0 :
            if ( !ChartStyle.this.isBar(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 0;
            }
            break;
          case 1 :
            if ( !ChartStyle.this.isLine(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 10;
            }
            break;
          case 2:
            if ( !ChartStyle.this.isArea(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 21;
            }
            break;
          case 3:
            if ( !ChartStyle.this.isPie(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 30;
            }
            break;
          case 4:
            if ( !ChartStyle.this.isDoughnut(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 40;
            }
            break;
          case 5:
            if ( !ChartStyle.this.isThreeDRiser(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 50;
            }
            break;
          case 6:
            if ( !ChartStyle.this.isThreeDSurface(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 60;
            }
            break;
          case 7:
            if ( !ChartStyle.this.isXYScatter(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 70;
            }
            break;
          case 8:
            if ( !ChartStyle.this.isRadar(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 80;
            }
            break;
          case 9:
            if ( !ChartStyle.this.isBubble(ChartStyle.this.subtype ) )
            {
              ChartStyle.this.subtype = 90;
            }
            break;
          case 10 :
            if ( !ChartStyle.this.isStock(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 100;
            }
            break;
          case 11 :
            if ( !ChartStyle.this.isNumeric(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 110;
            }
            break;
          case 12:
            if ( !ChartStyle.this.isGauge(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 120;
            }
            break;
          case 13:
            if ( !ChartStyle.this.isGantt(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 130;
            }
            break;
          case 14:
            if ( !ChartStyle.this.isFunnel(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 140;
            }
            break;
          case 15:
            if ( !ChartStyle.this.isHistogram(ChartStyle.this.subtype) )
            {
              ChartStyle.this.subtype = 150;
            }
            break;
          // Value 100 sets subtype 1000 unconditionally; no range helper covers 1000, and
          // setSubtype would map that number to unknown.
          case 100 :
            ChartStyle.this.subtype = 1000;
            break;
          // Types not listed leave the subtype unchanged.
          default :
            break;
        }
      }
    });
  }
  
  public void setViewingAngle(ChartViewingAngle value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.viewingAngle = value;
      }
    });
  }
  
  private void setY2AutoRange(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2AutoRange = value;
      }
    });
  }
  
  private void setY2DivisionMethod(AutoManualMode value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2DivisionMethod = value;
      }
    });
  }
  
  private void setY2ManualDivision(int value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2ManualDivision = value;
      }
    });
  }
  
  private void setY2MaxValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2MaxValue = value;
      }
    });
  }
  
  private void setY2MinValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2MinValue = value;
      }
    });
  }
  
  private void setY2NumberFormat(NumberFormat value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.y2NumberFormat = value;
      }
    });
  }
  
  public void setEnableDataAxisAutoRange(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.dataAxisAutoRange = value;
      }
    });
  }
  
  /**
   * Null is rejected before makeChange, as with the Y2 and series division method setters.
   */
  private void setYDivisionMethod(AutoManualMode value)
  {
    if ( value == null )
    {
      throw new IllegalArgumentException();
    }
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.yDivisionMethod = value;
      }
    });
  }
  
  private void setYManualDivision(int value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.yManualDivision = value;
      }
    });
  }
  
  public void setDataAxisMaxValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.dataAxisMaxValue = value;
      }
    });
  }
  
  public void setDataAxisMinValue(double value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.dataAxisMinValue = value;
      }
    });
  }
  
  /**
   * Null maps to customNumberFormat, the field's declared default; the check runs inside the
   * change, so a null call still goes through makeChange.
   */
  public void setDataAxisNumberFormat(NumberFormat value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        if ( value == null )
        {
          ChartStyle.this.dataAxisNumberFormat = NumberFormat.customNumberFormat;
        }
        else
        {
          ChartStyle.this.dataAxisNumberFormat = value;
        }
      }
    });
  }
  
  /**
   * Read by hasContent and copied by copyTo; saveContents writes it as DepthEffect.
   */
  public boolean getEnableDepthEffect()
  {
    return this.depthEffect;
  }
  
  public void setEnableDepthEffect(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.depthEffect = value;
      }
    });
  }
  
  public boolean getEnableShowMarkers()
  {
    return this.showMarkers;
  }
  
  public void setEnableShowMarkers(boolean value)
  {
    controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        ChartStyle.this.showMarkers = value;
      }
    });
  }
  
  /**
   * With assertions enabled this call fails, because isDirectlyControllable returns false; with
   * assertions disabled it does nothing.
   */
  public void doControllerModification(Object autoUpdateThis)
  {
    assert (this.isDirectlyControllable());
  }
  
  public ControllableMixin getControllableMixin()
  {
    return controllableMixin;
  }
  
  /**
   * Always false, so this style is never reported as directly controllable.
   */
  public boolean isDirectlyControllable()
  {
    return false;
  }
  
  /**
   * The visitor may hand back a different text options object, which replaces the field directly
   * rather than through makeChange; the template and the other fields are not visited.
   */
  public void enumerateMembers(IMemberVisitor visitor)
  {
    this.textOptions = visitor.visit(this.textOptions, true) ;; 
  }
}
