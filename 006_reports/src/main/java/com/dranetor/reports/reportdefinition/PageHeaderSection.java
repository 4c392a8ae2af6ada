/*
 * Represents a page header section, built either from a default height and an owner or, while
 * reading, by the private constructor followed by initFrom. Writing wraps the base header in its
 * own record, then writes the base body and an empty closing record; initFrom reads the same
 * sequence back. The section's display text comes from localized messages keyed for page headers.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class PageHeaderSection extends Formatting
{
    /**
     * Only readSection uses this constructor. It sets the page-header kind and repeat-on-split on
     * the format before initFrom fills in the rest.
     */
    private PageHeaderSection() // new PageHeader section (ie persistence version).
    {
        super();

        format.setKind(SectionKind.PAGE_HEADER);

        format.setRepeatOnSplit(true);
    }


    PageHeaderSection(int defaultHeight, ReportAreaContext owner)
    {
        super(new SectionCode(SectionKind.PAGE_HEADER, 0, true, defaultHeight), owner);
    }


    @Override
    Formatting createSibling(int defaultHeight)
    {
        // A sibling shares this section's owner.
        return new PageHeaderSection(defaultHeight, owner);
    }

    @Override
    void writeSectionHeader(ITslvOutputRecordArchive writer, ReportDocument2 context) throws ReportException, ArchiveException
    {
        writer.startRecord(145, 1792, 4);
        super.writeSectionHeader(writer, context);
        writer.endRecord();

        super.writeSectionBody(writer, context);

        writer.startRecord(146, 1792, 0);
        writer.endRecord();
    }


    static Formatting readSection(ITslvInputRecordArchive reader, ReportDocument2 context, ReportAreaContext owner) throws ReportException, ArchiveException
    {
        PageHeaderSection section = new PageHeaderSection();
        section.initFrom(reader, context, owner);
        return section;
    }

    @Override
    void initFrom(ITslvInputRecordArchive reader, ReportDocument2 context, ReportAreaContext owner) throws ReportException, ArchiveException
    {
        // The owner is assigned before anything is read.
        this.owner = owner;

        // this section always has a non-null owner
        Assertions.check(owner != null);

        super.readSectionHeader(reader, context);
        reader.skipRestOfRecord();

        super.readSectionBody(reader, context);

        reader.loadRecord(146, 1792, 101);
        reader.skipRestOfRecord();
    }


    boolean acceptsRange(int start, int last)
    {
        // A page header accepts no range, whatever the start and last values.
        return false;
    }

    String buildText(String suffix)
    {
        ReportDefinition report = this.getReportPart();
        // getReportPart must return a report here, because its locale selects the message. The
        // section text, or its default for the suffix, is substituted into the message.
        return ReportDefinitionResources.loadMessage(report.getLocale(), "SECLDESCPAGEHDR", this.getTextOrDefault(suffix));
    }

    public String getDescriptor()
    {
        return getText();
    }


    public String getSectionLabel()
    {
        ReportDefinition report = this.getReportPart();
        // Uses the abbreviation message with the default text for a null suffix, and again needs a
        // report for its locale.
        return ReportDefinitionResources.loadMessage(report.getLocale(), "SECABBRPAGEHDR", this.getTextOrDefault(null));
    }

}
