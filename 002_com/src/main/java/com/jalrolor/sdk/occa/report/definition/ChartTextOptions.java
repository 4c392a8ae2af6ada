/*
 * Holds the text and fonts for a chart's titles, footnote and labels, and copies, compares, reads
 * and writes them as XML. The six strings start empty. The nine IFontColor fields start null, and
 * each font getter builds a Verdana default on its first call and keeps it, so reading a font
 * changes the object's state. copyTo serves both the copy constructor and clone. createMember and
 * readElement fill fields while XML is parsed. Both save methods share saveContents, which writes
 * the element names that those parse methods match.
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

    /**
     * Deep-copies through the source's own copyTo; a null source throws NullPointerException, and
     * a ChartTextOptions source gets its title, subtitle and footnote defaults created by its
     * getters if they are still unset.
     */
    public ChartTextOptions(IChartTextOptions sourceChartTextOptions)
    {
        sourceChartTextOptions.copyTo(this, true);
    }

    public ChartTextOptions()
    {
    }

    /**
     * Builds an empty instance and lets copyTo fill every field, so a field only needs handling in
     * copyTo to be cloned.
     */
    public Object clone(boolean deep)
    {
        IChartTextOptions newInstance = new ChartTextOptions();
        this.copyTo(newInstance, deep);
        return newInstance;
    }

    /**
     * Strings are copied by reference, and fonts are cloned when deep or shared when shallow. Only
     * interface setters are used, so any IChartTextOptions works as dest. A null dest throws
     * NullPointerException, and a dest of another type throws ClassCastException.
     */
    public void copyTo(Object dest, boolean deep)
    {
        if(dest == null)
            throw new NullPointerException();
        if(!(dest instanceof IChartTextOptions))
            throw new ClassCastException();
        IChartTextOptions destObj = (IChartTextOptions)dest;
        destObj.setTitle(m_Title);
        destObj.setSubtitle(m_Subtitle);
        destObj.setFootnote(m_Footnote);
        destObj.setSeriesTitle(m_SeriesTitle);
        destObj.setGroupTitle(m_GroupTitle);
        destObj.setDataTitle(m_DataTitle);
        if(deep)
        {
            // Title, subtitle and footnote fonts are read through their getters, so an unset one
            // first gets its default on this object and that default is what gets cloned.
            destObj.setTitleFont((IFontColor)getTitleFont().clone(deep));
            destObj.setSubtitleFont((IFontColor)getSubtitleFont().clone(deep));
            destObj.setFootnoteFont((IFontColor)getFootnoteFont().clone(deep));
            // The other six fonts are read from the raw fields, so an unset font is copied to
            // dest as unset instead of being created here.
            destObj.setGroupTitleFont(m_GroupTitleFont == null ? null : (IFontColor)m_GroupTitleFont.clone(deep));
            destObj.setSeriesTitleFont(m_SeriesTitleFont == null ? null : (IFontColor)m_SeriesTitleFont.clone(deep));
            destObj.setDataTitleFont(m_DataTitleFont == null ? null : (IFontColor)m_DataTitleFont.clone(deep));
            destObj.setLegendFont(m_LegendFont == null ? null : (IFontColor)m_LegendFont.clone(deep));
            destObj.setGroupLabelFont(m_GroupLabelFont == null ? null : (IFontColor)m_GroupLabelFont.clone(deep));
            destObj.setDataLabelFont(m_DataLabelFont == null ? null : (IFontColor)m_DataLabelFont.clone(deep));
        } else
        {
            // A shallow copy shares the font objects, so an edit made later through getIFont()
            // shows on both; the first three fonts may still have defaults created here.
            destObj.setTitleFont(getTitleFont());
            destObj.setSubtitleFont(getSubtitleFont());
            destObj.setFootnoteFont(getFootnoteFont());
            // Unset fonts stay null on dest, so dest's own getters will build a separate default
            // later.
            destObj.setGroupTitleFont(m_GroupTitleFont);
            destObj.setSeriesTitleFont(m_SeriesTitleFont);
            destObj.setDataTitleFont(m_DataTitleFont);
            destObj.setLegendFont(m_LegendFont);
            destObj.setGroupLabelFont(m_GroupLabelFont);
            destObj.setDataLabelFont(m_DataLabelFont);
        }
    }

    /**
     * ClassFactory builds an object from the attributes whatever the element name. It is stored
     * only when the name is one of the nine font elements and the result is not null. A null
     * result leaves the current font, or its lazy default, in place. The object is returned even
     * for names not matched here.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map addedElements, boolean addedAttributes[])
    {
        Object retValue = ClassFactory.createObject(attributes, context, addedAttributes);
        if(elementName.equals("TitleFont"))
        {
            if(retValue != null)
                m_TitleFont = (IFontColor)retValue;
        } else
        if(elementName.equals("SubtitleFont"))
        {
            if(retValue != null)
                m_SubtitleFont = (IFontColor)retValue;
        } else
        if(elementName.equals("FootnoteFont"))
        {
            if(retValue != null)
                m_FootnoteFont = (IFontColor)retValue;
        } else
        if(elementName.equals("GroupTitleFont"))
        {
            if(retValue != null)
                m_GroupTitleFont = (IFontColor)retValue;
        } else
        if(elementName.equals("SeriesTitleFont"))
        {
            if(retValue != null)
                m_SeriesTitleFont = (IFontColor)retValue;
        } else
        if(elementName.equals("DataTitleFont"))
        {
            if(retValue != null)
                m_DataTitleFont = (IFontColor)retValue;
        } else
        if(elementName.equals("LegendFont"))
        {
            if(retValue != null)
                m_LegendFont = (IFontColor)retValue;
        } else
        if(elementName.equals("GroupLabelFont"))
        {
            if(retValue != null)
                m_GroupLabelFont = (IFontColor)retValue;
        } else
        if(elementName.equals("DataLabelFont"))
        {
            if(retValue != null)
                m_DataLabelFont = (IFontColor)retValue;
        }
        return retValue;
    }

    /**
     * No work is needed when an element ends, because fields are already set in createMember and
     * readElement.
     */
    public void endElement(String elementName, Map addedElements)
    {
    }

    public String getFootnote()
    {
        return m_Footnote;
    }

    /**
     * Lazily builds and stores the footnote default, Verdana 8 pt bold italic at weight 700, so
     * later calls and edits through getIFont() act on that same object.
     */
    public IFontColor getFootnoteFont()
    {
        if(m_FootnoteFont == null)
        {
            m_FootnoteFont = new FontColor();
            IFont aFont = m_FootnoteFont.getIFont();
            aFont.setName("Verdana");
            aFont.setBold(true);
            aFont.setItalic(true);
            aFont.setSize(8F);
            aFont.setWeight(700);
        }
        return m_FootnoteFont;
    }

    public String getSubtitle()
    {
        return m_Subtitle;
    }

    /**
     * Default when unset: Verdana 10 pt with no other style set.
     */
    public IFontColor getSubtitleFont()
    {
        if(m_SubtitleFont == null)
        {
            m_SubtitleFont = new FontColor();
            IFont aFont = m_SubtitleFont.getIFont();
            aFont.setName("Verdana");
            aFont.setSize(10F);
        }
        return m_SubtitleFont;
    }

    public String getTitle()
    {
        return m_Title;
    }

    /**
     * Default when unset: Verdana 14 pt bold at weight 700, the largest of the nine defaults.
     */
    public IFontColor getTitleFont()
    {
        if(m_TitleFont == null)
        {
            m_TitleFont = new FontColor();
            IFont aFont = m_TitleFont.getIFont();
            aFont.setName("Verdana");
            aFont.setBold(true);
            aFont.setSize(14F);
            aFont.setWeight(700);
        }
        return m_TitleFont;
    }

    /**
     * Returns true only when every string (compared with CloneUtil.equalStrings) and every font
     * (compared with CloneUtil.hasContent) passes. A null or non-IChartTextOptions argument gives
     * false. Fonts are read through getters on both objects, so an unset font on either side gets
     * its default created by this call.
     */
    public boolean hasContent(Object o)
    {
        if(o == null)
            return false;
        if(!(o instanceof IChartTextOptions))
            return false;
        IChartTextOptions other = (IChartTextOptions)o;
        // Checks stop at the first mismatch, so fonts after it are not read and keep their unset
        // state.
        if(!CloneUtil.equalStrings(m_Title, other.getTitle()))
            return false;
        if(!CloneUtil.equalStrings(m_Subtitle, other.getSubtitle()))
            return false;
        if(!CloneUtil.equalStrings(m_Footnote, other.getFootnote()))
            return false;
        if(!CloneUtil.hasContent(getTitleFont(), other.getTitleFont()))
            return false;
        if(!CloneUtil.hasContent(getSubtitleFont(), other.getSubtitleFont()))
            return false;
        if(!CloneUtil.hasContent(getFootnoteFont(), other.getFootnoteFont()))
            return false;
        if(!CloneUtil.equalStrings(m_SeriesTitle, other.getSeriesTitle()))
            return false;
        if(!CloneUtil.equalStrings(m_GroupTitle, other.getGroupTitle()))
            return false;
        if(!CloneUtil.equalStrings(m_DataTitle, other.getDataTitle()))
            return false;
        if(!CloneUtil.hasContent(getGroupTitleFont(), other.getGroupTitleFont()))
            return false;
        if(!CloneUtil.hasContent(getSeriesTitleFont(), other.getSeriesTitleFont()))
            return false;
        if(!CloneUtil.hasContent(getDataTitleFont(), other.getDataTitleFont()))
            return false;
        if(!CloneUtil.hasContent(getLegendFont(), other.getLegendFont()))
            return false;
        if(!CloneUtil.hasContent(getGroupLabelFont(), other.getGroupLabelFont()))
            return false;
        return CloneUtil.hasContent(getDataLabelFont(), other.getDataLabelFont());
    }

    /**
     * Stores the value of each of the six text elements as given; other names are ignored.
     */
    public void readElement(String elementName, String val, Attributes attribs, Map addedElements)
    {
        if(elementName.equals("Title"))
            m_Title = val;
        else
        if(elementName.equals("Subtitle"))
            m_Subtitle = val;
        else
        if(elementName.equals("Footnote"))
            m_Footnote = val;
        else
        if(elementName.equals("SeriesTitle"))
            m_SeriesTitle = val;
        else
        if(elementName.equals("GroupTitle"))
            m_GroupTitle = val;
        else
        if(elementName.equals("DataTitle"))
            m_DataTitle = val;
    }

    /**
     * Writes a top-level element with header attributes derived from the class name, then the
     * contents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("PriteRio.ChartTextOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.ChartTextOptions");
    }

    /**
     * Writes the object under the caller's tag name, passing this object and the context to the
     * writer.
     */
    public void save(XMLWriter writer, String tagName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Element names match the ones readElement and createMember test for. Fonts are taken from the
     * raw fields, so saving never creates defaults, and an unset font is handed to the writer as
     * null.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeTextElement("Title", getTitle(), null);
        writer.writeTextElement("Subtitle", getSubtitle(), null);
        writer.writeTextElement("Footnote", getFootnote(), null);
        writer.writeObjectElement((IXMLSerializable)m_TitleFont, "TitleFont", context);
        writer.writeObjectElement((IXMLSerializable)m_SubtitleFont, "SubtitleFont", context);
        writer.writeObjectElement((IXMLSerializable)m_FootnoteFont, "FootnoteFont", context);
        writer.writeTextElement("SeriesTitle", m_SeriesTitle, null);
        writer.writeTextElement("GroupTitle", m_GroupTitle, null);
        writer.writeTextElement("DataTitle", m_DataTitle, null);
        writer.writeObjectElement((IXMLSerializable)m_GroupTitleFont, "GroupTitleFont", context);
        writer.writeObjectElement((IXMLSerializable)m_SeriesTitleFont, "SeriesTitleFont", context);
        writer.writeObjectElement((IXMLSerializable)m_DataTitleFont, "DataTitleFont", context);
        writer.writeObjectElement((IXMLSerializable)m_LegendFont, "LegendFont", context);
        writer.writeObjectElement((IXMLSerializable)m_GroupLabelFont, "GroupLabelFont", context);
        writer.writeObjectElement((IXMLSerializable)m_DataLabelFont, "DataLabelFont", context);
    }

    public void setFootnote(String footnote)
    {
        m_Footnote = footnote;
    }

    /**
     * Null is accepted and makes the font unset again, so the next getFootnoteFont call builds a
     * new default.
     */
    public void setFootnoteFont(IFontColor footnoteFont)
    {
        m_FootnoteFont = footnoteFont;
    }

    public void setSubtitle(String subtitle)
    {
        m_Subtitle = subtitle;
    }

    public void setSubtitleFont(IFontColor subtitleFont)
    {
        m_SubtitleFont = subtitleFont;
    }

    public void setTitle(String title)
    {
        m_Title = title;
    }

    public void setTitleFont(IFontColor titleFont)
    {
        m_TitleFont = titleFont;
    }

    public void startElement(String elementName, Map addedElements, Attributes attribs)
    {
    }

    /**
     * Default when unset: Verdana 7 pt plain, the same as the group label, legend and series title
     * defaults.
     */
    public IFontColor getDataLabelFont()
    {
        if(m_DataLabelFont == null)
        {
            m_DataLabelFont = new FontColor();
            IFont aFont = m_DataLabelFont.getIFont();
            aFont.setName("Verdana");
            aFont.setSize(7F);
        }
        return m_DataLabelFont;
    }

    /**
     * Default when unset: Verdana 8 pt bold at weight 700, matching the group title default.
     */
    public IFontColor getDataTitleFont()
    {
        if(m_DataTitleFont == null)
        {
            m_DataTitleFont = new FontColor();
            IFont aFont = m_DataTitleFont.getIFont();
            aFont.setName("Verdana");
            aFont.setBold(true);
            aFont.setSize(8F);
            aFont.setWeight(700);
        }
        return m_DataTitleFont;
    }

    public IFontColor getGroupLabelFont()
    {
        if(m_GroupLabelFont == null)
        {
            m_GroupLabelFont = new FontColor();
            IFont aFont = m_GroupLabelFont.getIFont();
            aFont.setName("Verdana");
            aFont.setSize(7F);
        }
        return m_GroupLabelFont;
    }

    public String getGroupTitle()
    {
        return m_GroupTitle;
    }

    public IFontColor getGroupTitleFont()
    {
        if(m_GroupTitleFont == null)
        {
            m_GroupTitleFont = new FontColor();
            IFont aFont = m_GroupTitleFont.getIFont();
            aFont.setName("Verdana");
            aFont.setBold(true);
            aFont.setSize(8F);
            aFont.setWeight(700);
        }
        return m_GroupTitleFont;
    }

    public IFontColor getLegendFont()
    {
        if(m_LegendFont == null)
        {
            m_LegendFont = new FontColor();
            IFont aFont = m_LegendFont.getIFont();
            aFont.setName("Verdana");
            aFont.setSize(7F);
        }
        return m_LegendFont;
    }

    public String getSeriesTitle()
    {
        return m_SeriesTitle;
    }

    public IFontColor getSeriesTitleFont()
    {
        if(m_SeriesTitleFont == null)
        {
            m_SeriesTitleFont = new FontColor();
            IFont aFont = m_SeriesTitleFont.getIFont();
            aFont.setName("Verdana");
            aFont.setSize(7F);
        }
        return m_SeriesTitleFont;
    }

    public void setDataTitle(String dataTitle)
    {
        m_DataTitle = dataTitle;
    }

    public void setDataLabelFont(IFontColor dataLabelFont)
    {
        m_DataLabelFont = dataLabelFont;
    }

    public void setDataTitleFont(IFontColor dataTitleFont)
    {
        m_DataTitleFont = dataTitleFont;
    }

    public void setGroupLabelFont(IFontColor groupLabelFont)
    {
        m_GroupLabelFont = groupLabelFont;
    }

    public void setGroupTitle(String groupTitle)
    {
        m_GroupTitle = groupTitle;
    }

    public void setGroupTitleFont(IFontColor groupTitleFont)
    {
        m_GroupTitleFont = groupTitleFont;
    }

    public void setSeriesTitleFont(IFontColor seriesTitleFont)
    {
        m_SeriesTitleFont = seriesTitleFont;
    }

    public void setLegendFont(IFontColor legendFont)
    {
        m_LegendFont = legendFont;
    }

    public void setSeriesTitle(String seriesTitle)
    {
        m_SeriesTitle = seriesTitle;
    }

    public String getDataTitle()
    {
        return m_DataTitle;
    }

    /**
     * Text fields start as empty strings rather than null.
     */
    private String m_Title = "";
    private String m_Subtitle = "";
    private String m_Footnote = "";
    /**
     * A null font field means unset: getters replace it with a default, while saveContents and the
     * last six fonts in copyTo keep it as null.
     */
    private IFontColor m_TitleFont = null;
    private IFontColor m_SubtitleFont = null;
    private IFontColor m_FootnoteFont = null;
    private String m_GroupTitle = "";
    private String m_SeriesTitle = "";
    private String m_DataTitle = "";
    private IFontColor m_GroupTitleFont = null;
    private IFontColor m_SeriesTitleFont = null;
    private IFontColor m_DataTitleFont = null;
    private IFontColor m_GroupLabelFont = null;
    private IFontColor m_DataLabelFont = null;
    private IFontColor m_LegendFont = null;
    static final String sDefaultFontName = "Verdana";
}
