/*
 * Edits a time parameter as three text fields for hour, minute and second, laid out in a row with
 * colon labels between them. Key releases and Enter in any field call the inherited
 * notifyTextChanged and notifyTextCommitted. getValue checks the numbers, canonicalizes them
 * through EMParameterValue, joins them as "h:m:s" and applies isInRange; setValue splits a string
 * back into the fields. The static isValidTimeText is also used by DateTimeInputPanel.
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

class TimeInputPanel extends ParameterTextPanel implements ParameterTextSource
{
    private ViewerStrings strings;
    private JTextField hourField;
    private JTextField minuteField;
    private JTextField secondField;

    /**
     * The flag goes to ParameterTextPanel, and rangeLimits is stored in the inherited field for
     * later range checks.
     */
    public TimeInputPanel(final ViewerStrings strings, final EMParameterValue rangeLimits, final boolean b) {
        super(b);
        this.strings = strings;
        this.rangeLimits = rangeLimits;
        // Axis 0 is X_AXIS, so hour, minute and second run left to right.
        this.setLayout(new BoxLayout(this, 0));
        this.add(this.hourField = new TextFieldWithHelp(2, "HH", this.strings.hour));
        this.add(new JLabel(" : "));
        this.add(this.minuteField = new TextFieldWithHelp(2, "MM", this.strings.minute));
        this.add(new JLabel(" : "));
        this.add(this.secondField = new TextFieldWithHelp(2, "SS", this.strings.second));
        this.addListeners();
    }

    private void addListeners() {
        final KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent keyEvent) {
                TimeInputPanel.this.notifyTextChanged();
            }
        };
        // The same listener serves all three fields, so any edit triggers one change notification.
        this.hourField.addKeyListener(keyListener);
        this.minuteField.addKeyListener(keyListener);
        this.secondField.addKeyListener(keyListener);
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                TimeInputPanel.this.notifyTextCommitted();
            }
        };
        this.hourField.addActionListener(actionListener);
        this.minuteField.addActionListener(actionListener);
        this.secondField.addActionListener(actionListener);
    }

    @Override
    public void setEnabled(final boolean b) {
        // The panel is enabled before its fields, and disabled after them.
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
        this.hourField.setEnabled(false);
        this.minuteField.setEnabled(false);
        this.secondField.setEnabled(false);
    }

    private void enableFields() {
        this.hourField.setEnabled(true);
        this.minuteField.setEnabled(true);
        this.secondField.setEnabled(true);
    }

    /**
     * Returns false when any part is empty or not an integer, otherwise whether the numbers form a
     * valid time. Integer.parseInt accepts a leading sign, so "+5" counts as 5.
     */
    static boolean isValidTimeText(final String s, final String s2, final String s3) {
        int int1 = 0;
        int int2 = 0;
        int int3 = 0;
        try {
            int1 = Integer.parseInt(s);
            int2 = Integer.parseInt(s2);
            int3 = Integer.parseInt(s3);
        }
        catch (NumberFormatException ex) {
            return false;
        }
        return isValidTime(int1, int2, int3);
    }

    private static boolean isValidTime(final int n, final int n2, final int n3) {
        // Hours must be 0 to 23, minutes and seconds 0 to 59. For example, "24","00","00" fails on
        // the hour check.
        return n >= 0 && n < 24 && n2 >= 0 && n2 < 60 && n3 >= 0 && n3 < 60;
    }

    @Override
    public String getValue() {
        final String text = this.hourField.getText();
        final String text2 = this.minuteField.getText();
        final String text3 = this.secondField.getText();
        // The blank result applies only when all three fields are empty and the null flag is set;
        // otherwise an empty field fails parsing and the method returns null.
        if (this.allowNull && text.length() == 0 && text2.length() == 0 && text3.length() == 0) {
            return "";
        }
        if (!isValidTimeText(text, text2, text3)) {
            return null;
        }
        // false selects the time-only form, and the three-part order must match the indexes joined
        // on the next line.
        final String[] canonicalizeDateTimeComponents = EMParameterValue.canonicalizeDateTimeComponents(new String[] { text, text2, text3 }, false);
        final String string = canonicalizeDateTimeComponents[0] + ":" + canonicalizeDateTimeComponents[1] + ":" + canonicalizeDateTimeComponents[2];
        // A valid time outside the range also returns null.
        return this.isInRange(string) ? string : null;
    }

    @Override
    public void setValue(final String s) {
        final String[] inputDateTime = EMParameterValue.parseInputDateTime(s, false);
        // Any result other than exactly three parts leaves the current field text unchanged.
        if (inputDateTime != null && inputDateTime.length == 3) {
            this.hourField.setText(inputDateTime[0]);
            this.minuteField.setText(inputDateTime[1]);
            this.secondField.setText(inputDateTime[2]);
        }
    }

    @Override
    public void focus() {
        // Selecting the hour text first means typing replaces it instead of appending to it.
        this.hourField.selectAll();
        this.hourField.requestFocus();
    }

    @Override
    public int getValueKind() {
        // Returns the same kind code as DateTimeInputPanel.
        return 2;
    }
}
