/*
 * Page-range format options with one added boolean, useTextFrame, kept in the inherited property
 * store under that key.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exportcore.PageRangeFormatOptions;

public class RtfFormatProperties extends PageRangeFormatOptions {

    public final static String USE_TEXT_FRAME = new String("useTextFrame");

    public RtfFormatProperties(PageRangeFormatOptions fromProps) {
        super(fromProps);
    }
    
    public RtfFormatProperties() {
        super();
    }
    
    /**
     * Copies the inherited options and then the useTextFrame entry from the source. It returns
     * this so calls can chain. Both jobs and formatters copy incoming properties through here.
     */
    public RtfFormatProperties updateModCount(RtfFormatProperties copyFromProps)
    {
        super.copyFrom(copyFromProps);
        setFormatProperty (USE_TEXT_FRAME, copyFromProps.getFormatProperty(USE_TEXT_FRAME));
        return this;
    }

public void setUseTextFrame(boolean textFrame) {
    setBooleanProperty(USE_TEXT_FRAME, textFrame);
    
}
public boolean isUseTextFrame () {
    return getBooleanProperty(USE_TEXT_FRAME);
}
}
