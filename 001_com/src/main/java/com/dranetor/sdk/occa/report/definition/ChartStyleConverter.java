/*
 * Translates chart settings both ways between a report chart style and a graphic whose properties
 * are addressed by region path and property name. updateChartStyleFromGraphic maps the graphic's
 * id and flags to a subtype, then reads orientation, grids, scale, depth, legend, marker, number
 * format and text settings into the style, choosing some of them by the style's type code.
 * updateGraphicInstanceFromChartStyle goes the other way: it first turns the graphic to the id the
 * subtype needs and sets that subtype's flags, then writes the shared properties, text options and
 * number formats. Most settings pass through paired private converters whose strings must stay in
 * step for a value to survive a round trip. Every member is static and no state is kept; both
 * public methods cast the style to ChartStyle.
 */
package com.dranetor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.definition.ChartStyleSubtype;

import com.jalrolor.sdk.occa.report.definition.ChartStyleType;

import com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphic;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.IRegion;

import java.text.DecimalFormat;

/**
 * Nothing here reads or writes instance state; every member is static.
 */
public class ChartStyleConverter
{
   // CHECKSTYLE:OFF
   public static void updateChartStyleFromGraphic(IChartStyle chartStyle, IGraphic graphic)
   // CHECKSTYLE:ON
   {
      // These asserts run only when assertions are enabled; otherwise a null style or graphic
      // shows up as a NullPointerException at the first call on it.
      assert chartStyle != null;
      assert graphic != null;

      // The subtype is resolved first because an unrecognized graphic stops the whole update; in
      // that case only the subtype has changed and every other style setting keeps its prior
      // value.
      chartStyle.setSubtype(getChartStyleSubtype(graphic));
      if (chartStyle.getSubtype() == ChartStyleSubtype.unknown)
         return;

      // Four switches on this type code decide which optional properties are read; for codes
      // outside a switch's labels, that switch's setting keeps its default or previous value.
      ChartStyleType type = chartStyle.getType();

      // IsVertical
      switch (type.value())
      {
         // Only these type codes carry an orientation. The vertical flag is the negation of
         // horizontalOrientation, so horizontalOrientation false gives vertical true; for other
         // codes setIsVertical is not called.
         case 0:
         case 1:
         case 2:
         case 11:
         case 15:
            chartStyle.setIsVertical(!((Boolean) graphic.getPropertyValue("root", "horizontalOrientation")).booleanValue());
            break;
         default:
         break;
      }

      // Common properties
      chartStyle.setEnableShowLegend(((Boolean) graphic.getPropertyValue("root/legend", "display")).booleanValue());
      // Each getPropertyValue result is cast and then unboxed directly. A property that yields
      // null therefore fails with a NullPointerException, and a value of another type fails with a
      // ClassCastException.
      chartStyle.setDataAxisNumberFormat(toNumberFormat((String) graphic.getPropertyValue("root/yaxis/axislabels", "textformat/pattern")));
      // Both number formats pass through toNumberFormat, which maps a fixed set of patterns to
      // named values and everything else to customNumberFormat.
      chartStyle.setDataValueNumberFormat(toNumberFormat((String) graphic.getPropertyValue("root/yaxis", "datatextformat/pattern")));
      // The major and minor grid flags are folded into one GridType; for example, major true with
      // minor false becomes major, and false with true becomes minor.
      chartStyle.setGroupAxisGridLine(toGridType(((Boolean)graphic.getPropertyValue("root/xaxis/majorgrid", "display")).booleanValue(), ((Boolean)graphic.getPropertyValue("root/xaxis/minorgrid", "display")).booleanValue()));
      chartStyle.setDataAxisGridLine(toGridType(((Boolean)graphic.getPropertyValue("root/yaxis/majorgrid", "display")).booleanValue(), ((Boolean)graphic.getPropertyValue("root/yaxis/minorgrid", "display")).booleanValue()));

      // Series axis grid and viewing angle properties
      ChartViewingAngle viewingAngle = ChartViewingAngle.CUSTOM;
      // Only type codes 5 and 6 read the series (z) axis grid and the viewing angle. For every
      // other code the angle stored below stays CUSTOM and the series grid line is left unchanged.
      switch (type.value())
      {
         case 5:
         case 6:
            chartStyle.setSeriesAxisGridLine(toGridType(((Boolean)graphic.getPropertyValue("root/zaxis/majorgrid", "display")).booleanValue(), ((Boolean)graphic.getPropertyValue("root/zaxis/minorgrid", "display")).booleanValue()));
      
            // A viewangle string that is not in parseViewingAngle's table also yields CUSTOM, the
            // same as the default above.
            viewingAngle = parseViewingAngle((String)graphic.getPropertyValue("root", "viewangle"));
            break;
         default:
            break;
      }
      
      ((ChartStyle) chartStyle).setViewingAngle(viewingAngle);

      // Scale properties
      chartStyle.setDataAxisMinValue(((Double) graphic.getPropertyValue("root/yaxis/scale", "scalemin")).doubleValue());
      // Min and max are copied as stored, whatever the auto flags say.
      chartStyle.setDataAxisMaxValue(((Double) graphic.getPropertyValue("root/yaxis/scale", "scalemax")).doubleValue());
      // Auto range is reported only when both ends are automatic; scaleminauto true with
      // scalemaxauto false yields false. The write path sets both flags from this one value.
      chartStyle.setEnableDataAxisAutoRange((((Boolean) graphic.getPropertyValue("root/yaxis/scale", "scaleminauto")).booleanValue() && ((Boolean) graphic.getPropertyValue("root/yaxis/scale", "scalemaxauto")).booleanValue()));

      // These defaults apply when the switch below does not set them: no legend label layout and
      // no depth effect.
      ThresholdBasis legendLayout = ThresholdBasis.none;
      boolean depthEffect = false;

      // Codes 3, 4 and 14 read pie settings: tilt above zero means depth, plus legend label type,
      // slice detachment and pie size. Every other code except 12 takes depth from depthradius and
      // sets a bar size. Code 12 reads neither, so depth stays false.
      switch (type.value())
      {
         case 3:
         case 4:
         case 14:
            // The write path stores pietilt as 30 when depth is on and 0 when it is off, so this
            // test recovers the flag exactly.
            depthEffect = ((Integer) graphic.getPropertyValue("root", "pietilt")).intValue() > 0;
            legendLayout = parseLegendLayout((String) graphic.getPropertyValue("root/legend", "labeltype"));

            ((ChartStyle) chartStyle).setSliceDetachment(parseSliceDetachment((String)graphic.getPropertyValue("root", "slicedetachment")));
            ((ChartStyle) chartStyle).setPieSize(toPieSize(graphic));
            break;
         default:
            if (type.value() != 12)
            {
               // depthradius is written as 100 or 0, so the greater-than-zero test recovers the
               // depth flag; any other positive radius also counts as depth.
               depthEffect = ((Integer) graphic.getPropertyValue("root", "depthradius")).intValue() > 0;

               ((ChartStyle) chartStyle).setBarSize(toBarSize(((Integer) graphic.getPropertyValue("root", "riserwidth")).intValue()));
            }
            break;
      }


      ((ChartStyle) chartStyle).setLegendLayout(legendLayout);
      // This is written for every type. For code 12 it always stores false because neither depth
      // branch ran.
      chartStyle.setEnableDepthEffect(depthEffect);
      // Marker display and legend position are read for every type, unlike marker shape and size
      // below.
      chartStyle.setEnableShowMarkers(((Boolean) graphic.getPropertyValue("root", "markerdisplay")).booleanValue());
      ((ChartStyle) chartStyle).setLegendPosition(parseLegendPosition((String)graphic.getPropertyValue("root/legend", "position")));

      // Marker shape and size are read only for these codes. The switch has no default, so other
      // types keep their previous marker settings.
      switch (type.value())
      {
         case 0:
         case 1:
         case 2:
         case 7:
         case 8:
         case 9:
         case 11:
         case 15:
            ((ChartStyle) chartStyle).setMarkerShape(parseMarkerShape((String)graphic.getPropertyValue("root", "markershape")));
            ((ChartStyle) chartStyle).setMarkerSize(toMarkerSize(((Integer)graphic.getPropertyValue("root", "markersize")).intValue()));
            break;
      }

      
      ((ChartStyle) chartStyle).setChartDataPoint(toChartDataPoint(((String) graphic.getPropertyValue("root/datatext", "template"))));

      // Text options are filled last, through the object the style returns from getTextOptions, so
      // readTextOptions updates that object instead of replacing it.
      readTextOptions(chartStyle.getTextOptions(), graphic);
   }

 

   /**
    * Unknown strings fall back to NO_DETACHMENT, the same value nodetachment gives. A null value
    * throws NullPointerException because equals is called on it. The three strings match those
    * sliceDetachmentToString writes.
    */
   private static SliceDetachment parseSliceDetachment(String value)
   {
      if (value.equals("smallestslice"))
      {
         return SliceDetachment.SMALLEST_SLICE;
      }
      else if (value.equals("largestslice"))
      {
         return SliceDetachment.LARGEST_SLICE;
      }
      else if (value.equals("nodetachment"))
      {
         return SliceDetachment.NO_DETACHMENT;
      }
      else
      {
         return SliceDetachment.NO_DETACHMENT;
      }
   }

   /**
    * The argument is ignored. Every riser width reads back as average.
    */
   private static BarSize toBarSize(int i)
   {
      // TODO implement code to convert graphic bar size to BarSize enumerator
      return BarSize.AVERAGE;
   }

   private static SizeCategory toPieSize(IGraphic graphic)
   {
      // TODO implement code to convert graphic pie size to Size Category enumerator
      return SizeCategory.average;
   }

   /**
    * Marker size always reads back as small.
    */
   private static MarkerSize toMarkerSize(int i)
   {
      // TODO implement code to convert graphic marker size to MarkerSize enumerator
      return MarkerSize.SMALL;
   }

   private static ChartDataPoint toChartDataPoint(String template)
   {
      // TODO implement code to convert graphic template to ChartDataPoint enumerator
      // All data points are set to none for now.
      return ChartDataPoint.NONE;
   }

   /**
    * Inverse of viewingAngleToString. A null value throws.
    */
   private static ChartViewingAngle parseViewingAngle(String value)
   {
      // The comparisons are case-sensitive, so Standard with a capital letter falls through to the
      // CUSTOM default at the end.
      if (value.equals("custom"))
      {
         return ChartViewingAngle.CUSTOM;
      }
      else if (value.equals("standard"))
      {
         return ChartViewingAngle.STANDARD;
      }
      else if (value.equals("tall"))
      {
         return ChartViewingAngle.TALL_VIEW;
      }
      else if (value.equals("top"))
      {
         return ChartViewingAngle.TOP_VIEW;
      }
      else if (value.equals("distorted"))
      {
         return ChartViewingAngle.DISTORTED_VIEW;
      }
      else if (value.equals("short"))
      {
         return ChartViewingAngle.SHORT_VIEW;
      }
      else if (value.equals("groupeyeview"))
      {
         return ChartViewingAngle.GROUP_EYE_VIEW;
      }
      else if (value.equals("groupemphasis"))
      {
         return ChartViewingAngle.GROUP_EMPHASIS_VIEW;
      }
      else if (value.equals("fewseries"))
      {
         return ChartViewingAngle.FEW_SERIES_VIEW;
      }
      else if (value.equals("distortedstandard"))
      {
         return ChartViewingAngle.DISTORTED_STD_VIEW;
      }
      else if (value.equals("thickgroups"))
      {
         return ChartViewingAngle.THICK_GROUPS_VIEW;
      }
      else if (value.equals("shorter"))
      {
         return ChartViewingAngle.SHORTER_VIEW;
      }
      else if (value.equals("thickseries"))
      {
         return ChartViewingAngle.THICK_SERIES_VIEW;
      }
      else if (value.equals("thickstandard"))
      {
         return ChartViewingAngle.THICK_STD_VIEW;
      }
      else if (value.equals("birdseyeview"))
      {
         return ChartViewingAngle.BIRDS_EYE_VIEW;
      }
      else if (value.equals("max"))
      {
         return ChartViewingAngle.MAX_VIEW;
      }

      return ChartViewingAngle.CUSTOM;
   }

   /**
    * Unlike the other parsers, an unmatched string yields custom here. legendLayoutToString writes
    * custom as none, so a custom layout reads back as none after a write and a read.
    */
   private static ThresholdBasis parseLegendLayout(String value)
   {
      if (value.equals("none"))
      {
         return ThresholdBasis.none;
      }
      else if (value.equals("percent"))
      {
         return ThresholdBasis.percentage;
      }
      else if (value.equals("amount"))
      {
         return ThresholdBasis.amount;
      }
      else if (value.equals("both"))
      {
         return ThresholdBasis.both;
      }
      else
      {
         return ThresholdBasis.custom; 
      }
   }

   /**
    * bottom maps to BOTTOM_CENTER, the only bottom position legendPositionToString writes back.
    * Unmatched strings become CUSTOM.
    */
   private static LegendPosition parseLegendPosition(String value)
   {
      if (value.equals("left"))
      {
         return LegendPosition.LEFT;
      }
      else if (value.equals("right"))
      {
         return LegendPosition.RIGHT;
      }
      else if (value.equals("bottom"))
      {
         return LegendPosition.BOTTOM_CENTER;
      }
      else if (value.equals("custom"))
      {
         return LegendPosition.CUSTOM;
      }
      
      
      return LegendPosition.CUSTOM;
   }

   /**
    * Each test returns at once, so the order of the checks does not matter. Any unknown shape
    * string reads as CIRCLE.
    */
   private static MarkerShape parseMarkerShape(String value)
   {
      if (value.equals("rectangle"))
         return MarkerShape.RECTANGLE;

      if (value.equals("circle"))
         return MarkerShape.CIRCLE;

      if (value.equals("diamond"))
         return MarkerShape.DIAMOND;

      if (value.equals("triangle"))
         return MarkerShape.TRIANGLE;
      
      return MarkerShape.CIRCLE;
   }

   /**
    * The case labels are MarkerShape ordinal values matched against the strings parseMarkerShape
    * accepts. Any other shape is written as circle, the same default parseMarkerShape uses.
    */
   private static String markerShapeToString(MarkerShape marker)
   {
      // A null marker throws NullPointerException at getValue.
      switch (marker.getValue())
      {
         case 1:
            return "rectangle";
            
         case 4:
            return "circle";
            
         case 5:
            return "diamond";
            
         case 8:
            return "triangle";
      }
      
      return "circle";
   }
   
   /**
    * Builds a DecimalFormat from the stored pattern and compares it with a DecimalFormat for each
    * known pattern. DecimalFormat.equals compares formatting settings rather than pattern text, so
    * two patterns that set the same affixes, grouping and digit counts match. A null pattern
    * throws NullPointerException and a malformed one throws IllegalArgumentException from the
    * constructor.
    */
   private static NumberFormat toNumberFormat(String pattern)
   {
      DecimalFormat format = new DecimalFormat(pattern);

      // Example: the pattern #,##0.00 builds a format with two fraction digits, which fails the
      // first two checks and equals the third, returning twoDecimal.
      if (format.equals(new DecimalFormat("#,##0")))
      {
         return NumberFormat.noDecimal;
      }
      else if (format.equals(new DecimalFormat("#,##0.0")))
      {
         return NumberFormat.oneDecimal;
      }
      else if (format.equals(new DecimalFormat("#,##0.00")))
      {
         return NumberFormat.twoDecimal;
      }
      else if (format.equals(new DecimalFormat("¤#,##0;(¤¤#,##0)")))
      {
         // The currency patterns use the ¤ sign in the positive part and ¤¤ in the parenthesised
         // negative part. applyNumberFormat writes these exact strings, so they read back to the
         // same names.
         return NumberFormat.currencyNoDecimal;
      }
      else if (format.equals(new DecimalFormat("¤#,##0.00;(¤¤#,##0.00)")))
      {
         return NumberFormat.currencyTwoDecimal;
      }
      else if (format.equals(new DecimalFormat("#0%")))
      {
         return NumberFormat.percentNoDecimal;
      }
      else if (format.equals(new DecimalFormat("#0.0%")))
      {
         return NumberFormat.percentOneDecimal;
      }
      else if (format.equals(new DecimalFormat("#0.00%")))
      {
         return NumberFormat.percentTwoDecimal;
      }
      else if (format.equals(new DecimalFormat("#,##0K")))
      {
         // The K and M suffix patterns are matched by pattern only; the scale factor that
         // applyNumberFormat writes beside them is not consulted when reading.
         return NumberFormat.thousandsNoDecimal;
      }
      else if (format.equals(new DecimalFormat("#,##0M")))
      {
         return NumberFormat.millionsNoDecimal;
      }
      else if (format.equals(new DecimalFormat("¤#,##0K;(¤¤#,##0K)")))
      {
         return NumberFormat.currencyThousands;
      }
      else if (format.equals(new DecimalFormat("¤#,##0M;(¤¤#,##0M)")))
      {
         return NumberFormat.currencyMillions;
      }

      // Any pattern not listed, such as a scaled one with a different suffix, comes back as
      // customNumberFormat.
      return NumberFormat.customNumberFormat;      
   }

   /**
    * Chooses a subtype from the graphic description id, then from that graphic's flags where one
    * id covers several subtypes.
    */
   private static ChartStyleSubtype getChartStyleSubtype(IGraphic graphic)
   {
      String graphicId = graphic.getGraphicDescription().getId();

      if (graphicId.equals("pfjgraphics/bar"))
      {
         // stacked is checked before stacked/100%, so a graphic with both flags true reads as the
         // plain stacked subtype. The write path never sets both to true.
         if (((Boolean)graphic.getPropertyValue("root", "stacked")).booleanValue())
         {
            return ChartStyleSubtype.barStacked;
         }
         else if (((Boolean)graphic.getPropertyValue("root", "stacked/100%")).booleanValue())
         {
            return ChartStyleSubtype.barPercent;
         }
         else
         {
            return ChartStyleSubtype.bar;
         }
      }
      else if (graphicId.equals("pfjgraphics/line"))
      {
         if (((Boolean)graphic.getPropertyValue("root", "stacked")).booleanValue())
         {
            return ChartStyleSubtype.lineStacked;
         }
         else if (((Boolean)graphic.getPropertyValue("root", "stacked/100%")).booleanValue())
         {
            return ChartStyleSubtype.linePercent;
         }
         else
         {
            return ChartStyleSubtype.line;
         }
      }
      else if (graphicId.equals("pfjgraphics/surface"))
      {
         if (((Boolean)graphic.getPropertyValue("root", "stacked")).booleanValue())
         {
            return ChartStyleSubtype.areaStacked;
         }
         else if (((Boolean)graphic.getPropertyValue("root", "stacked/100%")).booleanValue())
         {
            return ChartStyleSubtype.areaPercent;
         }
         else
         {
            return ChartStyleSubtype.areaStacked;
         }
      }
      else if (graphicId.equals("pfjgraphics/radar_surface"))
      {
         return ChartStyleSubtype.radarStacked;
      }
      else if (graphicId.equals("pfjgraphics/radar_line"))
      {
         return ChartStyleSubtype.radar;
      }
      else if (graphicId.equals("pfjgraphics/pie"))
      {
         // ismulti is checked first, and proportional matters only for multi pies. A single pie
         // with proportional true still reads as pie.
         if (((Boolean)graphic.getPropertyValue("root", "ismulti")).booleanValue())
         {
            if (((Boolean)graphic.getPropertyValue("root", "proportional")).booleanValue())
            {
               return ChartStyleSubtype.pieProportionalMultiple;
            }

            return ChartStyleSubtype.pieMultiple;
         }

         return ChartStyleSubtype.pie;
      }
      else if (graphicId.equals("pfjgraphics/donut"))
      {
         if (((Boolean)graphic.getPropertyValue("root", "proportional")).booleanValue())
         {
            return ChartStyleSubtype.doughnutProportionalMultiple;
         }

         return ChartStyleSubtype.doughnutMultiple;
      }
      else if (graphicId.equals("pfjgraphics/stock_hl"))
      {
         return ChartStyleSubtype.stockHighLow;
      }
      else if (graphicId.equals("pfjgraphics/stock_hloc") || (graphicId.equals("pfjgraphics/stock_hlo")) || graphicId.equals("pfjgraphics/stock_hlc"))
      {
         // Three open/close id variants collapse into one subtype, so the specific variant is not
         // kept in the style.
         return ChartStyleSubtype.stockhighLowOpenClose;
      }
      else if (graphicId.equals("pfjgraphics/3dsurface"))
      {
         // An unrecognized riser shape yields unknown here, which makes
         // updateChartStyleFromGraphic stop after setting the subtype.
         String riserShape = (String)graphic.getPropertyValue("root", "risershape");

         if (riserShape.equals("surface"))
         {
            return ChartStyleSubtype.threeDSurface;
         }
         else if (riserShape.equals("surfacewithsides"))
         {
            return ChartStyleSubtype.threeDSurfaceWithSides;
         }
         else if (riserShape.equals("surfacehoneycomb"))
         {
            return ChartStyleSubtype.threeDSurfaceHoneycomb;
         }
         else
         {
            return ChartStyleSubtype.unknown;
         }

      }
      else if (graphicId.equals("pfjgraphics/3dbar"))
      {
         String shape = (String)graphic.getPropertyValue("root", "risershape");

         if (shape.equals("bar"))
         {
            return ChartStyleSubtype.threeDBar;
         }
         else if (shape.equals("pyramid"))
         {
            return ChartStyleSubtype.threeDPyramid;
         }
         else if (shape.equals("cutcorners"))
         {
            return ChartStyleSubtype.threeDCutCorners;
         }
         else if (shape.equals("octagon"))
         {
            return ChartStyleSubtype.threeDOctagon;
         }
         else
         {
            // Unlike the 3D surface branch, an unmatched 3D bar shape falls back to threeDBar
            // instead of unknown.
            return ChartStyleSubtype.threeDBar;
         }
      }
      else if (graphicId.equals("pfjgraphics/bubble"))
      {
         return ChartStyleSubtype.bubble;
      }
      else if (graphicId.equals("pfjgraphics/scatter"))
      {
         return ChartStyleSubtype.scatter;
      }
      else if (graphicId.equals("pfjgraphics/funnel"))
      {
         return ChartStyleSubtype.funnel;
      }
      else if (graphicId.equals("pfjgraphics/gauge"))
      {
         return ChartStyleSubtype.gauge;
      }
      else if (graphicId.equals("pfjgraphics/histogram"))
      {
         return ChartStyleSubtype.histogram;
      }
      else if (graphicId.equals("pfjgraphics/gantt_start_end"))
      {
         return ChartStyleSubtype.gantt;
      }
      else if (graphicId.equals("pfjgraphics/numeric_x_bar"))
      {
         // usepgsdktimescaleaxis picks the date variant of each numeric-x chart. The write path
         // sets it explicitly for all six of those subtype codes.
         if (((Boolean)graphic.getPropertyValue("root", "usepgsdktimescaleaxis")).booleanValue())
         {
            return ChartStyleSubtype.numericdateBar;
         }
         else
         {
            return ChartStyleSubtype.numericBar;
         }
      }
      else if (graphicId.equals("pfjgraphics/numeric_x_line"))
      {
         if (((Boolean)graphic.getPropertyValue("root", "usepgsdktimescaleaxis")).booleanValue())
         {
            return ChartStyleSubtype.numericdateLine;
         }
         else
         {
            return ChartStyleSubtype.numericLine;
         }
      }
      else if (graphicId.equals("pfjgraphics/numeric_x_surface"))
      {

         if (((Boolean)graphic.getPropertyValue("root", "usepgsdktimescaleaxis")).booleanValue())
         {
            return ChartStyleSubtype.numericdateArea;
         }
         else
         {
            return ChartStyleSubtype.numericArea;
         }
      }
      
      // Any id not listed above is unknown.
      return ChartStyleSubtype.unknown;
   }

   /**
    * v1 is the major flag and v2 the minor flag: true/true gives both, true/false major,
    * false/true minor, and false/false none. majorGridValue and minorGridValue split the value
    * back into the two flags.
    */
   private static GridType toGridType(boolean v1, boolean v2)
   {
      if (v1)
      {
         return v2 ?  GridType.both : GridType.major;
      }

      return v2 ? GridType.minor : GridType.none;
   }

   /**
    * Reads each title's label and font from its region. The series title comes from yaxis2/title
    * and the data title from yaxis/title. The axis label and legend regions supply only a font.
    * Each font is read through copyTo, with the style's existing font object as the target.
    */
   private static void readTextOptions(IChartTextOptions textOpts, IGraphic graphic)
   {
      // writeTitle stores an empty label with autotext on for a null title, so such a title reads
      // back here as an empty string, not null.
      textOpts.setFootnote((String)graphic.getPropertyValue("root/footnote", "label"));
      ((IFontColor)graphic.getPropertyValue("root/footnote", "font")).copyTo(textOpts.getFootnoteFont(), true);

      textOpts.setSubtitle((String)graphic.getPropertyValue("root/subtitle", "label"));
      ((IFontColor)graphic.getPropertyValue("root/subtitle", "font")).copyTo(textOpts.getSubtitleFont(), true);
      
      textOpts.setTitle((String)graphic.getPropertyValue("root/title", "label"));
      ((IFontColor)graphic.getPropertyValue("root/title", "font")).copyTo(textOpts.getTitleFont(), true);

      textOpts.setGroupTitle((String)graphic.getPropertyValue("root/xaxis/title", "label"));
      ((IFontColor)graphic.getPropertyValue("root/xaxis/title", "font")).copyTo(textOpts.getGroupTitleFont(), true);

      textOpts.setSeriesTitle((String)graphic.getPropertyValue("root/yaxis2/title", "label"));
      ((IFontColor)graphic.getPropertyValue("root/yaxis2/title", "font")).copyTo(textOpts.getSeriesTitleFont(), true);

      textOpts.setDataTitle((String)graphic.getPropertyValue("root/yaxis/title", "label"));
      ((IFontColor)graphic.getPropertyValue("root/yaxis/title", "font")).copyTo(textOpts.getDataTitleFont(), true);

      ((IFontColor)graphic.getPropertyValue("root/xaxis/axislabels", "font")).copyTo(textOpts.getGroupLabelFont(), true);

      ((IFontColor)graphic.getPropertyValue("root/yaxis/axislabels", "font")).copyTo(textOpts.getDataLabelFont(), true);

      ((IFontColor)graphic.getPropertyValue("root/legend", "font")).copyTo(textOpts.getLegendFont(), true);
   }

   /**
    * Turns the graphic to the id the style's subtype needs, sets the flags that distinguish that
    * subtype, then writes the shared properties. Subtype codes that are not listed return before
    * anything is written.
    */
   public static void updateGraphicInstanceFromChartStyle(GraphicInstance graphicInst, IChartStyle chartStyle)
   {
      // Each case passes a graphic id to ensureGraphicType and then sets the flags
      // getChartStyleSubtype tests for that id; for example, code 1 writes a bar with stacked true
      // and stacked/100% false.
      switch (chartStyle.getSubtype().value())
      {
         case 0:
            ensureGraphicType(graphicInst, "pfjgraphics/bar");
            // getGraphic() is fetched again after ensureGraphicType rather than held in a local,
            // so these writes reach whatever graphic the instance holds once any turnTo has run.
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(false));
            break;
            
         case 1:
            ensureGraphicType(graphicInst, "pfjgraphics/bar");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(true));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(false));
            break;

         case 2:
            ensureGraphicType(graphicInst, "pfjgraphics/bar");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(true));
            break;

         case 10:
            ensureGraphicType(graphicInst, "pfjgraphics/line");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(false));
            break;

         case 11:
            ensureGraphicType(graphicInst, "pfjgraphics/line");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(true));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(false));
            break;

         case 12:
            ensureGraphicType(graphicInst, "pfjgraphics/line");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(true));
            break;

         case 20:
            ensureGraphicType(graphicInst, "pfjgraphics/surface");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(true));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(false));
            break;

         case 21:
            ensureGraphicType(graphicInst, "pfjgraphics/surface");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "stacked/100%", Boolean.valueOf(true));
            break;

         case 30:
            ensureGraphicType(graphicInst, "pfjgraphics/pie");
            graphicInst.getGraphic().setPropertyValue("root", "ismulti", Boolean.valueOf(false));
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(false));
            break;

         case 32:
            ensureGraphicType(graphicInst, "pfjgraphics/pie");
            graphicInst.getGraphic().setPropertyValue("root", "ismulti", Boolean.valueOf(true));
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(false));
            break;

         case 33:
            ensureGraphicType(graphicInst, "pfjgraphics/pie");
            graphicInst.getGraphic().setPropertyValue("root", "ismulti", Boolean.valueOf(true));
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(true));
            break;

         // Donut graphics get no ismulti flag; only proportional is written, matching the single
         // flag getChartStyleSubtype tests for donuts.
         case 40:
            ensureGraphicType(graphicInst, "pfjgraphics/donut");
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(false));
            break;

         case 41:
            ensureGraphicType(graphicInst, "pfjgraphics/donut");
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(false));
            break;

         case 42:
            ensureGraphicType(graphicInst, "pfjgraphics/donut");
            graphicInst.getGraphic().setPropertyValue("root", "proportional", Boolean.valueOf(true));
            break;

         // The 3D bar and 3D surface subtypes differ only in the risershape string, which must
         // match the strings getChartStyleSubtype compares.
         case 50:
            ensureGraphicType(graphicInst, "pfjgraphics/3dbar");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "bar");
            break;

         case 51:
            ensureGraphicType(graphicInst, "pfjgraphics/3dbar");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "pyramid");
            break;

         case 52:
            ensureGraphicType(graphicInst, "pfjgraphics/3dbar");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "octagon");
            break;

         case 53:
            ensureGraphicType(graphicInst, "pfjgraphics/3dbar");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "cutcorners");
            break;

         case 60:
            ensureGraphicType(graphicInst, "pfjgraphics/3dsurface");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "surface");
            break;

         case 61:
            ensureGraphicType(graphicInst, "pfjgraphics/3dsurface");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "surfacewithsides");
            break;

         case 62:
            ensureGraphicType(graphicInst, "pfjgraphics/3dsurface");
            graphicInst.getGraphic().setPropertyValue("root", "risershape", "surfacehoneycomb");
            break;

         // The scatter, radar line, bubble, stock, gauge, gantt, funnel and histogram cases set no
         // distinguishing flag, so only the graphic type is written.
         case 70:
            ensureGraphicType(graphicInst, "pfjgraphics/scatter");

            break;

         case 80:
            ensureGraphicType(graphicInst, "pfjgraphics/radar_line");

            break;

         case 81:
            // radar_surface also gets stacked true, although getChartStyleSubtype reads this id
            // without checking stacked.
            ensureGraphicType(graphicInst, "pfjgraphics/radar_surface");
            graphicInst.getGraphic().setPropertyValue("root", "stacked", Boolean.valueOf(true));

            break;

         case 90:
            ensureGraphicType(graphicInst, "pfjgraphics/bubble");
            break;

         case 100:
            ensureGraphicType(graphicInst, "pfjgraphics/stock_hl");

            break;

         // This writes stock_hloc, one of the three ids that getChartStyleSubtype folds into a
         // single subtype.
         case 101:
            ensureGraphicType(graphicInst, "pfjgraphics/stock_hloc");

            break;

         case 110:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_bar");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(false));
            break;

         case 111:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_line");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(false));
            break;

         case 112:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_surface");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(false));
            break;

         case 113:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_bar");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(true));
            break;

         case 114:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_line");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(true));
            break;

         case 115:
            ensureGraphicType(graphicInst, "pfjgraphics/numeric_x_surface");
            graphicInst.getGraphic().setPropertyValue("root", "usepgsdktimescaleaxis", Boolean.valueOf(true));
            break;

         case 120:
            ensureGraphicType(graphicInst, "pfjgraphics/gauge");
            break;

         case 130:
            ensureGraphicType(graphicInst, "pfjgraphics/gantt_start_end");
            break;

         case 140:
            ensureGraphicType(graphicInst, "pfjgraphics/funnel");
            break;

         case 150:
            ensureGraphicType(graphicInst, "pfjgraphics/histogram");
            break;

         // Returning here, rather than breaking, leaves the graphic untouched for any unlisted
         // subtype code.
         default:
            // unknown, do nothing
            return;
      }

      // From here on, every property is written for every listed subtype, whether or not that
      // chart type uses it; the read side reads some of these only for certain type codes.
      CVOMUtils.setPropertyValue(graphicInst, "root/legend", "display", chartStyle.getEnableShowLegend());
      // This is the inverse of the read: vertical true writes horizontalOrientation false.
      CVOMUtils.setPropertyValue(graphicInst, "root", "horizontalOrientation", !chartStyle.getIsVertical());
            
      GridType grid = chartStyle.getGroupAxisGridLine();

      // Example: GridType.major writes minorgrid display false and majorgrid display true, and
      // toGridType(true, false) turns that back into major.
      CVOMUtils.setPropertyValue(graphicInst, "root/xaxis/minorgrid", "display", minorGridValue(grid));
      CVOMUtils.setPropertyValue(graphicInst, "root/xaxis/majorgrid", "display", majorGridValue(grid));
      
      grid = chartStyle.getDataAxisGridLine();

      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/minorgrid", "display", minorGridValue(grid));
      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/majorgrid", "display", majorGridValue(grid));

      grid = chartStyle.getSeriesAxisGridLine();

      CVOMUtils.setPropertyValue(graphicInst, "root/zaxis/minorgrid", "display", minorGridValue(grid));
      CVOMUtils.setPropertyValue(graphicInst, "root/zaxis/majorgrid", "display", majorGridValue(grid));
      
      // The viewing angle is written for all types, while the read side takes it only for type
      // codes 5 and 6.
      CVOMUtils.setPropertyValue(graphicInst, "root", "viewangle", viewingAngleToString(((ChartStyle) chartStyle).getViewingAngle()));
      
      // One auto-range flag drives both ends. Min and max below are written even when auto range
      // is on.
      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/scale", "scaleminauto", chartStyle.getEnableDataAxisAutoRange());
      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/scale", "scalemaxauto", chartStyle.getEnableDataAxisAutoRange());

      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/scale", "scalemin", Double.valueOf(chartStyle.getDataAxisMinValue()));
      CVOMUtils.setPropertyValue(graphicInst, "root/yaxis/scale", "scalemax", Double.valueOf(chartStyle.getDataAxisMaxValue()));

      // Depth feeds several properties below: piedepth 10 and pietilt 30, plus depthradius 100,
      // each written as zero when depth is off.
      boolean depth = chartStyle.getEnableDepthEffect();

      applyStyleExtras(graphicInst, chartStyle);
      
      // pietilt 30 is the value the read path tests with greater than zero for the pie type codes.
      CVOMUtils.setPropertyValue(graphicInst, "root", "piedepth", depth ? 10 : 0);
      CVOMUtils.setPropertyValue(graphicInst, "root", "pietilt", depth ? 30 : 0);
      
      CVOMUtils.setPropertyValue(graphicInst, "root", "slicedetachment", sliceDetachmentToString(((ChartStyle) chartStyle).getSliceDetachment()));
      CVOMUtils.setPropertyValue(graphicInst, "root/legend", "labeltype", legendLayoutToString(((ChartStyle) chartStyle).getLegendLayout()));
      

      CVOMUtils.setPropertyValue(graphicInst, "root", "depthradius", depth ? 100 : 0);
      CVOMUtils.setPropertyValue(graphicInst, "root", "riserwidth", barSizeToInt(((ChartStyle) chartStyle).getBarSize()));


      CVOMUtils.setPropertyValue(graphicInst, "root", "depthradius", depth ? 100 : 0);
      CVOMUtils.setPropertyValue(graphicInst, "root", "riserwidth", barSizeToInt(((ChartStyle) chartStyle).getBarSize()));

      CVOMUtils.setPropertyValue(graphicInst, "root", "markerdisplay", chartStyle.getEnableShowMarkers());
      CVOMUtils.setPropertyValue(graphicInst, "root", "markershape", markerShapeToString(((ChartStyle) chartStyle).getMarkerShape()));
      CVOMUtils.setPropertyValue(graphicInst, "root", "markersize", markerSizeToInt(((ChartStyle) chartStyle).getMarkerSize()));
      // legendPositionToString writes bottom for BOTTOM_CENTER, and any position it does not list
      // is written as custom.
      CVOMUtils.setPropertyValue(graphicInst, "root/legend", "position", legendPositionToString(((ChartStyle) chartStyle).getLegendPosition()));
      CVOMUtils.setPropertyValue(graphicInst, "root/datatext", "template", chartDataPointToString(((ChartStyle) chartStyle).getChartDataPoint()));
  
      // Text options and number formats come after the type change, so they land on the final
      // graphic. The number format regions are looked up from the graphic the instance now holds.
      writeTextOptions(graphicInst.getGraphic(), chartStyle.getTextOptions());
      // The axis-label region uses the textformat prefix and the y-axis region uses the
      // datatextformat prefix, matching the paths updateChartStyleFromGraphic reads back through
      // toNumberFormat.
      applyNumberFormat(graphicInst.getGraphic().getRegion ("root/yaxis/axislabels"), "textformat", chartStyle.getDataAxisNumberFormat());
      applyNumberFormat(graphicInst.getGraphic().getRegion ("root/yaxis"), "datatextformat", chartStyle.getDataValueNumberFormat());
   }

   private static String chartDataPointToString(ChartDataPoint chartDataPoint)
   {
      // TODO implement this method
      return "";
   }

   /**
    * Each ChartViewingAngle is compared by identity and mapped to the string parseViewingAngle
    * accepts for it. Any other value, including null, becomes custom.
    */
   private static String viewingAngleToString(ChartViewingAngle viewingAngle)
   {
      if (viewingAngle == ChartViewingAngle.STANDARD)
         return "standard";
      if (viewingAngle == ChartViewingAngle.CUSTOM)
         return "custom";
      if (viewingAngle == ChartViewingAngle.TALL_VIEW)
         return "tall";
      if (viewingAngle == ChartViewingAngle.TOP_VIEW)
         return "top";
      if (viewingAngle == ChartViewingAngle.DISTORTED_VIEW)
         return "distorted";
      if (viewingAngle == ChartViewingAngle.SHORT_VIEW)
         return "short";
      if (viewingAngle == ChartViewingAngle.GROUP_EYE_VIEW)
         return "groupeyeview";
      if (viewingAngle == ChartViewingAngle.GROUP_EMPHASIS_VIEW)
         return "groupemphasis";
      if (viewingAngle == ChartViewingAngle.FEW_SERIES_VIEW)
         return "fewseries";
      if (viewingAngle == ChartViewingAngle.DISTORTED_STD_VIEW)
         return "distortedstandard";
      if (viewingAngle == ChartViewingAngle.THICK_GROUPS_VIEW)
         return "thickgroups";
      if (viewingAngle == ChartViewingAngle.SHORTER_VIEW)
         return "shorter";
      if (viewingAngle == ChartViewingAngle.THICK_SERIES_VIEW)
         return "thickseries";
      if (viewingAngle == ChartViewingAngle.THICK_STD_VIEW)
         return "thickstandard";
      if (viewingAngle == ChartViewingAngle.BIRDS_EYE_VIEW)
         return "birdseyeview";
      if (viewingAngle == ChartViewingAngle.MAX_VIEW)
         return "max";
      
      return "custom";
   }

   /**
    * Values are compared by identity, so null falls through to custom like any unlisted position.
    */
   private static String legendPositionToString(LegendPosition p)
   {
      if (p == LegendPosition.BOTTOM_CENTER)
         return "bottom";

      if (p == LegendPosition.LEFT)
         return "left";
      
      if (p == LegendPosition.RIGHT)
         return "right";
      
      if (p == LegendPosition.CUSTOM)
         return "custom";
      
      return "custom";
   }


   /**
    * Null or unlisted values, including custom, are written as none.
    */
   private static String legendLayoutToString(ThresholdBasis l)
   {
      if (l == ThresholdBasis.none)
         return "none";

      if (l == ThresholdBasis.percentage)
         return "percent";
      
      if (l == ThresholdBasis.amount)
         return "amount";

      if (l == ThresholdBasis.both)
         return "both";
      
      return "none";
   }

   private static int barSizeToInt(BarSize barSize)
   {
      // TODO create mappings between graphics riser width and BarSize
      return 50;
   }

   private static int markerSizeToInt(MarkerSize markerSize)
   {
      // TODO create mappings between graphics marker size and MarkerSize
      return 0;
   }


   private static void applyStyleExtras(GraphicInstance graphicInst, IChartStyle chartStyle)
   {
      // Nothing to apply yet
   }

   /**
    * Uses the same three strings parseSliceDetachment accepts.
    */
   private static String sliceDetachmentToString(SliceDetachment sliceDetachment)
   {
      if (sliceDetachment == SliceDetachment.LARGEST_SLICE)
      {
         return "largestslice";
      }
      else if (sliceDetachment == SliceDetachment.SMALLEST_SLICE)
      {
         return "smallestslice";
      }
      else if (sliceDetachment == SliceDetachment.NO_DETACHMENT)
      {
         return "nodetachment";
      }
      
      return null;
   }

   /**
    * Chooses a pattern and scale factor from the NumberFormat code and writes three properties
    * under the given prefix in the region. Unlisted codes, such as 8, return without writing,
    * leaving the region's existing format in place.
    */
   private static void applyNumberFormat(IRegion axisLabels, String prefix, NumberFormat format)
   {
      // A scale of 1 means an unscaled number. The K and M cases set 1000 or 1000000, which also
      // switches formattype to scalednumber.
      int scaleFactor = 1;
      String patternString = "";

      switch (format.value())
      {
         case 0:
            patternString = "#,##0";
            break;
            
         case 1:
            patternString = "#,##0.0";
            break;
            
         case 2:
            patternString = "#,##0.00";
            break;

         case 3:
            patternString = "¤#,##0;(¤¤#,##0)";
            break;
            
         case 4:
            patternString = "¤#,##0.00;(¤¤#,##0.00)";
            break;

         case 5:
            patternString = "#0%";
            break;

         case 6:
            patternString = "#0.0%";
            break;
            
         case 7:
            patternString = "#0.00%";
            break;

         // Example: code 9 writes formattype scalednumber, pattern #,##0K and scalefactor 1000.0.
         case 9:
            patternString = "#,##0K";
            scaleFactor = 1000;
            break;
        
         case 10:
            patternString = "#,##0M";
            scaleFactor = 1000000;
            break;
            
         case 11:
            patternString = "¤#,##0K;(¤¤#,##0K)";
            scaleFactor = 1000;
            break;
            
         case 12:
            patternString = "¤#,##0M;(¤¤#,##0M)";
            scaleFactor = 1000000;
            break;
         default:
            return;
      }

      // formattype is derived from the factor alone, so each case must set pattern and scale
      // together for the three properties to agree.
      axisLabels.setPropertyValue(prefix + "/formattype", scaleFactor == 1 ? "number" : "scalednumber");
      axisLabels.setPropertyValue(prefix + "/pattern" , patternString);
      // The factor is stored boxed as a Double even in the unscaled case, where it is 1.0.
      axisLabels.setPropertyValue(prefix + "/scalefactor", Double.valueOf(scaleFactor));
   }

   /**
    * Calls turnTo only when the current graphic id differs. A style whose type already matches
    * therefore leaves the graphic as it was before its properties are written.
    */
   private static void ensureGraphicType(GraphicInstance graphicInst, String desiredGraphicTypeID)
   {
      if (!desiredGraphicTypeID.equals(graphicInst.getGraphic().getGraphicDescription().getId()))
         graphicInst.turnTo(desiredGraphicTypeID);
   }

   /**
    * Mirrors readTextOptions region by region: six titles go through writeTitle, and the two axis
    * label fonts and the legend font are set directly. Each font is passed as clone(true) of the
    * style's font rather than as the style's own object.
    */
   private static void writeTextOptions(IGraphic graphic, IChartTextOptions textOpts)
   {
      writeTitle(graphic, "root/footnote", textOpts.getFootnote(), textOpts.getFootnoteFont());
      writeTitle(graphic, "root/subtitle", textOpts.getSubtitle(), textOpts.getSubtitleFont());
      writeTitle(graphic, "root/title", textOpts.getTitle(), textOpts.getTitleFont());
      writeTitle(graphic, "root/xaxis/title", textOpts.getGroupTitle(), textOpts.getGroupTitleFont());
      writeTitle(graphic, "root/yaxis2/title", textOpts.getSeriesTitle(), textOpts.getSeriesTitleFont());
      writeTitle(graphic, "root/yaxis/title", textOpts.getDataTitle(), textOpts.getDataTitleFont());
      
      graphic.setPropertyValue("root/xaxis/axislabels", "font", textOpts.getGroupLabelFont().clone(true));
      graphic.setPropertyValue("root/yaxis/axislabels", "font", textOpts.getDataLabelFont().clone(true));
      graphic.setPropertyValue("root/legend", "font", textOpts.getLegendFont().clone(true));
   }

   /**
    * A null title writes an empty label with autotext true. A non-null title, even an empty
    * string, writes that text with autotext false. The font is written in both cases.
    */
   private static void writeTitle(IGraphic graphic, String region, String value, IFontColor font)
   {
      if (value == null)
      {
         graphic.setPropertyValue (region, "label",  "");
         graphic.setPropertyValue (region, "autotext", Boolean.valueOf(true));
      }
      else
      {
         graphic.setPropertyValue (region, "label", value);
         graphic.setPropertyValue(region, "autotext", Boolean.valueOf(false));
      }
      
      graphic.setPropertyValue (region, "font", font.clone(true));
   }
   
   /**
    * Major lines show for both and major, and minor lines (next method) show for both and minor.
    * Any other value, including null, gives false for each.
    */
   private static Object majorGridValue(GridType grid)
   {
      return (grid == GridType.both || grid == GridType.major)
         ? Boolean.TRUE 
         : Boolean.FALSE;
   }

   private static Object minorGridValue(GridType grid)
   {
      return (grid == GridType.both || grid == GridType.minor) 
         ? Boolean.TRUE 
         : Boolean.FALSE;
   }
}
