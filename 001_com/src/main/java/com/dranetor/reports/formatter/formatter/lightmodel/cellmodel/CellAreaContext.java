package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a mechanism to prepare the sections of a formatted area for formatting
 * in the CellModel.
 *
 * It takes a FormattedArea and tracks a section context for each section in the area.
 * These are created on demand.
 *
 * The context may be given a container (such as a FormattedPage), in which case the area's
 * position is taken from that container.
 *
 * Otherwise, the area's position is the fixed origin given to the context.
 */
class CellAreaContext {
    /**
     * The FormattedArea object
     */
    private FormattedArea area;

    /**
     * The object container item, such as a FormattedPage.
     * If null, the origin is used directly.
     */
    private IFormattedObjectContainer objectContainer;

    /**
     * List of section contexts.
     */
    private List<CMSection> sections;

    /**
     * Offset added to the area position, in twips.
     */
    private TwipPoint offset;

    /**
     * Area origin, used when there is no container.
     */

    private TwipPoint origin;

    public CellAreaContext(FormattedArea area, IFormattedObjectContainer cont, TwipPoint parentCoords, TwipPoint areaOffset) {
        this.area = area;
        // The size is only an initial capacity. The list starts empty and grows in getSection, so
        // its size may be below the section count.
        this.sections = new ArrayList<CMSection>(area.getObjectCount());
        this.objectContainer = cont;
        // The names cross over here. parentCoords becomes the offset added in absolutePosition,
        // and areaOffset becomes the origin, which is used only when cont is null.
        this.offset = parentCoords;
        this.origin = areaOffset;
    }

    public CellAreaContext(FormattedArea area, IFormattedObjectContainer cont, TwipPoint parentCoords) {
        this(area, cont, parentCoords, TwipPoint.ZERO_POSITION);
    }

    public CellAreaContext(FormattedArea area, FormattedPage container) {
        this(area, container, TwipPoint.ZERO_POSITION);
    }

    public CellAreaContext(FormattedArea area, TwipPoint areaOffset) {
        // With no container, absolutePosition returns areaOffset itself, because the added offset
        // is zero.
        this(area, null, TwipPoint.ZERO_POSITION, areaOffset);
    }

    TwipPoint absolutePosition() {
        TwipPoint parentCoords;
        if (this.objectContainer != null)
            parentCoords =
                this.objectContainer.getObjectOffset(this.area);
        else
            parentCoords = this.origin;

        // For example, a container offset of (100, 200) plus an offset of (10, 5) gives (110,
        // 205).
        return new TwipPoint(parentCoords.x + this.offset.x, parentCoords.y + this.offset.y);
    }

    int sectionCount() {
        return this.area.getObjectCount();
    }

    /**
     * @param sectionIndex	Is the 0..n value representing the section in the Formatted area.
     * @return				The section context for this index.
     */
    FormatContext getSection(int sectionIndex) {
        // This is basically like a lazy factory method.
        FormatContext cmfs = null;
        // Indexes past the current list size, and slots still null, fall through to creation
        // below.
        if(sectionIndex < this.sections.size())	cmfs = (FormatContext) this.sections.get(sectionIndex);

        if (null == cmfs) {
            // Each index is created at most once, and later calls return the cached context.
            cmfs = new FormatContext((IFormattedSection) this.area.getObject(sectionIndex), this);

            //Make sure there are sufficient null entries in the list so the .set() method works.
            while (this.sections.size() <= sectionIndex)
                this.sections.add(null);

            sections.set(sectionIndex, cmfs);
        }

        return cmfs;
    }

    TwipPoint getSectionOffset(FormatContext section) {
        return this.area.getObjectOffset(section.getFormattedSection());
    }
}
