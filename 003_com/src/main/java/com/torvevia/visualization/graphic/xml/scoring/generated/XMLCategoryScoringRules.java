/*
 * Models a CategoryScoringRules element: optional BusinessDomain and AnalysisType attributes held
 * as enum objects, plus an ordered list of XMLCategoryScoringRule entries. unmarshall must start
 * on the element's start tag. processAttribute converts each recognised attribute through the
 * enum's set method. The loop then scans events up to the closing CategoryScoringRules tag and
 * hands each CategoryScoringRule to a new child, which reads through its own end tag. Attribute
 * and event names reach the shared migration hook before this class acts on them. marshall writes
 * the attributes as enum names and wraps each child in its own tags, while this element's tags
 * belong to the caller.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.MigrationScoringRulesDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLCategoryScoringRules {
	/**
	 * Null until the matching attribute is read; dump then prints an empty string and marshall
	 * omits the attribute.
	 */
	public XMLBusinessDomain m_a_BusinessDomain = null;
	public XMLAnalysisType m_a_AnalysisType = null;
	
	/**
	 * XMLCategoryScoringRule entries in the order they appear in the document.
	 */
	public java.util.ArrayList m_list_CategoryScoringRule = new java.util.ArrayList();

	
	
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		
		processAttribute(readerVersion);

		
		// The end test uses exact String.equals, so a child's singular CategoryScoringRule end tag
		// cannot stop this loop.
		while ((readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) && !((readerVersion.getXmlReader().getEventType()==XmlEventType.END_ELEMENT) && ((readerVersion.getXmlReader().getName()!=null) && ((readerVersion.getXmlReader().getName().equals("CategoryScoringRules")))))) {
			String sNode; 
			sNode = readerVersion.getXmlReader().getName();
			MigrationScoringRulesDefinition.instance().manageNode(this, readerVersion, sNode);
			if (sNode.equals("CategoryScoringRule")){
			    XMLCategoryScoringRule obj = new XMLCategoryScoringRule();
			    m_list_CategoryScoringRule.add(obj);
			    obj.unmarshall(readerVersion);
			}
		}	
		
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for (int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = new StringBuffer().append(prefixName != null ? prefixName : "").append((prefixName != null) && (attName != null)?":":"").append(attName!=null?attName:"").toString();
			MigrationScoringRulesDefinition.instance().manageAttribute(this, readerVersion, finalName, (readerVersion.getXmlReader().getAttributeValue(i)));
			if (finalName.equals("BusinessDomain")){
				// The object is created even if set() rejects the value. It then stays at -1, and
				// dump, marshall or toString will throw on it.
				m_a_BusinessDomain = new XMLBusinessDomain();
				m_a_BusinessDomain.set((readerVersion.getXmlReader().getAttributeValue(i)));
			}
else if (finalName.equals("AnalysisType")){
				// Handled the same way as BusinessDomain: an unknown name leaves the new object at
				// -1.
				m_a_AnalysisType = new XMLAnalysisType();
				m_a_AnalysisType.set((readerVersion.getXmlReader().getAttributeValue(i)));
			}


		}
	}
	
	 public void dump(){
		
		Helper.indent++;

		Helper.print("XMLCategoryScoringRules");
		
		
		//m_a_BusinessDomain
			Helper.print("BusinessDomain", (m_a_BusinessDomain != null ? m_a_BusinessDomain.toString() : ""));
		
		//m_a_AnalysisType
			Helper.print("AnalysisType", (m_a_AnalysisType != null ? m_a_AnalysisType.toString() : ""));
		
		
		
		for(int i=0;i<m_list_CategoryScoringRule.size();i++){
			((XMLCategoryScoringRule)(m_list_CategoryScoringRule.get(i))).dump();

		}


		
		
    Helper.println("XMLCategoryScoringRules ");
		Helper.indent--;
  }
	
	public void marshall(XmlWriter xw)
   	throws XmlException {
		
		//m_a_BusinessDomain
		if(m_a_BusinessDomain!=null)
			xw.attribute ((String)null, "BusinessDomain", m_a_BusinessDomain.toString());
			
		//m_a_AnalysisType
		if(m_a_AnalysisType!=null)
			xw.attribute ((String)null, "AnalysisType", m_a_AnalysisType.toString());
			
		
		
		// The child's marshall writes only its attribute and nested elements, so this loop
		// supplies the CategoryScoringRule start and end tags around it.
		for(int i=0;i<m_list_CategoryScoringRule.size();i++){
			xw.startElement("CategoryScoringRule");
			((XMLCategoryScoringRule)(m_list_CategoryScoringRule.get(i))).marshall(xw);
			xw.endElement("CategoryScoringRule");
		}

		
	}
	
	
	/**
	 * The enum fields are compared with Object.equals, which those classes do not override.
	 * Distinct instances holding the same value therefore count as unequal. Lists of different
	 * sizes count as unequal.
	 */
	public boolean equals(Object o){
		XMLCategoryScoringRules obj = (XMLCategoryScoringRules)o;

		if(m_a_BusinessDomain != obj.m_a_BusinessDomain){
			if((m_a_BusinessDomain == null) || !m_a_BusinessDomain.equals(obj.m_a_BusinessDomain))
				return false;
		}
	    
		if(m_a_AnalysisType != obj.m_a_AnalysisType){
			if((m_a_AnalysisType == null) || !m_a_AnalysisType.equals(obj.m_a_AnalysisType))
				return false;
		}
	    
		// Sizes are checked first so the positional loop below never reads past the shorter list.
		if(m_list_CategoryScoringRule.size() != obj.m_list_CategoryScoringRule.size())
			return false;

		for(int i=0;i<m_list_CategoryScoringRule.size();i++){
			if(!m_list_CategoryScoringRule.get(i).equals(obj.m_list_CategoryScoringRule.get(i)))
				return false;

		}

		return true;
	}
	
}
