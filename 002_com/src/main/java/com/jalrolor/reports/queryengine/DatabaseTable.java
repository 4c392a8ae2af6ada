/*
 * Models one table of a query context, either a stored table or a rowset built from command text,
 * with its names, type flags and three collections: fields, parameters and links. Equality,
 * hashing and ordering all go by alias, and the table joins its context's table set on
 * construction, on clone and in setDataSource. Each collection stays null until first use, and is
 * then either fetched from the context or created empty for command tables. buildInfo refreshes
 * the table against its source: command tables rebuild fields from the command's output, while
 * other tables refresh their own attributes and then merge parameters, fields and links, each step
 * returning change bits (0x1 added, 0x2 removed, 0x4 changed, 0x8 reordered). writeTo and readFrom
 * persist the table in one fixed order, with the trailing strings gated by record version.
 */
package com.jalrolor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.jalrolor.reports.core.ArchiveException;
import com.jalrolor.reports.core.archive.ArchiveFormatException;
import com.jalrolor.reports.core.archive.ArchiveReader;
import com.jalrolor.reports.core.archive.ArchiveWriter;
import com.jalrolor.reports.core.archive.RecordHeader;
import com.jalrolor.reports.core.collections.ColumnSelection;
import com.jalrolor.reports.core.diagnostics.Assert;
import com.jalrolor.reports.queryengine.collections.FieldList;
import com.jalrolor.reports.queryengine.collections.IndexList;
import com.jalrolor.reports.queryengine.collections.ParameterList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DatabaseTable extends QueryObject implements TableDescriptor, Persistable, Comparable
{
    /**
     * Shared logger; writeTo reports failures of the lazy collection loads here instead of
     * aborting the save.
     */
    private static final Logger logger;
    /**
     * The owning context; the constructors, clone and setDataSource register the table with it,
     * and every fetch of fields, parameters and links goes through it.
     */
    protected QueryContext dataSource;
    protected String tableName;
    protected String description;
    /**
     * The alias is the table's identity: equals, hashCode and compareTo use it rather than the
     * table name.
     */
    protected String alias;
    protected String qualifiedName;
    /**
     * Starts as an empty array; readFrom keeps the current array when the archive lists no
     * qualifiers, and writeTo writes a null array as a zero-length list.
     */
    protected String[] qualifiers;
    protected TableType tableType;
    protected boolean flat;
    protected boolean linkable;
    /**
     * The three collections below start null and are created on first access by their getters, by
     * addField or addParameter, or by the load and merge methods.
     */
    protected FieldList fields;
    protected ParameterList parameters;
    protected IndexList links;
    /**
     * Only command tables hold a command; getCommand asserts this and returns the held command
     * instead of creating a new one.
     */
    protected QueryCommand command;
    /**
     * Query text of a command table; createCommand hands it to the context when the unprepared
     * form is requested or fields are not yet known.
     */
    protected String commandText;
    protected String externalIndexes;
    /**
     * When non-empty, refreshFromSource looks the table up in the source by this name instead of
     * by qualifiedName.
     */
    protected String overriddenQualifiedName;
    /**
     * Set by readFrom; while it is false, getParameters and getLinks fetch from the context even
     * when the context is not connected.
     */
    boolean loaded;
    
    @Override
    public boolean equals(final Object other) {
        // Two tables are equal when their aliases match exactly, case included; the other table's
        // alias is dereferenced, so it must not be null.
        return other instanceof DatabaseTable && ((DatabaseTable)other).getAlias().equals(this.alias);
    }
    
    @Override
    public int hashCode() {
        // A null alias hashes to 0, which stays consistent with equals since both depend only on
        // the alias.
        return (this.alias == null) ? 0 : this.alias.hashCode();
    }
    
    public int compareTo(final Object other) {
        if (!(other instanceof DatabaseTable)) {
            throw new ClassCastException();
        }
        // The other table's alias is compared against this one, so the order is reversed: table A
        // compared with table B gives a positive value, and sorting puts B before A.
        return ((DatabaseTable)other).getAlias().compareTo(this.alias);
    }
    
    @Override
    public String toString() {
        // Prefers the qualified name and falls back to the plain table name; an empty alias,
        // command text or override name is left out.
        final StringBuilder buffer = new StringBuilder("Table:");
        if (this.qualifiedName != null && this.qualifiedName.length() > 0) {
            buffer.append("<qualifiedName=" + this.qualifiedName + ">");
        }
        else {
            buffer.append("<tableName=" + this.tableName + ">");
        }
        if (this.alias != null && this.alias.length() > 0) {
            buffer.append("<alias=" + this.alias + ">");
        }
        buffer.append("<tableType=");
        buffer.append(this.tableType.toString() + ">");
        if (this.commandText != null && this.commandText.length() > 0) {
            buffer.append("<rowsetCommandText=" + this.commandText + ">");
        }
        if (this.overriddenQualifiedName != null && this.overriddenQualifiedName.length() > 0) {
            buffer.append("<overriddenQualifiedTableName=" + this.overriddenQualifiedName + ">");
        }
        return buffer.toString();
    }
    
    /**
     * Resets every field to its default (empty names, TABLE type, linkable, collections null, not
     * loaded), then attaches to dataSrc and registers with it when it is non-null; a null context
     * leaves the table detached, so isRemote stays false.
     */
    public DatabaseTable(final ConnectionOptions rsoptions, final QueryContext dataSrc) {
        super(rsoptions);
        this.dataSource = null;
        this.tableName = "";
        this.description = "";
        this.alias = "";
        this.qualifiedName = "";
        this.qualifiers = new String[0];
        this.tableType = TableType.TABLE;
        this.flat = false;
        this.linkable = true;
        this.fields = null;
        this.parameters = null;
        this.links = null;
        this.command = null;
        this.commandText = null;
        this.externalIndexes = null;
        this.overriddenQualifiedName = null;
        this.loaded = false;
        this.dataSource = dataSrc;
        if (dataSrc != null) {
            this.dataSource.addTable(this);
        }
    }
    
    /**
     * Builds a command-backed table. The command must be non-null because its name is read at
     * once, and a null or empty name becomes "Table1", which also serves as qualified name and
     * alias. Command tables are not linkable.
     */
    public DatabaseTable(final ConnectionOptions iprops, final QueryContext datasource, final QueryCommand command, final String commandtext) {
        this(iprops, datasource);
        this.command = command;
        this.commandText = commandtext;
        this.tableName = command.getName();
        if (this.tableName == null || this.tableName.length() == 0) {
            this.tableName = "Table1";
        }
        this.qualifiedName = this.tableName;
        this.alias = this.tableName;
        this.tableType = TableType.COMMAND;
        this.flat = false;
        this.linkable = false;
    }
    
    public DataSource getDataSource() {
        return this.dataSource;
    }
    
    public String getTableName() {
        return this.tableName;
    }
    
    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }
    
    public String getQualifiedName() {
        return this.qualifiedName;
    }
    
    public void setQualifiedName(final String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }
    
    public String[] getQualifiers() {
        return this.qualifiers;
    }
    
    public void setQualifiers(final String[] qualifiers) {
        this.qualifiers = qualifiers;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public synchronized String getAlias() {
        return this.alias;
    }
    
    /**
     * Accepts the alias when the context's alias map maps it to exactly the same string, rejects
     * it when the map gives a different string, and otherwise requires isValidName. Example:
     * "Sales" mapped to "Sales" is set, "Sales" mapped to "Sales_1" throws, and an unmapped "Sales
     * Q" throws because of the space.
     */
    public synchronized void setValidAlias(final String alias) throws QueryEngineException2 {
        String conflictingAlias = this.lookupAlias(alias);
        if (conflictingAlias != null) {
            if (conflictingAlias.compareTo(alias) == 0) {
                this.alias = alias;
            }
            else {
                throw new QueryEngineException2(ErrorMessages.getBundle(), "InvalidAliasName");
            }
        }
        else if (!isValidName(alias)) {
            throw new QueryEngineException2(ErrorMessages.getBundle(), "InvalidAliasName");
        }
        this.alias = alias;
    }
    
    /**
     * Sets the alias without any of the checks that setValidAlias performs.
     */
    public void setAlias(final String alias) {
        this.alias = alias;
    }
    
    public TableType getTableType() {
        return this.tableType;
    }
    
    public void setTableType(final TableType tableType) {
        this.tableType = tableType;
    }
    
    /**
     * Lazily creates the field list. A non-command table whose context is connected fetches its
     * fields from the context; a command table or a disconnected one starts with an empty tracking
     * list. If the fetch returns null, setFields leaves fields null and null is returned.
     */
    public ColumnSelection getFields() throws QueryEngineException2 {
        if (this.fields == null) {
            if (this.tableType != TableType.COMMAND && this.isRemote()) {
                this.loadFields(null);
            }
            else {
                (this.fields = new FieldList(true)).setTracking(true);
            }
        }
        return this.fields;
    }
    
    /**
     * Checks the current state without triggering the lazy load that getFields would perform.
     */
    public boolean hasFields() {
        if (this.fields == null) {
            return false;
        }
        if (this.fields.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Matches by alias ignoring case, unlike equals, which is case-sensitive.
     */
    public boolean isSameTable(final ColumnInfo2 ci) {
        return ci.getTable().getAlias().compareToIgnoreCase(this.getAlias()) == 0;
    }
    
    /**
     * Non-command tables fetch parameters when they were not read from an archive or when the
     * context is connected; in every other case an empty tracking list is created.
     */
    public ColumnSelection getParameters() throws QueryEngineException2 {
        if (this.parameters == null) {
            if (this.tableType != TableType.COMMAND && (!this.isLoaded() || this.isRemote())) {
                this.loadParameters();
            }
            else {
                (this.parameters = new ParameterList()).setTracking(true);
            }
        }
        return this.parameters;
    }
    
    /**
     * Uses the same loading rule as getParameters, and the empty list is built with the same
     * constructor arguments that loadLinks uses.
     */
    public ColumnSelection getLinks() throws QueryEngineException2 {
        if (this.links == null) {
            if (this.tableType != TableType.COMMAND && (!this.isLoaded() || this.isRemote())) {
                this.loadLinks();
            }
            else {
                (this.links = new IndexList(false, true)).setTracking(true);
            }
        }
        return this.links;
    }
    
    /**
     * Returns null when there is no context, or when the table holds no command and its context is
     * not connected. Command tables only resync their fields. Other tables refresh their own
     * attributes first and then merge parameters, fields and links, in that order.
     */
    public TableDescriptor.RefreshResult buildInfo(final ColumnSelection params) throws QueryEngineException2 {
        if (this.dataSource == null) {
            return null;
        }
        if (this.command == null && !this.isRemote()) {
            return null;
        }
        final TableDescriptor.RefreshResult info = new TableDescriptor.RefreshResult();
        if (this.tableType == TableType.COMMAND) {
            info.fieldChanges = this.syncFields(params);
        }
        else {
            info.tableChanges = this.refreshFromSource();
            // refreshFromSource returns exactly 2 only when the table was not found in the source,
            // so nothing is left to merge against.
            if (info.tableChanges == 2) {
                return info;
            }
            info.parameterChanges = this.mergeParameters();
            info.fieldChanges = this.mergeFields(params);
            info.indexChanges = this.mergeLinks(params);
        }
        return info;
    }
    
    public boolean isFlat() {
        return this.flat;
    }
    
    public void setFlat(final boolean sFlat) {
        this.flat = sFlat;
    }
    
    public boolean isLinkable() {
        return this.linkable;
    }
    
    public void setLinkable(final boolean sLinkable) {
        this.linkable = sLinkable;
    }
    
    /**
     * Requests the prepared form, so once fields are known createCommand passes the table itself
     * instead of the raw text.
     */
    public QueryCommand resolveCommand(final ColumnSelection columnstoget) throws QueryEngineException2 {
        return this.getCommand(columnstoget, true);
    }
    
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Each collection is cloned and every member is repointed to the clone, so the copy's
        // fields, parameters and links report the clone as their table.
        final DatabaseTable clone = (DatabaseTable)super.clone();
        if (this.fields != null) {
            clone.fields = (FieldList)this.fields.clone();
            // A null result from a collection clone is treated as a failure to clone.
            if (clone.fields == null) {
                throw new CloneNotSupportedException();
            }
        }
        if (clone.fields != null) {
            for (final ColumnInfo ci : (Iterable<ColumnInfo>)clone.fields) {
                ci.setTable(clone);
            }
        }
        if (this.parameters != null) {
            clone.parameters = (ParameterList)this.parameters.clone();
            if (clone.parameters == null) {
                throw new CloneNotSupportedException();
            }
            for (final ColumnDefinition cd : (Iterable<ColumnDefinition>)clone.parameters) {
                cd.setTable(clone);
            }
        }
        if (this.links != null) {
            clone.links = (IndexList)this.links.clone();
            if (clone.links == null) {
                throw new CloneNotSupportedException();
            }
            for (final IndexInfo ii : (Iterable<IndexInfo>)clone.links) {
                ii.setTable(clone);
            }
        }
        // The clone joins the same context as the original, just as the constructors register new
        // tables.
        if (this.dataSource != null) {
            this.dataSource.addTable(clone);
        }
        return clone;
    }
    
    /**
     * Creates a user-added field and returns it; a missing field list is created empty rather than
     * fetched from the context.
     */
    public ResultColumn addField(final String fieldname, final String expression, final ProcedureMeta procMeta) throws QueryEngineException2 {
        final ColumnInfo ci = new ColumnInfo(connectionOptions, this, procMeta);
        ci.setName(fieldname);
        ci.setExpression(expression);
        ci.setUserAdded(true);
        if (this.fields == null) {
            (this.fields = new FieldList(true)).setTracking(true);
        }
        this.fields.addItem(ci);
        return ci;
    }
    
    /**
     * Builds a user-added parameter from the given settings and appends it; as in addField, a
     * missing list is created empty rather than fetched.
     */
    public ColumnType addParameter(final String paramName, final String databaseName, final ColumnKind colKind, final ProcedureMeta procMeta, final boolean paramType, final boolean useNullDefault, final boolean useDefault, final CrystalValue value) throws QueryEngineException2 {
        final ColumnDefinition cd = new ColumnDefinition(connectionOptions, this, procMeta);
        cd.setName(paramName);
        cd.setDatabaseName(databaseName);
        cd.setKind(colKind);
        cd.setParamType(paramType);
        cd.setUseNullDefault(useNullDefault);
        cd.setUseDefault(useDefault);
        cd.setValue(value);
        cd.setUserAdded(true);
        if (this.parameters == null) {
            (this.parameters = new ParameterList()).setTracking(true);
        }
        this.parameters.addItem(cd);
        return cd;
    }
    
    public synchronized String getCommandText() {
        return this.commandText;
    }
    
    /**
     * Only command tables may change their text, which the assertion enforces.
     */
    public synchronized void setCommandText(final String commandText) throws QueryEngineException2 {
        Assert.check(this.tableType == TableType.COMMAND);
        this.commandText = commandText;
    }
    
    public synchronized String getExternalIndexes() {
        return this.externalIndexes;
    }
    
    public synchronized void setExternalIndexes(final String externalIndexes) throws QueryEngineException2 {
        this.externalIndexes = externalIndexes;
    }
    
    /**
     * If the context's alias map has a non-empty entry for the input, that entry is returned
     * unchanged. Otherwise each character that isValidChar rejects becomes an underscore, so
     * "Order Details-2" becomes "Order_Details_2". Null or empty input fails the assertion and is
     * returned as it is.
     */
    public String makeValidName(final String input) {
        final String conflictingAlias = this.lookupAlias(input);
        if (conflictingAlias != null) {
            return conflictingAlias;
        }
        if (input == null || input.length() == 0) {
            Assert.check(false);
            return input;
        }
        final char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            if (!isValidChar(chars[i])) {
                chars[i] = '_';
            }
        }
        return new String(chars);
    }
    
    /**
     * A name is valid when it is non-empty and isValidChar accepts every character.
     */
    protected static boolean isValidName(final String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        final char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            if (!isValidChar(chars[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Rejects tab, newline, carriage return, space and the listed punctuation. Every other
     * character is accepted, including letters, digits, underscore and unlisted symbols such as
     * ';', '=', '?', '[', ']' and the single quote.
     */
    protected static boolean isValidChar(final char c) {
        switch (c) {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
            case '!':
            case '\"':
            case '#':
            case '$':
            case '%':
            case '&':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '-':
            case '.':
            case '/':
            case ':':
            case '<':
            case '>':
            case '@':
            case '\\':
            case '^':
            case '`':
            case '{':
            case '|':
            case '}':
            case '~': {
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * The table counts as connected only when it has a context and that context reports a live
     * connection; the lazy getters use this to decide whether to fetch.
     */
    protected boolean isRemote() {
        return this.dataSource != null && this.dataSource.isConnected();
    }
    
    /**
     * Replaces the field list with the context's current fields, passing params on to the fetch.
     */
    protected void loadFields(final ColumnSelection params) throws QueryEngineException2 {
        Assert.check(this.dataSource != null);
        this.setFields(this.dataSource.fetchFields(this, params));
    }
    
    /**
     * Always builds a new list, which discards any existing parameters, and turns tracking on only
     * after the fetched items have been added.
     */
    protected void loadParameters() throws QueryEngineException2 {
        Assert.check(this.dataSource != null);
        final List o = this.dataSource.fetchParameters(this);
        (this.parameters = new ParameterList()).addAll(o);
        this.parameters.setTracking(true);
    }
    
    protected void loadLinks() throws QueryEngineException2 {
        Assert.check(this.dataSource != null);
        final List l = this.dataSource.fetchIndexes(this);
        (this.links = new IndexList(false, true)).addAll(l);
        this.links.setTracking(true);
    }
    
    /**
     * Creates an empty list without enabling tracking, unlike the lazy getters; an existing list
     * is kept.
     */
    public void initParameters() {
        if (this.parameters == null) {
            this.parameters = new ParameterList();
        }
    }
    
    public void initLinks() {
        if (this.links == null) {
            this.links = new IndexList();
        }
    }
    
    /**
     * A null list is ignored. Each incoming field is repointed to this table, and the existing
     * list object is reused: tracking is switched off while it is cleared and refilled, then
     * switched back on.
     */
    void setFields(final List newFieldList) {
        if (newFieldList != null) {
            if (this.fields == null) {
                this.fields = new FieldList(true);
            }
            for (final ColumnInfo ci : (List<ColumnInfo>)newFieldList) {
                ci.setTable(this);
            }
            this.fields.setTracking(false);
            this.fields.clear();
            this.fields.addAll(newFieldList);
            this.fields.setTracking(true);
        }
    }
    
    public boolean isLoaded() {
        return this.loaded;
    }
    
    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }
    
    /**
     * Records this table as owned by its context and dependent on it. When the session saves
     * children separately, the getters are used, so missing collections are loaded or created
     * first and any failure propagates.
     */
    public void writeChildren(final Object obj) throws ArchiveException, ArchiveFormatException, QueryEngineException2 {
        final SaveSession oa = (SaveSession)obj;
        oa.addOwner(this.dataSource, this);
        oa.addDependent(this, this.dataSource);
        if (oa.savesChildrenSeparately()) {
            QueryArchive.saveChildren(this.getFields(), oa);
            QueryArchive.saveChildren(this.getParameters(), oa);
            QueryArchive.saveChildren(this.getLinks(), oa);
        }
    }
    
    /**
     * Writes the table record at version 2306 in a fixed order that readFrom reads back; a change
     * to that order or to the names must be mirrored there and gated by version.
     */
    public synchronized void writeTo(final Object obj) throws ArchiveException, ArchiveFormatException, QueryEngineException2 {
        final SaveSession oa = (SaveSession)obj;
        final ArchiveWriter po = oa.getWriter();
        po.beginRecord(QueryArchive.TABLE_RECORD, 2306, 4, oa.getObjectId(this));
        po.writeString("Name", this.tableName);
        po.writeString("Description", this.description);
        po.writeString("QualifiedName", this.qualifiedName);
        final int nq = (this.qualifiers == null) ? 0 : this.qualifiers.length;
        po.beginList(QueryArchive.QUALIFIERS_RECORD, nq, 2304);
        for (int iq = 0; iq < nq; ++iq) {
            po.writeString("Qualifier", this.qualifiers[iq]);
        }
        po.endList();
        po.writeEnum("Type", this.tableType.getValue(), oa.getTypeTable());
        po.writeString("Alias", this.alias);
        po.writeBoolean("IsFlat", this.flat);
        po.writeBoolean("IsLinkable", this.linkable);
        // Forces the lazy collection into existence before it is saved; a load failure is logged
        // and the save goes on with whatever the field holds, which may be null.
        try {
            this.getFields();
        }
        catch (QueryEngineException2 e) {
            DatabaseTable.logger.error((Object)e.getLocalizedMessage(), (Throwable)e);
        }
        // The flag passed is the opposite of savesChildrenSeparately, which is the complement of
        // the case in which writeChildren saves the collection itself.
        QueryArchive.saveCollection(this.fields, oa, QueryArchive.FIELDS_RECORD, !oa.savesChildrenSeparately());
        try {
            this.getParameters();
        }
        catch (QueryEngineException2 e) {
            DatabaseTable.logger.error((Object)e.getLocalizedMessage(), (Throwable)e);
        }
        QueryArchive.saveCollection(this.parameters, oa, QueryArchive.PARAMETERS_RECORD, !oa.savesChildrenSeparately());
        try {
            this.getLinks();
        }
        catch (QueryEngineException2 e) {
            DatabaseTable.logger.error((Object)e.getLocalizedMessage(), (Throwable)e);
        }
        QueryArchive.saveCollection(this.links, oa, QueryArchive.INDEXES_RECORD, !oa.savesChildrenSeparately());
        po.writeString("CommandText", this.commandText);
        po.writeString("ExternalIndexes", this.externalIndexes);
        po.writeString("OverriddenQualifiedTableName", this.overriddenQualifiedName);
        po.endRecord();
    }
    
    /**
     * The constructor registers the table with datasource before any archive data is read.
     */
    static DatabaseTable deserialize(final ConnectionOptions iprops, final QueryContext datasource, final LoadSession session, final ArchiveReader pi) throws ArchiveException, ArchiveFormatException, QueryEngineException2 {
        final DatabaseTable table = new DatabaseTable(iprops, datasource);
        table.readFrom(session, pi);
        return table;
    }
    
    /**
     * Marking the table loaded first matters: getParameters and getLinks then skip the fetch
     * unless the context is connected, so archived items are not added to a freshly fetched list.
     */
    synchronized void readFrom(final LoadSession session, final ArchiveReader pi) throws ArchiveException, ArchiveFormatException, QueryEngineException2 {
        this.loaded = true;
        final RecordHeader info = pi.beginRecord(QueryArchive.TABLE_RECORD);
        session.registerObject(this, info.objectId);
        this.tableName = pi.readString("Name");
        this.description = pi.readString("Description");
        this.qualifiedName = pi.readString("QualifiedName");
        final int nq = pi.beginList(QueryArchive.QUALIFIERS_RECORD);
        // Qualifiers are replaced only when the archive lists some; otherwise the current array is
        // kept.
        if (nq > 0) {
            final List list = new ArrayList();
            for (int iq = 0; iq < nq; ++iq) {
                list.add(pi.readString("Qualifier"));
            }
            this.qualifiers = (String[])list.toArray(new String[0]);
        }
        pi.endList();
        this.tableType = TableType.fromValue(pi.readEnum("Type", session.getTypeTable()));
        this.alias = pi.readString("Alias");
        this.flat = pi.readBoolean("IsFlat");
        this.linkable = pi.readBoolean("IsLinkable");
        final int nc = pi.beginList(QueryArchive.FIELDS_RECORD);
        // Ensures the field list exists; for a non-command table with a connected context this
        // fetches first, and the archived fields are then appended to the fetched ones.
        this.getFields();
        for (int ic = 0; ic < nc; ++ic) {
            final ColumnInfo ci = ColumnInfo.load(connectionOptions, this, session, pi);
            this.fields.addItem(ci);
        }
        pi.endList();
        final int np = pi.beginList(QueryArchive.PARAMETERS_RECORD);
        this.getParameters();
        // With tracking off, each archived parameter replaces any parameter of the same name
        // already present, such as one fetched from a connected context; a failed removal means
        // the list is inconsistent, and loading stops.
        this.parameters.setTracking(false);
        for (int id = 0; id < np; ++id) {
            final ColumnDefinition cd = ColumnDefinition.load(connectionOptions, this, session, pi);
            final ColumnDefinition prev = (ColumnDefinition)this.parameters.findByName(cd.getName());
            if (prev != null && !this.parameters.remove(prev)) {
                throw new IllegalStateException();
            }
            this.parameters.addItem(cd);
        }
        this.parameters.setTracking(true);
        pi.endList();
        final int nl = pi.beginList(QueryArchive.INDEXES_RECORD);
        this.getLinks();
        for (int il = 0; il < nl; ++il) {
            final IndexInfo i = IndexInfo.load(connectionOptions, this, session, pi);
            this.links.addItem(i);
        }
        pi.endList();
        this.commandText = pi.readString("CommandText");
        // ExternalIndexes exists only in records of version 2305 or later and the override name
        // only from 2306, so older archives leave those fields null.
        if (info.version >= 2305) {
            this.externalIndexes = pi.readString("ExternalIndexes");
        }
        if (info.version >= 2306) {
            this.overriddenQualifiedName = pi.readString("OverriddenQualifiedTableName");
        }
        pi.endRecord();
    }
    
    /**
     * Renames later duplicates by appending "(n)" to the original name, trying n = 1, 2 and so on
     * until the result is unused. Three columns named Total become Total, Total(1) and Total(2),
     * since the third tries Total, then Total(1), then Total(2). List order decides which column
     * keeps the plain name, and the assertion expects at most nine suffixed tries per column.
     */
    static void uniquifyNames(final List colsToUniquify) {
        final Iterator iter = colsToUniquify.iterator();
        final Set names = new TreeSet();
        while (iter.hasNext()) {
            final ColumnInfo ci = (ColumnInfo)iter.next();
            final String name = ci.getName();
            String reconName = name;
            int count = 0;
            while (names.contains(reconName)) {
                reconName = name + '(' + ++count + ')';
                ci.setName(reconName);
            }
            Assert.check(count <= 9);
            names.add(reconName);
        }
    }
    
    /**
     * An unnamed column gets "Expr" plus 1000 plus its zero-based position in the whole list,
     * named columns included, so an unnamed third column becomes Expr1002.
     */
    static void nameUnnamedExpressions(final List separatedColList) {
        int num = 0;
        for (final ColumnInfo ci : (List<ColumnInfo>)separatedColList) {
            final String columnName = ci.getName();
            if (columnName == null || columnName.length() == 0) {
                ci.setName("Expr" + (1000 + num));
            }
            ++num;
        }
    }
    
    /**
     * Same scheme with a base of 1, so an unnamed second parameter becomes Param2 whether or not
     * the first one has a name.
     */
    static void nameUnnamedParameters(final List separatedParamList) {
        int num = 0;
        for (final ColumnDefinition cd : (List<ColumnDefinition>)separatedParamList) {
            final String columnName = cd.getName();
            if (columnName == null || columnName.length() == 0) {
                cd.setName("Param" + (1 + num));
            }
            ++num;
        }
    }
    
    /**
     * A null source fails the assertion and leaves the table where it was. Otherwise the table
     * leaves its old context's table set before joining the new one, and the new source must be a
     * QueryContext or the cast throws.
     */
    public synchronized void setDataSource(final DataSource ds) {
        if (ds == null) {
            Assert.check(false);
            return;
        }
        if (this.dataSource != null) {
            this.dataSource.removeTable(this);
        }
        this.dataSource = (QueryContext)ds;
        this.dataSource.addTable(this);
    }

    /**
     * Goes back to the database to get the current
     * definition for this command table.
     * @param params the fields to get from the command table
     * @return an integer with bits set to indicate what has
     * changed.
     */
    public int syncFields(final ColumnSelection params) throws QueryEngineException2 {
        Assert.check(this.tableType == TableType.COMMAND);

        int rc = 0;
        // Requests the unprepared form: when no command is held, createCommand builds it from the
        // command text.
        final RowsetCommand cmd = (RowsetCommand)this.getCommand(params, false);
        // With no existing fields there is nothing to compare, so fields are built from the
        // command's output and only 0x1 is reported.
        if (this.fields == null) {
            this.populateFields(cmd);
            rc |= 0x1;
            return rc;
        }

        // for each column of the command's result:
        // if a field of that name exists, sync it and add it to the set of visited fields
        // otherwise the column is added
        //
        // bits of the result: 0x1 fields added, 0x2 fields removed,
        // 0x8 a field's position changed, plus the bits reported by syncing a field
        final ColumnSelection newFields = cmd.getOutputColumns();
        // Removals are detected from the size of the context's field fetch, while additions are
        // counted against the command's output columns.
        final List prevFields = this.dataSource.fetchFields(this, params);
        final FieldList merge = new FieldList(true);
        merge.setTracking(true);
        final int oldSize = this.fields.size();
        final int newSize = prevFields.size();
        int additions = 0;
        // Insertion order is kept, so iterating the set yields the matched existing fields in the
        // new result's order, which the position check below relies on.
        final Set matchedColumns = new LinkedHashSet();
        for (final OutputColumn pi : (Iterable<OutputColumn>)newFields) {
            final ResultColumn newField = pi.getResultColumn();
            if (newField == null) {
                Assert.check(false);
            }
            else {
                // Matching is by name, and on a match the existing object, not the new one, is
                // synced and placed in the merged list.
                final ColumnInfo matchedColumn = (ColumnInfo)this.fields.findByName(newField.getName());
                if (matchedColumn != null) {
                    matchedColumns.add(matchedColumn);

                    // sync the existing field with the column of the result set
                    final int flag = matchedColumn.syncWith((ColumnInfo)newField);
                    if (flag != 0) {
                        rc |= flag;
                    }
                    merge.addItem(matchedColumn);
                }
                else {
                    merge.addItem(newField);
                    ++additions;
                }
            }
        }
        if (additions != 0) {
            rc |= 0x1;
        }
        Assert.check(oldSize + additions >= newSize);
        // Each old field either matches or is dropped, so old size plus additions exceeding the
        // new size means some were dropped: 5 old fields, 1 addition and a new size of 5 give 6 >
        // 5, which sets 0x2.
        if (oldSize + additions > newSize) {
            rc |= 0x2;
        }

        // check whether the visited fields kept their relative position
        final Iterator oldIt = this.fields.iterator();
        final Iterator visitedIt = matchedColumns.iterator();
        while (oldIt.hasNext()) {
            final ColumnInfo ci = (ColumnInfo)oldIt.next();
            Assert.check(ci != null);
            if (matchedColumns.contains(ci)) {
                if (!ci.equals((ColumnInfo)visitedIt.next())) {
                    rc |= 0x8;
                    break;
                }
            }
        }
        
        // The merged list replaces the old one in the command's column order, and old fields
        // without a match are gone.
        this.fields = merge;

        // When both 0x4 and 0x10 are set, the XOR clears 0x10 so that only 0x4 reports the change.
        if ((rc & 0x4) != 0 && (rc & 0x10) != 0) {
            rc ^= 0x10;
        }

        return rc;
    }

    /**
     * Goes back to the database to get the current
     * definition for this database table.
     * @return an integer with bits set to indicate what has
     * changed.
     */
    public int refreshFromSource() throws QueryEngineException2 {
        int rc = 0;
        if (this.dataSource == null) {
            Assert.check(false);
            return 0;
        }
        TableDescriptor freshTable = null;
        // A non-empty override name takes precedence over the stored qualified name for the
        // lookup.
        if (this.overriddenQualifiedName != null && this.overriddenQualifiedName.length() > 0) {
            freshTable = this.dataSource.findTable(this.overriddenQualifiedName);
        }
        else {
            freshTable = this.dataSource.findTable(this.qualifiedName);
        }
        if (freshTable == null) {
            // Not found: returns exactly 0x2 with nothing updated, which is the case buildInfo
            // checks for.
            return rc | 0x2;
        }
        // isDifferent treats null and an empty string as equal, so a difference between null and
        // empty is not reported or copied.
        if (this.isDifferent(this.tableName, freshTable.getTableName())) {
            this.tableName = freshTable.getTableName();
            rc |= 0x4;
        }
        if (this.isDifferent(this.description, freshTable.getDescription())) {
            this.description = freshTable.getDescription();
            rc |= 0x4;
        }
        if (this.isDifferent(this.qualifiedName, freshTable.getQualifiedName())) {
            this.qualifiedName = freshTable.getQualifiedName();
            rc |= 0x4;
        }
        // Qualifiers are compared element by element, and on a difference they are copied into a
        // new array so this table does not share the source's array. When the source has none but
        // this table does, the current qualifiers are kept.
        final String[] freshTableQualifiers = freshTable.getQualifiers();
        boolean changed = false;
        if (this.qualifiers != null && this.qualifiers.length > 0 && freshTableQualifiers != null && freshTableQualifiers.length > 0) {
            changed = (this.qualifiers.length != freshTableQualifiers.length);
            if (!changed) {
                for (int i = 0; i < this.qualifiers.length; ++i) {
                    if (!this.qualifiers[i].equals(freshTableQualifiers[i])) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                this.qualifiers = new String[freshTableQualifiers.length];
                for (int j = 0; j < freshTableQualifiers.length; ++j) {
                    this.qualifiers[j] = freshTableQualifiers[j];
                }
                // A qualifier change never sets 0x4 by itself; it adds 0x10 only when another
                // attribute has already set 0x4.
                if ((rc & 0x4) != 0x0) {
                    rc |= 0x10;
                }
            }
        }
        else if (this.qualifiers != null && this.qualifiers.length > 0 && (freshTableQualifiers == null || freshTableQualifiers.length == 0)) {
            if ((rc & 0x4) != 0x0) {
                rc |= 0x10;
            }
        }
        else if ((this.qualifiers == null || this.qualifiers.length == 0) && freshTableQualifiers != null && freshTableQualifiers.length > 0) {
            this.qualifiers = new String[freshTableQualifiers.length];
            for (int k = 0; k < freshTableQualifiers.length; ++k) {
                this.qualifiers[k] = freshTableQualifiers[k];
            }
            if ((rc & 0x4) != 0x0) {
                rc |= 0x10;
            }
        }
        // A different type is copied by value through fromValue, under the same 0x10 rule as
        // qualifiers.
        if (this.tableType != freshTable.getTableType()) {
            this.tableType = TableType.fromValue(freshTable.getTableType().getValue());
            if ((rc & 0x4) != 0x0) {
                rc |= 0x10;
            }
        }
        // The flat and linkable flags are copied directly, and each difference counts as a plain
        // 0x4 change.
        if (this.flat != freshTable.isFlat()) {
            this.flat = freshTable.isFlat();
            rc |= 0x4;
        }
        if (this.linkable != freshTable.isLinkable()) {
            this.linkable = freshTable.isLinkable();
            rc |= 0x4;
        }
        // External indexes are taken from the source only when the current value is an empty
        // string and the source value differs; a null or non-empty current value is left as it is.
        if (this.externalIndexes != null && this.externalIndexes.length() == 0 && !this.externalIndexes.equals(freshTable.getExternalIndexes())) {
            this.externalIndexes = freshTable.getExternalIndexes();
            rc |= 0x4;
        }
        if ((rc & 0x4) != 0x0 && (rc & 0x10) != 0x0) {
            rc ^= 0x10;
        }
        return rc;
    }
    
    /**
     * Same merge as syncFields, except that the new definitions come from the context's field
     * fetch and each is repointed to this table before matching. With no existing fields they are
     * loaded and only 0x1 is returned.
     */
    public int mergeFields(final ColumnSelection params) throws QueryEngineException2 {
        int rc = 0;
        if (this.fields == null) {
            this.loadFields(params);
            rc |= 0x1;
            return rc;
        }
        final List newFields = this.dataSource.fetchFields(this, params);
        final FieldList merge = new FieldList(true);
        merge.setTracking(true);
        final int oldSize = this.fields.size();
        final int newSize = newFields.size();
        int additions = 0;
        final Set colsFound = new LinkedHashSet();
        for (final ColumnInfo newField : (List<ColumnInfo>)newFields) {
            if (newField == null) {
                Assert.check(false);
            }
            else {
                newField.setTable(this);
                final ColumnInfo matchedField = (ColumnInfo)this.fields.findByName(newField.getName());
                if (matchedField != null) {
                    colsFound.add(matchedField);
                    final int flag = matchedField.syncWith(newField);
                    if (flag != 0) {
                        rc |= flag;
                    }
                    merge.addItem(matchedField);
                }
                else {
                    merge.addItem(newField);
                    ++additions;
                }
            }
        }
        if (additions != 0) {
            rc |= 0x1;
        }
        Assert.check(oldSize + additions >= newSize);
        if (oldSize + additions > newSize) {
            rc |= 0x2;
        }
        // Same position check as in syncFields: colsFound holds the matched fields in fetch order,
        // and the first one out of place sets 0x8.
        final Iterator oldIt = this.fields.iterator();
        final Iterator newIt = colsFound.iterator();
        while (oldIt.hasNext()) {
            final ColumnInfo ci = (ColumnInfo)oldIt.next();
            Assert.check(ci != null);
            if (colsFound.contains(ci)) {
                if (!ci.equals((ColumnInfo)newIt.next())) {
                    rc |= 0x8;
                    break;
                }
            }
        }
        this.fields = merge;
        if ((rc & 0x4) != 0x0 && (rc & 0x10) != 0x0) {
            rc ^= 0x10;
        }
        return rc;
    }
    
    /**
     * Parameters are merged by name as fields are, but syncWith returns a boolean that maps to
     * 0x4, and a name already in the merged list is skipped, so the first of several same-named
     * source parameters wins.
     */
    public int mergeParameters() throws QueryEngineException2 {
        int rc = 0;
        if (this.parameters == null) {
            this.loadParameters();
            rc |= 0x1;
            return rc;
        }
        final List newParams = this.dataSource.fetchParameters(this);
        final ParameterList merge = new ParameterList();
        merge.setTracking(true);
        final int oldSize = this.parameters.size();
        final int newSize = newParams.size();
        int additions = 0;
        final Set paramsFound = new LinkedHashSet();
        for (final ColumnDefinition newParam : (List<ColumnDefinition>)newParams) {
            if (newParam == null) {
                Assert.check(false);
            }
            else {
                final ColumnDefinition matchedParam = (ColumnDefinition)this.parameters.findByName(newParam.getName());
                if (matchedParam != null) {
                    paramsFound.add(matchedParam);
                    if (matchedParam.syncWith(newParam)) {
                        rc |= 0x4;
                    }
                    if (merge.findByName(matchedParam.getName()) == null) {
                        merge.addItem(matchedParam);
                    }
                }
                else {
                    if (merge.findByName(newParam.getName()) == null) {
                        merge.addItem(newParam);
                        ++additions;
                    }
                }
            }
        }
        if (additions != 0) {
            rc |= 0x1;
        }
        Assert.check(oldSize + additions >= newSize);
        if (oldSize + additions > newSize) {
            rc |= 0x2;
        }
        // Same position check, giving 0x8 when a matched parameter has moved.
        final Iterator oldIt = this.parameters.iterator();
        final Iterator newIt = paramsFound.iterator();
        while (oldIt.hasNext()) {
            final ColumnDefinition cd = (ColumnDefinition)oldIt.next();
            Assert.check(cd != null);
            if (paramsFound.contains(cd)) {
                if (!cd.equals((ColumnDefinition)newIt.next())) {
                    rc |= 0x8;
                    break;
                }
            }
        }
        this.parameters = merge;
        if ((rc & 0x4) != 0x0 && (rc & 0x10) != 0x0) {
            rc ^= 0x10;
        }
        return rc;
    }
    
    /**
     * Links are matched by name and synced, setting 0x1, 0x2 and 0x4 as the other merges do, but
     * no position check is made, so 0x8 is never reported.
     */
    public int mergeLinks(final ColumnSelection params) throws QueryEngineException2 {
        int rc = 0;
        if (this.links == null) {
            this.loadLinks();
            rc |= 0x1;
            return rc;
        }
        final List newLinks = this.dataSource.fetchIndexes(this);
        final IndexList merge = new IndexList(false, true);
        merge.setTracking(true);
        final int oldSize = this.links.size();
        final int newSize = newLinks.size();
        int additions = 0;
        for (final IndexInfo linkToMatch : (List<IndexInfo>)newLinks) {
            if (linkToMatch == null) {
                Assert.check(false);
            }
            else {
                final IndexInfo matchedLink = (IndexInfo)this.links.findByName(linkToMatch.getName());
                if (matchedLink != null) {
                    if (matchedLink.syncWith(linkToMatch)) {
                        rc |= 0x4;
                    }
                    merge.addItem(matchedLink);
                }
                else {
                    merge.addItem(linkToMatch);
                    ++additions;
                }
            }
        }
        if (additions != 0) {
            rc |= 0x1;
        }
        Assert.check(oldSize + additions >= newSize);
        if (oldSize + additions > newSize) {
            rc |= 0x2;
        }
        this.links = merge;
        return rc;
    }
    
    /**
     * A held command is returned as it is and must be in the READY state; otherwise a new command
     * is created on each call and is not stored in the table.
     */
    QueryCommand getCommand(final ColumnSelection columnstoget, final boolean prepared) throws QueryEngineException2 {
        Assert.check(this.tableType == TableType.COMMAND || this.command == null);
        if (this.command != null) {
            Assert.check(this.command.getState() == CommandState.READY);
            return this.command;
        }
        return this.createCommand(columnstoget, prepared);
    }
    
    /**
     * Does nothing when fields already exist. Otherwise it builds one user-added field per output
     * column through addField, copying type, length, precision and scale into metadata marked as
     * coming from the command; a column without a result column fails the assertion and is
     * skipped.
     */
    void populateFields(final RowsetCommand cmd) throws QueryEngineException2 {
        if (this.fields != null) {
            return;
        }
        if (cmd == null) {
            throw new NullPointerException();
        }
        this.dataSource.getConnectionOptions();
        (this.fields = new FieldList(true)).setTracking(true);
        final ColumnSelection columns = cmd.getOutputColumns();
        for (final OutputColumn pi : (Iterable<OutputColumn>)columns) {
            final ResultColumn p = pi.getResultColumn();
            if (p != null) {
                final ProcedureMeta pm = new ProcedureMeta();
                pm.source = FieldSource.COMMAND;
                pm.dataType = p.getDataType();
                pm.length = p.getLength();
                pm.precision = p.getPrecision();
                pm.scale = p.getScale();
                this.addField(p.getName(), p.getExpression(), pm);
            }
            else {
                Assert.check(false);
            }
        }
    }
    
    /**
     * Needs command text and a context, and otherwise asserts and returns null. The context
     * receives the raw text when fields are unknown or the unprepared form is requested, and the
     * table itself otherwise, along with options built from the context's connection options.
     */
    QueryCommand createCommand(final ColumnSelection colsToGet, final boolean prepared) throws QueryEngineException2 {
        Assert.check(this.tableType == TableType.COMMAND);
        if (this.commandText == null || this.commandText.length() == 0) {
            Assert.check(false);
            return null;
        }
        if (this.dataSource == null) {
            Assert.check(false);
            return null;
        }
        Object primaryParam;
        if (this.fields == null || !prepared) {
            primaryParam = this.commandText;
        }
        else {
            primaryParam = this;
        }
        final CommandProperties options = new CommandProperties((ConnectionOptions)this.dataSource.getConnectionOptions());
        return this.dataSource.createCommand(primaryParam, options, colsToGet);
    }
    
    ColumnSelection getEmptyList() {
        return null;
    }
    
    /**
     * Goes through getFields, so it may trigger the lazy fetch.
     */
    public ColumnInfo2 getField(final String fieldName) throws QueryEngineException2 {
        return (ColumnInfo2)this.getFields().findByName(fieldName);
    }
    
    public String getOverriddenQualifiedName() {
        return this.overriddenQualifiedName;
    }
    
    public void setOverriddenQualifiedName(final String rvBaseTableOverride) {
        this.overriddenQualifiedName = rvBaseTableOverride;
    }
    
    /**
     * Null and empty count as the same value: ("", null) and (null, "") are not different, while
     * ("a", null) and ("a", "b") are.
     */
    public boolean isDifferent(final String a, final String b) {
        return (a != null && b != null && !a.equals(b)) || (a != null && !a.equals("") && b == null) || (a == null && b != null && !b.equals(""));
    }
    
    /**
     * Consults the context's alias map; an empty mapping is reported as no mapping, and without a
     * context or a map the result is null.
     */
    private String lookupAlias(final String key) {
        if (this.dataSource != null && this.dataSource.getAliasMap() != null) {
            final String possibleAlias = this.dataSource.getAliasMap().lookup(key);
            if (possibleAlias != null && possibleAlias.length() == 0) {
                return null;
            }
            return possibleAlias;
        }
        return null;
    }
    
    static {
        logger = Logger.getLogger((Class)DatabaseTable.class);
    }
}
