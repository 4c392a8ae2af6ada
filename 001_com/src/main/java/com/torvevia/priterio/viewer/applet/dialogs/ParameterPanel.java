/*
 * Builds one dialog page for a single report parameter described by an EMPromptInfo. The page has
 * a header with the prompt, the parameter name and hints, a value-entry panel chosen by the
 * prompt's settings, and an optional null checkbox. buildUi creates the widgets, preloads default
 * and current values and then attaches listeners. It must run before commitValues, isInfoValid or
 * focusInitialComponent, which all use inputPanel. Validity changes from the input panel or the
 * checkbox go through notifyValidity, and a committed valid value triggers the DialogHost's
 * goNext.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.LocalizedStrings;
import com.dranetor.Utilities.FrameUtil;
import com.dranetor.Utilities.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

class ParameterPanel extends InfoPanel
{
  private EMPromptInfo promptInfo;
  private ValueInputPanel inputPanel;
  private JCheckBox nullCheckBox;
  /**
   * This holds the prompt string plus any edit-mask example and range hint, each on its own line;
   * the date-format hint is shown on the page but is not added here.
   */
  private String promptText;

  private static final int SPACING = 10;
  
  public
  ParameterPanel(ViewerStrings viewerStrings,
                 EMPromptInfo promptInfo,
                 DialogHost   controller)
  {
    super(viewerStrings, controller);
    this.promptInfo = promptInfo;
  }
  
  public void
  commitValues()
  {
    // Clearing first makes repeated commits replace the stored values instead of adding to them.
    promptInfo.clearCurrentValues();
    if (nullCheckBox != null && nullCheckBox.isSelected())
    {
      // A ticked null box stores a single value built from a null input form and ignores whatever
      // the input panel holds.
      EMParameterValue nullValue =
        EMParameterValue.fromInputForm(viewerStrings.coreStrings, null,
                                       promptInfo.getValueType(),
                                       promptInfo.showDescriptionsOnly(),
                                       promptInfo.isOptional()) ;
      promptInfo.addCurrentValue(nullValue);
    }
    else
    {
      // take whatever the user entered as the prompt's current value(s)
      for (int i=0, count=inputPanel.getPageCount(); i < count; ++i)
        promptInfo.addCurrentValue(inputPanel.getParameterValue(i));
    }

    promptInfo.needsInfo(false);
  }
  
  public void
  buildUi()
  {
    setLayout(new BorderLayout());
    
    promptText = promptInfo.getPromptString();
    
    // **************************************************
    // North
    Box northBox = Box.createHorizontalBox();
    add(northBox, BorderLayout.NORTH);
    northBox.add(Box.createHorizontalStrut(SPACING));
    Box vert = Box.createVerticalBox();
    northBox.add(vert);
    vert.add(Box.createVerticalStrut(SPACING));

    Box texts_hb = Box.createHorizontalBox();
    vert.add(texts_hb);

    texts_hb.add(new JLabel(promptInfo.getPromptString()));

    texts_hb.add(Box.createHorizontalGlue());

    String parameterName = promptInfo.getParameterName();
    // For parameter "Region" in subreport "Sales" the label reads "Region (Sales)".
    if (promptInfo.getSubreportName() != null)
       parameterName += " ("+promptInfo.getSubreportName()+")";
       
    texts_hb.add(new JLabel(parameterName));

    vert.add(Box.createVerticalStrut(SPACING));
    
    // This is set when any hint row is added, so the extra spacer below the hints appears only
    // when there is at least one hint.
    boolean didHint = false;
    
    // 
    // Add the edit-mask label (example)
    //
    if (promptInfo.getEditMask() != null)
    {
      String exampleString = buildEditMaskExample();
      
      {
        Box hb = Box.createHorizontalBox();
        vert.add(hb);

        hb.add(new JLabel(exampleString));

        hb.add(Box.createHorizontalGlue());
        
        didHint = true;

        promptText = promptText+'\n'+exampleString;
      }
    }
    
    // 
    // Add the range-limits label
    //
    if (promptInfo.getRangeLimits() != null)
    {
      String rangeLimits = buildRangeText();
      // buildRangeText returns null when both limits are empty, and then no row is added even
      // though a limits object exists.
      if (rangeLimits != null)
      
      {
        Box hb = Box.createHorizontalBox();
        vert.add(hb);

        hb.add(new JLabel(rangeLimits));

        hb.add(Box.createHorizontalGlue());
        
        didHint = true;

        promptText = promptText+'\n'+rangeLimits;
      }
    }
    
    // 
    // Add field-value-format label
    //
    String dateFormatHint = dateFormatHint();
    if (dateFormatHint != null)
    {
      {
        Box hb = Box.createHorizontalBox();
        vert.add(hb);

        hb.add(new JLabel(dateFormatHint));

        hb.add(Box.createHorizontalGlue());
        
        didHint = true;
      }
    }

    if (didHint)
      vert.add(Box.createVerticalStrut(SPACING));
    
    northBox.add(Box.createHorizontalStrut(SPACING));
    // A 1-pixel black line along the bottom separates the header from the value fields.
    northBox.setBorder(
      BorderFactory.createMatteBorder(0,0,1,0, Color.black));

    // 
    // Create the value field(s)
    //
    boolean isEditable =
      (promptInfo.canBeEdited() ||
       promptInfo.getNDefaultValues() == 0)  &&
      (!(promptInfo.getValueType() == 2));
  
    // isEditable above is true when the prompt can be edited or has no defaults, and it is never
    // true for value type 2; a non-editable prompt with three defaults gives false. A multi-value
    // prompt always gets a MultiValueInputPanel.
    if (promptInfo.canHaveMultipleValues())
    {
      inputPanel =
        new MultiValueInputPanel(
          viewerStrings,
          promptInfo.getValueType(),
          promptInfo.showDescriptionsOnly(),
          promptInfo.getRangeKind(),
          isEditable,
          promptInfo.getNDefaultValues() > 1,
          promptInfo.getRangeLimits(),
          promptInfo.getEditMask(),
          promptInfo.isOptional()) ;
    }
    else
    {
      // A single-value prompt with range kind 0 or 2 gets a SingleValueInputPanel; any other range
      // kind gets a TextInputPanel, which also receives the password flag and a fixed false.
      switch (promptInfo.getRangeKind())
      {
      case 0:
      case 2:
        inputPanel =
          new SingleValueInputPanel(
            viewerStrings,
            promptInfo.getValueType(),
            promptInfo.showDescriptionsOnly(),
            isEditable,
            promptInfo.getNDefaultValues() > 1,
            promptInfo.getRangeLimits(),
            promptInfo.getEditMask(),
            promptInfo.isOptional()) ;
        break;

      default:
        inputPanel =
          new TextInputPanel(
            viewerStrings,
            promptInfo.getValueType(),
            promptInfo.showDescriptionsOnly(),
            false,
            isEditable,
            promptInfo.valueIsPassword(),
            promptInfo.getRangeLimits(),
            promptInfo.getEditMask(),
            promptInfo.isOptional()) ;
        break;
      }
    }

    // 
    // Add the value field(s)
    //
    // add the center field content
    Box center_hb = Box.createHorizontalBox();
    add(center_hb, BorderLayout.CENTER);
    center_hb.add(Box.createHorizontalStrut(SPACING));
    vert = Box.createVerticalBox();
    center_hb.add(vert);

    vert.add(Box.createVerticalStrut(SPACING));
    vert.add((Component) inputPanel);
    vert.add(Box.createVerticalGlue());
    vert.add(Box.createVerticalStrut(SPACING));

    center_hb.add(Box.createHorizontalStrut(SPACING));
    
    // 
    // Add the null box
    //
    if (promptInfo.valueCanBeNull())
    {
      // add the south field content
      Box south_hb = Box.createHorizontalBox();
      // This is built only when the value can be null; otherwise nullCheckBox stays null, and
      // every later use checks for that.
      add(south_hb, BorderLayout.SOUTH);
      south_hb.add(Box.createHorizontalStrut(SPACING));
      vert = Box.createVerticalBox();
      south_hb.add(vert);

      vert.add(Box.createVerticalStrut(SPACING));
      nullCheckBox = new JCheckBox(viewerStrings.nullValue);
      vert.add(nullCheckBox);
      vert.add(Box.createVerticalStrut(SPACING));

      south_hb.add(Box.createHorizontalStrut(SPACING));
    }

    // **************************************************
    // Pre load the panel.

    // Add default values to the input panel
    for (int i = 0; i < promptInfo.getNDefaultValues(); i++)
    {
      // Null defaults are skipped, so they never reach setDefaultValue.
      EMParameterValue val = promptInfo.getNthDefaultValue(i);
      if (!val.isNullValue())
        inputPanel.setDefaultValue(val);
    }

    // Set the selected current value
    if (promptInfo.getNCurrentValues() == 1 &&
        promptInfo.getNthCurrentValue(0).isNullValue())
    {
      // A single stored null value ticks the checkbox only if one exists; without a checkbox, no
      // current value is loaded at all.
      if (nullCheckBox != null)
        nullCheckBox.setSelected(true);
    }
    else
    {
      // Every current value is passed to the input panel in stored order.
      for (int i = 0 ; i < promptInfo.getNCurrentValues(); i++)
        inputPanel.setParameterValue(promptInfo.getNthCurrentValue(i));
    }

    // if no current value is set, try to set the default value
    if (promptInfo.getNCurrentValues() == 0
        && promptInfo.getNDefaultValues() > 0
        && !promptInfo.canHaveMultipleValues())
    {
      // This applies only to single-value prompts that have defaults but no current value.
      // Optional prompts start on the omitted value. Other prompts start on the first default when
      // they cannot be edited or are of value type 0, 1, 2 or 4, so an editable prompt of type 3
      // starts empty.
      if (promptInfo.isOptional())
      {
        inputPanel.setParameterValue(EMParameterValue.makeOmittedValue(
                              viewerStrings.coreStrings,
                              promptInfo.getValueType()));
      }
      else if (!promptInfo.canBeEdited() ||
               promptInfo.getValueType() == 0 ||
               promptInfo.getValueType() == 1 ||
               promptInfo.getValueType() == 2 ||
               promptInfo.getValueType() == 4)
      {
          inputPanel.setParameterValue(promptInfo.getNthDefaultValue(0));
      }
    }


    // Because the listeners are attached last, the preloading above triggers none of their
    // callbacks.
    attachListeners();
  } // buildUi()
  
  private void
  attachListeners()
  {
    inputPanel.addListener(new ValueChangeListener()
    {
      public void
      onValidityChanged(ValueInputPanel that,
                        boolean         isValid)
      { notifyValidity(); }
      
      public void
      onValueCommitted(ValueInputPanel that)
      {
        // A commit of an invalid value does nothing here, so the dialog advances only on valid
        // input.
        if (isInfoValid())
          controller.goNext();
      }
    });
      
    if (nullCheckBox != null)
    {
      nullCheckBox.addItemListener(new ItemListener()
      {
        public void
        itemStateChanged(ItemEvent e)
        { onNullToggled(); }
      });
    }
  } // attachListeners()

  /**
   * Ticking null disables the input panel. Focus then moves to the checkbox while it is ticked, or
   * back to the input panel when it is cleared. Validity is checked again because isInfoValid
   * depends on the checkbox.
   */
  void
  onNullToggled()
  {
    ((Component) inputPanel).setEnabled(!nullCheckBox.isSelected());
    focusInitialComponent();
    notifyValidity();
  }
  
  public String
  getPromptText()
  { return promptText; }
  
  public void
  focusInitialComponent()
  {
    if (nullCheckBox != null && nullCheckBox.isSelected())
      nullCheckBox.requestFocus();
    else
      ((Component) inputPanel).requestFocus();
  }
  
  /**
   * This is true only when the parameter help array is not empty.
   */
  public boolean
  hasHelp()
  { return viewerStrings.parameterHelp.length > 0; }
  
  public void
  showHelp()
  {
    new HelpDialog(
      FrameUtil.getFrame(this),
      viewerStrings.help,
      viewerStrings.parameterHelp,
      viewerStrings.ok).setVisible(true);
  }
  
  public boolean
  isInfoValid()
  {
    // A ticked null box makes the page valid whatever the input panel holds.
    return
      (nullCheckBox != null && nullCheckBox.isSelected()) ||
       inputPanel.isValueValid();
  }
  /**
   * Builds the range hint. An empty limit form means that side is unbounded. With both sides
   * empty, there is no hint and null is returned.
   */
  private String buildRangeText()
  {
    EMParameterValue rangeLimits = promptInfo.getRangeLimits();
    String min = rangeLimits.getInputForm1();
    if (min.length() == 0)
      min = null;
    String max = rangeLimits.getInputForm2();
    if (max.length() == 0)
      max = null;
    if (min == null && max == null)
      return null;
  
    // value type 4 limits the string length
    if (promptInfo.getValueType() == 4)
    {
      // For value type 4 with min "" and max "20", only maxStringLengthLimit is expanded, with
      // "20" as its single argument.
      if (min == null)
      {
        return LocalizedStrings.expand(viewerStrings.maxStringLengthLimit, new String[]{max});
      }
      else if (max == null)
      {
        return LocalizedStrings.expand(viewerStrings.minStringLengthLimit, new String[]{min});
      }
      else
      {
        return LocalizedStrings.expand(viewerStrings.stringLengthLimit, new String[]{min,max});
      }
    }
    else
    {
      // Other value types use the value-range templates in the same way; when both limits are
      // present, the two-argument template gets min and then max.
      if (min == null)
      {
        return LocalizedStrings.expand(viewerStrings.maxValueRangeLimit, new String[]{max});
      }
      else if (max == null)
      {
        return LocalizedStrings.expand(viewerStrings.minValueRangeLimit, new String[]{min});
      }
      else
      {
        return LocalizedStrings.expand(viewerStrings.valueRangeLimit, new String[]{min,max});
      }
    }
  } // buildRangeText()
  /**
   * Builds an example from the edit mask. 0 and 9 become random digits and # becomes a digit or a
   * sign. L, ?, A, &, a and C become random letters, and > or < restricts later letters to upper
   * or lower case. A backslash makes the next character literal, and every other character is
   * copied. For example, "(999) \9" can give "(347) 9". The result is wrapped in the example
   * template.
   */
  private String
  buildEditMaskExample()
  {
    StringBuffer buf = new StringBuffer();
    
    //
    // Generate example data
    //
    String editMask = promptInfo.getEditMask();
    
    String generalChars = "qwertyupadfghjkzxcvbnmQWERTYUPADFGHJKZXCVBNM";
    String numbers = "2346789";
    String signedDecimalNumbers = "-+"+numbers;
    
    // escaped char counts as 'plain' char
    boolean picked_escaped_char = false;
    
    // A trailing backslash only sets the flag, with nothing left to escape, so it adds nothing to
    // the example.
    for (int i = 0, n = editMask.length(); i < n; ++i)
    {
      char c = editMask.charAt(i);
      if (picked_escaped_char)
      {
        picked_escaped_char = false;
        buf.append(c);
        continue;
      }
      
      switch (c)
      {
      case '\\':
        picked_escaped_char = true;
        break;

      default:
        buf.append(c);
        break;

      case '0':
      case '9':
        buf.append(pickRandomChar(numbers));
        break;
        
      case '#':
        buf.append(pickRandomChar(signedDecimalNumbers));
        break;
        
      case 'L':
      case '?':
      case 'A':
      case '&':
      case 'a':
      case 'C':
        buf.append(pickRandomChar(generalChars));
        break;
        
      case '>':
        generalChars = "QWERTYUPADFGHJKZXCVBNM";
        break;
        
      case '<':
        generalChars = "qwertyupadfghjkzxcvbnm";
        break;
      }
    }
    
    return LocalizedStrings.expand(viewerStrings.example, new String[]{buf.toString()});
  } // buildEditMaskExample()
  
  private char
  pickRandomChar(String chars)
  {
    // Math.random is in [0,1), so the index runs from 0 to length minus 1; with length 7 and 0.99
    // the product is 6.93 and the index is 6. The string must not be empty.
    long i = (long) Math.floor(Math.random()*chars.length());

    return chars.charAt((int)i);
  } // pickRandomChar()
  
  private String
  dateFormatHint()
  {
    // Value types 3, 6 and 5 get date, time and date-time patterns; any other type gets null and
    // no hint row.
    switch (promptInfo.getValueType())
    {
    default:
      return null;

    case 3:
      return "YYYY-MM-DD";
    case 6:
      return "HH:MM:SS";
    case 5:
      return "YYYY-MM-DD  HH:MM:SS";
    }
  } // dateFormatHint()
  
} // class ParameterPanel
