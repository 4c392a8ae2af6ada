package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;

/**
 *  Text box object whose RTF output is not supported; writing it only logs an error.
 */

class RTFTextBoxObject extends RTFTextObjectBase
{
    public RTFTextBoxObject(RTFPage rc) 
    { 
        super(rc); 
    }

    /**
     * Logs an error and writes nothing to the writer.
     */
    public void writeTo(IRTFWriter rw)
    {
        getLogger().logError("RTFTextBoxObject().outputToRTFWriter() called");
    }
}
