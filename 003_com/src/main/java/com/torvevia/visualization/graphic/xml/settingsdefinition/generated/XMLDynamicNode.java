/*
 * Models a property that may hold a MandatoryItem and an OptionalItem, each an XMLStateItem. The
 * common property attributes and a DisableValues list are held in inherited fields. unmarshall
 * reads the start tag's attributes and then walks events to its closing tag. It builds each item
 * or DisableValues child as its tag appears and lets that child read up to its own end tag. Every
 * attribute and event name first goes to MigrationSettingsDefinition.instance(). marshall writes
 * the attributes, an xsi:type of DynamicNode, then the items and the DisableValues children.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDynamicNode extends XMLProperty {
	public XMLStateItem m_MandatoryItem;
	public XMLStateItem m_OptionalItem;

	/**
	 * Both items start null, so dump and marshall skip each one until its tag has been read.
	 */
	public XMLDynamicNode() { 
		m_a_Visibility=null;
		m_MandatoryItem = null;
		m_OptionalItem = null;
	}

	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);

		while( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT )
		{
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("DynamicNode")) ) break;
			// As in the range property, the element may be closed either as DynamicNode or as
			// Property.
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("Property")) ) break;
			String sNode = readerVersion.getXmlReader().getName();

			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
			// Every branch guards against a null name, so unnamed events are skipped.
			if(sNode!=null && sNode.equals("MandatoryItem")) {
				// A second MandatoryItem tag replaces the first item rather than adding to it, and
				// the same holds for OptionalItem.
				m_MandatoryItem = new XMLStateItem();
				m_MandatoryItem.unmarshall(readerVersion);
			}
			else if(sNode!=null && sNode.equals("OptionalItem")) {
				m_OptionalItem = new XMLStateItem();
				m_OptionalItem.unmarshall(readerVersion);
			}
			else if(sNode!=null && sNode.equals("DisableValues")) {
				XMLDisableValues obj = new XMLDisableValues();
				// Unlike the two items, DisableValues children build up in a list in document
				// order.
				m_list_DisableValues.add(obj);
				obj.unmarshall(readerVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = 
				new StringBuffer().append((prefixName!=null?prefixName:"")).append((prefixName!=null && attName!=null?":":"")).append((attName!=null?attName:"")).toString();

			// Each attribute reaches manageAttribute before the names below are matched; a name
			// that matches none of them is not stored.
			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			if(finalName.equals("Id")) {
				m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Name")) {
				m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Description")) {
				m_a_Description = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Visibility")) {
				// Visibility becomes non-null only here; marshall and equals both check it for
				// null.
				m_a_Visibility = new XMLVisibilityType();
				m_a_Visibility.set(readerVersion.getXmlReader().getAttributeValue(i));
			}
			else if(finalName.equals("DefaultValue")) {
				m_a_DefaultValue = readerVersion.getXmlReader().getAttributeValue(i);
			}
		}
	}

	/* Print the XML definition*/
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDynamicNode");
		Helper.print("Id",m_a_Id);
		Helper.print("Name",m_a_Name);
		Helper.print("Description",m_a_Description);
		// Prints ? when no Visibility attribute was read.
		Helper.print("Visibility",m_a_Visibility);
		Helper.print("DefaultValue",m_a_DefaultValue);
		// Prints the attributes and whichever items are set; the DisableValues children are not
		// printed.
		if (m_MandatoryItem != null) 
			m_MandatoryItem.dump();
		if (m_OptionalItem != null) 
			m_OptionalItem.dump();
		Helper.println("XMLDynamicNode ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws XmlException {
		if( m_a_Id != null ) xw.attribute(null,"Id",m_a_Id);
		if( m_a_Name != null ) xw.attribute(null,"Name",m_a_Name);
		if( m_a_Description != null ) xw.attribute(null,"Description",m_a_Description);
		if( m_a_Visibility != null ) xw.attribute(null,"Visibility",m_a_Visibility.toString());
		if( m_a_DefaultValue != null ) xw.attribute(null,"DefaultValue",m_a_DefaultValue);

		// Comes after the string attributes and before any child element is started.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","DynamicNode");
		// The wrapping tag is written only when the item exists, so a missing item produces no
		// empty MandatoryItem element.
		if (m_MandatoryItem != null ) {
			xw.startElement("MandatoryItem");
			m_MandatoryItem.marshall(xw);
			xw.endElement("MandatoryItem");
		}
		if (m_OptionalItem != null ) {
			xw.startElement("OptionalItem");
			m_OptionalItem.marshall(xw);
			xw.endElement("OptionalItem");
		}

		for (int i=0; i<m_list_DisableValues.size(); i++) {
			xw.startElement("DisableValues");
			((XMLDisableValues) m_list_DisableValues.get(i)).marshall(xw);
			xw.endElement("DisableValues");
		}
	}

	public boolean equals(Object o) {
		// null or any other type gives false.
		if(!(o instanceof XMLDynamicNode)) return false;
		XMLDynamicNode obj = (XMLDynamicNode) o;
		if(m_a_Id != obj.m_a_Id) {
			if(m_a_Id != null) {
				if(! m_a_Id.equals(obj.m_a_Id)) return false;
			}
			else return false;
		}
		if(m_a_Name != obj.m_a_Name) {
			if(m_a_Name != null) {
				if(! m_a_Name.equals(obj.m_a_Name)) return false;
			}
			else return false;
		}
		if(m_a_Description != obj.m_a_Description) {
			if(m_a_Description != null) {
				if(! m_a_Description.equals(obj.m_a_Description)) return false;
			}
			else return false;
		}
		if(m_a_Visibility != obj.m_a_Visibility) {
			if(m_a_Visibility != null) {
				if(! m_a_Visibility.equals(obj.m_a_Visibility)) return false;
			}
			else return false;
		}
		if(m_a_DefaultValue != obj.m_a_DefaultValue) {
			if(m_a_DefaultValue != null) {
				if(! m_a_DefaultValue.equals(obj.m_a_DefaultValue)) return false;
			}
			else return false;
		}
		// MandatoryItem and OptionalItem are compared null-safely, like the attributes.
		if(m_MandatoryItem != obj.m_MandatoryItem) {
			// One null side, or XMLStateItem.equals returning false, gives false. The
			// DisableValues list is not compared at all.
			if(m_MandatoryItem == null || obj.m_MandatoryItem == null || !m_MandatoryItem.equals(obj.m_MandatoryItem)) return false;
		}
		if(m_OptionalItem != obj.m_OptionalItem) {
			if(m_OptionalItem == null || obj.m_OptionalItem == null || !m_OptionalItem.equals(obj.m_OptionalItem)) return false;
		}
		return true;
	}
}
