/*
 * Pairs writeRecord, which opens a record, with endElement, which closes it.
 */
package com.dranetor.reports.common.io2;

public interface ObjectWriter extends ByteWriter {
   int getDefaultLevel();

   void writeRecord(int code, int level, int lengthType) throws ReaderException;

   void endElement() throws ReaderException;
}
