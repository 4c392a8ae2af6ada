package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;

import java.io.OutputStream;

/**
 * Destination to which rows are written, in batches or one at a time,
 * through a configurable format and output stream.
 */

public interface TableSource extends QueryObject
{
   /**
    * Return the current format.
    */

   public String getFormat();

   /**
    * Set the format.
    */

   public void setFormat(String format)
       throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Return the output stream.
    */

   public OutputStream getOutputStream();

   /**
    * Set the output stream.
    */

   public void setOutputStream(OutputStream stream) throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Write a batch of contiguous rows.
    */

   public void writeRows(Object[] vArray, int offset, int length) throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Finish writing.
    */

   public void finish() throws ReportException, ArchiveException, QueryEngineException;

   /**
    * Write a row.
    */

   public int writeRow(Object element) throws ReportException, ArchiveException, QueryEngineException;
}
