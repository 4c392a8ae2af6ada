package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Table change feedback set (including Report name).
 */
public class VerifyDatabaseFeedback implements IVerifyDatabaseFeedback, IXMLSerializable, IClone
{
    /**
     * Constructs a new, empty table change feedback set.
     */
    public VerifyDatabaseFeedback()
    {

    }

    /**
     * Stores a new table change feedback set.
     *
     * @param reportname holds Report name
     * @param missingTables holds the missing Tables caused by Tables remove
     * @param tableChangeFeedbacks a set of ID-feedback pairs
     * @see TableChangeFeedback
     */
    public VerifyDatabaseFeedback
        (
        String reportname,
        Strings missingTables,
        TableChangeFeedbacks tableChangeFeedbacks
        )
    {
        // The given collections are stored as references, not copies. Nulls are accepted; the
        // getters later replace them with empty collections.
        m_MissingTables = missingTables;
        m_reportName = reportname;
        m_TableChangeFeedbacks = tableChangeFeedbacks;
    }

    /**
     * Return the name of the report.
     * @return the name of the report
     */
    public String getReportName()
    {
        return m_reportName;
    }

    /**
     * Sets the Report Name
     * @param reportName the Report name
     */
    public void setReportName(String reportName)
    {
        m_reportName = reportName;
    }

    /**
     * Return the missing tables, creating an empty collection if none is set.
     * @return object that holds tables missing in the report
     * @see TableChangeFeedbacks
     */
    public Strings getMissingTables()
    {
        // After the first call the field is never null, so later saves, copies and comparisons see
        // an empty collection instead of null.
        if ( m_MissingTables == null ) {
            m_MissingTables = new Strings();
        }
        return m_MissingTables;
    }

    /**
     * Replaces the contents of missing tables with the new value
     * @param newmissingtables object that holds missing tables
     */
    public void setMissingTables(Strings newmissingtables)
    {
       // Null is allowed here; the next getMissingTables call replaces it with an empty
       // collection.
       m_MissingTables = newmissingtables;
    }

    /**
     * Return Table Change Feedbacks, creating an empty collection if none is set.
     * @return object that holds table change feedback collection
     * @see TableChangeFeedbacks
     */
    public TableChangeFeedbacks getTableChangeFeedbacks()
    {
        // Same lazy rule as getMissingTables: once this getter has run, the field is never null.
        if ( m_TableChangeFeedbacks == null ) {
            m_TableChangeFeedbacks = new TableChangeFeedbacks();
        }
        return m_TableChangeFeedbacks;
    }

    /**
     * Replaces the contents of table change feedbacks with the new value
     * @param newTableChangeFeedbacks object that holds table change feedback collection
     */
    public void setTableChangeFeedbacks( TableChangeFeedbacks newTableChangeFeedbacks )
    {
        m_TableChangeFeedbacks = newTableChangeFeedbacks;
    }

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
        // An object is created for every child element, but only the two known tags are kept. Each
        // is cast to its expected type, so an element of another type throws ClassCastException.
        // The object is returned so the factory can go on filling it.
        Object obj = ClassFactory.createObject(attributes, context, isElementEmpty);
        if (name.equals(missingTablesTag))
        {
            m_MissingTables = (Strings) obj;
        }
        else if (name.equals(tableChangeFeedbacksTag))
        {
            m_TableChangeFeedbacks = (TableChangeFeedbacks) obj;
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
        // The report name arrives as element text, not through createMember. Any other text
        // element is ignored.
        if ( name.equals( reportNameTag ) )
        {
          m_reportName = value;
        }
    }

    /**
     * The Save makes calls back to this VerifyDatabaseFeedback class
     *
     * @param writer the <code>XMLWriter</code> object to use for saving contents
     * @param context contextual information for the save process
     * @exception IOException if any IO error occurs
     *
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
      saveContents(writer, context);
      // write out the end tag for this class
      writer.writeEndElement(tag);
    }

   /**
     * This method is called when saving this class as a named object.
     * This method is called by <code>ClassFactory</code> cause this class implement <code>IXMLSerializable</code> interface.
     * @param writer a <code>XMLWriter</code>
     * @param name the element name to save under
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception java.io.IOException if an IO error occurs
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     */
    public void save
        (XMLWriter writer,
        String name,
        XMLSerializationContext context)
        throws java.io.IOException
    {
        // call our own save method to save this object to a stream
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);

        // write out the end tag for this class
        writer.writeEndElement(name);
    }


    /**
     * This method is called when saving contents of this class.
     * This method is called by <code>ClassFactory</code> cause this class implemented
     * IXMLSerializable interface.
     * @param writer a <code>XMLWriter</code>
     * @param context a <code>XMLSerializationContext</code>  holding contextual information of this XML save process
     * @exception IOException if IO error occurs
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents
        (XMLWriter writer,
        XMLSerializationContext context)
        throws IOException
    {
        // The raw fields are written, not the getters, so a collection that was never requested is
        // passed to the writer as null. The tags used here must match those checked in
        // createMember and readElement.
        writer.writeTextElement
            (reportNameTag,
            m_reportName,
            null);

        writer.writeObjectElement(m_MissingTables, missingTablesTag, context);
        writer.writeObjectElement(m_TableChangeFeedbacks, tableChangeFeedbacksTag, context);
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

    /**
     * Creates new clone of this object.
     * @param deep indicates whether the copying is deep or shallow copy
     * For more information about deep or shallow copying <code>IClone</code>
     * interface description.
     * @return the cloned object
     */
    public Object clone(boolean deep)
    {
        // The new object keeps its defaults only until copyTo overwrites all three members.
        VerifyDatabaseFeedback copy = new VerifyDatabaseFeedback();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * This method instructs a <code>IClone</code> object to copy itself to the
     * supplied <code>dstObject</code>.
     * This method is defined to avoid allocation of a new
     * <code>IClone</code>.
     * The <code>dstObject</code> must be a <code>VerifyDatabaseFeedback</code>,
     * otherwise <code>IllegalArgumentException</code> will occur.
     * For more information about deep or shallow copying <code>IClone</code>
     * interface description.
     * @param dstObject the object where the contents of current object are to
     * be copied
     * @param deep indicates whether the copying is deep or shallow copy
     * @throws IllegalArgumentException if the destination object is not a
     * <code>VerifyDatabaseFeedback</code>
     * @see IClone#copyTo(Object ,boolean)
     */
    public void copyTo(Object dstObject, boolean deep)
    {
        // A null destination also fails this instanceof test, so it throws
        // IllegalArgumentException rather than NullPointerException.
        if ( (dstObject instanceof VerifyDatabaseFeedback) == false )
        {
            throw new IllegalArgumentException();
        }

        VerifyDatabaseFeedback copy = (VerifyDatabaseFeedback) dstObject;
        // The report name is a String, so sharing the reference is enough even for a deep copy.
        copy.setReportName(m_reportName);

        // When the copy is shallow or the source is null, the destination shares this object's
        // collection. Changes through either object are then seen by both.
        if ((m_MissingTables) != null && deep==true)
        {
            copy.setMissingTables( (Strings)m_MissingTables.clone(deep) );
        }
        else
        {
            copy.setMissingTables(m_MissingTables);
        }

        if((m_TableChangeFeedbacks) != null && deep==true)
        {
            copy.setTableChangeFeedbacks((TableChangeFeedbacks)m_TableChangeFeedbacks.clone());
        }
        else
        {
            copy.setTableChangeFeedbacks(m_TableChangeFeedbacks);
        }
    }

    /**
     * Compares object with this for value equality.
     * This does not compare object identity, but rather compares the internal state,
     * to see if all properties/members are same.
     * @param obj object to compare
     * @return true if object has same values, false otherwise
     */
    public boolean hasContent(Object obj)
    {
        // do fast identity compare
        if (this == obj)
        {
            return true;
        }

        // do type compare
        if (!(obj instanceof IVerifyDatabaseFeedback))
        {
            return false;
        }

        // The comparison accepts any IVerifyDatabaseFeedback implementation, not only this class.
        IVerifyDatabaseFeedback dbVerifyFeedback = (IVerifyDatabaseFeedback) obj;

        // Compare Name
        if (CloneUtil.equalStrings(getReportName(),dbVerifyFeedback.getReportName()) == false)
        {
            return false;
        }

        // Compare MissingTables
        if (CloneUtil.hasContent(getMissingTables(), dbVerifyFeedback.getMissingTables() ) == false)
        {
            // Both sides go through the lazy getter, so a null collection and an empty one compare
            // equal. As a side effect, this comparison can allocate empty collections on this
            // object.
            return false;
        }

        // Compare TableChangeFeedbacks
        if (CloneUtil.hasContent(getTableChangeFeedbacks(), dbVerifyFeedback.getTableChangeFeedbacks() ) == false)
        {
            return false;
        }
        return true;
    }

    /**
     * The report name defaults to the empty string, while both collections start null and are
     * created on demand.
     */
    private String m_reportName = "";
    private Strings m_MissingTables = null;
    private TableChangeFeedbacks m_TableChangeFeedbacks = null;

    /**
     * These tag names are shared by saving and loading. Renaming one makes previously saved XML
     * load without that member.
     */
    private static String reportNameTag = "ReportName";
    private static String missingTablesTag = "MissingTables";
    private static String tableChangeFeedbacksTag = "TableChangeFeedbacks";

}
