/*
 * Holds the settings that join a report field's date part and time part: an order stored as an int
 * and a separator string. Both live under their names in the property store inherited from
 * FormatProperties, and each can carry a formula. Getters decode the stored values, and the
 * package-private setters encode them. The flat save/load form and the nested record form both
 * write the two values first and then the two formulas, in that same order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.DateTimeOrder;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DateTimeFieldProperties extends FormatProperties
{
    public static final String PROP_DATE_TIME_ORDER = "dateTimeOrder";

    public static final String PROP_SEPARATOR = "separator";

    public static final Set<String> PROPERTY_NAMES = new HashSet<>();

    static
    {
        PROPERTY_NAMES.add("dateTimeOrder");
        PROPERTY_NAMES.add("separator");
    }

    public DateTimeFieldProperties()
    {
        this(true);
    }

    /**
     * With setDefaults true, the order is dateThenTime and the separator is two spaces. With
     * false, nothing is assigned, and newInstance passes the flag through unchanged.
     */
    public DateTimeFieldProperties(boolean setDefaults)
    {
        if (setDefaults)
        {
            this.setDateTimeOrder(DateTimeOrder.dateThenTime);
            this.setSeparator("  ");
        }

    }

    /**
     * The copy constructor sets no defaults before copyFrom in the base class transfers the other
     * instance's two properties.
     */
    public DateTimeFieldProperties(DateTimeFieldProperties other)
    {
        this.copyFrom(other);
    }

    @Override
    final Set<String> getPropertyNames()
    {
        return PROPERTY_NAMES;
    }

    @Override
    public FormatPropertyType getPropertyValueType(String name)
    {
        // "separator" gives STRING, "dateTimeOrder" gives INTEGER, and any other name gives
        // UNKNOWN; for example, "firstSeparator", a DateFieldProperties key, gives UNKNOWN here.
        return name.equals("separator") ? FormatPropertyType.STRING : (name.equals("dateTimeOrder") ? FormatPropertyType.INTEGER : FormatPropertyType.UNKNOWN);
    }

    public DateTimeOrder getDateTimeOrder()
    {
        return DateTimeOrder.fromInt(this.getIntValue("dateTimeOrder"));
    }

    void setDateTimeOrder(DateTimeOrder value)
    {
        this.setIntValue("dateTimeOrder", value.value());
    }

    public String getSeparator()
    {
        return this.getStringValue("separator");
    }

    void setSeparator(String value)
    {
        this.setStringValue("separator", value);
    }

    public FormatFormulaFieldDefinition getDateTimeOrderFormula()
    {
        return this.getFormulaFieldDefinition("dateTimeOrder");
    }

    void setDateTimeOrderFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("dateTimeOrder", formula);
    }

    public FormatFormulaFieldDefinition getSeparatorFormula()
    {
        return this.getFormulaFieldDefinition("separator");
    }

    void setSeparatorFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition("separator", formula);
    }

    public DateTimeFieldProperties getCurrent(IFetchFieldValues values) throws FieldFetchException
    {
        // The cast holds only when the base method returns a DateTimeFieldProperties, the type
        // that newInstance creates.
        return (DateTimeFieldProperties)this.getCurrentFormatProperties(values);
    }

    @Override
    FormatProperties newInstance(boolean setDefaults)
    {
        return new DateTimeFieldProperties(setDefaults);
    }

    /**
     * This class declares no instance fields, so there is nothing beyond the two named properties
     * to copy.
     */
    @Override
    void copyStateFrom(FormatProperties properties)
    {
    }

    /**
     * Outer record 245 wraps inner record 244, which holds the order and the separator; the two
     * formulas follow inside the outer record. The field manager must be a
     * FieldDefinitionArchiver, or the cast throws ClassCastException.
     */
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(245, 1792, 2);
        archive.startRecord(244, 1792, 1);
        this.writeCommonFields(archive);
        archive.endRecord();
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        recordContext.saveFieldDefinition(this.getDateTimeOrderFormula(), archive);
        recordContext.saveFieldDefinition(this.getSeparatorFormula(), archive);
        archive.endRecord();
    }

    /**
     * Writes the order byte before the separator string; both readCommonFields and readRecord read
     * them back in that order.
     */
    private void writeCommonFields(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeByte(this.getDateTimeOrder().value());
        archive.writeString(this.getSeparator());
    }

    @Override
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Writes the values first and then the order formula followed by the separator formula,
        // which is the sequence load expects.
        this.writeCommonFields(archive);
        FormulaFieldDefinition.writeDefinition(archive, this.getDateTimeOrderFormula());
        FormulaFieldDefinition.writeDefinition(archive, this.getSeparatorFormula());
    }

    /**
     * Reads both formulas unconditionally, with no remaining-length check like the one
     * DateFieldProperties makes for its last formula.
     */
    void readRecord(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(245, 1792, 101);
        archive.startRecord(244, 1792, 101);
        this.setDateTimeOrder(DateTimeOrder.fromInt(archive.readInt()));
        this.setSeparator(archive.readString());
        archive.endRecord();
        FieldDefinitionArchiver recordContext = (FieldDefinitionArchiver)context.getFieldManager();
        Object unused = null;
        this.setDateTimeOrderFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        this.setSeparatorFormula((FormatFormulaFieldDefinition)recordContext.readField(archive));
        archive.endRecord();
    }

    private void readCommonFields(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        this.setDateTimeOrder(DateTimeOrder.fromInt(archive.readInt()));
        this.setSeparator(archive.readString());
    }

    @Override
    void load(IInputArchive archive, IFieldManager fieldManager) throws SaveLoadException, ArchiveException
    {
        // Restores the order and separator, then reads two formula definitions in save's order,
        // casting each to FormatFormulaFieldDefinition.
        this.readCommonFields(archive);
        Object unused = null;
        this.setDateTimeOrderFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
        this.setSeparatorFormula((FormatFormulaFieldDefinition)FormulaFieldDefinition.readDefinition(archive, fieldManager, null));
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        else if (other != null && this.getClass() == other.getClass())
        {
            DateTimeFieldProperties properties = (DateTimeFieldProperties)other;
            // Compares only the order and the separator, so differing formulas do not affect
            // equality. The getClass test rules out equality with subclass instances.
            return this.getDateTimeOrder() == properties.getDateTimeOrder() && Objects.equals(this.getSeparator(), properties.getSeparator());
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        byte seed = 17;
        // Starts from 37 × 17 = 629, adds the order's hash, multiplies by 37 and adds the
        // separator's hash, so it covers the same two fields that equals compares.
        int hash = 37 * seed + this.getDateTimeOrder().hashCode();
        hash = 37 * hash + this.getSeparator().hashCode();
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Prints both values as name=value pairs and omits the formulas.
        builder.append("DateTimeFieldProperties [").append("dateTimeOrder" + "=" + this.getDateTimeOrder()).append(", ").append("separator" + "=" + this.getSeparator()).append("]");
        return builder.toString();
    }
}
