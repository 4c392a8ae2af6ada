package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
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
 * Contains a collection of tables
 * <p />
 * This is a ROM collection in the Crystal.Report.Data hierarchy
 * <p />
 * <b>Notes</b>
 * <p>
 * When the collection is controlled, tables are added and removed through 
 * the database controller. A new table may only be added at the end of the 
 * collection.
 */
public class Tables extends ReportSDKVector<ITable> implements IXMLSerializable, IClone
{
    // ----- Constructors
    /**
     * Copy constructor
     */
    public Tables(Tables obj){
        // The copy is always deep, so this collection gets its own element copies rather than
        // sharing them with the source.
        obj.copyTo(this, true);
    }

    /**
     * Default Constructor
     */
    public Tables(){
    }
    
    // ----- public

    // IXMLSerializable
    /** 
     * Read a Member that is an XML serialization.  
     * 
     * 
     * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String,
     *      org.xml.sax.Attributes,
     *      com.dranetor.xml.serialization.XMLSerializationContext,
     *      java.util.Map, boolean[])
     */
    public Object createMember(String tagName, 
                               Attributes attrs, 
                               XMLSerializationContext context, 
                               Map memberTagsRead, 
                               boolean[] rgfMemberUnderstood)
    {
        // The object is built from the attributes for any tag, but it is added to the collection
        // only for a "Table" tag. For other tags it is handed back to the caller and not kept
        // here.
        Object ret = ClassFactory.createObject(attrs, context, rgfMemberUnderstood);
        if (tagName.equals("Table") && ret != null) { //$NON-NLS-1$
            this.add((ITable)ret);
        }
        return ret;
    }
    
    /** 
     * <p>ROM Help Text:</p>
     * <p>This function finds a table object by matching it with an existing alias.</p>
     * <p>Finds a table whose alias matches the given alias, ignoring case, or returns -1 if not found.</p>
     * @param aliasName The alias name to find
     * @return Returns the index of the matching entry in the collection, or -1 if no entry.
     */
    public int findByAlias(String aliasName)
    {
        // A null alias never matches, even though tables with a null alias can exist.
        if (aliasName == null) {
            return -1;
        }

        // search for the table with this alias
        int count = size();
        // This is a linear scan that returns the first match. If two aliases differ only in case,
        // the one with the lower index wins.
        for (int i=0; i<count; i++)
        {
            ITable curTable = this.get(i);
            // Null entries are skipped rather than failing the search.
            if (curTable != null) {
                String alias = curTable.getAlias();
                if (alias != null && alias.equalsIgnoreCase(aliasName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * <p>ROM Help Text:</p>
     * <p>This function returns the ITable interface of the collection with the associated alias name.</p>
     * @param aliasName - The alias name of the table
     * @return ITable corresponding to the alias is returned, or null if no such table.
     */
    public ITable findTableByAlias(String aliasName)
    {
        int index = findByAlias(aliasName);
        if (index < 0) {
            return null;
        }
        // The index comes from findByAlias and is below size(), so this get does not go out of
        // range unless the collection changes in between.
        return this.get(index);
    } 

    /** 
     * <p>ROM Help Text:</p>
     * <p>This function gets the ITable at the specified index.</p>
     * @param index This is the 0 based index of the table instance
     * @return The corresponding ITable is returned.
     */
    public ITable getTable(int index)
    {
        return this.get(index);
    }

    
    // IXMLSerializable
    /** 
     * Read a simple Element that is an XML serialization.  
     * The collection has no simple elements of its own.
     * 
     * @param tagName The name of the start tag
    */
    public void readElement(String tagName, 
                            String data,
                            Attributes attrs, 
                            Map memberTagsRead) {
        
    }

    /** 
     * Start an Element that is an XML serialization.  
     * Nothing is done here for this collection.
     * 
     * @param tagName The name of the start tag
    */
    public void startElement(String tagName, Map memberTagsRead, 
                             Attributes attrs) {
        
    }
    
    /** 
     * End an Element that is an XML serialization.  
     * Nothing is done here for this collection.
     * 
     * @param tagName The name of the start tag
    */
    public void endElement(String tagName, Map memberTagsRead) {
    }
    
    /**
     * Serialize using XMLSerialization
     */
    public void save(XMLWriter writer, XMLSerializationContext context) 
            throws IOException{
        // This is the top-level form with the fixed root tag. The member form below writes the
        // caller's tag instead.
        writer.writeStartElement("PriteRio.Tables", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.Tables");
    }
    
    /**
     * Save this element as a member of a composition containing class
     * 
     * @param writer the writer to save into
     * @param tagName the tag that surrounds this object in XML
     * @param context the context of the serialization (namespace, etc)
     * @exception java.io.IOException in accordance with interface
     */
    public void save(XMLWriter writer, String tagName, XMLSerializationContext context) 
    throws IOException
    {
        // "2" is passed as written for every object element in these files.
        writer.writeStartObjectElement(tagName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(tagName);
    }

    /**
     * Save the contents of this element 
     * @param writer XMLSerialization writer 
     * @param context Context used to identify context of the serialization
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) 
    throws IOException {
        int count = size();
        for (int i=0; i<count; i++)
        {
            // The cast assumes every ITable stored here also implements IXMLSerializable; an
            // element that does not throws ClassCastException. A null entry fails when save is
            // called on it.
            IXMLSerializable elem = (IXMLSerializable)this.get(i);
            elem.save(writer, "Table", context);
        }

    }
    
    // protected

    /** 
     * Adds the table through the database controller; tables may only be 
     * added at the end of the collection.
     */
    protected void doControllerAdd(int nIndex, ITable obj) throws ReportSDKException {
        // This path requires a controller to be attached. The cast assumes its interface is an
        // IEROMControllerInterface.
        IEROMControllerInterface controllerInterface = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

        // The count comes from the controller's database rather than this object, so the check is
        // against the controlled table list.
        int countExisting = controllerInterface.getDatabaseController().getDatabase().getTables().size();
        
        //if this was not added to the end, complain
        if (nIndex != countExisting) {
            Object[] objects = new Object[1];
            objects[0] = "Table";
            ReportSDKException.throwReportSDKException(-2147467259, 
                SDKResourceManager.getStringWithParams("Error_MustAddToEndOfVector", 
                m_controllableMixin.getControllerInterface().getLocale(), objects));
        }
        
        // The table is added with an empty join set, so no joins are created with it.
        controllerInterface.getDatabaseController().addTable(obj, new com.dranetor.sdk.occa.report.data.TableJoins());
    }

    /** 
     * Removes the table through the database controller, by its alias.
     */
    protected void doControllerRemove(int nIndex) throws ReportSDKException {
        IEROMControllerInterface controllerInterface = (IEROMControllerInterface)m_controllableMixin.getControllerInterface();

        // Removal goes by alias, not by position. If another table shares this alias in the
        // database, the controller decides which one goes.
        ITable table = this.get(nIndex);
        controllerInterface.getDatabaseController().removeTable(table.getAlias());
    }

    /** 
     * defines if the class is directly controllable.  
     * @return true, this collection is directly controllable
     */
    public boolean isDirectlyControllable() {
        return true;
    }
}
