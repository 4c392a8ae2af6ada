package com.jalrolor.sdk.occa.report.lib;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class ClonableList<E> extends ArrayList<E> implements IClone, IXMLSerializable
{
    private static final Logger logger = Logger.getLogger(ClonableList.class);
    private static final String ELEMENT_TAG = "Element";

    public ClonableList()
    {
    }

    public ClonableList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public ClonableList(Collection<E> col)
    {
        super(col);
    }

    /**
     * @see IClone#clone
     */
    public Object clone(boolean deepCopy)
    {
        Object copy = null;
        try
        {
            // Needs an accessible no-arg constructor on the runtime subclass. Otherwise the error
            // is logged and clone returns null.
            copy = getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            logger.error("[JLin]", e);
        }
        catch (IllegalAccessException e)
        {
            logger.error("[JLin]", e);
        }
        if (copy != null) {
            copyTo(copy, deepCopy);
        }
        return copy;
    }

    /**
     * @see IClone#copyTo
     */
    public void copyTo(Object copyObj, boolean deepCopy) {
        ClonableList<E> copy = (ClonableList<E>)copyObj;

        // The target's old elements are discarded before copying.
        copy.clear();

        int count = size();

        ArrayList<Object> newList = new ArrayList<Object>();
        for (int i = 0; i < count; ++i)
        {
            Object thisObj = get(i);
            // An element is cloned only when deepCopy is set and it implements IClone. Every other
            // element is shared between both lists.
            Object copyObj2 = (thisObj instanceof IClone && deepCopy) ? ((IClone)thisObj).clone(deepCopy) : thisObj;
            newList.add(copyObj2);
        }

        ((ClonableList)copy).addAll(newList);
    }

    /**
     * @see IClone#hasContent
     */
    public boolean hasContent(Object obj) {

        // Null or anything but a ClonableList gives false. The comparison is order-sensitive and
        // element by element.
        if (!(obj instanceof ClonableList))
            return false;
        ClonableList<E> c = (ClonableList<E>)obj;

        int objSize = c.size();
        if (size() != objSize)
            return false;

        for (int i = 0; i < objSize; ++i)
        {
            Object thisObj = get(i);
            Object compObj = c.get(i);

            // IClone elements are compared by content. All others use CloneUtil.equalObjects.
            if ((thisObj instanceof IClone))
            {
                if (!(CloneUtil.hasContent(thisObj, compObj)))
                    return false;
            }
            else if (!CloneUtil.equalObjects(thisObj, compObj))
                return false;
        }

        return true;
    }

    /**
     * Finds the index for the Object.  If the class implements IClone find uses hasContent to test for equality.
     *
     * @param object Object to find.
     * @return index of object if not found then -1
     */
    public int findIndexOf(Object object) {
        if (object == null) {
            return -1;
        }

        //does a normal search
        int index = this.indexOf(object);
        // The hasContent scan runs only when equals finds nothing and the object implements
        // IClone. It returns the first index that matches.
        if (index == -1) {
            //and then if not found uses clone if supported
            if (object instanceof IClone) {
                // not found by equality, but it implements IClone
                // so loop through and use hasContent
                IClone lookingFor = (IClone) object;
                int size = this.size();
                for (int i = 0; i < size; i++) {
                    if (lookingFor.hasContent(this.get(i))) {
                        return i;
                    }
                }
            }
        } else {
            return index;
        }

        //well we couldn't find it...
        return -1;
    }

    /**
     * This method gets the elements to iterate over and also used
     * to determine what EType is used in SAX stream
     *
     * @return the name of the XML element being iterated
     */
    protected String getElementTag()
    {
        return ELEMENT_TAG;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.jalrolor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
     */
    public Object createMember(String tag, Attributes refs, XMLSerializationContext xmlContext, Map memberList, boolean[] isClosed)
    {
        // The object is built for every tag but added to the list only for the element tag. It is
        // returned either way.
        Object obj = ClassFactory.createObject(refs, xmlContext, isClosed);
        if (tag.equals(getElementTag()))
            add((E)obj);
        return obj;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
     */
    public void endElement(String arg0, Map arg1)
    {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
     */
    public void readElement(String arg0, String arg1, Attributes arg2, Map arg3)
    {
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        String tag = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(tag, SerializationHelper.getHeaderAttributes(tag));
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    }


    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter, java.lang.String, com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String tag, XMLSerializationContext xmlContext) throws IOException {

        writer.writeStartObjectElement(tag, "2", this, xmlContext);
        saveContents(writer, xmlContext);
        writer.writeEndElement(tag);
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#saveContents(com.jalrolor.xml.serialization.XMLWriter, com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext xmlContext) throws IOException {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            // Every element must implement IXMLSerializable, or this cast throws
            // ClassCastException while saving.
            IXMLSerializable s = (IXMLSerializable)iter.next();
            writer.writeObjectElement(s, getElementTag(), xmlContext);
        }
    }

    /* (non-Javadoc)
     * @see com.jalrolor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
     */
    public void startElement(String arg0, Map arg1, Attributes arg2)
    {
    }
}
