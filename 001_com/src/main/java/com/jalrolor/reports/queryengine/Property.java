/*
 * Holds one named setting with a display name, description, category, typed value, length,
 * attribute bits and an optional tag. It reads and writes part of this as a Property record of the
 * query engine archive. The mark methods OR single bits into attributes, and isValueUnreadable
 * tests the SECRET bit. writeToArchive turns string, numeric and boolean values into plain Java
 * objects before writing the value field. load reads the fields back in the same order and
 * registers the new object with the load state before reading them. Child properties live in a
 * Properties collection made on the first getChildProperties call.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.Properties;

/**
 * A connection, logon or driver property: a name (with a localized name for display), a
 * description, a typed value and attribute bits. Its child properties are created on first use.
 */
public class Property extends QEBase implements IProperty, IQEPersist {

    /** Attribute bit: the property is shown to the user. */
    public static final int VISIBLE = 1;
    /** Attribute bit: a value has to be given. */
    public static final int REQUIRED = 2;
    /** Attribute bit: the value is secret; Properties.toString leaves it out. */
    public static final int SECRET = 8;
    /** Attribute bit: the property is kept with the connection. */
    public static final int PERSISTENT = 0x20;
    /** Attribute bits of the v12 converters' read-only members, read-only value and system marks. */
    public static final int READ_ONLY_MEMBERS = 0x4;
    public static final int READ_ONLY_VALUE = 0x10;
    public static final int SYSTEM_PROPERTY = 0x20;

    private String name = "";
    private String localizedName = "";
    private String description = "";
    private String category = "";
    private CrystalValue value = null;
    /**
     * A new property is a string property with length 0 until setValueType or setDataType changes
     * it.
     */
    private ValueType valueType = ValueType.stringType;
    private int length = 0;
    private int attributes = 0;
    /**
     * writeToArchive does not write this flag, defaultProperty, category, length, tag or the child
     * properties, so a loaded property has them at their initial values.
     */
    private boolean notPersisted = false;
    private boolean defaultProperty = false;
    private Properties childProperties = null;
    private Object tag = null;

    public Property(Session session) {
        super(session);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name shown to the user; the name itself when none was set. */
    public String getLocalizedName() {
        // Null and empty both count as unset: after setLocalizedName("") a property named "Server"
        // shows "Server".
        return this.localizedName == null || this.localizedName.length() == 0 ? this.name : this.localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public CrystalValue getValue() throws QueryEngineException {
        return this.value;
    }

    /** The value as getValue returns it, for callers that do not handle QueryEngineException. */
    public CrystalValue getValueUnchecked() {
        return this.value;
    }

    public void setValue(CrystalValue value) throws QueryEngineException {
        this.value = value;
    }

    public ValueType getValueType() {
        return this.valueType;
    }

    public void setValueType(ValueType type) {
        this.valueType = type;
    }

    /**
     * Data type and value type are one field, so setDataType and setValueType overwrite each
     * other.
     */
    public ValueType getDataType() {
        return this.valueType;
    }

    public void setDataType(ValueType type) {
        this.valueType = type;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getAttributes() {
        return this.attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void markVisible() {
        this.attributes |= VISIBLE;
    }

    public void markRequired() {
        this.attributes |= REQUIRED;
    }

    public void markSecret() {
        this.attributes |= SECRET;
    }

    /** A secret value (a password) is not shown; getValueUnchecked still gives it. */
    public boolean isValueUnreadable() {
        // Only the SECRET bit matters: attributes 9 (VISIBLE plus SECRET) gives true, attributes 3
        // gives false.
        return (this.attributes & SECRET) != 0;
    }

    public void markPersistent() {
        this.attributes |= PERSISTENT;
    }

    public void markReadOnlyMembers() {
        this.attributes |= READ_ONLY_MEMBERS;
    }

    public void markReadOnlyValue() {
        this.attributes |= READ_ONLY_VALUE;
    }

    public void markSystemProperty() {
        this.attributes |= SYSTEM_PROPERTY;
    }

    public void markNotPersisted() {
        this.notPersisted = true;
    }

    public void markDefault() {
        this.defaultProperty = true;
    }

    public IProperties getChildProperties() {
        // Made on first use and kept, so later calls return the same collection and changes made
        // through it stay with this property.
        if (this.childProperties == null) {
            this.childProperties = new Properties(false);
        }
        return this.childProperties;
    }

    public void setTag(Object o) {
        this.tag = o;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * No loaded flag is kept: isLoaded always answers false and setLoaded drops its argument.
     */
    public boolean isLoaded() {
        return false;
    }

    public void setLoaded(boolean loaded) {
    }

    public void registerDependencies(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        ((SaveState) obj).save(this);
    }

    public void writeToArchive(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) obj;
        IOutputRecordArchive archive = state.getArchive();
        archive.writeRecord(QEFileFormat.PROPERTY_RECORD, QEFileFormat.ARCHIVE_VERSION, 4, state.getId(this));
        archive.writeStringField("Name", this.name);
        archive.writeStringField("LocalizedName", this.localizedName);
        archive.writeStringField("Description", this.description);
        // The data type is written as a name from the save state's value-name map. It comes back
        // through getNameToValue and ValueType.forCode, so both maps must agree on each code.
        archive.writeMappedField("DataType", this.valueType.getCode(), state.getValueNames());
        archive.writeFlagsField("Attributes", this.attributes);
        // The archive writes plain Java values (readValueField gives them back as CrystalValues).
        Object plain = this.value instanceof StringValue ? ((StringValue) this.value).getString()
                : this.value instanceof NumericValue ? (Object) Double.valueOf(((NumericValue) this.value).getDouble())
                : this.value instanceof BooleanValue ? (Object) Boolean.valueOf(((BooleanValue) this.value).getBoolean()) : this.value;
        // For example, a NumericValue of 3 is written as the Double 3.0 and a BooleanValue as a
        // Boolean; any other value, null included, is passed unchanged.
        archive.writeValueField("Value", plain, state);
        archive.endRecord();
    }

    /** Reads a property that writeToArchive wrote. */
    static Property load(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
        Property property = new Property(session);
        // The property is added to the load state before its fields are read, keyed by the typeId
        // of the record that readRecord returns.
        state.add(property, archive.readRecord(QEFileFormat.PROPERTY_RECORD).typeId);
        property.name = archive.readStringField("Name");
        property.localizedName = archive.readStringField("LocalizedName");
        property.description = archive.readStringField("Description");
        property.valueType = ValueType.forCode(archive.readMappedField("DataType", state.getNameToValue()));
        property.attributes = archive.readFlagsField("Attributes");
        // Fields are read in the order writeToArchive wrote them; the value comes back as whatever
        // CrystalValue readValueField builds from the plain object.
        property.value = archive.readValueField("Value", state);
        archive.endRecord();
        return property;
    }
}
