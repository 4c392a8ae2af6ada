/*
 * Holds a chart's six caption strings and ten fonts, and keeps them in step through copying,
 * comparison, XML round-trips and controller notification. Every setter wraps its assignment in an
 * IChange and hands it to the shared ControllableMixin. Every font getter builds a Verdana default
 * the first time it finds its field null, then passes that font to the mixin. copyTo drives both
 * clone and the copy constructor, and hasContent compares value by value through CloneUtil. save
 * and saveContents write XML; loading feeds strings back through readElement and fonts through
 * createMember, and both assign fields directly without the mixin.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

import org.xml.sax.Attributes;

public class ChartTextOptions implements IChartTextOptions, IClone, IXMLSerializable, IControllable
{
    /**
     * Shared by every setter and every lazy font getter, and built with this instance so that
     * changes and controller propagation are tied to this object; getControllableMixin exposes it.
     */
    private final ControllableMixin controllable = new ControllableMixin(this);
    
    /**
     * Deep copy of another options object: source.copyTo pushes its values into this fresh
     * instance through the setters, so a null source throws NullPointerException.
     */
    public ChartTextOptions(IChartTextOptions source)
    {
        source.copyTo(this, true);
    }
    /**
     * Leaves every caption empty and every font null; a font becomes its default only when its
     * getter is first called.
     */
    public ChartTextOptions()
    { // do nothing
    }
    /**
     * Builds an empty instance and lets copyTo fill it. With deep true, each non-null font is
     * either copied into the default the target's getter creates or cloned; with deep false the
     * clone shares the very same font objects as this one.
     */
    public Object clone(boolean deep)
    {
        ChartTextOptions options = new ChartTextOptions();
        this.copyTo(options, deep);
        return options;
    }
    /**
     * Copies the six strings and then the ten fonts, each font by the same three-way rule. Null is
     * rejected with NullPointerException and any object that is not an IChartTextOptions with
     * ClassCastException. Fonts are read from the fields, not the getters, so a font never read on
     * this side is still null and is set to null on the target even in a deep copy; the target
     * then builds its own default on its next get.
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }
        else if (!(obj instanceof IChartTextOptions))
        {
            throw new ClassCastException();
        }
        IChartTextOptions to = (IChartTextOptions)obj;
        // Strings are shared by reference, which String immutability makes harmless; for a
        // ChartTextOptions target each of these setter calls is routed through its mixin.
        to.setTitle(this.title);
        to.setSubtitle(this.subtitle);
        to.setFootnote(this.footnote);
        to.setSeriesTitle(this.seriesTitle);
        to.setGroupTitle(this.groupTitle);
        to.setDataTitle(this.dataTitle);
        // Deep path, e.g. copying into a fresh ChartTextOptions: to.getTitleFont() first creates
        // the target's default font. If CloneUtil accepts that object as a destination, the source
        // font is copied into it in place, so the font the target's getter already registered with
        // its mixin stays the one in use.
        if (this.titleFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.titleFont, to.getTitleFont()))
            { // lucky day here grab the objects and copy them
                this.titleFont.copyTo(to.getTitleFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                // Used when the target's font cannot receive a copy; the clone is installed
                // through the setter, so it is handled like any other change.
                to.setTitleFont((IFontColor)this.titleFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            // Reached when deep is false or the source font is null; both objects then reference
            // the same font, or both hold null.
            to.setTitleFont(this.titleFont);
        }
        
        // The remaining nine fonts repeat the title font's rule exactly, each touching only its
        // own field on both sides.
        if (this.subtitleFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.subtitleFont, to.getSubtitleFont()))
            { // lucky day here grab the objects and copy them
                this.subtitleFont.copyTo(to.getSubtitleFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setSubtitleFont((IFontColor)this.subtitleFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setSubtitleFont(this.subtitleFont);
        }
        
        if (this.footnoteFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.footnoteFont, to.getFootnoteFont()))
            { // lucky day here grab the objects and copy them
                this.footnoteFont.copyTo(to.getFootnoteFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setFootnoteFont((IFontColor)this.footnoteFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setFootnoteFont(this.footnoteFont);
        }
        
        if (this.groupTitleFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.groupTitleFont, to.getGroupTitleFont()))
            { // lucky day here grab the objects and copy them
                this.groupTitleFont.copyTo(to.getGroupTitleFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setGroupTitleFont((IFontColor)this.groupTitleFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setGroupTitleFont(this.groupTitleFont);
        }
        
        if (this.seriesTitleFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.seriesTitleFont, to.getSeriesTitleFont()))
            { // lucky day here grab the objects and copy them
                this.seriesTitleFont.copyTo(to.getSeriesTitleFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setSeriesTitleFont((IFontColor)this.seriesTitleFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setSeriesTitleFont(this.seriesTitleFont);
        }
        
        if (this.dataTitleFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.dataTitleFont, to.getDataTitleFont()))
            { // lucky day here grab the objects and copy them
                this.dataTitleFont.copyTo(to.getDataTitleFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setDataTitleFont((IFontColor)this.dataTitleFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setDataTitleFont(this.dataTitleFont);
        }     
        
        if (this.legendFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.legendFont, to.getLegendFont()))
            { // lucky day here grab the objects and copy them
                this.legendFont.copyTo(to.getLegendFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setLegendFont((IFontColor)this.legendFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setLegendFont(this.legendFont);
        }
        
        if (this.groupLabelFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.groupLabelFont, to.getGroupLabelFont()))
            { // lucky day here grab the objects and copy them
                this.groupLabelFont.copyTo(to.getGroupLabelFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setGroupLabelFont((IFontColor)this.groupLabelFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setGroupLabelFont(this.groupLabelFont);
        }
        
        if (this.dataLabelFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.dataLabelFont, to.getDataLabelFont()))
            { // lucky day here grab the objects and copy them
                this.dataLabelFont.copyTo(to.getDataLabelFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setDataLabelFont((IFontColor)this.dataLabelFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setDataLabelFont(this.dataLabelFont);
        }

        if (this.seriesLabelFont != null && deep)
        {
            if (CloneUtil.canCopyTo(this.seriesLabelFont, to.getSeriesLabelFont()))
            { // lucky day here grab the objects and copy them
                this.seriesLabelFont.copyTo(to.getSeriesLabelFont(), deep);
            }
            else
            { // no way to reuse objects,  we have to as exclusively to create new one
                to.setSeriesLabelFont((IFontColor)this.seriesLabelFont.clone(deep));
            }
        }
        else
        { // set it in a shallow way
            to.setSeriesLabelFont(this.seriesLabelFont);
        }
    }

    /**
     * Name given to every lazily created default font; package-private, so other classes in this
     * package can read it too.
     */
    static final String defaultFontName = "Verdana";    
    
    /**
     * Returns true only when other is an IChartTextOptions whose six strings match by
     * CloneUtil.equalStrings and whose ten fonts match by CloneUtil.hasContent; null or any other
     * type gives false. The first mismatch returns at once, so later members are never read.
     */
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }
        else if (!(other instanceof IChartTextOptions))
        {
            return false;
        }
                
        IChartTextOptions chartTextOptions = (IChartTextOptions)other;

        if (!CloneUtil.equalStrings(this.title,chartTextOptions.getTitle()))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.subtitle,chartTextOptions.getSubtitle()))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.footnote,chartTextOptions.getFootnote()))
        {
            return false;
        }

        // Fonts are read through the getters on both sides, so a font never set on this object is
        // created as its default before comparing. Calling this method therefore fills in defaults
        // on this object, and on other as well when it is a ChartTextOptions.
        if (!CloneUtil.hasContent(this.getTitleFont(),chartTextOptions.getTitleFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getSubtitleFont(),chartTextOptions.getSubtitleFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getFootnoteFont(),chartTextOptions.getFootnoteFont()))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.seriesTitle,chartTextOptions.getSeriesTitle()))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.groupTitle,chartTextOptions.getGroupTitle()))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.dataTitle,chartTextOptions.getDataTitle()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getGroupTitleFont(),chartTextOptions.getGroupTitleFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getSeriesTitleFont(),chartTextOptions.getSeriesTitleFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getDataTitleFont(),chartTextOptions.getDataTitleFont()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getLegendFont(),chartTextOptions.getLegendFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getGroupLabelFont(),chartTextOptions.getGroupLabelFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getDataLabelFont(),chartTextOptions.getDataLabelFont()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(this.getSeriesLabelFont(),chartTextOptions.getSeriesLabelFont()))
        {
            return false;
        }
 
        return true;
    }
    
    /**
     * Called while loading a nested object element. The object is built from the attributes before
     * the name is checked, so an unknown name still yields a built object that is returned but not
     * stored. A non-null result is cast to IFontColor and stored straight into the matching field,
     * bypassing the mixin and propagateController; a result of another type throws
     * ClassCastException.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext serializationContext, Map properties, boolean[] wasCustomHandled)
    {
        Object ton  = ClassFactory.createObject(attributes, serializationContext, wasCustomHandled);
     	
        if (name.equals("TitleFont"))
        {
            if (ton != null)
                this.titleFont = (IFontColor)ton;
        }
        else if (name.equals("SubtitleFont"))
        {
            if (ton != null)
                this.subtitleFont= (IFontColor)ton;
        }
        else if (name.equals("FootnoteFont"))
        {
            if (ton != null)
                this.footnoteFont= (IFontColor)ton;
        }
        else if (name.equals("GroupTitleFont"))
        {
            if (ton != null)
                this.groupTitleFont= (IFontColor)ton;
        }
        else if (name.equals("SeriesTitleFont"))
        {
            if (ton != null)
                this.seriesTitleFont = (IFontColor)ton;
        }
        else if (name.equals("DataTitleFont"))
        {
            if (ton != null)
                this.dataTitleFont= (IFontColor)ton;
        }
        else if (name.equals("LegendFont"))
        {
            if (ton != null)
                this.legendFont= (IFontColor)ton;
        }
        else if (name.equals("GroupLabelFont"))
        {
            if (ton != null)
                this.groupLabelFont= (IFontColor)ton;
        }
        else if (name.equals("DataLabelFont"))
        {
            if (ton != null)
                this.dataLabelFont= (IFontColor)ton;
        }
        else if (name.equals("SeriesLabelFont"))
        {
            if (ton != null)
                this.seriesLabelFont= (IFontColor)ton;
        }
        return ton;
    }

    /**
     * Nothing to finish per element, since values are stored as soon as they arrive in readElement
     * or createMember.
     */
    public void endElement(String name, Map properties)
    { // do Nothing by implementation
    		}


    // XML Serialization Helper
    public void save(XMLWriter xtw, XMLSerializationContext serializationContext) throws java.io.IOException
    {
    	// Writes a top-level element carrying header attributes derived from the runtime class
    	// name, then the body, then closes the element under the same tag name.
    	xtw.writeStartElement("PriteRio.ChartTextOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
    	saveContents(xtw, serializationContext);
    	xtw.writeEndElement("PriteRio.ChartTextOptions");
	}

    /**
     * Writes this object as a named member of a parent: the element takes the member name, and the
     * body is the same as in the top-level form.
     */
    public void save(XMLWriter xtw, String memName, com.dranetor.xml.serialization.XMLSerializationContext serializationContext) throws java.io.IOException
    {
        xtw.writeStartObjectElement(memName, "2", this, serializationContext);
        saveContents(xtw, serializationContext);
        xtw.writeEndElement(memName);
    }

    /**
     * Element order is fixed: the three main captions, their three fonts, the series, group and
     * data titles, their three fonts, then the legend font and the three label fonts. Fonts are
     * written from the fields, so a font never read or set is passed to the writer as null rather
     * than as its default.
     */
    public void saveContents(XMLWriter xtw, XMLSerializationContext serializationContext) throws java.io.IOException
    {
    	xtw.writeTextElement("Title", this.getTitle(), null);
    	xtw.writeTextElement("Subtitle", this.getSubtitle(), null);
    	xtw.writeTextElement("Footnote", this.getFootnote(), null);
        xtw.writeObjectElement((IXMLSerializable)titleFont, "TitleFont", serializationContext);
        xtw.writeObjectElement((IXMLSerializable)subtitleFont, "SubtitleFont", serializationContext);
        xtw.writeObjectElement((IXMLSerializable)footnoteFont, "FootnoteFont", serializationContext);
        xtw.writeTextElement("SeriesTitle", seriesTitle, null);
        xtw.writeTextElement("GroupTitle", groupTitle, null);        
        xtw.writeTextElement("DataTitle", dataTitle, null);

        xtw.writeObjectElement((IXMLSerializable)groupTitleFont, "GroupTitleFont", serializationContext);
        xtw.writeObjectElement((IXMLSerializable)seriesTitleFont, "SeriesTitleFont", serializationContext);        
        xtw.writeObjectElement((IXMLSerializable)dataTitleFont, "DataTitleFont", serializationContext);        

        xtw.writeObjectElement((IXMLSerializable)legendFont, "LegendFont", serializationContext);        
        xtw.writeObjectElement((IXMLSerializable)groupLabelFont, "GroupLabelFont", serializationContext);        
        xtw.writeObjectElement((IXMLSerializable)dataLabelFont, "DataLabelFont", serializationContext);        
        xtw.writeObjectElement((IXMLSerializable)seriesLabelFont, "SeriesLabelFont", serializationContext);        
	}
           
    /**
     * Captions start as empty strings, but a setter or readElement can later store null.
     */
    private String title = "";
    
    public String getTitle()
    {
        return title;
    }
    /**
     * The assignment is wrapped in an IChange and handed to the mixin instead of being made here,
     * so the field changes only when the mixin runs it; every setter in this class follows this
     * pattern.
     */
    public void setTitle(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                title = value;
            }
        });
    }

    private String subtitle = "";
    
    public String getSubtitle()
    {
        return subtitle;
    }
    public void setSubtitle(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                subtitle = value;
            }
        });
    }
  
    private String footnote = "";
    
    public String getFootnote()
    {
        return footnote;
    }
    public void setFootnote(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                footnote = value;
            }
        });
    }
    /**
     * Null means not yet created; getTitleFont replaces it with a default on first read.
     */
    private IFontColor titleFont = null;
    
    /**
     * On first read builds Verdana, bold, size 14, weight 700. The new font is assigned directly
     * rather than through makeChange. Once the field is non-null, whether created here or set, the
     * stored font is returned unchanged.
     */
    public IFontColor getTitleFont()
    {
        // Create default titleFont here
        if (titleFont == null)
        {
            titleFont = new FontColor();
            // getIFont supplies the font object to configure; any property not set below keeps
            // whatever a new FontColor starts with.
            IFont font = titleFont.getIFont();
            font.setName(defaultFontName);
            font.setBold(true);
            font.setSize(14);
            font.setWeight(700);
            // Called only after the font is configured and stored, so the object passed to the
            // mixin is the same one the getter returns from now on.
            controllable.propagateController(titleFont);
        }
        return titleFont;
    }    
    /**
     * Null is accepted; the next get then builds a fresh default in its place.
     */
    public void setTitleFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                titleFont = value;
            }
        });
    }
    private IFontColor subtitleFont = null;
    
    /**
     * Default is Verdana size 10; bold and weight are left as a new FontColor has them.
     */
    public IFontColor getSubtitleFont()
    {
        if (subtitleFont == null)
        {
            subtitleFont = new FontColor();
            IFont font = subtitleFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(10);
            controllable.propagateController(subtitleFont);
        }
        return subtitleFont;
    }    
    public void setSubtitleFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                subtitleFont = value;
            }
        });
    }
    private IFontColor footnoteFont = null;
    
    /**
     * Default is Verdana, bold and italic, size 8, weight 700.
     */
    public IFontColor getFootnoteFont()
    {
        if (footnoteFont == null)
        {
            footnoteFont = new FontColor();
            IFont font = footnoteFont.getIFont();
            font.setName(defaultFontName);
            font.setBold(true);
            font.setItalic(true);
            font.setSize(8);
            font.setWeight(700);
            controllable.propagateController(footnoteFont);
        }
        return footnoteFont;
    }    
    public void setFootnoteFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                footnoteFont = value;
            }
        });
    }
    
    private String groupTitle = "";
    
    public String getGroupTitle()
    {
        return groupTitle;
    }
    public void setGroupTitle(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                groupTitle = value;
            }
        });
    }
    
    private String seriesTitle = "";
    
    public String getSeriesTitle()
    {
        return seriesTitle;
    }

    public void setSeriesTitle(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                seriesTitle = value;
            }
        });
    }

    private String dataTitle = "";
    
    public String getDataTitle()
    {
        return dataTitle;
    }
    public void setDataTitle(final String value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                dataTitle = value;
            }
        });
    }
    
    private IFontColor groupTitleFont = null;
    
    /**
     * Default is Verdana, bold, size 8, weight 700, the footnote default without italic.
     */
    public IFontColor getGroupTitleFont()
    {
        // Create default font here
        if (groupTitleFont == null)
        {
            groupTitleFont = new FontColor();
            IFont font = groupTitleFont.getIFont();
            font.setName(defaultFontName);
            font.setBold(true);
            font.setSize(8);
            font.setWeight(700);
            controllable.propagateController(groupTitleFont);
        }
        return groupTitleFont;
    }    
    public void setGroupTitleFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                groupTitleFont = value;
            }
        });
    }
 
    private IFontColor seriesTitleFont = null;
    
    /**
     * Default is Verdana size 7 with no bold setting, the same as the legend font and all three
     * label fonts.
     */
    public IFontColor getSeriesTitleFont()
    {
        // Create default font here
        if (seriesTitleFont == null)
        {
            seriesTitleFont = new FontColor();
            IFont font = seriesTitleFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(7);
            controllable.propagateController(seriesTitleFont);
        }
        return seriesTitleFont;
    }    
    public void setSeriesTitleFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                seriesTitleFont = value;
            }
        });
    }    
    
        private IFontColor dataTitleFont = null;
    
    /**
     * Default is Verdana, bold, size 8, weight 700, identical to the group title font.
     */
    public IFontColor getDataTitleFont()
    {
        // Create default font here
        if (dataTitleFont == null)
        {
            dataTitleFont = new FontColor();
            IFont font = dataTitleFont.getIFont();
            font.setName(defaultFontName);
            font.setBold(true);
            font.setSize(8);
            font.setWeight(700);
            controllable.propagateController(dataTitleFont);
        }
        return dataTitleFont;
    }    
    public void setDataTitleFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                dataTitleFont = value;
            }
        });
    }
    private IFontColor legendFont = null;
    
    /**
     * Default is Verdana size 7, built and registered the same way as the other fonts.
     */
    public IFontColor getLegendFont()
    {
        // Create default font here
        if (legendFont == null)
        {
            legendFont = new FontColor();
            IFont font = legendFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(7);
            controllable.propagateController(legendFont);
        }
        return legendFont;
    }    
    public void setLegendFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                legendFont = value;
            }
        });
    }
        
    private IFontColor groupLabelFont =  null;
    /**
     * Default is Verdana size 7, identical to the legend default.
     */
    public IFontColor getGroupLabelFont()
    {
        // Create default font here
        if (groupLabelFont == null)
        {
            groupLabelFont = new FontColor();
            IFont font = groupLabelFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(7);
            controllable.propagateController(groupLabelFont);
        }
        return groupLabelFont;
    }
    
    public void setGroupLabelFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                groupLabelFont = value;
            }
        });
    }
    
    private IFontColor dataLabelFont = null;
    
    /**
     * Default is Verdana size 7, identical to the legend default.
     */
    public IFontColor getDataLabelFont()
    {
        // Create default font here
        if (dataLabelFont == null)
        {
            dataLabelFont= new FontColor();
            IFont font = dataLabelFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(7);
            controllable.propagateController(dataLabelFont);
        }
        return dataLabelFont;
    }
    
    public void setDataLabelFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                dataLabelFont = value;
            }
        });
    }
    
    private IFontColor seriesLabelFont = null;
   
    /**
     * Default is Verdana size 7, identical to the legend default.
     */
    public IFontColor getSeriesLabelFont()
    {
        // Create default font here
        if (seriesLabelFont == null)
        {
            seriesLabelFont = new FontColor();
            IFont font = seriesLabelFont.getIFont();
            font.setName(defaultFontName);
            font.setSize(7);
            controllable.propagateController(seriesLabelFont);
       }
        return seriesLabelFont;
    }
    
    public void setSeriesLabelFont(final IFontColor value)
    {
        controllable.makeChange(new IChange() {
            public void run() {
                seriesLabelFont = value;
            }
        });
    }
  
    /**
     * Receives the text of simple elements during loading. Only the six caption names are
     * recognised, and they are assigned straight to the fields without going through the mixin.
     * Every other name, the font element names included, is ignored here, since fonts arrive
     * through createMember.
     */
    public void readElement(String name, String value, Attributes attributes, Map properties)
    {
        if (name.equals("Title"))
        {    
            this.title = value;
        }
        else if (name.equals("Subtitle"))
        {    
            this.subtitle = value;
        }
        else if (name.equals("Footnote"))
        {    
            this.footnote = value;
        }
        else if (name.equals("SeriesTitle"))
        {    
            this.seriesTitle = value;
        }
        else if (name.equals("GroupTitle"))
        {    
            this.groupTitle = value;
        }
        else if (name.equals("DataTitle"))
        {    
            this.dataTitle = value;
        }
        return;
    }
    /**
     * No per-element setup is needed; each element is handled later in readElement or
     * createMember.
     */
    public void startElement(String name, Map properties, Attributes attributes)
    { // do nothing
    	}

		/**
		 * Because isDirectlyControllable returns false, this assertion fails whenever Java
		 * assertions are enabled; with them disabled the call has no effect.
		 */
		public void doControllerModification(Object operation) {
			assert isDirectlyControllable();
		}

		/**
		 * Lets code outside the class reach the one mixin shared by the setters and the lazy font
		 * getters.
		 */
		public ControllableMixin getControllableMixin() {
			return controllable;
		}

		/**
		 * Always false; doControllerModification checks this value in its assertion.
		 */
		public boolean isDirectlyControllable() {
			return false;
		}
		
		// enumerateMembers() should enumerate all member fields which
		// need to be notified of events involving the object.
		public void enumerateMembers(IMemberVisitor visitor) {
			// Each of the ten font fields is handed to the visitor with true and replaced by
			// whatever the visitor returns, so a visitor can swap a font object. The fields are
			// read directly, so fonts not yet created are passed as null; the caption strings are
			// not visited.
			dataLabelFont    = visitor.visit(dataLabelFont, true);
			dataTitleFont    = visitor.visit(dataTitleFont, true);
			footnoteFont     = visitor.visit(footnoteFont, true);
			groupLabelFont   = visitor.visit(groupLabelFont, true);
			legendFont       = visitor.visit(legendFont, true);
			seriesTitleFont  = visitor.visit(seriesTitleFont, true);
			seriesLabelFont  = visitor.visit(seriesLabelFont, true);
			subtitleFont     = visitor.visit(subtitleFont, true);
			titleFont        = visitor.visit(titleFont, true);
			groupTitleFont   = visitor.visit(groupTitleFont, true);
		}

}
