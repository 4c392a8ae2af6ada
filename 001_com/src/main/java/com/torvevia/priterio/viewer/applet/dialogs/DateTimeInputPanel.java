/*
 * Edits one date-and-time parameter as six small text fields for year, month, day, hour, minute
 * and second, laid out in a single row with dash, spacer and colon labels between them. Each key
 * release in any field calls the inherited notifyTextChanged, and Enter in any field calls
 * notifyTextCommitted. getValue turns the fields into one "Y-M-D h:m:s" string: it checks the date
 * parts with DateInputPanel, checks the time parts with TimeInputPanel, canonicalizes all six
 * through EMParameterValue and then applies isInRange. setValue goes the other way, splitting a
 * string with EMParameterValue.parseInputDateTime.
 */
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

class DateTimeInputPanel extends ParameterTextPanel implements ParameterTextSource
{
    /**
     * Supplies the per-field help texts passed to each TextFieldWithHelp.
     */
    private ViewerStrings strings;
    private JTextField yearField;
    private JTextField monthField;
    private JTextField dayField;
    private JTextField hourField;
    private JTextField minuteField;
    private JTextField secondField;

    /**
     * The flag goes to ParameterTextPanel, and rangeLimits is stored in the inherited field before
     * any field is built.
     */
    public DateTimeInputPanel(final ViewerStrings strings, final EMParameterValue rangeLimits, final boolean b) {
        super(b);
        this.strings = strings;
        this.rangeLimits = rangeLimits;
        // Axis 0 is BoxLayout.X_AXIS, so the fields and labels are laid out left to right in the
        // order they are added here.
        this.setLayout(new BoxLayout(this, 0));
        this.add(this.yearField = new TextFieldWithHelp(4, "YYYY", this.strings.year));
        this.add(new JLabel(" - "));
        this.add(this.monthField = new TextFieldWithHelp(2, "MM", this.strings.month));
        this.add(new JLabel(" - "));
        this.add(this.dayField = new TextFieldWithHelp(2, "DD", this.strings.day));
        // A wider blank label separates the date group from the time group.
        this.add(new JLabel("      "));
        this.add(this.hourField = new TextFieldWithHelp(2, "HH", this.strings.hour));
        this.add(new JLabel(" : "));
        this.add(this.minuteField = new TextFieldWithHelp(2, "MM", this.strings.minute));
        this.add(new JLabel(" : "));
        this.add(this.secondField = new TextFieldWithHelp(2, "SS", this.strings.second));
        // This must run after all six fields are assigned, because addListeners dereferences each
        // one.
        this.addListeners();
    }

    private void addListeners() {
        // One listener instance is shared by all six fields, so an edit in any field triggers the
        // same change notification.
        final KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent keyEvent) {
                DateTimeInputPanel.this.notifyTextChanged();
            }
        };
        this.yearField.addKeyListener(keyListener);
        this.monthField.addKeyListener(keyListener);
        this.dayField.addKeyListener(keyListener);
        this.hourField.addKeyListener(keyListener);
        this.minuteField.addKeyListener(keyListener);
        this.secondField.addKeyListener(keyListener);
        // A JTextField fires actionPerformed when Enter is pressed, so this commits the value from
        // whichever field has focus.
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                DateTimeInputPanel.this.notifyTextCommitted();
            }
        };
        this.yearField.addActionListener(actionListener);
        this.monthField.addActionListener(actionListener);
        this.dayField.addActionListener(actionListener);
        this.hourField.addActionListener(actionListener);
        this.minuteField.addActionListener(actionListener);
        this.secondField.addActionListener(actionListener);
    }

    @Override
    public void setEnabled(final boolean b) {
        // When enabling, the panel is enabled before its fields; when disabling, the fields go
        // first and the panel last, so the two orders mirror each other.
        if (b) {
            super.setEnabled(true);
            this.enableFields();
        }
        else {
            this.disableFields();
            super.setEnabled(false);
        }
    }

    private void disableFields() {
        this.yearField.setEnabled(false);
        this.monthField.setEnabled(false);
        this.dayField.setEnabled(false);
        this.hourField.setEnabled(false);
        this.minuteField.setEnabled(false);
        this.secondField.setEnabled(false);
    }

    private void enableFields() {
        this.yearField.setEnabled(true);
        this.monthField.setEnabled(true);
        this.dayField.setEnabled(true);
        this.hourField.setEnabled(true);
        this.minuteField.setEnabled(true);
        this.secondField.setEnabled(true);
    }

    @Override
    public String getValue() {
        final String text = this.yearField.getText();
        final String text2 = this.monthField.getText();
        final String text3 = this.dayField.getText();
        final String text4 = this.hourField.getText();
        final String text5 = this.minuteField.getText();
        final String text6 = this.secondField.getText();
        // The blank result applies only when all six fields are empty. For example, with only the
        // year filled, the hour text "" makes Integer.parseInt throw inside isValidTimeText, so
        // getValue returns null.
        if (this.allowNull && text.length() == 0 && text2.length() == 0 && text3.length() == 0 && text4.length() == 0 && text5.length() == 0 && text6.length() == 0) {
            return "";
        }
        // Date and time are validated separately. A date is never checked against a time, only
        // each group against its own rules.
        if (!DateInputPanel.isValidDateParts(text, text2, text3) || !TimeInputPanel.isValidTimeText(text4, text5, text6)) {
            return null;
        }
        // The array order year, month, day, hour, minute, second must match the indexes read on
        // the next line; true selects the date-and-time form.
        final String[] canonicalizeDateTimeComponents = EMParameterValue.canonicalizeDateTimeComponents(new String[] { text, text2, text3, text4, text5, text6 }, true);
        final String string = canonicalizeDateTimeComponents[0] + "-" + canonicalizeDateTimeComponents[1] + "-" + canonicalizeDateTimeComponents[2] + " " + canonicalizeDateTimeComponents[3] + ":" + canonicalizeDateTimeComponents[4] + ":" + canonicalizeDateTimeComponents[5];
        // An out-of-range value also yields null, so callers cannot tell it apart from malformed
        // input.
        return this.isInRange(string) ? string : null;
    }

    @Override
    public void setValue(final String s) {
        // Any result other than a six-part array, including null, leaves all fields unchanged and
        // keeps the earlier text.
        final String[] inputDateTime = EMParameterValue.parseInputDateTime(s, true);
        if (inputDateTime != null && inputDateTime.length == 6) {
            this.yearField.setText(inputDateTime[0]);
            this.monthField.setText(inputDateTime[1]);
            this.dayField.setText(inputDateTime[2]);
            this.hourField.setText(inputDateTime[3]);
            this.minuteField.setText(inputDateTime[4]);
            this.secondField.setText(inputDateTime[5]);
        }
    }

    @Override
    public void focus() {
        // Selecting the text first means the first keystroke replaces the year instead of
        // appending to it.
        this.yearField.selectAll();
        this.yearField.requestFocus();
    }

    @Override
    public int getValueKind() {
        // Returns the same kind code as TimeInputPanel.
        return 2;
    }
}
