package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Exposes properties used to specify the Formulas 
 * <p>
 * This is a ROM class in the Crystal.Report.Data hierarchy. 
 * <br />
 * Not for direct use. Used to expose properties used to compute Crystal 
 * Reports formula, that cannot be computed at run time, such as the 
 * Total Records Count.
 */
public class TotallerNode implements ITotallerNode, IClone, IXMLSerializable
{
    // ---- Constructors

    /**
     * Copy constructor
     */
    public TotallerNode(ITotallerNode obj) {
        // A deep copy.
        obj.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public TotallerNode() {
    }
    // from IClonable

    /**
     * clone
     * 
     * @param fullClone
     *            boolean
     * @return Object
     */
    public Object clone(boolean fullClone)
    {
        TotallerNode newCopy = new TotallerNode();
        this.copyTo(newCopy, fullClone);
        return newCopy;
    }

    /**
     * Copy to another object
     * 
     * @param obj2Modify
     *            Object
     * @param doDeepCopy
     *            boolean
     */
    public void copyTo(Object obj2Modify, boolean doDeepCopy)
    {
        // A null target is rejected explicitly.
        if (obj2Modify == null) {
            throw new NullPointerException();
        }
        if (!(obj2Modify instanceof ITotallerNode)) {
            throw new ClassCastException();
        }
        ITotallerNode newModify = (ITotallerNode) obj2Modify;

        // On a deep copy the child nodes and group path are cloned. Otherwise both are shared with
        // the target.
        if ((this.children != null) && (doDeepCopy)) {
            // clone from here
            newModify.setChildren((com.dranetor.sdk.occa.report.data.
                                   TotallerNodes) this.children.clone(doDeepCopy));
        }
        else {
            newModify.setChildren(this.children);
        }
        newModify.setFirstRecordKey(this.firstRecordKey);
        if ((this.groupPath != null) && (doDeepCopy)) {
            // clone from here
            newModify.setGroupPath((IGroupPath) this.groupPath.clone
                                   (doDeepCopy));
        }
        else {
            newModify.setGroupPath(this.groupPath);
        }
        newModify.setName(this.name);
        // setOptions turns null into isLeafNode, but options here are never null anyway.
        newModify.setOptions(this.options);
        newModify.setRecordCount(this.recordCount);
    }

    // IXMLSerializable
    /*
     * Read a Member that is an XML serialization.
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember
     * (java.lang.String, org.xml.sax.Attributes,
     * com.dranetor.xml.serialization.XMLSerializationContext,
     * java.util.Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attrs,
                               XMLSerializationContext context,
                               Map memberTagsRead,
                               boolean[] rgfMemberUnderstood)
    {
        // The object is built for any tag. It is kept only for Children or GroupPath and otherwise
        // just returned.
        Object ret = ClassFactory.createObject(attrs, context,
                                               rgfMemberUnderstood);
        if (ret != null) {
            if (tagName.equals("Children")) { //$NON-NLS-1$
                this.children = (com.dranetor.sdk.occa.report.data.
                                 TotallerNodes) ret;
            }
            else if (tagName.equals("GroupPath")) { //$NON-NLS-1$
                this.groupPath = (IGroupPath) ret;
            }
        }
        return ret;
    }

    /**
     * End an Element that is an XML serialization. Nothing is done here.
     * 
     * @param tagName
     *            The name of the start tag
     */
    public void endElement(String tagName, Map memberTagsRead)
    {
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function gets the child totaller nodes of this node.</p>
     * 
     * @return list of child totaller nodes
     */
    public TotallerNodes getChildren()
    {
        // A lazy getter: reading it leaves an empty collection behind. This is not the same as
        // null in saveContents.
        if (this.children == null) {
            this.children = new TotallerNodes();
        }
        return this.children;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function returns the first record key associated with this node.</p>
     * 
     * @return The first record key
     */
    public int getFirstRecordKey()
    {
        return this.firstRecordKey;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function gets a path of nested groups leading to the data.</p>
     * <p>Returns a GroupPath object containing the nested group information.</p>
     * 
     * @return The GroupPath object containing the nested group information
     */
    public IGroupPath getGroupPath()
    {
        // A lazy getter; it creates an empty GroupPath, so after this call saveContents writes an
        // empty GroupPath element instead of null.
        if (this.groupPath == null) {
            this.groupPath = new GroupPath();
        }
        return this.groupPath;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function returns the name of this node.</p>
     * 
     * @return The name of this node
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function returns the options associated with this node.</p>
     * 
     * @return The options associated with this node
     */
    public TotallerNodeOptions getOptions()
    {
        return this.options;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function returns the record count below this node.</p>
     * 
     * @return The record count below this node
     */
    public int getRecordCount()
    {
        return this.recordCount;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function checks if the TotallerNode object has any content.</p>
     * <p>Used to determine if the TotallerNode object has any content.</p>
     * 
     * @param obj
     * @return True if the specified object contains content, False otherwise
     */
    public boolean hasContent(Object obj)
    {
        /*
         * object might be null
         */
        if (obj == null) {
            return false; //object is null, no content...
        }

        if (!(obj instanceof ITotallerNode)) {
            return false;  //only another totaller node can match
        }

        ITotallerNode compareObj = (ITotallerNode) obj;

        // now on to our specific contents...top level all the simple properties:
        if (this.options != compareObj.getOptions()) {
            return false;
        }

        if (this.recordCount != compareObj.getRecordCount()) {
            return false;
        }

        if (this.firstRecordKey != compareObj.getFirstRecordKey()) {
            return false;
        }

        if (! CloneUtil.equalStrings(this.name, compareObj.getName())) {
            return false;
        }

        // These getters create empty children and a group path on both objects as a side effect of
        // the comparison.
        if (!CloneUtil.hasContent(this.getChildren(), compareObj.getChildren())) {
            return false;
        }

        if (!CloneUtil.hasContent(this.getGroupPath(), compareObj.getGroupPath())) {
            return false;
        }
        return true;
    }

    /**
     * define a ReadElement here.
     * 
     * @param tagName
     *            String
     * @param data
     *            String
     * @param attrs
     *            Attributes
     * @param memberTagsRead
     *            Map
     */
    public void readElement(String tagName, String data, Attributes attrs,
                            Map memberTagsRead)
    {
        if (tagName.equals("Name")) { //$NON-NLS-1$
            this.name = data;
        }
        else if (tagName.equals("RecordCount")) { //$NON-NLS-1$
            this.recordCount = XMLConverter.getInt(data);

        }
        else if (tagName.equals("FirstRecordKey")) { //$NON-NLS-1$
            this.firstRecordKey = XMLConverter.getInt(data);
        }
        else if (tagName.equals("Options")) { //$NON-NLS-1$
            // An unknown option string throws IndexOutOfBoundsException.
            this.options = TotallerNodeOptions.from_string(data);
        }
    }

    /**
     * Serialize using XMLSerialization
     * 
     * @param writer
     *            XMLWriter
     * @param context
     *            XMLSerializationContext
     * @throws IOException
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws
        IOException
    {
        writer.writeStartElement("PriteRio.TotallerNode",
                                 XMLSerializationHelper.getHeaderAttributes(
                                     XMLConverter.getXMLFromClassName(this.
            getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.TotallerNode");
    }

    /**
     * Save this element as a member of a composition containing class
     * 
     * @param writer
     *            the writer to save into
     * @param tagName
     *            the tag that surrounds this object in XML
     * @param context
     *            the context of the serialization (namespace, etc)
     * @exception java.io.IOException
     *                in accordance with interface
     */
    public void save(XMLWriter writer, String tagName,
                     XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(tagName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Save the contents of this element
     * 
     * @param writer
     *            XMLWriter -- XMLSerialization writer
     * @param context
     *            XMLSerializationContext -- Context used to identify context of
     *            the serialization
     * @throws IOException
     */
    public void saveContents(XMLWriter writer,
                             XMLSerializationContext context) throws IOException
    {
        writer.writeObjectElement(this.children, "Children", context); //$NON-NLS-1$

        // The cast assumes every IGroupPath set here is also serializable.
        writer.writeObjectElement( (com.dranetor.xml.serialization.
                                    IXMLSerializable) this.groupPath,
                                  "GroupPath", context); //$NON-NLS-1$

        writer.writeIntElement("FirstRecordKey", this.firstRecordKey, null); //$NON-NLS-1$
        writer.writeTextElement("Name", this.name, null); //$NON-NLS-1$
        writer.writeEnumElement("Options", this.options, null); //$NON-NLS-1$
        writer.writeIntElement("RecordCount", this.recordCount, null); //$NON-NLS-1$
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets the child totaller nodes of this node.</p>
     * 
     * @param theChildren
     *            the list of totaller nodes
     */
    public void setChildren(TotallerNodes theChildren)
    {
        this.children = theChildren;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets the first record key associated with this node.</p>
     * 
     * @param index
     *            int, the first record key
     */
    public void setFirstRecordKey(int index)
    {
        this.firstRecordKey = index;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets a path of nested groups leading to the data.</p>
     * 
     * @param theGroupPath
     *            the path of nested groups
     */
    public void setGroupPath(IGroupPath theGroupPath)
    {
        this.groupPath = theGroupPath;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets the name of this node.</p>
     * 
     * @param theName
     *            the name of this node
     */
    public void setName(String theName)
    {
        this.name = theName;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets the options associated with this node.
     * A null value resets them to isLeafNode.</p>
     * 
     * @param theOptions
     *            the options associated with this node
     */
    public void setOptions(TotallerNodeOptions theOptions)
    {
        // A null value is turned into the leaf option, so options is never null.
        if (theOptions == null) {
            this.options = TotallerNodeOptions.isLeafNode;
        }
        else {
            this.options = theOptions;
        }
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function sets the record count below this node.</p>
     * 
     * @param count
     *            int, the record count below this node
     */
    public void setRecordCount(int count)
    {
        this.recordCount = count;
    }

    /**
     * Start an Element that is an XML serialization. Nothing is done here.
     * 
     * @param tagName
     *            The name of the start tag
     */
    public void startElement(String tagName, Map memberTagsRead,
                             Attributes attrs)
    {
    }

    /**
     * Child totaller nodes of this node
     */
    com.dranetor.sdk.occa.report.data.TotallerNodes children = null;

    /**
     * First record key associated with this node
     */
    int firstRecordKey = 0;

    /**
     * Path of nested groups leading to the data.
     */
    IGroupPath groupPath = null;

    /**
     * Name of this node.
     */
    String name = null;

    /**
     * Record count below this node
     */
    int recordCount = 0;

    /**
     * Options associated with this node
     */
    TotallerNodeOptions options = TotallerNodeOptions.isLeafNode;

}
