package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ReadException;
import com.dranetor.reports.common.archive.ReportEventListener;
import com.dranetor.reports.reportdefinition.Section;

/**
 * Writes one record whose only content is the section name; the format context is never consulted.
 */
class SectionEncapsulator {
   static void encapsulateSection(Section section, FormatterContext formatContext, ReportEventListener listener) throws EncapsulationException, ReadException {
      int encapType = 1360;
      listener.beginRecord(91, 1360, 4);
      listener.write(section.getSectionName());
      listener.endRecord();
   }
}
