package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupNameField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.ISummaryField;

/**
 * Accepts fields whose group level is one below this filter's level; a level of -1 accepts every
 * field.
 */
class GroupLevelFieldFilter implements IFieldFilter
{
    private int level = -1;
    private Groups groups = null;

    GroupLevelFieldFilter(IDataDefinition datadef, IGroupPath path)
    {
        this.groups = datadef.getGroups();
        if (path != null)
        {
            // The level is the path size, so a null path keeps -1, which accepts everything.
            this.level = path.size();
        }
    }

    GroupLevelFieldFilter(IDataDefinition datadef, IGroupPath path, int level)
    {
        this.groups = datadef.getGroups();
        this.level = level;

        // Always use the level of the path if path is given
        if (path != null)
        {
            // A non-null path overrides the explicit level.
            this.level = path.size();
        }
    }

    // The basic predicate
    public boolean accept(IField field)
    {
        // If level is -1 we return true regardless
        if (this.level == -1)
            return true;

        // What kind of field do we have?
        FieldKind kind = field.getKind();

        // First obtain the level of the field
        long fieldLevel = 0;
        long maxGroupLevel = 0;
        if (this.groups != null)
            maxGroupLevel = this.groups.size();

        switch (kind.value())
        {
            case 3:
                fieldLevel = 0;
                break;

            case 4:
                fieldLevel = 0;
                break;

            // level of the group that uses the field as its condition field
            case 1:
            case 2:
            case 7:
                {
                    FieldGroupLevelInfo fglInfo = new FieldGroupLevelInfo();
                    this.findGroupLevel(field, fglInfo);
                    fieldLevel = fglInfo.level;
                    // With no groups, an unmatched field stays at level 0; otherwise it is placed
                    // below the innermost group, for example level 4 with 3 groups.
                    if (!fglInfo.found && maxGroupLevel > 0)
                    {
                        // not a group condition field: treat it as
                        // below the innermost group
                        fieldLevel = maxGroupLevel + 1;
                    }
                }
                break;

            // Summary field: level of its group
            case 5:
                {
                    IGroup group = ((ISummaryField) field).getGroup();
                    if (group != null)
                    {
                        // A summary whose group is not found stays at level 0.
                        int index = this.groups.findIndexOf(group);
                        if (index >= 0)
                            fieldLevel = index + 1;
                    }
                    else
                    {
                        // no group, treat as level 0
                        fieldLevel = 0;
                    }
                }
                break;

            // Group name field: level of its group
            case 6:
                {
                    IGroup group = ((IGroupNameField) field).getGroup();
                    int index = this.groups.indexOf(group);
                    if (index >= 0)
                        fieldLevel = index + 1;
                }
                break;

            default:
                // other kinds stay at level 0
                break;
        }

        // Compare level of field to this.level and return true/false
        if (this.level == 0)
        {
            // check for level of 0
            return (fieldLevel == 0 || fieldLevel == 1);
        }
        else
        {
            // check for level == this.level + 1
            return (this.level + 1 == fieldLevel);
        }
    }

    /**
     * Uses the 1-based position of the first group whose condition field equals the field, or 0
     * with found false.
     */
    private void findGroupLevel(IField field, FieldGroupLevelInfo info)
    {
        int totalCount = 0;
        if (this.groups != null)
            totalCount = this.groups.size();
        for (int i = 0; i < totalCount; i++)
        {
            IGroup group = this.groups.getGroup(i);
            IField conField = group.getConditionField();
            if (conField != null && conField.equals(field))
            {
                // Set the level since we found it
                info.level = i + 1;
                info.found = true;
                // That's it
                return;
            }
        }

        // Set the level
        info.level = 0;
        info.found = false;
    }

    /**
     * Result of findGroupLevel: the 1-based level of the first group conditioned on the field, and
     * whether such a group was found.
     */
    private static final class FieldGroupLevelInfo
    {
        int level = 0;
        boolean found = false;
    }
}
