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
 * A value editor for dates, consisting of three text fields for the year, month, and day.
 */
class NumericValueEditor extends ParameterEditorBase
    implements ValueEditor
{
    private ViewerStrings strings;
    private JTextField yearField;
    private JTextField monthField;
    private JTextField dayField;


    /**
     * Make a new value editor panel.
     * @param strings contains localized settings.
     * @param value the parameter value
     */
    public NumericValueEditor (final ViewerStrings strings, EMParameterValue value, boolean allowNull)
    { 
        super(allowNull);
        // Save the parameter value
        this.strings = strings;
        this.rangeLimits = value;

        // Build the panel from three separate fields

        setLayout(new BoxLayout (this, BoxLayout.X_AXIS));

        yearField = new TextFieldWithHelp(4, "YYYY", this.strings.year);
        add(yearField);
        add(new JLabel(" - "));

        monthField = new TextFieldWithHelp(2, "MM", this.strings.month);
        add(monthField);
        add(new JLabel(" - "));

        dayField = new TextFieldWithHelp(2, "DD", this.strings.day);
        add(dayField);

        addListeners();
    }

    private void addListeners()
    {
        // Use a single listener on all fields, so that we can share callbacks
        KeyAdapter keyListener = new KeyAdapter()
            {
                // keyReleased is used so that each field's text already includes the keystroke
                // when observers read it.
                public void keyReleased (KeyEvent ev)
                {
                    notifyObservers();
                }
            };

        yearField.addKeyListener (keyListener);
        monthField.addKeyListener (keyListener);
        dayField.addKeyListener (keyListener);

        // Use a single listener on all fields, so that we can share callbacks
        ActionListener actionListener = new ActionListener()
            {
                // Enter in any of the three fields commits the value.
                public void actionPerformed (ActionEvent ev) 
                {
                    notifyValidated();
                }
            };

        yearField.addActionListener (actionListener);
        monthField.addActionListener (actionListener);
        dayField.addActionListener (actionListener);
    }

    public void setEnabled (boolean flag)
    {
        if (flag)
        {
            super.setEnabled (true);
            enableFields();
        }
        else
        {
            disableFields();
            super.setEnabled(false);
        }
    }

    private void disableFields()
    {
        yearField.setEnabled(false);
        monthField.setEnabled(false);
        dayField.setEnabled(false);
    }

    private void enableFields()
    {
        yearField.setEnabled(true);
        monthField.setEnabled(true);
        dayField.setEnabled(true);
    }


    /**
    * Check the three input texts.
    * @return true if all three are numbers that form a valid date, false otherwise
    */

    static boolean isValidDateText(String ys, String ms, String ds)
    {
        int y = 0, m = 0, d = 0; // values of ys, ms, ds

        // Get the numerical values of the text -- catching invalid values
        // (non-numeric).
        try
        {
            y = Integer.parseInt(ys);
            m = Integer.parseInt(ms);
            d = Integer.parseInt(ds);
        }
        catch (NumberFormatException ex)
        {
            // Empty or non-numeric text in any field makes the whole date invalid.
            return false;
        }

        return isValidDate(y, m, d);
    }
    
    /**
     * Check the given values for range.
     * This routine includes the leap year rule for the Gregorian 
     * calendar (from 1582) and the Julian (before that).
     * @return true if the values are valid, false if not
     */
    private static boolean isValidDate(int year, int month, int day)
    {
        // Day 31 is only an outer limit here; the month table below narrows it. For example,
        // 2023-04-31 and 2023-02-29 are rejected.
        if (year >= 1 && year <= 9999 && month >= 1 && month <= 12 && day >= 1 && day <= 31)
        {
            // Index 0 is a placeholder so month numbers 1 to 12 index the table directly.
            int[] daysInMonth = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            // From 1582 on, the Gregorian rule applies: 1900 is not a leap year but 2000 is.
            // Before 1582, every fourth year counts, so 1500 is a leap year.
            boolean leapYear = year >= 1582
                ? (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
                : year % 4 == 0;
            int lastDay = daysInMonth[month];

            if (month == 2 && leapYear)
                lastDay++;
            return day <= lastDay;
        }
        return false;
    }

    /** 
     * Get the current value of the editor fields, 
     * including checking for validity of non-empty field values.
     * @return the value of this editor; return an empty string if omission is
     * allowed and the fields are empty; return null if the input fields are bad.
     */
    public String getValue()
    {
        String ys = yearField.getText(),
            ms = monthField.getText(),
            ds = dayField.getText();

        // Empty is accepted only when all three fields are empty. A partly filled date fails
        // parseInt below and yields null.
        if (allowNull && ys.length() == 0 && ms.length() == 0 && ds.length() == 0)
            return "";

        if (!isValidDateText(ys, ms, ds))
            return null;

        // We now know the values are valid...
        String[] dateText = {ys, ms, ds};

        dateText = EMParameterValue.canonicalizeDateTimeComponents(dateText, true);

        // The result is ordered year, month, day and joined with hyphens.
        String result = dateText[0] + "-" + dateText[1] + "-" + dateText[2];

        // A well-formed date can still be rejected by isAcceptable, giving null.
        return (isAcceptable(result)) ? result : null;
    }

    /**
    * Fill the fields from the given date text.
    */
    public void setValue(String value)
    {
        String[] dateText = EMParameterValue.parseInputDateTime(value, true);

        // Text that does not parse into exactly three parts leaves the fields unchanged.
        if (dateText != null && dateText.length == 3)
        {
            yearField.setText(dateText[0]);
            monthField.setText(dateText[1]);
            dayField.setText(dateText[2]);
        }
    }

    public void focusInput()
    {
        // Selecting the year text first means typing replaces it.
        yearField.selectAll();
        yearField.requestFocus();
    }

    public int getKind()
    {
        return 2;
    }
}
