/*
 * Represents a page-header section (area kind PAGE_HEADER, primary) and moves it to and from a
 * record archive. Writing opens record 145 with the section's own fields, closes it, writes the
 * contained objects, then writes an empty record 146. Reading follows the same order, so the two
 * methods must change together.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.layout.AreaKind;

class PageHeaderSection extends ObjectSource
{
    /**
     * Only loadSection uses this constructor; it sets kind and primary flag, and the remaining
     * state is then read from the archive.
     */
    private PageHeaderSection() {
        this.sectionFormat.setAreaKind(AreaKind.PAGE_HEADER);
        this.sectionFormat.setPrimary(true);
    }
    
    PageHeaderSection(final int n, final Area area) {
        super(new AreaPair2(AreaKind.PAGE_HEADER, 0, true, n), area);
    }
    
    /**
     * The new section shares this section's owning area.
     */
    ObjectSource createSectionAt(final int n) {
        return new PageHeaderSection(n, this.owner);
    }
    
    void writeSection(final ITslvOutputRecordArchive reportEventListener, final ReportDocument reportDocument) throws ReportException, ReadException {
        reportEventListener.startRecord(145, 1792, 4);
        super.writeSection(reportEventListener, reportDocument);
        reportEventListener.endRecord();
        // The objects go after record 145 is closed, so they sit between the opening and closing
        // records, which is where readHeaderFrom looks for them.
        super.writeObjects(reportEventListener, reportDocument);
        reportEventListener.startRecord(146, 1792, 0);
        reportEventListener.endRecord();
    }
    
    static ObjectSource loadSection(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final Area area) throws ReportException, ReadException {
        final PageHeaderSection pageHeaderSection = new PageHeaderSection();
        pageHeaderSection.readHeaderFrom(reportInputStream, reportDocument, area);
        return pageHeaderSection;
    }
    
    void readHeaderFrom(final ITslvInputRecordArchive reportInputStream, final ReportDocument reportDocument, final Area owner) throws ReportException, ReadException {
        this.owner = owner;
        Assertions.check(owner != null);
        super.readSection(reportInputStream, reportDocument);
        // Skips any fields of the opening record that readSection left unread, so readObjects
        // starts at the first object.
        reportInputStream.skipRestOfRecord();
        super.readObjects(reportInputStream, reportDocument);
        // Loads the closing record 146 that writeSection emits after the objects.
        reportInputStream.loadRecord(146, 1792, 101);
        reportInputStream.skipRestOfRecord();
    }
    
    /**
     * A page header is never hidden, whatever the two arguments are.
     */
    boolean isHidden(final int n, final int n2) {
        return false;
    }
    
    String formatName(final String s) {
        final String s2 = s;
        // The description text comes from the SECLDESCPAGEHDR message in the document's locale,
        // with the argument array built from s.
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECLDESCPAGEHDR", this.messageArgs(s2));
    }
    
    public String getPrefix() {
        return this.getName();
    }
    
    public String getKindName() {
        return ReportDefinitionResources.loadMessage(this.getDocument().getLocale(), "SECABBRPAGEHDR", this.messageArgs(null));
    }
}
