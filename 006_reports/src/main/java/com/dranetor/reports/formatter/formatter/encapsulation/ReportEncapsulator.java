package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.SerializationException;
import com.dranetor.reports.common.io.BinaryWriter;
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
   private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

   /**
    * Writes the border and line settings as one block. The order of writes after the header is the
    * block layout, so reordering or inserting a write changes every later field.
    */
   static void encapsulateReportOptions( AdornmentProperties options, EncapsulationContext context,
                                             BinaryWriter writer) throws EncapsulationException, SerializationException
	{
      int v2Flags = 0;
      writer.writeHeader( 15,
                          context.getVersion(), 2 );
      writer.writeEncapsulated(options.getLeftLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getRightLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getTopLineStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getBottomLineStyle().asEncapsulatable());

      // Flag bits: 1 is tight horizontal, 4 is drop shadow and 8 is padded content rect. Bit 2 is
      // never set here. Drop shadow plus padding gives 12.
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
      writer.writeFlags(v2Flags);
      writer.writeColour(options.getForeColour());
      writer.writeColour(options.getBackColour());
      writer.writeValue(options.getLineWidth());
      writer.writeEncapsulated(options.getFillStyle().asEncapsulatable());
      writer.writeEncapsulated(options.getDrawingType().asEncapsulatable());
      writer.writeValue(options.getPadding());
      writer.writeValue(options.getBaseLineWidth());
      writer.writeValue(options.getSingleLineWidth());
      writer.writeValue(options.getPaddedWidth());
      writer.writeValue(options.getDoubleLineWidth());
	  // A failure while writing the corner ellipse is logged and rethrown as
	  // EncapsulationException. The endBlock call below is then not reached.
	  try
	  {
		 options.getCornerEllipse().write(writer);
	  }
	  catch (ReportException e)
	  {
		 log.error(e);
		 throw new EncapsulationException(e);
	  }
      // The type code is the last field in the block and comes after the corner ellipse.
      writer.writeByte(options.getTypeCode());
      writer.endBlock();
	}


   static void encapsulateFieldDefinition(OutputTypeFieldProperties outputType, EncapsulationContext context,
                               BinaryWriter writer) throws EncapsulationException, SerializationException
	{
	  writer.writeHeader(25,
						 context.getVersion(), 2);
	  writer.writeEncapsulated(outputType.getOutputType().asEncapsulatable());
	  writer.endBlock();
   }


   /**
    * Nested format blocks sit between an empty opening block (16) and an empty closing block (17).
    * Both markers are always written.
    */
   static void encapsulateReportPart(FormatSettings formatSettings, EncapsulationContext context,
                            BinaryWriter writer) throws EncapsulationException, SerializationException
	{
      int v2Flags;
      writer.writeHeader( 16,
   	   					  context.getVersion(),
						  0 );
	   writer.endBlock();
      // Without full format, only the two markers and the object link block are written. Every
      // other block is skipped even when its settings exist.
      boolean bFullFormat = context.isFullFormat();
      if ( bFullFormat )
      {
         writer.writeHeader( 18,
                             context.getVersion(), 2 );
         // Bit 1 marks system default formatting. No other bit is set in this block.
         v2Flags = 0;
         if ( formatSettings.isSystemDefaultFormatting())
         {
            v2Flags |= 1;
         }
         writer.writeFlags(v2Flags);
         writer.endBlock();
      }

      // Nested blocks follow a fixed order: numeric, date, border, format options, date-time,
      // time, then object link. A block is skipped when its getter returns null.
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

      // This block is written whether or not full format is on, unlike the blocks above.
      if(formatSettings.getExtraSettings() != null)
      {
         encapsulateReportHeader(formatSettings.getExtraSettings(), context, writer);
      }

      writer.writeHeader( 17,
         context.getVersion(), 0 );
      writer.endBlock();
   }


   private static void encapsulateFieldObject ( NumericFieldProperties numeric, EncapsulationContext context,
                                                BinaryWriter writer) throws EncapsulationException, SerializationException
	{
		writer.writeHeader(19,
							context.getVersion(), 2 );
		// Bits 1 through 0x40 follow the getter order below. Thousands separators plus leading
		// zero gives 6.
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
		writer.writeFlags( xFlags );
		writer.writeEncapsulated(numeric.getNegativeType().asEncapsulatable());
		writer.writeInt(numeric.getNDecimalPlaces());
		writer.writeEncapsulated(numeric.getRoundingType().asEncapsulatable());
		writer.writeEncapsulated(numeric.getCurrencySymbolType().asEncapsulatable());
		writer.writeEncapsulated(numeric.getCurrencyPositionType().asEncapsulatable());
		writer.writeString( numeric.getThousandSymbol());
		writer.writeString( numeric.getDecimalSymbol());
		writer.writeString( numeric.getCurrencySymbol());
		writer.writeString( numeric.getZeroValue());
		writer.endBlock();
	}


   /**
    * write datetime info
    */
   private static void encapsulateDataSource(
	  DateFieldProperties date, EncapsulationContext context,
	  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  // Writes the date order and part types first, then five separator strings, then the
	  // day-of-week position and enclosure.
	  writer.writeHeader(22,
						 context.getVersion(), 2);

	  writer.writeEncapsulated(date.getDateOrder().asEncapsulatable());
	  writer.writeEncapsulated(date.getYearType().asEncapsulatable());
	  writer.writeEncapsulated(date.getMonthType().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayType().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayOfWeekType().asEncapsulatable());
	  writer.writeEncapsulated(date.getWindowsDefaultType().asEncapsulatable());
      writer.writeEncapsulated(date.getEraType().asEncapsulatable());
      writer.writeEncapsulated(date.getCalendarType().asEncapsulatable());
	  writer.writeString( date.getZeroSeparator());
	  writer.writeString( date.getFirstSeparator());
	  writer.writeString( date.getSecondSeparator());
	  writer.writeString( date.getThirdSeparator());
	  writer.writeString( date.getDayOfWeekSeparator());
	  writer.writeEncapsulated(date.getDayOfWeekPosition().asEncapsulatable());
	  writer.writeEncapsulated(date.getDayOfWeekEnclosure().asEncapsulatable());
	  writer.endBlock();
   }


   /**
	* write out date-time text info
	*/
   private static void encapsulateSummary( DateTimeFieldProperties dateTime, EncapsulationContext context,
			   								  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  // Writes only the date-time order and a single separator.
	  writer.writeHeader( 24,
						  context.getVersion(), 2 );
	  writer.writeEncapsulated( dateTime.getDateTimeOrder().asEncapsulatable() );
	  writer.writeString( dateTime.getSeparator());
	  writer.endBlock();
   }


   /**
	* write out time format info
	*/
   private static void encapsulateTextObject( TimeFieldProperties timeField, EncapsulationContext context,
                                              BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  writer.writeHeader( 23,
						  context.getVersion(), 2 );
	  writer.writeEncapsulated( timeField.getTimeBase().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getAmPMType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getHourType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getMinuteType().asEncapsulatable());
	  writer.writeEncapsulated( timeField.getSecondType().asEncapsulatable());
	  writer.writeString( timeField.getAmString());
	  writer.writeString( timeField.getPmString());
	  writer.writeString( timeField.getHourMinuteSeparator());
	  writer.writeString( timeField.getMinuteSecondSeparator());
	  writer.endBlock();
   }


   /**
	* write out space info
	*/
   private static void encapsulateSpacing(
	  SpacingProperties spacing, EncapsulationContext context,
	  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  writer.writeHeader(21,
						 context.getVersion(), 2);
	  // The first value is always 0. The before and after spacing follow it.
	  writer.writeValue(0);
	  writer.writeValue(spacing.getBefore());
	  writer.writeValue(spacing.getAfter());
	  writer.writeByte(spacing.getKind());
	  writer.endBlock();
   }


   static void encapsulateFormulaField(
	  ObjectProperties objectProps, EncapsulationContext context,
	  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  int v2Flags = 0;
	  writer.writeHeader( 13, context.getVersion(),
			   			  2 );
	  writer.writeByte(-1476394993);
	  writer.writeString(objectProps.getName());
	  writer.writeString(""); // description
	  writer.writeFlags(1); // v1Flags
	  // Border flags and style flags are OR'd into one word. A bit set in either source is set in
	  // the result, and the two sources can't be told apart afterwards.
	  v2Flags = objectProps.getStyle().getBorderFlags().getValue() | objectProps.getStyle().getFlags().getValue();

	  writer.writeFlags(v2Flags);
	  writer.writeByte(0);

	  // The extent is written twice, so two consecutive value fields carry the same number.
	  writer.writeValue(objectProps.getExtent());
	  writer.writeValue(objectProps.getExtent());

	  writer.writeByte(objectProps.getKind());
	  writer.writeByte(objectProps.getStyle().getValue());
	  writer.writeString(objectProps.getDisplayText());
	  writer.writeFlags(0);
	  writer.writeByte(objectProps.getTypeCode());
	  writer.endBlock();
   }


   static void encapsulateParameterField(
	  FormatOptions formatOptions, EncapsulationContext context,
	  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  writer.writeHeader(14,
						 context.getVersion(), 2);
	  int xFlags = 0;
	  // Bits 1 and 2 are set when the option is off (not suppressed, no close border). Bits 4, 8
	  // and 0x10 are set when their option is on. A visible, unclosed, read-only field gives
	  // 1|2|0x10 = 0x13.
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
	  writer.writeFlags(xFlags);

	  writer.writeEncapsulated(formatOptions.getHorAlignment().asEncapsulatable());
	  writer.writeInt(formatOptions.getRotation());
	  // The CSS class is written as an id from the context's string table, not as text.
	  int nInternalId = context.getStringId(formatOptions.getCssClass());
	  writer.writeStringId(nInternalId);
	  writer.writeByte(formatOptions.getTypeCode());
	  writer.endBlock();
   }


   static void encapsulateSortField(
	   SectionProperties sectionProps, EncapsulationContext context,
	   BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  writer.writeHeader(92,
				  writer.beginBlock(), 2 );
	  writer.writeStringId( context.getStringId(sectionProps.getCssClass()));
	  writer.writeByte( sectionProps.getTypeCode());
	  writer.endBlock();
   }


   static void encapsulateSubreport(
	  RotationProperties rotation, EncapsulationContext context,
	  BinaryWriter writer) throws EncapsulationException, SerializationException
   {
	  // The header version is fixed at 1360 rather than taken from the context.
	  writer.writeHeader(87,
						 1360, 1);
	  writer.writeEncapsulated(rotation.getEntries().asEncapsulatable());
	  writer.writeString(rotation.getRotationAngle());
	  writer.endBlock();
   }

     public static void encapsulateReportHeader(ObjectLinkProperties link, EncapsulationContext context,
                                        BinaryWriter writer) throws EncapsulationException, SerializationException
	  {
		// The version is fixed at 2304 and doesn't depend on the context. encapsulateReportPart
		// writes this block even outside full format.
		final int version = 2304;
		writer.writeHeader( 107, version, 2 );
		writer.writeString(link.getReportURI());
		writer.writeString(link.getObjectName());
		writer.writeString(link.getDataContext());
		writer.endBlock();
	  }
}
