/*
 * Holds the PDF export settings: the inherited start and end page numbers plus a
 * bookmarks-from-group-tree flag, moved through copying and XML. All copying runs through copyTo,
 * which fills the page range through the superclass and then sets the flag; the copy constructor
 * and clone both reuse it. Reading and writing also call the superclass first, so page numbers are
 * handled before the bookmark element in both directions. The two save overloads differ only in
 * how they open the enclosing element, and both delegate the body to saveContents.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Default implementation of <code>IPDFExportFormatOptions</code>.
 * @see PageBasedExportFormatOptions
 */
public class PDFExportFormatOptions extends PageBasedExportFormatOptions implements IPDFExportFormatOptions
{
	/**
	 * Defaults to false, so a new instance keeps this off unless a setter, copyTo or a matching
	 * XML element changes it.
	 */
	private boolean createBookmarksFromGroupTree = false;
	private static final String CREATE_BOOKMARKS_ELEMENT_NAME = "CreateBookmarksFromGroupTree";

	/**
	 * Copy constructor.
	 * @param sourceOptions source options to copy
	 */
	public PDFExportFormatOptions(IPDFExportFormatOptions sourceOptions)
	{
		// The source copies into this object, so the source's runtime type decides which copyTo
		// runs. A null source throws NullPointerException at this call.
		sourceOptions.copyTo(this, true);
	}

	/**
	 * Default constructor.
	 */
	public PDFExportFormatOptions()
	{
	}

	/* (non-Javadoc)
	 * @see IPDFExportFormatOptions#getCreateBookmarksFromGroupTree()
	 */
	public boolean getCreateBookmarksFromGroupTree()
	{
		return createBookmarksFromGroupTree;
	}

	/* (non-Javadoc)
	 * @see IPDFExportFormatOptions#setCreateBookmarksFromGroupTree(boolean)
	 */
	public void setCreateBookmarksFromGroupTree(boolean newCreateBookmarksFromGroupTree)
	{
		createBookmarksFromGroupTree = newCreateBookmarksFromGroupTree;
	}

	/* (non-Javadoc)
	 * @see IClone#clone(boolean)
	 */
	public Object clone(boolean deep)
	{
		// A fresh default instance is the target, and copyTo overwrites every field, so the copy
		// matches this object.
		IPDFExportFormatOptions copy = new PDFExportFormatOptions();
		copyTo(copy, deep);
		return copy;
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions#copyTo(java.lang.Object, boolean)
	 */
	public void copyTo(Object src, boolean deep)
	{
		// Null and wrong-type destinations are rejected before anything is written, so a failed
		// copy leaves the destination unchanged.
		if (src == null)
		{
			throw new NullPointerException();
		}
		if (!(src instanceof IPDFExportFormatOptions))
		{
			throw new ClassCastException();
		}
		// The base class sets start and end page numbers first; the bookmark flag is set after it.
		super.copyTo(src, deep);
		IPDFExportFormatOptions dest = (IPDFExportFormatOptions) src;
		dest.setCreateBookmarksFromGroupTree(createBookmarksFromGroupTree);
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
	 */
	public void readElement(String strName, String strValue, Attributes attribs, Map mapNodeProperties)
	{
		super.readElement(strName, strValue, attribs, mapNodeProperties);
		// The base class has already checked the name against StartPageNumber and EndPageNumber,
		// so this branch handles only the bookmark element. Any other name is ignored by both
		// classes.
		if (strName.equals("CreateBookmarksFromGroupTree"))
		{
			createBookmarksFromGroupTree = XMLConverter.getBooleanValue(strValue);
		}
	}

	/* (non-Javadoc)
	 * @see PageBasedExportFormatOptions#saveContents(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// The resulting element order is StartPageNumber, EndPageNumber,
		// CreateBookmarksFromGroupTree.
		super.saveContents(writer, context);
		writer.writeBooleanElement("CreateBookmarksFromGroupTree", createBookmarksFromGroupTree, null);
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		// The element name is derived from the runtime class name, so a subclass is written under
		// its own name.
		String strName = XMLConverter.getXMLFromClassName(getClass().getName());
		writer.writeStartElement(strName, XMLSerializationHelper.getHeaderAttributes(strName));
		saveContents(writer, context);
		writer.writeEndElement(strName);
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, java.lang.String, com.jalrolor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, String strName, XMLSerializationContext context) throws IOException
	{
		// The caller names the element here, but the body written is the same as in the other
		// overload.
		writer.writeStartObjectElement(strName, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(strName);
	}
}
