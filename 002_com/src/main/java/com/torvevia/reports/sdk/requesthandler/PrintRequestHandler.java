/*
 * Applies print-option changes to a report document and prints it. handleModifyPrintOptionsRequest
 * starts from the current printer's settings object and changes it according to whichever request
 * key it finds. It then asks getPrinter whether the current printer can be kept, applies margins
 * and margin formulas, and returns print options rebuilt from the document. print builds printer
 * settings and a PrintJobOptions from PrintReportOptions, and printReport then wraps the requested
 * views in a MultiViewsReportPrinter. That printer is sent either through the chosen Printer with
 * an attribute set or through a caller-supplied PrinterJob. Report-definition changes are issued
 * as commands through performCommand on the inherited requestDocument and mainReportDocument.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.builder.PaperSizeConverter;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.Printer;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.reportdefinition.ChangePrinterCommand;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MarginFormulas;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SetCustomPageSizeCommand;
import com.dranetor.reports.reportdefinition.SetDissociateWithPrinter;
import com.dranetor.reports.reportdefinition.SetPageMarginCommand;
import com.dranetor.reports.reportdefinition.UpdateMarginFormulaCommand;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.PageMarginConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.PageMarginConditionFormulas;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PaperSource;
import com.dranetor.sdk.occa.report.document.PaperSpecificationConverter;
import com.dranetor.sdk.occa.report.document.PrintReportOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKPrinterPaperSourceException;
import com.priterio.reportformulacomponent.FormulaType;

import java.awt.Dimension;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;

import org.apache.log4j.Logger;

/**
 * Each instance works on the single document given to newHandler; printer settings are edited
 * directly, while changes to the report definition go through commands.
 */
public class PrintRequestHandler extends RequestHandlerBase
{

    /**
     * The constructor is private, so this factory is the only way to obtain a handler.
     */
    public static PrintRequestHandler newHandler( ReportDocument requestDocument )
    {
        return new PrintRequestHandler( requestDocument );
    }


    private PrintRequestHandler( ReportDocument requestDocument )
    {
        super( requestDocument );
    }


    /**
     * Decides whether the report's custom page size must change and, if so, issues
     * SetCustomPageSizeCommand. A size counts only when both dimensions are positive, and the
     * command is skipped when the given size and/or paper code already match the definition.
     * Example: width 12240, height 15840, no enum, and the definition's normalized custom size is
     * the same, so no command is sent.
     */
    private void setCustomPaperDimension( int paperWidth, int paperHeight, PaperSize enumPaperSize,
            IReportDefinition reportDefinition, PrinterSettings printerSettings )
    {
        TwipSize newSize = null;

        // A zero or negative dimension leaves newSize null, so the call is then treated as one
        // that gave no explicit size.
        if ( (paperWidth > 0) && (paperHeight > 0) )
        {
            newSize = new TwipSize( paperWidth, paperHeight );
        }

        // Starts as true, so any combination not recognized below as already matching ends in a
        // command.
        boolean isSetCustomPaperSizeRequired = true;

        if ( (newSize == null) && (enumPaperSize != null) )
        {
            if ( PaperSizeConverter.toDMPaperSizeInt( enumPaperSize.value() ) == reportDefinition.getCustomPageSizeInt() )
            {
                isSetCustomPaperSizeRequired = false;
            }
        }
        else if ( (enumPaperSize == null) && (newSize != null) )
        {
            if ( newSize.equals( reportDefinition.getNormalizeCustomPageSize() ) )
            {
                isSetCustomPaperSizeRequired = false;
            }
        }
        else if ( (newSize != null) )
        {
            if ( newSize.equals( reportDefinition.getNormalizeCustomPageSize() ) && (enumPaperSize != null) )
            {
                if ( PaperSizeConverter.toDMPaperSizeInt( enumPaperSize.value() ) == reportDefinition
                        .getCustomPageSizeInt() )
                {
                    isSetCustomPaperSizeRequired = false;
                }
            }
        }

        int customPaperSizeInt = 0;

        if ( isSetCustomPaperSizeRequired )
        {
            // The paper code comes from the size only when no enum is given; a given enum decides
            // the code even when a size is also present.
            if ( enumPaperSize == null )
            {
                customPaperSizeInt = PrinterSettings.calculatePaperSizeIntFromSize( newSize );
            }
            else
            {
                customPaperSizeInt = PaperSizeConverter.toDMPaperSizeInt( enumPaperSize.value() );
            }

            // newSize is still null here when only an enum was supplied.
            performCommand( SetCustomPageSizeCommand.CreateCommand( this.requestDocument, newSize, customPaperSizeInt ) );
        }
    }


    /**
     * Returns the current printer when the three names match it ignoring case and its settings
     * compare equal to printerSettings. Otherwise it builds a new printer and throws
     * PrinterNotFound, with the three names as message values, when none can be obtained.
     */
    private static Printer getPrinter( String printerName, String driverName, String portName,
            PrinterSettings printerSettings, Printer defaultPrinter )
    {

        // check if the constructed PrinterSettings in modifyPrintOption process results in the same result as the
        // PrinterSettings in current report's printer object. If yes and there is no printerName/driverName/portName
        // change, we avoid creating the new printer by fetching the printer reference from the current report.
        boolean useCurrentPrinter = EqualsUtil.areEqualIgnoreCase( printerName, defaultPrinter.getPrinterName() )
                && EqualsUtil.areEqualIgnoreCase( driverName, defaultPrinter.getDriverName() )
                && EqualsUtil.areEqualIgnoreCase( portName, defaultPrinter.getPortName() );
        // Matching names alone are not enough, because a settings change such as a new orientation
        // must also produce a new printer.
        useCurrentPrinter = (useCurrentPrinter && defaultPrinter.compareSettings( printerSettings ));
        if ( useCurrentPrinter )
        {
            return defaultPrinter;
        }

        // create the new printer
        Printer printer = null;
        // The "DISPLAY" driver with an empty printer name and port selects a printer built from
        // the settings alone instead of a named device lookup.
        if ( ("DISPLAY".equals( driverName )) && ("".equals( printerName )) && ("".equals( portName )) )
        {
            printer = Printer.GetUnPrinter( printerSettings );
        }
        else
        {
            printer = Printer.GetPrinter( printerName, driverName, portName, printerSettings, true );
        }

        // A null result means the named printer could not be resolved, so the request fails rather
        // than continuing with no printer.
        if ( printer == null )
        {
            String values[] = { printerName, driverName, portName };
            throw new JRCAdapterSDKException( "JRC00001834", "", JRCAdapterResources
                    .getFactory(), "PrinterNotFound", values, -2147215365 );
        }

        return printer;
    }


    /**
     * Only one of the first four branches runs, in this priority: orientation, the custom
     * width/height pair (both keys required), printer name, full PrintOptions. Margins and margin
     * formulas are checked afterwards, independently of that choice. A request matching none of
     * these fails with NotImplementedInJRC.
     */
    public PropertyBag handleModifyPrintOptionsRequest( PropertyBag requestProperties ) throws CrystalException
    {
        boolean handled = false;
        IReportDefinition reportDef = this.requestDocument.getReportDefinition();
        Printer defaultPrinter = reportDef.getPrinter();
        assert (defaultPrinter != null);
        String printerName = defaultPrinter.getPrinterName();
        String driverName = defaultPrinter.getDriverName();
        String portName = defaultPrinter.getPortName();

        // Edits below go to this settings object; they reach the report only if getPrinter finds a
        // difference and a ChangePrinterCommand follows. Built-in defaults are used when the
        // printer has no settings.
        PrinterSettings printerSettings = defaultPrinter.cloneSettings();
        if ( printerSettings == null )
        {
            printerSettings = PrinterSettings.GetDefaultSettings();
        }

        if ( requestProperties.containsKey( "PaperOrientation" ) )
        {
            handled = true;
            PaperOrientation enumPaperOrientation;
            enumPaperOrientation = PaperOrientation.from_int( requestProperties.getIntValue( "PaperOrientation" ) );
            setPaperOrientation( printerSettings, enumPaperOrientation );
        }
        else if ( requestProperties.containsKey( "CustomPaperHeight" )
                && requestProperties.containsKey( "CustomPaperWidth" ) )
        {
            handled = true;
            // When the report is dissociated from the printer's paper, only the report's custom
            // size changes and the printer paper is left alone.
            boolean dissociate = reportDef.isDissociatedFromPrinterPaperSize();

            int paperHeight = requestProperties.getIntValue( "CustomPaperHeight" );
            int paperWidth = requestProperties.getIntValue( "CustomPaperWidth" );
            if ( !dissociate )
            {
                printerSettings.setPaperSize( paperWidth, paperHeight );
            }
            // Passing PaperSize.user together with the dimensions selects the both-present path,
            // so the command is skipped only if the size and the user paper code already match.
            setCustomPaperDimension( paperWidth, paperHeight, PaperSize.user, reportDef, printerSettings );
        }
        else if ( requestProperties.containsKey( "PrinterName" ) )
        {
            handled = true;

            printerName = requestProperties.getStringValue( "PrinterName" );
            // Switching to a differently named printer clears the driver and port, so the old
            // printer's driver and port are not carried over to the new one.
            if ( !EqualsUtil.areEqualIgnoreCase( printerName, defaultPrinter.getPrinterName() ) )
            {
                // driverName and portName need to be reset.
                driverName = "";
                portName = "";
            }
        }
        else if ( requestProperties.containsKey( "PrintOptions" ) )
        {
            handled = true;

            // Full print options supply all three printer names and also feed the settings, the
            // dissociation flag and the custom size.
            IPrintOptions printOptions = (IPrintOptions)requestProperties.get( "PrintOptions" );
            printerName = printOptions.getPrinterName();
            driverName = printOptions.getDriverName();
            portName = printOptions.getPortName();
            setPrintOptionsSettings( printOptions, reportDef, printerSettings );
        }
        // create a new Printer object for different PrinterName, driverName or portName
        Printer printer = getPrinter( printerName, driverName, portName, printerSettings, defaultPrinter );

        // getPrinter returns the very same object only in its reuse case, so this identity test
        // issues a printer change only when a name or setting differs.
        if ( printer != defaultPrinter )
        {
            performCommand( ChangePrinterCommand.createCommand( this.mainReportDocument, printer ) );
        }

        // PrintOptions triggers both margin handling and margin-formula handling in addition to
        // its own branch above.
        if ( requestProperties.containsKey( "PageMargins" ) || requestProperties.containsKey( "PrintOptions" ) )
        {
            // Margin bounds are checked against the page size of the printer captured on entry,
            // before any printer change made above.
            handleSetMargins( requestProperties, defaultPrinter );
            handled = true;
        }

        if ( requestProperties.containsKey( "PageMarginConditionFormulaBag" )
                || requestProperties.containsKey( "PrintOptions" ) )
        {
            handled = true;
            handleSetMarginFormulas( requestProperties, reportDef );
        }

        // The exception comes after the printer comparison, so a request with no recognized key
        // reaches this point with the printer unchanged.
        if ( !handled )
        {
            throw new JRCAdapterSDKException( "JRC00001833", "", JRCAdapterResources
                    .getFactory(), "NotImplementedInJRC", -2147217395 );
        }

        // The response is rebuilt from the document, so it reflects every command performed above.
        PropertyBag returnProperties = new PropertyBag();
        returnProperties.put( "PrintOptions",
                EROMReportDocumentBuilder.newBuilder( this.requestDocument, 0 ).buildPrintOptions() );

        return returnProperties;
    }


    /**
     * An explicit formula bag takes precedence and sets one margin formula, then returns. Example:
     * type 2 maps to leftMarginFormula, and type 4 throws an illegal-argument error. Without a
     * formula in that bag, full PrintOptions replace all four formulas, but only when the
     * initialized flag is true.
     */
    private void handleSetMarginFormulas( PropertyBag bag, IReportDefinition reportDef ) throws CrystalException
    {
        PropertyBag marginFormulaBag = (PropertyBag)bag.get( "PageMarginConditionFormulaBag" );
        if ( (marginFormulaBag != null) && marginFormulaBag.containsKey( "PageMarginConditionFormula" ) )
        {
            int formulaTypeIn = marginFormulaBag.getIntValue( "PageMarginConditionFormulaType" );

            IFormula formula = (IFormula)marginFormulaBag.get( "PageMarginConditionFormula" );

            FormulaType formulaType;
            // 0 = top, 1 = bottom, 2 = left, 3 = right
            switch ( formulaTypeIn )
            {
            case 0:
                formulaType = FormulaType.topMarginFormula;
                break;

            case 1:
                formulaType = FormulaType.bottomMarginFormula;
                break;

            case 2:
                formulaType = FormulaType.leftMarginFormula;
                break;

            case 3:
                formulaType = FormulaType.rightMarginFormula;
                break;

            default:
                throw new CrystalIllegalArgumentException( "JRC00004758" );
            }

            updateOneMarginFormula( formulaType, formula, reportDef );

            return;
        }

        if ( bag.containsKey( "PrintOptions" ) )
        {
            boolean isPageMarginConditionFormulasInitialized = false;
            // When the flag is missing it counts as false, so PrintOptions alone leave the margin
            // formulas untouched.
            if ( bag.containsKey( "IsPageMarginConditionFormulasInitialized" ) )
            {
                isPageMarginConditionFormulasInitialized = bag.getBooleanValue( "IsPageMarginConditionFormulasInitialized" );
            }

            if ( isPageMarginConditionFormulasInitialized )
            {
                IPrintOptions printOptions = (IPrintOptions)bag.get( "PrintOptions" );
                PageMarginConditionFormulas marginFormulas = printOptions.getPageMargins()
                        .getPageMarginConditionFormulas();

                // All four sides are processed in turn (left, right, top, bottom), and each may
                // issue its own command.
                IConditionFormula leftFormula = marginFormulas.getFormula( PageMarginConditionFormulaType.left );
                updateOneMarginFormula( FormulaType.leftMarginFormula, leftFormula, reportDef );

                IConditionFormula rightFormula = marginFormulas.getFormula( PageMarginConditionFormulaType.right );
                updateOneMarginFormula( FormulaType.rightMarginFormula, rightFormula, reportDef );

                IConditionFormula topFormula = marginFormulas.getFormula( PageMarginConditionFormulaType.top );
                updateOneMarginFormula( FormulaType.topMarginFormula, topFormula, reportDef );

                IConditionFormula bottomFormula = marginFormulas.getFormula( PageMarginConditionFormulaType.bottom );
                updateOneMarginFormula( FormulaType.bottomMarginFormula, bottomFormula, reportDef );
            }
        }
    }


    /**
     * Looks up the existing margin formula by its side's name. Nothing happens when neither an
     * existing definition nor a new formula exists, or when text, syntax and null treatment all
     * already match. Otherwise a command is issued, with null info when the new formula is null
     * but a definition exists.
     */
    private void updateOneMarginFormula( FormulaType formulaType, IFormula formula, IReportDefinition reportDef )
    {
        String marginFormulaName = MarginFormulas.getMarginFormulaName( formulaType );
        FormulaFieldDefinition marginFormulaFieldDef = reportDef.getFieldManager().findFormulaFieldDef(
                marginFormulaName );

        if ( (marginFormulaFieldDef == null) && (formula == null) )
        {
            return;
        }

        UpdateMarginFormulaCommand.UpdateFormulaInfo formulaInfo = null;
        if ( formula != null )
        {
            formulaInfo = new UpdateMarginFormulaCommand.UpdateFormulaInfo( formula.getText(),
                    EROMToJRCTypeUtility.convertToFormulaInfoSyntax( formula.getSyntax() ),
                    EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment( formula.getFormulaNullTreatment() ) );

            // All three properties must match to skip the command; a change in null treatment
            // alone still updates the formula.
            if ( marginFormulaFieldDef != null
                    && marginFormulaFieldDef.getText().equals( formulaInfo.text )
                    && marginFormulaFieldDef.getSyntax().equals( formulaInfo.syntax )
                    && marginFormulaFieldDef.getNullTreatment().equals( formulaInfo.nullTreatment ) )
            {
                return;
            }
        }
        performCommand( UpdateMarginFormulaCommand.CreateCommand( this.requestDocument, formulaInfo, formulaType ) );
    }


    /**
     * Explicit PageMargins win over the margins inside PrintOptions. The margins are validated,
     * then applied with the adjust-automatically flag in one command.
     */
    private void handleSetMargins( PropertyBag bag, Printer defaultPrinter ) throws CrystalException
    {
        IPageMargins pageMargins = null;

        if ( bag.containsKey( "PageMargins" ) )
        {
            pageMargins = (IPageMargins)bag.get( "PageMargins" );
        }
        else if ( bag.containsKey( "PrintOptions" ) )
        {
            pageMargins = ((IPrintOptions)bag.get( "PrintOptions" )).getPageMargins();
        }

        if ( pageMargins != null )
        {
            Margins newMargins = createNewMargins( pageMargins.getLeft(), pageMargins.getRight(),
                    pageMargins.getTop(), pageMargins.getBottom(), defaultPrinter.getPageSize() );

            boolean adjustAutomatically = pageMargins.getAdjustAutomatically();

            performCommand( SetPageMarginCommand
                    .createCommand( this.requestDocument, newMargins, adjustAutomatically ) );
        }
    }


    /**
     * Each axis must keep a printable region of 180 twips, or the whole page dimension if it is
     * smaller. Example: width 12240 allows left 0..12060; with left 1440, right may be at most
     * 12240-180-1440 = 10620. For a page 100 twips wide the minimum becomes 100, so both left and
     * right must be 0.
     */
    private Margins createNewMargins( int left, int right, int top, int bottom, TwipSize pageSize )
            throws CrystalException
    {
        int minInspectionRegionSize = 180;
        int minPageSizeHorizontal = pageSize.getWidth() < minInspectionRegionSize ? pageSize.getWidth()
                : minInspectionRegionSize;
        int minPageSizeVertical = pageSize.getHeight() < minInspectionRegionSize ? pageSize.getHeight()
                : minInspectionRegionSize;

        // left
        if ( left < 0 || left > pageSize.getWidth() - minPageSizeHorizontal )
        {
            throw ExceptionFactory.invalidArgumentException( "JRC00001835" );
        }
        // right
        if ( right < 0 || right > pageSize.getWidth() - minPageSizeHorizontal - left )
        {
            throw ExceptionFactory.invalidArgumentException( "JRC00001836" );
        }
        // top
        if ( top < 0 || top > pageSize.getHeight() - minPageSizeVertical )
        {
            throw ExceptionFactory.invalidArgumentException( "JRC00001837" );
        }
        // bottom
        if ( bottom < 0 || bottom > pageSize.getHeight() - minPageSizeVertical - top )
        {
            throw ExceptionFactory.invalidArgumentException( "JRC00001838" );
        }

        return new Margins( left, right, top, bottom );
    }


    /**
     * useDefault clears the orientation to null; any other value is converted to the settings' own
     * orientation type.
     */
    private static void setPaperOrientation( PrinterSettings printerSettings, PaperOrientation paperOrientation )
    {
        if ( paperOrientation == PaperOrientation.useDefault )
        {
            printerSettings.setPaperOrientation( null );
        }
        else
        {
            printerSettings.setPaperOrientation( EROMToJRCTypeUtility.convertToPaperOrientation( paperOrientation ) );
        }
    }


    /**
     * Copies full print options into the report and the printer settings. The dissociation command
     * is issued first, and only when the flag changes. Page size is content plus margins; for
     * example, 9360 + 1440 + 1440 = 12240 across. Orientation and duplex are applied in either
     * paper mode.
     */
    private void setPrintOptionsSettings( IPrintOptions printOptions, IReportDefinition reportDef,
            PrinterSettings printerSettings ) throws CrystalException
    {
        boolean dissociateReportPaperSizeFromPrinter = printOptions.getDissociatePageSizeAndPrinterPaperSize();
        boolean oldDissociate = reportDef.isDissociatedFromPrinterPaperSize();

        if ( dissociateReportPaperSizeFromPrinter != oldDissociate )
        {
            performCommand( SetDissociateWithPrinter.CreateCommand( this.requestDocument,
                    dissociateReportPaperSizeFromPrinter ) );
        }

        int pageWidth = printOptions.getContentWidth() + printOptions.getPageMargins().getLeft()
                + printOptions.getPageMargins().getRight();

        int pageHeight = printOptions.getContentHeight() + printOptions.getPageMargins().getTop()
                + printOptions.getPageMargins().getBottom();

        PaperSize paperSize = printOptions.getPaperSize();

        // The branch follows the requested dissociation flag, which was just written to the report
        // if it differed.
        if ( !dissociateReportPaperSizeFromPrinter )
        {
            if ( pageWidth > 0 && pageHeight > 0 )
            {
                // Each dimension must be positive for the sum to set the printer paper; otherwise
                // only the enum below can change it.
                printerSettings.setPaperSize( pageWidth, pageHeight );
            }
            if ( paperSize != null )
            {
                // This runs after the dimension call, so a non-null paper enum is applied last and
                // can fail if the printer rejects it.
                setPaperSizeEnum( PaperSizeConverter.toDMPaperSizeInt( paperSize.value() ), printerSettings );
            }
        }
        else
        {
            // When dissociated, the printer paper stays as it is and only the report's custom size
            // is updated.
            setCustomPaperDimension( pageWidth, pageHeight, paperSize, reportDef, printerSettings );
        }

        setPaperOrientation( printerSettings, printOptions.getPaperOrientation() );

        PrinterDuplex printerDuplex = printOptions.getPrinterDuplex();
        setPrinterDuplex( printerDuplex, printerSettings );

    }


    /**
     * The paper code is applied only if these printer settings accept it; otherwise the request
     * fails instead of silently keeping the old paper.
     */
    private static void setPaperSizeEnum( int enumPaperSize, PrinterSettings printerSettings )
    {
        if ( printerSettings.isValidPaperSize( enumPaperSize ) )
        {
            printerSettings.setPaperSize( enumPaperSize );
        }
        else
        {
            throw new JRCAdapterSDKException( "JRC00001839", "", JRCAdapterResources
                    .getFactory(), "", -2147215366 );
        }
    }


    /**
     * useDefault is stored as 0; any other duplex mode is stored as its enum value.
     */
    private static void setPrinterDuplex( PrinterDuplex printerDuplex, PrinterSettings printerSettings )
    {
        if ( printerDuplex == PrinterDuplex.useDefault )
        {
            printerSettings.setPrinterDuplex( 0 );
        }
        else
        {
            printerSettings.setPrinterDuplex( printerDuplex.value() );
        }
    }


    /**
     * Resolves the target printer and job options from Print_PrintReportOptions when present,
     * otherwise using plain defaults. It then collects the optional views list and optional
     * PrinterJob from the bag and hands everything to printReport.
     */
    public void print( ReportViewingRequestHandler reportViewingRequestHandler, PropertyBag reqPropBag )
            throws ReportSDKException, PrinterException, CrystalException

    {
        IReportDefinition reportDef = this.requestDocument.getReportDefinition();
        Printer defaultPrinter = reportDef.getPrinter();

        PrintJobOptions printJobOptions = null;
        List fetchReportViewingRequestList = null;
        PrinterJob printerJob = null;

        PrintReportOptions printReportOptions = (PrintReportOptions)reqPropBag.get( "Print_PrintReportOptions" );

        if ( printReportOptions != null )
        {
            String printerName = printReportOptions.getPrinterName();
            // A null name becomes empty so that the comparisons and the length test below work.
            if ( printerName == null )
            {
                printerName = "";
            }

            // Driver and port are always empty here, so the current printer is reused only if its
            // own driver and port compare equal to empty strings.
            String driverName = "";
            String portName = "";

            TwipSize pageSize = defaultPrinter.getPageSize();
            PrinterSettings printerSettings = defaultPrinter.cloneSettings();
            // determine the printerSettings.
            if ( (printerSettings == null)
                    || !EqualsUtil.areEqualIgnoreCase( printerName, defaultPrinter.getPrinterName() )
                    || (printerName.length() == 0) )
            {
                printerSettings = PrinterSettings.GetDefaultSettings();
            }

            if ( reportDef.isDissociatedFromPrinterPaperSize() )
            {
                // The report sheet will be independent of the page attribute of the printer
                PaperSize paperSize = printReportOptions.getPaperSize();
                Dimension paperDimension = printReportOptions.getPaperDimension();

                assert (paperSize != null || paperDimension != null);

                // A positive paper dimension takes precedence over the paper enum when both are
                // supplied.
                if ( paperDimension != null && paperDimension.width > 0 && paperDimension.height > 0 )
                {
                    printerSettings.setPaperSize( paperDimension.width, paperDimension.height );
                }
                else if ( paperSize != null )
                {
                    setPaperSizeEnum( PaperSizeConverter.toDMPaperSizeInt( paperSize.value() ), printerSettings );
                }
            }
            else
            {
                // When not dissociated, the printer paper is forced to the report's own page size.
                printerSettings.setPaperSize( pageSize.getWidth(), pageSize.getHeight() );
            }

            setPrinterDuplex( printReportOptions.getPrinterDuplex(), printerSettings );
            defaultPrinter = getPrinter( printerName, driverName, portName, printerSettings, defaultPrinter );

            // Job options are built only when print options exist; the fallback below gives one
            // copy, no ranges and no scaling.
            printJobOptions = PrintJobOptions.create( printReportOptions );
        }

        if ( printJobOptions == null )
        {
            printJobOptions = new PrintJobOptions();
        }

        // An empty or null job title falls back to the main document's file name.
        if ( (printJobOptions.jobName == null) || printJobOptions.jobName.equals( "" ) )
        {
            printJobOptions.jobName = mainReportDocument.getFileName();
        }

        if ( reqPropBag.containsKey( "Print_Views" ) )
        {
            fetchReportViewingRequestList = (List)reqPropBag.get( "Print_Views" );
        }

        if ( reqPropBag.containsKey( "Print_PrinterJob" ) )
        {
            printerJob = (PrinterJob)reqPropBag.get( "Print_PrinterJob" );
        }

        printReport( fetchReportViewingRequestList, reportViewingRequestHandler, defaultPrinter, printerJob,
                printJobOptions );
    }


    /**
     * Builds an AWT Paper in points from the printer's page size, a twip being a twentieth of a
     * point. The imageable area is inset by the printer's default margins. Example: 12240 twips
     * gives 612 points, and 1440-twip side margins give an origin at 72 and an imageable width of
     * 612 - 144 = 468.
     */
    private static Paper getSpecifiedPaper( Printer printer )
    {
        Paper paper = new Paper();

        int width = printer.getPageSize().getWidth();
        int height = printer.getPageSize().getHeight();
        paper.setSize( Twip.TwipsToPoints( width ), Twip.TwipsToPoints( height ) );

        // retrieve the current margins.
        Margins margins = printer.getDefaultMargins();

        // set the current margins in the Paper class.
        paper.setImageableArea( Twip.TwipsToPoints( margins.getLeft() ), Twip.TwipsToPoints( margins.getTop() ),
                paper.getWidth() - Twip.TwipsToPoints( margins.getLeft() + margins.getRight() ), paper.getHeight()
                        - Twip.TwipsToPoints( margins.getTop() + margins.getBottom() ) );

        return paper;
    }


    /**
     * Records the last-print time before printing starts, so it is set even if printing then
     * fails. The layout options and page ranges go into the pageable.
     */
    private void printReport( List<FetchReportViewingRequest> reportViewingRequestList,
            ReportViewingRequestHandler reportViewingRequestHandler,
            Printer printer, PrinterJob printerJob, PrintJobOptions printJobOptions )
            throws CrystalException, PrinterException
    {
        this.requestDocument.getSummInfo().setLastPrintDatetime( new Date() );

        // paper matching the page size and default margins of the printer
        Paper paper = getSpecifiedPaper( printer );

        MultiViewsReportPrinter multiViewsReportPrinter = MultiViewsReportPrinter.create( reportViewingRequestList,
                reportViewingRequestHandler, printJobOptions.center, printJobOptions.scale,
                printJobOptions.fitHorizontalPages, paper, printJobOptions.pageRanges );

        Logger log = Logger.getLogger( "com.torvevia.reports.sdk.requesthandler.PrintRequestHandler" );
        if ( log.isInfoEnabled() )
        {
            log.info( "Printing has started for " + this.requestDocument.getDocumentApplicationName()
                    + " using the printer " + printer.getPrinterName() );
        }

        // print the report
        if ( printerJob == null )
        {
            // Without a PrinterJob, the attribute set carries copies, job name, collation and tray
            // to the printer.
            printer.print( multiViewsReportPrinter, printJobOptions.getPrintRequestAtributeSet() );
        }
        else
        {
            // With a supplied PrinterJob, only the pageable is set; the attribute set from
            // printJobOptions is not passed on this path.
            printerJob.setPageable( multiViewsReportPrinter );
            printerJob.print();
        }

        if ( log.isInfoEnabled() )
        {
            log.info( "Printed has ended for " + this.requestDocument.getDocumentApplicationName() );
        }
    }

    /**
     * Holds job-level settings taken from PrintReportOptions. Null attributes are left out of the
     * request, and defaults are one copy with no scaling.
     */
    private static class PrintJobOptions
    {
        private String jobName = null;
        private int nCopies = 1;
        private SheetCollate collated = null;
        private Destination destination = null;
        private MediaTray mediaTray = null;
        private IntegerPairArray pageRanges = null;
        private boolean scale = false; // scale job to fit all pages - default is no
        private boolean center = false;
        private boolean fitHorizontalPages = false;


        /**
         * Zero or negative copy counts become 1, since Copies needs a positive value.
         */
        private void setNCopies( int copies )
        {
            if ( copies <= 0 )
            {
                copies = 1;
            }
            this.nCopies = copies;
        } // setNCopies


        /**
         * The printer-default flag wins over collate and leaves the attribute null, so no
         * collation is requested.
         */
        private void setCollation( boolean collate, boolean printerDefault )
        {
            if ( printerDefault )
            {
                this.collated = null;
            }
            else if ( collate )
            {
                this.collated = SheetCollate.COLLATED;
            }
            else
            {
                this.collated = SheetCollate.UNCOLLATED;
            }
        } // setCollation


        /**
         * Only AlwaysScale turns scaling on; every other scale option leaves it off.
         */
        private void setLayoutOptions( boolean center, boolean fitHorizontalPages,
                IPrintOptions.ScaleOptionType scaleOption )
        {
            this.center = center;
            this.fitHorizontalPages = fitHorizontalPages;
            switch ( scaleOption )
            {

            case AlwaysScale:
                this.scale = true;
                break;

            default:
                this.scale = false;
                break;
            }
        } // setLayoutOptions


        /**
         * An empty list is stored as null, so an empty list and no list are handled alike
         * downstream.
         */
        private void setPageRanges( IntegerPairArray pageRanges )
        {
            if ( pageRanges == null || pageRanges.isEmpty() )
            {
                this.pageRanges = null;
            }
            else
            {
                this.pageRanges = pageRanges;
            }
        } // setPageRanges


        /**
         * Page ranges (0,0) become 1..Integer.MAX_VALUE, pairs with both ends positive are kept,
         * and any other pair is dropped. Example: (0,0),(3,5),(0,4) gives [(1,MAX),(3,5)]. With no
         * ranges the array stays empty and is stored as null.
         */
        private static PrintJobOptions create( PrintReportOptions printReportOptions )
                throws ReportSDKPrinterPaperSourceException
        {
            PrintJobOptions result = new PrintJobOptions();

            result.setNCopies( printReportOptions.getNumberOfCopies() );
            result.setCollation( printReportOptions.getCollated(),
                    printReportOptions.getUsePrinterDefaultCollationOption() );

            IntegerPairArray pageRangesArray = new IntegerPairArray();
            for ( int index = 0; index < printReportOptions.getPrinterPageRangeCount(); index++ )
            {
                PrintReportOptions.PageRange pageRange = printReportOptions.getNthPrinterPageRange( index );
                if ( (pageRange.start == 0) && (pageRange.end == 0) )
                {
                    pageRangesArray.add( 1, Integer.MAX_VALUE );
                }
                else if ( (pageRange.start > 0) && (pageRange.end > 0) )
                {
                    pageRangesArray.add( pageRange.start, pageRange.end );
                }
            }
            result.setPageRanges( pageRangesArray );
            result.setLayoutOptions( printReportOptions.getCenter(), printReportOptions.getFitHorizontalPages(),
                    printReportOptions.getScaleOption() );
            result.jobName = printReportOptions.getJobTitle();
            result.setMediaTray( printReportOptions.getMediaTray(), printReportOptions.getPaperSource() );

            return result;
        }


        /**
         * An explicit media tray wins; otherwise it is derived from the paper source, and that
         * conversion may throw ReportSDKPrinterPaperSourceException.
         */
        private void setMediaTray( MediaTray mediaTray, PaperSource paperSource )
                throws ReportSDKPrinterPaperSourceException
        {
            if ( mediaTray != null )
            {
                this.mediaTray = mediaTray;
            }
            else
            {
                this.mediaTray = PaperSpecificationConverter.getMediaTrayFromPaperSource( paperSource );
            }
        }


        /**
         * Copies are always added; job name, destination, collation and tray are added only when
         * non-null.
         */
        private PrintRequestAttributeSet getPrintRequestAtributeSet()
        {
            PrintRequestAttributeSet printRequestAtributeSet = new HashPrintRequestAttributeSet();
            printRequestAtributeSet.add( new Copies( nCopies ) );
            if ( jobName != null )
            {
                // The job name is tagged with the product locale of the current thread.
                printRequestAtributeSet.add( new JobName( jobName, ThreadLocaleInformation.GetProductLocale() ) );
            }
            if ( destination != null )
            {
                printRequestAtributeSet.add( destination );
            }
            if ( collated != null )
            {
                printRequestAtributeSet.add( collated );
            }
            if ( mediaTray != null )
            {
                printRequestAtributeSet.add( mediaTray );
            }
            return printRequestAtributeSet;
        }
    }

} // class PrintRequestHandler
