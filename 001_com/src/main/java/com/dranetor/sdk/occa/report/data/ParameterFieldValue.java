/*
 * Abstract base for parameter values; it adds an optional description to what Value provides.
 * readElement and saveContents let Value handle its own content first and then handle a
 * Description text element. setDescription goes through makeChange on the inherited controllable.
 * copyTo and hasContent work only on the description, and each subclass supplies clone.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A parameter field value with an optional description.
 */

public abstract class ParameterFieldValue extends Value implements IParameterFieldValue, IClone  {
	
	private String m_description = null;
	
	public ParameterFieldValue() {
		super();
	}

	public abstract Object clone(boolean deep) ;
	
	
	public void copyTo(Object clone, boolean deep) {
		// A target that is not an IParameterFieldValue throws ClassCastException. Only the
		// description is copied, through the target's setDescription, so deep has no effect.
		if (!(clone instanceof IParameterFieldValue))
			throw new ClassCastException();
		else {
			IParameterFieldValue typedClone = (IParameterFieldValue) clone;
			typedClone.setDescription(m_description);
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
	
	public void endElement(String tag, Map idToObject) {
	}
	
	public String getDescription() {
		return m_description;
	}
		
	public boolean hasContent(Object o) {
		if (o == null) { 
			return false; 
		}
		if (!(o instanceof IParameterFieldValue)) { 
			return false; 
		}
		IParameterFieldValue other = (IParameterFieldValue) o;
		// Only descriptions are compared, case-sensitively, so two values that differ in anything
		// else can still match. A null argument or a non-IParameterFieldValue gives false.
		if (!CloneUtil.equalStrings(m_description, other.getDescription())) { 
			return false; 
		}
		return true;
	}
	
	public void readElement(String tag, String value, Attributes attribs, Map idToObject) {
		// Value reads its own tags first, then a Description tag is taken as raw text.
		super.readElement(tag, value, attribs, idToObject);

		if (tag.equals("Description"))
		{
			m_description = value;
		}
	}
			
	public void save(XMLWriter ds, XMLSerializationContext context) throws IOException {
		String firstTagName = XMLConverter.getXMLFromClassName(getClass().getName());
		// The element name is a fixed literal. firstTagName, built from the class name, is used
		// only for the header attributes.
		ds.writeStartElement("PriteRio.ParameterFieldValue", XMLSerializationHelper.getHeaderAttributes(firstTagName));
		saveContents(ds, context);
		ds.writeEndElement("PriteRio.ParameterFieldValue");
	}
		
	public void save(XMLWriter ds, String tag, XMLSerializationContext context) throws IOException {
		ds.writeStartObjectElement(tag,	"2", this, context);
		saveContents(ds, context);
		ds.writeEndElement(tag);
	}
		
	public void saveContents(XMLWriter ds, XMLSerializationContext context) throws IOException {
		// Value's content is written first, and Description comes last.
		super.saveContents(ds, context);
		ds.writeTextElement("Description", m_description, null);
	}

	public void setDescription(final String description) {
		this.controllable.makeChange(new IChange() { public void run() { m_description = description; }});
	}	
		
	public void startElement(String tag, Map idToObject) {
	}
}
