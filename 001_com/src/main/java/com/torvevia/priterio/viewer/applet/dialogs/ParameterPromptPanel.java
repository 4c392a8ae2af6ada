/*
 * Builds one page of a parameter prompt wizard: a header with the prompt, parameter name,
 * edit-mask example, range text and date hint; a value editor; and an optional null check box.
 * buildUI must run before the other methods, because it creates valueEditor and nullCheckBox. It
 * chooses the editor from whether the prompt allows multiple values and from its range kind, then
 * loads default and current values into it. User changes flow through an observer to updateState,
 * or to wizard.onNext once isReady holds. commitValues writes the editor's values, or a single
 * null value, back into promptInfo.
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

class ParameterPromptPanel extends ParameterDialogBase {
    private EMPromptInfo promptInfo;
    private ParameterValueComponent valueEditor;
    private JCheckBox nullCheckBox;
    /**
     * Prompt string plus the edit-mask example and range text, one per line. The date-format hint
     * is shown on screen but is not added here.
     */
    private String promptText;

    private static final int SPACING = 10;

    public ParameterPromptPanel(ViewerStrings strings, EMPromptInfo promptInfo, PromptWizardDialog wizard) {
        super(strings, wizard);
        this.promptInfo = promptInfo;
    }

    public void commitValues() {
        // Current values are replaced, not merged. When the null box is ticked, exactly one value
        // built from null input is stored. Otherwise every value in the editor is stored in order,
        // and finally the prompt is marked as no longer needing input.
        promptInfo.clearCurrentValues();
        if (nullCheckBox != null && nullCheckBox.isSelected()) {
            EMParameterValue v = EMParameterValue.fromInputForm(strings.coreStrings, null,
                    promptInfo.getValueType(), promptInfo.showDescriptionsOnly(), promptInfo.isOptional());
            promptInfo.addCurrentValue(v);
        } else {
            int nValues = valueEditor.getValueCount();
            for (int i = 0; i < nValues; ++i) {
                EMParameterValue v = valueEditor.getValue(i);
                promptInfo.addCurrentValue(v);
            }
        }
        promptInfo.needsInfo(false);
    }

    public void buildUI() {
        setLayout(new BorderLayout());

        promptText = promptInfo.getPromptString();

        Box promptBox = Box.createHorizontalBox();
        add(promptBox, BorderLayout.NORTH);
        {
            promptBox.add(Box.createHorizontalStrut(SPACING));
            Box labelBox = Box.createVerticalBox();
            promptBox.add(labelBox);
            {
                labelBox.add(Box.createVerticalStrut(SPACING));
                Box line1 = Box.createHorizontalBox();
                labelBox.add(line1);
                {
                    line1.add(new JLabel(promptInfo.getPromptString()));
                    line1.add(Box.createHorizontalGlue());
                    String nameAndSubreport = promptInfo.getParameterName();
                    if (promptInfo.getSubreportName() != null)
                        nameAndSubreport += " (" + promptInfo.getSubreportName() + ")";
                    line1.add(new JLabel(nameAndSubreport));
                }
                labelBox.add(Box.createVerticalStrut(SPACING));
                boolean anyLabels = false;
                String text;
                if (promptInfo.getEditMask() != null) {
                    text = buildEditMaskExample();
                    Box line2 = Box.createHorizontalBox();
                    labelBox.add(line2);
                    line2.add(new JLabel(text));
                    line2.add(Box.createHorizontalGlue());
                    anyLabels = true;
                    promptText += '\n' + text;
                }
                // The assignment inside the condition runs only when range limits exist. A null
                // result, meaning both bounds are empty, adds no line.
                if (promptInfo.getRangeLimits() != null && (text = buildRangeText()) != null) {
                    Box line2 = Box.createHorizontalBox();
                    labelBox.add(line2);
                    line2.add(new JLabel(text));
                    line2.add(Box.createHorizontalGlue());
                    anyLabels = true;
                    promptText += '\n' + text;
                }
                text = getDateFormatHint();
                if (text != null) {
                    Box line3 = Box.createHorizontalBox();
                    labelBox.add(line3);
                    line3.add(new JLabel(text));
                    line3.add(Box.createHorizontalGlue());
                    anyLabels = true;
                }
                // The trailing gap is added only when at least one hint line was shown, so a
                // header without hints has no extra blank space.
                if (anyLabels)
                    labelBox.add(Box.createVerticalStrut(SPACING));
            }
            promptBox.add(Box.createHorizontalStrut(SPACING));
            promptBox.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
        }

        // The edit icon is offered when the value may be edited or when there are no defaults to
        // pick from, but never for value type 2.
        boolean showEditIcon = ((promptInfo.canBeEdited() || promptInfo.getNDefaultValues() == 0)
                && promptInfo.getValueType() != 2);
        // Multi-value prompts always get a ValueSelectionPanel. Single-value prompts get a
        // RangeParameterPanel for range kinds 0 and 2, and a ValueListPanel for every other kind,
        // which is the only editor told about passwords.
        if (promptInfo.canHaveMultipleValues()) {
            valueEditor =
                new ValueSelectionPanel(strings, promptInfo.getValueType(), promptInfo.showDescriptionsOnly(),
                        promptInfo.getRangeKind(), showEditIcon, promptInfo.getNDefaultValues() > 1,
                        promptInfo.getRangeLimits(), promptInfo.getEditMask(), promptInfo.isOptional());
        } else {
            switch (promptInfo.getRangeKind()) {
            case 0:
            case 2:
                valueEditor = new RangeParameterPanel(strings, promptInfo.getValueType(),
                        promptInfo.showDescriptionsOnly(), showEditIcon,
                        promptInfo.getNDefaultValues() > 1,
                        promptInfo.getRangeLimits(), promptInfo.getEditMask(), promptInfo.isOptional());
                break;
            default:
                valueEditor =
                    new ValueListPanel(strings, promptInfo.getValueType(), promptInfo.showDescriptionsOnly(),
                            false, showEditIcon, promptInfo.valueIsPassword(),
                            promptInfo.getRangeLimits(), promptInfo.getEditMask(), promptInfo.isOptional());
                break;
            }
        }
        Box valuesBox = Box.createHorizontalBox();
        add(valuesBox, BorderLayout.CENTER);
        {
            valuesBox.add(Box.createHorizontalStrut(SPACING));
            Box vBox = Box.createVerticalBox();
            valuesBox.add(vBox);
            {
                vBox.add(Box.createVerticalStrut(SPACING));
                vBox.add((Component)valueEditor);
                vBox.add(Box.createVerticalGlue());
                vBox.add(Box.createVerticalStrut(SPACING));
            }
            valuesBox.add(Box.createHorizontalStrut(SPACING));
        }

        // The null box exists only for prompts whose value can be null. Everywhere else
        // nullCheckBox stays null, which is why each use checks for null first.
        if (promptInfo.valueCanBeNull()) {
            Box nullBox = Box.createHorizontalBox();
            add(nullBox, BorderLayout.SOUTH);
            {
                nullBox.add(Box.createHorizontalStrut(SPACING));
                Box vBox = Box.createVerticalBox();
                nullBox.add(vBox);
                {
                    vBox.add(Box.createVerticalStrut(SPACING));
                    nullCheckBox = new JCheckBox(strings.nullValue);
                    vBox.add(nullCheckBox);
                    vBox.add(Box.createVerticalStrut(SPACING));
                }
                nullBox.add(Box.createHorizontalStrut(SPACING));
            }
        }

        // Non-null defaults go to the editor through updateValue, separate from the addValue calls
        // used for current values below. Null defaults are skipped.
        for (int i = 0; i < promptInfo.getNDefaultValues(); ++i) {
            EMParameterValue v = promptInfo.getNthDefaultValue(i);
            if (!v.isNullValue())
                valueEditor.updateValue(v);
        }

        // A single null current value is shown by ticking the null box, if there is one, instead
        // of being added to the editor. Any other set of current values is added one by one.
        if (promptInfo.getNCurrentValues() == 1 && promptInfo.getNthCurrentValue(0).isNullValue()) {
            if (nullCheckBox != null)
                nullCheckBox.setSelected(true);
        } else {
            for (int i = 0; i < promptInfo.getNCurrentValues(); ++i)
                valueEditor.addValue(promptInfo.getNthCurrentValue(i));
        }

        // With no current values but some defaults, a single-value prompt is pre-filled. An
        // optional prompt gets an omitted value. A required one gets its first default if it
        // cannot be edited or its value type is 0, 1, 2 or 4. Multi-value prompts are left empty.
        if (promptInfo.getNCurrentValues() == 0 && promptInfo.getNDefaultValues() > 0) {
            if (!promptInfo.canHaveMultipleValues()) {
                if (promptInfo.isOptional())
                    valueEditor.addValue(EMParameterValue.makeOmittedValue(strings.coreStrings, promptInfo.getValueType()));
                else {
                    if (!promptInfo.canBeEdited() || promptInfo.getValueType() == 0
                                                  || promptInfo.getValueType() == 1
                                                  || promptInfo.getValueType() == 2
                                                  || promptInfo.getValueType() == 4)
                        valueEditor.addValue(promptInfo.getNthDefaultValue(0));
                }
            }
        }

        // Listeners are attached after all values are loaded, so the setup calls above cannot
        // reach updateState or wizard.onNext through them.
        attachListeners();
    }

    private void attachListeners()  {
        valueEditor.addObserver(new ParameterValueObserver() {
            // The two-argument callback only refreshes state. The one-argument callback moves the
            // wizard forward, but only when isReady holds.
            public void onValueChanged(ParameterValueComponent source, boolean valid) {
                updateState();
            }
            public void onValueChanged(ParameterValueComponent source) {
                if (isReady())
                    wizard.onNext();
            }
        });
        if (nullCheckBox != null) {
            nullCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    onNullToggled();
                }
            });
        }
    }

    void onNullToggled() {
        ((Component)valueEditor).setEnabled(!nullCheckBox.isSelected());
        focusValue();
        updateState();
    }

    public String getPromptText() {
        return promptText;
    }

    public void focusValue() {
        if (nullCheckBox != null && nullCheckBox.isSelected())
            nullCheckBox.requestFocus();
        else
            valueEditor.focusEditor();
    }

    public boolean hasHelp() {
        // Help counts as available only when the parameterHelp array has at least one entry.
        return strings.parameterHelp.length > 0;
    }

    public void showHelp() {
        new HelpDialog(FrameUtil.getFrame(this),
                        strings.help, strings.parameterHelp, strings.ok).setVisible(true);
    }

    public boolean isReady() {
        // Ready means null is chosen or the editor holds at least one value. Null boxes that are
        // absent or unticked fall through to the editor check.
        return (nullCheckBox != null && nullCheckBox.isSelected()) || valueEditor.hasValues();
    }

    /**
     * Empty input forms count as no bound. Value type 4 uses the string-length messages and every
     * other type uses value-range messages. For example, a min of "" and a max of "20" yields
     * maxValueRangeLimit expanded with {"20"}. With both bounds empty it returns null.
     */
    private String buildRangeText() {
        String min = null;
        String max = null;
        EMParameterValue rangeLimits = promptInfo.getRangeLimits();
        String s = rangeLimits.getInputForm1();
        if (s.length() > 0)
            min = s;
        s = rangeLimits.getInputForm2();
        if (s.length() > 0)
            max = s;
        if (min == null && max == null)
            return null;
        if (promptInfo.getValueType() == 4) {
            if (min == null)
                return LocalizedStrings.expand(strings.maxStringLengthLimit, new String[] { max });
            else if (max == null)
                return LocalizedStrings.expand(strings.minStringLengthLimit, new String[] { min });
            else
                return LocalizedStrings.expand(strings.stringLengthLimit, new String[] { min, max });
        } else {
            if (min == null)
                return LocalizedStrings.expand(strings.maxValueRangeLimit, new String[] { max });
            else if (max == null)
                return LocalizedStrings.expand(strings.minValueRangeLimit, new String[] { min });
            else
                return LocalizedStrings.expand(strings.valueRangeLimit, new String[] { min, max });
        }
    }

    // Builds a sample input matching the edit mask, using random characters for placeholders.
    private String buildEditMaskExample() {
        // Each placeholder is replaced with a random character, so the example differs between
        // builds. For example, the mask ">LL-00" could give "QW-47": '>' switches later letters to
        // upper case, each 'L' takes a letter, '-' is copied, and each '0' takes a digit.
        StringBuffer example = new StringBuffer();
        String alphas = "qwertyupadfghjkzxcvbnmQWERTYUPADFGHJKZXCVBNM";
        final String digits = "2346789";
        boolean backSlashed = false;
        String editMask = promptInfo.getEditMask();
        for (int i = 0, n = editMask.length(); i < n; ++i) {
            char c = editMask.charAt(i);
            if (backSlashed) {
                example.append(c);
                backSlashed = false;
            } else {
                switch (c) {
                // '<' and '>' only change the letter pool for later placeholders and add nothing
                // to the output. The pool starts as mixed case.
                case '<':
                    alphas = "qwertyupadfghjkzxcvbnm";
                    break;
                case '>':
                    alphas = "QWERTYUPADFGHJKZXCVBNM";
                    break;
                // A backslash is dropped and the next mask character is copied literally, so "\A"
                // yields "A". A trailing backslash adds nothing.
                case '\\':
                    backSlashed = true;
                    break;
                case '0':
                case '9':
                    example.append(randomChar(digits));
                    break;
                case '#':
                    // '#' may also give a sign character as well as a digit.
                    example.append(randomChar("-+" + digits));
                    break;
                case '&':
                case '?':
                case 'A':
                case 'C':
                case 'L':
                case 'a':
                    example.append(randomChar(alphas));
                    break;
                default:
                    example.append(c);
                    break;
                }
            }
        }
        return LocalizedStrings.expand(strings.example, new String[] { example.toString() });
    }

    private char randomChar(String s) {
        // Math.random is below 1.0, so the index stays within 0 to length-1. An empty string would
        // throw, but every pool used here is non-empty.
        return s.charAt((int)Math.floor(Math.random() * s.length()));
    }

    /**
     * Value types 3, 5 and 6 get a date, date-time or time hint. Every other type gets null, and
     * no hint line is shown.
     */
    private String getDateFormatHint() {
        switch (promptInfo.getValueType()) {
        case 3:
            return "YYYY-MM-DD";
        case 5:
            return "YYYY-MM-DD  HH:MM:SS";
        case 6:
            return "HH:MM:SS";
        }
        return null;
    }
}
