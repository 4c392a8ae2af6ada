/*
 * Keeps a ruler's guidelines and finds them by position rather than by list index, and saves and
 * loads them to record archives. The first, last, previous and next lookups each scan the whole
 * list, so the list order does not need to match position order. Vertical rulers belong to a
 * Section and Horizontal rulers to a report definition. Each wraps the shared count record and the
 * per-guideline records between its own opening and closing records. Loading runs in two stages:
 * the count record fills the list with null placeholders, then loadGuidelineRecords empties it and
 * reads one guideline record per placeholder.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class RulerDefinition {
    /**
     * Shared by both ruler kinds and changed only through the methods below, which keep each
     * guideline's ruler link in step with membership; between the two load stages it holds null
     * placeholders.
     */
    List<Guideline> guidelines = new ArrayList();

    abstract IReportDefinition getReportDefinition();

    Section getSection() {
        return null;
    }

    boolean isHorizontal() {
        return false;
    }

    boolean isVertical() {
        return false;
    }

    /**
     * Each guideline is detached first, while the list is still intact, and only then is the list
     * emptied.
     */
    void clearGuidelines() {
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            it.next().detach();
        }
        this.guidelines.clear();
    }

    public List<Guideline> getGuidelines() {
        // A read-only view, so later changes to the ruler show through it, but callers cannot add
        // or remove guidelines without going through the ruler's own methods.
        return Collections.unmodifiableList(this.guidelines);
    }

    int getGuidelineCount() {
        return this.guidelines.size();
    }

    Guideline getGuideline(int guidelineIndex) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException, as List.get does.
        return this.guidelines.get(guidelineIndex);
    }

    int indexOfGuideline(Guideline guideline) {
        // Returns -1 when the guideline is not on this ruler.
        return this.guidelines.indexOf(guideline);
    }

    void addGuideline(Guideline guideline) {
        guideline.setRuler(this);
        this.guidelines.add(guideline);
    }

    void removeGuideline(Guideline guideline) {
        // The ruler link is cleared even if the guideline was not in the list.
        this.guidelines.remove(guideline);
        guideline.setRuler(null);
    }

    void insertGuideline(Guideline guideline, int index) {
        guideline.setRuler(this);
        // Shifts the guideline at index and all later ones up by one; index may equal the count to
        // append.
        this.guidelines.add(index, guideline);
    }

    /**
     * Picks the lowest position; the strict comparison keeps the earliest of equal ones, e.g.
     * positions [5, 2, 2] give the guideline at list index 1. Returns null on an empty list.
     */
    Guideline getFirstGuideline() {
        int minOffset = Integer.MAX_VALUE;
        Guideline moveTo = null;
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            if (guideline.getPosition() < minOffset) {
                moveTo = guideline;
                minOffset = guideline.getPosition();
            }
        }
        return moveTo;
    }

    /**
     * Returns the guideline with the largest offset, or null when the list is empty. On ties, the
     * earliest one in the list wins.
     */
    Guideline getLastGuideline() {
        int maxOffset = 0;
        Guideline moveTo = null;
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            if (moveTo == null || guideline.getPosition() > maxOffset) {
                moveTo = guideline;
                maxOffset = guideline.getPosition();
            }
        }
        return moveTo;
    }

    /**
     * Despite the name, this counts from the lowest position: index 0 is the first guideline, and
     * otherwise it starts at the last one and steps back count-1-index times. For example,
     * positions [1, 4, 7, 9] with index 1 take two steps back from 9 and return the guideline at
     * 4.
     */
    Guideline getGuidelineFromEnd(int guidelineIndex) {
        if (guidelineIndex == 0) {
            return getFirstGuideline();
        }
        // A null here means the list is empty, so no stepping is tried.
        Guideline moveTo = getLastGuideline();
        if (moveTo == null) {
            return null;
        }
        for (int i = (getGuidelineCount() - 1) - guidelineIndex; i > 0; i--) {
            moveTo = getPreviousGuideline(moveTo);
        }
        return moveTo;
    }

    Guideline getPreviousGuideline(Guideline guideline) {
        return findPreviousGuideline(guideline.getPosition());
    }

    /**
     * Finds the nearest guideline strictly below offset. Starting minDistance at offset+1 lets any
     * guideline below offset qualify, and the strict comparison keeps the earliest of equally near
     * ones. With positions [1, 4, 7] and offset 7, the distances are 6 and 3, so the guideline at
     * 4 is returned. A guideline at offset itself is never returned.
     */
    Guideline findPreviousGuideline(int offset) {
        int minDistance = offset + 1;
        Guideline moveTo = null;
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            if (guideline.getPosition() < offset) {
                int distance = offset - guideline.getPosition();
                if (distance < minDistance) {
                    minDistance = distance;
                    moveTo = guideline;
                }
            }
        }
        return moveTo;
    }

    Guideline getNextGuideline(Guideline guideline) {
        return findNextGuideline(guideline.getPosition());
    }

    /**
     * Mirror of findPreviousGuideline for guidelines strictly above offset: with positions [1, 4,
     * 7] and offset 4 it returns the one at 7, and with offset 7 it returns null.
     */
    Guideline findNextGuideline(int offset) {
        int minDistance = Integer.MAX_VALUE;
        Guideline moveTo = null;
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            if (guideline.getPosition() > offset) {
                int distance = guideline.getPosition() - offset;
                if (distance < minDistance) {
                    minDistance = distance;
                    moveTo = guideline;
                }
            }
        }
        return moveTo;
    }

    abstract Guideline createGuideline();

    void saveGuidelines(ITslvOutputRecordArchive out, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        // Writes only the count; the guidelines themselves are written afterwards by
        // saveGuidelineRecords. Record id 8930 must match the one loadGuidelines expects.
        out.startRecord(8930, 3072, 1);
        out.storeInt16u(this.guidelines.size());
        out.endRecord();
    }

    void loadGuidelines(ITslvInputRecordArchive in, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        in.loadNextRecord(8930, 3072, 8001);
        // Read as an unsigned 16-bit value, matching storeInt16u on save.
        int count = in.loadInt16u();
        // placeholders that only carry the count until the guideline records are loaded
        for (int i = 0; i < count; i++) {
            this.guidelines.add(null);
        }
        in.skipRestOfRecord();
    }

    void saveGuidelineRecords(ITslvOutputRecordArchive out, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            guideline.saveRecord(out, reportContext);
        }
    }

    void loadGuidelineRecords(ITslvInputRecordArchive in, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
        // The placeholder count from loadGuidelines decides how many records are read, so it must
        // be taken before clearing. This method adds nothing to the list itself.
        int originalCount = this.guidelines.size();
        this.guidelines.clear();
        for (int i = 0; i < originalCount; i++) {
            Guideline guideline = createGuideline();
            guideline.loadRecord(in, reportContext);
        }
    }

    /**
     * Compact form with no record framing: an unsigned 16-bit count followed by each guideline's
     * own store data, in list order. It is read back by Vertical.loadGuidelinesCompact.
     */
    void saveGuidelinesCompact(IOutputArchive out) throws SaveLoadException, ArchiveException {
        out.storeInt16u(getGuidelineCount());
        Iterator<Guideline> it = this.guidelines.iterator();
        while (it.hasNext()) {
            Guideline guideline = it.next();
            guideline.store(out);
        }
    }

    /**
     * Ruler attached to one Section; its report definition is reached through that section.
     */
    public static class Vertical extends RulerDefinition {
        private Section section = null;

        Vertical() {
        }

        Vertical(Section section) {
            this.section = section;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        IReportDefinition getReportDefinition() {
            // Needs the section set, either by the Section constructor or by loadVertical.
            return this.section.getReportDefinition();
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        Section getSection() {
            return this.section;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        boolean isVertical() {
            return true;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        Guideline createGuideline() {
            return new OffsetGuideline(this);
        }

        /**
         * A negative index appends after the highest guideline, 0 puts the guideline first, and a
         * positive index follows the (index-1)th guideline in position order. The new guideline
         * starts one unit past its predecessor, or at 1 when there is none; e.g. a predecessor at
         * 40 gives 41. It is then moved to the content top when first, and otherwise to its
         * minimum position.
         */
        Guideline createGuidelineAt(int index) {
            Guideline predecessor = null;
            if (index < 0) {
                predecessor = getLastGuideline();
            } else if (index > 0) {
                predecessor = getGuidelineFromEnd(index - 1);
            }
            OffsetGuideline newGuideline = new OffsetGuideline(this, index);
            newGuideline.setPosition(predecessor == null ? 1 : predecessor.getPosition() + 0 + 1);
            int destY = 0;
            if (predecessor == null) {
                destY = newGuideline.getContentTop();
            } else {
                destY = newGuideline.getMinPosition();
            }
            newGuideline.moveTo(destY);
            return newGuideline;
        }

        /**
         * The first guideline in the list at exactly this position, or null.
         */
        Guideline getGuidelineAt(int position) {
            for (int i = 0; i < getGuidelineCount(); i++) {
                Guideline guideline = getGuideline(i);
                if (guideline.getPosition() == position) {
                    return guideline;
                }
            }
            return null;
        }

        /**
         * A negative position asks for no particular position: a new guideline is appended after
         * the last one. Otherwise the guideline at that position, or a new one there.
         */
        Guideline getOrCreateGuideline(int position) {
            if (position < 0) {
                return createGuidelineAt(-1);
            }
            return findOrCreateGuideline(position, false);
        }

        /**
         * The guideline at that position, or a new one there; positionRelativeToContent is passed
         * on to newGuideline.
         */
        Guideline findOrCreateGuideline(int position, boolean positionRelativeToContent) {
            Guideline guideline = getGuidelineAt(position);
            if (guideline == null) {
                guideline = newGuideline(position, positionRelativeToContent);
            }
            return guideline;
        }

        Guideline newGuideline(int offset, boolean positionRelativeToContent) {
            // The current count is passed as the new guideline's index, so it is placed after all
            // existing ones.
            OffsetGuideline newGuideline = new OffsetGuideline(this, getGuidelineCount());
            newGuideline.setPosition(offset);
            if (positionRelativeToContent) {
                // The position set just above is adjusted by fitToContent when the offset is meant
                // relative to content.
                newGuideline.fitToContent();
            }
            return newGuideline;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        void saveGuidelines(ITslvOutputRecordArchive out, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
            out.startRecord(8933, 3072, 1);
            super.saveGuidelines(out, reportContext);
            out.endRecord();
            super.saveGuidelineRecords(out, reportContext);
            out.startRecord(8934, 3072, 0);
            out.endRecord();
        }

        static Vertical loadVertical(ITslvInputRecordArchive in, ReportDefinitionModel reportContext, Section section) throws SaveLoadException, ArchiveException {
            // The section is set before loading, so guidelines created while loading can already
            // reach it through getSection.
            Vertical ruler = new Vertical(section);
            ruler.loadGuidelines(in, reportContext);
            return ruler;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        void loadGuidelines(ITslvInputRecordArchive in, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
            // Reads the opening record, then the nested count record through the base method.
            // skipRestOfRecord then passes over anything left in the opening record before the
            // guideline records are read.
            in.loadNextRecord(8933, 3072, 8001);
            super.loadGuidelines(in, reportContext);
            in.skipRestOfRecord();
            super.loadGuidelineRecords(in, reportContext);
            // The closing record carries no data and is only checked and skipped.
            in.loadNextRecord(8934, 3072, 8001);
            in.skipRestOfRecord();
        }

        void loadGuidelinesCompact(IInputArchive inputArchive) throws ArchiveException, SaveLoadException {
            // Count of guidelines, as written by saveGuidelinesCompact; each is created and then
            // loads its own data.
            int countGuidelines = inputArchive.loadInt16u();
            for (int i = 0; i < countGuidelines; i++) {
                Guideline guideline = createGuideline();
                guideline.load(inputArchive);
            }
        }

        public static Vertical createVertical(Section section) {
            return new Vertical(section);
        }
    }

    /**
     * Ruler for the whole report definition rather than a section; uses record ids 8931 and 8932
     * where Vertical uses 8933 and 8934.
     */
    public static class Horizontal extends RulerDefinition {
        private IReportDefinition reportDefinition = null;

        Horizontal() {
        }

        Horizontal(IReportDefinition reportDefinition) {
            this.reportDefinition = reportDefinition;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        IReportDefinition getReportDefinition() {
            return this.reportDefinition;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        boolean isHorizontal() {
            return true;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        Guideline createGuideline() {
            return new HorizontalGuideline(this);
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        void saveGuidelines(ITslvOutputRecordArchive out, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
            out.startRecord(8931, 3072, 1);
            super.saveGuidelines(out, reportContext);
            out.endRecord();
            super.saveGuidelineRecords(out, reportContext);
            out.startRecord(8932, 3072, 0);
            out.endRecord();
        }

        static Horizontal loadHorizontal(ITslvInputRecordArchive in, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
            // Built without a report definition; loadGuidelines fills it in from the context.
            Horizontal ruler = new Horizontal();
            ruler.loadGuidelines(in, reportContext);
            return ruler;
        }

        @Override // com.dranetor.reports.reportdefinition.RulerDefinition
        void loadGuidelines(ITslvInputRecordArchive in, ReportDefinitionModel reportContext) throws SaveLoadException, ArchiveException {
            // Set before any guideline is loaded, so guidelines created during loading can reach
            // the report definition; this also requires ReportDefinitionModel to be an
            // IReportDefinition.
            this.reportDefinition = reportContext;
            // Same two-stage order as Vertical.loadGuidelines: opening record, count placeholders,
            // rest skipped, guideline records, then the empty closing record.
            in.loadNextRecord(8931, 3072, 8001);
            super.loadGuidelines(in, reportContext);
            in.skipRestOfRecord();
            super.loadGuidelineRecords(in, reportContext);
            in.loadNextRecord(8932, 3072, 8001);
            in.skipRestOfRecord();
        }

        public static Horizontal createHorizontal(IReportDefinition reportDefinition) {
            return new Horizontal(reportDefinition);
        }
    }
}
