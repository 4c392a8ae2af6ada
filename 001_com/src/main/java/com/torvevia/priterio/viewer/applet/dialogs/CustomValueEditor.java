/*
 * Edits a free-text parameter value in one text field, which can mask the typed characters like a
 * password, and turns the typed text into a value or null. The constructor reads optional minimum
 * and maximum lengths from the format object and compiles an optional mask pattern into a string
 * of per-position flags. getValue checks the length bounds first and then matches the text against
 * the compiled mask, which may also change letter case. Each key release notifies observers, and
 * pressing Enter in the field reports validation.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

// value editor for anything else
//
class CustomValueEditor extends ParameterEditorBase implements ValueEditor
{
   JTextField textField;

   /**
    * Stays true only when at least one of the two length bounds parsed as an integer; otherwise
    * getValue skips the length check entirely.
    */
   boolean hasFormat;

   private boolean hasMinimum;

   private boolean hasMaximum;

   private int minLength;

   private int maxLength;

   /**
    * In a compiled mask this code means the next char is matched literally; every other position
    * holds an OR of the flags below.
    */
   private static final int FLAG_LITERAL = 1;

   // values >= 2 are masks

   private static final int FLAG_OPTIONAL = 2;

   private static final int FLAG_LOWER = 4;

   private static final int FLAG_UPPER = 8;

   private static final int FLAG_DIGIT = 16;

   private static final int FLAG_SIGN = 32;

   private static final int FLAG_SPACE = 64;

   private static final int FLAG_OTHER = 128;

   /**
    * Compiled form produced by compileMask, or null when no mask was given, in which case getValue
    * returns the text without matching.
    */
   private String mask;

   public CustomValueEditor( boolean isPasswordStyle,
                             EMParameterValue format,
                             String mask,
                             boolean allowNull )
   {
      super(allowNull);

      hasFormat = format != null;
      if (hasFormat) {
         // An empty or non-numeric entry leaves that bound unset rather than failing construction.
         String m = format.getInputForm1();
         if (m.length() > 0) {
            try {
               minLength = Integer.parseInt(m);
               hasMinimum = true;
            }
            catch (NumberFormatException e) { // keep going
            }
         }
         m = format.getInputForm2();
         if (m.length() > 0) {
            try {
               maxLength = Integer.parseInt(m);
               hasMaximum = true;
            }
            catch (NumberFormatException e) { // keep going
            }
         }
         if (!hasMinimum && !hasMaximum)
            hasFormat = false;
      }
      if (mask != null)
         this.mask = compileMask(mask);

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      textField = isPasswordStyle ? new JPasswordField() : new JTextField();
      add(textField);

      addFieldListeners();
   }

   /**
    * Key release fires on every keystroke, so observers can recheck the value while typing; the
    * action event comes from pressing Enter.
    */
   private void addFieldListeners() {
      textField.addKeyListener(
         new KeyAdapter() {
            public void keyReleased( KeyEvent e ) {
               notifyObservers();
            }
      });

      textField.addActionListener(
         new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               notifyValidated();
            }
      });
   }

   /**
    * Enabling turns on the panel before the field and disabling turns off the field before the
    * panel, so the field's state follows the panel's in both directions.
    */
   public void setEnabled( boolean b )
   {
      if ( b ) {
          super.setEnabled(true);
          textField.setEnabled(true);
      }
      else {
          textField.setEnabled(false);
          super.setEnabled(false);
      }
   }

   /**
    * Turns a mask pattern into one char per input position: either a flag bitmask, or FLAG_LITERAL
    * followed by the literal char. The marks '<' and '>' take no position and change what later L,
    * A, a, ?, & and C positions allow; before either, both cases are allowed. Example: "A-0"
    * compiles to 28 (LOWER, UPPER, DIGIT), FLAG_LITERAL, '-', and 16 (DIGIT).
    */
   private String compileMask(String format)
   {
      StringBuffer sb = new StringBuffer();

      boolean isLiteral = false;
      int conversion = FLAG_LOWER | FLAG_UPPER;

      for (int i = 0, n = format.length(); i < n; i++) {
         char c = format.charAt(i);
         // The char after a backslash is stored as a literal even if it is a mask letter; a
         // trailing backslash adds nothing.
         if (isLiteral) {
            isLiteral = false;
            sb.append((char) FLAG_LITERAL);
         }
         else {
            switch (c) {
               case '\\': // literal follows
                  isLiteral = true;
                  continue;
               case '&': // AN and punct
                  c = (char) (conversion + FLAG_DIGIT + FLAG_SIGN + FLAG_SPACE + FLAG_OTHER);
                  break;
               case 'a': // optional letter or digit
                  c = (char) (conversion + FLAG_DIGIT + FLAG_OPTIONAL);
                  break;
               case 'C': // optional AN and punct
                  c = (char) (conversion + FLAG_DIGIT + FLAG_SIGN + FLAG_SPACE + FLAG_OTHER
                        + FLAG_OPTIONAL);
                  break;
               case '0': // force digit
                  c = FLAG_DIGIT;
                  break;
               case '9': // optional digit
                  c = FLAG_DIGIT + FLAG_OPTIONAL;
                  break;
               case 'A': // force AN
                  c = (char) (conversion + FLAG_DIGIT);
                  break;
               case '?': // optional letter
                  c = (char) (conversion + FLAG_OPTIONAL);
                  break;
               case '#': // optional digit, sign or space
                  c = (char) (FLAG_DIGIT + FLAG_SIGN + FLAG_SPACE + FLAG_OPTIONAL);
                  break;
               case '<': // force lower
                  conversion = FLAG_LOWER;
                  continue;
               case '>': // force upper
                  conversion = FLAG_UPPER;
                  continue;
               case 'L': // force letter
                  c = (char) conversion;
                  break;
               // Unrecognised pattern chars, such as '-' or '/', must then appear verbatim in the
               // input.
               default: // any other character is literal
                  sb.append((char) FLAG_LITERAL);
                  break;
            }
         }

         sb.append(c);
      }

      return sb.toString();
   }

   /**
    * Matches the text one char per compiled position and returns the accepted text, or null on the
    * first mismatch. There is no backtracking: an optional position still consumes the next char
    * if one remains, so that char must fit there. Example with compiled ">L0" (UPPER, DIGIT): "a5"
    * gives "A5", because a lowercase letter where only upper is allowed is converted; "a5x" gives
    * null, because x is left over.
    */
   private String applyMask(String value)
   {
      StringBuffer result = new StringBuffer();

      int i = 0;
      int n = value.length();
      for (int maskIndex = 0, maskLength = mask.length(); maskIndex < maskLength; maskIndex++) {
         char m = mask.charAt(maskIndex);

         char v = '\0'; // not valid unless within value length
         if (i < n)
            v = value.charAt(i++);

         // The ++maskIndex steps over the stored literal so the loop resumes at the next position;
         // an exhausted input ('\0') never equals a literal, so a missing literal fails.
         if (m == FLAG_LITERAL) {
            if (v != mask.charAt(++maskIndex))
               return null;
         }
         else {
            // Input is used up here: only optional positions may remain, and they add nothing to
            // the result.
            if (v == '\0') {
               if ((m & FLAG_OPTIONAL) == 0)
                  return null;
               continue;
            }
            else if (Character.isLowerCase(v)) {
               if ((m & FLAG_LOWER) == 0) {
                  if ((m & FLAG_UPPER) == 0)
                     return null;
                  else
                     v = Character.toUpperCase(v); // noncorrespondence okay
               }
            }
            else if (Character.isUpperCase(v)) {
               if ((m & FLAG_UPPER) == 0) {
                  if ((m & FLAG_LOWER) == 0)
                     return null;
                  else
                     v = Character.toLowerCase(v); // noncorrespondence okay
               }
            }
            else if (Character.isLetter(v)) {
               if ((m & (FLAG_LOWER | FLAG_UPPER)) == 0)
                  return null;
            }
            else if (Character.isDigit(v)) {
               if ((m & FLAG_DIGIT) == 0)
                  return null;
            }
            else if (v == '+' || v == '-') {
               if ((m & FLAG_SIGN) == 0)
                  return null;
            }
            else if (v == ' ') {
               if ((m & FLAG_SPACE) == 0)
                  return null;
            }
            else if ((m & FLAG_OTHER) == 0) {
               return null;
            }
         }
         result.append(v);
      }

      // Input longer than the mask is rejected.
      if (i < n)
         return null;

      return result.toString();
   }

   /**
    * Returns "" for an empty field when null is allowed, null when the text breaks a length bound
    * or the mask, and otherwise the text, possibly case-converted by the mask. An empty field
    * without allowNull still goes through the checks, so it passes only if no positive minimum
    * applies and every mask position is optional.
    */
   public String getValue()
   {
      String value = textField.getText();

      int i = value.length();
      if (allowNull && i == 0)
         return "";

      if (hasFormat && ((hasMinimum && i < minLength) || (hasMaximum && i > maxLength)))
         return null;

      if (mask == null)
         return value;

      return applyMask(value);
   }

   public void setValue( String value )
   {
      textField.setText(value);
   }

   public void focusFirstField()
   {
      textField.selectAll();
      textField.requestFocus();
   }

   /**
    * Hands out the inner text field rather than this panel, so callers act on the component that
    * takes input.
    */
   public Component getEditorComponent()
   {
       return textField;
   }
}
