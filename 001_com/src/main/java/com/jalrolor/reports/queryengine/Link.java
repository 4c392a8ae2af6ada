/*
 * Holds one persisted join condition between two database fields, together with its operator, join
 * type and enforced-join setting. Saving goes through registerDependencies, which hands the
 * non-null fields to the save state so that they are saved as well, and then through
 * writeToArchive, which writes a LINK_RECORD that refers to the fields by their save ids. Loading
 * goes through load and readFrom, which read the same values in the same order and resolve the ids
 * through the load state, so the field objects must be loaded before the link. involvesTable
 * matches a table against the tables of both fields.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Link extends QEBase implements ILink, IQEPersist
{
    /**
     * Used by writeToArchive and readFrom, which log a one-line summary of the link at info level.
     */
    private static final Logger LOG;
    protected IDatabaseField fromField;
    protected IDatabaseField toField;
    protected LinkOperator linkOperator;
    protected JoinType joinType;
    protected boolean loaded;
    protected TableJoinEnforcedType tableJoinEnforced;
    
    /**
     * The defaults are no fields, OP_UNKNOWN, inner join and ENFORCED_1. A loaded record replaces all
     * of them, except that an older record leaves the enforced setting at ENFORCED_1.
     */
    public Link(final Session session) {
        super(session);
        this.fromField = null;
        this.toField = null;
        this.linkOperator = LinkOperator.OP_UNKNOWN;
        this.joinType = JoinType.inner;
        this.loaded = false;
        this.tableJoinEnforced = TableJoinEnforcedType.ENFORCED_1;
    }
    
    /**
     * Prints the operator, join type and enforced setting as their int codes, and each field by
     * name or as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Link:");
        sb.append("<fromField=" + ((this.fromField != null) ? this.fromField.getName() : "null") + ">");
        sb.append("<toField=" + ((this.toField != null) ? this.toField.getName() : "null") + ">");
        sb.append("<linkOperator=" + this.linkOperator.getCode() + ">");
        sb.append("<joinType=" + this.joinType.getValue() + ">");
        sb.append("<tableJoinEnforced=" + this.tableJoinEnforced.getCode() + ">");
        return sb.toString();
    }
    
    @Override
    public IDatabaseField getLeftField() throws QueryEngineException {
        return this.fromField;
    }
    
    @Override
    public void setLeftField(final IDatabaseField fromField) throws QueryEngineException {
        this.fromField = fromField;
    }
    
    @Override
    public IDatabaseField getRightField() throws QueryEngineException {
        return this.toField;
    }
    
    @Override
    public void setRightField(final IDatabaseField toField) throws QueryEngineException {
        this.toField = toField;
    }
    
    @Override
    public LinkOperator getOperator() throws QueryEngineException {
        return this.linkOperator;
    }
    
    @Override
    public void setOperator(final LinkOperator linkOperator) throws QueryEngineException {
        this.linkOperator = linkOperator;
    }
    
    @Override
    public JoinType getJoinType() throws QueryEngineException {
        return this.joinType;
    }
    
    @Override
    public void setJoinType(final JoinType joinType) throws QueryEngineException {
        this.joinType = joinType;
    }
    
    @Override
    public boolean isLoaded() {
        return this.loaded;
    }
    
    @Override
    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }
    
    /**
     * Marks this link as collected and then saves it together with whichever of its two fields are
     * set; the argument must be a SaveState.
     */
    @Override
    public void registerDependencies(final Object o) throws SaveLoadException, ArchiveException, QueryEngineException {
        final SaveState saveState = (SaveState)o;
        final ArrayList list = new ArrayList();
        if (this.fromField != null) {
            list.add(this.fromField);
        }
        if (this.toField != null) {
            list.add(this.toField);
        }
        saveState.markCollected(this);
        saveState.saveWithDependencies(this, list);
    }
    
    /**
     * Writes the record header with this link's save id, then five values in a fixed order that
     * readFrom reads back in the same order. A null field is written as id 0, which readFrom
     * treats as no field, and a field that is set must implement IQEPersist, otherwise a
     * SaveLoadException is raised.
     */
    @Override
    public synchronized void writeToArchive(final Object o) throws SaveLoadException, ArchiveException, QueryEngineException {
        if (Link.LOG.isInfoEnabled()) {
            final String s = ((this.fromField != null) ? this.fromField.getName() : "null") + "-->" + ((this.toField != null) ? this.toField.getName() : "null") + " linkOperator " + this.linkOperator.getCode() + " joinType " + this.joinType.getValue() + " tableJoinEnforced " + this.tableJoinEnforced.getCode();
            Link.LOG.info(s);
        }
        final SaveState saveState = (SaveState)o;
        final IOutputRecordArchive archive = saveState.getArchive();
        // readFrom reads TableJoinEnforced only when record.size is at least 2305, the same number
        // written here.
        archive.writeRecord(QEFileFormat.LINK_RECORD, 2305, 4, saveState.getId(this));
        int id = 0;
        int id2 = 0;
        if (this.fromField != null) {
            if (!(this.fromField instanceof IQEPersist)) {
                throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }
            id = saveState.getId(this.fromField);
        }
        if (this.toField != null) {
            if (!(this.toField instanceof IQEPersist)) {
                throw new SaveLoadException(QueryEngineResources.getFactory(), "ObjectCannotBePersisted");
            }
            id2 = saveState.getId(this.toField);
        }
        archive.writeByteField("FromField", id);
        archive.writeByteField("ToField", id2);
        // These values are written through the save state's name tables and read back through the
        // load state's name-to-value map.
        archive.writeMappedField("LinkOperator", this.linkOperator.getCode(), saveState.getLinkTypeNames());
        archive.writeMappedField("JoinType", this.joinType.getValue(), saveState.getJoinTypeNames());
        archive.writeMappedField("TableJoinEnforced", this.tableJoinEnforced.getCode(), saveState.getTableJoinEnforcedNames());
        archive.endRecord();
    }
    
    /**
     * Builds a link with the constructor defaults and lets readFrom overwrite them from the next
     * record in the archive.
     */
    static Link load(final Session session, final LoadState loadState, final IInputRecordArchive inputRecordArchive) throws SaveLoadException, ArchiveException, QueryEngineException {
        final Link link = new Link(session);
        link.readFrom(loadState, inputRecordArchive);
        return link;
    }
    
    synchronized void readFrom(final LoadState loadState, final IInputRecordArchive inputRecordArchive) throws SaveLoadException, ArchiveException, QueryEngineException {
        this.loaded = true;
        final RecordInfo record = inputRecordArchive.readRecord(QEFileFormat.LINK_RECORD);
        // Registers this link under the record's type id before its fields are resolved.
        loadState.add(this, record.typeId);
        final int fromFieldId = inputRecordArchive.readLengthField("FromField");
        final int toFieldId = inputRecordArchive.readLengthField("ToField");
        if (fromFieldId != 0) {
            // Field ids refer to objects already registered with the load state, and an id with no
            // registered object fails the assertion.
            this.fromField = (IDatabaseField)loadState.getObjectForId(fromFieldId);
            CrystalAssert.assertTrue(this.fromField != null);
        }
        if (toFieldId != 0) {
            this.toField = (IDatabaseField)loadState.getObjectForId(toFieldId);
            CrystalAssert.assertTrue(this.toField != null);
        }
        // fromCode and fromValue turn the mapped codes into the shared instances; an unexpected
        // join code yields a new JoinType rather than one of the constants.
        this.linkOperator = LinkOperator.fromCode(inputRecordArchive.readMappedField("LinkOperator", loadState.getNameToValue()));
        this.joinType = JoinType.fromValue(inputRecordArchive.readMappedField("JoinType", loadState.getNameToValue()));
        // Older records do not carry the enforced-join setting.
        if (record.size >= 2305) {
            this.tableJoinEnforced = TableJoinEnforcedType.fromCode(inputRecordArchive.readMappedField("TableJoinEnforced", loadState.getNameToValue()));
        }
        inputRecordArchive.endRecord();
        if (Link.LOG.isInfoEnabled()) {
            final String s = ((this.fromField != null) ? this.fromField.getName() : "null") + "-->" + ((this.toField != null) ? this.toField.getName() : "null") + " linkOperator " + this.linkOperator.getCode() + " joinType " + this.joinType.getValue() + " tableJoinEnforced " + this.tableJoinEnforced.getCode();
            Link.LOG.info(s);
        }
    }
    
    /**
     * True when the table's qualified name matches the table of either field, ignoring case, so
     * ORDERS matches orders. The left field must be set, and the right one too unless the left
     * already matches.
     */
    @Override
    public boolean involvesTable(final ITable table) throws QueryEngineException {
        return table.getQualifiedName().compareToIgnoreCase(this.getLeftField().getTable().getQualifiedName()) == 0 || table.getQualifiedName().compareToIgnoreCase(this.getRightField().getTable().getQualifiedName()) == 0;
    }
    
    @Override
    public TableJoinEnforcedType getEnforcedType() throws QueryEngineException {
        return this.tableJoinEnforced;
    }
    
    @Override
    public void setEnforcedType(final TableJoinEnforcedType tableJoinEnforced) throws QueryEngineException {
        this.tableJoinEnforced = tableJoinEnforced;
    }
    
    static {
        // The logger uses a session load/save category name rather than this class's name.
        LOG = LogManager.getLogger("com.jalrolor.reports.reportloadingsaving.qesession");
    }
}
