/*
 * Maps the root cvom element, which carries a version attribute and any number of Provider
 * children. unmarshall reads the version from the current start tag, then creates an XMLProvider
 * for each Provider event it meets and lets it consume events up to its own end tag. It stops at
 * the closing cvom tag or at END_DOCUMENT. marshall writes the version attribute and wraps each
 * provider in a Provider element, leaving the cvom tag itself to the caller. dump and equals
 * recurse into the providers in list order.
 */
package com.torvevia.visualization.xml.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;
import com.torvevia.visualization.xml.Migrationcvomroot;

import java.util.ArrayList;

public class XMLcvom 
{

	public String m_a_version;
	
	public ArrayList m_list_Provider = new ArrayList(); 
	/**
	 * The reader must be on the cvom start tag when this is called, because processAttribute reads
	 * the current event's attributes. Every element name other than Provider is passed to the
	 * migration hook and otherwise ignored.
	 */
	public void unmarshall(XmlReaderVersion xmlVR) throws XmlException {

		processAttribute(xmlVR);
		
		while (xmlVR.getXmlReader().next() != XmlEventType.END_DOCUMENT)		
		{
			if (xmlVR.getXmlReader().getEventType() == XmlEventType.END_ELEMENT 
			&& xmlVR.getXmlReader().getName() != null
			&& xmlVR.getXmlReader().getName().equals("cvom")) { return; }
			
			// sNode is null for unnamed events; the comparison below tolerates that.
			String sNode = xmlVR.getXmlReader().getName();
			
			Migrationcvomroot.instance().manageNode(this, xmlVR, sNode );
			
			if ("Provider".equals(sNode))
			{
				XMLProvider obj = new XMLProvider();
				m_list_Provider.add(obj);
				obj.unmarshall( xmlVR );
			
			}
		}
	}
	/**
	 * A prefixed name such as "x:version" matches nothing, so only an unprefixed version attribute
	 * is stored; every attribute still reaches the hook.
	 */
	public void processAttribute(XmlReaderVersion xmlVR ) throws XmlException { 
		for (int i = 0; i < xmlVR.getXmlReader().getAttributeCount(); i++)
		{
   			String prefixName = xmlVR.getXmlReader().getAttributePrefix(i);
			String attName = xmlVR.getXmlReader().getAttributeName(i);
			
			String finalName = new StringBuffer().append((prefixName != null ? prefixName : "") )
				.append( (prefixName != null && attName != null ) ? ":" : "") 
				.append( (attName != null ?  attName : "") ).toString();

			Migrationcvomroot.instance().manageAttribute(this, xmlVR, finalName,
				xmlVR.getXmlReader().getAttributeValue(i) );
			
			
   			if (finalName.equals("version"))
   			{
				m_a_version = xmlVR.getXmlReader().getAttributeValue(i);
			}
   			
		}
	}
	
	public void dump() {
		XMLcvom current = this;
		Helper.indent++;
		Helper.print("XMLcvom");
		{
			Helper.print("version", current.m_a_version);
			
			{ 
				for (int i=0; i<current.m_list_Provider.size(); i++)
				{
					XMLProvider obj = (XMLProvider) current.m_list_Provider.get(i);
					obj.dump();
				}
			}
		}
		Helper.println("XMLcvom ");
		Helper.indent--;
	}
	
	
public void marshall(com.torvevia.visualization.util.xml.XmlWriter xmlW ) throws XmlException { 
		XMLcvom current = this;
		{
			 if (current.m_a_version != null) {
				xmlW.attribute((String)null,"version",current.m_a_version); 
			}
		
			
			// Start and end tags bracket each provider because XMLProvider.marshall writes only
			// the element's content.
			for (int i=0; i<current.m_list_Provider.size(); i++)
			{
				xmlW.startElement("Provider");
				XMLProvider obj = (XMLProvider) current.m_list_Provider.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("Provider");
			}
		}
	}
	/**
	 * Unchecked cast, and hashCode is not overridden. Provider lists of different sizes compare
	 * unequal.
	 */
	public boolean equals(Object o) {
		XMLcvom obj = (XMLcvom) o;
		XMLcvom current = this;
		
		 if (current.m_a_version != obj.m_a_version) {
			if ((current.m_a_version == null)
			|| (!current.m_a_version.equals(obj.m_a_version))) {
				return false;
			}
		}
	
		
		{ 
			if (current.m_list_Provider.size() != obj.m_list_Provider.size()) { return false; }
			for (int i=0; i<current.m_list_Provider.size(); i++)
			{
				if (!current.m_list_Provider.get(i).equals(obj.m_list_Provider.get(i))) { return false; }
			}
		}
		return true;
	}
}
