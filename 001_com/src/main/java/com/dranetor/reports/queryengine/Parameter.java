/*
 * Wraps a driver ParameterInfo as a query engine parameter. Nearly every getter reads a field of
 * that info, and the setters for definition fields and the value write it and set dirty. The
 * constructors accept any FieldInfo and turn it into a ParameterInfo marked as a parameter.
 * updateFrom merges a newly reported definition while keeping the current value. load writes a
 * record that loadParameter and readBody read back in the same field order.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.FieldType;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parameter of a table (a stored procedure or a command) or of a connection. Its definition
 * and current value are kept in the driver's ParameterInfo, which Table hands back to the driver.
 */
public class Parameter extends QEBase implements IParameter, IQEPersist, Cloneable {

    /** The table the parameter belongs to; null for a connection parameter. */
    protected ITable table;

    /** Definition and current value, as the driver describes them. */
    protected ParameterInfo info;

    /**
     * loaded is set once readBody has read a record. dirty marks changes since the last write or
     * read. offline is only stored and returned here.
     */
    protected boolean loaded;
    protected boolean dirty;
    protected boolean offline;

    public Parameter(Session session, FieldInfo fieldInfo) {
        super(session);
        this.info = toParameterInfo(fieldInfo);
    }

    public Parameter(ITable table, FieldInfo fieldInfo) {
        // The session is taken from the table; with a null table it is null.
        this(table == null ? null : (Session) table.getSession(), fieldInfo);
        this.table = table;
    }

    private static ParameterInfo toParameterInfo(FieldInfo fieldInfo) {
        // A ParameterInfo is used as is, so the caller and this parameter hold the same object;
        // other field info is passed to a new ParameterInfo.
        if (fieldInfo instanceof ParameterInfo) {
            return (ParameterInfo) fieldInfo;
        }
        // A null FieldInfo, as loadParameter passes, gives an empty ParameterInfo for readBody to
        // fill.
        ParameterInfo pi = fieldInfo == null ? new ParameterInfo() : new ParameterInfo(fieldInfo);
        // Only an info built here is marked as a parameter; a ParameterInfo passed in keeps its
        // own field kind.
        pi.fieldKind = FieldKind.parameter;
        return pi;
    }

    @Override
    public ITable getTable() {
        return table;
    }

    public void setTable(ITable table) {
        this.table = table;
    }

    @Override
    public String getName() {
        return info.m_Name;
    }

    /**
     * Renaming also changes getFullName, the field key, the formula form and the unique name,
     * since all of these are derived from the name.
     */
    public void setName(String name) {
        info.m_Name = name;
        dirty = true;
    }

    @Override
    public String getDescription() {
        return info.m_Description;
    }

    public void setDescription(String description) {
        info.m_Description = description;
        dirty = true;
    }

    /** The prompt shown for the parameter is its description. */
    public String getPromptText() {
        return getDescription();
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    /** alias.name when the parameter belongs to a table with an alias, else the name. */
    public String getFullName() {
        // Example: alias "Orders" and name "Id" give "Orders.Id"; a null table, or a null or empty
        // alias, gives just "Id".
        String alias = table == null ? null : table.getAlias();
        if (alias == null || alias.length() == 0) {
            return getName();
        }
        return alias + "." + getName();
    }

    @Override
    public FieldKey getFieldKey() {
        // The key uses the full name, so same-named parameters on tables with different aliases
        // get different keys.
        return new FieldKey(FieldDefinitionType.PARAMETER, getFullName());
    }

    @Override
    public FieldInfo getFieldInfo() {
        return info;
    }

    @Override
    public FieldKind getFieldKind() {
        return info.fieldKind;
    }

    @Override
    public ValueType getValueType() {
        return info.dataType;
    }

    public ValueType getDataType() {
        return info.dataType;
    }

    public void setDataType(ValueType dataType) {
        info.dataType = dataType;
        dirty = true;
    }

    @Override
    public ValueType getBaseValueType() {
        return info.dataType;
    }

    @Override
    public ValueType getParameterValueType() {
        return info.dataType;
    }

    /** A parameter enters a formula as {?name}. */
    @Override
    public String getFormulaForm() {
        return "{?" + getName() + "}";
    }

    /** Numeric types become number (6); 13 and 14 map to 11 and 255, as for database fields. */
    @Override
    public FormulaValueType getFormulaValueType() {
        // Example: a non-numeric dataType whose value is 13 reaches FormulaValueType.fromInt(11).
        // A numeric type is set to 6 before the switch, and the switch leaves 6 unchanged.
        int dataType = info.dataType.value();
        if (info.dataType.isNumber()) {
            dataType = 6;
        }
        switch (dataType) {
            case 13:
                dataType = 11;
                break;
            case 14:
                dataType = 255;
                break;
            default:
                break;
        }
        return FormulaValueType.fromInt(dataType);
    }

    public int getFieldSize() {
        return info.fieldSize;
    }

    @Override
    public int getLength() {
        return info.fieldSize;
    }

    public int getAttributes() {
        return info.m_Attributes;
    }

    @Override
    public int getPrecision() {
        return info.m_Precision;
    }

    public void setAttributes(int attributes) {
        info.m_Attributes = attributes;
        dirty = true;
    }

    public void setPrecision(int precision) {
        info.m_Precision = precision;
        dirty = true;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** The driver's parameter description carries no scale. */
    @Override
    public int getScale() {
        return 0;
    }

    @Override
    public DFParameterDirection getDirection() {
        return ParameterDirectionConverter.toDFParameterDirection(info.parameterDirection);
    }

    public void setDirection(ParameterDirection direction) {
        info.parameterDirection = direction;
        dirty = true;
    }

    public boolean isNullable() {
        return info.isNullable;
    }

    public void setNullable(boolean nullable) {
        info.isNullable = nullable;
        dirty = true;
    }

    @Override
    public boolean allowsNullValue() {
        return info.isNullable;
    }

    @Override
    public boolean allowsMultipleValues() {
        return info.allowMultipleValues;
    }

    public boolean isAllowMultipleValues() {
        return info.allowMultipleValues;
    }

    public void setAllowMultipleValues(boolean allow) {
        info.allowMultipleValues = allow;
        dirty = true;
    }

    @Override
    public boolean isRangeValue() {
        return info.allowRanges;
    }

    public void setAllowRanges(boolean allow) {
        info.allowRanges = allow;
        dirty = true;
    }

    public CrystalValue getCurrentValue() {
        return info.currentValue;
    }

    public void setValue(CrystalValue value) {
        info.currentValue = value;
        dirty = true;
    }

    @Override
    public CrystalValue getDefaultValue() {
        List<CrystalValue> values = info.defaultValues;
        // Only the first default value is returned; a missing or empty list gives null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public List<CrystalValue> getDefaultValues() {
        // Never null: a missing list gives an empty immutable list, while an existing list is
        // returned itself rather than a copy.
        return info.defaultValues == null ? Collections.<CrystalValue>emptyList() : info.defaultValues;
    }

    /** Same name (ignoring case), value type and direction. */
    @Override
    public boolean matchesParameter(IParameter other) throws QueryEngineException {
        if (other == null) {
            return false;
        }
        String name = getName();
        // A null name matches only a null name. Value types are compared by identity and
        // directions by their codes.
        return (name == null ? other.getName() == null : name.equalsIgnoreCase(other.getName()))
                && getValueType() == other.getValueType()
                && getDirection().getCode() == other.getDirection().getCode();
    }

    /**
     * Takes the definition the driver now reports for this parameter, keeping the current value.
     * Returns true when anything but the value changed.
     */
    public boolean updateFrom(Parameter newParameter) {
        ParameterInfo n = newParameter.info;
        // Every definition field is compared. Names, descriptions and default lists use equals,
        // with two nulls counting as equal; the rest use == or the direction code. The current
        // value is left out, so a changed value alone never counts as a change.
        boolean changed = !equal(info.m_Name, n.m_Name)
                || !equal(info.m_Description, n.m_Description)
                || info.dataType != n.dataType
                || info.fieldSize != n.fieldSize
                || info.m_Attributes != n.m_Attributes
                || info.m_Precision != n.m_Precision
                || info.parameterDirection.value() != n.parameterDirection.value()
                || info.isNullable != n.isNullable
                || info.allowRanges != n.allowRanges
                || info.allowMultipleValues != n.allowMultipleValues
                || !equal(info.defaultValues, n.defaultValues);
        if (changed) {
            CrystalValue current = info.currentValue;
            // The info is replaced by a clone of the new one, so this parameter holds its own
            // ParameterInfo rather than newParameter's. The saved current value is then put back.
            info = n.clone();
            info.currentValue = current;
            dirty = true;
        }
        return changed;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Collecting pass: a parameter refers to no other object. */
    @Override
    public void save(Object saveState)
            throws SaveLoadException, ArchiveException, QueryEngineException {
    }

    /** Writes the parameter record; readBody reads the same order. */
    @Override
    public synchronized void load(Object saveState)
            throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState state = (SaveState) saveState;
        IOutputRecordArchive archive = state.getArchive();
        // The record is tagged with this object's id from the save state; loadParameter later
        // registers that id with the load state.
        archive.startRecord(QEFileFormat.PARAMETER, 2304, 4, state.getId(this));
        archive.storeString("Name", info.m_Name);
        archive.storeString("Description", info.m_Description);
        archive.storeInt32("DataType", info.dataType.value());
        archive.storeInt32("Size", info.fieldSize);
        archive.storeInt32("Attributes", info.m_Attributes);
        archive.storeInt32("Precision", info.m_Precision);
        archive.storeInt32("Direction", info.parameterDirection.value());
        archive.storeBoolean("Nullable", info.isNullable);
        archive.storeBoolean("AllowRanges", info.allowRanges);
        archive.storeBoolean("AllowMultipleValues", info.allowMultipleValues);
        // Only the first default value is written, so a parameter with several defaults reads back
        // with just one.
        QEFileFormat.saveValue(info.currentValue, session, state, archive);
        QEFileFormat.saveValue(getDefaultValue(), session, state, archive, QEFileFormat.DEFAULT_VALUE);
        archive.endRecord();
        // After writing, the stored record matches memory, so dirty is cleared.
        dirty = false;
    }

    public static Parameter loadParameter(Session session, LoadState loadState, IInputRecordArchive archive)
            throws SaveLoadException, ArchiveException {
        return loadParameter(session, null, loadState, archive);
    }

    public static Parameter loadParameter(Session session, ITable table, LoadState loadState,
            IInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        // The cast selects the session constructor, since a bare null would fit both constructors.
        // The table is then set directly, which keeps the session that was passed in.
        Parameter parameter = new Parameter(session, (FieldInfo) null);
        parameter.table = table;
        int objectId = archive.loadRecord(QEFileFormat.PARAMETER).objectId;
        if (loadState != null) {
            // Registered before readBody runs, so the load state knows the object under its
            // archived id while its values are being loaded.
            loadState.register(parameter, objectId);
        }
        parameter.readBody(loadState, archive);
        return parameter;
    }

    private void readBody(LoadState loadState, IInputRecordArchive archive)
            throws SaveLoadException, ArchiveException {
        info.m_Name = archive.loadString("Name");
        info.m_Description = archive.loadString("Description");
        // The fields are read in the same order that load writes them.
        info.dataType = ValueType.fromInt(archive.loadInt32("DataType"));
        info.fieldSize = archive.loadInt32("Size");
        info.m_Attributes = archive.loadInt32("Attributes");
        info.m_Precision = archive.loadInt32("Precision");
        info.parameterDirection = ParameterDirection.from_int(archive.loadInt32("Direction"));
        info.isNullable = archive.loadBoolean("Nullable");
        info.allowRanges = archive.loadBoolean("AllowRanges");
        info.allowMultipleValues = archive.loadBoolean("AllowMultipleValues");
        info.currentValue = QEFileFormat.loadValue(session, loadState, archive);
        CrystalValue defaultValue = QEFileFormat.loadValue(session, loadState, archive, QEFileFormat.DEFAULT_VALUE);
        // The default list is always a new list, left empty when no default value was stored.
        info.defaultValues = new ArrayList<CrystalValue>();
        if (defaultValue != null) {
            info.defaultValues.add(defaultValue);
        }
        // Any fields after these are skipped, so the archive ends up positioned after this record.
        archive.skipRestOfRecord();
        loaded = true;
        dirty = false;
    }

    /** A copy with its own ParameterInfo, for the same table. */
    @Override
    public Parameter clone() {
        try {
            Parameter copy = (Parameter) super.clone();
            // info is cloned so that setters on the copy do not change this parameter's
            // ParameterInfo; table is shared.
            copy.info = info.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Does not occur while the class is Cloneable; it is wrapped in an unchecked exception
            // so that clone declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /** Maps the data model's parameter directions onto the driver's; the codes 0 to 4 agree. */
    public static final class ParameterDirectionConverter {

        private ParameterDirectionConverter() {
        }

        public static ParameterDirection toParameterDirection(DFParameterDirection direction) {
            // A null or unspecified direction becomes the driver's unknown; any other code carries
            // over by number.
            if (direction == null || direction.getCode() == DFParameterDirection.UNSPECIFIED_CODE) {
                return ParameterDirection.unknown;
            }
            return ParameterDirection.from_int(direction.getCode());
        }

        /** A return column has no data model counterpart and becomes UNKNOWN. */
        public static DFParameterDirection toDFParameterDirection(ParameterDirection direction) {
            // A null direction also becomes UNKNOWN.
            if (direction == null || direction.value() == ParameterDirection._returnColumn) {
                return DFParameterDirection.UNKNOWN;
            }
            return DFParameterDirection.fromCode(direction.value());
        }
    }

    @Override
    public String getUniqueName() {
        // The formula form {?name} is used as the unique name, so unlike getFullName it ignores
        // the table alias.
        return getFormulaForm();
    }

    @Override
    public boolean isSummaryOnly() {
        return false;
    }

    /** The table the parameter belongs to. */
    @Override
    public ITable getOwner() {
        return table;
    }

    /** A parameter's value is given, not computed from the rows. */
    @Override
    public boolean isConstant() {
        return true;
    }

    /** The kind of field the driver reported for the parameter. */
    public FieldType getParameterType() {
        return info.m_Type;
    }

    /** The edit mask the driver gave in the parameter's properties, or null. */
    public CrystalValue getEditMask() {
        // Looked up in the driver's property map under the key EditMask; null when the parameter
        // has no properties.
        return info.m_Properties != null ? info.m_Properties.get("EditMask") : null;
    }
}
