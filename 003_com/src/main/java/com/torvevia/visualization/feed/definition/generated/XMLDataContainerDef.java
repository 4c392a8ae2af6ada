/*
 * Holds one DataContainerDef element, with its attributes as public fields and its Value children
 * as a list of strings. unmarshall reads the attributes first through processAttribute. It then
 * walks the shared reader forward, collecting Value text until the matching end tag or the end of
 * the document. Every attribute and every event name is offered to the
 * MigrationDataFeedsDefinition singleton before this class handles it. dump prints the fields
 * through Helper, marshall writes them back as attributes followed by Value elements, and equals
 * compares them field by field.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.definition.MigrationDataFeedsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataContainerDef { 

    /**
     Start public variables: an application uses these variables to write a file.
     Values should be set according to the rules if there are any.
    */
 
 public XMLDataContainerType m_a_Type = null;
 /**
  * Both this and m_a_max stay 0.0 when the element has no such attribute, and marshall still
  * writes that 0.0.
  */
 public double m_a_min;
 public double m_a_max;
 public XMLDimensionType m_a_DimensionType = null;
 public String m_a_AxisID;
 public String m_a_MeasureValuesGroupID;
 /**
  * Raw list of the String text of each Value child, in document order; marshall and dump call
  * toString on each entry.
  */
 public ArrayList m_list_Value = new ArrayList();
 
 /**
   public method: is called to unmarshall the XML document.
  */
     public void unmarshall(XmlReaderVersion _latestReaderVersion) throws XmlException
     {
        // Must run first, while the reader is still on the DataContainerDef start tag, because the
        // loop's next() moves the reader past it and its attributes.
        processAttribute(_latestReaderVersion);
        // Advances one event per pass and ends at END_DOCUMENT or at an END_ELEMENT named
        // DataContainerDef; the null-name test keeps equals from being called on an event with no
        // name.
        while ((_latestReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("DataContainerDef"))))
        {
            String sNode = _latestReaderVersion.getXmlReader().getName();
            // Called for every event, including those this class ignores, so the migration hook
            // sees each node name, which may be null, before Value is handled.
            MigrationDataFeedsDefinition.instance().manageNode(this, _latestReaderVersion, sNode);
  
            // The event-type test comes first, so sNode.equals only runs on start tags.
            if((_latestReaderVersion.getXmlReader().getEventType() == XmlEventType.START_ELEMENT) && (sNode.equals("Value")))
            {
                // Steps onto the element's content; if that event is not text, as for an element
                // with no content, nothing is added. The TEXT event consumed here is never passed
                // to manageNode, because the loop's next() moves past it.
                _latestReaderVersion.getXmlReader().next();
                if(_latestReaderVersion.getXmlReader().getEventType() == XmlEventType.TEXT)
                {
                    String value = _latestReaderVersion.getXmlReader().getText();
                    m_list_Value.add(value);                
                }
            }
        }
      }
    
      /**
       public method: is used to process the attribute of the XML document.
      */    
     public void processAttribute(XmlReaderVersion _latestReaderVersion) throws XmlException {        
       for (int i = 0; i < _latestReaderVersion.getXmlReader().getAttributeCount(); i++) {
            String prefixName = _latestReaderVersion.getXmlReader().getAttributePrefix(i);
            String attName = _latestReaderVersion.getXmlReader().getAttributeName(i);
            
            String finalName = prefixName != null ? prefixName:"";
            finalName += (prefixName != null && attName != null)? ":":"";
            finalName += attName != null ? attName:"";    
            MigrationDataFeedsDefinition.instance().manageAttribute(this, _latestReaderVersion, finalName, _latestReaderVersion.getXmlReader().getAttributeValue(i));
            
            // set reports unknown text by returning false, which is ignored here, so the new type
            // keeps its initial value of -1.
            if(finalName.equals("Type")) {   
                m_a_Type = new XMLDataContainerType();
                m_a_Type.set(_latestReaderVersion.getXmlReader().getAttributeValue(i));
            }else if(finalName.equals("min")) {   
                // The literal "INF" becomes positive infinity and "-INF" negative infinity, and any
                // other text is parsed as a double. A malformed value throws NumberFormatException,
                // and a missing min leaves 0.0.
                m_a_min = _latestReaderVersion.getXmlReader().getAttributeValue(i).equals("INF")?Double.POSITIVE_INFINITY:_latestReaderVersion.getXmlReader().getAttributeValue(i).equals("-INF")?Double.NEGATIVE_INFINITY:new Double(_latestReaderVersion.getXmlReader().getAttributeValue(i)).doubleValue(); 
            }else if(finalName.equals("max")) {   
                // Parsed the same way as min; the Double parse also accepts text such as "1e3",
                // giving 1000.0, or "NaN".
                m_a_max = _latestReaderVersion.getXmlReader().getAttributeValue(i).equals("INF")?Double.POSITIVE_INFINITY:_latestReaderVersion.getXmlReader().getAttributeValue(i).equals("-INF")?Double.NEGATIVE_INFINITY:new Double(_latestReaderVersion.getXmlReader().getAttributeValue(i)).doubleValue(); 
            }else if(finalName.equals("DimensionType")) {   
                m_a_DimensionType = new XMLDimensionType();
                m_a_DimensionType.set(_latestReaderVersion.getXmlReader().getAttributeValue(i));
            }else if(finalName.equals("AxisID")) {   
                m_a_AxisID = _latestReaderVersion.getXmlReader().getAttributeValue(i); 
            }else if(finalName.equals("MeasureValuesGroupID")) {   
                m_a_MeasureValuesGroupID = _latestReaderVersion.getXmlReader().getAttributeValue(i); 
            }      
       }
    }

    public void dump() {
       // Raises the shared indent so this element's lines nest under its parent's, and lowers it
       // at the end; the two steps must stay paired.
       Helper.indent++; 
       Helper.print("XMLDataContainerDef");
        Helper.print("Type",(m_a_Type != null)? m_a_Type.toString():"");
        Helper.print("min" , m_a_min);
        Helper.print("max" , m_a_max);
        Helper.print("DimensionType",(m_a_DimensionType != null)? m_a_DimensionType.toString():"");
        Helper.print("AxisID" , m_a_AxisID);
        Helper.print("MeasureValuesGroupID" , m_a_MeasureValuesGroupID);
        for(int i =0;i<m_list_Value.size();i++) {
          // Each loop pass prints one entry, so a list of n values is printed once each.
          Helper.print("Value",m_list_Value.get(i).toString()); 
        }
        Helper.println("XMLDataContainerDef ");
       Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException {
        // Attributes are written before any Value child, since an element's attributes precede its
        // content.
        if (m_a_Type != null) {
          xw.attribute(null,"Type",m_a_Type.toString());
        }
        // min and max have no null state, so they are written even when never read, as 0.0.
        xw.attribute(null,"min",m_a_min);
        xw.attribute(null,"max",m_a_max);
        if (m_a_DimensionType != null) {
          xw.attribute(null,"DimensionType",m_a_DimensionType.toString());
        }
        if (m_a_AxisID != null) {
          xw.attribute(null,"AxisID",m_a_AxisID);
        }
        if (m_a_MeasureValuesGroupID != null) {
          xw.attribute(null,"MeasureValuesGroupID",m_a_MeasureValuesGroupID);
        }

        for(int i = 0; i <  m_list_Value.size(); i++) {
            xw.startElement("Value");
            xw.text(m_list_Value.get(i).toString());
            xw.endElement("Value");
        }
    }
 
    public boolean equals(Object o) {
      XMLDataContainerDef obj = (XMLDataContainerDef)o;
         // Each reference field matches when both sides are the same reference, including both
         // null, or when the left side is non-null and equals the right.
         if(!((m_a_Type == obj.m_a_Type) || (m_a_Type != null && m_a_Type.equals(obj.m_a_Type)))) {
            return false;
        }
        else if (m_a_min != obj.m_a_min) {            
            return false;
        }
        else if (m_a_max != obj.m_a_max) {            
            return false;
        }
         if(!((m_a_DimensionType == obj.m_a_DimensionType) || (m_a_DimensionType != null && m_a_DimensionType.equals(obj.m_a_DimensionType)))) {
            return false;
        }
         if(!((m_a_AxisID == obj.m_a_AxisID) || (m_a_AxisID != null && m_a_AxisID.equals(obj.m_a_AxisID)))) {
            return false;
        }
         if(!((m_a_MeasureValuesGroupID == obj.m_a_MeasureValuesGroupID) || (m_a_MeasureValuesGroupID != null && m_a_MeasureValuesGroupID.equals(obj.m_a_MeasureValuesGroupID)))) {
            return false;
        }
         // Values must match in count and in order, so ["a","b"] and ["b","a"] are unequal.
         if (m_list_Value.size() != obj.m_list_Value.size()) {
            return false;
        }
    for(int i=0;i<m_list_Value.size();i++) {
         if(!(m_list_Value.get(i).equals(obj.m_list_Value.get(i)))) {
            return false;
        }
    }
       return true;
    }
}
