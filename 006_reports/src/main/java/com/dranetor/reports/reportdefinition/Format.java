/*
 * A field definition that stands for a group at a given level. Its name is the group's display
 * name followed by ", Level " and the level minus one. An instance is built either directly from a
 * group and a level, or read from an archive, where the group is resolved by index among the
 * parent's field definitions. updateDescription rebuilds the name once both values are known.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class Format extends FieldDefinition2
{
    final static String LEVEL_SEPARATOR = ", Level ";
    final static String LONG_SUFFIX = " (long)";
    /**
     * Null until set by the three-argument constructor or by readField.
     */
    private ReportObjectRef group = null;
    /**
     * Stays -1 until it is assigned by a constructor or read from the archive.
     */
    private int level = -1;

    Format(com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver grid)
    {
        super(grid);
    }

    Format(com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver grid, ReportObjectRef group, int level)
    {
        super(grid);
        this.group = group;
        this.level = level;
        CrystalAssert.check(this.group != null);
        // Runs after the group is assigned, because updateDescription reads this.group.
        this.updateDescription(this.level, this.group);
    }

    public boolean isGraphic()
    {
        return true;
    }

    int getLevel()
    {
        return this.level;
    }

    public ReportObjectRef getGroup()
    {
        return this.group;
    }

    /**
     * Built the same way as the description, but from the group's raw name. For example, raw name
     * "Region" at level 3 gives "Region, Level 2".
     */
    String getRawName()
    {
        String name = this.group.getRawName();
        String suffix = "";
        String levelStr = "" + (this.level - 1);
        String suffix2 = "" + LEVEL_SEPARATOR;
        name += suffix2;
        suffix2 = "" + levelStr;
        name += suffix2;
        return name;
    }

    static Format read(ITslvInputRecordArchive reportDataReader, com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver grid) throws ArchiveException, ReportException
    {
        // Starts from the one-argument constructor, so group is still null, as readField asserts.
        Format newGroup = new Format(grid);
        newGroup.readField(reportDataReader);
        return newGroup;
    }

    /**
     * The read order must match the archive: record header, base fields, level as an unsigned
     * byte, then a 32-bit index into the parent's field definitions that selects the group.
     */
    void readField(ITslvInputRecordArchive binaryReader) throws ArchiveException, ReportException
    {
        binaryReader.loadRecord(124, 1792, 101);
        super.readField(binaryReader);
        this.level = binaryReader.loadInt8u();
        CrystalAssert.check(this.level >= 0);
        int group = binaryReader.loadInt32();
        CrystalAssert.check(group < ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver) this.parent).getFieldDefCount());
        CrystalAssert.check(this.group == null);
        this.group = ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver) this.parent).getFieldDefAt(group);
        CrystalAssert.check(this.group != null);
        // Moves past whatever remains of the record before the description is rebuilt from the
        // loaded values.
        binaryReader.skipRestOfRecord();
        this.updateDescription(this.level, this.group);
    }

    // Level is stored one-based; the description shows it zero-based.
    void updateDescription(int level, ReportObjectRef group)
    {
        this.fieldName = this.group.getDisplayName();
        String suffix = "";
        String levelStr = "" + (level - 1);
        String suffix2 = "" + LEVEL_SEPARATOR;
        this.fieldName += suffix2;
        suffix2 = "" + levelStr;
        this.fieldName += suffix2;
    }
}
