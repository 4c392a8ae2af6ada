/*
 * Holds the boolean output-type format setting, stored as an integer under one key, together with
 * an optional conditional formula kept under the same key. The getters convert between the stored
 * integer and BooleanOutputType. writeTo and readFrom persist the type inside a nested pair of
 * records, with the formula written after the inner record closes and before the outer one closes.
 * Equality and hashing look only at the output type, not the formula.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * Format properties for Boolean fields.
 *
 */
public class OutputTypeProperties extends FormatProperties
{
    /**
     * Key shared by the integer output type and its conditional formula.
     */
    public static final String OUTPUT_TYPE_KEY = "outputType";

    public OutputTypeProperties()
    {
        this(true);
    }

    public OutputTypeProperties(boolean createWithDefaults)
    {
        // createInstance passes its flag through here, so an instance created with false leaves
        // the output type unset.
        if (createWithDefaults)
        {
            setOutputType(com.dranetor.reports.common.types.BooleanOutputType.DEFAULT);
        }
    }

    public OutputTypeProperties(OutputTypeProperties source)
    {
        copyFrom(source);
    }

    public com.dranetor.reports.common.types.BooleanOutputType getOutputType()
    {
        // The type is stored as its intValue, and fromInt converts it back.
        int outputTypeIndex = getIntProperty(OUTPUT_TYPE_KEY);
        return com.dranetor.reports.common.types.BooleanOutputType.fromInt(outputTypeIndex);
    }

    void setOutputType(com.dranetor.reports.common.types.BooleanOutputType outputType)
    {
        setIntProperty(OUTPUT_TYPE_KEY, outputType.intValue());
    }

    public ConditionalFormula getOutputTypeValue()
    {
        return getFormula(OUTPUT_TYPE_KEY);
    }

    void setOutputTypeValue(ConditionalFormula formula)
    {
        setFormula(OUTPUT_TYPE_KEY, formula);
    }

    public OutputTypeProperties withProperty(FieldKey fieldKey)
        throws FormatException
    {
        return (OutputTypeProperties)extractChanges(fieldKey);
    }



    FormatProperties createInstance(boolean initFlag)
    {
        // Produces an instance of this same class, either defaulted or left empty depending on
        // initFlag.
        return new OutputTypeProperties(initFlag);
    }



    /**
     * there are no inherited fields. This is an empty method.
     */
    void inheritFrom(FormatProperties parentProperties)
    {
    }

    /**
     * Writes all the properties to stream.
     */
    void writeTo(ITslvOutputRecordArchive outputStream, ReportDocument document)
        throws ReportException, ReadException
    {
        // Outer record 239 encloses inner record 238, which holds only the enum; readFrom must
        // load the records in this same nesting.
        outputStream.startRecord(239, 1792, 2);
        outputStream.startRecord(238, 1792, 1);

        // Stored as the integer value of the output type.
        outputStream.storeEnum(
            this.getOutputType().intValue());

            // The inner record ends here, so the formula definition lies between the two record
            // ends.
            outputStream.endRecord();
            ((FormulaSerializer)document.getFieldManager()).
                    writeFieldDefinition(this.getOutputTypeValue(), outputStream);
            outputStream.endRecord();
    }

    /**
     * Reads all the properties stored in the input stream.
     */
    void readFrom(ITslvInputRecordArchive inputStream, ReportDocument document)
        throws ReportException, ReadException
    {
        // Loads the outer record first and then the inner one, matching the order in which writeTo
        // started them.
        inputStream.loadRecord(239, 1792, 101);
        inputStream.loadRecord(238, 1792, 101);
        setOutputType(com.dranetor.reports.common.types.BooleanOutputType.fromInt(inputStream.loadEnum()));
        // Skipping the rest of the inner record places the stream at the formula definition.
        inputStream.skipRestOfRecord();
            ConditionalFormula formula = (ConditionalFormula)((FormulaSerializer)document.getFieldManager()).readFieldDefinition(inputStream);
            setOutputTypeValue(formula);
            // The formula may be null; a name is assigned only when one was read.
            if (formula != null)
              {
                  formula.setName(FormulaTypeId.OUTPUT_TYPE);
              }
            // Closes out the outer record, discarding anything after the formula.
            inputStream.skipRestOfRecord();
    }

    /**
     * Two instances are equal when they have the same output type.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass())
        {
            return false;
        }

        OutputTypeProperties outputTypeProperties = (OutputTypeProperties)obj;

        // Compared by reference; the conditional formula is not part of equality.
        return this.getOutputType() == outputTypeProperties.getOutputType();
    }

    /**
     * This must be overridden if the equals method is overriden
     */
    public int hashCode()
    {
        int result = 17;
        // Uses only the output type, the same field equals compares, so equal instances give equal
        // hash codes.
        result = 37 * result + this.getOutputType().hashCode();
        return result;
    }

    /**
     * This property returns the state of the object as String for debugging purposes.
     */
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("BooleanFieldProperties [");
        stringBuffer.append(OUTPUT_TYPE_KEY);
        stringBuffer.append("=");
        stringBuffer.append(this.getOutputType());
        stringBuffer.append("]");
        return stringBuffer.toString();
    }
}
