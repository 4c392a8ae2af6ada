/*
 * Acts as the root of a query engine: it holds a licence flag, a lazily created session-wide
 * property set and a weakly held set of connections, and hands out new query objects that are all
 * bound to itself. Connections come only from getConnection, and only after setUserName has
 * accepted a key. Each one is both put in the connection map and registered with this session, and
 * closeConnection or detachFrom removes it again. Saving and loading go through writeToArchive and
 * readState, which write and read the same nested records in the same order: connections, summary
 * fields, links and query infos.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.Connections;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.Properties;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Session extends QEBase implements ISession, IQEPersist {
	private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportloadingsaving.qesession");
	/**
	 * Read and written through getSessionName and setSessionName; starts as "en".
	 */
	private String locale;
	/**
	 * Connections are the keys, with null values. Being a WeakHashMap, it drops a connection once
	 * nothing else holds it strongly. Every access locks on the map itself.
	 */
	private final Map connections;
	private Properties properties;
	/**
	 * Guards the lazy creation of properties. It is separate from the session's own monitor, so
	 * getProperties never waits on the synchronized session methods.
	 */
	private final Object propertiesLock;
	/**
	 * Becomes true only through setUserName with a known key and never returns to false;
	 * getConnection refuses to work until then.
	 */
	private boolean licensed;

	public Session() {
		// this cannot be passed to the superclass constructor, so null goes in first and
		// super.session is set to this as the last step.
		super((Session)null);
		this.locale = "en";
		this.connections = new WeakHashMap();
		this.properties = null;
		this.propertiesLock = new Object();
		this.licensed = false;
		super.session = this;
	}

	@Override
	public synchronized String getSessionName() {
		return this.locale;
	}

	@Override
	public synchronized void setSessionName(String value) throws QueryEngineException {
		// Null or empty names are ignored silently and the previous value is kept.
		if(value != null && value.length() > 0) {
			this.locale = value;
		}

	}

	@Override
	public ICollectionBase getTables() throws QueryEngineException {
		// Copies the keys into a fresh collection while holding the map lock, so callers iterate a
		// snapshot that later map changes and cleared weak entries don't affect.
		Connections result = new Connections();
		synchronized(this.connections) {
			Iterator iterator = this.connections.keySet().iterator();

			while(iterator.hasNext()) {
				Object connection = iterator.next();
				result.addItem(connection);
			}

			return result;
		}
	}

	@Override
	public IProperties getProperties() throws QueryEngineException {
		synchronized(this.propertiesLock) {
			if(this.properties == null) {
				this.initProperties();
			}

			return this.properties;
		}
	}

	@Override
	public IExplorer getExplorer() throws QueryEngineException {
		return null;
	}

	// Looks for another compatible connection of this session, preferring one that is already open.
	@Override
	public IConnection openConnection(IConnection connection, int options, boolean close) throws QueryEngineException {
		IConnection match = null;
		if(connection == null) {
			// With nothing to match there is no result and nothing changes.
			return null;
		} else {
			// The scan skips the given connection itself and updates match with every compatible
			// candidate, stopping at the first one that is open. With A closed and compatible and
			// B open and compatible, it returns B; with only closed candidates it returns the last
			// compatible one.
			for(Iterator iterator = ((Iterable)this.getTables()).iterator(); iterator.hasNext(); ) {
				IConnection candidate = (IConnection)iterator.next();
				if(candidate == null) {
					// A null entry in the snapshot is not expected; it is asserted and skipped.
					CrystalAssert.assertTrue(false);
				} else if(!candidate.equals(connection) && candidate.isCompatible(connection, options)) {
					match = candidate;
					if(candidate.getOpenState() == OpenState.OPEN) {
						break;
					}
				}
			}

			if(match != null) {
				// Only a match that is not yet open receives the user properties of the given
				// connection; an open match keeps its own.
				if(match.getOpenState() != OpenState.OPEN) {
					this.copyProperties(connection, match);
				}

				((Connection)connection).detachTables((Connection)match);
				// The given connection is closed only on request, and only after its tables were
				// handed to the match.
				if(close) {
					this.closeConnection(connection);
				}
			}

			// Null when no other compatible connection exists, and in that case the given
			// connection is left as it was.
			return match;
		}
	}

	@Override
	public void setUserName(String key) throws QueryEngineException {
		if(!this.licensed) {
			// Once licensed, later calls return at once without checking the key.
			this.licensed = GuidChecker.isKnownGuid(key);
			if(!this.licensed) {
				throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidLicenseKey");
			}
		}

	}

	@Override
	public IConnection getConnection() throws QueryEngineException {
		if(!this.licensed) {
			throw new QueryEngineException(QueryEngineResources.getFactory(), "NoLicenseSpecified");
		} else {
			// The new connection is added under the map lock and then registered with this
			// session; closeConnection undoes both steps in reverse order.
			Connection connection = new Connection(this);
			synchronized(this.connections) {
				this.connections.put(connection, (Object)null);
			}

			this.registerWith(connection);
			return connection;
		}
	}

	public void closeConnection(IConnection connection) throws QueryEngineException {
		this.unregisterFrom((Connection)connection);
		synchronized(this.connections) {
			this.connections.remove(connection);
		}
	}

	@Override
	public IProperty getDefaultProperty() {
		return new Property(this);
	}

	@Override
	public ISummaryField getSummaryField() {
		return new SummaryField(this);
	}

	@Override
	public IQueryInfo getQueryInfo() {
		return new QueryInfo(this);
	}

	@Override
	public IRangeInfoNode getRangeInfoNode() {
		return new RangeInfoNode(this);
	}

	@Override
	public IJoinNode getJoinNode() {
		return new JoinNode(this);
	}

	@Override
	public ILinkNode getLinkNode() {
		return new LinkNode(this);
	}

	@Override
	public ILink getLink() {
		return new Link(this);
	}

	@Override
	public ISessionSaver getSaver() {
		return new SessionSaver(this);
	}

	@Override
	public ISessionLoader getLoader() {
		return new SessionLoader(this);
	}

	@Override
	public IParameterValue getParameterValue() {
		return new ParameterValue(this);
	}

	@Override
	public QueryModifications getModifications() {
		return new QueryModifications(this);
	}

	@Override
	public ISortField createSortField(IField field, boolean ascending) {
		return new SortField(this, field, ascending);
	}

	@Override
	public IRangeInfoNode createRangeInfoNode() {
		return new RangeInfoNode(this);
	}

	@Override
	public IRowset openRowset(Object source, int options) throws QueryEngineException {
		return null;
	}

	@Override
	public ISession getSession() {
		return this;
	}

	@Override
	public synchronized void detachFrom(QEBaseWithDependencies dependency) {
		// Only connections are kept in the map, so other dependencies need no action here.
		if(dependency instanceof Connection) {
			synchronized(this.connections) {
				this.connections.remove(dependency);
			}
		}

	}

	private void initProperties() {
		if(this.properties == null) {
			// Created once and kept for the life of the session; the caller holds propertiesLock.
			this.properties = new Properties(false);
		}

	}

	/**
	 * Empty hooks: nothing in this session reacts to a connection opening or closing.
	 */
	public void onConnectionOpened(Connection connection) {
	}

	public void onConnectionClosed(Connection connection) {
	}

	@Override
	public void registerDependencies(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		// Hands the whole session to the save state as a single persist.
		saveState.save(this);
	}

	@Override
	synchronized public void writeToArchive(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
		SaveState saveState = (SaveState)state;
		IOutputRecordArchive archive = saveState.getArchive();
		// Opens the outer session record, which encloses every collection below until endRecord.
		archive.writeRecord(QEFileFormat.SESSION, 2306, 4, saveState.getId(this));
		if(logger.isInfoEnabled()) {
			String message = "saving " + this.getTables().size() + " connections ";
			logger.info(message);
		}

		ICollectionBase connectionList = this.getTables();
		// These collections must stay in this order, because readState reads connections, summary
		// fields, links and query infos back in exactly this sequence.
		QEFileFormat.writeCollection(connectionList, saveState, QEFileFormat.CONNECTIONS, true);
		QEFileFormat.writeCollection(saveState.getSavedPersists(), saveState, QEFileFormat.SUMMARY_FIELDS, false);
		if(logger.isInfoEnabled()) {
			String message = "saving " + saveState.getCollectedPersists().size() + " links ";
			logger.info(message);
		}

		QEFileFormat.writeCollection(saveState.getCollectedPersists(), saveState, QEFileFormat.LINKS, false);
		QEFileFormat.writeCollection(saveState.getSavedObjects(), saveState, QEFileFormat.QUERY_INFOS, false);
		archive.endRecord();
		// Only a TSLV archive gets a separate empty END record after the session record.
		if(archive instanceof TslvOutputRecordArchive) {
			archive.writeRecord(QEFileFormat.END, 2304, 0, 0);
			archive.endRecord();
		}

	}

	synchronized void readState(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
		RecordInfo info = archive.readRecord(QEFileFormat.SESSION);
		// This session is registered under the record's type id before any of its children are
		// read.
		state.add(this, info.typeId);
		// Each collection starts with findRecordId, whose result is used as the item count, and is
		// closed with skipRecord before the next one is looked up.
		int connectionCount = archive.findRecordId(QEFileFormat.CONNECTIONS);
		if(logger.isInfoEnabled()) {
			String message = "loading " + connectionCount + " connections ";
			logger.info(message);
		}

		for(int index = 0; index < connectionCount; ++index) {
			if(logger.isInfoEnabled()) {
				String message = "loading connection " + index;
				logger.info(message);
			}

			// Loaded connections are added to the map and registered exactly like those from
			// getConnection.
			Connection connection = Connection.loadConnection(this, state, archive);
			synchronized(this.connections) {
				this.connections.put(connection, (Object)null);
			}

			this.registerWith(connection);
		}

		archive.skipRecord();

		int count;
		for(count = archive.findRecordId(QEFileFormat.SUMMARY_FIELDS); count > 0; --count) {
			SummaryField.readSummaryField(this, state, archive);
		}

		archive.skipRecord();
		count = archive.findRecordId(QEFileFormat.LINKS);
		if(logger.isInfoEnabled()) {
			String message = "loading " + count + " links ";
			logger.info(message);
		}

		for(int index = 0; index < count; ++index) {
			if(logger.isInfoEnabled()) {
				String message = "loading link " + index;
				logger.info(message);
			}

			Link.load(this, state, archive);
		}

		archive.skipRecord();
		// Query infos are only stored from format version 2305 on
		if(info.size >= 2305) {
			for(int queryCount = archive.findRecordId(QEFileFormat.QUERY_INFOS); queryCount > 0; --queryCount) {
				QueryInfo.load(this, state, archive);
			}

			archive.skipRecord();
		}

		archive.endRecord();
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public void setLoaded(boolean loaded) {
	}

	// Copies the user related properties of the source connection onto the target connection.
	protected void copyProperties(IConnection source, IConnection target) throws QueryEngineException {
		// A property is copied if its length has bit 8 set, if its name starts with "user" in any
		// case, or if its name equals "uid" ignoring case. So "UserName" and "UID" are copied, and
		// "Server" is copied only if that bit is set. The nested loops only skip non-matching
		// items and return when the iterator runs out.
		IProperties targetProperties = target.getProperties();
		Iterator iterator = ((Iterable)source.getProperties()).iterator();

		while(true) {
			while(true) {
				while(true) {
					IProperty property;
					do {
						if(!iterator.hasNext()) {
							return;
						}

						property = (IProperty)iterator.next();
					} while((property.getLength() & 8) == 0 && !property.getName().toLowerCase().startsWith("user") && property.getName().compareToIgnoreCase("uid") != 0);

					this.replaceProperty(targetProperties, property);
				}
			}
		}
	}

	protected void replaceProperty(IProperties properties, IProperty property) {
		// Removing by name before adding keeps one entry per name: a target "UID" is replaced by
		// the source's "UID", not duplicated.
		IProperty existing = (IProperty)properties.getByName(property.getName());
		if(existing != null) {
			properties.remove(existing);
		}

		properties.add(property);
	}
}
