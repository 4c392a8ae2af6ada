package com.dranetor.reports.common;

/**
 * Information regarding printer devices and their paper dimensions.
 * Implementations can provide more precise information than the defaults
 * provided by Java.
 */
public interface PrinterDeviceInfo
{

  /**
   * Returns the paper height.
   */
  double getPaperHeight(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the paper width.
   */
  double getPaperWidth(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the width of the area available to be printed.
   */
  double getPrintAreaWidth(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the height of the area available to be printed.
   */
  double getPrintAreaHeight(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the offset from the left edge of paper to the start of the hardware printable area.
   */
  double getPhysicalOffsetX(String printerModel, String driverClass, String portName, int paperSizeIndex,
   int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the offset from the top edge of paper to the start of the hardware printable area.
   */
  double getPhysicalOffsetY(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape);

  /**
   * Returns the vertical pixels per inch.
   */
  int getPixelsPerInchYInfo(String printerModel, String driverClass, String portName);

  /**
   * Returns the horizontal pixels per inch.
   */
  int getPixelsPerInchXInfo(String printerModel, String driverClass, String portName);

}
