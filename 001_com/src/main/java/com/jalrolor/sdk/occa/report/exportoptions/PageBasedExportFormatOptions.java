/*
 * Abstract base for page-ranged export settings. It stores a start and end page number and
 * supplies the shared copy, comparison and XML handling. copyTo writes both numbers into any
 * IPageBasedExportFormatOptions destination, and the shown subclasses call it before copying their
 * own fields. Reading matches the StartPageNumber and EndPageNumber elements one at a time, and
 * saveContents writes them in that order, so subclasses append their elements after calling super.
 * Both save overloads here write only the body, with no enclosing element.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Default implementation of <code>IPageBasedExportFormatOptions</code>.
 */
public abstract class PageBasedExportFormatOptions
	implements IPageBasedExportFormatOptions, IClone, IXMLSerializable
{
	/**
	 * Both page numbers default to 0 and are stored exactly as given; nothing here checks that
	 * start comes before end or that either value is positive.
	 */
	private int startPageNumber = 0;
	private int endPageNumber = 0;

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String s, Map map, Attributes attributes) {

    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.jalrolor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
	 */
	@Override
	public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] abReuseObject) {
        // Returns null for every id; the page numbers arrive instead as plain element values
        // through readElement.
        return null;
    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
	 */
	@Override
	public void endElement(String s, Map map) {

    }

	/* (non-Javadoc)
	 * @see IPageBasedExportFormatOptions#getEndPageNumber()
	 */
	@Override
	public int getEndPageNumber()
	{
		return endPageNumber;
	}

	/* (non-Javadoc)
	 * @see IPageBasedExportFormatOptions#getStartPageNumber()
	 */
	public int getStartPageNumber()
	{
		return startPageNumber;
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#hasContent(java.lang.Object)
	 */
	@Override
	public boolean hasContent(Object o) {
        // Returns true only when the argument is a page-based options object whose start and end
        // both equal this object's. For example, start 1 and end 5 compared with start 1 and end 6
        // gives false. A null argument or another type also gives false.
        if (o == null) {
            return false;
        }
        if (!(o instanceof IPageBasedExportFormatOptions)) {
            return false;
        }
        IPageBasedExportFormatOptions object = (IPageBasedExportFormatOptions) o;
        if (startPageNumber != object.getStartPageNumber()) {
            return false;
        }
        if (endPageNumber != object.getEndPageNumber()) {
            return false;
        }
        return true;
    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
	 */
	@Override
	public void readElement(String strName, String strValue, Attributes attribs, Map mapNodeProperties) {
        // Names are matched exactly and case-sensitively. An unknown name leaves both fields
        // untouched, which lets subclasses pass every element through here first.
        if (strName.equals("StartPageNumber")) {
            startPageNumber = XMLConverter.getInt(strValue);
        }
        else if (strName.equals("EndPageNumber")) {
            endPageNumber = XMLConverter.getInt(strValue);
        }
    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	@Override
	public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
		// Writes only the two page-number elements, without wrapping start and end tags.
		saveContents(xmlwriter, xmlserializationcontext);
    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, java.lang.String, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	@Override
	public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext) throws IOException {
        // The supplied element name is not used, so the output is the same as in the other
        // overload.
        saveContents(xmlwriter, xmlserializationcontext);
    }

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#saveContents(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	@Override
	public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext) throws IOException {
        // StartPageNumber is written before EndPageNumber. Subclass saveContents methods call this
        // first, so their own elements follow these two.
        xmlwriter.writeIntElement("StartPageNumber", startPageNumber, null);
        xmlwriter.writeIntElement("EndPageNumber", endPageNumber, null);
    }

	/* (non-Javadoc)
	 * @see IPageBasedExportFormatOptions#setEndPageNumber(int)
	 */
	@Override
	public void setEndPageNumber(int newEndPageNumber)
	{
		endPageNumber = newEndPageNumber;
	}

	/* (non-Javadoc)
	 * @see IPageBasedExportFormatOptions#setStartPageNumber(int)
	 */
	@Override
	public void setStartPageNumber(int newStartPageNumber)
	{
		startPageNumber = newStartPageNumber;
	}

	/* (non-Javadoc)
	 * @see IClone#clone(boolean)
	 */
	public Object clone(boolean flag)
	{
		// The subclasses shown, PDFExportFormatOptions and RTFWordExportFormatOptions, override
		// clone to build a concrete instance.
		return null;
	}

	/* (non-Javadoc)
	 * @see IClone#copyTo(java.lang.Object, boolean)
	 */
	public void copyTo(Object src, boolean deep)
	{
		// Null and wrong-type destinations are rejected before any setter runs, so a failed copy
		// changes nothing.
		if (src == null)
		{
			throw new NullPointerException();
		}
		if (!(src instanceof IPageBasedExportFormatOptions))
		{
			throw new ClassCastException();
		}
		IPageBasedExportFormatOptions dest = (IPageBasedExportFormatOptions) src;
		// The deep flag has no effect here, because both fields are ints.
		dest.setStartPageNumber(startPageNumber);
		dest.setEndPageNumber(endPageNumber);
	}
}
