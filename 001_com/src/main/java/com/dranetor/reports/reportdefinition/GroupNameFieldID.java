package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * The ID for a group name field.
 * @see FieldDefinition
 */
public class GroupNameFieldID extends FieldID
{
    /**
     * Identifies a group name field by type and raw group index; resolve looks the field up in the
     * given field manager on each call.
     */
    private final GroupType groupType;
    private final int groupNum;

    /**
     * Private constructor (Use static factory method instead)
     * @param groupType
     * @param groupNum
     */
    private GroupNameFieldID(GroupType groupType, int groupNum)
    {
        this.groupType = groupType;
        this.groupNum = groupNum;
    }

    /**
     * @param groupType
     * @param groupNum
     */
    public static GroupNameFieldID create(GroupType groupType, int groupNum)
    {
        return new GroupNameFieldID(groupType, groupNum);
    }

    /*
     * @return the field referenced by this ID
     */
    @Override
    public FieldDefinition resolve(IFieldManager owner)
    {
        return owner.getGroupNameFieldByType(groupType, groupNum);
    }

    /**
     * @return the field definition type of the field referenced by this ID.
     * @see FieldDefinitionType
     */
    @Override
    FieldDefinitionType getFieldDefinitionType()
    {
        return FieldDefinitionType.GROUP_NAME;
    }

    /**
     * Static factory method to load a GroupNameFieldID
     * from a stream.
     * @param inputArchive The archive to load from
     * @return The new GroupNameFieldID object
     */
    static FieldID load(IInputArchive inputArchive)
            throws SaveLoadException, ArchiveException
    {
        // Must read in the order save writes: the enum code, then a 32-bit group number.
        int code = inputArchive.loadEnum();
        GroupType groupType = GroupType.fromValue(code);
        int groupNum = inputArchive.loadInt32();
        return new GroupNameFieldID(groupType, groupNum);
    }

    /**
     * Archives this object to the output archive
     * @param outputArchive
     */
    @Override
    public void save(IOutputArchive outputArchive)
            throws SaveLoadException, ArchiveException
    {
        outputArchive.storeEnum(groupType.getValue());
        // Stored as 32 bits, unlike the unsigned 16-bit index in the GroupNameFieldDefinition
        // record.
        outputArchive.storeInt32(groupNum);
    }

    /**
     * @return String version of the object.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder("GroupNameFieldID:");
        buf.append("<groupType=" + this.groupType + ">");
        buf.append("<groupNum=" + this.groupNum + ">");
        return buf.toString();
    }

}
