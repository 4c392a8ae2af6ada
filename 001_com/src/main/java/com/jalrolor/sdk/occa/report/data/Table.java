/*
 * Holds the description of one data table (names, description, alias, connection info, field list
 * and a property bag) and moves it between objects and XML. copyTo and clone copy the members to
 * any ITable, deep-cloning children when asked, and hasContent compares two tables member by
 * member. When reading XML, the serializer hands the four text members to readElement and the
 * three object members to createMember. save and saveContents write them out in a fixed order.
 * getConnectionInfo and getDataFields create empty members on first access, so reading through
 * them never returns null.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Table implements IXMLSerializable, ITable, IClone
{
    //
    // Private member variables
    //

    private String name = null;
    private String qualifiedName = null;
    private String description = null;
    private String alias = null;
    private IConnectionInfo connectionInfo = null;
    private Fields dataFields = null;
	/**
	 * Only a Table carries attributes, so copyTo and hasContent handle them only when the other
	 * side is a Table. Unlike the other object members, getAttributes does not create one on
	 * demand and can return null.
	 */
	private PropertyBag attributes = null;
	
	/**
	 * createMember matches on these tags to decide which member keeps the parsed object;
	 * saveContents writes the same names as literals.
	 */
	protected final static String FIELDS_TAG = "Fields";
	protected final static String CONNECTION_INFO_TAG = "ConnectionInfo";
	protected final static String ATTRIBUTES_TAG = "Attributes";
    //
    // Constructor(s)
    //

    public Table(ITable t)
    {
        // Call the Table's copyTo
        t.copyTo(this, true);
    }
   
   /**
    * Leaves every member null; the object members are later created by their getters or filled by
    * XML parsing.
    */
   public Table() {
   	
   };

    /**
     * With flag true, connection info, fields and attributes are cloned as well; with false the
     * clone shares them with this table.
     */
    public Object clone(boolean flag)
    {
        Table cloned_table = new Table();
        copyTo(cloned_table, flag);
        return cloned_table;
    }
    
    /**
     * Strings are handed over as they are. Each object member is cloned only when it is non-null
     * and flag is true; otherwise the target receives the same reference or null. A null target
     * throws NullPointerException and a non-ITable target throws ClassCastException, both before
     * anything is written.
     */
    public void copyTo(Object object, boolean flag)
    {
        if (object == null)
            throw new NullPointerException();
         
        if (!(object instanceof ITable))  
            throw new ClassCastException();  
        
        ITable cloned_table = (ITable)object;

        cloned_table.setAlias(alias);
        cloned_table.setDescription(description);
        cloned_table.setName(name);
        cloned_table.setQualifiedName(qualifiedName);

        if (connectionInfo != null && flag)
            cloned_table.setConnectionInfo((IConnectionInfo)connectionInfo.clone(true));
        else
            cloned_table.setConnectionInfo(connectionInfo);

        if (dataFields != null && flag)
            cloned_table.setDataFields((Fields)dataFields.clone(true));
        else
            cloned_table.setDataFields(dataFields);

        // A deep copy into a Table clones the attributes; otherwise the same object, or null, is
        // shared with the target, like the other members.
        if ( (cloned_table instanceof Table) && attributes != null && flag) {
        	((Table)cloned_table).setAttributes ((PropertyBag)attributes.clone(true));
        }
        else if (cloned_table instanceof Table) {
        	((Table)cloned_table).setAttributes (attributes);
        };
        
    }
    
    // 
    //  IXMLSerializable Interface
    //
    
    public Object createMember(String tag, Attributes attribs, XMLSerializationContext context, Map  classIds, boolean[] parsingIClone) {
       
       // Every child element goes through the class factory, and the tag only decides which
       // member, if any, keeps the result. The object is returned so the serializer can go on
       // filling it; for an unrecognised tag it is created but not kept by this table.
       Object objNew = ClassFactory.createObject(attribs, context, parsingIClone);
       
       if ( tag.equals(FIELDS_TAG) ) {
       		this.dataFields = (Fields) objNew;
       } 
       else if ( tag.equals(CONNECTION_INFO_TAG) ) {
       		this.connectionInfo = (IConnectionInfo) objNew;
       }
       else if ( tag.equals(ATTRIBUTES_TAG) ) {
            this.attributes = (PropertyBag) objNew;
        }
       
       return objNew;
    }

    public void endElement(String s, Map  classIds)
    {
    }

    
    //
    // Public methods
    //

        public String getAlias()
    {
        return alias;
    }

    /**
     * Creates and stores an empty ConnectionInfo on the first call, so this getter can change the
     * table's state.
     */
    public IConnectionInfo getConnectionInfo()
    {
        if (connectionInfo == null)
            connectionInfo = new ConnectionInfo();
        return connectionInfo;
    }

    /**
     * Same lazy creation as getConnectionInfo, here with an empty Fields.
     */
    public Fields getDataFields()
    {
        if (dataFields == null)
            dataFields = new Fields();
        return dataFields;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public String getQualifiedName()
    {
        return qualifiedName;
    }

    public PropertyBag getAttributes() {
		return this.attributes;
	};
	
    /**
     * Alias, name and qualified name are compared ignoring case, while the description must match
     * exactly. The getters used for connection info and fields create empty members on both tables
     * if they were null. So those two checks never pass null, and the call may leave both tables
     * changed.
     */
    public boolean hasContent(Object object)
    {
        if (object == null)
            return false;
         
        if (!(object instanceof ITable))
            return false;
            
        ITable cloned_table = (ITable)object;

        if ( CloneUtil.equalStringsIgnoreCase( alias, cloned_table.getAlias() ) == false )
            return false;

		if ( CloneUtil.equalStrings( description, cloned_table.getDescription() ) == false )
			return false;
		
        if ( CloneUtil.equalStringsIgnoreCase( name, cloned_table.getName() ) == false )
            return false;

        if ( CloneUtil.equalStringsIgnoreCase( qualifiedName, cloned_table.getQualifiedName() ) == false )
            return false;

        if ( CloneUtil.hasContent( getConnectionInfo(), cloned_table.getConnectionInfo() ) == false )
            return false;

        if ( CloneUtil.hasContent( getDataFields(), cloned_table.getDataFields() ) == false )
            return false;

        // Attributes are compared only against another Table; for any other ITable this check is
        // skipped.
        if ( cloned_table instanceof Table &&
             CloneUtil.hasContent( getAttributes(), ((Table)cloned_table).getAttributes() ) == false )
            return false;

        return true;
    }

    /**
     * Tags other than these four are ignored here; object members arrive through createMember
     * instead.
     */
    public void readElement(String tag, String value, Attributes  attribs, Map  classIds)
    {
       if (tag.equals("Name")) {
       		this.name = value;
       }
       else if (tag.equals("QualifiedName")) {
			this.qualifiedName = value;
       }
       else if (tag.equals("Alias")) {
			this.alias = value;
       } 
       else if (tag.equals("Description")) {
			this.description = value;
       }
	}

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
       
        // Writes this table as a top-level element whose header attributes are derived from the
        // class name, followed by the members.
        writer.writeStartElement("PriteRio.Table", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())) );
      
        saveContents(writer, context);    
      
        writer.writeEndElement("PriteRio.Table");
    }

    /**
     * Writes the table as a child element named s, the form used when it is a property of another
     * object.
     */
    public void save(XMLWriter writer, String s, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(s, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(s);
    }

    /**
     * Reads the fields directly rather than through the getters, so saving does not create empty
     * connection info or fields on a table that lacks them.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {

      writer.writeTextElement("Name", name, null);
      
      writer.writeTextElement("QualifiedName", qualifiedName, null);
      
      writer.writeTextElement("Description", description, null);

      writer.writeTextElement("Alias", alias, null);

      writer.writeObjectElement((IXMLSerializable)connectionInfo, "ConnectionInfo", context);

      writer.writeObjectElement(dataFields, "Fields", context);

      writer.writeObjectElement(attributes, "Attributes", context);
      
    }

    public void setAlias(String newAlias)
    {
        alias = newAlias;
    }

    public void setConnectionInfo(IConnectionInfo cinfo)
    {
        connectionInfo = cinfo;
    }

    public void setDataFields(Fields f)
    {
        dataFields = f;
    }

    public void setDescription(String newDesc)
    {
        description = newDesc;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public void setQualifiedName(String newQualifiedName)
    {
        qualifiedName = newQualifiedName;
    }

    public void setAttributes(PropertyBag newAttribs) {
        attributes = newAttribs;
    }

    public void startElement(String name, Map  classIds, Attributes attribs)
    {
       
        
    }
}
