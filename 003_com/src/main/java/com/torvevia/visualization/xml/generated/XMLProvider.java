/*
 * Maps one Provider element to and from objects, using the XmlReaderVersion reader and the
 * XmlWriter that the cvom root also uses. unmarshall first passes the current start tag's
 * attributes to processAttribute. It then walks reader events, building an XMLFile or XMLLoader
 * for each recognized child and letting that child read on the same reader, and stops at the
 * closing Provider tag. marshall writes the attributes and children but not the Provider tag
 * itself, which its caller opens and closes. While reading, every attribute and event name also
 * goes to Migrationcvomroot. dump prints the tree through the shared Helper indent counter, and
 * equals compares field by field.
 */
package com.torvevia.visualization.xml.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;
import com.torvevia.visualization.xml.Migrationcvomroot;

import java.util.ArrayList;

/**
 * Holds the attributes and child elements of one Provider element. Each list keeps its children in
 * document order so marshall can write them back in that order.
 */
public class XMLProvider 
{

	/**
	 * Attribute values copied from the start tag by processAttribute; each stays null when its
	 * attribute is absent, and marshall then leaves it out.
	 */
	public String m_a_Id;
	public String m_a_Name;
	public String m_a_Label;
	public String m_a_version;
	public String m_a_Output;
	public String m_a_SupportedLanguage;
	
	/**
	 * Raw lists. Each one holds XMLFile objects, except m_list_Loader, which holds XMLLoader.
	 * dump, marshall and equals cast on that basis, so any other type added here fails with a
	 * ClassCastException.
	 */
	public ArrayList m_list_Def = new ArrayList(); 
	public ArrayList m_list_CommonDef = new ArrayList(); 
	public ArrayList m_list_FeedsDef = new ArrayList(); 
	public ArrayList m_list_DataSamplesDef = new ArrayList(); 
	public ArrayList m_list_ScoringRules = new ArrayList(); 
	public ArrayList m_list_Loc = new ArrayList(); 
	public ArrayList m_list_Migration = new ArrayList(); 
	public ArrayList m_list_Loader = new ArrayList(); 
	/**
	 * The reader must sit on the Provider start tag, because processAttribute reads the attributes
	 * of the current event before the loop advances. The method returns on the matching end tag,
	 * or leaves the loop quietly at END_DOCUMENT if the document ends first. Each child is added
	 * to its list before it is filled, so if its unmarshall throws, the partly read child stays in
	 * the list.
	 */
	public void unmarshall(XmlReaderVersion xmlVR) throws XmlException {

		processAttribute(xmlVR);
		
		// next() advances before every check, so the Provider start tag itself is never dispatched
		// as a child.
		while (xmlVR.getXmlReader().next() != XmlEventType.END_DOCUMENT)		
		{
			// Only an END_ELEMENT named Provider ends this element; other end tags go on to the
			// name checks below.
			if (xmlVR.getXmlReader().getEventType() == XmlEventType.END_ELEMENT 
			&& xmlVR.getXmlReader().getName() != null
			&& xmlVR.getXmlReader().getName().equals("Provider")) { return; }
			
			// sNode can be null for events that have no name, such as text. Such events reach the
			// migration hook and are then skipped.
			String sNode = xmlVR.getXmlReader().getName();
			
			// The hook sees every event, named or not and recognized or not, before this method
			// dispatches it.
			Migrationcvomroot.instance().manageNode(this, xmlVR, sNode );
			if (sNode == null) { continue; }
			
			// Names are matched exactly and case-sensitively, and any name not listed here is
			// skipped. Each match creates the child and passes it the same reader, so this loop
			// resumes wherever the child's unmarshall left the reader.
			if (sNode.equals("Def"))
			{
				XMLFile obj = new XMLFile();
				m_list_Def.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("CommonDef"))
			{
				XMLFile obj = new XMLFile();
				m_list_CommonDef.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("FeedsDef"))
			{
				XMLFile obj = new XMLFile();
				m_list_FeedsDef.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("DataSamplesDef"))
			{
				XMLFile obj = new XMLFile();
				m_list_DataSamplesDef.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("ScoringRules"))
			{
				XMLFile obj = new XMLFile();
				m_list_ScoringRules.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("Loc"))
			{
				XMLFile obj = new XMLFile();
				m_list_Loc.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("Migration"))
			{
				XMLFile obj = new XMLFile();
				m_list_Migration.add(obj);
				obj.unmarshall( xmlVR );
			
			} else if (sNode.equals("Loader"))
			{
				XMLLoader obj = new XMLLoader();
				m_list_Loader.add(obj);
				obj.unmarshall( xmlVR );
			
			}
		}
	}
	/**
	 * Builds each attribute's qualified name as prefix, colon and local name, with the colon only
	 * when both parts are non-null. For example, prefix null and name "Id" give "Id" and set
	 * m_a_Id. Prefix "x" and name "Id" give "x:Id", which matches no field and only reaches the
	 * migration hook. If an attribute name repeats, the last value read is kept.
	 */
	public void processAttribute(XmlReaderVersion xmlVR ) throws XmlException { 
		for (int i = 0; i < xmlVR.getXmlReader().getAttributeCount(); i++)
		{
   			String prefixName = xmlVR.getXmlReader().getAttributePrefix(i);
			String attName = xmlVR.getXmlReader().getAttributeName(i);
			
			String finalName = new StringBuffer().append((prefixName != null ? prefixName : "") )
				.append( (prefixName != null && attName != null ) ? ":" : "") 
				.append( (attName != null ?  attName : "") ).toString();

			// The hook is called for every attribute, matched or not, before any field is
			// assigned.
			Migrationcvomroot.instance().manageAttribute(this, xmlVR, finalName,
				xmlVR.getXmlReader().getAttributeValue(i) );
			
			
   			if (finalName.equals("Id"))
   			{
				m_a_Id = xmlVR.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("Name"))
			{
				m_a_Name = xmlVR.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("Label"))
			{
				m_a_Label = xmlVR.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("version"))
			{
				m_a_version = xmlVR.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("Output"))
			{
				m_a_Output = xmlVR.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("SupportedLanguage"))
			{
				m_a_SupportedLanguage = xmlVR.getXmlReader().getAttributeValue(i);
			}
   			
		}
	}
	
	/**
	 * Raises the shared Helper.indent on entry and lowers it on exit, so each nested child's dump
	 * prints one level deeper than this one.
	 */
	public void dump() {
		XMLProvider current = this;
		Helper.indent++;
		Helper.print("XMLProvider");
		{
			Helper.print("Id", current.m_a_Id);
			Helper.print("Name", current.m_a_Name);
			Helper.print("Label", current.m_a_Label);
			Helper.print("version", current.m_a_version);
			Helper.print("Output", current.m_a_Output);
			Helper.print("SupportedLanguage", current.m_a_SupportedLanguage);
			
			{ 
				// Children are printed after all six attributes, list by list, in the same order
				// marshall writes them.
				for (int i=0; i<current.m_list_Def.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_Def.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_CommonDef.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_CommonDef.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_FeedsDef.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_FeedsDef.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_DataSamplesDef.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_DataSamplesDef.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_ScoringRules.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_ScoringRules.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_Loc.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_Loc.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_Migration.size(); i++)
				{
					XMLFile obj = (XMLFile) current.m_list_Migration.get(i);
					obj.dump();
				}
			}
			{ 
				for (int i=0; i<current.m_list_Loader.size(); i++)
				{
					XMLLoader obj = (XMLLoader) current.m_list_Loader.get(i);
					obj.dump();
				}
			}
		}
		Helper.println("XMLProvider ");
		Helper.indent--;
	}
	
	
/**
 * Writes only attributes and children into an element the caller has already started. Attributes
 * come first because they must precede any child startElement, and null ones are omitted. Children
 * are written list by list: all Def entries, then CommonDef, and so on through Loader. The output
 * is therefore grouped by kind whatever the original interleaving, while order within each list is
 * kept.
 */
public void marshall(com.torvevia.visualization.util.xml.XmlWriter xmlW ) throws XmlException { 
		XMLProvider current = this;
		{
			 if (current.m_a_Id != null) {
				xmlW.attribute((String)null,"Id",current.m_a_Id); 
			}
		
			 if (current.m_a_Name != null) {
				xmlW.attribute((String)null,"Name",current.m_a_Name); 
			}
		
			 if (current.m_a_Label != null) {
				xmlW.attribute((String)null,"Label",current.m_a_Label); 
			}
		
			 if (current.m_a_version != null) {
				xmlW.attribute((String)null,"version",current.m_a_version); 
			}
		
			 if (current.m_a_Output != null) {
				xmlW.attribute((String)null,"Output",current.m_a_Output); 
			}
		
			 if (current.m_a_SupportedLanguage != null) {
				xmlW.attribute((String)null,"SupportedLanguage",current.m_a_SupportedLanguage); 
			}
		
			
			for (int i=0; i<current.m_list_Def.size(); i++)
			{
				xmlW.startElement("Def");
				XMLFile obj = (XMLFile) current.m_list_Def.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("Def");
			}
			for (int i=0; i<current.m_list_CommonDef.size(); i++)
			{
				xmlW.startElement("CommonDef");
				XMLFile obj = (XMLFile) current.m_list_CommonDef.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("CommonDef");
			}
			for (int i=0; i<current.m_list_FeedsDef.size(); i++)
			{
				xmlW.startElement("FeedsDef");
				XMLFile obj = (XMLFile) current.m_list_FeedsDef.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("FeedsDef");
			}
			for (int i=0; i<current.m_list_DataSamplesDef.size(); i++)
			{
				xmlW.startElement("DataSamplesDef");
				XMLFile obj = (XMLFile) current.m_list_DataSamplesDef.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("DataSamplesDef");
			}
			for (int i=0; i<current.m_list_ScoringRules.size(); i++)
			{
				xmlW.startElement("ScoringRules");
				XMLFile obj = (XMLFile) current.m_list_ScoringRules.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("ScoringRules");
			}
			for (int i=0; i<current.m_list_Loc.size(); i++)
			{
				xmlW.startElement("Loc");
				XMLFile obj = (XMLFile) current.m_list_Loc.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("Loc");
			}
			for (int i=0; i<current.m_list_Migration.size(); i++)
			{
				xmlW.startElement("Migration");
				XMLFile obj = (XMLFile) current.m_list_Migration.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("Migration");
			}
			for (int i=0; i<current.m_list_Loader.size(); i++)
			{
				xmlW.startElement("Loader");
				XMLLoader obj = (XMLLoader) current.m_list_Loader.get(i);
				obj.marshall(xmlW);
				xmlW.endElement("Loader");
			}
		}
	}
	/**
	 * Each attribute pair is equal when both references are the same, including when both are
	 * null. Otherwise a null on this side, or a failed String.equals, returns false. For example,
	 * null against "a" is false, and "a" against null is false because "a".equals(null) is false.
	 * Child elements are compared through their own equals.
	 */
	public boolean equals(Object o) {
		XMLProvider obj = (XMLProvider) o;
		XMLProvider current = this;
		
		 if (current.m_a_Id != obj.m_a_Id) {
			if ((current.m_a_Id == null)
			|| (!current.m_a_Id.equals(obj.m_a_Id))) {
				return false;
			}
		}
	
		 if (current.m_a_Name != obj.m_a_Name) {
			if ((current.m_a_Name == null)
			|| (!current.m_a_Name.equals(obj.m_a_Name))) {
				return false;
			}
		}
	
		 if (current.m_a_Label != obj.m_a_Label) {
			if ((current.m_a_Label == null)
			|| (!current.m_a_Label.equals(obj.m_a_Label))) {
				return false;
			}
		}
	
		 if (current.m_a_version != obj.m_a_version) {
			if ((current.m_a_version == null)
			|| (!current.m_a_version.equals(obj.m_a_version))) {
				return false;
			}
		}
	
		 if (current.m_a_Output != obj.m_a_Output) {
			if ((current.m_a_Output == null)
			|| (!current.m_a_Output.equals(obj.m_a_Output))) {
				return false;
			}
		}
	
		 if (current.m_a_SupportedLanguage != obj.m_a_SupportedLanguage) {
			if ((current.m_a_SupportedLanguage == null)
			|| (!current.m_a_SupportedLanguage.equals(obj.m_a_SupportedLanguage))) {
				return false;
			}
		}
	
		
		{ 
			// Lists of different lengths are not equal; otherwise children are compared in order.
			if (current.m_list_Def.size() != obj.m_list_Def.size()) { return false; }
			for (int i=0; i<current.m_list_Def.size(); i++)
			{
				if (!current.m_list_Def.get(i).equals(obj.m_list_Def.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_CommonDef.size() != obj.m_list_CommonDef.size()) { return false; }
			for (int i=0; i<current.m_list_CommonDef.size(); i++)
			{
				if (!current.m_list_CommonDef.get(i).equals(obj.m_list_CommonDef.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_FeedsDef.size() != obj.m_list_FeedsDef.size()) { return false; }
			for (int i=0; i<current.m_list_FeedsDef.size(); i++)
			{
				if (!current.m_list_FeedsDef.get(i).equals(obj.m_list_FeedsDef.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_DataSamplesDef.size() != obj.m_list_DataSamplesDef.size()) { return false; }
			for (int i=0; i<current.m_list_DataSamplesDef.size(); i++)
			{
				if (!current.m_list_DataSamplesDef.get(i).equals(obj.m_list_DataSamplesDef.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_ScoringRules.size() != obj.m_list_ScoringRules.size()) { return false; }
			for (int i=0; i<current.m_list_ScoringRules.size(); i++)
			{
				if (!current.m_list_ScoringRules.get(i).equals(obj.m_list_ScoringRules.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_Loc.size() != obj.m_list_Loc.size()) { return false; }
			for (int i=0; i<current.m_list_Loc.size(); i++)
			{
				if (!current.m_list_Loc.get(i).equals(obj.m_list_Loc.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_Migration.size() != obj.m_list_Migration.size()) { return false; }
			for (int i=0; i<current.m_list_Migration.size(); i++)
			{
				if (!current.m_list_Migration.get(i).equals(obj.m_list_Migration.get(i))) { return false; }
			}
		}
		{ 
			if (current.m_list_Loader.size() != obj.m_list_Loader.size()) { return false; }
			for (int i=0; i<current.m_list_Loader.size(); i++)
			{
				if (!current.m_list_Loader.get(i).equals(obj.m_list_Loader.get(i))) { return false; }
			}
		}
		return true;
	}
}
