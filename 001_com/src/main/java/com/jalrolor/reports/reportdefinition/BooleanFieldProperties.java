/*
 * Holds the format settings for a boolean field: one integer property that selects a
 * BooleanOutputType, plus an optional formula under the same key. Values live in the base
 * FormatProperties under outputTypeKey, and the getters and setters convert between the enum and
 * its integer value. There are two persistence forms, a plain archive form (save/load) and a
 * nested record form (saveRecord/loadRecord). Each writes the output type tag before the formula,
 * and its reader must follow that order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.BooleanOutputType;

import java.util.HashSet;
import java.util.Set;

public class BooleanFieldProperties extends FormatProperties
{
    public static final String outputTypeKey = "outputType";
    /**
     * This set holds the only property name, and getPropertyNames returns it directly.
     */
    public static final Set<String> outputTypeKeys = new HashSet<String>();

    static
    {
        outputTypeKeys.add(outputTypeKey);
    }

    public BooleanFieldProperties()
    {
        this(true);
    }

    /**
     * With true, the output type starts as trueOrFalse. With false, nothing is stored until a
     * setter or a load runs.
     */
    public BooleanFieldProperties(boolean setDefaultValue)
    {
        if (setDefaultValue)
        {
            setOutputType(BooleanOutputType.trueOrFalse);
        }
    }

    public BooleanFieldProperties(BooleanFieldProperties source)
    {
        copyFrom(source);
    }

    @Override
    final Set<String> getPropertyNames()
    {
        return outputTypeKeys;
    }

    @Override
    public FormatPropertyType getPropertyValueType(String propertyName)
    {
        // A null propertyName throws NullPointerException, and any name other than outputTypeKey
        // maps to UNKNOWN.
        if (propertyName.equals(outputTypeKey))
        {
            return FormatPropertyType.INTEGER;
        }
        else
        {
            return FormatPropertyType.UNKNOWN;
        }

    }

    public BooleanOutputType getOutputType()
    {
        // Reads the integer stored under outputTypeKey and converts it back with fromInt, the
        // reverse of setOutputType.
        return BooleanOutputType.fromInt(getIntValue(outputTypeKey));
    }

    void setOutputType(BooleanOutputType outputType)
    {
        setIntValue(outputTypeKey, outputType.value());
    }

    public FormatFormulaFieldDefinition getOutputTypeFormula()
    {
        return getFormulaFieldDefinition(outputTypeKey);
    }

    void setOutputTypeFormula(FormatFormulaFieldDefinition outputTypeFormula)
    {
        setFormulaFieldDefinition(outputTypeKey, outputTypeFormula);
    }

    public BooleanFieldProperties getCurrent(IFetchFieldValues fetchFieldValues) throws FieldFetchException
    {
        // The cast requires the base to return a BooleanFieldProperties.
        return (BooleanFieldProperties) getCurrentFormatProperties(fetchFieldValues);
    }

    @Override
    void copyStateFrom(FormatProperties source)
    {
        // The only state is the outputType property, which the base class copies.
    }

    @Override
    FormatProperties newInstance(boolean setDefaultValue)
    {
        // The flag is passed on, so false gives an instance with no output type set.
        return  new BooleanFieldProperties(setDefaultValue);
    }

    @Override
    void copyFrom(FormatProperties source)
    {
        // Do nothing
    }

    @Override
    void save(IOutputArchive arc) throws SaveLoadException, ArchiveException
    {
        // The enum value goes out as a tag and the formula follows. load reads the tag back
        // through readLength in the same order.
        arc.writeTag(getOutputType().value());
        FormulaFieldDefinition.writeDefinition(arc, getOutputTypeFormula());
    }

    @Override
    void load(IInputArchive arc, IFieldManager fm)
        throws SaveLoadException, ArchiveException
    {
        CrystalAssert.assertTrue(fm != null);
        setOutputType(BooleanOutputType.fromInt(arc.readLength()));
        // The formula is read with the given field manager and cast to
        // FormatFormulaFieldDefinition.
        FormatFormulaFieldDefinition outputTypeFormula = (FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(arc, fm, null);
        setOutputTypeFormula(outputTypeFormula);
    }

    void saveRecord(ITslvOutputRecordArchive arc, ReportDefinition rc)
        throws SaveLoadException, ArchiveException
    {
        // An outer record wraps an inner record that carries only the tag. The formula is written
        // after the inner record closes but inside the outer one, and loadRecord opens both
        // records in the same nesting.
        arc.startRecord(239, 1792, 2);

        arc.startRecord(238, 1792, 1);
        arc.writeTag(getOutputType().value());
        arc.endRecord();

        // The field manager must be a FieldDefinitionArchiver, or this cast throws
        // ClassCastException.
        FieldDefinitionArchiver fda = (FieldDefinitionArchiver) rc.getFieldManager();
        fda.saveFieldDefinition(getOutputTypeFormula(), arc);

        arc.endRecord();
    }

    void loadRecord(ITslvInputRecordArchive arc, ReportDefinition rc)
        throws SaveLoadException, ArchiveException
    {
        arc.startRecord(239, 1792, 101);
        arc.startRecord(238, 1792, 101);

        setOutputType(BooleanOutputType.fromInt(arc.readLength()));

        arc.endRecord();

        FieldDefinitionArchiver fda = (FieldDefinitionArchiver) rc.getFieldManager();
        FormatFormulaFieldDefinition outputTypeFormula = null;
        outputTypeFormula = (FormatFormulaFieldDefinition) fda.readField(arc);
        setOutputTypeFormula(outputTypeFormula);

        arc.endRecord();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        BooleanFieldProperties that = (BooleanFieldProperties)obj;

        // Only the output type is compared and the formula is ignored, so instances that differ
        // only in their formulas are equal.
        return this.getOutputType() == that.getOutputType();
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        // This uses the same single value as equals, so equal objects hash alike. Enum hashCode is
        // identity-based, so the number can differ between runs.
        result = 37 * result + getOutputType().hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "BooleanFieldProperties [" +
                outputTypeKey + "=" + getOutputType()
                + "]";
    }
}
