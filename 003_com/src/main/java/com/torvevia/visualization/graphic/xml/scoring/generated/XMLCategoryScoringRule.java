/*
 * Reads and writes one CategoryScoringRule element: a PublicGraphidId attribute and an ordered
 * list of XMLFeedScoringRule children. unmarshall starts on the element's start tag and parses its
 * attributes. It then walks events until the closing CategoryScoringRule tag, creating a child for
 * each FeedScoringRule name and letting that child consume events through its own end tag. Every
 * attribute and event name is first shown to the shared MigrationScoringRulesDefinition hook.
 * marshall emits the attribute and the wrapped children, while the caller writes this element's
 * own tags.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.MigrationScoringRulesDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLCategoryScoringRule {
	/**
	 * Null when the attribute is absent; marshall then leaves it out.
	 */
	public String m_a_PublicGraphidId;
	
	/**
	 * Holds XMLFeedScoringRule objects in document order; dump and marshall cast each entry back
	 * to that type.
	 */
	public java.util.ArrayList m_list_FeedScoringRule = new java.util.ArrayList();

	
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		
		processAttribute(readerVersion);

		
		while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("CategoryScoringRule")))))) {
			String sNode; 
			sNode = readerVersion.getXmlReader().getName();
			MigrationScoringRulesDefinition.instance().manageNode(this, readerVersion, sNode);
			if (sNode.equals("FeedScoringRule")){
			    XMLFeedScoringRule obj = new XMLFeedScoringRule();
			    m_list_FeedScoringRule.add(obj);
			    obj.unmarshall(readerVersion);
			}
		}	
		
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for (int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// Joins prefix and name with a colon only when both exist. Prefix "x" gives
			// "x:PublicGraphidId", which does not match below, so only an unprefixed attribute is
			// stored.
			String finalName = new StringBuffer().append(prefixName != null ? prefixName : "").append((prefixName != null) && (attName != null)?":":"").append(attName!=null?attName:"").toString();
			MigrationScoringRulesDefinition.instance().manageAttribute(this, readerVersion, finalName, (readerVersion.getXmlReader().getAttributeValue(i)));
			if (finalName.equals("PublicGraphidId")){
				m_a_PublicGraphidId=(readerVersion.getXmlReader().getAttributeValue(i));
			}


		}
	}
	
	 public void dump(){
		
		Helper.indent++;

		Helper.print("XMLCategoryScoringRule");
		
		
		//m_a_PublicGraphidId
			Helper.print("PublicGraphidId", m_a_PublicGraphidId);
		
		
		
		for(int i=0;i<m_list_FeedScoringRule.size();i++){
			((XMLFeedScoringRule)(m_list_FeedScoringRule.get(i))).dump();

		}


		
		
    Helper.println("XMLCategoryScoringRule ");
		Helper.indent--;
  }
	
	public void marshall(XmlWriter xw)
   	throws XmlException {
		
		//m_a_PublicGraphidId
		if(m_a_PublicGraphidId!=null)
			xw.attribute ((String)null, "PublicGraphidId", m_a_PublicGraphidId);
			
		
		
		for(int i=0;i<m_list_FeedScoringRule.size();i++){
			xw.startElement("FeedScoringRule");
			((XMLFeedScoringRule)(m_list_FeedScoringRule.get(i))).marshall(xw);
			xw.endElement("FeedScoringRule");
		}

		
	}
	
	
	/**
	 * Throws ClassCastException for a foreign type and NullPointerException for null. Lists of
	 * different sizes are not equal.
	 */
	public boolean equals(Object o){
		XMLCategoryScoringRule obj = (XMLCategoryScoringRule)o;

		// The reference test lets two nulls pass; if only one side is null, the null check or
		// String.equals returns false.
		if(m_a_PublicGraphidId != obj.m_a_PublicGraphidId){
			if((m_a_PublicGraphidId == null) || !m_a_PublicGraphidId.equals(obj.m_a_PublicGraphidId))
				return false;
		}
	    

		if(m_list_FeedScoringRule.size() != obj.m_list_FeedScoringRule.size())
			return false;

		// Children are compared pairwise by position, so the same rules in a different order are
		// unequal.
		for(int i=0;i<m_list_FeedScoringRule.size();i++){
			if(!m_list_FeedScoringRule.get(i).equals(obj.m_list_FeedScoringRule.get(i)))
				return false;

		}

		return true;
	}
	
}
