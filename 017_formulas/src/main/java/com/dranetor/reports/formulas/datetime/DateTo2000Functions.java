/*
 * Provides three formula functions that move years near the century boundary into the years around
 * 2000: one for a date, one for a date string and one for a dateTime. Each takes a window year
 * between 0 and 99 as its second argument. Validate checks that range and picks the result type
 * from the identifier; evaluate calls validate first and then branches on the same identifier. A
 * two-digit year up to the window becomes 20xx and a later one becomes 19xx. A 19xx year up to
 * 1900 plus the window moves forward a century, and other years are returned unchanged.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;

class DateTo2000Functions implements FormulaFunctionProvider {

	private static DateTo2000Functions instance = new DateTo2000Functions();

	/**
	 * Rows line up with the entries of functions below: a date, a date string or a dateTime, each
	 * followed by the window year.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
		{ FormulaFunctionArguments.dateInputArgument,
		  FormulaFunctionArguments.numberInputArgument  },

		{ FormulaFunctionArguments.dateStringArgument,
		  FormulaFunctionArguments.numberInputArgument  },

		{ FormulaFunctionArguments.dateTimeInputArgument,
		  FormulaFunctionArguments.numberInputArgument  }

	};

	private static final String dateTo2000Name = "dateto2000";
	private static final String dtsTo2000Name = "dtsto2000";
	private static final String dateTimeTo2000Name = "datetimeto2000";

	/** All three definitions. */
	private static FormulaFunctionDefinition[] functions = {
		new DateTo2000Function(
			"DateTo2000", dateTo2000Name, argumentDefinitions[0]),

		new DateTo2000Function(
			"DTSTo2000", dtsTo2000Name, argumentDefinitions[1]),

		new DateTo2000Function(
			"DateTimeTo2000", dateTimeTo2000Name, argumentDefinitions[2]),
	};


	private DateTo2000Functions() {
	}

	public static DateTo2000Functions getInstance() {
		return instance;
	}

	/**
	 * @see FormulaFunctionProvider#getDefinition
	 **/
	public FormulaFunctionDefinition getFunction(int index) {
		return functions[index];
	}

	/**
	 * @see FormulaFunctionProvider#getFunctionCount
	 **/
	public int getFunctionCount() {
		return functions.length;
	}


	private static class DateTo2000Function extends BaseFormulaFunction {

		//
		// Constructors
		//

		public DateTo2000Function(
			String name,
			String identifier,
			FormulaFunctionArgumentDefinition[] definitions) {

			super(name, identifier, definitions);

		}

		/**
		 * Determines the return value type of this function.
		 * @return FormlaValueType
		 **/
		public FormulaValueType validate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment) throws FormulaFunctionCallException {

			// Range check parameters.
			if (argReferences[1].getFormulaValue() != null) {

				// Get the parameter.
				int windowYear = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
				// Rejects window years outside 0 to 99 as BadWindowYear on argument 1; a null
				// window year is not checked here.
				if ((windowYear < 0 )  ||  (windowYear > 99) ) {
					throw new FormulaFunctionArgumentException(
						ErrorMessages.getResources(),
									"BadWindowYear", 1);
				}
			}
			// Date and dateTime inputs keep their type; only the string variant goes on to return
			// string.
			if (getIdentifier() == dateTo2000Name) {
				return FormulaValueType.date;
			}
			else if (getIdentifier() == dateTimeTo2000Name) {
				return FormulaValueType.dateTime;
			}

			if (argReferences[0].getFormulaValue() != null) {

				String dateString = (
					(StringValue)(argReferences[0].getFormulaValue())).getString();
				int numPrefixLength = 0;
				for (int i=0;  i<4  &&  i<dateString.length()  &&  Character.isDigit(dateString.charAt(i));  i++) {
					numPrefixLength++;
				}
			}
			return FormulaValueType.string;
		}

		/**
		 * Maps two-digit years, and 19xx years up to the window year,
		 * into the years around 2000.
		 **/
		public FormulaValue evaluate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// Validate.
			validate(argReferences, environment);

			int windowYear = ((NumberValue)argReferences[1].getFormulaValue()).getInt();

			if (getIdentifier() == dateTo2000Name) {
				DateValue dateValue = (DateValue)argReferences[0].getFormulaValue();
				int yearIntegerComponent  = dateValue.getYear();
				int monthIntegerComponent = dateValue.getMonth();
				int dateIntegerComponent  = dateValue.getDay();

				// Worked example with window 30: year 5 becomes 2005, and year 45 becomes 1945.
				if (yearIntegerComponent>=0  &&  yearIntegerComponent<100) {
					// two-digit years up to the window year go to 20xx
					if (yearIntegerComponent <= windowYear) {
						yearIntegerComponent += 2000;
					}

					// later two-digit years go to 19xx
					else {
						yearIntegerComponent += 1900;
					}
					return DateValue.fromYMD(yearIntegerComponent,
						monthIntegerComponent, dateIntegerComponent);
				}
				else if (yearIntegerComponent>=1900  &&  yearIntegerComponent<2000
					&&  yearIntegerComponent<=(windowYear+1900)) {

					// With window 30, year 1925 becomes 2025, while 1935 falls through and is
					// returned unchanged; month and day are kept as they are.
					yearIntegerComponent+=100;
					return DateValue.fromYMD(yearIntegerComponent, monthIntegerComponent,
						dateIntegerComponent);
				}
				// Years outside both ranges, such as 1500 or 2010, and 19xx years beyond the
				// window return the original value.
				return dateValue;
			}

			if (getIdentifier() == dtsTo2000Name) {
				int windowYearInt = windowYear;

				StringBuffer dateBorder = new StringBuffer();
				int numPrefixLength = 0;
				String text = (((StringValue)(argReferences[0].getFormulaValue())).getString());

				// Collect the leading digits (at most four) of the string.
				for (int i=0;  i<4  &&  i<text.length();  i++) {
					// Each character is appended before it is tested, so when the scan stops on a
					// non-digit, that character stays in the buffer. The parse below reads only
					// the leading number.
					dateBorder.append(text.charAt(i));
					if (Character.isDigit(dateBorder.charAt(i))) {
						numPrefixLength++;
					}
					else {
						break;
					}
				}

				NumberFormat numberFormat = NumberFormat.getInstance();

				double yearInt;
				try {
					// Parsing stops at the first character that cannot belong to a number, so a
					// buffer such as 5/ yields 5. An empty buffer, or one with no leading digit,
					// cannot be parsed and is reported as StringIsNonNumeric.
					yearInt = numberFormat.parse(dateBorder.toString()).doubleValue();
				}
				catch (ParseException pe) {
					throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
								"StringIsNonNumeric", 1);
				}

				StringBuffer date = new StringBuffer(text);
				// Only a one- or two-digit prefix is widened. With window 10, the text 5/3/1 first
				// gets a 0 to read 05/3/1, then 20 in front to read 2005/3/1, while 47-1-2 becomes
				// 1947-1-2. Inserting at position 0 in reverse order builds the century digits.
				if (yearInt>=0  &&  yearInt<100  &&  numPrefixLength<3) {
					if (numPrefixLength == 1) {
						date.insert(0, '0');
					}
					if (yearInt <= windowYearInt) {
						date.insert(0, '0');
						date.insert(0, '2');
					}
					else {
						date.insert(0, '9');
						date.insert(0, '1');
					}
				}
				// 19xx years up to the window year become 20xx.
				else if (yearInt>=1900  &&  yearInt<2000  &&  yearInt<=(windowYearInt+1900)) {
					// Overwrites the first two characters of a four-digit 19xx prefix, so with
					// window 10 the text 1905-06-01 becomes 2005-06-01. A three-digit prefix such
					// as 099 matches neither branch and is left as it is.
					date.setCharAt(0, '2');
					date.setCharAt(1, '0');
				}
				return StringValue.fromString(date.toString());
			}

			if (getIdentifier() == dateTimeTo2000Name) {
				DateTimeValue currentFormulaValue =
					(DateTimeValue)argReferences[0].getFormulaValue();

				DateValue dateValue = currentFormulaValue.getDateValue();
				TimeValue timeValue = currentFormulaValue.getTimeValue();

				int yearIntegerComponent  = dateValue.getYear();
				int monthIntegerComponent = dateValue.getMonth();
				int dateIntegerComponent  = dateValue.getDay();

				// Uses the same year mapping as the date branch, but the time of day is carried
				// over unchanged into the rebuilt dateTime.
				if (yearIntegerComponent>=0  &&  yearIntegerComponent<100) {
					if (yearIntegerComponent <= windowYear) {
						yearIntegerComponent += 2000;
					}
					else {
						yearIntegerComponent += 1900;
					}

					return DateTimeValue.fromDateAndTimeValues(
						DateValue.fromYMD( yearIntegerComponent,
							monthIntegerComponent, dateIntegerComponent),
							timeValue);
				}
				else if (yearIntegerComponent>=1900 && yearIntegerComponent<2000 &&
					yearIntegerComponent<=(windowYear + 1900)) {

					yearIntegerComponent+=100;
					return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD( yearIntegerComponent,
						monthIntegerComponent, dateIntegerComponent), timeValue);
				}
				else {
					return currentFormulaValue;
				}
			}
			// Reached only when the identifier matches none of the three names; the assertion
			// reports that case, and null follows.
			Assertions.check(false);
			return null;
		}
	}
}
