package com.dranetor.reports.exportcore;

import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.IFormat;

/**
 * Name and index are fixed at construction. ExporterBase registers a format under the index given
 * to registerFormat, which need not equal getFormatIndex.
 */
public abstract class Format implements IFormat {
  /** format name */
  protected String formatName;

  /** format index */
  protected int formatIndex;

  /**
   * Creates a new format.
   * 
   * @param name
   *          is the name of the format.
   * @param index
   *          is the index of the format.
   */
  public Format(String name, int index) {
    this.formatIndex = index;
    this.formatName = name;
  }

  /**
   * Retrieves the index of the format.
   * 
   * @return an integer value corresponding to the index of the format.
   */
  public int getFormatIndex() {
    return this.formatIndex;
  }

  /**
   * Retrieves the name of the format.
   * 
   * @return the format name.
   */
  public String getFormatName() {
    return this.formatName;
  }

  /**
   * Retrieves the format's properties.
   * 
   * @return the format's properties.
   */
  public abstract IExportFormatProperties getFormatProperties();

  /**
   * Retrieves the formatter associated with this format.
   * 
   * @return the formatter associated with this format.
   */
  protected abstract FormatterBase getFormatter();
}
