/*
 * Extends a formula language object with a value type and adds that field to the inherited clone,
 * comparison and XML paths. copyTo, hasContent, readElement and saveContents each run the
 * base-class step first and then handle valueType, so the base fields and this field travel
 * together. On save the ValueType element follows the base content, and on read it is matched by
 * name after the base class has seen the same element.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject
	implements IFormulaLanguageFunctionArgumentObject, IClone, IXMLSerializable {
	/**
	 * Stays null until it is set, copied in or read from XML.
	 */
	private FormulaValueType valueType;

	// IFormulaLanguageFunctionArgumentObject
	public FormulaValueType getFormulaValueType ()
	{
		return valueType;
	}
	public void setFormulaValueType (FormulaValueType value)
	{
		valueType = value;
	}


	// IClone
	public Object clone(boolean deep) {
		FormulaLanguageFunctionArgumentObject res = new FormulaLanguageFunctionArgumentObject();
		copyTo(res, deep);
		return res;
	}
	public void copyTo(Object obj, boolean deep) {
		// The base fields are copied before the type check, so a target that passes the base copy
		// but is not this class has its base fields updated before ClassCastException is thrown.
		super.copyTo(obj, deep);
        if (!(obj instanceof FormulaLanguageFunctionArgumentObject)) throw new ClassCastException();
        FormulaLanguageFunctionArgumentObject val = (FormulaLanguageFunctionArgumentObject) obj;
		val.setFormulaValueType(valueType);
	}
	public boolean hasContent (Object obj) {
		if (obj==null) return false;
        if (!(obj instanceof IFormulaLanguageObject)) return false;
        // The base-class fields must match before the value type is looked at.
        if (!super.hasContent((IFormulaLanguageObject)obj)) return false;
        if (!(obj instanceof IFormulaLanguageFunctionArgumentObject)) return false;
        IFormulaLanguageFunctionArgumentObject val = (IFormulaLanguageFunctionArgumentObject) obj;

        // The value types are compared through CloneUtil.equalObjects rather than a direct equals
        // call on the field.
        if (!CloneUtil.equalObjects(valueType,val.getFormulaValueType())) return false;
        return true;
	}


	// IXMLSerializable
	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext ctx, Map idrefs, boolean badrefs[]) {
        return null;
	}
	public void endElement (String elementName, Map idrefs) {}
	public void readElement (String elementName, String characters, Attributes attrs, Map idrefs) {
		// The base class reads its own elements first; every element name is offered to it before
		// the ValueType test.
		super.readElement(elementName, characters, attrs, idrefs);
		if (elementName.equals("ValueType"))
			valueType = FormulaValueType.from_string (characters);
	}
	public void save (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());
		writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void save (XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(tag, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(tag);
	}
	public void saveContents (XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		super.saveContents(writer, ctx);
		// Written after the base content, so it is the last element of this object's output.
		writer.writeEnumElement("ValueType",valueType,null);
	}
	public void startElement(String tag, Map idrefs, Attributes attrs) {}

}
