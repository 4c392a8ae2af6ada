/*
 * Writes a section's name as the only value of a single record, using the fixed schema 0x550 and a
 * final start argument of 4.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.Section;

class SectionNameEncapsulater {
    static void encapsulate(Section section, EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive output) throws ArchiveException {
        output.startRecord(91, 0x550, 4);
        output.storeString(section.getName());
        output.endRecord();
    }
}
