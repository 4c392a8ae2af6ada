/*
 * Writes an indented text listing of a report definition to an output stream, with every fixed
 * label looked up by id through ReportDefinitionResourceLoader. A caller sets the encoding and
 * byte-order-mark flag, calls initialize to wrap the stream, then calls formatReportDefinition
 * once per definition and teminate to finish. formatReportDefinition walks the definition in a
 * fixed order: the header, record and group sort fields, selection and object formulas, then each
 * area with its sections and report objects. Field and text values get a type-specific format line
 * followed by any conditional format formulas that are set. Subreport objects recurse into
 * formatReportDefinition with the isSubreport flag set and the stream's offset tab raised, sharing
 * the one print stream and swapping the current definition for the nested call.
 */
package com.dranetor.reports.exporters.format.record.reportdefinition.dom;

import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.format.record.reportdefinition.resources.ReportDefinitionResourceLoader;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextElement;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.VerticalAlignmentType;
import com.priterio.sdk.enums.YearType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * One instance holds mutable traversal state: the current definition, the subreport flag and the
 * stream's offset tab. Calls on a single instance must therefore run one at a time, in the order
 * initialize, formatReportDefinition, teminate.
 */
public class ReportDefinitionDocumentModeller
{
	//////////////////////////////////////////////////////////////////////////////////
	// Private members
	//////////////////////////////////////////////////////////////////////////////////
	private String                      encoding                 = "UTF-8";
	/**
	 * Stays null until initialize runs. Every export method writes through it, so calling
	 * formatReportDefinition or teminate first fails with a NullPointerException.
	 */
	private ReportDefinitionPrintStream printStream;  // Bundle the PrintStream with extra knowledge about the current tab offset.
	/**
	 * The definition currently being walked. formatReportDefinition replaces it for the length of
	 * a call and then puts the previous value back, which lets a subreport be exported in the
	 * middle of its parent's walk.
	 */
	private IReportDefinition           reportDefinition;
	/**
	 * Read by the header and by the keep-together, number and currency buffers. When true, the
	 * header omits the title line and names the file by report name, and continuation lines get
	 * two extra tabs. It is set only around the nested call in exportSubreportFormat.
	 */
	private boolean                     isSubreport              = false;
	/**
	 * Read only in initialize, and it has an effect only when the encoding name is UTF8 or UTF-8.
	 */
	private boolean                     includeUTF8BOM           = false;

	/////////////////////////////////////////////////////////////////////////////////
	// Constant Strings
	/////////////////////////////////////////////////////////////////////////////////

	//Report definition header
	private static final String REPORT_DEFINITION_TITLE         = "ReportDefinitionTitle";
	/**
	 * These constants are resource ids, not output text. Each is passed to
	 * ReportDefinitionResourceLoader, and the printed words are whatever string the loader returns
	 * for the id.
	 */
	private static final String FILE_INFORMATION                = "FileInformation";
	private static final String REPORT_FILE                     = "ReportFile";
	private static final String FILE_VERSION                    = "FileVersion";

	// Data Definitions
	private static final String RECORD_SORT_FIELDS              = "RecordSortFields";
	/**
	 * Chosen by the sort direction's numeric value: 0 gives ASCENDING and 1 gives DESCENDING. Any
	 * other value writes no direction label.
	 */
	private static final String ASCENDING                       = "Ascending";
	private static final String DESCENDING                      = "Descending";
	private static final String GROUP_SORT_FIELDS               = "GroupSortFields";
	private static final String FORMULAS                        = "Formulas";
	private static final String RECORD_SELECTION_FORMULA        = "RecordSelectionFormula";
	private static final String GROUP_SELECTION_FORMULA         = "GroupSelectionFormula";
	private static final String OTHER_FORMULAS                  = "OtherFormulas";
	private static final String OBJECT_NAME                     = "ObjectName";
	private static final String OBJECT_FORMULA                  = "ObjectFormula";

	// Section Fomat Information
	private static final String SECTIONAL_INFORMATION           = "SectionalInformation";
	/**
	 * Section-name ids that buildAreaFormat picks by the kind of area. A group name may get a
	 * numeric suffix after it is loaded.
	 */
	private static final String REPORT_HEADER_SECTION           = "ReportHeaderSection";
	private static final String PAGE_HEADER_SECTION             = "PageHeaderSection";
	private static final String GROUP_HEADER_SECTION            = "GroupHeaderSection";
	private static final String DETAILS_SECTION                 = "DetailsSection";
	private static final String GROUP_FOOTER_SECTION            = "GroupFooterSection";
	private static final String REPORT_FOOTER_SECTION           = "ReportFooterSection";
	private static final String PAGE_FOOTER_SECTION             = "PageFooterSection";
	
	/**
	 * Loaded as the separator between adjacent definitions in a format line, by appendDefinitions,
	 * appendResourceByCondition and insertCommaAndNewLine.
	 */
	private static final String COMMA                           = "Comma";
	private static final String VISIBLE                         = "Visible";
	private static final String HIDDEN                          = "Hidden";
	private static final String NEW_PAGE_BEFORE                 = "NewPageBefore";
	private static final String NEW_PAGE_AFTER                  = "NewPageAfter";
	private static final String KEEP_TOGETHER                   = "KeepTogether";
	private static final String SUPPRESS_BLANK_SECTIONS         = "SuppressBlankSections";
	private static final String RESET_PAGEN_AFTER               = "ResetPageNAfter";
	private static final String PRINT_AT_BOTTOM_OF_PAGE         = "PrintAtBottomOfPage";
	private static final String UNDERLAY                        = "Underlay";

	private static final String FORMAT_FORMULAS                 = "FormatFormulas";
	/**
	 * Written between a formula's label and its text by writeFormatFormula.
	 * writeFormatFormulaWithoutColon does not write it.
	 */
	private static final String COLON                           = "Colon";

	/**
	 * Labels the hide-area formula in a section's format formulas. The VISIBLE entry in the same
	 * block carries the suppress formula.
	 */
	private static final String SHOW_AREA                       = "ShowArea";
	private static final String BACK_COLOR                      = "BackColor";
	private static final String SUBSECTION                      = "Subsection";
	
	//Object Formats and Formulas
	private static final String NUMBER                          = "Number";
    /**
     * Labels for the horizontal alignment values. DEFAULT_ALIGNMENT is emitted for the
     * defaultAligned case.
     */
    private static final String DEFAULT_ALIGNMENT				= "DefaultAlignment";
    private static final String LEFT_ALIGNMENT					= "LeftAlignment";
    private static final String H_CENTER_ALIGNMENT				= "HCenterAlignment";
    private static final String RIGHT_ALIGNMENT					= "RightAlignment";
    private static final String JUSTIFIED						= "Justified";
    private static final String DECIMAL_ALIGNMENT               = "DecimalAlignment";
    /**
     * Vertical alignment labels. TOP_ALIGNMENT covers both the top and the defaultAligned values.
     */
    private static final String TOP_ALIGNMENT                   = "TopAlignment";
    private static final String VERTICAL_CENTER_ALIGNEMNT       = "VCenterAlignment";
    private static final String BOTTOM_ALIGNMENT                = "BottomAlignment";
    private static final String SUPPRESS_IF_DUPLICATED          = "SuppressIfDuplicated";
    private static final String SYSTEM_DEFAULT_FORMATTING       = "SystemDefaultFormatting";
    private static final String SUPPRESS_IF_ZERO                = "SuppressIfZero";
    private static final String LEADING_MINUS					= "LeadingMinus";
    private static final String TRAILING_MINUS					= "TrailingMinus";
    private static final String BRACKETED                       = "Bracketed";
    private static final String NO_THOUSANDS_SEPARATORS         = "NoThousandsSeparators";
    private static final String NO_LEADING_ZERO                 = "NoLeadingZero";
    private static final String DECIMAL_PLACES                  = "DecimalPlaces";
    private static final String ROUNDING                        = "Rounding";
    /**
     * Rounding labels that addNumericFormat selects by RoundingType. HUNDRED_THOUSAND_TH also
     * serves as the fallback for any rounding value the switch does not list.
     */
    private static final String HUNDRED_THOUSAND_TH             = "HundredThousandTH";
    private static final String TEN_THOUSAND_TH                 = "TenThousandTH";
    private static final String THOUSAND_TH                     = "ThousandTH";
    private static final String HUNDRED_TH                      = "HundredTH";
    private static final String TEN_TH                          = "TenTH";
    private static final String UNIT                            = "Unit";
    private static final String TEN                             = "Ten";
    private static final String HUNDRED                         = "Hundred";
    private static final String THOUSAND                        = "Thousand";
    private static final String TEN_THOUSAND                    = "TenThousand";
    private static final String HUNDRED_THOUSAND                = "HundredThousand";
    private static final String MILLION                         = "Million";
    private static final String MILLION_TH                      = "MillionTH";
    private static final String TEN_MILLION_TH                  = "TenMillionTH";
    private static final String HUNDRED_MILLION_TH              = "HundredMillionTH";
    private static final String BILLION_TH                      = "BillionTH";
    private static final String TEN_BILLION_TH                  = "TenBillionTH";
    /**
     * Labels placed before the quoted thousands, decimal and currency symbols on the numeric
     * continuation lines.
     */
    private static final String THOUSAND_SYMBOL                 = "ThousandsSymbol";
    private static final String DECIMAL_SYMBOL                  = "DecimalSymbol";
    private static final String FLOAT_SYMBOL                    = "FloatSymbol";
    private static final String LEADING_CURRENCY_INSIDE_NEGATIVE = "LeadingCurrencyInsideNegative";
    private static final String LEADING_CURRENCY_OUTSIDE_NEGATIVE = "LeadingCurrencyOutsideNegative";
    private static final String TRAILING_CURRENCY_INSIDE_NEGATIVE = "TrailingCurrencyInsideNegative";
    private static final String TRAILING_CURRENCY_OUTSIDE_NEGATIVE = "TrailingCurrencyOutsideNegative";
    private static final String CURRENCY                        = "Currency";
    private static final String BOOLEAN                         = "Boolean";
    private static final String BOOLEAN_OUTPUT_TYPE             = "BooleanOutputType";
    private static final String TRUE_OR_FALSE                   = "TrueOrFalse";
    private static final String T_OR_F                          = "TOrF";
    private static final String YES_OR_NO                       = "YesOrNo";
    private static final String Y_OR_N                          = "YOrN";
    private static final String ONE_OR_ZERO                     = "OneOrZero";
    private static final String DATE                            = "Date";
    /**
     * Date ids. Each id ending in TYPE or ORDER is a label, and the ids listed after it are the
     * values that can follow that label.
     */
    private static final String DATE_WINDOWS_DEFAULT_TYPE       = "DateWindowsDefaultType";
    private static final String USE_WINDOWS_LONG_DATE           = "UseWindowsLongDate";
    private static final String USE_WINDOWS_SHORT_DATE          = "UseWindowsShortDate";
    private static final String NOT_USE_WINDOWS_DEFAULTS        = "NotUseWindowsDefaults";
    private static final String DATE_ORDER                      = "DateOrder";
    private static final String YEAR_MONTH_DAY                  = "YearMonthDay";
    private static final String DAY_MONTH_YEAR                  = "DayMonthYear";
    private static final String MONTH_DAY_YEAR                  = "MonthDayYear";
    private static final String DATE_YEAR_TYPE                  = "DateYearType";
    private static final String SHORT                           = "Short";
    private static final String LONG                            = "Long";
    private static final String NONE                            = "None";
    private static final String DATE_MONTH_TYPE                 = "DateMonthType";
    private static final String NUMERIC_MONTH                   = "NumericMonth";
    private static final String LEADING_ZERO_NUMERIC_MONTH      = "LeadingZeroNumericMonth";
    private static final String SHORT_MONTH_NAME                = "ShortMonthName";
    private static final String LONG_MONTH_NAME                 = "LongMonthName";
    private static final String NO_MONTH                        = "NoMonth";
    private static final String DATE_DAY_TYPE                   = "DateDayType";
    private static final String NUMERIC_DAY                     = "NumericDay";
    private static final String LEADING_ZERO_NUMERIC_DAY        = "LeadingZeroNumericDay";
    private static final String NO_DAY                          = "NoDay";
    private static final String LEADING_DAY_TYPE                = "LeadingDayType";
    private static final String FIRST_SEPARATOR                 = "FirstSeparator";
    private static final String SECOND_SEPARATOR                = "SecondSeparator";
    private static final String LEADING_DAY_SEPARATOR           = "LeadingDaySeparator";
    private static final String STRING                          = "String";
    private static final String WORD_WRAP                       = "WordWrap";
    private static final String MEMO                            = "Memo";
    private static final String TIME                            = "Time";
    private static final String TIME_BASE                       = "TimeBase";
    /**
     * Resource ids for the two time bases. Unlike the other ids, these start with a digit.
     */
    private static final String TIME_12_HOUR                    = "12Hour";
    private static final String TIME_24_HOUR                    = "24Hour";
    private static final String AM_PM_TYPE                      = "AMPMType";
    private static final String AM_PM_BEFORE                    = "AMPMBefore";
    private static final String AM_PM_AFTER                     = "AMPMAfter";
    private static final String HOUR_TYPE                       = "HourType";
    private static final String NUMERIC                         = "Numeric";
    private static final String NUMERIC_NO_LEADING_ZERO         = "NumericNoLeadingZero";
    private static final String MINUTE_TYPE                     = "MinuteType";
    private static final String SECOND_TYPE                     = "SecondType";
    private static final String AM_STRING                       = "AMString";
    private static final String PM_STRING                       = "PMString";
    private static final String HOUR_MINUTE_SEPARATOR           = "HourMinuteSeparator";
    private static final String MINUTE_SECOND_SEPARATOR         = "MinuteSecondSeparator";
    private static final String DATE_TIME                       = "DateTime";
    private static final String DATE_TIME_ORDER                 = "DateTimeOrder";
    private static final String DATE_THEN_TIME                  = "DateThenTime";
    private static final String TIME_THEN_DATE                  = "TimeThenDate";
    private static final String DATE_ONLY                       = "DateOnly";
    private static final String TIME_ONLY                       = "TimeOnly";
    private static final String SEPARATOR                       = "Separator";

	// Object format formulas
    private static final String OBJECT_FORMAT_FORMULAS        = "ObjectFormatFormulas";
    /**
     * Labels for the object-level format formulas that exportObjectFormatFormulas writes.
     */
    private static final String HORIZONTAL_ALIGNMENT       = "HorizontalAlignment";
    private static final String VERTICAL_ALIGNMENT         = "VerticalAlignement";
    private static final String KEEP_OBJECT_TOGETHER       = "KeepObjectTogether";
    private static final String EXPAND                     = "Expand";
    /**
     * Looked up with the embedded space exactly as written. It is used both as a modifier in the
     * object format line and as a formula label.
     */
    private static final String SPLIT_ADORNMENT             = "Split Adornment";

    /**
     * Heading id for the block that exportCommonFormatFormulas writes. That block appears only
     * when a suppress-if-duplicate formula is set.
     */
    private static final String COMMON_FORMAT_FORMULAS        = "CommonFormatFormulas";
    private static final String NUMERIC_FORMAT_FORMULAS       = "NumericFormatFormulas";
    private static final String NEGATIVE_TYPE                  = "NegativeType";
    private static final String USE_THOUSANDS_SEPARATORS      = "UseThousandsSeparators";
    private static final String USE_LEADING_ZERO              = "UseLeadingZero";
    private static final String ROUNDING_TYPE                 = "RoundingType";
    private static final String THOUSAND_SYMBOL_TYPE           = "ThousandSymbolType";
    private static final String ALLOW_FIELD_CLIPPING          = "AllowFieldClipping";

    /**
     * Heading and labels for the currency formulas. They are written only when at least one
     * currency formula is set.
     */
    private static final String CURRENCY_FORMAT_FORMULAS      = "CurrencyFormatFormulas";
    private static final String CURRENCY_SYMBOL_TYPE           = "CurrencySymbolType";
    private static final String USE_ONE_CURRENCY_SYMBOL_PER_PAGE = "UseOneCurrencySymbolPerPage";
    private static final String CURRENCY_POSITION_TYPE         = "CurrencyPositionType";
    private static final String CURRENCY_SYMBOL               = "CurrencySymbol";

    private static final String BOOLEAN_FORMAT_FORMULAS       = "BooleanFormatFormulas";
    private static final String BOOLEAN_OUTPUT_TYPES        = "BooleanOutputTypes";

    private static final String DATE_FORMAT_FORMULAS          = "DateFormatFormulas";

    private static final String STRING_FORMAT_FORMULAS        = "StringFormatFormulas";
    private static final String FIRST_LINE_INDENT              = "FirstLineIndent";
    private static final String LEFT_INDENT                    = "LeftIndent";
    private static final String RIGHT_INDENT                   = "RightIndent";

    private static final String TIME_FORMAT_FORMULAS          = "TimeFormatFormulas";
    private static final String DATE_TIME_FORMAT_FORMULAS     = "DateTimeFormatFormulas";

    /**
     * Adornment formula labels. BORDER_COLOR is paired with the foreground colour formula.
     */
    private static final String ADORNMENT_FORMULAS            = "AdornmentFormulas";
    private static final String TOP                            = "Top";
    private static final String LEFT                           = "Left";
    private static final String RIGHT                          = "Right";
    private static final String BOTTOM                         = "Bottom";
    private static final String TIGHT_HORIZONTAL              = "TightHorizontal";
    private static final String DROP_SHADOW                   = "DropShadow";
    private static final String BORDER_COLOR                  = "BorderColor";

    private static final String FONT_COLOR_FORMULAS           = "FontColorFormulas";

    /**
     * SUBREPORT labels a subreport's object format line. The begin and end ids bracket the nested
     * definition's output.
     */
    private static final String SUBREPORT = "Subreport";
    private static final String SUBREPORT_BEGIN = "SubreportBegin";
    private static final String SUBREPORT_END = "SubreportEnd";
    
    //Space
    private static final String SPACE = " ";

	
	/////////////////////////////////////////////////////////////////////////////////
	//Setters and Getters
	/////////////////////////////////////////////////////////////////////////////////
	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		// Takes effect only at the next initialize, which passes the name to the print stream and
		// tests it for the byte order mark. Changing it afterwards does not alter a stream that is
		// already open.
		this.encoding = encoding;
	}
    
    /**
     * Must be set before initialize, which is the only place the flag is read.
     */
    public void setIncludeUTF8BOM(boolean includeUTF8BOM) {
        this.includeUTF8BOM = includeUTF8BOM;
    }

	/////////////////////////////////////////////////////////////////////////////////
	//Control methods
	/////////////////////////////////////////////////////////////////////////////////
	/**
	 * Initialize.
	 * @param os the outputStream.
	 * @throws IOException if error opening the stream
	 */
    public void initialize(OutputStream os)
		throws IOException
	{
		// The print stream is created first, but nothing has been printed through it yet. The BOM
		// bytes written straight to os below therefore still come before any listing text.
		this.printStream = new ReportDefinitionPrintStream(os, false, encoding);
        
        // Write UTF8 BOM 
        if (("UTF8".equalsIgnoreCase(encoding) || "UTF-8".equalsIgnoreCase(encoding)) && includeUTF8BOM) {
            // EF BB BF is the UTF-8 byte order mark. The name test ignores case but matches only
            // the spellings UTF8 and UTF-8, so other aliases for the same charset get no mark.
            os.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
        }
	}

	/**
	 * Finish the output: write a final line break and flush the stream.
	 */
    public void teminate()
	{
		// The final line break and the flush go through the print stream only. Nothing is closed
		// here, so the caller still owns the underlying OutputStream.
		printStream.println();
		printStream.flush();
	}

	/**
	 * process the report definition
	 * @param reportDoc report definition to be modelled
	 */
    public void formatReportDefinition(IReportDefinition reportDoc)
	{
		//push the doc
        IReportDefinition pushedDoc = this.reportDefinition;
		// The previous definition is saved before the swap. A nested call from
		// exportSubreportFormat then returns the parent's definition to the field even if a
		// section export throws.
		try
		{
            reportDefinition = reportDoc;
			// do the traversal
			// from the modeller perspective the data is the document.
            exportDefinitionHeader();
            // The order of these calls fixes the order of blocks in the output. exportFormulas
            // also writes the Other Formulas block, through exportObjectsFormulas, before the
            // sectional information starts.
            exportRecordSortFieds();
            exportGroupSortFieds();
            exportFormulas();
            exportSectionalDefinitions();
            //flush the file
			printStream.flush();
		}

		finally
		{
            // Restoring in the finally block keeps reportDefinition pointing at the parent when an
            // exception propagates out of a subreport's export.
            reportDefinition = pushedDoc;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Helper methods
	/////////////////////////////////////////////////////////////////////////////////

	private void exportResourceString(String resourceId)
	{
		// Resolves the id with no formatting arguments. Callers that need values substituted use
		// the varargs overload below.
		String resourceString = ReportDefinitionResourceLoader.loadString(resourceId);
    	printStream.writeString(resourceString);
	}

	/**
	 * The arguments go to the loader together with the id. For REPORT_FILE and the version ids,
	 * this is how the file name or the major and minor numbers get into the loaded text.
	 */
	private void exportResourceString(String resourceId, Object ... args)
	{
		String resourceString = ReportDefinitionResourceLoader.loadString(resourceId, args);
    	printStream.writeString(resourceString);
	}

	/**
	 * Returns the text instead of writing it, for callers that build a line in a StringBuffer
	 * before printing it.
	 */
	private String loadResourceString(String resourceId)
	{
		return ReportDefinitionResourceLoader.loadString(resourceId);
	}

	
	//////////////////////////////////////////////////////////////////////////////////
	// Report definition header
	///////////////////////////////////////////////////////////////////////////////////
   
	/**
	 * Sample:
	 * Report Definition Report2 version 10.0
	 * File Information
	 *		Report File: Sales.rpt
	 *		File Version: 10.0
	 */
	private void exportDefinitionHeader()
	{
		// The version is read from the document once and used for both the title line and the file
		// version line.
		VersionInfo reportVersionInfo = reportDefinition.getDocument().getReportVersion();
		int major = reportVersionInfo.getMajor();
		int minor = reportVersionInfo.getMinor();

		// Only a top-level definition writes this title. A subreport nested in a parent's output
		// skips it and starts at File Information.
		if(false == this.isSubreport)
		{
			// Report Definition Title
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.REPORT_DEFINITION_TITLE, major, minor);
			this.printStream.writeNewLine(2);
		}

		// File Information
		this.printStream.writeOffsetTab();
		this.exportResourceString(ReportDefinitionDocumentModeller.FILE_INFORMATION);
		this.printStream.writeNewLine(2);

		// ReportFile
		if(false == this.isSubreport)
		{
			// The top-level entry names the file by the document title. The subreport branch below
			// uses the report name instead.
			String reportFileName = this.reportDefinition.getDocument().getDocumentTitle();	
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.REPORT_FILE, reportFileName);
			this.printStream.writeNewLine();
		}
		else
		{
			String reportFileName = this.reportDefinition.getDocument().getReportName();	
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.REPORT_FILE, reportFileName);
			this.printStream.writeNewLine();
		}
		
		// File Version
		this.printStream.writeTab();
		// Uses the same major and minor values as the title line, formatted by the FILE_VERSION
		// resource. The two line breaks leave a blank line before the next block.
		this.exportResourceString(ReportDefinitionDocumentModeller.FILE_VERSION, major, minor);
		this.printStream.writeNewLine(2);
	}


	///////////////////////////////////////////////////////////////////////////////////
	//Data Definitions
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sample:
	 * Data Definitions
	 *		Record Sort Fields
	 *			Ascending: {Orders.Order Date}
	 *			Ascending: {@(0) Payer}
	 */
	private void exportRecordSortFieds()
	{	
		// Data Definitions
		this.printStream.writeOffsetTab();
		// The heading is written even when there are no record sort fields, leaving only the
		// heading and a blank line.
		this.exportResourceString(ReportDefinitionDocumentModeller.RECORD_SORT_FIELDS);
		this.printStream.writeNewLine();
		
		for(SortField sortField : this.reportDefinition.getRecordSortFields())
		{
			// % Ascending:{Orders.Order Date}
			this.printStream.writeTab();
			// Switches on the enum's numeric value rather than on its constants. A value other
			// than 0 or 1 matches neither case, so the line holds only the field's formula form.
			switch(sortField.getSortDirection().value())
			{
				case 0:
				{
					//Ascending:
					this.exportResourceString(ReportDefinitionDocumentModeller.ASCENDING);
					break;
				}
				case 1:
				{
					//Descending:
					this.exportResourceString(ReportDefinitionDocumentModeller.DESCENDING);
					break;
				}
			}
			
			//{Orders.Order Date}
			this.printStream.writeString(sortField.getField().getFormulaForm());
			this.printStream.writeNewLine();
		}
		
		// The extra line break after the loop separates this block from the group sort fields.
		this.printStream.writeNewLine();
	}

		

	/**
	 * Sample:
	 *		Group Sort Fields
	 *			Ascending: {Customer.Region}
	 *		Group #1 Name Fields
	 *			Ascending: {Orders.Order Date}
	 */
	private void exportGroupSortFieds()
	{
		//Data Definitions 
		this.printStream.writeOffsetTab();
		// Follows exportRecordSortFieds step for step, but reads the group sort field list.
		this.exportResourceString(ReportDefinitionDocumentModeller.GROUP_SORT_FIELDS);
		this.printStream.writeNewLine();
		
		for(SortField sortField : this.reportDefinition.getGroupSortFields())
		{
			this.printStream.writeTab();
			
			switch(sortField.getSortDirection().value())
			{
				case 0:
				{
					//Ascending:
					this.exportResourceString(ReportDefinitionDocumentModeller.ASCENDING);
					break;
				}
				case 1:
				{
					//Descending:
					this.exportResourceString(ReportDefinitionDocumentModeller.DESCENDING);
					break;
				}
			}
			
			//{Orders.Order Date}
			this.printStream.writeString(sortField.getField().getFormulaForm());
			this.printStream.writeNewLine();
		}
		
		this.printStream.writeNewLine();
	}


	
	/**
	 * Sample:
	 * Formulas
	 *		Record Selection Formula
	 *		{Customer.Last Year's Sales} > 10000 
	 *		Group Selection Formula
	 */
	private void exportFormulas()
	{
		//Formulas
		this.printStream.writeOffsetTab();
		// The two line breaks put a blank line between the Formulas heading and the record
		// selection heading.
		this.exportResourceString(ReportDefinitionDocumentModeller.FORMULAS);
		this.printStream.writeNewLine(2);
		
		//Record Selection Formula
		this.printStream.writeOffsetTab();
		this.exportResourceString(ReportDefinitionDocumentModeller.RECORD_SELECTION_FORMULA);
		
		// Without a record selection formula, only the heading and a blank line are written. With
		// one, the formula text goes on its own tab-indented line under the heading.
		if(null != this.reportDefinition.getRecordSelectionFormula())
		{
			this.printStream.writeNewLine();
			this.printStream.writeTab();
			// Multi-line formula text is written as it is, so its later lines are not re-indented.
			// Object formulas in exportFormulaInSectionInfo are re-indented.
			this.printStream.writeString(this.reportDefinition.getRecordSelectionFormula().getText());
			this.printStream.writeNewLine();
		}
		this.printStream.writeNewLine();
		
		//Group Selection Formula
		this.printStream.writeOffsetTab();
		this.exportResourceString(ReportDefinitionDocumentModeller.GROUP_SELECTION_FORMULA);
		
		if(null != this.reportDefinition.getGroupSelectionFormula())
		{
			this.printStream.writeNewLine();
			this.printStream.writeTab();
			this.printStream.writeString(this.reportDefinition.getGroupSelectionFormula().getText());
			this.printStream.writeNewLine();
		}
		this.printStream.writeNewLine();
		// Object-level formulas are written as part of the Formulas block, after both selection
		// formulas.
		this.exportObjectsFormulas();
		
	}

	/**
	 * Sample:
     *
	 * 	Other Formulas
	 * 		Object Name: {Orders.Order ID}
     *      	Left @ Object Format @Object Name: "abb"
	 */
	private void exportObjectsFormulas()
	{
        // Other Formulas 
		this.printStream.writeOffsetTab();
		// A single line break follows the heading, and each formula entry then starts with its own
		// line break.
		this.exportResourceString(ReportDefinitionDocumentModeller.OTHER_FORMULAS);
		this.printStream.writeNewLine();
        
        // A raw Iterator over the area pairs. Each element is cast to AreaPair, so a list holding
        // anything else throws ClassCastException.
        Iterator pairs = this.reportDefinition.getAreaPairs().iterator();
		while (pairs.hasNext()) {
            AreaPair areaPair = (AreaPair)pairs.next();
            // A non-detail pair contributes its header and then its footer. For a detail pair only
            // the header area is visited, so objects in its footer do not appear in this block.
            if(false == areaPair.isDetailArea())
            {
                exportFormulaInSectionInfo(areaPair.getHeader());
                exportFormulaInSectionInfo(areaPair.getFooter());
            }
            else  
            {
                exportFormulaInSectionInfo(areaPair.getHeader());
            }
        }
	}
    
    /**
     * Visits every section of the area and every report object in each section. It writes entries
     * only for field objects whose definition is a formula field; text and subreport objects add
     * nothing here.
     */
    private void exportFormulaInSectionInfo(Area area) {
        Iterator sections = area.getSections().iterator();
        while (sections.hasNext()) {
            Section section = (Section)sections.next();
            Iterator reportObjects = section.getReportObjects().iterator();
            while (reportObjects.hasNext()) {
                ReportObject reportObject = (ReportObject)reportObjects.next();
                if(reportObject instanceof FieldObject)
			    {
                    FieldObject fieldObject = (FieldObject)reportObject;
                    // The casts to FieldDefinition and, below, to FormulaFieldDefinition assume
                    // those are the types the model returns. A formula field of any other class
                    // would throw ClassCastException.
                    FieldDefinition fieldDef = (FieldDefinition)fieldObject.getFieldDefinition();
                    if (fieldDef.isFormulaField()) {
                        FormulaFieldDefinition formulaFieldDef = (FormulaFieldDefinition)fieldDef;
                        
                        this.printStream.writeNewLine();
                        this.printStream.writeTab();
                        // The field's formula form is substituted into the OBJECT_NAME resource to
                        // label the entry.
                        this.exportResourceString(ReportDefinitionDocumentModeller.OBJECT_NAME, fieldDef.getFormulaForm());
                        this.printStream.writeNewLine();
                    
                        this.printStream.writeTab();
                        String formulaField = formulaFieldDef.getText();
                        // The continuation indent is one tab deeper than the stream's offset. At
                        // offset 0 each later formula line gets one tab; inside a subreport at
                        // offset 2 it gets three.
                        int nOffsetTab = this.printStream.getOffsetTab();
                        String strTabAttached = "";
                        for (int k = 0; k < nOffsetTab + 1; ++k) {
                            strTabAttached += "\t";
                        }
                        // Only the exact ReportDefinitionPrintStream.LINE_SEPARATOR sequence is
                        // matched. Text that uses a different line ending keeps its later lines
                        // unindented.
                        String strFormula = formulaField.replace(ReportDefinitionPrintStream.LINE_SEPARATOR, ReportDefinitionPrintStream.LINE_SEPARATOR + strTabAttached);
                        this.exportResourceString(ReportDefinitionDocumentModeller.OBJECT_FORMULA, strFormula);
                        this.printStream.writeNewLine();
                    
                    }
			    }
            }
        }
    }
	//////////////////////////////////////////////////////////////////
	//Section Information
	//////////////////////////////////////////////////////////////////
	
	/**
	 *	Sample: 
	 *	Sectional Information
	 *		4.1 Page Header Section
	 *			Visible
	 *			Format Formulas
	 *			Visible: @(1) Visible
	 */
	private void exportSectionalDefinitions()
	{
		// Sectional Information 
		this.printStream.writeNewLine();
		// The leading line break separates this block from the last object formula written before
		// it.
		this.printStream.writeOffsetTab();
		this.exportResourceString(ReportDefinitionDocumentModeller.SECTIONAL_INFORMATION);
		this.printStream.writeNewLine(2);
        
        // Section numbers run across all areas in list order. A non-detail pair takes two numbers
        // and a detail pair takes one, so pairs ordered non-detail, detail, non-detail get 1 and
        // 2, then 3, then 4 and 5.
        int nSection = 1;
        java.util.List/**<AreaPair>**/ areaPairs = this.reportDefinition.getAreaPairs();
        Iterator pairs = areaPairs.iterator();
		while (pairs.hasNext()) 
		{
            AreaPair areaPair = (AreaPair)pairs.next();
            if(false == areaPair.isDetailArea())
            {
                this.buildAreaFormat(areaPair.getHeader(), nSection);
                nSection++;
                this.buildAreaFormat(areaPair.getFooter(), nSection);
                nSection++;
            }
            else  
            {
                this.buildAreaFormat(areaPair.getHeader(), nSection);
                nSection++;
            }
        }
	}

    /**
     * Prints one area: its numbered title, the area-level visibility line and formulas, any
     * subsections, every object in its sections, and then a blank line.
     */
    private void buildAreaFormat(Area area, int nSection) {
        String sectionName = null;
        // The tests run in a fixed order and the first match wins. An area that matches none
        // leaves sectionName null, and String.format then prints the text null in the title.
        if (area.isPageHeaderArea()) {
            sectionName = this.loadResourceString(PAGE_HEADER_SECTION);
        } else if (area.isPageFooterArea()) {
            sectionName = this.loadResourceString(PAGE_FOOTER_SECTION);
        } else if (area.isReportHeaderArea()) {
            sectionName = this.loadResourceString(REPORT_HEADER_SECTION);
        } else if (area.isReportFooterArea()) {
            sectionName = this.loadResourceString(REPORT_FOOTER_SECTION);
        } else if (area.isDetailArea()) {
            sectionName = this.loadResourceString(DETAILS_SECTION);
        } else if (area.isGroupArea()) {
            if (area.isHeader()) {
                sectionName = this.loadResourceString(GROUP_HEADER_SECTION);
                // The suffix is added only when the report has more than one group pair. getGroupN
                // is shifted up by one, so group 0 prints as #1 and group 2 as #3.
                if(this.reportDefinition.getNGroupAreaPairs() > 1)
                {
                    int groupLevel = area.getGroupN();
                    sectionName += " #" + (groupLevel + 1);
                }
            } else {
                sectionName = this.loadResourceString(GROUP_FOOTER_SECTION);
                if(this.reportDefinition.getNGroupAreaPairs() > 1)
                {
                    int groupLevel = area.getGroupN();
                    sectionName += " #" + (groupLevel + 1);
                }
            }
        }
        
		// SectionName
		this.printStream.writeOffsetTab();
        
        // The first number is the fixed value 5 and the second is the running section number. With
        // nSection 3 the title is 5.3, a space, then the section name.
        String sectionTitle = String.format("%d.%d %s", new Integer(5), new Integer(nSection), sectionName);
		this.printStream.writeString(sectionTitle);
		this.printStream.writeNewLine();
		
		// Area properties come first and per-section properties second, so the area's visibility
		// line comes before any Subsection entries.
		this.exportSectionFormat(area, area.getAreaProperties());
		this.exportAreaSectionFormat(area);
        
        this.exportObjectsInArea(area);
        
        this.printStream.writeNewLine();
    }
    
    
	/**
	 * Sample:
     * Visible
     *		Format Formulas
     *			Visible: @(1) Section Format
	 */
	private void exportSectionFormat(Area area, SectionProperties secProperty)
	{
		// The line starts with either the VISIBLE or the HIDDEN label, and the visibility
		// modifiers are collected after it.
		StringBuffer visibleDefinitions = new StringBuffer("");
        boolean bVisible = true;
        boolean bIndentTop = true;
        // A non-null area means an area-level line. exportAreaSectionFormat passes null for each
        // subsection; that line is judged only by its suppress flag and writes its formulas one
        // indent level deeper.
        if (area != null) {
            // a single-section area is also hidden when its only section is hidden or suppressed
            if(area.getSections() != null && area.getSections().size() == 1)
            {
                // get(0) relies on the size check above having confirmed exactly one section. That
                // section's flags are read from its own SectionProperties, not from secProperty.
                final SectionProperties sectionProperties = ((Section)area.getSections().get(0)).getSectionProperties();
                if(secProperty.isHideArea() || secProperty.isSuppress() || 
                  sectionProperties.isHideArea() || sectionProperties.isSuppress())
                    bVisible = false;
            }
            else if(secProperty.isHideArea() || secProperty.isSuppress())
                bVisible = false;
        } else {
            // In subsection mode the HideArea flag is ignored and bIndentTop is cleared, so
            // appendSectionFormatFormulas indents with two tabs instead of one.
            bVisible = !secProperty.isSuppress();
            bIndentTop = false;
        }
        
        if (bVisible) {
            visibleDefinitions.append(this.loadResourceString(ReportDefinitionDocumentModeller.VISIBLE));
        } else {
            visibleDefinitions.append(this.loadResourceString(ReportDefinitionDocumentModeller.HIDDEN));
        }
		
		//Visibility modifier
		if(secProperty.isNewPageBefore())
		{
			// Modifiers are appended after the visibility label in a fixed order: new page before,
			// new page after, keep together, suppress blank, reset page number, print at bottom,
			// underlay.
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.NEW_PAGE_BEFORE, true);
		}
		
		if(secProperty.isNewPageAfter())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.NEW_PAGE_AFTER, true);
		}	
		
		if(secProperty.isKeepTogether())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.KEEP_TOGETHER, true);
		}
		
		if(secProperty.isSuppressBlankSection())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.SUPPRESS_BLANK_SECTIONS, true);
		}
		
		if(secProperty.isResetPageNAfter())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.RESET_PAGEN_AFTER, true);
		}
		
		if(secProperty.isPrintAtBottomOfPage())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.PRINT_AT_BOTTOM_OF_PAGE, true);
		}
		
		if(secProperty.isUnderlaySection())
		{
			this.appendResourceByCondition(visibleDefinitions, ReportDefinitionDocumentModeller.UNDERLAY, true);
		}
		
		//preVisibility Modifier so far
        this.printStream.writeTab();
		// The whole line, label and modifiers together, is written in one call after its tab.
		this.printStream.writeString(visibleDefinitions.toString());
		this.printStream.writeNewLine();
		// Format formulas follow on later lines, using the indent choice made above.
		this.appendSectionFormatFormulas(secProperty, bIndentTop);
	}

	
	/**
	 * Every caller here passes true, so the enclosing if decides whether the label is added. The
	 * separator goes in when the buffer already holds more than one character, which is true once
	 * a label of two or more characters is in it.
	 */
	private void appendResourceByCondition(StringBuffer defineBuffer, String resourceID, boolean contidtion)
	{
		if(contidtion)
		{
			if(defineBuffer.length() > 1)
			{
				defineBuffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.COMMA));
			}
			defineBuffer.append(this.loadResourceString(resourceID));
		}
	}
	
	
	/**
	 * The heading and its block appear only when at least one section formula is set. With none
	 * set, nothing more is written for the section.
	 */
	private void appendSectionFormatFormulas(SectionProperties secProperty, boolean bIndentTop)
	{
		if(secProperty.getSuppressFormula() != null || secProperty.getNewPageBeforeFormula() != null || 
			secProperty.getNewPageAfterFormula() != null || secProperty.getKeepTogetherFormula() != null || 
			secProperty.getSuppressBlankSectionFormula() != null || secProperty.getResetPageNAfterFormula() != null ||
			secProperty.getPrintAtBottomOfPageFormula() != null || secProperty.getHideAreaFormula() != null || 
			secProperty.getUnderlaySectionFormula() != null || secProperty.getBackgroundColourFormula() != null ||
            secProperty.getHideAreaFormula() != null)
		{
			this.printStream.writeNewLine();
			
            // One tab for an area-level block and two for a subsection, matching the indent that
            // writeFormatFormula gives the entries.
            if (bIndentTop) {
                this.printStream.writeTab();
            } else {
                this.printStream.writeTab(2);
            }
			this.exportResourceString(ReportDefinitionDocumentModeller.FORMAT_FORMULAS);
			this.printStream.writeNewLine(2);
			//	@(1) Visible: 

			this.writeFormatFormula(ReportDefinitionDocumentModeller.VISIBLE, secProperty.getSuppressFormula(), bIndentTop);
			
			// Entries follow in this fixed order. writeFormatFormula skips each null formula, so
			// the block lists only the formulas that are set.
			this.writeFormatFormula(ReportDefinitionDocumentModeller.NEW_PAGE_BEFORE, secProperty.getNewPageBeforeFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.NEW_PAGE_AFTER, secProperty.getNewPageAfterFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.KEEP_TOGETHER, secProperty.getKeepTogetherFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.SUPPRESS_BLANK_SECTIONS, secProperty.getSuppressBlankSectionFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.RESET_PAGEN_AFTER, secProperty.getResetPageNAfterFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.PRINT_AT_BOTTOM_OF_PAGE, secProperty.getPrintAtBottomOfPageFormula(), bIndentTop);
			
			// SHOW_AREA labels the hide-area formula, while the VISIBLE entry above carries the
			// suppress formula.
			this.writeFormatFormula(ReportDefinitionDocumentModeller.SHOW_AREA, secProperty.getHideAreaFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.UNDERLAY, secProperty.getUnderlaySectionFormula(), bIndentTop);
			
			this.writeFormatFormula(ReportDefinitionDocumentModeller.BACK_COLOR, secProperty.getBackgroundColourFormula(), bIndentTop);
			
		}
	}
	
	/**
	 * Writes one line made of the indent, the label, the COLON resource and the formula text. A
	 * null formula writes nothing, which lets callers list every formula without checking each
	 * one.
	 */
	private void writeFormatFormula(String resourceID, FormatFormulaFieldDefinition formulaDef, boolean bIndentTop)
	{
		if(null != formulaDef)
		{
            // bIndentTop true gives one tab and false gives two. The object and field formula
            // exporters all pass false.
            if (bIndentTop) {
                this.printStream.writeTab();
            } else {
                this.printStream.writeTab(2);
            }
			this.exportResourceString(resourceID);
			this.exportResourceString(ReportDefinitionDocumentModeller.COLON);
			this.printStream.writeString(formulaDef.getText());
			this.printStream.writeNewLine();
		}
	}

	/**
	 * Works like writeFormatFormula but leaves out the colon resource and always indents two tabs.
	 * It is used for date, time and date-time formulas and for most adornment formulas.
	 */
	private void writeFormatFormulaWithoutColon(String resourceID, FormatFormulaFieldDefinition formulaDef)
	{
		if(null != formulaDef)
		{
			this.printStream.writeTab(2);
			this.exportResourceString(resourceID);
			this.printStream.writeString(formulaDef.getText());
			this.printStream.writeNewLine();
		}
	}
	
	/**
	 *  Sample 1:
     *	Detail.1
     *      Visible 
     *   
     * Sample 2:  
	 *	3 Subsections
	 *		Subsection.1 Hidden
	 *			Format Formulas
	 *				Visible: @(1) Section Format
	 */
	private void exportAreaSectionFormat(Area area)
	{
		// Subsections are listed for every detail area, even one with a single section. Any other
		// area lists them only when it has more than one section.
		List/**<Section>**/ sections = area.getSections();
		if(area.isDetailArea() || (sections != null && sections.size() > 1))
		{
			for(int i = 0; i < sections.size(); ++i)
			{
				//Subsection.1 Hidden
				this.printStream.writeNewLine();
				this.printStream.writeTab();
				String subsection = this.loadResourceString(ReportDefinitionDocumentModeller.SUBSECTION);
				// The number is one-based: index 0 prints as the SUBSECTION text, a dot, 1 and a
				// trailing space.
				String sectionTitle = String.format("%s.%d ", subsection, new Integer(i + 1));
				this.printStream.writeString(sectionTitle);
				this.printStream.writeNewLine();
				
                // The offset tab is zeroed only around this one writeTab call and then restored.
                // Any offset a subreport has set therefore does not apply to this tab.
                int nOffsetTab = this.printStream.getOffsetTab();
                if (nOffsetTab != 0) {
                    this.printStream.setOffsetTab(0);
                }
				this.printStream.writeTab();
                if (nOffsetTab != 0) {
                    this.printStream.setOffsetTab(nOffsetTab);
                }
				// Passing null selects subsection mode in exportSectionFormat, which writes its
				// own tab before the visibility line.
				this.exportSectionFormat(null, ((Section)sections.get(i)).getSectionProperties());
			}
		}	
	}

    /**
     * Objects are visited section by section in list order. Only field, text and subreport objects
     * are printed, each after a line break; any other kind of object is skipped.
     */
    private void exportObjectsInArea(Area area) {
        Iterator sections = area.getSections().iterator();
        while (sections.hasNext()) {
            Section section = (Section)sections.next();
            Iterator reportObjects = section.getReportObjects().iterator();
            while (reportObjects.hasNext()) {
                ReportObject reportObject = (ReportObject)reportObjects.next();
                if(reportObject instanceof FieldObject)
			    {
                    FieldObject fieldObject = (FieldObject)reportObject;
                    this.printStream.writeNewLine();
                    this.exportFieldFormat(fieldObject);
                }else if(reportObject instanceof TextObject)
                {
                    TextObject textObject = (TextObject)reportObject;
                    this.printStream.writeNewLine();
                    this.exportTextFormat(textObject);
                }else if(reportObject instanceof SubreportObject)
                {
                    SubreportObject subObject = (SubreportObject)reportObject;
                    this.printStream.writeNewLine();
                    // A subreport starts a full definition export from here, so its whole listing
                    // appears in place among the area's objects.
                    this.exportSubreportFormat(subObject);
                }
            }
        }
    }

	/*
	* 	Sample:
	*	2 Text0
	*		String
	*			Left
	*				Format Formulas @(1) Object Format
	*				Left
	*/
	private void exportReportObjectFormat(ReportObject reportObject, FieldDefinition fieldDef, FieldProperties fieldProperties)
	{	
        // Returns without writing anything when any of the three arguments is null.
        // exportFieldFormat and the text-field path pass their nulls on to this check rather than
        // testing for them.
        if(reportObject == null || fieldDef == null || fieldProperties == null) {
            return;
        }
		//Text0(TextContent0) or  {@(1) Object Name}
		this.printStream.writeTab();
		// The first line is the field's formula form at one tab. The type line follows at two
		// tabs.
		this.printStream.writeString(fieldDef.getFormulaForm());
		this.printStream.writeNewLine();
		
		StringBuffer buffer = new StringBuffer();
		
		this.printStream.writeTab(2);
		
		// Group name fields are always formatted as strings
		ValueType valueType = fieldDef.getValueTypeForFormatOption();
		
		// The override also sends group name fields to the string formula exporter in the second
		// switch.
		if(fieldDef.isGroupNameField())
			valueType = ValueType.string;
		
		// Codes not listed here, such as 12 and 14, reach default and leave the buffer empty. An
		// empty line is still written, and the object, common, adornment and font colour formulas
		// still follow.
		switch(valueType.value())
		{
			default:
				break;
			// integer and number types
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			{
				//Number Object Format  Alignment	 Number Format		Currency Format
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.NUMBER));
				// Each branch appends its type label, the object modifiers, the default-format
				// modifiers and then the type-specific settings. All of it goes into one buffer,
				// which can contain embedded line breaks.
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				// Number codes read getNumberFieldProperties. The currency case below passes
				// getCurrencyFieldProperties to the same two helpers.
				this.addNumericFormat(fieldProperties.getNumberFieldProperties(), buffer);
				this.addCurrencyFormat(fieldProperties.getNumberFieldProperties(), buffer);
				break;
			}
			case 7:
			{
				//Currency
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.CURRENCY));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addNumericFormat(fieldProperties.getCurrencyFieldProperties(), buffer);
				this.addCurrencyFormat(fieldProperties.getCurrencyFieldProperties(), buffer);
				break;
			}
			case 8:
			{
				//Boolean
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.BOOLEAN));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addBooleanFormat(fieldProperties, buffer);
				break;
			}
			case 9:
			{
				//Date
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.DATE));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addDateFormat(fieldProperties, buffer);
				break;
			}
			case 10:
			{
				//Time
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.TIME));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addTimeFormat(fieldProperties, buffer);
				break;
			}
			case 11:
			{
				//String
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.STRING));			
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addStringFormat(fieldProperties, buffer);
				break;
			}
			case 13:
			{
				//Memo
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.MEMO));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				// Memo uses the same string settings as case 11 and, in the second switch, the
				// same string formula exporter.
				this.addStringFormat(fieldProperties, buffer);
				break;
			}
			case 15:
			{
				//Date Time
				buffer.append(this.loadResourceString(ReportDefinitionDocumentModeller.DATE_TIME));
				this.addObjectFormat(reportObject, buffer);
				this.addDefaultFormat(fieldProperties, buffer);
				this.addDateTimeFormat(fieldProperties, buffer);
				break;
			}
		}
		
		// A single writeString writes the whole buffer. Continuation lines inside it are indented
		// only by the tabs the helpers appended after each line separator.
		this.printStream.writeString(buffer.toString());
		this.printStream.writeNewLine(2);
		
		//Formulas 
		//Object Format Formulas
		this.exportObjectFormatFormulas(reportObject);
		
		//Common Field Format Formulas  
		this.exportCommonFormatFormulas(fieldProperties);
		
		//Type Related Format Formulas 
		switch(valueType.value())
		{
		// The second switch uses the same type code as the first, including the group-name
		// override, so the formula blocks match the settings line above.
		default:
			break;
		// integer and number types
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			{
				//Number Format Formulas 
				NumericFieldProperties numberProperties = fieldProperties.getNumberFieldProperties();
				this.exportNumericFormatFormulas(numberProperties);
				this.exportCurrencyFormatFormulas(numberProperties);
				break;
			}
		case 7:
			{
				//Currency Format Formulas  
				NumericFieldProperties currencyProperties = fieldProperties.getCurrencyFieldProperties();
				this.exportNumericFormatFormulas(currencyProperties);
				this.exportCurrencyFormatFormulas(currencyProperties);
				break;
			}
		case 8:
			{
				//Boolean Format Formulas
				this.exportBooleanFormatFormulas(fieldProperties);
				break;
			}
		case 9:
			{
				//Date Format Formulas
				this.exportDateFormatFormulas(fieldProperties);
				break;
			}
		case 10:
			{
				//Time Format Formulas
				this.exportTimeFormatFormulas(fieldProperties);
				break;
			}	
		case 11:
		case 13:
			{
				//String Format Formulas
				this.exportStringFormatFormulas(fieldProperties);
				break;
			}	
		case 15:
			{
				//Date Time Format Formulas
				this.exportDateTimeFormatFormulas(fieldProperties);
				break;
			}	
		}
		
		//Adornment Formulas  
		this.exportObjectAdornmentsFormulas(reportObject);
		
		//Font Color Formulas 
		this.exportReportObjectFontColorFormulas(reportObject);
	}
	
	//Text reports
	private void exportTextFormat(TextObject textObj, FieldElement fieldElement)
	{
        // Handles a field embedded in a text object. The definition and properties come from the
        // element, but the text object is passed as the report object, so its modifiers, object
        // formulas, adornments and font colour are used.
        FieldDefinition fieldDef = null;
        FieldProperties fieldProperties = null;
        if(fieldElement != null)
        {
            fieldDef = (FieldDefinition)fieldElement.getFieldDefinition();
            fieldProperties = fieldElement.getFieldProperties();
        }
    	this.exportReportObjectFormat(textObj, fieldDef, fieldProperties);
	}
    
	//Field Object
	private void exportFieldFormat(FieldObject fieldObj) {
        // A null fieldObj leaves all three arguments null, and exportReportObjectFormat then
        // writes nothing.
        FieldDefinition fieldDef = null;
        FieldProperties fieldProperties = null;
        if(fieldObj != null)
        {
            fieldDef = (FieldDefinition)fieldObj.getFieldDefinition();
            fieldProperties = fieldObj.getFieldProperties();
        }
    	this.exportReportObjectFormat(fieldObj, fieldDef, fieldProperties);
    }
    

	
	//////////////////////////////////////////////////////////////////////////////////
	// Part 1: Modifiers
	//////////////////////////////////////////////////////////////////////////////////
		
	/**
	 * Sample:
	 * Left Format Formulas 
	 * 		Left @ Object Format
	 * 		Left @Object Name: ""
	***/
	
	private void addObjectFormat(ReportObject reportObj, StringBuffer buffer)
	{
        // Modifiers are appended in a fixed order: visibility, horizontal and vertical alignment,
        // keep-together on a new line, split adornment, then expand. A null object appends
        // nothing.
        if(reportObj != null)
        {
            ReportObjectProperties reportProperties = reportObj.getObjectProperties();
            this.addVisibility(reportProperties, buffer);
            this.addHorizontalAlignment(reportProperties, buffer);
            this.addVerticalAlignment(reportProperties, buffer);
            this.addKeepingObjectTogether(reportProperties, buffer);
            this.addSplitingAdornment(reportProperties, buffer);
            this.addExpanding(reportProperties, buffer);
        }
	}
			
	/**
	 * Works like addObjectFormat but for one paragraph of a text object. reportObj must be a
	 * TextObject, or the cast throws ClassCastException.
	 */
	private void addParagraphFormat(ReportObject reportObj, StringBuffer buffer, int nParagraph)
	{
        if(reportObj != null)
        {
            ReportObjectProperties reportProperties = reportObj.getObjectProperties();
            this.addVisibility(reportProperties, buffer);
            int paragraphCount = ((TextObject)reportObj).getTextDefinition().getParagraphCount();
            // An index outside 0 to paragraphCount minus 1 skips the copy, and the object's stored
            // alignments are used as they are.
            if( nParagraph >= 0 && nParagraph < paragraphCount)
            {
                Paragraph paragraph = ((TextObject)reportObj).getTextDefinition().getNthParagraph(nParagraph);
                // The paragraph's alignments are written into the object's own properties, not
                // into a copy. They stay on the object after this call and are what any later
                // reader of those properties sees.
                reportProperties.setHorAlignment(paragraph.getAlignment());
                reportProperties.setVerAlignment(paragraph.getVerticalAlignment());
            }
            this.addHorizontalAlignment(reportProperties, buffer);
            this.addVerticalAlignment(reportProperties, buffer);
            this.addKeepingObjectTogether(reportProperties, buffer);
            this.addSplitingAdornment(reportProperties, buffer);
            this.addExpanding(reportProperties, buffer);
        }
	}
	
	private void addVisibility(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		// A suppressed object is labelled HIDDEN and any other VISIBLE. The label follows a COMMA
		// whenever the buffer already holds text, such as the type label.
		if(reportProperties.isSuppress())
		{
			this.appendDefinitions(buffer, ReportDefinitionDocumentModeller.COMMA, ReportDefinitionDocumentModeller.HIDDEN);
		}
		else
		{
			this.appendDefinitions(buffer, ReportDefinitionDocumentModeller.COMMA, ReportDefinitionDocumentModeller.VISIBLE);
		}
	}
	
	/**
	 * The separator is loaded and added only when the buffer already has text. The first
	 * definition in an empty buffer stands alone, and every later one is separated from the one
	 * before.
	 */
	private void appendDefinitions(StringBuffer defineBuffer, String separatorID, String strDefinition)
	{
		if(defineBuffer.length() > 0)
		{
			defineBuffer.append(this.loadResourceString(separatorID));
		}
		
		defineBuffer.append(this.loadResourceString(strDefinition));
	}
	
	private void addHorizontalAlignment(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		// A null alignment would throw NullPointerException from the enum switch. A value that is
		// not listed falls to default and adds no label.
		final AlignmentType alignMent = reportProperties.getHorAlignment();
		switch (alignMent) {
			case defaultAligned:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.DEFAULT_ALIGNMENT);
				break;
			case left:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.LEFT_ALIGNMENT);
				break;
			case centred:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.H_CENTER_ALIGNMENT);
				break;
			case right:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.RIGHT_ALIGNMENT);
				break;
			case justified:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.JUSTIFIED);
				break;
			case decimal:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.DECIMAL_ALIGNMENT);
				break;
			default:
				break;
		}
	}
	
	private void addVerticalAlignment(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		final VerticalAlignmentType verticalAlign = reportProperties.getVerAlignment();
		switch (verticalAlign) {
			case top:
			// defaultAligned is printed the same way as top.
			case defaultAligned:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.TOP_ALIGNMENT);
				break;
			case centred:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.VERTICAL_CENTER_ALIGNEMNT);
				break;
			case bottom:
				this.appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.BOTTOM_ALIGNMENT);
				break;
			default:
				break;
		}
	}
	
	private void addKeepingObjectTogether(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		// The comma and line break are added whether or not keep-together is set, so every object
		// format line breaks here before the remaining modifiers.
		this.insertCommaAndNewLine(buffer);
		if(reportProperties.isKeepTogether())
		{
			buffer.append("\t");
			buffer.append("\t");
			
			//For subreport
			if(this.isSubreport)
			{
				// Subreport output gets two more tabs here, four in all.
				buffer.append("\t");
				buffer.append("\t");
			}
			
			buffer.append(this.loadResourceString(KEEP_TOGETHER));			
		}
	}
	
	/**
	 * Ends the current line inside the buffer: a COMMA if text comes before it, then
	 * ReportDefinitionPrintStream.LINE_SEPARATOR. Callers append the next line's tabs themselves.
	 */
	private void insertCommaAndNewLine(StringBuffer buffer)
	{
		if(buffer.length() > 0)
		{
			buffer.append(this.loadResourceString(COMMA));
		}
		buffer.append(ReportDefinitionPrintStream.LINE_SEPARATOR);
	}
	
	private void addSplitingAdornment(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		// The label is added when the border is not closed, that is when isCloseBorder returns
		// false.
		if(!reportProperties.isCloseBorder())
		{
			appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.SPLIT_ADORNMENT);
		}
	}
	
	private void addExpanding(ReportObjectProperties reportProperties, StringBuffer buffer)
	{
		// Added only for objects that can grow.
		if(reportProperties.isCanGrow())
		{
			appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.EXPAND);
		}
	}

	/** 
	 * Sample:
	 *	Left @Font: "Arial"
	 *		Left @ Font Color 
	 *		Left
	 */
	private void exportReportObjectFontColorFormulas(ReportObject reportObj)
	{
        // The heading and the formula text go on separate lines, both at two tabs. Without a
        // colour formula nothing is written.
        if(reportObj != null)
        {
            FontColourProperties fontColorProperties = reportObj.getFontColour();
            if(null != fontColorProperties.getColourFormula())
            {
                this.printStream.writeNewLine();
                this.printStream.writeTab(2);
                this.exportResourceString(ReportDefinitionDocumentModeller.FONT_COLOR_FORMULAS);
                this.printStream.writeNewLine();
                this.printStream.writeTab(2);
                this.printStream.writeString(fontColorProperties.getColourFormula().getText());
                this.printStream.writeNewLine();
            }
        }
	}

	private void addDefaultFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{
		// The two flags are independent, and each adds its label after a COMMA.
		if(fieldProperties.isSuppressIfDuplicate())
		{
			appendDefinitions(buffer, COMMA, SUPPRESS_IF_DUPLICATED);
		}
		if(fieldProperties.isUseSystemDefaultFormatting())
		{
			appendDefinitions(buffer, COMMA, SYSTEM_DEFAULT_FORMATTING);
		}
	}
	
	
	//Number
	private void addNumericFormat(NumericFieldProperties numericProperties, StringBuffer buffer)
	{
		
		// Builds two continuation lines after the modifiers. For leadingMinus, 2 decimal places
		// and toHundredth, the first line holds the LEADING_MINUS text, a COMMA, 2, a space and
		// the DECIMAL_PLACES text, then a COMMA and the ROUNDING text directly followed by the
		// HUNDRED_TH text.
		if(numericProperties.isSuppressIfZero())
		{
			appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.SUPPRESS_IF_ZERO);
		}
		
		// The first continuation line starts here, indented two tabs, or four inside a subreport.
		this.insertCommaAndNewLine(buffer);
		buffer.append("\t");
		buffer.append("\t");
		
		//For subreport
		if(this.isSubreport)
		{
			buffer.append("\t");
			buffer.append("\t");
		}
		
        String resourceType = null;
	
        // At this point resourceType holds loaded text. For a negative type the switch does not
        // list, it stays null and nothing is appended, so the comma added before the decimal
        // places directly follows the tabs.
        NegativeType negativeType = numericProperties.getNegativeType();
		switch (negativeType) {
			case leadingMinus:
				resourceType = this.loadResourceString(LEADING_MINUS);
				break;
			case trailingMinus:
				resourceType = this.loadResourceString(TRAILING_MINUS);
				break;
			case bracketed:
				resourceType = this.loadResourceString(BRACKETED);
				break;
			default:
				break;
		}
		
		if(resourceType != null)
		{
			buffer.append(resourceType);
		}
	
		
		if(!numericProperties.isUseThousandsSeparators())
		{
			appendDefinitions(buffer, COMMA, NO_THOUSANDS_SEPARATORS);
		}

		if(!numericProperties.isUseLeadingZero())
		{
			appendDefinitions(buffer, COMMA, NO_LEADING_ZERO);
		}
		
		// The buffer can never be empty here, because a line separator was just inserted. A COMMA
		// therefore always comes before the decimal places count.
		if(buffer.length() > 0)
		{
			buffer.append(this.loadResourceString(COMMA));
		}
		// The count is followed by a space and the DECIMAL_PLACES text, so 2 decimal places prints
		// 2, a space, then the label.
		buffer.append(numericProperties.getDecimalPlaces());
		buffer.append(" ");
		buffer.append(this.loadResourceString(DECIMAL_PLACES));
				
		
		// From here on resourceType is reused as a resource id, with HUNDRED_THOUSAND_TH as the
		// fallback for any rounding value not listed. The chosen label is appended straight after
		// the ROUNDING text, with no separator.
		resourceType = HUNDRED_THOUSAND_TH;
		appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.ROUNDING);

        RoundingType roundtype = numericProperties.getRoundingType();
		switch (roundtype) {
			case toHundredThousandth:
				resourceType = HUNDRED_THOUSAND_TH;
				break;
			case toTenThousandth:
				resourceType = TEN_THOUSAND_TH;
				break;
			case toThousandth:
				resourceType = THOUSAND_TH;
				break;
			case toHundredth:
				resourceType = HUNDRED_TH;
				break;
			case toTenth:
				resourceType = TEN_TH;
				break;
			case toUnit:
				resourceType = UNIT;
				break;
			case toTen:
				resourceType = TEN;
				break;
			case toHundred:
				resourceType = HUNDRED;
				break;
			case toThousand:
				resourceType = THOUSAND;
				break;
			case toTenThousand:
				resourceType = TEN_THOUSAND;
				break;
			case toHundredThousand:
				resourceType = HUNDRED_THOUSAND;
				break;
			case toMillion:
				resourceType = MILLION;
				break;
			case toMillionth:
				resourceType = MILLION_TH;
				break;
			case toTenMillionth:
				resourceType = TEN_MILLION_TH;
				break;
			case toHundredMillionth:
				resourceType = HUNDRED_MILLION_TH;
				break;
			case toBillionth:
				resourceType = BILLION_TH;
				break;
			case toTenBillionth:
				resourceType = TEN_BILLION_TH;
				break;
			default:
				break;
		}
		
		buffer.append(this.loadResourceString(resourceType));
		


		//Thousands symbol ,Decimal symbol
		this.insertCommaAndNewLine(buffer);
		// The second continuation line holds the quoted thousands and decimal symbols, indented
		// the same way as the first.
		buffer.append("\t");
		buffer.append("\t");		
		if(this.isSubreport)
		{
			buffer.append("\t");
			buffer.append("\t");
		}
		
		buffer.append(this.loadResourceString(THOUSAND_SYMBOL));
		// String concatenation adds the quotes around the symbol, so a null symbol prints as null
		// in quotes.
		buffer.append("'" + numericProperties.getThousandSymbol() + "'");
		// Always true after the text just appended, so a COMMA always separates the two symbols.
		if(buffer.length() > 0)
		{
			buffer.append(this.loadResourceString(COMMA));
		}
		buffer.append(this.loadResourceString(DECIMAL_SYMBOL));
		buffer.append("'" + numericProperties.getDecimalSymbol() + "'");

	}
	
	//Currency
	private void addCurrencyFormat(NumericFieldProperties numericProperties, StringBuffer buffer)
	{
		// Skipped entirely when the currency symbol type is none. Otherwise a third continuation
		// line holds the quoted symbol and its position label.
		if(numericProperties.getCurrencySymbolType() != CurrencySymbolType.none)
		{
			this.insertCommaAndNewLine(buffer);
			buffer.append("\t");
			buffer.append("\t");
			
			//subreport
			if(this.isSubreport)
			{
				buffer.append("\t");
				buffer.append("\t");
			}
			
			//Currency symbol
			buffer.append(this.loadResourceString(FLOAT_SYMBOL));
			buffer.append("'" + numericProperties.getCurrencySymbol() + "'");
			
			if(buffer.length() > 0)
			{
				buffer.append(this.loadResourceString(COMMA));
			}
	
			// leadingCurrencyInsideNegative is the label used for any position value the switch
			// does not list.
			String resourceID = LEADING_CURRENCY_INSIDE_NEGATIVE;
	
	
            CurrencyPosition currencyPos = numericProperties.getCurrencyPositionType();
			switch (currencyPos) {
				case leadingCurrencyInsideNegative:
					resourceID = LEADING_CURRENCY_INSIDE_NEGATIVE;
					break;
				case leadingCurrencyOutsideNegative:
					resourceID = LEADING_CURRENCY_OUTSIDE_NEGATIVE;
					break;
				case trailingCurrencyInsideNegative:
					resourceID = TRAILING_CURRENCY_INSIDE_NEGATIVE;
					break;
				case trailingCurrencyOutsideNegative:
					resourceID = TRAILING_CURRENCY_OUTSIDE_NEGATIVE;
					break;
				default:
					break;
			}
	
	
			buffer.append(this.loadResourceString(resourceID));
		}
	}
	
	//Boolean
	private void addBooleanFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{
        // The output type label is appended straight after the BOOLEAN_OUTPUT_TYPE text.
        // TRUE_OR_FALSE is used for any value that is not listed.
        BooleanFieldProperties booleanProperties = fieldProperties.getBooleanFieldProperties();
		appendDefinitions(buffer, COMMA, ReportDefinitionDocumentModeller.BOOLEAN_OUTPUT_TYPE);
	
		String resourceID = TRUE_OR_FALSE;
	
		BooleanOutputType booleanOutput = booleanProperties.getOutputType();
	
		switch (booleanOutput) {
			case trueOrFalse:
				resourceID = TRUE_OR_FALSE;
				break;
			case tOrF:
				resourceID = T_OR_F;
				break;
			case yesOrNo:
				resourceID = YES_OR_NO;
				break;
			case yOrN:
				resourceID = Y_OR_N;
				break;
			case oneOrZero:
				resourceID = ONE_OR_ZERO;
				break;
			default:
				break;
		}
	
		buffer.append(this.loadResourceString(resourceID));
	}
	
	//Date 
	private void addDateFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{
        // Writes label and value pairs in a fixed order: default type, order, year, month, day,
        // day of week, then three quoted separators. Each label follows a COMMA, and each value is
        // appended directly after its label.
        DateFieldProperties timeProperties = fieldProperties.getDateFieldProperties();
		appendDefinitions(buffer, COMMA, DATE_WINDOWS_DEFAULT_TYPE);
		
		// Each switch below starts from a default label, here USE_WINDOWS_LONG_DATE, which stays
		// in place when the property holds a value that is not listed.
		String resourceID = USE_WINDOWS_LONG_DATE;
    
        DateSystemDefaultType windowsDefType = timeProperties.getWindowsDefaultType();
		switch (windowsDefType) {
			case useWindowsLongDate:
				resourceID = USE_WINDOWS_LONG_DATE;
				break;
			case useWindowsShortDate:
				resourceID = USE_WINDOWS_SHORT_DATE;
				break;
			case notUsingWindowsDefaults:
				resourceID = NOT_USE_WINDOWS_DEFAULTS;
				break;
			default:
				break;
		}
		
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, DATE_ORDER);
		
		resourceID = YEAR_MONTH_DAY;
		
        DateOrder dateOrder = timeProperties.getDateOrder();
		switch (dateOrder) {
			case yearMonthDay:
				resourceID = YEAR_MONTH_DAY;
				break;
			case dayMonthYear:
				resourceID = DAY_MONTH_YEAR;
				break;
			case monthDayYear:
				resourceID = MONTH_DAY_YEAR;
				break;
			default:
				break;
		}
		
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, DATE_YEAR_TYPE);
		
		resourceID = SHORT;
		
        YearType yearType = timeProperties.getYearType();
		switch (yearType) {
			case shortYear:
				resourceID = SHORT;
				break;
			case longYear:
				resourceID = LONG;
				break;
			case noYear:
				resourceID = NONE;
				break;
			default:
				break;
		}
		
		
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, DATE_MONTH_TYPE);
		
		resourceID = NUMERIC_MONTH; 
        MonthType monthType = timeProperties.getMonthType();
		switch (monthType) {
			case numericMonth:
				resourceID = NUMERIC_MONTH;
				break;
			case leadingZeroNumericMonth:
				resourceID = LEADING_ZERO_NUMERIC_MONTH;
				break;
			case longMonth:
				resourceID = LONG_MONTH_NAME;
				break;
			case shortMonth:
				resourceID = SHORT_MONTH_NAME;
				break;
			case noMonth:
				resourceID = NO_MONTH;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, DATE_DAY_TYPE);
		
		resourceID = NUMERIC_DAY;
        DayType dayType = timeProperties.getDayType();
		switch (dayType) {
			case numericDay:
				resourceID = NUMERIC_DAY;
				break;
			case leadingZeroNumericDay:
				resourceID = LEADING_ZERO_NUMERIC_DAY;
				break;
			case noDay:
				resourceID = NO_DAY;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));

		
		appendDefinitions(buffer, COMMA, LEADING_DAY_TYPE);
		resourceID = SHORT;
		
		// The day-of-week value is printed under the LEADING_DAY_TYPE label, with SHORT as the
		// fallback.
		DayOfWeekType dayOfWeekType = timeProperties.getDayOfWeekType();  
		switch (dayOfWeekType) {
			case shortDayOfWeek:
				resourceID = SHORT;
				break;
			case longDayOfWeek:
				resourceID = LONG;
				break;
			case noDayOfWeek:
				resourceID = NONE;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));
		
		
		appendDefinitions(buffer, COMMA, FIRST_SEPARATOR);
		buffer.append("'" + timeProperties.getFirstSeparator() + "'");
		
		appendDefinitions(buffer, COMMA, SECOND_SEPARATOR);
		buffer.append("'" + timeProperties.getSecondSeparator() + "'");
		
		appendDefinitions(buffer, COMMA, LEADING_DAY_SEPARATOR);
        // The day-of-week separator is printed under LEADING_DAY_SEPARATOR.
        buffer.append("'" + timeProperties.getDayOfWeekSeparator() + "'");
		
	}
	
	//String
	private void addStringFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{
        // WordWrap is appended for every string and memo field, whatever its properties hold.
        appendDefinitions(buffer, COMMA, WORD_WRAP);
    }
	
	//Time
	private void addTimeFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{
        // Uses the same label-then-value pattern as addDateFormat: time base, AM/PM position,
        // hour, minute and second types, then four quoted strings.
        TimeFieldProperties timeFieldProperties = fieldProperties.getTimeFieldProperties();
		appendDefinitions(buffer, COMMA, TIME_BASE);
		
		String resourceID = TIME_12_HOUR;
        ClockType clockType = timeFieldProperties.getTimeBase();   
		switch (clockType) {
			case mod12:
				resourceID = TIME_12_HOUR;
				break;
			case mod24:
				resourceID = TIME_24_HOUR;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, AM_PM_TYPE);
		
		resourceID = AM_PM_BEFORE;
        AMPMType ampType = timeFieldProperties.getAMPMType();
		switch (ampType) {
			case before:
				resourceID = AM_PM_BEFORE;
				break;
			case after:
				resourceID = AM_PM_AFTER;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, HOUR_TYPE);
		
		// Hour, minute and second share the NUMERIC, NUMERIC_NO_LEADING_ZERO and NONE labels, with
		// NUMERIC as the fallback for each.
		resourceID = NUMERIC;
        HourType hourType = timeFieldProperties.getHourType(); 
		switch (hourType) {
			case numericHour:
				resourceID = NUMERIC;
				break;
			case numericHourNoLeadingZero:
				resourceID = NUMERIC_NO_LEADING_ZERO;
				break;
			case noHour:
				resourceID = NONE;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));
		
		appendDefinitions(buffer, COMMA, MINUTE_TYPE);
		resourceID = NUMERIC;
        MinuteType minuteType = timeFieldProperties.getMinuteType();
		switch (minuteType) {
			case numericMinute:
				resourceID = NUMERIC;
				break;
			case numericMinuteNoLeadingZero:
				resourceID = NUMERIC_NO_LEADING_ZERO;
				break;
			case noMinute:
				resourceID = NONE;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));

		appendDefinitions(buffer, COMMA, SECOND_TYPE);	
		resourceID = NUMERIC;
	
        SecondType secondType = timeFieldProperties.getSecondType();  
		switch (secondType) {
			case numericSecond:
				resourceID = NUMERIC;
				break;
			case numericSecondNoLeadingZero:
				resourceID = NUMERIC_NO_LEADING_ZERO;
				break;
			case noSecond:
				resourceID = NONE;
				break;
			default:
				break;
		}
		buffer.append(this.loadResourceString(resourceID));


		appendDefinitions(buffer, COMMA, AM_STRING);
		buffer.append("'" + timeFieldProperties.getAMString() + "'");
		
		appendDefinitions(buffer, COMMA, PM_STRING);
		buffer.append("'" + timeFieldProperties.getPMString() + "'");
		
		appendDefinitions(buffer, COMMA, HOUR_MINUTE_SEPARATOR);
		// The HOUR_MINUTE_SEPARATOR label is followed by getAmPmPattern, and
		// MINUTE_SECOND_SEPARATOR below by getSecondPattern.
		buffer.append("'" + timeFieldProperties.getAmPmPattern() + "'");
		
		appendDefinitions(buffer, COMMA, MINUTE_SECOND_SEPARATOR);
		buffer.append("'" + timeFieldProperties.getSecondPattern() + "'");
    }
	
	//Date Time
	private void addDateTimeFormat(FieldProperties fieldProperties, StringBuffer buffer)
	{

        // Writes the order label, with DATE_THEN_TIME as the fallback, and then the quoted
        // separator.
        DateTimeFieldProperties dateTimeProperties = fieldProperties.getDateTimeFieldProperties();
		appendDefinitions(buffer, COMMA, DATE_TIME_ORDER);
		
		String resource = DATE_THEN_TIME;
        DateTimeOrder dateTimeOrder = dateTimeProperties.getDateTimeOrder();

		switch (dateTimeOrder) {
			case dateThenTime:
				resource = DATE_THEN_TIME;
				break;
			case timeThenDate:
				resource = TIME_THEN_DATE;
				break;
			case dateOnly:
				resource = DATE_ONLY;
				break;
			case timeOnly:
				resource = TIME_ONLY;
				break;
			default:
				break;
		}
		
		buffer.append(this.loadResourceString(resource));
		
		appendDefinitions(buffer, COMMA, SEPARATOR);
		buffer.append("'" + dateTimeProperties.getSeparator() + "'");
	}
	
	
	// Part2 : Formulas
	

	private void exportObjectFormatFormulas(ReportObject reportObj)
	{
		// A null object writes nothing. Otherwise the heading appears only when one of the six
		// object formulas is set, and each set formula gets a two-tab entry with a colon.
		if(reportObj == null) return;
		
        ReportObjectProperties reportProperties = reportObj.getObjectProperties();
		if(reportProperties.getSuppressFormula() != null || reportProperties.getHorAlignmentFormula() != null ||
			reportProperties.getKeepTogetherFormula() != null || reportProperties.getExpandFormula() != null ||
			reportProperties.getCloseBorderFormula() != null || reportProperties.getVerAlignmentFormula() != null)
		{
			this.printStream.writeNewLine();
			//	Object Format Formulas
			this.printStream.writeTab(2);
			this.exportResourceString(OBJECT_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			// The VISIBLE entry carries the suppress formula, and SPLIT_ADORNMENT carries the
			// close-border formula.
			this.writeFormatFormula(VISIBLE, reportProperties.getSuppressFormula(), false);
			this.writeFormatFormula(HORIZONTAL_ALIGNMENT, reportProperties.getHorAlignmentFormula(), false);
			this.writeFormatFormula(KEEP_OBJECT_TOGETHER, reportProperties.getKeepTogetherFormula(), false);
			this.writeFormatFormula(SPLIT_ADORNMENT, reportProperties.getCloseBorderFormula(), false);
			this.writeFormatFormula(EXPAND, reportProperties.getExpandFormula(), false);
			this.writeFormatFormula(VERTICAL_ALIGNMENT, reportProperties.getVerAlignmentFormula(), false);
		}
	}
	
	/**
	 * Only the suppress-if-duplicate formula is checked, so the heading appears exactly when that
	 * formula is set.
	 */
	private void exportCommonFormatFormulas(FieldProperties fieldProperties)
	{
		//Common Format Formulas:
		if(fieldProperties.getSuppressIfDuplicateFormula() != null)
		{
			this.printStream.writeNewLine();
			this.printStream.writeTab(2);
			this.exportResourceString(ReportDefinitionDocumentModeller.COMMON_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormula(ReportDefinitionDocumentModeller.SUPPRESS_IF_DUPLICATED, fieldProperties.getSuppressIfDuplicateFormula(), false);
		}
	}
	
	//numeric
	private void exportNumericFormatFormulas(NumericFieldProperties fieldProperties)
	{
		//Numeric Format Formulas
		if(fieldProperties.getSuppressIfZeroFormula() != null || fieldProperties.getNegativeTypeFormula() != null ||
			fieldProperties.getUseThousandsSeparatorsFormula() != null || fieldProperties.getUseLeadingZeroFormula() != null ||
			fieldProperties.getNDecimalPlacesFormula() != null || fieldProperties.getRoundingTypeFormula() != null ||
			fieldProperties.getThousandSymbolFormula() != null || fieldProperties.getDecimalSymbolFormula() != null ||
			fieldProperties.getAllowFieldClippingFormula() != null)
		{
			// The heading is indented one tab, while its entries, written with bIndentTop false,
			// get two.
			this.printStream.writeNewLine();
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.NUMERIC_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormula(ReportDefinitionDocumentModeller.SUPPRESS_IF_ZERO, fieldProperties.getSuppressIfZeroFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.NEGATIVE_TYPE, fieldProperties.getNegativeTypeFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.USE_THOUSANDS_SEPARATORS, fieldProperties.getUseThousandsSeparatorsFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.USE_LEADING_ZERO, fieldProperties.getUseLeadingZeroFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.DECIMAL_PLACES, fieldProperties.getNDecimalPlacesFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.ROUNDING_TYPE, fieldProperties.getRoundingTypeFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.THOUSAND_SYMBOL_TYPE, fieldProperties.getThousandSymbolFormula(), false);
			// DECIMAL_SYMBOL is also the label that the numeric settings line uses.
			this.writeFormatFormula(DECIMAL_SYMBOL, fieldProperties.getDecimalSymbolFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.ALLOW_FIELD_CLIPPING, fieldProperties.getAllowFieldClippingFormula(), false);
		}
	}
	
	// Currency Format Formulas 
	private void exportCurrencyFormatFormulas(NumericFieldProperties fieldProperties)
	{
		// The block appears when any of the four currency formulas is set. Entries use the colon
		// form at two tabs.
		if(fieldProperties.getCurrencySymbolTypeFormula() != null || fieldProperties.getUseOneCurrencySymbolPerPageFormula() != null ||
			fieldProperties.getCurrencyPositionTypeFormula() != null || fieldProperties.getCurrencySymbolFormula() != null)
		{
			this.printStream.writeNewLine();
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.CURRENCY_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormula(ReportDefinitionDocumentModeller.CURRENCY_SYMBOL_TYPE, fieldProperties.getCurrencySymbolTypeFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.USE_ONE_CURRENCY_SYMBOL_PER_PAGE, fieldProperties.getUseOneCurrencySymbolPerPageFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.CURRENCY_POSITION_TYPE, fieldProperties.getCurrencyPositionTypeFormula(), false);
			this.writeFormatFormula(ReportDefinitionDocumentModeller.CURRENCY_SYMBOL, fieldProperties.getCurrencySymbolFormula(), false);
		}
	}
	
	//Boolean
	private void exportBooleanFormatFormulas(FieldProperties fieldProperties)
	{
        // Only the output type formula is considered.
        BooleanFieldProperties booleanProperties = fieldProperties.getBooleanFieldProperties();
		if(booleanProperties.getOutputTypeFormula() != null )
		{
			this.printStream.writeNewLine();
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.BOOLEAN_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormula(ReportDefinitionDocumentModeller.BOOLEAN_OUTPUT_TYPES, booleanProperties.getOutputTypeFormula(), false);
		}
	}
	
	//Date
	private void exportDateFormatFormulas(FieldProperties fieldProperties)
	{
        // The entries here are written without the colon resource, at two tabs.
        DateFieldProperties dateProperties = fieldProperties.getDateFieldProperties();
		if(dateProperties.getWindowsDefaultTypeFormula() != null || dateProperties.getDateOrderFormula() != null ||
			dateProperties.getYearTypeFormula() != null || dateProperties.getMonthTypeFormula() != null ||
			dateProperties.getDayTypeFormula() != null || dateProperties.getDayOfWeekTypeFormula() != null ||
			dateProperties.getFirstSeparatorFormula() != null || dateProperties.getSecondSeparatorFormula() != null ||
			dateProperties.getDayOfWeekSeparatorFormula() != null)
		{
			this.printStream.writeNewLine();
			//Date Format Formulas
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.DATE_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			
			this.writeFormatFormulaWithoutColon(DATE_WINDOWS_DEFAULT_TYPE, dateProperties.getWindowsDefaultTypeFormula());
			this.writeFormatFormulaWithoutColon(DATE_ORDER, dateProperties.getDateOrderFormula());
			this.writeFormatFormulaWithoutColon(DATE_YEAR_TYPE, dateProperties.getYearTypeFormula());
			this.writeFormatFormulaWithoutColon(DATE_MONTH_TYPE, dateProperties.getMonthTypeFormula());
			this.writeFormatFormulaWithoutColon(DATE_DAY_TYPE, dateProperties.getDayTypeFormula());
            this.writeFormatFormulaWithoutColon(LEADING_DAY_TYPE, dateProperties.getDayOfWeekTypeFormula());
			this.writeFormatFormulaWithoutColon(FIRST_SEPARATOR, dateProperties.getFirstSeparatorFormula());
			this.writeFormatFormulaWithoutColon(SECOND_SEPARATOR, dateProperties.getSecondSeparatorFormula());
			this.writeFormatFormulaWithoutColon(LEADING_DAY_SEPARATOR, dateProperties.getDayOfWeekSeparatorFormula());
		}
	}
	
	//String
	private void exportStringFormatFormulas(FieldProperties fieldProperties)
	{
        // The indent formulas use the colon form. Memo fields reach this method too, through the
        // shared case in the second switch.
        StringFieldProperties stringProperties = fieldProperties.getStringFieldProperties();
		if(stringProperties.getFirstLineIndentFormula() != null || stringProperties.getLeftIndentFormula() != null ||
			stringProperties.getRightIndentFormula() != null)
		{
			this.printStream.writeNewLine();
			//String Format Formulas 
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.STRING_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormula(FIRST_LINE_INDENT, stringProperties.getFirstLineIndentFormula(), false);
			this.writeFormatFormula(LEFT_INDENT, stringProperties.getLeftIndentFormula(), false);
			this.writeFormatFormula(RIGHT_INDENT, stringProperties.getRightIndentFormula(), false);
		}
	}
	
	//Time
	private void exportTimeFormatFormulas(FieldProperties fieldProperties)
	{
        // All nine time formulas are checked, and their entries use the colon-less form.
        TimeFieldProperties timeProperties = fieldProperties.getTimeFieldProperties();
		if((timeProperties.getTimeBaseFormula() != null ||
			timeProperties.getAMPMTypeFormula() != null || timeProperties.getHourTypeFormula() != null ||
			timeProperties.getMinuteTypeFormula() != null || timeProperties.getSecondTypeFormula() != null ||
			timeProperties.getAMStringFormula() != null || timeProperties.getPMStringFormula() != null ||
			timeProperties.getHourMinuteSeparatorFormula() != null || timeProperties.getMinuteSecondSeparatorFormula() != null))
		{
			this.printStream.writeNewLine();
			
			//Time Format Formulas 
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.TIME_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormulaWithoutColon(TIME_BASE, timeProperties.getTimeBaseFormula());
			this.writeFormatFormulaWithoutColon(AM_PM_TYPE, timeProperties.getAMPMTypeFormula());
			this.writeFormatFormulaWithoutColon(HOUR_TYPE, timeProperties.getHourTypeFormula());
			this.writeFormatFormulaWithoutColon(MINUTE_TYPE, timeProperties.getMinuteTypeFormula());
			this.writeFormatFormulaWithoutColon(SECOND_TYPE, timeProperties.getSecondTypeFormula());
			this.writeFormatFormulaWithoutColon(AM_STRING, timeProperties.getAMStringFormula());
			this.writeFormatFormulaWithoutColon(PM_STRING, timeProperties.getPMStringFormula());
			this.writeFormatFormulaWithoutColon(HOUR_MINUTE_SEPARATOR, timeProperties.getHourMinuteSeparatorFormula());
			this.writeFormatFormulaWithoutColon(MINUTE_SECOND_SEPARATOR, timeProperties.getMinuteSecondSeparatorFormula());
			
		}
	}
	
	//Date Time
	private void exportDateTimeFormatFormulas(FieldProperties fieldProperties)
	{
        // Only the order and separator formulas are considered, and both are written without a
        // colon.
        DateTimeFieldProperties dateTimeProperties = fieldProperties.getDateTimeFieldProperties();
		if(dateTimeProperties.getDateTimeOrderFormula() != null || dateTimeProperties.getSeparatorFormula() != null)
		{
			this.printStream.writeNewLine();
			//Date Time Format Formulas 
			this.printStream.writeTab();
			this.exportResourceString(ReportDefinitionDocumentModeller.DATE_TIME_FORMAT_FORMULAS);
			this.printStream.writeNewLine();
			this.writeFormatFormulaWithoutColon(DATE_TIME_ORDER, dateTimeProperties.getDateTimeOrderFormula());
			this.writeFormatFormulaWithoutColon(SEPARATOR, dateTimeProperties.getSeparatorFormula());
		}
	}
	
	//Adornment Formulas
    private void exportObjectAdornmentsFormulas(ReportObject reportObj)
	{
        // A null object writes nothing. The heading is at two tabs, and every entry is colon-less
        // except the background colour, which goes through writeFormatFormula.
        if(reportObj != null )
        {
            AdornmentProperties adornmentProperties = reportObj.getAdornment();
            if (adornmentProperties.getTopLineStyleFormula() != null
                    || adornmentProperties.getLeftLineStyleFormula() != null
                    || adornmentProperties.getRightLineStyleFormula() != null
                    || adornmentProperties.getBottomLineStyleFormula() != null
                    || adornmentProperties.getTightHorizontalFormula() != null
                    || adornmentProperties.getDropShadowFormula() != null
                    || adornmentProperties.getForegroundColourFormula() != null
                    || adornmentProperties.getBackgroundColourFormula() != null) {

                this.printStream.writeNewLine();
                this.printStream.writeTab(2);
                this.exportResourceString(ReportDefinitionDocumentModeller.ADORNMENT_FORMULAS);
                this.printStream.writeNewLine();

                this.writeFormatFormulaWithoutColon(TOP, adornmentProperties.getTopLineStyleFormula());
                this.writeFormatFormulaWithoutColon(LEFT, adornmentProperties.getLeftLineStyleFormula());
                this.writeFormatFormulaWithoutColon(RIGHT, adornmentProperties.getRightLineStyleFormula());
                this.writeFormatFormulaWithoutColon(BOTTOM, adornmentProperties.getBottomLineStyleFormula());
                this.writeFormatFormulaWithoutColon(TIGHT_HORIZONTAL, adornmentProperties.getTightHorizontalFormula());
                this.writeFormatFormulaWithoutColon(DROP_SHADOW, adornmentProperties.getDropShadowFormula());
                // The border colour label carries the foreground colour formula.
                this.writeFormatFormulaWithoutColon(BORDER_COLOR, adornmentProperties.getForegroundColourFormula());
                this.writeFormatFormula(BACK_COLOR, adornmentProperties.getBackgroundColourFormula(), false);
            }
        }
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// End of Part 2 :  Formulas
	//////////////////////////////////////////////////////////////////////////////////
	
    private void exportTextFormat(TextObject textObj)
	{
        // Paragraphs are walked by index so the index can be passed on for alignment. Text
        // elements print as text with their paragraph's format, field elements go through the full
        // field path, and other element kinds are skipped.
        TextDefinition textDefinition = textObj.getTextDefinition();
        int paragraphCount = textDefinition.getParagraphCount();
        for (int k = 0; k < paragraphCount; ++k) {
            Paragraph paragraph = textDefinition.getNthParagraph(k);
            Iterator elements = paragraph.getElements().iterator();
            while (elements.hasNext()) {
                ParagraphElement elementObject = (ParagraphElement)elements.next();
                if(elementObject instanceof TextElement)
                {
                    TextElement textElement = (TextElement)elementObject;
                    this.exportTextNameAndFormat(textObj, textElement, k);
                }else if(elementObject instanceof FieldElement)
                {
                    FieldElement fieldElement = (FieldElement)elementObject;
                    this.exportTextFormat(textObj, fieldElement);
                }
            }
        }
    }
    
	/**
	 * 	Sample Text Properties: "Microsoft Sans Serif, PointSize: 8.29999924, Weight: 700, Color: 0,128,128"
	 * 	
	 * 	Sample
	 * 	Text0
	 *		String
	 * 			Left
	 * 				Format Formulas @(1) Object Format
	 * 				Left
	 */
    private void exportTextNameAndFormat(TextObject textObj, TextElement textElement, int nParagraph) {
        // Text
        this.printStream.writeTab();
        // The element's raw text names the entry; field objects are named by formula form instead.
        this.printStream.writeString(textElement.getText());
		this.printStream.writeNewLine();

		// String format with the paragraph's alignment
		this.printStream.writeTab(2);
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.loadResourceString(STRING));
		// The paragraph index decides which alignments are shown, and it copies them into the
		// object's properties.
		this.addParagraphFormat(textObj, buffer, nParagraph);
		this.printStream.writeString(buffer.toString());
		this.printStream.writeNewLine(2);

        // Only object format and adornment formulas follow a text element. The blank line
        // afterwards separates it from the next element.
        this.exportObjectFormatFormulas(textObj);

        this.exportObjectAdornmentsFormulas(textObj);

		this.printStream.writeNewLine();
    }
  
	//Subreport Object
	/**
	 * Sample:
	 * Sub1
	 *		(Not reliable) Subreport: {@(0) Subreport().Call1}
	 *		Object Format
	 *			Visible
	 *			Format Formulas @(1) Object Format
	 *				Visible: @(1) Visible
	 */
    private void exportSubreportFormat(SubreportObject subreportObj) {
		
        // Subreport: {Subreport1}
        IReportDefinition subreportDefinition = subreportObj.getSubreportDefinition();
        // The subreport is named twice, by document title and by report name, each on its own line
        // at one tab.
        this.printStream.writeTab();
        this.printStream.writeString(subreportDefinition.getDocument().getDocumentTitle());
        this.printStream.writeNewLine();

        this.printStream.writeTab();
        this.printStream.writeString(subreportDefinition.getDocument().getReportName());
        this.printStream.writeNewLine();

        // Object Format
        this.printStream.writeTab(2);
        StringBuffer buffer = new StringBuffer();
        // The SUBREPORT label takes the place of a value type and is followed by the usual object
        // modifiers.
        buffer.append(this.loadResourceString(SUBREPORT));

        this.addObjectFormat(subreportObj, buffer);
        this.printStream.writeString(buffer.toString());
		this.printStream.writeNewLine(2);

        this.exportObjectFormatFormulas(subreportObj);
        this.exportObjectAdornmentsFormulas(subreportObj);

		this.printStream.writeNewLine();

		this.printStream.writeTab(2);
		// SUBREPORT_BEGIN is written before the offset is raised, so the marker stays at the
		// parent's indent.
		this.exportResourceString(SUBREPORT_BEGIN);
		this.printStream.writeNewLine(2);

		// The flag makes the nested header skip its title line and adds two more tabs to
		// continuation lines built while it is set.
		isSubreport = true;

		// To format subreports' definition 
        this.printStream.setOffsetTab(2);
        // Recursing through formatReportDefinition swaps in the subreport's definition and puts
        // the parent's back afterwards. The nested call also flushes the stream.
        this.formatReportDefinition(subreportDefinition);
        // The offset goes back to 0 before the end marker, so SUBREPORT_END is written at the
        // top-level indent.
        this.printStream.setOffsetTab(0);

		this.printStream.writeTab(2);
		this.exportResourceString(SUBREPORT_END);
		this.printStream.writeNewLine();

		// The flag is cleared only after the end marker. If the nested export throws, both the
		// flag and the offset tab stay as they were set above.
		isSubreport = false;
	}
}
