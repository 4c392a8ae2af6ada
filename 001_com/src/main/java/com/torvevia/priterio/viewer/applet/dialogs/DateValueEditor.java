/*
 * Edits a time of day as three separate hour, minute and second fields and produces a colon-joined
 * string or null. getValue parses the fields, checks the 24-hour ranges, has EMParameterValue
 * canonicalize the parts without a date, and then applies the inherited isAcceptable check.
 * setValue goes the other way, splitting a string into the three fields. The static isValidTime is
 * also used by TimeValueEditor.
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

class DateValueEditor extends ParameterEditorBase implements ValueEditor {
   private ViewerStrings strings;

   private JTextField hourField;

   private JTextField minuteField;

   private JTextField secondField;

   public DateValueEditor(ViewerStrings strings, EMParameterValue rangeLimits, boolean allowNull) {
      super(allowNull);

      this.strings = strings;
      this.rangeLimits = rangeLimits;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      hourField = new TextFieldWithHelp(2, "HH", strings.hour);
      add(hourField);
      add(new JLabel(" : "));
      minuteField = new TextFieldWithHelp(2, "MM", strings.minute);
      add(minuteField);
      add(new JLabel(" : "));
      secondField = new TextFieldWithHelp(2, "SS", strings.second);
      add(secondField);

      addFieldListeners();
   }

   /**
    * One listener of each kind is shared by all three fields, so typing or Enter in any of them
    * triggers the same notification.
    */
   private void addFieldListeners() {
      KeyAdapter kl = new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            notifyObservers();
         }
      };
      hourField.addKeyListener(kl);
      minuteField.addKeyListener(kl);
      secondField.addKeyListener(kl);

      ActionListener al = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            notifyValidated();
         }
      };
      hourField.addActionListener(al);
      minuteField.addActionListener(al);
      secondField.addActionListener(al);
   }

   /**
    * Enabling turns on the panel before its fields and disabling turns off the fields first, so
    * the fields' state follows the panel's both ways.
    */
   public void setEnabled(boolean flag) {
      if (flag) {
         super.setEnabled(true);
         enableFields();
      }
      else {
         disableFields();
         super.setEnabled(false);
      }
   }

   private void disableFields() {
      hourField.setEnabled(false);
      minuteField.setEnabled(false);
      secondField.setEnabled(false);
   }

   private void enableFields() {
      hourField.setEnabled(true);
      minuteField.setEnabled(true);
      secondField.setEnabled(true);
   }

   /**
    * Returns false if any part is empty or not an integer, and otherwise checks 0-23, 0-59 and
    * 0-59; for example 23, 59, 59 passes and 24, 0, 0 fails.
    */
   static boolean isValidTime(String hour, String minute, String second) {
      int h = 0;
      int m = 0;
      int s = 0;
      try {
         h = Integer.parseInt(hour);
         m = Integer.parseInt(minute);
         s = Integer.parseInt(second);
      } catch (NumberFormatException e) {
         return false;
      }
      return isInTimeRange(h, m, s);
   }

   private static boolean isInTimeRange(int h, int m, int s) {
      return (0 <= h && h < 24) && (0 <= m && m < 60) && (0 <= s && s < 60);
   }

   public String getValue() {
      String hour = hourField.getText();
      String minute = minuteField.getText();
      String second = secondField.getText();

      // All three fields must be empty for the no-value case; a partly filled time falls through
      // and fails validation.
      if (allowNull && hour.length() == 0 && minute.length() == 0 && second.length() == 0)
         return "";
      if (!isValidTime(hour, minute, second))
         return null; // signal that value is not good

      // Validation runs on the raw text first, so canonicalizeDateTimeComponents only receives
      // three in-range integers.
      String[] comp = EMParameterValue.canonicalizeDateTimeComponents(
            new String[] { hour, minute, second }, false);
      // Last arg of 'false' means date not included in string.
      String s = new StringBuffer().append(comp[0]).append(":").append(comp[1]).append(":").append(
            comp[2]).toString();
      return isAcceptable(s) ? s : null;
   }

   /**
    * A string that does not parse into exactly three parts leaves the fields as they were.
    */
   public void setValue(String value) {
      String[] comp = EMParameterValue.parseInputDateTime(value, false);
      // Second arg of false means arg value does not include a date
      // component.
      if (comp != null && comp.length == 3) {
         hourField.setText(comp[0]);
         minuteField.setText(comp[1]);
         secondField.setText(comp[2]);
      }
   }

   public void focusFirstField() {
      hourField.selectAll();
      hourField.requestFocus();
   }

   /**
    * Returns the same kind code as TimeValueEditor.
    */
   public int getKind() {
      return 2;
   }
}
