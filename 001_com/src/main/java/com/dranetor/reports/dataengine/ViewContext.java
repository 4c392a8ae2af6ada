/*
 * A view position in a report, given as a group path with an optional alert, where a null path
 * becomes the root path. Only the group path takes part in equality, hashing and text. Two
 * contexts with the same path but different alerts are therefore equal.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.reportdefinition.ReportAlert;

public final class ViewContext
{
    public static final ViewContext ROOT_CONTEXT;
    private final GroupPath groupPath;
    private final ReportAlert alert;
    
    public ViewContext(final GroupPath groupPath) {
        this.groupPath = ((groupPath == null) ? GroupPath.ROOT_GROUP_PATH : groupPath);
        this.alert = null;
    }
    
    public ViewContext(final GroupPath groupPath, final ReportAlert alert) {
        this.groupPath = ((groupPath == null) ? GroupPath.ROOT_GROUP_PATH : groupPath);
        this.alert = alert;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ViewContext viewContext = (ViewContext)o;
        return this.groupPath.equals(viewContext.groupPath);
    }
    
    @Override
    public int hashCode() {
        return this.groupPath.hashCode();
    }
    
    @Override
    public String toString() {
        return "ViewContext (" + this.groupPath.toString() + ")";
    }
    
    public GroupPath getGroupPath() {
        return this.groupPath;
    }
    
    public ReportAlert getAlert() {
        return this.alert;
    }
    
    public boolean isGrouped() {
        // A path at level 1 or deeper counts as grouped; level 0 does not.
        return this.groupPath.getGroupLevel() > 0;
    }
    
    static {
        // Shared context built on GroupPath.ROOT_GROUP_PATH with no alert.
        ROOT_CONTEXT = new ViewContext(GroupPath.ROOT_GROUP_PATH);
    }
}
