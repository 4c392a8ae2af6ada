/*
 * An attribute set holding an output type enum and an optional formula attribute, both stored
 * under the single key outputType: the integer attribute holds the fixed value and the formula
 * attribute holds the formula. There are two serialised forms. write and read store the enum and
 * then the formula through BoxElement. writeContent and readContent nest a record holding only the
 * enum inside an outer record, and code the formula with the document's AttributeCodec. Each read
 * method must load fields in the same order as its matching write method stored them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.OutputTypeEnum;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class OutputTypeFieldProperties extends AttributeBase {
    public static final String OUTPUT_TYPE_KEY = "outputType";

    /**
     * Builds an instance with the output type set to DEFAULT.
     */
    public OutputTypeFieldProperties() {
        this(true);
    }

    /**
     * Passing false leaves the outputType attribute unset.
     */
    public OutputTypeFieldProperties(boolean shouldInitializeDefaults) {
        if (shouldInitializeDefaults) {
            setOutputType(OutputTypeEnum.DEFAULT);
        }
    }

    public OutputTypeFieldProperties(OutputTypeFieldProperties otherAttributes) {
        copyAttributes(otherAttributes);
    }

    public OutputTypeEnum getOutputType() {
        // Maps the stored integer back to its enum through OutputTypeEnum.fromValue.
        return OutputTypeEnum.fromValue(getIntAttribute("outputType"));
    }

    void setOutputType(OutputTypeEnum outputType) {
        setIntAttribute("outputType", outputType.getValue());
    }

    public FormulaAttribute getOutputTypeField() {
        return getFormulaAttribute("outputType");
    }

    void setOutputTypeField(FormulaAttribute formulaField) {
        setFormulaAttribute("outputType", formulaField);
    }

    @Override
    public OutputTypeFieldProperties castTo(ChangeContext changeContext) throws ChangeException {
        // copyFor builds the copy for the given change context. The cast assumes it returns this
        // same class.
        return (OutputTypeFieldProperties) copyFor(changeContext);
    }

    @Override
    AttributeBase create(boolean shouldInitializeDefaults) {
        // Override that builds a new instance of this same type, passing on the defaults flag.
        return new OutputTypeFieldProperties(shouldInitializeDefaults);
    }

    @Override
    void copyFrom(AttributeBase abase) {
    }

    @Override
    void write(ITslvOutputRecordArchive writerObject) throws ReportException, ArchiveException {
        // The enum value goes first, then the formula. read loads them in this order.
        writerObject.storeEnum(getOutputType().getValue());
        BoxElement.writeFormula(writerObject, getOutputTypeField());
    }

    @Override
    void read(ITslvInputRecordArchive readerObject, FormulaContext2 formulaContext) throws ReportException, ArchiveException {
        // read needs a formula context; a null context fails the assertion.
        CrystalAssert.check(formulaContext != null);
        setOutputType(OutputTypeEnum.fromValue(readerObject.loadEnum()));
        setOutputTypeField((FormulaAttribute) BoxElement.readFormula(readerObject, formulaContext, null));
    }

    @Override
    void writeContent(ITslvOutputRecordArchive writerObject, ReportDocument2 rd) throws ReportException, ArchiveException {
        // The outer record opened first is closed by the final endRecord, after the formula has
        // been written inside it. The inner record holds only the enum.
        writerObject.startRecord(239, 1792, 2);
        writerObject.startRecord(238, 1792, 1);
        writerObject.storeEnum(getOutputType().getValue());
        writerObject.endRecord();
        AttributeCodec codec = (AttributeCodec) rd.getCodec();
        codec.writeField(getOutputTypeField(), writerObject);
        writerObject.endRecord();
    }

    @Override
    void readContent(ITslvInputRecordArchive readerObject, ReportDocument2 rd) throws ReportException, ArchiveException {
        // Mirrors writeContent: open the outer record, then the inner one that holds the enum.
        readerObject.loadRecord(239, 1792, 101);
        readerObject.loadRecord(238, 1792, 101);
        setOutputType(OutputTypeEnum.fromValue(readerObject.loadEnum()));
        // Skips any bytes left in the inner record, so the codec starts reading at the formula.
        readerObject.skipRestOfRecord();
        AttributeCodec codec = (AttributeCodec) rd.getCodec();
        Object formulaAttribute = null;
        FormulaAttribute outputField = (FormulaAttribute) codec.readField(readerObject);
        setOutputTypeField(outputField);
        // A loaded formula is tagged with OUTPUT_TYPE as its owner property. When no formula was
        // stored, nothing is tagged.
        if (outputField != null) {
            outputField.setOwnerProperty(ReportObjectProperty.OUTPUT_TYPE);
        }
        // Discards whatever remains of the outer record, so the next read starts after it.
        readerObject.skipRestOfRecord();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        OutputTypeFieldProperties other = (OutputTypeFieldProperties) obj;
        // Two instances with the same output type compare equal whatever their formula attribute
        // holds.
        return getOutputType() == other.getOutputType();
    }

    @Override
    public int hashCode() {
        // The hash depends only on the output type, matching equals. The constant 37 * 17 = 629 is
        // added to the enum's own hash.
        int result = (37 * 17) + getOutputType().hashCode();
        return result;
    }

    public String toString() {
        return new StringBuffer().append("BooleanFieldProperties [outputType=").append(getOutputType()).append("]").toString();
    }
}
