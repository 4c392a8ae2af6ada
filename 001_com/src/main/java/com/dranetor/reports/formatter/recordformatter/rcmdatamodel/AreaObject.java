/*
 * Exposes one report area to the record content model as a container of area sections. Each
 * section wrapper is built on first request from the area's report section at the same index. If a
 * previous area has been set, the new wrapper is linked to the section at that index in the
 * previous area, which builds that section too if needed. Size, name and suppression come from the
 * area's section 0 and its definition. The area has no position offset, adornments or
 * container-level objects, and reset clears the previous-area link and resets every section
 * already built.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.recordformatter.RFReportArea;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IAdornments;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AreaObject implements IRCMAreaObject {
    private final RFReportArea reportArea;
    /**
     * Indexed by section number. A null slot marks a section that has not been built yet, and the
     * list may be shorter than the area's current section count until getContainedObject pads it.
     */
    private final List<RCMRecordBasedSectionObject> containedObjects;
    private final RCMSupervisor supervisor;
    private final RCMSubreportObject containerSubreport;
    /**
     * Read only when a section wrapper is first built, so changing it later does not relink
     * sections that already exist.
     */
    private AreaObject previousArea = null;
    /**
     * Cache filled by getMinimumContentSize; null means not computed yet.
     */
    private TwipSize minimumContentSize = null;

    AreaObject(RFReportArea reportArea, RCMSupervisor supervisor, RCMSubreportObject containerSubreport) {
        this.containedObjects = new ArrayList<>();
        assert null != reportArea;

        this.reportArea = reportArea;
        this.supervisor = supervisor;
        this.containerSubreport = containerSubreport;
    }

    /**
     * Definition data for the whole area is taken from report section 0, so the area needs at
     * least one report section.
     */
    private Section getSection() {
        return this.reportArea.getReportSection(0).getSection();
    }

    private Area getArea() {
        return this.getSection().getArea();
    }

    /**
     * Unbuilt null slots are skipped; built sections keep their wrappers and are only reset.
     */
    void reset() {
        this.previousArea = null;
        Iterator iterator = this.containedObjects.iterator();

        while(iterator.hasNext()) {
            RCMAreaSection containedObject = (RCMAreaSection)iterator.next();
            if (null != containedObject) {
                containedObject.reset();
            }
        }

    }

    void setPreviousArea(AreaObject previousArea) {
        this.previousArea = previousArea;
    }

    public AreaCode getAreaCode() {
        return this.reportArea.getAreaCode();
    }

    /**
     * The count comes from the report area rather than the list, because the list is only padded
     * when a section is requested.
     */
    public int getContainedObjectCount() {
        return this.reportArea.getSectionCount();
    }

    /**
     * Pads the list with nulls up to the current count before the lookup. For example, with one
     * slot and three sections, two nulls are added. An index at or beyond the count then fails in
     * the list lookup.
     */
    public IRCMContentObject getContainedObject(int index) {
        int ourCount = this.reportArea.getSectionCount();
        if (this.containedObjects.size() < ourCount) {
            for(int i = this.containedObjects.size(); i < ourCount; ++i) {
                this.containedObjects.add(null);
            }
        }

        // Sections are created lazily and linked to the matching section of the previous area.
        RCMAreaSection obj = (RCMAreaSection)this.containedObjects.get(index);
        if (null == obj) {
            obj = new RCMAreaSection(this, this.reportArea.getReportSection(index), this.supervisor);
            if (this.previousArea != null) {
                obj.setPreviousSection((RCMAreaSection)this.previousArea.getContainedObject(index));
            }

            ((List) this.containedObjects).set(index, obj);
        }

        return obj;
    }

    public TwipPoint getPosition() {
        return TwipPoint.ZERO_POSITION;
    }

    public boolean keepTogether() {
        return this.reportArea.keepTogether();
    }

    public boolean canGrow() {
        return true;
    }

    public IAdornments getAdornments() {
        return null;
    }

    public Color getBackgroundColour() {
        return this.reportArea.getBackgroundColour();
    }

    /**
     * Falls back to the enclosing subreport's displayed colour, and gives null when the area has
     * no own colour and no enclosing subreport.
     */
    public Color getDisplayedBackgroundColour() {
        Color areaColour = this.getBackgroundColour();
        if (null != areaColour) {
            return areaColour;
        } else {
            return null == this.containerSubreport ? null : this.containerSubreport.getDisplayedBackgroundColour();
        }
    }

    /**
     * The area has no container-level objects, so any index passed to getContainerLevelObject
     * throws.
     */
    public final int getContainerLevelObjectCount() {
        return 0;
    }

    public final IRCMContentObject getContainerLevelObject(int index) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Computed once from the section definition's width and height and reused on later calls.
     */
    public TwipSize getMinimumContentSize() {
        if (null == this.minimumContentSize) {
            Section section = this.getSection();
            this.minimumContentSize = new TwipSize(section.getWidth(), section.getHeight());
        }

        return this.minimumContentSize;
    }

    /**
     * Same as the content size because the area has no adornments.
     */
    public TwipSize getMinimumFullSize() {
        return this.getMinimumContentSize();
    }

    public boolean suppressed() {
        return this.reportArea.isSuppressed();
    }

    /**
     * True when the suppress formula has code. suppressedByDesign reads the fixed flag instead,
     * and suppressed reports the report area's own state.
     */
    public boolean hasSuppressionFormula() {
        return !FormulaFieldDefinition.isNullOrNoCode(this.getArea().getSectionProperties().getSuppressFormula());
    }

    public boolean suppressedByDesign() {
        return this.getArea().getSectionProperties().isSuppressed();
    }

    public boolean hidden() {
        return this.reportArea.isHidden();
    }

    public String getObjectName() {
        return this.getArea().getName();
    }
}
