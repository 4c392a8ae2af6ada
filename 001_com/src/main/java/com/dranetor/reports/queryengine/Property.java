/*
 * Holds one connection property: a name with an optional localized name, a typed value with a
 * remembered default or an arbitrary pointer object in its place, the driver's attribute bits, the
 * engine's flag bits, several read-only, persistence and system marks, and a list of child
 * properties. Most setters and bit changes set dirty; the read-only, persistence and system marks
 * do not. Saving takes two calls on the same SaveState: save registers the children as
 * dependencies so they get ids, and load then writes the fields, the value and the children.
 * loadProperty reads those fields back in the same order and calls itself for each child.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.IProperties;
import com.dranetor.reports.queryengine.collections.Properties;

/**
 * A named, typed logon or database info property of a connection. It holds either a value or,
 * for the pointer type, an object; it may have child properties.
 * <p>
 * The attribute bits (options) are the ones the driver reports for the property; the flags are
 * the query engine's own marks (ODBC/JDBC default, default port, not displayed).
 */
public class Property extends QEBase implements IProperty, IQEPersist {

    /** Attribute bits. SECRET marks a value that getValue does not hand out. */
    public static final int VISIBLE = 0x1;
    public static final int REQUIRED = 0x2;
    public static final int PERSISTENT = 0x4;
    public static final int SECRET = 0x8;

    /**
     * Flag bits. QEFileFormat.saveCollection leaves NOT_SAVED properties out of a property
     * collection's count; Connection drops TRANSIENT ones when the driver reports its properties
     * again.
     */
    public static final int ODBC_DEFAULT = 0x1;
    public static final int JDBC_DEFAULT = 0x2;
    public static final int NOT_SAVED = 0x4;
    public static final int DEFAULT_PORT = 0x8;
    public static final int TRANSIENT = 0x10;
    public static final int NON_DISPLAYABLE = 0x20;

    protected String name;
    protected String localizedName;
    protected String description;
    /**
     * Stays unknown until setDataType, setValueType or a load assigns a type.
     */
    protected ValueType dataType = ValueType.unknown;
    protected CrystalValue value;
    /**
     * Set by the first setValue while it is still null, e.g. setValue(a) then setValue(b) keeps a
     * as the default, and resetToDefault puts a back.
     */
    protected CrystalValue defaultValue;
    /**
     * Takes precedence over value in getObjectValue; load does not write it and clearValue drops
     * it.
     */
    protected Object pointer;
    /** Attribute bits, as the driver's ParameterInfo.m_Attributes. */
    public int options;
    protected int flags;
    protected boolean readOnly;
    protected boolean readOnlyMembers;
    protected boolean readOnlyValue;
    protected boolean notPersisted;
    protected boolean systemProperty;
    protected boolean dirty;
    /**
     * Written after the value as a PROPERTIES collection and read back by calling loadProperty
     * once for each child.
     */
    protected final Properties children = new Properties(false);

    public Property(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        dirty = true;
    }

    @Override
    public String getLocalizedName() {
        // Falls back to name, so a record loaded with no LocalizedName still has a display name
        // through getDisplayName.
        return localizedName != null ? localizedName : name;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
        dirty = true;
    }

    @Override
    public String getDisplayName() {
        return getLocalizedName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
        dirty = true;
    }

    @Override
    public int getAttributes() {
        return options;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
        dirty = true;
    }

    /**
     * Goes through setFlags, so the bit is ORed into the existing flags and the property is marked
     * dirty; the other flag bits are kept.
     */
    public void setOdbcDefault() {
        setFlags(flags | ODBC_DEFAULT);
    }

    public void setJdbcDefault() {
        setFlags(flags | JDBC_DEFAULT);
    }

    public void setDefaultPort() {
        setFlags(flags | DEFAULT_PORT);
    }

    public void setNonDisplayable() {
        setFlags(flags | NON_DISPLAYABLE);
    }

    /**
     * A secret value (a password) is not handed out by getValue; getValueUnchecked reads it.
     */
    public boolean isValueUnreadable() {
        return (options & SECRET) != 0;
    }

    @Override
    public CrystalValue getValue() {
        // With SECRET set, this returns null whatever is stored, and getObjectValue and toString
        // hide the value too; getValueUnchecked is the only reader that returns it.
        return isValueUnreadable() ? null : value;
    }

    public CrystalValue getValueUnchecked() {
        return value;
    }

    @Override
    public void setValue(CrystalValue value) {
        this.value = value;
        // The default is captured only once: a later setValue, including one from resetToDefault,
        // leaves it as it is.
        if (defaultValue == null) {
            defaultValue = value;
        }
        dirty = true;
    }

    @Override
    public CrystalValue getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void resetToDefault() {
        // If no value was ever set, defaultValue is null, so this sets value to null and the
        // default stays null.
        setValue(defaultValue);
    }

    @Override
    public void clearValue() {
        // Assigns the fields directly rather than calling setValue, so defaultValue is kept and a
        // later resetToDefault can restore it.
        value = null;
        pointer = null;
        dirty = true;
    }

    @Override
    public ValueType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(ValueType dataType) {
        this.dataType = dataType;
        dirty = true;
    }

    @Override
    public ValueType getValueType() {
        return getDataType();
    }

    @Override
    public void setValueType(ValueType valueType) {
        setDataType(valueType);
    }

    @Override
    public Object getPointer() {
        return pointer;
    }

    @Override
    public void setPointer(Object pointer) {
        this.pointer = pointer;
        dirty = true;
    }

    @Override
    public Object getObjectValue() {
        // The pointer wins when it is set; otherwise the value comes through getValue, so a secret
        // property gives null here.
        return pointer != null ? pointer : getValue();
    }

    @Override
    public void setObjectValue(Object value) {
        // Null goes to setValue, which clears value but leaves any pointer in place. Any object
        // that is not a CrystalValue becomes the pointer, and the stored value is kept.
        if (value == null || value instanceof CrystalValue) {
            setValue((CrystalValue) value);
        } else {
            setPointer(value);
        }
    }

    @Override
    public IProperties getChildren() {
        return children;
    }

    /** The object of a property that holds bytes, else null. */
    @Override
    public byte[] getBinaryValue() {
        // A pointer of any other type, or no pointer, gives null.
        return pointer instanceof byte[] ? (byte[]) pointer : null;
    }

    @Override
    public boolean isHidden() {
        return (flags & NON_DISPLAYABLE) != 0;
    }

    @Override
    public boolean isVisible() {
        return !isHidden();
    }

    @Override
    public void markAsHidden() {
        setFlags(flags | NON_DISPLAYABLE);
    }

    @Override
    public void markAsVisible() {
        // Clears only the NON_DISPLAYABLE bit, e.g. flags 0x24 becomes 0x04, so NOT_SAVED stays
        // set.
        setFlags(flags & ~NON_DISPLAYABLE);
    }

    @Override
    public boolean isRequired() {
        return (options & REQUIRED) != 0;
    }

    @Override
    public boolean isOptional() {
        return !isRequired();
    }

    @Override
    public void markAsRequired() {
        // The attribute bits are changed in place rather than through a setter, so dirty has to be
        // set by hand.
        options |= REQUIRED;
        dirty = true;
    }

    @Override
    public void markAsOptional() {
        options &= ~REQUIRED;
        dirty = true;
    }

    @Override
    public void markAsPassword() {
        options |= SECRET;
        dirty = true;
    }

    @Override
    public boolean isSecret() {
        return isValueUnreadable();
    }

    @Override
    public boolean isEncrypted() {
        return isValueUnreadable();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void markAsReadOnly() {
        // This mark and the other read-only, persistence and system marks below are not part of
        // the record that load writes, so a property read back by loadProperty has none of them
        // set.
        readOnly = true;
    }

    @Override
    public boolean getHasReadOnlyMembers() {
        return readOnlyMembers;
    }

    @Override
    public void markReadOnlyMembers() {
        readOnlyMembers = true;
    }

    @Override
    public boolean getHasReadOnlyValue() {
        return readOnlyValue;
    }

    @Override
    public void markReadOnlyValue() {
        readOnlyValue = true;
    }

    @Override
    public boolean getShouldPersist() {
        return !notPersisted;
    }

    @Override
    public void markNotPersisted() {
        notPersisted = true;
    }

    @Override
    public boolean isSystemProperty() {
        return systemProperty;
    }

    @Override
    public void markSystemProperty() {
        systemProperty = true;
    }

    @Override
    public boolean isDefault() {
        // nothing marks a property of this model as a default one
        return false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Collecting pass: the child properties get their ids before this record refers to them. */
    @Override
    public void save(Object saveState)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) saveState;
        java.util.List<IQEPersist> items = new java.util.ArrayList<IQEPersist>();
        // Each child must implement IQEPersist; any other kind of child fails the cast with a
        // ClassCastException.
        for (IProperty child : children) {
            items.add((IQEPersist) child);
        }
        // Registering the children as dependencies gives them ids in the save state before load
        // writes this record and its collection.
        state.addDependencies(this, items);
    }

    /**
     * Writes the property record (a pointer is not written: the object lives only in memory),
     * then its children as a PROPERTIES collection. loadProperty reads the same order.
     */
    @Override
    public synchronized void load(Object saveState)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) saveState;
        IOutputRecordArchive archive = state.getArchive();
        archive.startRecord(QEFileFormat.PROPERTY, 2304, 4, state.getId(this));
        archive.storeString("Name", name);
        archive.storeString("LocalizedName", localizedName);
        archive.storeString("Description", description);
        // The int written here must map back through ValueType.fromInt in readBody.
        archive.storeInt32("DataType", dataType.value());
        archive.storeInt32("Attributes", options);
        archive.storeInt32("Flags", flags);
        QEFileFormat.saveValue(value, session, state, archive);
        java.util.List<IQEPersist> items = new java.util.ArrayList<IQEPersist>();
        for (IProperty child : children) {
            items.add((IQEPersist) child);
        }
        QEFileFormat.saveCollection(items, state, QEFileFormat.PROPERTIES, true);
        archive.endRecord();
        // Cleared only after the record has ended, so an exception from the archive leaves the
        // property dirty.
        dirty = false;
    }

    public static Property loadProperty(Session session, LoadState loadState, IInputRecordArchive archive)
            throws SaveLoadException, ArchiveException {
        Property property = new Property(session);
        int objectId = archive.loadRecord(QEFileFormat.PROPERTY).objectId;
        // With a null load state the property is not registered under its id, and the null state
        // is still passed on to loadValue and to each child's loadProperty.
        if (loadState != null) {
            loadState.register(property, objectId);
        }
        // The record header has already been consumed, so readBody starts at the first field.
        property.readBody(loadState, archive);
        return property;
    }

    private void readBody(LoadState loadState, IInputRecordArchive archive)
            throws SaveLoadException, ArchiveException {
        // The reads must follow the order in which load stores the fields: three strings, three
        // ints, the value, then the child collection.
        name = archive.loadString("Name");
        localizedName = archive.loadString("LocalizedName");
        description = archive.loadString("Description");
        dataType = ValueType.fromInt(archive.loadInt32("DataType"));
        options = archive.loadInt32("Attributes");
        flags = archive.loadInt32("Flags");
        value = QEFileFormat.loadValue(session, loadState, archive);
        // The count comes from the collection header; each child is a full PROPERTY record, read
        // and registered by its own loadProperty call.
        int count = archive.loadCollection(QEFileFormat.PROPERTIES);
        for (int i = 0; i < count; i++) {
            children.add(loadProperty(session, loadState, archive));
        }
        // Both skips come after every field this reader knows has been read, and they close the
        // child collection and then this record.
        archive.skipRestOfCollection();
        archive.skipRestOfRecord();
        // The fields above were assigned directly, without setters, so this keeps the loaded
        // property clean; the final clear states that.
        dirty = false;
    }

    @Override
    public String toString() {
        // A secret value prints as *** and a missing value as null, e.g. "Port=null".
        return name + "=" + (isValueUnreadable() ? "***" : String.valueOf(value));
    }
}
