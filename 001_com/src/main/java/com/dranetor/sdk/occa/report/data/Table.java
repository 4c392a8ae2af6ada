/*
 * Holds one schema table's names, alias, description, connection, data fields, indexes and
 * attribute bag, keeps them in step with a controller, copies them and reads and writes them as
 * XML. The alias, name, qualified name, index and connection setters run their assignment inside
 * the ControllableMixin's makeChange, and doControllerModification then receives the changed copy,
 * pushes alias or connection changes to the database controller and rejects changed non-empty
 * fields or indexes. The field and index collections are created lazily and given the same
 * controller. copyTo serves both the copy constructor and clone, while createMember, readElement
 * and saveContents carry the XML paths.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Implements one table of a Schema.
 */
public class Table implements IXMLSerializable, ITable, IClone, IControllable
{
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    public Table(ITable table)
    {
        // Deep-copies the source into this table through the source's copyTo; field initialisers
        // have already run, so the controllableMixin used by this table's setters exists at this
        // point.
        table.copyTo(this, true);
    }

    public Table()
    {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods
    // ITable interface
    public String getAlias()
    {
        return this.alias;
    }

    public IConnectionInfo getConnectionInfo()
    {
        // Reads through the connection object, so a connection must be present; after
        // setConnection(null) this call throws NullPointerException.
        return this.connection.getConnectionInfo();
    }

    public Fields<IField> getDataFields()
    {
        // Lazy creation means this getter never returns null, but it also changes state: callers
        // such as hasContent and doControllerModification create an empty collection on first use.
        if (this.dataFields == null)
        {
            this.dataFields = new Fields<IField>();

            // Connect the fields with this table as their controller.
            this.controllableMixin.propagateController(this.dataFields);
        }
        return this.dataFields;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getName()
    {
        return this.name;
    }

    public String getQualifiedName()
    {
        return this.qualifiedName;
    }

    /**
     * Protected because attributes are not part of ITable; hasContent and copyTo reach them only
     * when the other object is a Table.
     */
    protected PropertyBag getAttributes()
    {
        return this.attributes;
    }

    public Indexes getIndexes()
    {
        // Same lazy pattern as getDataFields: never returns null, and a new Indexes is tied to
        // this table's controller.
        if (this.indexes == null)
        {
            this.indexes = new Indexes();

            // Connect the indexes with this table as their controller.
            this.controllableMixin.propagateController(this.indexes);
        }
        return this.indexes;
    }

    /**
     * Compares alias, name and qualified name ignoring case but the description case-sensitively,
     * so aliases "Orders" and "ORDERS" match while descriptions "Sales" and "sales" do not.
     * Attributes are compared only when obj is a Table; any other ITable passes that test. Null or
     * a non-ITable gives false.
     */
    public boolean hasContent(Object obj)
    {
        boolean fRet = false;

        if( obj == null )
        {
            return (fRet);
        }

        if(!( obj instanceof ITable ) )
        {
            return (fRet);
        }

        ITable otherTable = (ITable) obj;
        // The getters run on both tables, so empty field and index collections can be created as a
        // side effect, and a null connection on this table throws.
        if (CloneUtil.equalStringsIgnoreCase( this.alias, otherTable.getAlias())
            && CloneUtil.equalStrings( this.description, otherTable.getDescription())
            && CloneUtil.equalStringsIgnoreCase( this.name, otherTable.getName())
            && CloneUtil.equalStringsIgnoreCase( this.qualifiedName, otherTable.getQualifiedName())
            && CloneUtil.hasContent( this.getConnectionInfo(), otherTable.getConnectionInfo())
            && CloneUtil.hasContent( this.getDataFields(), otherTable.getDataFields())
            && (!(obj instanceof Table) || CloneUtil.hasContent(this.getAttributes(), ((Table) obj).getAttributes()))
            && CloneUtil.hasContent( this.getIndexes(), otherTable.getIndexes() ) )
        {
            fRet = true;
        }
        return fRet;
    }

    public void setAlias(final String alias)
    {
        // Runs inside makeChange so the controller sees the new alias; every field already in the
        // collection also takes the alias, which requires each one to be an IDBField or the cast
        // throws ClassCastException.
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                Table.this.alias = alias;
                // Reads the field directly rather than through getDataFields, so setting an alias
                // never allocates an empty collection.
                if (Table.this.dataFields != null)
                {
                    Iterator<IField> it = Table.this.dataFields.iterator();
                    while (it.hasNext())
                    {
                        IDBField dbField = (IDBField) it.next();
                        dbField.setTableAlias( alias );
                    }
                }
            }
        });
    }

    public void setConnectionInfo(IConnectionInfo connInfo)
    {
        // Hands the info to the current connection object instead of replacing it, and runs
        // outside makeChange.
        this.connection.setConnectionInfo( connInfo );
    }

    public void setDataFields(Fields<IField> fields)
    {
        // Plain assignment outside makeChange; the controller is not propagated to the given
        // collection here.
        this.dataFields = fields;
    }

    public void setDescription(String description)
    {
        // Plain assignment outside makeChange, and doControllerModification does not examine the
        // description.
        this.description = description;
    }

    public void setName(final String name)
    {
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                Table.this.name = name;
            }
        });
    }

    public void setQualifiedName(final String qualifiedName)
    {
        this.controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                Table.this.qualifiedName = qualifiedName;
            }
        });
    }

    protected void setAttributes(PropertyBag attributes)
    {
        this.attributes = attributes;
    }

    public void setIndexes(final Indexes indexes)
    {
		this.controllableMixin.makeChange( new IChange() {
			public void run() {
				Table.this.indexes = indexes;
			}
		} );
	}

	////////////////////////////////////////////////////////////////////////////
	// IControllable interface
    protected final ControllableMixin controllableMixin = new ControllableMixin(this);

    public ControllableMixin getControllableMixin()
    {
        return this.controllableMixin;
    }

    /**
     * This method is called to actually modify a controlled object.  It should only
     * be called by the controllableMixin for a controlled object.
     * Use the ControllableMixin.makeChange() for this object to make changes rather than
     * calling this method directly.
     * @param controlledObject The controlled copy of the object with the modified values
     *        that will be pushed down into the controller.
     */
    public void doControllerModification(Object controlledObject) throws ReportSDKException
    {
        assert this.isDirectlyControllable();

        // controlledObject is the modified copy while this table still holds the old values, so
        // each comparison below is old against new.
        ITable controlledTable = (ITable)controlledObject;
        IEROMControllerInterface eromControllerIF = (IEROMControllerInterface)this.controllableMixin.getControllerInterface();

        // A difference is rejected only when the new copy has at least one field; a copy whose
        // field collection is empty passes. The index check below follows the same rule.
        if (CloneUtil.equalContent( this.getDataFields(), controlledTable.getDataFields()) == false && controlledTable.getDataFields().size() > 0)
        {
            // Throw an exception if an attempt is made to modify the data fields of the table.
            ReportSDKException.throwReportSDKException(
                -2147467259,
                SDKResourceManager.getString( "Error_CannotModifyTableDataFields" , this.controllableMixin.getControllerInterface().getLocale()));
        }

        if (CloneUtil.equalContent( this.getIndexes(), controlledTable.getIndexes()) == false && controlledTable.getIndexes().size() > 0)
        {
            // Throw an exception if an attempt is made to modify the indexes of the table.
            ReportSDKException.throwReportSDKException(
                -2147467259,
                SDKResourceManager.getString( "Error_CannotModifyTableIndexes" , this.controllableMixin.getControllerInterface().getLocale()));
        }

        // Alias takes priority: when both alias and connection changed, only modifyTableAlias runs
        // and the connection change is not pushed in this call. Name, qualified name, description
        // and attributes are not compared here.
        if (CloneUtil.equalStrings(this.getAlias(), controlledTable.getAlias()) == false)
        {
            eromControllerIF.getDatabaseController().modifyTableAlias( this,
                                                                       controlledTable.getAlias());
        }
        else if (CloneUtil.equalContent( this.getConnection(), controlledTable.getConnection()) == false )
        {
            // Passes the whole modified copy, not just its connection.
            eromControllerIF.getDatabaseController().setTableLocation( this,
                                                                       controlledTable);
        }
    }

    /**
     * @return true if this object is itself controllable.
     */
    public boolean isDirectlyControllable()
    {
        return true;
    }

    /**
     * Each visitor result replaces the member it was given, so a visitor can substitute new
     * instances; names and attributes are not visited.
     */
    public void enumerateMembers( IMemberVisitor visitor )
    {
        this.dataFields = visitor.visit( this.dataFields, true );
        this.connection = visitor.visit( this.connection, false );
        this.indexes    = visitor.visit( this.indexes, true );
    }

    ////////////////////////////////////////////////////////////////////////////
    // IClone interface
    public Object clone(boolean deep)
    {
        // clone and the copy constructor both fill the new table through copyTo, so they copy the
        // same way.
        Table newObj = new Table();
        copyTo(newObj, deep);
        return newObj;
    }

    /**
     * Accepts any ITable target, throwing NullPointerException for null and ClassCastException for
     * other types. For connection, data fields and indexes, a deep copy reuses the target's
     * existing member when CloneUtil.canCopyTo allows and otherwise installs a clone; a shallow
     * copy, or a null source member, makes the target share this table's reference.
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }
        if (!(obj instanceof ITable))
        {
            throw new ClassCastException();
        }

        ITable target = (ITable)obj;

        IClone srcClone;

        // These run through the target's setters, so on a Table target alias, name and qualified
        // name change inside its makeChange, and the alias reaches the target's existing data
        // fields before the fields below are copied.
        target.setAlias(this.alias);
        target.setDescription(this.description);
        target.setName(this.name);
        target.setQualifiedName(this.qualifiedName);

        srcClone = (IClone) this.connection;
        if (srcClone != null && deep)
        {
            if (CloneUtil.canCopyTo(this.connection, target.getConnection()))
            {
                srcClone.copyTo(target.getConnection(), deep);
            }
            else
            {
                target.setConnection((IConnection) srcClone.clone(deep));
            }
        }
        else
        {
            target.setConnection(this.connection);
        }

        srcClone = (IClone) this.dataFields;
        if (srcClone != null && deep)
        {
            // On a Table target getDataFields creates an empty collection when none exists, so
            // canCopyTo is given a collection rather than null.
            if (CloneUtil.canCopyTo(this.dataFields, target.getDataFields()))
            {
                srcClone.copyTo(target.getDataFields(), deep);
            }
            else
            {
                target.setDataFields((Fields<IField>) srcClone.clone(deep));
            }
        }
        else
        {
            target.setDataFields(dataFields);
        }

        srcClone = this.indexes;
        if (srcClone != null && deep)
        {
            if (CloneUtil.canCopyTo(this.indexes, target.getIndexes()))
            {
                srcClone.copyTo(target.getIndexes(), deep);
            }
            else
            {
                target.setIndexes((Indexes) srcClone.clone(deep));
            }
        }
        else
        {
            target.setIndexes(indexes);
        }
        // Attributes go only to a Table target, since setAttributes is protected and not on
        // ITable.
        if( target instanceof Table )
        {
			// In a shallow copy, or when this table has no attributes, the target takes this
			// table's attributes reference, like the other members.
			if (this.attributes != null && deep)
			{
				((Table)target).setAttributes((PropertyBag) this.attributes.clone(deep));
			}
			else
			{
				((Table)target).setAttributes(this.attributes);
			}
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // IXMLSerializable interface
    public Object createMember(String element, Attributes attr,
                                XMLSerializationContext xmlSerializationContext,
                                Map classesNotCreated,
                                boolean[] enumCreated)
    {
        // The object is created from the element's attributes before the element name is checked,
        // and it is returned whether or not a branch below stores it.
        Object member = ClassFactory.createObject(attr,
                                                  xmlSerializationContext,
                                                  enumCreated);
        if (element.equals(Table.FIELDS_ELEMENT))
        {
            this.dataFields = (Fields<IField>) member;
        }
        else if (element.equals(Table.CONNECTION_ELEMENT))
        {
            this.connection = (IConnection)member;
        }
        else if (element.equals(Table.ATTRIBUTES_ELEMENT))
        {
            this.attributes = (PropertyBag)member;
        }
        else if (element.equals(Table.CONNECTION_INFO_ELEMENT))
        {
			// Connection info stored directly on the table is moved onto the connection.
			if (this.connection == null)
			{
				// Created only when no Connection element has been read yet; a Connection element
				// read after this one replaces the object together with this info.
				this.connection = new Connection();
			}
			// saveContents never writes a ConnectionInfo element, so this branch handles only
			// input that carries one.
			ConnectionInfo connectionInfo = (ConnectionInfo)member;
			this.connection.setConnectionInfo(connectionInfo);
        }
        else if (element.equals(Table.INDEXES_ELEMENT))
        {
            this.indexes = (Indexes)member;
        }
        return member;
    }

    public void readElement(String elementName, String elementText,
                             Attributes attributes, Map memberValueTypes)
    {
        // These four names match the text elements saveContents writes; any other element is
        // ignored here.
        if (elementName.equals("Name"))
        {
            this.name = elementText;
        }
        else if (elementName.equals("QualifiedName"))
        {
            this.qualifiedName = elementText;
        }
        else if (elementName.equals("Alias"))
        {
            this.alias = elementText;
        }
        else if (elementName.equals("Description"))
        {
            this.description = elementText;
        }
    }

    public void save(XMLWriter writer,
                        XMLSerializationContext xmlSerializationContext) throws IOException
    {
        String root = XMLConverter.getXMLFromClassName(getClass().getName());
        // The root element name is always "PriteRio.Table", whatever the runtime subclass.
        // The header attributes still use the class-derived name in root.
        writer.writeStartElement("PriteRio.Table",
                                 XMLSerializationHelper.getHeaderAttributes(root));
        this.saveContents(writer, xmlSerializationContext);
        writer.writeEndElement("PriteRio.Table");
    }

    public void save(XMLWriter writer,
                        String referenceName,
                        XMLSerializationContext xmlSerializationContext) throws IOException
    {
        writer.writeStartObjectElement(referenceName,
                                       "2",
                                       this,
                                       xmlSerializationContext);
        this.saveContents(writer, xmlSerializationContext);
        writer.writeEndElement(referenceName);
    }

    public void saveContents(XMLWriter writer,
                                XMLSerializationContext xmlSerializationContext) throws IOException
    {
        // Text elements are written first, then the object members under the element constants
        // that createMember checks, so writer and reader must keep the same names.
        writer.writeTextElement("Name", this.name, null);
        writer.writeTextElement("QualifiedName", this.qualifiedName, null);
        writer.writeTextElement("Description", this.description, null);
        writer.writeTextElement("Alias", this.alias, null);
        writer.writeObjectElement(this.dataFields,
                                  Table.FIELDS_ELEMENT,
                                  xmlSerializationContext);
        writer.writeObjectElement((IXMLSerializable)this.connection,
                                  Table.CONNECTION_ELEMENT,
                                  xmlSerializationContext);
        writer.writeObjectElement(this.attributes,
            Table.ATTRIBUTES_ELEMENT,
            xmlSerializationContext);

        writer.writeObjectElement(this.indexes,
                                  Table.INDEXES_ELEMENT,
                                  xmlSerializationContext);
    }

    public void startElement(String elementName,
                              Map classesNotCreated,
                              Attributes attr)
    {
    }

    public void endElement(String elementName,
                            Map classesNotCreated)
    {
    }

	/**
	 * @return Returns the connection.
	 */
	public IConnection getConnection()
	{
		return this.connection;
	}

	/**
	 * @param connection The connection to set.
	 */
	public void setConnection(final IConnection connection)
	{
		// Wrapped in makeChange like the other controlled setters; copyTo also calls this for a
		// shallow copy or a cloned connection.
		this.controllableMixin.makeChange(new IChange()
		{
			public void run()
			{
				Table.this.connection = connection;
			}
		});
	}

    /**
     * Only connection starts non-null, so getConnectionInfo works on a new table, while fields and
     * indexes appear through their lazy getters.
     */
    private String name = null;
    private String qualifiedName = null;
    private String description = null;
    private String alias = null;
    private IConnection connection = new Connection();
    private Fields<IField> dataFields = null;
    private PropertyBag attributes = null;
    private Indexes indexes = null;

    /**
     * Shared by saveContents and createMember; renaming one changes the XML format in both
     * directions.
     */
    protected static final String FIELDS_ELEMENT = "Fields";
    protected static final String CONNECTION_ELEMENT  = "Connection";
    protected static final String CONNECTION_INFO_ELEMENT  = "ConnectionInfo";
    protected static final String ATTRIBUTES_ELEMENT  = "Attributes";
    protected static final String INDEXES_ELEMENT = "Indexes";
}
