package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exportcore.FileFormat;
import com.dranetor.reports.exportcore.FormatterBase;
import com.dranetor.reports.exportinterface.IExportFormatProperties;

public class RtfExportFormat extends FileFormat {

    
    /**
     * Holds the Format specific Properties; getFormatProperties
     * hands out a copy of them.
     */
    protected RtfFormatProperties properties = new RtfFormatProperties();
    
    /**
     * Constructor for ExportFormat
     * @param formatIndex
     */
    public RtfExportFormat(int formatIndex) {
        // Display name, file extension and MIME type; the file is named with the "rtf" extension.
        super(formatIndex, "Rich Text Format(RTF)", "rtf", "application/rtf", false, true);
    }
    
    public IExportFormatProperties getFormatProperties () {
        // Callers get a new object, so changes they make do not reach the stored properties.
        return new RtfFormatProperties(properties);
    }

    

    /**
     * Create a new formatter that makes use of this Format.
     * @return a new rtf formatter
     */
    public FormatterBase getFormatter() {
        // Each call returns a new formatter bound to this format.
        return new RtfFormatter(this);
    }
}
