package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Verify Database Feedback Vector
 */
public class VerifyDatabaseFeedbacks extends ReportSDKVector<IVerifyDatabaseFeedback>
    implements IXMLSerializable, IClone
{

    /**
     * Creates new default VerifyDatabaseFeedbacks object.
     */
    public VerifyDatabaseFeedbacks()
    {

    }

    /**
     * Creates a deep copy of the given collection.
     * @param vdbfeedbacks object to copy
     */
    public VerifyDatabaseFeedbacks(VerifyDatabaseFeedbacks vdbfeedbacks)
    {
        // A deep copy of the given collection is made through its copyTo. A null argument throws
        // NullPointerException.
        vdbfeedbacks.copyTo(this, true);
    }

 /**
  * This method provides a way to retrieve Report wise VerifyDatabaseFeedback Objects.
  * @param reportName Name Of the report for which feedback is expected.
  * @return VerifyDatabaseFeedbacks Collection.
  */
    public VerifyDatabaseFeedbacks getVerifyDatabaseFeedbacks(String reportName)
    {
        // The result holds the same feedback objects, not copies. Matching uses String.equals, so
        // it is exact and case-sensitive. A null reportName throws NullPointerException, and
        // feedbacks whose report name is null never match.
        VerifyDatabaseFeedbacks feedbacksCollection = new VerifyDatabaseFeedbacks();
        IVerifyDatabaseFeedback feedback = null;
        int size = size();
        for (int i = 0; i < size; i++)
        {
            feedback = this.get(i);
            if ( reportName.equals( feedback.getReportName() ) )
            {
                feedbacksCollection.add(feedback);
            }
        }
        return feedbacksCollection;
    }

    /**
     * Returns the feedback at the given position.
     * @param index position of the feedback
     * @return the feedback at that position
     */
    public IVerifyDatabaseFeedback getVerifyDatabaseFeedback(int index)
    {
        return this.get(index);
    }


    //////////////////////////////////////////////////////////
    // Serialization-related functions
    //////////////////////////////////////////////////////////

    /**
     * Creates and populates members of this class from the supplied SAX data.
     * This method is called by <code>ClassFactory</code> cause this class implements
     * <code>IXMLSerializable</code> interface.
     * @param name holds the element (member) name
     * @param attributes holds the attributes associated with this element
     * @param context contextual information of this XML load process
     * @param options  holds collection of key Value pair (options)
     * @param isElementEmpty a bool array holding whether the element is empty.
     * @return the newly created object
     * @see IXMLSerializable#createMember(String, Attributes,  XMLSerializationContext, Map, boolean[])
     */
    public Object createMember
            (String name,
            Attributes attributes,
            XMLSerializationContext context,
            Map options,
            boolean[] isElementEmpty)
    {
        // Null results are skipped, so loading never adds null entries. Elements under any other
        // tag are created and returned but not added.
        Object obj = ClassFactory.createObject(attributes, context, isElementEmpty);
        if (name.equals(dbFeedbackTag) && (obj != null))
        {
            // The cast fails with ClassCastException if the element does not describe an
            // IVerifyDatabaseFeedback.
            this.add((IVerifyDatabaseFeedback)obj);
        }
        return obj;
    }

    /**
     * This method is called when ending processing of this class</br>
     * This method is called by <code>ClassFactory</code> cause this class implement
     * <code>IXMLSerializable</code> interface.
     * @param name holds the name of the element (member) being ended
     * @param options  holds collection of key Value pair (options)
     * @see IXMLSerializable#endElement(String, Map) */
    public void endElement
            (String name,
            Map options)
    {
        // no special processing required at the end of this member
    }


    /**
     * This method is called when processing this class. </br>
     * This method is called by <code>ClassFactory</code> cause this class implement
     * <code>IXMLSerializable</code> interface.
     * @param name holds the name of the element (member) being processed
     * @param value a data value associated with this element
     * @param attributes holds the attributes associated with this element
     * @param options  holds collection of key Value pair (options)
     * @see IXMLSerializable#readElement(String, String,  Attributes, Map)
     */
    public void readElement
            (String name,
            String value,
            Attributes attributes,
            Map options)
    {
        // nothing to do; all members are read through createMember
    }

    /**
     * This method is called when saving this class to XML.
     * This method is called by <code>ClassFactory</code> cause this class
     * implemented IXMLSerializable interface.
     * @param writer a <code>XMLWriter</code>
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception IOException if IO error occurs
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
      throws IOException
    {
        // call our own save method to save this object to a stream
        String tag = XMLConverter.getXMLFromClassName(this.getClass().getName());

        // write the tag
        writer.writeStartElement(tag, XMLSerializationHelper.getHeaderAttributes(tag));

        // callback to save class members
        this.saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(tag);
    }

    /**
     * This method is called when saving this class. named object.
     * This method is called by <code>ClassFactory</code> cause this class
     * implemented IXMLSerializable interface.
     * @param writer a <code>XMLWriter</code>
     * @param name the element name to save under
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception IOException if IO error occurs
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        // call our own save method to save this object to a stream
        writer.writeStartObjectElement(name, "2", this, context);
        this.saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(name);
    }

    /**
     * This method is called when saving only the members (i.e. no top-level
     * element and info).
     * This method is called by <code>ClassFactory</code> cause this class
     * implemented IXMLSerializable interface.
     * @param writer a <code>XMLWriter</code>
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception IOException if IO error occurs
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        // Every entry is written under the same tag that createMember matches, so a save and
        // reload keeps the order and count. Each entry is cast to IXMLSerializable, so adding a
        // feedback that does not implement it makes saving throw ClassCastException.
        int nFeedbacks = this.size();
        for (int i = 0; i < nFeedbacks; i++)
        {
           IVerifyDatabaseFeedback xmlSerializable = this.get(i);
           writer.writeObjectElement((IXMLSerializable) xmlSerializable, dbFeedbackTag, context);
        }
    }

    /**
     * This method is called when starting processing of this class.
     * This method is called by <code>ClassFactory</code> cause this class implements
     * <code>IXMLSerializable</code> interface.
     *
     * @param name  holds the name of this class.
     * @param options  holds collection of key Value pair (options)
     * @param attributes holds the attributes associated with this element
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     */
    public void startElement
            (String name,
            Map options,
            Attributes attributes)
    {
        // nothing to do
    }

    // VerifyDatabaseFeedback object (common element)
    private static final String dbFeedbackTag = "VerifyDBFeedback";

}
