/*
 * Reads one record of summary strings from a report archive and serves them through named getters
 * backed by a TagNames instance. The constructor is private and only load creates instances, so
 * data is set whenever a caller holds a header. readFields rejects any record whose category
 * string does not start with 'z', and reads a description only when the record holds more bytes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.sofa.ISCOCube;
import com.dranetor.sofa.ISCOSOFADocument;

class ReportFileHeader
{
    static final byte[] headerSeedA;
    static final byte[] headerSeedB;
    private ISCOCube cube = null;
    private ISCOSOFADocument document = null;
    private TagNames data = null;
    private String description;

    private ReportFileHeader()
    {
    }

    String getTitle()
    {
        return this.data.tagFourth;
    }

    String getSubject()
    {
        return this.data.tagThird;
    }

    String getKeywords()
    {
        return this.data.tagSecond;
    }

    String getCompany()
    {
        return this.data.tagFifth;
    }

    String getComments()
    {
        return this.data.tagFirst;
    }

    String getCategory()
    {
        return this.data.tagSixth;
    }

    String getTemplate()
    {
        return this.data.tagSeventh;
    }

    String getManager()
    {
        return this.data.tagEighth;
    }

    TagNames getData()
    {
        return this.data;
    }

    static ReportFileHeader load(ITslvInputRecordArchive reader) throws ArchiveException, ReportException
    {
        ReportFileHeader header = new ReportFileHeader();
        header.readFields(reader);
        return header;
    }

    private void readFields(ITslvInputRecordArchive reader) throws ArchiveException, ReportException
    {
        reader.loadRecord(106, 1792, 101);
        // The seven strings are read in this fixed order; swapping any two lines would shift the
        // values into the wrong properties.
        String comments = reader.loadString();
        String keywords = reader.loadString();
        String subject = reader.loadString();
        String name = reader.loadString();
        String company = reader.loadString();
        String template = reader.loadString();
        String category = reader.loadString();
        // Only category strings starting with 'z' come from a supported file version.
        if (category.charAt(0) != 'z')
            throw new ReportException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
        // Checks that decoding and then re-encoding the category yields the same string.
        CrystalAssert.check(category.equals(ReportTextCodec.encode(ReportTextCodec.decode(category))));
        this.data = new TagNames(category, keywords, subject, comments, name, company, template, "");
        // The description is optional: it is read only when bytes remain in the record and
        // otherwise stays null.
        if (reader.getNBytesLeftInRecord() > 0)
            this.description = reader.loadString();
        // Skips any unread bytes so the reader ends at the record boundary.
        reader.skipRestOfRecord();
    }

    /**
     * Fills the two static seed arrays once, when the class is loaded.
     */
    static
    {
        byte[] tmpHeaderData = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        headerSeedA = tmpHeaderData;
        tmpHeaderData = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0};
        headerSeedB = tmpHeaderData;
    }
}
