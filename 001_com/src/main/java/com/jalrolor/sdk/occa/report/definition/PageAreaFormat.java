/*
 * Extends AreaFormat with one flag, enableReserveMinimumPageFooter, and carries it through each
 * path the base class already has: copy, comparison, XML writing and XML reading. Each override
 * calls the AreaFormat version first and then handles the flag. The flag is stored in XML as the
 * MinimumPageFooter element.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PageAreaFormat extends AreaFormat implements IPageAreaFormat, IXMLSerializable, IClone
{
    /**
     * Defaults to false; written as MinimumPageFooter and read back from that same element name.
     */
    private boolean enableReserveMinimumPageFooter = false;

    public PageAreaFormat() {
    }

    /**
     * Copies the source's base settings and page-footer flag into this new instance with deep
     * copying on.
     */
    public PageAreaFormat(final IPageAreaFormat pageAreaFormat) {
        pageAreaFormat.copyTo(this, true);
    }

    public boolean getEnableReserveMinimumPageFooter() {
        return this.enableReserveMinimumPageFooter;
    }

    public void setEnableReserveMinimumPageFooter(final boolean enableReserveMinimumPageFooter) {
        this.enableReserveMinimumPageFooter = enableReserveMinimumPageFooter;
    }

    public Object clone(final boolean b) {
        final PageAreaFormat pageAreaFormat = new PageAreaFormat();
        this.copyTo(pageAreaFormat, b);
        return pageAreaFormat;
    }

    /**
     * Base fields are copied before the type check, so a target that is not an IPageAreaFormat
     * receives them and then gets a ClassCastException, without the flag.
     */
    @Override
    public void copyTo(final Object o, final boolean b) {
        super.copyTo(o, b);
        if (!(o instanceof IPageAreaFormat)) {
            throw new ClassCastException();
        }
        ((IPageAreaFormat)o).setEnableReserveMinimumPageFooter(this.enableReserveMinimumPageFooter);
    }

    /**
     * Writes a top-level element named for this class, with header attributes taken from the
     * runtime class name.
     */
    @Override
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.PageAreaFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.PageAreaFormat");
    }

    @Override
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }

    /**
     * The flag is written after all AreaFormat elements; readElement matches it by name.
     */
    @Override
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        super.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeBooleanElement("MinimumPageFooter", this.enableReserveMinimumPageFooter, null);
    }

    /**
     * Equal only when the base comparison passes and the flags match; null or a
     * non-IPageAreaFormat gives false.
     */
    @Override
    public boolean hasContent(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IPageAreaFormat)) {
            return false;
        }
        final IPageAreaFormat pageAreaFormat = (IPageAreaFormat)o;
        return super.hasContent(pageAreaFormat) && this.enableReserveMinimumPageFooter == pageAreaFormat.getEnableReserveMinimumPageFooter();
    }

    /**
     * Every element goes to AreaFormat first, then MinimumPageFooter is picked out here.
     */
    @Override
    public void readElement(final String anObject, final String s, final Attributes attributes, final Map map) {
        super.readElement(anObject, s, attributes, map);
        if (anObject.equals("MinimumPageFooter")) {
            this.enableReserveMinimumPageFooter = XMLConverter.getBooleanValue(s);
        }
    }

    @Override
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        return super.createMember(s, attributes, xmlSerializationContext, map, array);
    }

    /**
     * These empty overrides replace AreaFormat's versions, so no work is done when an element
     * starts or ends.
     */
    @Override
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }

    @Override
    public void endElement(final String s, final Map map) {
    }
}
