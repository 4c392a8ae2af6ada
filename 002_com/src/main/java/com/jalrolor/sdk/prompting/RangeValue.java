/*
 * Represents one range value: optional lower and upper bound strings, a bound type for each side,
 * and a null flag. copyTo and hasContent both work through the IRangeValue interface, so they
 * accept any implementation and not only this class. clone builds a fresh instance and fills it
 * through copyTo. Reading sets fields from named text elements in readElement. Both save overloads
 * delegate to saveContents, which writes the five fields in a fixed order.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RangeValue
implements IRangeValue, IXMLSerializable, IClone{
	
	
	public java.lang.String getLowerBound(){
		return m_lowerBound;
		
	}
	
	public void setLowerBound(java.lang.String val){
		m_lowerBound = val;
		
	}
	
	public java.lang.String getUpperBound(){
		return m_upperBound;
		
	}
	
	public void setUpperBound(java.lang.String val){
		m_upperBound = val;
		
	}
		
	public boolean getIsNull(){
		return m_isNull;
		
	}
	
	public void setIsNull(boolean val){
		m_isNull = val;
		
	}
		
	public RangeValueBoundType getUpperBoundType(){
		return m_upperBoundType;
		
	}
	
	public void setUpperBoundType(RangeValueBoundType val){
		m_upperBoundType = val;
		
	}
	

	public RangeValueBoundType getLowerBoundType(){
		return m_lowerBoundType;
		
	}
	
	public void setLowerBoundType(RangeValueBoundType val){
		m_lowerBoundType = val;
		
	}
	

	/**
	 * The deep flag is passed on, but copyTo does not consult it, since every field is a string, a
	 * boolean or a shared bound-type constant.
	 */
	public Object clone(boolean deep){
		RangeValue toReturn = new RangeValue();
		this.copyTo(toReturn, deep);
		return toReturn;
		
	}
	
	/**
	 * Null is rejected with NullPointerException and a non-IRangeValue with ClassCastException
	 * before any setter runs, so a failed call leaves the target untouched.
	 */
	public void copyTo(Object to ,boolean deep){
		
		if(to==null){
			throw new NullPointerException();
		}
		if(!(to instanceof IRangeValue)){
			throw new ClassCastException();
		}
		IRangeValue toCopy = (IRangeValue) to;
		
		toCopy.setIsNull(m_isNull);
		toCopy.setLowerBound(m_lowerBound);
		toCopy.setUpperBound(m_upperBound);
		toCopy.setLowerBoundType(m_lowerBoundType);
		toCopy.setUpperBoundType(m_upperBoundType);
		
	}

	/**
	 * Compares content field by field rather than identity, and returns false for null or a
	 * non-IRangeValue. Bound strings are compared with CloneUtil.equalStrings, and bound types are
	 * compared with != by reference. That works because every RangeValueBoundType is one of three
	 * shared constants.
	 */
	public boolean hasContent(Object obj){
		
		if(obj==null){
			return false;
		}
		if(!(obj instanceof IRangeValue)){
			return false;
		}
		IRangeValue cmp = (IRangeValue) obj;
		
		if(m_isNull != cmp.getIsNull())          
			return false;
		else if(!CloneUtil.equalStrings(m_lowerBound, cmp.getLowerBound()))
			return false;
		else if(!CloneUtil.equalStrings(m_upperBound, cmp.getUpperBound()))
			return false;
		else if(m_lowerBoundType != cmp.getLowerBoundType())
			return false;
		else if(m_upperBoundType != cmp.getUpperBoundType())
			return false;
		
		return true;
	}
	
	/**
	 * The defaults are not null, both bounds null and both bound types noBound, so a new instance
	 * has no limit on either side.
	 */
	private boolean m_isNull = false;
	private String m_lowerBound;
	private String m_upperBound;
	private RangeValueBoundType m_upperBoundType = RangeValueBoundType.noBound;
	private RangeValueBoundType m_lowerBoundType = RangeValueBoundType.noBound;

	/**
	 * This is the root element name for the single-argument save; the element names below must
	 * match between readElement and saveContents.
	 */
	private static final String XML_RANGEVALUE_TYPENAME = "RangeValue";     
	private static final String XML_VALUE_ISNULL = "IsNull";
	private static final String XML_RANGEVALUE_LOWERBOUND = "LBound";
	private static final String XML_RANGEVALUE_UPPERBOUND = "UBound";
	private static final String XML_RANGEVALUE_LOWERBOUNDTYPE = "LBoundType";
	private static final String XML_RANGEVALUE_UPPERBOUNDTYPE = "UBoundType";


public void startElement(String name, Map objects, Attributes attributes)
{
}

public void endElement(String name, Map objects)
{
}

public Object createMember(
    String name,
    Attributes attributes,
	XMLSerializationContext context,
    Map objects,
    boolean[] found)
{
    // There are no child objects, because every field is a plain text element handled by
    // readElement.
    return null;
}

public void readElement(String name, String value, Attributes attributes, Map objects)
{
	// IsNull is parsed with XMLConverter.getBoolean, and element names not listed here are
	// ignored.
	if(name.equals(XML_VALUE_ISNULL)){
		m_isNull = XMLConverter.getBoolean(value);
	}
	else if (name.equals(XML_RANGEVALUE_LOWERBOUND)) 
	{
		m_lowerBound = value;
	} 
	else if (name.equals(XML_RANGEVALUE_UPPERBOUND)) 
	{
		m_upperBound = value;
	} 
	else if (name.equals(XML_RANGEVALUE_LOWERBOUNDTYPE)) 
	{
		// from_string accepts only Unbounded, Exclusive or Inclusive, so any other text in
		// LBoundType or UBoundType throws IndexOutOfBoundsException out of readElement.
		m_lowerBoundType = RangeValueBoundType.from_string(value);
	} 
	else if (name.equals(XML_RANGEVALUE_UPPERBOUNDTYPE)) 
	{
		m_upperBoundType = RangeValueBoundType.from_string(value);
	} 
}

/**
 * Save the XML of this object into an XML writer. This will write the xml as though
 * it is the root document.
 * 
 */
public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
{
	// The class-derived name is used only for the header attributes, while the tags use the fixed
	// RangeValue name.
	String name = XMLConverter.getXMLFromClassName(this.getClass().getName());
	Attributes header = XMLSerializationHelper.getHeaderAttributes(name);
	writer.writeStartElement(XML_RANGEVALUE_TYPENAME,header);
	
	saveContents(writer,context);

	writer.writeEndElement(XML_RANGEVALUE_TYPENAME);

}

public void save(XMLWriter writer,String elementName,  XMLSerializationContext context)	throws IOException
{
	writer.writeStartObjectElement(elementName,"2",this, context);
	
	saveContents(writer,context);
	
	writer.writeEndElement(elementName);
}

public void saveContents(XMLWriter writer,XMLSerializationContext  context)
 throws IOException
{
    // Bound types go through writeEnumElement, and the order here is the order in which the fields
    // appear in the output.
    writer.writeBooleanElement(XML_VALUE_ISNULL, this.m_isNull, null);
    writer.writeTextElement(XML_RANGEVALUE_LOWERBOUND, this.m_lowerBound, null);
    writer.writeTextElement(XML_RANGEVALUE_UPPERBOUND, this.m_upperBound, null);
    writer.writeEnumElement(XML_RANGEVALUE_LOWERBOUNDTYPE,this.m_lowerBoundType,null);
    writer.writeEnumElement(XML_RANGEVALUE_UPPERBOUNDTYPE,this.m_upperBoundType,null);
}

}
