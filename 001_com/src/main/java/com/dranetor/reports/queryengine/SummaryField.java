/*
 * Represents a summary of another field by pairing a SummaryOperation with the summarized IField,
 * and derives its type, size, precision, scale and text from the two. Operation codes 1 to 4 (SUM,
 * AVG, MAX, MIN) take the summarized field's properties. Codes 5 and 6 (the counts) and 7 to 10
 * (deviations and variances) use fixed ones. save registers the object and its dependency with a
 * SaveState, load writes its archive record, and fromArchive and readRecord rebuild it from an
 * input archive.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.SummaryOperation;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

public class SummaryField extends QEBase implements ISummaryField, IQEPersist, Cloneable {
    /**
     * Null until set; getFieldInfo dereferences it directly, so it must be set before that call,
     * while the other getters fall back to unknown, 0 or empty parentheses.
     */
    protected IField summarizedField = null;
    protected SummaryOperation operation = SummaryOperation.sum;

    /**
     * Set true by readRecord and reported by isDirty; setDirty overwrites it, so an object read
     * from an archive reports dirty until setDirty(false) is called.
     */
    protected boolean loading = false;

    public SummaryField(Session parent) {
        super(parent);
    }

    @Override
    public FieldInfo getFieldInfo() {
        return summarizedField.getFieldInfo();
    }

    @Override
    public FieldKey getFieldKey() {
        return new FieldKey(FieldDefinitionType.SUMMARY, getDisplayName());
    }

    @Override
    public synchronized SummaryOperation getOperation() {
        return operation;
    }

    @Override
    public synchronized void setOperation(SummaryOperation operation) throws QueryEngineException {
        // Only none is rejected; any other operation is stored as given, and codes outside 1 to 10
        // later reach the assert in the switch-based getters.
        if (operation == SummaryOperation.none) {
            throw new QueryEngineException("JRC00000854", "", QueryEngineResources.getFactory(),
                    "Invalid summary type.");
        }
        this.operation = operation;
    }

    @Override
    public synchronized IField getSummarizedField() {
        return summarizedField;
    }

    @Override
    public synchronized void setSummarizedField(IField field) throws QueryEngineException {
        summarizedField = field;
    }

    public String getSummaryText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getOperationName(operation));
        // getOperationName returns an empty string only after its assert, for codes outside 1 to
        // 10, and then no parentheses are added. Example: sum over a field displayed as Amount
        // gives SUM(Amount), and with no summarized field it gives SUM().
        if (sb.length() == 0) {
            return "";
        }
        sb.append('(');
        if (summarizedField != null) {
            sb.append(summarizedField.getDisplayName());
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public String getName() {
        // getDisplayName and getFieldKey both pass on this null value; readable text comes from
        // getSummaryText instead.
        return null;
    }

    @Override
    public ValueType getValueType() {
        // Codes 1 to 4 keep the summarized field's type, the counts (5, 6) are unsigned 32-bit,
        // and codes 7 to 10 are number. Example: AVG over an int32u field reports int32u, not
        // number.
        switch (this.operation.value()) {
        case 1:
        case 2:
        case 3:
        case 4:
            return summarizedField != null ? summarizedField.getValueType() : ValueType.unknown;

        case 5:
        case 6:
            return ValueType.int32u;

        case 7:
        case 8:
        case 9:
        case 10:
            return ValueType.number;
        }
        CrystalAssert.ASSERT(false);
        return ValueType.unknown;
    }

    public ValueType getDataType() {
        return getValueType();
    }

    public int getFieldSize() {
        // Follows the same grouping as getValueType: 4 for the counts, 8 for codes 7 to 10, and
        // the summarized field's size for codes 1 to 4.
        switch (this.operation.value()) {
        case 1:
        case 2:
        case 3:
        case 4:
            return summarizedField != null ? summarizedField.getFieldSize() : 0;

        case 5:
        case 6:
            return 4;

        case 7:
        case 8:
        case 9:
        case 10:
            return 8;
        }
        CrystalAssert.ASSERT(false);
        return 0;
    }

    @Override
    public FieldKind getFieldKind() {
        return FieldKind.summary;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public int getPrecision() {
        // Only codes 1 to 4 carry precision from the summarized field; every other known code
        // reports 0.
        switch (this.operation.value()) {
        case 1:
        case 2:
        case 3:
        case 4:
            return summarizedField != null ? summarizedField.getPrecision() : 0;

        case 7:
        case 8:
        case 9:
        case 10:
        case 5:
        case 6:
            return 0;
        }
        CrystalAssert.ASSERT(false);
        return 0;
    }

    @Override
    public int getScale() {
        // Scale is grouped exactly like precision above.
        switch (this.operation.value()) {
        case 1:
        case 2:
        case 3:
        case 4:
            return summarizedField != null ? summarizedField.getScale() : 0;

        case 7:
        case 8:
        case 9:
        case 10:
        case 5:
        case 6:
            return 0;
        }
        CrystalAssert.ASSERT(false);
        return 0;
    }

    protected static String getOperationName(SummaryOperation operation) {
        // Gives the names for the operation codes that every switch in this class groups by; an
        // unknown code asserts and yields an empty string.
        switch (operation.value()) {
        case 1:
            return "SUM";
        case 2:
            return "AVG";
        case 3:
            return "MAX";
        case 4:
            return "MIN";
        case 5:
            return "COUNT";
        case 6:
            return "DISTINCT COUNT";
        case 7:
            return  "STDDEV";
        case 8:
            return   "POPULATION STDDEV";
        case 9:
            return   "VARIANCE";
        case 10:
            return   "POPULATION VARIANCE";
        }
        CrystalAssert.ASSERT(false);
        return "";
    }

    @Override
    public void save(Object optionalStateObj) throws SaveLoadException, ArchiveException, QueryEngineException {
        SaveState saveState = (SaveState) optionalStateObj;
        // Registers this object first. After checking that a non-null summarized field is
        // persistable, it records that this object depends on that field; a null field is passed
        // as a null dependency.
        saveState.addObject(this);
        if (summarizedField != null && !(summarizedField instanceof IQEPersist)) {
            throw new SaveLoadException("JRC00000855", "", QueryEngineResources.getFactory(),
                    "ObjectCannotBePersisted");
        }
        saveState.addDependency(this, (IQEPersist) summarizedField);
    }

    @Override
    public synchronized void load(Object optionalStateObj) throws SaveLoadException, ArchiveException,
            QueryEngineException {
        SaveState saveState = (SaveState) optionalStateObj;
        // Writes a SUMMARY_FIELD record under the id saveState assigned to this object. The
        // summarized field is stored by its saveState id, with 0 meaning no field, which
        // readRecord reads back the same way.
        IOutputRecordArchive ora = saveState.getArchive();
        ora.startRecord(QEFileFormat.SUMMARY_FIELD, 2304, 4, saveState.getId(this));
        ora.storeEnum("SummaryOperation", operation.value(), saveState.getSummaryOpNames());
        int summarizedFieldId = 0;
        if (summarizedField != null) {
            if (!(summarizedField instanceof IQEPersist)) {
                throw new SaveLoadException("JRC00000856", "", QueryEngineResources.getFactory(),
                        "ObjectCannotBePersisted");
            }
            summarizedFieldId = saveState.getId(summarizedField);
        }
        ora.storeInt32("SummarizedField", summarizedFieldId);
        ora.endRecord();
    }

    /**
     * Builds a field under parent and fills it from the next SUMMARY_FIELD record in ira.
     */
    static SummaryField fromArchive(Session parent, LoadState loadState, IInputRecordArchive ira)
            throws SaveLoadException, ArchiveException {
        SummaryField retval = new SummaryField(parent);
        retval.readRecord(loadState, ira);
        return retval;
    }

    synchronized void readRecord(LoadState loadState, IInputRecordArchive ira) throws SaveLoadException,
            ArchiveException {
        // Marks the object dirty, since isDirty reports this flag.
        loading = true;
        // Registering under the archived id lets later records resolve their references to this
        // object.
        loadState.register(this, ira.loadRecord(QEFileFormat.SUMMARY_FIELD).objectId);
        operation = SummaryOperation.from_int(ira.loadEnum("SummaryOperation", loadState.getNameToValue()));

        int summarizedFieldId = ira.loadInt32("SummarizedField");
        // The assert requires that the referenced field was registered in loadState before this
        // record is read.
        if (summarizedFieldId != 0) {
            summarizedField = (IField) loadState.getObjectForId(summarizedFieldId);
            CrystalAssert.ASSERT(summarizedField != null);
        }
        // Skips any entries this reader does not consume, so the archive is left at the end of the
        // record.
        ira.skipRestOfRecord();
    }

    public ValueType getBaseValueType() {
        return getValueType().getBaseValueType();
    }

    public boolean isSpecialField() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return loading;
    }

    @Override
    public void setDirty(boolean newDirty) {
        loading = newDirty;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public boolean isHidden() {
        return false;
    }

    /**
     * Returns the summary text enclosed in braces.
     */
    @Override
    public String getFormulaForm() {
        StringBuilder name=new StringBuilder("{");
        name.append(getSummaryText());
        name.append("}");
        return name.toString();
    }

    /**
     * Maps the value type of this summary to a formula value type.
     */
    @Override
    public FormulaValueType getFormulaValueType() {
        // Every numeric value type maps to number. Other value type codes pass to
        // FormulaValueType.fromInt unchanged, except that 13 becomes 11 and 14 becomes 255.
        if(getValueType().isNumber()) {
            return FormulaValueType.number;
        }
        else {
            int fvt = getValueType().value();
            // value type codes without a direct formula counterpart
            switch(fvt) {
            case 13:
                fvt = 11;
                break;
            case 14:
                fvt = 255;
                break;
            }

            return FormulaValueType.fromInt(fvt);
        }
    }

    @Override
    public String getUniqueName() {
        // Summaries with the same operation and the same summarized field display name get the
        // same unique name, for example {SUM(Amount)}.
        return getFormulaForm();
    }

    @Override
    public boolean isSummaryOnly() {
        return true;
    }

    /** The summary text, e.g. "SUM(Amount)". */
    @Override
    public String getDescription() {
        return getSummaryText();
    }
}
