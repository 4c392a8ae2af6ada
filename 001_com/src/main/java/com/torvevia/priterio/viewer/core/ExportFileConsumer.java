/*
 * Consumes the reply to an export request from exportToFile, holding the File it was created with;
 * its record handling only decides how the request ends.
 */
package com.torvevia.priterio.viewer.core;

import java.io.File;

class ExportFileConsumer extends EMWriter
{
    private File exportFile;
    
    public ExportFileConsumer(final ReportClient reportClient, final JobObserver jobObserver, final ReportChannel reportChannel, final File exportFile) {
        super(reportClient, jobObserver, reportChannel);
        this.exportFile = exportFile;
    }
    
    public File getExportFile() {
        return this.exportFile;
    }
    
    @Override
    boolean processRecord(final CoreRecord coreRecord) {
        if (super.processRecord(coreRecord)) {
            return true;
        }
        // At the end of the stream a cancelled request, or one with no content, is ended and
        // reported as handled; otherwise finishRequest completes it and false is returned.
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
        return "ExportFile #" + super.consumerId;
    }
}
