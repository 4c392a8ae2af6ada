/*
 * Models a database as three child collections (tables, table joins and connections) and handles
 * cloning them, comparing them, their XML round trip and their controller wiring. Each getter
 * creates an empty collection on first use and hands it this object's controller, so the save and
 * compare code never sees null. Setters wrap their assignment in an IChange passed to the mixin.
 * Modification through the controller is always refused.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Database
    implements IXMLSerializable, IDatabase, IClone, IControllable
{
	/**
	 * Getters use it to give new children this object's controller, and setters route their
	 * assignments through it.
	 */
	private final ControllableMixin controllableMixin = new ControllableMixin(this);

    /**
     * Each of the three collections stays null until it is set or first read through its getter.
     */
    private Tables tables;
    private TableJoins tableJoins;
    private Connections connections;

    private static final String databaseElementName = "PriteRio.Database";
    private static final String tablesElementName = "Tables";
    private static final String tableJoinsElementName = "TableJoins";
    private static final String connectionsElementName = "Connections";

    public Database(IDatabase original)
    {
        tables = null;
        tableJoins = null;
        connections = null;
        // When the original is a Database, a deep copy calls this object's getters, which create
        // empty collections that CloneUtil.canCopyTo may then accept as targets.
        original.copyTo(this, true);
    }

    public Database()
    {
        tables = null;
        tableJoins = null;
        connections = null;
    }

    public Object clone(boolean isDeepClone)
    {
        Database dest = new Database();
        copyTo(dest, isDeepClone);
        return dest;
    }

    public void copyTo(Object target, boolean isDeepClone)
    {
        if(target == null)
            throw new NullPointerException();
        IDatabase dest = (IDatabase)target;
        // A shallow copy, or a null member, makes the target share the same reference. A deep copy
        // reuses the target's existing member when CloneUtil.canCopyTo allows it, and otherwise
        // replaces it with a fresh clone. The same rule repeats for tables and connections.
        if(tableJoins == null || !isDeepClone)
            dest.setTableJoins(tableJoins);
        else
        if(CloneUtil.canCopyTo(tableJoins, dest.getTableJoins()))
            tableJoins.copyTo(dest.getTableJoins(), isDeepClone);
        else
            dest.setTableJoins((TableJoins)tableJoins.clone(isDeepClone));
        if(tables == null || !isDeepClone)
            dest.setTables(tables);
        else
        if(CloneUtil.canCopyTo(tables, dest.getTables()))
            tables.copyTo(dest.getTables(), isDeepClone);
        else
            dest.setTables((Tables)tables.clone(isDeepClone));
        if(connections == null || !isDeepClone)
        {
            dest.setConnections(connections);
        } else
        {
            if(CloneUtil.canCopyTo(connections, dest.getConnections()))
                connections.copyTo(dest.getConnections(), isDeepClone);
            else
                dest.setConnections((Connections)connections.clone(isDeepClone));
        }
    }

    public Object createMember(String name, Attributes attributes, XMLSerializationContext sContext, Map values,
            boolean[] isReference)
    {
        // The object is built before the name is checked, so unknown element names still return an
        // object that is not stored. A null result never overwrites an existing member.
        Object object = ClassFactory.createObject(attributes, sContext, isReference);
        if(name.equals(tablesElementName))
        {
            if(object != null)
                setTables((Tables)object);
        } else
        if(name.equals(tableJoinsElementName))
        {
            if(object != null)
                setTableJoins((TableJoins)object);
        } else
        if(name.equals(connectionsElementName) && 
               object != null)
            setConnections((Connections)object);
        return object;
    }

    public void endElement(String name, Map map)
    {
    }

    public TableJoins getTableJoins()
    {
        // Lazy creation: the new collection receives this object's controller before it is
        // returned.
        if(tableJoins == null)
        {
            tableJoins = new TableJoins();
            controllableMixin.propagateController(tableJoins);
        }
        return tableJoins;
    }

    public Tables getTables()
    {
        if(tables == null)
        {
            tables = new Tables();
            controllableMixin.propagateController(tables);
        }
        return tables;
    }

    public boolean hasContent(Object otherDatabase)
    {
        if(otherDatabase == null)
            return false;
        // An argument that is not an IDatabase throws ClassCastException here.
        IDatabase other = (IDatabase)otherDatabase;
        // The comparison reads through the getters, so it creates empty collections on this
        // object, and on the other object too when that is a Database.
        if(CloneUtil.hasContent(getTables(), other.getTables()) == false)
            return false;
        if(CloneUtil.hasContent(getTableJoins(), other.getTableJoins()) == false)
            return false;
        return CloneUtil.hasContent(getConnections(), other.getConnections());
    }

    public void readElement(String name, String value, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        out.writeStartElement(databaseElementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(out, sContext);
        out.writeEndElement(databaseElementName);
    }

    public void save(XMLWriter out, String objElementName, XMLSerializationContext sContext)
        throws IOException
    {
        out.writeStartObjectElement(objElementName, "2", this, sContext);
        saveContents(out, sContext);
        out.writeEndElement(objElementName);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        // Reads through the getters, so every save writes all three elements, empty ones included.
        out.writeObjectElement(getTables(), tablesElementName, sContext);
        out.writeObjectElement(getTableJoins(), tableJoinsElementName, sContext);
        out.writeObjectElement(getConnections(), connectionsElementName, sContext);
    }

    public void setTableJoins(final TableJoins tableJoins)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
            	Database.this.tableJoins = tableJoins;
            }

        });
    }

    public void setTables(final Tables tables)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
            	Database.this.tables = tables;
            }

        });
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }

	public ControllableMixin getControllableMixin()
	{
		return controllableMixin;
	}
	
    public void doControllerModification(Object esObject)
        throws ReportSDKException
    {
        // The assertion runs only when assertions are enabled. The exception below is thrown in
        // every case.
        assert isDirectlyControllable();
        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_CannotModifyDatabase", controllableMixin.getControllerInterface().getLocale()));
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }

    public void enumerateMembers(final IMemberVisitor visitor)
    {
        // The visitor may return a replacement for each member. The replacement is stored straight
        // into the field, without going through the setter.
        tableJoins = visitor.visit(tableJoins, true);
        tables = visitor.visit(tables, true);
        connections = visitor.visit(connections, true);
    }

    public Connections getConnections()
    {
        if(connections == null)
        {
            connections = new Connections();
            controllableMixin.propagateController(connections);
        }
        return connections;
    }

    public void setConnections(final Connections connections)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
            	Database.this.connections = connections;
            }

        });
    }
}
