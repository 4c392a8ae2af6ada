/*
 * Edits a combined date and time as six fields, year, month, day, hour, minute and second, and
 * produces a "year-month-day hour:minute:second" string or null. getValue checks the date parts
 * with NumericValueEditor.isValidDateText and the time parts with DateValueEditor.isValidTime,
 * lets EMParameterValue canonicalize all six parts with the date flag set, and then applies the
 * inherited isAcceptable check. setValue splits a string back into the six fields.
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

class TimeValueEditor extends ParameterEditorBase implements ValueEditor
{
   private ViewerStrings strings;

   private JTextField yearField;
   private JTextField monthField;
   private JTextField dayField;

   private JTextField hourField;
   private JTextField minuteField;
   private JTextField secondField;

   public TimeValueEditor( ViewerStrings strings, EMParameterValue rangeLimits, boolean allowNull )
   {
      super(allowNull);

      this.strings = strings;
      this.rangeLimits = rangeLimits;

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      // The year field is four columns wide and the others two; the label of spaces before the
      // hour only widens the gap between date and time.
      yearField = new TextFieldWithHelp( 4, "YYYY", strings.year );
      add(yearField);
      add(new JLabel(" - "));

      monthField = new TextFieldWithHelp( 2, "MM", strings.month );
      add(monthField);
      add(new JLabel(" - "));

      dayField = new TextFieldWithHelp( 2, "DD", strings.day );
      add(dayField);
      add(new JLabel("      "));

      hourField = new TextFieldWithHelp( 2, "HH", strings.hour );
      add(hourField);
      add(new JLabel(" : "));

      minuteField = new TextFieldWithHelp( 2, "MM", strings.minute );
      add(minuteField);
      add(new JLabel(" : "));

      secondField = new TextFieldWithHelp( 2, "SS", strings.second );
      add(secondField);

      addFieldListeners();
   }

   /**
    * All six fields share one key listener and one action listener, so typing or Enter in any
    * field gives the same notification.
    */
   private void addFieldListeners() {
      KeyAdapter kl = new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            notifyObservers();
         }
      };
      yearField.addKeyListener(kl);
      monthField.addKeyListener(kl);
      dayField.addKeyListener(kl);
      hourField.addKeyListener(kl);
      minuteField.addKeyListener(kl);
      secondField.addKeyListener(kl);

      ActionListener al = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            notifyValidated();
         }
      };
      yearField.addActionListener(al);
      monthField.addActionListener(al);
      dayField.addActionListener(al);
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
      yearField.setEnabled(false);
      monthField.setEnabled(false);
      dayField.setEnabled(false);
      hourField.setEnabled(false);
      minuteField.setEnabled(false);
      secondField.setEnabled(false);
   }

   private void enableFields() {
      yearField.setEnabled(true);
      monthField.setEnabled(true);
      dayField.setEnabled(true);
      hourField.setEnabled(true);
      minuteField.setEnabled(true);
      secondField.setEnabled(true);
   }

   /**
    * Only a fully empty editor counts as no value; if any one field has text, all six must
    * validate. The date is checked before the time, and either failure returns null before
    * canonicalization runs.
    */
   public String getValue() {
      String year = yearField.getText();
      String month = monthField.getText();
      String day = dayField.getText();

      String hour = hourField.getText();
      String minute = minuteField.getText();
      String second = secondField.getText();

      if (allowNull && year.length() == 0 && month.length() == 0 && day.length() == 0 && hour.length() == 0
            && minute.length() == 0 && second.length() == 0)
         return "";
      if (!NumericValueEditor.isValidDateText(year, month, day))
         return null; // date field is in error
      if (!DateValueEditor.isValidTime(hour, minute, second))
         return null; // time field is in error

      // The string below takes indexes 0-2 as the date parts and 3-5 as the time parts.
      String[] comp = EMParameterValue.canonicalizeDateTimeComponents(new String[] { year, month,
            day, hour, minute, second }, true);
      // Last arg of 'true' means date included in string.
      String s = new StringBuffer().append(comp[0]).append("-").append(comp[1]).append("-").append(
            comp[2]).append(" ").append(comp[3]).append(":").append(comp[4]).append(":").append(
            comp[5]).toString();
      return isAcceptable(s) ? s : null;
   }

   /**
    * Only a parse into exactly six parts updates the fields; any other result leaves them
    * unchanged.
    */
   public void setValue(String value) {
      String[] comp = EMParameterValue.parseInputDateTime(value, true);
      // Second arg of true means arg value includes a date component.
      if (comp != null && comp.length == 6) {
         yearField.setText(comp[0]);
         monthField.setText(comp[1]);
         dayField.setText(comp[2]);

         hourField.setText(comp[3]);
         minuteField.setText(comp[4]);
         secondField.setText(comp[5]);
      }
   }

   /**
    * Focus starts on the year, the first field in the row.
    */
   public void focusFirstField() {
      yearField.selectAll();
      yearField.requestFocus();
   }

   /**
    * Returns the same kind code as DateValueEditor.
    */
   public int getKind() {
      return 2;
   }
}
