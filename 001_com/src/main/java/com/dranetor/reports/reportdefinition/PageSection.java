/*
 * Models the page header section, which always uses group number 0, and stores it like a group
 * section: a header record holding the base Section fields, the properties, then an empty end
 * record, with loadFields reading them back in that order. It refuses to contain other sections,
 * and its type name is a localized "SECLDESCPAGEHDR" message carrying only the display suffix.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Represents a single page header section of a Crystal Report.
 */
class PageSection extends 
        Section
{
    /**
     * Private constructor used by load.
     */
    private PageSection()
    {
    }
    
    /**
     * Internal constructor.
     */
    PageSection( final int nFormat, 
                 final Area area )
    {
        super( new SectionCode( AreaPairKind.page, 0, true, nFormat ), area );
    }
    
    @Override
    void saveRecord( final ITslvOutputRecordArchive archive,
                      final ReportDefinitionModel repdefModel ) 
            throws SaveLoadException, ArchiveException
    {
         // Header record for the base fields; it is closed before the properties so they land
         // between it and the end record.
         archive.startRecord( 8305,
                              3072,
                              4 );
        super.saveRecord( archive, repdefModel );
        archive.endRecord();        

        super.saveProperties( archive, repdefModel );

        // The end-record
        archive.startRecord( 8306,
                             3072,
                             0 );    
        archive.endRecord();
    }
    
    static Section load( ITslvInputRecordArchive archive,
                         ReportDefinitionModel repdefModel,
                         Area area )
            throws SaveLoadException, ArchiveException
    {
        // The instance is created empty and filled by loadFields; the area must be non-null.
        PageSection result = new PageSection();
        result.loadFields( archive, repdefModel, area );
        return result;
    }
    
    void loadFields( ITslvInputRecordArchive archive,
                     ReportDefinitionModel repdefModel,
                     Area area )
            throws SaveLoadException, ArchiveException
    {
        this.area = area;
        assert area != null;

        super.loadRecord( archive, repdefModel );
        
        // Drops header bytes that loadRecord did not read, so loadProperties starts at the next
        // record.
        archive.skipRestOfRecord();
        
        super.loadProperties( archive, repdefModel );
        
        // Load the end record
        archive.loadNextRecord( 8306, 
                                3072, 
                                8001 );        
        // Consumes the rest of the end record so the following reader is positioned correctly.
        archive.skipRestOfRecord();   
    }
    
    /**
     * @return false.  PageSection cannot contain other sections.
     */
    boolean canContain( int nGroup, int nFormat )
    {
        return false;
    }

    @Override
    String getTypeName()
    {
        // Unlike group sections, no kind number is included and no area pair adds wording.
        return ReportDefinitionResources.loadMessage(
            getReportDefinition().getLocale(), "SECLDESCPAGEHDR", getDisplaySuffix() );
    }
}
