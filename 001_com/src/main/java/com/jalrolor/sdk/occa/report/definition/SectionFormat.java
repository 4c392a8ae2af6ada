/*
 * Holds the formatting settings of a report section: eight on/off flags plus relative positioning,
 * a CSS class name, a background colour stored as an int, and an optional collection of condition
 * formulas. copyTo moves the settings into any other ISectionFormat, and both clone and the copy
 * constructor build on it, while hasContent compares two formats field by field. When reading XML,
 * readElement handles the simple values and createMember handles the nested ConditionFormulas
 * object. save and saveContents write the same values back under the element names readElement
 * expects. The formula collection starts null and is created on demand by getConditionFormulas.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.ColorConverter;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SectionFormat
    implements ISectionFormat, IClone, IXMLSerializable, IXMLSerializationOptions
{

    /**
     * Both constructors set the defaults: every flag starts false except enableKeepTogether, which
     * starts true.
     */
    private boolean enableSuppress;
    private boolean enablePrintAtBottomOfPage;
    private boolean enableNewPageAfter;
    private boolean enableNewPageBefore;
    private boolean enableKeepTogether;
    private boolean enableSuppressIfBlank;
    private boolean enableResetPageNumberAfter;
    private boolean enableUnderlaySection;
    /**
     * Null means no class is set; it is copied, compared and written as it is.
     */
    private String cssClass;
    /**
     * Colour as an int, which ColorConverter turns into a Color and back. Both constructors start
     * it at -1, and setBackgroundColorValue accepts any int without checking.
     */
    private int backgroundColorValue;
    /**
     * Stays null until getConditionFormulas, createMember or setConditionFormulas fills it, so
     * code that must not allocate reads this field directly.
     */
    private SectionAreaFormatConditionFormulas conditionFormulas;
    /**
     * Handled like the other flags, and read and written under the XML element
     * EnableRelativePositions.
     */
    private boolean enableRelativePositions;
    private static final String relativePositionsTag = "EnableRelativePositions";

    /**
     * Starts from the same defaults as the no-argument constructor, then asks fmt to copy itself
     * into this object with cloneSubObjects true; a null fmt throws NullPointerException.
     */
    public SectionFormat(ISectionFormat fmt)
    {
        enableSuppress = false;
        enablePrintAtBottomOfPage = false;
        enableNewPageAfter = false;
        enableNewPageBefore = false;
        enableKeepTogether = true;
        enableSuppressIfBlank = false;
        enableResetPageNumberAfter = false;
        enableUnderlaySection = false;
        cssClass = null;
        backgroundColorValue = -1;
        conditionFormulas = null;
        enableRelativePositions = false;
        fmt.copyTo(this, true);
    }

    public SectionFormat()
    {
        enableSuppress = false;
        enablePrintAtBottomOfPage = false;
        enableNewPageAfter = false;
        enableNewPageBefore = false;
        enableKeepTogether = true;
        enableSuppressIfBlank = false;
        enableResetPageNumberAfter = false;
        enableUnderlaySection = false;
        cssClass = null;
        backgroundColorValue = -1;
        conditionFormulas = null;
        enableRelativePositions = false;
    }

    /**
     * Builds a default instance and copies into it, so with cloneSubObjects false the clone shares
     * this object's formula collection.
     */
    public Object clone(boolean cloneSubObjects)
    {
        SectionFormat sectionFmt = new SectionFormat();
        copyTo(sectionFmt, cloneSubObjects);
        return sectionFmt;
    }

    /**
     * Copies through the ISectionFormat setters, so the target may be any implementation. A null
     * target throws NullPointerException, and a target that is not an ISectionFormat throws
     * ClassCastException; both happen before any field is set.
     */
    public void copyTo(Object obj, boolean cloneSubObjects)
    {
        if(obj == null)
            throw new NullPointerException();
        if(!(obj instanceof ISectionFormat))
            throw new ClassCastException();
        ISectionFormat sectionFmt = (ISectionFormat)obj;
        sectionFmt.setEnableSuppress(enableSuppress);
        sectionFmt.setEnablePrintAtBottomOfPage(enablePrintAtBottomOfPage);
        sectionFmt.setEnableNewPageAfter(enableNewPageAfter);
        sectionFmt.setEnableNewPageBefore(enableNewPageBefore);
        sectionFmt.setEnableKeepTogether(enableKeepTogether);
        sectionFmt.setEnableSuppressIfBlank(enableSuppressIfBlank);
        sectionFmt.setEnableResetPageNumberAfter(enableResetPageNumberAfter);
        sectionFmt.setEnableUnderlaySection(enableUnderlaySection);
        sectionFmt.setEnableRelativePositions(enableRelativePositions);
        sectionFmt.setBackgroundColorValue(backgroundColorValue);
        sectionFmt.setCssClass(cssClass);
        // The formula collection is passed by reference when it is null or cloneSubObjects is
        // false; otherwise the target receives a clone made with the same flag.
        if(conditionFormulas == null || !cloneSubObjects)
            sectionFmt.setConditionFormulas(conditionFormulas);
        else
            sectionFmt.setConditionFormulas((SectionAreaFormatConditionFormulas)conditionFormulas.clone(cloneSubObjects));
    }

    /**
     * Called while reading XML for nested objects, and only ConditionFormulas is recognised. The
     * object ClassFactory builds is stored as the formula collection when it is not null, and the
     * cast throws ClassCastException if the factory returns another type. The created object, or
     * null for other names, is returned to the caller.
     */
    public Object createMember(String elementName, Attributes attributeList, XMLSerializationContext context, Map suppressedProperties, boolean isValueNull[])
    {
        Object obj = null;
        if(elementName.equals("ConditionFormulas"))
        {
            obj = ClassFactory.createObject(attributeList, context, isValueNull);
            if(obj != null)
                conditionFormulas = (SectionAreaFormatConditionFormulas)obj;
        }
        return obj;
    }

    public void endElement(String elementName, Map suppressedProperties)
    {
    }

    /**
     * Converts the stored int on every call; the Color returned for the default -1 is whatever
     * ColorConverter.toColor gives.
     */
    public Color getBackgroundColor()
    {
        return ColorConverter.toColor(backgroundColorValue);
    }

    public int getBackgroundColorValue()
    {
        return backgroundColorValue;
    }

    /**
     * Creates an empty collection on first use and keeps it, so callers get a non-null collection
     * whose changes stay attached to this format.
     */
    public SectionAreaFormatConditionFormulas getConditionFormulas()
    {
        if(conditionFormulas == null)
            conditionFormulas = new SectionAreaFormatConditionFormulas();
        return conditionFormulas;
    }

    public String getCssClass()
    {
        return cssClass;
    }

    public boolean getEnableKeepTogether()
    {
        return enableKeepTogether;
    }

    public boolean getEnableNewPageAfter()
    {
        return enableNewPageAfter;
    }

    public boolean getEnableNewPageBefore()
    {
        return enableNewPageBefore;
    }

    public boolean getEnablePrintAtBottomOfPage()
    {
        return enablePrintAtBottomOfPage;
    }

    public boolean getEnableResetPageNumberAfter()
    {
        return enableResetPageNumberAfter;
    }

    public boolean getEnableSuppress()
    {
        return enableSuppress;
    }

    public boolean getEnableSuppressIfBlank()
    {
        return enableSuppressIfBlank;
    }

    public boolean getEnableUnderlaySection()
    {
        return enableUnderlaySection;
    }

    public boolean getEnableRelativePositions()
    {
        return enableRelativePositions;
    }

    /**
     * Returns true only when every setting matches: all nine flags, the colour int, the CSS class
     * through CloneUtil.equalStrings, and the formula collections through CloneUtil.hasContent. A
     * null argument, or one that is not an ISectionFormat, gives false.
     */
    public boolean hasContent(Object other)
    {
        if(other == null)
            return false;
        if(!(other instanceof ISectionFormat))
            return false;
        ISectionFormat otherSectionFormat = (ISectionFormat)other;
        if(enableSuppress != otherSectionFormat.getEnableSuppress())
            return false;
        if(enablePrintAtBottomOfPage != otherSectionFormat.getEnablePrintAtBottomOfPage())
            return false;
        if(enableNewPageAfter != otherSectionFormat.getEnableNewPageAfter())
            return false;
        if(enableNewPageBefore != otherSectionFormat.getEnableNewPageBefore())
            return false;
        if(enableKeepTogether != otherSectionFormat.getEnableKeepTogether())
            return false;
        if(enableSuppressIfBlank != otherSectionFormat.getEnableSuppressIfBlank())
            return false;
        if(enableResetPageNumberAfter != otherSectionFormat.getEnableResetPageNumberAfter())
            return false;
        if(enableUnderlaySection != otherSectionFormat.getEnableUnderlaySection())
            return false;
        if(enableRelativePositions != otherSectionFormat.getEnableRelativePositions())
            return false;
        if(backgroundColorValue != otherSectionFormat.getBackgroundColorValue())
            return false;
        if(!CloneUtil.equalStrings(cssClass, otherSectionFormat.getCssClass()))
            return false;
        SectionAreaFormatConditionFormulas otherConditionFormulas = null;
        // Read the field directly so that comparing does not create an empty formula collection
        if(otherSectionFormat instanceof SectionFormat)
            otherConditionFormulas = ((SectionFormat)otherSectionFormat).peekConditionFormulas();
        else
            otherConditionFormulas = otherSectionFormat.getConditionFormulas();
        if(!CloneUtil.hasContent(conditionFormulas, otherConditionFormulas))
            return false;
        return true;
    }

    /**
     * Package-private read of the formula field that skips the lazy creation in
     * getConditionFormulas; hasContent uses it on another SectionFormat.
     */
    SectionAreaFormatConditionFormulas peekConditionFormulas()
    {
        return conditionFormulas;
    }

    /**
     * Sets one field per element name, and the names differ from the field names: Suppress sets
     * enableSuppress and BackColor sets backgroundColorValue. Names not listed are ignored. Flags
     * are parsed by XMLConverter.getBooleanValue and BackColor by XMLConverter.getInt.
     */
    public void readElement(String elementName, String elementValue, Attributes attributeList, Map suppressedProperties)
    {
        if(elementName.equals("Suppress"))
            enableSuppress = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("PrintAtBottomOfPage"))
            enablePrintAtBottomOfPage = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("NewPageAfter"))
            enableNewPageAfter = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("NewPageBefore"))
            enableNewPageBefore = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("KeepTogether"))
            enableKeepTogether = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("SuppressIfBlank"))
            enableSuppressIfBlank = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("ResetPageNumberAfter"))
            enableResetPageNumberAfter = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("UnderlaySection"))
            enableUnderlaySection = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("EnableRelativePositions"))
            enableRelativePositions = XMLConverter.getBooleanValue(elementValue);
        else
        if(elementName.equals("CssClass"))
            cssClass = elementValue;
        else
        if(elementName.equals("BackColor"))
            backgroundColorValue = XMLConverter.getInt(elementValue);
    }

    /**
     * Writes this format as a top-level element named PriteRio.SectionFormat, with header
     * attributes built from the class name, around the body from saveContents.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext context)
        throws IOException
    {
        xmlwriter.writeStartElement("PriteRio.SectionFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, context);
        xmlwriter.writeEndElement("PriteRio.SectionFormat");
    }

    /**
     * Writes this format under an element name the caller chooses, passing "2" and this object to
     * writeStartObjectElement; the body is the same as in the top-level save.
     */
    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext context)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(elementName, "2", this, context);
        saveContents(xmlwriter, context);
        xmlwriter.writeEndElement(elementName);
    }

    /**
     * Element names here must match those in readElement so that a saved format reads back the
     * same. The write order differs from readElement's order, which is harmless because
     * readElement matches by name.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext context)
        throws IOException
    {
        xmlwriter.writeTextElement("CssClass", getCssClass(), null);
        xmlwriter.writeIntElement("BackColor", backgroundColorValue, null);
        xmlwriter.writeBooleanElement("Suppress", enableSuppress, null);
        xmlwriter.writeBooleanElement("NewPageAfter", enableNewPageAfter, null);
        xmlwriter.writeBooleanElement("NewPageBefore", enableNewPageBefore, null);
        xmlwriter.writeBooleanElement("KeepTogether", enableKeepTogether, null);
        xmlwriter.writeBooleanElement("PrintAtBottomOfPage", enablePrintAtBottomOfPage, null);
        xmlwriter.writeBooleanElement("ResetPageNumberAfter", enableResetPageNumberAfter, null);
        xmlwriter.writeBooleanElement("SuppressIfBlank", enableSuppressIfBlank, null);
        xmlwriter.writeBooleanElement("UnderlaySection", enableUnderlaySection, null);
        xmlwriter.writeBooleanElement("EnableRelativePositions", enableRelativePositions, null);
        // An absent or empty collection is passed as null, so an empty collection created by an
        // earlier getConditionFormulas call does not change the output.
        SectionAreaFormatConditionFormulas val = null;
        if(conditionFormulas != null && conditionFormulas.count() > 0)
            val = conditionFormulas;
        xmlwriter.writeObjectElement(val, "ConditionFormulas", context);
    }

    /**
     * Rejects null with IllegalArgumentException instead of clearing the colour; the stored int is
     * whatever ColorConverter.fromColor returns.
     */
    public void setBackgroundColor(Color value)
    {
        if(value == null)
            throw new IllegalArgumentException();
        else
            backgroundColorValue = ColorConverter.fromColor(value);
    }

    public void setBackgroundColorValue(int value)
    {
        backgroundColorValue = value;
    }

    public void setConditionFormulas(SectionAreaFormatConditionFormulas value)
    {
        conditionFormulas = value;
    }

    public void setCssClass(String value)
    {
        cssClass = value;
    }

    public void setEnableKeepTogether(boolean value)
    {
        enableKeepTogether = value;
    }

    public void setEnableNewPageAfter(boolean value)
    {
        enableNewPageAfter = value;
    }

    public void setEnableNewPageBefore(boolean value)
    {
        enableNewPageBefore = value;
    }

    public void setEnablePrintAtBottomOfPage(boolean value)
    {
        enablePrintAtBottomOfPage = value;
    }

    public void setEnableResetPageNumberAfter(boolean value)
    {
        enableResetPageNumberAfter = value;
    }

    public void setEnableSuppress(boolean value)
    {
        enableSuppress = value;
    }

    public void setEnableSuppressIfBlank(boolean value)
    {
        enableSuppressIfBlank = value;
    }

    public void setEnableUnderlaySection(boolean value)
    {
        enableUnderlaySection = value;
    }

    public void setEnableRelativePositions(boolean value)
    {
        enableRelativePositions = value;
    }

    /**
     * Answers true to this IXMLSerializationOptions query on every call.
     */
    public boolean skipWritingIdenticalObject()
    {
        return true;
    }

    public void startElement(String qName, Map suppressedProperties, Attributes attributeList)
    {
    }
}
