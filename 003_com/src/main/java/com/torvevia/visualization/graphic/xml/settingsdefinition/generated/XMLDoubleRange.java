/*
 * Models a numeric range property with Min, Max and Step as doubles. The common property
 * attributes and the DisableValues list are held in inherited fields. unmarshall reads the start
 * tag's attributes, turning the three numbers into doubles with INF and -INF allowed. It then
 * walks events to its closing tag, building an XMLDisableValues for each DisableValues tag. Every
 * attribute and event name first goes to MigrationSettingsDefinition.instance(). marshall writes
 * the string attributes, an xsi:type of DoubleRange, the three numbers and then the DisableValues
 * children.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDoubleRange extends XMLProperty {
	/**
	 * Min, Max and Step stay 0.0 unless their attribute is read, and marshall writes them either
	 * way, so a range read without Max is written back with Max 0.0.
	 */
	public double m_a_Min;
	public double m_a_Max;
	public double m_a_Step;

	public XMLDoubleRange() { 
		// Visibility starts as null, so marshall leaves it out unless the attribute was read.
		m_a_Visibility=null;
	}

	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);

		while( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT )
		{
			// Either of two closing names ends the loop, as the element may be named DoubleRange
			// or Property. marshall writes only the xsi:type, and the caller picks the element
			// name.
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("DoubleRange")) ) break;
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("Property")) ) break;
			String sNode = readerVersion.getXmlReader().getName();

			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
			// Each DisableValues tag adds a new entry, so several of them build up in document
			// order.
			if("DisableValues".equals(sNode)) {
				XMLDisableValues obj = new XMLDisableValues();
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

			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			if(finalName.equals("Min")) {
				// "INF" maps to positive infinity and "-INF" to negative infinity; any other text goes
				// through Double parsing and throws NumberFormatException if it is not a number.
				m_a_Min = readerVersion.getXmlReader().getAttributeValue(i).equals("INF") ? Double.POSITIVE_INFINITY : readerVersion.getXmlReader().getAttributeValue(i).equals("-INF") ? Double.NEGATIVE_INFINITY : new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue();
			}
			else if(finalName.equals("Max")) {
				// Converted as Min is: "INF" and "-INF" give the infinities, "2.5" gives 2.5, and
				// text that is not a number throws NumberFormatException out of processAttribute.
				m_a_Max = readerVersion.getXmlReader().getAttributeValue(i).equals("INF") ? Double.POSITIVE_INFINITY : readerVersion.getXmlReader().getAttributeValue(i).equals("-INF") ? Double.NEGATIVE_INFINITY : new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue();
			}
			else if(finalName.equals("Step")) {
				m_a_Step = readerVersion.getXmlReader().getAttributeValue(i).equals("INF") ? Double.POSITIVE_INFINITY : readerVersion.getXmlReader().getAttributeValue(i).equals("-INF") ? Double.NEGATIVE_INFINITY : new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue();
			}
			else if(finalName.equals("Id")) {
				m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Name")) {
				m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Description")) {
				m_a_Description = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("Visibility")) {
				// Each Visibility attribute read makes a fresh XMLVisibilityType, filled from its
				// text through set.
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
		Helper.print("XMLDoubleRange");
		// Only the attributes are printed; the DisableValues children are not.
		Helper.print("Min",m_a_Min);
		Helper.print("Max",m_a_Max);
		Helper.print("Step",m_a_Step);
		Helper.print("Id",m_a_Id);
		Helper.print("Name",m_a_Name);
		Helper.print("Description",m_a_Description);
		// Prints ? when no Visibility attribute was read.
		Helper.print("Visibility",m_a_Visibility);
		Helper.print("DefaultValue",m_a_DefaultValue);
		Helper.println("XMLDoubleRange ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws XmlException {
		if( m_a_Id != null ) xw.attribute(null,"Id",m_a_Id);
		if( m_a_Name != null ) xw.attribute(null,"Name",m_a_Name);
		if( m_a_Description != null ) xw.attribute(null,"Description",m_a_Description);
		if( m_a_Visibility != null ) xw.attribute(null,"Visibility",m_a_Visibility.toString());
		if( m_a_DefaultValue != null ) xw.attribute(null,"DefaultValue",m_a_DefaultValue);

		// The type attribute uses the XML Schema instance namespace, so the kind of property is
		// marked even when the element is named Property.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","DoubleRange");
		// Written every time, unlike the string attributes above, since a double field has no null
		// to mark a missing value.
		xw.attribute(null,"Min",m_a_Min);
		xw.attribute(null,"Max",m_a_Max);
		xw.attribute(null,"Step",m_a_Step);

		// All attributes are written before the first child element is started.
		for (int i=0; i<m_list_DisableValues.size(); i++) {
			xw.startElement("DisableValues");
			((XMLDisableValues) m_list_DisableValues.get(i)).marshall(xw);
			xw.endElement("DisableValues");
		}
	}

	public boolean equals(Object o) {
		// null or any other type gives false rather than a ClassCastException.
		if(!(o instanceof XMLDoubleRange)) return false;
		XMLDoubleRange obj = (XMLDoubleRange) o;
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
		// Doubles are compared with !=, so NaN never equals itself, while 0.0 and -0.0 count as
		// equal. The DisableValues children take no part in this comparison.
		if(m_a_Min != obj.m_a_Min) {
			return false;
		}
		if(m_a_Max != obj.m_a_Max) {
			return false;
		}
		if(m_a_Step != obj.m_a_Step) {
			return false;
		}
		return true;
	}
}
