package com.torvevia.priterio.platformext.jrc.printer;

import com.dranetor.reports.common.PrinterDeviceInfo;

/**
 * Stand-in for the printer device of the viewer's native JNI library, which asks the operating
 * system's printer driver for paper and print-area sizes. No printer driver can be asked here, so
 * the device reports nothing: every size and resolution is 0, which PrinterSettings takes as "keep
 * the stored values". Startup installs it only after the native library has loaded.
 */
public class PrinterDeviceBridge implements PrinterDeviceInfo
{
  public double getPaperHeight(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public double getPaperWidth(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public double getPrintAreaWidth(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public double getPrintAreaHeight(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public double getPhysicalOffsetX(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public double getPhysicalOffsetY(String printerModel, String driverClass, String portName, int paperSizeIndex,
    int paperSourceIndex, int paperOrientationIndex, boolean isLandscape)
  {
    return 0;
  }

  public int getPixelsPerInchYInfo(String printerModel, String driverClass, String portName)
  {
    return 0;
  }

  public int getPixelsPerInchXInfo(String printerModel, String driverClass, String portName)
  {
    return 0;
  }
}
