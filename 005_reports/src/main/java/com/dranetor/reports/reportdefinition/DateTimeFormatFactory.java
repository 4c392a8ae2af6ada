package com.dranetor.reports.reportdefinition;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AmPmType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPositionType;
import com.dranetor.reports.common.enums.CurrencySymbolType;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DateTimeFormatFactory
{
	// Locale defaults, cached separately for short and long date styles
	private static Map shortDateFormats = new HashMap();
	private static Map longDateFormats = new HashMap();

	private DateTimeFormatFactory()
	{
	}

	public static FieldProperties resolveFormat(Locale locale, ValueType valueType, FieldProperties fieldFormat)
	{
		FieldProperties localFieldProperties = null;
		boolean useLongDate = fieldFormat.getHyperlink().getWindowsDefaultType() == WindowsDefaultType.LONG_DATE;
		localFieldProperties = getFormat(locale, useLongDate);
		if (localFieldProperties == null)
		{
			localFieldProperties = getFormat(Locale.CANADA, useLongDate);
		}
		if (localFieldProperties != null)
		{
			localFieldProperties = mergeFormats(localFieldProperties, valueType, fieldFormat);
		}
		return localFieldProperties;
	}

	private static FieldProperties getFormat(Locale locale, boolean useLongDate)
	{
		FieldProperties fieldFormat = getCached(locale, useLongDate);
		if (fieldFormat == null)
		{
			fieldFormat = createFormat(locale, useLongDate);
		}
		return fieldFormat;
	}

	private static FieldProperties getCached(Locale locale, boolean useLongDate)
	{
		FieldProperties fieldFormat;
		if (useLongDate)
		{
			fieldFormat = (FieldProperties)longDateFormats.get(locale);
		}
		else
		{
			fieldFormat = (FieldProperties)shortDateFormats.get(locale);
		}
		return fieldFormat;
	}

	private static FieldProperties createFormat(Locale locale, boolean useLongDate)
	{
		NumericFieldProperties numericFieldFormat = createNumberFormat(locale);
		NumericFieldProperties currencyFieldFormat = createCurrencyFormat(locale);
		OutputTypeProperties outputTypeFormat = createAuxiliaryFormat(locale);
		DateFieldProperties dateFieldFormat = buildDateFormat(locale, useLongDate);
		TimeFieldProperties timeFieldFormat = buildTimeFormat(locale);
		DateTimeFieldProperties dateAndTimeFormat = createSecondaryFormat(locale);
		TextFormatProperties textFormatProperties = createTertiaryFormat(locale);
		FieldProperties fieldFormat = new FieldProperties(false, true, numericFieldFormat, currencyFieldFormat, outputTypeFormat, dateFieldFormat, timeFieldFormat, dateAndTimeFormat, textFormatProperties);
		if (useLongDate)
		{
			longDateFormats.put(locale, fieldFormat);
		}
		else
		{
			shortDateFormats.put(locale, fieldFormat);
		}
		return fieldFormat;
	}

	private static NumericFieldProperties createNumberFormat(Locale locale)
	{
		return buildNumberFormat(locale, false);
	}

	private static NumericFieldProperties createCurrencyFormat(Locale locale)
	{
		return buildNumberFormat(locale, true);
	}

	private static NumericFieldProperties buildNumberFormat(Locale locale, boolean useCurrency)
	{
		NumericFieldProperties numericFieldFormat = new NumericFieldProperties();
		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		int decimalPlaces = format.getMinimumFractionDigits();
		if (!useCurrency)
		{
			format = NumberFormat.getNumberInstance(locale);
			if (decimalPlaces == 0)
			{
				decimalPlaces = format.getMinimumFractionDigits();
			}
		}
		DecimalFormatSymbols symbols = null;
		String negativePrefix = "";
		String negativeSuffix = "";
		String positivePrefix = "";
		String positiveSuffix = "";
		if (format != null)
		{
			numericFieldFormat.setDecimalPlaces(decimalPlaces);
			numericFieldFormat.setUseThousandsSeparators(format.isGroupingUsed());
			if (format instanceof DecimalFormat)
			{
				DecimalFormat decimalFormat = (DecimalFormat)format;
				symbols = decimalFormat.getDecimalFormatSymbols();
				negativePrefix = decimalFormat.getNegativePrefix().trim();
				negativeSuffix = decimalFormat.getNegativeSuffix().trim();
				positivePrefix = decimalFormat.getPositivePrefix().trim();
				positiveSuffix = decimalFormat.getPositiveSuffix().trim();
				// Derive the negative style from how the negative affixes differ from the positive ones
				NegativeType negativeType = NegativeType.LEADING_MINUS;
				if (negativePrefix.length() == positivePrefix.length() && negativeSuffix.length() == positiveSuffix.length())
				{
					negativeType = NegativeType.NONE;
				}
				else if (negativePrefix.startsWith("(") && negativeSuffix.endsWith(")") || negativePrefix.endsWith("(") && negativeSuffix.startsWith(")"))
				{
					negativeType = NegativeType.BRACKETED;
				}
				else if (negativePrefix.length() == positivePrefix.length() && negativeSuffix.indexOf("-") != -1)
				{
					negativeType = NegativeType.TRAILING_MINUS;
				}
				numericFieldFormat.setNegativeType(negativeType);
			}
			else
			{
				symbols = new DecimalFormatSymbols(locale);
			}
			if (symbols != null)
			{
				if (useCurrency)
				{
					numericFieldFormat.setDecimalSymbol(String.valueOf(symbols.getMonetaryDecimalSeparator()));
				}
				else
				{
					numericFieldFormat.setDecimalSymbol(String.valueOf(symbols.getDecimalSeparator()));
				}
				numericFieldFormat.setThousandSymbol(String.valueOf(symbols.getGroupingSeparator()));
				if (useCurrency)
				{
					String currencySymbol = symbols.getCurrencySymbol();
					numericFieldFormat.setCurrencySymbol(currencySymbol);
					numericFieldFormat.setCurrencySymbolType(CurrencySymbolType.FIXED);
					CurrencyPositionType currencyPositionType = CurrencyPositionType.LEADING_OUTSIDE;
					if (positivePrefix.length() == 0 && positiveSuffix.equals(currencySymbol))
					{
						currencyPositionType = CurrencyPositionType.TRAILING_OUTSIDE;
						if ((numericFieldFormat.getNegativeType() == NegativeType.TRAILING_MINUS || numericFieldFormat.getNegativeType() == NegativeType.BRACKETED) && negativeSuffix.startsWith(currencySymbol))
						{
							currencyPositionType = CurrencyPositionType.TRAILING_INSIDE;
						}
					}
					else if (positivePrefix.equals(currencySymbol) && positiveSuffix.length() == 0)
					{
						if ((numericFieldFormat.getNegativeType() == NegativeType.LEADING_MINUS || numericFieldFormat.getNegativeType() == NegativeType.BRACKETED) && negativePrefix.endsWith(currencySymbol))
						{
							currencyPositionType = CurrencyPositionType.LEADING_INSIDE;
						}
					}
					numericFieldFormat.setCurrencyPositionType(currencyPositionType);
				}
			}
		}
		return numericFieldFormat;
	}

	private static OutputTypeProperties createAuxiliaryFormat(Locale locale)
	{
		return new OutputTypeProperties();
	}

	private static DateFieldProperties buildDateFormat(Locale locale, boolean useLongDate)
	{
		DateFieldProperties dateFieldFormat = new DateFieldProperties();
		dateFieldFormat.setWindowsDefaultType(useLongDate ? WindowsDefaultType.LONG_DATE : WindowsDefaultType.SHORT_DATE);
		DateFormat dateFormat = DateFormat.getDateInstance(useLongDate ? 0 : 3, locale);
		dateFieldFormat.setCalendarType(calendarType(dateFormat.getCalendar()));
		if (dateFormat instanceof SimpleDateFormat)
		{
			SimpleDateFormat sdf = (SimpleDateFormat)dateFormat;
			applyDatePattern(dateFieldFormat, sdf.toPattern());
		}
		return dateFieldFormat;
	}

	private static void applyDatePattern(DateFieldProperties dfp, String pattern)
	{
		DatePatternParser parser = new DatePatternParser(pattern, dfp);
		parser.parse();
	}

	private static CalendarType calendarType(Calendar cal)
	{
		CalendarType type;
		if (cal instanceof JapaneseCalendar)
		{
			type = CalendarType.JAPANESE;
		}
		else if (cal instanceof IslamicCalendar)
		{
			type = CalendarType.ISLAMIC;
		}
		else if (cal instanceof HebrewCalendar)
		{
			type = CalendarType.HEBREW;
		}
		else if (cal instanceof BuddhistCalendar)
		{
			type = CalendarType.BUDDHIST;
		}
		else
		{
			type = CalendarType.GREGORIAN;
		}
		return type;
	}

	private static TimeFieldProperties buildTimeFormat(Locale locale)
	{
		TimeFieldProperties timeFieldFormat = new TimeFieldProperties();
		DateFormat dateFormat = DateFormat.getTimeInstance(2, locale);
		if (dateFormat instanceof SimpleDateFormat)
		{
			applyTimePattern(timeFieldFormat, (SimpleDateFormat)dateFormat);
		}
		return timeFieldFormat;
	}

	private static void applyTimePattern(TimeFieldProperties tfp, SimpleDateFormat sdf)
	{
		TimePatternParser parser = new TimePatternParser(sdf, tfp);
		parser.parse();
	}

	private static DateTimeFieldProperties createSecondaryFormat(Locale locale)
	{
		return new DateTimeFieldProperties();
	}

	private static TextFormatProperties createTertiaryFormat(Locale locale)
	{
		return new TextFormatProperties();
	}

	private static FieldProperties mergeFormats(FieldProperties fpFromLocale, ValueType vt, FieldProperties fpFromReport)
	{
		NumericFieldProperties numericFieldFormat = mergeNumeric(fpFromLocale.getBorder(), fpFromLocale.getShadow(), vt, fpFromReport.getBorder());
		NumericFieldProperties currencyFieldFormat = mergeNumeric(fpFromLocale.getShadow(), fpFromLocale.getShadow(), vt, fpFromReport.getShadow());
		OutputTypeProperties codePageFormat = mergeOutputType(fpFromLocale.getTextFormat(), vt, fpFromReport.getTextFormat());
		DateFieldProperties dateFieldFormat = mergeDate(fpFromLocale.getHyperlink(), vt, fpFromReport.getHyperlink());
		TimeFieldProperties timeFieldFormat = mergeTime(fpFromLocale.getParagraph(), vt, fpFromReport.getParagraph());
		DateTimeFieldProperties fieldProperties = mergeDateTime(fpFromLocale.getFieldFormat(), vt, fpFromReport.getFieldFormat());
		TextFormatProperties textFormatProperties = mergeText(fpFromLocale.getNumberFormat(), vt, fpFromReport.getNumberFormat());
		FieldProperties mergedFormat = new FieldProperties(fpFromReport.isSuppressIfDuplicate(), true, numericFieldFormat, currencyFieldFormat, codePageFormat, dateFieldFormat, timeFieldFormat, fieldProperties, textFormatProperties);
		mergedFormat.setSuppressIfDuplicateFormula(fpFromReport.getSuppressIfDuplicateFormula());
		return mergedFormat;
	}

	private static NumericFieldProperties mergeNumeric(NumericFieldProperties nfpLocale, NumericFieldProperties cfpLocale, ValueType vt, NumericFieldProperties nfp2)
	{
		boolean integralValValue = false;
		switch (vt.getTypeCode())
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 17:
		case 18:
			integralValValue = true;
			break;
		case 6:
		case 7:
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 15:
			return nfp2;
		default:
			CrystalAssert.check(false, "Invalid value type");
			return nfp2;
		}
		NumericFieldProperties mergedNfp = new NumericFieldProperties(nfp2);
		if (integralValValue)
		{
			mergedNfp.setDecimalPlaces(0);
			mergedNfp.setRoundingType(RoundingType.ROUND_TO_UNIT);
		}
		else
		{
			if (nfp2.getMaxDecimalPlaces() == nfp2.getDecimalPlaces())
			{
				mergedNfp.setRoundingTypeForDecimals(nfpLocale.getDecimalPlaces());
				mergedNfp.setDecimalPlaces(nfpLocale.getDecimalPlaces());
			}
			else
			{
				mergedNfp.setRoundingType(nfp2.getRoundingType());
				mergedNfp.setDecimalPlaces(nfpLocale.getDecimalPlaces());
			}
		}
		mergedNfp.setUseThousandsSeparators(nfpLocale.isUseThousandsSeparators());
		mergedNfp.setThousandSymbol(nfpLocale.getThousandSymbol());
		mergedNfp.setDecimalSymbol(nfpLocale.getDecimalSymbol());
		mergedNfp.setNegativeType(nfpLocale.getNegativeType());
		mergedNfp.setZeroValue(nfpLocale.getZeroValue());
		if (vt != ValueType.NUMBER && nfp2.getCurrencySymbolType() != CurrencySymbolType.NONE)
		{
			mergedNfp.setCurrencySymbol(cfpLocale.getCurrencySymbol());
			mergedNfp.setCurrencySymbolType(cfpLocale.getCurrencySymbolType());
			mergedNfp.setCurrencyPositionType(cfpLocale.getCurrencyPositionType());
		}
		else
		{
			mergedNfp.setCurrencySymbol(nfpLocale.getCurrencySymbol());
			mergedNfp.setCurrencySymbolType(nfpLocale.getCurrencySymbolType());
			mergedNfp.setCurrencyPositionType(nfpLocale.getCurrencyPositionType());
		}
		return mergedNfp;
	}

	private static OutputTypeProperties mergeOutputType(OutputTypeProperties otpLocale, ValueType vt, OutputTypeProperties otpReport)
	{
		return otpReport;
	}

	private static DateFieldProperties mergeDate(DateFieldProperties dfp1, ValueType vt, DateFieldProperties dfp2)
	{
		switch (vt.getTypeCode())
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 11:
		case 13:
		case 17:
		case 18:
			return dfp2;
		case 9:
		case 15:
			return new DateFieldProperties(dfp1);
		default:
			CrystalAssert.check(false, "Invalid value type");
			return dfp2;
		}
	}

	private static TimeFieldProperties mergeTime(TimeFieldProperties tfp1, ValueType vt, TimeFieldProperties tfp2)
	{
		switch (vt.getTypeCode())
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 13:
		case 17:
		case 18:
			return tfp2;
		case 10:
		case 15:
			return new TimeFieldProperties(tfp1);
		default:
			CrystalAssert.check(false, "Invalid value type");
			return tfp2;
		}
	}

	private static DateTimeFieldProperties mergeDateTime(DateTimeFieldProperties dfp1, ValueType vt, DateTimeFieldProperties dfp2)
	{
		return dfp2;
	}

	private static TextFormatProperties mergeText(TextFormatProperties tfp1, ValueType vt, TextFormatProperties tfp2)
	{
		return tfp2;
	}

	public static class DatePatternApplier
	{
		public static void applyDatePattern(DateFieldProperties result, String pattern)
		{
			DateTimeFormatFactory.applyDatePattern(result, pattern);
		}

		public static void applyTimePattern(TimeFieldProperties result, SimpleDateFormat sdf)
		{
			DateTimeFormatFactory.applyTimePattern(result, sdf);
		}
	}

	private static class DatePatternParser
	{
		private String pattern;
		private DateFieldProperties properties;
		private ArrayList tokens;

		public DatePatternParser(String pattern, DateFieldProperties dfp)
		{
			this.pattern = pattern;
			this.properties = dfp;
		}

		public boolean parse()
		{
			Tokenizer tokenizer = new Tokenizer();
			boolean status = tokenizer.tokenize();
			if (!status)
			{
				return false;
			}
			this.applyStandardSettings();
			this.normalizeBrackets();
			this.applyEra();
			int idx = 0;
			idx = this.emitLiteral(idx, 0);
			idx = this.emitToken(idx, true);
			idx = this.emitLiteral(idx, 1);
			idx = this.emitToken(idx, false);
			idx = this.emitLiteral(idx, 2);
			idx = this.emitToken(idx, false);
			this.emitLiteral(idx, 3);
			return true;
		}

		private void applyStandardSettings()
		{
			this.properties.setDateOrder(DateOrder.YEAR_MONTH_DAY);
			this.properties.setYearType(YearType.NONE);
			this.properties.setMonthType(MonthType.NONE);
			this.properties.setDayType(DayType.NONE);
			this.properties.setZeroSeparator("");
			this.properties.setFirstSeparator("");
			this.properties.setSecondSeparator("");
			this.properties.setThirdSeparator("");
			this.properties.setDayOfWeekType(DayOfWeekType.NONE);
			this.properties.setDayOfWeekPosition(DayOfWeekPosition.LEADING);
			this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.NONE);
			this.properties.setDayOfWeekSeparator("");
			this.properties.setEraType(EraType.NONE);
		}

		private void normalizeBrackets()
		{
			int lparend = 65288;
			int rparend = 65289;
			int lbrackend = 65339;
			int rbrackend = 65341;
			int dowIndex = -1;
			boolean hasDOM = false;
			int c = 0;
			while (c < this.tokens.size())
			{
				DateToken token = (DateToken)this.tokens.get(c);
				switch (token.getTokenType())
				{
				case 1:
				case 2:
				case 3:
					hasDOM = true;
					break;
				case 5:
					dowIndex = c;
					c = this.tokens.size();
				}
				++c;
			}
			if (dowIndex == -1)
			{
				return;
			}
			DayOfWeekToken dowToken = (DayOfWeekToken)this.tokens.get(dowIndex);
			this.properties.setDayOfWeekType(dowToken.getDayOfWeek());
			this.properties.setDayOfWeekPosition(hasDOM ? DayOfWeekPosition.TRAILING : DayOfWeekPosition.LEADING);
			this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.NONE);
			if (dowIndex >= 1 && dowIndex + 1 < this.tokens.size())
			{
				DateToken dt1 = (DateToken)this.tokens.get(dowIndex - 1);
				DateToken dt2 = (DateToken)this.tokens.get(dowIndex + 1);
				if (dt1.getTokenType() == 0 && dt2.getTokenType() == 0)
				{
					LiteralToken l1 = (LiteralToken)dt1;
					LiteralToken l2 = (LiteralToken)dt2;
					String str1 = l1.getText();
					String str2 = l2.getText();
					char begin = str1.charAt(str1.length() - 1);
					char end = str2.charAt(0);
					if (begin == '(' && end == ')')
					{
						this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.PARENTHESES);
					}
					else if (begin == 91 && end == ']')
					{
						this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.SQUARE_BRACKETS);
					}
					else if (begin == lparend && end == rparend)
					{
						this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.FULLWIDTH_PARENTHESES);
					}
					else if (begin == lbrackend && end == rbrackend)
					{
						this.properties.setDayOfWeekEnclosure(DayOfWeekEnclosure.FULLWIDTH_SQUARE_BRACKETS);
					}
					if (this.properties.getDayOfWeekEnclosure() != DayOfWeekEnclosure.NONE)
					{
						// strip the enclosing brackets from the neighbouring literals
						l1.setText(str1.substring(0, str1.length() - 1));
						l2.setText(str2.substring(1));
					}
				}
			}
			if (this.properties.getDayOfWeekPosition() == DayOfWeekPosition.LEADING)
			{
				this.removeTokens(0, dowIndex + 1);
			}
			else if (this.properties.getDayOfWeekPosition() == DayOfWeekPosition.TRAILING)
			{
				this.removeTokens(dowIndex, this.tokens.size() - dowIndex);
			}
			if (this.properties.getDayOfWeekPosition() == DayOfWeekPosition.LEADING)
			{
				if (this.tokens.size() > 0 && ((DateToken)this.tokens.get(0)).getTokenType() == 0)
				{
					LiteralToken l2 = (LiteralToken)this.tokens.get(0);
					this.properties.setDayOfWeekSeparator(l2.getText());
					this.removeTokens(0, 1);
				}
			}
			else if (this.properties.getDayOfWeekPosition() == DayOfWeekPosition.TRAILING)
			{
				if (this.tokens.size() > 0 && ((DateToken)this.tokens.get(this.tokens.size() - 1)).getTokenType() == 0)
				{
					LiteralToken l2 = (LiteralToken)this.tokens.get(this.tokens.size() - 1);
					String str2 = l2.getText();
					this.properties.setDayOfWeekSeparator(str2);
					this.removeTokens(this.tokens.size() - 1, 1);
				}
			}
		}

		private void removeTokens(int index, int count)
		{
			while (count-- > 0)
			{
				this.tokens.remove(index);
			}
		}

		private void applyEra()
		{
			int eraIndex = -1;
			int c = 0;
			while (c < this.tokens.size())
			{
				DateToken token = (DateToken)this.tokens.get(c);
				switch (token.getTokenType())
				{
				case 4:
					eraIndex = c;
					c = this.tokens.size();
				}
				++c;
			}
			if (eraIndex == -1)
			{
				return;
			}
			EraToken eraToken = (EraToken)this.tokens.get(eraIndex);
			this.properties.setEraType(eraToken.getEra());
			this.removeTokens(eraIndex, 1);
		}

		private int emitToken(int index, boolean firstToken)
		{
			if (index < this.tokens.size())
			{
				DateToken token = (DateToken)this.tokens.get(index);
				switch (token.getTokenType())
				{
				case 1:
					if (firstToken)
					{
						this.properties.setDateOrder(DateOrder.DAY_MONTH_YEAR);
					}
					this.properties.setDayType(((DayToken)this.tokens.get(index)).getDay());
					break;
				case 2:
					if (firstToken)
					{
						this.properties.setDateOrder(DateOrder.MONTH_DAY_YEAR);
					}
					this.properties.setMonthType(((MonthToken)this.tokens.get(index)).getMonth());
					break;
				case 3:
					if (firstToken)
					{
						this.properties.setDateOrder(DateOrder.YEAR_MONTH_DAY);
					}
					this.properties.setYearType(((YearToken)this.tokens.get(index)).getYearType());
					break;
				default:
					CrystalAssert.check(false, "Unexpected DateToken");
				}
				++index;
			}
			return index;
		}

		private int emitLiteral(int index, int sequence)
		{
			if (index < this.tokens.size())
			{
				DateToken token = (DateToken)this.tokens.get(index);
				if (token.getTokenType() == 0)
				{
					LiteralToken lt = (LiteralToken)this.tokens.get(index);
					switch (sequence)
					{
					case 1:
						this.properties.setFirstSeparator(lt.getText());
						break;
					case 2:
						this.properties.setSecondSeparator(lt.getText());
						break;
					case 3:
						this.properties.setThirdSeparator(lt.getText());
						break;
					case 0:
						this.properties.setZeroSeparator(lt.getText());
						break;
					default:
						CrystalAssert.check(false, "Unexpected literal");
					}
					++index;
				}
			}
			return index;
		}

		class LiteralToken extends DateToken
		{
			private String text;

			public String getText()
			{
				return this.text;
			}

			public void setText(String text)
			{
				this.text = text;
			}

			public LiteralToken(String s)
			{
				super(0);
				this.text = s;
			}
		}

		class DayToken extends DateToken
		{
			private DayType day;

			public DayType getDay()
			{
				return this.day;
			}

			public DayToken(DayType day)
			{
				super(1);
				this.day = day;
			}
		}

		class MonthToken extends DateToken
		{
			private MonthType month;

			public MonthType getMonth()
			{
				return this.month;
			}

			public MonthToken(MonthType month)
			{
				super(2);
				this.month = month;
			}
		}

		class YearToken extends DateToken
		{
			private YearType yearType;

			public YearType getYearType()
			{
				return this.yearType;
			}

			public YearToken(YearType yearType)
			{
				super(3);
				this.yearType = yearType;
			}
		}

		class DayOfWeekToken extends DateToken
		{
			private DayOfWeekType dayOfWeek;

			public DayOfWeekType getDayOfWeek()
			{
				return this.dayOfWeek;
			}

			public DayOfWeekToken(DayOfWeekType dayOfWeek)
			{
				super(5);
				this.dayOfWeek = dayOfWeek;
			}
		}

		class EraToken extends DateToken
		{
			private EraType era;

			public EraType getEra()
			{
				return this.era;
			}

			public EraToken(EraType era)
			{
				super(4);
				this.era = era;
			}
		}

		private static class DateToken
		{
			public static final int LITERAL = 0;
			public static final int DAY = 1;
			public static final int MONTH = 2;
			public static final int YEAR = 3;
			public static final int ERA = 4;
			public static final int DAY_OF_WEEK = 5;
			private int tokenType;

			public int getTokenType()
			{
				return this.tokenType;
			}

			protected DateToken(int tokenType)
			{
				this.tokenType = tokenType;
			}
		}

		private class Tokenizer
		{
			private int position = 0;

			public Tokenizer()
			{
			}

			public boolean tokenize()
			{
				DateTimeFormatFactory.DatePatternParser.this.tokens = new ArrayList();
				DateToken t = null;
				while (this.position < DateTimeFormatFactory.DatePatternParser.this.pattern.length())
				{
					switch (DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position))
					{
					case 100:
						t = this.parseDay();
						break;
					case 77:
						t = this.parseMonth();
						break;
					case 69:
						t = this.parseDayOfWeek();
						break;
					case 71:
						t = this.parseEra();
						break;
					case 117:
					case 121:
						t = this.parseYear();
						break;
					default:
						t = this.parseLiteral();
					}
					if (t != null)
					{
						DateTimeFormatFactory.DatePatternParser.this.tokens.add(t);
					}
				}
				return true;
			}

			private DateToken parseDay()
			{
				DayToken dt = null;
				int count = this.countRepeats('d');
				switch (count)
				{
				case 0:
					break;
				case 1:
					dt = DateTimeFormatFactory.DatePatternParser.this.new DayToken(DayType.NUMERIC);
					break;
				default:
					dt = DateTimeFormatFactory.DatePatternParser.this.new DayToken(DayType.TWO_DIGIT);
					break;
				}
				this.position += count;
				return dt;
			}

			private DateToken parseDayOfWeek()
			{
				DayOfWeekToken t = null;
				int count = this.countRepeats('E');
				switch (count)
				{
				case 0:
					break;
				case 1:
				case 2:
				case 3:
					t = DateTimeFormatFactory.DatePatternParser.this.new DayOfWeekToken(DayOfWeekType.SHORT);
					break;
				default:
					t = DateTimeFormatFactory.DatePatternParser.this.new DayOfWeekToken(DayOfWeekType.LONG);
				}
				this.position += count;
				return t;
			}

			private DateToken parseMonth()
			{
				MonthToken t = null;
				int count = this.countRepeats('M');
				switch (count)
				{
				case 0:
					break;
				case 1:
					t = DateTimeFormatFactory.DatePatternParser.this.new MonthToken(MonthType.NUMERIC);
					break;
				case 2:
					t = DateTimeFormatFactory.DatePatternParser.this.new MonthToken(MonthType.TWO_DIGIT);
					break;
				case 3:
					t = DateTimeFormatFactory.DatePatternParser.this.new MonthToken(MonthType.SHORT_NAME);
					break;
				default:
					t = DateTimeFormatFactory.DatePatternParser.this.new MonthToken(MonthType.LONG_NAME);
					break;
				}
				this.position += count;
				return t;
			}

			private DateToken parseYear()
			{
				YearToken t = null;
				int count = this.countRepeats(DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position));
				switch (count)
				{
				case 0:
					break;
				case 1:
				case 2:
					t = DateTimeFormatFactory.DatePatternParser.this.new YearToken(YearType.SHORT);
					break;
				default:
					t = DateTimeFormatFactory.DatePatternParser.this.new YearToken(YearType.LONG);
				}
				this.position += count;
				return t;
			}

			private DateToken parseEra()
			{
				EraToken t = null;
				int count = this.countRepeats('G');
				switch (count)
				{
				case 0:
					break;
				case 1:
				case 2:
					t = DateTimeFormatFactory.DatePatternParser.this.new EraToken(EraType.SHORT);
					break;
				default:
					t = DateTimeFormatFactory.DatePatternParser.this.new EraToken(EraType.LONG);
				}
				this.position += count;
				// a single space between the era and the year belongs to the era
				if ((this.position + 1) < DateTimeFormatFactory.DatePatternParser.this.pattern.length())
				{
					if (DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position) == ' ' && (DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position + 1) == 'y' || DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position + 1) == 'u'))
					{
						++this.position;
					}
				}
				return t;
			}

			private DateToken parseLiteral()
			{
				StringBuffer sb = new StringBuffer();
				scan:
				while (this.position < DateTimeFormatFactory.DatePatternParser.this.pattern.length())
				{
					char c = DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position);
					switch (c)
					{
					case 39:
						++this.position;
						while (this.position < DateTimeFormatFactory.DatePatternParser.this.pattern.length())
						{
							c = DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position++);
							if (c == 39)
							{
								break;
							}
							sb.append(c);
						}
						break;
					case 100:
					case 117:
					case 121:
					case 69:
					case 77:
					case 71:
						break scan;
					default:
						sb.append(DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(this.position++));
					}
				}
				if (sb.length() == 0)
				{
					return null;
				}
				return DateTimeFormatFactory.DatePatternParser.this.new LiteralToken(sb.toString());
			}

			private int countRepeats(char c)
			{
				int i;
				for (i = this.position; i < DateTimeFormatFactory.DatePatternParser.this.pattern.length(); ++i)
				{
					if (DateTimeFormatFactory.DatePatternParser.this.pattern.charAt(i) != c)
					{
						break;
					}
				}
				return i - this.position;
			}
		}
	}

	private static class TimePatternParser
	{
		private DateFormatSymbols symbols;
		private String pattern;
		private TimeFieldProperties tfp;
		private int idx = 0;

		public TimePatternParser(SimpleDateFormat sdf, TimeFieldProperties tfp)
		{
			this.symbols = sdf.getDateFormatSymbols();
			this.pattern = sdf.toPattern();
			this.tfp = tfp;
		}

		public boolean parse()
		{
			this.idx = 0;
			this.applyDefaults();
			String[] s = this.symbols.getAmPmStrings();
			if (s != null)
			{
				if (s.length > 0 && s[0] != null)
				{
					this.tfp.setAmString(s[0]);
				}
				if (s.length > 1 && s[1] != null)
				{
					this.tfp.setPmString(s[1]);
				}
			}
			boolean hasT = false;
			while (this.idx < this.pattern.length())
			{
				char c = this.pattern.charAt(this.idx);
				switch (c)
				{
				case 97:
					this.parseAmPm(hasT);
					break;
				case 104:
				case 72:
					hasT = true;
					this.parseHour();
					break;
				case 109:
					hasT = true;
					this.parseMinute();
					break;
				case 115:
					hasT = true;
					this.parseSecond();
					break;
				case 39:
					this.readLiteral();
					break;
				default:
					++this.idx;
				}
			}
			return true;
		}

		private void applyDefaults()
		{
			this.tfp.setTimeBase(TimeBase.TWENTY_FOUR_HOUR);
			this.tfp.setHourType(HourType.NONE);
			this.tfp.setHourMinuteSeparator("");
			this.tfp.setMinuteType(MinuteType.NONE);
			this.tfp.setMinuteSecondSeparator("");
			this.tfp.setSecondType(SecondType.NONE);
			this.tfp.setAmPmType(AmPmType.AFTER_TIME);
			this.tfp.setAmString("");
			this.tfp.setPmString("");
		}

		private void parseHour()
		{
			if (this.currentChar() == 'h')
			{
				this.tfp.setTimeBase(TimeBase.TWELVE_HOUR);
			}
			else
			{
				this.tfp.setTimeBase(TimeBase.TWENTY_FOUR_HOUR);
			}
			++this.idx;
			if (this.currentChar() == 'h' || this.currentChar() == 'H')
			{
				this.tfp.setHourType(HourType.TWO_DIGIT);
				++this.idx;
			}
			else
			{
				this.tfp.setHourType(HourType.NUMERIC);
			}
			String sep = this.readLiteral();
			this.tfp.setHourMinuteSeparator(sep);
		}

		private void parseMinute()
		{
			++this.idx;
			if (this.currentChar() == 'm')
			{
				this.tfp.setMinuteType(MinuteType.TWO_DIGIT);
				++this.idx;
			}
			else
			{
				this.tfp.setMinuteType(MinuteType.NUMERIC);
			}
			String sep = this.readLiteral();
			this.tfp.setMinuteSecondSeparator(sep);
		}

		private void parseSecond()
		{
			++this.idx;
			if (this.currentChar() == 's')
			{
				this.tfp.setSecondType(SecondType.TWO_DIGIT);
				++this.idx;
			}
			else
			{
				this.tfp.setSecondType(SecondType.NUMERIC);
			}
		}

		private void parseAmPm(boolean hasT)
		{
			while (this.currentChar() == 'a')
			{
				++this.idx;
			}
			if (hasT)
			{
				this.tfp.setAmPmType(AmPmType.AFTER_TIME);
			}
			else
			{
				this.tfp.setAmPmType(AmPmType.BEFORE_TIME);
			}
		}

		// Collects literal text up to the next time field letter
		private String readLiteral()
		{
			StringBuffer sb = new StringBuffer();
			int len = this.pattern.length();
			while (this.idx < len)
			{
				char c = this.pattern.charAt(this.idx);
				switch (c)
				{
				case 72:
				case 97:
				case 104:
				case 109:
				case 115:
					return sb.toString();
				case 39:
					this.readQuoted(sb);
					break;
				default:
					sb.append(this.pattern.charAt(this.idx++));
				}
			}
			return sb.toString();
		}

		private void readQuoted(StringBuffer sb)
		{
			int len = this.pattern.length();
			++this.idx;
			while (this.idx < len)
			{
				char c = this.pattern.charAt(this.idx);
				if (c == 39)
				{
					if (this.idx + 1 < len && this.pattern.charAt(this.idx + 1) == 39)
					{
						sb.append('\'');
						this.idx += 2;
					}
					else
					{
						++this.idx;
						break;
					}
				}
				else
				{
					sb.append(this.pattern.charAt(this.idx++));
				}
			}
		}

		private char currentChar()
		{
			if (this.idx < this.pattern.length())
			{
				return this.pattern.charAt(this.idx);
			}
			return '\u0000';
		}
	}
}
