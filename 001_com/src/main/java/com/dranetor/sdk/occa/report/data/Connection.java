package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Connection data holder whose name, description, info and parameter setters go through the
 * controllable mixin, while location, tables, joins and the fetched flag are set directly.
 */
public class Connection implements IConnection, IClone, IXMLSerializable, IControllable {
	/**
	 * Provides Controllable functionality to this class through delegation.
	 */
	protected final ControllableMixin controllableMixin;
	{
		// Set in an instance initializer so every constructor, including the copy constructor, has
		// the mixin before copyTo calls the setters that use it.
		controllableMixin = new ControllableMixin(this);
	}

	private IConnectionInfo connectionInfo = null;
	private Fields parameters = null;
	private String name = "";
	private String description = "";
	private static final String connectionTag = "PriteRio.Connection";
	private static final String nameTag = "Name";
	private static final String descriptionTag = "Description";
	private static final String connectionInfoTag = "ConnectionInfo";
	private static final String parametersTag = "Parameters";

	private String location = null;
	private boolean tablesFetched = false;
	private Tables tables = null;
	private TableJoins tableJoins = null;
	/**
	 * Copy constructor.
	 *
	 * @param connection the connection to copy
	 */
	public Connection(IConnection connection) {
		// Deep copy, so the new connection gets its own info and parameter objects where the
		// source allows cloning; the setters here run through the mixin already created above.
		connection.copyTo(this, true);
	}

	/**
	 * No argument constructor
	 */
	public Connection() {
	}

	/**
	 * Returns the information needed to connect to the data source, creating
	 * an empty ConnectionInfo if none is set.
	 */
	public IConnectionInfo getConnectionInfo() {
		// Lazy creation means callers never see null, but it also means a getter call changes
		// state, so copyTo and hasContent may create empty members on both sides.
		if (this.connectionInfo == null)
			this.connectionInfo = new ConnectionInfo();
		return (this.connectionInfo);
	}
	/**
	 * Sets the information needed to connect to the data source.
	 */
	public void setConnectionInfo(final IConnectionInfo connectionInfo) {
		// The assignment runs inside an IChange so the mixin decides when and how the change is
		// applied; assigning the field directly would bypass it.
		this.controllableMixin.makeChange(new IChange() {
			public void run() {
				Connection.this.connectionInfo = connectionInfo;
			}			
		});
	}
	/**
	 * Returns the value of the Description field
	 *
	 * @return String value of the Description field
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * Sets the Description Field
	 *
	 * @param description String value to set the Description field to
	 */
	public void setDescription(final String description) {
		this.controllableMixin.makeChange(new IChange() {
			public void run() {
				Connection.this.description = description;
			}			
		});
	}
	/**
	 * Returns the value of the connection Name field
	 *
	 * @return String value of the connection Name field
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the connection Name field
	 *
	 * @param name String value to set the Name field to
	 */
	public void setName(final String name) {
		this.controllableMixin.makeChange(new IChange() {
			public void run() {
				Connection.this.name = name;
			}			
		});
	}
	/**
	 * Returns the parameters of the connection, creating an empty collection
	 * if none is set.
	 */
	public Fields getParameters() {
		// Like getConnectionInfo, this never returns null, while the field itself may still be
		// null when saved if no getter was called.
		if (this.parameters == null)
			this.parameters = new Fields();
		return parameters;
	}

	public void setParameters(final Fields parameters) {
		this.controllableMixin.makeChange(new IChange() {
			public void run() {
				Connection.this.parameters = parameters;
			}			
		});
	}
	/**
	 * Returns the connection Open state.
	 *
	 * @return boolean true if connection is open otherwise false
	 */
	public boolean isOpen() throws ReportSDKExceptionBase {
		// Open state is asked of the database controller each time rather than kept in a field, so
		// it needs a controller interface through the mixin.
		return ((IEROMControllerInterface) this.controllableMixin.getControllerInterface()).getDatabaseController().isConnectionOpen(this);
	}
	/**
	 * Opens the connection through the database controller.
	 *
	 * @throws ReportSDKExceptionBase 
	 */
	public void open() throws ReportSDKExceptionBase {
		((IEROMControllerInterface) this.controllableMixin.getControllerInterface()).getDatabaseController().openConnection(this);
		return;
	}
	/**
	 * Closes the connection through the database controller.
	 *
	 * @throws ReportSDKExceptionBase 
	 */
	public void close() throws ReportSDKExceptionBase {
		((IEROMControllerInterface) this.controllableMixin.getControllerInterface()).getDatabaseController().closeConnection(this);
		return;
	}
	/*
	 * @see com.dranetor.sdk.occa.report.lib.IControllable#getControllableMixin()
	 */
	public ControllableMixin getControllableMixin() {
		return this.controllableMixin;
	}
	/*
	 * @see com.dranetor.sdk.occa.report.lib.IControllable#doControllerModification(Object)
	 */
	public void doControllerModification(Object data) throws ReportSDKException {
		// The assert runs only when assertions are enabled; isDirectlyControllable always returns
		// true here.
		assert (isDirectlyControllable());
		// The data must be an IConnection or the cast throws ClassCastException.
		IConnection newconn = (IConnection) data;
		// The replace is skipped when content is already equal, so an unchanged connection causes
		// no controller call.
		if (!CloneUtil.equalContent(this, newconn))
			((IEROMControllerInterface) this.controllableMixin.getControllerInterface()).getDatabaseController().replaceConnection(this, newconn, 0);
	}
	/*
	 * @see com.dranetor.sdk.occa.report.lib.IControllable#isDirectlyControllable()
	 */
	public boolean isDirectlyControllable() {
		return true;
	}
	/*
	 * @see com.dranetor.sdk.occa.report.lib.IControllable#enumerateMembers(IMemberVisitor)
	 */
	public void enumerateMembers(IMemberVisitor visitor) {
		// Only the parameters are handed to the visitor; the visitor's return value replaces the
		// field, so it may swap in another object or null.
		this.parameters = visitor.visit(this.parameters, false);
	}
	/**
	 * Two connections match when their names are equal and their parameters
	 * have the same content in both directions.
	 */
	public boolean isMatch(IConnection otherConn, boolean compareRowsetNames) {
		IConnection comparer = otherConn;
		// Names are compared case sensitively, and a null name here would throw; description and
		// connection info play no part in a match.
		if (getName().equals(comparer.getName())) {
			// Content is checked in both directions, as one-way hasContent may hold for a subset;
			// compareRowsetNames is not used.
			if (CloneUtil.hasContent(this.getParameters(), comparer.getParameters())
					&& CloneUtil.hasContent(comparer.getParameters(), this.getParameters()))
				return true;
		}
		return false;
	}
	/* *************** IClonable implementation **************** */
	/*
	 * IClonable @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	public Object clone(boolean deep) {
		Connection c = new Connection();
		copyTo(c, deep);
		return c;
	}

	/*
	 * IClonable: on a deep copy, members are copied into the target's existing
	 * members where CloneUtil.canCopyTo allows it, otherwise they are cloned.
	 *
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object,
	 *      boolean)
	 */
	public void copyTo(Object oTarget, boolean deep) {
		if (oTarget == null)
			throw new NullPointerException();
		if (!(oTarget instanceof Connection))
			throw new ClassCastException();
		Connection c = (Connection) oTarget;
		if (deep) {
			// Copying into the target's existing info keeps the target's object identity; when
			// that is not allowed a fresh clone replaces it.
			if (CloneUtil.canCopyTo(this.getConnectionInfo(), c.getConnectionInfo()))
				this.getConnectionInfo().copyTo(c.getConnectionInfo(), deep);
			else
				c.setConnectionInfo((IConnectionInfo) this.getConnectionInfo().clone(deep));
		} else
			c.setConnectionInfo(this.getConnectionInfo());
		if (deep) {
			if (CloneUtil.canCopyTo(this.getParameters(), c.getParameters()))
				this.getParameters().copyTo(c.getParameters(), deep);
			else
				c.setParameters((Fields) this.getParameters().clone(deep));
		} else
			c.setParameters(this.getParameters());
		// Name and description are strings, so they are shared the same way in both deep and
		// shallow copies.
		c.setName(this.name);
		c.setDescription(this.description);
	}

	/*
	 * @see com.dranetor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
	 */
	public boolean hasContent(Object oSource) {
		if (oSource == null)
			return false;
		if (!(oSource instanceof IConnection))
			return false; // wrong type... so I don't have content
		IConnection c = (IConnection) oSource;
		// Each getter call may create an empty member on this object or on the source if none was
		// set.
		if (!CloneUtil.hasContent(getConnectionInfo(), c.getConnectionInfo()))
			return false;
		if (!CloneUtil.hasContent(getParameters(), c.getParameters()))
			return false;
		// Name and description are compared exactly here, unlike ConnectionDirectory which ignores
		// case.
		if (!CloneUtil.equalStrings(this.name, c.getName()))
			return false;
		if (!CloneUtil.equalStrings(this.description, c.getDescription()))
			return false;
		return true;
	}

	/* **************** IXMLSerializable implementation **************** */
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String,
	 *      org.xml.sax.Attributes,
	 *      com.dranetor.xml.serialization.XMLSerializationContext,
	 *      java.util.Map, boolean[])
	 */
	public Object createMember(String tag, Attributes attrs, XMLSerializationContext context, Map throwaway, boolean[] pFallback) {
		// Any child element is created by the class factory, but only the info and parameter tags
		// are kept; other created objects are returned yet not stored.
		Object obj = ClassFactory.createObject(attrs, context, pFallback);
		if (tag.equals(connectionInfoTag)) {
			// Assigned directly rather than through setConnectionInfo, so loading from XML makes
			// no change through the mixin.
			this.connectionInfo = (IConnectionInfo) obj;
		} else if (tag.equals(parametersTag)) {
			this.parameters = (Fields) obj;
		}
		return obj;
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String,
	 *      java.util.Map)
	 */
	public void endElement(String tag, Map throwaway) {
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String,
	 *      java.util.Map, org.xml.sax.Attributes)
	 */
	public void startElement(String tag, Map throwaway, Attributes throwaway2) {
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String,
	 *      java.lang.String, org.xml.sax.Attributes, java.util.Map)
	 */
	public void readElement(String tag, String value, Attributes attrs, Map throwaway) {
		// Name and description go through the setters, and so through the mixin, unlike the
		// members set in createMember.
		if (tag.equals(nameTag)) {
			setName(value);
		} else if (tag.equals(descriptionTag)) {
			setDescription(value);
		}
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter,
	 *      com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
		writer.writeStartElement(connectionTag, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement(connectionTag);
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter,
	 *      java.lang.String,
	 *      com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException {
		// The version string passed here is the same in every class in these files.
		writer.writeStartObjectElement(tag, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(tag);
	}
	/*
	 * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter,
	 *      com.dranetor.xml.serialization.XMLSerializationContext)
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
		// Parameters are written before connection info; the fields are read raw, so a member
		// never created by a getter is passed as null.
		writer.writeObjectElement(this.parameters, parametersTag, context);
		writer.writeObjectElement((IXMLSerializable) this.connectionInfo, connectionInfoTag, context);
		writer.writeTextElement(nameTag, this.name, null);
		writer.writeTextElement(descriptionTag, this.description, null);
	}
	/**
	 * Location, tables, joins and the fetched flag are neither copied, compared nor saved to XML.
	 */
	public String getLocation() {
		return location;
	}
	public TableJoins getTableJoins() {
		if (this.tableJoins == null)
			this.tableJoins = new TableJoins();
		return tableJoins;
	}
	public Tables getTables() {
		if (this.tables == null)
			this.tables = new Tables();
		return tables;
	}
	public boolean getTablesFetched() {
		return tablesFetched;
	}
	public void setLocation(String l) {
		location = l;
	}
	public void setTableJoins(TableJoins o) {
		this.tableJoins = o;
	}
	public void setTables(Tables o) {
		this.tables = o;
	}
	public void setTablesFetched(boolean b) {
		this.tablesFetched = b;
	}
}
