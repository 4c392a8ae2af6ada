/*
 * A section for a group footer, coded under the group area pair with its group number and level.
 * It saves in two forms. saveToArchive appends the group number, height and section properties
 * after the base data. saveRecord and load exchange tagged records: an opening record around the
 * base record, the property records, and an empty closing record that loadFooterFields requires.
 * getTypeName builds a localized description through the owning group area pair.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

class GroupFooterSection extends Section
{
    /**
     * private default constructor
     */
    private GroupFooterSection() 
    {
    }

    /**
     * package private parameterized constructor
     */
    GroupFooterSection(int level, int group, Area parent) 
    {
        // The section code carries the area-pair kind, the group number, a false flag and the
        // level.
        super(new SectionCode(AreaPairKind.group, group, false, level), parent);
    }
    
    boolean isGroupFooter()
    {
        return true;
    }

    /**
     * Save the Section. 
     */  
    @Override
    public void saveToArchive(final IOutputArchive outArchive)
        throws SaveLoadException, ArchiveException
    {
        // The order is base data, group number as unsigned 16-bit, height as int32, then the
        // properties; a reader must take them in the same order.
        super.saveToArchive(outArchive);

        // save out the associated group number
        outArchive.storeInt16u(getSectionCode().getGroupNumber());
        
        // section height
        outArchive.storeInt32(getHeight());
        
        // the rest of the section properties
        sectionProperties.saveToArchive(outArchive);
    }
    
    @Override
    void saveRecord(
        final ITslvOutputRecordArchive archive, final ReportDefinitionModel rdm)
        throws SaveLoadException, ArchiveException
    {
        // The opening and closing tags written here must match the tags loadFooterFields expects.
        archive.startRecord(8403, 3072, 4);
        super.saveRecord(archive, rdm);
        archive.endRecord();

        // Properties are written between the opening and closing records, outside both.
        super.saveProperties(archive, rdm);

        archive.startRecord(8404, 3072, 0);
        archive.endRecord();        
    }
    
    /** 
     *  Loads a group footer section from the archive.
     */
    static Section load(
        final ITslvInputRecordArchive archive, final ReportDefinitionModel rdm, final Area parent)
        throws SaveLoadException, ArchiveException
    {
    // The no-arg constructor leaves the instance empty; loadFooterFields fills it from the
    // archive.
    GroupFooterSection result = new GroupFooterSection();
    result.loadFooterFields(archive, rdm, parent);
    return result;
    }

    void loadFooterFields(
        final ITslvInputRecordArchive archive, final ReportDefinitionModel rdm, final Area parent)
        throws SaveLoadException, ArchiveException
    {
        this.area = parent;
        assert parent != null;
        super.loadRecord(archive, rdm);
        // Skips whatever the base loadRecord left unread in the opening record, so that
        // loadProperties starts at the next record.
        archive.skipRestOfRecord();
        super.loadProperties(archive, rdm);
        // This expects the closing record written by saveRecord (8404, 3072).
        archive.loadNextRecord(8404, 3072, 8001);
        archive.skipRestOfRecord();
    }
    
    @Override
    String getTypeName() 
    {
    	// The type name always uses the THIRD description kind.
    	return buildDescription(DescriptionKind.THIRD);
    }
    
    private String buildDescription(DescriptionKind dk)
    {
        assert getAreaPair() instanceof AreaPair.GroupAreaPair;
        AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair) getAreaPair();
        
        // The message receives getKind() + 1, so kind 0 is shown as 1, and the display suffix.
        String listDesc = ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
            "SECLDESCGROUPFTR", 
            new Object[] {new Integer(getKind() + 1), getDisplaySuffix()});

        // Code 0 adds the condition with FIRST, code 1 gives the full form and code 2 the compact
        // form; any other code returns the plain list description.
        switch (dk.getCode()) {
            case 0:
                return gap.describeWithCondition(listDesc, DescriptionKind.FIRST);
            case 1:
                return gap.describeFull(listDesc);
            case 2:
                return gap.describeCompact(listDesc);
            default:
                assert false : "Unexpected DescriptionKind";
                return listDesc;
        }        
    }
}
