/*
 * Represents a group footer section. It is created with a GROUP_FOOTER section code, can be cloned
 * at a new position, and allows splitting and added objects. It is written both through save and
 * in a binary record layout that readSection and loadFields read back in the same order. Its
 * descriptions are localized messages built from the kind number and the section text, then
 * decorated by the owning group area pair.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.SectionKind;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class GroupFooterArea extends Formatting
{
    /**
     * Used only by readSection; it marks the format as a GROUP_FOOTER that is not yet initialized,
     * and loadFields then fills in the rest.
     */
    private GroupFooterArea() {
        this.format.setKind(SectionKind.GROUP_FOOTER);
        this.format.setInitialized(false);
    }
    
    /**
     * n is passed as the last SectionCode argument and n2 as the kind number, with false in
     * between.
     */
    GroupFooterArea(final int n, final int n2, final ReportAreaContext reportAreaContext) {
        super(new SectionCode(SectionKind.GROUP_FOOTER, n2, false, n), reportAreaContext);
    }
    
    @Override
    Formatting cloneAt(final int n) {
        // The clone keeps the kind number and owner and takes only the new value n.
        return new GroupFooterArea(n, this.getKindNumber(), this.owner);
    }
    
    @Override
    boolean canSplit() {
        return true;
    }
    
    @Override
    boolean canAddObjects() {
        return true;
    }
    
    /**
     * After the superclass data come the section code value, the height and the format, in that
     * order.
     */
    @Override
    public void save(final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        super.save(xmlWriter);
        xmlWriter.storeInt32(this.sectionCode.getValue());
        xmlWriter.writeDimension(this.height);
        this.format.save(xmlWriter);
    }
    
    @Override
    void writeSectionHeader(final ITslvOutputRecordArchive binaryWriter, final ReportDocument2 reportDocument2) throws ReportException, ArchiveException {
        // The header sits inside record 153, the body follows outside any record, and an empty
        // record 154 closes the section; loadFields expects this exact sequence.
        binaryWriter.startRecord(153, 1792, 4);
        super.writeSectionHeader(binaryWriter, reportDocument2);
        binaryWriter.endRecord();
        super.writeSectionBody(binaryWriter, reportDocument2);
        binaryWriter.startRecord(154, 1792, 0);
        binaryWriter.endRecord();
    }
    
    static Formatting readSection(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2, final ReportAreaContext reportAreaContext) throws ReportException, ArchiveException {
        final GroupFooterArea groupFooterArea = new GroupFooterArea();
        groupFooterArea.loadFields(binaryReader, reportDocument2, reportAreaContext);
        return groupFooterArea;
    }
    
    void loadFields(final ITslvInputRecordArchive binaryReader, final ReportDocument2 reportDocument2, final ReportAreaContext owner) throws ReportException, ArchiveException {
        // The owner is assigned before anything is read and must not be null.
        this.owner = owner;
        CrystalAssert.check(owner != null);
        super.readSectionHeader(binaryReader, reportDocument2);
        // Skips whatever remains of the header record before the body is read.
        binaryReader.skipRestOfRecord();
        super.readSectionBody(binaryReader, reportDocument2);
        // Expects the closing record 154 that writeSectionHeader emits after the body.
        binaryReader.loadRecord(154, 1792, 101);
        binaryReader.skipRestOfRecord();
    }
    
    @Override
    String resolveText(final String s) {
        // Uses the SECOND style, while buildText uses FIRST and getDescriptor uses NONE.
        return this.buildDescription(ReportStyleType.SECOND, s);
    }
    
    @Override
    String buildText(final String s) {
        return this.buildDescription(ReportStyleType.FIRST, s);
    }
    
    public String getDescriptor() {
        // Passing null makes getTextOrDefault supply the default text.
        return this.buildDescription(ReportStyleType.NONE, null);
    }
    
    public String getSectionLabel() {
        // The kind number is shown 1-based, so kind number 0 is labelled with 1.
        return ReportDefinitionResources.loadMessage(this.getReportPart().getLocale(), "SECABBRGROUPFTR", new Object[] { new Integer(this.getKindNumber() + 1), this.getTextOrDefault(null) });
    }
    
    /**
     * Requires the owning area pair to be a group area. The base message is formatted by the pair
     * according to the style value: 0 gives the direction form, 1 the ascending form and 2 the
     * sorted form. Any other value fails an assertion and returns the base message unchanged.
     */
    private String buildDescription(final ReportStyleType kind, final String s) {
        CrystalAssert.check(this.getAreaPair().isGroupArea(), "Failed Assert: getAreaPair ().isGroupArea ()");
        final AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)this.getAreaPair();
        final String loadMessage = ReportDefinitionResources.loadMessage(this.getReportPart().getLocale(), "SECLDESCGROUPFTR", new Object[] { new Integer(this.getKindNumber() + 1), this.getTextOrDefault(s) });
        switch (kind.getValue()) {
            case 0: {
                return groupAreaPair.formatDirectionDescription(loadMessage);
            }
            case 1: {
                return groupAreaPair.formatAscendingDescription(loadMessage);
            }
            case 2: {
                return groupAreaPair.formatSortedDescription(loadMessage);
            }
            default: {
                CrystalAssert.check(false, "Unexpected DescriptionKind");
                return loadMessage;
            }
        }
    }
}
