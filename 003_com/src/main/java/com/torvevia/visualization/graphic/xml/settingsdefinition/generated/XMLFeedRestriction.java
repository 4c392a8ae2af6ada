/*
 * Holds one feed restriction: a FeedDefId string plus min and max doubles, moved between XML and
 * memory. unmarshall reads the current element's attributes through processAttribute, then
 * advances the shared reader until it reaches the closing FeedRestriction tag, so the caller's
 * reader ends on that tag. marshall writes the same three values back as attributes, and equals
 * compares them field by field.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLFeedRestriction
{
	/**
	 * Null until a FeedDefId attribute is read; marshall then leaves the attribute out.
	 */
	public String m_a_FeedDefId;
	/**
	 * Both bounds stay 0.0 when their attribute is absent, and marshall writes them anyway.
	 */
	public double m_a_min;
	public double m_a_max;
	
	public void unmarshall( XmlReaderVersion xmlReaderVersion ) throws XmlException
	{
		processAttribute(xmlReaderVersion);
		
		// skip everything up to the end of the FeedRestriction element
		while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
		{
			// Nested elements are not read here; every event up to the end tag is discarded, and
			// the loop also ends at END_DOCUMENT.
			if ((    xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT) 
				 && (xmlReaderVersion.getXmlReader().getName() != null)
				 && (xmlReaderVersion.getXmlReader().getName().equals("FeedRestriction") ))
				break;
		}
	}
	
    public void processAttribute( XmlReaderVersion xmlReaderVersion ) throws XmlException
    {
        for (int i=0; i< xmlReaderVersion.getXmlReader().getAttributeCount(); i++)
        {
        	
        	String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Builds the qualified name, e.g. prefix xsi with name type gives xsi:type, and no
            // prefix with name min gives min; only names matched below set a field.
            String finalName = new StringBuffer().append(prefixName!= null ? prefixName : "").
                                                  append(prefixName!= null? (attName!= null ? ":" :""): "").
                                                  append(attName!= null ? attName: "").toString();
            
            // The migration hook sees every attribute, known or not, with its raw text, before any
            // field is set.
            MigrationSettingsDefinition.instance().manageAttribute(this, xmlReaderVersion, finalName, xmlReaderVersion.getXmlReader().getAttributeValue(i));
            if(finalName.equals("FeedDefId"))
            {
                m_a_FeedDefId=xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
            else if(finalName.equals("min"))
            {
                // The literal "INF" maps to positive infinity for min as well as max, and "-INF"
                // maps to negative infinity for min. Any other text must parse as a double or a
                // NumberFormatException escapes.
                m_a_min=( xmlReaderVersion.getXmlReader().getAttributeValue(i).equals("INF")) ? 
                		Double.POSITIVE_INFINITY : 
                		( xmlReaderVersion.getXmlReader().getAttributeValue(i).equals("-INF")) ? 
                		Double.NEGATIVE_INFINITY : 
                			(new Double(xmlReaderVersion.getXmlReader().getAttributeValue(i))).doubleValue();
            }
            else if(finalName.equals("max"))
            {
                // Only the literal "INF" is special-cased for max; other text goes to the Double
                // constructor, which throws NumberFormatException when it cannot read it.
                m_a_max=( xmlReaderVersion.getXmlReader().getAttributeValue(i).equals("INF")) ? 
                		Double.POSITIVE_INFINITY : 
                			(new Double(xmlReaderVersion.getXmlReader().getAttributeValue(i))).doubleValue();
            }
        }
    }

    public void dump()
    {
        // Helper.indent is a shared static counter, so raising it here nests these lines under any
        // running parent dump, and lowering it afterwards restores the parent's level.
        Helper.indent++;
        Helper.print("XMLFeedRestriction");
        Helper.print("FeedDefId", m_a_FeedDefId);
        Helper.print("min", m_a_min);
        Helper.print("max", m_a_max);
	Helper.println("XMLFeedRestriction ");
        Helper.indent--;
     }

    public void marshall(XmlWriter xw) throws XmlException
    {
        if (m_a_FeedDefId != null )xw.attribute(null, "FeedDefId",m_a_FeedDefId);
        xw.attribute(null, "min",m_a_min);
        xw.attribute(null, "max",m_a_max);
    }

    public boolean equals(Object object)
    {
        // Precondition: the argument must be an XMLFeedRestriction; the unchecked cast throws
        // ClassCastException for other types.
        XMLFeedRestriction o = (XMLFeedRestriction)object;
        // The same reference, both null included, passes; otherwise a null on this side or a
        // String.equals mismatch returns false, e.g. null against "A".
        if ( (m_a_FeedDefId != o.m_a_FeedDefId) && (m_a_FeedDefId == null || !m_a_FeedDefId.equals(o.m_a_FeedDefId)) ) return false;
        if (m_a_min != o.m_a_min)  return false;
        if (m_a_max != o.m_a_max)  return false;
        return true;
    }
}
