/*
 * Stores one logical operator string in a filter and turns it into plain text, display text and
 * XML. The operator changes only through setOperator, which hands the assignment to the inherited
 * controllableMixin. copyTo and the copy constructor both use that setter on the target. Reading
 * takes an Operator text element, and saving writes the same element back.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * OperatorFilterItem.
 * 
 * A filter item holding an operator such as AND or OR.
 * 
 */

public class OperatorFilterItem extends FilterItem implements IOperatorFilterItem, IClone, IXMLSerializable  {
	
	private String m_operator = null;
	
	public OperatorFilterItem(IOperatorFilterItem source) {
		super();
		// Copies from the source through the source's own copyTo, with deep set to true.
		source.copyTo(this, true);
	}
	
	public OperatorFilterItem() {
		super();
	}

	public Object clone(boolean deep) {
		OperatorFilterItem clone = new OperatorFilterItem();
		copyTo(clone, deep);
		return clone;
	}
	
	public String computeText() {
		// Pads the operator with one space on each side, so AND becomes AND with a space before
		// and after. A null operator gives just two spaces.
		StringBuffer sb = new StringBuffer();
		sb.append(" ");
		if (m_operator != null) 
		{
			sb.append(m_operator);
		} 
		sb.append(" ");		
		return sb.toString();
	}
	
	public void copyTo(Object clone, boolean deep) {
		// Any target that is not an IOperatorFilterItem throws ClassCastException. Only the
		// operator string is copied, so deep has no effect.
		if (!(clone instanceof IOperatorFilterItem))
			throw new ClassCastException();
		else {
			IOperatorFilterItem typedClone = (IOperatorFilterItem) clone;
			typedClone.setOperator(m_operator);
		}
	}
	
	public Object createMember(
		String tag,
		Attributes attribs,
		XMLSerializationContext context,
		Map idToObject,
		boolean[] needAnotherPass) {
			return null;
	}
	
	public String displayText(FieldDisplayNameType displayNameType, Locale locale) {
		// Null gives an empty string. OR and AND, in any letter case, are replaced by the locale's
		// resource strings Str_Or and Str_And. Any other operator is returned unchanged.
		if (m_operator == null) {
			return "";
		}
		else if (m_operator.equalsIgnoreCase("OR")) {
			return SDKResourceManager.getString("Str_Or", locale);	
		} else if (m_operator.equalsIgnoreCase("AND")) {
			return SDKResourceManager.getString("Str_And", locale);	
		} else {
			return m_operator;
		}

	}
			
	public void endElement(String tag, Map idToObject) {
	}
		
	public String getOperator() {
		return m_operator;
	}
		
	public boolean hasContent(Object o) {
		if (o == null) { 
			return false; 
		}
		if (!(o instanceof IOperatorFilterItem)) { 
			return false; 
		}
		IOperatorFilterItem other = (IOperatorFilterItem) o;
		// Operators are compared ignoring case, so an item holding and matches one holding AND. A
		// null argument or a non-IOperatorFilterItem gives false.
		if (!CloneUtil.equalStringsIgnoreCase(m_operator, other.getOperator())) { 
			return false; 
		}
		return true;
	}
	
	public void readElement(String tag, String value, Attributes attribs, Map idToObject) {
	if (tag.equals("Operator"))
	{               
		m_operator = value;
	}
	}
			
	public void save(XMLWriter ds, XMLSerializationContext context) throws IOException {
		String firstTagName = XMLConverter.getXMLFromClassName(getClass().getName());
		// The element name is a fixed literal. firstTagName, built from the class name, is used
		// only for the header attributes.
		ds.writeStartElement("PriteRio.OperatorFilterItem", XMLSerializationHelper.getHeaderAttributes(firstTagName));
		saveContents(ds, context);
		ds.writeEndElement("PriteRio.OperatorFilterItem");
	}
		
	public void save(XMLWriter ds, String tag, XMLSerializationContext context) throws IOException {
		ds.writeStartObjectElement(tag,	"2", this, context);
		saveContents(ds, context);
		ds.writeEndElement(tag);
	}

	public void saveContents(XMLWriter ds, XMLSerializationContext context) throws IOException {
		ds.writeTextElement("Operator", m_operator, null);
	}

	public void setOperator(final String operator) {
		// The assignment is wrapped in an IChange and handed to the inherited controllableMixin
		// instead of being written directly.
		this.controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				m_operator = operator;
			}
		});
	}
		
	public void startElement(String tag, Map idToObject, Attributes attribs) {
	}
}
