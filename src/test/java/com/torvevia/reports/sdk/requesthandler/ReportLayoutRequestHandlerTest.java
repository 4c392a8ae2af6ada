/*
 * Checks that the layout handler's modifySection applies an SDK section format to the named
 * section of a new report. The test finds the detail section and confirms that keep-together and
 * new-page-before start off. It then sends a generic request whose property bag names the section
 * and carries the format. Finally it checks that both flags are on while suppression stays off.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.sdk.occa.report.definition.SectionFormat;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** An SDK "modify section" request run by the in-process adapter's layout handler on a new report. */
class ReportLayoutRequestHandlerTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // A null for a primitive return type would throw, so boolean calls return false, int calls
        // return 0, and everything else returns null.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void modifySectionRequestSetsTheSectionFormat() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        Section detail = null;
        // The loop does not stop at the first match, so if several sections were detail sections
        // the last one would be kept.
        for (Section section : doc.getReportDefinition().getSections())
        {
            if (section.getArea().isDetail())
            {
                detail = section;
            }
        }
        assertNotNull(detail);
        // Both flags start false, so the later true assertions show that the request changed them.
        assertFalse(detail.getSectionProperties().isKeepTogether());
        assertFalse(detail.getSectionProperties().isNewPageBefore());

        SectionFormat format = new SectionFormat();
        format.setEnableKeepTogether(true);
        format.setEnableNewPageBefore(true);
        PropertyBag bag = new PropertyBag();
        // The target section is named under this key.
        bag.putStringValue("ModifyGeneric_HostName", detail.getName());
        bag.put("Format", format);
        GenericRequest request = new GenericRequest();
        request.setObject(bag);

        ReportLayoutRequestHandler.create(doc).modifySection(request);

        SectionProperties changed = detail.getSectionProperties();
        assertTrue(changed.isKeepTogether());
        assertTrue(changed.isNewPageBefore());
        // Suppression was not set on the format and must stay off.
        assertFalse(changed.isSuppressed());
    }
}
