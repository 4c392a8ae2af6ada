/*
 * Checks how area codes sort against each other: the report header comes before the page header,
 * the groupHeader constant before a level-1 group header, that header before the report footer,
 * and a level-1 group footer before the groupFooter constant.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.enums.AreaPairKind;

import org.junit.jupiter.api.Test;

class AreaCodeTest
{
    @Test
    void headersOpenInOrderAndFootersCloseInMirrorOrder()
    {
        // The same kind and level build either code of the pair, and the boolean chooses between
        // them; the getters below read the level and kind back from the footer.
        AreaCode group1Header = new AreaCode(AreaPairKind.group, 1, true);
        AreaCode group1Footer = new AreaCode(AreaPairKind.group, 1, false);

        assertTrue(AreaCode.reportHeader.compareTo(AreaCode.pageHeader) < 0);
        assertTrue(AreaCode.groupHeader.compareTo(group1Header) < 0);
        assertTrue(group1Header.compareTo(AreaCode.reportFooter) < 0);
        assertTrue(group1Footer.compareTo(AreaCode.groupFooter) < 0);
        assertEquals(1, group1Footer.getGroupLevel());
        assertEquals(AreaPairKind.group, group1Footer.getAreaPairKind());
    }
}
