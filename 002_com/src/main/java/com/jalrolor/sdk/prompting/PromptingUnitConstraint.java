/*
 * Holds a starting level, a finishing level and a list of per-prompt constraints, and converts
 * them to and from XML. StartingLevel and FinishingLevel are parsed as integers in readElement,
 * and the PromptConstraints list comes from createMember. saveContents writes the two levels and
 * then the list, and both save overloads wrap that body.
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

public class PromptingUnitConstraint implements IPromptingUnitConstraint, IXMLSerializable {
	public int getStartingLevel() {
		return this.m_nFrom;
	}

	public void setStartingLevel(int nFrom) {
		this.m_nFrom = nFrom;
	}

	public int getFinishingLevel() {
		return this.m_nTo;
	}

	public void setFinishingLevel(int nTo) {
		this.m_nTo = nTo;
	}

	public IPromptingUnitPromptConstraints getPromptConstraints() {
		return this.m_constraints;
	}

	public void setPromptConstraints(IPromptingUnitPromptConstraints constraints) {
		this.m_constraints = constraints;
	}

	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object o = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		// A null PromptConstraints result is ignored, so an earlier list survives. By contrast,
		// PromptingUnit.createMember overwrites its fields with null.
		if (elementName.equals("PromptConstraints") && o != null)
			this.m_constraints = (IPromptingUnitPromptConstraints)o; 
		return o;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {
		if (elementName.equals("StartingLevel")) {
			this.m_nFrom = XMLConverter.getInt(value);
		} else if (elementName.equals("FinishingLevel")) {
			this.m_nTo = XMLConverter.getInt(value);
		} 
	}

	/**
	 * The top-level element is always named UnitConstraint, while the header attributes still come
	 * from the runtime class name.
	 */
	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("UnitConstraint", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement("UnitConstraint");
	}

	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeIntElement("StartingLevel", this.m_nFrom, null);
		xmlWriter.writeIntElement("FinishingLevel", this.m_nTo, null);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_constraints, "PromptConstraints", xmlContext);
	}

	private static final String XML_UNITCONSTRAINT_FROM = "StartingLevel";

	private static final String XML_UNITCONSTRAINT_TO = "FinishingLevel";

	private static final String XML_UNITCONSTRAINT_PROMPTCONSTRAINTS = "PromptConstraints";

	/**
	 * Both levels start at -1 and keep that value unless a setter or a StartingLevel or
	 * FinishingLevel element changes it. No ordering between the two is enforced here.
	 */
	private int m_nFrom = -1;

	private int m_nTo = -1;

	private IPromptingUnitPromptConstraints m_constraints = null;
}
