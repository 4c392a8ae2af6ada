package com.dranetor.reports.common;

/**
 * Holds one provider for the whole process in a static field; callers get null until
 * setPrinterDevice has been called.
 */
public class PrinterDeviceRegistry
{
  /** The registered printer device information provider. */
  private static PrinterDeviceInfo printerDevice;

  /**
   * Sets the object which provides the system with further information
   * about paper dimensions of the printer.
   *
   * @param printerDevice
   */
  public static void setPrinterDevice(PrinterDeviceInfo printerDevice)
  {
    // Replaces any earlier provider, and null clears it; no synchronization is used.
    PrinterDeviceRegistry.printerDevice = printerDevice;
  }

  /**
   * Gets the object which allows us to query further information
   * about paper details of the printer.
   */
  public static PrinterDeviceInfo getPrinterDeviceInfo()
  {
    return printerDevice;
  }
}
