/*
 * Checks the order and kind queries of AreaCode, built from a pair kind, a group index and a flag
 * that is true for a header and false for a footer. Sorting a shuffled list gives page header,
 * report header, group headers from outer to inner, then detail. After detail come group footers
 * from inner to outer, then report footer and page footer.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrolor.reports.common.enums.AreaPairKind;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class AreaCodeTest {

    /**
     * Strips the AreaCode:< prefix and the closing > from each code's toString, leaving its bare
     * label, and joins the labels with single spaces.
     */
    private static String labels(List<AreaCode> codes) {
        StringBuilder sb = new StringBuilder();
        for (AreaCode code : codes) {
            sb.append(code.toString().replace("AreaCode:<", "").replace(">", "")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void areasSortInReportLayoutOrder() {
        // Group index 0 is the outer group; true builds the header of the pair and false its
        // footer.
        AreaCode gh1 = new AreaCode(AreaPairKind.groupAreaPair, 0, true);
        AreaCode gh2 = new AreaCode(AreaPairKind.groupAreaPair, 1, true);
        AreaCode gf1 = new AreaCode(AreaPairKind.groupAreaPair, 0, false);
        AreaCode gf2 = new AreaCode(AreaPairKind.groupAreaPair, 1, false);
        List<AreaCode> codes = new ArrayList<>(Arrays.asList(gf1, AreaCode.reportFooterCode, AreaCode.detailCode,
                gh2, AreaCode.pageFooterCode, gf2, AreaCode.reportHeaderCode, gh1, AreaCode.pageHeaderCode));
        Collections.sort(codes);
        // Footers nest the opposite way to headers, so GF2 comes before GF1, and the page footer
        // sorts after the report footer.
        assertEquals("PH RH GH1 GH2 D GF2 GF1 RF PF", labels(codes));
    }

    @Test
    void kindQueriesFollowThePairCode() {
        assertTrue(AreaCode.pageHeaderCode.isPageHeader());
        assertTrue(AreaCode.reportFooterCode.isReportFooter());
        AreaCode gf3 = new AreaCode(AreaPairKind.groupAreaPair, 2, false);
        assertTrue(gf3.isGroupFooter());
        assertEquals(2, gf3.getGroupIndex());
        // A code built through an AreaPairCode of the same kind and index equals gf3, so equality
        // goes by pair and header flag, not by constructor.
        assertEquals(new AreaCode(new AreaPairCode(AreaPairKind.groupAreaPair, 2), false), gf3);
    }
}
