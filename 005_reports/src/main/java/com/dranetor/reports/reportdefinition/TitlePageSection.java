package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.area.AreaType;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.util.Locale;

/**
 * The section of the title page.
 */

class TitlePageSection extends ObjectSource
{
    /**
     * Initializes the internal data members.
     */

    private TitlePageSection()
    {
        // Used only by loadSection, which has no AreaPair2 to pass. A title page section is a
        // leading PAGE section; initialize fills in everything else.
        sectionFormat.setAreaType(AreaType.PAGE);
        sectionFormat.setLeading(true);
    }

    /**
     * The public constructor.
     */

    TitlePageSection(int level, Area exposed)
    {
        // true marks the section as leading, matching the flag the reading constructor sets.
        super(new AreaPair2(AreaType.PAGE, 0, true, level), exposed);
    }

    /**
     * Creates a new section of this kind at the given level.
     */

    ObjectSource createForLevel(int level)
    {
        // The new section shares this section's owner area.
        return new TitlePageSection(level, owner);
    }

    /**
     * Returns if this section is ever printable
     */

    boolean isPrintable()
    {
        return true;
    }

    boolean isCopyable()
    {
        return true;
    }

    /**
     * Writes the section to the stream.
     * @param listener Points to the report stream controlling all I/O
     * @param document The document currently being saved
     * @throws ReportException
     */

    void writeSection(ITslvOutputRecordArchive listener,
                      ReportDocument document) throws ReportException, ArchiveException
    {
        // Write order is this header, the base section data, endRecord, the objects, then a
        // closing 0x8E record with no content. initialize reads in the same order.
        listener.writeRecordHeader(0x8D, 0x700, 4);

        //our base implementation
        super.writeSection(listener, document);

        //indicate that the section specifics follow
        listener.skipRestOfRecord();

        //the members of this report can now define themselves
        super.writeObjects(listener, document);

        listener.writeRecordHeader(0x8E, 0x700, 0);

        listener.skipRestOfRecord();
    }

    /**
     * Loads a title page section from a given ITslvInputRecordArchive.
     * @param listener The input stream to load from
     * @param document The document
     */
    static ObjectSource loadSection( ITslvInputRecordArchive listener,
                    ReportDocument document,
                    Area exposed)
                    throws ReportException, ArchiveException
    {
        //
        // create a new Section and load it from the stream
        //
        TitlePageSection retValue = new TitlePageSection();
        retValue.initialize(listener, document,exposed);
        return retValue;
    }

    /**
     * Configures this new instance based on the given ReportInputstream.
     * @param listener   The input stream to load from
     * @throws ReportException
     */
    void initialize(ITslvInputRecordArchive  listener,
                    ReportDocument document,
                    Area exposed) throws ReportException, ArchiveException
    {
        // owner must be set before readSection runs, and the assertion rejects a null area.
        owner = exposed;

        Assertions.check(owner != null);

        super.readSection(listener, document);

        //the section specific information
        listener.skipRestOfRecord();

        //load the objects using our base implementation
        super.readObjects(listener, document);

        //validate the block layer
        listener.loadRecord(0x8E, 0x700, 101);

        listener.skipRestOfRecord();
    }
    /**
     * Return the localized description of this section, based on the level.
     * @return ReturnValue
     */
    String formatName(String levelString)
    {
        // The level text passes through formatLevel before it is placed into the localized
        // description.
        String formatString = "SECLDESCTITLEPAGE";
        Locale l = getDocument().getLocale();
        return ReportDefinitionResources.loadMessage (l,
                                                formatString,
                                                formatLevel(levelString));
    }

    /**
     * Returns the name of this section.
     *
     * @return String The name
     */
    public String getPrefix()
    {
        String retValue = getName();
        return retValue;
    }

    /**
     * Returns the localized abbreviation of this kind of section.
     *
     * @return String The kind name
     */
    public String getKindName()
    {
        String formatString = "SECABBRTITLEPAGE";
        Locale l = getDocument().getLocale();
        // null is passed where formatName passes the level text.
        return ReportDefinitionResources.loadMessage (l,
                                                     formatString,
                                                     formatLevel(null));
    }
}
