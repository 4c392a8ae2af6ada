package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.debug.Assert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.ReportEventListener;
import com.dranetor.reports.common.io.ReportInputStream;
import com.dranetor.reports.common.layout.AreaKind;

class PageHeaderSection extends ObjectSource
{
    private PageHeaderSection() {
        this.sectionFormat.setAreaKind(AreaKind.PAGE_HEADER);
        this.sectionFormat.setPrimary(true);
    }
    
    PageHeaderSection(final int n, final Area area) {
        super(new AreaPair2(AreaKind.PAGE_HEADER, 0, true, n), area);
    }
    
    ObjectSource createSectionAt(final int n) {
        return new PageHeaderSection(n, this.owner);
    }
    
    void writeSection(final ReportEventListener reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        reportEventListener.beginRecord(145, 1792, 4);
        super.writeSection(reportEventListener, reportDocument);
        reportEventListener.endRecord();
        super.writeObjects(reportEventListener, reportDocument);
        reportEventListener.beginRecord(146, 1792, 0);
        reportEventListener.endRecord();
    }
    
    static ObjectSource loadSection(final ReportInputStream reportInputStream, final ReportDocument reportDocument, final Area area) throws ReportException, ReadException {
        final PageHeaderSection pageHeaderSection = new PageHeaderSection();
        pageHeaderSection.readHeaderFrom(reportInputStream, reportDocument, area);
        return pageHeaderSection;
    }
    
    void readHeaderFrom(final ReportInputStream reportInputStream, final ReportDocument reportDocument, final Area owner) throws ReportException, ReadException {
        this.owner = owner;
        Assert.check(owner != null);
        super.readSection(reportInputStream, reportDocument);
        reportInputStream.endRecord();
        super.readObjects(reportInputStream, reportDocument);
        reportInputStream.beginRecord(146, 1792, 101);
        reportInputStream.endRecord();
    }
    
    boolean isHidden(final int n, final int n2) {
        return false;
    }
    
    String formatName(final String s) {
        final String s2 = s;
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECLDESCPAGEHDR", this.messageArgs(s2));
    }
    
    public String getPrefix() {
        return this.getName();
    }
    
    public String getKindName() {
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECABBRPAGEHDR", this.messageArgs(null));
    }
}
