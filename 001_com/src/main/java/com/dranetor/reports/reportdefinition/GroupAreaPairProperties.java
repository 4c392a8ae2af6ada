/*
 * Holds the one format property of a group area pair, the number of groups after which a new page
 * starts, in the FormatProperties base keyed by GroupAreaPairPropertiesEnum. The value can come
 * from a plain integer or from a formula definition attached to the same key. Archive loading and
 * saving both handle the formula first and the integer second, so the two methods must keep that
 * order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

public class GroupAreaPairProperties extends FormatProperties<GroupAreaPairPropertiesEnum>
    implements IDependeeChangedListener
{
    GroupAreaPairProperties()
    {
        super(GroupAreaPairPropertiesEnum.class);
    }

    /**
     * Each key's value type comes from the enum constant itself.
     */
    @Override
    public FormatPropertyType getPropertyValueType(GroupAreaPairPropertiesEnum property)
    {
        return property.getType();
    }

    /**
     * Builds an instance through the private constructor, passing false.
     */
    public static GroupAreaPairProperties createDefault()
    {
        return new GroupAreaPairProperties(false);
    }

    public int getNewPageAfterNGroups()
    {
        return getIntValue(GroupAreaPairPropertiesEnum.newPageAfterNGroups);
    }

    void setNewPageAfterNGroups(int nGroups)
    {
        setInt(GroupAreaPairPropertiesEnum.newPageAfterNGroups, nGroups);
    }

    void setNewPageAfterNGroupsFormula(FormatFormulaFieldDefinition newPageAfterNGroupsFormula)
    {
        setFormulaDefinition(GroupAreaPairPropertiesEnum.newPageAfterNGroups, newPageAfterNGroupsFormula);
    }

    /**
     * Reads an optional formula and attaches it only when one is present, then always reads a
     * 32-bit integer for the plain value. When no formula is loaded, the formula setter is not
     * called.
     */
    @Override
    void loadFromArchive(IInputArchive inputArchive, IFieldManager fieldManager)
        throws SaveLoadException, ArchiveException
    {
        FormatFormulaFieldDefinition formatFormulaFieldDefinition =
            (FormatFormulaFieldDefinition) FormulaFieldDefinition.loadFormula(inputArchive, fieldManager, this);

        if (formatFormulaFieldDefinition != null)
        {
            setNewPageAfterNGroupsFormula(formatFormulaFieldDefinition);
        }

        setNewPageAfterNGroups(inputArchive.loadInt32());
    }

    /**
     * Writes the formula before the 32-bit integer, mirroring the read order in loadFromArchive.
     */
    @Override
    void saveToArchive(IOutputArchive outputArchive) throws SaveLoadException, ArchiveException
    {
        FormulaFieldDefinition.saveFormula(outputArchive, getNewPageAfterNGroupsFormula());
        outputArchive.storeInt32(getNewPageAfterNGroups());
    }

    public FormatFormulaFieldDefinition getNewPageAfterNGroupsFormula()
    {
        return getFormulaDefinition(GroupAreaPairPropertiesEnum.newPageAfterNGroups);
    }

    @Override
    void copyStateFrom(FormatProperties other)
    {
    }

    /**
     * Returns a fresh instance through the private constructor; no values are copied from this one
     * here.
     */
    @Override
    GroupAreaPairProperties createCopy(boolean isInitializeAll)
    {
        return new GroupAreaPairProperties(isInitializeAll);
    }

    private GroupAreaPairProperties(boolean isInitializeAll)
    {
        super(GroupAreaPairPropertiesEnum.class);
    }

    @Override
    public void dependeeChanged(Object who, ChangeType changeType, Object hint)
    {

    }
}
