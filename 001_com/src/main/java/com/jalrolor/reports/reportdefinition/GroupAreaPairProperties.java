/*
 * Holds the format properties of a group area pair. There is one property: an integer count of
 * groups after which a new page starts, which may also carry a formula. Both the value and the
 * formula are stored through the FormatProperties base under the key NEW_PAGE_AFTER_N_GROUPS.
 * getPropertyNames and getPropertyValueType describe that key to the base class. load and save
 * both handle the formula definition before the plain count. copyStateFrom and onDependeeChanged
 * have empty bodies.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

import java.util.HashSet;
import java.util.Set;

public class GroupAreaPairProperties extends FormatProperties
        implements
            IDependeeChangedListener
{

    GroupAreaPairProperties()
    {
    }

    static public final String NEW_PAGE_AFTER_N_GROUPS = "newPageAfterNGroups";
    /**
     * Holds the property keys this class knows and is filled once by the static block below.
     * getPropertyNames returns this same set, so all callers share one mutable HashSet.
     */
    public static final Set<String> PROPERTY_NAMES = new HashSet<>();
    static
    {
        PROPERTY_NAMES.add(NEW_PAGE_AFTER_N_GROUPS);
    }

    @Override
    Set<String> getPropertyNames()
    {
        return PROPERTY_NAMES;
    }

    @Override
    public FormatPropertyType getPropertyValueType(String name)
    {
        // Any name other than the one key maps to UNKNOWN, including a key that belongs to another
        // properties class. A null name throws NullPointerException, because equals is called on
        // it.
        if (name.equals(NEW_PAGE_AFTER_N_GROUPS))
        {
            return FormatPropertyType.INTEGER;
        }
        return FormatPropertyType.UNKNOWN;
    }

    /**
     * Public factory for callers outside the package, since the no-argument constructor is
     * package-private; it always passes false as the flag.
     */
    public static GroupAreaPairProperties createInstance()
    {
        return new GroupAreaPairProperties(false);
    }

    ///////////////////////////////////////////////////////////
    //
    // Getters/Setters for fields
    //
    ///////////////////////////////////////////////////////////

    int getNewPageAfterNGroups()
    {
        return this.getIntValue(NEW_PAGE_AFTER_N_GROUPS);
    }

    void setNewPageAfterNGroups(int newPageAfterNGroups)
    {
        this.setIntValue(NEW_PAGE_AFTER_N_GROUPS, newPageAfterNGroups);
    }

    void setNewPageAfterNGroupsFormula(FormatFormulaFieldDefinition formula)
    {
        this.setFormulaFieldDefinition(NEW_PAGE_AFTER_N_GROUPS, formula);
    }

    ///////////////////////////////////////////////////////////
    //
    // Load/Save
    //
    ///////////////////////////////////////////////////////////

    @Override
    void load(IInputArchive inputArchive, IFieldManager fieldList)
            throws SaveLoadException, ArchiveException
    {

        // The formula definition comes first in the archive, and this object is passed to
        // readDefinition. A null result means no formula was read; the setter is then skipped, so
        // any formula already set stays in place.
        FormatFormulaFieldDefinition formula = (FormatFormulaFieldDefinition) FormulaFieldDefinition.readDefinition(
            inputArchive,
            fieldList,
            this);
        if (formula != null)
        {
            setNewPageAfterNGroupsFormula(formula);
        }

        // The plain count follows the formula in the stream and is set whether or not a formula
        // was read.
        this.setNewPageAfterNGroups(inputArchive.readLength());
    }

    @Override
    void save(IOutputArchive ao) throws SaveLoadException, ArchiveException
    {
        // The formula definition is written before the count, the same order load reads them in.
        FormulaFieldDefinition
                .writeDefinition(ao, getNewPageAfterNGroupsFormula());
        ao.writeTag(getNewPageAfterNGroups());
    }

    FormatFormulaFieldDefinition getNewPageAfterNGroupsFormula()
    {
        return getFormulaFieldDefinition(NEW_PAGE_AFTER_N_GROUPS);
    }

    @Override
    void copyStateFrom(FormatProperties source)
    {
    }

    @Override
    FormatProperties newInstance(boolean copyStateFromGlobal)
    {
        // Lets the base class create a fresh object of this concrete type; the flag is handed on
        // to the private constructor.
        GroupAreaPairProperties newGAP = new GroupAreaPairProperties(copyStateFromGlobal);
        return newGAP;
    }

    private GroupAreaPairProperties(boolean copyStateFromGlobal)
    {
    }

    @Override
    public void onDependeeChanged(Object source, ChangeType type, Object value)
    {
    }

}
