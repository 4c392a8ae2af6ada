/*
 * Identifies one subreport instance by a tab ID string built in the constructor from its name,
 * containing group path, page, instance ID and print record number. equals and hashCode use only
 * that string, so tabText, clickedPoint and parentDocument don't affect identity. The string is
 * computed once, so later changes to the group path array don't change the hash.
 */
package com.torvevia.priterio.viewer.core;

import java.awt.Point;

public class SubreportID {
    private final String subreportName;
    private final int containingPageN;
    private final int[] containingLogicalGroupPath;
    private final int instanceID;
    private final String tabText;
    private final String tabID;
    private final int printRecordNumber;
    private final Point clickedPoint;
    private final ReportDocument parentDocument;

    // tabText is the displayed tab label; tabID combines the name, group path,
    // page, instance ID and print record number.
    public SubreportID(String subreportName, String tabText, int containingPageN, int[] containingLogicalGroupPath,
                       Point clickedPoint, int instanceID, int printRecordNumber, ReportDocument parentDocument) {
        this.subreportName = subreportName;
        this.tabText = tabText;
        this.containingPageN = containingPageN;
        this.containingLogicalGroupPath = containingLogicalGroupPath;
        this.clickedPoint = clickedPoint;
        this.instanceID = instanceID;
        this.printRecordNumber = printRecordNumber;
        this.parentDocument = parentDocument;
        // For subreport Sub1 on page 3 with instance 7 and print record 12, this gives Sub1, the
        // group path text, 3, 7 and 12 joined by '+' signs.
        tabID = this.subreportName + "+" + GroupPathUtil.toString(this.containingLogicalGroupPath) +
                "+" + this.containingPageN + "+" + this.instanceID + "+" + this.printRecordNumber;
    }

    public ReportDocument getParentDocument() {
        return parentDocument;
    }

    public String getSubreportName() {
        return subreportName;
    }

    public int getContainingPageN() {
        return containingPageN;
    }

    /**
     * Returns the array exactly as stored, without a copy.
     */
    public int[] getContainingLogicalGroupPath() {
        return containingLogicalGroupPath;
    }

    public int getInstanceID() {
        return instanceID;
    }

    public String getTabText() {
        return tabText;
    }

    public String getTabID() {
        return tabID;
    }

    public Point getClickedPoint() {
        return clickedPoint;
    }

    public int getPrintRecordNumber() {
        return printRecordNumber;
    }

    /**
     * A null id throws NullPointerException here, while equals(Object) returns false for null.
     */
    public boolean equals(SubreportID id) {
        return getTabID().equals(id.getTabID());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubreportID && equals((SubreportID) o);
    }

    @Override
    public int hashCode() {
        return getTabID().hashCode();
    }
}
