/*
 * Identifies a totaller node by its group path and writes that path, together with a group name
 * and description, as one archive record. Equality and hash code depend only on the group path, so
 * two IDs with the same path but different names are equal and collide as map keys. Constructors
 * replace null inputs with the root group path or empty strings, so later calls need no null
 * checks.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class TotallerNodeID implements IEncapsulateObject {
    private final GroupPath groupPath;

    private String groupName = null;

    private String groupDescription = null;

    public TotallerNodeID(GroupPath groupPath) {
        this(groupPath, "", "");
    }

    public TotallerNodeID(GroupPath groupPath, String groupName, String groupDescription) {
        this.groupPath = (groupPath == null) ? GroupPath.ROOT_GROUP_PATH: groupPath;
        this.groupName = (groupName == null) ? "": groupName;
        this.groupDescription = (groupDescription == null) ? "": groupDescription;
    }

    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TotallerNodeID id = (TotallerNodeID)obj;
        return this.groupPath.equals(id.groupPath);
    }

    public int hashCode() {
        return this.groupPath.hashCode();
    }

    int getGroupLevel() {
        return this.groupPath.getGroupLevel();
    }

    GroupPath getGroupPath() {
        return this.groupPath;
    }

    String getGroupName() {
        return this.groupName;
    }

    String getGroupDescription() {
        return this.groupDescription;
    }

    /**
     * Nothing needs preparing, because all of the data is fixed at construction.
     */
    @Override
    public void prepare(EncapsulationInfo encapsulationInfo) throws EncapsulationException {
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws EncapsulationException, ArchiveException {
        // Writes the group level, then one compressed index for each level from 1 up to that
        // level, then the name and description. For example, a level-2 path stores 2, followed by
        // the indexes at levels 1 and 2.
        output.startRecord(76, output.getDefaultSchema(), 4);
        output.storeInt16Compressed(this.groupPath.getGroupLevel());
        for (int i = 0; i < this.groupPath.getGroupLevel(); i++) {
            output.storeInt32Compressed(this.groupPath.getGroupIndex(i + 1));
        }
        output.storeString(this.groupName);
        output.storeString(this.groupDescription);
        output.endRecord();
    }
}
