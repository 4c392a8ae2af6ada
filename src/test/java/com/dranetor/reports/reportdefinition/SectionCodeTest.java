/*
 * Checks three things about SectionCode: its ordering, its equality and its letter labels.
 * Sections compare by area first and then by number. toLetterLabel counts in bijective base 26,
 * like spreadsheet column names.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.enums.AreaPairKind;

import org.junit.jupiter.api.Test;

class SectionCodeTest
{
    @Test
    void sectionsSortByAreaThenByNumber()
    {
        SectionCode groupHeaderA = new SectionCode(AreaPairKind.group, 0, true, 0);
        // Built from an area code rather than a pair kind, yet it equals the pair-kind group
        // header with number 1 that is checked below.
        SectionCode groupHeaderB = new SectionCode(AreaCode.groupHeader, 1);
        SectionCode reportFooterA = new SectionCode(AreaPairKind.report, 0, false, 0);

        assertTrue(groupHeaderA.compareTo(groupHeaderB) < 0);
        assertTrue(groupHeaderB.compareTo(reportFooterA) < 0);
        assertTrue(SectionCode.pageHeaderSection.compareTo(groupHeaderA) < 0);
        assertEquals(groupHeaderB, new SectionCode(AreaPairKind.group, 0, true, 1));
        assertEquals(groupHeaderB.hashCode(), new SectionCode(AreaPairKind.group, 0, true, 1).hashCode());
        // The header and footer of the same group differ only in the boolean, and that alone makes
        // them unequal.
        assertNotEquals(groupHeaderA, new SectionCode(AreaPairKind.group, 0, false, 0));
        assertTrue(reportFooterA.isFooter() && reportFooterA.isReportArea());
    }

    @Test
    void letterLabelsCountLikeColumnNames()
    {
        assertEquals("a", SectionCode.toLetterLabel(0, false));
        assertEquals("z", SectionCode.toLetterLabel(25, false));
        assertEquals("aa", SectionCode.toLetterLabel(26, false));
        // The boolean switches to upper case; 27 is one past "aa", so it gives "AB".
        assertEquals("AB", SectionCode.toLetterLabel(27, true));
        assertEquals("ba", SectionCode.toLetterLabel(52, false));
        // The 26 one-letter labels and the 676 two-letter labels come first, so index 26 + 676 =
        // 702 is the first three-letter label.
        assertEquals("aaa", SectionCode.toLetterLabel(702, false));
    }
}
