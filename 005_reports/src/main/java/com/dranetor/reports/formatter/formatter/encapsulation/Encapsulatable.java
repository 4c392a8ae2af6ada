/*
 * Declares the two steps an encapsulatable object offers: prepare, which gets only the shared
 * FormatterContext, and encapsulate, which also gets the output record archive to write into.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public interface Encapsulatable {
   void prepare(FormatterContext context) throws EncapsulationException;

   void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException;
}
