/*
 * Serializes report formatting settings into a record archive as a series of tagged records, each
 * opened with writeHeader or startRecord and closed with endRecord, with fields stored in a fixed
 * order. encapsulateReportPart is the composite writer: it emits an empty opening record, then, in
 * full-format mode, a flags record and one child record for each non-null sub-setting, and finally
 * an empty closing record. Most records take their version from the EncapsulationInfo context,
 * while the subreport and report-header records pass fixed numbers to startRecord. Enumerated
 * properties are written through asEncapsulatable, and CSS class names are written as string ids
 * obtained from the context.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.OutputTypeFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.RotationProperties;
import com.dranetor.reports.reportdefinition.ObjectProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.FormatOptions;
import com.dranetor.reports.reportdefinition.SpacingProperties;
import com.dranetor.reports.reportdefinition.ObjectLinkProperties;

import org.apache.log4j.Logger;

/**
 * This file contains the implementations of the encapsulation of
 * report definition objects
 */
public class ReportEncapsulator {
   /**
    * Logger named after the package; its one use records a corner-ellipse failure just before that
    * failure is rethrown.
    */
   private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

   /**
    * Writes the border and adornment record: four side line styles, a flag word, colours, line
    * width, fill and drawing types, four measured values, double line width, corner ellipse and
    * type code. The order of the stores is the record layout, so reordering them changes what is
    * written.
    */
   static void encapsulateReportOptions( AdornmentProperties options, EncapsulationInfo context,
                                             ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
	{
      int v2Flags = 0;
      writer.writeHeader( 15,
                          context.getStreamVersion(), 2 );
      writer.writeEncapsulated(options.getLeftLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getRightLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getTopLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getBottomLineStyle().asEncapsulatable());

      // Bits are ORed into v2Flags: tight horizontal gives 1, drop shadow 4 and padded content
      // rect 8. Bit 2 is never set here, so all three options true gives 13.
      if ( options.isTightHorizontal() )
      {
         v2Flags |= 1;
      }
      if ( options.isDropShadow() )
      {
         v2Flags |= 4;
      }
      if ( options.isPadContentRect() )
      {
         v2Flags |= 8;
      }
      writer.storeInt32(v2Flags);
      writer.writeColour(options.getForeColour());
      writer.writeColour(options.getBackColour());
      writer.storeInt32(options.getLineWidth());
      writer.writeEncapsulated(options.getFillStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getDrawingType().asEncapsulatable());
      // Padding and the base, single and padded widths go through writeValue, while the double
      // line width that follows is stored as a plain 32-bit integer.
      writer.writeValue(options.getPadding());
      writer.writeValue(options.getBaseLineWidth());
      writer.writeValue(options.getSingleLineWidth());
      writer.writeValue(options.getPaddedWidth());
      writer.storeInt32(options.getDoubleLineWidth());
	  // The corner ellipse writes itself and can raise ReportException, which this method does not
	  // declare, so the exception is logged and wrapped in EncapsulationException.
	  try
	  {
		 options.getCornerEllipse().write(writer);
	  }
	  catch (ReportException e)
	  {
		 log.error(e);
		 throw new EncapsulationException(e);
	  }
      // The type code is the last field, stored as an unsigned byte just before the record is
      // closed.
      writer.storeInt8u(options.getTypeCode());
      writer.endRecord();
	}


   /**
    * Record holding only the encapsulated output type of a field definition.
    */
   static void encapsulateFieldDefinition(OutputTypeFieldProperties outputType, EncapsulationInfo context,
                               ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
	{
	  writer.writeHeader(25,
						 context.getStreamVersion(), 2);
	  writer.writeEncapsulated(outputType.getOutputType().asEncapsulatable());
	  writer.endRecord();
   }


   /**
    * Header 16 and header 17 each carry no fields and bracket everything written in between. Every
    * call therefore emits at least this opening and closing pair, even when the settings contain
    * nothing else.
    */
   static void encapsulateReportPart(FormatSettings formatSettings, EncapsulationInfo context,
                            ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
	{
      int v2Flags;
      writer.writeHeader( 16,
   	   					  context.getStreamVersion(),
						  0 );
	   writer.endRecord();
      // Full-format mode alone decides whether the flags record and the six sub-setting records
      // from format data through character settings are written.
      boolean bFullFormat = context.isFullFormat();
      if ( bFullFormat )
      {
         writer.writeHeader( 18,
                             context.getStreamVersion(), 2 );
         v2Flags = 0;
         // Only bit 1 is used, marking system default formatting, so the stored word is always 0
         // or 1.
         if ( formatSettings.isSystemDefaultFormatting())
         {
            v2Flags |= 1;
         }
         writer.storeInt32(v2Flags);
         writer.endRecord();
      }

      // Each child record is written only when its getter returns non-null. The fixed order is
      // numeric format data, secondary date format, border settings, hyperlink format options,
      // paragraph date-time settings and character time settings.
      if (formatSettings.getFormatData() != null && bFullFormat)
   	{
   	   encapsulateFieldObject(formatSettings.getFormatData(), context, writer);
	}

      if (formatSettings.getSecondaryFormat() != null && bFullFormat)
      {
         encapsulateDataSource(formatSettings.getSecondaryFormat(), context, writer);
      }

      // foreColor, backColor, lineSize, lineStyle, fillStyle, flags, etc.
      if (formatSettings.getBorderSettings() != null && bFullFormat)
      {
         encapsulateReportOptions(formatSettings.getBorderSettings(), context, writer);
      }

      if (formatSettings.getHyperlinkSettings() != null && bFullFormat)
      {
         encapsulateParameterField(formatSettings.getHyperlinkSettings(), context, writer);
      }

      if (formatSettings.getParagraphSettings() != null && bFullFormat)
      {
         encapsulateSummary(formatSettings.getParagraphSettings(), context, writer);
      }

      if (formatSettings.getCharacterSettings() != null && bFullFormat)
      {
         encapsulateTextObject(formatSettings.getCharacterSettings(), context, writer);
      }

      // This check omits bFullFormat, so extra link settings are written in both full and non-full
      // mode.
      if(formatSettings.getExtraSettings() != null)
      {
         encapsulateReportHeader(formatSettings.getExtraSettings(), context, writer);
      }

      writer.writeHeader( 17,
         context.getStreamVersion(), 0 );
      writer.endRecord();
   }


   /**
    * Writes the numeric format record: a flag word, negative style, decimal places, rounding,
    * currency symbol and currency position types, then four strings.
    */
   private static void encapsulateFieldObject ( NumericFieldProperties numeric, EncapsulationInfo context,
                                                ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
	{
		writer.writeHeader(19,
							context.getStreamVersion(), 2 );
		// One bit per option, from 1 up to 0x40. For example, suppress-if-zero plus thousands
		// separators plus reverse sign gives 1 | 2 | 0x40 = 0x43.
		int xFlags = 0;
		if (numeric.getSuppressIfZero())
		{
		   xFlags |= 1;
		}
		if (numeric.getUseThousandsSeparators())
		{
		   xFlags |= 2;
		}
		if (numeric.getUseLeadingZero())
		{
		   xFlags |= 4;
		}
		if (numeric.getUseOneCurrencySymbolPerPage())
		{
		   xFlags |= 8;
		}
		if (numeric.getAllowFieldClipping())
		{
		   xFlags |= 0x10;
		}
		if (numeric.getUseAccountingFormat())
		{
		   xFlags |= 0x20;
		}
		if (numeric.getUseReverseSign())
		{
		   xFlags |= 0x40;
		}
		writer.storeInt32( xFlags );
		writer.writeEncapsulated(numeric.getNegativeType().asEncapsulatable());
		writer.storeInt32(numeric.getNDecimalPlaces());
		writer.writeEncapsulated(numeric.getRoundingType().asEncapsulatable());
		writer.writeEncapsulated(numeric.getCurrencySymbolType().asEncapsulatable());
		writer.writeEncapsulated(numeric.getCurrencyPositionType().asEncapsulatable());
		// The thousands, decimal, currency and zero-value strings follow the enumerations, in that
		// order.
		writer.storeString( numeric.getThousandSymbol());
		writer.storeString( numeric.getDecimalSymbol());
		writer.storeString( numeric.getCurrencySymbol());
		writer.storeString( numeric.getZeroValue());
		writer.endRecord();
	}


   /**
    * write datetime info
    */
   private static void encapsulateDataSource(
	  DateFieldProperties date, EncapsulationInfo context,
	  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // Eight date enumerations come first, then the five separator strings, then the day-of-week
	  // position and enclosure. Because the separators sit between the two groups of enumerations,
	  // each field's place in the layout is fixed.
	  writer.writeHeader(22,
						 context.getStreamVersion(), 2);

	  writer.writeEncapsulated(date.getDateOrder().asEncapsulatable());
	  writer.writeEncapsulated(date.getYearType().asEncapsulatable());
	  writer.writeEncapsulated(date.getMonthType().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayType().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayOfWeekType().asEncapsulatable());
	  writer.writeEncapsulated(date.getWindowsDefaultType().asEncapsulatable());
      writer.writeEncapsulated(date.getEraType().asEncapsulatable());
      writer.writeEncapsulated(date.getCalendarType().asEncapsulatable());
	  writer.storeString( date.getZeroSeparator());
	  writer.storeString( date.getFirstSeparator());
	  writer.storeString( date.getSecondSeparator());
	  writer.storeString( date.getThirdSeparator());
	  writer.storeString( date.getDayOfWeekSeparator());
	  writer.writeEncapsulated(date.getDayOfWeekPosition().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayOfWeekEnclosure().asEncapsulatable());
	  writer.endRecord();
   }


   /**
	* write out date-time text info
	*/
   private static void encapsulateSummary( DateTimeFieldProperties dateTime, EncapsulationInfo context,
			   								  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // The date-time record holds only the order enumeration followed by one separator string.
	  writer.writeHeader( 24,
						  context.getStreamVersion(), 2 );
	  writer.writeEncapsulated( dateTime.getDateTimeOrder().asEncapsulatable() );
	  writer.storeString( dateTime.getSeparator());
	  writer.endRecord();
   }


   /**
	* write out time format info
	*/
   private static void encapsulateTextObject( TimeFieldProperties timeField, EncapsulationInfo context,
                                              ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // Five time enumerations come first, then the AM and PM strings and the hour-minute and
	  // minute-second separators.
	  writer.writeHeader( 23,
						  context.getStreamVersion(), 2 );
	  writer.writeEncapsulated( timeField.getTimeBase().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getAmPMType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getHourType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getMinuteType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getSecondType().asEncapsulatable());
	  writer.storeString( timeField.getAmString());
	  writer.storeString( timeField.getPmString());
	  writer.storeString( timeField.getHourMinuteSeparator());
	  writer.storeString( timeField.getMinuteSecondSeparator());
	  writer.endRecord();
   }


   /**
	* write out space info
	*/
   private static void encapsulateSpacing(
	  SpacingProperties spacing, EncapsulationInfo context,
	  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // The spacing record begins with a constant zero integer, then the before and after values
	  // and a one-byte kind.
	  writer.writeHeader(21,
						 context.getStreamVersion(), 2);
	  writer.storeInt32(0);
	  writer.writeValue(spacing.getBefore());
	  writer.writeValue(spacing.getAfter());
	  writer.storeInt8u(spacing.getKind());
	  writer.endRecord();
   }


   /**
    * Writes an object properties record: name, an empty description, fixed v1 flags of 1, combined
    * style flags, a zero byte, the extent, kind, style value, display text, a zero integer and the
    * type code.
    */
   static void encapsulateFormulaField(
	  ObjectProperties objectProps, EncapsulationInfo context,
	  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  int v2Flags = 0;
	  writer.writeHeader( 13, context.getStreamVersion(),
			   			  2 );
	  writer.storeInt8u(-1476394993);
	  writer.storeString(objectProps.getName());
	  writer.storeString(""); // description
	  writer.storeInt32(1); // v1Flags
	  // v2Flags is the bitwise OR of the style's border flags and its general flags, so a bit set
	  // in either appears in the stored word.
	  v2Flags = objectProps.getStyle().getBorderFlags().getValue() | objectProps.getStyle().getFlags().getValue();

	  writer.storeInt32(v2Flags);
	  writer.storeInt8u(0);

	  // The extent is written twice in a row, and both copies are part of the record layout.
	  writer.writeValue(objectProps.getExtent());
	  writer.writeValue(objectProps.getExtent());

	  writer.storeInt8u(objectProps.getKind());
	  writer.storeInt8u(objectProps.getStyle().getValue());
	  writer.storeString(objectProps.getDisplayText());
	  writer.storeInt32(0);
	  writer.storeInt8u(objectProps.getTypeCode());
	  writer.endRecord();
   }


   /**
    * Writes the format options record: a flag word, horizontal alignment, rotation as an integer,
    * the CSS class as a string id, and a type code.
    */
   static void encapsulateParameterField(
	  FormatOptions formatOptions, EncapsulationInfo context,
	  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  writer.writeHeader(14,
						 context.getStreamVersion(), 2);
	  int xFlags = 0;
	  // Bits 1 and 2 are inverted: they are set when the object is not suppressed and when the
	  // border is not closed. Bits 4, 8 and 0x10 are set directly for expand, locking and
	  // read-only. A visible object with an open border and no other options gives 3.
	  if (!formatOptions.isSuppressed())
	  {
		xFlags |= 1;
	  }
	  if (!formatOptions.isCloseBorder())
	  {
		  xFlags |= 2;
	  }
	  if (formatOptions.isExpand())
	  {
		xFlags |= 4;
	  }
	  if (formatOptions.isLocking())
	  {
		xFlags |= 8;
	  }
	  if (formatOptions.isReadOnly())
	  {
		xFlags |= 0x10;
	  }
	  writer.storeInt32(xFlags);

	  writer.writeEncapsulated(formatOptions.getHorAlignment().asEncapsulatable());
	  writer.storeInt32(formatOptions.getRotation());
	  // The CSS class is stored as an index obtained from the context, not as its text.
	  int nInternalId = context.getStringIndex(formatOptions.getCssClass());
	  writer.writeStringId(nInternalId);
	  writer.storeInt8u(formatOptions.getTypeCode());
	  writer.endRecord();
   }


   static void encapsulateSortField(
	   SectionProperties sectionProps, EncapsulationInfo context,
	   ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // The section record holds only the CSS class string id and the type code.
	  writer.writeHeader(92,
				  context.getStreamVersion(), 2 );
	  writer.writeStringId( context.getStringIndex(sectionProps.getCssClass()));
	  writer.storeInt8u( sectionProps.getTypeCode());
	  writer.endRecord();
   }


   static void encapsulateSubreport(
	  RotationProperties rotation, EncapsulationInfo context,
	  ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
   {
	  // This record is opened with startRecord and the fixed version 1360, so its version does not
	  // follow the context's stream version.
	  writer.startRecord(87,
						 1360, 1);
	  writer.writeEncapsulated(rotation.getEntries().asEncapsulatable());
	  writer.storeString(rotation.getRotationAngle());
	  writer.endRecord();
   }

     /**
      * Writes a link record holding the report URI, object name and data context strings. It is
      * opened with startRecord and the fixed version 2304, whatever the context's stream version
      * is.
      */
     public static void encapsulateReportHeader(ObjectLinkProperties link, EncapsulationInfo context,
                                        ITslvOutputRecordArchive writer) throws EncapsulationException, ArchiveException
	  {
		final int version = 2304;
		writer.startRecord( 107, version, 2 );
		writer.storeString(link.getReportURI());
		writer.storeString(link.getObjectName());
		writer.storeString(link.getDataContext());
		writer.endRecord();
	  }
}
