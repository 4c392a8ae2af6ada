/*
 * Holds the date-time order and separator of a date-time field as keyed properties in the
 * AttributeBase store, each with an optional formula stored under the same key. The getters and
 * setters use the base class's typed accessors, so the order enum is stored as its int value and
 * turned back with DateTimeOrder.fromValue. Two serialization pairs exist: writeContent and
 * readContent use a nested record layout with formulas handled by the document's AttributeCodec,
 * while resolveFrom and populate write and read the same fields flat, with formulas handled by
 * FormulaField. Equality and hashing cover only the order and the separator.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class DateTimeFieldProperties extends AttributeBase {
    /**
     * Key for dateTimeOrder
     */
    public static final String DATE_TIME_ORDER_KEY = "dateTimeOrder";

    /**
     * Key for separator
     */
    public static final String SEPARATOR_KEY = "separator";

    public DateTimeFieldProperties() {
        this(true);
    }

    /**
     * When the flag is true, the object starts with the default order and a separator of two
     * spaces; when it is false, both stay unset. newInstance forwards its flag to this
     * constructor.
     */
    public DateTimeFieldProperties(boolean applyDefaultStyleFault) {
        if (applyDefaultStyleFault) {
            setDateTimeOrder(DateTimeOrder.DEFAULT);
            setSeparator("  ");
        }
    }

    public DateTimeFieldProperties(DateTimeFieldProperties toCopy) {
        copyFrom(toCopy);
    }

    /**
     * This returns the value of the "dateTimeOrder" option.
     */
    public DateTimeOrder getDateTimeOrder() {
        // The setter stores order.getValue(), so fromValue turns the stored int back into the same
        // constant.
        return DateTimeOrder.fromValue(getInt2(DATE_TIME_ORDER_KEY));
    }

    void setDateTimeOrder(DateTimeOrder order) {
        setIntProperty(DATE_TIME_ORDER_KEY, order.getValue());
    }

    public String getSeparator() {
        return getString2(SEPARATOR_KEY);
    }

    void setSeparator(String separator) {
        setStringProperty(SEPARATOR_KEY, separator);
    }

    /**
     * Each formula option is stored under the same key as its plain value, through the base
     * class's formula accessors.
     */
    public FormulaAttribute getDateTimeOrderOption() {
        return getFormula(DATE_TIME_ORDER_KEY);
    }

    void setDateTimeOrderOption(FormulaAttribute formula) {
        setFormula(DATE_TIME_ORDER_KEY, formula);
    }

    public FormulaAttribute getSeparatorOption() {
        return getFormula(SEPARATOR_KEY);
    }

    void setSeparatorOption(FormulaAttribute formula) {
        setFormula(SEPARATOR_KEY, formula);
    }

    public DateTimeFieldProperties asCopy(PrintRecord record) throws ChangeException {
        return (DateTimeFieldProperties) withOverrides(record);
    }

    @Override
    AttributeBase newInstance(boolean applyDefaultStyle) {
        return new DateTimeFieldProperties(applyDefaultStyle);
    }

    @Override
    void copyStateFrom(AttributeBase toCopyFrom) {
    }

    @Override
    void writeContent(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException,
            ArchiveException {
        // The outer record wraps an inner record that holds the plain values, followed by the two
        // formula options; readContent expects exactly this nesting and order.
        writer.startRecord(245, 1792, 2);
        writer.startRecord(244, 1792, 1);
        writeKeys(writer);
        writer.endRecord();

        // The document's definition root writes the formulas, so it must be an AttributeCodec or
        // this cast fails.
        AttributeCodec codec = (AttributeCodec) document.getDefinitionRoot();
        codec.writeFormula(getDateTimeOrderOption(), writer);
        codec.writeFormula(getSeparatorOption(), writer);
        writer.endRecord();
    }

    private void writeKeys(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
        // The order is written before the separator; readKeys, readContent and populate all read
        // them back in that order.
        writer.storeEnum(getDateTimeOrder().getValue());
        writer.storeString(getSeparator());
    }

    @Override
    void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
        // This is the flat form that populate reads back: the plain values, then the order
        // formula, then the separator formula.
        writeKeys(writer);
        FormulaField.writeParent(writer, getDateTimeOrderOption());
        FormulaField.writeParent(writer, getSeparatorOption());
    }

    @Override
    void readContent(ITslvInputRecordArchive reader, ReportDocument2 document) throws ReportException,
            ArchiveException {
        // Opens the outer record and then the inner record written by writeContent. Skipping the
        // rest of the inner record after the two values lets it carry trailing data that this
        // reader ignores.
        reader.loadRecord(245, 1792, 101);
        reader.loadRecord(244, 1792, 101);
        setDateTimeOrder(DateTimeOrder.fromValue(reader.loadEnum()));
        setSeparator(reader.loadString());
        reader.skipRestOfRecord();

        AttributeCodec codec = (AttributeCodec) document.getDefinitionRoot();
        // Each formula is read in the order writeContent wrote it. A non-null formula is tagged
        // with the report property it drives, and a null one leaves that option unset.
        FormulaAttribute dateTimeOrderOption = (FormulaAttribute) codec.readFormula(reader);
        setDateTimeOrderOption(dateTimeOrderOption);
        if (dateTimeOrderOption != null) {
            dateTimeOrderOption.setPropertyName(ReportObjectProperty.DATE_TIME_ORDER);
        }

        FormulaAttribute separatorOption = (FormulaAttribute) codec.readFormula(reader);
        setSeparatorOption(separatorOption);
        if (separatorOption != null) {
            separatorOption.setPropertyName(ReportObjectProperty.SEPARATOR);
        }
        // Skips whatever the outer record holds after the two formulas.
        reader.skipRestOfRecord();
    }

    private void readKeys(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
        setDateTimeOrder(DateTimeOrder.fromValue(reader.loadEnum()));
        setSeparator(reader.loadString());
    }

    @Override
    void populate(ITslvInputRecordArchive reader, FormulaContext2 context) throws ReportException,
            ArchiveException {
        readKeys(reader);
        setDateTimeOrderOption((FormulaAttribute) FormulaField.readParent(reader, context, null));
        setSeparatorOption((FormulaAttribute) FormulaField.readParent(reader, context, null));
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when their orders are the same constant and their separators are
        // both null or equal strings; the formula options take no part in the comparison.
        if (object == this) {
            return true;
        } else if (object == null || getClass() != object.getClass()) {
            return false;
        } else {
            DateTimeFieldProperties that = (DateTimeFieldProperties) object;
            String separator = this.getSeparator();
            String otherSeparator = that.getSeparator();
            return this.getDateTimeOrder() == that.getDateTimeOrder()
                    && (separator == null ? otherSeparator == null : separator.equals(otherSeparator));
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two values that equals compares, so equal objects get equal hash
        // codes.
        int value = 17;
        value = 37 * value + getDateTimeOrder().hashCode(); // type safe enum
        value = 37 * value + EqualsUtil.getHashCode(getSeparator());
        return value;
    }

    @Override
    public String toString() {
        return "DateTimeFieldProperties [" + DATE_TIME_ORDER_KEY + '=' + getDateTimeOrder() + ", " + SEPARATOR_KEY + '='
                + getSeparator() + ']';
    }
}
