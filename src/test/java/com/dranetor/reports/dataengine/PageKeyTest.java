/*
 * Checks how PageKeys are ordered, compared and hashed, and how withField moves a key to another
 * section field while leaving the key it was called on unchanged. The getters show the constructor
 * order is start, field, end, page number: new PageKey(4, DETAIL, 2, 3) is page 3, start 4, end 2.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.SectionCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class PageKeyTest {

    /**
     * Detail area section 0, the field of every row key built here.
     */
    private static final SectionCode DETAIL = new SectionCode(AreaCode.detailArea, 0);
    /**
     * Built from the group area pair kind, so its field differs from DETAIL, and isSameSection
     * below returns false across the two.
     */
    private static final SectionCode GROUP_FOOTER = new SectionCode(AreaPairKind.group, 0, false, 0);

    @Test
    void keysSortByPageThenRowPosition() {
        PageKey row3 = new PageKey(3, DETAIL, 0, 1);
        PageKey row7 = new PageKey(7, DETAIL, 0, 1);
        // Start 1 is below both rows, yet page 2 puts this key last, so the page number is
        // compared before the start.
        PageKey page2 = new PageKey(1, DETAIL, 0, 2);
        List<PageKey> keys = new ArrayList<>(Arrays.asList(page2, PageKey.ending, row7, PageKey.beginning, row3));
        Collections.sort(keys);
        // On page 1 the shared bounds enclose every row; a later page sorts after all of them.
        assertEquals(Arrays.asList(PageKey.beginning, row3, row7, PageKey.ending, page2), keys);
        assertEquals(new PageKey(3, DETAIL, 0, 1), row3);
        assertEquals(row3.hashCode(), new PageKey(3, DETAIL, 0, 1).hashCode());
        // Same position with page 2 instead of 1, so equality includes the page number.
        assertNotEquals(row3, new PageKey(row3.getPosition(), 2));
    }

    @Test
    void movedKeysStayOnTheirPageAndLeaveTheOriginal() {
        PageKey detail = new PageKey(4, DETAIL, 2, 3);
        PageKey footer = detail.withField(GROUP_FOOTER, true);
        assertEquals(3, footer.getPageNumber());
        assertSame(GROUP_FOOTER, footer.getPositionField());
        assertEquals(4, footer.getPositionStart());
        // The detail copy number is reset on request and kept otherwise.
        assertEquals(0, footer.getPositionEnd());
        assertEquals(2, detail.withField(GROUP_FOOTER, false).getPositionEnd());
        assertSame(DETAIL, detail.getPositionField());
        assertFalse(detail.isSameSection(footer));
        // Page 9 against page 3 still counts as the same section, so isSameSection does not
        // compare the page number.
        assertTrue(detail.isSameSection(new PageKey(detail.getPosition(), 9)));
        // A page break hands its positions on to the keys of the pages around it.
        PageBreak pageBreak = new PageBreak(detail.getPosition(), footer.getPosition());
        assertEquals(footer.getPosition(), new PageKey(pageBreak.getPositionAfterHeader(), 4).getPosition());
    }
}
