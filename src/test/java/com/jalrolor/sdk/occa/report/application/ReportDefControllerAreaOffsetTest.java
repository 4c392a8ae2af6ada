package com.jalrolor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.sdk.occa.report.definition.Area;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.Areas;
import org.junit.jupiter.api.Test;

class ReportDefControllerAreaOffsetTest {

    private static Areas areas(AreaSectionKind... kinds) {
        Areas areas = new Areas();
        for (AreaSectionKind kind : kinds) {
            Area area = new Area();
            area.setKind(kind);
            areas.add(area);
        }
        return areas;
    }

    @Test
    void groupHeadersStartAfterReportAndPageHeader() {
        ReportDefController controller = new ReportDefController(null);
        // [RH, PH, GH0, D, GF0, PF, RF]: group 0's header sits at index 2.
        assertEquals(2, controller.getAreaOffset(areas(AreaSectionKind.reportHeader, AreaSectionKind.pageHeader,
                AreaSectionKind.groupHeader, AreaSectionKind.detail)));
        // Without a page header the first group header follows the report header directly.
        assertEquals(1, controller.getAreaOffset(areas(AreaSectionKind.reportHeader, AreaSectionKind.groupHeader,
                AreaSectionKind.detail)));
    }
}
