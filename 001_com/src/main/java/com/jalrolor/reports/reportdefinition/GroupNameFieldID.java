/*
 * Immutable key that names a group name field by its group type and group number. It is used to
 * find that field again in a field manager and to store the reference in archives. save writes the
 * type code before the number, and read takes them in the same order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class GroupNameFieldID extends FieldID
{

    private final GroupType groupType;
    private final int groupNum;

    private GroupNameFieldID(GroupType groupType, int groupN)
    {
        this.groupType = groupType;
        this.groupNum = groupN;
    }

    static public GroupNameFieldID create(GroupType groupType, int groupN)
    {
        return new GroupNameFieldID(groupType, groupN);
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldList)
    {
        // Returns whatever the field manager finds for this type and number; no field is created
        // here.
        return fieldList.findGroupNameField(groupType, groupNum);
    }

    @Override
    FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.GROUP_NAME_TYPE;
    }

    static FieldID read(IInputArchive ai) throws SaveLoadException,
            ArchiveException
    {
        GroupType groupType;
        int groupN;
        // The type code comes first, and GroupType.fromInt turns it back into the shared constant.
        groupType = GroupType.fromInt(ai.readCount());
        groupN = ai.readLength();

        return new GroupNameFieldID(groupType, groupN);
    }

    @Override
    public void save(IOutputArchive ao) throws SaveLoadException,
            ArchiveException
    {
        ao.writeLength(groupType.getValue());
        ao.writeTag(groupNum);
    }

    /***************** For logging *****************/
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("GroupNameFieldID:");
        // Used for logging output; the type prints through GroupType's own toString.
        result.append("<groupType=" + groupType + ">");
        result.append("<groupNum=" + groupNum + ">");
        return result.toString();
    }

}
