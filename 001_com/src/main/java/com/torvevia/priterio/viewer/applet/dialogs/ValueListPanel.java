/*
 * Lets the user pick a parameter value from predefined choices and, when editable, by typing. For
 * type 2 without omitted values it shows a true/false radio pair; otherwise it shows an optional
 * ValueEditor above a scrolling list. addAvailableValue collects the choices in values, and
 * addNotify copies them into the list or the radio labels and applies any preset selection.
 * Editor, list and radio events all rebuild selectedValues and call notifyObservers. getValue
 * returns a selected value when there is one and otherwise parses the editor's text.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMParameterValue;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ValueListPanel extends ParameterPanelBase
    implements ParameterValueComponent
{
    private boolean multiSelect;
    private boolean required;

    /**
     * Stays null for the radio layout and for non-editable panels. It is also null for editable
     * type 2 with omitted values allowed, because createEditor returns null in that case.
     */
    private ValueEditor valueEditor = null;

    /**
     * Both stay null in the radio layout, which is why every use of them is null-checked.
     */
    private JList valueList;
    private DefaultListModel listModel;

    /**
     * Both are created only for type 2 without omitted values, so either both exist or neither
     * does.
     */
    private JRadioButton trueButton;
    private JRadioButton falseButton;

    /**
     * The current choice. getValue and getValueCount prefer it over the editor text.
     */
    private Vector selectedValues = new Vector();
    /**
     * The available choices, in order. List row i and the radio index (0 for true, 1 for false)
     * both refer to values.elementAt(i).
     */
    private Vector values = new Vector();

    //==========================================================================
    //    ValueListPanel

    public ValueListPanel(ViewerStrings strings,
                          int valueType,
                          boolean allowMultipleSelections,
                          boolean required,
                          boolean editable,
                          boolean allowCustomPrompt,
                          EMParameterValue currentValue,
                          String dateFormat,
                          boolean allowOmittedValues)
    {
        super(strings, valueType, allowOmittedValues);

        multiSelect = allowMultipleSelections;
        this.required = required;
        setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();

        // boolean values without an omitted option use radio buttons instead of a list

        if(valueType == 2 && allowOmittedValues == false)
        {
            // The true button goes in row 0 and the false button in row 1. Both stretch
            // horizontally and take no extra height.
            trueButton = new JRadioButton(strings.coreStrings.trueValue);
            g.gridx = 0; g.gridy = 0;
            g.anchor = GridBagConstraints.PAGE_START;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.weightx = 1.0; g.weighty = 0.0;
            add(trueButton, g);

            falseButton = new JRadioButton(strings.coreStrings.falseValue);
            g.gridx = 0; g.gridy = 1;
            add(falseButton, g);

            ButtonGroup bg = new ButtonGroup();

            bg.add(trueButton);
            bg.add(falseButton);

            // Omitted values are off in this branch, so no omitted entry comes first. true lands
            // at index 0 and false at index 1, which addNotify and onRadioSelected rely on.
            addAvailableValue(new EMParameterValue(strings.coreStrings, true));
            addAvailableValue(new EMParameterValue(strings.coreStrings, false));
        }
        else
        {
            if(true == editable)
            {
                g.gridx = 0; g.gridy = 0;
                g.anchor = GridBagConstraints.LINE_START;
                g.fill = GridBagConstraints.HORIZONTAL;
                g.weightx = 1.0; g.weighty = 0.0;

                valueEditor = createEditor(allowCustomPrompt, currentValue, dateFormat);

                // For types 3, 5 and 6 the editor is not stretched. Its minimum size is fixed at
                // its preferred size, so the layout neither stretches nor shrinks it.
                if(valueType == 3 ||
                   valueType == 5 ||
                   valueType == 6)
                {
                    ((Component) valueEditor).setMinimumSize(((Component) valueEditor).getPreferredSize());
                    g.fill = GridBagConstraints.NONE;
                }

                // Null only when createEditor takes its type 2 case.
                if(null != valueEditor)
                    add((Component) valueEditor, g);
            }

            listModel = new DefaultListModel();
            valueList = new JList(listModel);
            valueList.setVisibleRowCount(8);
            valueList.setSelectionMode(required ?
                                   ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                                    ListSelectionModel.SINGLE_SELECTION);

            JScrollPane sp = new JScrollPane(valueList,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            // The list sits below the editor when there is one, otherwise in the top row. It takes
            // all spare width and height.
            g.gridx = 0; g.gridy = editable ? 1 : 0;
            g.anchor = GridBagConstraints.CENTER;
            g.fill = GridBagConstraints.BOTH;
            g.weightx = 1.0; g.weighty = 1.0;
            add(sp, g);
        }

        registerListeners();

    }

    //==========================================================================
    //    Create the editor for custom values.

    private ValueEditor createEditor(boolean allowCustomPrompt,
                                     EMParameterValue currentValue,
                                     String dateFormat)
    {
        // The type 2 case is reached only when omitted values are allowed, since otherwise the
        // constructor builds radio buttons and never calls this. The panel then shows only a list.
        switch(valueType)
        {
            case 0:
            case 1:
                return new PlainValueEditor(currentValue, allowOmitted);

            case 3:
                return new NumericValueEditor(strings, currentValue, allowOmitted);

            case 2:
                return null;   // there is no editor in this case, just the radio buttons

            case 5:
                return new TimeValueEditor(strings, currentValue, allowOmitted);

            case 6:
                return new DateValueEditor(strings, currentValue, allowOmitted);

            default:
                // Every type not listed above gets a CustomValueEditor, which is the only editor
                // that receives allowCustomPrompt and dateFormat.
                return new CustomValueEditor(allowCustomPrompt, currentValue, dateFormat, allowOmitted);
        }
    }

    //==========================================================================
    //    Register listeners for the various controls

    private void registerListeners()
    {
        if(valueEditor != null)
        {
            // Each text change re-matches the list. Activating the editor is passed on as
            // notifyValueOmitted.
            valueEditor.addEditorListener(new ValueEditorListener()
            {
                public void editorChanged(ValueEditor editor)
                {
                    onEditorChanged();
                }

                public void editorActivated(ValueEditor editor)
                {
                    notifyValueOmitted();
                }
            });
        }

        if(valueList != null)
        {
            valueList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    onListSelectionChanged();
                }
            });

            // Gaining focus re-reads the list selection. A selected row therefore again becomes
            // the value and is copied into the editor, replacing any typed text.
            valueList.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    onListSelectionChanged();
                }

            });

            // A double-click on the list, or key code 10 in the list below, raises
            // notifyValueOmitted.
            valueList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if(e.getClickCount() == 2)
                        notifyValueOmitted();
                }
			});

            valueList.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent keyEvent)
                {
                    if(keyEvent.getKeyCode() == 10)
                        notifyValueOmitted();
                }
            });
        }

        if(trueButton != null && falseButton != null)
        {
            // The radio buttons get the same three listeners as the list: selection, double-click
            // and key code 10.
            ActionListener radioListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onRadioSelected();
                }
            };

            trueButton.addActionListener(radioListener);
            falseButton.addActionListener(radioListener);

            KeyAdapter radioKeyListener = new KeyAdapter()
            {
                public void keyPressed(KeyEvent keyEvent)
                {
                    if(keyEvent.getKeyCode() == 10)
                        notifyValueOmitted();
                }
            };

            trueButton.addKeyListener(radioKeyListener);
            falseButton.addKeyListener(radioKeyListener);

            MouseAdapter radioMouseListener = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if(e.getClickCount() == 2)
                        notifyValueOmitted();
                }
			};

            trueButton.addMouseListener(radioMouseListener);
            falseButton.addMouseListener(radioMouseListener);
        }
    }

    //==========================================================================
    //    Initialise the selection in the list and the radiobuttons.

    public synchronized void addNotify()
    {
        // initialise the list contents

        for(int i=0; i<values.size(); i++)
        {
            // The list and the buttons show the output form, while all matching elsewhere uses the
            // input form.
            String inputForm = ((EMParameterValue) values.elementAt(i)).getOutputForm1();

            if(valueList != null)
            {
                // if the empty entry is present, use a space instead of an empty string

                if(inputForm.length() == 0)
                    inputForm = " ";
                // Rows are added in the order of values, which keeps list indexes equal to indexes
                // into values.
                listModel.addElement(inputForm);
            }
            else if(trueButton != null && falseButton != null)
            {
                // Relies on the constructor's order: index 0 is true and index 1 is false.
                if(i == 0)
                    trueButton.setText(inputForm);
                else
                    falseButton.setText(inputForm);
            }
        }

        // initialise the controls to the preselected values

        if(selectedValues.size() > 0)
        {
            // Only the first preselected value is used. It is pushed to the editor, the list and
            // the radio buttons, whichever of them exist.
            String inputForm = ((EMParameterValue) selectedValues.firstElement()).getInputForm1();

            if(valueEditor != null)
                valueEditor.setInputForm(inputForm);

            if(valueList != null)
                selectInList(inputForm);

            if(trueButton != null && falseButton != null)
                selectRadioButton(inputForm);
        }

        // Observers hear the initial state before the component is displayed.
        notifyObservers();

        super.addNotify();
    }

    //==========================================================================
    //    Select the specified string in the list, if found.

    private void selectInList(String displayValue)
    {
        // A null editor text leaves the selection unchanged.
        if(displayValue == null)
            return;

        selectedValues.clear();

        // check for this value in the list

        for(int i=0; i<values.size(); i++)
        {
            EMParameterValue aValue = (EMParameterValue) values.elementAt(i);

            // Matching ignores case and stops at the first hit. The value is stored here directly,
            // so selectedValues is filled even if setSelectedIndex fires no selection event
            // because the row was already selected.
            if(displayValue.equalsIgnoreCase(aValue.getInputForm1()))
            {
                selectedValues.addElement(aValue);
                valueList.setSelectedIndex(i);
                valueList.ensureIndexIsVisible(i);
                return;
            }
        }
        // Text with no match in the list clears the selection, so getValue falls back to parsing
        // the editor text.
        valueList.clearSelection();
    }

    //==========================================================================
    //    Select the correct radio button.

    private void selectRadioButton(String inputForm)
    {
        // If no value matches, both buttons keep their state and selectedValues stays empty.
        selectedValues.clear();

        for(int i=0; i<values.size(); i++)
        {
            EMParameterValue aValue = (EMParameterValue) values.elementAt(i);

            if(inputForm.equalsIgnoreCase(aValue.getInputForm1()))
            {
                selectedValues.addElement(aValue);

                if(i==0)
                    trueButton.setSelected(true);
                else
                    falseButton.setSelected(true);
                return;
            }
        }
    }

    //==========================================================================
    //    When the text in the editor changes search the list for the same value and notify observers

    void onEditorChanged()
    {
        // Example: the list holds "10" and "20" and the user types "15". Nothing matches, so
        // selectedValues stays empty, getValueCount returns 1 and getValue parses "15". Typing
        // "20" selects that row instead.
        selectedValues.clear();
        selectInList(valueEditor.getInputForm());
        notifyObservers();
    }

    //==========================================================================
    //    When a list-item is clicked, copy the list items into the selectedValues Vector.

    void onListSelectionChanged()
    {
        selectedValues.clear();

        // The selection is rebuilt from the list's indexes, which line up with values. The first
        // selected value is also copied into the editor.
        int[] indices = valueList.getSelectedIndices();

        for(int i=0; i<indices.length; i++)
        {
            // add the available value at each selected index
            selectedValues.addElement(values.elementAt(indices[i]));

            // show the first selected value in the editor
            if(i == 0 && valueEditor != null)
                valueEditor.setInputForm(((EMParameterValue) selectedValues.firstElement()).getInputForm1());
        }

        notifyObservers();
    }

    //==========================================================================
    //    Select the value of the chosen radio button.

    void onRadioSelected()
    {
        selectedValues.clear();
        // A single value at index 0 or 1 of values, chosen by which button is selected.
        selectedValues.addElement(values.elementAt(trueButton.isSelected() ? 0 : 1));
        notifyObservers();
    }

    //==========================================================================
    //    Enable or disable this component.

    public void setEnabled(boolean enabled)
    {
        // When enabling, the panel is enabled before its child controls. When disabling, the order
        // is reversed.
        if(enabled)
        {
            super.setEnabled(true);
            enableControls();
        }
        else
        {
            disableControls();
            super.setEnabled(false);
        }
    }

    //==========================================================================
    //    Prepare the component for disabling.

    private void disableControls()
    {
        // Disables whichever of the editor, list and radio buttons exist. enableControls below
        // undoes it.
        if(valueEditor != null)
            ((Component) valueEditor).setEnabled(false);
        if(valueList != null)
            valueList.setEnabled(false);
        if(trueButton != null && falseButton != null)
        {
            trueButton.setEnabled(false);
            falseButton.setEnabled(false);
        }
    }

    //==========================================================================
    //    Prepare the component for enabling.

    private void enableControls()
    {
        if(valueEditor != null)
            ((Component) valueEditor).setEnabled(true);
        if(valueList != null)
            valueList.setEnabled(true);
        if(trueButton != null && falseButton != null)
        {
            trueButton.setEnabled(true);
            falseButton.setEnabled(true);
        }
    }


    //==========================================================================
    //    Return the number of available values.

    public int getAvailableValueCount()
    {
        // Includes the omitted entry when omitted values are allowed.
        return values.size();
    }

    //==========================================================================
    //     Returns the value at the specified index

    public EMParameterValue getAvailableValue(int index)
    {
        return (EMParameterValue) values.elementAt(index);
    }

    //==========================================================================
    //    Select the supplied values in the list.

    public void selectValues(Vector initialValues)
    {
        // Uses valueList without a null check, so this needs the list layout. The list's selection
        // listener refills selectedValues as each interval is added.
        valueList.clearSelection();
        selectedValues.clear();

        // add the needed initial value

        for(int i=initialValues.size()-1; i>=0; i--)
        {
            EMParameterValue aValue = (EMParameterValue) initialValues.elementAt(i);

            String inputForm = aValue.getInputForm1();
            // Every row whose input form matches, ignoring case, is added to the selection.
            // Duplicates in values are therefore all selected.
            for(int x=0; x<values.size(); x++)
            {
                if(inputForm.equalsIgnoreCase(((EMParameterValue) values.elementAt(x)).getInputForm1()))
                {
                    valueList.addSelectionInterval(x, x);
                    valueList.ensureIndexIsVisible(x);
                }
            }

            // The loop runs backwards, so the editor ends up showing the first initial value.
            if(i == 0 && valueEditor != null)
                valueEditor.setInputForm(inputForm);
        }
    }

    //==========================================================================
    //    Returns the component that should receive the label focus.

    public Component getFocusComponent()
    {
        // Returns null for the radio layout, which has neither an editor nor a list.
        if(valueEditor != null)
            return valueEditor.getComponent();
        else if(valueList != null)
            return valueList;
        return null;
    }

    //==========================================================================

    public int getValueCount()
    {
        // Example: two list rows selected gives 2. No selection but an editor with non-null text
        // gives 1. The radio layout with no button chosen gives 0.
        if(selectedValues.size() > 0)
            return selectedValues.size();
        if(valueEditor != null && valueEditor.getInputForm() != null)
            return 1;

        return 0;
    }

    //==========================================================================
    //    Returns the input at the specified index

    public EMParameterValue getValue(int index)
    {
        // With no selection this parses the editor text, so it needs an editor to exist. index is
        // ignored in that case.
        if(selectedValues.size() > 0)
            return (EMParameterValue) selectedValues.elementAt(index);

        String displayValue = valueEditor.getInputForm();
        return EMParameterValue.fromInputForm(strings.coreStrings,
                                              displayValue,
                                              valueType,
                                              multiSelect,
                                              allowOmitted);
    }

    //==========================================================================
    //    Replace the selection with the given value.

    public void setValue(EMParameterValue value)
    {
        // Only the stored selection changes. The controls show it when addNotify next applies
        // selectedValues.
        selectedValues.clear();
        selectedValues.addElement(value);
    }

    //==========================================================================
    //    Returns whether at least one value is present.

    public boolean hasValidValue()
    {
        // Valid means there is at least one selected value or a non-null editor text.
        return getValueCount() > 0;
    }

    //==========================================================================
    //    Adds the value to the list of pre-defined values.

    public void addAvailableValue(EMParameterValue value)
    {
        // add omitted at the beginning of the list

        if(allowOmitted && values.size() == 0)
            values.addElement(EMParameterValue.makeOmittedValue(strings.coreStrings, valueType));

        // if Boolean check only 2 values are allowed

        if(valueType == 2)
        {
            // check for existing value

            String display = value.getInputForm1();
            // For booleans, a case-insensitive duplicate is replaced in place instead of appearing
            // twice.
            for(int i=0; i<values.size(); i++)
            {
                if(((EMParameterValue) values.elementAt(i)).getInputForm1().equalsIgnoreCase(display))
                {
                    // The new object replaces the old one at the same index, so the true/false
                    // order is kept.
                    values.setElementAt(value, i);
                    return;
                }
            }
        }

        // Any type other than 2 keeps duplicates, each added at the end.
        values.addElement(value);
    }

    //==========================================================================
    //    Move the focus to the editor, the list or the radio buttons.

    public void focusEditor()
    {
        // The editor is tried first, then the list, then the true button.
        if(valueEditor != null)
            valueEditor.focusInput();
        else if(valueList != null)
            valueList.requestFocus();
        else if(trueButton != null)
            trueButton.requestFocus();
    }

    //==========================================================================
}
