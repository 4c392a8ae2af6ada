package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Base class used to create a list of IClone objects
 *
 */
public class ClonableList<E> extends ArrayList<E> implements IClone, IXMLSerializable
{
    public ClonableList()
    {
        super();
    }

    public ClonableList(Collection<E> collection)
    {
        super(collection);
    }

    public ClonableList(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Clones the vector.
     *
     * @param deepCopy will deep copy if true
     * @return the cloned object
     */
    public Object clone(boolean deepCopy)
    {
        Object oDest = null;
        try
        {
            // Reflection needs a public no-argument constructor on the runtime subclass; without
            // one the exceptions are swallowed and clone returns null.
            oDest = getClass().newInstance();
        }
        catch ( InstantiationException e )
        {
            // do nothing
        }
        catch ( IllegalAccessException e )
        {
            // do nothing
        }

        // A null instance skips the copy, so the caller gets null instead of an exception.
        if (oDest != null)
        {
            copyTo(oDest, deepCopy);
        }
        return oDest;
    }

    /**
     * Copy data from "this" vector to the specified object.
     *
     * @param destObj the object to copy data to
     * @param deepCopy if true, deep copy the vector
     */
    public void copyTo(Object destObj, boolean deepCopy)
    {
        // The destination must be a ClonableList; any other type fails here with a
        // ClassCastException.
        ClonableList<E> vDest = (ClonableList<E>) destObj;

        vDest.clear();
        int count = this.size();
        // Elements are collected first and appended once, so copying a list onto itself reads the
        // source before clear empties it only if destObj differs; passing this clears the source
        // before the loop and yields an empty list.
        ArrayList<E> tempList = new ArrayList<E>();
        for (int i=0; i<count; i++)
        {
            E srcObj = this.get(i);
            // Only IClone elements are cloned on a deep copy; other elements, and every element on
            // a shallow copy, are shared by reference.
            if ( srcObj instanceof IClone && deepCopy )
            {
                E destObj2 = (E) ((IClone) srcObj).clone(deepCopy);
                tempList.add(destObj2);
            }
            else
            {
                tempList.add(srcObj);
            }
        }
        vDest.addAll(tempList);
    }

    /**
     * Checks for equality of content of two objects.
     *
     * @param obj the object to compare to the current object
     * @return true if the content is equal
     */
    public boolean hasContent(Object obj)
    {
        // The argument must be a non-null ClonableList; anything else returns false.
        if (!(obj instanceof ClonableList))
            return false;
        ClonableList<E> vector = (ClonableList<E>) obj;
        int count = vector.size();
        if (this.size() != count)
            return false;

        for (int i=0; i<count; i++)
        {
            E obj1 = this.get(i);
            E obj2 = vector.get(i);
            // The choice of comparison follows the element in this list, not the one in the other
            // list.
            if ( obj1 instanceof IClone )
            {
                if ( !CloneUtil.hasContent(obj1, obj2) )
                {
                    return false;
                }
            }
            else if ( !CloneUtil.equalObjects(obj1, obj2) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the index of the element that matches the object being passed in as the parameter.
     * This method calls the equals method and then the IClone's hasContent method on each object
     * stored in the vector.
     *
     * @param object the object to look for in the vector
     * @return the index into the vector, -1 if the object does not match any objects in the vector.
     */
    public int findIndexOf(Object object)
    {
        if (object == null)
            return -1;

        // Identity or equals is tried first; content matching runs only when that finds nothing.
        int index = this.indexOf(object);
        if (index != -1)
            return index;

        if (!(object instanceof IClone))
            return -1;

        IClone clonableObject = (IClone)object;
        int count = this.size();
        for (int i=0; i<count; i++)
        {
            // The first element whose content matches wins, so duplicates report the lowest index.
            if (clonableObject.hasContent( this.get(i)))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get the element tag. Default is "Element"
     *
     * @return the tag for a single element in the vector;
     */
    protected String getElementTag()
    {
        return ELEMENT_TAG;
    }

    /**
     * @see IXMLSerializable#createMember
     */
    public Object createMember(String eleName,
                               Attributes attrs,
                               XMLSerializationContext ctxt,
                               Map<Object, Object> objState,
                               boolean[] bLoaded)
    {
        Object newObj = ClassFactory.createObject(attrs, ctxt, bLoaded);
        // Every element tag creates an object, but only those named by getElementTag are added;
        // others are still returned to the caller.
        if ( eleName.equals(getElementTag()) )
        {
            add((E) newObj);
        }
        return newObj;
    }

    /**
     * @see IXMLSerializable#startElement
     */
    public void startElement(String eleName, Map<Object, Object> objState, Attributes attrs)
    {
    }

    /**
     * @see IXMLSerializable#endElement
     */
    public void endElement(String eleName, Map<Object, Object> objState)
    {
    }

    /**
     * @see IXMLSerializable#readElement
     */
    public void readElement(String eleName, String sVal, Attributes attrs, Map<Object, Object> objState)
    {
    }


    /**
     * Saves this list to XML as an element named after its class, containing one
     * element per list entry.
     *
     * @param writer The object to use when writing data.
     * @param ctxt the context for serialization
     *
     */
    public void save(XMLWriter writer, XMLSerializationContext ctxt)
        throws IOException
    {
        // Save the object element
        final String sTypeName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        final Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);
        writer.writeStartElement(sTypeName, attrs);
        saveContents(writer, ctxt);
        writer.writeEndElement(sTypeName);
    }

    /**
     * Saves this list to XML as an object element with the given tag, containing one
     * element per list entry.
     *
     * @param writer The object to use when writing data.
     * @param sTag the tag of the object element
     * @param ctxt the context for serialization
     *
     */
    public void save(XMLWriter writer, String sTag, XMLSerializationContext ctxt)
        throws IOException
    {
        // Unlike the other save overload, this writes an object element under the caller's tag
        // with a version attribute of "2".
        writer.writeStartObjectElement(sTag, "2", this, ctxt);
        saveContents(writer, ctxt);
        writer.writeEndElement(sTag);
    }

    /**
     * Save the elements of the vector.
     *
     * @param writer The object used when writing data.
     * @param ctxt the context for serialization
     *
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext ctxt)
        throws IOException
    {
        for (Object obj : this)
        {
           // Every element must implement IXMLSerializable; a plain element throws
           // ClassCastException here and stops the save partway through.
           writer.writeObjectElement((IXMLSerializable) obj, getElementTag(), ctxt);
        }
    }

    private static final String ELEMENT_TAG = "Element";
}
