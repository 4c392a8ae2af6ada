/*
 * Keeps an ordered list of per-prompt constraints that can be searched by prompt name and
 * serialized to XML. Each Constraint child element becomes an entry through createMember, and text
 * elements are ignored. saveContents writes every entry back as a Constraint element with no
 * wrapping list element.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnitPromptConstraints extends ReportSDKVector implements IPromptingUnitPromptConstraints, IXMLSerializable {
	/**
	 * A null argument and a null stored name are both treated as the empty string. So find(null)
	 * returns the first entry whose name is null or empty, and find("Region") returns the first
	 * entry whose name equals "Region" exactly.
	 */
	public IPromptingUnitPromptConstraint find(String promptName) {
		if (promptName == null)
			promptName = ""; 
		int nSize = size();
		for (int i = 0; i < nSize; i++) {
			IPromptingUnitPromptConstraint constraint = (IPromptingUnitPromptConstraint)get(i);
			// Null entries are skipped, so entries after them are still checked.
			if (constraint == null)
				continue; 
			String name = constraint.getPromptName();
			if (name == null)
				name = ""; 
			if (name.equals(promptName))
				return constraint; 
		} 
		return null;
	}

	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object o = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		// Only non-null objects from Constraint elements are appended, in the order createMember
		// is called. For duplicate names, find therefore returns the one added first.
		if (elementName.equals("Constraint") && o != null)
			add(o); 
		return o;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {}

	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("PromptingUnitPromptConstraints", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement("PromptingUnitPromptConstraints");
	}

	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		int nSize = size();
		for (int i = 0; i < nSize; i++) {
			// Entries must be non-null IXMLSerializable objects, or the cast or the save call
			// throws.
			IXMLSerializable xmlobj = (IXMLSerializable)get(i);
			xmlobj.save(xmlWriter, "Constraint", xmlContext);
		} 
	}

	private static final String XML_UPCS_TYPENAME = "PromptingUnitPromptConstraints";

	private static final String XML_UPCS_UNIT = "Constraint";
}
