package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.LayoutMode;
import com.dranetor.reports.common.persistence.BinaryReader;
import com.dranetor.reports.common.persistence.BinaryWriter;
import com.dranetor.reports.common.persistence.RecordTag;
import com.dranetor.reports.common.persistence.ReportDataReader;
import com.dranetor.reports.common.persistence.SerializationException;
import com.dranetor.reports.common.persistence.XmlWriter;

import java.util.Set;

/**
 * <P>
 * A pair of section areas making up one report area: the primary sections and the
 * secondary sections. Derived classes implement the report, page, detail and group
 * areas.
 * </P>
 */
public class AreaPair extends com.dranetor.reports.common.ReportObjectBase
{
    /**
     * Set by the full constructor or by readSections; empty-constructed instances hold null until
     * one of them runs.
     */
    protected ReportDocument2       reportContext      = null;
    protected DatabaseTable areaPairInfo       = null;
    protected ReportAreaContext     primarySections    = null;
    protected ReportAreaContext     secondarySections  = null;
    /**
     * Created by initFormatState in every constructor path, so serialization and naming can use it
     * without a null check.
     */
    protected AreaFormatState formatState       = null;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    AreaPair()
    {
        initFormatState();
    }

    /**
     * <p>
     * Creates an area pair with the given information and sets up its primary and
     * secondary section contexts. Derived classes add their own sections.
     * </p>
     * 
     * @param p_AreaPairInfo
     *            The kind and group index of the area.
     * @param p_reportContext
     *            The {@link ReportDocument2} that contains the area.
     */
    AreaPair( DatabaseTable p_AreaPairInfo, ReportDocument2 p_reportContext )
    {
        // Runs initFormatState first, so the format state exists before the section contexts are
        // built.
        this();

        this.areaPairInfo = p_AreaPairInfo;
        this.reportContext = p_reportContext;
        
        // Both contexts share the area kind and group index and differ only in the primary flag:
        // true marks the primary context, false the secondary one.
        this.primarySections = new ReportAreaContext( new AreaPairKind(
            p_AreaPairInfo.getAreaKind(), p_AreaPairInfo.getGroupIndex(), true ), this );

        this.secondarySections = new ReportAreaContext( new AreaPairKind(
            p_AreaPairInfo.getAreaKind(), p_AreaPairInfo.getGroupIndex(), false ), this );
    }

    /**
     * The ReportDocument instance that this area is a part of.
     */
    public ReportDocument2 getReportContext()
    {
        return reportContext;
    }

    /**
     * Setter method for the reportContext property.
     */
    void setReportContext( ReportDocument2 p_reportDocument )
    {
        reportContext = p_reportDocument;
    }

    /**
     * Get the AreaPairInfo object for this pair.
     */
    public DatabaseTable getAreaPairInfo()
    {
        return areaPairInfo;
    }

    /**
     * Look for the section object of a definition, first in the primary sections and
     * then in the secondary sections.
     * 
     * @param p_definition
     *            A definition object.
     * @return The matching section object, or null if none is found.
     */
    FieldInsertFactory findSectionObject( FieldDefinition2 p_definition )
    {
        // The primary sections are searched first, so a match there hides any match in the
        // secondary sections.
        FieldInsertFactory l_object = primarySections
                .findSectionObject( p_definition );
        if ( l_object == null )
        {
            l_object = secondarySections
                    .findSectionObject( p_definition );
        }
        return l_object;
    }

    /**
     * @return -1 here; derived classes return their group level.
     */
    public int getGroupLevel()
    {
        return -1;
    }

    public boolean isPrimaryFlagSet()
    {
        return areaPairInfo.isPrimaryFlagSet();
    }

    public boolean isSecondaryFlagSet()
    {
        return areaPairInfo.isSecondaryFlagSet();
    }

    public boolean isFlagThree()
    {
        return areaPairInfo.isFlagThree();
    }

    public boolean isFlagFour()
    {
        return areaPairInfo.isFlagFour();
    }

    /**
     * @return The primary sections of the area.
     */
    public ReportAreaContext getPrimarySections()
    {
        return primarySections;
    }

    public ReportAreaContext getSecondarySections()
    {
        return secondarySections;
    }

    /**
     * A count of the primary sections in this area.
     */
    public int getPrimaryCount()
    {
        return primarySections.getCount();
    }

    public Formatting getPrimarySectionAt( int p_index )
    {
        return primarySections.getSectionAt( p_index );
    }

    /**
     * Searches only the primary sections; a secondary section gives whatever the primary context
     * returns for a missing element.
     */
    int indexOfPrimary( Formatting p_section )
    {
        return primarySections.indexOf( p_section );
    }

    public Formatting getPrimaryLast()
    {
        return primarySections.getLast();
    }

    /**
     * A count of the secondary sections in this area.
     */
    public int getSecondaryCount()
    {
        return secondarySections.getCount();
    }

    public Formatting getSecondarySectionAt( int p_index )
    {
        return secondarySections.getSectionAt( p_index );
    }

    public Formatting getSecondaryLast()
    {
        return secondarySections.getLast();
    }

    /**
     * Returns the index of a section in the primary or secondary sections.
     *
     * @param p_objRef
     * @param p_flagOne true to search the primary sections, otherwise false for
     *            secondary.
     */
    public int indexOfSection( Formatting p_objRef, boolean p_flagOne )
    {
        return ( p_flagOne == true ) ? primarySections.indexOf( p_objRef )
                : secondarySections.indexOf( p_objRef );
    }

    public boolean containsSection( Formatting p_objRef, boolean p_flagOne )
    {
        return ( p_flagOne == true ) ? primarySections.contains( p_objRef )
                : secondarySections.contains( p_objRef );
    }

    public boolean isSectionBefore( Formatting p_objRef, boolean p_flagOne )
    {
        return ( p_flagOne == true ) ? primarySections.isBefore( p_objRef )
                : secondarySections.isBefore( p_objRef );
    }

    public boolean containsPrimary( Formatting p_objRef )
    {
        return primarySections.contains( p_objRef );
    }

    public boolean isSecondaryBefore( Formatting p_objRef )
    {
        return secondarySections.isBefore( p_objRef );
    }

    /**
     * The section's own primary flag, not the caller, picks the context it joins; remove and
     * insert follow the same rule, so they must see the same flag value.
     */
    void addSection( Formatting p_formattingArea )
    {
        if ( p_formattingArea.isPrimarySection() )
        {
            primarySections.add( p_formattingArea );
        }
        else
        {
            secondarySections.add( p_formattingArea );
        }
    }

    void removeSection( Formatting p_formattingArea )
    {
        if ( p_formattingArea.isPrimarySection() )
        {
            primarySections.remove( p_formattingArea );
        }
        else
        {
            secondarySections.remove( p_formattingArea );
        }
    }

    void insertSection( Formatting p_formattingArea )
    {
        if ( p_formattingArea.isPrimarySection() )
        {
            primarySections.insert( p_formattingArea );
        }
        else
        {
            secondarySections.insert( p_formattingArea );
        }
    }

    /**
     * @return The number of free sections in the primary area.
     */
    public int getPrimaryFreeCount()
    {
        return primarySections.getFreeCount();
    }

    /**
     * @return The number of free sections in the secondary area.
     */
    public int getSecondaryFreeCount()
    {
        return secondarySections.getFreeCount();
    }

    /**
     * @return The section count of this area as computed by the report context.
     */
    public int getSectionCount()
    {
        return reportContext.getSectionCount( this );
    }

    /**
     * @return true if a section is present at any position.
     */
    public boolean hasAnySection()
    {
        // A negative index means any position, so this asks whether both contexts hold at least
        // one section.
        return hasSectionAt( -1 );
    }

    /**
     * @param p_sectionIndex
     *            The position of the section to be interogated, or a negative number if
     *            any section is to be counted.
     * @return true if a section is present at the given index.
     */
    public boolean hasSectionAt( int p_sectionIndex )
    {
        // Both contexts must report a section; an area with only primary sections gives false here
        // unless a subclass overrides this.
        return ( primarySections.hasSectionAt( p_sectionIndex ) && secondarySections
                .hasSectionAt( p_sectionIndex ) );
    }

    /**
     * @return true if all the primary and secondary sections are fixed.
     */
    public boolean isAllFixed()
    {
        return ( primarySections.isAllFixed() && secondarySections
                .isAllFixed() );
    }

    /**
     * @return true if the primary and secondary sections together make a visible area.
     */
    public boolean hasVisibleSection()
    {
        // The visible area needs one side visible and the other side visible or displayed. For
        // example, primary visible with secondary only displayed gives true, while both only
        // displayed gives false.
        boolean l_priLG = primarySections.hasVisibleSection();
        boolean l_secLG = secondarySections.hasVisibleSection();
        boolean l_priDG = primarySections.hasDisplayedSection();
        boolean l_secDG = secondarySections.hasDisplayedSection();

        // The two checks are not symmetric in form, but each side may supply the visible half and
        // the other side the displayed half.
        return ( ( ( l_priLG && ( l_secLG || l_secDG ) ) || ( l_secLG && l_priDG ) ) );
    }

    /**
     * @return true if all the primary and secondary sections are suppressed.
     */
    public boolean isAllSuppressed()
    {
        return ( primarySections.isAllSuppressed() && secondarySections
                .isAllSuppressed() );
    }

    boolean isPrimarySuppressed()
    {
        return primarySections.isAllSuppressed();
    }

    boolean isSecondarySuppressed()
    {
        return secondarySections.isAllSuppressed();
    }

    /**
     * Creates a new section for this area. Derived classes create their own section
     * kinds; this base implementation returns null.
     * 
     * @param p_flagMode
     *            true for a primary section, false for a secondary section.
     * @param p_startingCount
     *            The number of the new section.
     */
    Formatting createSection( boolean p_flagMode, int p_startingCount )
    {
        // Base areas create no sections; a caller must handle null unless the area is one of the
        // subclasses that override this.
        return null;
    }

    /**
     * Collects the references of the primary and secondary sections.
     * 
     * @param p_destination
     *            The set that receives the references.
     * @param p_collector
     *            The dependency collector.
     */
    public void collectReferences( Set p_destination, DependencyCollector p_collector )
    {
        // The null checks cover instances built by the empty constructor before their sections
        // have been read.
        if ( primarySections != null )
        {
            primarySections.collectReferences( p_destination, p_collector );
        }
        if ( secondarySections != null )
        {
            secondarySections.collectReferences( p_destination, p_collector );
        }
    }

    /**
     * Returns a description of the section area.
     * 
     * @return The description of the section area.
     */
    public String getDescription()
    {
        return getDescriptionText();
    }

    /**
     * Returns the description text of the section area.
     */
    public String getDescriptionText()
    {
        return "";
    }

    /**
     * @return true if this section area is part of a group, false if not.
     */
    public boolean isGroupArea()
    {
        return false;
    }

    /**
     * @return false here; derived classes may override this.
     */
    public boolean isSortable()
    {
        return false;
    }

    /**
     * Writes the format state of the area. Derived classes write their own area data
     * around it.
     */
    void writeArea( BinaryWriter p_destination,
            ReportDocument2 p_documentContext )
            throws ReportException,
            SerializationException
    {
        // Only the format state is written here; each subclass writes the start tag before it and
        // ends the tag after it.
        formatState.write( p_destination );
    }

    /**
     * <P>
     * Reads a new instance of the AreaPair class from the given stream. The derived
     * class is chosen by the tag that is read first.
     * </P>
     */
    static AreaPair readArea( BinaryReader p_source,
            ReportDocument2 p_documentContext )
            throws ReportException,
            SerializationException
    {
        // The first tag type picks the subclass; each subclass reader then reads the body of that
        // tagged record.
        RecordTag l_tag = p_source
                .readTag( new RecordTag() );

        AreaPair l_newSection = null;
        switch ( l_tag.tagType )
        {
        case 0x82: // report area
            l_newSection = ReportAreaPair.readArea( p_source,
                    p_documentContext );
            break;

        case 0x84: // page area
            l_newSection = PageAreaPair.readArea( p_source, p_documentContext );
            break;

        case 0x86: // detail area
            l_newSection = DetailAreaPair.readArea( p_source,
                    p_documentContext );
            break;

        case 0x88: // group area
            l_newSection = GroupAreaPair.readArea( p_source,
                    p_documentContext );
            break;

        // An unknown tag first fails the assertion and then throws, so no partly read area is
        // returned.
        default:
            Assertions
                    .check( false,
                            "Error loading area pair." );
            throw new ReportException( ReportDefinitionResources.getFactory(),
                    "ErrorLoadingAreaPair" );
        }
        return l_newSection;
    }

    /**
     * @return false here; derived classes may override this.
     */
    public boolean isRepeatable()
    {
        return false;
    }

    /**
     * @return false here; derived classes may override this.
     */
    public boolean hasGroupCondition()
    {
        return false;
    }

    /**
     * Sets the name for the section area. An existing name is not reset.
     */
    void updateAreaName()
    {
        ReportDocument2 document = getReportContext();

        Assertions
                .check( document != null );
        Assertions.check( formatState != null );

        String areaName = formatState.getName();

        // An existing name is only registered with the document.
        if ( ( areaName != null ) && ( areaName.length() > 0 ) )
        {
            document.addSectionName( areaName );
            return;
        }

        // The fixed default name is used until the document has named sections, and after that a
        // name built from the description.
        if ( !document.hasNamedSections() )
        {
            areaName = getDefaultName();
        }
        else
        {
            areaName = buildDefaultName();
        }

        // Set the area name.
        this.formatState.setName( areaName );

        // Register the new name with the document.
        document.addSectionName( areaName );

        // Only areas with the primary flag set become enabled, and only when a new name is
        // assigned here; initFormatState starts every area disabled.
        if ( isPrimaryFlagSet() )
        {
            formatState.setEnabled( true );
        }
    }

    /**
     * Gets the format state for this object.
     * 
     * @return The format state object.
     */
    AreaFormatState getFormatState()
    {
        return formatState;
    }

    /**
     * Produces a name for the section area from its description.
     * 
     * @return The name of the section area.
     */
    String buildDefaultName()
    {
        ReportDocument2 document = getReportContext();

        Assertions
                .check( document != null );
        return document.buildSectionName( getDescription() );
    }

    /**
     * Produces a fixed name for the section area.
     * 
     * @return The name for the section area.
     */
    String getDefaultName()
    {
        // The same fixed name for every base area; updateAreaName uses it only while the document
        // has no named sections.
        return "FormattedAreaPair";
    }

    /**
     * Initialize the format state object.
     */
    void initFormatState()
    {
        formatState = new AreaFormatState();
        // Areas start disabled; updateAreaName may enable an area later.
        formatState.setEnabled( false );
    }

    /**
     * Method to write the area info and the sections of this area.
     * 
     * @param p_destination
     *            A persistence stream that is open for writing.
     * @param p_documentContext
     *            The parent document context object.
     */
    void writeSections( BinaryWriter p_destination,
            ReportDocument2 p_documentContext )
            throws ReportException,
            SerializationException
    {
        // The order is area info, then primary, then secondary; readSections reads them back in
        // that same order.
        areaPairInfo.write( p_destination );
        primarySections.writeSections( p_destination,
                p_documentContext );
        secondarySections.writeSections( p_destination, p_documentContext );
    };

    /**
     * Reads the area info and the primary and secondary sections.
     */
    void readSections( BinaryReader p_source, ReportDocument2 p_documentContext )
            throws ReportException,
            SerializationException
    {
        // The context is set before the sections are read, since readSections receives this area
        // as the owner of the sections it builds.
        reportContext = p_documentContext;
        Assertions.check( reportContext != null );

        areaPairInfo = DatabaseTable
                .read( p_source );
        primarySections = ReportAreaContext
                .readSections( p_source, p_documentContext, this );
        secondarySections = ReportAreaContext
                .readSections( p_source, p_documentContext, this );
    }

    /**
     * Detail section pair layout.
     */
    public static class DetailAreaPair extends AreaPair
    {
        /**
         * Starts at 1 for new areas; loading replaces it with the stored value.
         */
        protected int detailIndex = 1;

        /**
         * Used only by readArea; the section contexts stay null until readBody calls readSections.
         */
        private DetailAreaPair()
        {
        }

        DetailAreaPair( ReportDocument2 p_documentContext )
        {
            super( new DatabaseTable( AreaKind.DETAIL, 0 ), p_documentContext );

            // Create a details section object to hold the implicit detail area.
            DetailSection l_section = new DetailSection( 0, primarySections );
            primarySections.add( l_section );
        }

        /**
         * Only the primary sections are checked in the detail area.
         *
         * @param p_sectionIndex
         *            The position of the section to be interogated, or a negative number
         *            if any section is to be counted.
         */
        public boolean hasSectionAt( int p_sectionIndex )
        {
            return ( primarySections.hasSectionAt( p_sectionIndex ) );
        }

        /**
         * Only the primary sections are checked in the detail area.
         */
        public boolean isAllFixed()
        {
            return ( primarySections.isAllFixed() );
        }

        /**
         * Only the primary sections are checked in the detail area.
         */
        public boolean hasVisibleSection()
        {
            return primarySections.hasVisibleSection();
        }

        /**
         * Create a new details section. It always belongs to the primary sections.
         */
        Formatting createSection(
            boolean p_flagMode, int p_startingCount )
        {
            DetailSection l_section;
            l_section = new DetailSection(
                p_startingCount, primarySections );
            return l_section;
        }

        public int getDetailIndex()
        {
            return detailIndex;
        }

        void setDetailIndex( int p_value )
        {
            detailIndex = p_value;
        }

        /**
         * Returns a flag to indicate if the area can be sorted against other area pairs.
         *
         * @return true if the area can be sorted, false if not.
         */
        public boolean isSortable()
        {
            // Detail areas can be sorted in every layout mode except RESTRICTED; group areas are
            // stricter and allow only STANDARD.
            return ( reportContext.getLayoutMode() != LayoutMode.RESTRICTED );
        }

        public boolean isAllSuppressed()
        {
            return ( primarySections.isAllSuppressed() );
        }

        public String getDescriptionText()
        {
            return ReportDefinitionResources.loadString( getReportContext().getLocale(),
                    "AREALDESCDETAIL" );
        }

        void writeArea( BinaryWriter p_destination,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Write the area start object
            p_destination.writeTag( 0x86, 0x700,
                    1 );

            // Write the detail index
            p_destination.writeInt( detailIndex );

            // Write out the format info
            super.writeArea( p_destination, p_documentContext );

            p_destination.endTag();

            // Write the subordinate sections associated with this detail area pair
            super.writeSections( p_destination, p_documentContext );

            // Write the area end object
            p_destination.writeTag( 0x87, 0x700,
                    0 );
            p_destination.endTag(); // area end tag
        }

        static AreaPair readArea( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            DetailAreaPair p_area = new DetailAreaPair();
            p_area.readBody( p_source, p_documentContext );
            return p_area;
        }

        void readBody( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // read the detail section index object
            detailIndex = p_source.readInt();
            // Read the format state of the area object
            if ( p_source.getRemainingLength() > 0 )
            {
                formatState.read( p_source );
            }
            p_source.endTag(); // end the area save tag
            super.readSections( p_source, p_documentContext );
            // The end tag must follow the sections; any other tag makes expectTag fail the load.
            p_source
                    .expectTag( 0x87, 0x700,
                            101 );
            p_source.endTag(); // end the area end save tag
        }

        /**
         * Returns true if the first detail section is flagged.
         */
        final boolean isFirstSectionFlagged()
        {
            DetailSection detailSection = ( DetailSection )getPrimarySectionAt( 0 );

            return detailSection.isFlagged();
        }

    }

    /**
     * A group area, with group header sections as primary sections and group footer
     * sections as secondary sections.
     */
    public static class GroupAreaPair extends AreaPair
    {
        /**
         * Final, so attachGroup copies values into this one object and never replaces it.
         */
        final GroupDefinition groupDefinition;

        boolean keepTogether = false;

        boolean repeatHeader = false;

        int groupNumber = 0;

        /**
         * Load a group area pair.
         *
         * @param p_dataReader
         *            The reader used as the load source.
         * @param p_context
         *            A back reference to the containing report context.
         *
         * @return The new initialized group area pair.
         */
        public static GroupAreaPair loadGroupArea(
                ReportDataReader p_dataReader, ReportDocument2 p_context )
                throws ReportException
        {
            // The load constructor skips the base constructor with arguments, so the section
            // contexts are null until readGroupArea builds them.
            GroupAreaPair l_area = new GroupAreaPair( p_context );
            l_area.readGroupArea( p_dataReader,
                    p_context.getFormulaContext() );
            return l_area;
        }

        /**
         * Creates an empty group area for loading.
         *
         * @param p_reportDocument
         *            The ReportDocument that contains the area pair.
         */
        private GroupAreaPair( ReportDocument2 p_reportDocument )
        {
            reportContext = p_reportDocument;
            groupDefinition = new GroupDefinition( p_reportDocument );
        }

        GroupAreaPair( int p_groupIndex, ReportDocument2 p_reportDocument )
        {
            super( new DatabaseTable( AreaKind.GROUP, p_groupIndex ),
                    p_reportDocument );
            groupDefinition = new GroupDefinition( p_reportDocument );

            // Create a group header and footer section and add them to the sections.
            GroupHeaderSectionArea l_header = new GroupHeaderSectionArea( 0, p_groupIndex,
                    primarySections );
            primarySections.add( l_header );

            GroupFooterSectionArea l_footer = new GroupFooterSectionArea( 0, p_groupIndex, secondarySections );
            secondarySections.add( l_footer );
        }

        /**
         * @return The internal group definition object for this group area object.
         */
        GroupDefinition getGroupDefinitionInternal()
        {
            return groupDefinition;
        }

        /**
         * @return The group settings object associated with this group area.
         */
        public GroupSettings getGroupDefinition()
        {
            return groupDefinition;
        }

        /**
         * Copies the given definition into the group definition of this area and
         * activates it.
         *
         * @param p_definition
         *            The group definition to copy.
         */
        void attachGroup( GroupDefinition p_definition )
        {
            // Copies the values so the caller's definition stays apart, then points the copy at
            // this area and marks it active.
            groupDefinition.copyFrom( p_definition );
            groupDefinition.setArea( this );
            groupDefinition.setActive( true );
        }

        /**
         * Compares the given group definition with the group definition of this area.
         *
         * @param definition
         *            A specification for a group to try to match.
         * @param sortMode
         *            true to ignore the direction
         * @param checkConditionOnly
         *            check only the condition field and not the whole group definition.
         * @return true if the given group definition matches this group.
         */
        boolean sameGroupAs( GroupDefinition definition,
                boolean sortMode, boolean checkConditionOnly )
        {
            // With checkConditionOnly set, the order index and direction are ignored. Fields are
            // compared by reference, not by equals.
            if ( checkConditionOnly )
            {
                boolean matches = ( groupDefinition.getConditionField() == definition
                        .getConditionField() );
                return matches;
            }
            else
            {
                // With sortMode set, areas that differ only in direction still count as the same
                // group.
                boolean matches = ( ( groupDefinition.getConditionField() == definition
                        .getConditionField() )
                        && ( groupDefinition.getOrderIndex() == definition
                                .getOrderIndex() ) && ( sortMode || ( groupDefinition
                        .getDirection() == definition.getDirection() ) ) );
                return matches;
            }

        }

        /**
         * Create a new group header or footer section.
         *
         * @param p_flagMode
         *            true for a header, false for a footer.
         * @param p_startingCount
         *            The number of the new section.
         * @return A prepared header/footer instance.
         */
        Formatting createSection(
            boolean p_flagMode, int p_startingCount )
        {
            // true makes a header in the primary sections, and false a footer in the secondary
            // sections, both with the current group index.
            if ( p_flagMode == true )
            {
                return new GroupHeaderSectionArea( p_startingCount,
                        getGroupIndex(), primarySections );
            }
            else
            {
                return new GroupFooterSectionArea( p_startingCount, getGroupIndex(),
                        secondarySections );
            }
        }

        void writeArea( BinaryWriter p_destination,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Write the area start object
            p_destination.writeTag( 0x88, 0x700,
                    1 );

            // Write the keep together and repeat header flags
            p_destination.writeBoolean( keepTogether );
            // Flags come first, then the group number as one byte, then the format state; readBody
            // reads them in that order.
            p_destination.writeBoolean( repeatHeader );

            // Write the group number
            p_destination.writeByte( groupNumber );

            // Write out the format info
            super.writeArea( p_destination, p_documentContext );

            p_destination.endTag(); // area format end tag

            // Write the subordinate sections associated with this group area pair
            super.writeSections( p_destination, p_documentContext );

            // Write the group definition
            groupDefinition.writeTo( p_destination, p_documentContext );

            // Write the area end object
            p_destination.writeTag( 0x89, 0x700,
                    0 );
            p_destination.endTag(); // area end tag
        }

        static AreaPair readArea( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Create and initialize area instance then return it
            GroupAreaPair p_area = new GroupAreaPair(
                    p_documentContext );
            p_area.readBody( p_source, p_documentContext );
            return p_area;
        }

        void readBody( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Read the keep together and repeat header flags
            this.keepTogether = p_source.readBoolean();
            this.repeatHeader = p_source.readBoolean();

            // Read the group number, if present
            if ( p_source.getRemainingLength() > 0 )
            {
                this.groupNumber = p_source
                        .readByte();
            }
            // A negative byte read from the stream is clamped to 0, as setGroupNumber does.
            if ( this.groupNumber < 0 )
            {
                this.groupNumber = 0;
            }

            // Read the format state of the area object
            if ( p_source.getRemainingLength() > 0 )
            {
                formatState.read( p_source );
            }
            p_source.endTag(); // end the area save tag

            // read the group header and footer sections
            super.readSections( p_source, p_documentContext );

            // read the group definition
            this.groupDefinition.readLegacyFrom( p_source, p_documentContext,
                    this );

            // Loaded definitions are always active, as attachGroup makes them for new areas.
            this.groupDefinition.setActive( true );

            p_source.expectTag( 0x89, 0x700, 101 );
            p_source.endTag(); // end the area end
        }

        /**
         * Returns a flag indicating if a group area is sortable against another group
         * area.
         *
         * @return true if the group is sortable against another group area.
         */
        public boolean isSortable()
        {
            // Only sortable in the standard layout mode and when the group options
            // allow it.
            if ( reportContext.getLayoutMode() != LayoutMode.STANDARD )
            {
                return false;
            }
            return reportContext.getGroupOptions().isSortingEnabled();
        }

        /**
         * @return true.
         */
        public boolean isGroupArea()
        {
            return true;
        }

        /**
         * @return The group index plus one.
         */
        public int getGroupLevel()
        {
            // Group index 0 gives level 1; the report area returns 0 and the base class returns
            // -1.
            return ( this.areaPairInfo.getGroupIndex() + 1 );
        }

        /**
         * @return The zero based group index of this area.
         */
        public int getGroupIndex()
        {
            return areaPairInfo.getGroupIndex();
        }

        /**
         * Sets the group index of this area and of its sections.
         *
         * @param p_groupNumber
         *            The group index that is to be used for this section.
         */
        void setGroupIndex( int p_groupNumber )
        {
            // The area info is replaced, not changed in place, and keeps the same area kind.
            this.areaPairInfo = new DatabaseTable(
                    areaPairInfo.getAreaKind(), p_groupNumber );

            // Put the group number on sections.
            primarySections.setGroupIndex( p_groupNumber );
            secondarySections.setGroupIndex( p_groupNumber );

            groupDefinition.setArea( this );
        }

        String formatSortedDescription( String p_kindDesc )
        {
            return buildSortDescription( p_kindDesc, ReportStyleType.SECOND );
        }

        String formatAscendingDescription( String p_kindDesc )
        {
            return buildSortDescription( p_kindDesc, ReportStyleType.FIRST );
        }

        String buildGroupLabel()
        {
            // The message shows a 1-based number, so index 0 shows as group 1.
            String string = ReportDefinitionResources.loadMessage( getReportContext()
                    .getLocale(), "GROUPN",
                    ( getGroupIndex() + 1 ) );
            // A missing resource gives an empty label rather than a sort description.
            if ( ( string == null ) || ( string.length() == 0 ) )
            {
                return "";
            }
            return formatAscendingDescription( string );
        }

        /**
         * Builds a group description from the given text, the condition field's formula
         * name and the sort direction.
         *
         * @param p_kindDesc
         */
        String formatDirectionDescription( String p_kindDesc )
        {
            SortOrder l_directionKind = groupDefinition.getDirection();

            String l_dirDesc = null;

            // Codes 0 to 3 map to the four direction strings; any other code fails the assertion
            // and gives an empty result.
            switch ( l_directionKind.getCode() )
            {
            case 0:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "ASCENDINGDIRECTION" );
                break;
            case 1:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "DESCENDINGDIRECTION" );
                break;
            case 2:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "ORIGINALORDERDIRECTION" );
                break;
            case 3:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "SPECIFIEDORDERDIRECTION" );
                break;
            default:
                Assertions
                        .check( false, "Unexpected SortDirection" );
                l_dirDesc = "";
                break;
            }

            if ( ( l_dirDesc == null ) || ( l_dirDesc.length() == 0 ) )
            {
                return "";
            }

            // get the field name
            String l_fieldName = null;

            // A missing condition field is shown with the unknown-field text instead of failing.
            if ( groupDefinition.getConditionField() == null )
            {
                l_fieldName = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "UNKNOWNFIELD" );
            }
            else
            {
                l_fieldName = groupDefinition.getConditionField()
                        .getFormulaName();
            }

            // if we don't have a field name just return an empty string
            if ( ( l_fieldName == null ) || ( l_fieldName.length() == 0 ) )
            {
                return "";
            }

            // return the group description string
            return ReportDefinitionResources.loadMessage( getReportContext()
                    .getLocale(), "GROUPDESCNOCOND", new Object[]
            { p_kindDesc, l_fieldName, l_dirDesc } );
        }

        /**
         * @return The keep together flag for this group level.
         */
        public boolean isKeepTogether()
        {
            return keepTogether;
        }

        void setKeepTogether( boolean p_printContiguously )
        {
            this.keepTogether = p_printContiguously;
        }

        /**
         * @return The repeat header flag for this group level.
         */
        public boolean isRepeatHeader()
        {
            return repeatHeader;
        }

        /**
         * @param p_reprintRepeatedHeaders
         */
        void setRepeatHeader( boolean p_reprintRepeatedHeaders )
        {
            this.repeatHeader = p_reprintRepeatedHeaders;
        }

        /**
         * @return The group number of this area.
         */
        public int getGroupNumber()
        {
            return groupNumber;
        }

        /**
         * Sets the group number; negative values are stored as zero.
         *
         * @param p_groupNumber
         *            The group number for the group that this section area is associated
         *            with.
         */
        void setGroupNumber( int p_groupNumber )
        {
            this.groupNumber = ( p_groupNumber < 0 ) ? 0 : p_groupNumber;
        }

        /**
         * @return True if the group definition is hierarchical.
         */
        public boolean isRepeatable()
        {
            return groupDefinition.isHierarchical();
        }

        public String getDescription()
        {
            return buildDescription( ReportStyleType.SECOND );
        }

        public String getDescriptionText()
        {
            return buildDescription( ReportStyleType.FIRST );
        }

        /**
         * @return The label of this group area with its group number.
         */
        String buildGroupAreaLabel()
        {
            String l_descriptionText = ReportDefinitionResources.loadMessage(
                    getReportContext().getLocale(),
                    "AREALDESCGROUP", ( getGroupIndex() + 1 ) );

            return l_descriptionText;
        }

        /**
         * Collects the references of the group definition and of the sections.
         *
         * @param p_destination
         *            The set that receives the references.
         * @param p_collector
         *            The dependency collector.
         */
        public void collectReferences( Set p_destination, DependencyCollector p_collector )
        {
            groupDefinition.collectFields( p_destination,
                    p_collector );
            super.collectReferences( p_destination, p_collector );
        }

        /**
         * @return True if the group definition is hierarchical.
         */
        public boolean hasGroupCondition()
        {
            return groupDefinition.isHierarchical();
        }

        /**
         * Builds the ui representation of the section area.
         *
         * @param p_descKind
         *            Selects how the condition field is named.
         * @return A string containing a ui representation of the group.
         */
        private String buildDescription( ReportStyleType p_descKind )
        {
            // The label takes a 1-based group number; the suffix below depends on the description
            // kind.
            String l_descriptionText = ReportDefinitionResources.loadMessage(
                    getReportContext().getLocale(),
                    "AREALDESCGROUP", ( getGroupIndex() + 1 ) );

            // Kind 0 uses the formula name with direction text, kind 1 the formula-name sort
            // description, and kind 2 the display-name sort description.
            switch ( p_descKind.getValue() )
            {
            case 0:
                l_descriptionText += formatDirectionDescription( "" );
                break;

            case 1:
                l_descriptionText += formatAscendingDescription( "" );
                break;

            case 2:
                l_descriptionText += formatSortedDescription( "" );
                break;

            default:
                Assertions.checkWithMessage( false, "Unexpected DescriptionKind" );
                l_descriptionText += "";
                break;
            }

            return l_descriptionText;
        }

        /**
         * This builds a formatted sort description.
         *
         * @param p_kindDesc
         * @param p_descKind
         */
        private String buildSortDescription( String p_kindDesc,
                ReportStyleType p_descKind )
        {
            SortOrder l_directionKind = groupDefinition.getDirection();
            String l_dirDesc = null;

            // get the string that describes the direction
            switch ( l_directionKind.getCode() )
            {
            case 0:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "ASCENDINGDIRECTION" );
                break;

            case 1:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "DESCENDINGDIRECTION" );
                break;

            case 2:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "ORIGINALORDERDIRECTION" );
                break;

            case 3:
                l_dirDesc = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "SPECIFIEDORDERDIRECTION" );
                break;

            default:
                Assertions
                        .check( false, "Unexpected SortDirection" );
                l_dirDesc = "";
            }

            // if we don't have a direction description, we cannot display a group
            // description
            if ( ( l_dirDesc == null ) || ( l_dirDesc.length() == 0 ) )
            {
                return "";
            }

            // get the field name. The descKind parameter selects how it is named.
            String l_fieldName = "";

            com.dranetor.reports.common.value.ValueType l_resultType;

            if ( groupDefinition.getConditionField() == null )
            {
                l_fieldName = ReportDefinitionResources.loadString( getReportContext()
                        .getLocale(), "UNKNOWNFIELD" );
                // With no condition field the type is UNDEFINED, so the switch below uses the
                // no-condition message.
                l_resultType = com.dranetor.reports.common.value.ValueType.UNDEFINED;
            }
            else
            {
                // Kind 0 names the field by base name, 1 by formula name and 2 by display name.
                switch ( p_descKind.getValue() )
                {
                case 0:
                    l_fieldName = groupDefinition.getConditionField()
                            .getBaseName();
                    break;

                case 1:
                    l_fieldName = groupDefinition.getConditionField()
                            .getFormulaName();
                    break;

                case 2:
                    l_fieldName = groupDefinition.getConditionField()
                            .getDisplayName();
                    break;

                default:
                    Assertions.checkWithMessage( false, "Unexpected DescriptionKind" );
                    break;
                }

                l_resultType = groupDefinition.getConditionField()
                        .getDefaultFormat();
            }

            // if we don't have a field name just return an empty string
            if ( ( l_fieldName == null ) || ( l_fieldName.length() == 0 ) )
            {
                return "";
            }

            // return the group description string
            switch ( l_resultType.getTypeCode() )
            {
            case 9:
                if ( groupDefinition.getDirection() != SortOrder.SPECIFIED_ORDER )
                {
                    return ReportDefinitionResources.loadMessage( getReportContext()
                            .getLocale(),
                            "GROUPDESCWITHCOND", new Object[]
                            { p_kindDesc, l_fieldName,
                              "",
                                    l_dirDesc } );
                }

            case 8:
                if ( groupDefinition.getDirection() == SortOrder.ORIGINAL_ORDER )
                {
                    return ReportDefinitionResources.loadMessage( getReportContext()
                            .getLocale(),
                            "GROUPDESCWITHCOND", new Object[]
                            { p_kindDesc, l_fieldName,
                              "",
                                    l_dirDesc } );
                }

            default:
                return ReportDefinitionResources.loadMessage( getReportContext()
                        .getLocale(),
                        "GROUPDESCNOCOND", new Object[]
                        { p_kindDesc, l_fieldName, l_dirDesc } );
            }
        }

        /**
         * @return true - it is a group area.
         */
        final boolean isGroupHeaderArea()
        {
            return true;
        }

        /**
         * Writes the class name, the area info, the sections, the group flags and the
         * format state.
         *
         * @param p_destination
         *            A persistence stream that is open for writing.
         */
        void writeGroupArea( XmlWriter p_destination )
                throws ReportException,
                SerializationException
        {
            // Writes the class name first, then the area info and sections, then the flags and
            // format state; readGroupArea reads these fields in the same order.
            p_destination.writeString( getClass().getName() );

            DatabaseTable.write( p_destination,
                    areaPairInfo );

            this.primarySections.write( p_destination );
            this.secondarySections.write( p_destination );

            p_destination.writeBoolean( keepTogether );
            p_destination.writeBoolean( repeatHeader );
            p_destination.writeByte( groupNumber );
            this.formatState.write( p_destination );
        }

        /**
         * Reads the properties written by {@link #writeGroupArea}.
         *
         * @param p_source
         *            The reader used as the load source.
         * @param formulaContext
         *            The formula context of the report.
         */
        void readGroupArea( ReportDataReader p_source, FormulaContext2 formulaContext )
                throws ReportException,
                SerializationException
        {
            // The context of the contexts created below is null; setAreaPair then ties them to
            // this area.
            p_source.beginObject();

            // Base instance type properties
            this.areaPairInfo = DatabaseTable.read( p_source );
            // The load constructor leaves the sections null, so empty contexts are created before
            // reading into them.
            if ( this.primarySections == null )
            {
                this.primarySections = new ReportAreaContext( null, null );
            }
            if ( this.secondarySections == null )
            {
                this.secondarySections = new ReportAreaContext( null, null );
            }
            this.primarySections.read( p_source, formulaContext );
            this.primarySections.setAreaPair( this );

            this.secondarySections.read( p_source, formulaContext );
            this.secondarySections.setAreaPair( this );

            this.keepTogether = p_source.readBoolean();
            this.repeatHeader = p_source.readBoolean();
            // Unlike readBody, the group number is not clamped here, so a negative byte stays
            // negative.
            this.groupNumber = p_source.readByte();

            // Read the format state of the area object
            formatState.read( p_source );
        }
    }

    /**
     * Report header and footer area.
     * 
     */
    public static class ReportAreaPair extends AreaPair
    {
        private ReportAreaPair()
        {
        }

        ReportAreaPair( ReportDocument2 p_documentContext )
        {
            super( new DatabaseTable(
                AreaKind.REPORT, 0 ), p_documentContext );

            // Create an RH and RF and add them to the sections.
            ReportHeaderSection l_header = new ReportHeaderSection( 0, primarySections );
            primarySections.add( l_header );

            ReportFooterSection footer = new ReportFooterSection(
                0, secondarySections );
            secondarySections.add( footer );
        }

        public int getGroupLevel()
        {
            // The report area is level 0, below every group level, which starts at 1.
            return 0;
        }

        /**
         * Create a new instance of the section.
         */
        Formatting createSection(
            boolean p_flagMode, int p_startingCount )
        {
            if ( p_flagMode == true )
            {
                return new ReportHeaderSection( p_startingCount,
                        primarySections );
            }
            else
            {
                return new ReportFooterSection( p_startingCount,
                        secondarySections );
            }
        }

        public String getDescriptionText()
        {
            return ReportDefinitionResources.loadString( getReportContext().getLocale(),
                    "AREALDESCREPORT" );
        }

        void writeArea( BinaryWriter p_destination,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Write the area start object
            p_destination.writeTag( 0x82, 0x700,
                    1 );

            // Write out the format info
            super.writeArea( p_destination, p_documentContext );
            p_destination.endTag();

            // Write the subordinate sections associated with this report area pair
            super.writeSections( p_destination, p_documentContext );

            // Write the area end object
            p_destination.writeTag( 0x83, 0x700,
                    0 );
            p_destination.endTag(); // area end tag
        }

        static AreaPair readArea( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            ReportAreaPair p_area = new ReportAreaPair();
            p_area.readBody( p_source, p_documentContext );
            return p_area;
        }

        void readBody( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Read the format state of the area object
            if ( p_source.getRemainingLength() > 0 )
            {
                formatState.read( p_source );
            }
            p_source.endTag(); // end the area save tag
            super.readSections( p_source, p_documentContext );
            // The end tag must follow the sections, or the load fails.
            p_source
                    .expectTag( 0x83, 0x700,
                            101 );
            p_source.endTag(); // end the area end save tag
        }

        /**
         * Returns if this object is a Report area.
         * 
         * @return true, since it is a report area.
         */
        final boolean isReportArea()
        {
            return true;
        }
    }

    /**
     * Page Header and Footer area.
     */
    public static class PageAreaPair extends AreaPair
    {
        private PageAreaPair()
        {
        }

        PageAreaPair( ReportDocument2 p_documentContext )
        {
            super( new DatabaseTable(
                AreaKind.PAGE, 0 ), p_documentContext );

            // Create a PH and PF and add them to the sections.
            PageHeaderSection l_header = new PageHeaderSection( 0, primarySections );
            primarySections.add( l_header );

            PageFooterSection footer = new PageFooterSection(
                0, secondarySections );
            secondarySections.add( footer );
        }

        /**
         * Create a new instance of the section.
         */
        Formatting createSection(
            boolean p_flagMode, int p_starterCount )
        {
            if ( p_flagMode == true )
            {
                return new PageHeaderSection( p_starterCount,
                        primarySections );
            }
            else
            {
                return new PageFooterSection(
                        p_starterCount, secondarySections );
            }
        }

        public String getDescriptionText()
        {
            return ReportDefinitionResources.loadString( getReportContext().getLocale(),
                    "AREALDESCPAGE" );
        }

        void writeArea( BinaryWriter p_destination,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Write the area start object
            p_destination.writeTag( 0x84, 0x700,
                    1 );

            // Write out the format info
            super.writeArea( p_destination, p_documentContext );
            p_destination.endTag(); // area format end tag

            // Write the subordinate sections associated with this page area pair
            super.writeSections( p_destination, p_documentContext );

            // Write the area end object
            p_destination.writeTag( 0x85, 0x700,
                    0 );
            p_destination.endTag(); // area end tag
        }

        static AreaPair readArea( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            PageAreaPair p_area = new PageAreaPair();
            p_area.readBody( p_source, p_documentContext );
            return p_area;
        }

        void readBody( BinaryReader p_source,
                ReportDocument2 p_documentContext )
                throws ReportException,
                SerializationException
        {
            // Read the format state of the area object
            if ( p_source.getRemainingLength() > 0 )
            {
                formatState.read( p_source );
            }
            p_source.endTag(); // end the area save tag
            super.readSections( p_source, p_documentContext );
            p_source
                    .expectTag( 0x85, 0x700,
                            101 );
            p_source.endTag(); // end the area end save tag
        }

        /**
         * Returns if this object is a page area.
         * 
         * @return true, since it is a page area.
         */
        final boolean isPageArea()
        {
            return true;
        }
    }
}
