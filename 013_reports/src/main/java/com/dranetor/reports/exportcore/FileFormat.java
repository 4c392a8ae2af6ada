package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.IExportFormat;

/**
 * A format with file metadata. FormatExporterBase requires its current format to be one.
 */
public abstract class FileFormat extends Format implements IExportFormat {

  /** file extension for the format */
  protected String fileExtension;

  /** mime type for the format */
  protected String mimeType;

  /** Indicates whether the format supports multiple wide pages */
  protected boolean multiWidePages;

  /** Indicates whether or not the format supports multiple files for a single report */
  protected boolean multiFileOutput;

  /**
   * Creates a new FileFormat object.
   */
  public FileFormat(int index, String name, String extension, String mimetype, boolean multiFiles, boolean multiWidePages) {
    // The argument order differs from Format: index comes first here, while Format takes the name
    // first.
    super(name, index);
    this.fileExtension = extension;
    this.mimeType = mimetype;
    // The multiFiles argument is reported by multipleFileOutput.
    this.multiFileOutput = multiFiles;
    this.multiWidePages = multiWidePages;
  }

  /**
   * Retrieves the file extension for the format.
   * <p>
   * 
   * @return return the file extension for the format.
   * @see IExportFormat#getFileExtension()
   */
  public String getFileExtension() {
    return this.fileExtension;
  }

  /**
   * Retrieves the MIME type for the format.
   * <p>
   * 
   * @return the MIME Type for the format.
   * @see IExportFormat#getMimeType()
   */
  public String getMimeType() {
    return this.mimeType;
  }

  /**
   * Indicates whether the format may contain multiple files per report to be exported.
   * <p>
   * 
   * @return true the format may contain multiple files per report else false.
   * @see IExportFormat#multipleFileOutput()
   */
  public boolean multipleFileOutput() {
    return this.multiFileOutput;
  }

  /**
   * Indicates if the format supports multiple wide pages.
   * 
   * @see IExportFormat#supportMultipleWidePages()
   */
  public boolean supportMultipleWidePages() {
    return this.multiWidePages;
  }
}
