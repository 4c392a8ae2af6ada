/*
 * Holds the text of a chart's title, subtitle, footnote and series, group and data titles, plus
 * nine font-and-colour settings, and copies, compares and serialises them as XML. The string
 * fields start empty. Each font field starts null, and its getter builds a Verdana default the
 * first time it is read, so calling a font getter can change the object's state. copyTo, clone and
 * the copy constructor push values into another IChartTextOptions, and hasContent compares two of
 * them field by field. save and saveContents write the XML that readElement and createMember read
 * back, matching by element name.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ChartTextOptions implements IChartTextOptions, IClone, IXMLSerializable
{
    public ChartTextOptions()
    {
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public String getFootnote()
    {
        return this.footnote;
    }

    /**
     * Builds the default on the first call: Verdana, 14 pt, bold, weight 700. Later calls return
     * that same instance, so edits made through the returned object stick. If a setter has stored
     * null, the next call builds a fresh default.
     */
    public IFontColor getTitleFont()
    {
        if (this.titleFont == null)
        {
            this.titleFont = new FontColor();
            IFont font = this.titleFont.getIFont();
            font.setName("Verdana");
            font.setBold(true);
            font.setSize(14.0F);
            font.setWeight(700);
        }

        return this.titleFont;
    }

    /**
     * The subtitle default is Verdana 10 pt, with bold and weight left as FontColor creates them.
     */
    public IFontColor getSubtitleFont()
    {
        if (this.subtitleFont == null)
        {
            this.subtitleFont = new FontColor();
            IFont font = this.subtitleFont.getIFont();
            font.setName("Verdana");
            font.setSize(10.0F);
        }

        return this.subtitleFont;
    }

    /**
     * The footnote default is Verdana 8 pt, bold and italic, weight 700.
     */
    public IFontColor getFootnoteFont()
    {
        if (this.footnoteFont == null)
        {
            this.footnoteFont = new FontColor();
            IFont font = this.footnoteFont.getIFont();
            font.setName("Verdana");
            font.setBold(true);
            font.setItalic(true);
            font.setSize(8.0F);
            font.setWeight(700);
        }

        return this.footnoteFont;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setFootnote(String footnote)
    {
        this.footnote = footnote;
    }

    /**
     * Stores the given object as it is, without copying it. Passing null makes the matching getter
     * rebuild its default on the next read, and every font setter here behaves the same way.
     */
    public void setTitleFont(IFontColor fontColor)
    {
        this.titleFont = fontColor;
    }

    public void setSubtitleFont(IFontColor fontColor)
    {
        this.subtitleFont = fontColor;
    }

    public void setFootnoteFont(IFontColor fontColor)
    {
        this.footnoteFont = fontColor;
    }

    public String getSeriesTitle()
    {
        return this.seriesTitle;
    }

    public String getGroupTitle()
    {
        return this.groupTitle;
    }

    public String getDataTitle()
    {
        return this.dataTitle;
    }

    /**
     * The group title default is Verdana 8 pt bold, weight 700.
     */
    public IFontColor getGroupTitleFont()
    {
        if (this.groupTitleFont == null)
        {
            this.groupTitleFont = new FontColor();
            IFont font = this.groupTitleFont.getIFont();
            font.setName("Verdana");
            font.setBold(true);
            font.setSize(8.0F);
            font.setWeight(700);
        }

        return this.groupTitleFont;
    }

    /**
     * The series title, legend, group label and data label fonts all default to plain Verdana 7
     * pt.
     */
    public IFontColor getSeriesTitleFont()
    {
        if (this.seriesTitleFont == null)
        {
            this.seriesTitleFont = new FontColor();
            IFont font = this.seriesTitleFont.getIFont();
            font.setName("Verdana");
            font.setSize(7.0F);
        }

        return this.seriesTitleFont;
    }

    /**
     * The data title default matches the group title: Verdana 8 pt bold, weight 700.
     */
    public IFontColor getDataTitleFont()
    {
        if (this.dataTitleFont == null)
        {
            this.dataTitleFont = new FontColor();
            IFont font = this.dataTitleFont.getIFont();
            font.setName("Verdana");
            font.setBold(true);
            font.setSize(8.0F);
            font.setWeight(700);
        }

        return this.dataTitleFont;
    }

    public IFontColor getLegendFont()
    {
        if (this.legendFont == null)
        {
            this.legendFont = new FontColor();
            IFont font = this.legendFont.getIFont();
            font.setName("Verdana");
            font.setSize(7.0F);
        }

        return this.legendFont;
    }

    public IFontColor getGroupLabelFont()
    {
        if (this.groupLabelFont == null)
        {
            this.groupLabelFont = new FontColor();
            IFont font = this.groupLabelFont.getIFont();
            font.setName("Verdana");
            font.setSize(7.0F);
        }

        return this.groupLabelFont;
    }

    public IFontColor getDataLabelFont()
    {
        if (this.dataLabelFont == null)
        {
            this.dataLabelFont = new FontColor();
            IFont font = this.dataLabelFont.getIFont();
            font.setName("Verdana");
            font.setSize(7.0F);
        }

        return this.dataLabelFont;
    }

    public void setSeriesTitle(String value)
    {
        this.seriesTitle = value;
    }

    public void setGroupTitle(String value)
    {
        this.groupTitle = value;
    }

    public void setDataTitle(String value)
    {
        this.dataTitle = value;
    }

    public void setGroupTitleFont(IFontColor fontColor)
    {
        this.groupTitleFont = fontColor;
    }

    public void setSeriesTitleFont(IFontColor fontColor)
    {
        this.seriesTitleFont = fontColor;
    }

    public void setDataTitleFont(IFontColor fontColor)
    {
        this.dataTitleFont = fontColor;
    }

    public void setLegendFont(IFontColor fontColor)
    {
        this.legendFont = fontColor;
    }

    public void setGroupLabelFont(IFontColor fontColor)
    {
        this.groupLabelFont = fontColor;
    }

    public void setDataLabelFont(IFontColor fontColor)
    {
        this.dataLabelFont = fontColor;
    }

    /**
     * Makes a new instance and fills it through copyTo. With deep false, the result shares font
     * objects with this one. In either mode, this object's title, subtitle and footnote fonts get
     * created if they were unset.
     */
    public Object clone(boolean deep)
    {
        ChartTextOptions cto = new ChartTextOptions();
        this.copyTo(cto, deep);
        return cto;
    }

    /**
     * Writes this object's values into the target passed as src. If src is null, a
     * NullPointerException is thrown; if it is not an IChartTextOptions, a ClassCastException is
     * thrown, and in both cases nothing has been copied yet. Strings are handed over by reference,
     * which is enough because Java strings are immutable.
     */
    public void copyTo(Object src, boolean deep)
    {
        if (src == null)
        {
            throw new NullPointerException();
        }
        else
        {
            IChartTextOptions chartTextOptions;
            if (src instanceof IChartTextOptions)
            {
                chartTextOptions = (IChartTextOptions)src;
            }
            else
            {
                throw new ClassCastException();
            }

            chartTextOptions.setTitle(this.title);
            chartTextOptions.setSubtitle(this.subtitle);
            chartTextOptions.setFootnote(this.footnote);
            chartTextOptions.setSeriesTitle(this.seriesTitle);
            chartTextOptions.setGroupTitle(this.groupTitle);
            chartTextOptions.setDataTitle(this.dataTitle);
            // The title, subtitle and footnote fonts are read through their getters in both
            // branches, so their source is never null and their defaults are created on this
            // object as a side effect. The other six fonts are read straight from the fields and
            // may reach the target as null.
            if (deep)
            {
                chartTextOptions.setTitleFont((IFontColor)this.getTitleFont().clone(deep));
                chartTextOptions.setSubtitleFont((IFontColor)this.getSubtitleFont().clone(deep));
                chartTextOptions.setFootnoteFont((IFontColor)this.getFootnoteFont().clone(deep));
                // In a deep copy a font that was never created here is copied as unset, like the
                // shallow branch, so the destination does not keep a stale font.
                chartTextOptions.setGroupTitleFont(this.groupTitleFont == null ? null : (IFontColor)this.groupTitleFont.clone(deep));
                chartTextOptions.setSeriesTitleFont(this.seriesTitleFont == null ? null : (IFontColor)this.seriesTitleFont.clone(deep));
                chartTextOptions.setDataTitleFont(this.dataTitleFont == null ? null : (IFontColor)this.dataTitleFont.clone(deep));
                chartTextOptions.setLegendFont(this.legendFont == null ? null : (IFontColor)this.legendFont.clone(deep));
                chartTextOptions.setGroupLabelFont(this.groupLabelFont == null ? null : (IFontColor)this.groupLabelFont.clone(deep));
                chartTextOptions.setDataLabelFont(this.dataLabelFont == null ? null : (IFontColor)this.dataLabelFont.clone(deep));
            }
            else
            {
                // A shallow copy hands over the same font instances, so a later change to a font
                // through either object shows up in both.
                chartTextOptions.setTitleFont(this.getTitleFont());
                chartTextOptions.setSubtitleFont(this.getSubtitleFont());
                chartTextOptions.setFootnoteFont(this.getFootnoteFont());
                chartTextOptions.setGroupTitleFont(this.groupTitleFont);
                chartTextOptions.setSeriesTitleFont(this.seriesTitleFont);
                chartTextOptions.setDataTitleFont(this.dataTitleFont);
                chartTextOptions.setLegendFont(this.legendFont);
                chartTextOptions.setGroupLabelFont(this.groupLabelFont);
                chartTextOptions.setDataLabelFont(this.dataLabelFont);
            }

        }
    }

    /**
     * Returns false for null or for an object that is not an IChartTextOptions. Otherwise it
     * checks the six strings and nine fonts in a fixed order and returns false at the first pair
     * the CloneUtil helpers report as different.
     */
    public boolean hasContent(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        else if (!(obj instanceof IChartTextOptions))
        {
            return false;
        }
        else
        {
            IChartTextOptions cto = (IChartTextOptions)obj;
            if (!CloneUtil.equalStrings(this.title, cto.getTitle()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.subtitle, cto.getSubtitle()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.footnote, cto.getFootnote()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getTitleFont(), cto.getTitleFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getSubtitleFont(), cto.getSubtitleFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getFootnoteFont(), cto.getFootnoteFont()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.seriesTitle, cto.getSeriesTitle()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.groupTitle, cto.getGroupTitle()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.dataTitle, cto.getDataTitle()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getGroupTitleFont(), cto.getGroupTitleFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getSeriesTitleFont(), cto.getSeriesTitleFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getDataTitleFont(), cto.getDataTitleFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getLegendFont(), cto.getLegendFont()))
            {
                return false;
            }
            else if (!CloneUtil.hasContent(this.getGroupLabelFont(), cto.getGroupLabelFont()))
            {
                return false;
            }
            else
            {
                return CloneUtil.hasContent(this.getDataLabelFont(), cto.getDataLabelFont());
            }
        }
    }

    /**
     * ClassFactory builds the object from the attributes before the element name is checked, so an
     * object is built and returned even for names this class does not keep. For a recognised font
     * name, the object is stored only when it is non-null, so a null result keeps the current
     * font. The cast throws ClassCastException if the built object is not an IFontColor.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map objRefTable, boolean[] setReference)
    {
        Object obj = ClassFactory.createObject(attributes, context, setReference);
        if (elementName.equals("TitleFont"))
        {
            if (obj != null)
            {
                this.titleFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("SubtitleFont"))
        {
            if (obj != null)
            {
                this.subtitleFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("FootnoteFont"))
        {
            if (obj != null)
            {
                this.footnoteFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("GroupTitleFont"))
        {
            if (obj != null)
            {
                this.groupTitleFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("SeriesTitleFont"))
        {
            if (obj != null)
            {
                this.seriesTitleFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("DataTitleFont"))
        {
            if (obj != null)
            {
                this.dataTitleFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("LegendFont"))
        {
            if (obj != null)
            {
                this.legendFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("GroupLabelFont"))
        {
            if (obj != null)
            {
                this.groupLabelFont = (IFontColor)obj;
            }
        }
        else if (elementName.equals("DataLabelFont"))
        {
            if (obj != null)
            {
                this.dataLabelFont = (IFontColor)obj;
            }
        }

        return obj;
    }

    /**
     * Needs no step after an element, because readElement and createMember already set all state.
     */
    public void endElement(String elementName, Map objRefTable)
    {
    }

    /**
     * Sets the six text fields from elements carrying the names saveContents writes, and ignores
     * any other name. A missing element leaves its field at the current value, which is the empty
     * string on a new object.
     */
    public void readElement(String elementName, String elementValue, Attributes attributes, Map objRefTable)
    {
        if (elementName.equals("Title"))
        {
            this.title = elementValue;
        }
        else if (elementName.equals("Subtitle"))
        {
            this.subtitle = elementValue;
        }
        else if (elementName.equals("Footnote"))
        {
            this.footnote = elementValue;
        }
        else if (elementName.equals("SeriesTitle"))
        {
            this.seriesTitle = elementValue;
        }
        else if (elementName.equals("GroupTitle"))
        {
            this.groupTitle = elementValue;
        }
        else if (elementName.equals("DataTitle"))
        {
            this.dataTitle = elementValue;
        }

    }

    /**
     * Writes a top-level PriteRio.ChartTextOptions element whose header attributes come from the
     * runtime class name, so a subclass is recorded under its own name.
     */
    public void save(XMLWriter xw, XMLSerializationContext context) throws IOException
    {
        xw.writeStartElement("PriteRio.ChartTextOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xw, context);
        xw.writeEndElement("PriteRio.ChartTextOptions");
    }

    /**
     * Writes this object as a child element under a name the caller chooses. Both save forms share
     * saveContents for the body.
     */
    public void save(XMLWriter xw, String elementName, XMLSerializationContext context) throws IOException
    {
        xw.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(xw, context);
        xw.writeEndElement(elementName);
    }

    /**
     * Font fields are read directly rather than through the getters, so a font that was never read
     * or set reaches the writer as null instead of as its default. The element names here must
     * match those in readElement and createMember for a save followed by a load to restore the
     * same values.
     */
    public void saveContents(XMLWriter xw, XMLSerializationContext context) throws IOException
    {
        xw.writeTextElement("Title", this.getTitle(), null);
        xw.writeTextElement("Subtitle", this.getSubtitle(), null);
        xw.writeTextElement("Footnote", this.getFootnote(), null);
        xw.writeObjectElement((IXMLSerializable)this.titleFont, "TitleFont", context);
        xw.writeObjectElement((IXMLSerializable)this.subtitleFont, "SubtitleFont", context);
        xw.writeObjectElement((IXMLSerializable)this.footnoteFont, "FootnoteFont", context);
        xw.writeTextElement("SeriesTitle", this.seriesTitle, null);
        xw.writeTextElement("GroupTitle", this.groupTitle, null);
        xw.writeTextElement("DataTitle", this.dataTitle, null);
        xw.writeObjectElement((IXMLSerializable)this.groupTitleFont, "GroupTitleFont", context);
        xw.writeObjectElement((IXMLSerializable)this.seriesTitleFont, "SeriesTitleFont", context);
        xw.writeObjectElement((IXMLSerializable)this.dataTitleFont, "DataTitleFont", context);
        xw.writeObjectElement((IXMLSerializable)this.legendFont, "LegendFont", context);
        xw.writeObjectElement((IXMLSerializable)this.groupLabelFont, "GroupLabelFont", context);
        xw.writeObjectElement((IXMLSerializable)this.dataLabelFont, "DataLabelFont", context);
    }

    static final String defaultFontName = "Verdana";
    /**
     * Text fields start as empty strings, so their getters return empty rather than null until a
     * setter stores something else, including null.
     */
    private String title = "";
    private String subtitle = "";
    private String footnote = "";
    /**
     * Font fields start null and are built on demand. saveContents, and the deep copy of the last
     * six fonts, keep null as unset.
     */
    private IFontColor titleFont = null;
    private IFontColor subtitleFont = null;
    private IFontColor footnoteFont = null;
    private String groupTitle = "";
    private String seriesTitle = "";
    private String dataTitle = "";
    private IFontColor groupTitleFont = null;
    private IFontColor seriesTitleFont = null;
    private IFontColor dataTitleFont = null;
    private IFontColor groupLabelFont = null;
    private IFontColor dataLabelFont = null;
    private IFontColor legendFont = null;

    /**
     * Deep-copies itos into the new object by calling itos.copyTo(this, true). The field
     * initialisers have already run, so each value copyTo sets replaces its default. A null
     * argument throws NullPointerException.
     */
    public ChartTextOptions(IChartTextOptions itos)
    {
        itos.copyTo(this, true);
    }

    /**
     * Needs no per-element setup.
     */
    public void startElement(String elementName, Map objRefTable, Attributes attributes)
    {
    }
}
