/*
 * A group header area in the report layout: a Formatting whose section code is marked as a group
 * header and group area. It saves itself as an opening record 151 that holds the base content,
 * then the base details, then an empty closing record 152. read mirrors that order through the
 * private constructor and readContent. The area always reports itself as repeatable and kept
 * together. Its text comes from localized messages that combine the one-based group number with
 * the group's description; buildDescription then passes that text through one formatting method of
 * the group area pair, chosen by the style value.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.format.AreaKind;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class GroupHeaderSectionArea extends Formatting
{
    /**
     * Used only by read: it sets the kind and group flag and leaves all other state to
     * readContent.
     */
    private GroupHeaderSectionArea ()
    {
        super ();
        sectionCode.setAreaKind (AreaKind.GROUP_HEADER);
        sectionCode.setGroupArea (true);
    }

    GroupHeaderSectionArea (int index, int n8, ReportAreaContext ctx)
    {
        super (new SectionCode (AreaKind.GROUP_HEADER, n8, true, index), ctx);
    }

    /**
     * Copies this area under a new index, keeping its group number and area context.
     */
    Formatting withIndex (int index)
    {
        return new GroupHeaderSectionArea (index, getGroupNumber (), areaContext);
    }

    boolean isRepeatable ()
    {
        return true;
    }

    boolean isKeepTogether ()
    {
        return true;
    }

    void writeContent (ITslvOutputRecordArchive writer, ReportDocument2 owner)
        throws ReportException, ArchiveException
    {
        // The write order here must match readContent exactly: the opening record, the details
        // outside it, then the closing record.
        writer.startRecord (151, 1792, 4);
        super.writeContent (writer, owner);
        writer.endRecord ();
        super.writeDetails (writer, owner);
        writer.startRecord (152, 1792, 0);
        writer.endRecord ();
    }

    static Formatting read (ITslvInputRecordArchive reader, ReportDocument2 owner, ReportAreaContext areaContext)
        throws ReportException, ArchiveException
    {
        GroupHeaderSectionArea groupHeaderSectionArea = new GroupHeaderSectionArea ();
        groupHeaderSectionArea.readContent (reader, owner, areaContext);
        return groupHeaderSectionArea;
    }

    void readContent (ITslvInputRecordArchive reader, ReportDocument2 owner, ReportAreaContext areaContext)
        throws ReportException, ArchiveException
    {
        // The context is assigned before any base reading is done.
        this.areaContext = areaContext;
        CrystalAssert.check (areaContext != null);
        super.readAreaContent (reader, owner);
        // Skipping the rest of the opening record discards any fields the base read did not
        // consume.
        reader.skipRestOfRecord ();
        super.readDetails (reader, owner);
        // The closing record must be 152, matching what writeContent emits.
        reader.loadRecord (152, 1792, 101);
        reader.skipRestOfRecord ();
    }

    String getTitleWithText (String s)
    {
        return buildDescription (ReportStyleType.SECOND, s);
    }

    String getSummaryWithText (String s)
    {
        return buildDescription (ReportStyleType.FIRST, s);
    }

    public String getDescription ()
    {
        return buildDescription (ReportStyleType.NONE, null);
    }

    public String getHeaderText ()
    {
        // The group number is shown one-based, so group 0 appears as 1.
        return ReportDefinitionResources.loadMessage (getOwnerDocument ().getLocale (), "SECABBRGROUPHDR", new Object [] {
            new Integer (getGroupNumber () + 1),
                describeGroup (null)
        });
    }

    private String buildDescription (ReportStyleType style, String title)
    {
        CrystalAssert.check (getAreaPair ().isFlagThree (), "Failed Assert: getAreaPair ().isGroupArea ()");
        // The cast relies on the assertion above; a pair that is not a GroupAreaPair throws
        // ClassCastException here.
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)getAreaPair ();
        String text = ReportDefinitionResources.loadMessage (getOwnerDocument ().getLocale (),
            "SECLDESCGROUPHDR",
            new Object [] {
                new Integer (getGroupNumber () + 1),
                    describeGroup (title)
            });
        // Style values 0, 1 and 2 each pick one formatting method; any other value fails the
        // assertion and returns the unformatted text.
        switch (style.getValue ())
        {
            case 0:
                return groupAreaPair.formatDirectionDescription (text);
            case 1:
                return groupAreaPair.formatAscendingDescription (text);
            case 2:
                return groupAreaPair.formatSortedDescription (text);
            default:
                CrystalAssert.check (false, "Unexpected DescriptionKind");
                return text;
        }

    }

}
