/*
 * Prompt parameter that keeps its name, value type, default values, a prompt group reference and a
 * group constraint, and reads and writes them as XML. Saving goes through saveContents, which
 * writes five child elements. Loading comes back through readElement for the three text elements
 * and through createMember for the two object elements, so the tag names on both sides must stay
 * the same.
 */
package com.renrotor.reports.crprompting;

import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.renrotor.reports.crprompting.xiobjectmodel.IPromptGroupConstraint;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Parameter
implements IParameter, IXMLSerializable
{
/**
 * Tag names for the five child elements; the methods below spell out the same strings as literals,
 * so a change has to be made in both places.
 */
private static final String nameTag = "Name";
private static final String valueTypeTag = "ValueType";
private static final String defaultValuesTag = "DefaultValues";
private static final String promptGroupRefTag = "PromptGroupRef";
private static final String constraintRefTag = "ConstraintRef";
private String name;
/**
 * Starts as STRING, so a parameter read from XML without a ValueType element keeps string values.
 */
private PromptValueType valueType = PromptValueType.STRING;
private IValues defaultValues;
private String promptGroupReference;
private IPromptGroupConstraint promptGroupConstraint;

public String getName()
{
	return name;
}

public void setName(String value)
{
	name = value;
}

public PromptValueType getValueType()
{
	return valueType;
}

public void setValueType(PromptValueType value)
{
	valueType = value;
}

public IValues getDefaultValues()
{
	return defaultValues;
}

public void setDefaultValues(IValues value)
{
	defaultValues = value;
}

public String getPromptGroupReference()
{
	return promptGroupReference;
}

public void setPromptGroupReference(String value)
{
	promptGroupReference = value;
}

public IPromptGroupConstraint getPromptGroupConstraint()
{
	return promptGroupConstraint;
}

public void setPromptGroupConstraint(IPromptGroupConstraint value)
{
	promptGroupConstraint = value;
}

public void startElement(String elName, Map properties, Attributes attributes)
{
}

public void endElement(String elName, Map properties)
{
}

/**
 * Called for object-valued children: ClassFactory builds the object from the element attributes,
 * and only ConstraintRef and DefaultValues store it. Other element names still get the object
 * returned, but it is not kept.
 */
public Object createMember(String elName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isNull)
{
	Object obj = ClassFactory.createObject(attributes, context, isNull);
	if(elName.equals("ConstraintRef"))
		promptGroupConstraint = (IPromptGroupConstraint)obj;
	else
	if(elName.equals("DefaultValues"))
		defaultValues = (IValues)obj;
	return obj;
}

/**
 * Called for text children; ValueType text goes through PromptValueType.fromName, and any element
 * name other than the three handled here is ignored.
 */
public void readElement(String elName, String value, Attributes attributes, Map properties)
{
	if(elName.equals("Name"))
		name = value;
	else
	if(elName.equals("ValueType"))
		valueType = PromptValueType.fromName(value);
	else
	if(elName.equals("PromptGroupRef"))
		promptGroupReference = value;
}

/**
 * Writes a root element named after this class, with its type properties, around the contents.
 */
public void save(XMLWriter writer, XMLSerializationContext context)
throws IOException
{
	String tag = XMLConverter.getXMLFromClassName(getClass().getName());
	writer.writeStartElement(tag, SerializationHelper.createTypeProperties(tag));
	saveContents(writer, context);
	writer.writeEndElement(tag);
}

/**
 * Writes this parameter as a child element under the caller's tag, for when it is nested inside
 * another object.
 */
public void save(XMLWriter writer, String tag, XMLSerializationContext context)
throws IOException
{
	writer.writeStartObjectElement(tag, "2", this, context);
	saveContents(writer, context);
	writer.writeEndElement(tag);
}

 /**
  * Writes in the order Name, ValueType, PromptGroupRef, ConstraintRef, DefaultValues; the
  * constraint must be null or IXMLSerializable because of the cast.
  */
 public void saveContents(XMLWriter writer, XMLSerializationContext context)
throws IOException
{
	writer.writeTextElement("Name", name, null);
	writer.writeEnumElement("ValueType", valueType, null);
	writer.writeTextElement("PromptGroupRef", promptGroupReference, null);
	writer.writeObjectElement((IXMLSerializable)promptGroupConstraint, "ConstraintRef", context);
	writer.writeObjectElement(defaultValues, "DefaultValues", context);
}
}
