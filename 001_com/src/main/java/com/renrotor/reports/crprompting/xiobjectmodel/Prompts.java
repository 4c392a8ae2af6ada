/*
 * Keeps an ordered list of prompts that can be searched by UUID, deep-cloned, and saved to and
 * rebuilt from XML. Reading appends each factory-built Prompt element to the end of the list
 * through createMember. saveContents writes one Prompt element per entry in index order, so a save
 * followed by a read keeps the order.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.xml.sax.Attributes;

public class Prompts extends ClonableList<IPrompt> implements IPrompts
{
	private static final String promptKey = "Prompt";

	public IPrompt findPrompt(UUID promptId)
	{
		// A linear scan returns the first prompt whose UUID equals promptId, or null when none
		// matches. Every prompt must have a non-null UUID, because equals is called on it.
		Iterator promptIterator = iterator();
		while (promptIterator.hasNext())
		{
			IPrompt prompt = (IPrompt)promptIterator.next();
			if (prompt.getUUID().equals(promptId))
			{
				return prompt;
			}
		}
		return null;
	}

	public void startElement(String name, Map keyTypeMapping, Attributes attribs)
	{
	}

	public Object createMember(String name, Attributes attribs, XMLSerializationContext serializationContext, Map keyTypeMapping, boolean[] createdByFactory)
	{
		Object obj = ClassFactory.createObject(attribs, serializationContext, createdByFactory);

		// Other element names and null results are returned without being added. The cast throws
		// ClassCastException if a Prompt element builds something that is not an IPrompt.
		if (name.equals("Prompt") && (obj != null))
		{
			IPrompt prompt = (IPrompt)obj;
			add(prompt);
		}
		return obj;
	}

	public void endElement(String name, Map keyTypeMapping) {
	}

	public void readElement(String name, String content, Attributes attribs, Map keyTypeMapping) {
	}

	public void save(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		String namespace = XMLConverter.getXMLFromClassName(getClass().getName());
		writer.writeStartElement("Prompt", SerializationHelper.createTypeProperties(namespace));
		saveContents(writer, context);
		writer.writeEndElement("Prompt");
	}

	public void save(XMLWriter writer, String tag, XMLSerializationContext context)
			throws IOException
	{
		writer.writeStartObjectElement(tag, "2", this,
				context);
		saveContents(writer, context);

		writer.writeEndElement(tag);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		int size = size();
		for (int n = 0; n < size; n++)
		{
			IPrompt prompt = get(n);

			prompt.save(writer, "Prompt", context);
		}
	}

	public IPrompts deepClone() {
		IPrompts prompts = new Prompts();
		// Each element's clone(true) result is added to a fresh Prompts list in index order.
		for (int i = 0; i < size(); i++) {
			prompts.add((IPrompt)get(i).clone(true));
		}
		return prompts;
	}

	public void copyTo(Object obj, boolean bChildren) {
		super.copyTo((Prompts)obj, bChildren);
	}

	public boolean hasContent(Object obj) {
		// Null or any object that is not a Prompts gives false before the superclass comparison
		// runs.
		if (!(obj instanceof Prompts)) {
			return false;
		}

		if (!super.hasContent((Prompts)obj)) {
			return false;
		}

		return true;
	}
}
