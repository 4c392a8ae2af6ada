/*
 * Immutable options for a data-access session: drill-down group path, lowest group level, and two
 * flags. A level change produces a new instance rather than modifying this one.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.GroupPath;

public final class SessionOptions
{
    public final GroupPath groupPath;
    public final int lowestGroupLevel;
    public final boolean includeFieldDefinitions;
    public final boolean respectSectionAreaVisibility;

    public SessionOptions(GroupPath gp, int lowestGroupLevel, boolean includeFieldDefinitions, boolean respectSectionAreaVisibility)
    {
        // A null path becomes the root group path, so groupPath is never null.
        this.groupPath = (gp == null ? GroupPath.ROOT_GROUP_PATH : gp);
        this.lowestGroupLevel = lowestGroupLevel;
        this.includeFieldDefinitions = includeFieldDefinitions;
        this.respectSectionAreaVisibility = respectSectionAreaVisibility;
    }

    public int getDrilldownGroupLevel()
    {
        int drillDownGroupLevel = this.groupPath.getGroupLevel();
        // Levels of zero or below map to ALL_LEVELS: level 0 gives -1, while level 2 stays 2.
        if (drillDownGroupLevel <= 0)
        {
            drillDownGroupLevel = ReportDataInterface.ALL_LEVELS;
        }
        return drillDownGroupLevel;
    }

    public SessionOptions updateLowestGroupLevel(int newLowestGroupLevel)
    {
        // An unchanged level returns this same instance, so callers cannot rely on receiving a new
        // object.
        if (this.lowestGroupLevel == newLowestGroupLevel)
        {
            return this;
        }
        return new SessionOptions(this.groupPath, newLowestGroupLevel,
                                  this.includeFieldDefinitions, this.respectSectionAreaVisibility);
    }
}
