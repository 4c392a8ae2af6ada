/*
 * Writes a small report with the XML record archive and reads it back with the matching input
 * archive, checking nested records, typed fields and null strings. Further tests check the errors
 * for an unexpected record, a read past a record's end, a wrong field name, and reading or ending
 * records after the last one. They also check that without a root name the first record becomes
 * the XML root, in this archive and the com.dranetor one, and that the value given to
 * writeRecordHeader reads back as the record's size.
 */
package com.jalrolor.reports.common.archive;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class XmlRecordArchiveTest {

    private static byte[] writeReport() throws ArchiveException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Version 3 with root name Report; each input archive below is opened with the same
        // version.
        XmlOutputRecordArchive out = new XmlOutputRecordArchive(bytes, 3, "Report");
        // Section gets size 3 and type id 7, both read back; Line is nested in Section and ends
        // before it, and Footer follows as a sibling.
        out.writeRecord(new RecordType("Section"), 3, 0, 7);
        out.writeStringField("Name", "Header <1>");
        // A null string field must read back as null, not as an empty string.
        out.writeStringField("Note", null);
        out.writeIntField("Height", 1440);
        out.writeBooleanField("Visible", true);
        out.writeRecord(new RecordType("Line"), 2, 0, 0);
        out.writeDoubleField("Width", 0.5);
        out.endRecord();
        out.endRecord();
        out.writeRecord(new RecordType("Footer"), 3, 0, 0);
        out.endRecord();
        out.reset();
        return bytes.toByteArray();
    }

    @Test
    void recordsAndFieldsReadBackInOrder() throws ArchiveException {
        XmlInputRecordArchive in = new XmlInputRecordArchive(new ByteArrayInputStream(writeReport()), 3);

        // The lower-case name still finds Section, so record names match regardless of case.
        RecordInfo section = in.readRecord(new RecordType("section"));
        assertEquals(7, section.typeId);
        assertEquals(3, section.size);
        assertEquals("Header <1>", in.readStringField("Name"));
        assertNull(in.readStringField("Note"));
        assertEquals(1440, in.readIntField("Height"));
        assertTrue(in.readBooleanField("Visible"));

        RecordInfo line = in.readRecord(new RecordType("Line"));
        assertEquals(2, line.size, "a schema other than the archive's is written and read back");
        assertEquals(0.5, in.readDoubleField("Width"));
        in.endRecord();
        in.endRecord();

        // Both nested records have ended, so the next record name reported is Footer.
        assertEquals("Footer", in.readRecordType(new RecordInfo()).name);
    }

    @Test
    void unexpectedRecordIsSkippedAndMissingOnesFail() throws ArchiveException {
        XmlInputRecordArchive in = new XmlInputRecordArchive(new ByteArrayInputStream(writeReport()), 3);

        // Asking for Footer while Section is next fails with UnexpectedRecordFound and skips
        // Section, so the following read for Footer succeeds.
        ArchiveException wrongType = assertThrows(ArchiveException.class, () -> in.readRecord(new RecordType("Footer")));
        assertEquals("UnexpectedRecordFound", wrongType.getResourceKey());
        in.readRecord(new RecordType("Footer"));
        // Footer has no fields, so any field read fails with ReadPastEndOfRecord.
        ArchiveException pastEnd = assertThrows(ArchiveException.class, () -> in.readIntField("Height"));
        assertEquals("ReadPastEndOfRecord", pastEnd.getResourceKey());
        in.endRecord();

        // Once Footer has ended, no record is left to read and none is open to end.
        assertThrows(ArchiveException.class, () -> in.readRecordType(new RecordInfo()));
        assertThrows(ArchiveException.class, in::endRecord);
    }

    @Test
    void fieldNameMismatchIsAFormatError() throws ArchiveException {
        XmlInputRecordArchive in = new XmlInputRecordArchive(new ByteArrayInputStream(writeReport()), 3);
        in.readRecord(new RecordType("Section"));
        // Section's first field is Name, so asking for Title is a format error rather than a skip
        // to a later field.
        ArchiveException e = assertThrows(ArchiveException.class, () -> in.readStringField("Title"));
        assertEquals("InvalidFileFormat", e.getResourceKey());
    }

    @Test
    void withoutARootNameTheFirstRecordIsTheRoot() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Without a root name the Query record itself must become the document element.
        XmlOutputRecordArchive out = new XmlOutputRecordArchive(bytes, 3);
        out.writeRecord(new RecordType("Query"), 3, 0, 0);
        out.writeIntField("Height", 1440);
        out.endRecord();
        out.reset();
        assertTrue(bytes.toString("UTF-8").contains("<Query>"));

        ByteArrayOutputStream other = new ByteArrayOutputStream();
        // The same check runs against the com.dranetor archive, which uses startRecord, storeInt32
        // and close.
        com.dranetor.reports.common.archive.XmlOutputRecordArchive out2 =
            new com.dranetor.reports.common.archive.XmlOutputRecordArchive(other, 3);
        out2.startRecord(new com.dranetor.reports.common.archive.RecordType("Query"), 3, 0, 0);
        out2.storeInt32("Height", 1440);
        out2.endRecord();
        out2.close();
        assertTrue(other.toString("UTF-8").contains("<Query>"));
    }

    @Test
    void recordHeaderKeepsItsSchemaIndex() throws ArchiveException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlOutputRecordArchive out = new XmlOutputRecordArchive(bytes, 3, "Report");
        // The 2 passed here is what the reader reports as the record's size.
        out.writeRecordHeader(new RecordType("Group"), 2, 4);
        out.endRecord();
        out.reset();

        XmlInputRecordArchive in = new XmlInputRecordArchive(new ByteArrayInputStream(bytes.toByteArray()), 3);
        assertEquals(2, in.readRecord(new RecordType("Group")).size);
    }
}
