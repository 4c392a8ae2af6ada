package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import java.io.IOException;

/**
 * A part of an RTF document that writes itself through an {@link IRTFWriter}.
 */
public interface RTFWritable
{
    void writeTo(IRTFWriter writer) throws IOException;
}
