/*
 * Contract for objects that can write themselves to an RtfWriter2 or render their RTF as a String.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;

import java.io.IOException;

public interface RtfWritable {
   void writeTo(RtfWriter2 writer) throws IOException, ReportException;

   String toRtfString();
}
