/*
 * List of prompt meta objects that saves itself as a sequence of MetaObject child elements and
 * rebuilds itself from them. Each element is written through its own tagged save. On reading,
 * createMember receives each MetaObject child, builds it with ClassFactory and appends it, so
 * loading into a list that already holds entries adds to them.
 */
package com.renrotor.reports.crprompting;

import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptMetaObjects
extends ArrayList<IPromptMetaObject> 
implements IXMLSerializable, IPromptMetaObjects
{
private static final String metaObjectTag = "MetaObject";

public IPromptMetaObjects deepClone() {
	PromptMetaObjects result = new PromptMetaObjects();
	for(int i = 0; i < size(); i++)
		result.add(get(i));
	return result;
}

/**
 * An element with another name, or a null object from ClassFactory, is returned but not added.
 */
public Object createMember(String elementName, Attributes attributes,
		XMLSerializationContext context, Map map, boolean[] aflag) {
	Object obj = ClassFactory.createObject(attributes, context, aflag);
	if(elementName.equals("MetaObject") && obj != null)
		add((IPromptMetaObject)obj);
	return obj;
}

public void endElement(String elementName, Map map) {
}

public void readElement(String elementName, String object, Attributes attributes,
		Map map) {
}

public void save(XMLWriter writer, XMLSerializationContext context)
		throws IOException {
	String tag = XMLConverter.getXMLFromClassName(getClass().getName());
	writer.writeStartElement(tag, SerializationHelper.createTypeProperties(tag));
	saveContents(writer, context);
	writer.writeEndElement(tag);
}

public void save(XMLWriter writer, String str,
		XMLSerializationContext context) throws IOException {
	writer.writeStartObjectElement(str, "2", this,
			context);
	saveContents(writer, context);
	writer.writeEndElement(str);
}

/**
 * The cast always succeeds because IPromptMetaObject extends IXMLSerializable. Elements are
 * written in list order, which is the order in which createMember appends them when they are read
 * back.
 */
public void saveContents(XMLWriter writer, XMLSerializationContext context)
		throws IOException {
	int size = size();
	for(int i = 0; i < size; i++)
		((IXMLSerializable)get(i)).save(writer, "MetaObject", context);
}

public void startElement(String str, Map map, Attributes attributes) {
}

}
