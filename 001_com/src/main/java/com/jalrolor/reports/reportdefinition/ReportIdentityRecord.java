/*
 * Reads and writes a report's identity record, type 106, as seven strings in a fixed order
 * followed by a custom name. Instances come only from load, which creates an empty record and
 * fills it from the archive. writeRecord stores the same fields in the same order, so the two
 * methods must change together.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.ReportVersionException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Identity record of a report: its descriptive strings, its encoded identifier and an optional custom name.
 */
class ReportIdentityRecord
{
    private ReportIdentityInfo info;
    /**
     * Set by readRecord; empty when the record ends after the identifier.
     */
    private String customName;

    private ReportIdentityRecord()
    {
        info = null;
    }

    ReportIdentityInfo getInfo()
    {
        return info;
    }

    static ReportIdentityRecord load(ITslvInputRecordArchive ar)
            throws ArchiveException,
            SaveLoadException
    {
        ReportIdentityRecord reportIdentityRecord = new ReportIdentityRecord();
        reportIdentityRecord.readRecord(ar);
        return reportIdentityRecord;
    }

    private void readRecord(ITslvInputRecordArchive ar)
            throws ArchiveException,
            SaveLoadException
    {
        ar.startRecord(106, 1792, 101);
        String author = ar.loadString();
        String title = ar.loadString();
        String subject = ar.loadString();
        String template = ar.loadString();
        String comments = ar.loadString();
        String keywords = ar.loadString();
        String identifier = ar.loadString();

        // The identifier must begin with 'z', otherwise the report is refused as an unsupported
        // version; an empty identifier makes charAt throw StringIndexOutOfBoundsException before
        // this test.
        if((identifier.charAt(0) != 'z'))
            throw new ReportVersionException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");

        // decode and re-encode the identifier, then compare as a form of validation
        CrystalAssert.assertTrue(identifier.equals(ObfuscatedStringCodec.encodeString(ObfuscatedStringCodec.decodeString(identifier))));

        info = new ReportIdentityInfo(identifier, title, subject, author, template, comments, keywords, "");

        // A record may end after the identifier, so the custom name is read only when the record
        // still has data left, and is empty otherwise.
        customName = ar.getRemainingRecordLength() > 0
                ? ar.loadString()
                : "";
        ar.endRecord();
    }

    void writeRecord(ITslvOutputRecordArchive archive)
            throws ArchiveException
    {
        // Always writes the custom name, so a record written here carries all eight strings.
        archive.startRecord(106, 1792, 2);
        archive.storeString(info.getAuthor());
        archive.storeString(info.getTitle());
        archive.storeString(info.getSubject());
        archive.storeString(info.getTemplate());
        archive.storeString(info.getComments());
        archive.storeString(info.getKeywords());

        archive.storeString(info.getIdentifier());
        archive.storeString(customName);

        archive.endRecord();
    }

    private static final byte scrambleTableA[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0
    };

private static final byte scrambleTableB[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0
    };
}
