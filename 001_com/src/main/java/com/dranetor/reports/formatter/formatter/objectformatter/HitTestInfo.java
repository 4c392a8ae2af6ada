/*
 * Records a hit test result: the formatted object, the location and the group path where the hit
 * fell.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;

public class HitTestInfo {
    public final IFormattedObject formattedObject;
    public final TwipPoint location;
    public final GroupPath groupPath;

    public HitTestInfo(IFormattedObject formattedObject, TwipPoint location, GroupPath groupPath) {
        this.formattedObject = formattedObject;
        this.location = location;
        this.groupPath = groupPath;
    }

    @Override
    public String toString() {
        // Used for diagnostics; it relies on each part's own toString.
        return "Hit object: " + this.formattedObject + " at " + this.location + " in groupPath " + this.groupPath + ".";
    }
}
