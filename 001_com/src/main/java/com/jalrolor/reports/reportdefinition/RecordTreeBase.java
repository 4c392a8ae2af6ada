package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AreaPairKind;

/**
 * Group section used as a record tree base; it always reports itself as both a group section and a
 * record tree section.
 */
class RecordTreeBase extends Section {

    /**
     * Used only for loading; the section starts as a disabled group section until loadFrom fills
     * it in.
     */
    private RecordTreeBase() {
        sectionProperties.setAreaKind(AreaPairKind.groupAreaPair);
        sectionProperties.setHeader(false);
    }

    /**
     * Create a record tree base.
     * @param id Section id.
     * @param groupPairIndex  Group pair index.
     * @param area        Area.
     */
    RecordTreeBase(int id, int groupPairIndex, Area area) {
        super(new SectionCode(AreaPairKind.groupAreaPair, groupPairIndex, false, id), area);
    }

    // implements Section
    @Override
    Section createSection(int id) {
        // The copy keeps the group index and area and takes only the new id.
        return new RecordTreeBase(id, getGroupNumber(), area);
    }

    // implements Section
    boolean isRecordTreeSection() {
        return true;
    }

    // implements Section
    @Override
    public boolean isGroupSection() {
        return true;
    }

    /** Save the object and any subobjects to the output stream passed in
     * @param a The output stream to write to
     * @throws ArchiveException Archiving error
     * @throws SaveLoadException I/O error
     */
    @Override
    public void save(IOutputArchive a) throws SaveLoadException, ArchiveException {
        super.save(a);
        a.storeInt16(getSectionCode().getSectionNumber());
        a.storeInt32(getHeight());
        sectionProperties.save(a);
    }

    /** Write the record tree base object and its contents into a recordfile 
     * @param a              The recordfile to store it in.
     * @param context        The ReportDefinition object that will be stored in the rec file.
     * @throws ArchiveException Archiving error
     * @throws SaveLoadException I/O error
     */
    @Override
    void writeSectionRecord(ITslvOutputRecordArchive a, ReportDefinition context) throws SaveLoadException, ArchiveException {
        // Record 153 holds the section itself; sub-records follow it, and the empty record 154
        // closes the group. loadFrom reads them in this order.
        a.startRecord(153, 0x700, 4);
        super.writeSectionRecord(a, context);
        a.endRecord();
        super.writeRecords(a, context);
        a.startRecord(154, 0x700, 0);
        a.endRecord();
    }

    static Section load(ITslvInputRecordArchive in, 
                        ReportDefinition rd,
                        Area area) 
    throws SaveLoadException, ArchiveException {
        final RecordTreeBase sec = new RecordTreeBase();
        sec.loadFrom(in, rd, area);
        return sec;
    }

    /**
     * Load this object from the recfile passed in.
     * @param a        The recfile to load from.
     * @param rd The rd that will eventually incorporate this one.
     * @throws ArchiveException Archiving error
     * @throws SaveLoadException I/O error
     */
    void loadFrom(ITslvInputRecordArchive a, ReportDefinition rd, Area area) 
    throws SaveLoadException, ArchiveException { 
        this.area = area;
        CrystalAssert.assertTrue(area != null);

        super.readSectionRecord(a, rd);
        // Skips any remaining fields of record 153 before the sub-records are read.
        a.endRecord();
        super.readRecords(a, rd);
        // Expects the closing 154 record written by storeRecord.
        a.startRecord(154, 0x700, 101);
        a.endRecord();
    }

    // implements Section
    String getDirectionDescription(String i18nObjName) {
        return describe(DescriptionKind.TITLE, i18nObjName);
    }

    // implements Section
    @Override
    String getDescriptionTitle(String i18nObjName) {
        return describe(DescriptionKind.HEADER, i18nObjName);
    }
    
    // implements Section
    @Override
    public String getLongName() {
        return describe(DescriptionKind.FOOTER, null);
    }

    // implements Section
    @Override
    public String getAbbreviatedName() {
        return ReportDefinitionResources.loadMessage(
                getReportDefinition().getLocale(),
                "SECABBRGROUPFTR",  // $NON-NLS-1$
                new Object[]{new Integer(getGroupNumber()+1), resolveName(null)});
    }
                
    private String describe(DescriptionKind what, String i18nObjName) {
        CrystalAssert.assertTrue(
                getAreaPair().isGroupArea(),
                "Failed Assert: getAreaPair ().isGroupArea ()");  // $NON-NLS-1$
        
        AreaPair.GroupAreaPair ap = (AreaPair.GroupAreaPair) getAreaPair();
        String s = ReportDefinitionResources.loadMessage(
                getReportDefinition().getLocale(),
                "SECLDESCGROUPFTR",  // $NON-NLS-1$
                new Object[]{new Integer(getGroupNumber()+1), resolveName(i18nObjName)});
            
        // Cases 0, 1 and 2 map to direction, order and field in that order; any other kind fails
        // the assertion and returns the plain text.
        switch (what.getValue()) {
        case 0:
            return ap.describeDirection(s);
        case 1:
            return ap.describeByOrder(s);
        case 2:
            return ap.describeByField(s);
        default:
            CrystalAssert.assertTrue(false, "Unexpected DescriptionKind");  // $NON-NLS-1$
            return s;
        }
    }

}
