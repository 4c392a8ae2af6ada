/*
 * Holds every display setting of a report chart: type and subtype, legend, axis ranges, grid
 * lines, number formats, marker and slice options, text options and an optional template blob.
 * Both constructors assign the same defaults. The setters keep type and subtype consistent.
 * setType resets a subtype that falls outside the new type's band and drops the template when the
 * type changes, and setSubtype derives the type from the subtype's band. Settings move between
 * instances through copyTo, which clone and the copy constructor use, and hasContent compares them
 * field by field. saveContents writes one XML element per field, and readElement and createMember
 * read them back by element name.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ChartStyle implements IChartStyle, IClone, IXMLSerializable
{

    /**
     * readElement assigns this directly, without the subtype adjustment that setType performs, so
     * a loaded Type and Subtype are taken exactly as written.
     */
    private ChartStyleType chartType;
    /**
     * Raw subtype code. The codes come in one band per chart type, for example 10 to 12 for line
     * and 30 to 33 for pie, as the range helpers and setSubtype's switch spell out. getSubtype
     * converts the code on each call.
     */
    private int subtypeValue;
    private ColorMode chartColor;
    private boolean showLegend;
    private LabelPosition legendPosition;
    /**
     * Serialized under the element name IsVerticalBar, not under the field's own name.
     */
    private boolean isVertical;
    private ScaleLevel barSize;
    private SizeLevel pieSize;
    private DetachmentMode sliceDetachment;
    private RelativeSize markerSize;
    private ShapeType markerShape;
    private GridType groupAxisGridLine;
    private GridType seriesAxisGridLine;
    private GridType dataAxisGridLine;
    private GridType y2AxisGridLine;
    /**
     * Axis bounds start at 0.0 and are stored independently of the auto-range flags. hasContent
     * compares them with !=, so a NaN bound never matches, not even itself.
     */
    private double dataAxisMinValue;
    private double dataAxisMaxValue;
    private double y2MinValue;
    private double y2MaxValue;
    private double seriesMinValue;
    private double seriesMaxValue;
    private NumberFormat dataAxisNumberFormat;
    private NumberFormat y2NumberFormat;
    private NumberFormat seriesNumberFormat;
    private boolean dataAxisAutoRange;
    private boolean y2AutoRange;
    private boolean seriesAutoRange;
    /**
     * The division methods and the manual division counts are kept separately. A count stays
     * stored and serialized even while its method is automatic.
     */
    private AutoManualMode yDivisionMethod;
    private AutoManualMode y2DivisionMethod;
    private AutoManualMode seriesDivisionMethod;
    /**
     * Manual division counts default to 1. Their setters store any int as given, with no range
     * check.
     */
    private int yManualDivision;
    private int y2ManualDivision;
    private int seriesManualDivision;
    private DataLabelMode chartDataPoint;
    private NumberFormat dataValueNumberFormat;
    private ViewStyle viewingAngle;
    private SummaryValueType legendLayout;
    /**
     * Null until it is set, read from XML, or first requested through getTextOptions, which
     * creates a default ChartTextOptions on demand.
     */
    private IChartTextOptions textOptions;
    /**
     * Raw template bytes, possibly null. setType clears this whenever the chart type actually
     * changes. copyTo duplicates the bytes only on its clone path and otherwise shares the
     * reference.
     */
    private IByteArray template;
    private boolean textDefaultOption;
    private boolean enableDepthEffect;
    private boolean enableShowMarkers;

    /**
     * Assigns the same defaults as the no-argument constructor before the source copies itself in.
     * Any property the source's copyTo does not set therefore still holds a defined value, and the
     * setType call inside copyTo compares against bar.
     */
    public ChartStyle(IChartStyle chartStyle)
    {
        this.chartType = ChartStyleType.bar;
        this.subtypeValue = 0;
        this.chartColor = ColorMode.COLOR_MODE;
        this.showLegend = false;
        this.legendPosition = LabelPosition.upperRight;
        this.isVertical = true;
        this.barSize = ScaleLevel.large;
        this.pieSize = SizeLevel.large;
        this.sliceDetachment = DetachmentMode.NO_DETACHMENT_MODE;
        this.markerSize = RelativeSize.small;
        this.markerShape = ShapeType.rectangle;
        this.groupAxisGridLine = GridType.none;
        this.seriesAxisGridLine = GridType.none;
        this.dataAxisGridLine = GridType.major;
        this.y2AxisGridLine = GridType.major;
        this.dataAxisMinValue = 0.0D;
        this.dataAxisMaxValue = 0.0D;
        this.y2MinValue = 0.0D;
        this.y2MaxValue = 0.0D;
        this.seriesMinValue = 0.0D;
        this.seriesMaxValue = 0.0D;
        this.dataAxisNumberFormat = NumberFormat.customNumberFormat;
        this.y2NumberFormat = NumberFormat.customNumberFormat;
        this.seriesNumberFormat = NumberFormat.customNumberFormat;
        this.dataAxisAutoRange = true;
        this.y2AutoRange = true;
        this.seriesAutoRange = true;
        this.yDivisionMethod = AutoManualMode.automatic;
        this.y2DivisionMethod = AutoManualMode.automatic;
        this.seriesDivisionMethod = AutoManualMode.automatic;
        this.yManualDivision = 1;
        this.y2ManualDivision = 1;
        this.seriesManualDivision = 1;
        this.chartDataPoint = DataLabelMode.NONE_MODE;
        this.dataValueNumberFormat = NumberFormat.customNumberFormat;
        this.viewingAngle = ViewStyle.STANDARD_STYLE;
        this.legendLayout = SummaryValueType.percentage;
        this.textOptions = null;
        this.template = null;
        this.textDefaultOption = false;
        this.enableDepthEffect = false;
        this.enableShowMarkers = false;
        // The source pushes its settings into this new instance with clone set to true, so text
        // options are cloned and the template bytes are duplicated rather than shared. A null
        // source raises NullPointerException here.
        chartStyle.copyTo(this, true);
    }

    /**
     * The defaults describe a vertical bar chart with subtype 0 and colour mode on. The legend is
     * off, and ranges and divisions are automatic on the data, Y2 and series axes. The data and Y2
     * axes get major grid lines, and the group and series axes get none.
     */
    public ChartStyle()
    {
        this.chartType = ChartStyleType.bar;
        this.subtypeValue = 0;
        this.chartColor = ColorMode.COLOR_MODE;
        this.showLegend = false;
        this.legendPosition = LabelPosition.upperRight;
        this.isVertical = true;
        this.barSize = ScaleLevel.large;
        this.pieSize = SizeLevel.large;
        this.sliceDetachment = DetachmentMode.NO_DETACHMENT_MODE;
        this.markerSize = RelativeSize.small;
        this.markerShape = ShapeType.rectangle;
        this.groupAxisGridLine = GridType.none;
        this.seriesAxisGridLine = GridType.none;
        this.dataAxisGridLine = GridType.major;
        this.y2AxisGridLine = GridType.major;
        this.dataAxisMinValue = 0.0D;
        this.dataAxisMaxValue = 0.0D;
        this.y2MinValue = 0.0D;
        this.y2MaxValue = 0.0D;
        this.seriesMinValue = 0.0D;
        this.seriesMaxValue = 0.0D;
        this.dataAxisNumberFormat = NumberFormat.customNumberFormat;
        this.y2NumberFormat = NumberFormat.customNumberFormat;
        this.seriesNumberFormat = NumberFormat.customNumberFormat;
        this.dataAxisAutoRange = true;
        this.y2AutoRange = true;
        this.seriesAutoRange = true;
        this.yDivisionMethod = AutoManualMode.automatic;
        this.y2DivisionMethod = AutoManualMode.automatic;
        this.seriesDivisionMethod = AutoManualMode.automatic;
        this.yManualDivision = 1;
        this.y2ManualDivision = 1;
        this.seriesManualDivision = 1;
        this.chartDataPoint = DataLabelMode.NONE_MODE;
        this.dataValueNumberFormat = NumberFormat.customNumberFormat;
        this.viewingAngle = ViewStyle.STANDARD_STYLE;
        this.legendLayout = SummaryValueType.percentage;
        this.textOptions = null;
        this.template = null;
        this.textDefaultOption = false;
        this.enableDepthEffect = false;
        this.enableShowMarkers = false;
    }

    /**
     * Copies into a freshly defaulted ChartStyle. The flag is passed on to the text options' own
     * clone and also decides whether template bytes are duplicated or the same IByteArray is
     * shared.
     */
    public Object clone(boolean clone)
    {
        ChartStyle newStyle = new ChartStyle();
        this.copyTo(newStyle, clone);
        return (Object)newStyle;
    }

    /**
     * Pushes every setting into obj through obj's setters, so the target's rules apply. A null
     * enum value throws IllegalArgumentException, except for the data-axis grid line, the Y2 grid
     * line and the data-axis number format, which fall back to their defaults. A null obj gives
     * NullPointerException, and an obj that is not an IChartStyle gives ClassCastException.
     */
    public void copyTo(Object obj, boolean clone)
    {
        if(obj == null)
        {
            throw new NullPointerException();
        }
        if(!(obj instanceof IChartStyle))
        {
            throw new ClassCastException();
        }
        IChartStyle me = ((IChartStyle)obj);
        // setType must run first, because it may clear the target's template and replace its
        // subtype with a default. setSubtypeValue and setTemplate overwrite both further down, so
        // moving this call after them would lose the copied subtype and template.
        me.setType(this.chartType);
        // Text options go through their own clone with the flag handed down. A null source value
        // becomes null on the target.
        me.setTextOptions(this.textOptions != null?(IChartTextOptions)this.textOptions.clone(clone):null);
        me.setEnableShowLegend(this.showLegend);
        me.setIsVertical(this.isVertical);
        me.setDataAxisMinValue(this.dataAxisMinValue);
        me.setDataAxisMaxValue(this.dataAxisMaxValue);
        me.setGroupAxisGridLine(this.groupAxisGridLine);
        me.setSeriesAxisGridLine(this.seriesAxisGridLine);
        me.setDataAxisGridLine(this.dataAxisGridLine);
        me.setDataValueNumberFormat(this.dataValueNumberFormat);
        me.setEnableDataAxisAutoRange(this.dataAxisAutoRange);
        // Everything below needs a ChartStyle target. An IChartStyle of another class has already
        // received the interface-level settings above by the time this throws.
        if(!(obj instanceof ChartStyle))
        {
            throw new ClassCastException();
        }
        ((ChartStyle)me).setSubtypeValue(this.subtypeValue);
        ((ChartStyle)me).setY2MinValue(this.y2MinValue);
        ((ChartStyle)me).setY2MaxValue(this.y2MaxValue);
        ((ChartStyle)me).setSeriesMinValue(this.seriesMinValue);
        ((ChartStyle)me).setSeriesMaxValue(this.seriesMaxValue);
        ((ChartStyle)me).setY2AutoRange(this.y2AutoRange);
        ((ChartStyle)me).setSeriesAutoRange(this.seriesAutoRange);
        ((ChartStyle)me).setYManualDivision(this.yManualDivision);
        ((ChartStyle)me).setY2ManualDivision(this.y2ManualDivision);
        ((ChartStyle)me).setSeriesManualDivision(this.seriesManualDivision);
        ((ChartStyle)me).setChartColor(this.chartColor);
        ((ChartStyle)me).setLegendPosition(this.legendPosition);
        ((ChartStyle)me).setBarSize(this.barSize);
        ((ChartStyle)me).setPieSize(this.pieSize);
        ((ChartStyle)me).setSliceDetachment(this.sliceDetachment);
        ((ChartStyle)me).setMarkerSize(this.markerSize);
        ((ChartStyle)me).setMarkerShape(this.markerShape);
        ((ChartStyle)me).setY2AxisGridLine(this.y2AxisGridLine);
        ((ChartStyle)me).setDataAxisNumberFormat(this.dataAxisNumberFormat);
        ((ChartStyle)me).setY2NumberFormat(this.y2NumberFormat);
        ((ChartStyle)me).setSeriesNumberFormat(this.seriesNumberFormat);
        ((ChartStyle)me).setYDivisionMethod(this.yDivisionMethod);
        ((ChartStyle)me).setY2DivisionMethod(this.y2DivisionMethod);
        ((ChartStyle)me).setSeriesDivisionMethod(this.seriesDivisionMethod);
        ((ChartStyle)me).setChartDataPointForViews(this.chartDataPoint);
        ((ChartStyle)me).setViewingAngle(this.viewingAngle);
        ((ChartStyle)me).setLegendLayout(this.legendLayout);
        ((ChartStyle)me).setTextDefaultOption(this.textDefaultOption);
        ((ChartStyle)me).setEnableDepthEffect(this.enableDepthEffect);
        ((ChartStyle)me).setEnableShowMarkers(this.enableShowMarkers);
        // With clone true and a template present, a new ByteArray is built from the template's
        // bytes. Otherwise the target gets the same reference or null, which also replaces
        // whatever setType left there.
        if(this.template != null && clone)
        {
            ((ChartStyle)me).setTemplate((IByteArray)(new ByteArray(this.template.getBytes())));
        } else
        {
            ((ChartStyle)me).setTemplate(this.template);
        }
    }

    /**
     * ClassFactory builds an object from the child element's attributes, and the object is
     * returned for every element name. Only TextOptions and Template are kept on this style, and
     * each is assigned only when the factory produced an object, so a null result leaves the
     * current value in place.
     */
    public Object createMember(String str, Attributes att, XMLSerializationContext serializationContext, Map guidObjects, boolean[] isIdentity)
    {
        Object obj = ClassFactory.createObject(att, serializationContext, isIdentity);
        if(str.equals("TextOptions"))
        {
            if(obj != null)
            {
                this.textOptions = (IChartTextOptions)obj;
            }
        } else
        if(str.equals("Template"))
        {
            if(obj != null)
            {
                this.template = (IByteArray)obj;
            }
        }
        return obj;
    }

    /**
     * No per-element clean-up is needed, because values are assigned as soon as readElement or
     * createMember sees them.
     */
    public void endElement(String str, Map guidObjects)
    {
    }

    /**
     * Private getters such as this one are read by hasContent on the other ChartStyle. Private
     * access works across instances of the same class.
     */
    private GridType getY2AxisGridLine()
    {
        return this.y2AxisGridLine;
    }

    public GridType getDataAxisGridLine()
    {
        return this.dataAxisGridLine;
    }

    private ScaleLevel getBarSize()
    {
        return this.barSize;
    }

    /**
     * Unlike the other getters, this one throws IllegalArgumentException on a null colour. The
     * constructors assign COLOR_MODE and setChartColor rejects null, so readElement is the only
     * path that can store a null.
     */
    private ColorMode getChartColor()
    {
        if(this.chartColor == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            return this.chartColor;
        }
    }

    /**
     * The getter and setter carry the ForViews suffix, while the XML element is ChartDataPoint.
     */
    private DataLabelMode getChartDataPointForViews()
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

    private SummaryValueType getLegendLayout()
    {
        return this.legendLayout;
    }

    private LabelPosition getLegendPosition()
    {
        return this.legendPosition;
    }

    private ShapeType getMarkerShape()
    {
        return this.markerShape;
    }

    private RelativeSize getMarkerSize()
    {
        return this.markerSize;
    }

    private SizeLevel getPieSize()
    {
        return this.pieSize;
    }

    private boolean isSeriesAutoRange()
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
        return this.showLegend;
    }

    private DetachmentMode getSliceDetachment()
    {
        return this.sliceDetachment;
    }

    /**
     * Builds the ChartStyleSubtype from the stored int on every call; the object form is never
     * kept in a field.
     */
    public ChartStyleSubtype getSubtype()
    {
        return ChartStyleSubtype.from_int(this.subtypeValue);
    }

    /**
     * Returns the stored reference, not a copy, and the result may be null.
     */
    public IByteArray getTemplate()
    {
        return this.template;
    }

    public boolean getTextDefaultOption()
    {
        return this.textDefaultOption;
    }

    /**
     * Lazily creates default text options, so this never returns null but does change state on
     * first call. hasContent triggers the creation on both sides of a comparison.
     */
    public IChartTextOptions getTextOptions()
    {
        if(this.textOptions == null)
        {
            this.textOptions = new ChartTextOptions();
        }
        return this.textOptions;
    }

    public ChartStyleType getType()
    {
        return this.chartType;
    }

    private ViewStyle getViewingAngle()
    {
        return this.viewingAngle;
    }

    private boolean isY2AutoRange()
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
     * Compares settings by value. It checks the IChartStyle-visible settings first and then, when
     * obj is a ChartStyle, every remaining field including the template bytes. Enums are compared
     * by identity and doubles with !=, so 0.0 equals -0.0. Null or non-IChartStyle input returns
     * false instead of throwing.
     */
    public boolean hasContent(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        if(!(obj instanceof IChartStyle))
        {
            return false;
        }
        IChartStyle style = ((IChartStyle)obj);
        if(this.chartType != style.getType())
        {
            return false;
        }
        // Subtypes are compared by numeric value because getSubtype converts the stored code anew
        // on each call.
        if(this.getSubtype().value() != style.getSubtype().value())
        {
            return false;
        }
        if(this.showLegend != style.getEnableShowLegend())
        {
            return false;
        }
        if(this.isVertical != style.getIsVertical())
        {
            return false;
        }
        if(this.dataAxisMinValue != style.getDataAxisMinValue())
        {
            return false;
        }
        if(this.dataAxisMaxValue != style.getDataAxisMaxValue())
        {
            return false;
        }
        if(this.dataAxisAutoRange != style.getEnableDataAxisAutoRange())
        {
            return false;
        }
        if(this.groupAxisGridLine != style.getGroupAxisGridLine())
        {
            return false;
        }
        if(this.seriesAxisGridLine != style.getSeriesAxisGridLine())
        {
            return false;
        }
        if(this.dataAxisGridLine != style.getDataAxisGridLine())
        {
            return false;
        }
        if(this.dataValueNumberFormat != style.getDataValueNumberFormat())
        {
            return false;
        }
        // Both getTextOptions calls may create default text options as a side effect, so a null
        // field is compared as fresh ChartTextOptions rather than as null.
        if(!CloneUtil.hasContent(this.getTextOptions(), style.getTextOptions()))
        {
            return false;
        }
        // A style of another IChartStyle class is judged only on the checks above, since the
        // remaining fields exist only on ChartStyle.
        if(obj instanceof ChartStyle)
        {
            ChartStyle prop = ((ChartStyle)obj);
            if(this.enableDepthEffect != prop.getEnableDepthEffect())
            {
                return false;
            }
            if(this.enableShowMarkers != prop.getEnableShowMarkers())
            {
                return false;
            }
            if(this.textDefaultOption != prop.getTextDefaultOption())
            {
                return false;
            }
            if(this.y2MinValue != prop.getY2MinValue())
            {
                return false;
            }
            if(this.y2MaxValue != prop.getY2MaxValue())
            {
                return false;
            }
            if(this.seriesMinValue != prop.getSeriesMinValue())
            {
                return false;
            }
            if(this.seriesMaxValue != prop.getSeriesMaxValue())
            {
                return false;
            }
            if(this.y2AutoRange != prop.isY2AutoRange())
            {
                return false;
            }
            if(this.seriesAutoRange != prop.isSeriesAutoRange())
            {
                return false;
            }
            if(this.yManualDivision != prop.getYManualDivision())
            {
                return false;
            }
            if(this.y2ManualDivision != prop.getY2ManualDivision())
            {
                return false;
            }
            if(this.seriesManualDivision != prop.getSeriesManualDivision())
            {
                return false;
            }
            if(this.chartColor != prop.getChartColor())
            {
                return false;
            }
            if(this.legendPosition != prop.getLegendPosition())
            {
                return false;
            }
            if(this.barSize != prop.getBarSize())
            {
                return false;
            }
            if(this.pieSize != prop.getPieSize())
            {
                return false;
            }
            if(this.sliceDetachment != prop.getSliceDetachment())
            {
                return false;
            }
            if(this.markerSize != prop.getMarkerSize())
            {
                return false;
            }
            if(this.markerShape != prop.getMarkerShape())
            {
                return false;
            }
            if(this.y2AxisGridLine != prop.getY2AxisGridLine())
            {
                return false;
            }
            if(this.dataAxisNumberFormat != prop.getDataAxisNumberFormat())
            {
                return false;
            }
            if(this.y2NumberFormat != prop.getY2NumberFormat())
            {
                return false;
            }
            if(this.seriesNumberFormat != prop.getSeriesNumberFormat())
            {
                return false;
            }
            if(this.yDivisionMethod != prop.getYDivisionMethod())
            {
                return false;
            }
            if(this.y2DivisionMethod != prop.getY2DivisionMethod())
            {
                return false;
            }
            if(this.seriesDivisionMethod != prop.getSeriesDivisionMethod())
            {
                return false;
            }
            if(this.chartDataPoint != prop.getChartDataPointForViews())
            {
                return false;
            }
            if(this.viewingAngle != prop.getViewingAngle())
            {
                return false;
            }
            if(this.legendLayout != prop.getLegendLayout())
            {
                return false;
            }
            // Two null templates match, and exactly one null does not match. Otherwise
            // ByteArray.hasContent compares the bytes, and the cast means this template must be a
            // ByteArray instance.
            IByteArray templ = ((ChartStyle)style).getTemplate();
            if(this.template != null)
            {
                if(!((ByteArray)this.template).hasContent((Object)templ))
                {
                    return false;
                }
            } else
            if(templ != null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each helper tests whether a code lies in one type's subtype band, here 50 to 53 inclusive.
     * The bands match the case groups in setSubtype, and setType uses the helpers to decide
     * whether a stored subtype still fits.
     */
    private boolean isThreeDRiserSubtype(int possibleChartStyle)
    {
        return 50 <= possibleChartStyle && possibleChartStyle <= 53;
    }

    private boolean isThreeDSurfaceSubtype(int possibleChartStyle)
    {
        return 60 <= possibleChartStyle && possibleChartStyle <= 62;
    }

    /**
     * Area accepts 20 and 21, but setType's fallback for area is 21, the upper end, while the
     * other types fall back to the lowest code of their band.
     */
    private boolean isAreaSubtype(int possibleChartStyle)
    {
        return 20 <= possibleChartStyle && possibleChartStyle <= 21;
    }

    /**
     * Bar's band is 0 to 2, so the default subtype 0 already fits the default bar type.
     */
    private boolean isBarSubtype(int possibleChartStyle)
    {
        return 0 <= possibleChartStyle && possibleChartStyle <= 2;
    }

    /**
     * A single-code band fits only that code, so setType resets any other stored code to exactly
     * 90.
     */
    private boolean isBubbleSubtype(int possibleChartStyle)
    {
        return 90 == possibleChartStyle;
    }

    private boolean isDoughnutSubtype(int possibleChartStyle)
    {
        return 40 <= possibleChartStyle && possibleChartStyle <= 42;
    }

    private boolean isLineSubtype(int possibleChartStyle)
    {
        return 10 <= possibleChartStyle && possibleChartStyle <= 12;
    }

    /**
     * Pie has four codes, 30 to 33. setType falls back to 30 when the stored code lies outside
     * them.
     */
    private boolean isPieSubtype(int possibleChartStyle)
    {
        return 30 <= possibleChartStyle && possibleChartStyle <= 33;
    }

    private boolean isRadarSubtype(int possibleChartStyle)
    {
        return 80 <= possibleChartStyle && possibleChartStyle <= 81;
    }

    private boolean isStockSubtype(int possibleChartStyle)
    {
        return 100 <= possibleChartStyle && possibleChartStyle <= 101;
    }

    private boolean isXYScatterSubtype(int possibleChartStyle)
    {
        return 70 == possibleChartStyle;
    }

    private boolean isNumericSubtype(int possibleChartStyle)
    {
        // Numeric has the widest band, six codes from 110 to 115, and setType falls back to 110.
        return 110 <= possibleChartStyle && possibleChartStyle <= 115;
    }

    private boolean isGaugeSubtype(int possibleChartStyle)
    {
        return 120 == possibleChartStyle;
    }

    private boolean isGanttSubtype(int possibleChartStyle)
    {
        return 130 == possibleChartStyle;
    }

    private boolean isFunnelSubtype(int possibleChartStyle)
    {
        return 140 == possibleChartStyle;
    }

    private boolean isHistogramSubtype(int possibleChartStyle)
    {
        return 150 == possibleChartStyle;
    }

    /**
     * Dispatches on the element names that saveContents writes and parses each value with the
     * matching enum or XMLConverter routine. Names not listed here are ignored, including
     * TextOptions and Template, which arrive through createMember. Fields are assigned directly,
     * so neither the setters' null checks nor the type and subtype pairing apply while reading.
     */
    public void readElement(String elementName, String strValue, Attributes props, Map guidObjects)
    {
        if(elementName.equals("Type"))
        {
            // Reading Type does not reset the subtype and reading Subtype does not derive the
            // type, so the element order in the XML does not matter for these two.
            this.chartType = ChartStyleType.from_string(strValue);
        } else
        if(elementName.equals("Subtype"))
        {
            this.subtypeValue = XMLConverter.getInt(strValue);
        } else
        if(elementName.equals("ChartColor"))
        {
            this.chartColor = ColorMode.fromString(strValue);
        } else
        if(elementName.equals("ShowLegend"))
        {
            this.showLegend = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("LegendPosition"))
        {
            this.legendPosition = LabelPosition.fromString(strValue);
        } else
        if(elementName.equals("IsVerticalBar"))
        {
            this.isVertical = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("BarSize"))
        {
            this.barSize = ScaleLevel.fromString(strValue);
        } else
        if(elementName.equals("PieSize"))
        {
            this.pieSize = SizeLevel.fromString(strValue);
        } else
        if(elementName.equals("SliceDetachment"))
        {
            this.sliceDetachment = DetachmentMode.fromString(strValue);
        } else
        if(elementName.equals("MarkerSize"))
        {
            this.markerSize = RelativeSize.fromString(strValue);
        } else
        if(elementName.equals("MarkerShape"))
        {
            this.markerShape = ShapeType.fromString(strValue);
        } else
        if(elementName.equals("GroupAxisGridLine"))
        {
            this.groupAxisGridLine = GridType.from_string(strValue);
        } else
        if(elementName.equals("SeriesAxisGridLine"))
        {
            this.seriesAxisGridLine = GridType.from_string(strValue);
        } else
        if(elementName.equals("DataAxisGridLine"))
        {
            this.dataAxisGridLine = GridType.from_string(strValue);
        } else
        if(elementName.equals("AxisY2GridLine"))
        {
            this.y2AxisGridLine = GridType.from_string(strValue);
        } else
        if(elementName.equals("DataAxisMinValue"))
        {
            this.dataAxisMinValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("DataAxisMaxValue"))
        {
            this.dataAxisMaxValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("Y2MinValue"))
        {
            this.y2MinValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("Y2MaxValue"))
        {
            this.y2MaxValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("SeriesMinValue"))
        {
            this.seriesMinValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("SeriesMaxValue"))
        {
            this.seriesMaxValue = XMLConverter.getDoubleValue(strValue);
        } else
        if(elementName.equals("DataAxisNumberFormat"))
        {
            this.dataAxisNumberFormat = NumberFormat.from_string(strValue);
        } else
        if(elementName.equals("Y2NumberFormat"))
        {
            this.y2NumberFormat = NumberFormat.from_string(strValue);
        } else
        if(elementName.equals("SeriesNumberFormat"))
        {
            this.seriesNumberFormat = NumberFormat.from_string(strValue);
        } else
        if(elementName.equals("DataAxisAutoRange"))
        {
            this.dataAxisAutoRange = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("Y2AutoRange"))
        {
            this.y2AutoRange = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("SeriesAutoRange"))
        {
            this.seriesAutoRange = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("YDivisionMethod"))
        {
            this.yDivisionMethod = AutoManualMode.fromString(strValue);
        } else
        if(elementName.equals("Y2DivisionMethod"))
        {
            this.y2DivisionMethod = AutoManualMode.fromString(strValue);
        } else
        if(elementName.equals("SeriesDivisionMethod"))
        {
            this.seriesDivisionMethod = AutoManualMode.fromString(strValue);
        } else
        if(elementName.equals("YManualDivision"))
        {
            this.yManualDivision = XMLConverter.getInt(strValue);
        } else
        if(elementName.equals("Y2ManualDivision"))
        {
            this.y2ManualDivision = XMLConverter.getInt(strValue);
        } else
        if(elementName.equals("SeriesManualDivision"))
        {
            this.seriesManualDivision = XMLConverter.getInt(strValue);
        } else
        if(elementName.equals("ChartDataPoint"))
        {
            this.chartDataPoint = DataLabelMode.fromString(strValue);
        } else
        if(elementName.equals("DataValueNumberFormat"))
        {
            this.dataValueNumberFormat = NumberFormat.from_string(strValue);
        } else
        if(elementName.equals("ViewingAngle"))
        {
            this.viewingAngle = ViewStyle.fromString(strValue);
        } else
        if(elementName.equals("LegendLayout"))
        {
            this.legendLayout = SummaryValueType.fromString(strValue);
        } else
        if(elementName.equals("TextDefaultOption"))
        {
            this.textDefaultOption = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("DepthEffect"))
        {
            this.enableDepthEffect = XMLConverter.getBooleanValue(strValue);
        } else
        if(elementName.equals("ShowMarkers"))
        {
            this.enableShowMarkers = XMLConverter.getBooleanValue(strValue);
        }
    }

    /**
     * Writes this style as a top-level PriteRio.ChartStyle element, with header attributes
     * built from the runtime class name.
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext)
        throws IOException
    {
        writer.writeStartElement("PriteRio.ChartStyle", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        // Both save overloads share this body and differ only in the wrapping element.
        this.saveContents(writer, xmlContext);
        writer.writeEndElement("PriteRio.ChartStyle");
    }

    /**
     * Writes the same body as the other save overload, but inside an object element whose name the
     * caller chooses.
     */
    public void save(XMLWriter writer, String strName, XMLSerializationContext xmlContext)
        throws IOException
    {
        writer.writeStartObjectElement(strName, "2", (IXMLSerializable)this, xmlContext);
        this.saveContents(writer, xmlContext);
        writer.writeEndElement(strName);
    }

    /**
     * Writes one element per field. Each name must match a case in readElement, including
     * IsVerticalBar, AxisY2GridLine, DepthEffect and ShowMarkers, which differ from the field
     * names. readElement ignores unknown names, so renaming only one side drops that value on
     * reload.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext)
        throws IOException
    {
        writer.writeEnumElement("Type", this.chartType, null);
        writer.writeIntElement("Subtype", this.subtypeValue, null);
        // Writes the field rather than calling getTextOptions, so saving never creates default
        // text options.
        writer.writeObjectElement((IXMLSerializable)this.textOptions, "TextOptions", xmlContext);
        writer.writeEnumElement("ChartColor", this.chartColor, null);
        writer.writeBooleanElement("ShowLegend", this.showLegend, null);
        writer.writeBooleanElement("IsVerticalBar", this.isVertical, null);
        writer.writeEnumElement("LegendPosition", this.legendPosition, null);
        writer.writeEnumElement("BarSize", this.barSize, null);
        writer.writeEnumElement("PieSize", this.pieSize, null);
        writer.writeEnumElement("SliceDetachment", this.sliceDetachment, null);
        writer.writeEnumElement("MarkerSize", this.markerSize, null);
        writer.writeEnumElement("MarkerShape", this.markerShape, null);
        writer.writeEnumElement("GroupAxisGridLine", this.groupAxisGridLine, null);
        writer.writeEnumElement("SeriesAxisGridLine", this.seriesAxisGridLine, null);
        writer.writeEnumElement("DataAxisGridLine", this.dataAxisGridLine, null);
        writer.writeEnumElement("AxisY2GridLine", this.y2AxisGridLine, null);
        writer.writeEnumElement("DataAxisNumberFormat", this.dataAxisNumberFormat, null);
        writer.writeEnumElement("Y2NumberFormat", this.y2NumberFormat, null);
        writer.writeEnumElement("SeriesNumberFormat", this.seriesNumberFormat, null);
        writer.writeEnumElement("YDivisionMethod", this.yDivisionMethod, null);
        writer.writeEnumElement("Y2DivisionMethod", this.y2DivisionMethod, null);
        writer.writeEnumElement("SeriesDivisionMethod", this.seriesDivisionMethod, null);
        writer.writeEnumElement("ChartDataPoint", this.chartDataPoint, null);
        writer.writeEnumElement("DataValueNumberFormat", this.dataValueNumberFormat, null);
        writer.writeEnumElement("ViewingAngle", this.viewingAngle, null);
        writer.writeEnumElement("LegendLayout", this.legendLayout, null);
        writer.writeDoubleElement("DataAxisMinValue", this.dataAxisMinValue, null);
        writer.writeDoubleElement("DataAxisMaxValue", this.dataAxisMaxValue, null);
        writer.writeDoubleElement("Y2MinValue", this.y2MinValue, null);
        writer.writeDoubleElement("Y2MaxValue", this.y2MaxValue, null);
        writer.writeDoubleElement("SeriesMinValue", this.seriesMinValue, null);
        writer.writeDoubleElement("SeriesMaxValue", this.seriesMaxValue, null);
        writer.writeBooleanElement("DataAxisAutoRange", this.dataAxisAutoRange, null);
        writer.writeBooleanElement("Y2AutoRange", this.y2AutoRange, null);
        writer.writeBooleanElement("SeriesAutoRange", this.seriesAutoRange, null);
        writer.writeIntElement("YManualDivision", this.yManualDivision, null);
        writer.writeIntElement("Y2ManualDivision", this.y2ManualDivision, null);
        writer.writeIntElement("SeriesManualDivision", this.seriesManualDivision, null);
        // The template goes out as a nested object element and comes back through createMember
        // rather than readElement.
        writer.writeObjectElement((IXMLSerializable)this.template, "Template", xmlContext);
        writer.writeBooleanElement("TextDefaultOption", this.textDefaultOption, null);
        writer.writeBooleanElement("DepthEffect", this.enableDepthEffect, null);
        writer.writeBooleanElement("ShowMarkers", this.enableShowMarkers, null);
    }

    /**
     * A null argument resets the value to GridType.major, the constructor default, instead of
     * throwing as most setters here do.
     */
    private void setY2AxisGridLine(GridType axis)
    {
        if(axis == null)
        {
            this.y2AxisGridLine = GridType.major;
        } else
        {
            this.y2AxisGridLine = axis;
        }
    }

    /**
     * Uses the same null fallback to major as the Y2 grid line. The group-axis and series-axis
     * grid setters reject null instead.
     */
    public void setDataAxisGridLine(GridType axis)
    {
        if(axis == null)
        {
            this.dataAxisGridLine = GridType.major;
        } else
        {
            this.dataAxisGridLine = axis;
        }
    }

    /**
     * Most enum setters reject null with IllegalArgumentException. When copyTo runs, a null in the
     * source therefore fails at the first such setter.
     */
    private void setBarSize(ScaleLevel barSize)
    {
        if(barSize == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.barSize = barSize;
            return;
        }
    }

    private void setChartColor(ColorMode chartColor)
    {
        if(chartColor == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.chartColor = chartColor;
            return;
        }
    }

    /**
     * Stores the field that serializes as ChartDataPoint.
     */
    private void setChartDataPointForViews(DataLabelMode dataPoint)
    {
        if(dataPoint == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.chartDataPoint = dataPoint;
            return;
        }
    }

    public void setDataValueNumberFormat(NumberFormat numberFormat)
    {
        if(numberFormat == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.dataValueNumberFormat = numberFormat;
            return;
        }
    }

    public void setGroupAxisGridLine(GridType axis)
    {
        if(axis == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.groupAxisGridLine = axis;
            return;
        }
    }

    public void setIsVertical(boolean vert)
    {
        this.isVertical = vert;
    }

    private void setLegendLayout(SummaryValueType legendLayout)
    {
        if(legendLayout == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.legendLayout = legendLayout;
            return;
        }
    }

    private void setLegendPosition(LabelPosition legendPosition)
    {
        if(legendPosition == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.legendPosition = legendPosition;
            return;
        }
    }

    private void setMarkerShape(ShapeType markerShape)
    {
        if(markerShape == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.markerShape = markerShape;
            return;
        }
    }

    private void setMarkerSize(RelativeSize markerSize)
    {
        if(markerSize == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.markerSize = markerSize;
            return;
        }
    }

    private void setPieSize(SizeLevel pieSize)
    {
        if(pieSize == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.pieSize = pieSize;
            return;
        }
    }

    private void setSeriesAutoRange(boolean seriesAutoRange)
    {
        this.seriesAutoRange = seriesAutoRange;
    }

    public void setSeriesAxisGridLine(GridType axis)
    {
        if(axis == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.seriesAxisGridLine = axis;
            return;
        }
    }

    private void setSeriesDivisionMethod(AutoManualMode seriesDivisionMethod)
    {
        if(seriesDivisionMethod == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.seriesDivisionMethod = seriesDivisionMethod;
            return;
        }
    }

    /**
     * Stored as given, like the other manual division counts; nothing checks it against the
     * division method.
     */
    private void setSeriesManualDivision(int seriesManualDivision)
    {
        this.seriesManualDivision = seriesManualDivision;
    }

    private void setSeriesMaxValue(double seriesMaxValue)
    {
        this.seriesMaxValue = seriesMaxValue;
    }

    private void setSeriesMinValue(double seriesMinValue)
    {
        this.seriesMinValue = seriesMinValue;
    }

    private void setSeriesNumberFormat(NumberFormat seriesNumberFormat)
    {
        if(seriesNumberFormat == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.seriesNumberFormat = seriesNumberFormat;
            return;
        }
    }

    public void setEnableShowLegend(boolean legend)
    {
        this.showLegend = legend;
    }

    private void setSliceDetachment(DetachmentMode sliceDetachment)
    {
        if(sliceDetachment == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.sliceDetachment = sliceDetachment;
            return;
        }
    }

    /**
     * Stores the code and sets chartType from the band the code falls in. For example, 32 lies in
     * 30 to 33 and gives pie, while 5 lies in no band and gives unknown. Unlike setType, this
     * never clears the template. A null subtype throws NullPointerException at value().
     */
    public void setSubtype(ChartStyleSubtype subtype)
    {
        this.subtypeValue = subtype.value();
        // derive the chart type from the subtype's range
        switch(this.subtypeValue)
        {
        case 0:
        case 1:
        case 2:
            this.chartType = ChartStyleType.bar;
            break;

        case 10:
        case 11:
        case 12:
            this.chartType = ChartStyleType.line;
            break;

        case 20:
        case 21:
            this.chartType = ChartStyleType.area;
            break;

        case 30:
        case 31:
        case 32:
        case 33:
            this.chartType = ChartStyleType.pie;
            break;

        case 40:
        case 41:
        case 42:
            this.chartType = ChartStyleType.doughnut;
            break;

        case 50:
        case 51:
        case 52:
        case 53:
            this.chartType = ChartStyleType.ThreeDRiser;
            break;

        case 60:
        case 61:
        case 62:
            this.chartType = ChartStyleType.ThreeDSurface;
            break;

        case 70:
            this.chartType = ChartStyleType.XYScatter;
            break;

        case 80:
        case 81:
            this.chartType = ChartStyleType.radar;
            break;

        case 90:
            this.chartType = ChartStyleType.bubble;
            break;

        case 100:
        case 101:
            this.chartType = ChartStyleType.stock;
            break;

        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
            this.chartType = ChartStyleType.numeric;
            break;

        case 120:
            this.chartType = ChartStyleType.gauge;
            break;

        case 130:
            this.chartType = ChartStyleType.gantt;
            break;

        case 140:
            this.chartType = ChartStyleType.funnel;
            break;

        case 150:
            this.chartType = ChartStyleType.histogram;
            break;

        // Codes in the gaps between bands, such as 3 to 9 or anything above 150, end up here.
        default:
            this.chartType = ChartStyleType.unknown;
            break;
        }
    }

    /**
     * Stores the raw code without deriving a type. copyTo relies on this so the copied subtype
     * replaces whatever setType chose just before.
     */
    private void setSubtypeValue(int subtype)
    {
        this.subtypeValue = subtype;
    }

    /**
     * Stores the reference as given, and null is allowed. Duplicating the bytes is left to
     * copyTo's clone path.
     */
    public void setTemplate(IByteArray template)
    {
        this.template = template;
    }

    public void setTextDefaultOption(boolean textDefaultOption)
    {
        this.textDefaultOption = textDefaultOption;
    }

    /**
     * Null is accepted; a later getTextOptions call then replaces it with default options.
     */
    public void setTextOptions(IChartTextOptions textOptions)
    {
        this.textOptions = textOptions;
    }

    /**
     * Null throws IllegalArgumentException. If the stored subtype fits the new type's band it is
     * kept, otherwise that type's default code replaces it. For example, moving from subtype 11 to
     * the type with value 2 fails isAreaSubtype(11), so the subtype becomes 21. Setting value 2
     * again with 20 stored keeps both 20 and the template.
     */
    public void setType(ChartStyleType newType)
    {
        if(newType == null)
        {
            throw new IllegalArgumentException();
        }
        // Compares by identity, so setting the current type again keeps the template.
        if(newType != this.chartType)
        {
            this.setTemplate(null);
        }
        this.chartType = newType;
        // reset the subtype to the type's default when it no longer fits
        switch(this.chartType.value())
        {
        // Type values without a case leave the stored subtype unchanged.
        default:
            break;

        case 0:
            if(!this.isBarSubtype(this.subtypeValue))
            {
                this.subtypeValue = 0;
            }
            break;

        case 1:
            if(!this.isLineSubtype(this.subtypeValue))
            {
                this.subtypeValue = 10;
            }
            break;

        case 2:
            if(!this.isAreaSubtype(this.subtypeValue))
            {
                this.subtypeValue = 21;
            }
            break;

        case 3:
            if(!this.isPieSubtype(this.subtypeValue))
            {
                this.subtypeValue = 30;
            }
            break;

        case 4:
            if(!this.isDoughnutSubtype(this.subtypeValue))
            {
                this.subtypeValue = 40;
            }
            break;

        case 5:
            if(!this.isThreeDRiserSubtype(this.subtypeValue))
            {
                this.subtypeValue = 50;
            }
            break;

        case 6:
            if(!this.isThreeDSurfaceSubtype(this.subtypeValue))
            {
                this.subtypeValue = 60;
            }
            break;

        case 7:
            if(!this.isXYScatterSubtype(this.subtypeValue))
            {
                this.subtypeValue = 70;
            }
            break;

        case 8:
            if(!this.isRadarSubtype(this.subtypeValue))
            {
                this.subtypeValue = 80;
            }
            break;

        case 9:
            if(!this.isBubbleSubtype(this.subtypeValue))
            {
                this.subtypeValue = 90;
            }
            break;

        case 10:
            if(!this.isStockSubtype(this.subtypeValue))
            {
                this.subtypeValue = 100;
            }
            break;

        case 11:
            if(!this.isNumericSubtype(this.subtypeValue))
            {
                this.subtypeValue = 110;
            }
            break;

        case 12:
            if(!this.isGaugeSubtype(this.subtypeValue))
            {
                this.subtypeValue = 120;
            }
            break;

        case 13:
            if(!this.isGanttSubtype(this.subtypeValue))
            {
                this.subtypeValue = 130;
            }
            break;

        case 14:
            if(!this.isFunnelSubtype(this.subtypeValue))
            {
                this.subtypeValue = 140;
            }
            break;

        case 15:
            if(!this.isHistogramSubtype(this.subtypeValue))
            {
                this.subtypeValue = 150;
            }
            break;

        // Value 100 has no range helper, and the subtype becomes 1000 whatever was stored before.
        case 100:
            this.subtypeValue = 1000;
            break;
        }
    }

    private void setViewingAngle(ViewStyle viewingAngle)
    {
        if(viewingAngle == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.viewingAngle = viewingAngle;
            return;
        }
    }

    private void setY2AutoRange(boolean y2AutoRange)
    {
        this.y2AutoRange = y2AutoRange;
    }

    private void setY2DivisionMethod(AutoManualMode y2DivisionMethod)
    {
        if(y2DivisionMethod == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.y2DivisionMethod = y2DivisionMethod;
            return;
        }
    }

    private void setY2ManualDivision(int y2ManualDivision)
    {
        this.y2ManualDivision = y2ManualDivision;
    }

    private void setY2MaxValue(double max)
    {
        this.y2MaxValue = max;
    }

    private void setY2MinValue(double min)
    {
        this.y2MinValue = min;
    }

    private void setY2NumberFormat(NumberFormat numberFormat)
    {
        if(numberFormat == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.y2NumberFormat = numberFormat;
            return;
        }
    }

    public void setEnableDataAxisAutoRange(boolean dataAxisAutoRange)
    {
        this.dataAxisAutoRange = dataAxisAutoRange;
    }

    private void setYDivisionMethod(AutoManualMode yDivisionMethod)
    {
        if(yDivisionMethod == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            this.yDivisionMethod = yDivisionMethod;
            return;
        }
    }

    private void setYManualDivision(int yManualDivision)
    {
        this.yManualDivision = yManualDivision;
    }

    public void setDataAxisMaxValue(double max)
    {
        this.dataAxisMaxValue = max;
    }

    /**
     * Min and max are set independently with no ordering check, so a minimum above the maximum is
     * stored as given.
     */
    public void setDataAxisMinValue(double min)
    {
        this.dataAxisMinValue = min;
    }

    /**
     * A null argument falls back to customNumberFormat, the constructor default. setY2NumberFormat
     * and setSeriesNumberFormat throw on null instead.
     */
    public void setDataAxisNumberFormat(NumberFormat newValue)
    {
        if(newValue == null)
        {
            this.dataAxisNumberFormat = NumberFormat.customNumberFormat;
        } else
        {
            this.dataAxisNumberFormat = newValue;
        }
    }

    /**
     * No set-up is needed per element, because child objects are built in createMember.
     */
    public void startElement(String str, Map guidObjects, Attributes att)
    {
    }

    /**
     * Serialized as DepthEffect. This flag and the two below are compared by hasContent only when
     * both styles are ChartStyle instances.
     */
    public boolean getEnableDepthEffect()
    {
        return this.enableDepthEffect;
    }

    public void setEnableDepthEffect(boolean enableDepthEffect)
    {
        this.enableDepthEffect = enableDepthEffect;
    }

    /**
     * Serialized as ShowMarkers, which is not the field's name, so readElement must keep the same
     * spelling.
     */
    public boolean getEnableShowMarkers()
    {
        return this.enableShowMarkers;
    }

    public void setEnableShowMarkers(boolean enableShowMarkers)
    {
        this.enableShowMarkers = enableShowMarkers;
    }
}
