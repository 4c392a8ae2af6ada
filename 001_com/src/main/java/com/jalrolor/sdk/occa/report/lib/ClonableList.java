/*
 * An ArrayList that can clone itself shallowly or deeply, compare its contents with another list
 * element by element, and read and write itself as XML. A deep copy clones each element that
 * implements IClone; other elements are shared. When saved, each element is written as an object
 * element under the tag from getElementTag. When read, createMember builds elements from the
 * attributes and appends those whose tag matches. A subclass can override getElementTag to change
 * that tag on both paths.
 */
package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ClonableList<E> extends ArrayList<E> implements IClone, IXMLSerializable
{

    private static final String elementTag = "Element";

    public ClonableList()
    {
    }

    public ClonableList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public ClonableList(Collection<E> collection)
    {
        super(collection);
    }

    public Object clone(boolean deep)
    {
        Object copy = null;

        try
        {
            // Reflection needs a no-argument constructor that is accessible here; if instantiation
            // fails, the exceptions are dropped and null is returned.
            copy = this.getClass().newInstance();
        }
        catch(InstantiationException e)
        {
        }
        catch(IllegalAccessException e)
        {
        }
        if(copy != null)
        {
            this.copyTo(copy, deep);
        }
        return copy;
    }

    public void copyTo(Object target, boolean deep)
    {
        // target must be a ClonableList, or the cast throws ClassCastException; its old contents
        // are cleared before the copy.
        ClonableList targetList = (ClonableList)target;
        targetList.clear();
        int size = this.size();
        ArrayList elements = new ArrayList();
        for(int index = 0; index < size; ++index)
        {
            Object element = this.get(index);
            // Only IClone elements are cloned, and only when deep is true; every other element,
            // including null, is shared by reference.
            if(element instanceof IClone && deep)
            {
                element = ((IClone)element).clone(deep);
                elements.add(element);
            }
            else
            {
                elements.add(element);
            }
        }
        targetList.addAll(elements);
    }

    /**
     * Returns false for null or a non-list argument. Order matters: same elements at different
     * positions do not match.
     */
    public boolean hasContent(Object obj)
    {
        if(!(obj instanceof ClonableList))
        {
            return false;
        }
        ClonableList other = (ClonableList)obj;
        int size = other.size();
        if(this.size() != size)
        {
            return false;
        }
        for(int index = 0; index < size; ++index)
        {
            Object element = this.get(index);
            Object otherElement = other.get(index);
            // IClone elements are compared by content through CloneUtil.hasContent, and other
            // elements through CloneUtil.equalObjects.
            if(element instanceof IClone)
            {
                if(!CloneUtil.hasContent(element, otherElement))
                {
                    return false;
                }
            }
            else if(!CloneUtil.equalObjects(element, otherElement))
            {
                return false;
            }
        }
        return true;
    }

    public int findIndexOf(Object obj)
    {
        if(obj == null)
        {
            return -1;
        }
        // A match by equals is tried first; only if that fails and obj is an IClone are the
        // elements checked by content, and the first match is returned.
        int index = this.indexOf(obj);
        if(index != -1)
        {
            return index;
        }
        if(!(obj instanceof IClone))
        {
            return -1;
        }
        IClone cloneable = (IClone)obj;
        int size = this.size();
        for(index = 0; index < size; ++index)
        {
            // Content matching finds an element's clone(true) copy even when that copy's equals is
            // the identity-based one from Object.
            if(cloneable.hasContent(this.get(index)))
            {
                return index;
            }
        }
        return -1;
    }

    protected String getElementTag()
    {
        // Override this to change the element tag used by both createMember and saveContents.
        return "Element";
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        // The object is built from the attributes and returned whatever the tag is, but it is
        // added to the list only under the element tag.
        Object created = ClassFactory.createObject(attributes, context, flags);
        String tagName = name;
        String expectedTag = this.getElementTag();
        if(tagName.equals(expectedTag))
        {
            // The cast is unchecked, so the created object's type is not checked against E here.
            this.add((E)created);
        }
        return created;
    }

    public void endElement(String name, Map map)
    {
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String className = this.getClass().getName();
        String xmlName = XMLConverter.getXMLFromClassName(className);
        String headerName = xmlName;
        Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(headerName);
        // The root element is named after the class's XML name, so each subclass gets its own root
        // tag.
        writer.writeStartElement(xmlName, headerAttributes);
        this.saveContents(writer, context);
        writer.writeEndElement(xmlName);
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException
    {
        String elementName = name;
        String version = "2";
        writer.writeStartObjectElement(elementName, version, this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String tagName = this.getElementTag();
        Iterator iterator = this.iterator();
        while(iterator.hasNext())
        {
            // Every element must implement IXMLSerializable, or this cast throws
            // ClassCastException.
            IXMLSerializable element = (IXMLSerializable)iterator.next();
            writer.writeObjectElement(element, tagName, context);
        }
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }
}
