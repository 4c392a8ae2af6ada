package com.dranetor.reports.exportcore;

/**
 * The format type DestinationExporterBase requires; its setCurrentFormat casts to this class.
 */
public abstract class DestinationFormat extends Format {

  /**
   * Creates a new format.
   * 
   * @param name
   *          the name of the format.
   * @param index
   *          the index of the format.
   */
  public DestinationFormat(String name, int index) {
    super(name, index);
  }
}
