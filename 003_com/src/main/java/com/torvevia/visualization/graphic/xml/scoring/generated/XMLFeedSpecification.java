/*
 * Leaf of the scoring-rule tree: one FeedSpecification whose FeedDefId string and min/max numbers
 * all come from attributes. unmarshall reads the attributes of the current start tag, then
 * discards events up to the closing FeedSpecification tag, so any nested content is ignored. Each
 * attribute also passes through the shared migration hook. marshall writes only the three
 * attributes, and the parent writes the element's tags.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.MigrationScoringRulesDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLFeedSpecification {
	/**
	 * Null when absent; marshall then omits it, unlike min and max.
	 */
	public String m_a_FeedDefId;
	/**
	 * Absent min or max stays 0.0 and is still written out by marshall.
	 */
	public double m_a_min;
	
	/**
	 * Accepts "INF" for positive infinity; other text is parsed as a Double, so "10" gives 10.0.
	 */
	public double m_a_max;
	

	
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		
		processAttribute(readerVersion);

		// skip everything up to the closing FeedSpecification element
		while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("FeedSpecification")))))) {
		}	
		
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for (int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// Prefixed attributes become "prefix:name" and match none of the names below.
			String finalName = new StringBuffer().append(prefixName != null ? prefixName : "").append((prefixName != null) && (attName != null)?":":"").append(attName!=null?attName:"").toString();
			MigrationScoringRulesDefinition.instance().manageAttribute(this, readerVersion, finalName, (readerVersion.getXmlReader().getAttributeValue(i)));
			if (finalName.equals("FeedDefId")){
				m_a_FeedDefId=(readerVersion.getXmlReader().getAttributeValue(i));
			}
else if (finalName.equals("min")){
				// "INF" gives positive infinity and "-INF" negative infinity; other text goes through
				// Double parsing.
				if((readerVersion.getXmlReader().getAttributeValue(i)).equals("INF")) m_a_min=Double.POSITIVE_INFINITY;
			else if((readerVersion.getXmlReader().getAttributeValue(i)).equals("-INF")) m_a_min=Double.NEGATIVE_INFINITY;
			else m_a_min=(new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue());
			}
else if (finalName.equals("max")){
				if((readerVersion.getXmlReader().getAttributeValue(i)).equals("INF")) m_a_max=Double.POSITIVE_INFINITY;
			else m_a_max=(new Double(readerVersion.getXmlReader().getAttributeValue(i)).doubleValue());
			}


		}
	}
	
	 public void dump(){
		
		Helper.indent++;

		Helper.print("XMLFeedSpecification");
		
		
		//m_a_FeedDefId
			Helper.print("FeedDefId", m_a_FeedDefId);
		
		//m_a_min
			Helper.print("min", m_a_min);
		
		//m_a_max
			Helper.print("max", m_a_max);
		
		
		
		
		
		
    Helper.println("XMLFeedSpecification ");
		Helper.indent--;
  }
	
	/**
	 * FeedDefId is written only after a null check, while the primitive bounds are written on
	 * every call.
	 */
	public void marshall(XmlWriter xw)
   	throws XmlException {
		
		//m_a_FeedDefId
		if(m_a_FeedDefId!=null)
			xw.attribute ((String)null, "FeedDefId", m_a_FeedDefId);
			
		//m_a_min
			xw.attribute ((String)null, "min", m_a_min);
			
		//m_a_max
			xw.attribute ((String)null, "max", m_a_max);
			
		
		
		
	}
	
	
	/**
	 * Casts without a type check, so null or an object of another type throws instead of returning
	 * false.
	 */
	public boolean equals(Object o){
		XMLFeedSpecification obj = (XMLFeedSpecification)o;

		// Two null ids pass the reference test; a single null fails through the null check or
		// String.equals.
		if(m_a_FeedDefId != obj.m_a_FeedDefId){
			if((m_a_FeedDefId == null) || !m_a_FeedDefId.equals(obj.m_a_FeedDefId))
				return false;
		}
	    
		// Bounds use primitive !=, so NaN never equals itself, while 0.0 and -0.0 count as equal.
		if(m_a_min != obj.m_a_min)
			return false;
	    
		if(m_a_max != obj.m_a_max)
			return false;
	    

		return true;
	}
	
}
