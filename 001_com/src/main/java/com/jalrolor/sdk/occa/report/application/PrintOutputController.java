/*
 * Lets callers export the bound report source and change the print settings of the bound document.
 * Export builds ExportOptions, attaches default format options for known formats, calls the report
 * source, and rethrows any SDK failure as a ReportSDKException. Each modify method compares the
 * request with the current print options and returns early when no document is bound or nothing
 * would change. Otherwise it records a PrintOptionsAction that holds bags of the new and old
 * values. applyPrintOptions copies a PrintOptions bag into the document, and printReport drives a
 * printer class that it loads by reflection.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.IDetailAreaFormat;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.document.IPrintOptions;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.document.PageMargins;
import com.jalrolor.sdk.occa.report.document.PaperOrientation;
import com.jalrolor.sdk.occa.report.document.PrintReportOptions;
import com.jalrolor.sdk.occa.report.document.ReportDocument;
import com.jalrolor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ExportOptions;
import com.jalrolor.sdk.occa.report.exportoptions.IExportOptions;
import com.jalrolor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.jalrolor.sdk.occa.report.lib.ReportSDKPrinterException;
import com.jalrolor.sdk.occa.report.reportsource.IReportSource;
import com.jalrolor.sdk.occa.report.reportsource.RequestContext;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;

public class PrintOutputController extends ControllerBase
{
   /**
    * Set through the package-private setter. export dereferences it without a null check, so it
    * must be set before exporting.
    */
   private IReportSource reportSource = null;
   /**
    * While this is null, every modify method returns silently and getPrintOptions returns null.
    */
   private IReportDocument reportDocument = null;
   /**
    * Exclusive upper bound for both custom paper dimensions in modifyUserPaperSize. The static
    * block sets it.
    */
   private static int MAX_PAPER_SIZE;

   PrintOutputController()
   {
   }

   /**
    * Rejects a null format with IllegalArgumentException. A recognized format gets its default
    * format-options object and any other format gets none. In both cases useDefault is set before
    * the call passes to export(IExportOptions).
    */
   public InputStream export(ReportExportFormat format) throws ReportSDKException
   {
      if (format == null)
      {
         throw new IllegalArgumentException();
      }
      else
      {
         ExportOptions options = new ExportOptions();
         options.setExportFormatType(format);
         Object formatOptions = this.createFormatOptions(format);
         if (formatOptions != null)
         {
            options.setFormatOptions(formatOptions);
         }

         options.setUseDefault(true);
         return this.export(options);
      }
   }

   public InputStream export(IExportOptions options) throws ReportSDKException
   {
      if (options == null)
      {
         throw new IllegalArgumentException();
      }
      else
      {
         // The rights check runs before any request context is built or the source is called.
         this.checkExportRights();
         RequestContext context = new RequestContext();

         try
         {
            // A ReportSource is called through exportWithContext and any other IReportSource
            // through the interface export. Both receive the same fresh RequestContext.
            return this.reportSource instanceof ReportSource ? ((ReportSource)this.reportSource).exportWithContext(options, context) : this.reportSource.export(options, context);
         }
         catch (ReportSDKExceptionBase base)
         {
            // Callers only ever see ReportSDKException. Any other ReportSDKExceptionBase subtype
            // is rebuilt from its error code, message and cause, and fillInStackTrace restarts the
            // trace at this point.
            ReportSDKException exception = base instanceof ReportSDKException ? (ReportSDKException)base : new ReportSDKException(base.errorCode(), base.getMessage(), base.getCause());
            exception.fillInStackTrace();
            throw exception;
         }
      }
   }

   /**
    * Maps format codes to new default option objects. Codes 1 and 3 both give
    * RTFWordExportFormatOptions, 2 gives Excel, 5 PDF, 6 data-only Excel, 7 text, 8 CSV and 10
    * editable RTF. Any other code, such as 4 or 9, gives null, and export then attaches no format
    * options.
    */
   private Object createFormatOptions(ReportExportFormat format)
   {
      if (format == null)
      {
         return null;
      }
      else if (format.value() == 1)
      {
         return new RTFWordExportFormatOptions();
      }
      else if (format.value() == 2)
      {
         return new ExcelExportFormatOptions();
      }
      else if (format.value() == 5)
      {
         return new PDFExportFormatOptions();
      }
      else if (format.value() == 3)
      {
         return new RTFWordExportFormatOptions();
      }
      else if (format.value() == 7)
      {
         return new TextExportFormatOptions();
      }
      else if (format.value() == 8)
      {
         return new CharacterSeparatedValuesExportFormatOptions();
      }
      else if (format.value() == 6)
      {
         return new DataOnlyExcelExportFormatOptions();
      }
      else
      {
         return format.value() == 10 ? new EditableRTFExportFormatOptions() : null;
      }
   }

   /**
    * Accepts only a PrintOutputEvent. Each listener, in list order, gets onChanged for event type
    * value 3 or onChanging for 4, and other values reach no listener. Every entry is cast to
    * IPrintOutputControllerEventListener, so a listener of any other kind throws
    * ClassCastException.
    */
   @Override
   void fireEvent(MappingEventType eventType, EventObject event) throws ReportSDKException
   {
      if (!(event instanceof PrintOutputEvent))
      {
         throw new IllegalArgumentException();
      }
      else
      {
         PrintOutputEvent printEvent = (PrintOutputEvent)event;

         for(int i = 0; i < this.getListeners().size(); ++i)
         {
            IPrintOutputControllerEventListener listener = (IPrintOutputControllerEventListener)this.getListeners().elementAt(i);
            switch (eventType.getValue())
            {
            case 3:
               listener.onChanged(printEvent);
               break;
            case 4:
               listener.onChanging(printEvent);
            }
         }

      }
   }

   void setReportSource(IReportSource reportSource)
   {
      this.reportSource = reportSource;
   }

   void setReportDocument(IReportDocument reportDocument)
   {
      this.reportDocument = reportDocument;
   }

   public IPrintOptions getPrintOptions()
   {
      // The cast means a bound document that is not a ReportDocument throws ClassCastException.
      return this.reportDocument != null ? ((ReportDocument)this.reportDocument).getPrintOptions() : null;
   }

   public void modifyPrintOptions(IPrintOptions options) throws ReportSDKException
   {
      if (this.reportDocument == null)
      {
         return;
      }
      else if (this.getPrintOptions().hasContent(options))
      {
         return;
      }
      else
      {
         PropertyBag newValues = new PropertyBag();
         // The key PrintOptions is the only one that applyPrintOptions acts on. The old bag holds
         // the current options object itself.
         newValues.put("PrintOptions", options);
         PropertyBag oldValues = new PropertyBag();
         oldValues.put("PrintOptions", this.getPrintOptions());
         this.applyPrintChange(newValues, oldValues);
      }
   }

   public void modifyPageMargins(int left, int right, int top, int bottom) throws ReportSDKException
   {
      if (this.reportDocument == null)
      {
         return;
      }
      else
      {
         PageMargins margins = new PageMargins();
         margins.setBottom(bottom);
         margins.setTop(top);
         margins.setLeft(left);
         margins.setRight(right);
         IPrintOptions printOptions = this.getPrintOptions();

         PageMargins currentMargins;
         // The do-while(false) runs once and serves as a breakable block. Null current margins
         // break out and record the change, while equal margins return without recording anything.
         do
         {
            currentMargins = (PageMargins)printOptions.getPageMargins();
            if (currentMargins == null)
            {
               break;
            }

            if (currentMargins.hasContent(margins))
            {
               return;
            }
         }
         while(false);

         PropertyBag newValues = new PropertyBag();
         newValues.put("PageMargins", margins);
         PropertyBag oldValues = new PropertyBag();
         // The old value is the current margins object, which may be null.
         oldValues.put("PageMargins", printOptions.getPageMargins());
         this.applyPrintChange(newValues, oldValues);
      }
   }

   public void modifyUserPaperSize(int height, int width) throws ReportSDKException
   {
      if (this.reportDocument == null)
      {
         return;
      }
      else if (width < MAX_PAPER_SIZE && height < MAX_PAPER_SIZE)
      {
         IPrintOptions printOptions = this.getPrintOptions();
         // Landscape swaps the sides before the margin check. With landscape, height 11000 and
         // width 8500, the horizontal size is 11000 and the vertical size 8500, so left plus right
         // must stay below 11000 and top plus bottom below 8500.
         boolean landscape = printOptions.getPaperOrientation() == PaperOrientation.landscape;
         int horizontalSize = landscape ? height : width;
         int verticalSize = landscape ? width : height;
         if (printOptions.getPageMargins() != null)
         {
            PageMargins margins = (PageMargins)printOptions.getPageMargins();
            if (horizontalSize <= margins.getLeft() + margins.getRight() || verticalSize <= margins.getTop() + margins.getBottom())
            {
               ReportSDKException.throwReportSDKException(-2147215366, SDKResourceManager.getString("Error_PrinterPaperSizeError", this.getLocale()));
               return;
            }
         }

         PropertyBag newValues = new PropertyBag();
         // The new values are the height and width as requested, not the orientation-swapped
         // sizes.
         newValues.putIntValue("CustomPaperHeight", height);
         newValues.putIntValue("CustomPaperWidth", width);
         // The old paper size is rebuilt as content size plus margins. For example, a content
         // height of 10000 with top and bottom margins of 500 each gives an old height of 11000.
         int oldHeight = printOptions.getContentHeight();
         int oldWidth = printOptions.getContentWidth();
         if (printOptions.getPageMargins() != null)
         {
            oldHeight += printOptions.getPageMargins().getTop() + printOptions.getPageMargins().getBottom();
            oldWidth += printOptions.getPageMargins().getLeft() + printOptions.getPageMargins().getRight();
         }

         PropertyBag oldValues = new PropertyBag();
         oldValues.putIntValue("CustomPaperHeight", oldHeight);
         oldValues.putIntValue("CustomPaperWidth", oldWidth);
         this.applyPrintChange(newValues, oldValues);
      }
      else
      {
         ReportSDKException.throwReportSDKException(-2147215366, SDKResourceManager.getString("Error_PrinterPaperSizeError", this.getLocale()));
      }
   }

   /**
    * A null name is ignored, and the comparison ignores case, so changing only the letter case of
    * the current printer name records nothing. A null current name never matches, so the change is
    * recorded.
    */
   public void modifyPrinterName(String printerName) throws ReportSDKException
   {
      if (this.reportDocument == null)
      {
         return;
      }
      else if (printerName == null)
      {
         return;
      }
      else
      {
         String currentPrinterName = this.getPrintOptions().getPrinterName();
         if (printerName.equalsIgnoreCase(currentPrinterName))
         {
            return;
         }
         else
         {
            PropertyBag newValues = new PropertyBag();
            newValues.putStringValue("PrinterName", printerName);
            PropertyBag oldValues = new PropertyBag();
            oldValues.put("PrinterName", currentPrinterName);
            this.applyPrintChange(newValues, oldValues);
         }
      }
   }

   public void modifyPaperOrientation(PaperOrientation orientation) throws ReportSDKException
   {
      if (this.reportDocument == null)
      {
         return;
      }
      else if (orientation == null)
      {
         return;
      }
      else
      {
         IPrintOptions printOptions = this.getPrintOptions();
         // Orientations are compared by their int value, not by object identity.
         if (orientation.value() == printOptions.getPaperOrientation().value())
         {
            return;
         }
         else
         {
            PropertyBag newValues = new PropertyBag();
            newValues.putIntValue("PaperOrientation", orientation.value());
            PropertyBag oldValues = new PropertyBag();
            oldValues.putIntValue("PaperOrientation", printOptions.getPaperOrientation().value());
            this.applyPrintChange(newValues, oldValues);
         }
      }
   }

   /**
    * All modify methods funnel through here. The action gets this controller, is marked as not a
    * null server action, receives the new and then the old bag, and passes to recordAction with
    * true.
    */
   private void applyPrintChange(PropertyBag newValues, PropertyBag oldValues) throws ReportSDKException
   {
      PrintOptionsAction action = new PrintOptionsAction();
      action.setController(this);
      action.setNullServerAction(false);
      action.setBags(newValues, oldValues);
      this.recordAction(action, true);
   }

   /**
    * Sets every section in every area to the new width. The exception is a detail area with
    * multiple-column formatting whose detail width is already smaller, which keeps that detail
    * width. With width 9000 and detail width 4000, the detail sections get 4000, and with detail
    * width 9500 they get 9000.
    */
   private void applyDetailWidth(int width)
   {
      int areaIndex = 0;
      Areas areas = this.reportDocument.getReportDefinition().getAreas();

      for(int areaCount = areas.size(); areaIndex < areaCount; ++areaIndex)
      {
         int sectionWidth;
         if (areas.getArea(areaIndex).getFormat() instanceof IDetailAreaFormat)
         {
            IDetailAreaFormat format = (IDetailAreaFormat)areas.getArea(areaIndex).getFormat();
            if (format.getEnableMultipleColumnFormatting() && format.getDetailWidth() < width)
            {
               sectionWidth = format.getDetailWidth();
            }
            else
            {
               sectionWidth = width;
            }
         }
         else
         {
            sectionWidth = width;
         }

         Sections sections = areas.getArea(areaIndex).getSections();
         int sectionIndex = 0;

         for(int sectionCount = sections.size(); sectionIndex < sectionCount; ++sectionIndex)
         {
            sections.getSection(sectionIndex).setWidth(sectionWidth);
         }
      }

   }

   void applyPrintOptions(PropertyBag bag)
   {
      assert this.reportDocument != null;

      // Only the PrintOptions key is handled. Keys such as PageMargins or PrinterName in the bag
      // are ignored here.
      if (bag.containsKey("PrintOptions"))
      {
         IPrintOptions newOptions = (IPrintOptions)bag.get("PrintOptions");
         IPrintOptions printOptions = this.getPrintOptions();
         // Section widths are adjusted before copyTo, while printOptions still holds the old
         // content width for this comparison.
         if (printOptions.getContentWidth() != newOptions.getContentWidth())
         {
            this.applyDetailWidth(newOptions.getContentWidth());
         }

         newOptions.copyTo(printOptions, true);
      }

   }

   /**
    * Hands the report source to the printer, then calls print with the options, or with no
    * arguments when options is null. Each reflection failure caught below is stored in error and
    * thrown from finally as a ReportSDKPrinterException that carries its message and cause.
    */
   public void printReport(PrintReportOptions options) throws ReportSDKPrinterException
   {
      Throwable error = null;

      try
      {
         // The printer bean is loaded by reflection
         Class printerClass = Class.forName("com.renrotor.priterio.printer.bean.ReportPrinter");
         Object printer = printerClass.newInstance();
         Method setReportSource = printerClass.getMethod("setReportSource", IReportSource.class);
         setReportSource.invoke(printer, this.reportSource);
         if (options != null)
         {
            Method print = printerClass.getMethod("print", PrintReportOptions.class);
            print.invoke(printer, options);
         }
         else
         {
            Method print = printerClass.getMethod("print");
            print.invoke(printer);
         }
      }
      catch (ClassNotFoundException e)
      {
         error = e;
      }
      catch (InstantiationException e)
      {
         // Exceptions thrown by the printer's constructor itself are not wrapped by newInstance,
         // so unchecked ones escape the method unwrapped with error still null.
         error = e;
      }
      catch (IllegalAccessException e)
      {
         error = e;
      }
      catch (NoSuchMethodException e)
      {
         error = e;
      }
      catch (InvocationTargetException e)
      {
         // When the printer method itself fails, the exception it raised is reported instead of
         // the reflection wrapper. The wrapper is kept only when it has no target.
         error = e.getTargetException();
         if (error == null)
         {
            error = e;
         }
      }
      finally
      {
         if (error != null)
         {
            ReportSDKPrinterException.throwReportSDKPrinterException(-2147215357, error.getMessage(), error);
         }

      }

   }

   static
   {
      // The only value MAX_PAPER_SIZE ever takes.
      MAX_PAPER_SIZE = 185789;
   }
}
