/*
 * Describes one prompting unit by name, description and prompt-group reference, and may also hold
 * the prompt group itself and a constraint object. The three strings are filled by readElement
 * from the Name, Desc and PGRef text elements, and the two objects by createMember from the
 * PromptGroup and Constraint elements. saveContents writes the same five elements back in that
 * order, and both save overloads wrap it in an outer element.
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

public class PromptingUnit implements IPromptingUnit, IXMLSerializable {
	public String getName() {
		return this.m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public String getDescription() {
		return this.m_desc;
	}

	public void setDescription(String desc) {
		this.m_desc = desc;
	}

	public String getPromptGroupRef() {
		return this.m_pgRef;
	}

	public void setPromptGroupRef(String pgRef) {
		this.m_pgRef = pgRef;
	}

	public IPromptGroup getPromptGroup() {
		return this.m_promptGroup;
	}

	public void setPromptGroup(IPromptGroup promptGroup) {
		this.m_promptGroup = promptGroup;
	}

	public IPromptingUnitConstraint getConstraint() {
		return this.m_constraint;
	}

	public void setConstraint(IPromptingUnitConstraint unitConstraint) {
		this.m_constraint = unitConstraint;
	}

	/**
	 * Any child element yields an object, but only PromptGroup and Constraint are kept, and a null
	 * result still overwrites the stored field.
	 */
	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object o = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		if (elementName.equals("PromptGroup")) {
			this.m_promptGroup = (IPromptGroup)o;
		} else if (elementName.equals("Constraint")) {
			this.m_constraint = (IPromptingUnitConstraint)o;
		} 
		return o;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {
		if (elementName.equals("Name")) {
			this.m_name = value;
		} else if (elementName.equals("Desc")) {
			this.m_desc = value;
		} else if (elementName.equals("PGRef")) {
			this.m_pgRef = value;
		} 
	}

	/**
	 * Unlike the fixed element names the other prompting types in this package use, the top-level
	 * element here is named after the XML form of the runtime class name. The same string goes to
	 * getHeaderAttributes and to both start and end tags, so the tags always agree.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		String className = XMLConverter.getXMLFromClassName(getClass().getName());
		xmlWriter.writeStartElement(className, XMLSerializationHelper.getHeaderAttributes(className));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(className);
	}

	/**
	 * Used for nesting: the enclosing object supplies the element name, and
	 * writeStartObjectElement receives this object and the context along with it.
	 */
	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeTextElement("Name", this.m_name, null);
		xmlWriter.writeTextElement("Desc", this.m_desc, null);
		xmlWriter.writeTextElement("PGRef", this.m_pgRef, null);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_promptGroup, "PromptGroup", xmlContext);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_constraint, "Constraint", xmlContext);
	}

	private static final String XML_UNIT_NAME = "Name";

	private static final String XML_UNIT_DESC = "Desc";

	private static final String XML_UNIT_PGREF = "PGRef";

	private static final String XML_UNIT_PROMPTGROUP = "PromptGroup";

	private static final String XML_UNIT_CONSTRAINT = "Constraint";

	/**
	 * The two object fields stay null until set or read from XML, and saveContents passes a null
	 * straight on to writeObjectElement.
	 */
	private IPromptGroup m_promptGroup = null;

	private IPromptingUnitConstraint m_constraint = null;

	private String m_name = null;

	private String m_desc = null;

	private String m_pgRef = null;
}
