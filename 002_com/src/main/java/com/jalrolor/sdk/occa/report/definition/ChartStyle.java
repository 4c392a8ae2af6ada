/*
 * Holds every setting of one chart style: chart type and numeric subtype, text options, legend,
 * axis ranges and grid lines, number formats, axis division settings, bar, pie and marker options,
 * and an optional template byte array. clone and the copy constructor both go through copyTo,
 * which writes the properties IChartStyle exposes and then, on a ChartStyle target, the remaining
 * ones through private setters. When XML is read, the reader calls createMember for the
 * TextOptions and Template children and readElement for every scalar element, using the same
 * element names that saveContents writes. Type and subtype are kept consistent only by setType and
 * setSubtype; readElement and setSubtypeInternal store them as given.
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

/**
 *
 * A container for chart styles.
 *
 */
public class ChartStyle implements IChartStyle, IClone, IXMLSerializable
{
    /**
     * Copies every property from the given style into this new object by calling the source's own
     * copyTo with deep set. The field defaults below are assigned first and then overwritten. A
     * null argument fails with a NullPointerException on that call.
     */
    public ChartStyle(IChartStyle chartStyle)
    {
        chartStyle.copyTo(this, true);
    }

    /**
     * Leaves every field at its declared default: bar type with subtype 0, color chart, legend
     * hidden, vertical, automatic axis ranges, no text options and no template.
     */
    public ChartStyle()
    {
    }

    /**
     * Builds a default instance and lets copyTo overwrite it, so clone and the copy constructor
     * share one copy path. The deep flag decides whether the template bytes are duplicated and is
     * passed on to the text options clone.
     */
    @Override
    public Object clone(boolean deep)
    {
        ChartStyle other = new ChartStyle();
        this.copyTo(other, deep);
        return other;
    }

    /**
     * Writes this style's values into obj in two phases: first the properties IChartStyle exposes,
     * then, through private setters, the ones only ChartStyle has. obj must be non-null and an
     * IChartStyle. An IChartStyle that is not a ChartStyle receives the first phase and then gets
     * a ClassCastException, so its shared properties are already changed when the exception is
     * thrown.
     */
    @Override
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
            throw new NullPointerException();
        // Checked before anything is written, so a null or non-IChartStyle obj is left untouched.
        if (!(obj instanceof IChartStyle))
            throw new ClassCastException();
        // IChartStyle
        IChartStyle other = (IChartStyle)obj;
        // setType runs first because on a ChartStyle target it clears the template when the type
        // changes and may replace the subtype. The later setSubtypeInternal and setTemplate calls
        // overwrite both, so the copy ends with this object's exact subtype and template. Example:
        // copying a style with subtype 31 onto a target whose subtype 0 is outside the new type's
        // range makes setType reset it, and setSubtypeInternal then restores 31.
        other.setType(m_Type);
        // Text options are always passed as a fresh clone made with the same deep flag, never as
        // the shared object. A null here stays null on the target; on a ChartStyle target,
        // getTextOptions then creates default options on first use.
        other.setTextOptions(m_TextOptions != null ? (IChartTextOptions)m_TextOptions.clone(deep) : null);
        other.setEnableShowLegend(m_EnableShowLegend);
        other.setIsVertical(m_IsVertical);
        // Axis limits are copied as they are, with no check that the minimum is below the maximum.
        other.setDataAxisMinValue(m_DataAxisMinValue);
        other.setDataAxisMaxValue(m_DataAxisMaxValue);
        other.setGroupAxisGridLine(m_GroupAxisGridLine);
        other.setSeriesAxisGridLine(m_SeriesAxisGridLine);
        other.setDataAxisGridLine(m_DataAxisGridLine);
        other.setDataValueNumberFormat(m_DataValueNumberFormat);
        other.setEnableDataAxisAutoRange(m_EnableDataAxisAutoRange);
        // ChartStyle-only properties
        if (!(obj instanceof ChartStyle))
            throw new ClassCastException();
        ChartStyle internal = (ChartStyle)obj;
        // Stores the raw subtype int without deriving the type, unlike setSubtype. The type copied
        // in the first phase is therefore kept even if setSubtype would map this subtype to a
        // different type.
        internal.setSubtypeInternal(m_Subtype);
        internal.setY2MinValue(m_Y2MinValue);
        internal.setY2MaxValue(m_Y2MaxValue);
        internal.setSeriesMinValue(m_SeriesMinValue);
        internal.setSeriesMaxValue(m_SeriesMaxValue);
        internal.setY2AutoRange(m_Y2AutoRange);
        internal.setSeriesAutoRange(m_SeriesAutoRange);
        internal.setYManualDivision(m_YManualDivision);
        internal.setY2ManualDivision(m_Y2ManualDivision);
        internal.setSeriesManualDivision(m_SeriesManualDivision);
        // Most of these private setters reject null with IllegalArgumentException.
        // setAxisY2GridLine and setDataAxisNumberFormat instead replace null with their field
        // defaults.
        internal.setChartColor(m_ChartColor);
        internal.setLegendPosition(m_LegendPosition);
        internal.setBarSize(m_BarSize);
        internal.setPieSize(m_PieSize);
        internal.setSliceDetachment(m_SliceDetachment);
        internal.setMarkerSize(m_MarkerSize);
        internal.setMarkerShape(m_MarkerShape);
        internal.setAxisY2GridLine(m_AxisY2GridLine);
        internal.setDataAxisNumberFormat(m_DataAxisNumberFormat);
        internal.setY2NumberFormat(m_Y2NumberFormat);
        internal.setSeriesNumberFormat(m_SeriesNumberFormat);
        internal.setYDivisionMethod(m_YDivisionMethod);
        internal.setY2DivisionMethod(m_Y2DivisionMethod);
        internal.setSeriesDivisionMethod(m_SeriesDivisionMethod);
        internal.setChartDataPoint(m_ChartDataPoint);
        internal.setViewingAngle(m_ViewingAngle);
        internal.setLegendLayout(m_LegendLayout);
        internal.setTextDefaultOption(m_TextDefaultOption);
        internal.setEnableDepthEffect(m_DepthEffect);
        internal.setEnableShowMarkers(m_ShowMarkers);

        // With deep set, the template bytes go into a new ByteArray owned by the target. When deep
        // is off or there is no template, the target gets the same reference, possibly null, so a
        // shallow copy shares one template object with this style.
        if (m_Template != null && deep)
        {
            ByteArray templateCopy = new ByteArray(m_Template.getBytes());
            internal.setTemplate(templateCopy);
        }
        else
        {
            internal.setTemplate(m_Template);
        }

    }

    /**
     * Called by the XML reader for child elements that hold objects. ClassFactory builds the
     * object from the element's attributes. Only TextOptions and Template are stored, and each
     * only when the factory returned an object, so a null result keeps the earlier value. The
     * object is returned for any name so the reader can go on to fill it in.
     */
    @Override
    public Object createMember(String name, Attributes attrs, XMLSerializationContext context, Map parentContext, boolean[] dataPointer)
    {
        Object o = ClassFactory.createObject(attrs, context, dataPointer);

        if (name.equals("TextOptions"))
        {
            if (o != null)
                m_TextOptions = (IChartTextOptions)o;

        }
        else if (name.equals("Template"))
        {
            if (o != null)
                m_Template = (IByteArray)o;
        }

        return o;
    }

    /**
     * Nothing needs finishing when an element closes, because readElement assigns each value as
     * soon as it arrives.
     */
    @Override
    public void endElement(String name, Map parentContext) {}

    /**
     * Private getters such as this one serve hasContent, which reads the ChartStyle-only
     * properties of the other style through them.
     */
    private GridType getAxisY2GridLine()
    {
        return m_AxisY2GridLine;
    }

    @Override
    public GridType getDataAxisGridLine() {
        return m_DataAxisGridLine;
    }

    private BarSize getBarSize()
    {
        return m_BarSize;
    }

    /**
     * Unlike the other getters, this one throws IllegalArgumentException on a null color.
     * hasContent calls it on the other style, so a null color there makes the comparison throw
     * instead of returning false.
     */
    private ChartColor getChartColor()
    {
        if (m_ChartColor == null)
            throw new IllegalArgumentException();

        return m_ChartColor;
    }

    private ChartDataPoint getChartDataPoint()
    {
        return m_ChartDataPoint;
    }

    @Override
    public NumberFormat getDataValueNumberFormat() {
        return m_DataValueNumberFormat;
    }

    @Override
    public GridType getGroupAxisGridLine() {
        return m_GroupAxisGridLine;
    }

    @Override
    public boolean getIsVertical() {
        return m_IsVertical;
    }

    private LegendLayout getLegendLayout()
    {
        return m_LegendLayout;
    }

    private LegendPosition getLegendPosition()
    {
        return m_LegendPosition;
    }

    private MarkerShape getMarkerShape()
    {
        return m_MarkerShape;
    }

    private MarkerSize getMarkerSize()
    {
        return m_MarkerSize;
    }

    private PieSize getPieSize()
    {
        return m_PieSize;
    }

    private boolean getSeriesAutoRange()
    {
        return m_SeriesAutoRange;
    }

    @Override
    public GridType getSeriesAxisGridLine() {
        return m_SeriesAxisGridLine;
    }

    private DivisionMethod getSeriesDivisionMethod()
    {
        return m_SeriesDivisionMethod;
    }

    private int getSeriesManualDivision()
    {
        return m_SeriesManualDivision;
    }

    private double getSeriesMaxValue()
    {
        return m_SeriesMaxValue;
    }

    private double getSeriesMinValue()
    {
        return m_SeriesMinValue;
    }

    private NumberFormat getSeriesNumberFormat()
    {
        return m_SeriesNumberFormat;
    }

    @Override
    public boolean getEnableShowLegend() {
        return m_EnableShowLegend;
    }

    private SliceDetachment getSliceDetachment()
    {
        return m_SliceDetachment;
    }

    /**
     * The subtype is stored as a raw int and converted by ChartStyleSubtype.from_int on every
     * call. Values written by readElement or setSubtypeInternal are returned with no check that
     * they fit the type.
     */
    @Override
    public ChartStyleSubtype getSubtype()
    {
        return ChartStyleSubtype.from_int(m_Subtype);
    }

    @Override
    public IByteArray getTemplate()
    {
        // Returns the stored reference itself, not a copy.
        return m_Template;
    }

    @Override
    public boolean getTextDefaultOption()
    {
        return m_TextDefaultOption;
    }

    /**
     * Creates default ChartTextOptions on the first read when none is set. As a result this getter
     * never returns null, and it changes the object even when called only to read, as hasContent
     * does on both styles.
     */
    @Override
    public IChartTextOptions getTextOptions()
    {
        if( m_TextOptions == null )
            m_TextOptions = new ChartTextOptions();

        return m_TextOptions;
    }

    @Override
    public ChartStyleType getType()
    {
        return m_Type;
    }

    private ViewingAngle getViewingAngle()
    {
        return m_ViewingAngle;
    }

    private boolean getY2AutoRange()
    {
        return m_Y2AutoRange;
    }

    private DivisionMethod getY2DivisionMethod()
    {
        return m_Y2DivisionMethod;
    }

    private int getY2ManualDivision()
    {
        return m_Y2ManualDivision;
    }

    private double getY2MaxValue()
    {
        return m_Y2MaxValue;
    }

    private double getY2MinValue()
    {
        return m_Y2MinValue;
    }

    private NumberFormat getY2NumberFormat()
    {
        return m_Y2NumberFormat;
    }

    @Override
    public boolean getEnableDataAxisAutoRange()
    {
        return m_EnableDataAxisAutoRange;
    }

    private DivisionMethod getYDivisionMethod()
    {
        return m_YDivisionMethod;
    }

    private int getYManualDivision()
    {
        return m_YManualDivision;
    }

    @Override
    public double getDataAxisMaxValue() {
        return m_DataAxisMaxValue;
    }

    @Override
    public double getDataAxisMinValue() {
        return m_DataAxisMinValue;
    }

    @Override
    public NumberFormat getDataAxisNumberFormat() {
        return m_DataAxisNumberFormat;
    }


    /**
     * Reports whether obj holds the same settings as this style, stopping at the first difference.
     * A null or non-IChartStyle obj gives false. Enum properties are compared by identity and
     * numbers by exact value. The properties IChartStyle exposes are always compared; the rest
     * only when obj is also a ChartStyle.
     */
    @Override
    public boolean hasContent(Object obj)
    {
        if (obj == null)
            return false;
        if (!(obj instanceof IChartStyle))
            return false;

        IChartStyle other = (IChartStyle) obj;
        if (m_Type != other.getType())
            return false;
        // Subtypes are compared by numeric value after both sides have gone through from_int.
        if (this.getSubtype().value() != other.getSubtype().value())
            return false;
        if (m_EnableShowLegend != other.getEnableShowLegend())
            return false;
        if (m_IsVertical != other.getIsVertical())
            return false;
        // The comparison is exact, so 1.0 and 1.0000001 differ, and a NaN value never matches,
        // even against an identical style.
        if (m_DataAxisMinValue != other.getDataAxisMinValue())
            return false;
        if (m_DataAxisMaxValue != other.getDataAxisMaxValue())
            return false;
        if (m_EnableDataAxisAutoRange != other.getEnableDataAxisAutoRange())
            return false;
        if (m_GroupAxisGridLine != other.getGroupAxisGridLine())
            return false;
        if (m_SeriesAxisGridLine != other.getSeriesAxisGridLine())
            return false;
        if (m_DataAxisGridLine != other.getDataAxisGridLine())
            return false;
        if (m_DataValueNumberFormat != other.getDataValueNumberFormat())
            return false;

        // CloneUtil decides whether the text options match. Because getTextOptions creates
        // defaults on either side that has none, a missing text options object is compared as a
        // freshly created default one.
        if (!CloneUtil.hasContent(this.getTextOptions(), other.getTextOptions()))
            return false;

        // An other that is only an IChartStyle is judged on the shared properties above;
        // everything below exists only on ChartStyle.
        if (other instanceof ChartStyle)
        {
            ChartStyle other3 = (ChartStyle) other;

            if (m_DepthEffect != other3.getEnableDepthEffect())
                return false;

            if (m_ShowMarkers != other3.getEnableShowMarkers())
                return false;

            if (m_TextDefaultOption != other3.getTextDefaultOption())
                return false;

            if (m_Y2MinValue != other3.getY2MinValue())
                return false;

            if (m_Y2MaxValue != other3.getY2MaxValue())
                return false;

            if (m_SeriesMinValue != other3.getSeriesMinValue())
                return false;

            if (m_SeriesMaxValue != other3.getSeriesMaxValue())
                return false;

            if (m_Y2AutoRange != other3.getY2AutoRange())
                return false;

            if (m_SeriesAutoRange != other3.getSeriesAutoRange())
                return false;

            if (m_YManualDivision != other3.getYManualDivision())
                return false;

            if (m_Y2ManualDivision != other3.getY2ManualDivision())
                return false;

            if (m_SeriesManualDivision != other3.getSeriesManualDivision())
                return false;

            if (m_ChartColor != other3.getChartColor())
                return false;

            if (m_LegendPosition != other3.getLegendPosition())
                return false;

            if (m_BarSize != other3.getBarSize())
                return false;

            if (m_PieSize != other3.getPieSize())
                return false;

            if (m_SliceDetachment != other3.getSliceDetachment())
                return false;

            if (m_MarkerSize != other3.getMarkerSize())
                return false;

            if (m_MarkerShape != other3.getMarkerShape())
                return false;

            if (m_AxisY2GridLine != other3.getAxisY2GridLine())
                return false;

            if (m_DataAxisNumberFormat != other3.getDataAxisNumberFormat())
                return false;

            if (m_Y2NumberFormat != other3.getY2NumberFormat())
                return false;

            if (m_SeriesNumberFormat != other3.getSeriesNumberFormat())
                return false;

            if (m_YDivisionMethod != other3.getYDivisionMethod())
                return false;

            if (m_Y2DivisionMethod != other3.getY2DivisionMethod())
                return false;

            if (m_SeriesDivisionMethod != other3.getSeriesDivisionMethod())
                return false;

            if (m_ChartDataPoint != other3.getChartDataPoint())
                return false;

            if (m_ViewingAngle != other3.getViewingAngle())
                return false;

            if (m_LegendLayout != other3.getLegendLayout())
                return false;

            // Templates match when both are null, or when ByteArray.hasContent on this style's
            // template accepts the other's. This side is cast to ByteArray, so the comparison
            // needs the template to be of that class.
            IByteArray template = ((ChartStyle) other).getTemplate();
            if (m_Template != null)
            {
                if (!((ByteArray)m_Template).hasContent(template))
                    return false;
            }
            else
            {
                if (template != null)
                    return false;
            }
        }

        return true;
    }

    /**
     * These range checks are inclusive at both ends and are called only by setType, to decide
     * whether the current subtype fits the new type. Each range equals the group of subtypes that
     * setSubtype maps to the type of the same name; for example, bar covers 0 to 2 in both places.
     */
    private boolean IsValid3DRiserChartStyleSubtype(int subtype)
    {
        return ((50 <= subtype) && (subtype <= 53));
    }

    private boolean IsValid3DSurfaceChartStyleSubtype(int subtype)
    {
        return ((60 <= subtype) && (subtype <= 62));
    }

    private boolean IsValidAreaChartStyleSubtype(int subtype)
    {
        return ((20 <= subtype) && (subtype <= 21));
    }

    private boolean IsValidBarChartStyleSubtype(int subtype)
    {
        return ((0 <= subtype) && (subtype <= 2));
    }

    private boolean IsValidBubbleChartStyleSubtype(int subtype)
    {
        // Single-value checks such as this one accept exactly one subtype number.
        return (90 == subtype);
    }

    private boolean IsValidDoughnutChartStyleSubtype(int subtype)
    {
        return ((40 <= subtype) && (subtype <= 42));
    }

    private boolean IsValidLineChartStyleSubtype(int subtype)
    {
        return ((10 <= subtype) && (subtype <= 12));
    }

    private boolean IsValidPieChartStyleSubtype(int subtype)
    {
        return ((30 <= subtype) && (subtype <= 33));
    }

    private boolean IsValidRadarChartStyleSubtype(int subtype)
    {
        return ((80 <= subtype) && (subtype <= 81));
    }

    private boolean IsValidStockedChartStyleSubtype(int subtype)
    {
        return ((100 <= subtype) && (subtype <= 101));
    }

    private boolean IsValidXYScatterChartStyleSubtype(int subtype)
    {
        return (70 == subtype);
    }

    private boolean IsValidNumericSubtype(int subtype)
    {
        return ((110 <= subtype) && (subtype <= 115));
    }

    private boolean IsValidGaugeStyleSubtype(int subtype)
    {
        return (120 == subtype);
    }

    private boolean IsValidGanttSubtype(int subtype)
    {
        return (130 == subtype);
    }

    private boolean IsValidFunnelSubtype(int subtype)
    {
        return (140 == subtype);
    }

    private boolean IsValidHistogramSubtype(int subtype)
    {
        return (150 == subtype);
    }


    /**
     * Assigns one scalar setting from its XML element; names not listed here are ignored. Type and
     * Subtype are stored directly rather than through setType or setSubtype. Reading them in
     * either order therefore keeps both values exactly as written and never clears the template.
     */
    @Override
    public void readElement(String name, String value, Attributes attrs, Map parentContext)
    {
        if (name.equals("Type"))
        {
            m_Type = ChartStyleType.from_string(value);
        }
        else if (name.equals("Subtype"))
        {
            // The raw int is stored; getSubtype converts it whenever it is read.
            m_Subtype = XMLConverter.getInt(value);
        }
        else if (name.equals("ChartColor"))
        {
            m_ChartColor = ChartColor.from_string(value);
        }
        else if (name.equals("ShowLegend"))
        {
            m_EnableShowLegend = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("LegendPosition"))
        {
            m_LegendPosition = LegendPosition.from_string(value);
        }
        else if (name.equals("IsVerticalBar"))
        {
            // The element is named IsVerticalBar but fills m_IsVertical. This name must stay in
            // step with saveContents.
            m_IsVertical = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("BarSize"))
        {
            m_BarSize = BarSize.from_string(value);
        }
        else if (name.equals("PieSize"))
        {
            m_PieSize = PieSize.from_string(value);
        }
        else if (name.equals("SliceDetachment"))
        {
            m_SliceDetachment = SliceDetachment.from_string(value);
        }
        else if (name.equals("MarkerSize"))
        {
            m_MarkerSize = MarkerSize.from_string(value);
        }
        else if (name.equals("MarkerShape"))
        {
            m_MarkerShape = MarkerShape.from_string(value);
        }
        else if (name.equals("GroupAxisGridLine"))
        {
            m_GroupAxisGridLine = GridType.from_string(value);
        }
        else if (name.equals("SeriesAxisGridLine"))
        {
            m_SeriesAxisGridLine = GridType.from_string(value);
        }
        else if (name.equals("DataAxisGridLine"))
        {
            m_DataAxisGridLine = GridType.from_string(value);
        }
        else if (name.equals("AxisY2GridLine"))
        {
            m_AxisY2GridLine = GridType.from_string(value);
        }
        else if (name.equals("DataAxisMinValue"))
        {
            m_DataAxisMinValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("DataAxisMaxValue"))
        {
            m_DataAxisMaxValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("Y2MinValue"))
        {
            m_Y2MinValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("Y2MaxValue"))
        {
            m_Y2MaxValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("SeriesMinValue"))
        {
            m_SeriesMinValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("SeriesMaxValue"))
        {
            m_SeriesMaxValue = XMLConverter.getDoubleValue(value);
        }
        else if (name.equals("DataAxisNumberFormat"))
        {
            m_DataAxisNumberFormat = NumberFormat.from_string(value);
        }
        else if (name.equals("Y2NumberFormat"))
        {
            m_Y2NumberFormat = NumberFormat.from_string(value);
        }
        else if (name.equals("SeriesNumberFormat"))
        {
            m_SeriesNumberFormat = NumberFormat.from_string(value);
        }
        else if (name.equals("DataAxisAutoRange"))
        {
            m_EnableDataAxisAutoRange = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("Y2AutoRange"))
        {
            m_Y2AutoRange = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("SeriesAutoRange"))
        {
            m_SeriesAutoRange = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("YDivisionMethod"))
        {
            m_YDivisionMethod = DivisionMethod.from_string(value);
        }
        else if (name.equals("Y2DivisionMethod"))
        {
            m_Y2DivisionMethod = DivisionMethod.from_string(value);
        }
        else if (name.equals("SeriesDivisionMethod"))
        {
            m_SeriesDivisionMethod = DivisionMethod.from_string(value);
        }
        else if (name.equals("YManualDivision"))
        {
            m_YManualDivision = XMLConverter.getInt(value);
        }
        else if (name.equals("Y2ManualDivision"))
        {
            m_Y2ManualDivision = XMLConverter.getInt(value);
        }
        else if (name.equals("SeriesManualDivision"))
        {
            m_SeriesManualDivision = XMLConverter.getInt(value);
        }
        else if (name.equals("ChartDataPoint"))
        {
            m_ChartDataPoint = ChartDataPoint.from_string(value);
        }
        else if (name.equals("DataValueNumberFormat"))
        {
            m_DataValueNumberFormat = NumberFormat.from_string(value);
        }
        else if (name.equals("ViewingAngle"))
        {
            m_ViewingAngle = ViewingAngle.from_string(value);
        }
        else if (name.equals("LegendLayout"))
        {
            m_LegendLayout = LegendLayout.from_string(value);
        }
        else if (name.equals("TextDefaultOption"))
        {
            m_TextDefaultOption = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("DepthEffect"))
        {
            m_DepthEffect = XMLConverter.getBooleanValue(value);
        }
        else if (name.equals("ShowMarkers"))
        {
            m_ShowMarkers = XMLConverter.getBooleanValue(value);
        }
    }

    /**
     * Writes this style as a root element whose header attributes are built from the class name,
     * converted by XMLConverter. The body is then written by the same saveContents as the nested
     * form.
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String elementName = "PriteRio.ChartStyle";
        writer.writeStartElement(elementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes this style as a child object element under the name the caller chooses, with the same
     * body as the root form.
     */
    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes every setting as its own element in a fixed order. Each name here must match a branch
     * in readElement, or in createMember for the two object members, so that a saved style reads
     * back with the same values.
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeEnumElement("Type", m_Type, null);
        writer.writeIntElement("Subtype", m_Subtype, null);

        // Written from the field rather than through getTextOptions, so saving never creates
        // default text options.
        writer.writeObjectElement((IXMLSerializable) m_TextOptions, "TextOptions", context);

        writer.writeEnumElement("ChartColor", m_ChartColor, null);
        writer.writeBooleanElement("ShowLegend", m_EnableShowLegend, null);
        writer.writeBooleanElement("IsVerticalBar", m_IsVertical, null);
        writer.writeEnumElement("LegendPosition", m_LegendPosition, null);
        writer.writeEnumElement("BarSize", m_BarSize, null);
        writer.writeEnumElement("PieSize", m_PieSize, null);
        writer.writeEnumElement("SliceDetachment", m_SliceDetachment, null);
        writer.writeEnumElement("MarkerSize", m_MarkerSize, null);
        writer.writeEnumElement("MarkerShape", m_MarkerShape, null);
        writer.writeEnumElement("GroupAxisGridLine", m_GroupAxisGridLine, null);
        writer.writeEnumElement("SeriesAxisGridLine", m_SeriesAxisGridLine, null);
        writer.writeEnumElement("DataAxisGridLine", m_DataAxisGridLine, null);
        writer.writeEnumElement("AxisY2GridLine", m_AxisY2GridLine, null);
        writer.writeEnumElement("DataAxisNumberFormat", m_DataAxisNumberFormat, null);
        writer.writeEnumElement("Y2NumberFormat", m_Y2NumberFormat, null);
        writer.writeEnumElement("SeriesNumberFormat", m_SeriesNumberFormat, null);
        writer.writeEnumElement("YDivisionMethod", m_YDivisionMethod, null);
        writer.writeEnumElement("Y2DivisionMethod", m_Y2DivisionMethod, null);
        writer.writeEnumElement("SeriesDivisionMethod", m_SeriesDivisionMethod, null);
        writer.writeEnumElement("ChartDataPoint", m_ChartDataPoint, null);
        writer.writeEnumElement("DataValueNumberFormat", m_DataValueNumberFormat, null);
        writer.writeEnumElement("ViewingAngle", m_ViewingAngle, null);
        writer.writeEnumElement("LegendLayout", m_LegendLayout, null);
        writer.writeDoubleElement("DataAxisMinValue", m_DataAxisMinValue, null);
        writer.writeDoubleElement("DataAxisMaxValue", m_DataAxisMaxValue, null);
        writer.writeDoubleElement("Y2MinValue", m_Y2MinValue, null);
        writer.writeDoubleElement("Y2MaxValue", m_Y2MaxValue, null);
        writer.writeDoubleElement("SeriesMinValue", m_SeriesMinValue, null);
        writer.writeDoubleElement("SeriesMaxValue", m_SeriesMaxValue, null);
        writer.writeBooleanElement("DataAxisAutoRange", m_EnableDataAxisAutoRange, null);
        writer.writeBooleanElement("Y2AutoRange", m_Y2AutoRange, null);
        writer.writeBooleanElement("SeriesAutoRange", m_SeriesAutoRange, null);
        writer.writeIntElement("YManualDivision", m_YManualDivision, null);
        writer.writeIntElement("Y2ManualDivision", m_Y2ManualDivision, null);
        writer.writeIntElement("SeriesManualDivision", m_SeriesManualDivision, null);
        // Template is an object element and is read back through createMember, not readElement.
        writer.writeObjectElement((IXMLSerializable) m_Template, "Template", context);
        writer.writeBooleanElement("TextDefaultOption", m_TextDefaultOption, null);
        writer.writeBooleanElement("DepthEffect", m_DepthEffect, null);
        writer.writeBooleanElement("ShowMarkers", m_ShowMarkers, null);
    }

    /**
     * Null is mapped to GridType.major, the same value as the field default, instead of being
     * rejected as most setters here do.
     */
    private void setAxisY2GridLine(GridType axisY2GridLine)
    {
        if (axisY2GridLine == null)
            m_AxisY2GridLine = GridType.major;
        else
            m_AxisY2GridLine = axisY2GridLine;
    }

    @Override
    public void setDataAxisGridLine(GridType value) {
        // The same null handling as setAxisY2GridLine: null becomes GridType.major.
        if (value == null)
            m_DataAxisGridLine = GridType.major;
        else
            m_DataAxisGridLine = value;

    }

    private void setBarSize(BarSize barSize)
    {
        if (barSize == null)
            throw new IllegalArgumentException();

        m_BarSize = barSize;
    }

    private void setChartColor(ChartColor color)
    {
        if (color == null)
            throw new IllegalArgumentException();

        m_ChartColor = color;
    }

    private void setChartDataPoint(ChartDataPoint chartDataPoint)
    {
        if (chartDataPoint == null)
            throw new IllegalArgumentException();

        m_ChartDataPoint = chartDataPoint;
    }

    @Override
    public void setDataValueNumberFormat(NumberFormat numberFormat)
    {
        if (numberFormat == null)
            throw new IllegalArgumentException();

        m_DataValueNumberFormat = numberFormat;
    }

    @Override
    public void setGroupAxisGridLine(GridType groupAxisGridLine)
    {
        if (groupAxisGridLine == null)
            throw new IllegalArgumentException();

        m_GroupAxisGridLine = groupAxisGridLine;
    }

    @Override
    public void setIsVertical(boolean isVertical) {
        m_IsVertical = isVertical;
    }

    private void setLegendLayout(LegendLayout legendLayout)
    {
        if (legendLayout == null)
            throw new IllegalArgumentException();

        m_LegendLayout = legendLayout;
    }

    private void setLegendPosition(LegendPosition legendPosition)
    {
        if (legendPosition == null)
            throw new IllegalArgumentException();

        m_LegendPosition = legendPosition;
    }

    private void setMarkerShape(MarkerShape markerShape)
    {
        if (markerShape == null)
            throw new IllegalArgumentException();

        m_MarkerShape = markerShape;
    }

    private void setMarkerSize(MarkerSize markerSize)
    {
        if (markerSize == null)
            throw new IllegalArgumentException();

        m_MarkerSize = markerSize;
    }

    private void setPieSize(PieSize pieSize)
    {
        if (pieSize == null)
            throw new IllegalArgumentException();

        m_PieSize = pieSize;
    }

    private void setSeriesAutoRange(boolean autoRange)
    {
        m_SeriesAutoRange = autoRange;
    }

    @Override
    public void setSeriesAxisGridLine(GridType seriesAxisGridLine)
    {
        if (seriesAxisGridLine == null)
            throw new IllegalArgumentException();

        m_SeriesAxisGridLine = seriesAxisGridLine;
    }

    private void setSeriesDivisionMethod(DivisionMethod seriesDivisionMethod)
    {
        if (seriesDivisionMethod == null)
            throw new IllegalArgumentException();

        m_SeriesDivisionMethod = seriesDivisionMethod;
    }

    private void setSeriesManualDivision(int seriesManualDivision)
    {
        m_SeriesManualDivision = seriesManualDivision;
    }

    private void setSeriesMaxValue(double seriesMaxValue)
    {
        m_SeriesMaxValue = seriesMaxValue;
    }

    private void setSeriesMinValue(double seriesMinValue)
    {
        m_SeriesMinValue = seriesMinValue;
    }

    private void setSeriesNumberFormat(NumberFormat seriesNumberFormat)
    {
        if (seriesNumberFormat == null)
            throw new IllegalArgumentException();

        m_SeriesNumberFormat = seriesNumberFormat;
    }

    @Override
    public void setEnableShowLegend(boolean showLegend)
    {
        m_EnableShowLegend = showLegend;
    }

    private void setSliceDetachment(SliceDetachment sliceDetachment)
    {
        if (sliceDetachment == null)
            throw new IllegalArgumentException();

        m_SliceDetachment = sliceDetachment;
    }

    /**
     * Stores the subtype's int value and then sets the type from the range that value falls in, so
     * a subtype alone fixes the type. Example: value 31 sets pie; 75 matches no case and sets
     * unknown. Unlike setType, this never clears the template. A null argument fails with a
     * NullPointerException on value().
     */
    @Override
    public void setSubtype(ChartStyleSubtype subType)
    {
        m_Subtype = subType.value();
        // derive the chart type from the subtype number range
        switch (m_Subtype)
        {
            case 0:
            case 1:
            case 2:
                m_Type = ChartStyleType.bar;
                break;

            case 10:
            case 11:
            case 12:
                m_Type = ChartStyleType.line;
                break;

            case 20:
            case 21:
                m_Type = ChartStyleType.area;
                break;

            case 30:
            case 31:
            case 32:
            case 33:
                m_Type = ChartStyleType.pie;
                break;

            case 40:
            case 41:
            case 42:
                m_Type = ChartStyleType.doughnut;
                break;

            case 50:
            case 51:
            case 52:
            case 53:
                m_Type = ChartStyleType.ThreeDRiser;
                break;

            case 60:
            case 61:
            case 62:
                m_Type = ChartStyleType.ThreeDSurface;
                break;

            case 70:
                m_Type = ChartStyleType.XYScatter;
                break;

            case 80:
            case 81:
                m_Type = ChartStyleType.radar;
                break;

            case 90:
                m_Type = ChartStyleType.bubble;
                break;

            case 100:
            case 101:
                m_Type = ChartStyleType.stock;
                break;

            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
                m_Type = ChartStyleType.numeric;
                break;
            case 120:
                m_Type = ChartStyleType.gauge;
                break;
            case 130:
                m_Type = ChartStyleType.gantt;
                break;
            case 140:
                m_Type = ChartStyleType.funnel;
                break;
            case 150:
                m_Type = ChartStyleType.histogram;
                break;
            default:
                m_Type = ChartStyleType.unknown;
                break;
        }
    }

    /**
     * Stores the int without deriving the type. Only copyTo calls it, to restore the exact subtype
     * after setType may have reset it.
     */
    private void setSubtypeInternal(int subtype)
    {
        m_Subtype = subtype;
    }

    /**
     * Stores the reference as given, null included; no bytes are copied.
     */
    @Override
    public void setTemplate(IByteArray byArr)
    {
        m_Template = byArr;
    }

    @Override
    public void setTextDefaultOption(boolean applyDefaultOption)
    {
        m_TextDefaultOption = applyDefaultOption;
    }

    /**
     * Stores the reference as given, null included; getTextOptions later replaces null with
     * default options.
     */
    @Override
    public void setTextOptions(IChartTextOptions textOptions)
    {
        m_TextOptions = textOptions;
    }

    /**
     * Sets the type and keeps the subtype consistent with it. Null is rejected with
     * IllegalArgumentException. A change of type clears the template; setting the type it already
     * has keeps the template.
     */
    @Override
    public void setType(ChartStyleType type)
    {
        if (type == null)
            throw new IllegalArgumentException();

        // Compared against the old type before the field is overwritten; that order is what
        // detects the change.
        if (type != m_Type)
            setTemplate(null);

        m_Type = type;

        // reset subtype if necessary
        switch (m_Type.value())
        {
            // This case falls back to 21, the upper end of its range 20 to 21; the other range
            // cases fall back to the lower end.
            case 2:
                if (!IsValidAreaChartStyleSubtype(m_Subtype))
                    m_Subtype = 21;
                break;
            case 0:
                if (!IsValidBarChartStyleSubtype(m_Subtype))
                    m_Subtype = 0;
                break;
            case 4:
                if (!IsValidDoughnutChartStyleSubtype(m_Subtype))
                    m_Subtype = 40;
                break;
            case 5:
                if (!IsValid3DRiserChartStyleSubtype(m_Subtype))
                    m_Subtype = 50;
                break;
            case 6:
                if (!IsValid3DSurfaceChartStyleSubtype(m_Subtype))
                    m_Subtype = 60;
                break;
            case 9:
                if (!IsValidBubbleChartStyleSubtype(m_Subtype))
                    m_Subtype = 90;
                break;
            case 1:
                if (!IsValidLineChartStyleSubtype(m_Subtype))
                    m_Subtype = 10;
                break;
            case 3:
                if (!IsValidPieChartStyleSubtype(m_Subtype))
                    m_Subtype = 30;
                break;
            case 8:
                if (!IsValidRadarChartStyleSubtype(m_Subtype))
                    m_Subtype = 80;
                break;
            case 10:
                if (!IsValidStockedChartStyleSubtype(m_Subtype))
                    m_Subtype = 100;
                break;
            case 7:
                if (!IsValidXYScatterChartStyleSubtype(m_Subtype))
                    m_Subtype = 70;
                break;
            case 11:
                if (!IsValidNumericSubtype(m_Subtype))
                    m_Subtype = 110;
                break;
            case 12:
                if (!IsValidGaugeStyleSubtype(m_Subtype))
                    m_Subtype = 120;
                break;
            case 13:
                if (!IsValidGanttSubtype(m_Subtype))
                    m_Subtype = 130;
                break;
            case 14:
                if (!IsValidFunnelSubtype(m_Subtype))
                    m_Subtype = 140;
                break;
            case 15:
                if (!IsValidHistogramSubtype(m_Subtype))
                    m_Subtype = 150;
                break;
            // Value 100 sets subtype 1000 with no range check. A subtype with value 1000 matches
            // no case in setSubtype, which maps it to unknown.
            case 100:
                m_Subtype = 1000;
                break;
            default:
                break;
        }
    }

    private void setViewingAngle(ViewingAngle viewingAngle)
    {
        if (viewingAngle == null)
            throw new IllegalArgumentException();

        m_ViewingAngle = viewingAngle;
    }

    private void setY2AutoRange(boolean y2AutoRange)
    {
        m_Y2AutoRange = y2AutoRange;
    }

    private void setY2DivisionMethod(DivisionMethod y2DivisionMethod)
    {
        if (y2DivisionMethod == null)
            throw new IllegalArgumentException();

        m_Y2DivisionMethod = y2DivisionMethod;
    }

    private void setY2ManualDivision(int y2ManualDivision)
    {
        m_Y2ManualDivision = y2ManualDivision;
    }

    private void setY2MaxValue(double y2MaxValue)
    {
        m_Y2MaxValue = y2MaxValue;
    }

    private void setY2MinValue(double y2MinValue)
    {
        m_Y2MinValue = y2MinValue;
    }

    private void setY2NumberFormat(NumberFormat y2NumberFormat)
    {
        if (y2NumberFormat == null)
            throw new IllegalArgumentException();

        m_Y2NumberFormat = y2NumberFormat;
    }

    @Override
    public void setEnableDataAxisAutoRange(boolean yAutoRange)
    {
        m_EnableDataAxisAutoRange = yAutoRange;
    }

    private void setYDivisionMethod(DivisionMethod yDivisionMethod)
    {
        if (yDivisionMethod == null)
            throw new IllegalArgumentException();

        m_YDivisionMethod = yDivisionMethod;
    }

    private void setYManualDivision(int yManualDivision)
    {
        m_YManualDivision = yManualDivision;
    }

    /**
     * Any double is accepted, including one below the data axis minimum.
     */
    @Override
    public void setDataAxisMaxValue(double maxValue) {
        m_DataAxisMaxValue = maxValue;

    }

    @Override
    public void setDataAxisMinValue(double minValue) {
        m_DataAxisMinValue = minValue;

    }

    /**
     * Null becomes customNumberFormat, the field default, instead of raising an exception.
     */
    @Override
    public void setDataAxisNumberFormat(NumberFormat value) {
        if (value == null)
        {
            m_DataAxisNumberFormat = NumberFormat.customNumberFormat;
        }
        else
        {
            m_DataAxisNumberFormat = value;
        }

    }

    @Override
    public boolean getEnableDepthEffect()
    {
        return m_DepthEffect;
    }

    @Override
    public void setEnableDepthEffect(boolean enableDepthEffect)
    {
        m_DepthEffect = enableDepthEffect;
    }

    @Override
    public boolean getEnableShowMarkers()
    {
        return m_ShowMarkers;
    }

    @Override
    public void setEnableShowMarkers(boolean showMarkers)
    {
        m_ShowMarkers = showMarkers;
    }

    /**
     * Nothing needs preparing when an element opens; readElement and createMember set the values.
     */
    @Override
    public void startElement(String name, Map parentContext, Attributes attrs) {}

    /**
     * These initializers give a newly constructed style its values. They also supply the fallbacks
     * that copyTo carries to a target when the source was never changed.
     */
    private ChartColor m_ChartColor = ChartColor.color;

    private ChartDataPoint m_ChartDataPoint = ChartDataPoint.none;

    /**
     * The default type bar and subtype 0 agree with setSubtype, which maps 0 to bar.
     */
    private ChartStyleType m_Type = ChartStyleType.bar;
    /**
     * The raw subtype number. Only setType and setSubtype keep it matching m_Type.
     */
    private int m_Subtype = 0;

    /**
     * Null until it is set, read from XML, or created by getTextOptions.
     */
    private IChartTextOptions m_TextOptions = null;

    private boolean m_EnableShowLegend = false;

    private LegendPosition m_LegendPosition = LegendPosition.upperRight;

    private LegendLayout m_LegendLayout = LegendLayout.percentage;

    private boolean m_IsVertical = true;

    private BarSize m_BarSize = BarSize.large;

    private PieSize m_PieSize = PieSize.large;

    private SliceDetachment m_SliceDetachment = SliceDetachment.noDetachment;

    private MarkerSize m_MarkerSize = MarkerSize.small;

    private MarkerShape m_MarkerShape = MarkerShape.rectangle;

    private GridType m_GroupAxisGridLine = GridType.none;

    private GridType m_SeriesAxisGridLine = GridType.none;

    /**
     * The same value that setDataAxisGridLine and setAxisY2GridLine use in place of null.
     */
    private GridType m_DataAxisGridLine = GridType.major;

    private GridType m_AxisY2GridLine = GridType.major;

    private ViewingAngle m_ViewingAngle = ViewingAngle.standard;

    private double m_DataAxisMinValue = 0.0;

    private double m_DataAxisMaxValue = 0.0;

    private double m_Y2MinValue = 0.0;

    private double m_Y2MaxValue = 0.0;

    private double m_SeriesMinValue = 0.0;

    private double m_SeriesMaxValue = 0.0;

    private NumberFormat m_DataAxisNumberFormat = NumberFormat.customNumberFormat;

    private NumberFormat m_Y2NumberFormat = NumberFormat.customNumberFormat;

    private NumberFormat m_SeriesNumberFormat = NumberFormat.customNumberFormat;
    private NumberFormat m_DataValueNumberFormat = NumberFormat.customNumberFormat;

    private boolean m_EnableDataAxisAutoRange = true;

    private boolean m_Y2AutoRange = true;

    private boolean m_SeriesAutoRange = true;

    private DivisionMethod m_YDivisionMethod = DivisionMethod.automatic;

    private DivisionMethod m_Y2DivisionMethod = DivisionMethod.automatic;

    private DivisionMethod m_SeriesDivisionMethod = DivisionMethod.automatic;

    /**
     * The manual division counts start at 1 and accept any int through their setters and
     * readElement.
     */
    private int m_YManualDivision = 1;

    private int m_Y2ManualDivision = 1;

    private int m_SeriesManualDivision = 1;
    /**
     * Null means no template. setType resets it to null whenever the type changes.
     */
    private IByteArray m_Template = null;

    private boolean m_TextDefaultOption = false;

    private boolean m_DepthEffect = false;
    private boolean m_ShowMarkers = false;
}
