/*
 * Consumes the reply to a getExportInfo request; the text is stored through setExportInfo and read
 * back by the document once the request is done.
 */
package com.torvevia.priterio.viewer.core;

class ExportInfoConsumer extends EMWriter
{
    private String exportInfo;
    
    public ExportInfoConsumer(final ReportClient reportClient, final JobObserver jobObserver, final ReportChannel reportChannel) {
        super(reportClient, jobObserver, reportChannel);
    }
    
    public String getExportInfo() {
        return this.exportInfo;
    }
    
    public void setExportInfo(final String exportInfo) {
        this.exportInfo = exportInfo;
    }
    
    @Override
    boolean processRecord(final CoreRecord coreRecord) {
        if (super.processRecord(coreRecord)) {
            return true;
        }
        // At the end of the stream a cancelled request, or one with no content, is ended and
        // reported as handled; otherwise finishRequest completes it and false is returned. Other
        // records return false.
        if (coreRecord == null) {
            if (!super.contentFound || super.wasCancelled()) {
                this.getRequest().end();
                return true;
            }
            super.finishRequest();
            return false;
        }
        else {
            return false;
        }
    }
    
    @Override
    String describe() {
        return "StringResultConsumer #" + super.consumerId;
    }
}
