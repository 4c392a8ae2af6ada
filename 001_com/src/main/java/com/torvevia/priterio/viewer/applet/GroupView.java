/*
 * Declares the operations of a group view: drill-down permission, refresh, reset, shutdown, and
 * fetching missing nodes for a report group.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.ReportGroup;

public interface GroupView
{

    public abstract void setCanDrillDown(boolean canDrillDown);

    public abstract void refresh();

    public abstract void reset();

    public abstract void shutDown();

    public abstract void fetchMissingNodes(ReportGroup reportGroup);
}
