package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;
import com.dranetor.Utilities.TextFieldWithHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Lets the user input a date.
 */

class DateInputPanel extends ParameterTextPanel implements ParameterTextSource
{
	// Components.
	private ViewerStrings strings;
	private JTextField yearField;  // Year field.
	private JTextField monthField; // Month field.
	private JTextField dayField;   // Day field.


	public DateInputPanel(ViewerStrings viewerStrings, EMParameterValue rangeLimits, boolean allowNull)
	{
		super(allowNull);

		this.strings = viewerStrings;
		this.rangeLimits = rangeLimits;

		// Put fields in a horizontal one after the other.
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Year field.
		this.yearField = new TextFieldWithHelp(4, "YYYY", this.strings.year);
		this.add(this.yearField);

		// List delimiter.
		this.add(new JLabel(" - "));

		// Month field.
		this.monthField = new TextFieldWithHelp(2, "MM", this.strings.month);
		this.add(this.monthField);

		// List delimiter.
		this.add(new JLabel(" - "));

		// Day field.
		this.dayField = new TextFieldWithHelp(2, "DD", this.strings.day);
		this.add(this.dayField);

		// Add listeners for text change notifications.
		this.addKeyListeners();
	}


	/**
	 * Adds key listeners that calls notifyTextChanged() and notifyTextCommitted().
	 */
	private void addKeyListeners()
	{
		// Uses key release so the field text already includes the typed character when observers
		// are notified.
		KeyAdapter changeListener = new KeyAdapter() {
			public void keyReleased(KeyEvent keyEvent) {
				notifyTextChanged();
			}
		};
		this.yearField.addKeyListener(changeListener);
		this.monthField.addKeyListener(changeListener);
		this.dayField.addKeyListener(changeListener);

		// Enter in any of the three fields commits the value.
		ActionListener commitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyTextCommitted();
			}
		};
		this.yearField.addActionListener(commitListener);
		this.monthField.addActionListener(commitListener);
		this.dayField.addActionListener(commitListener);
	}


	public void setEnabled(boolean enabled)
	{
		// The fields are enabled after the panel and disabled before it.
		if (enabled) {
			super.setEnabled(true);
			this.enableFields();

		} else {
			this.disableFields();
			super.setEnabled(false);
		}
	}


	private void disableFields()
	{
		this.yearField.setEnabled(false);
		this.monthField.setEnabled(false);
		this.dayField.setEnabled(false);
	}


	private void enableFields()
	{
		this.yearField.setEnabled(true);
		this.monthField.setEnabled(true);
		this.dayField.setEnabled(true);
	}


	/**
	 * Returns true if the specified string components make up a
	 * valid date value. Values can be one or more digits.
	 * @param year Year.
	 * @param month Month.
	 * @param day Day.
	 * @return true if valid.
	 */
	static boolean isValidDateParts(String year, String month, String day)
	{
		// A part that is empty or not an integer fails here; a negative number parses and is then
		// rejected by the range check.
		int iYear=0, iMonth=0, iDay=0;
		try {
			iYear = Integer.parseInt(year);
			iMonth = Integer.parseInt(month);
			iDay = Integer.parseInt(day);
		} catch (NumberFormatException e){
			return false;
		}
		return isValidDate(iYear, iMonth, iDay);
	}


	/**
	 * Returns whether the specified date is valid.
	 * @param year Year.
	 * @param month Month.
	 * @param day Day.
	 * @return true if valid.
	 */
	private static boolean isValidDate(int year, int month, int day)
	{
		// Years are 1 to 9999 and months 1 to 12; the day is checked against the month's length
		// below.
		if (year < 1 || year > 9999 || month < 1 || month > 12
			|| day < 1 || day > 31) {
			return false;
		}

		// Check day range for month.
		boolean leapYear;
		// Before 1582 every fourth year is a leap year, so 1500 is one; from 1582 on, century
		// years must be divisible by 400, so 1900 is not and 2000 is.
		if (year < 1582) {
			// Julian.
			leapYear = (year % 4 == 0);
		} else {
			// Gregorian.
			leapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
		}

		// Index 0 is unused so the month indexes the table directly; February gains a day in leap
		// years, giving 29.
		int[] days = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int maxDay = days[month];
		if (month == 2 && leapYear) {
			maxDay++;
		}

		return (day <= maxDay);
	}


	/**
	 * Returns the date value as a string.
	 * Returns null if the value is unspecified or invalid.
	 * Returns "" if the value is null and null is allowed.
	 */
	public String getValue()
	{
		String yearString = this.yearField.getText();
		String monthString = this.monthField.getText();
		String dayString = this.dayField.getText();

		// Only when all three fields are empty and null is allowed; a partly filled date is still
		// validated.
		if (allowNull && yearString.length() == 0
			&& monthString.length() == 0 && dayString.length() == 0) {
			// Ok.  OK to not have a value.
			return "";
		}

		if (!isValidDateParts(yearString, monthString, dayString)) {
			return null;
		}

		// Standardize component format for the date value output to EM.
		String[] dateParts = EMParameterValue.canonicalizeDateTimeComponents(new String[] { yearString, monthString, dayString }, true);
		// The canonical parts are joined as year-month-day before the range check.
		String dateValue = dateParts[0] + "-" + dateParts[1] + "-" + dateParts[2];

		if (!isInRange(dateValue)) {
			return null;
		} else {
			return dateValue;
		}
	}


	public void setValue(String value)
	{
		String[] dateParts = EMParameterValue.parseInputDateTime(value, true);
		// Input that does not parse into three parts leaves the fields unchanged.
		if (dateParts != null && dateParts.length == 3) {
			this.yearField.setText(dateParts[0]);
			this.monthField.setText(dateParts[1]);
			this.dayField.setText(dateParts[2]);
		}
	}


	public void focus()
	{
		this.yearField.selectAll();
		this.yearField.requestFocus();
	}


	public int getValueKind()
	{
		return 2;
	}
}
