/*
 * A vector that accepts only non-null IVerifyDatabaseFeedback elements, saved to and loaded from
 * XML. When saving, each element is written in index order as a VerifyDBFeedback object element.
 * When reading, createMember appends every non-null object created under that name, so a save
 * followed by a load rebuilds the same sequence. Both add overloads enforce the element type,
 * throwing NullPointerException for null and ClassCastException for any other type.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class VerifyDatabaseFeedbacks extends ReportSDKVector implements IXMLSerializable, IClone
{
    /**
     * Fills the new vector from feedbacks through copyTo with deep set to true. A null argument
     * throws NullPointerException.
     */
    public VerifyDatabaseFeedbacks(VerifyDatabaseFeedbacks feedbacks)
    {
        feedbacks.copyTo(this, true);
    }


    public VerifyDatabaseFeedbacks()
    {
    }


    public Object createMember(String pName, Attributes attrs, XMLSerializationContext serializationContext, Map settableMembers, boolean[] pbImplemented)
    {
        // A created object that is not a feedback reaches add and throws ClassCastException, while
        // a null object is skipped.
        Object tempObject = ClassFactory.createObject(attrs, serializationContext, pbImplemented);

        if (pName.equals("VerifyDBFeedback") && tempObject != null)
        {
            add(tempObject);
        }
        return tempObject;
    }


    public void endElement(String pName, Map settableMembers)
    {
    }


    public IVerifyDatabaseFeedback getVerifyDatabaseFeedback(int index)
    {
        // The element is cast on return, so reading through this method relies on the type checks
        // in add.
        return (IVerifyDatabaseFeedback) get(index);
    }


    public void readElement(String pns, String vrn, Attributes attrs, Map settableMembers)
    {
    }


    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        // The root element is named after the runtime class, so a subclass writes its own name.
        String classname = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement(classname, XMLSerializationHelper.getHeaderAttributes(classname));
        saveContents(writer, serializationContext);
        writer.writeEndElement(classname);
    }


    public void save(XMLWriter writer, String memberName, XMLSerializationContext serializationContext) throws IOException
    {
        // Member form: the caller's member name wraps the same contents that the root form writes.
        writer.writeStartObjectElement(memberName, "2", this, serializationContext);
        saveContents(writer, serializationContext);
        writer.writeEndElement(memberName);
    }


    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {
        int numInstances = size();

        for (int i = 0; i < numInstances; i++)
        {
            // Uses the element name that createMember recognises on load.
            writer.writeObjectElement((IXMLSerializable) getVerifyDatabaseFeedback(i), "VerifyDBFeedback", serializationContext);
        }
    }


    public void startElement(String pName, Map settableMembers, Attributes attrs)
    {
    }

    private static final String elementName = "VerifyDBFeedback";


    /**
     * Inserts the specified element at the specified position in this list.
     *
     * @param	index	Index at
     * which the specified element is to be inserted.
     * @param	o	Element to
     * be inserted.
     */
    public void add(int index, Object o)
    {
        // Rejects null and wrong types before the element reaches the superclass.
        if (o == null)
        {
            throw new NullPointerException();
        }
        else if (!(o instanceof IVerifyDatabaseFeedback))
        {
            throw new ClassCastException();
        }
        else
        {
            super.add(index, o);
        }
    }


    /**
     * Adds the specified element to this list.
     *
     * @param	o	Element to
     * be added.
     * @return 	True if element added successfully.
     */
    public boolean add(Object o)
    {
        // Performs the same checks as the indexed add, then returns whatever the superclass add
        // reports.
        if (o == null)
        {
            throw new NullPointerException();
        }
        else if (!(o instanceof IVerifyDatabaseFeedback))
        {
            throw new ClassCastException();
        }
        else
        {
            return super.add(o);

        }

    }

}
