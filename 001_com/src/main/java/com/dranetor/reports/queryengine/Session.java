/*
 * Holds the connections of a query engine session and writes and reads them, together with summary
 * fields, links and query infos, through record archives. Connections live in a name-keyed map of
 * weak references, and every access synchronizes on that map, so a connection the rest of the
 * program drops disappears from getConnections without explicit removal. setDatabase must accept a
 * licence key before openConnection(String) creates anything. Saving runs in two phases: save only
 * registers the session in a SaveState, then load writes the session record, which loadFrom reads
 * back in the same section order. copySession chains a SessionSaver and a SessionLoader through a
 * temporary stream to clone objects into a fresh Session.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.GuidChecker;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.queryengine.collections.Connections;
import com.dranetor.reports.queryengine.collections.IProperties;
import com.dranetor.reports.queryengine.collections.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session extends QEBase implements com.dranetor.reports.queryengine.ISession, com.dranetor.reports.queryengine.IQEPersist{
    /**
     * Keyed by connection name. The values are weak, so this map never keeps a connection alive;
     * getConnections skips entries whose referent has been collected, and findConnection prunes
     * them.
     */
    private final Map<String, Reference<Connection>> connectionRefs = new HashMap<String, Reference<Connection>>();
    /**
     * Created lazily by getProperties and null until it is first requested.
     */
    private Properties properties = null;
    private final Object propertiesLock = new Object();

    /**
     * Set once setDatabase accepts a known key and never reset; openConnection(String) refuses to
     * run while it is false.
     */
    private boolean licensed = false;
    /**
     * Suffix for generated connection names. It only grows, so generated names are not reused
     * within this session even after connections are removed.
     */
    private int connectionCounter = 0;

    public Session() {
        super(null);
        // QEBase received null because this object did not exist yet; pointing the inherited
        // session field at itself makes session-scoped code see this instance.
        session = this;
    }

    /**
     * Returns the first live connection whose descriptor is equivalent to connDesc. Otherwise it
     * opens a new one under the descriptor's name and attaches the descriptor. A checked
     * QueryEngineException, such as the missing-licence error, is rethrown as DFException, while
     * the UnsupportedOperationException for a name already in the map passes through unwrapped.
     */
    public IConnection openConnection(ConnectionDescriptor connDesc) {
        Collection<IConnection> conns = getConnections();
        for (IConnection conn : conns) {
            if (conn.getDescriptor().isEquivalentTo(connDesc)) {
                return conn;
            }
        }

        Connection c = null;
        try {
            c = this.openConnection(connDesc.getName());
            c.setDescriptor(connDesc);
        } catch (QueryEngineException queryengineexception) {
            throw new DFException("JRC99999999", null, queryengineexception);
        }
        return c;
    }

    @Override
    public Collection<IConnection> getConnections() {
        Connections connections = new Connections();
        synchronized (connectionRefs) {
            for (Reference<Connection> r : connectionRefs.values()) {
                IConnection c = r.get();
                if (c != null) {
                    connections.addItem(c);
                }

            }
        }
        return connections;
    }

    @Override
    public IProperties getProperties() throws QueryEngineException {
        // The null check and the initialization share one lock, so concurrent first calls create
        // only one Properties object.
        synchronized (propertiesLock) {
            if (properties == null) {
                this.initProperties();
            }
        }
        return (IProperties) properties;
    }

    @Override
    public IDFMConnection getConnection(IDFConnection idfConnection) {
        IDFMConnection idfconnection1 = null;
        try {
            idfconnection1 = this.logon((IConnection) idfConnection, Connection.NO_OPTIONS, true);
        } catch (CrystalException crystalexception) {
            idfconnection1 = null;
        } catch (DFException dfexception) {
            idfconnection1 = null;
        }
        return idfconnection1;
    }

    @Override
    public IConnection logon(IConnection conn, int options, boolean removeNew) throws QueryEngineException, LogonFailureException {
        IConnection matchedConn = null;
        if (conn == null) {
            return null;
        }

        // check for existing connections that this one could match.
        for (IConnection tmpConn : this.getConnections()) {

            if (tmpConn == null) {
                CrystalAssert.ASSERT(false);
                continue;
            }

            // Skips conn itself so it can never be its own match.
            if (tmpConn.equals(conn)) {
                continue;
            }

            MatchLogonInfoOptions mliOpts = new MatchLogonInfoOptions();
            // Only DEFAULT_OPTIONS turns on the enabled flag; any other options value leaves the
            // match options at their defaults.
            if (options == Connection.DEFAULT_OPTIONS) {
                mliOpts.enabled = true;
            }

            // A later match replaces an earlier one, but an open match ends the search. Example:
            // with closed match A followed by open match B, B is returned; with only closed
            // matches A then C, C is returned.
            if (tmpConn.matchesConnection(conn, mliOpts)) {
                matchedConn = tmpConn;
                if (tmpConn.getOpenState() == OpenState.OPEN) {
                    break;
                }
            }
        }

        if (matchedConn != null) {

            // A match that is not open yet receives conn's user-related and flagged logon
            // properties, as chosen by copyConnectionProperties.
            if (matchedConn.getOpenState() != OpenState.OPEN) {
                copyConnectionProperties(conn, matchedConn);
            }
            ((Connection) conn).detachTables((Connection) matchedConn);
            // removeNew drops conn from the map by name and calls removeDependent on it, so only
            // the match stays reachable through getConnections.
            if (removeNew) {
                this.removeConnection(conn.getName());
            }

        }

        return matchedConn;
    }

    @Override
    public void setDatabase(String s) throws QueryEngineException {
        if (!licensed) {
            licensed = GuidChecker.isKnownGuid(s);
            if (!licensed) {
                throw new QueryEngineException("JRC00000845", "", QueryEngineResources.getFactory(), "InvalidLicenseKey");
            }
        }

    }

    @Override
    public Connection openConnection(String s) throws QueryEngineException {
        if (!licensed) {
            throw new QueryEngineException("JRC00000846", "", QueryEngineResources.getFactory(), "NoLicenseSpecified");
        }

        // Check to make sure we don't already have a connection with this name.
        if (findConnection(s) != null) {
            throw new UnsupportedOperationException();
        }

        // Assign a default name if one isn't provided or it isn't unique.
        while (s == null || s.length() == 0 || !(isUniqueConnectionName(s))) {
            s = "connection" + connectionCounter;
            connectionCounter++;
        }

        Connection c = new Connection(this, s);

        synchronized (connectionRefs) {
            // Registered under the final name; removeConnection and removeDependency both look the
            // entry up by that same name.
            connectionRefs.put(c.getName(), new WeakReference<Connection>(c));
        }

        // Records this session as a dependent of the connection; removeDependency below handles a
        // Connection by dropping its map entry.
        c.addDependent(this);
        return c;
    }

    /**
     * Compares only against names of live connections, case-sensitively; a collected connection's
     * name counts as free even if its stale entry is still in the map.
     */
    private boolean isUniqueConnectionName(String candidate) {
        for (IConnection conn : this.getConnections()) {
            if (conn.getName().equals(candidate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null both for unknown names and for entries whose connection was collected; in the
     * latter case the stale entry is also removed.
     */
    public Connection findConnection(String s) {
        synchronized (connectionRefs) {
            Reference<Connection> ref = connectionRefs.get(s);
            if (ref == null) {
                return null;
            }
            Connection conn = ref.get();
            if (conn == null) {
                connectionRefs.remove(s);
            }
            return conn;
        }
    }

    /**
     * Unknown names and collected connections are ignored; removeDependent is called only after
     * the map lock has been released.
     */
    public void removeConnection(String s) {
        Connection conn = null;
        synchronized (connectionRefs) {
            Reference<Connection> ref = connectionRefs.remove(s);
            conn = ref == null ? null : ref.get();
        }
        if (conn != null) {
            conn.removeDependent(this);
        }
    }

    /**
     * Each factory method below returns a new object bound to this session; nothing is cached or
     * registered, so two calls give two independent objects.
     */
    @Override
    public IProperty getSessionProperty() {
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
    public com.dranetor.reports.queryengine.ILink getLink() {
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
    public ISortField createSortField(IField ifield, boolean flag) {
        return new SortField(this, ifield, flag);
    }

    @Override
    public IRowset executeRowset(Object obj, int i) throws QueryEngineException {
        return null;
    }

    @Override
    public ISession getSession() {
        return this;
    }

    @Override
    public synchronized void removeDependency(QEBaseWithDependencies qebasewithdependencies) {
        if (qebasewithdependencies instanceof Connection) {
            synchronized (connectionRefs) {
                connectionRefs.remove(((Connection) qebasewithdependencies).getName());
            }
        }
    }

    /**
     * Only called while propertiesLock is held; the repeated null check makes a second call
     * harmless.
     */
    private void initProperties() {
        if (properties != null) {
            return;
        }
        properties = new Properties(false);
    }

    /**
     * These connection event hooks do nothing here; because they are public and non-final,
     * subclasses can override them.
     */
    public void onConnectionSaved(Connection connection) {
    }

    public void onConnectionAdded(Connection Conn) {
    }

    public void onConnectionOpened(Connection connection) {
    }

    public void onConnectionClosed(Connection connection) {
    }

    @Override
    public void save(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) obj;
        state.addObject(this);
    }

    @Override
    public void load(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        synchronized (this) {

            SaveState state = (SaveState) obj;
            IOutputRecordArchive archive = state.getArchive();

            archive.startRecord(QEFileFormat.SESSION, 2306,
                    4, state.getId(this));

            // save, the connections
            List conns = new ArrayList();
            for (IConnection conn : this.getConnections()) {
                conns.add((IQEPersist) conn);
            }
            QEFileFormat.saveCollection(conns, state, QEFileFormat.CONNECTIONS, true);

            // save, the summary fields.
            QEFileFormat.saveCollection(state.getSummaryFields(), state, QEFileFormat.SUMMARY_FIELDS, false);

            //save, the links
            QEFileFormat.saveCollection(state.getLinks(), state, QEFileFormat.LINKS, false);

            // save query info
            QEFileFormat.saveCollection(state.getQueryInfos(), state, QEFileFormat.QUERY_INFOS, false);

            archive.endRecord(); // sessionRecord
            // Only the TSLV archive format gets the closing SESSION_END record; other archive
            // types end with the session record.
            if (archive instanceof TslvOutputRecordArchive) {
                // Write the end record.
                archive.startRecord(QEFileFormat.SESSION_END, 2304, 0, 0);
                archive.endRecord();
            }

        }
    }

    /**
     * Reads back what load wrote, in the same section order. Each section is opened with its
     * count, its items are read, and skipRestOfCollection passes over anything left unread.
     */
    synchronized void loadFrom(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {

        RecordInfo record = archive.loadRecord(QEFileFormat.SESSION);
        // Registering first gives the session its saved id, so later records can resolve
        // references to it.
        state.register(this, record.objectId);

        int nConnections = archive.loadCollection(QEFileFormat.CONNECTIONS);
        for (int i = 0; i < nConnections; i++) {
            Connection tmpConn = Connection.loadConnection(this, state, archive);

            synchronized (connectionRefs) {
                // A loaded connection whose name is already in the map is neither added nor linked
                // as a dependent; the existing entry keeps the name.
                if (!connectionRefs.containsKey(tmpConn.getName())) {
                    connectionRefs.put(tmpConn.getName(), new WeakReference<Connection>(tmpConn));
                    tmpConn.addDependent(this);

                }
            }
        }

        archive.skipRestOfCollection();

        int nSummaryFields = archive.loadCollection(QEFileFormat.SUMMARY_FIELDS);
        for (int i = 0; i < nSummaryFields; i++) {
            SummaryField.fromArchive(this, state, archive);
        }

        archive.skipRestOfCollection();

        int nLinks = archive.loadCollection(QEFileFormat.LINKS);

        for (int i = 0; i < nLinks; i++) {
            Link.load(this, state, archive);
        }
        archive.skipRestOfCollection();

        // query infos are only stored from version 2305 on
        if (record.schemaVersion >= 2305) {
            int nQueryInfo = archive.loadCollection(QEFileFormat.QUERY_INFOS);

            for (int i = 0; i < nQueryInfo; i++) {
                QueryInfo.load(this, state, archive);
            }
            archive.skipRestOfCollection();
        }

        // Skips whatever remains of the session record after the known sections.
        archive.skipRestOfRecord();

    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void setDirty(boolean flag) {
    }

    /**
     * Copies a logon property when its flags have the 8 bit set, when its name starts with user in
     * any case, or when it equals uid ignoring case. Example: UserID and UID are copied, while
     * Password is copied only if flagged. Each copy replaces a same-named target property through
     * mergeProperty.
     */
    protected void copyConnectionProperties(IConnection src, IConnection tgt) throws QueryEngineException {
        IProperties tgtProps = tgt.getLogonProperties();
        for (IProperty property : (Iterable<IProperty>) src.getLogonProperties()) {
            if (((property.getFlags() & 8) != 0)
                    || ((property.getName().toLowerCase().startsWith("user")) || property.getName().compareToIgnoreCase("uid") == 0)) {
                mergeProperty(tgtProps, property);
            }

        }

    }

    /**
     * Merge the propety into the list, if necessary, replacing any existing propetys.
     * @param props the properties to search through
     * @param newProperty the property to add to the list.
     */
    protected void mergeProperty(IProperties props, IProperty newProperty) {
        // The lookup uses the new property's name, so a target that held at most one entry with
        // that name ends with exactly one.
        IProperty prop = props.getByName(newProperty.getName());
        if (prop != null) {
            props.remove(prop);
        }
        props.add(newProperty);
    }

    /**
     * Clones objects by a round trip. They are written with a new SessionSaver into a temporary
     * stream at version 1, with option bit 1 (compression) set, then read back into a brand-new
     * Session. That Session is not licensed, which loadFrom does not need because it puts
     * connections into the map directly. Any save, load or IO failure, including one on close,
     * becomes a DFException.
     */
    public synchronized Session copySession(Object[] objects) {
        SessionSaver saver = new SessionSaver(this);

        TempOutputStream saveOutputStream = null;
        InputStream tempLoadInputStream = null;
        Session session = null;
        try {
            saveOutputStream = new TempOutputStream();
            saver.begin(saveOutputStream);

            int version = 1;
            saver.writeObjects(objects, version, 1);

            session = new Session();
            SessionLoader loader = new SessionLoader(session);
            tempLoadInputStream = saveOutputStream.getInputStream();
            loader.load(tempLoadInputStream);
            loader.loadVersion(version);
        } catch (SaveLoadException saveloadexception) {
            throw new DFException("JRC99999999", null, saveloadexception);
        } catch (QueryEngineException queryengineexception) {
            throw new DFException("JRC99999999", null, queryengineexception);
        } catch (IOException ioexception) {
            throw new DFException("JRC99999999", null, ioexception);
        } finally {
            // The input stream is closed before the temporary output stream it was taken from.
            try {
                if (tempLoadInputStream != null) {
                    tempLoadInputStream.close();
                }
                if (saveOutputStream != null) {
                    saveOutputStream.close();
                }
            } catch (IOException ioexception) {
                throw new DFException("JRC99999999", null, ioexception);
            }
        }
        return session;
    }
}
