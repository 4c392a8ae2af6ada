/*
 * Marks the span across one page break: start is the position before the footer on page n-1, and
 * end is the position after the header on page n. Example: pageNumber 3 gives a start on page 2
 * and an end on page 3.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class IndexRange {
    private final PageKey start;
    private final PageKey end;

    /**
     * pageNumber must be positive so that the start page is at least 0.
     */
    IndexRange(PageBreak pageBreak, int pageNumber) {
        CrystalAssert.assertTrue(pageNumber > 0);
        this.start = new PageKey(pageBreak.getPositionBeforeFooter(), pageNumber - 1);
        this.end = new PageKey(pageBreak.getPositionAfterHeader(), pageNumber);
        CrystalAssert.assertTrue(this.start.compareTo(this.end) <= 0);
    }

    int getStartIndex() {
        return this.start.getPageNumber();
    }

    int getEndIndex() {
        CrystalAssert.assertTrue(this.end.getPageNumber() == this.getStartIndex() + 1);
        return this.end.getPageNumber();
    }

    boolean isEmpty() {
        SectionInstance startPos = this.start.getPosition();
        SectionInstance endPos = this.end.getPosition();
        CrystalAssert.assertTrue(startPos.compareTo(endPos) <= 0);
        // Compares the two SectionInstance objects by identity; positions that compare equal but
        // are distinct objects count as non-empty.
        return startPos == endPos;
    }

    boolean isNotEmpty() {
        return !this.isEmpty();
    }

    PageKey getStart() {
        return this.start;
    }

    PageKey getEnd() {
        return this.end;
    }

    /**
     * True unless the start begins a new group and includeFinalLayout is false.
     */
    boolean canAdvance(boolean includeFinalLayout) {
        return !this.start.isNewGroup() || this.start.isNewGroup() && includeFinalLayout;
    }

    /**
     * A range whose start begins a new group allows retreat only when it is non-empty.
     */
    boolean canRetreat() {
        return !this.start.isNewGroup() || this.isNotEmpty();
    }
}
