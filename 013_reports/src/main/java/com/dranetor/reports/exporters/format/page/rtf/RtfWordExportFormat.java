package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exportcore.FileFormat;
import com.dranetor.reports.exportcore.FormatterBase;
import com.dranetor.reports.exportinterface.IExportFormatProperties;

public class RtfWordExportFormat extends FileFormat {

    
    /**
     * Holds the Format specific Properties; getFormatProperties
     * hands out a copy of them.
     */
    protected RtfFormatProperties properties = new RtfFormatProperties();
    
    /**
     * Constructor for ExportFormat
     * @param formatIndex
     */
    public RtfWordExportFormat(int formatIndex) {
        // The extension is "doc" but the MIME type stays RTF; the output is written by
        // RtfFormatter.
        super(formatIndex, "MS Word", "doc", "application/rtf", false, true);
    }
    
    public IExportFormatProperties getFormatProperties () {
        // Callers get a new object, so changes they make do not reach the stored properties.
        return new RtfFormatProperties(properties);
    }

    

    /**
     * Create a new export job that makes use of this Format.
     * @return a new rtf export job
     */
    public FormatterBase getFormatter() {
        // The job's formatter is bound to this format, so output files end in ".doc".
        return new RtfExportJob(this);
    }
}
