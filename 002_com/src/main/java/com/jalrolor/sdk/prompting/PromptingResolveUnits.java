/*
 * Holds a list of resolve units together with a user-data string and a prompt-group object, and
 * moves all three to and from XML. While reading, the framework hands each child object element to
 * createMember and each text element to readElement. Unit entries are appended to the list as
 * createMember is called, while MissingInfo and UserData fill the two fields. Both save overloads
 * delegate the body to saveContents, and find searches the list by name, prompt-group reference,
 * or both.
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

public class PromptingResolveUnits extends ReportSDKVector implements IPromptingResolveUnits, IXMLSerializable {
	public String getUserData() {
		return this.m_userData;
	}

	public void setUserData(String userData) {
		this.m_userData = userData;
	}

	public IPromptGroups getLOVMissingInfo() {
		return this.m_lovStates;
	}

	public void setLOVMissingInfo(IPromptGroups lovStates) {
		this.m_lovStates = lovStates;
	}

	/**
	 * Returns the first non-null entry that matches every criterion given; a null or empty
	 * argument means that criterion is not checked, and with both missing it returns null without
	 * scanning. Matching uses case-sensitive equals, so find("A", null) returns the first unit
	 * named "A" whatever its reference, while find("A", "g1") skips a unit named "A" whose
	 * reference is "g2".
	 */
	public IPromptingResolveUnit find(String unitName, String pgRef) {
		int nNameLen = (unitName != null) ? unitName.length() : 0;
		int nPGRefLen = (pgRef != null) ? pgRef.length() : 0;
		if (nNameLen == 0 && nPGRefLen == 0)
			return null; 
		int nSize = size();
		for (int i = 0; i < nSize; i++) {
			boolean bFound = false;
			IPromptingResolveUnit unit = (IPromptingResolveUnit)get(i);
			if (unit != null) {
				if (nNameLen > 0) {
					String name = unit.getName();
					if (name == null || !name.equals(unitName))
						continue; 
					bFound = true;
				} 
				if (nPGRefLen > 0) {
					String uniPGRef = unit.getPromptGroupRef();
					if (uniPGRef == null || !uniPGRef.equals(pgRef))
						continue; 
					bFound = true;
				} 
				if (bFound)
					return unit; 
			} 
		} 
		return null;
	}

	/**
	 * The child object is built before the element name is examined, so an unrecognised element
	 * still yields an object that is returned but not stored. A null Unit is not appended, whereas
	 * MissingInfo is assigned even when the created object is null.
	 */
	public Object createMember(String elementName, Attributes xmlAttrs, XMLSerializationContext xmlContext, Map objectMap, boolean[] isNullValue) {
		Object object = ClassFactory.createObject(xmlAttrs, xmlContext, isNullValue);
		if (elementName.equals("Unit")) {
			if (object != null)
				add(object); 
		} else if (elementName.equals("MissingInfo")) {
			this.m_lovStates = (IPromptGroups)object;
		} 
		return object;
	}

	public void startElement(String elementName, Map objectMap, Attributes xmlAttrs) {}

	public void endElement(String elementName, Map objectMap) {}

	public void readElement(String elementName, String value, Attributes xmlAttrs, Map objectMap) {
		if (elementName.equals("UserData")) {
			this.m_userData = value;
		}
	}

	public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("PromptingResolveUnits", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement("PromptingResolveUnits");
	}

	public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartObjectElement(elementName, "2", this, xmlContext);
		saveContents(xmlWriter, xmlContext);
		xmlWriter.writeEndElement(elementName);
	}

	public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext) throws IOException {
		xmlWriter.writeStartElement("Units", null);
		int nSize = size();
		for (int i = 0; i < nSize; i++) {
			// Every stored entry must be a non-null IXMLSerializable, or the cast or the save call
			// throws and the Units element is left unclosed.
			IXMLSerializable xmlobj = (IXMLSerializable)get(i);
			xmlobj.save(xmlWriter, "Unit", xmlContext);
		} 
		xmlWriter.writeEndElement("Units");
		xmlWriter.writeTextElement("UserData", this.m_userData, null);
		xmlWriter.writeObjectElement((IXMLSerializable)this.m_lovStates, "MissingInfo", xmlContext);
	}

	private final String XML_RESOLVEUNITS_TYPENAME = "PromptingResolveUnits";

	private static final String XML_RESOLVEUNITS_UNITS = "Units";

	private static final String XML_RESOLVEUNITS_UNIT = "Unit";

	private static final String XML_RESOLVEUNITS_USERDATA = "UserData";

	private static final String XML_RESOLVEUNITS_MISSINGINFO = "MissingInfo";

	/**
	 * Null until set or read from a UserData element.
	 */
	private String m_userData = null;

	/**
	 * Exposed through getLOVMissingInfo and setLOVMissingInfo, but read and written under the
	 * MissingInfo element name.
	 */
	private IPromptGroups m_lovStates = null;
}
