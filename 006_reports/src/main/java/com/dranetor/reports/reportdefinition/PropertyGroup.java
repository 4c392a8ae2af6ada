/*
 * Holds three properties under fixed string keys: a suppress-if-blank flag and two names that are
 * also set and read as formula attributes. Values are stored through AttributeBase helpers keyed
 * by the same strings listed in propertyNames. resolveFrom writes the flag and then the two
 * formulas, and populate reads them back in that order. equals, hashCode and toString are all
 * computed from the current flag and name values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.HashSet;
import java.util.Set;

public class PropertyGroup extends AttributeBase
{
    public static final String suppressIfBlankKey = "suppressIfBlank";
    public static final String onDemandNameKey = "onDemandName";
    public static final String tabNameKey = "tabName";

    /**
     * Static set of every key this class handles, filled once by the static block and returned by
     * getPropertyNames for all instances.
     */
    public static final HashSet propertyNames = new HashSet();

    static
    {
        propertyNames.add("suppressIfBlank");
        propertyNames.add("onDemandName");
        propertyNames.add("tabName");
    }

    /**
     * Constructor
     */
    public PropertyGroup()
    {
        this(true);
    }

    /**
     * Constructor
     */
    public PropertyGroup(boolean setDefaults)
    {
        // Passing false leaves all three properties unset, as newInstance may request; the
        // no-argument constructor passes true, giving false and two empty strings.
        if (setDefaults)
        {
            this.setSuppressIfBlank(false);
            this.setOnDemandName("");
            this.setTabName("");
        }
    }

    /**
     * Constructor. Creates a copy of the specified PropertyGroup
     */
    public PropertyGroup(PropertyGroup sourcePropertyGroup)
    {
        this.copyFrom(sourcePropertyGroup);
    }

    /*
     * see @AttributeBase
     */
    final Set getPropertyNames()
    {
        return propertyNames;
    }

    /*
     * see @AttributeBase
     */
    public PropertyKind getPropertyType(String propertyKey)
    {
        // BooleanProperties
        if (propertyKey.equals("suppressIfBlank"))
        {
            return PropertyKind.none;
        }
        // StringProperties
        else if (propertyKey.equals("onDemandName") || propertyKey.equals("tabName"))
        {
            return PropertyKind.time;
        }
        // Keys other than the three handled above fall through to PropertyKind.bool.
        return PropertyKind.bool;
    }

    //
    // PropertyGroup specific methods
    //

    public boolean isSuppressIfBlank()
    {
        return this.getBoolean2("suppressIfBlank");
    }

    void setSuppressIfBlank(boolean isSuppressed)
    {
        this.setBooleanProperty("suppressIfBlank", isSuppressed);
    }

    public String getOnDemandName()
    {
        return this.getString2("onDemandName");
    }

    void setOnDemandName(String onDemandName)
    {
        this.setStringProperty("onDemandName", onDemandName);
    }

    public String getTabName()
    {
        return this.getString2("tabName");
    }

    void setTabName(String tabName)
    {
        this.setStringProperty("tabName", tabName);
    }

    public FormulaAttribute getOnDemandNameFormula()
    {
        return this.getFormula("onDemandName");
    }

    void setOnDemandNameFormula(FormulaAttribute formula)
    {
        this.setFormula("onDemandName", formula);
    }

    public FormulaAttribute getTabNameFormula()
    {
        return this.getFormula("tabName");
    }

    void setTabNameFormula(FormulaAttribute formula)
    {
        this.setFormula("tabName", formula);
    }


    /**
     * Runs the AttributeBase override merge and casts its result back to PropertyGroup.
     */
    public PropertyGroup withOverrides2(ChangeContext mergeContext) throws ChangeException
    {
        return (PropertyGroup)this.withOverrides(mergeContext);
    }

    /*
     * see @AttributeBase
     */
    AttributeBase newInstance(boolean setDefaults)
    {
        return new PropertyGroup(setDefaults);
    }


    /*
     * see @AttributeBase
     */
    void copyStateFrom(AttributeBase source)
    {
    }

    /**
     * Convert to XML
     */
    void resolveFrom(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        // Stores the flag first, then the on-demand name formula and the tab name formula;
        // populate relies on this exact order.
        writer.storeBoolean(this.isSuppressIfBlank());

        BoxElement.writeParent(writer, this.getOnDemandNameFormula());
        BoxElement.writeParent(writer, this.getTabNameFormula());
    }

    /*
     * Reads the properties.
     */
    void populate(ITslvInputRecordArchive reader, FormulaContext2 formulaContext) throws ReportException, ArchiveException
    {
        this.setSuppressIfBlank(reader.loadBoolean());

        // Each formula is read with a null third argument and stored directly as the matching
        // formula property, the same order resolveFrom writes them.
        FormulaAttribute formula = null;
        formula = (FormulaAttribute)BoxElement.readParent(reader, formulaContext, null);
        this.setOnDemandNameFormula(formula);

        formula = (FormulaAttribute)BoxElement.readParent(reader, formulaContext, null);
        this.setTabNameFormula(formula);
    }

    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        // The exact runtime class is compared, so an instance of a subclass never equals a plain
        // PropertyGroup.
        if ((other == null) || (this.getClass() != other.getClass()))
        {
            return false;
        }
        PropertyGroup otherProperties = (PropertyGroup)other;
        // Compares the same three values that hashCode combines, so equal objects produce equal
        // hash codes.
        return (this.isSuppressIfBlank() == otherProperties.isSuppressIfBlank())
                && this.getOnDemandName().equals(otherProperties.getOnDemandName())
                && this.getTabName().equals(otherProperties.getTabName());
    }

    public int hashCode()
    {
        int result;
        result = 17;
        // A false flag adds 1 and a true flag adds 0. For a default instance (flag false, both
        // names empty, and an empty string hashes to 0): 17*37+1 = 630, then 630*37 = 23310, then
        // 23310*37 = 862470.
        result = 37 * result + (this.isSuppressIfBlank() ? 0 : 1);
        result = 37 * result + (this.getOnDemandName().hashCode());
        result = 37 * result + (this.getTabName().hashCode());
        return result;
    }

    public String toString()
    {
        return "SubreportProperties [" +
                "suppressIfBlank=" + this.isSuppressIfBlank() +
                "onDemandName=" + this.getOnDemandName() +
                "tabName=" + this.getTabName() +
                "]";
    }
}
