/*
 * Wrapper that ties one prompt object to a URI, a description and a CRPromptObjectType, plus a
 * PropertyBag of extra settings, and moves all of these to and from XML. The URI is written as ID,
 * the name as Desc and the type as its toString name, and the bag and the wrapped object are
 * written as child objects. On reading, this class takes the ID, Desc and Type text itself. The
 * Name and Value text and every end tag are handed on to the bag, and createMember replaces the
 * bag and the object with the ones built from the stream.
 */
package com.renrotor.reports.crprompting;

import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IValues;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptMetaObject
implements IPromptMetaObject
{
private static final String idTag = "ID";
private static final String descTag = "Desc";
private static final String typeTag = "Type";
private static final String objectTag = "Object";
private static final String propertiesTag = "Properties";
private static final String nameTag = "Name";
private static final String valueTag = "Value";
private String uri;
private String name;
private CRPromptObjectType type;
private Object object;
/**
 * Both constructors create an empty bag, so the property methods work before any XML is read.
 */
private PropertyBag properties;

public PromptMetaObject()
{
	properties = new PropertyBag();
}

public PromptMetaObject(String pName, CRPromptObjectType pType, Object pObject)
{
	properties = new PropertyBag();
	uri = null;
	name = pName;
	type = pType;
	object = pObject;
}

/**
 * Copies the URI, name and type as they are. A wrapped LOV network or value set is cloned with
 * clone(true), any other object is shared with the clone, and the property bag is cloned with
 * clone(true).
 */
public IPromptMetaObject deepClone()
{
	PromptMetaObject result = new PromptMetaObject();
	result.uri = uri;
	result.name = name;
	result.type = type;
	if(object instanceof ILOVNetwork)
		result.object = ((ILOVNetwork)object).clone(true);
	else
	if(object instanceof IValues)
		result.object = ((IValues)object).clone(true);
	else
		result.object = object;
	result.properties = (PropertyBag)properties.clone(true);
	return result;
}

public String getURI()
{
	return uri;
}

public void setURI(String value)
{
	uri = value;
}

public String getName()
{
	return name;
}

public void setName(String value)
{
	name = value;
}

public CRPromptObjectType getType()
{
	return type;
}

public void setType(CRPromptObjectType value)
{
	type = value;
}

public Object getObject()
{
	return object;
}

public void setObject(Object value)
{
	object = value;
}

public Object getProperty(String key)
{
	return properties.get(key);
}

public void setProperty(String key, Object value)
{
	properties.put(key, value);
}

public int getNumProperties()
{
	return properties.size();
}

public void removeProperty(String key)
{
	properties.remove(key);
}

public void removeAllProperties()
{
	properties.clear();
}

public boolean hasProperty(String key)
{
	return properties.containsKey(key);
}

public void save(XMLWriter writer, XMLSerializationContext context)
throws IOException
{
	String tag = XMLConverter.getXMLFromClassName(getClass().getName());
	writer.writeStartElement(tag, SerializationHelper.createTypeProperties(tag));
	saveContents(writer, context);
	writer.writeEndElement(tag);
}

public void save(XMLWriter writer, String tag, XMLSerializationContext context)
throws IOException
{
	writer.writeStartObjectElement(tag, "2", this, context);
	saveContents(writer, context);
	writer.writeEndElement(tag);
}

public void saveContents(XMLWriter writer, XMLSerializationContext context)
throws IOException
{
	writer.writeTextElement("ID", getURI(), null);
	writer.writeTextElement("Desc", getName(), null);
	// The type is written as its toString name, which readElement turns back through
	// CRPromptObjectType.fromString; for example, crLovds is written as "CRLOVDS". A null type
	// writes null text.
	writer.writeTextElement("Type", getType() == null ? null : getType().toString(), null);
	writer.writeObjectElement(properties, "Properties", context);
	// The wrapped object must be null or IXMLSerializable because of the cast.
	writer.writeObjectElement((IXMLSerializable)object, "Object", context);
}

public void startElement(String elName, Map properties, Attributes attributes)
{
}

/**
 * Name here is a property name inside the bag, not this object's name, which travels as Desc. The
 * parameter named properties is the stream's map, so the bag field is reached through
 * this.properties.
 */
public void readElement(String elName, String value, Attributes attributes, Map properties)
{
	if(elName.equals("ID"))
		setURI(value);
	else
	if(elName.equals("Desc"))
		setName(value);
	else
	if(elName.equals("Type"))
		setType(CRPromptObjectType.fromString(value));
	else
	if(elName.equals("Name"))
		this.properties.readElement(elName, value, attributes, properties);
	else
	if(elName.equals("Value"))
		this.properties.readElement(elName, value, attributes, properties);
}

public Object createMember(String elName, Attributes attributes, XMLSerializationContext context, Map properties, boolean[] isNull)
{
	Object result = ClassFactory.createObject(attributes, context, isNull);
	if(elName.equals("Properties"))
		this.properties = (PropertyBag)result;
	else
	if(elName.equals("Object"))
		object = result;
	return result;
}

/**
 * Every end tag is passed to the bag so it can finish any property it is collecting.
 */
public void endElement(String elName, Map properties)
{
	this.properties.endElement(elName, properties);
}

/**
 * A null target is ignored. Each key of this bag is put into the target's bag, which overwrites an
 * entry with the same key and leaves the target's other entries in place.
 */
public void copyPropertiesTo(IPromptMetaObject designMetaObject)
{
	if(designMetaObject == null)
		return;
	for(Iterator iterator = properties.keySet().iterator(); iterator.hasNext();)
	{
		Object key = iterator.next();
		designMetaObject.getProperties().put(key, properties.get(key));
	}

}

/**
 * Returns the bag itself, so changes made through it change this object.
 */
public PropertyBag getProperties()
{
	return properties;
}
}
