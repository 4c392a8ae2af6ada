/*
 * SubreportProperties holds three subreport format values under fixed keys: a boolean
 * suppress-if-blank flag, plus on-demand name and tab name strings that can also carry formula
 * definitions. All values go through the base class's keyed get and set methods. The base reaches
 * this class through getPropertyNames, getPropertyValueType, newInstance and copyStateFrom. save
 * and load must use the same order: the flag, the two formulas, then the two strings. equals,
 * hashCode and toString use only the three plain values and ignore the formulas.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

import java.util.HashSet;
import java.util.Set;

/**
 * Format properties for subreports.
 */
public class SubreportProperties extends FormatProperties {
    public static final String suppressIfBlankKey = "suppressIfBlank";
    public static final String onDemandNameKey = "onDemandName";
    public static final String tabNameKey = "tabName";

    /**
     * One set shared by all instances and filled once by the static block below; getPropertyNames
     * returns this same set rather than a copy.
     */
    public static final Set<String> validPropertyNames = new HashSet<String>();
    static {
        validPropertyNames.add(suppressIfBlankKey);
        validPropertyNames.add(onDemandNameKey);
        validPropertyNames.add(tabNameKey);
    }

    public SubreportProperties() {
        this(true);
    }

    /**
     * With useDefaults false nothing is written, so the values must come from a later copy or
     * load; the no-argument constructor passes true.
     */
    public SubreportProperties(boolean useDefaults) {
        super();

        if(useDefaults){
            setSuppressIfBlank(false);
            setOnDemandName("");
            setTabName("");
        }
    }

    /**
     * Copy constructor.
     */
    public SubreportProperties(SubreportProperties src) {
        super();

        copyFrom(src);
    }

    @Override
    final Set<String> getPropertyNames() {
        return validPropertyNames;
    }

    /**
     * Returns <code>FormatPropertyType.BOOLEAN</code> if the name is "suppressIfBlank", and <code>FormatPropertyType.STRING</code> if the name is
     * either "onDemandName" or "tabName". Returns <code>FormatPropertyType.UNKNOWN</code> for any other value of name.
     */
    @Override
    public FormatPropertyType getPropertyValueType(String name) {
        // A null name throws NullPointerException, because equals is called on name itself.
        if (name.equals(suppressIfBlankKey))
            return FormatPropertyType.BOOLEAN;
        else if (name.equals(onDemandNameKey) || name.equals(tabNameKey))
            return FormatPropertyType.STRING;
        else
            return FormatPropertyType.UNKNOWN;
    }

    public boolean getSuppressIfBlank() {
        return getBooleanValue(suppressIfBlankKey);
    }

    void setSuppressIfBlank(boolean p_value) {
        setBooleanValue(suppressIfBlankKey, p_value);
    }

    public String getOnDemandName() {
        return getStringValue(onDemandNameKey);
    }

    void setOnDemandName(String p_value) {
        setStringValue(onDemandNameKey, p_value);
    }

    public String getTabName() {
        return getStringValue(tabNameKey);
    }

    void setTabName(String p_value) {
        setStringValue(tabNameKey, p_value);
    }

    public FormatFormulaFieldDefinition getOnDemandNameFormula() {
        return getFormulaFieldDefinition(onDemandNameKey);
    }

    void setOnDemandNameFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(onDemandNameKey, value);
    }

    public FormatFormulaFieldDefinition getTabNameFormula() {
        return getFormulaFieldDefinition(tabNameKey);
    }

    void setTabNameFormula(FormatFormulaFieldDefinition value) {
        setFormulaFieldDefinition(tabNameKey, value);
    }

    /**
     * Gets the current subreport properties.
     * @param p_fetcher The Fetcher to use to get the values.
     * @return A current set of subreport properties.
     * @throws FieldFetchException if a value could not be fetched.
     */
    public SubreportProperties getCurrent(IFetchFieldValues p_fetcher) throws FieldFetchException {
        // The base result is only cast here, so it must really be a SubreportProperties or a
        // ClassCastException follows.
        return (SubreportProperties) getCurrentFormatProperties(p_fetcher);
    }

    @Override
    FormatProperties newInstance(boolean useDefaults) {
        // Builds instances of this subclass, so the base class gets back a SubreportProperties and
        // not a plain FormatProperties.
        return new SubreportProperties(useDefaults);
    }

    @Override
    void copyStateFrom(FormatProperties src) {
        // do nothing; there are no subobjects of SubreportProperties.
    }

    @Override
    void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        // load reads back in exactly this order, so any change here needs the same change there,
        // or later fields will be read from the wrong bytes.
        archive.writeBoolean( getSuppressIfBlank() );

        // save the on demand name formula
        FormulaFieldDefinition.writeDefinition(archive, getOnDemandNameFormula());

        // save the tab name formula
        FormulaFieldDefinition.writeDefinition(archive, getTabNameFormula());

        archive.writeString( getOnDemandName() );
        archive.writeString( getTabName() );
    }

    @Override
    void load(IInputArchive p_archive, IFieldManager p_fieldManager) throws SaveLoadException, ArchiveException {
        setSuppressIfBlank(p_archive.readBoolean());

        // readDefinition is given null as the existing definition, and its result is cast to the
        // format formula type.
        FormatFormulaFieldDefinition onDemandDefinition = null;
        setOnDemandNameFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(p_archive, p_fieldManager, onDemandDefinition));

        FormatFormulaFieldDefinition tabDefinition = null;
        setTabNameFormula((FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(p_archive, p_fieldManager, tabDefinition));

        // The two strings come after both formulas, matching the save order; reading them earlier
        // would misread the archive.
        setOnDemandName(p_archive.readString());
        setTabName(p_archive.readString());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        SubreportProperties rhs = (SubreportProperties) obj;

        // A null on-demand or tab name on this side would throw here; the default constructor sets
        // both to "", which avoids that.
        return ((getSuppressIfBlank() == rhs.getSuppressIfBlank()) // boolean match
                && getOnDemandName().equals(rhs.getOnDemandName()) && getTabName().equals(rhs.getTabName()));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // true adds 0 and false adds 1. With the defaults (false, "", ""): 17*37+1=630, then
        // 630*37+0=23310, then 23310*37+0=862470.
        result = 37 * result + (getSuppressIfBlank() ? 0 : 1);
        result = 37 * result + getOnDemandName().hashCode();
        result = 37 * result + getTabName().hashCode();
        return result;
    }

    /**
     * Returns a short string representation of this object, of the form:
     * SubreportProperties [suppressIfBlank=falseonDemandName=MyNametabName=]
     */
    @Override
    public String toString() {
        // No separator is put between the entries, so the defaults print as "SubreportProperties
        // [suppressIfBlank=falseonDemandName=tabName=]".
        StringBuffer buffer = new StringBuffer();

        // open tag
        buffer.append("SubreportProperties [");

        // properties
        buffer.append(suppressIfBlankKey);
        buffer.append("=");
        buffer.append(getSuppressIfBlank());

        buffer.append(onDemandNameKey);
        buffer.append("=");
        buffer.append(getOnDemandName());

        buffer.append(tabNameKey);
        buffer.append("=");
        buffer.append(getTabName());

        // close tag
        buffer.append("]");

        return buffer.toString();
    }
}
