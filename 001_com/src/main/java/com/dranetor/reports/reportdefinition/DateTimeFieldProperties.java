/*
 * Holds the two formatting properties of a date/time field: the order of the date and time parts,
 * and the separator text. Both are stored in the FormatProperties base, keyed by
 * DateTimeFieldPropertiesEnum, and each can also carry a formula definition. The values have two
 * serialized layouts. writeRecords and readRecords use nested records and route the formulas
 * through the model's field manager. saveToArchive and loadFromArchive write the same four items
 * flat through FormulaFieldDefinition. Every reader consumes the items in its writer's order:
 * order, separator, order formula, separator formula.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.priterio.sdk.enums.DateTimeOrder;

import java.util.Objects;

public class DateTimeFieldProperties extends FormatProperties<DateTimeFieldPropertiesEnum> implements IDateTimeFormat {
    /**
     * The no-argument form always fills the defaults below.
     */
    public DateTimeFieldProperties() {
        this(true);
    }

    /**
     * When fillDefaultValues is false, the defaults are skipped and the properties hold whatever
     * the base starts with until they are set.
     */
    public DateTimeFieldProperties(boolean fillDefaultValues) {
        super(DateTimeFieldPropertiesEnum.class);

        if (fillDefaultValues) {
            setDateTimeOrder(DateTimeOrder.dateThenTime);
            // The default separator is two spaces.
            setSeparator("  ");
        }
    }

    /**
     * Skips the defaults and takes every value from the original through the base class's
     * copyFrom.
     */
    public DateTimeFieldProperties(DateTimeFieldProperties original) {
        super(DateTimeFieldPropertiesEnum.class);
        copyFrom(original);
    }
    
    @Override
    public FormatPropertyType getPropertyValueType(DateTimeFieldPropertiesEnum property) {
        return property.getType();
    }

    @Override
    public DateTimeOrder getDateTimeOrder() {
        // The order is stored as an int and rebuilt with fromInt. setDateTimeOrder stores
        // intValue, so the two calls round-trip.
        return DateTimeOrder.fromInt(getIntValue(DateTimeFieldPropertiesEnum.dateTimeOrder));
    }

    public void setDateTimeOrder(DateTimeOrder dateTimeOrder) {
        setInt(DateTimeFieldPropertiesEnum.dateTimeOrder, dateTimeOrder.intValue());
    }

    @Override
    public String getDateTimeSeparator() {
        return getStringValue(DateTimeFieldPropertiesEnum.separator);
    }

    public void setSeparator(String separator) {
        setString(DateTimeFieldPropertiesEnum.separator, separator);
    }

    /**
     * The formula for the order property is held by the base, apart from the plain value returned
     * by getDateTimeOrder.
     */
    public FormatFormulaFieldDefinition getDateTimeOrderFormula() {
        return getFormulaDefinition(DateTimeFieldPropertiesEnum.dateTimeOrder);
    }

    public void setDateTimeOrderFormula(FormatFormulaFieldDefinition formulaDef) {
        setFormulaDefinition(DateTimeFieldPropertiesEnum.dateTimeOrder, formulaDef);
    }

    public FormatFormulaFieldDefinition getSeparatorFormula() {
        return getFormulaDefinition(DateTimeFieldPropertiesEnum.separator);
    }

    public void setSeparatorFormula(FormatFormulaFieldDefinition formulaDef) {
        setFormulaDefinition(DateTimeFieldPropertiesEnum.separator, formulaDef);
    }

    /**
     * Casts whatever the base lookup returns for the given row to this type. A FieldFetchException
     * raised while reading the row propagates to the caller.
     */
    public DateTimeFieldProperties getCurrentDateTimeFieldProperties(IRow row) throws FieldFetchException {
        return (DateTimeFieldProperties) getCurrentFormatProperties(row);
    }

    @Override
    DateTimeFieldProperties createCopy(boolean withContent) {
        return new DateTimeFieldProperties(withContent);
    }
    
    @Override
    void copyStateFrom(FormatProperties sourceObject) {
        // no additional state to copy
    }      

    void writeRecords(ITslvOutputRecordArchive archive, ReportDefinitionModel model) throws SaveLoadException, ArchiveException {
        // The outer record is opened first and closed last. The inner record holds only the plain
        // values, and the two formulas follow in the outer record after the inner one closes.
        archive.startRecord(8845, 3072, 2);
        archive.startRecord(8844, 3072, 1);
        writeCommonFields(archive);
        archive.endRecord();
        FieldManagerBase manager = (FieldManagerBase) model.getFieldManager();
        manager.saveFormula(getDateTimeOrderFormula(), archive);
        manager.saveFormula(getSeparatorFormula(), archive);
        archive.endRecord();
    }
   
    private void writeCommonFields(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        // The enum is written as its int value, matching how it is stored internally.
        archive.storeEnum(getDateTimeOrder().intValue());
        archive.storeString(getDateTimeSeparator());
    }
    
    @Override
    void saveToArchive(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        writeCommonFields(archive);
        FormulaFieldDefinition.saveFormula(archive, getDateTimeOrderFormula());
        FormulaFieldDefinition.saveFormula(archive, getSeparatorFormula());
    }
    
    void readRecords(ITslvInputRecordArchive archive, ReportDefinitionModel model) throws SaveLoadException, ArchiveException {
        // The record numbers match those used by writeRecords, and the records are read in the
        // same nesting order.
        archive.loadNextRecord(8845, 3072, 8001);
        archive.loadNextRecord(8844, 3072, 8001);
        setDateTimeOrder(DateTimeOrder.fromInt(archive.loadEnum()));
        setSeparator(archive.loadString());
        // Skipping the rest of the inner record lets the reader pass over any fields after the
        // separator before the formulas are read.
        archive.skipRestOfRecord();
        FieldManagerBase manager = (FieldManagerBase) model.getFieldManager();
        setDateTimeOrderFormula(manager.loadFormula(archive));
        setSeparatorFormula(manager.loadFormula(archive));
        // Closes the outer record in the same way, after both formulas.
        archive.skipRestOfRecord();
    }
    
    private void readCommonFields(IInputArchive archive) throws SaveLoadException, ArchiveException {
        setDateTimeOrder(DateTimeOrder.fromInt(archive.loadEnum()));
        setSeparator(archive.loadString());
    }
    
    @Override
    void loadFromArchive(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException {
        readCommonFields(archive);
        // In the flat layout, each formula is loaded with a null third argument and cast to the
        // format-formula type expected by the setter.
        setDateTimeOrderFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(archive, fieldManager, null));
        setSeparatorFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(archive, fieldManager, null));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DateTimeFieldProperties other = (DateTimeFieldProperties) obj;
        // Only the resolved order and separator are compared. Two objects that differ only in
        // their formula definitions are equal.
        return getDateTimeOrder() == other.getDateTimeOrder() 
                && Objects.equals(getDateTimeSeparator(), other.getDateTimeSeparator());
    }
    
    @Override
    public int hashCode() {
        int result = 17;
        // Combines the same two values as equals with the 17/37 multiply-add pattern, so equal
        // objects hash alike.
        result = 37 * result + getDateTimeOrder().hashCode();
        result = 37 * result + Objects.hashCode(getDateTimeSeparator());
        return result;
    }
    
    @Override
    public String toString() {
        return "DateTimeFieldProperties [dateTimeOrder=" + getDateTimeOrder() + ", separator=" + getDateTimeSeparator() + "]";
    }
}
