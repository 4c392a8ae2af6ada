/*
 * Carries the RTF/Word export settings, which consist only of the start and end page numbers
 * inherited from PageBasedExportFormatOptions. Copying, reading and writing the body all come from
 * the base class. This class adds a copy constructor, clone and two save overloads that wrap the
 * body in an element.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;

/**
 * Default implementation of <code>IRTFWordExportFormatOptions</code>.
 * @see PageBasedExportFormatOptions
 */
public class RTFWordExportFormatOptions extends PageBasedExportFormatOptions implements IRTFWordExportFormatOptions
{
	/**
	 * Copy constructor.
	 * @param formatOptions source options to copy
	 */
	public RTFWordExportFormatOptions(IRTFWordExportFormatOptions formatOptions)
	{
		// Copies the source's page numbers into this new object; a null source throws
		// NullPointerException at this call.
		formatOptions.copyTo(this, true);
	}

	/**
	 * Default constructor.
	 */
	public RTFWordExportFormatOptions()
	{
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions#clone(boolean)
	 */
	public Object clone(boolean bCopyObjects)
	{
		// Builds a default instance and lets the base copyTo fill in its two page numbers.
		RTFWordExportFormatOptions copy = new RTFWordExportFormatOptions();
		copyTo(copy, bCopyObjects);
		return copy;
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		String className = XMLConverter.getXMLFromClassName(getClass().getName());
		// The element name written is a fixed string, while the header attributes are built from
		// the class-derived name, so the two names can differ.
		writer.writeStartElement("PriteRio.RTFWordExportOptions", XMLSerializationHelper.getHeaderAttributes(className));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.RTFWordExportOptions");
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, java.lang.String, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(name, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(name);
	}
}
