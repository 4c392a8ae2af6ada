/*
 * Describes a printer's page setup. Factory methods try a WindowsPrinterDriver or a
 * NamedPrinterDriver first and fall back to a DefaultPage, or to null when the caller asks for it
 * and the first choice is not valid. Each driver keeps optional PrintSettings, and the page
 * format, orientation, copies, collate, start page and paper kind read from them, falling back to
 * subclass or built-in defaults when they are absent or zero. fromReader chooses a subclass loader
 * from the type in the next record header.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public abstract class PrinterDriver
{

  /**
   * wantNull matters only when the Windows driver is not valid: true returns null and false
   * returns a DefaultPage.
   */
  public static PrinterDriver createPrinter(boolean wantNull)
  {
    PrinterDriver driver = null;
    driver = new WindowsPrinterDriver();
    if (driver.isValid())
    {
      return driver;
    }
    driver = null;
    if (!wantNull)
    {
      return new DefaultPage();
    }
    return driver;
  }

  public static PrinterDriver createPrinter(PrintSettings initInfo, boolean wantNull)
  {
    PrinterDriver driver = null;
    driver = new WindowsPrinterDriver(initInfo);
    if (driver.isValid())
    {
      return driver;
    }
    driver = null;
    if (!wantNull)
    {
      return new DefaultPage(initInfo);
    }
    return driver;
  }

  public static PrinterDriver createPrinter(
    String printerName,
    String initDriverName,
    String initPortName,
    PrintSettings initInfo,
    boolean wantNull)
  {
    // A named printer is tried only for a non-empty name, and null is returned only when that
    // printer is invalid and wantNull is true. Otherwise, including when no name is given, the
    // call falls back to createPrinter(initInfo, false), which does not return null.
    PrinterDriver driver = null;
    if (printerName != null && !printerName.equals(""))
    {
      driver = createNamedPrinter(printerName, initDriverName, initPortName, initInfo);
      if (driver.isValid())
      {
        return driver;
      }
      if (wantNull)
        return null;
    }
    return createPrinter(initInfo, false);
  }

  public static PrinterDriver createPrinter(String name, PrintSettings initInfo)
  {
    return createPrinter(name, "", "", initInfo, false);
  }

  public static PrinterDriver createDefaultPrinter()
  {
    return new DefaultPage(null);
  }

  public static PrinterDriver fromInfo(PrintSettings initInfo)
  {
    return new DefaultPage(initInfo);
  }

  static NamedPrinterDriver createNamedPrinter(
    String printerName,
    String initDriverName,
    String initPortName,
    PrintSettings initInfo)
  {
    Assert.assertTrue(printerName != null && !printerName.equals(""));
    return new NamedPrinterDriver(printerName, initDriverName, initPortName, initInfo);
  }

  PrinterDriver()
  {
    printerInfo = null;
  }

  PrinterDriver(PrintSettings initInfo)
  {
    printerInfo = PrintSettings.copy(initInfo);
    // normalize runs only when there are settings, so a null initInfo leaves the driver without
    // settings.
    if (printerInfo != null)
    {
      printerInfo.normalize();
    }
  }

  public abstract boolean isValid();

  public abstract boolean isPrinterOpen();

  public void print(
    Printable document,
    int firstPage,
    String docName,
    int[][] ranges,
    Object pNumPagesToPrint,
    Object pBitmap)
    throws PrinterException
  {
    // The base version throws PrinterException on every call.
    throw new PrinterException();
  }

  public abstract boolean supportsPrinting();

  public TwipSize getPaperSize()
  {
    // PageFormat sizes are in points (1/72 inch) and are converted to twips here.
    PageFormat pf = getPageFormat();
    return new TwipSize(
      Twip.PointsToTwips(pf.getWidth()),
      Twip.PointsToTwips(pf.getHeight()));
  }

  public PageOrientation getOrientation()
  {
    PageOrientation orientation = null;
    // Orientation stored in the settings wins; otherwise the page format's orientation code is
    // mapped through PageOrientation.fromValue.
    if (printerInfo != null)
    {
      orientation = printerInfo.getOrientation();
    }
    if (orientation != null)
    {
      return orientation;
    }
    return PageOrientation.fromValue(getPageFormat().getOrientation());
  }

  public abstract PageMargins getPageSettings();

  protected static TwipSize defaultPaperSize()
  {
    // At 1440 twips per inch, 12240 by 15840 twips is 8.5 by 11 inches.
    return new TwipSize(12240, 15840);
  }

  public abstract void save(ObjectWriter ow)
    throws CommonException, ReaderException;

  public static PrinterDriver fromReader(ByteReader or)
    throws CommonException, ReaderException
  {
    PrinterDriver driver = null;
    // Type 3 records are loaded by NamedPrinterDriver on Java 1.4 or later and by
    // WindowsPrinterDriver otherwise; any type other than 5, 3 or 1 raises
    // ErrorLoadingPrinterInfo.
    switch (or.readRecordHeader(null).recordType)
    {
      case 5 :
        driver = DefaultPage.loadDefaultPage(or);
        break;
      case 3 :
        if (JavaVersionInfo.isJava14OrLater())
        {
          driver = NamedPrinterDriver.loadNamedPrinter(or);
        }
        else
        {
          driver = WindowsPrinterDriver.loadNamedPrinterRecord(or);
        }
        break;
      case 1 :
        driver = WindowsPrinterDriver.loadWindowsPrinter(or);
        break;
      default :
        throw new CommonException(
          CommonResources.getFactory(),
          "ErrorLoadingPrinterInfo");
    }
    return driver;
  }

  PageFormat getPageFormat()
  {
    // Three fallbacks are tried in order: the format in the settings, the subclass's
    // createPageFormat, then a fresh PageFormat, so the result is never null.
    PageFormat pf = null;
    if (printerInfo != null)
    {
      pf = printerInfo.getPageFormat();
    }
    if (pf == null)
    {
      pf = createPageFormat();
    }
    if (pf == null)
    {
      pf = new PageFormat();
    }
    return pf;
  }

  abstract PageFormat createPageFormat();

  PrintSettings getPrinterInfo()
  {
    return printerInfo;
  }

  public PrintSettings getPrinterInfoCopy()
  {
    return PrintSettings.copy(printerInfo);
  }

  protected void saveInfo(ObjectWriter ow)
    throws CommonException, ReaderException
  {
    if (printerInfo != null)
    {
      printerInfo.save(ow);
    }
  }

  protected void load(ByteReader or)
    throws CommonException, ReaderException
  {
    printerInfo = PrintSettings.read(or);
  }

  public int getCopies()
  {
    // With no settings, copies and collate both report 0.
    if (printerInfo != null)
    {
      return printerInfo.getCopies();
    }
    return 0;
  }

  public int getCollate()
  {
    if (printerInfo != null)
    {
      return printerInfo.getCollate();
    }
    return 0;
  }

  public int getStartPage()
  {
    // A start page of zero, or no settings at all, means page 1.
    int page = 0;
    if (printerInfo != null)
    {
      page = printerInfo.getStartPage();
    }
    if (page != 0)
    {
      return page;
    }
    return 1;
  }

  public abstract String getPrinterName();

  public abstract String getDriverName();

  public abstract String getPortName();

  public int getPaperKind()
  {
    // Zero counts as unset and defers to the subclass default.
    int pk = 0;
    if (printerInfo != null)
    {
      pk = printerInfo.getPaperKind();
    }
    if (pk != 0)
    {
      return pk;
    }
    return getDefaultPaperKind();
  }

  abstract int getDefaultPaperKind();

  public boolean isSameInfo(PrintSettings otherInfo)
  {
    // Two null settings count as the same; one null and one present do not.
    if ((otherInfo == null) && (printerInfo == null))
    {
      return true;
    }
    if ((otherInfo != null) && (printerInfo != null))
    {
      return printerInfo.isSameAs(otherInfo);
    }
    return false;
  }

  private PrintSettings printerInfo;
}
