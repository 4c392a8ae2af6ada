/*
 * Handles one FeedScoringRule element: a numeric Score attribute and an ordered list of
 * XMLFeedSpecification children. unmarshall parses the start tag's attributes, then scans events
 * until the closing FeedScoringRule tag. Each FeedSpecification name goes to a new child, which
 * reads through its own end tag. Each attribute and event name is passed to the shared migration
 * hook first. marshall always writes Score and wraps every child in FeedSpecification tags,
 * leaving this element's own tags to the caller.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.MigrationScoringRulesDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLFeedScoringRule {
	/**
	 * Stays 0.0 when the Score attribute is absent, and is then still written out by marshall.
	 */
	public double m_a_Score;
	
	/**
	 * XMLFeedSpecification children in document order.
	 */
	public java.util.ArrayList m_list_FeedSpecification = new java.util.ArrayList();

	
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		
		processAttribute(readerVersion);

		
		// Events with other names are passed to the hook and otherwise skipped.
		while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("FeedScoringRule")))))) {
			String sNode; 
			sNode = readerVersion.getXmlReader().getName();
			MigrationScoringRulesDefinition.instance().manageNode(this, readerVersion, sNode);
			if (sNode.equals("FeedSpecification")){
			    XMLFeedSpecification obj = new XMLFeedSpecification();
			    m_list_FeedSpecification.add(obj);
			    obj.unmarshall(readerVersion);
			}
		}	
		
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for (int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// Builds the lookup name as prefix:name when a prefix exists, so only an unprefixed
			// Score attribute matches.
			String finalName = new StringBuffer().append(prefixName != null ? prefixName : "").append((prefixName != null) && (attName != null)?":":"").append(attName!=null?attName:"").toString();
			MigrationScoringRulesDefinition.instance().manageAttribute(this, readerVersion, finalName, (readerVersion.getXmlReader().getAttributeValue(i)));
			// Only the exact text "INF" becomes positive infinity. Anything else goes to Double
			// parsing, so "2.5" gives 2.5 and non-numeric text throws NumberFormatException.
			if (finalName.equals("Score")){
				if((readerVersion.getXmlReader().getAttributeValue(i)).equals("INF")) m_a_Score=Double.POSITIVE_INFINITY;
			else m_a_Score=(new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue());
			}


		}
	}
	
	 public void dump(){
		
		Helper.indent++;

		Helper.print("XMLFeedScoringRule");
		
		
		//m_a_Score
			Helper.print("Score", m_a_Score);
		
		
		
		for(int i=0;i<m_list_FeedSpecification.size();i++){
			((XMLFeedSpecification)(m_list_FeedSpecification.get(i))).dump();

		}


		
		
    Helper.println("XMLFeedScoringRule ");
		Helper.indent--;
  }
	
	public void marshall(XmlWriter xw)
   	throws XmlException {
		
		//m_a_Score
			xw.attribute ((String)null, "Score", m_a_Score);
			
		
		
		// The start and end tags come from this loop because the child's marshall writes
		// attributes only.
		for(int i=0;i<m_list_FeedSpecification.size();i++){
			xw.startElement("FeedSpecification");
			((XMLFeedSpecification)(m_list_FeedSpecification.get(i))).marshall(xw);
			xw.endElement("FeedSpecification");
		}

		
	}
	
	
	/**
	 * Compares scores with !=, so two NaN scores count as unequal. FeedSpecification lists of
	 * different sizes count as unequal.
	 */
	public boolean equals(Object o){
		XMLFeedScoringRule obj = (XMLFeedScoringRule)o;

		if(m_a_Score != obj.m_a_Score)
			return false;

		if(m_list_FeedSpecification.size() != obj.m_list_FeedSpecification.size())
			return false;
	    

		// Specifications are compared in list order through XMLFeedSpecification.equals.
		for(int i=0;i<m_list_FeedSpecification.size();i++){
			if(!m_list_FeedSpecification.get(i).equals(obj.m_list_FeedSpecification.get(i)))
				return false;

		}

		return true;
	}
	
}
