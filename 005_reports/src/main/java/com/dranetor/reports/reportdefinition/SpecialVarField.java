/*
 * A cell value for one special report variable, identified by a SpecialFieldType. The public
 * constructor derives the value type and value length from the type's code. Equality and hashing
 * depend only on that type, so any two fields of the same type compare equal. writeBody and
 * readBody store the type code inside record 120 after the inherited body, and read() rebuilds a
 * field through the private constructor, which leaves the type unset until readBody loads it.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.InputArchive;
import com.dranetor.reports.common.archive.OutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

public class SpecialVarField extends CellValue
{
    /**
     * Null for a field made by the private constructor until readBody sets it; hashCode and
     * getTypeName dereference it.
     */
    private SpecialFieldType specialVarType;
    
    /**
     * Used only by read(); it skips the type-based setup below, leaving the type to readBody.
     */
    private SpecialVarField(final DataDefinition dataDefinition) {
        super(dataDefinition);
    }
    
    /**
     * Groups type codes by value type: 0, 2, 4 and 16 are dates, 1, 3 and 5 times, 6 to 9 and 21
     * numbers, 10 to 15 and 17 strings, and 18 to 20 booleans. Example: code 7 gives NUMBER with
     * the mapper's number length. Any other code fails the assertion and leaves the value type
     * untouched.
     */
    SpecialVarField(final DataDefinition dataDefinition, final SpecialFieldType specialVarType) {
        super(dataDefinition);
        this.specialVarType = specialVarType;
        switch (specialVarType.getCode()) {
            case 0:
            case 2:
            case 4:
            case 16: {
                this.setValueType(ValueType.DATE);
                this.valueLength = FieldTypeMapper.getValueLength(ValueType.DATE);
                break;
            }
            case 1:
            case 3:
            case 5: {
                this.setValueType(ValueType.TIME);
                this.valueLength = FieldTypeMapper.getValueLength(ValueType.TIME);
                break;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 21: {
                this.setValueType(ValueType.NUMBER);
                this.valueLength = FieldTypeMapper.getValueLength(ValueType.NUMBER);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17: {
                this.setValueType(ValueType.STRING);
                // String types get this fixed length instead of one from FieldTypeMapper.
                this.valueLength = 131070;
                break;
            }
            case 18:
            case 19:
            case 20: {
                this.setValueType(ValueType.BOOLEAN);
                this.valueLength = FieldTypeMapper.getValueLength(ValueType.BOOLEAN);
                break;
            }
            default: {
                CrystalAssert.check(false, "Unexpected SpecialVarFieldType");
                break;
            }
        }
    }
    
    /**
     * Sortable for every special type.
     */
    @Override
    public boolean isSortable() {
        return true;
    }
    
    @Override
    public boolean isNumeric() {
        return this.specialVarType == SpecialFieldType.PRINT_DATE || this.specialVarType == SpecialFieldType.PRINT_TIME || this.specialVarType == SpecialFieldType.DATA_DATE || this.specialVarType == SpecialFieldType.DATA_TIME || this.specialVarType == SpecialFieldType.MODIFICATION_DATE || this.specialVarType == SpecialFieldType.MODIFICATION_TIME || this.specialVarType == SpecialFieldType.REPORT_TITLE || this.specialVarType == SpecialFieldType.REPORT_COMMENTS || this.specialVarType == SpecialFieldType.RECORD_SELECTION || this.specialVarType == SpecialFieldType.GROUP_SELECTION || this.specialVarType == SpecialFieldType.FILENAME || this.specialVarType == SpecialFieldType.FILE_AUTHOR || this.specialVarType == SpecialFieldType.FILE_CREATION_DATE;
    }
    
    @Override
    public boolean isTextual() {
        return this.specialVarType == SpecialFieldType.RECORD_NUMBER || this.specialVarType == SpecialFieldType.PAGE_NUMBER || this.specialVarType == SpecialFieldType.GROUP_NUMBER || this.specialVarType == SpecialFieldType.TOTAL_PAGE_COUNT || this.specialVarType == SpecialFieldType.PAGE_N_OF_M || this.specialVarType == SpecialFieldType.IN_REPEATED_GROUP_HEADER || this.specialVarType == SpecialFieldType.ON_FIRST_RECORD || this.specialVarType == SpecialFieldType.ON_LAST_RECORD || this.specialVarType == SpecialFieldType.DRILL_DOWN_GROUP_LEVEL;
    }
    
    @Override
    public String getDisplayName() {
        // The resource key is "SPECIALVARTYPE" followed by the decimal code, e.g. code 7 gives
        // "SPECIALVARTYPE7", looked up in the report's locale.
        return ReportDefinitionResources.loadString(this.dataDefinition.getReportDocument().getLocale(), new StringBuffer().append("SPECIALVARTYPE").append(String.valueOf(this.specialVarType.getCode())).toString());
    }
    
    @Override
    public String getDisplayTitle() {
        // The title is the same text as the formula form.
        return this.getFormulaForm();
    }
    
    @Override
    public String getTypeName() {
        return this.specialVarType.toString();
    }
    
    public SpecialFieldType getSpecialVarType() {
        return this.specialVarType;
    }
    
    /**
     * Only the type is compared, so fields from different data definitions but of the same type
     * are equal; the check also accepts subclasses.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof SpecialVarField)) {
            return false;
        }
        final SpecialVarField specialVarField = (SpecialVarField)o;
        return this.specialVarType == specialVarField.specialVarType;
    }
    
    @Override
    public int hashCode() {
        return this.specialVarType.hashCode();
    }
    
    /**
     * Page N of M also depends on the page-number and total-page-count fields, fetched from the
     * data definition so they are added to the set.
     */
    @Override
    public void collectDependencies(final Set set, final ReportOptions reportOptions) {
        super.collectDependencies(set, reportOptions);
        if (this.getSpecialVarType() == SpecialFieldType.PAGE_N_OF_M) {
            CellValue.addDependency(this.dataDefinition.getSpecialVarField(SpecialFieldType.PAGE_NUMBER), set, reportOptions);
            CellValue.addDependency(this.dataDefinition.getSpecialVarField(SpecialFieldType.TOTAL_PAGE_COUNT), set, reportOptions);
        }
    }
    
    @Override
    void writeBody(final OutputArchive archive) throws SaveLoadException, ArchiveException {
        // Record 120 wraps the inherited body followed by the type code; readBody reads them in
        // the same order.
        archive.startRecord(120, 1792, 2);
        super.writeBody(archive);
        archive.storeEnum(this.specialVarType.getCode());
        archive.endRecord();
    }
    
    /**
     * Builds through the private constructor, so the type comes only from the archive.
     */
    static SpecialVarField read(final InputArchive archive, final DataDefinition dataDefinition) throws SaveLoadException, ArchiveException {
        final SpecialVarField specialVarField = new SpecialVarField(dataDefinition);
        specialVarField.readBody(archive);
        return specialVarField;
    }
    
    @Override
    void readBody(final InputArchive archive) throws SaveLoadException, ArchiveException {
        // Needs a data definition; the type is restored from its stored code via fromCode.
        CrystalAssert.check(this.dataDefinition != null);
        archive.startRecord(120, 1792, 101);
        super.readBody(archive);
        this.specialVarType = SpecialFieldType.fromCode(archive.loadEnum());
        archive.endRecord();
    }
}
