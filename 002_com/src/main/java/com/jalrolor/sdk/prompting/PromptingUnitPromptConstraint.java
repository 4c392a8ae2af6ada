/*
 * Ties a prompt name to its current and default value sets and a read-only flag, and converts them
 * to and from XML. PromptName and ReadOnly are text elements handled in readElement, while
 * CurrentValues and DefaultValues are objects built in createMember. saveContents writes
 * PromptName, CurrentValues, DefaultValues and ReadOnly in that order.
 * PromptingUnitPromptConstraints.find matches entries by the prompt name held here.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnitPromptConstraint implements IPromptingUnitPromptConstraint, IXMLSerializable {
	public String getPromptName() {
		return this.m_promptName;
	}

	public void setPromptName(String promptName) {
		this.m_promptName = promptName;
	}

	public IValues getCurrentValues() {
		return this.m_curValues;
	}

	public void setCurrentValues(IValues values) {
		this.m_curValues = values;
	}

	public IValues getDefaultValues() {
		return this.m_defValues;
	}

	public void setDefaultValues(IValues values) {
		this.m_defValues = values;
	}

	public boolean getReadOnly() {
		return this.m_readOnly;
	}

	public void setReadOnly(boolean bReadOnly) {
		this.m_readOnly = bReadOnly;
	}

	/**
	 * CurrentValues and DefaultValues are routed to separate fields by element name even though
	 * both hold IValues. A null result still replaces the stored value.
	 */
	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object o = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		if (elementName.equals("CurrentValues")) {
			this.m_curValues = (IValues)o;
		} else if (elementName.equals("DefaultValues")) {
			this.m_defValues = (IValues)o;
		} 
		return o;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {
		if (elementName.equals("PromptName")) {
			this.m_promptName = value;
		} else if (elementName.equals("ReadOnly")) {
			// The flag is parsed with XMLConverter.getBooleanValue; without a ReadOnly element it
			// stays false.
			this.m_readOnly = XMLConverter.getBooleanValue(value);
		} 
	}

	/**
	 * The element name is the fixed PromptingUnitPromptConstraint, and only the header attributes
	 * reflect the runtime class.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("PromptingUnitPromptConstraint", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement("PromptingUnitPromptConstraint");
	}

	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	/**
	 * Values are written current first, then default; readElement and createMember tell them apart
	 * by element name rather than by position.
	 */
	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeTextElement("PromptName", this.m_promptName, null);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_curValues, "CurrentValues", xmlContext);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_defValues, "DefaultValues", xmlContext);
		xmlWriter.writeBooleanElement("ReadOnly", this.m_readOnly, null);
	}

	private static final String XML_UPC_TYPENAME = "PromptingUnitPromptConstraint";

	private static final String XML_UPC_NAME = "PromptName";

	private static final String XML_UPC_DEFAULTVALUES = "DefaultValues";

	private static final String XML_UPC_CURRENTVALUES = "CurrentValues";

	private static final String XML_UPC_READONLY = "ReadOnly";

	/**
	 * Null until set or read from XML; both value sets stay null if their elements are absent.
	 */
	private String m_promptName;

	private IValues m_curValues;

	private IValues m_defValues;

	private boolean m_readOnly = false;
}
