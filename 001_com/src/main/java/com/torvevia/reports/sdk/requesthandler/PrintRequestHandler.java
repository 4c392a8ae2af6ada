/*
 * Applies a print request, passed as a property bag, to a report document: page margins, custom
 * page size, orientation, paper size, duplex and possibly a different printer. applyPrintRequest
 * is the entry point; it applies margins first through applyPageMargins and buildMargins, then
 * edits a clone of the current printer's settings through applyOrientation and applyPrintOptions.
 * It switches printers only when the request names a different printer, or when the edited clone
 * no longer matches the current printer's settings. The other changes are made by executing
 * commands on the document, and the result is a new bag holding print options read back from the
 * document.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.ChangePrinterCommand;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SetCustomPageSizeCommand;
import com.dranetor.reports.reportdefinition.SetPageMarginCommand;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.priterio.sdk.enums.PageOrientationType;

public class PrintRequestHandler
  extends BaseRequestHandler
{
  /**
   * The constructor is private, so create is the only way to get an instance.
   */
  public static PrintRequestHandler create(ReportDocument r)
  {
    return new PrintRequestHandler(r);
  }
  
  private PrintRequestHandler(ReportDocument r)
  {
    super(r);
  }
  
  /**
   * Only one branch of the chain from PaperOrientation to PrintOptions runs, tried in that order,
   * so a bag with both PaperOrientation and PrinterName changes orientation but ignores the
   * printer name. A bag holding none of those keys is accepted only if margins were applied;
   * otherwise it fails as not implemented.
   */
  public PropertyBag applyPrintRequest(PropertyBag printProperties)
    throws CrystalException
  {
    // Starts true and is cleared when the request names another printer or the edited settings
    // differ from the current printer's.
    boolean useCurrentPrinter = true;
    boolean receivedOptions = false;
    
    IReportDefinition reportDef = this.currentDocument.getReportDefinition();
    Printer printer = reportDef.getPrinter();
    assert (printer != null);
    // Marking receivedOptions here lets a request that carries only PageMargins pass the final
    // else branch without an exception.
    if ((printProperties.containsKey("PageMargins")) || (printProperties.containsKey("PrintOptions")))
    {
      applyPageMargins(printProperties, reportDef, printer);
      receivedOptions = true;
    }
    String printerName = printer.getPrinterName();
    String printerDriver = printer.getDriverName();
    String printerPort = printer.getPortName();
    
    String reqPrinterName = "";
    String reqPrinterDriver = "";
    String reqPrinterPort = "";
    
    // Edits go to a copy so that compareSettings can later tell whether anything changed; if no
    // clone is returned, fresh settings are used instead.
    PrinterSettings printerSettings = printer.cloneSettings();
    if (printerSettings == null) {
      printerSettings = PrinterSettings.create();
    }
    if (printProperties.containsKey("DissociatePageSizeAndPrinterPaperSize"))
    {
      boolean dissociated = printProperties.getBooleanValue("DissociatePageSizeAndPrinterPaperSize");
      // Both custom dimensions are needed to set a page size; with either missing, or with
      // dissociation off, only the dissociation flag is recorded.
      if ((dissociated) && (printProperties.containsKey("CustomPaperHeight")) && (printProperties.containsKey("CustomPaperWidth")))
      {
        int customPaperHeight = printProperties.getIntValue("CustomPaperHeight");
        int customPaperWidth = printProperties.getIntValue("CustomPaperWidth");
        TwipSize customPageSize = new TwipSize(customPaperWidth, customPaperHeight);
        executeCommand(SetCustomPageSizeCommand.create(this.currentDocument, customPageSize));
        // Orientation follows the shape: for example, width 15840 and height 12240 give landscape,
        // while equal sides give portrait.
        if (customPaperWidth > customPaperHeight) {
          applyOrientation(printerSettings, PaperOrientation.landscape);
        } else {
          applyOrientation(printerSettings, PaperOrientation.portrait);
        }
      }
      else
      {
        executeCommand(SetCustomPageSizeCommand.createDissociated(this.currentDocument, dissociated));
      }
    }
    if (printProperties.containsKey("PaperOrientation"))
    {
      int paperOrientationInt = printProperties.getIntValue("PaperOrientation");
      PaperOrientation paperOrientation = PaperOrientation.from_int(paperOrientationInt);
      applyOrientation(printerSettings, paperOrientation);
    }
    else if ((printProperties.containsKey("CustomPaperHeight")) && (printProperties.containsKey("CustomPaperWidth")))
    {
      // These custom dimensions reach the printer settings only when PaperOrientation is absent,
      // because this is an else branch.
      int customPaperHeight = printProperties.getIntValue("CustomPaperHeight");
      int customPaperWidth = printProperties.getIntValue("CustomPaperWidth");
      printerSettings.setPaperSize(customPaperWidth, customPaperHeight);
    }
    else if (printProperties.containsKey("PrinterName"))
    {
      reqPrinterName = printProperties.getStringValue("PrinterName");
      // A null name, or the current printer's own name, keeps the current printer.
      if ((reqPrinterName != null) && (!reqPrinterName.equals(printerName))) {
        useCurrentPrinter = false;
      }
    }
    else if (printProperties.containsKey("PrintOptions"))
    {
      IPrintOptions printOptions = (IPrintOptions)printProperties.get("PrintOptions");
      boolean dissociated = printOptions.getDissociatePageSizeAndPrinterPaperSize();
      executeCommand(SetCustomPageSizeCommand.createDissociated(this.currentDocument, dissociated));
      
      reqPrinterName = printOptions.getPrinterName();
      reqPrinterDriver = printOptions.getDriverName();
      reqPrinterPort = printOptions.getPortName();
      
      // Any non-null name, driver or port that differs from the current printer's forces a new
      // printer; null fields never count as a difference.
      if (((reqPrinterName != null) && (!reqPrinterName.equals(printerName))) || ((reqPrinterDriver != null) && (!reqPrinterDriver.equals(printerDriver))) || ((reqPrinterPort != null) && (!reqPrinterPort.equals(printerPort)))) {
        useCurrentPrinter = false;
      }
      applyPrintOptions(printerSettings, printOptions);
    }
    else if (!receivedOptions)
    {
      // Reached only when the bag carries none of the recognised keys and no margins were applied.
      throw new JRCAdapterSDKException("JRC00001833", "", JRCAdapterResources.getFactory(), 
        "NotImplementedInJRC", -2147217395);
    }
    // Keeping the current printer's identity means that a settings-only change below recreates the
    // same printer with the new settings.
    if (useCurrentPrinter)
    {
      reqPrinterName = printerName;
      reqPrinterDriver = printerDriver;
      reqPrinterPort = printerPort;
    }
    // the current printer cannot take the new settings, so a new one is needed
    if (!printer.compareSettings(printerSettings)) {
      useCurrentPrinter = false;
    }
    if (!useCurrentPrinter)
    {
      printer = null;
      // a display driver with no name and port means the display pseudo printer
      if (("DISPLAY".equals(reqPrinterDriver)) && ("".equals(reqPrinterName)) && ("".equals(reqPrinterPort))) {
        printer = Printer.GetUnPrinter(printerSettings);
      } else {
        printer = Printer.GetPrinter(reqPrinterName, reqPrinterDriver, reqPrinterPort, printerSettings, true);
      }
      // Failing to get a printer ends the request with an error before ChangePrinterCommand runs,
      // so the document keeps its printer.
      if (printer == null) {
        throw new JRCAdapterSDKException("JRC00001834", "", JRCAdapterResources.getFactory(), "", -2147215365);
      }
      executeCommand(ChangePrinterCommand.create(this.currentDocument, printer));
    }
    PropertyBag ret = new PropertyBag();
    // The options are rebuilt from the document after all commands, so they show what was actually
    // applied rather than what was asked for.
    IPrintOptions retPrintOptions = EROMReportDocumentBuilder.create(this.currentDocument, 0).buildPrintOptions();
    ret.put("PrintOptions", retPrintOptions);
    return ret;
  }
  
  /**
   * Margins given directly under PageMargins take precedence over those inside PrintOptions.
   */
  private void applyPageMargins(PropertyBag printProperties, IReportDefinition reportDef, Printer printer)
    throws CrystalException
  {
    // The margins' auto-update setting is read from the report definition and kept; the request
    // cannot change it.
    boolean mirrorMargins = this.currentDocument.getDefinitionModel().isMarginsAutoUpdate();
    Margins margins = null;
    if (printProperties.containsKey("PageMargins"))
    {
      IPageMargins pageMargins = (IPageMargins)printProperties.get("PageMargins");
      margins = buildMargins(pageMargins.getLeft(), pageMargins.getRight(), pageMargins.getTop(), pageMargins.getBottom(), printer.getPageSize());
    }
    else if (printProperties.containsKey("PrintOptions"))
    {
      IPrintOptions printOptions = (IPrintOptions)printProperties.get("PrintOptions");
      IPageMargins pageMargins = printOptions.getPageMargins();
      margins = buildMargins(pageMargins.getLeft(), pageMargins.getRight(), pageMargins.getTop(), pageMargins.getBottom(), printer.getPageSize());
    }
    if (margins != null) {
      executeCommand(SetPageMarginCommand.create(this.currentDocument, margins, mirrorMargins));
    }
  }
  
  /**
   * Each bound is checked in twips against the page size, and each failure raises its own error
   * code. For example, with width 12240 and left 720, left may be at most 12060, and right at most
   * 12240 - 180 - 720 = 11340. If the page is narrower than 180, the gap equals the page width, so
   * left and right must both be 0.
   */
  private Margins buildMargins(int left, int right, int top, int bottom, TwipSize pageSize)
    throws CrystalException
  {
    // leave at least 180 twips (or the whole page, if smaller) between the margins
    int defaultMinWidth = 180;
    int defaultMinHeight = 180;
    if (pageSize.getWidth() < defaultMinWidth) {
      defaultMinWidth = pageSize.getWidth();
    }
    if (pageSize.getHeight() < defaultMinHeight) {
      defaultMinHeight = pageSize.getHeight();
    }
    if ((left < 0) || (left > pageSize.getWidth() - defaultMinWidth)) {
      throw ExceptionFactory.invalidArgumentException("JRC00001835");
    }
    if ((right < 0) || (right > pageSize.getWidth() - defaultMinWidth - left)) {
      throw ExceptionFactory.invalidArgumentException("JRC00001836");
    }
    if ((top < 0) || (top > pageSize.getHeight() - defaultMinHeight)) {
      throw ExceptionFactory.invalidArgumentException("JRC00001837");
    }
    if ((bottom < 0) || (bottom > pageSize.getHeight() - defaultMinHeight - top)) {
      throw ExceptionFactory.invalidArgumentException("JRC00001838");
    }
    return new Margins(left, right, top, bottom);
  }
  
  private void applyOrientation(PrinterSettings printerSettings, PaperOrientation paperOrientation)
  {
    // useDefault clears the orientation with null rather than converting it.
    if (paperOrientation == PaperOrientation.useDefault) {
      printerSettings.setOrientation((PageOrientationType)null);
    } else {
      printerSettings.setOrientation(EROMToJRCTypeUtility.convertPaperOrientation(paperOrientation));
    }
  }
  
  /**
   * Orientation is applied before the paper size check, so an unsupported size throws after the
   * clone was edited. The clone is then abandoned because applyPrintRequest exits before comparing
   * settings.
   */
  private void applyPrintOptions(PrinterSettings printerSettings, IPrintOptions printOptions)
    throws CrystalException
  {
    PaperOrientation currPaperOrientation = printOptions.getPaperOrientation();
    applyOrientation(printerSettings, currPaperOrientation);
    
    PaperSize paperSize = printOptions.getPaperSize();
    if (printerSettings.isPaperSizeSupported(paperSize.value()))
    {
      printerSettings.setPaperSizeId(paperSize.value());
      PrinterDuplex printerDuplex = printOptions.getPrinterDuplex();
      // useDefault is stored as duplex 0, and every other value is passed through as its numeric
      // value.
      if (printerDuplex == PrinterDuplex.useDefault) {
        printerSettings.setDuplex(0);
      } else {
        printerSettings.setDuplex(printerDuplex.value());
      }
    }
    else
    {
      throw new JRCAdapterSDKException("JRC00001839", "", 
        JRCAdapterResources.getFactory(), "", -2147215366);
    }
  }
}
