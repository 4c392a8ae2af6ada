/*
 * Holds a report's printer settings and moves them between instances and XML: the printer, driver
 * and port names, the page margins, the content width and height, and the orientation, size,
 * source and duplex. The copy constructor and clone both start from a default instance and then
 * call copyTo. In copyTo, the deep flag decides whether page margins are cloned or shared.
 * hasContent compares the settings one by one, strings through CloneUtil.equalStrings and margins
 * through CloneUtil.hasContent. On reading, createMember keeps the nested PageMargins object and
 * readElement parses the text elements; saveContents writes the same element names those two
 * accept.
 */
package com.jalrolor.sdk.occa.report.document;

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

public class PrintOptions implements IPrintOptions, IClone, IXMLSerializable
{

    /**
     * The fields get the same defaults as the no-argument constructor first, then
     * options.copyTo(this, true) fills them in deep mode. A null options throws
     * NullPointerException at that call.
     */
    public PrintOptions(IPrintOptions options)
    {
        m_DriverName = null;
        m_PortName = null;
        m_PrinterName = null;
        m_PageMargins = null;
        m_ContentWidth = 0;
        m_ContentHeight = 0;
        m_PaperOrientation = PaperOrientation.portrait;
        m_PaperSize = PaperSize.useDefault;
        m_PaperSource = PaperSource.auto;
        m_PrinterDuplex = PrinterDuplex.useDefault;
        options.copyTo(this, true);
    }

    public PrintOptions()
    {
        m_DriverName = null;
        m_PortName = null;
        m_PrinterName = null;
        m_PageMargins = null;
        m_ContentWidth = 0;
        m_ContentHeight = 0;
        m_PaperOrientation = PaperOrientation.portrait;
        m_PaperSize = PaperSize.useDefault;
        m_PaperSource = PaperSource.auto;
        m_PrinterDuplex = PrinterDuplex.useDefault;
    }

    /**
     * No range check is made, so zero and negative widths are stored as given; zero is also the
     * starting value.
     */
    public void setContentWidth(int nContentWidth)
    {
        m_ContentWidth = nContentWidth;
    }

    public void setContentHeight(int nContentHeight)
    {
        m_ContentHeight = nContentHeight;
    }

    public void setDriverName(String strDriverName)
    {
        m_DriverName = strDriverName;
    }

    public void setPortName(String strPortName)
    {
        m_PortName = strPortName;
    }

    public String getDriverName()
    {
        return m_DriverName;
    }

    public String getPortName()
    {
        return m_PortName;
    }

    public void setPrinterName(String strPrinterName)
    {
        m_PrinterName = strPrinterName;
    }

    /**
     * Stores the reference without copying it, which is how a shallow copyTo ends up sharing one
     * margins object between two instances.
     */
    public void setPageMargins(IPageMargins pageMargins)
    {
        m_PageMargins = pageMargins;
    }

    public void setPaperOrientation(PaperOrientation paperOrientation)
    {
        m_PaperOrientation = paperOrientation;
    }

    public void setPaperSize(PaperSize paperSize)
    {
        m_PaperSize = paperSize;
    }

    public void setPaperSource(PaperSource paperSource)
    {
        m_PaperSource = paperSource;
    }

    public void setPrinterDuplex(PrinterDuplex printerDuplex)
    {
        m_PrinterDuplex = printerDuplex;
    }

    public String getPrinterName()
    {
        return m_PrinterName;
    }

    public IPageMargins getPageMargins()
    {
        return m_PageMargins;
    }

    public int getContentWidth()
    {
        return m_ContentWidth;
    }

    public int getContentHeight()
    {
        return m_ContentHeight;
    }

    public PaperOrientation getPaperOrientation()
    {
        return m_PaperOrientation;
    }

    public PaperSize getPaperSize()
    {
        return m_PaperSize;
    }

    public PaperSource getPaperSource()
    {
        return m_PaperSource;
    }

    public PrinterDuplex getPrinterDuplex()
    {
        return m_PrinterDuplex;
    }

    /**
     * copyTo overwrites a fresh default instance here. With deep false, the clone and this object
     * share the same PageMargins object, so a change to the margins through either one shows in
     * both.
     */
    public Object clone(boolean deep)
    {
        PrintOptions printoptions = new PrintOptions();
        copyTo(printoptions, deep);
        return printoptions;
    }

    /**
     * Returns false for null or for anything that is not an IPrintOptions, and stops at the first
     * difference. Enum-like values are compared with ==, so two settings match only when they are
     * the same instance; PrinterDuplex keeps exactly one instance per value.
     */
    public boolean hasContent(Object other)
    {
        if(other == null)
            return false;
        if(!(other instanceof IPrintOptions))
            return false;
        IPrintOptions iprintoptions = (IPrintOptions)other;
        if(!CloneUtil.equalStrings(m_PrinterName, iprintoptions.getPrinterName()))
            return false;
        if(!CloneUtil.equalStrings(m_DriverName, iprintoptions.getDriverName()))
            return false;
        if(!CloneUtil.equalStrings(m_PortName, iprintoptions.getPortName()))
            return false;
        if(!CloneUtil.hasContent(getPageMargins(), iprintoptions.getPageMargins()))
            return false;
        if(m_ContentWidth != iprintoptions.getContentWidth())
            return false;
        if(m_ContentHeight != iprintoptions.getContentHeight())
            return false;
        if(m_PaperOrientation != iprintoptions.getPaperOrientation())
            return false;
        if(m_PaperSize != iprintoptions.getPaperSize())
            return false;
        if(m_PaperSource != iprintoptions.getPaperSource())
            return false;
        return m_PrinterDuplex == iprintoptions.getPrinterDuplex();
    }

    /**
     * Throws NullPointerException for a null target and ClassCastException for a target that is
     * not an IPrintOptions. The first setter call already goes through a PrintOptions cast, so a
     * target that implements IPrintOptions but is not a PrintOptions also throws
     * ClassCastException, before any field is copied.
     */
    public void copyTo(Object target, boolean deep)
    {
        if(target == null)
            throw new NullPointerException();
        if(!(target instanceof IPrintOptions))
            throw new ClassCastException();
        IPrintOptions iprintoptions = (IPrintOptions)target;
        ((PrintOptions) (iprintoptions)).setContentHeight(m_ContentHeight);
        ((PrintOptions) (iprintoptions)).setContentWidth(m_ContentWidth);
        // Margins are cloned only when deep is true and they are present. Otherwise the reference,
        // which may be null, is handed over as it is.
        if(m_PageMargins != null && deep)
            ((PrintOptions) (iprintoptions)).setPageMargins((IPageMargins)m_PageMargins.clone(deep));
        else
            ((PrintOptions) (iprintoptions)).setPageMargins(m_PageMargins);
        iprintoptions.setPaperOrientation(m_PaperOrientation);
        iprintoptions.setPaperSize(m_PaperSize);
        iprintoptions.setPaperSource(m_PaperSource);
        iprintoptions.setPrinterDuplex(m_PrinterDuplex);
        iprintoptions.setPrinterName(m_PrinterName);
        ((PrintOptions) (iprintoptions)).setDriverName(m_DriverName);
        ((PrintOptions) (iprintoptions)).setPortName(m_PortName);
    }

    /**
     * ClassFactory builds the child object from the element's attributes. Only an element named
     * PageMargins is kept; for any other name the object is still created and returned, but
     * nothing here stores it.
     */
    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean flags[])
    {
        Object member = ClassFactory.createObject(attributes, xmlserializationcontext, flags);
        if(elementName.equals("PageMargins"))
            m_PageMargins = (IPageMargins)member;
        return member;
    }

    public void startElement(String elementName, Map map, Attributes attributes)
    {
    }

    /**
     * Each known element name sets one field: integers are parsed with XMLConverter.getInt, and
     * enums with their type's from_string. Unknown names are ignored. For PrinterDuplex, any text
     * other than Default, Simplex, Vertical or Horizontal throws IndexOutOfBoundsException, and a
     * null value fails at s.equals.
     */
    public void readElement(String elementName, String value, Attributes attributes, Map map)
    {
        if(elementName.equals("PrinterName"))
            m_PrinterName = value;
        if(elementName.equals("DriverName"))
            m_DriverName = value;
        if(elementName.equals("PortName"))
            m_PortName = value;
        else
        if(elementName.equals("PageContentWidth"))
            m_ContentWidth = XMLConverter.getInt(value);
        else
        if(elementName.equals("PageContentHeight"))
            m_ContentHeight = XMLConverter.getInt(value);
        else
        if(elementName.equals("PaperOrientation"))
            m_PaperOrientation = PaperOrientation.from_string(value);
        else
        if(elementName.equals("PaperSize"))
            m_PaperSize = PaperSize.from_string(value);
        else
        if(elementName.equals("PaperSource"))
            m_PaperSource = PaperSource.from_string(value);
        else
        if(elementName.equals("PrinterDuplex"))
            m_PrinterDuplex = PrinterDuplex.from_string(value);
    }

    public void endElement(String elementName, Map map)
    {
    }

    /**
     * Writes this object as the root element PriteRio.PrintOptions. Its header attributes come
     * from the XML form of the runtime class name, so a subclass is recorded under its own class.
     */
    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        String xmlClassName = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlwriter.writeStartElement("PriteRio.PrintOptions", XMLSerializationHelper.getHeaderAttributes(xmlClassName));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("PriteRio.PrintOptions");
    }

    /**
     * Writes the same body as the root form, but under the element name the caller supplies, for
     * options nested inside another object.
     */
    public void save(XMLWriter xmlwriter, String elementName, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(elementName, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(elementName);
    }

    /**
     * Margins are written first, then the three names, the two sizes and the four enums, each
     * under the element name that readElement or createMember looks for when reading.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeObjectElement((IXMLSerializable)m_PageMargins, "PageMargins", xmlserializationcontext);
        xmlwriter.writeTextElement("PrinterName", m_PrinterName, null);
        xmlwriter.writeTextElement("DriverName", m_DriverName, null);
        xmlwriter.writeTextElement("PortName", m_PortName, null);
        xmlwriter.writeIntElement("PageContentWidth", m_ContentWidth, null);
        xmlwriter.writeIntElement("PageContentHeight", m_ContentHeight, null);
        xmlwriter.writeEnumElement("PaperOrientation", m_PaperOrientation, null);
        xmlwriter.writeEnumElement("PaperSize", m_PaperSize, null);
        xmlwriter.writeEnumElement("PaperSource", m_PaperSource, null);
        xmlwriter.writeEnumElement("PrinterDuplex", m_PrinterDuplex, null);
    }

    /**
     * Both constructors start these fields as null names and margins, zero width and height,
     * portrait orientation, default size, automatic source and default duplex.
     */
    private String m_DriverName;
    private String m_PortName;
    private String m_PrinterName;
    private IPageMargins m_PageMargins;
    private int m_ContentWidth;
    private int m_ContentHeight;
    private PaperOrientation m_PaperOrientation;
    private PaperSize m_PaperSize;
    private PaperSource m_PaperSource;
    private PrinterDuplex m_PrinterDuplex;
}
