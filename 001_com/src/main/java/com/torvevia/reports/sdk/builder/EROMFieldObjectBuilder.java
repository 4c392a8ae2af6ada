/*
 * Converts a source report field object into the target field object by filling in the target
 * instance the caller supplies. buildFieldObject first copies the properties shared by all report
 * objects through ReportObjectBuilder. When a field definition is present, it then sets the value
 * type, data source name, font color and field format. buildFieldFormat uses the definition's
 * value type to pick one or more per-type builders, then always adds a common format. Each
 * per-type builder copies plain values, maps enums through JRCToEROMTypeUtility, and attaches a
 * set of condition formulas built by EROMFormulaFieldBuilder.createConditionFormula. Every method
 * is static and keeps no state between calls.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FieldFormat;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormat;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;
import com.priterio.sdk.enums.LineSpacingType;

import java.util.Locale;

/**
 * Provide service method to convert JRC Field Definition Object into EROM Field Object.
 */
public class EROMFieldObjectBuilder 
{
	
	/**
	 * The private constructor stops instances from being made, so callers use the static methods
	 * only.
	 */
	private EROMFieldObjectBuilder() 
	{
	}
	
	/**
	 * Converts a JRC Field Definition Object into an EROM Field Object
	 * @param jrcFieldObject the JRC field definition object
	 * @param eromFieldObject the EROM field definition object
	 * @param locale for the fieldValueType of EROM
	 */
	public static IReportObject buildFieldObject(FieldObject jrcFieldObject, IFieldObject eromFieldObject, Locale locale)
	{			
		//call helper function to convert from JRC property to Erom form (common properties placed on base object)
		ReportObjectBuilder.copyCommonProperties(jrcFieldObject, eromFieldObject);
        
	    //Copy over FieldDefinition object content
	    FieldDefinition jrcFieldDefinition = jrcFieldObject.getFieldDefinition();
	    // With no field definition, only the common properties copied above reach the target; the
	    // value type, data source name, font color and field format keep whatever the target
	    // already held, and the target is still returned.
	    if (jrcFieldDefinition != null)
	    {
			// This one value type drives both the target's value type and the format branch in
			// buildFieldFormat, so the declared type and the built format stay in step.
			ValueType fieldValueType = jrcFieldDefinition.getValueTypeForFormatOption();
			// The locale goes along with the converted type; the target object decides how to use
			// it.
			eromFieldObject.setFieldValueType(JRCToEROMTypeUtility.convertToFieldValueType(fieldValueType), locale);
			
			//get field definition data source name per its type.
			String fieldDataSourceName;
			// Summary fields take their data source name from JRCToEROMTypeUtility.formulaText,
			// which builds it from the whole definition. Every other field uses the definition's
			// formula form as is.
			if(jrcFieldDefinition.isSummary())				
			{
				//formula field per above check
				fieldDataSourceName = JRCToEROMTypeUtility.formulaText(jrcFieldDefinition);				
			}
			else
			{				
				//db field
				fieldDataSourceName = jrcFieldDefinition.getFormulaForm();				
			}
			
			// The name chosen in the branch above is set once here, whichever branch produced it.
			eromFieldObject.setDataSourceName(fieldDataSourceName);
	    	
	    	//map jrc font color properties into erom fontColor
	    	eromFieldObject.setFontColor(ReportObjectBuilder.buildFontColor(jrcFieldObject.getFontColourProperties()));
			
		    //get field format per its type.
	    	//place common prop in jrc into their erom places.	    	
	    	com.dranetor.reports.reportdefinition.ReportObjectProperties jrcRop = jrcFieldObject.getObjectProperties();
	    	// Both the field properties and the object properties are passed in because the common
	    	// format's display string formula comes from the object properties, not the field
	    	// properties.
	    	eromFieldObject.setFieldFormat(
				buildFieldFormat(jrcFieldObject.getFieldProperties(), jrcRop, fieldValueType));	    
	    }	    	  	
	    
		// The result is the same instance passed in as eromFieldObject, now filled in; no new
		// object is created.
		return eromFieldObject;
	}
	
	/**
	 * Constructs field format.
	 * @param jrcFieldProperties the JRC field properties object
	 * @param jrcFieldObjectProperties the JRC report object properties object
	 * @param fieldValueType the JRC field value type, combined with the field properties to form the EROM field format
	 */
	static IFieldFormat buildFieldFormat(
		FieldProperties jrcFieldProperties,
		ReportObjectProperties jrcFieldObjectProperties,
		ValueType fieldValueType)
	{
		//map jrc basefield properties into erom
		IFieldFormat eromFieldFormat = new FieldFormat();
        
		// Branches on the value type's integer code. Each case reads only the property group that
		// matches the format it builds, so a new type code needs its own case here.
		switch(fieldValueType.value())
		{
			// Code 8 takes the boolean branch and sets only the boolean format.
			case 8:
				{
					//get BooleanProperties and set
					eromFieldFormat.setBooleanFormat(buildBooleanFormat(jrcFieldProperties.getBooleanProperties()) );
				}
				break;
			// Code 9 sets only the date format.
			case 9:				
				{
					//get DateProperties and set
					eromFieldFormat.setDateFormat(buildDateFormat(jrcFieldProperties.getDateProperties()) );
				}
				break;
			// Code 10 sets only the time format.
			case 10:
				{
					//get TimeProperties and set
					eromFieldFormat.setTimeFormat(buildTimeFormat(jrcFieldProperties.getTimeProperties()) );
				}
				break;
			// Code 15 fills three formats: the date-time format for order and separator, and the
			// date and time formats for each half. All three read from the same field properties.
			case 15:
				{
					//get DateTimeProperties and set
					eromFieldFormat.setDateTimeFormat(buildDateTimeFormat(jrcFieldProperties.getDateTimeProperties()) );				
					//also get date properties
					eromFieldFormat.setDateFormat(buildDateFormat(jrcFieldProperties.getDateProperties()) );
					//also get time properties
					eromFieldFormat.setTimeFormat(buildTimeFormat(jrcFieldProperties.getTimeProperties()) );
				}
				break;
			// Codes 11 and 13 share the string branch and build the same string format.
			case 11:
			case 13:
				{
					//get StringProperties and set
					eromFieldFormat.setStringFormat(buildStringFormat(jrcFieldProperties.getStringProperties()) );
				}
				break;
			// Any other code that reports itself numeric gets a numeric format. The currency type
			// reads the currency property group, and every other numeric type reads the plain
			// numeric group. Both groups go through buildNumericFormat.
			default:					
				if(fieldValueType.isNumeric())
				{
					eromFieldFormat.setNumericFormat(buildNumericFormat(
						fieldValueType == ValueType.currency ? jrcFieldProperties.getCurrencyFieldProperties() : jrcFieldProperties.getNumericProperties() ) );
				}
				else
				{
					// When assertions are disabled, a type that is neither listed nor numeric
					// passes through without a type-specific format, so the result holds only the
					// common format.
					assert false;
				}
				break;
		}//end of switch
	  	
		//common format
		eromFieldFormat.setCommonFormat(buildCommonFormat(jrcFieldProperties, jrcFieldObjectProperties) );
        
		// The common format is set after the switch, so every branch, including the default,
		// returns a format that carries it.
		return eromFieldFormat;
	}	
	
	/**
	 * Builds the boolean format from the output type and one condition formula for that same
	 * output type.
	 */
	private static IBooleanFieldFormat buildBooleanFormat(BooleanFieldProperties jrcBooleanFieldProperties)
	{
		IBooleanFieldFormat eromBooleanFormat = new BooleanFieldFormat();
		
		//non-formula properties
		eromBooleanFormat.setOutputFormat(
			JRCToEROMTypeUtility.convertBooleanOutputFormat(jrcBooleanFieldProperties.getOutputType()) );
		
		//formula properties
		BooleanFieldFormatConditionFormulas formulas = new BooleanFieldFormatConditionFormulas();
		// createConditionFormula is given the source formula as returned by the getter; the result
		// is stored under the outputFormat key.
		IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcBooleanFieldProperties.getOutputTypeFormula());		
		
		formulas.setFormula(BooleanFieldFormatConditionFormulaType.outputFormat, target);		
		eromBooleanFormat.setConditionFormulas(formulas);
        
		return eromBooleanFormat;
	}
	
	/**
	 * Copies separators as strings, converts each date-part enum, and finally attaches the fifteen
	 * date condition formulas built by buildDateConditionFormulas.
	 */
	private static IDateFieldFormat buildDateFormat(DateFieldProperties jrcDateFieldProperties)
	{
		IDateFieldFormat eromDateFormat = new DateFieldFormat();
        
		//non formula properties
		eromDateFormat.setDateFirstSeparator(jrcDateFieldProperties.getFirstSeparator() );	
		// The source's zero separator becomes the prefix separator here, matching the
		// datePrefixSeparator key used in buildDateConditionFormulas.
		eromDateFormat.setDatePrefixSeparator(jrcDateFieldProperties.getZeroSeparator() );	
		eromDateFormat.setDateSecondSeparator(jrcDateFieldProperties.getSecondSeparator() );	
		// The source's third separator becomes the suffix separator; buildDateConditionFormulas
		// pairs its formula with dateSuffixSeparator in the same way.
		eromDateFormat.setDateSuffixSeparator(jrcDateFieldProperties.getThirdSeparator() );	
		eromDateFormat.setDayOfWeekSeparator(jrcDateFieldProperties.getDayOfWeekSeparator() );		

		// Each enum from here down is converted by its own JRCToEROMTypeUtility method; the date
		// builder does not change values itself.
		eromDateFormat.setYearFormat(JRCToEROMTypeUtility.convertYearFormat(
			jrcDateFieldProperties.getYearType() ));

		eromDateFormat.setMonthFormat(JRCToEROMTypeUtility.convertMonthFormat(
			jrcDateFieldProperties.getMonthType() ));

		eromDateFormat.setDayFormat(JRCToEROMTypeUtility.convertDayFormat(
			jrcDateFieldProperties.getDayType() ));
		
		eromDateFormat.setDayOfWeekType(JRCToEROMTypeUtility.convertDayOfWeekType(
			jrcDateFieldProperties.getDayOfWeekType() ));

		eromDateFormat.setDayOfWeekPosition(JRCToEROMTypeUtility.convertDayOfWeekPosition(
			jrcDateFieldProperties.getDayOfWeekPosition() ));

		eromDateFormat.setEraType(JRCToEROMTypeUtility.convertDateEraType(
			jrcDateFieldProperties.getEraType() ));

		eromDateFormat.setCalendarType(JRCToEROMTypeUtility.convertDateCalendarType(
			jrcDateFieldProperties.getCalendarType() ));

		eromDateFormat.setDateOrder(JRCToEROMTypeUtility.convertDateOrder(
			jrcDateFieldProperties.getDateOrder() ));

		// The system default type converted here is paired, in buildDateConditionFormulas, with
		// the source's Windows-default formula.
		eromDateFormat.setSystemDefaultType(JRCToEROMTypeUtility.convertDateSystemDefaultType(
			jrcDateFieldProperties.getSystemDefaultType() ));

		eromDateFormat.setDayOfWeekEnclosure(JRCToEROMTypeUtility.convertDayOfWeekEnclosure(
			jrcDateFieldProperties.getDayOfWeekEnclosure() ));
		
		//formula properties
		eromDateFormat.setConditionFormulas(buildDateConditionFormulas(jrcDateFieldProperties) );
        
		// Date and date-time fields both come through this method. For code 15 it is called once
		// alongside the date-time and time builders.
		return eromDateFormat;
	}
		
	/**
	 * Reads the four time strings by enum key through getStringValue, converts the time-part
	 * enums, and attaches nine time condition formulas.
	 */
	private static ITimeFieldFormat buildTimeFormat(TimeFieldProperties jrcTimeFieldProperties)
	{
		ITimeFieldFormat eromTimeFormat = new TimeFieldFormat();
        
		//non formula properties
		eromTimeFormat.setHourMinuteSeparator(jrcTimeFieldProperties.getStringValue(com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum.hourMinuteSeparator) );	
		// The separators and the AM/PM strings are copied as returned by getStringValue, with no
		// change or default put in place.
		eromTimeFormat.setMinuteSecondSeparator(jrcTimeFieldProperties.getStringValue(com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum.minuteSecondSeparator) );
		
		eromTimeFormat.setAMString(jrcTimeFieldProperties.getStringValue(com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum.amString));
		eromTimeFormat.setPMString(jrcTimeFieldProperties.getStringValue(com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum.pmString));
		
		
		// The AM/PM format is converted separately from the AM and PM strings above. Both are set,
		// so the target has the strings and the format that chooses between them.
		eromTimeFormat.setAMPMFormat(JRCToEROMTypeUtility.convertAmPmFormat(
			jrcTimeFieldProperties.getAmPmType() ));

		eromTimeFormat.setHourFormat(JRCToEROMTypeUtility.convertHourFormat(
			jrcTimeFieldProperties.getHourType() ));

		eromTimeFormat.setMinuteFormat(JRCToEROMTypeUtility.convertMinuteFormat(
			jrcTimeFieldProperties.getMinuteType() ));

		eromTimeFormat.setSecondFormat(JRCToEROMTypeUtility.convertSecondFormat(
			jrcTimeFieldProperties.getSecondType() ));

		// The source's clock type becomes the target's time base; buildTimeConditionFormulas pairs
		// the clock type formula with the timeBase key in the same way.
		eromTimeFormat.setTimeBase(JRCToEROMTypeUtility.convertTimeBase(
			jrcTimeFieldProperties.getClockType() ));
			
		//formula properties
		eromTimeFormat.setConditionFormulas(buildTimeConditionFormulas(jrcTimeFieldProperties) );
        
		// Time and date-time fields reach this method; for code 15 it runs after
		// buildDateTimeFormat and buildDateFormat.
		return eromTimeFormat;
	}
		
	/**
	 * Copies the separator string, converts the date/time order, and attaches the two date-time
	 * condition formulas.
	 */
	private static IDateTimeFieldFormat buildDateTimeFormat(DateTimeFieldProperties jrcDateTimeFieldProperties)
	{		
		IDateTimeFieldFormat eromDateTimeFormat = new DateTimeFieldFormat();
        
		//non formula format
		eromDateTimeFormat.setDateTimeSeparator(jrcDateTimeFieldProperties.getDateTimeSeparator() );
		
		eromDateTimeFormat.setDateTimeOrder(JRCToEROMTypeUtility.convertDateTimeOrder(
		 	jrcDateTimeFieldProperties.getDateTimeOrder() ));

		//formula format
		eromDateTimeFormat.setConditionFormulas(buildDateTimeConditionFormulas(jrcDateTimeFieldProperties) );
        
		return eromDateTimeFormat;
	}
		
	/**
	 * Serves both plain numeric and currency fields; buildFieldFormat decides which property group
	 * comes in, and the same mapping applies to both.
	 */
	private static INumericFieldFormat buildNumericFormat(NumericFieldProperties jrcNumericFieldProperties)
	{
		INumericFieldFormat eromNumericFormat = new NumericFieldFormat();
        
		//non formula properties
		eromNumericFormat.setDecimalSymbol(jrcNumericFieldProperties.getDecimalSymbol() );	
		eromNumericFormat.setDisplayReverseSign(jrcNumericFieldProperties.getUseReverseSign() );	
		eromNumericFormat.setEnableSuppressIfZero(jrcNumericFieldProperties.isSuppressZero() );	
		eromNumericFormat.setEnableUseLeadZero(jrcNumericFieldProperties.isUseLeadingZero() );	
		eromNumericFormat.setNDecimalPlaces(jrcNumericFieldProperties.getDecimalPlaces() );	
		eromNumericFormat.setThousandsSeparator(jrcNumericFieldProperties.isUseThousandSeparator() );	
		eromNumericFormat.setThousandSymbol(jrcNumericFieldProperties.getThousandSymbol() );	
		// The literal "<Default Format>" becomes null in the target, and any other value is passed
		// on unchanged. For example, "<Default Format>" gives null, while "-" gives "-".
		if ("<Default Format>".equals(jrcNumericFieldProperties.getZeroValue()))
			eromNumericFormat.setZeroValueString(null);
		else eromNumericFormat.setZeroValueString(jrcNumericFieldProperties.getZeroValue());

		eromNumericFormat.setAllowFieldClipping(jrcNumericFieldProperties.getAllowFieldClipping());
		eromNumericFormat.setUseAccountingFormat(jrcNumericFieldProperties.getUseAccountingFormat());
		
		// The converted symbol type is kept in a local because it both sets the symbol format and
		// selects the branch below.
		CurrencySymbolType currencySymbolType = 
			JRCToEROMTypeUtility.convertCurrencySymbolType(jrcNumericFieldProperties.getCurrencySymbolType() );
		eromNumericFormat.setCurrencySymbolFormat(currencySymbolType);
		
		// With no symbol, the source's currency symbol, position and one-per-page flag are ignored
		// and fixed values are set instead. For example, a source with symbol "$" and type
		// noSymbol still yields "", leadingCurrencyInsideNegative and false. Any other symbol type
		// copies all three from the source.
		if (currencySymbolType == CurrencySymbolType.noSymbol)
		{			
			//non-currency case set these props to default
			eromNumericFormat.setCurrencySymbol("");
			eromNumericFormat.setCurrencyPosition(CurrencyPositionFormat.leadingCurrencyInsideNegative);
			eromNumericFormat.setOneCurrencySymbolPerPage(false);
		}
		else
		{
			//currency case set 3 props
			eromNumericFormat.setCurrencySymbol(jrcNumericFieldProperties.getCurrencySymbol() );
			eromNumericFormat.setCurrencyPosition(JRCToEROMTypeUtility.convertCurrencyPositionFormat(
			jrcNumericFieldProperties.getCurrencyPosition() ));
			eromNumericFormat.setOneCurrencySymbolPerPage(jrcNumericFieldProperties.getUseOneCurrencySymbolPerPage() );
		}		
		
		// The negative and rounding formats are set after the currency branch and do not depend on
		// the symbol type.
		eromNumericFormat.setNegativeFormat(JRCToEROMTypeUtility.convertNegativeType(
		jrcNumericFieldProperties.getNegativeType() ));
		
		eromNumericFormat.setRoundingFormat(JRCToEROMTypeUtility.convertRoundingType(
		jrcNumericFieldProperties.getRoundingType() ));

		//formula format
		eromNumericFormat.setConditionFormulas(buildNumericConditionFormulas(jrcNumericFieldProperties) );
        
		return eromNumericFormat;
	}
		
	/**
	 * Builds an indent-and-spacing part, then character spacing, maximum lines, reading order and
	 * text format, and finally two condition formulas.
	 */
	private static IStringFieldFormat buildStringFormat(StringFieldProperties jrcStringFieldProeprties)
	{
		IStringFieldFormat eromStringFormat = new StringFieldFormat();
        
		//indent and spacing	
 		{//scoping brace
			// The inner block keeps the indent-and-spacing local apart from the rest of the
			// method.
			IIndentAndSpacingFormat eromIndentAndSpacingFormat = new IndentAndSpacingFormat();
			
			//set indent properties
			eromIndentAndSpacingFormat.setFirstLineIndent(jrcStringFieldProeprties.getFirstLineIndent() );
			eromIndentAndSpacingFormat.setLeftIndent(jrcStringFieldProeprties.getLeftIndent() );
			eromIndentAndSpacingFormat.setRightIndent(jrcStringFieldProeprties.getRightIndent() );
			// The part is attached to the string format before its line spacing is filled in
			// below, so the spacing settings are applied to the same instance after it is
			// attached.
			eromStringFormat.setIndentAndSpacingFormat(eromIndentAndSpacingFormat);
			
			//set spacing properties
			int jLineSpacing = jrcStringFieldProeprties.getLineSpacing();
			LineSpacingType jLineSpacingType = jrcStringFieldProeprties.getLineSpacingType();
			// The stored spacing comes from both the raw number and the spacing type through
			// lineSpacingValue. The type is converted on its own on the next line, so each value
			// read from the source feeds both calls.
			eromIndentAndSpacingFormat.setLineSpacing(JRCToEROMTypeUtility.lineSpacingValue(jLineSpacingType, jLineSpacing) );
			eromIndentAndSpacingFormat.setLineSpacingType(JRCToEROMTypeUtility.convertLineSpacingType(jLineSpacingType) );

		}//end of scoping brace
		
		//non formula format
		eromStringFormat.setCharacterSpacing(jrcStringFieldProeprties.getCharacterSpacing() );	
		
		// Maximum lines is copied as an int with no range check here.
		eromStringFormat.setMaxNumberOfLines(jrcStringFieldProeprties.getMaxLines() );	
		
		eromStringFormat.setReadingOrder(
			JRCToEROMTypeUtility.convertReadingOrder(jrcStringFieldProeprties.getReadingOrderType() ) );

		eromStringFormat.setTextFormat(JRCToEROMTypeUtility.convertTextFormat(
			jrcStringFieldProeprties.getTextInterpretationType() ));
	
		// Only text interpretation and reading order carry condition formulas for strings;
		// indents, spacing and maximum lines have none.
		eromStringFormat.setConditionFormulas(buildStringConditionFormulas(jrcStringFieldProeprties) );
        
		return eromStringFormat;
	}
		
	/**
	 * Combines the system-default and suppress-if-duplicated flags with two condition formulas,
	 * taken from two different sources.
	 */
	private static ICommonFieldFormat buildCommonFormat(
		FieldProperties jrcFieldProperties,
		ReportObjectProperties jrcFieldObjectProperties)
	{
		ICommonFieldFormat eromCommonFormat = new CommonFieldFormat();		
		
		eromCommonFormat.setEnableSystemDefault(jrcFieldProperties.getSystemDefaultFormatting() );

		eromCommonFormat.setEnableSuppressIfDuplicated(jrcFieldProperties.getSuppressIfDuplicate() );

		//formula stuff
		CommonFieldFormatConditionFormulas formulas = new CommonFieldFormatConditionFormulas();
		// Each if(true) block only scopes its local, so every block can reuse the name target; the
		// condition is always true and every block runs.
		if(true)
		{//scoping braces			
			// The suppress-if-duplicated formula comes from the field properties, like the flag
			// set above.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcFieldProperties.getSuppressIfDuplicateFormula());
			formulas.setFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated, target);
		}//end of scoping braces
		if(true)
		{//scoping braces
			// The display string formula comes from the report object properties. This is why
			// buildFieldFormat needs them even though all other values come from field properties.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcFieldObjectProperties.getDisplayStringFormula());		
			formulas.setFormula(CommonFieldFormatConditionFormulaType.displayString, target);
		}//end of scoping braces
		eromCommonFormat.setConditionFormulas(formulas);
        
		return eromCommonFormat;
	}
		
	/**
	 * Builds fifteen date condition formulas, one per block, each pairing a source getter with a
	 * target key.
	 */
	private static DateFieldFormatConditionFormulas buildDateConditionFormulas(
		DateFieldProperties jrcDateFieldProperties)
	{
		DateFieldFormatConditionFormulas dateFormulas = new DateFieldFormatConditionFormulas();
		if(true)
		{//scoping braces		
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getYearTypeFormula());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.yearFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getMonthTypeFormula());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.monthFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDayTypeFormula());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The source's Windows-default formula is stored under systemDefaultType, matching the
			// system default type set in buildDateFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getWindowsDefaultFormula());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.systemDefaultType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDateOrderFormula());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateOrder, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDayOfWeekTypeFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDayOfWeekSeparatorFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDayOfWeekPositionFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The first and second separator formulas keep their names in the target. The zero and
			// third separator formulas, further down, are renamed to prefix and suffix.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getFirstSeparatorFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getSecondSeparatorFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getEraTypeFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.eraType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getCalendarTypeFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.calendarType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The zero separator formula goes under datePrefixSeparator, in step with the plain
			// value set in buildDateFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getZeroSeparatorFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The third separator formula goes under dateSuffixSeparator, in step with the plain
			// value set in buildDateFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getThirdSeparatorFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateFieldProperties.getDayOfWeekEnclosureFormula());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure, target);
		}//end of scoping braces
		// The filled set holds all fifteen keys; buildDateFormat attaches it to the date format.
		return dateFormulas;
	}
		
	/**
	 * Builds the two date-time condition formulas, for order and for separator.
	 */
	private static DateTimeFieldFormatConditionFormulas buildDateTimeConditionFormulas(
		DateTimeFieldProperties jrcDateTimeFieldProperties)
	{
		DateTimeFieldFormatConditionFormulas dateTimeFormulas = new DateTimeFieldFormatConditionFormulas();
		if(true)
		{//scoping braces		
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateTimeFieldProperties.getDateTimeOrderFormula());		
			dateTimeFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder, target);
		}//end of scoping braces
		if(true)
		{//scoping braces		
			// The source getter is named getSeparatorFormula, but its result is stored under the
			// dateTimeSeparator key.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcDateTimeFieldProperties.getSeparatorFormula());		
			dateTimeFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator, target);		
		}//end of scoping braces
		return dateTimeFormulas;
	}
		
	/**
	 * Builds nine time condition formulas, one for each value that buildTimeFormat copies.
	 */
	private static TimeFieldFormatConditionFormulas buildTimeConditionFormulas(
		TimeFieldProperties jrcTimeFieldProperties)
	{
		TimeFieldFormatConditionFormulas timeFormulas = new TimeFieldFormatConditionFormulas();

		if(true)
		{//scoping braces			
			// The clock type formula is stored under timeBase, matching the
			// clock-type-to-time-base conversion in buildTimeFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getClockTypeFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.timeBase, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getAMPMTypeFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMPMFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getHourTypeFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getMinuteTypeFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getSecondTypeFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.secondFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The PM string formula is set before the AM one. Each goes under its own key, so the
			// order of these blocks does not change the result.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getPmStringFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.PMString, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getAmStringFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMString, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getMinuteSecondSeparatorFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcTimeFieldProperties.getHourMinuteSeparatorFormula());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator, target);
		}//end of scoping braces
		// The filled set holds all nine keys; buildTimeFormat attaches it to the time format.
		return timeFormulas;
	}
		
	/**
	 * Builds fourteen numeric condition formulas, one per block. Each source getter pairs with the
	 * key for the value that buildNumericFormat sets.
	 */
	private static NumericFieldFormatConditionFormulas buildNumericConditionFormulas(
		NumericFieldProperties jrcNumericFieldProperties)
	{
		NumericFieldFormatConditionFormulas numericFormulas = new NumericFieldFormatConditionFormulas();
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getDecimalPlacesFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getRoundingTypeFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.roundingFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The leading-zero formula goes under enableUseLeadZero, in step with the flag set
			// from isUseLeadingZero.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getUseLeadingZeroFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getNegativeTypeFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.negativeFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The currency formulas here are added whatever the symbol type, unlike the plain
			// currency values in buildNumericFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getCurrencySymbolTypeFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The suppress-if-zero formula pairs with the flag set from isSuppressZero.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getSuppressIfZeroFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The thousands-separator formula goes under thousandsSeparator, and the
			// thousand-symbol formula in the next block goes under thousandSymbol.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getUseThousandsSeparatorsFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getThousandSymbolFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandSymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getDecimalSymbolFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.decimalSymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getCurrencySymbolFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getUseOneCurrencySymbolPerPageFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The currency position formula is stored without conversion, while the plain position
			// value in buildNumericFormat passes through convertCurrencyPositionFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getCurrencyPositionTypeFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencyPosition, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The reverse-sign formula pairs with displayReverseSign, set from getUseReverseSign.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getUseReverseSignFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.displayReverseSign, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			// The field-clipping formula is the last of the fourteen, matching the
			// allowFieldClipping value set in buildNumericFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcNumericFieldProperties.getAllowFieldClippingFormula());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping, target);
		}//end of scoping braces
		// The filled set is attached by buildNumericFormat for both plain numeric and currency
		// fields.
		return numericFormulas;
	}
		
	/**
	 * Builds the two string condition formulas, for text interpretation and reading order.
	 */
	private static StringFieldFormatConditionFormulas buildStringConditionFormulas(
		StringFieldProperties jrcStringFieldProeprties)
	{
		StringFieldFormatConditionFormulas stringFormulas = new StringFieldFormatConditionFormulas();
		if(true)
		{//scoping braces			
			// The text interpretation formula goes under textFormat, in step with the text format
			// converted from the interpretation type in buildStringFormat.
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcStringFieldProeprties.getTextInterpretationFormula());		
			stringFormulas.setFormula(StringFieldFormatConditionFormulaType.textFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.createConditionFormula(jrcStringFieldProeprties.getReadingOrderFormula());		
			stringFormulas.setFormula(StringFieldFormatConditionFormulaType.readingOrder, target);
		}//end of scoping braces
		// The filled set holds both keys; buildStringFormat attaches it as its last step.
		return stringFormulas;
	}
		
}
