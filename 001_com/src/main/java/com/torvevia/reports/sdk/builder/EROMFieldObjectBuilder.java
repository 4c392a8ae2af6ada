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
	 * Holds only static helpers, so it is never instantiated.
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
	    FieldDefinition jrcFieldDefinition = jrcFieldObject.dt();
	    // Without a field definition only the common report object properties are copied; value
	    // type, data source name, font color and field format are left as they were on the target
	    // object.
	    if (jrcFieldDefinition != null)
	    {
			ValueType fieldValueType = jrcFieldDefinition.py();
			// The value type is set before the format is built below, and the same value type
			// drives the switch that picks which type-specific format to build.
			eromFieldObject.setFieldValueType(JRCToEROMTypeUtility.convertToFieldValueType(fieldValueType), locale);
			
			//get field definition data source name per its type.
			String fieldDataSourceName;
			// Formula fields take their data source name from the formula text; every other field
			// uses its formula form.
			if(jrcFieldDefinition.pm())				
			{
				//formula field per above check
				fieldDataSourceName = JRCToEROMTypeUtility.formulaText(jrcFieldDefinition);				
			}
			else
			{				
				//db field
				fieldDataSourceName = jrcFieldDefinition.getFormulaForm();				
			}
			
			eromFieldObject.setDataSourceName(fieldDataSourceName);
	    	
	    	//map jrc font color properties into erom fontColor
	    	eromFieldObject.setFontColor(ReportObjectBuilder.buildFontColor(jrcFieldObject.bI()));
			
		    //get field format per its type.
	    	//place common prop in jrc into their erom places.	    	
	    	com.dranetor.reports.reportdefinition.ReportObjectProperties jrcRop = jrcFieldObject.cu();
	    	// The field format is built from both the field properties and the report object
	    	// properties, because the display-string condition formula comes from the latter.
	    	eromFieldObject.setFieldFormat(
				buildFieldFormat(jrcFieldObject.dv(), jrcRop, fieldValueType));	    
	    }	    	  	
	    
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
        
		// The switch keys on the raw numeric code of the value type; boolean, date, time,
		// date-time and the two string codes have their own branches, and every other code is
		// treated as numeric or, if not numeric, trips the assertion.
		switch(fieldValueType.value())
		{
			case 8:
				{
					//get BooleanProperties and set
					eromFieldFormat.setBooleanFormat(buildBooleanFormat(jrcFieldProperties.iI()) );
				}
				break;
			case 9:				
				{
					//get DateProperties and set
					eromFieldFormat.setDateFormat(buildDateFormat(jrcFieldProperties.iJ()) );
				}
				break;
			case 10:
				{
					//get TimeProperties and set
					eromFieldFormat.setTimeFormat(buildTimeFormat(jrcFieldProperties.iE()) );
				}
				break;
			// A date-time value gets three formats, not one: the date-time format plus separate
			// date and time formats, so the date and time parts can each be formatted on their
			// own.
			case 15:
				{
					//get DateTimeProperties and set
					eromFieldFormat.setDateTimeFormat(buildDateTimeFormat(jrcFieldProperties.iH()) );				
					//also get date properties
					eromFieldFormat.setDateFormat(buildDateFormat(jrcFieldProperties.iJ()) );
					//also get time properties
					eromFieldFormat.setTimeFormat(buildTimeFormat(jrcFieldProperties.iE()) );
				}
				break;
			// Two value type codes share the string format; both read the same string properties.
			case 11:
			case 13:
				{
					//get StringProperties and set
					eromFieldFormat.setStringFormat(buildStringFormat(jrcFieldProperties.iK()) );
				}
				break;
			default:					
				if(fieldValueType.isNumeric())
				{
					eromFieldFormat.setNumericFormat(buildNumericFormat(
						fieldValueType == ValueType.currency ? jrcFieldProperties.iF() : jrcFieldProperties.iD() ) );
				}
				else
				{
					// A value type that is neither one of the listed codes nor numeric reaches
					// here; with assertions disabled, the field format is returned with no
					// type-specific format set, and only the common format is filled in.
					assert false;
				}
				break;
		}//end of switch
	  	
		//common format
		eromFieldFormat.setCommonFormat(buildCommonFormat(jrcFieldProperties, jrcFieldObjectProperties) );
        
		return eromFieldFormat;
	}	
	
	/**
	 * Copies the boolean output format and its single condition formula.
	 */
	private static IBooleanFieldFormat buildBooleanFormat(BooleanFieldProperties jrcBooleanFieldProperties)
	{
		IBooleanFieldFormat eromBooleanFormat = new BooleanFieldFormat();
		
		//non-formula properties
		eromBooleanFormat.setOutputFormat(
			JRCToEROMTypeUtility.convertBooleanOutputFormat(jrcBooleanFieldProperties.iV()) );
		
		//formula properties
		BooleanFieldFormatConditionFormulas formulas = new BooleanFieldFormatConditionFormulas();
		// The condition formula for the output format is always converted and set, with no check
		// for whether one is present.
		IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcBooleanFieldProperties.iW());		
		
		formulas.setFormula(BooleanFieldFormatConditionFormulaType.outputFormat, target);		
		eromBooleanFormat.setConditionFormulas(formulas);
        
		return eromBooleanFormat;
	}
	
	/**
	 * Copies every separator and enum-valued date setting, then attaches a condition formula for
	 * each of them.
	 */
	private static IDateFieldFormat buildDateFormat(DateFieldProperties jrcDateFieldProperties)
	{
		IDateFieldFormat eromDateFormat = new DateFieldFormat();
        
		//non formula properties
		eromDateFormat.setDateFirstSeparator(jrcDateFieldProperties.j9() );	
		eromDateFormat.setDatePrefixSeparator(jrcDateFieldProperties.j2() );	
		eromDateFormat.setDateSecondSeparator(jrcDateFieldProperties.j3() );	
		eromDateFormat.setDateSuffixSeparator(jrcDateFieldProperties.j6() );	
		eromDateFormat.setDayOfWeekSeparator(jrcDateFieldProperties.jY() );		

		eromDateFormat.setYearFormat(JRCToEROMTypeUtility.convertYearFormat(
			jrcDateFieldProperties.jZ() ));

		eromDateFormat.setMonthFormat(JRCToEROMTypeUtility.convertMonthFormat(
			jrcDateFieldProperties.ka() ));

		eromDateFormat.setDayFormat(JRCToEROMTypeUtility.convertDayFormat(
			jrcDateFieldProperties.j4() ));
		
		eromDateFormat.setDayOfWeekType(JRCToEROMTypeUtility.convertDayOfWeekType(
			jrcDateFieldProperties.j0() ));

		eromDateFormat.setDayOfWeekPosition(JRCToEROMTypeUtility.convertDayOfWeekPosition(
			jrcDateFieldProperties.jX() ));

		eromDateFormat.setEraType(JRCToEROMTypeUtility.convertDateEraType(
			jrcDateFieldProperties.kb() ));

		eromDateFormat.setCalendarType(JRCToEROMTypeUtility.convertDateCalendarType(
			jrcDateFieldProperties.j5() ));

		eromDateFormat.setDateOrder(JRCToEROMTypeUtility.convertDateOrder(
			jrcDateFieldProperties.j1() ));

		eromDateFormat.setSystemDefaultType(JRCToEROMTypeUtility.convertDateSystemDefaultType(
			jrcDateFieldProperties.j7() ));

		eromDateFormat.setDayOfWeekEnclosure(JRCToEROMTypeUtility.convertDayOfWeekEnclosure(
			jrcDateFieldProperties.j8() ));
		
		//formula properties
		eromDateFormat.setConditionFormulas(buildDateConditionFormulas(jrcDateFieldProperties) );
        
		return eromDateFormat;
	}
		
	/**
	 * Copies the time separators, AM and PM strings and enum settings, then the matching condition
	 * formulas.
	 */
	private static ITimeFieldFormat buildTimeFormat(TimeFieldProperties jrcTimeFieldProperties)
	{
		ITimeFieldFormat eromTimeFormat = new TimeFieldFormat();
        
		//non formula properties
		eromTimeFormat.setHourMinuteSeparator(jrcTimeFieldProperties.jz() );	
		eromTimeFormat.setMinuteSecondSeparator(jrcTimeFieldProperties.jD() );
		
		eromTimeFormat.setAMString(jrcTimeFieldProperties.jE());
		eromTimeFormat.setPMString(jrcTimeFieldProperties.jC());
		
		
		eromTimeFormat.setAMPMFormat(JRCToEROMTypeUtility.convertAmPmFormat(
			jrcTimeFieldProperties.jw() ));

		eromTimeFormat.setHourFormat(JRCToEROMTypeUtility.convertHourFormat(
			jrcTimeFieldProperties.jB() ));

		eromTimeFormat.setMinuteFormat(JRCToEROMTypeUtility.convertMinuteFormat(
			jrcTimeFieldProperties.jA() ));

		eromTimeFormat.setSecondFormat(JRCToEROMTypeUtility.convertSecondFormat(
			jrcTimeFieldProperties.jx() ));

		eromTimeFormat.setTimeBase(JRCToEROMTypeUtility.convertTimeBase(
			jrcTimeFieldProperties.jy() ));
			
		//formula properties
		eromTimeFormat.setConditionFormulas(buildTimeConditionFormulas(jrcTimeFieldProperties) );
        
		return eromTimeFormat;
	}
		
	/**
	 * Copies only the date-time separator and order; date and time parts are built separately by
	 * the caller.
	 */
	private static IDateTimeFieldFormat buildDateTimeFormat(DateTimeFieldProperties jrcDateTimeFieldProperties)
	{		
		IDateTimeFieldFormat eromDateTimeFormat = new DateTimeFieldFormat();
        
		//non formula format
		eromDateTimeFormat.setDateTimeSeparator(jrcDateTimeFieldProperties.jU() );
		
		eromDateTimeFormat.setDateTimeOrder(JRCToEROMTypeUtility.convertDateTimeOrder(
		 	jrcDateTimeFieldProperties.jT() ));

		//formula format
		eromDateTimeFormat.setConditionFormulas(buildDateTimeConditionFormulas(jrcDateTimeFieldProperties) );
        
		return eromDateTimeFormat;
	}
		
	/**
	 * Copies plain numeric settings, then currency settings that depend on whether a symbol is
	 * shown, then negative and rounding formats and the condition formulas.
	 */
	private static INumericFieldFormat buildNumericFormat(NumericFieldProperties jrcNumericFieldProperties)
	{
		INumericFieldFormat eromNumericFormat = new NumericFieldFormat();
        
		//non formula properties
		eromNumericFormat.setDecimalSymbol(jrcNumericFieldProperties.jd() );	
		eromNumericFormat.setDisplayReverseSign(jrcNumericFieldProperties.jb() );	
		eromNumericFormat.setEnableSuppressIfZero(jrcNumericFieldProperties.i8() );	
		eromNumericFormat.setEnableUseLeadZero(jrcNumericFieldProperties.iY() );	
		eromNumericFormat.setNDecimalPlaces(jrcNumericFieldProperties.i7() );	
		eromNumericFormat.setThousandsSeparator(jrcNumericFieldProperties.i2() );	
		eromNumericFormat.setThousandSymbol(jrcNumericFieldProperties.jc() );	
		// The literal "<Default Format>" is mapped to null rather than copied, so that marker text
		// is never passed on as the string to show for a zero value.
		if ("<Default Format>".equals(jrcNumericFieldProperties.iX()))
			eromNumericFormat.setZeroValueString(null);
		else eromNumericFormat.setZeroValueString(jrcNumericFieldProperties.iX());

		eromNumericFormat.setAllowFieldClipping(jrcNumericFieldProperties.iZ());
		eromNumericFormat.setUseAccountingFormat(jrcNumericFieldProperties.i4());
		
		// The converted symbol type is kept in a local because it also picks the branch below.
		CurrencySymbolType currencySymbolType = 
			JRCToEROMTypeUtility.convertCurrencySymbolType(jrcNumericFieldProperties.i6() );
		eromNumericFormat.setCurrencySymbolFormat(currencySymbolType);
		
		// Without a currency symbol, the symbol, position and one-per-page setting are forced to
		// fixed values instead of copied, so stored currency settings have no effect on a field
		// that shows no symbol.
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
			eromNumericFormat.setCurrencySymbol(jrcNumericFieldProperties.i3() );
			eromNumericFormat.setCurrencyPosition(JRCToEROMTypeUtility.convertCurrencyPositionFormat(
			jrcNumericFieldProperties.ja() ));
			eromNumericFormat.setOneCurrencySymbolPerPage(jrcNumericFieldProperties.i0() );
		}		
		
		eromNumericFormat.setNegativeFormat(JRCToEROMTypeUtility.convertNegativeType(
		jrcNumericFieldProperties.i9() ));
		
		eromNumericFormat.setRoundingFormat(JRCToEROMTypeUtility.convertRoundingType(
		jrcNumericFieldProperties.i1() ));

		//formula format
		eromNumericFormat.setConditionFormulas(buildNumericConditionFormulas(jrcNumericFieldProperties) );
        
		return eromNumericFormat;
	}
		
	/**
	 * Builds indent and spacing into a separate object attached to the string format, then copies
	 * text settings and two condition formulas.
	 */
	private static IStringFieldFormat buildStringFormat(StringFieldProperties jrcStringFieldProeprties)
	{
		IStringFieldFormat eromStringFormat = new StringFieldFormat();
        
		//indent and spacing	
 		{//scoping brace
			IIndentAndSpacingFormat eromIndentAndSpacingFormat = new IndentAndSpacingFormat();
			
			//set indent properties
			eromIndentAndSpacingFormat.setFirstLineIndent(jrcStringFieldProeprties.ij() );
			eromIndentAndSpacingFormat.setLeftIndent(jrcStringFieldProeprties.ie() );
			eromIndentAndSpacingFormat.setRightIndent(jrcStringFieldProeprties.ih() );
			eromStringFormat.setIndentAndSpacingFormat(eromIndentAndSpacingFormat);
			
			//set spacing properties
			int jLineSpacing = jrcStringFieldProeprties.ik();
			LineSpacingType jLineSpacingType = jrcStringFieldProeprties.ii();
			// The line spacing value is converted together with its spacing type, because how the
			// raw integer is read depends on the type.
			eromIndentAndSpacingFormat.setLineSpacing(JRCToEROMTypeUtility.lineSpacingValue(jLineSpacingType, jLineSpacing) );
			eromIndentAndSpacingFormat.setLineSpacingType(JRCToEROMTypeUtility.convertLineSpacingType(jLineSpacingType) );

		}//end of scoping brace
		
		//non formula format
		eromStringFormat.setCharacterSpacing(jrcStringFieldProeprties.ic() );	
		
		eromStringFormat.setMaxNumberOfLines(jrcStringFieldProeprties.ig() );	
		
		eromStringFormat.setReadingOrder(
			JRCToEROMTypeUtility.convertReadingOrder(jrcStringFieldProeprties.id() ) );

		eromStringFormat.setTextFormat(JRCToEROMTypeUtility.convertTextFormat(
			jrcStringFieldProeprties.ib() ));
	
		eromStringFormat.setConditionFormulas(buildStringConditionFormulas(jrcStringFieldProeprties) );
        
		return eromStringFormat;
	}
		
	/**
	 * Draws the suppress-if-duplicated formula from the field properties and the display-string
	 * formula from the report object properties.
	 */
	private static ICommonFieldFormat buildCommonFormat(
		FieldProperties jrcFieldProperties,
		ReportObjectProperties jrcFieldObjectProperties)
	{
		ICommonFieldFormat eromCommonFormat = new CommonFieldFormat();		
		
		eromCommonFormat.setEnableSystemDefault(jrcFieldProperties.iG() );

		eromCommonFormat.setEnableSuppressIfDuplicated(jrcFieldProperties.iQ() );

		//formula stuff
		CommonFieldFormatConditionFormulas formulas = new CommonFieldFormatConditionFormulas();
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcFieldProperties.iL());
			formulas.setFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated, target);
		}//end of scoping braces
		if(true)
		{//scoping braces
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcFieldObjectProperties.k1());		
			formulas.setFormula(CommonFieldFormatConditionFormulaType.displayString, target);
		}//end of scoping braces
		eromCommonFormat.setConditionFormulas(formulas);
        
		return eromCommonFormat;
	}
		
	/**
	 * Sets one condition formula per date setting, each from its own accessor; every setting gets
	 * an entry even when the source holds no formula.
	 */
	private static DateFieldFormatConditionFormulas buildDateConditionFormulas(
		DateFieldProperties jrcDateFieldProperties)
	{
		DateFieldFormatConditionFormulas dateFormulas = new DateFieldFormatConditionFormulas();
		if(true)
		{//scoping braces		
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.ki());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.yearFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kq());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.monthFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kh());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kf());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.systemDefaultType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.km());		
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateOrder, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.ko());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kd());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kc());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.ke());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kl());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kj());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.eraType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kp());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.calendarType, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kg());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kn());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateFieldProperties.kk());	
			dateFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure, target);
		}//end of scoping braces
		return dateFormulas;
	}
		
	/**
	 * Condition formulas for date-time order and separator only.
	 */
	private static DateTimeFieldFormatConditionFormulas buildDateTimeConditionFormulas(
		DateTimeFieldProperties jrcDateTimeFieldProperties)
	{
		DateTimeFieldFormatConditionFormulas dateTimeFormulas = new DateTimeFieldFormatConditionFormulas();
		if(true)
		{//scoping braces		
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateTimeFieldProperties.jW());		
			dateTimeFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder, target);
		}//end of scoping braces
		if(true)
		{//scoping braces		
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcDateTimeFieldProperties.jV());		
			dateTimeFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator, target);		
		}//end of scoping braces
		return dateTimeFormulas;
	}
		
	/**
	 * One condition formula per time setting, including the AM and PM strings.
	 */
	private static TimeFieldFormatConditionFormulas buildTimeConditionFormulas(
		TimeFieldProperties jrcTimeFieldProperties)
	{
		TimeFieldFormatConditionFormulas timeFormulas = new TimeFieldFormatConditionFormulas();

		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jL());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.timeBase, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jN());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMPMFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jG());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jI());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jM());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.secondFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jF());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.PMString, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jJ());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMString, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jK());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcTimeFieldProperties.jH());	
			timeFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator, target);
		}//end of scoping braces
		return timeFormulas;
	}
		
	/**
	 * One condition formula per numeric setting, including the currency ones that the plain
	 * properties may have reset.
	 */
	private static NumericFieldFormatConditionFormulas buildNumericConditionFormulas(
		NumericFieldProperties jrcNumericFieldProperties)
	{
		NumericFieldFormatConditionFormulas numericFormulas = new NumericFieldFormatConditionFormulas();
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jv());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jj());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.roundingFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.ju());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jm());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.negativeFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jk());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jh());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jq());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jt());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandSymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jo());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.decimalSymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.je());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbol, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jl());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jn());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencyPosition, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.jf());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.displayReverseSign, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcNumericFieldProperties.ji());		
			numericFormulas.setFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping, target);
		}//end of scoping braces
		return numericFormulas;
	}
		
	/**
	 * Only text format and reading order carry condition formulas for strings.
	 */
	private static StringFieldFormatConditionFormulas buildStringConditionFormulas(
		StringFieldProperties jrcStringFieldProeprties)
	{
		StringFieldFormatConditionFormulas stringFormulas = new StringFieldFormatConditionFormulas();
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcStringFieldProeprties.in());		
			stringFormulas.setFormula(StringFieldFormatConditionFormulaType.textFormat, target);
		}//end of scoping braces
		if(true)
		{//scoping braces			
			IConditionFormula target = EROMFormulaFieldBuilder.buildConditionFormula(jrcStringFieldProeprties.iq());		
			stringFormulas.setFormula(StringFieldFormatConditionFormulaType.readingOrder, target);
		}//end of scoping braces
		return stringFormulas;
	}
		
}
