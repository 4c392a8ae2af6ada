/*
 * Writes a section as a single archive record that holds just the section's name, opened with
 * fixed arguments that do not depend on the format context.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.Section;

class SectionEncapsulator {
   static void encapsulateSection(Section section, FormatterContext formatContext, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException {
      int encapType = 1360;
      listener.startRecord(91, 1360, 4);
      listener.storeString(section.getName());
      listener.endRecord();
   }
}
