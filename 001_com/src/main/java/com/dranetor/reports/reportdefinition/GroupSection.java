/*
 * Models a group header section identified by group number and format, and stores it in three
 * parts: a header record wrapping the base Section fields, the section properties, and an empty
 * end record. loadFields reads the same parts in the same order, skipping any header bytes the
 * base loader leaves unread and checking the end record tag. The type name comes from a localized
 * "SECLDESCGROUPHDR" message, which the section's GroupAreaPair then turns into the final wording.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

/**
 * Represents a single group header section of a Crystal Report.
 */
class GroupSection extends 
        Section
{
    /**
     * Private constructor used by load.
     */
    private GroupSection()
    {
    }
    
    /**
     * Internal constructor.
     */
    GroupSection( final int nFormat, 
                  final int nGroup,
                  final Area area )
    {
        super( new SectionCode( AreaPairKind.group, nGroup, true, nFormat ), area );
    }
    
    /**
     * @return true if section is a group section
     */
    boolean isGrouped()
    {
        return true;
    }
    
    @Override
    void saveRecord( final ITslvOutputRecordArchive archive,
                      final ReportDefinitionModel repdefModel ) 
            throws SaveLoadException, ArchiveException
    {
        // The base fields written by super.saveRecord sit inside this header record, which is
        // closed before the properties are written; loadFields reads them back in exactly this
        // order.
        archive.startRecord( 8401,
                             3072,
                             4 );
        super.saveRecord( archive, repdefModel );
        archive.endRecord();
        
        // Properties are written after the header closes and before the end record, matching where
        // loadFields calls loadProperties.
        super.saveProperties( archive, repdefModel );

        // The end-record
        archive.startRecord( 8402,
                             3072,
                             0 );    
        archive.endRecord();
    }
    
    /**
     * Builds an empty instance with the private constructor and lets loadFields fill it; the area
     * must be non-null, which is checked only when assertions are enabled.
     */
    static Section load( final ITslvInputRecordArchive archive,
                         final ReportDefinitionModel repdefModel,
                         final Area area )
            throws SaveLoadException, ArchiveException
    {
        GroupSection result = new GroupSection();
        result.loadFields( archive, repdefModel, area );
        return result;
    }
    
    void loadFields( final ITslvInputRecordArchive archive,
                     final ReportDefinitionModel repdefModel,
                     final Area area )
            throws SaveLoadException, ArchiveException
    {
        this.area = area;
        assert area != null;

        super.loadRecord( archive, repdefModel );
        
        // Discards header fields that loadRecord left unread, so loadProperties starts at the
        // first object record.
        archive.skipRestOfRecord();
        
        super.loadProperties( archive, repdefModel );
        
        // Load the end record
        archive.loadNextRecord( 8402, 
                                3072, 
                                8001 );
        
        // Consumes the rest of the end record so the next reader starts at the following record.
        archive.skipRestOfRecord();        
    }

    @Override
    String getTypeName()
    {
        // Which wording is produced depends on the code of DescriptionKind.THIRD in the switch of
        // buildDescription.
        return buildDescription( DescriptionKind.THIRD );
    }
    
    /**
     * @param code 
     * @return A description of this section. (Design area label or menu item text).
     */
    private String buildDescription( final DescriptionKind code )
    {
        // The cast on the next line needs a GroupAreaPair; with assertions disabled, any other
        // pair fails there with ClassCastException.
        assert getAreaPair() instanceof AreaPair.GroupAreaPair;
        AreaPair.GroupAreaPair psGroupAreaPair = (AreaPair.GroupAreaPair)getAreaPair();

        // The message gets the kind plus one and the display suffix; a kind of 0, for example, is
        // shown as 1.
        final String sSecLevelDesc = ReportDefinitionResources.loadMessage(
            getReportDefinition().getLocale(), 
            "SECLDESCGROUPHDR", new Object[]{ new Integer( getKind() + 1),
                                              getDisplaySuffix() } );

        // Codes 0, 1 and 2 pick the conditional, full and compact wording of the area pair; any
        // other code falls back to the bare level text.
        switch (code.getCode())
        {
            case 0:
                return psGroupAreaPair.describeWithCondition( sSecLevelDesc, DescriptionKind.FIRST );
         
            case 1:
                return psGroupAreaPair.describeFull( sSecLevelDesc );
            
            case 2:
                return psGroupAreaPair.describeCompact( sSecLevelDesc );
            
            default:            
                assert false : "Unexpected DescriptionKind";
                return sSecLevelDesc;
        }
    }

    
}
