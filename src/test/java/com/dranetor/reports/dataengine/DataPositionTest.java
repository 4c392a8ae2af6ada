/*
 * Exercises DataPosition's ordering and its section queries on positions built by hand from a
 * SectionInstance and a page number. The three shared section codes stand for a page header, a
 * detail and a group footer. The tests check the sort order, the is-queries, the start and first
 * bounds, and that isSameSection ignores differences that equals does not.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.SectionCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class DataPositionTest {

    private static final SectionCode PAGE_HEADER = new SectionCode(AreaCode.pageHeader, 0);
    private static final SectionCode DETAIL = new SectionCode(AreaCode.detailArea, 0);
    /**
     * Made from the group pair kind rather than an AreaCode; the second test relies on it counting
     * both as a group footer and as a section end.
     */
    private static final SectionCode GROUP_FOOTER = new SectionCode(AreaPairKind.group, 0, false, 0);

    @Test
    void positionsSortByPageThenRecordThenArea() {
        // The second constructor argument is the page: this position is on page 2 though its
        // SectionInstance number, 1, is the lowest of the four.
        DataPosition detailPage2 = new DataPosition(new SectionInstance(1, DETAIL, 0), 2);
        DataPosition headerRecord3 = new DataPosition(new SectionInstance(3, PAGE_HEADER, 0), 1);
        DataPosition detailRecord3 = new DataPosition(new SectionInstance(3, DETAIL, 0), 1);
        DataPosition footerRecord3 = new DataPosition(new SectionInstance(3, GROUP_FOOTER, 0), 1);
        List<DataPosition> positions = new ArrayList<>(Arrays.asList(detailPage2, footerRecord3, detailRecord3, headerRecord3));
        Collections.sort(positions);
        // Trace: page 1 holds the three positions numbered 3, ordered header, detail, footer by
        // area, and detailPage2 comes last because its page 2 outranks its smaller instance
        // number.
        assertEquals(Arrays.asList(headerRecord3, detailRecord3, footerRecord3, detailPage2), positions);
        // The start position comes before every real one, whatever its record.
        assertTrue(DataPosition.startPosition.compareTo(headerRecord3) < 0);
    }

    @Test
    void sectionKindsAndBoundsAreTold() {
        DataPosition footer = new DataPosition(new SectionInstance(5, GROUP_FOOTER, 0), 1);
        assertTrue(footer.isInGroupFooter());
        assertTrue(footer.isInSectionEnd());
        assertFalse(footer.isInHeader());
        // A position in the page header counts as the page start.
        assertTrue(new DataPosition(new SectionInstance(5, PAGE_HEADER, 0), 1).isAtPageStart());
        assertTrue(new DataPosition(new SectionInstance(5, DETAIL, 0), 1).isInDetail());
        // The bounds carry no section: not real, not survivors, and the upper one is at the end.
        assertFalse(DataPosition.firstPosition.isSurvivor());
        assertTrue(DataPosition.firstPosition.isAtEnd());
        assertFalse(new SectionInstance(0, SectionCode.NONE, 0).isRealSection());
    }

    @Test
    void sameSectionIgnoresPageAndSectionNumber() {
        DataPosition onPage1 = new DataPosition(new SectionInstance(4, DETAIL, 0), 1);
        // Same instance number 4 and same area, but section number 1 instead of 0 and page 2
        // instead of 1.
        DataPosition onPage2 = new DataPosition(new SectionInstance(4, new SectionCode(AreaCode.detailArea, 1), 0), 2);
        assertTrue(onPage1.isSameSection(onPage2));
        assertFalse(onPage1.equals(onPage2));
        DataPosition moved = onPage1.withSectionCode(GROUP_FOOTER, true);
        // withSectionCode swaps the section code and keeps the page number, 1 here.
        assertEquals(1, moved.getPageNumber());
        assertEquals(GROUP_FOOTER, moved.getSectionCode());
        assertFalse(onPage1.isSameSection(moved));
    }
}
